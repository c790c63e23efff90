/*
 * Extends ActivityBase with a list of PeePottyActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentPeePottyActivity extends ActivityBase {
    private List<PeePottyActivity> mActivities = new ArrayList<>();

    public StudentPeePottyActivity() {

    }

    public List<PeePottyActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<PeePottyActivity> activities) {
        mActivities = activities;
    }
}
