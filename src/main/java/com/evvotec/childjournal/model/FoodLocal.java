/*
 * Holds a meal name and id built from a map with meal_id and meal_name keys, plus a selection
 * flag. Unlike Food, it carries no daycare code, and its equality rests on mealName rather than
 * mealId.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.Map;

public class FoodLocal implements Serializable
{

	private String mealName;
	private String mealId;
	private boolean mSelected;

    public FoodLocal() {
    }

    public FoodLocal(Map<String, Object> map) {
		if (map!=null) {
			if (map.get("meal_id") != null) {
				this.mealId = toString(map.get("meal_id"));
			}
			if (map.get("meal_name") != null) {
				this.mealName = toString(map.get("meal_name"));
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

		FoodLocal toCompare = (FoodLocal) obj;
		// The receiver's mealName must be non-null, or this throws NullPointerException; a null
		// name on the argument just gives false.
		return mealName.equals(toCompare.mealName);
	}

	public boolean isSelected() {
		return mSelected;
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

	public void setMealId(String mealId) {
		this.mealId = mealId;
	}

	public void setMealName(String mealName) {
		this.mealName = mealName;
	}
}
