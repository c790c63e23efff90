/*
 * Represents one billing plan by id, object type, amount text, plan name and a MetdaData holder,
 * all set through plain setters after the no-argument constructor. Identity rests on the id alone:
 * equals compares ids, compareTo orders by a case-normalized id, and toString returns the id, so
 * lists and adapters show and sort plans by that value.
 */
package com.evvotec.childjournal.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class YearlyPlans implements Serializable, Comparable<YearlyPlans> {

    private String id;
    private String object;
    private String amount;
    private String planName;
    /**
     * Starts as a new instance, so getMetdaData returns non-null unless a caller sets null.
     */
    private MetdaData metdaData = new MetdaData();

    private String toString(Object o) {
        if (o != null) {
            return o.toString();
        }
        return null;
    }

    public YearlyPlans() {

    }

    @Override
    public int compareTo(@NonNull YearlyPlans yearlyPlans) {
        // Each id passes through WordUtils.capitalizeFully before a String comparison, so "gold
        // plan" and "GOLD PLAN" both become "Gold Plan" and compare as 0.
        return WordUtils.capitalizeFully(id).compareTo(WordUtils.capitalizeFully(yearlyPlans.id));
    }

    @Override
    public String toString() {
        // Returns the raw id, so any view that prints a plan through toString shows its id.
        return id;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact YearlyPlans class, so a subclass instance is never equal to a
        // YearlyPlans.
        if (obj == null || YearlyPlans.class != obj.getClass()) {
            return false;
        } else {
            // Equality is by id only; plans with the same id but different amounts or names are
            // equal.
            return ((YearlyPlans) obj).getId().equals(id);
        }

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlanName() {
        return planName;
    }

    public void setPlanName(String planName) {
        this.planName = planName;
    }

    public String getObject() {
        return object;
    }

    public void setObject(String object) {
        this.object = object;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public MetdaData getMetdaData() {
        return metdaData;
    }

    public void setMetdaData(MetdaData metdaData) {
        this.metdaData = metdaData;
    }
}
