/*
 * Generic result callback: a typed model on success or a message string on error.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnDataReceivedListener<T> {

    void onDataReceived(T model);

    void onError(String value);

}
