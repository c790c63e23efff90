/*
 * Shows an error message in an ErrorDialogFragment through the given FragmentManager, passing the
 * text in a Bundle under bundle_key_dialog_message and tagging the fragment "Error".
 */
package com.evvotec.childjournal.controllers;

import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.evvotec.childjournal.controllers.home.fragments.ErrorDialogFragment;

public class ErrorDialogHandler {

    FragmentManager mFragmentManager;

    public ErrorDialogHandler(FragmentManager m) {
        mFragmentManager = m;
    }

    /**
     * Each call creates and shows a new fragment, so repeated calls can stack several dialogs.
     */
    public void showError(String message) {

        Bundle mBundle = new Bundle();
        mBundle.putString("bundle_key_dialog_message",message);
        DialogFragment newFragment = ErrorDialogFragment.newInstance(mBundle);
        newFragment.show(mFragmentManager, "Error");
    }
}
