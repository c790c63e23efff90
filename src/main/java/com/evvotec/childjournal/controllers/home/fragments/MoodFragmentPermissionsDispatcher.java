/*
 * Makes MoodFragment's showPickerDialog depend on the storage-read and camera runtime permissions,
 * using the PermissionsDispatcher helpers. The fragment calls showPickerDialogWithPermissionCheck,
 * which opens the picker at once, shows a rationale, or asks the system. The system's answer must
 * be passed on to onRequestPermissionsResult, which matches it by request code and then opens the
 * picker or reports the denial. Both paths share the same permission array and request code.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class MoodFragmentPermissionsDispatcher {
  private static final int REQUEST_SHOWPICKERDIALOG = 9;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  private MoodFragmentPermissionsDispatcher() {
  }

  static void showPickerDialogWithPermissionCheck(MoodFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      // The rationale is shown only when the system reports a previous denial that did not choose
      // never ask again. The request object lets the fragment resume or cancel from its own
      // dialog.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new MoodFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  static void onRequestPermissionsResult(MoodFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
        // verifyPermissions needs every entry in grantResults to be granted, so denying only the
        // camera still counts as a denial.
        if (PermissionUtils.verifyPermissions(grantResults)) {
          target.showPickerDialog();
        } else {
          // After a denial, a false rationale flag means the user chose never ask again, so it is
          // reported as a permanent denial rather than a plain one.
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

  private static final class MoodFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so that an open rationale dialog does not keep a destroyed fragment alive;
     * proceed and cancel do nothing once the fragment has been collected.
     */
    private final WeakReference<MoodFragment> weakTarget;

    private MoodFragmentShowPickerDialogPermissionRequest(MoodFragment target) {
      this.weakTarget = new WeakReference<MoodFragment>(target);
    }

    @Override
    public void proceed() {
      MoodFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      MoodFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
