/*
 * Gson-mapped metadata for a plan, holding plan_range and student_count as strings exactly as
 * received, with no parsing.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MetdaData implements Serializable {
    @SerializedName("plan_range")
    private String plan_range;

    /**
     * Kept as text, so a caller needing a number must parse it.
     */
    @SerializedName("student_count")
    private String student_count;

    public MetdaData() {
    }

    public String getPlan_range() {
        return plan_range;
    }

    public String getStudent_count() {
        return student_count;
    }

    public void setPlan_range(String plan_range) {
        this.plan_range = plan_range;
    }

    public void setStudent_count(String student_count) {
        this.student_count = student_count;
    }

}
