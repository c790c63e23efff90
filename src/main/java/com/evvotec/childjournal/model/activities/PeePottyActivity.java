/*
 * Mutable record for a potty entry: id, date added, the time and type of the event as strings, and
 * a Share with the visibility flags. Each field has a getter and a setter that store and return
 * the value unchanged, and all start null.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Pee Potty activity
 */
public class PeePottyActivity {
    private String activityId;
    private String dateAdded;
    private String peePottyTime;
    /**
     * Free text here; the class does not restrict which types are allowed.
     */
    private String peePottyType;
    private Share share;

    public String getActivityId() {
        return activityId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getPeePottyTime() {
        return peePottyTime;
    }

    public String getPeePottyType() {
        return peePottyType;
    }

    public Share getShare() {
        return share;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setPeePottyTime(String peePottyTime) {
        this.peePottyTime = peePottyTime;
    }

    public void setPeePottyType(String peePottyType) {
        this.peePottyType = peePottyType;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
