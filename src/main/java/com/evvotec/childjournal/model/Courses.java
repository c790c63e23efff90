/*
 * Models a meal entry read from a map with meal_id and meal_name keys, plus a selection flag set
 * only through setSelected. Equality and hashing both depend on mealName alone, so hash-based
 * collections treat same-named meals as one.
 */
package com.evvotec.childjournal.model;

import java.io.Serializable;
import java.util.Map;

public class Courses implements Serializable {

    private String mealId;
    private String mealName;
    private boolean mSelected;

    public Courses() {

    }

    /**
     * Non-null values are stored through toString; absent keys leave the fields null, and
     * mSelected always starts false.
     */
    public Courses(Map<String, Object> map) {

        if (map != null) {

            if (map.get("meal_id") != null) {
                this.mealId = toString(map.get("meal_id"));
            }

            if (map.get("meal_name") != null) {
                this.mealName = toString(map.get("meal_name"));
            }
        }
    }

    private String toString(Object obj) {

        if (obj != null)
            return obj.toString();

        return null;
    }

    /**
     * Two courses are equal when their mealName matches, whatever their mealId. Two courses
     * without a mealName are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing exact classes rather than using instanceof means a subclass instance never
        // equals a Courses.
        if (o == null || Courses.class != o.getClass()) return false;

        Courses courses = (Courses) o;

        return mealName == null ? courses.mealName == null : mealName.equals(courses.mealName);
    }

    @Override
    public int hashCode() {
        // Uses only mealName, in step with equals, so two courses with equal names share a hash
        // code; a null name hashes to 0.
        return mealName != null ? mealName.hashCode() : 0;
    }

    public String getMealId() {
        return mealId;
    }

    public String getMealName() {
        return mealName;
    }

    public boolean isSelected() {
        return mSelected;
    }

    public void setMealId(String mealId) {
        this.mealId = mealId;
    }

    public void setMealName(String mealName) {
        this.mealName = mealName;
    }

    public void setSelected(boolean selected) {
        mSelected = selected;
    }
}
