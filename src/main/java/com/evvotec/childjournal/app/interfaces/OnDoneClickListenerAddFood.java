/*
 * Callback that receives the list of Food items picked on completion.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Food;

import java.util.ArrayList;

public interface OnDoneClickListenerAddFood<T> {

    void onDoneClick(ArrayList<Food> data);
}
