/*
 * List rows report a date, item or loading view type, expose their data and bind their own holder.
 */
package com.evvotec.childjournal.app.interfaces;

import androidx.recyclerview.widget.RecyclerView;

public interface RowType {
    int DATE_ROW_TYPE = 0;
    int ITEM_ROW_TYPE = 1;
    int LOAD_ROW_TYPE = 2;

    int getItemViewType();

    Object getItemData();

    void onBindViewHolder(RecyclerView.ViewHolder holder);
}
