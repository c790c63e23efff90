/*
 * Gates the fragment's image picker dialog behind the read-storage and camera permissions. With
 * both held, the picker opens directly; otherwise the fragment shows its camera rationale or the
 * system prompt is requested with code 14. No pending state is kept, and
 * onRequestPermissionsResult, which the fragment must forward its results to, opens the picker
 * itself when the grant succeeds.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class UploadImageMessageFragmentPermissionsDispatcher {
  private static final int REQUEST_SHOWPICKERDIALOG = 14;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private UploadImageMessageFragmentPermissionsDispatcher() {
  }

  /**
   * Only code 14 is handled. On denial, a rationale that is no longer offered leads to
   * showNeverAskForCamera, otherwise to showDeniedForCamera.
   */
  static void onRequestPermissionsResult(UploadImageMessageFragment target,
      int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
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

  static void showPickerDialogWithPermissionCheck(UploadImageMessageFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
      target.showRationaleForCamera(new UploadImageMessageFragmentShowPickerDialogPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }
  }

  /**
   * Passed to showRationaleForCamera: proceed asks the system again with code 14, and cancel shows
   * the denied message. The weak reference keeps this request from holding a destroyed fragment,
   * and both calls do nothing once it is gone.
   */
  private static final class UploadImageMessageFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    private final WeakReference<UploadImageMessageFragment> weakTarget;

    private UploadImageMessageFragmentShowPickerDialogPermissionRequest(
        UploadImageMessageFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      UploadImageMessageFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      UploadImageMessageFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
