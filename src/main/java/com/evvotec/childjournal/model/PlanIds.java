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
}
