/*
 * Reports a token check outcome: a new token, login needed, or go ahead and call the API.
 */
package com.evvotec.childjournal.app.interfaces;

public interface CheckAuthToken {
    void updateToken(String token);

    void onLoginRequired();

    void onCallApi();
}
