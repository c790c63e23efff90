/*
 * Holds a schedule name with a selected flag. Schedules are equal by name alone, and the name
 * starts as "" rather than null.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;

public class Schedule implements Serializable {
    private boolean mSelected;
    private String scheduleName = "";

    /**
     * Returns the given schedule's name, or null when that schedule is null; it does not read this
     * instance.
     */
    private String toString(Schedule schedule) {
        if (schedule != null) {
            return schedule.getScheduleName();
        } else {
            return null;
        }
    }

    @Override
    public boolean equals(Object otherObject) {
        if (this == otherObject) {
            return true;
        }
        if (otherObject == null || otherObject.getClass() != Schedule.class) {
            return false;
        }
        Schedule other = (Schedule) otherObject;
        // Selection is ignored, so two schedules named "Morning" are equal whether or not either
        // one is selected.
        return scheduleName.equals(other.scheduleName);
    }

    @Override
    public int hashCode() {
        return scheduleName == null ? 0 : scheduleName.hashCode();
    }

    public String getScheduleName() {
        return scheduleName;
    }


    public boolean ismSelected() {
        return mSelected;
    }

    public void setScheduleName(String scheduleName) {
        this.scheduleName = scheduleName;
    }


    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }
}
