/*
 * Pairs a meal item name with a mutable selected flag, so a list can track which items are ticked.
 */
package com.evvotec.childjournal.model;

public class MealModel {
    private String ItemName;
    private boolean Selected;

    public MealModel(String itemName, boolean selected) {
        ItemName = itemName;
        // Both values are set up front; only the setters change them later.
        Selected = selected;
    }

    public String getItemName() {
        return ItemName;
    }

    public boolean isSelected() {
        return Selected;
    }

    public void setItemName(String itemName) {
        ItemName = itemName;
    }

    public void setSelected(boolean selected) {
        Selected = selected;
    }
}
