/*
 * Callback that receives the selected students as a map keyed by string.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Student;

import java.util.HashMap;

public interface OnDoneClickListener<T> {

    void onDoneClick(HashMap<String, Student> data);
}
