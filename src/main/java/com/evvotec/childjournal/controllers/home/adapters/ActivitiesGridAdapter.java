/*
 * Shows DashBoardModel entries as grid cells, each with a name, a background drawable and a crown
 * badge switched by isShowCrown. The adapter reads the caller's list by reference on every count
 * and bind, so the caller must notify it after changing that list. A tap goes from MyViewHolder to
 * the listener set through setOnItemClickListener and carries only the layout position. Every row
 * is then rebound.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.model.DashBoardModel;

import java.util.ArrayList;

public class ActivitiesGridAdapter extends RecyclerView.Adapter<ActivitiesGridAdapter.MyViewHolder> {

   private Context mContext;
   private ImageView mNoDataFound;
   private ArrayList<DashBoardModel> mdashBordModelArrayList;
   private OnItemClickListener mOnItemClickListener;

   public ActivitiesGridAdapter(){
   }

   /**
    * Keeps the given list itself rather than a copy, so getItemCount and binding always reflect
    * its current contents.
    */
   public ActivitiesGridAdapter(Context context, ArrayList<DashBoardModel> dashBordModelArrayList) {
      mContext = context;
      mdashBordModelArrayList = dashBordModelArrayList;
   }

   @Override
   public int getItemCount() {
      return mdashBordModelArrayList.size();
   }

   @Override
   public void onBindViewHolder(MyViewHolder holder, final int position) {
      // Any exception while filling a cell is logged and swallowed, so one bad entry leaves that
      // cell partly filled instead of stopping the scroll.
      try {
         holder.txtActivityName.setText(mdashBordModelArrayList.get(position).getName());
         // getImage must return a drawable resource id, which is applied as the view background,
         // not as the image source.
         holder.imgActivity.setBackgroundResource(mdashBordModelArrayList.get(position).getImage());
         // Both branches set the crown visibility because holders are reused; without the else, a
         // cell recycled from a crowned entry would keep showing the crown.
         if (mdashBordModelArrayList.get(position).isShowCrown())
            holder.imgCrown.setVisibility(View.VISIBLE);
         else
         holder.imgCrown.setVisibility(View.GONE);
      } catch (Exception e) {
         AppLogger.Logger.error("TAG", e.getMessage(), e);
      }
   }

   @Override
   public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.activities_item_view, parent, false);
      MyViewHolder viewHolder = new MyViewHolder(itemView);
      return viewHolder;
   }

   public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      private ImageView imgActivity;
      private TextView txtActivityName;
      private ImageView imgCrown;

      private MyViewHolder(View itemView) {
         super(itemView);
         txtActivityName = itemView.findViewById(R.id.txt_activity_name);
         imgActivity = itemView.findViewById(R.id.img_activity);
         imgCrown = itemView.findViewById(R.id.img_crown);
         ButterKnife.bind(this, itemView);
         itemView.setOnClickListener(this);
      }

      @Override
      public void onClick(View v) {
         if (mOnItemClickListener != null) {
            // The item argument is null, so the listener has to look the entry up by position in
            // its own copy of the list.
            mOnItemClickListener.onItemClick(null, getLayoutPosition());
         }
         // Rebinds every visible cell after each tap, whether or not a listener is set.
         notifyDataSetChanged();
      }
   }

   public void setOnItemClickListener(OnItemClickListener onItemClickListener){
      mOnItemClickListener = onItemClickListener;
   }
}
