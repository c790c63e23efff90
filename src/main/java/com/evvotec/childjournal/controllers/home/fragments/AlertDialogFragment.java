/*
 * Shows a message dialog that the user can close only with OK, and that then moves the hosting
 * HomeActivity on. Callers pass a Bundle keyed by the constants below to newInstance. The title
 * falls back to the app name, and OK either acts as a back press or switches to the fragment named
 * by the tag.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;

public class AlertDialogFragment extends DialogFragment {

    /**
     * These key strings match those of the other dialog classes here, so one Bundle can feed any
     * of them.
     */
    public static final String BK_DIALOG_TITLE = "bundle_key_dialog_key";
    public static final String BK_DIALOG_MESSAGE = "bundle_key_dialog_message";
    public static final String BK_DIALOG_FRAGMENT_TAG = "bundle_key_dialog_fragment_tag";

    public static AlertDialogFragment newInstance(Bundle args) {
        AlertDialogFragment fragment = new AlertDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = "";
        String msg = "";
        // An empty string means no tag; it is replaced only by a non-null value, so the equals
        // check below never meets null.
        String fragmentTag = "";
        Bundle bundle = getArguments();
        if (bundle != null) {
            title = bundle.getString(BK_DIALOG_TITLE);
            msg = bundle.getString(BK_DIALOG_MESSAGE);
            if (bundle.getString(BK_DIALOG_FRAGMENT_TAG) != null) {
                fragmentTag = bundle.getString(BK_DIALOG_FRAGMENT_TAG);
            }
        }

        // A missing or empty title falls back to the app name; a Bundle holding only a message
        // gets the app name as its title.
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);

        final String finalFragmentTag = fragmentTag;
        // Being non-cancelable, back and outside taps do not close it, so the user must press OK
        // and the navigation below runs.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The host must be a HomeActivity for the cast to hold; with tag "x" it
                        // calls switchFragment("x"), with no tag onBackPressed.
                        if (finalFragmentTag.equals(""))
                            ((HomeActivity) getActivity()).onBackPressed();
                        else
                            ((HomeActivity) getActivity()).switchFragment(finalFragmentTag);
                    }
                })
                .create();
    }
}
