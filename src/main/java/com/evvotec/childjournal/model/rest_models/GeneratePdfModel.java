/*
 * Gson request body for generating a PDF. Nine string fields each map through @SerializedName to a
 * JSON key, so the JSON shape follows those keys rather than the Java names, which mix plain and
 * m-prefixed styles. The getters and setters only copy values and do no validation, so any field
 * left unset stays null.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class GeneratePdfModel {
    @SerializedName("activity_type")
    private String activityType;

    @SerializedName("date")
    private String date;

    /**
     * The Java name dayCare maps to the key "daycare", and only the key appears in the JSON.
     */
    @SerializedName("daycare")
    private String dayCare;

    @SerializedName("parent_id")
    private String parentId;

    @SerializedName("room_id")
    private String roomId;

    @SerializedName("student_id")
    private String studentId;

    /**
     * The timezone and its offset are two separate strings. Nothing here checks that they agree
     * with each other.
     */
    @SerializedName("timezone")
    private String mTimezone;

    @SerializedName("timezone_offset")
    private String timezoneOffset;

    /**
     * The key "user_idToken" is the same token key used by the other request models in this
     * package.
     */
    @SerializedName("user_idToken")
    private String mUserIdToken;

    public String getActivityType() {
        return activityType;
    }

    public String getDate() {
        return date;
    }

    public String getDayCare() {
        return dayCare;
    }

    public String getParentId() {
        return parentId;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getStudentId() {
        return studentId;
    }

    public String getTimezone() {
        return mTimezone;
    }

    public String getTimezoneOffset() {
        return timezoneOffset;
    }

    public String getUserIdToken() {
        return mUserIdToken;
    }

    public void setActivityType(String activityType) {
        this.activityType = activityType;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setDayCare(String dayCare) {
        this.dayCare = dayCare;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public void setTimezone(String timezone) {
        mTimezone = timezone;
    }

    public void setTimezoneOffset(String timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }
}
