/*
 * Gates StudentProfileFragment.showPickerDialog behind the storage-read and camera permissions. If
 * both are already held, the picker opens at once. Otherwise the fragment either shows its
 * rationale with a request object it can proceed or cancel, or the system is asked directly with
 * request code 11. The fragment must forward its permission results to onRequestPermissionsResult,
 * which opens the picker on full grant and otherwise chooses between the never-ask and denied
 * messages.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class StudentProfileFragmentPermissionsDispatcher {
  private static final int REQUEST_SHOWPICKERDIALOG = 11;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private StudentProfileFragmentPermissionsDispatcher() {
  }

  static void showPickerDialogWithPermissionCheck(StudentProfileFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      // Before any denial the platform offers no rationale, so a first-time check goes straight to
      // requestPermissions.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new StudentProfileFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  static void onRequestPermissionsResult(StudentProfileFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
        // If no rationale is offered after a denial, the case is treated as "do not ask again".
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

  private static final class StudentProfileFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    /**
     * The weak reference stops a pending rationale from keeping the fragment alive. Once the
     * fragment is collected, proceed and cancel do nothing.
     */
    private final WeakReference<StudentProfileFragment> weakTarget;

    private StudentProfileFragmentShowPickerDialogPermissionRequest(StudentProfileFragment target) {
      this.weakTarget = new WeakReference<StudentProfileFragment>(target);
    }

    @Override
    public void proceed() {
      StudentProfileFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      StudentProfileFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
