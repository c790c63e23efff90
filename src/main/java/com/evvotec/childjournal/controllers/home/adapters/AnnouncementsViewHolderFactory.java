/*
 * Builds the holder for each announcement view type: 0 gives a date header, 1 an announcement row
 * and 2 a loading row with a progress bar. These numbers must match what the rows report from
 * getItemViewType, because the adapter passes that value straight through. Any other type yields
 * null.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;

public class AnnouncementsViewHolderFactory {

   public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType, OnItemClickListener onItemClickListener) {
      // Each case inflates with attachToRoot false, leaving RecyclerView to attach the row itself.
      switch (viewType) {
         case 0:
            View myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_date_row, parent, false);
            return new DateViewHolder(myView);
         case 1:
            myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.teacher_announcement_row, parent, false);
            return new AnnouncementViewHolder(myView, onItemClickListener);
         case 2:
            myView = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
            return new LoadViewHolder(myView);
      }

      // Reached only for a view type other than 0, 1 or 2.
      return null;
   }

   public static class DateViewHolder extends RecyclerView.ViewHolder {

      /**
       * Public so that bind code outside the holder can set the date text directly.
       */
      public TextView mTvDate;

      DateViewHolder(View view) {
         super(view);
         mTvDate = (TextView) view.findViewById(R.id.announcement_date);
      }
   }

   public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {

      public TextView mTvTime;
      public TextView txtEventStartMonth;
      public TextView txtEventStartDay;
      public TextView mTvAnnouncement;
      public TextView mTvAnnouncementDate;
      public TextView mTvCreatedBy;
      public TextView mTvTitle;
      public TextView mTvDateTime;
      /**
       * Fixed at creation, so a listener set on the adapter later reaches only holders built
       * afterwards.
       */
      private final OnItemClickListener mOnItemClickListener;

      AnnouncementViewHolder(View view, OnItemClickListener onItemClickListener) {
         super(view);

         mTvTime = (TextView) view.findViewById(R.id.txt_announce_time);
         txtEventStartMonth = view.findViewById(R.id.txt_event_start_month);
         txtEventStartDay = view.findViewById(R.id.txt_event_start_day);
         mTvAnnouncement = (TextView) view.findViewById(R.id.txt_announcement);
         mTvCreatedBy = view.findViewById(R.id.tv_created_by);
         mTvTitle = view.findViewById(R.id.txt_title);
         mTvDateTime = view.findViewById(R.id.txt_announce_date_time);
         mOnItemClickListener = onItemClickListener;

         // A tap sends a null item and the layout position, so the listener must find the
         // announcement by position.
         view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               if (mOnItemClickListener != null) {
                  mOnItemClickListener.onItemClick(null, getLayoutPosition());
               }
            }
         });
      }
   }

   public static class LoadViewHolder extends RecyclerView.ViewHolder {

      ProgressBar mProgressBar;

      LoadViewHolder(View view) {
         super(view);
         mProgressBar = view.findViewById(R.id.loader);
      }
   }
}
