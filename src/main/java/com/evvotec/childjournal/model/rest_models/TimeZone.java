/*
 * Gson data object pairing a zone name with its difference from UTC, both kept as strings.
 */
package com.evvotec.childjournal.model.rest_models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TimeZone {
    @Expose
    @SerializedName("diff_from_UTC")
    private String diffFromUTC;

    @Expose
    @SerializedName("zone")
    private String zone;

    /**
     * The constructor takes the zone first and the UTC difference second, the reverse of the field
     * order.
     */
    public TimeZone(String zone, String diffFromUTC){
        this.zone = zone;
        this.diffFromUTC = diffFromUTC;
    }

    public String getDiffFromUTC() {
        return diffFromUTC;
    }

    public String getZone() {
        return zone;
    }

    public void setDiffFromUTC(String diffFromUTC) {
        this.diffFromUTC = diffFromUTC;
    }

    public void setZone(String zone) {
        this.zone = zone;
    }
}
