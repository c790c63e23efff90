/*
 * Holds the values of a subscription request, namely a token, a plan id, a user id and a daycare
 * code, each under a snake_case key given by Gson's @SerializedName.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

/**
 * All four fields start null, and Gson by default leaves null fields out of the JSON, so unset
 * values are missing from the output.
 */
public class CentreSubscribeRequest {
    @SerializedName("stripe_token")
    private String stripeToken;
    @SerializedName("plan_id")
    private String planId;
    @SerializedName("user_id")
    private String userId;
    @SerializedName("daycare_code")
    private String daycareCode;

    public String getDaycareCode() {
        return daycareCode;
    }

    public String getPlanId() {
        return planId;
    }

    public String getStripeToken() {
        return stripeToken;
    }

    public String getUserId() {
        return userId;
    }

    public void setDaycareCode(String daycareCode) {
        this.daycareCode = daycareCode;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setStripeToken(String stripeToken) {
        this.stripeToken = stripeToken;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Writes all four values, each wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "PayInvoice{" +
                "stripe_token='" + stripeToken + '\'' +
                ", parent_id='" + userId + '\'' +
                ", invoice_id='" + daycareCode + '\'' +
                ", case='" + planId + '\'' +
                '}';
    }
}
