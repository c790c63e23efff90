/*
 * Callback that hands back the updated list of Food items after a change.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Food;

import java.util.ArrayList;

public interface OnDeleteFoodItemsAddEditAnnouncement<T> {

    void onUpdateFoodList(ArrayList<Food> data);
}
