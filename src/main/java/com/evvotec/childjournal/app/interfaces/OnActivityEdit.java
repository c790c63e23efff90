/*
 * Callback that receives the StuActivity chosen for editing.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.activities.StuActivity;

public interface OnActivityEdit {
    void onEdit(StuActivity data);
}
