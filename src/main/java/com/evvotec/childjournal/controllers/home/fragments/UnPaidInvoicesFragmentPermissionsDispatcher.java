/*
 * Gates downloading and showing an invoice behind the external-storage read and write permissions.
 * If both are held, the download runs at once. Otherwise a pending request carrying the URL is
 * stored, and either the fragment's rationale is shown or the system prompt is requested with code
 * 13. The fragment must forward its permission results to onRequestPermissionsResult, which grants
 * the pending request on success and clears it after every result with that code.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class UnPaidInvoicesFragmentPermissionsDispatcher {
  private static final int REQUEST_DOWNLOADANDSHOWINVOICE = 13;

  private static final String[] PERMISSION_DOWNLOADANDSHOWINVOICE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Static, so it lives until the result arrives. Only one can exist, so a newer check replaces an
   * older pending URL.
   */
  private static GrantableRequest PENDING_DOWNLOADANDSHOWINVOICE;

  private UnPaidInvoicesFragmentPermissionsDispatcher() {
  }

  static void downloadAndShowInvoiceWithPermissionCheck(UnPaidInvoicesFragment target,
      String url) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADANDSHOWINVOICE)) {
      target.downloadAndShowInvoice(url);
    } else {
      PENDING_DOWNLOADANDSHOWINVOICE = new UnPaidInvoicesFragmentDownloadAndShowInvoicePermissionRequest(target, url);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
        target.showRationale(PENDING_DOWNLOADANDSHOWINVOICE);
      } else {
        target.requestPermissions(PERMISSION_DOWNLOADANDSHOWINVOICE, REQUEST_DOWNLOADANDSHOWINVOICE);
      }
    }
  }

  /**
   * On denial, a rationale that is no longer offered leads to showNeverAsk, otherwise to
   * showDeniedPermissions. Other request codes are ignored and leave any pending request in place.
   */
  static void onRequestPermissionsResult(UnPaidInvoicesFragment target, int requestCode,
      int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADANDSHOWINVOICE:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_DOWNLOADANDSHOWINVOICE != null) {
          PENDING_DOWNLOADANDSHOWINVOICE.grant();
        }
      } else {
        if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
          target.showNeverAsk();
        } else {
          target.showDeniedPermissions();
        }
      }
      PENDING_DOWNLOADANDSHOWINVOICE = null;
      break;
      default:
      break;
    }
  }

  private static final class UnPaidInvoicesFragmentDownloadAndShowInvoicePermissionRequest implements GrantableRequest {
    /**
     * A weak reference keeps the static pending field from holding the fragment alive; every
     * callback does nothing once it has been collected.
     */
    private final WeakReference<UnPaidInvoicesFragment> weakTarget;

    private final String url;

    private UnPaidInvoicesFragmentDownloadAndShowInvoicePermissionRequest(
        UnPaidInvoicesFragment target, String url) {
      this.weakTarget = new WeakReference<>(target);
      this.url = url;
    }

    /**
     * Called from the fragment's rationale; it asks the system with the same code, so the result
     * returns through onRequestPermissionsResult.
     */
    @Override
    public void proceed() {
      UnPaidInvoicesFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOWNLOADANDSHOWINVOICE, REQUEST_DOWNLOADANDSHOWINVOICE);
    }

    @Override
    public void cancel() {
      UnPaidInvoicesFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedPermissions();
    }

    @Override
    public void grant() {
      UnPaidInvoicesFragment target = weakTarget.get();
      if (target == null) return;
      // Runs the download with the URL saved when the check first failed.
      target.downloadAndShowInvoice(url);
    }
  }
}
