/*
 * Represents one date heading in the announcements list; binding writes the date into a
 * DateViewHolder and shows or hides it by the flag given at construction.
 */
package com.evvotec.childjournal.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.controllers.home.adapters.AnnouncementsViewHolderFactory;

public class AnnouncementDateRow implements RowType
{
    private String mDate;
    private boolean mShowDate;

    public AnnouncementDateRow(String date, boolean showDate)
    {
        this.mDate = date;
        this.mShowDate = showDate;
    }

    public String getDate()
    {
        return mDate;
    }

    @Override
    public Object getItemData()
    {
        return this.mDate;
    }

    @Override
    public int getItemViewType()
    {
        return DATE_ROW_TYPE;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder)
    {
        // The holder must be a DateViewHolder, or this cast throws ClassCastException.
        AnnouncementsViewHolderFactory.DateViewHolder dateViewHolder = (AnnouncementsViewHolderFactory.DateViewHolder) holder;

        // A null or empty date leaves the holder's current text untouched; only the visibility
        // still follows the flag.
        if (mDate != null && !mDate.isEmpty())
            dateViewHolder.mTvDate.setText(mDate);

        dateViewHolder.mTvDate.setVisibility(mShowDate ? View.VISIBLE : View.GONE);

    }
}
