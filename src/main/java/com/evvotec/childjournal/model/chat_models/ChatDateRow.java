/*
 * Wraps a date label as a chat list row: getItemViewType reports DATE_ROW, and onBindViewHolder
 * writes the stored string into a DateRowViewHolder's date text view. Two rows are equal when
 * their date strings match, and setDate can change the label after construction.
 */
package com.evvotec.childjournal.model.chat_models;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.ChatRows;
import com.evvotec.childjournal.controllers.home.adapters.ChatViewHolderCreateFactory;

public class ChatDateRow implements ChatRows {
    private String mDate;

    public ChatDateRow(String con) {
        mDate = con;
    }

    @Override
    public Object getItemData() {
        return mDate;
    }

    @Override
    public int getItemViewType() {
        return DATE_ROW;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The cast assumes the adapter pairs DATE_ROW with a DateRowViewHolder; any other holder
        // type throws ClassCastException.
        ChatViewHolderCreateFactory.DateRowViewHolder holder1 = (ChatViewHolderCreateFactory.DateRowViewHolder) holder;
        holder1.mTvDate.setText(mDate);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj != null && ChatDateRow.class == obj.getClass()) {
            ChatDateRow row = (ChatDateRow) obj;
            // Expects mDate to be non-null on this row, otherwise the comparison throws
            // NullPointerException.
            return mDate.equals(row.mDate);
        }
        return false;
    }

    public void setDate(String date) {
        this.mDate = date;
    }
}
