/*
 * Shows lesson planning entries as selectable rows and lets a search string narrow them. The full
 * list lives in mStudentList and the shown list in studentsListFiltered. Item count, binding and
 * clicks all read the shown list, so every position is an index into it. The filter from getFilter
 * builds a result from the full list on a worker thread, then publishes it as the new shown list
 * and refreshes all rows.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.LessonPlanningLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedLessonsPlainingActivityListingAdapter extends RecyclerView.Adapter<SelectedLessonsPlainingActivityListingAdapter.MyViewHolder> implements Filterable {

    private final AesCbc mAesCbc;
    private ArrayList<LessonPlanningLocal> mStudentList;
    private Context mContext;
    private OnItemClickListener<LessonPlanningLocal> mOnItemClickListener;
    /**
     * The list the RecyclerView shows. It starts as the same list object as mStudentList and is
     * replaced, not edited, each time a filter result is published.
     */
    ArrayList<LessonPlanningLocal> studentsListFiltered;
    ArrayList<LessonPlanningLocal> studentsListBundle;


    public SelectedLessonsPlainingActivityListingAdapter(Context context, ArrayList<LessonPlanningLocal> Students, ArrayList<LessonPlanningLocal> studentsListBundle) {
        this.mStudentList = Students;
        this.mContext = context;
        mAesCbc = new AesCbc();
        // Aliasing the caller's list means rows show before any filter runs. Until one does, edits
        // the caller makes to that list appear here once it notifies the adapter.
        this.studentsListFiltered = Students;

    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageLoader mImageLoader;
        private TextView txtStudentName;
        private LinearLayout llL1;
        private RelativeLayout main_lay;
        private ImageView imgChild, imgCheck;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) itemView.findViewById(R.id.ll_main_lay);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            imgChild = (ImageView) itemView.findViewById(R.id.img_child);
            imgCheck = (ImageView) itemView.findViewById(R.id.img_check);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            itemView.setOnClickListener(this);
        }

        /**
         * Both branches set the text color, both backgrounds and the tick's visibility because
         * holders are recycled. Without that, a row reused from a selected entry would keep its
         * tick and swapped backgrounds.
         */
        public void onBindViewHolder(LessonPlanningLocal lessonPlanningItem) {

            if (txtStudentName != null) {
                // capitalizeFully lowercases the rest of each word, so a name stored as "ART and
                // CRAFT" shows as "Art And Craft".
                txtStudentName.setText(WordUtils.capitalizeFully(lessonPlanningItem.getLessonPlanningName()));
            }

            if (lessonPlanningItem.isSelected()) {
                // Selected rows move the item style from the outer layout onto llL1 and give the
                // outer layout the plain background color.
                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);

                if (txtStudentName != null) {
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                imgCheck.setVisibility(View.VISIBLE);

            } else {

                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                // A resource id of 0 removes llL1's background, so only the outer layout's item
                // style shows.
                llL1.setBackgroundResource(0);
                imgCheck.setVisibility(View.GONE);

            }
        }

        @Override
        public void onClick(View view) {

            if (mOnItemClickListener != null) {
                // The layout position indexes the shown list. After a search, the listener
                // therefore gets the entry that was tapped, not the entry at that index in the
                // full list.
                mOnItemClickListener.onItemClick(studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
            }


        }


    }

    /**
     * Filter Implementation
     *
     * @return filtered objects
     */
    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<LessonPlanningLocal> resultList;
                // An empty query publishes the full list object itself rather than a copy, so the
                // shown list again aliases mStudentList.
                if (charString.isEmpty()) {
                    resultList = mStudentList;
                } else {
                    ArrayList<LessonPlanningLocal> filteredList = new ArrayList<>();
                    for (LessonPlanningLocal row : mStudentList) {

                        // case-insensitive match on the lesson planning name
                        if (row.getLessonPlanningName().toLowerCase().contains(charString.toLowerCase())) {
                            // Matches keep the full list's order. For the query "art", an entry
                            // named "Smart Play" matches because "smart play" contains "art".
                            filteredList.add(row);
                        }
                    }

                    resultList = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = resultList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                // Runs on the main thread after filtering. Swapping the list before
                // notifyDataSetChanged keeps getItemCount and the bound rows in step.
                studentsListFiltered = (ArrayList<LessonPlanningLocal>) filterResults.values;
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        return studentsListFiltered.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBindViewHolder(studentsListFiltered.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.selected_food_for_add_announcement, parent, false);
        return new MyViewHolder(layoutView);
    }


    public void setOnItemClickListener(OnItemClickListener<LessonPlanningLocal> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface ContactsAdapterListener {
        void
        onContactSelected(Food contact);
    }

}
