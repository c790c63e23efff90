/*
 * Groups StuActivity entries under one date string.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.model.activities.StuActivity;

import java.util.ArrayList;

public class DateWiseActivity {

    private String mDate;
    /**
     * Starts as an empty list. The getter returns this same list, so adding to it changes this
     * object; only setStuActivities can make it null.
     */
    private ArrayList<StuActivity> mStuActivities = new ArrayList<>();

    public DateWiseActivity() {
    }

    public String getDate() {
        return mDate;
    }

    public ArrayList<StuActivity> getStuActivities() {
        return mStuActivities;
    }

    public void setDate(String mDate) {
        this.mDate = mDate;
    }

    public void setStuActivities(ArrayList<StuActivity> mStuActivities) {
        this.mStuActivities = mStuActivities;
    }


}
