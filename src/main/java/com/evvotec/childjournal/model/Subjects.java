/*
 * Describes one subject: its id, name, age group, room, daycare code and time added, plus a UI
 * selection flag. It is built empty or from a raw map, where only non-null values are copied as
 * text. Equality and hashing rest on subjectId alone.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.Map;

public class Subjects implements Serializable {

  private String daycareCode;
  private String subjectId;
  private String subjectName;
  private String ageGroup;
  private String roomId;

  private String timeAdded;
  private boolean mSelected;

  public Subjects() {
  }

  /**
   * A null map leaves all fields null. The guards mean an absent key never overwrites a field,
   * though here every field starts null anyway. Non-text values are stored in text form.
   */
  public Subjects(Map<String, Object> map) {
    if (map != null) {
      if (map.get("subject_id") != null) {
        this.subjectId = toString(map.get("subject_id"));
      }

      if (map.get("subject_name") != null) {
        this.subjectName = toString(map.get("subject_name"));
      }

      if (map.get("age_group") != null) {
        this.ageGroup = toString(map.get("age_group"));
      }

      if (map.get("daycare_code") != null) {
        this.daycareCode = toString(map.get("daycare_code"));
      }

      if (map.get("room_id") != null) {
        this.roomId = toString(map.get("room_id"));
      }

      // The source key is lower-case timeadded, unlike the camel-case field.
      if (map.get("timeadded") != null) {
        this.timeAdded = toString(map.get("timeadded"));
      }

      AppLogger.Logger.error("to_string",">>" + toString());

    }
  }

  /**
   * Null passes through as null rather than becoming the text "null".
   */
  private String toString(Object o) {
    if (o != null) {
      return o.toString();
    } else {
      return null;
    }
  }

  /**
   * Equality rests on subjectId alone. A subject without a subjectId equals no other subject.
   */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    Subjects subjects = (Subjects) o;
    return subjectId != null && subjectId.equals(subjects.subjectId);
  }

  @Override
  public int hashCode() {
    // Gives 0 for a null id. This stays consistent with equals, since subjects without an id are
    // never equal to each other.
    return subjectId != null ? subjectId.hashCode() : 0;
  }

  /**
   * Selection is not part of equals or hashCode, so toggling it does not affect set or map
   * lookups.
   */
  public boolean isSelected() {
    return mSelected;
  }

  public void setSelected(boolean selected) {
    mSelected = selected;
  }

  public String getDaycareCode() {
    return daycareCode;
  }

  public void setDaycareCode(String daycareCode) {
    this.daycareCode = daycareCode;
  }

  public String getSubjectId() {
    return subjectId;
  }

  public void setSubjectId(String subjectId) {
    this.subjectId = subjectId;
  }

  public String getSubjectName() {
    return subjectName;
  }

  public void setSubjectName(String subjectName) {
    this.subjectName = subjectName;
  }

  public String getAgeGroup() {
    return ageGroup;
  }

  public void setAgeGroup(String ageGroup) {
    this.ageGroup = ageGroup;
  }

  public String getRoomId() {
    return roomId;
  }

  public void setRoomId(String roomId) {
    this.roomId = roomId;
  }

  public String getTimeAdded() {
    return timeAdded;
  }

  public void setTimeAdded(String timeAdded) {
    this.timeAdded = timeAdded;
  }
}
