/*
 * Models one staff attendance record: who (teacherId, updateStaff), where (daycareCode, room),
 * when (date, check-in/out text and the two millisecond values) and two filter strings. A record
 * can be read from a raw key/value map, or filled by Firebase through the annotated accessors.
 * getStaffAttendance writes it back out under the same twelve keys the map constructor reads, so a
 * record survives a map round trip unchanged. All fields start null and nothing is validated.
 */
package com.evvotec.childjournal.model;

import com.google.firebase.database.PropertyName;

import java.util.HashMap;
import java.util.Map;

public class StaffAttendance {

  private String attendanceId;
  private String checkInTime;
  private String checkOutTime;
  private String date;
  private String daycareCode;
  private String room;
  private String teacherId;
  private String updateStaff;
  private String whereFilter;
  private String whereFilterWeb;
  /**
   * Nullable boxed values: null means the key was missing or null in the source map, not zero.
   */
  private Long in_millis;
  private Long out_millis;

  public StaffAttendance() {
  }

  /**
   * A null map gives a record with every field null. Text fields go through toString(Object), so a
   * non-text value is stored as its text form, for example a stored number 5 becomes "5".
   */
  public StaffAttendance(Map<String, Object> map) {
    if (map != null) {
      this.attendanceId = toString(map.get("attendance_id"));
      this.checkInTime = toString(map.get("check_in_time"));
      this.checkOutTime = toString(map.get("check_out_time"));
      this.date = toString(map.get("date"));
      this.daycareCode = toString(map.get("daycare_code"));
      this.room = toString(map.get("room"));
      this.teacherId = toString(map.get("teacher_id"));
      this.updateStaff = toString(map.get("update_staff"));
      this.whereFilter = toString(map.get("where_filter"));
      this.whereFilterWeb = toString(map.get("where_filter_web"));

      // The cast needs the stored value to be a Long; a Double or String under in_millis or
      // out_millis throws ClassCastException. The null check keeps the field null when the key is
      // absent.
      if (map.get("in_millis") != null) {
        this.in_millis = (Long) map.get("in_millis");
      }

      if (map.get("out_millis") != null) {
        this.out_millis = (Long) map.get("out_millis");
      }
    }
  }


  /**
   * Returns null for null instead of the text "null", so a missing key stays null rather than
   * becoming that word.
   */
  private String toString(Object o) {
    if (o != null) {
      return o.toString();
    } else {
      return null;
    }
  }

  @PropertyName("attendance_id")
  public String getAttendanceId() {
    return attendanceId;
  }

  @PropertyName("attendance_id")
  public void setAttendanceId(String attendanceId) {
    this.attendanceId = attendanceId;
  }

  @PropertyName("check_in_time")
  public String getCheckInTime() {
    return checkInTime;
  }

  @PropertyName("check_in_time")
  public void setCheckInTime(String checkInTime) {
    this.checkInTime = checkInTime;
  }

  @PropertyName("check_out_time")
  public String getCheckOutTime() {
    return checkOutTime;
  }

  @PropertyName("check_out_time")
  public void setCheckOutTime(String checkOutTime) {
    this.checkOutTime = checkOutTime;
  }

  @PropertyName("date")
  public String getDate() {
    return date;
  }

  @PropertyName("date")
  public void setDate(String date) {
    this.date = date;
  }

  @PropertyName("daycare_code")
  public String getDaycareCode() {
    return daycareCode;
  }

  @PropertyName("daycare_code")
  public void setDaycareCode(String daycareCode) {
    this.daycareCode = daycareCode;
  }

  @PropertyName("in_millis")
  public Long getIn_millis() {
    return in_millis;
  }

  @PropertyName("in_millis")
  public void setIn_millis(Long in_millis) {
    this.in_millis = in_millis;
  }

  @PropertyName("out_millis")
  public Long getOut_millis() {
    return out_millis;
  }

  @PropertyName("out_millis")
  public void setOut_millis(Long out_millis) {
    this.out_millis = out_millis;
  }

  @PropertyName("room")
  public String getRoom() {
    return room;
  }

  @PropertyName("room")
  public void setRoom(String room) {
    this.room = room;
  }

  @PropertyName("teacher_id")
  public String getTeacherId() {
    return teacherId;
  }

  @PropertyName("teacher_id")
  public void setTeacherId(String teacherId) {
    this.teacherId = teacherId;
  }

  @PropertyName("update_staff")
  public String getUpdateStaff() {
    return updateStaff;
  }

  @PropertyName("update_staff")
  public void setUpdateStaff(String updateStaff) {
    this.updateStaff = updateStaff;
  }

  @PropertyName("where_filter")
  public String getWhereFilter() {
    return whereFilter;
  }

  @PropertyName("where_filter")
  public void setWhereFilter(String whereFilter) {
    this.whereFilter = whereFilter;
  }

  @PropertyName("where_filter_web")
  public String getWhereFilterWeb() {
    return whereFilterWeb;
  }

  @PropertyName("where_filter_web")
  public void setWhereFilterWeb(String whereFilterWeb) {
    this.whereFilterWeb = whereFilterWeb;
  }

  /**
   * Builds a new HashMap on each call with all twelve keys always present; a null field is stored
   * as a null value rather than being left out. The key strings must stay in step with the map
   * constructor for a round trip to keep every field.
   */
  public Map<String, Object> getStaffAttendance() {

    Map<String, Object> map = new HashMap<>();
    map.put("attendance_id", getAttendanceId());
    map.put("check_in_time", getCheckInTime());
    map.put("check_out_time", getCheckOutTime());
    map.put("date", getDate());
    map.put("daycare_code", getDaycareCode());
    map.put("room", getRoom());
    map.put("teacher_id", getTeacherId());
    map.put("update_staff", getUpdateStaff());
    map.put("where_filter", getWhereFilter());
    map.put("where_filter_web", getWhereFilterWeb());
    map.put("in_millis", getIn_millis());
    map.put("out_millis", getOut_millis());

    return map;
  }

}
