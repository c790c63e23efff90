/*
 * Shows a notice dialog built from a title and message in its arguments. It cannot be closed by
 * back or an outside tap, and OK only dismisses it, so the user stays on the current screen
 * without any navigation or callback.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.R;

public class AlertDialogSameFragment extends DialogFragment {

    /**
     * These key strings match those of the other dialog classes, so a Bundle built for one of them
     * works here.
     */
    public static final String BK_DIALOG_TITLE = "bundle_key_dialog_key";
    public static final String BK_DIALOG_MESSAGE = "bundle_key_dialog_message";

    public static AlertDialogSameFragment newInstance(Bundle args) {
        AlertDialogSameFragment fragment = new AlertDialogSameFragment();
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

        // A missing or empty title falls back to the app name; a Bundle holding only a message
        // still gets a title.
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);

        // Being non-cancelable forces the user to acknowledge the notice with OK, which only
        // closes the dialog.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
}
