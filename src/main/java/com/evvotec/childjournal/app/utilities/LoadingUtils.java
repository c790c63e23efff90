/*
 * Wraps one CustomProgressBar per activity: show creates it on first use and reuses it afterwards,
 * and hide does nothing until show has run once.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.Activity;

import com.evvotec.childjournal.R;

public class LoadingUtils {
    private CustomProgressBar mCustomProgressBar;
    private Activity mActivity;

    public LoadingUtils(Activity Activity) {
        mActivity = Activity;
    }

    public void hide() {
        if (mCustomProgressBar != null) {
            mCustomProgressBar.hideProgressBar();
        }
    }

    public void show() {
        show(null);
    }

    /**
     * A null message falls back to the loading_message string resource.
     */
    public void show(String message) {
        if (message == null)
            message = mActivity.getString(R.string.loading_message);
        if (mCustomProgressBar == null)
            mCustomProgressBar = new CustomProgressBar(mActivity);

        mCustomProgressBar.showHideProgressBar(true, message);
    }
}
