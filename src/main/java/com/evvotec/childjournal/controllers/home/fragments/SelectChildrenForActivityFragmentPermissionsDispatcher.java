/*
 * Runs SelectChildrenForActivityFragment.showPickerDialog only once storage-read and camera
 * permissions are granted. showPickerDialogWithPermissionCheck opens the picker at once when both
 * are held, asks the fragment to show a rationale when the system advises one, and otherwise
 * requests them. The fragment must pass its permission results to onRequestPermissionsResult,
 * which opens the picker on grant or reports a denial. The rationale step gets a request object
 * whose proceed repeats the request and whose cancel reports a denial.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import androidx.annotation.NonNull;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

@SuppressWarnings("ALL")
final class SelectChildrenForActivityFragmentPermissionsDispatcher {
  private SelectChildrenForActivityFragmentPermissionsDispatcher() {
  }

  /**
   * Identifies this request in onRequestPermissionsResult; any other code is ignored.
   */
  private static final int REQUEST_SHOWPICKERDIALOG = 10;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA"};

  static void showPickerDialogWithPermissionCheck(@NonNull SelectChildrenForActivityFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {
      // The fragment decides when to call proceed or cancel on the request object.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
        target.showRationaleForCamera(new SelectChildrenForActivityFragmentShowPickerDialogPermissionRequest(target));
      } else {
        target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
      }
    }
  }

  static void onRequestPermissionsResult(@NonNull SelectChildrenForActivityFragment target,
      int requestCode, @NonNull int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      // Opens the picker only when every requested permission was granted.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {
        // Denied with no rationale advised means the user chose not to be asked again, so the
        // permanent-denial callback runs.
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
   * Holds the fragment weakly so a pending rationale does not keep a destroyed fragment alive;
   * proceed and cancel do nothing once it is gone.
   */
  private static final class SelectChildrenForActivityFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    private final WeakReference<SelectChildrenForActivityFragment> weakTarget;

    private SelectChildrenForActivityFragmentShowPickerDialogPermissionRequest(SelectChildrenForActivityFragment target) {
      this.weakTarget = new WeakReference<SelectChildrenForActivityFragment>(target);
    }

    @Override
    public void proceed() {
      SelectChildrenForActivityFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      SelectChildrenForActivityFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
