/*
 * Guards CreateNewDiscussionFragment's picker dialog behind the storage-read and camera
 * permissions. Callers use showPickerDialogWithPermissionCheck, which opens the picker at once
 * when both are granted, shows a rationale first when Android says one is due, or else asks the
 * system directly. The fragment must pass the system's answer to onRequestPermissionsResult, which
 * turns it into the picker, a denial message or a never-ask message.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.PermissionUtils;

final class CreateNewDiscussionFragmentPermissionsDispatcher {
  /**
   * Request code sent with the permission request and matched when the result comes back; results
   * with any other code are ignored.
   */
  private static final int REQUEST_SHOWPICKERDIALOG = 1;

  private static final String[] PERMISSION_SHOWPICKERDIALOG = new String[] {
                                                                            "android.permission.READ_EXTERNAL_STORAGE",
                                                                            "android.permission.CAMERA"};

  private CreateNewDiscussionFragmentPermissionsDispatcher() {
  }

  static void onRequestPermissionsResult(CreateNewDiscussionFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_SHOWPICKERDIALOG:
      // Every requested permission must be granted; if any is refused and Android no longer offers
      // a rationale, the user has chosen not to be asked again, so the never-ask message is shown.
      if (PermissionUtils.verifyPermissions(grantResults)) {
        target.showPickerDialog();
      } else {if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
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

  static void showPickerDialogWithPermissionCheck(CreateNewDiscussionFragment target) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_SHOWPICKERDIALOG)) {
      target.showPickerDialog();
    } else {if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_SHOWPICKERDIALOG)) {
      // The request object lets the rationale screen go on with proceed or give up with cancel.
      target.showRationaleForCamera(new CreateNewDiscussionFragmentShowPickerDialogPermissionRequest(target));
    } else {
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }
    }
  }

  private static final class CreateNewDiscussionFragmentShowPickerDialogPermissionRequest implements PermissionRequest {
    /**
     * Held weakly so a pending rationale does not keep the fragment alive; once it has been
     * collected, proceed and cancel do nothing.
     */
    private final WeakReference<CreateNewDiscussionFragment> weakTarget;

    private CreateNewDiscussionFragmentShowPickerDialogPermissionRequest(CreateNewDiscussionFragment target) {
      this.weakTarget = new WeakReference<CreateNewDiscussionFragment>(target);
    }

    @Override
    public void proceed() {
      CreateNewDiscussionFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_SHOWPICKERDIALOG, REQUEST_SHOWPICKERDIALOG);
    }

    @Override
    public void cancel() {
      CreateNewDiscussionFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedForCamera();
    }
  }
}
