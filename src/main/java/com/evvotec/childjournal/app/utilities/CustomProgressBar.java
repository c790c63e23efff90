/*
 * Wraps a KProgressHUD spinner that can be shown with a label and later dismissed. The HUD is
 * built once in the constructor and reused, and any exception from showing or dismissing is passed
 * to the logger instead of being thrown.
 */
package com.evvotec.childjournal.app.utilities;

import android.content.ContentValues;
import android.content.Context;

import com.kaopiz.kprogresshud.KProgressHUD;

public class CustomProgressBar {
	private KProgressHUD mKProgressHUD;

	public CustomProgressBar(Context context) {
		if (mKProgressHUD == null) {
			// Not cancellable, so the user cannot dismiss the spinner; it stays until
			// hideProgressBar runs.
			mKProgressHUD = KProgressHUD.create(context)
					.setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
					.setMaxProgress(100).setCancellable(false);
		}
	}

	public void hideProgressBar() {
		showHideProgressBar(false, null);
	}

	public void showHideProgressBar(boolean isShow, String text) {
		if (mKProgressHUD == null) {
			return;
		}
		try {
			if (isShow) {
				// The label is set again on every show, so the same HUD can carry different texts.
				mKProgressHUD.setLabel(text);
				mKProgressHUD.show();
			} else {
				// Dismisses only a visible HUD, so calling hide twice is harmless.
				if (mKProgressHUD.isShowing()) {
					mKProgressHUD.dismiss();
				}
			}
		} catch (Exception e) {
			AppLogger.Logger.error(ContentValues.TAG, e.getMessage(), e);
		}
	}
}
