// Small replacement for shiva.joshi.common's ConnectivityReceiver: only isConnected(Context), checked through ConnectivityManager.
package shiva.joshi.common.receivers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class ConnectivityReceiver {

    private ConnectivityReceiver() {
    }

    /** True when the device has an active network that is connected. */
    public static boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }
}
