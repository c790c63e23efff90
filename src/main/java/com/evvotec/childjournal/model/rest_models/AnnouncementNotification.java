/*
 * Gson data object for an announcement notification. @SerializedName maps five string fields to
 * the keys announcement_id, message, room_id, teacher_id and title. Unlike the activity and
 * message notification models, it has no user_idToken key.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class AnnouncementNotification {
    /**
     * Fields start as null. Gson leaves a field null when the incoming JSON lacks its key.
     */
    @SerializedName("announcement_id")
    private String mAnnouncementId;

    @SerializedName("message")
    private String mMessage;

    @SerializedName("room_id")
    private String mRoomId;

    @SerializedName("teacher_id")
    private String mTeacherId;

    @SerializedName("title")
    private String mTitle;

    public String getAnnouncementId() {
        return mAnnouncementId;
    }

    public String getMessage() {
        return mMessage;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getTeacherId() {
        return mTeacherId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setAnnouncementId(String announcementId) {
        mAnnouncementId = announcementId;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public void setTeacherId(String teacherId) {
        mTeacherId = teacherId;
    }

    public void setTitle(String title) {
        mTitle = title;
    }
}
