/*
 * Gson request body holding a daycare code, a user id and a user id token under the JSON keys
 * daycare_code, user_id and user_idToken.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.SerializedName;

public class QRCodeModel {
    @SerializedName("daycare_code")
    private String daycareCode;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("user_idToken")
    private String mUserIdToken;

    public String getDaycareCode() {
        return daycareCode;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * The token accessors keep the field's m prefix in their names. Gson maps through the field
     * and its key, so these names affect only callers.
     */
    public String getmUserIdToken() {
        return mUserIdToken;
    }

    public void setDaycareCode(String daycareCode) {
        this.daycareCode = daycareCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setmUserIdToken(String mUserIdToken) {
        this.mUserIdToken = mUserIdToken;
    }
}
