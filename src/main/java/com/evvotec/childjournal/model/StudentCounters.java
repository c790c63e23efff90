/*
 * Holds per-student invoice counters as a map from String keys to Double values. The map
 * constructor reads only invoice_counters, so daycare_code and student_id stay null until their
 * setters run.
 */
package com.evvotec.childjournal.model;

import java.util.HashMap;
import java.util.Map;

public class StudentCounters {

  private String daycare_code;
  private String student_id;
  /**
   * Starts empty, so the getter returns a non-null map when the source had no counters.
   */
  private HashMap<String,Double> invoice_counters = new HashMap<>();

  public StudentCounters(Map<String, Object> map) {
    if (map != null) {
      if(map.get("invoice_counters")!=null){
        // an empty list comes back as "[]" instead of a map
        if(!"[]".equals(map.get("invoice_counters").toString())){
          // Any other value must be a HashMap, or this cast throws ClassCastException; its entries
          // are not checked.
          this.invoice_counters = (HashMap<String,Double>)map.get("invoice_counters");
        }
      }
    }
  }
  private String toString(Object o) {
    if (o != null) {
      return o.toString();
    } else {
      return null;
    }
  }

  public String getDaycare_code() {
    return daycare_code;
  }

  public void setDaycare_code(String daycare_code) {
    this.daycare_code = daycare_code;
  }

  public String getStudent_id() {
    return student_id;
  }

  public void setStudent_id(String student_id) {
    this.student_id = student_id;
  }

  public HashMap<String,Double> getInvoice_counters() {
    return invoice_counters;
  }

  public void setInvoice_counters(HashMap<String,Double> invoice_counters) {
    this.invoice_counters = invoice_counters;
  }
}
