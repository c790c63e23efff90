/*
 * Shows one message in an AlertDialogSameFragment under the tag "Alert", passing it in a Bundle
 * under the same key the other alert handler uses. Unlike that handler, it leaves the dialog at
 * its default cancellable setting.
 */
package com.evvotec.childjournal.controllers;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

import com.evvotec.childjournal.controllers.home.fragments.AlertDialogSameFragment;

public class AlertDialogHandlerSameFragment {
    FragmentManager mFragmentManager;

    public AlertDialogHandlerSameFragment(FragmentManager fragmentManager) {
        mFragmentManager = fragmentManager;
    }

    public void showAlert(String message) {
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_dialog_message", message);
        AlertDialogSameFragment.newInstance(bundle).show(mFragmentManager, "Alert");
    }
}
