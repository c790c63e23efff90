/*
 * Holds a meal entry (id, name, daycare code) built from a map with meal_id, meal_name and
 * daycare_code keys, plus a selection flag that equality ignores. Equality rests on mealId alone.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.Map;

public class Food implements Serializable
{

	private String mealName;
	private String daycareCode;
	private String mealId;
	private boolean mSelected;

    public Food() {
    }

    /**
     * Copies only keys that are present and non-null, each as its value's toString text, so a
     * numeric meal_id 3 becomes "3". A null map yields an entry with all fields null.
     */
    public Food(Map<String, Object> map) {
		if (map!=null) {
			if (map.get("meal_id") != null) {
				this.mealId = toString(map.get("meal_id"));
			}
			if (map.get("meal_name") != null) {
				this.mealName = toString(map.get("meal_name"));
			}
			if (map.get("daycare_code") != null) {
				this.daycareCode = toString(map.get("daycare_code"));
			}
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

		Food toCompare = (Food) obj;
		// Two entries without a mealId are treated as equal.
		return mealId == null ? toCompare.mealId == null : mealId.equals(toCompare.mealId);
	}

	public boolean isSelected() {
		return mSelected;
	}

	public String getDaycareCode() {
		return daycareCode;
	}

	public String getMealId() {
		return mealId;
	}

	public String getMealName() {
		return mealName;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public void setDaycareCode(String daycareCode) {
		this.daycareCode = daycareCode;
	}

	public void setMealId(String mealId) {
		this.mealId = mealId;
	}

	public void setMealName(String mealName) {
		this.mealName = mealName;
	}
}
