/*
 * Checks connectivity. When offline, it shows an Alert with a message and returns true; a null
 * context returns false without an alert. The two methods differ only in the message they show.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.Context;

import com.evvotec.childjournal.R;

public class InternetUtils {
    public static boolean internetNotAvailable(Context context) {
        if (context != null && !shiva.joshi.common.receivers.ConnectivityReceiver.isConnected(context)) {
            Alert alert = new Alert(context, context.getString(R.string.interent_not_available));
            alert.show();
            return true;
        } else
            return false;
    }
    public static boolean noInternetOfflineMode(Context context) {
        if (context != null && !shiva.joshi.common.receivers.ConnectivityReceiver.isConnected(context)) {
            Alert alert = new Alert(context, context.getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return true;
        } else
            return false;
    }
}
