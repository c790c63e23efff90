package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The "plan_ids" object of a subscription plan: the ids of its monthly and yearly prices.
 */
public class PlanIds implements Serializable {

    @SerializedName("monthly")
    private String monthly;

    @SerializedName("yearly")
    private String yearly;

    public PlanIds() {
    }

    public String getMonthly() {
        return monthly;
    }

    public void setMonthly(String monthly) {
        this.monthly = monthly;
    }

    public String getYearly() {
        return yearly;
    }

    public void setYearly(String yearly) {
        this.yearly = yearly;
    }
}
