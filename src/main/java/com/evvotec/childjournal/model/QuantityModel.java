/*
 * Pairs an item name with a selected flag, both set in the constructor and changed through
 * setters; equality is plain object identity.
 */
package com.evvotec.childjournal.model;

public class QuantityModel {

    private String ItemName;

    private boolean Selected;

    public QuantityModel(String itemname, boolean selected) {
        this.ItemName = itemname;
        this.Selected = selected;
    }



    public String getItemName() {
        return ItemName;
    }

    public boolean isSelected() {
        return Selected;
    }


    public void setItemName(String itemname) {
        this.ItemName = itemname;
    }

    public void setSelected(boolean selected) {
        this.Selected = selected;
    }

}
