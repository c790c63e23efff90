/*
 * Gson data object for a message notification, with eleven string fields each mapped through
 * @SerializedName to a JSON key. It carries sender and receiver ids alongside parent, teacher,
 * student and room ids, plus a type string and a parent name. Nothing here checks which ids are
 * set or how they relate to each other. The accessors only copy values.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class MessageNotification {

    @SerializedName("message")
    private String mMessage;

    @SerializedName("parent_id")
    private String mParentId;

    /**
     * Sender and receiver ids are stored separately from the parent and teacher ids. Nothing here
     * ties either of them to one of those roles.
     */
    @SerializedName("receiver_id")
    private String mReceiverId;

    @SerializedName("room_id")
    private String mRoomId;

    @SerializedName("sender_id")
    private String mSenderId;

    @SerializedName("student_id")
    private String mStudentId;

    @SerializedName("teacher_id")
    private String mTeacherId;

    @SerializedName("title")
    private String mTitle;

    /**
     * The type is a free string. This class enforces no set of allowed values.
     */
    @SerializedName("type")
    private String mType;

    @SerializedName("user_idToken")
    private String mUserIdToken;

    /**
     * parent_name is stored independently of parent_id, so either one can be null while the other
     * is set.
     */
    @SerializedName("parent_name")
    private String mParentName;

    public String getMessage() {
        return mMessage;
    }

    public String getParentId() {
        return mParentId;
    }

    public String getReceiverId() {
        return mReceiverId;
    }

    public String getRoomId() {
        return mRoomId;
    }

    public String getSenderId() {
        return mSenderId;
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

    public String getType() {
        return mType;
    }

    public String getUserIdToken() {
        return mUserIdToken;
    }

    /**
     * Only the parent name accessors keep the m prefix in this class. Gson maps through the field,
     * so the names matter only to callers.
     */
    public String getmParentName() {
        return mParentName;
    }

    public void setMessage(String message) {
        mMessage = message;
    }

    public void setParentId(String parentId) {
        mParentId = parentId;
    }

    public void setReceiverId(String receiverId) {
        mReceiverId = receiverId;
    }

    public void setRoomId(String roomId) {
        mRoomId = roomId;
    }

    public void setSenderId(String senderId) {
        mSenderId = senderId;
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

    public void setType(String type) {
        mType = type;
    }

    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }

    public void setmParentName(String mParentName) {
        this.mParentName = mParentName;
    }
}
