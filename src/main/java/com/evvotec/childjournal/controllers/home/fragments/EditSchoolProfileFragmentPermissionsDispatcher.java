/*
 * Gates the school-profile image picker behind READ_EXTERNAL_STORAGE and CAMERA. The check method
 * opens the picker when both are held, lets the fragment explain first through a weakly held
 * request object, or asks the system under request code 3. The answer to that request is handed to
 * onRequestPermissionsResult, which opens the picker or reports the refusal.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditSchoolProfileFragmentPermissionsDispatcher {
/**
 * Code 3 is what ties the system's answer back to the case below; other codes are ignored.
 */
private static final int REQUEST_SHOWPICKERDIALOG = 3;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private EditSchoolProfileFragmentPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(EditSchoolProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      // Passes only when every result is granted; for example, CAMERA granted and storage denied
      // still goes to the refusal branch.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
        // False after a refusal means no further prompt will appear, so the never-ask handler runs
        // instead of the ordinary denial one.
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

  static void showPickerDialogWithPermissionCheck(EditSchoolProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      // Example: a first denial followed by a new attempt returns true here, so the fragment gets
      // a request object to explain the need before asking again.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new EditSchoolProfileFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  private static final class EditSchoolProfileFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
  /**
   * Held weakly so a pending explanation does not keep the fragment alive.
   */
  private final WeakReference<EditSchoolProfileFragment> weakTarget;

  private EditSchoolProfileFragmentShowPickerDialogPermissionRequest(EditSchoolProfileFragment target) {
    this.weakTarget = new WeakReference<EditSchoolProfileFragment>(target);
  }

  @Override
  public void proceed() {
    EditSchoolProfileFragment target = weakTarget.get();
    if (target == null) return;
    target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
  }

  @Override
  public void cancel() {
    EditSchoolProfileFragment target = weakTarget.get();
    if (target == null) return;
    // A declined explanation is reported through the same handler as an ordinary denial.
    target.showDeniedForCamera();
  }

}
}
