/*
 * Shows a plain informational dialog built from a title and message in its arguments. Unlike the
 * other dialogs here, it stays cancelable, so back or an outside tap closes it too, and OK only
 * dismisses it without navigating.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.R;

public class AlertDialogFragmentOptional extends DialogFragment {

    /**
     * These key strings match those of the other dialog classes, so the same Bundle works here.
     */
    public static final String BK_DIALOG_TITLE = "bundle_key_dialog_key";
    public static final String BK_DIALOG_MESSAGE = "bundle_key_dialog_message";

    public static AlertDialogFragmentOptional newInstance(Bundle args) {
        AlertDialogFragmentOptional fragment = new AlertDialogFragmentOptional();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        String msg = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(BK_DIALOG_TITLE);
            msg = bundle.getString(BK_DIALOG_MESSAGE);
        }

        // A missing or empty title falls back to the app name, while the message is passed through
        // as given.
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);

        // setCancelable is never called, so the dialog keeps the default and the user can dismiss
        // it without pressing OK.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
