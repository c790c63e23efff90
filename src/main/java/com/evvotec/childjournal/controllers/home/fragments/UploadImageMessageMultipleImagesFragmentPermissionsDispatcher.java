/*
 * Makes the picker dialog of UploadImageMessageMultipleImagesFragment wait for the storage-read
 * and camera runtime permissions. showPickerDialogWithPermissionCheck does one of three things: it
 * opens the dialog at once, shows a rationale with a request the user can proceed with or cancel,
 * or asks the system. The system's answer comes back through onRequestPermissionsResult, which the
 * fragment must forward. Both paths share one permission array and one request code.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import androidx.fragment.app.Fragment;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings({"unused", "ConstantConditions"})
final class UploadImageMessageMultipleImagesFragmentPermissionsDispatcher {
    // The code sent with every request; onRequestPermissionsResult ignores results that carry any
    // other code.
    private static final int REQUEST_SHOWPICKERDIALOG = 15;

    private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

    private UploadImageMessageMultipleImagesFragmentPermissionsDispatcher() {
    }

    // Both permissions must already be held to skip the request; holding only one still leads to
    // the rationale or the system prompt.
    static void showPickerDialogWithPermissionCheck(UploadImageMessageMultipleImagesFragment target) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
            target.showPickerDialog();
        } else {
            if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
                target.showRationaleForCamera(new UploadImageMessageMultipleImagesFragmentShowPickerDialogPermissionRequest(target));
            } else {
                target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
            }
        }
    }

    // verifyPermissions passes only when every entry in grantResults is granted; on success the
    // dialog opens, as it does in the pre-check.
    static void onRequestPermissionsResult(UploadImageMessageMultipleImagesFragment target, int requestCode, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_SHOWPICKERDIALOG:
                if (PermissionUtils.verifyPermissions(grantResults)) {
                    target.showPickerDialog();
                } else {
                    // After a denial, if no rationale should be shown the never-ask callback runs;
                    // otherwise the plain denied callback runs.
                    if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
                        target.showNeverAskForCamera();
                    } else {
                        target.showDeniedForCamera();
                    }
                }
                break;
            default:
                break;
        }
    }

    private static final class UploadImageMessageMultipleImagesFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
        /**
         * Weak, so a pending rationale does not keep a destroyed fragment alive; both methods
         * return quietly once the fragment has been collected.
         */
        private final WeakReference<UploadImageMessageMultipleImagesFragment> weakTarget;

        private UploadImageMessageMultipleImagesFragmentShowPickerDialogPermissionRequest(UploadImageMessageMultipleImagesFragment target) {
            this.weakTarget = new WeakReference<>(target);
        }

        @Override
        public void proceed() {
            Fragment target = weakTarget.get();
            if (target == null) return;
            // Sends the same code, so the answer is routed back through
            // onRequestPermissionsResult.
            target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
        }

        @Override
        public void cancel() {
            UploadImageMessageMultipleImagesFragment target = weakTarget.get();
            if (target == null) return;
            target.showDeniedForCamera();
        }
    }
}
