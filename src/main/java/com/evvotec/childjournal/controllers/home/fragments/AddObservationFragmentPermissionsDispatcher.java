/*
 * Gates AddObservationFragment's picker dialog behind the external-storage read and camera
 * permissions, which are always checked and requested together.
 * showPickerDialogWithPermissionCheck opens the picker at once if they are held, shows the
 * fragment's rationale with a PermissionRequest when the system says one is due, or asks the
 * system directly. The fragment must forward its permission results to onRequestPermissionsResult,
 * which then opens the picker or reports the denial.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class AddObservationFragmentPermissionsDispatcher {

  /**
   * Both direct requests and rationale-driven requests use this code, so every outcome reaches the
   * single case in onRequestPermissionsResult; any other code is ignored.
   */
  private static final int REQUEST_SHOWPICKERDIALOG = 0;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private AddObservationFragmentPermissionsDispatcher() {
  }

  static void showPickerDialogWithPermissionCheck(@NonNull AddObservationFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new AddObservationFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull AddObservationFragment target, int requestCode,
      @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
        // After a denial, a missing rationale flag means the user chose not to be asked again, so
        // the never-ask message replaces the ordinary denied one.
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

  private static final class AddObservationFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    /**
     * A weak reference keeps a pending rationale from holding the fragment in memory; proceed and
     * cancel do nothing once the fragment has been collected.
     */
    private final WeakReference<AddObservationFragment> weakTarget;

    private AddObservationFragmentShowPickerDialogPermissionRequest(AddObservationFragment target) {
      this.weakTarget = new WeakReference<>(target);
    }

    @Override
    public void proceed() {
      AddObservationFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      AddObservationFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
