package com.evvotec.childjournal.app.utilities;

import android.app.Activity;
import android.content.Context;

import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;
import com.eggheadgames.siren.SirenVersionCheckType;

/*
 * This class handle App update and Check new Updates for the App
 * */
public class AppUpdate {

    /*
     * This Method check for the new versión of the App in the Server
     * 2 parameter is needed to pass to the method
     * @param:Activity as getActivity() when call from Fragment, or this when call from Activity
     * @param: getApplicationContext as getActivity().getApplicationContext() when call from Fragment
     *         or getApplicationContext when call from Activity
     * */

    public static void checkNewVersion(Activity activity, Context context){
        Siren siren = Siren.getInstance(context);
        siren.checkVersion(activity, SirenVersionCheckType.IMMEDIATELY, "https://login.app-updates.example/assets/build/json/version.json");
        siren.setVersionCodeUpdateAlertType(SirenAlertType.OPTION);
    }
}
