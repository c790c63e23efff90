/*
 * Gson request body for a referral form. It has seven string fields: daycare, email, organization,
 * name, phone, subject and user token. Each maps through @SerializedName to a JSON key of the same
 * word, except the token, which uses "user_idToken".
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class SendReferForm {
    @SerializedName("daycare")
    private String mDaycare;

    @SerializedName("email")
    private String mEmail;

    @SerializedName("organization")
    private String mOrganization;

    @SerializedName("name")
    private String mName;

    /**
     * The phone number is a plain string, so no digit or format check happens here.
     */
    @SerializedName("phone")
    private String mPhone;

    @SerializedName("subject")
    private String mSubject;

    @SerializedName("user_idToken")
    private String mUserIdToken;

    /**
     * The empty constructor leaves all seven fields null. With Gson's default settings, any field
     * still null is omitted from the JSON.
     */
    public SendReferForm(){

    }

    public String getDaycare() {
        return mDaycare;
    }

    public String getEmail() {
        return mEmail;
    }

    public String getName() {
        return mName;
    }

    public String getOrganization() {
        return mOrganization;
    }

    public String getPhone() {
        return mPhone;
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

    public void setName(String name) {
        mName = name;
    }

    public void setOrganization(String organization) {
        mOrganization = organization;
    }

    public void setPhone(String phone) {
        mPhone = phone;
    }

    public void setSubject(String subject) {
        mSubject = subject;
    }

    public void setUserIdToken(String userIdToken) {
        mUserIdToken = userIdToken;
    }
}
