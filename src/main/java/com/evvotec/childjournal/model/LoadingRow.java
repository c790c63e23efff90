/*
 * Supplies a row with view type LOAD_ROW_TYPE, no binding work and null item data, so code that
 * reads its data must handle null.
 */
package com.evvotec.childjournal.model;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;

public class LoadingRow implements RowType {
    @Override
    public int getItemViewType() {
        return LOAD_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // Do nothing
    }

    @Override
    public Object getItemData() {
        return null;
    }
}
