/*
 * Extends ActivityBase with a list of CheckInOutActivity items, which starts empty, and an int
 * currentStatus that defaults to 0. getActivities returns the stored list itself, and
 * setActivities replaces it with the caller's list, null included.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentCheckInOutActivity extends ActivityBase {
    private List<CheckInOutActivity> mActivities = new ArrayList<>();
    private int currentStatus;

    public StudentCheckInOutActivity() {

    }

    public List<CheckInOutActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<CheckInOutActivity> activities) {
        mActivities = activities;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }
}
