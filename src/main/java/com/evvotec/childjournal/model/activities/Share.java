/*
 * Two visibility flags, one for parents and one for staff or admins, both false by default; the
 * check-in, check-out, start and end time subclasses reuse them unchanged.
 */
package com.evvotec.childjournal.model.activities;

import java.util.Map;

/**
 * This is the model object of Share class
 */
public class Share {


    public boolean withParents = false;
    public boolean withStaffAdmin = false;


    public Share() {
    }

    /**
     * Reads "withParents" and "withStaffAdmin" from a non-null map; a missing or null entry keeps
     * false, and any value whose text is not "true" in any letter case, such as "yes", also gives
     * false.
     */
    public Share(Map<String, Object> map) {
        if (map.get("withParents") != null) {
            this.withParents = Boolean.parseBoolean(toString(map.get("withParents")));
        }
        if (map.get("withStaffAdmin") != null) {
            this.withStaffAdmin = Boolean.parseBoolean(toString(map.get("withStaffAdmin")));
        }
    }

    private String toString(Object value) {
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    public boolean isWithParents() {
        return withParents;
    }

    public boolean isWithStaffAdmin() {
        return withStaffAdmin;
    }

    public void setWithParents(boolean withParents) {
        this.withParents = withParents;
    }

    public void setWithStaffAdmin(boolean withStaffAdmin) {
        this.withStaffAdmin = withStaffAdmin;
    }
}
