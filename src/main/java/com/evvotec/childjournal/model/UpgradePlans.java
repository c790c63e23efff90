/*
 * Groups the monthly and yearly plan sets with the plan identifiers; under Gson, yearlyPlans and
 * planIds bind to the keys "yearly" and "plan_ids", while monthPlans keeps its field name as its
 * key.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpgradePlans implements Serializable {

    /**
     * Each field starts as an empty object, so the getters return non-null values unless a setter
     * or deserialization replaces them with null.
     */
    private MonthPlans monthPlans = new MonthPlans();

    @SerializedName("yearly")
    private MonthPlans yearlyPlans = new MonthPlans();

    @SerializedName("plan_ids")
    private PlanIds planIds = new PlanIds();

    public UpgradePlans() {
    }

    private String toString(Object value) {
        if (value != null)
            return value.toString();
        return null;
    }

    public MonthPlans getMonthPlans() {
        return monthPlans;
    }

    public PlanIds getPlanIds() {
        return planIds;
    }

    public MonthPlans getYearlyPlans() {
        return yearlyPlans;
    }

    public void setMonthPlans(MonthPlans monthPlans) {
        this.monthPlans = monthPlans;
    }

    public void setPlanIds(PlanIds planIds) {
        this.planIds = planIds;
    }

    public void setYearlyPlans(MonthPlans yearlyPlans) {
        this.yearlyPlans = yearlyPlans;
    }

}
