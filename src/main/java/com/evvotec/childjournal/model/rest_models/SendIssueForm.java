/*
 * Gson request body for an issue report. It has six string fields for daycare, email, issue text,
 * name, subject and user token, each mapped to a JSON key through @SerializedName.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class SendIssueForm {
    @SerializedName("daycare")
    private String mDaycare;

    @SerializedName("email")
    private String mEmail;

    /**
     * The issue text is held in mIssue but sent under the key "message". Callers use setIssue and
     * getIssue, while the JSON carries message.
     */
    @SerializedName("message")
    private String mIssue;

    @SerializedName("name")
    private String mName;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("user_idToken")
    private String mUserIdToken;

    /**
     * The empty constructor leaves every field null until it is set. With Gson's default settings,
     * null fields are left out of the serialized JSON.
     */
    public SendIssueForm(){
    }

    public String getDaycare() {
        return mDaycare;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getIssue() {
        return mIssue;
    }

    public String getName() {
        return mName;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getUserIdToken() {
        return mUserIdToken;
    }

    public void setDaycare(String daycare) {
        mDaycare = daycare;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void setIssue(String issue) {
        mIssue = issue;
    }

    public void setName(String name) {
        mName = name;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }
}
