/*
 * Shows a vertical list with one row per TeacherListStudentVise entry, each row holding a nested,
 * non-scrolling list of that entry's teachers as User objects. Consecutive entries for the same
 * student share one name header: binding compares each entry's stored first and last name with the
 * previous entry's and hides the header on a match, so the entries must arrive grouped by student.
 * Binding also sorts each entry's teachers in place, refills the list its
 * TeachersListingStudentAdapter reads, then stores that adapter on the entry so notifyAdappterItem
 * can refresh one teacher row. Row clicks go to the OnItemClickListenerView, and teacher clicks go
 * to the OnChildItemClickListener with both positions.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.TeacherListStudentVise;
import com.evvotec.childjournal.model.User;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;

public class TeachersListStudentViseListAdapter extends RecyclerView.Adapter<TeachersListStudentViseListAdapter.ViewHolder> {

    private static final String TAG = "TeachersListStudentViseListAdapter";
    String GARDIAN = "Guardian";
    String PARENT = "Biological";
    public int selectedPosition = -1;
    View view;
    private Context mContext;
    /**
     * The caller's own list, not a copy; notifyAdapterClearParent and binding change it in place.
     */
    private ArrayList<TeacherListStudentVise> mListingModelList;
    private final AesCbc mAesCbc;
    private OnItemClickListenerView mOnItemClickListener;
    private OnChildItemClickListener mOnChildItemClickListener;

    public TeachersListStudentViseListAdapter(Context mContext, ArrayList<TeacherListStudentVise> mTeacherListStudentVise, int pos) {
        this.mContext = mContext;
        this.mListingModelList = mTeacherListStudentVise;
        this.selectedPosition = pos;
        mAesCbc = new AesCbc();
    }

    private String convertDateToLocal(String utc) {

        SimpleDateFormat inFormat = new SimpleDateFormat ("yyyy-MM-dd'T'HH:mm:ssz" , Locale.ENGLISH);
        String localTime = "";
        try {
            Date date = inFormat.parse (utc);
            inFormat.applyLocalizedPattern ("hh:mm a");
            localTime = inFormat.format (date);
        } catch (ParseException e) {
            e.printStackTrace ();
        }
        return localTime;
    }

    @Override
    public int getItemCount() {
        return mListingModelList.size ();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they follow the slot and not the entry after a removal.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is only reused for the position number
        // it was created at.
        return position;
    }

    public void notifyAdappterItem(int pos, int childPos) {
        // Reaches the row's nested adapter through the entry; onBindViewHolder passes that adapter
        // to setAdapter, so the row at pos must have been bound first.
        mListingModelList.get (pos).getAdapter ().notifyItemChanged (childPos);
    }

    public void notifyAdapterClearParent(int pos, int childPos) {
        // Removes the entry from the caller's list; since each header depends on the entry above
        // it, the full redraw re-decides which rows show a name.
        mListingModelList.remove (pos);
        notifyDataSetChanged ();
    }

    public void notifyAdapterPOsition(int pos, int childPOs) {
        notifyDataSetChanged ();
    }

    @SuppressLint("ResourceType")
    @Override
    public void onBindViewHolder(ViewHolder viewholderChild, int position) {
        Globals globals = new Globals ();

        TeacherListStudentVise teacherListStudentVise = mListingModelList.get (position);
        // Names are decrypted and joined by StringsOperations, then WordUtils.capitalizeFully
        // lowercases each word and capitalizes its first letter, so "aNNA SMITH" becomes "Anna
        // Smith".
        String parentNameFirst = WordUtils.capitalizeFully (StringsOperations.getFirstAndLastName (mAesCbc.decrypt (teacherListStudentVise.getStudent ().getFirst_name ()), mAesCbc.decrypt (teacherListStudentVise.getStudent ().getLast_name ())));

        // Built from the names as stored, before decryption; it serves only as a key for comparing
        // with the previous entry.
        String s = teacherListStudentVise.getStudent ().getFirst_name () + teacherListStudentVise.getStudent ().getLast_name ();

        // The name header is shown only on the first row of each student
        if (position >= 1) {
            // Equal keys mean the same student as the row above, so both the name and its layout
            // are hidden; two entries for one student at rows 0 and 1 show the header only on row
            // 0.
            if (s.equals (mListingModelList.get (position - 1).getStudent ().getFirst_name () + mListingModelList.get (position - 1).getStudent ().getLast_name ())) {
                viewholderChild.txtParentName.setVisibility (View.GONE);
                viewholderChild.txt_parent_name_layout.setVisibility (View.GONE);
            } else {
                // Visibility is set back explicitly because a rebound holder may have had its
                // header hidden earlier.
                viewholderChild.txt_parent_name_layout.setVisibility (View.VISIBLE);
                if (viewholderChild.txtParentName != null) {
                    viewholderChild.txtParentName.setVisibility (View.VISIBLE);
                    if (parentNameFirst != null && !parentNameFirst.isEmpty ()) {
                        viewholderChild.txtParentName.setText (parentNameFirst);
                    } else {
                        viewholderChild.txtParentName.setText ("");
                    }
                }
            }
        } else {
            // Row 0 has no row above it, so its header is always filled in.
            if (viewholderChild.txtParentName != null) {
                if (parentNameFirst != null && !parentNameFirst.isEmpty ()) {
                    viewholderChild.txtParentName.setText (parentNameFirst);
                } else {
                    viewholderChild.txtParentName.setText ("");
                }
            }
        }


        // In-place sort with the larger getMsgSentTime first, so the list stored on the entry is
        // reordered too; it is redone on every bind.
        Collections.sort(mListingModelList.get (position).getTeaherArrayList(), new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o2.getMsgSentTime ().compareTo (o1.getMsgSentTime ());
            }
        });

        // products is the list the nested adapter was built over, so refilling it and notifying
        // redraws the teachers without a new adapter.
        viewholderChild.products.clear ();
        viewholderChild.products.addAll (mListingModelList.get (position).getTeaherArrayList ());
        viewholderChild.mProductsOrderedAlreadyAdapter.notifyDataSetChanged ();
        // Storing the adapter on the entry lets notifyAdappterItem refresh one teacher row without
        // rebinding the student.
        teacherListStudentVise.setAdapter (viewholderChild.mProductsOrderedAlreadyAdapter);
        mListingModelList.set (position, teacherListStudentVise);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        view = LayoutInflater.from (mContext).inflate (R.layout.item_view_proceed_category_vise_order, parent, false);
        return new ViewHolder (view);
    }

    public void setOnChildItemClickListener(OnChildItemClickListener onItemClickListener) {
        mOnChildItemClickListener = onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListenerView onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


    /**
     * Holds one entry row: the name header with its layout, and a nested teacher list whose
     * adapter reads products. Its OnChildItemClick body is empty; teacher clicks reach the outer
     * listener through the callback set in setAdapterOder.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, OnChildItemClickListener {
        TextView txtOrderStatus, txtPrice, txtTime, txtRelation, txtParent;
        LinearLayout llMain,txt_parent_name_layout;
        Button btnViewOrder;
        TextView txtOrderId, txtParentName;
        public TeachersListingStudentAdapter mProductsOrderedAlreadyAdapter;
        RecyclerView rvOrderListingOrder;
        ArrayList<User> products = new ArrayList<> ();

        public ViewHolder(View itemView) {
            super (itemView);
            // view is the outer field that onCreateViewHolder has just assigned, so these lookups
            // search this holder's own row.
            txt_parent_name_layout = view.findViewById (R.id.txt_parent_name_layout);
            txtParentName = view.findViewById (R.id.txt_parent_name);
            txtOrderId = view.findViewById (R.id.txt_order_id);
            rvOrderListingOrder = view.findViewById (R.id.rv_order_List);
            initRecycler (rvOrderListingOrder, products);
            itemView.setOnClickListener (this);
        }

        private void initRecycler(RecyclerView recyclerviewTeacherList, ArrayList<User> users) {
            // Vertical scrolling is off so all teachers are laid out and only the outer list
            // scrolls.
            recyclerviewTeacherList.setLayoutManager (new LinearLayoutManager (mContext) {
                public boolean canScrollVertically() {
                    return false;
                }
            });
            recyclerviewTeacherList.setItemAnimator (new DefaultItemAnimator ());
            setAdapterOder (recyclerviewTeacherList, users);
        }

        private void setAdapterOder(RecyclerView recyclerViewNoticedBoard, ArrayList<User> outboxList) {
            if (outboxList != null) {
                outboxList.clear ();
            }
            // The new adapter keeps outboxList, which is the holder's products list, so binding
            // refills that same list.
            mProductsOrderedAlreadyAdapter = new TeachersListingStudentAdapter (mContext, outboxList);
            recyclerViewNoticedBoard.setAdapter (mProductsOrderedAlreadyAdapter);
            mProductsOrderedAlreadyAdapter.setOnItemClickListener (new OnItemClickListenerView () {
                @Override
                public void OnItemClick(View v, Object item, int position) {
                    if(mOnChildItemClickListener != null) {
                        // Passes this row's current position with the teacher's position in the
                        // nested list, so the second teacher of the first entry arrives as (0, 1).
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
                // The entry is read at the row's layout position, so the listener gets the same
                // object and index that binding drew.
                mOnItemClickListener.OnItemClick (v, mListingModelList.get (getLayoutPosition ()), getLayoutPosition ());
            }
            selectedPosition = getLayoutPosition ();
        }
    }
}
