/*
 * Extends ActivityBase with a list of WentOutActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentWentOutActivity extends ActivityBase {
    private List<WentOutActivity> mActivities = new ArrayList<>();

    public StudentWentOutActivity() {

    }

    public List<WentOutActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<WentOutActivity> activities) {
        mActivities = activities;
    }
}
