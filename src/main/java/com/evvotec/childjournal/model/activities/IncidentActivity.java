/*
 * Mutable record for an incident entry, holding its id, date added, incident time, a message, an
 * attached file URL and a Share for visibility. Each field has one getter and one setter and
 * starts null; the incident time and date are strings stored exactly as given.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Incident activity
 */
public class IncidentActivity {
    private String activityId;
    private String dateAdded;
    /**
     * Stored as given; the class neither checks nor fetches the URL.
     */
    private String fileUrl;
    private String incidentTime;
    private String message;
    private Share share;

    public String getActivityId() {
        return activityId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getIncidentTime() {
        return incidentTime;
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

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public void setIncidentTime(String incidentTime) {
        this.incidentTime = incidentTime;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
