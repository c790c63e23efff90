package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.evvotec.childjournal.R;

/**
 * Tells the user that the server refused a request for lack of permission (a Firestore failure
 * with code PERMISSION_DENIED). Used by the activities.
 */
public class AlertDialogPermissionDenied {

    private final Activity mActivity;
    private AlertDialog mDialog;

    public AlertDialogPermissionDenied(Activity activity) {
        mActivity = activity;
    }

    /**
     * Shows the dialog once; a second call while it is showing does nothing. Nothing is shown when
     * the activity is gone.
     */
    public void showAlert() {
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        if (mDialog != null && mDialog.isShowing()) {
            return;
        }
        mDialog = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.app_name)
                .setMessage(R.string.permission_denied)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        mDialog.show();
    }
}
