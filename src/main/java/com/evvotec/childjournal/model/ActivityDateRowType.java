/*
 * A RecyclerView date row of type DATE_ROW_TYPE that carries one date string, returns it from
 * getItemData and writes it into a StudentActivitiesViewHolderFactory.DateViewHolder.
 */
package com.evvotec.childjournal.model;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesViewHolderFactory;

public class ActivityDateRowType implements RowType {

    private String mDate;

    public ActivityDateRowType(String date) {
        mDate = date;
    }


    public String getDate() {
        return mDate;
    }

    @Override
    public int getItemViewType() {
        return DATE_ROW_TYPE;
    }

    @Override
    public Object getItemData() {
        return mDate;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
        // The holder must be this factory's DateViewHolder, otherwise the cast throws
        // ClassCastException.
        StudentActivitiesViewHolderFactory.DateViewHolder mHolder = (StudentActivitiesViewHolderFactory.DateViewHolder) holder;
        // Visibility is not touched here, so the date text keeps whatever visibility the holder
        // already had.
        mHolder.mTvDate.setText(mDate);
    }
}
