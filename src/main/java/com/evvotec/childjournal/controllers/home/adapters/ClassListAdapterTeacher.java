/*
 * Lists rooms for a teacher in a RecyclerView, capitalising each room name and styling the row by
 * the room's check-in flag. The room list is shared by reference with the caller. selectedPosition
 * starts from the constructor argument and can be changed later through setSelectedPosition, which
 * also rebinds all rows. Unlike ClassListAdapter, a tap only reports the room and position to the
 * listener and does not refresh the list.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.model.Room;

import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ClassListAdapterTeacher extends RecyclerView.Adapter<ClassListAdapterTeacher.ViewHolder> {

    private Context mContext;
    private List<Room> mRoomList;
    /**
     * Public, so it can also be written directly, but only setSelectedPosition triggers a rebind
     * when it changes.
     */
    public int selectedPosition = -1;

    private OnItemClickListener<Room> mOnItemClickListener;

    public ClassListAdapterTeacher(Context context, List<Room> roomList, int selectedPosition) {
        this.mContext = context;
        this.mRoomList = roomList;
        this.selectedPosition = selectedPosition;
    }

    @Override
    public int getItemCount() {
        return mRoomList.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Room room = mRoomList.get(position);
        // capitalizeFully lowercases the rest of each word, so "ROOM a" becomes "Room A".
        holder.txtClassName.setText(WordUtils.capitalizeFully(room.getRoomName()));

        // Checked-in rooms get the selected background and white text, and others get the plain
        // background and black text. Both branches set both properties, so a recycled row never
        // keeps the other state's look.
        if (room.isCheckIn()) {

            holder.llMainLay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.student_item_selected_style));
            holder.txtClassName.setTextColor(mContext.getResources().getColor(R.color.white));

        } else {

            holder.llMainLay.setBackground(ContextCompat.getDrawable(mContext, R.drawable.class_item_style));
            holder.txtClassName.setTextColor(mContext.getResources().getColor(R.color.black));
        }


    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.class_item_view_teacher, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtClassName;
        RelativeLayout llMainLay;

        public ViewHolder(View itemView) {
            super(itemView);
            txtClassName = itemView.findViewById(R.id.txt_class_name);
            llMainLay = itemView.findViewById(R.id.ll_main_lay);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // Reports only the room and position and leaves restyling to the caller, for
                // example through setSelectedPosition.
                mOnItemClickListener.onItemClick(mRoomList.get(getLayoutPosition()), getLayoutPosition());
            }

        }
    }

    public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Stores the new value and calls notifyDataSetChanged so every row is bound again.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;

        notifyDataSetChanged();
    }
}
