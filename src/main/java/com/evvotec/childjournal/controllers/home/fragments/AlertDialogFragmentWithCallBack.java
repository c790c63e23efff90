/*
 * Shows a non-cancelable message dialog that reports an OK press to an OnOkClickListener. The
 * listener is set by setOnOkClickListener after newInstance. It lives only in a field, not in the
 * arguments, so it must be set on each new instance before the user taps OK; with none set, OK
 * just dismisses.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnOkClickListener;

public class AlertDialogFragmentWithCallBack extends DialogFragment {
    public static final String BK_DIALOG_TITLE = "bundle_key_dialog_key";
    public static final String BK_DIALOG_MESSAGE = "bundle_key_dialog_message";
    public static final String BK_DIALOG_FRAGMENT_TAG = "bundle_key_dialog_fragment_tag";

    /**
     * Null until setOnOkClickListener is called; the OK handler checks for null before use.
     */
    private OnOkClickListener mOnItemClickListener;

    public static AlertDialogFragmentWithCallBack newInstance(Bundle args) {
        AlertDialogFragmentWithCallBack fragment = new AlertDialogFragmentWithCallBack();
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
            if (bundle.getString(BK_DIALOG_FRAGMENT_TAG) != null) {
                bundle.getString(BK_DIALOG_FRAGMENT_TAG);
            }
        }

        // A missing or empty title falls back to the app name; the message is used as given.
        if (title == null || title.isEmpty()) title = getString(R.string.app_name);

        // The dialog is non-cancelable, so the user closes it only with OK, which is the one place
        // the listener is called.
        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The listener is lost when the dialog is recreated
                        if (mOnItemClickListener != null) {
                            mOnItemClickListener.onOkClick();
                        }
                    }
                })
                .create();
    }

    /**
     * Replaces any earlier listener; passing null turns the OK press back into a plain dismiss.
     */
    public void setOnOkClickListener(OnOkClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
