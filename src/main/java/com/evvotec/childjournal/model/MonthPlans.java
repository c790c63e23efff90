/*
 * Gson-mapped plan with id, object, nickname, amount and nested metadata, plus a local planName.
 * The id drives the type's behaviour: toString returns it, compareTo sorts by it ignoring case,
 * and equals matches it exactly.
 */
package com.evvotec.childjournal.model;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class MonthPlans implements Serializable, Comparable<MonthPlans> {

    private String planName = "";

    @SerializedName("id")
    private String id;

    @SerializedName("object")
    private String object;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("amount")
    private String amount;

    @SerializedName("metadata")
    private MetdaData metdaData;

    /**
     * Gson uses this no-argument constructor, so metdaData stays a non-null empty MetdaData when
     * the JSON has no metadata key.
     */
    public MonthPlans() {
        metdaData = new MetdaData();
    }

    private String toString(Object var) {
        return var == null ? null : var.toString();
    }

    public String toString() {
        // Anything that prints the object, such as a list or a log line, shows only the plan id.
        return id;
    }


    @Override
    public int compareTo(@NonNull MonthPlans objBorder) {
        // Ids are normalised with capitalizeFully first, so "plan_a" and "PLAN_A" both become
        // "Plan_a" and compare as 0.
        return WordUtils.capitalizeFully(this.id).compareTo(WordUtils.capitalizeFully((objBorder).id));
    }

    @Override

    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MonthPlans.class != obj.getClass())
            return false;

        MonthPlans other = (MonthPlans) obj;
        // Exact, case-sensitive id match, so plans equal here also compare as 0, but not the
        // reverse.
        return other.getId().equals(id);
    }


    public String getAmount() {
        return amount;
    }

    public String getId() {
        return id;
    }

    public MetdaData getMetdaData() {
        return metdaData;
    }

    public String getNickname() {
        return nickname;
    }

    public String getObject() {
        return object;
    }

    public String getPlanName() {
        return planName;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMetdaData(MetdaData metdaData) {
        this.metdaData = metdaData;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }
}
