/*
 * Shows rooms as a plain list of room names and reports taps to a listener set through
 * setOnItemClickListener. Rows are inflated with the context given to the constructor rather than
 * the parent's. After a tap, the Room at the layout position goes to the listener, and then all
 * rows are rebound.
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

public class AllRoomsAdapter extends RecyclerView.Adapter<AllRoomsAdapter.ViewHolder> {

   private Context mContext;
   private List<Room> mRoomList;
   private OnItemClickListener<Room> mOnItemClickListener;

   /**
    * Keeps the caller's list reference, so later changes to it appear only after a notify call.
    */
   public AllRoomsAdapter(Context context, List<Room> classModelList) {
      mContext = context;
      mRoomList = classModelList;
   }

   @Override
   public int getItemCount() {
      return mRoomList.size();
   }

   @Override
   public void onBindViewHolder(ViewHolder holder, final int position) {
      // Only the name is set, so a recycled holder needs nothing else reset.
      holder.txtClassName.setText(mRoomList.get(position).getRoomName());
   }

   @Override
   public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(mContext).inflate(R.layout.all_rooms_item_view, parent, false);
      ViewHolder viewHolder = new ViewHolder(itemView);
      return viewHolder;
   }

   public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

      private TextView txtClassName;

      public ViewHolder(View itemView) {
         super(itemView);
         ButterKnife.bind(this, itemView);
         txtClassName = itemView.findViewById(R.id.txt_class_name);
         itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(mRoomList.get(getLayoutPosition()), getLayoutPosition());
         }
         // Runs even with no listener set, redrawing every visible row after each tap.
         notifyDataSetChanged();
      }
   }

   public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
   }
}
