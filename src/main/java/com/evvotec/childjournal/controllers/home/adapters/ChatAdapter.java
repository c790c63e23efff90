/*
 * Displays chat rows of differing kinds. Each ChatRows item reports its view type and binds its
 * own holder, while ChatViewHolderCreateFactory builds a holder from the view type alone, so the
 * two must agree on the type numbers.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.ChatRows;

import java.util.List;

public class ChatAdapter extends RecyclerView.Adapter {

   private List<ChatRows> mChatRows;

   /**
    * Keeps the caller's list itself, so changes to it show only after a notify call.
    */
   public ChatAdapter(List<ChatRows> chatRows) {
      mChatRows = chatRows;
   }

   @Override
   public int getItemCount() {
      return mChatRows.size();
   }

   @Override
   public int getItemViewType(int position) {
      return mChatRows.get(position).getItemViewType();
   }

   @Override
   public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      mChatRows.get(position).onBindViewHolder(holder);
   }

   @NonNull
   @Override
   public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
      return ChatViewHolderCreateFactory.create(parent, viewType);
   }
}
