/*
 * Extends ActivityBase with a list of CustomActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentCustomActivity extends ActivityBase {
    private List<CustomActivity> mActivities = new ArrayList<>();

    public StudentCustomActivity() {
    }

    public List<CustomActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<CustomActivity> activities) {
        mActivities = activities;
    }
}
