/*
 * Shows a list of strings as tappable rows with a single selection. The adapter keeps one selected
 * index: a row tap stores its position there, tells the optional listener, and redraws the whole
 * list. Binding compares each row's position with that index to pick the background and text
 * color, so only the stored row is highlighted. resetSelection puts the index back to -1, so no
 * row matches it.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class FoodTypesListAdapter extends RecyclerView.Adapter<FoodTypesListAdapter.MyViewHolder> {

    private Context mContext;
    private ArrayList<String> mMealTypeList;
    /**
     * Index of the highlighted row, where -1 matches no position. It is public, so callers can
     * read it or preset it, and a preset value shows on the next bind.
     */
    public int selectedPosition = -1;
    private OnItemClickListener<String> mOnItemClickListener;

    public FoodTypesListAdapter(Context context, ArrayList<String> mMealTypeList) {
        this.mContext = context;
        this.mMealTypeList = mMealTypeList;
    }

    @Override
    public int getItemCount() {
        return mMealTypeList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull FoodTypesListAdapter.MyViewHolder holder, int position) {

        // The position is passed along so the holder can compare it with selectedPosition.
        holder.onBindViewHolder(mMealTypeList.get(position), position);
    }

    @Override
    @NonNull
    public FoodTypesListAdapter.MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.food_item_view, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView name;
        private LinearLayout main_lay;

        private MyViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.txt_food_type_name);
            main_lay = (LinearLayout) view.findViewById(R.id.ll_main_lay);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The selection is stored before the callback so the listener already sees it,
                    // and the full refresh afterwards rebinds every row, which removes the
                    // highlight from the previously tapped row.
                    selectedPosition = getAdapterPosition();
                    if(mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mMealTypeList.get(getLayoutPosition()), getLayoutPosition());
                    }
                    notifyDataSetChanged();
                }
            });
        }

        public void onBindViewHolder(String file, int position) {
            name.setText(file);
            // Both looks are set explicitly on each bind because a recycled view keeps whatever
            // style its previous row had.
            if(selectedPosition == position) {
                main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                name.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }
    }

    public void resetSelection () {
        // Clearing to -1 and refreshing redraws every row in the plain style without calling the
        // listener.
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Passing null stops tap forwarding, since the click handler checks for null; the selection
     * still updates.
     */
    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
