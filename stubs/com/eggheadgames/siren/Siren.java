// Plain stand-in for Siren (app-store update check): there is no store to ask here, so every check finds no update and shows nothing. Only the members this app calls.
package com.eggheadgames.siren;

import android.app.Activity;
import android.content.Context;

public class Siren {

    private static Siren sInstance;

    private String lastCheckedUrl;

    private Siren() {
    }

    public static synchronized Siren getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Siren();
        }
        return sInstance;
    }

    public void setVersionCodeUpdateAlertType(SirenAlertType type) {
    }

    /** Records the request only: no version file is fetched, so no update is found or offered. */
    public void checkVersion(Activity activity, SirenVersionCheckType checkType, String appDescriptionUrl) {
        this.lastCheckedUrl = appDescriptionUrl;
    }
}
