/*
 * Shows a one-button alert dialog whose title and message come from the fragment's arguments,
 * stored under the two key constants; a missing or empty title is replaced by the app name.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.R;

public class ErrorDialogFragment extends DialogFragment {

    /**Bundle key constants for the dialog title and message*/
    public static final String BK_DIALOG_TITLE = "bundle_key_dialog_key";
    public static final String BK_DIALOG_MESSAGE = "bundle_key_dialog_message";

    /**
     *Static instance constructor for providing req bundle data.
     */
    public static ErrorDialogFragment newInstance(Bundle bundle) {
        ErrorDialogFragment errorDialogFragment = new ErrorDialogFragment();
        errorDialogFragment.setArguments(bundle);
        return errorDialogFragment;
    }

    /**
     * Return an alert Dialog showing the error title and message.
     * @param savedInstanceState - {@link Bundle}
     * @return Dialog object
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // getString returns null for an absent key, so both values may be null after the bundle is
        // read.
        String title = "";
        String message = "";

        Bundle bundle = getArguments();
        if(bundle != null) {
            title = bundle.getString(BK_DIALOG_TITLE);
            message = bundle.getString(BK_DIALOG_MESSAGE);
        }

        // Covers a null bundle, a missing key and an empty string alike; for example, an empty
        // title becomes the app_name string.
        if(title == null || title.isEmpty()){
            title = getString(R.string.app_name);
        }

        // The dialog is rebuilt from the arguments every time it is created, so the same title and
        // message come back after a configuration change.
        return new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
                .setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The OK button only closes the dialog; no result or callback goes back to
                        // whoever showed it.
                        dialog.dismiss();
                    }
                })
                .create();
    }


}
