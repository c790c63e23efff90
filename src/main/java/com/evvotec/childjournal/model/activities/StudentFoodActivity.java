/*
 * Extends ActivityBase with a list of FoodActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentFoodActivity extends ActivityBase {
    private List<FoodActivity> mActivities = new ArrayList<>();

    public StudentFoodActivity() {

    }

    public List<FoodActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<FoodActivity> activities) {
        mActivities = activities;
    }
}
