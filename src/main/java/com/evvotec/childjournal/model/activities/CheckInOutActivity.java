/*
 * Mutable record for one check-in/check-out entry, holding a message and time for each side, an
 * integer status, add and update dates, and separate sharing settings for the check-in and
 * check-out times. Every field is a plain getter and setter pair with no validation, and every
 * value except the status and the two share objects is kept as a string.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Check-in/Check-out activity
 */
public class CheckInOutActivity {
    private String activityId;
    private String checkInMsg;
    /**
     * Defaults to 0 until set; this class gives no meaning to particular values.
     */
    private int checkInOutStatus;
    /**
     * Times are stored as raw strings; no format is parsed or checked here.
     */
    private String checkInTime;
    private String checkOutMsg;
    private String checkOutTime;
    private String dateAdded;
    private String dateUpdated;
    /**
     * Check-in and check-out sharing use distinct Share subclasses, so parent and staff visibility
     * can differ between the two sides; both start null.
     */
    private ShareCheckInTime shareCheckInTime;
    private ShareCheckOutTime shareCheckOutTime;

    public String getActivityId() {
        return activityId;
    }

    public String getCheckInMsg() {
        return checkInMsg;
    }

    public int getCheckInOutStatus() {
        return checkInOutStatus;
    }

    public String getCheckInTime() {
        return checkInTime;
    }

    public String getCheckOutMsg() {
        return checkOutMsg;
    }

    public String getCheckOutTime() {
        return checkOutTime;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getDateUpdated() {
        return dateUpdated;
    }

    public ShareCheckInTime getShareCheckInTime() {
        return shareCheckInTime;
    }

    public ShareCheckOutTime getShareCheckOutTime() {
        return shareCheckOutTime;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setCheckInMsg(String checkInMsg) {
        this.checkInMsg = checkInMsg;
    }

    public void setCheckInOutStatus(int checkInOutStatus) {
        this.checkInOutStatus = checkInOutStatus;
    }

    public void setCheckInTime(String checkInTime) {
        this.checkInTime = checkInTime;
    }

    public void setCheckOutMsg(String checkOutMsg) {
        this.checkOutMsg = checkOutMsg;
    }

    public void setCheckOutTime(String checkOutTime) {
        this.checkOutTime = checkOutTime;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setDateUpdated(String dateUpdated) {
        this.dateUpdated = dateUpdated;
    }

    public void setShareCheckInTime(ShareCheckInTime shareCheckInTime) {
        this.shareCheckInTime = shareCheckInTime;
    }

    public void setShareCheckOutTime(ShareCheckOutTime shareCheckOutTime) {
        this.shareCheckOutTime = shareCheckOutTime;
    }
}
