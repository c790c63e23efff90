/*
 * Callback that receives the chosen filter as a single string on completion.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnDoneFilter<T> {

    void onDoneClick(String filter);
}
