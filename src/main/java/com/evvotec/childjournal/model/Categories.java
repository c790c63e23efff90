/*
 * Holds a category that is built either empty or from a key-value map, plus a selected flag for
 * local state. Equality and hashing use only the category id. Sorting compares names after each
 * word is capitalized. toString returns only the name.
 */
package com.evvotec.childjournal.model;

import androidx.annotation.NonNull;

import com.evvotec.childjournal.app.utilities.AppLogger;

import java.io.Serializable;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

public class Categories implements Serializable, Comparable<Categories> {
    private String mCategoryColor;
    private String mCategoryColorCode;
    private String mCategoryId;
    private String mCategoryName;
    private String mCategorySlug;
    private boolean selected = false;

    public Categories() {
    }


    /**
     * Each key is copied only when its value is non-null, converted with toString, so a numeric id
     * 7 becomes "7". An absent key leaves its field null, and a null map leaves every field null.
     * Once the map is read, the category's name is logged.
     */
    public Categories(Map<String, Object> map) {

        if (map != null) {
            if (map.get("category_color") != null) {
                mCategoryColor = toString(map.get("category_color"));
            }

            if (map.get("category_color_code") != null) {
                mCategoryColorCode = toString(map.get("category_color_code"));
            }

            if (map.get("category_id") != null) {
                mCategoryId = toString(map.get("category_id"));
            }

            if (map.get("category_name") != null) {
                mCategoryName = toString(map.get("category_name"));
            }

            if (map.get("category_slug") != null) {
                mCategorySlug = toString(map.get("category_slug"));
            }

            AppLogger.Logger.error("to_string", ">>" + toString());

        }
    }

    private String toString(Object obj) {
        return obj != null ? obj.toString() : null;
    }

    @Override
    public int compareTo(@NonNull Categories another) {
        // Both names pass through capitalizeFully first, so case does not change the order: "art
        // CLASS" and "Art Class" both become "Art Class" and compare as 0.
        return WordUtils.capitalizeFully(this.mCategoryName).compareTo(WordUtils.capitalizeFully(another.mCategoryName));
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj != null) {
            Class c = obj.getClass();
            // The class must match exactly, so a subclass instance never equals a Categories. Two
            // categories without an id are equal.
            if (Categories.class == c) {
                Categories categories = (Categories) obj;
                // Only the id is compared, so two categories with the same id but different names
                // or selection states are equal, which keeps HashSet and HashMap lookups
                // consistent with hashCode.
                return mCategoryId == null ? categories.getmCategoryId() == null : mCategoryId.equals(categories.getmCategoryId());
            }
        }

        return false;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, which matches equals treating two null ids as equal.
        return mCategoryId != null ? mCategoryId.hashCode() : 0;
    }

    public String getmCategoryColor() {
        return mCategoryColor;
    }

    public String getmCategoryColorCode() {
        return mCategoryColorCode;
    }

    public String getmCategoryId() {
        return mCategoryId;
    }

    public String getmCategoryName() {
        return mCategoryName;
    }

    public String getmCategorySlug() {
        return mCategorySlug;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setmCategoryColor(String mCategoryColor) {
        this.mCategoryColor = mCategoryColor;
    }

    public void setmCategoryColorCode(String mCategoryColorCode) {
        this.mCategoryColorCode = mCategoryColorCode;
    }

    public void setmCategoryId(String mCategoryId) {
        this.mCategoryId = mCategoryId;
    }

    public void setmCategoryName(String mCategoryName) {
        this.mCategoryName = mCategoryName;
    }

    public void setmCategorySlug(String mCategorySlug) {
        this.mCategorySlug = mCategorySlug;
    }

    /**
     * Because only the name is returned, any text form of a category, including the constructor's
     * log line, shows the name, or null if none was set.
     */
    @Override
    public String toString() {
        return mCategoryName;
    }
}
