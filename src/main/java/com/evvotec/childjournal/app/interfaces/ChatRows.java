/*
 * Chat list rows report one of four view-type constants, expose their data and bind their own
 * holder.
 */
package com.evvotec.childjournal.app.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface ChatRows {

    int DATE_ROW = 0;
    int MESSAGE_RECEIVED_ROW = 1;
    int MESSAGE_SENT_ROW = 2;
    int LOAD_ROW_TYPE = 3;

    int getItemViewType();

    Object getItemData();

    void onBindViewHolder(RecyclerView.ViewHolder holder);
}
