/*
 * Placeholder chat row that carries no data and binds nothing, letting a chat list show a loading
 * entry as an ordinary row.
 */
package com.evvotec.childjournal.model;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.ChatRows;

public class LoadingRowChat implements ChatRows {
    @Override
    public Object getItemData() {
        return null;
    }

    @Override
    public int getItemViewType() {
        // Reports the loading view type constant from ChatRows, so the list picks the loading
        // layout for this row.
        return LOAD_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {

    }
}
