/*
 * Holds counter maps for a center, one with Long values and five with Double values, plus a
 * daycare code and id, and maps each to a snake_case Firebase property name. The map-based
 * constructor reads only the six counter maps; the code and id are set through their setters.
 * Every counter field starts as an empty map. Getters return the stored maps themselves, so
 * changes made through a returned map show up in this object.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

public class CentersCounters {
    private String daycare_code;
    private String daycare_id;
    /**
     * Each counter map starts as an empty HashMap, so a getter returns null only after a setter
     * has stored null.
     */
    private HashMap<String, Long> center_counters = new HashMap<String, Long>();
    private HashMap<String, Double> invoice_counters = new HashMap<String, Double>();
    private HashMap<String, Double> invoice_counters_current_month = new HashMap<String, Double>();
    private HashMap<String, Double> invoice_counters_current_year = new HashMap<String, Double>();
    private HashMap<String, Double> invoice_counters_last_month = new HashMap<String, Double>();
    private HashMap<String, Double> invoice_counters_last_year = new HashMap<String, Double>();

    public CentersCounters(Map<String, Object> map) {

        if (map != null) {
            // An empty list ("[]") stands for no counters and keeps the empty default
            if ((map.get("center_counters") != null) && !"[]".equals(map.get("center_counters").toString())) {
                // The cast is unchecked: the value must be a HashMap at runtime, or
                // ClassCastException is thrown. Its entries are not checked here, so a Double
                // stored in this map fails only when it is read out as a Long.
                center_counters = (HashMap<String, Long>) map.get("center_counters");
            }
            if ((map.get("invoice_counters") != null) && !"[]".equals(map.get("invoice_counters").toString())) {
                // Each invoice map follows the same rule; its values are declared Double, so an
                // entry that is really a Long fails only when read out as a Double.
                invoice_counters = (HashMap<String, Double>) map.get("invoice_counters");
            }

            if ((map.get("invoice_counters_current_month") != null) && !"[]".equals(map.get("invoice_counters_current_month").toString())) {
                invoice_counters_current_month = (HashMap<String, Double>) map.get("invoice_counters_current_month");
            }

            if ((map.get("invoice_counters_current_year") != null) && !"[]".equals(map.get("invoice_counters_current_year").toString())) {
                invoice_counters_current_year = (HashMap<String, Double>) map.get("invoice_counters_current_year");
            }

            if ((map.get("invoice_counters_last_month") != null) && !"[]".equals(map.get("invoice_counters_last_month").toString())) {
                invoice_counters_last_month = (HashMap<String, Double>) map.get("invoice_counters_last_month");
            }

            if ((map.get("invoice_counters_last_year") != null) && !"[]".equals(map.get("invoice_counters_last_year").toString())) {
                invoice_counters_last_year = (HashMap<String, Double>) map.get("invoice_counters_last_year");

            }
        }
    }


    private String toString(Object obj) {
        return obj != null ? obj.toString() : null;
    }

    @PropertyName("center_counters")
    public HashMap<String, Long> getCenter_counters() {
        return center_counters;
    }
    /**
     * The constructor does not read daycare_code, so on a map-built instance it stays null until
     * setDaycare_code runs.
     */
    @PropertyName("daycare_code")
    public String getDaycare_code() {
        return daycare_code;
    }
    @PropertyName("daycare_id")
    public String getDaycare_id() {
        return daycare_id;
    }
    @PropertyName("invoice_counters")
    public HashMap<String, Double> getInvoice_counters() {
        return invoice_counters;
    }
    @PropertyName("invoice_counters_current_month")
    public HashMap<String, Double> getInvoice_counters_current_month() {
        return invoice_counters_current_month;
    }
    @PropertyName("invoice_counters_current_year")
    public HashMap<String, Double> getInvoice_counters_current_year() {
        return invoice_counters_current_year;
    }
    @PropertyName("invoice_counters_last_month")
    public HashMap<String, Double> getInvoice_counters_last_month() {
        return invoice_counters_last_month;
    }
    @PropertyName("invoice_counters_last_year")
    public HashMap<String, Double> getInvoice_counters_last_year() {
        return invoice_counters_last_year;
    }

    @PropertyName("center_counters")
    public void setCenter_counters(HashMap<String, Long> center_counters) {
        this.center_counters = center_counters;
    }
    @PropertyName("daycare_code")
    public void setDaycare_code(String daycare_code) {
        this.daycare_code = daycare_code;
    }
    @PropertyName("daycare_id")
    public void setDaycare_id(String daycare_id) {
        this.daycare_id = daycare_id;
    }
    @PropertyName("invoice_counters")
    public void setInvoice_counters(HashMap<String, Double> invoice_counters) {
        this.invoice_counters = invoice_counters;
    }
    @PropertyName("invoice_counters_current_month")
    public void setInvoice_counters_current_month(HashMap<String, Double> invoice_counters_current_month) {
        this.invoice_counters_current_month = invoice_counters_current_month;
    }
    @PropertyName("invoice_counters_current_year")
    public void setInvoice_counters_current_year(HashMap<String, Double> invoice_counters_current_year) {
        this.invoice_counters_current_year = invoice_counters_current_year;
    }

    @PropertyName("invoice_counters_last_month")
    public void setInvoice_counters_last_month(HashMap<String, Double> invoice_counters_last_month) {
        this.invoice_counters_last_month = invoice_counters_last_month;
    }
    @PropertyName("invoice_counters_last_year")
    public void setInvoice_counters_last_year(HashMap<String, Double> invoice_counters_last_year) {
        this.invoice_counters_last_year = invoice_counters_last_year;
    }

}
