/*
 * Shows subjects as a vertical list in which each row holds a nested, non-scrolling list of that
 * subject's lessons, and lets the lessons be searched by title. The adapter keeps an unfiltered
 * copy that the filter reads and a displayed list that getItemCount, binding and clicks read; the
 * filter rebuilds the displayed list from the copy. Each ViewHolder owns a lesson list and a
 * LeasonsListingSubjectAdapter over it, which binding refills and stores on the subject model so
 * notifyAdappterItem can later refresh one lesson row. Row clicks go to the
 * OnItemClickListenerView, and lesson clicks go to the OnChildItemClickListener with both
 * positions.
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
import com.evvotec.childjournal.model.Leason;
import com.evvotec.childjournal.model.SubjectViseLeasonsListing;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class SubjectsViseLeasonsListAdapter extends RecyclerView.Adapter<SubjectsViseLeasonsListAdapter.ViewHolder> implements Filterable {

    private static final String TAG = SubjectsViseLeasonsListAdapter.class.getSimpleName();
    /**
     * Starts at the value passed to the constructor and becomes the clicked row's layout position
     * in ViewHolder.onClick.
     */
    public int selectedPosition = -1;
    /**
     * Holds the most recently inflated row; the ViewHolder constructor reads it, which works
     * because onCreateViewHolder assigns it right before building the holder.
     */
    View view;
    private Context mContext;
    /**
     * Unfiltered subjects, copied from the constructor argument and replaced by addAll;
     * performFiltering reads only this list.
     */
    private ArrayList<SubjectViseLeasonsListing> mListingModelList = new ArrayList<>();
    /**
     * Displayed subjects; this is the caller's own list object, not a copy, so when publishResults
     * clears and refills it, the list the caller holds changes too.
     */
    private ArrayList<SubjectViseLeasonsListing> mListingModelListFiltered;
    private final AesCbc mAesCbc;
    private OnItemClickListenerView mOnItemClickListener;
    private OnChildItemClickListener mOnChildItemClickListener;

    public SubjectsViseLeasonsListAdapter(Context mContext, ArrayList<SubjectViseLeasonsListing> mListingModelList1, int pos) {
        this.mContext = mContext;
        this.mListingModelListFiltered = mListingModelList1;
        this.mListingModelList.addAll(mListingModelList1);
        this.selectedPosition = pos;
        mAesCbc = new AesCbc();
    }

    /**
     * Replaces only the unfiltered source; the displayed list keeps its contents until a filter
     * next publishes results.
     */
    public void addAll(ArrayList<SubjectViseLeasonsListing> chatUserModelArrayList) {
        mListingModelList.clear();
        mListingModelList.addAll(chatUserModelArrayList);
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        // Filter runs performFiltering off the main thread and publishResults on it, so the
        // displayed list is only changed on the main thread, just before the refresh.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {

                // charSequence must be non-null, since toString is called on it directly.
                String charString = charSequence.toString();

                ArrayList<SubjectViseLeasonsListing> filteredList = new ArrayList<>();
                // An empty query returns the original subject objects, not copies, so the
                // displayed list again shares lesson lists with the source.
                if (charString.isEmpty()) {
                    filteredList.addAll(mListingModelList);
                } else {
                    // Each subject is copied with only the lessons whose title matches the query
                    for (SubjectViseLeasonsListing subjectViseLeasonsListing1 : mListingModelList) {
                        // The copy keeps the same subject and lesson objects but gets its own
                        // lesson list, so narrowing it never shrinks the source subject's list.
                        SubjectViseLeasonsListing customItem = new SubjectViseLeasonsListing ();

                        ArrayList<Leason> leasonsCopy = new ArrayList<> ();
                        leasonsCopy.addAll (subjectViseLeasonsListing1.getLeasonsArrayList ());
                        customItem.setLeasonsArrayList (leasonsCopy);
                        customItem.setSubjects (subjectViseLeasonsListing1.getSubjects ());
                        ArrayList<Leason> leasons = customItem.getLeasonsArrayList ();
                        ArrayList<Leason> matchingLeasons = new ArrayList<> ();
                        for (Leason leason : leasons) {
                            // Case-insensitive substring match: the query "MA" keeps "Maths" and
                            // "Grammar" but not "Physics".
                            if(leason.getLessonTitle ().toLowerCase ().contains (charString.toLowerCase ())){
                                matchingLeasons.add (leason);
                            }
                        }
                        customItem.setLeasonsArrayList(matchingLeasons);
                        // Subjects with no matching lessons are still added, with an empty lesson
                        // list, so the number of subjects stays the same for any query.
                        filteredList.add (customItem);
                    }
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = filteredList;
                return filterResults;

            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // The results are copied into the displayed list here, followed by a full refresh.
                mListingModelListFiltered.clear();
                // The cast holds because performFiltering always stores an ArrayList of subjects
                // in values.
                mListingModelListFiltered.addAll((ArrayList<SubjectViseLeasonsListing>) filterResults.values);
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
        // Ids are positions, so an id follows the slot and not the subject across filtering or
        // removal.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only reuses a
        // holder for the position number it was created at.
        return position;
    }

    public void notifyAdappterItem(int pos, int childPos) {
        // Reaches the row's nested adapter through the model; onBindViewHolder is where that
        // adapter is passed to setAdapter, so the row at pos must have been bound first.
        mListingModelListFiltered.get(pos).getAdapter().notifyItemChanged(childPos);
    }

    public void notifyAdapterClearParent(int pos, int childPos) {
        // Removes the subject from the displayed list only; the unfiltered source keeps it, so the
        // next filter run brings it back.
        mListingModelListFiltered.remove(pos);
        notifyDataSetChanged();
    }

    public void notifyAdapterPOsition(int pos, int childPOs) {
        // Redraws every row, which also re-sorts and refills each nested lesson list.
        notifyDataSetChanged();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder viewholderChild, int position) {
        Globals globals = new Globals();
        SubjectViseLeasonsListing subjectViseLeasonsListing = mListingModelListFiltered.get(position);
        // getSubjects() must be non-null here; a null or empty name shows a blank header.
        String parentNameFirst = subjectViseLeasonsListing.getSubjects().getSubjectName();

        if (viewholderChild.txtParentName != null) {
            if (parentNameFirst != null && !parentNameFirst.isEmpty()) {
                viewholderChild.txtParentName.setText(parentNameFirst);
            } else {
                viewholderChild.txtParentName.setText("");
            }
        }

        // Sorts the model's lesson list in place with the larger lesson id first, on every bind;
        // with no query active these are the source subjects' own lists, so the source order
        // changes too.
        Collections.sort(mListingModelListFiltered.get(position).getLeasonsArrayList(), new Comparator<Leason>() {
            @Override
            public int compare(Leason o1, Leason o2) {
                return o2.getLessonId().compareTo(o1.getLessonId());
            }
        });


        // products is the list the nested adapter was built over, so refilling it and notifying
        // redraws the lessons without creating a new adapter.
        viewholderChild.products.clear();
        viewholderChild.products.addAll(mListingModelListFiltered.get(position).getLeasonsArrayList());
        viewholderChild.leasonsListingSubjectAdapter.notifyDataSetChanged();
        // Storing the adapter on the model lets notifyAdappterItem refresh one lesson row later
        // without rebinding the whole subject.
        subjectViseLeasonsListing.setAdapter(viewholderChild.leasonsListingSubjectAdapter);
        mListingModelListFiltered.set(position, subjectViseLeasonsListing);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from(mContext).inflate(R.layout.item_subjets_vise, parent, false);
        return new ViewHolder (view);
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onItemClickListener) {
        mOnChildItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListenerView onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds one subject row: its name header and a nested lesson list whose adapter reads
     * products. Its OnChildItemClick body is empty; lesson clicks reach the outer listener through
     * the callback set in setAdapterOder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnChildItemClickListener {
        TextView txtOrderStatus, txtPrice, txtTime, txtRelation,txtParent;
        LinearLayout llMain;
        Button btnViewOrder;
        TextView txtOrderId, txtParentName;
        RecyclerView rvOrderListingOrder;
        ArrayList<Leason> products = new ArrayList<>();
        public LeasonsListingSubjectAdapter leasonsListingSubjectAdapter;
        public ViewHolder(View itemView) {
            super (itemView);
            // view is the outer field that onCreateViewHolder has just assigned, so it is this
            // holder's own inflated row.
            txtParentName = view.findViewById (R.id.txt_parent_name);
            txtOrderId = view.findViewById (R.id.txt_order_id);
            rvOrderListingOrder = view.findViewById (R.id.rv_order_List);
            initRecycler (rvOrderListingOrder, products);
            itemView.setOnClickListener (this);
        }

        private void initRecycler(RecyclerView recyclerviewTeacherList, ArrayList<Leason> users) {
            // Vertical scrolling is turned off so the nested list lays out all its lessons and
            // only the outer list scrolls.
            recyclerviewTeacherList.setLayoutManager(new LinearLayoutManager (mContext) {
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerviewTeacherList.setItemAnimator(new DefaultItemAnimator());
            setAdapterOder (recyclerviewTeacherList, users);
        }

        private void setAdapterOder(RecyclerView recyclerViewNoticedBoard, ArrayList<Leason> outboxList) {
            if (outboxList != null) {
                outboxList.clear();
            }
            // The new adapter keeps outboxList, which is the holder's products list, so
            // onBindViewHolder has to refill that same list rather than replace it.
            leasonsListingSubjectAdapter = new LeasonsListingSubjectAdapter (mContext, outboxList);
            recyclerViewNoticedBoard.setAdapter (leasonsListingSubjectAdapter);
            leasonsListingSubjectAdapter.setOnItemClickListener (new OnItemClickListenerView () {
                @Override
                public void OnItemClick(View v, Object item, int position) {
                    if(mOnChildItemClickListener != null) {
                        // getLayoutPosition gives this subject row's current position, paired with
                        // the lesson's position in the nested list; the third lesson of the second
                        // subject arrives as (1, 2).
                        mOnChildItemClickListener.OnChildItemClick(v, item, getLayoutPosition(), position);
                    }
                }


            });

        }

        @Override
        public void OnChildItemClick(View v, Object item, int parentPosition, int childPosition) {
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The item comes from the displayed list, so while a query is active it is the
                // filtered copy, holding only the matching lessons.
                mOnItemClickListener.OnItemClick (v, mListingModelListFiltered.get (getLayoutPosition ()), getLayoutPosition ());
            }
            // Set after the callback, so the listener still sees the previous value in
            // selectedPosition.
            selectedPosition = getLayoutPosition ();
        }
    }
}
