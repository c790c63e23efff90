/*
 * Wraps a FragmentManager so callers can show a message in an AlertDialogFragmentOptional.
 * showAlert puts the text in a Bundle under "bundle_key_dialog_message" and shows the fragment
 * with the tag "Alert".
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evvotec.childjournal.controllers.home.fragments.AlertDialogFragmentOptional;

public class AlertDialogHandlerOptional {
    FragmentManager mFragmentManager;


    public AlertDialogHandlerOptional(FragmentManager fragmentManager) {
        this.mFragmentManager = fragmentManager;
    }

    /**
     * The message is only passed through the Bundle, and the dialog opens in whichever
     * FragmentManager the handler was built with.
     */
    public void showAlert(String message) {
        Bundle args = new Bundle();
        args.putString("bundle_key_dialog_message", message);

        AlertDialogFragmentOptional alertDialogFragment = AlertDialogFragmentOptional.newInstance(args);

        alertDialogFragment.show(mFragmentManager, "Alert");
    }
}
