/*
 * Extends ActivityBase with a list of NotesActivity items that starts empty. The getter returns
 * that same list and the setter replaces it.
 */
package com.evvotec.childjournal.model.activities;

import java.util.ArrayList;
import java.util.List;

public class StudentNotesActivity extends ActivityBase {
    private List<NotesActivity> mActivities = new ArrayList<>();

    public StudentNotesActivity() {

    }

    public List<NotesActivity> getActivities() {
        return mActivities;
    }

    public void setActivities(List<NotesActivity> activities) {
        mActivities = activities;
    }
}
