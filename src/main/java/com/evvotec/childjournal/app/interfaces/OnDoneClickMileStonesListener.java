/*
 * Callback that receives the list of selected MileStones when the user is done.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.MileStones;

import java.util.ArrayList;

public interface OnDoneClickMileStonesListener<T> {

    void onDoneClick(ArrayList<MileStones> data);
}
