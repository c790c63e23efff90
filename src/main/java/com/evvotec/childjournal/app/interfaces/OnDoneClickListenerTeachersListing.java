/*
 * Callback that receives the selected User entries as a map keyed by string.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.User;

import java.util.HashMap;

public interface OnDoneClickListenerTeachersListing<T> {

    void onDoneClick(HashMap<String, User> data);
}
