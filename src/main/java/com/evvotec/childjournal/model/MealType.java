/*
 * Describes a meal by name with start and end time strings, and is Serializable so it can be
 * written to a Bundle or stream. Sorting and equality both key on the meal name, but compareTo
 * first normalises letter case while equals matches names exactly.
 */
package com.evvotec.childjournal.model;

import androidx.annotation.NonNull;

import java.io.Serializable;

import org.apache.commons.lang3.text.WordUtils;

public class MealType implements Serializable, Comparable<MealType> {

    private String mMealName;
    private String mMealStartTime;
    private String mMealEndTime;
    public MealType() {
    }


    /**
     * Helper that returns null for null input instead of the text "null".
     */
    private String toString(Object var) {
        return var == null ? null : var.toString();
    }


    public int compareTo(@NonNull MealType objBorder) {
        // Both names go through WordUtils.capitalizeFully, which lowercases each word and
        // capitalises its first letter, so "breakfast" and "BREAKFAST" both become "Breakfast" and
        // compare as 0.
        return WordUtils.capitalizeFully(this.mMealName).compareTo(WordUtils.capitalizeFully((objBorder).mMealName));
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (MealType.class != obj.getClass())
            return false;

        MealType other = (MealType) obj;
        // Case-sensitive match, unlike compareTo; an object whose name is null never equals
        // another instance.
        return other.getmMealName() != null && other.getmMealName().equals(mMealName);
    }

    public String getmMealEndTime() {
        return mMealEndTime;
    }

    public String getmMealName() {
        return mMealName;
    }

    public String getmMealStartTime() {
        return mMealStartTime;
    }

    public void setmMealEndTime(String mMealEndTime) {
        this.mMealEndTime = mMealEndTime;
    }

    public void setmMealName(String mMealName) {
        this.mMealName = mMealName;
    }

    public void setmMealStartTime(String mMealStartTime) {
        this.mMealStartTime = mMealStartTime;
    }
}
