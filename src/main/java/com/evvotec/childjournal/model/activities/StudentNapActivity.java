/*
 * Extends ActivityBase with a list of general StuActivity records, which starts empty, and an int
 * currentStatus that defaults to 0. The getter returns the stored list itself and the setter
 * replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentNapActivity extends ActivityBase {

    private List<StuActivity> mActivities = new ArrayList<>();
    private int currentStatus;

    public StudentNapActivity() {

    }

    public List<StuActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<StuActivity> activities) {
        mActivities = activities;
    }

    public int getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(int currentStatus) {
        this.currentStatus = currentStatus;
    }
}
