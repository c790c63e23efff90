/*
 * Generic item click callback that passes the typed item and its position.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnItemClickListener<T> {
    void onItemClick(T model, int pos);
}
