/*
 * Carries one listing entry (type, subcategory check, name and id) set through the four-argument
 * constructor, with Gson names type, subcategory_check, name and id. equals is not overridden, so
 * two instances with the same id are equal only when they are the same object.
 */
package com.evvotec.childjournal.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Listing implements Serializable {

    @Expose
    @SerializedName("type")
    private String type;
    @Expose
    @SerializedName("subcategory_check")
    private String subcategoryCheck;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("id")
    private String Id;
    private boolean isSelected = false;

    public Listing(String type, String subcategoryCheck, String name, String id) {
        this.type = type;
        this.subcategoryCheck = subcategoryCheck;
        this.name = name;
        this.Id = id;
    }

    public String getId() {
        return Id;
    }

    public String getName() {
        return name;
    }

    public String getSubcategoryCheck() {
        return subcategoryCheck;
    }

    public String getType() {
        return type;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setId(String id) {
        this.Id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public void setSubcategoryCheck(String subcategoryCheck) {
        this.subcategoryCheck = subcategoryCheck;
    }

    public void setType(String type) {
        this.type = type;
    }
}
