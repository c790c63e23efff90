/*
 * Opens the fragment's image picker only when READ_EXTERNAL_STORAGE and CAMERA are both granted.
 * showPickerDialogWithPermissionCheck either opens it at once, hands the fragment a request object
 * so it can explain first, or asks the system directly under request code 2. The system's answer
 * is handed to onRequestPermissionsResult, which opens the picker or reports the denial.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditProfileFragmentPermissionsDispatcher {
private static final int REQUEST_SHOWPICKERDIALOG = 2;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private EditProfileFragmentPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(EditProfileFragment target, int requestCode,
      int[] grantResults) {
    // Only request code 2 is acted on; any other code reaches default and is ignored.
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
        // After a refusal, false here means the system will not prompt again, so the never-ask
        // message is shown; true means an ordinary denial.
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

  static void showPickerDialogWithPermissionCheck(EditProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        // The fragment decides when to call proceed or cancel on this object, typically from its
        // own explanation dialog.
        target.showRationaleForCamera(new EditProfileFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  private static final class EditProfileFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
  private final WeakReference<EditProfileFragment> weakTarget;

  private EditProfileFragmentShowPickerDialogPermissionRequest(EditProfileFragment target) {
    this.weakTarget = new WeakReference<EditProfileFragment>(target);
  }

  @Override
  public void proceed() {
    EditProfileFragment target = weakTarget.get();
    // If the fragment has been collected while its explanation was showing, the request is
    // silently dropped.
    if (target == null) return;
    target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
  }

  @Override
  public void cancel() {
    EditProfileFragment target = weakTarget.get();
    if (target == null) return;
    target.showDeniedForCamera();
  }

}
}
