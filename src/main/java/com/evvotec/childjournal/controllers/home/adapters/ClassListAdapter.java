/*
 * Shows a list of rooms by name in a RecyclerView, one class_item_view row per Room from the list
 * given to the constructor. Taps pass the room at the tapped position to the listener registered
 * with setOnItemClickListener and then rebind all rows.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.model.Room;

import java.util.List;

public class ClassListAdapter extends RecyclerView.Adapter<ClassListAdapter.ViewHolder> {

    private Context mContext;
    private List<Room> mRoomList;

    private OnItemClickListener<Room> mOnItemClickListener;

    public ClassListAdapter(Context context, List<Room> roomList) {
        this.mContext = context;
        this.mRoomList = roomList;
    }

    @Override
    public int getItemCount() {
        return mRoomList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        
        // Shows the room name as returned, without the capitalisation that ClassListAdapterTeacher
        // applies.
        holder.txtClassName.setText(mRoomList.get(position).getRoomName());
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.class_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtClassName;

        public ViewHolder(View itemView) {
            super(itemView);
            // ButterKnife binds any annotated fields of this holder. txtClassName is then looked
            // up directly with findViewById.
            ButterKnife.bind(this, itemView);
            txtClassName = itemView.findViewById(R.id.txt_class_name);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // getLayoutPosition picks the room currently shown at the tapped row.
                mOnItemClickListener.onItemClick(mRoomList.get(getLayoutPosition()), getLayoutPosition());
            }

            // Rebinds every row after each tap, even with no listener registered.
            notifyDataSetChanged();

        }
    }

    public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
