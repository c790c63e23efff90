/*
 * A RecyclerView date row of type DATE_ROW_TYPE that writes its date string into a teacher-side
 * DateViewHolder and hides that text view when showDate is false; getItemData returns the same
 * date string.
 */
package com.evvotec.childjournal.model;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesTeacherViewHolderFactory;

public class ActivityDateRowTeacherEnd implements RowType {

    private String mDate;
    private boolean mShowDate;

    public ActivityDateRowTeacherEnd(String date, boolean showDate) {
        mDate = date;
        mShowDate = showDate;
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
        // The holder must be the teacher factory's DateViewHolder; any other holder type throws
        // ClassCastException.
        StudentActivitiesTeacherViewHolderFactory.DateViewHolder mHolder = (StudentActivitiesTeacherViewHolderFactory.DateViewHolder) holder;
        mHolder.mTvDate.setText(mDate);
        // GONE rather than INVISIBLE means the hidden date text takes no layout space; the text is
        // still set first, so toggling visibility alone would show the current date.
        int visibility = mShowDate ? View.VISIBLE : View.GONE;
        mHolder.mTvDate.setVisibility(visibility);
    }
}
