/*
 * Guards the student-editing fragment's image picker with READ_EXTERNAL_STORAGE and CAMERA. The
 * fragment calls the check method, which opens the picker, offers an explanation through a request
 * object, or asks the system under code 4. The results of that request are handed to
 * onRequestPermissionsResult, which opens the picker or picks the matching denial message.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class EditStudentManageSchoolFragmentPermissionsDispatcher {
/**
 * Request code 4 selects the single case handled below; results under other codes do nothing.
 */
private static final int REQUEST_SHOWPICKERDIALOG = 4;

  /**
   * The system's grant results come back in the same order as this array.
   */
  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private EditStudentManageSchoolFragmentPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(EditStudentManageSchoolFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      // Every entry must be granted; a single denied entry sends control to the refusal branch.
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

  /**
   * Example: neither permission held and no earlier refusal means no explanation is due, so the
   * system is asked under code 4 and its answer later arrives at onRequestPermissionsResult.
   */
  static void showPickerDialogWithPermissionCheck(EditStudentManageSchoolFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new EditStudentManageSchoolFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  private static final class EditStudentManageSchoolFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
  /**
   * Weak so the request can outlive the fragment without keeping it in memory.
   */
  private final WeakReference<EditStudentManageSchoolFragment> weakTarget;

  private EditStudentManageSchoolFragmentShowPickerDialogPermissionRequest(
      EditStudentManageSchoolFragment target) {
    this.weakTarget = new WeakReference<EditStudentManageSchoolFragment>(target);
  }

  @Override
  public void proceed() {
    EditStudentManageSchoolFragment target = weakTarget.get();
    if (target == null) return;
    // Asks again under the same code, so the answer goes through the same case as a direct
    // request.
    target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
  }

  @Override
  public void cancel() {
    EditStudentManageSchoolFragment target = weakTarget.get();
    if (target == null) return;
    // Declining the explanation is treated like an ordinary denial.
    target.showDeniedForCamera();
  }

}
}
