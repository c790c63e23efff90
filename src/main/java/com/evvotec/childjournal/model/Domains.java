/*
 * Holds one domain entry (id, name, age group, daycare code, room id, time added) read from a map
 * keyed by snake_case names, plus a selection flag that the map never sets. The map constructor
 * fills only the keys that are present and non-null, turning each value into text through the
 * private toString helper, and then logs the object. The no-arg constructor and the setters build
 * or change an entry one field at a time. Identity rests on domainId alone, so the name, room or
 * selection can change without affecting equals.
 */
package com.evvotec.childjournal.model;

import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.Map;

public class Domains implements Serializable
{

	private String domainId;
	private String domainName;
	private String ageGroup;
	private String daycareCode;
	private String roomId;
	private String timeAdded;
	/**
	 * Not read from the map and not part of equals, so toggling it leaves the entry's identity
	 * unchanged.
	 */
	private boolean mSelected;

    public Domains() {
    }

    /**
     * A missing key, or a key mapped to null, leaves its field null; a null map leaves every field
     * null and skips the log call.
     */
    public Domains(Map<String, Object> map) {
		if (map!=null) {
			if (map.get("domain_id") != null) {
				this.domainId = toString(map.get("domain_id"));
			}
			if (map.get("domain_name") != null) {
				this.domainName = toString(map.get("domain_name"));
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
			if (map.get("timeadded") != null) {
				this.timeAdded = toString(map.get("timeadded"));
			}
			// Logs the no-argument toString(), which this class does not override, so the text is
			// Object's default class name and hash rather than the field values.
			AppLogger.Logger.error("to_string", ">>" + toString());
		}
    }

    /**
     * Returns null for null and otherwise the value's own text, so a Long 12 becomes "12".
     */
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

		// Equality compares domainId only. A domain without a domainId equals no other domain.
		Domains toCompare = (Domains) obj;
		return domainId != null && domainId.equals(toCompare.domainId);
	}

	public boolean isSelected() {
		return mSelected;
	}

	public String getAgeGroup() {
		return ageGroup;
	}

	public String getDaycareCode() {
		return daycareCode;
	}

	public String getDomainId() {
		return domainId;
	}

	public String getDomainName() {
		return domainName;
	}

	public String getRoomId() {
		return roomId;
	}

	public String getTimeAdded() {
		return timeAdded;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setAgeGroup(String ageGroup) {
		this.ageGroup = ageGroup;
	}

	public void setDaycareCode(String daycareCode) {
		this.daycareCode = daycareCode;
	}

	public void setDomainId(String domainId) {
		this.domainId = domainId;
	}

	public void setDomainName(String domainName) {
		this.domainName = domainName;
	}

	public void setRoomId(String roomId) {
		this.roomId = roomId;
	}

	public void setTimeAdded(String timeAdded) {
		this.timeAdded = timeAdded;
	}
}
