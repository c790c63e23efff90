/*
 * Shows a list of quantity strings in a RecyclerView where at most one row is highlighted as
 * selected. The selected index lives in selectedPosition, and -1 means no row is selected. A tap
 * stores the tapped row's position, reports the string and its position to the listener, and
 * redraws every row. Each bind then gives only the row whose position matches selectedPosition the
 * selected background and white text. resetSelection returns every row to the normal style.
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

public class QuantityListAdapter extends RecyclerView.Adapter<QuantityListAdapter.MyViewHolder> {
    private Context mContext;
    private OnItemClickListener<String> mOnItemClickListener;
    private ArrayList<String> mQuantityList;
    /**
     * Public, so callers can read or set it directly. Changes made that way appear only after the
     * next notify call.
     */
    public int selectedPosition = -1;

    public QuantityListAdapter(Context context, ArrayList<String> quantityList) {
        this.mContext = context;
        this.mQuantityList = quantityList;
    }

    @Override
    public int getItemCount() {
        return this.mQuantityList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBindViewHolder(this.mQuantityList.get(position), position);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(this.mContext).inflate(R.layout.food_quantity_item_view, parent, false));
    }

    public void resetSelection() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<String> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout main_lay;
        private TextView name;

        private MyViewHolder(View itemView) {
            super(itemView);
            this.name = itemView.findViewById(R.id.txt_quantity_name);
            this.main_lay = itemView.findViewById(R.id.ll_main_lay);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new selection is stored before the listener runs, so the listener
                    // already sees the tapped row as selected.
                    selectedPosition = MyViewHolder.this.getAdapterPosition();
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onItemClick(mQuantityList.get(getLayoutPosition()), getLayoutPosition());
                    }
                    // A full redraw is needed so that the previously selected row is also rebound
                    // and loses its highlight.
                    notifyDataSetChanged();
                }
            });
        }

        public void onBindViewHolder(String quantity, int pos) {
            this.name.setText(quantity);
            // pos is the bind position. With selectedPosition 2, only the row at position 2 gets
            // the selected background and white text.
            if (selectedPosition == pos) {
                this.main_lay.setBackgroundResource(R.drawable.student_item_selected_style);
                this.name.setTextColor(mContext.getResources().getColor(R.color.white));
            } else {
                this.main_lay.setBackgroundResource(R.drawable.class_item_style);
                this.name.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }
    }
}
