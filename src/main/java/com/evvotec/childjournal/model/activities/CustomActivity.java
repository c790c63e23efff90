/*
 * Mutable record for a free-form log entry: an id, a custom time, the date added, a file URL, a
 * message and a Share saying who may see it. Fields are set one at a time through setters, start
 * null, and are never checked for format or presence.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Custom activity
 */
public class CustomActivity {
    private String activityId;
    private String customTime;
    private String dateAdded;
    private String fileUrl;
    private String message;
    /**
     * Null until setShare is called, so readers of getShare must allow for that.
     */
    private Share share;

    public String getActivityId() {
        return activityId;
    }

    public String getCustomTime() {
        return customTime;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getMessage() {
        return message;
    }

    public Share getShare() {
        return share;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setCustomTime(String customTime) {
        this.customTime = customTime;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
