/*
 * Callback that receives the chosen Food items as a map keyed by string.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Food;

import java.util.HashMap;

public interface OnDoneClickFoodListener<T> {

    void onDoneClick(HashMap<String, Food> data);
}
