/*
 * Shows a list of Food items as selectable rows in a RecyclerView and lets the user narrow them by
 * meal name. The caller's list is both the full list and the initial shown list; the Filter swaps
 * in a matching subset as the shown list. Count, binding and clicks all use that shown list.
 * Unlike a plain clear, an unselected row gets back the exact background its inner layout had when
 * inflated, captured once per holder. A tap passes the item and its position to the listener set
 * by setOnItemClickListener.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.Food;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedFoodListingAdapter extends RecyclerView.Adapter<SelectedFoodListingAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Full list that every query runs against.
     */
    private ArrayList<Food> mStudentList;
    private final AesCbc mAesCbc;
    /**
     * studentsListFiltered is what is displayed; it begins as the same object as mStudentList and
     * is replaced only in publishResults.
     */
    ArrayList<Food> studentsListFiltered, studentsListBundle;

    private OnItemClickListener<Food> mOnItemClickListener;

    /**
     * Both fields reference the caller's list; nothing is copied.
     */
    public SelectedFoodListingAdapter(Context context, ArrayList<Food> contexts, ArrayList<Food> layouts) {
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
                ArrayList<Food> result;
                // Empty query: return the full list object itself, restoring all rows.
                if (charString.isEmpty()) {
                    result = mStudentList;
                } else {
                    ArrayList<Food> filteredList = new ArrayList<>();
                    for (Food row : mStudentList) {
                        // Case-insensitive substring test: "TEA" keeps "Green tea"; the original
                        // order is kept.
                        if (row.getMealName().toLowerCase().contains(charString.toLowerCase())) {
                            filteredList.add(row);
                        }
                    }

                    result = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = result;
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
        holder.onBindViewHolder(studentsListFiltered.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.selected_food_for_add_announcement, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private ImageView imgChild, imgCheck;
        private LinearLayout llL1;

        private RelativeLayout main_lay;
        /**
         * Background the inner layout had straight after inflation, used to undo the selected
         * style.
         */
        private final Drawable llL1DefaultBackground;

        private final ImageLoader mImageLoader;
        private MyViewHolder(@NonNull View itemView) {
            super(itemView);

            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) itemView.findViewById(R.id.ll_main_lay);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            // Captured before any bind changes it, so it always holds the inflated background,
            // never a selected one.
            llL1DefaultBackground = llL1.getBackground();
            imgChild = (ImageView) itemView.findViewById(R.id.img_child);
            imgCheck = (ImageView) itemView.findViewById(R.id.img_check);
            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Food studentsListBundles) {
            if (txtStudentName != null) {
                // capitalizeFully lowercases, then capitalizes each word: "RICE pudding" shows as
                // "Rice Pudding".
                txtStudentName.setText(WordUtils.capitalizeFully(studentsListBundles.getMealName()));
            }
            // Holders are reused, so each branch sets both backgrounds, the text color and the
            // check mark; skipping any would let a recycled row keep the last item's look.
            if (studentsListBundles.isSelected()){
                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);
                if (txtStudentName != null) {
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                imgCheck.setVisibility(View.VISIBLE);
            }else {
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                // Restores the saved inflated background instead of clearing it, so an unselected
                // row looks as it did before any selection.
                ViewCompat.setBackground(llL1, llL1DefaultBackground);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getLayoutPosition indexes the displayed list, so after filtering the listener
                // gets the filtered item and its filtered index.
                mOnItemClickListener.onItemClick(studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * Holders read the field at click time, so a newer listener replaces the older one for all
     * rows.
     */
    public void setOnItemClickListener(OnItemClickListener<Food> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface ContactsAdapterListener {
        void onContactSelected(Food Food);
    }
}
