/*
 * Click callback that passes the clicked view, an untyped item and its position.
 */
package com.evvotec.childjournal.app.interfaces;

import android.view.View;

public interface OnItemClickListenerView<T> {
    void OnItemClick(View view, Object item, int pos);
}
