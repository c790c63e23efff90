/*
 * Reports whether a token refresh succeeded or failed with an exception.
 */
package com.evvotec.childjournal.app.interfaces;

public interface OnAuthTokenUpdate {

    void onAuthTokenUpdated();

    void onFailure(Exception e);
}
