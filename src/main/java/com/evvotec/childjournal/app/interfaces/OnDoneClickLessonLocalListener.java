/*
 * Callback that receives a single LessonPlanningLocal once the user finishes.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.LessonPlanningLocal;

public interface OnDoneClickLessonLocalListener<T> {

    void onDoneClick(LessonPlanningLocal data);
}
