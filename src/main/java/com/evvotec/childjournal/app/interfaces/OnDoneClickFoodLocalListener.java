/*
 * Callback that receives the chosen FoodLocal items as a map keyed by string on completion.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.FoodLocal;

import java.util.HashMap;

public interface OnDoneClickFoodLocalListener<T> {

    void onDoneClick(HashMap<String, FoodLocal> data);
}
