/*
 * Shows a mixed list of date headers, announcements and a loading row. Each RowType reports its
 * own view type and binds its own holder, while AnnouncementsViewHolderFactory builds the holder
 * for each type.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.RowType;

import java.util.List;

public class AnnouncementsAdapter extends RecyclerView.Adapter {

   private List<RowType> mRowTypes;
   private OnItemClickListener mOnItemClickListener;

   public AnnouncementsAdapter(List<RowType> rowTypeList) {
      mRowTypes = rowTypeList;
   }

   @Override
   public int getItemCount() {
      return mRowTypes.size();
   }

   @Override
   public int getItemViewType(int position) {
      return mRowTypes.get(position).getItemViewType();
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      mRowTypes.get(position).onBindViewHolder(holder);
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return AnnouncementsViewHolderFactory.create(parent, viewType, mOnItemClickListener);
   }

   /**
    * Holders take the listener when they are created, so it must be set before the list is first
    * laid out; holders built earlier keep the old value.
    */
   public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
      mOnItemClickListener = onItemClickListener;
   }
}
