/*
 * Creates chat view holders for a RecyclerView from an integer view type and inflates the matching
 * layout into the parent. Types 0 to 3 map to a date header, two message layouts and a loading
 * row, and any other type yields null. Callers bind data through the public fields of the holders
 * returned here.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;

public class ChatViewHolderCreateFactory {
    public static RecyclerView.ViewHolder create(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        // Types 1 and 2 share MessageRowViewHolder and differ only in layout, chat_message_row
        // versus chat_sent_msg_row. A value outside 0 to 3 matches no case and leaves viewHolder
        // null.
        switch (viewType) {
            case 0:
                View viewChatMessage = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_date_row, parent, false);
                viewHolder = new DateRowViewHolder(viewChatMessage);
                break;
            case 1:
                View viewChatMessageRecv = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_message_row, parent, false);
                viewHolder = new MessageRowViewHolder(viewChatMessageRecv);
                break;
            case 2:
                View viewChatMessageSent = LayoutInflater.from(parent.getContext()).inflate(R.layout.chat_sent_msg_row, parent, false);
                viewHolder = new MessageRowViewHolder(viewChatMessageSent);
                break;
            case 3:
                View viewLoading = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
                viewHolder = new LoadViewHolder(viewLoading);
                break;

        }
        return viewHolder;
    }

    /**
     * Wraps chat_date_row and exposes its date TextView for the caller to fill.
     */
    public static class DateRowViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvDate;

        DateRowViewHolder(View itemView) {
            super(itemView);
            mTvDate = itemView.findViewById(R.id.txt_chat_date);
        }
    }

    /**
     * Looks up four views by id. If the inflated layout lacks one of these ids, findViewById
     * returns null and that field stays null, so code that binds these holders has to allow for
     * the two layouts having different children.
     */
    public static class MessageRowViewHolder extends RecyclerView.ViewHolder {
        public TextView mTvMessage;
        public TextView mTvTime;
        public TextView mTvSentByName;
        public LinearLayout sendMsgLayout;


        MessageRowViewHolder(View itemView) {
            super(itemView);

            sendMsgLayout = itemView.findViewById(R.id.sendMsgLayout);
            mTvTime = itemView.findViewById(R.id.txt_chat_time);
            mTvMessage = itemView.findViewById(R.id.txt_chat_message);
            mTvSentByName = itemView.findViewById(R.id.txt_sent_by_name);

        }
    }

    /**
     * Holds only the progress bar of loading_row and carries no data to bind.
     */
    public static class LoadViewHolder extends RecyclerView.ViewHolder {

        ProgressBar mProgressBar;

        LoadViewHolder(View itemView) {
            super(itemView);
            mProgressBar = itemView.findViewById(R.id.loader);
        }
    }
}
