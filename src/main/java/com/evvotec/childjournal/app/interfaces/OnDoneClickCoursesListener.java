/*
 * Callback that receives a single Leason when the user finishes a selection.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.Leason;

public interface OnDoneClickCoursesListener<T> {

    void onDoneClick(Leason data);
}
