/*
 * Puts ExportReportFragment's report download behind a check for read and write external storage.
 * downloadReportWithPermissionCheck calls downloadReport at once when both are held. Otherwise it
 * stores a pending request and either shows the fragment's rationale or asks the system.
 * onRequestPermissionsResult, called by the fragment, grants the pending request when the
 * permissions were given, otherwise shows the never-ask or denied message, then clears it.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import com.evvotec.childjournal.model.rest_models.ReportGenerated;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class ExportReportFragmentPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; results with any other code are ignored.
   */
  private static final int REQUEST_DOWNLOADREPORT = 5;

  private static final String[] PERMISSION_DOWNLOADREPORT = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Static and single, so a second check made before the result arrives replaces the first pending
   * response; it is cleared after every result for this request code.
   */
  private static GrantableRequest PENDING_DOWNLOADREPORT;

  private ExportReportFragmentPermissionsDispatcher() {
  }

  static void downloadReportWithPermissionCheck(ExportReportFragment target, ReportGenerated response) {
    if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADREPORT)) {
      target.downloadReport(response);
    } else {
      // Stored before asking so the result handler can finish the download with this same
      // response.
      PENDING_DOWNLOADREPORT = new ExportReportFragmentDownloadReportPermissionRequest(target, response);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADREPORT)) {
        target.showRationale(PENDING_DOWNLOADREPORT);
      } else {
        target.requestPermissions(PERMISSION_DOWNLOADREPORT, REQUEST_DOWNLOADREPORT);
      }
    }
  }

  static void onRequestPermissionsResult(ExportReportFragment target, int requestCode, int[] grantResults) {
    switch (requestCode) {
      case REQUEST_DOWNLOADREPORT:
      if (PermissionUtils.verifyPermissions(grantResults)) {
        if (PENDING_DOWNLOADREPORT != null) {
          PENDING_DOWNLOADREPORT.grant();
        }
      } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADREPORT)) {
        target.showNeverAsk();
      }

        else {
        target.showDeniedPermissions();
      }
        // Cleared on every outcome, so a later result for this request code cannot start the
        // download again.
        PENDING_DOWNLOADREPORT = null;
        break;
      default:
        break;
    }
  }

  private static final class ExportReportFragmentDownloadReportPermissionRequest implements GrantableRequest {
    /**
     * The weak reference keeps the static pending request from holding a destroyed fragment; each
     * method below does nothing once it has been collected.
     */
    private final WeakReference<ExportReportFragment> weakTarget;

    private final ReportGenerated response;

    private ExportReportFragmentDownloadReportPermissionRequest(ExportReportFragment target,
                                                                ReportGenerated response) {
      this.weakTarget = new WeakReference<>(target);
      this.response = response;
    }

    @Override
    public void grant() {
      ExportReportFragment target = weakTarget.get();
      if (target == null) return;
      target.downloadReport(response);
    }

    @Override
    public void cancel() {
      ExportReportFragment target = weakTarget.get();
      if (target == null) return;
      target.showDeniedPermissions();
    }

    @Override
    public void proceed() {
      ExportReportFragment target = weakTarget.get();
      if (target == null) return;
      target.requestPermissions(PERMISSION_DOWNLOADREPORT, REQUEST_DOWNLOADREPORT);
    }
  }
}
