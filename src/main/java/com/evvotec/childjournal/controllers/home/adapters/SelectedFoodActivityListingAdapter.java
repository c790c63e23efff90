/*
 * Shows a list of FoodLocal items as selectable rows in a RecyclerView and lets the user narrow
 * them by meal name. The caller's list serves as both the full list and, until a query is applied,
 * the shown list; the Filter replaces only the shown list. getItemCount, onBindViewHolder and
 * onClick all read the shown list, so positions line up across them. A selected item gets a check
 * mark and a highlighted style, and a tap hands the item and its position to the listener set
 * through setOnItemClickListener.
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
import com.evvotec.childjournal.model.FoodLocal;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedFoodActivityListingAdapter extends RecyclerView.Adapter<SelectedFoodActivityListingAdapter.MyViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Full list; each query is matched against all of it rather than against the previous result.
     */
    private ArrayList<FoodLocal> mStudentList;
    private final AesCbc mAesCbc;
    /**
     * studentsListFiltered is the list currently displayed; it starts as the same object as
     * mStudentList and changes only in publishResults.
     */
    ArrayList<FoodLocal> studentsListFiltered, studentsListBundle;

    private OnItemClickListener<FoodLocal> mOnItemClickListener;

    /**
     * No copy is made: both fields refer to the caller's list.
     */
    public SelectedFoodActivityListingAdapter(Context context, ArrayList<FoodLocal> contexts, ArrayList<FoodLocal> layouts) {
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
                ArrayList<FoodLocal> resultList;
                // An empty query yields the full list object, which clears any earlier filtering.
                if (charString.isEmpty()) {
                    resultList = mStudentList;
                } else {
                    ArrayList<FoodLocal> filteredList = new ArrayList<>();
                    for (FoodLocal row : mStudentList) {
                        // Lowercased substring test, so "egg" keeps "Boiled Egg"; matching items
                        // stay in their original order.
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
                studentsListFiltered = (ArrayList<FoodLocal>) filterResults.values;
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
        // position indexes the displayed list, not the full one.
        holder.onBindViewHolder(studentsListFiltered.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // RecyclerView attaches the row itself, hence attachToRoot is false.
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
         * View lookups happen once per holder so that binding only updates values; the whole row
         * is clickable.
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

        public void onBindViewHolder(FoodLocal studentsListBundles) {
            if (txtStudentName != null) {
                // capitalizeFully turns "MASHED potato" into "Mashed Potato" by lowercasing each
                // word and capitalizing its first letter.
                txtStudentName.setText(WordUtils.capitalizeFully(studentsListBundles.getMealName()));
            }
            // Holders are recycled, so each branch sets both backgrounds, the text color and the
            // check mark; otherwise a reused row could keep the previous item's selection look.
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
                // Resource id 0 clears the inner layout's background, leaving only the outer style
                // visible.
                llL1.setBackgroundResource(0);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The layout position indexes the displayed list, so after filtering the listener
                // gets the filtered item and its filtered index.
                mOnItemClickListener.onItemClick(studentsListFiltered.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * Read on every click, so a new listener applies to rows already on screen.
     */
    public void setOnItemClickListener(OnItemClickListener<FoodLocal> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface ContactsAdapterListener {
        void onContactSelected(Food Food);
    }
}
