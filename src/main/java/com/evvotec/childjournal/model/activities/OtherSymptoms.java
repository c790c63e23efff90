/*
 * Holds nine symptom flags, each false unless set, and can be filled field by field through
 * setters or in one step from a string-keyed map. The map constructor reads each flag under a key
 * spelled exactly like its field, converts the value through its text form, and leaves any flag
 * whose key is absent or mapped to null at false.
 */
package com.evvotec.childjournal.model.activities;

import java.util.Map;

/**
 * This is the model object of OtherSymptoms class
 */
public class OtherSymptoms {

    /**
     * The fields are public as well as wrapped by getters and setters, so callers can change them
     * directly without going through a setter.
     */
    public boolean chills = false;
    public boolean cough = false;
    public boolean sore_Throat = false;
    public boolean tiredness = false;
    public boolean shortness_Of_Breath = false;
    public boolean headache = false;
    public boolean congestions_Or_Runny_Nose = false;
    public boolean nausea_Or_Vomiting = false;
    public boolean diarrhea = false;

    public OtherSymptoms() {
    }

    /**
     * The map must not be null, because get is called on it directly. Values go through
     * Boolean.parseBoolean on their toString text, so Boolean.TRUE, "true" or "TRUE" give true,
     * while "yes", 1 or "1" give false; keys that match no field are ignored.
     */
    public OtherSymptoms(Map<String, Object> map) {
        // Skipping null keeps the false default; parseBoolean would also turn a null string into
        // false, so a null entry ends as false either way.
        if (map.get("chills") != null) {
            this.chills = Boolean.parseBoolean(toString(map.get("chills")));
        }
        if (map.get("cough") != null) {
            this.cough = Boolean.parseBoolean(toString(map.get("cough")));
        }
        if (map.get("sore_Throat") != null) {
            this.sore_Throat = Boolean.parseBoolean(toString(map.get("sore_Throat")));
        }
        if (map.get("tiredness") != null) {
            this.tiredness = Boolean.parseBoolean(toString(map.get("tiredness")));
        }
        if (map.get("shortness_Of_Breath") != null) {
            this.shortness_Of_Breath = Boolean.parseBoolean(toString(map.get("shortness_Of_Breath")));
        }
        if (map.get("headache") != null) {
            this.headache = Boolean.parseBoolean(toString(map.get("headache")));
        }
        if (map.get("congestions_Or_Runny_Nose") != null) {
            this.congestions_Or_Runny_Nose = Boolean.parseBoolean(toString(map.get("congestions_Or_Runny_Nose")));
        }
        if (map.get("nausea_Or_Vomiting") != null) {
            this.nausea_Or_Vomiting = Boolean.parseBoolean(toString(map.get("nausea_Or_Vomiting")));
        }
        if (map.get("diarrhea") != null) {
            this.diarrhea = Boolean.parseBoolean(toString(map.get("diarrhea")));
        }
    }

    /**
     * Returns null for a null value instead of throwing; the constructor already skips nulls, so
     * in practice it only turns a present value into text.
     */
    private String toString(Object value) {
        if (value != null) {
            return value.toString();
        }
        return null;
    }

    public boolean isChills() {
        return chills;
    }

    public boolean isCongestions_Or_Runny_Nose() {
        return congestions_Or_Runny_Nose;
    }

    public boolean isCough() {
        return cough;
    }

    public boolean isDiarrhea() {
        return diarrhea;
    }

    public boolean isHeadache() {
        return headache;
    }

    public boolean isNausea_Or_Vomiting() {
        return nausea_Or_Vomiting;
    }

    public boolean isShortness_Of_Breath() {
        return shortness_Of_Breath;
    }

    public boolean isSore_Throat() {
        return sore_Throat;
    }

    public boolean isTiredness() {
        return tiredness;
    }

    public void setChills(boolean chills) {
        this.chills = chills;
    }

    public void setCongestions_Or_Runny_Nose(boolean congestions_Or_Runny_Nose) {
        this.congestions_Or_Runny_Nose = congestions_Or_Runny_Nose;
    }

    public void setCough(boolean cough) {
        this.cough = cough;
    }

    public void setDiarrhea(boolean diarrhea) {
        this.diarrhea = diarrhea;
    }

    public void setHeadache(boolean headache) {
        this.headache = headache;
    }

    public void setNausea_Or_Vomiting(boolean nausea_Or_Vomiting) {
        this.nausea_Or_Vomiting = nausea_Or_Vomiting;
    }

    public void setShortness_Of_Breath(boolean shortness_Of_Breath) {
        this.shortness_Of_Breath = shortness_Of_Breath;
    }

    public void setSore_Throat(boolean sore_Throat) {
        this.sore_Throat = sore_Throat;
    }

    public void setTiredness(boolean tiredness) {
        this.tiredness = tiredness;
    }
}
