/*
 * Gson-mapped notification payload carrying a type, title and message plus ids for an
 * announcement, room, teacher, parent and student, and a parent name. Every value is kept as a
 * string exactly as received, and any key missing from the JSON leaves its field null. The class
 * is Serializable, so a whole payload can be put into a Bundle or an Intent extra as one value.
 * Each getter sits above its field and setter.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NotificationData implements Serializable {

    /**
     * Accessors do no conversion; a key absent from the JSON yields null from its getter.
     */
    public String getType() {
        return mType;
    }

    @SerializedName("type")
    private String mType;

    public void setType(String type) {
        this.mType = type;
    }

    public String getTitle() {
        return mTitle;
    }

    @SerializedName("title")
    private String mTitle;

    public void setTitle(String title) {
        this.mTitle = title;
    }

    public String getAnnouncementId() {
        return mAnnouncementId;
    }

    @SerializedName("announcement_id")
    private String mAnnouncementId;

    public void setAnnouncementId(String announcementId) {
        this.mAnnouncementId = announcementId;
    }

    public String getMessage() {
        return mMessage;
    }

    @SerializedName("message")
    private String mMessage;

    public void setMessage(String message) {
        this.mMessage = message;
    }

    public String getRoomId() {
        return mRoomId;
    }

    @SerializedName("room_id")
    private String mRoomId;

    public void setRoomId(String roomId) {
        this.mRoomId = roomId;
    }

    public String getTeacherId() {
        return mTeacherId;
    }

    @SerializedName("teacher_id")
    private String mTeacherId;

    public void setTeacherId(String teacherId) {
        this.mTeacherId = teacherId;
    }

    public String getParentId() {
        return mParentId;
    }

    @SerializedName("parent_id")
    private String mParentId;

    public void setParentId(String parentId) {
        this.mParentId = parentId;
    }

    public String getStudentId() {
        return mStudentId;
    }

    @SerializedName("student_id")
    private String mStudentId;

    public void setStudentId(String studentId) {
        this.mStudentId = studentId;
    }

    public String getmParentNames() {
        return mParentNames;
    }

    /**
     * The field name is plural but it reads the single key parent_name, and its accessors keep the
     * m prefix unlike the rest.
     */
    @SerializedName("parent_name")
    private String mParentNames;

    public void setmParentNames(String mParentNames) {
        this.mParentNames = mParentNames;
    }
}
