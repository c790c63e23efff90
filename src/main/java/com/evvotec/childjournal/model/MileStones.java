/*
 * Represents one milestone record, either built empty and filled through setters or built from a
 * key-value map. The map constructor copies only keys that are present, converting each value with
 * toString, then logs the object. The room id and the selected flag are never read from the map
 * and must be set separately. Equality rests only on milestoneId.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.Map;

/**
 * Milestones POJO Class
 */
@SuppressWarnings("serial")
public class MileStones implements Serializable {

    private String agerGroup;
    private String daycareCode;
    private String domainId;
    private String timeAdded;
    private String milestoneId;
    private String milestoneName;
    private String roomId;
    /**
     * Selection state held only in memory; it is neither read from the map nor part of equals.
     */
    private boolean mSelected;

    public MileStones() {
    }

    /**
     * A null map leaves every field null, and so does each missing or null key; a map holding only
     * milestone_id 7 yields milestoneId "7" with everything else null.
     */
    public MileStones(Map<String, Object> map) {

        if (map != null) {
            // Map keys are snake_case, e.g. age_group feeds agerGroup and timeadded feeds
            // timeAdded.
            if (map.get("age_group") != null)
                agerGroup = toString(map.get("age_group"));
            if (map.get("daycare_code") != null)
                daycareCode = toString(map.get("daycare_code"));
            if (map.get("domain_id") != null)
                domainId = toString(map.get("domain_id"));
            if (map.get("timeadded") != null)
                timeAdded = toString(map.get("timeadded"));
            if (map.get("milestone_id") != null)
                milestoneId = toString(map.get("milestone_id"));
            if (map.get("milestone_name") != null)
                milestoneName = toString(map.get("milestone_name"));

            // Logs at error level under the tag to_string; toString() here is the inherited Object
            // form, not the private one-argument helper below.
            AppLogger.Logger.error("to_string", ">>" + toString());
        }
    }

    /**
     * Converts any value with its own toString, e.g. a Long 12 becomes "12", while null stays
     * null.
     */
    private String toString(Object var) {
        return var == null ? null : var.toString();
    }

    @Override
    public boolean equals(Object obj) {

        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MileStones.class != obj.getClass())
            return false;

        MileStones other = (MileStones) obj;
        // A null milestoneId makes the object unequal to everything but itself.
        return milestoneId != null && milestoneId.equals(other.milestoneId);
    }

    public String getAgerGroup() {
        return agerGroup;
    }

    public String getDaycareCode() {
        return daycareCode;
    }

    public String getDomainId() {
        return domainId;
    }

    public String getMilestoneId() {
        return milestoneId;
    }

    public String getMilestoneName() {
        return milestoneName;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getTimeAdded() {
        return timeAdded;
    }

    public boolean ismSelected() {
        return mSelected;
    }

    public void setAgerGroup(String agerGroup) {
        this.agerGroup = agerGroup;
    }

    public void setDaycareCode(String daycareCode) {
        this.daycareCode = daycareCode;
    }

    public void setDomainId(String domainId) {
        this.domainId = domainId;
    }

    public void setMilestoneId(String milestoneId) {
        this.milestoneId = milestoneId;
    }

    public void setMilestoneName(String milestoneName) {
        this.milestoneName = milestoneName;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setTimeAdded(String timeAdded) {
        this.timeAdded = timeAdded;
    }

    public void setmSelected(boolean mSelected) {
        this.mSelected = mSelected;
    }
}
