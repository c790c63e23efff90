/*
 * Callback that receives the StuActivity to be deleted.
 */
package com.evvotec.childjournal.app.interfaces;

import com.evvotec.childjournal.model.activities.StuActivity;

public interface OnActivityDelete {
    void onDelete(StuActivity model);
}
