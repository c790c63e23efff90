/*
 * Holds one went-out entry: an id, the went-out time, the date added and a message as strings,
 * plus a Share. Unlike StuActivity, it stores a single fileUrl string rather than a list, so each
 * entry carries at most one file. There is only the implicit constructor and no checking, so every
 * field stays null until its setter runs.
 */
package com.evvotec.childjournal.model.activities;

public class WentOutActivity {
    private String activityId;
    private String wentOutTime;
    private Share share;
    private String dateAdded;
    private String message;
    private String fileUrl;

    public String getActivityId() {
        return activityId;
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

    public String getWentOutTime() {
        return wentOutTime;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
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

    public void setWentOutTime(String wentOutTime) {
        this.wentOutTime = wentOutTime;
    }
}
