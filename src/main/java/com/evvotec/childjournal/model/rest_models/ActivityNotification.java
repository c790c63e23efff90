/*
 * Gson data object for an activity notification. Each field's @SerializedName ties it to a
 * snake_case JSON key, so Gson reads and writes the object by those keys, not by the Java field
 * names. The getters and setters only copy values in and out, with no checks.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class ActivityNotification {
    @SerializedName("activity_id")
    private String mActivityId;

    @SerializedName("daycare_code")
    private String mDaycareCode;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("student_id")
    private String mStudentId;

    @SerializedName("teacher_id")
    private String mTeacherId;

    @SerializedName("title")
    private String mTitle;

    /**
     * The key mixes snake_case with camelCase ("user_idToken"). Renaming the key breaks the
     * mapping, but renaming the Java field does not.
     */
    @SerializedName("user_idToken")
    private String mUserIdToken;

    public String getActivityId() {
        return mActivityId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getStudentId() {
        return mStudentId;
    }

    public String getTeacherId() {
        return mTeacherId;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUserIdToken() {
        return mUserIdToken;
    }

    /**
     * These daycare code accessors keep the field's m prefix in their names. Gson maps through the
     * field and its key, so these names matter only to callers.
     */
    public String getmDaycareCode() {
        return mDaycareCode;
    }

    public void setActivityId(String activityId) {
        mActivityId = activityId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setTeacherId(String teacherId) {
        mTeacherId = teacherId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }

    public void setmDaycareCode(String mDaycareCode) {
        this.mDaycareCode = mDaycareCode;
    }
}
