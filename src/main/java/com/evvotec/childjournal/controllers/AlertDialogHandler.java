/*
 * Builds alert dialogs from a message and shows them on the FragmentManager given at construction,
 * each under the tag "Alert" and not cancellable. The message, and in one variant a fragment tag,
 * reach the dialog fragments in a Bundle under fixed keys that those fragments read. One variant
 * adds an OK listener that steps the hosting activity back twice. Another shows no dialog and
 * switches the home screen's fragment directly.
 */
package com.evvotec.childjournal.controllers;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.evvotec.childjournal.app.interfaces.OnOkClickListener;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AlertDialogFragment;
import com.evvotec.childjournal.controllers.home.fragments.AlertDialogFragmentWithCallBack;

public class AlertDialogHandler {
    FragmentManager mFragmentManager;

    public AlertDialogHandler(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void showAlert(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_dialog_message", message);
        DialogFragment dialog = AlertDialogFragment.newInstance(bundle);
        dialog.setCancelable(false);
        dialog.show(mFragmentManager, "Alert");
    }

    /**
     * Returns without showing anything when activity is null; otherwise the activity must be a
     * HomeActivity, because the OK handler casts it.
     */
    public void showAlertForSomeTime(final Activity activity, final String message) {
        if (activity == null) return;

        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_dialog_message", message);
        AlertDialogFragmentWithCallBack dialog = AlertDialogFragmentWithCallBack.newInstance(bundle);
        dialog.setCancelable(false);
        dialog.show(mFragmentManager, "Alert");
        dialog.setOnOkClickListener(new OnOkClickListener() {
            @Override
            public void onOkClick() {
                if( activity==null) {
                    return;
                }
                // Two back presses in a row, so pressing OK moves the activity back two steps
                // rather than one.
                if(activity.getFragmentManager() != null) {
                    ((HomeActivity) activity).onBackPressed();
                    ((HomeActivity) activity).onBackPressed();
                }
            }
        });
    }

    public void showAlertOpenSpecificFragment(String message, String fragmentTag) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_dialog_message", message);
        // The extra fragment-tag entry is the only difference from showAlert; the dialog receives
        // both values in the same Bundle.
        bundle.putString("bundle_key_dialog_fragment_tag", fragmentTag);
        DialogFragment dialog = AlertDialogFragment.newInstance(bundle);
        dialog.setCancelable(false);
        dialog.show(mFragmentManager, "Alert");
    }

    /**
     * Shows no dialog and does not use the message: the activity, which must be a HomeActivity,
     * switches straight to the fragment named by fragmentTag.
     */
    public void showAlertOpenSpecificFragmentWithTeacherPinDialog(FragmentActivity activity, String message, String fragmentTag) {
        if (activity == null) return;
        ((HomeActivity) activity).switchFragment(fragmentTag);
        AppLogger.Logger.debug("showAlertOpenSpecificFragmentWithTeacherPinDialog", "object: ");

    }
}
