package com.evvotec.childjournal.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Starts another screen from an activity, optionally closing the current one.
 */
public final class ChangeActivityHelper {

    private ChangeActivityHelper() {
    }

    /**
     * Starts {@code target}; with {@code finishCurrent} the calling activity is finished.
     */
    public static void changeActivity(Activity activity, Class<? extends Activity> target, boolean finishCurrent) {
        changeActivity(activity, target, finishCurrent, null);
    }

    /**
     * Starts {@code target} with the given extras (may be null); with {@code finishCurrent} the
     * calling activity is finished.
     */
    public static void changeActivity(Activity activity, Class<? extends Activity> target, boolean finishCurrent,
                                      Bundle extras) {
        if (activity == null || target == null) {
            return;
        }
        Intent intent = new Intent(activity, target);
        if (extras != null) {
            intent.putExtras(extras);
        }
        activity.startActivity(intent);
        if (finishCurrent) {
            activity.finish();
        }
    }
}
