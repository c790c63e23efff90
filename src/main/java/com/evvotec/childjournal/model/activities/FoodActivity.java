/*
 * Mutable record for a meal entry: id, date added, meal time, meal type, a message and a Share
 * holding the visibility flags. Every value except the share is a plain string stored without
 * parsing, so meal type is free text as far as this code is concerned.
 */
package com.evvotec.childjournal.model.activities;

/**
 * This is the model object of Food activity
 */
public class FoodActivity {
    private String activityId;
    private String dateAdded;
    private String mealTime;
    private String mealType;
    private String message;
    /**
     * Starts null; no default Share is created.
     */
    private Share share;

    public String getActivityId() {
        return activityId;
    }

    public String getDateAdded() {
        return dateAdded;
    }

    public String getMealTime() {
        return mealTime;
    }

    public String getMealType() {
        return mealType;
    }

    public String getMessage() {
        return message;
    }

    public Share getShare() {
        return share;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public void setDateAdded(String dateAdded) {
        this.dateAdded = dateAdded;
    }

    public void setMealTime(String mealTime) {
        this.mealTime = mealTime;
    }

    public void setMealType(String mealType) {
        this.mealType = mealType;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setShare(Share share) {
        this.share = share;
    }
}
