/*
 * Holds one lesson record (subject id and name, lesson id, title, description and time, daycare
 * code, room id, time added) built from a map of snake_case keys, plus a selection flag. The map
 * constructor copies the present keys as text and logs the object, and setters change single
 * fields afterwards. equals and hashCode both rest on lessonId alone, which keeps the two
 * consistent for hash-based collections.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.Map;

public class Leason implements Serializable
{

	private String subjectName;
	private String daycareCode;
	private String roomId;
	private String timeAdded;
	private String subjectId;
	private String lessonId;
	private String lessonDesc;
	private String lessonTime;
	private String lessonTitle;
	/**
	 * Not read from the map and ignored by equals and hashCode, so selecting a lesson never moves
	 * it within a HashSet or HashMap.
	 */
	private boolean mSelected;

    public Leason() {
    }

    /**
     * A missing key, or a key mapped to null, leaves its field null, and a null map leaves every
     * field null and skips logging. Each value passes through toString(Object), so a Long 5 under
     * lesson_id becomes "5".
     */
    public Leason(Map<String, Object> map) {
		if (map!=null) {
			if (map.get("subject_id") != null) {
				this.subjectId = toString(map.get("subject_id"));
			}
			if (map.get("subject_name") != null) {
				this.subjectName = toString(map.get("subject_name"));
			}
			if (map.get("daycare_code") != null) {
				this.daycareCode = toString(map.get("daycare_code"));
			}
			if (map.get("room_id") != null) {
				this.roomId = toString(map.get("room_id"));
			}
			if (map.get("timeadded") != null) {
				this.timeAdded = toString(map.get("timeadded"));
			}
			if (map.get("lesson_id") != null) {
				this.lessonId = toString(map.get("lesson_id"));
			}
			if (map.get("lesson_desc") != null) {
				this.lessonDesc = toString(map.get("lesson_desc"));
			}
			if (map.get("lesson_time") != null) {
				this.lessonTime = toString(map.get("lesson_time"));
			}
			if (map.get("lesson_title") != null) {
				this.lessonTitle = toString(map.get("lesson_title"));
			}
			// The no-argument toString() is Object's, so this logs the class name and hash rather
			// than the field values.
			AppLogger.Logger.error("to_string", ">>" + toString());
		}
    }

    private String toString(Object object) {
		if (object != null) {
			return object.toString();
		}

		return null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}

		if (obj == null || (getClass() != obj.getClass())) {
			return false;
		}

		Leason toCompare = (Leason) obj;
		// Two entries without a lessonId are treated as equal.
		return lessonId == null ? toCompare.lessonId == null : lessonId.equals(toCompare.lessonId);
	}

	/**
	 * Mirrors equals: two lessons with lessonId "L1" both hash to "L1".hashCode(), and every
	 * lesson without an id hashes to 0, matching equals, which treats such lessons as equal.
	 */
	@Override
	public int hashCode() {
		return lessonId != null ? lessonId.hashCode() : 0;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public String getDaycareCode() {
		return daycareCode;
	}

	public String getLessonDesc() {
		return lessonDesc;
	}

	public String getLessonId() {
		return lessonId;
	}

	public String getLessonTime() {
		return lessonTime;
	}

	public String getLessonTitle() {
		return lessonTitle;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public String getSubjectName() {
		return subjectName;
	}

	public String getTimeAdded() {
		return timeAdded;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setDaycareCode(String daycareCode) {
		this.daycareCode = daycareCode;
	}

	public void setLessonDesc(String lessonDesc) {
		this.lessonDesc = lessonDesc;
	}

	public void setLessonId(String lessonId) {
		this.lessonId = lessonId;
	}

	public void setLessonTime(String lessonTime) {
		this.lessonTime = lessonTime;
	}

	public void setLessonTitle(String lessonTitle) {
		this.lessonTitle = lessonTitle;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public void setSubjectName(String subjectName) {
		this.subjectName = subjectName;
	}

	public void setTimeAdded(String timeAdded) {
		this.timeAdded = timeAdded;
	}
}
