/*
 * Runs downloadAndShowInvoice on a TeachersListStudentFragment only when both storage permissions
 * are held. Otherwise it saves the call as a pending request and either shows the fragment's
 * rationale or asks for the permissions. The fragment must pass its permission results to
 * onRequestPermissionsResult, which runs the pending download if all permissions were granted. If
 * they were refused, it calls showNeverAsk or showDeniedPermissions instead.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class TeachersListStudentFragmentPermissionsDispatcher {
  /**
   * The fragment's permission result must come back with this same code to be handled; any other
   * code is ignored.
   */
  private static final int REQUEST_DOWNLOADANDSHOWINVOICE = 12;

  private static final String[] PERMISSION_DOWNLOADANDSHOWINVOICE = new String[] {
          "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE" };

  /**
   * Holds the url between the request and its result; being static, a second call before the
   * result replaces the first request.
   */
  private static GrantableRequest PENDING_DOWNLOADANDSHOWINVOICE;

  private TeachersListStudentFragmentPermissionsDispatcher() {
  }

  static void downloadAndShowInvoiceWithPermissionCheck(TeachersListStudentFragment target,
      String url) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADANDSHOWINVOICE)) {
      target.downloadAndShowInvoice(url);
    } else {
      PENDING_DOWNLOADANDSHOWINVOICE = new TeachersListStudentFragmentDownloadAndShowInvoicePermissionRequest(target, url);
      // On this path nothing is requested yet; the fragment's showRationale receives the pending
      // request and calls proceed to ask or cancel to give up.
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
        target.showRationale(PENDING_DOWNLOADANDSHOWINVOICE);
      } else {
        target.requestPermissions(PERMISSION_DOWNLOADANDSHOWINVOICE, REQUEST_DOWNLOADANDSHOWINVOICE);
      }
    }
  }

  static void onRequestPermissionsResult(TeachersListStudentFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADANDSHOWINVOICE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_DOWNLOADANDSHOWINVOICE != null) {
          PENDING_DOWNLOADANDSHOWINVOICE.grant();
        }
      } else {
        // When permission is refused and the system no longer offers a rationale, the refusal is
        // treated as "never ask again".
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
          target.showNeverAsk();
        } else {
          target.showDeniedPermissions();
        }
      }
      // The pending request is cleared whatever the outcome, so a later result with this code
      // finds nothing to grant.
      PENDING_DOWNLOADANDSHOWINVOICE = null;
        break;
      default:
        break;
    }
  }

  private static final class TeachersListStudentFragmentDownloadAndShowInvoicePermissionRequest implements GrantableRequest {
    /**
     * A weak reference lets the fragment be freed while this static request is pending; each
     * callback does nothing if the fragment has already been freed.
     */
    private final WeakReference<TeachersListStudentFragment> weakTarget;

    private final String url;

    private TeachersListStudentFragmentDownloadAndShowInvoicePermissionRequest(TeachersListStudentFragment target,
        String url) {
      this.weakTarget = new WeakReference<>(target);
      this.url = url;
    }

    @Override
    public void grant() {
      TeachersListStudentFragment target = weakTarget.get();
      if (target == null) return;
      target.downloadAndShowInvoice(url);
    }

    @Override
    public void proceed() {
      TeachersListStudentFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOWNLOADANDSHOWINVOICE, REQUEST_DOWNLOADANDSHOWINVOICE);
    }

    @Override
    public void cancel() {
      TeachersListStudentFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedPermissions();
    }
  }
}
