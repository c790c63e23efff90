/*
 * Extends ActivityBase with a list of IncidentActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentIncidentActivity extends ActivityBase {
    private List<IncidentActivity> mActivities = new ArrayList<>();

    public StudentIncidentActivity() {

    }

    public List<IncidentActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<IncidentActivity> activities) {
        mActivities = activities;
    }
}
