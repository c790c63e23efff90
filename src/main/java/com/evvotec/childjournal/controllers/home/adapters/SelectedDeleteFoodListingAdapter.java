/*
 * Shows a list of Food items as selectable rows in a RecyclerView and lets the user narrow them by
 * meal name. The constructor keeps the caller's list as both the full list and the shown list, and
 * the Filter replaces only the shown list with a matching subset. Item count, binding and clicks
 * all read that shown list, so a position means the same item in each. A row shows the capitalized
 * meal name and, when the item is selected, a check mark and highlighted style; a tap passes the
 * item and its position to the listener set by setOnItemClickListener.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedDeleteFoodListingAdapter extends RecyclerView.Adapter<SelectedDeleteFoodListingAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Full list that every query searches, so widening a query after narrowing it brings items
     * back.
     */
    private ArrayList<Food> mStudentList;
    private final AesCbc mAesCbc;
    /**
     * studentsListFiltered is the list on screen; it starts as the same object as mStudentList and
     * is replaced only when a filter result is published.
     */
    ArrayList<Food> studentsListFiltered, studentsListBundle;

    private OnItemClickListener<Food> mOnItemClickListener;

    /**
     * The caller's list is kept by reference in both fields rather than copied.
     */
    public SelectedDeleteFoodListingAdapter(Context context, ArrayList<Food> contexts, ArrayList<Food> layouts) {
        mStudentList = contexts;
        mContext = context;
        mAesCbc = new AesCbc();
        this.studentsListFiltered = contexts;
    }


    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                ArrayList<Food> resultList;
                // Empty query: the full list object itself is returned, restoring every row.
                if (charString.isEmpty()) {
                    resultList = mStudentList;
                } else {
                    ArrayList<Food> filteredList = new ArrayList<>();
                    for (Food row : mStudentList) {
                        // Both sides are lowercased, so the query "SOUP" keeps "Tomato soup";
                        // items keep their order in the full list.
                        if (row.getMealName().toLowerCase().contains(charString.toLowerCase())) {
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
                studentsListFiltered = (ArrayList<Food>) filterResults.values;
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
        // position refers to the shown list, which may be a filtered subset.
        holder.onBindViewHolder(studentsListFiltered.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Not attached here because RecyclerView adds the row view to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.selected_food_for_add_announcement, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private ImageView imgChild, imgCheck;
        private LinearLayout llL1;

        private RelativeLayout main_lay;

        private final ImageLoader mImageLoader;
        /**
         * Finds the row's views once per holder; later binds reuse them. The whole row handles
         * clicks.
         */
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) itemView.findViewById(R.id.ll_main_lay);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            imgChild = (ImageView) itemView.findViewById(R.id.img_child);
            imgCheck = (ImageView) itemView.findViewById(R.id.img_check);
            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Food studentsListBundles) {
            if (txtStudentName != null) {
                // "green BEANS" becomes "Green Beans": capitalizeFully lowercases each word, then
                // capitalizes its first letter.
                txtStudentName.setText(WordUtils.capitalizeFully(studentsListBundles.getMealName()));
            }
            // Holders are reused, so both backgrounds and the check mark are set on both
            // paths. Otherwise a reused row would keep the last item's look.
            if (studentsListBundles.isSelected()){
                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);
                if (txtStudentName != null) {
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                imgCheck.setVisibility(View.VISIBLE);
            }else {
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                llL1.setBackgroundResource(0);
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            // Without a listener a tap does nothing.
            if (mOnItemClickListener != null) {
                // The item comes from the shown list at the holder's layout position, so after
                // filtering both the item and the index refer to the filtered list.
                mOnItemClickListener.onItemClick(studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * The field is read at each click, so replacing the listener affects existing rows too.
     */
    public void setOnItemClickListener(OnItemClickListener<Food> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface ContactsAdapterListener {
        void onContactSelected(Food Food);
    }
}
