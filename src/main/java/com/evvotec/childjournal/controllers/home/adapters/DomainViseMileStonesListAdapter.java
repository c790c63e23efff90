/*
 * Shows milestones grouped by domain: each outer row shows a domain name above a nested,
 * non-scrolling list of that domain's milestones, ordered from highest milestone id to lowest. Two
 * lists are held: a full copy used as the filter source, and the caller's own list, which is what
 * is shown and is refilled in place when a filter runs. The text filter keeps every domain but
 * only the milestones whose names contain the query, ignoring case. Taps on an outer row go to one
 * listener with the domain, and taps inside a nested list go to another with both the domain row
 * position and the milestone position.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnChildItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Globals;
import com.evvotec.childjournal.model.DomainViseMileStonessListing;
import com.evvotec.childjournal.model.MileStones;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DomainViseMileStonesListAdapter extends RecyclerView.Adapter<DomainViseMileStonesListAdapter.ViewHolder> implements Filterable {

    private static final String TAG = DomainViseMileStonesListAdapter.class.getSimpleName();
    /**
     * Source for filtering, copied from the constructor list; addAll replaces its contents, but
     * the shown rows are rebuilt from it only when a filter result is next published.
     */
    private ArrayList<DomainViseMileStonessListing> mListingModelList = new ArrayList<>();
    /**
     * Read by getItemCount and binding; it is the same object the caller passed in, so filtering
     * and notifyAdapterClearParent change the caller's list as well.
     */
    private ArrayList<DomainViseMileStonessListing> mListingModelListFiltered;
    private Context mContext;
    private OnItemClickListenerView mOnItemClickListener;
    private final AesCbc mAesCbc;
    private OnChildItemClickListener mOnChildItemClickListener;
    /**
     * Row position of the last tapped domain, or the value given to the constructor; -1 means no
     * row is selected.
     */
    public int selectedPosition = -1;

    public DomainViseMileStonesListAdapter(Context context, ArrayList<DomainViseMileStonessListing> mCategoryWiseOrder, int selectedPosition) {
        super();

        this.mContext = context;
        this.mListingModelListFiltered = mCategoryWiseOrder;
        this.mListingModelList.addAll(mCategoryWiseOrder);
        this.selectedPosition = selectedPosition;
        mAesCbc = new AesCbc();

    }

    public void addAll(ArrayList<DomainViseMileStonessListing> parentList) {
        mListingModelList.clear();
        mListingModelList.addAll(parentList);
        notifyDataSetChanged();

    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                String charString = charSequence.toString();

                ArrayList<DomainViseMileStonessListing> filteredList = new ArrayList<>(); // a fresh list, so the shown list is only changed on the UI thread
                if (charString.isEmpty()) {
                    filteredList.addAll(mListingModelList);
                } else {

                    // Filter.performFiltering runs on a background thread, so each domain is
                    // copied with its own milestone list and narrowing it leaves the source
                    // untouched. A domain with no matching milestones is still added, with an
                    // empty list. For example, the query "Walk" keeps "walks alone" and drops
                    // "Says words".
                    for (DomainViseMileStonessListing domainListing : mListingModelList) {

                        DomainViseMileStonessListing domainListingCopy = new DomainViseMileStonessListing();
                        ArrayList<MileStones> mileStonesCopy = new ArrayList<>();
                        mileStonesCopy.addAll(domainListing.getMileStonesArrayList());
                        domainListingCopy.setMileStonesArrayList(mileStonesCopy);
                        domainListingCopy.setDomains(domainListing.getDomains());
                        ArrayList<MileStones> mChild = domainListingCopy.getMileStonesArrayList();
                        ArrayList<MileStones> matchingMileStones = new ArrayList<>();
                        for (MileStones mileStone : mChild) {
                            if (mileStone.getMilestoneName().toLowerCase().contains(charString.toLowerCase())) {
                                matchingMileStones.add(mileStone);

                            }
                        }

                        domainListingCopy.setMileStonesArrayList(matchingMileStones);
                        filteredList.add(domainListingCopy);
                    }

                }
                FilterResults filterResults = new FilterResults();

                filterResults.values = filteredList;

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {

                // The shown list is refilled in place from the results here, on the UI thread.
                mListingModelListFiltered.clear();
                mListingModelListFiltered.addAll((ArrayList<DomainViseMileStonessListing>) filterResults.values);
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return mListingModelListFiltered.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView never reuses a
        // holder for a different position.
        return position;
    }

    /**
     * Redraws one milestone in a domain's nested list: pos picks the domain row, and size is the
     * milestone position passed to notifyItemChanged. The domain must already have been bound,
     * because binding stores its nested adapter.
     */
    public void notifyAdappterItem(int pos, int size) {
        mListingModelListFiltered.get(pos).getAdapter().notifyItemChanged(size);
    }


    /**
     * Removes the domain only from the shown list; the filter source still holds it, so a later
     * filter brings it back.
     */
    public void notifyAdapterClearParent(int pos, int size) {

        mListingModelListFiltered.remove(pos);

        notifyDataSetChanged();
    }

    /**
     * Rebinds every row, which re-sorts and reloads each nested list.
     */
    public void notifyAdapterPOsition(int pos, int size) {


        notifyDataSetChanged();

    }


    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        new Globals();

        DomainViseMileStonessListing domainListing = mListingModelListFiltered.get(position);

        String categoryName = domainListing.getDomains().getDomainName();


        if (holder.txtParentName != null) {
            if (categoryName != null && !categoryName.isEmpty()) {
                holder.txtParentName.setText(categoryName);
            } else {
                holder.txtParentName.setText("");
            }
        }

        // Sorts the domain's own milestone list in place, highest id first, because rhs is
        // compared to lhs; ids 3, 7, 5 become 7, 5, 3.
        Collections.sort(mListingModelListFiltered.get(position).getMileStonesArrayList(), new Comparator<MileStones>() {
            @Override
            public int compare(MileStones lhs, MileStones rhs) {
                return rhs.getMilestoneId().compareTo(lhs.getMilestoneId());
            }
        });
        // holder.products is the list handed to this holder's nested adapter at creation, so it is
        // refilled rather than replaced before that adapter is told to redraw.
        holder.products.clear();
        holder.products.addAll(mListingModelListFiltered.get(position).getMileStonesArrayList());
        holder.leasonsListingSubjectAdapter.notifyDataSetChanged();
        // Kept on the domain so notifyAdappterItem can reach the nested adapter that currently
        // draws it.
        domainListing.setAdapter(holder.leasonsListingSubjectAdapter);
        mListingModelListFiltered.set(position, domainListing);

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        // Stored in the adapter's view field before the holder is built, because the holder's
        // field initializers and constructor look up their views through that field.
        view = LayoutInflater.from(mContext).inflate(R.layout.item_domain_vise, viewGroup, false);
        ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onChildItemClickListener) {
        mOnChildItemClickListener = onChildItemClickListener;
    }

    View view;

    public void setOnItemClickListener(OnItemClickListenerView onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnChildItemClickListener {

        TextView txtParentName = view.findViewById(R.id.txt_parent_name);
        TextView txtOrderId = view.findViewById(R.id.txt_order_id);
        TextView txtOrderStatus;
        TextView txtPrice;
        TextView txtParent;
        TextView txtTime;
        TextView txtRelation;
        Button btnViewOrder;
        LinearLayout llMain;
        RecyclerView rvOrderListingOrder;
        public MileStoneLIstingDomainAdapter leasonsListingSubjectAdapter;
        ArrayList<MileStones> products = new ArrayList<>();


        public ViewHolder(View itemView) {
            super(itemView);

            rvOrderListingOrder = view.findViewById(R.id.rv_order_List);
            initRecycler(rvOrderListingOrder, products);
            itemView.setOnClickListener(this);
        }

        private void initRecycler(RecyclerView recyclerView, ArrayList<MileStones> orderArrayList) {

            // The nested list does not scroll vertically on its own, so vertical scrolling is left
            // to the outer list.
            recyclerView.setLayoutManager(new LinearLayoutManager(mContext) {
                @Override
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            setAdapterOder(recyclerView, orderArrayList);
        }

        private void setAdapterOder(RecyclerView recyclerView, ArrayList<MileStones> orderArrayList) {
            if (orderArrayList != null) {
                // The list is emptied before the nested adapter is built, so a new holder shows no
                // milestones until it is bound.
                orderArrayList.clear();
            }
            leasonsListingSubjectAdapter = new MileStoneLIstingDomainAdapter(mContext, orderArrayList);
            recyclerView.setAdapter(leasonsListingSubjectAdapter);
            leasonsListingSubjectAdapter.setOnItemClickListener(new OnItemClickListenerView() {
                @Override
                public void OnItemClick(View view, Object object, int pos) {
                    // The child listener is read at click time; it receives this row's current
                    // layout position together with the milestone position inside the nested list.
                    if (mOnChildItemClickListener != null) {
                        mOnChildItemClickListener.OnChildItemClick(view, object, ViewHolder.this.getLayoutPosition(), pos);
                    }
                }
            });
        }

        @Override
        public void onClick(View view) {
            // The domain comes from the shown list, so after filtering it holds only the matching
            // milestones.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.OnItemClick(view, mListingModelListFiltered.get(getLayoutPosition()), getLayoutPosition());
            }
            // Recorded after the listener runs, so a listener that reads selectedPosition still
            // sees the previous value.
            selectedPosition = getLayoutPosition();

        }

        @Override
        public void OnChildItemClick(View view, Object object, int pos, int pos2) {
        }
    }

}
