/*
 * Holds one subscription record as plain fields, filled either through setters or by the map
 * constructor, which reads snake_case keys such as "cust_email" and "plan_id" into camelCase
 * fields. Most values are stored as strings through the private toString helper, so numbers and
 * other objects keep only their text form, while the two flags are read as booleans. Getters and
 * setters only read and write the fields; nothing validates or links them, and no call order is
 * required.
 */
package com.evvotec.childjournal.model;

import java.util.Map;

public class Subscription {

    private String amount;
    /**
     * Primitive, so false means either that the key was absent or null in the map or that the
     * value really was false; the two cases cannot be told apart afterwards.
     */
    private boolean cancelStatus;
    private boolean covidFreeSubscription;
    private String currentPeriodEnd;
    private String custEmail;

    private String custId;
    private String dateCreated;
    private String dateLastPayment;
    private String dateNextPayment;
    private String daycareCode;

    private String description;
    private String downgradeStatus;
    /**
     * Kept as text rather than a boolean, so callers compare strings; a Boolean true in the map is
     * stored as "true".
     */
    private String isSubscribed;
    private String period;
    private String planId;

    private String planName;
    private String selectedPlanRange;
    private String status;
    /**
     * Held as text; an Integer 12 becomes "12" but a Double 12.0 becomes "12.0", so the exact text
     * depends on the number type the map carried.
     */
    private String studentCount;
    private String subscriptionId;

    /**
     * Turns any non-null value into its own toString text and passes null through; the constructor
     * already checks for null, so here it mainly converts numbers and other objects into strings.
     */
    private String toString(Object value){
        if(value!=null)
            return value.toString();
        return null;
    }

    public Subscription(){

    }

    /**
     * Each field is set only when its key maps to a non-null value; a null map, a missing key or a
     * null value leaves the default, which is null for strings and false for the two flags. Every
     * key is looked up twice, once to test and once to read.
     */
    public Subscription(Map<String,Object> map){

        if(map!=null){

            if(map.get("amount")!=null)
                this.amount = toString(map.get("amount"));

            // Cast rather than converted: the value must be a Boolean, otherwise a
            // ClassCastException stops construction, so even a string "true" throws here.
            if(map.get("cancel_status")!=null)
                this.cancelStatus = (boolean) map.get("cancel_status");

            if(map.get("covid_free_subscription")!=null)
                this.covidFreeSubscription = (boolean) map.get("covid_free_subscription");

            if(map.get("current_period_end")!=null)
                this.currentPeriodEnd = toString(map.get("current_period_end"));

            if(map.get("cust_email")!=null)
                this.custEmail = toString(map.get("cust_email"));

            if(map.get("cust_id")!=null)
                this.custId = toString(map.get("cust_id"));

            if(map.get("date_created")!=null)
                this.dateCreated = toString(map.get("date_created"));

            if(map.get("date_last_payment")!=null)
                this.dateLastPayment = toString(map.get("date_last_payment"));

            if(map.get("date_next_payment")!=null)
                this.dateNextPayment = toString(map.get("date_next_payment"));

            if(map.get("daycare_code")!=null)
                this.daycareCode = toString(map.get("daycare_code"));

            if(map.get("description")!=null)
                this.description = toString(map.get("description"));

            if(map.get("downgrade_status")!=null)
                this.downgradeStatus = toString(map.get("downgrade_status"));

            if(map.get("is_subscribed")!=null)
                this.isSubscribed = toString(map.get("is_subscribed"));

            if(map.get("period")!=null)
                this.period = toString(map.get("period"));

            if(map.get("plan_id")!=null)
                this.planId = toString(map.get("plan_id"));

            // Like status and subscription_id, this is cast to String instead of converted, so a
            // number under one of these three keys throws ClassCastException, while the other text
            // fields accept any type.
            if(map.get("plan_name")!=null)
                this.planName = (String) map.get("plan_name");

            if(map.get("selected_plan_range")!=null)
                this.selectedPlanRange = toString(map.get("selected_plan_range"));

            if(map.get("status")!=null)
                this.status = (String)map.get("status");

            if(map.get("student_count")!=null)
                this.studentCount = toString(map.get("student_count"));

            if(map.get("subscription_id")!=null)
                this.subscriptionId = (String) map.get("subscription_id");

        }

    }


    public String getAmount() {
        return amount;
    }

    public boolean isCancelStatus() {
        return cancelStatus;
    }

    public boolean isCovidFreeSubscription() {
        return covidFreeSubscription;
    }

    public String getCurrentPeriodEnd() {
        return currentPeriodEnd;
    }

    public String getCustEmail() {
        return custEmail;
    }

    public String getCustId() {
        return custId;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public String getDateLastPayment() {
        return dateLastPayment;
    }

    public String getDateNextPayment() {
        return dateNextPayment;
    }

    public String getDaycareCode() {
        return daycareCode;
    }

    public String getDescription() {
        return description;
    }

    public String getDowngradeStatus() {
        return downgradeStatus;
    }

    public String getIsSubscribed() {
        return isSubscribed;
    }

    public String getPeriod() {
        return period;
    }

    public String getPlanId() {
        return planId;
    }

    public String getPlanName() {
        return planName;
    }

    public String getSelectedPlanRange() {
        return selectedPlanRange;
    }

    public String getStatus() {
        return status;
    }

    public String getStudentCount() {
        return studentCount;
    }

    /**
     * Returns the value read from "subscription_id" or set later, and null if neither happened.
     */
    public String getSubscriptionId() {
        return subscriptionId;
    }



    // Setters
    public void setAmount(String amount) {
        // Setters store values exactly as given with no conversion or checking, so unlike the
        // constructor they can put null or any text into a field.
        this.amount = amount;
    }

    public void setCancelStatus(boolean cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public void setCovidFreeSubscription(boolean covidFreeSubscription) {
        this.covidFreeSubscription = covidFreeSubscription;
    }

    public void setCurrentPeriodEnd(String currentPeriodEnd) {
        this.currentPeriodEnd = currentPeriodEnd;
    }

    public void setCustEmail(String custEmail) {
        this.custEmail = custEmail;
    }

    public void setCustId(String custId) {
        this.custId = custId;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    public void setDateLastPayment(String dateLastPayment) {
        this.dateLastPayment = dateLastPayment;
    }

    public void setDateNextPayment(String dateNextPayment) {
        this.dateNextPayment = dateNextPayment;
    }

    public void setDaycareCode(String daycareCode) {
        this.daycareCode = daycareCode;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDowngradeStatus(String downgradeStatus) {
        this.downgradeStatus = downgradeStatus;
    }

    public void setIsSubscribed(String isSubscribed) {
        this.isSubscribed = isSubscribed;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public void setPlanId(String planId) {
        this.planId = planId;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public void setSelectedPlanRange(String selectedPlanRange) {
        this.selectedPlanRange = selectedPlanRange;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setStudentCount(String studentCount) {
        this.studentCount = studentCount;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
