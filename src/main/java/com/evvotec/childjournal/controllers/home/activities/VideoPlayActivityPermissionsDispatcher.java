/*
 * Routes a download request from VideoPlayActivity through the runtime storage-permission flow
 * before the activity's download method runs. downloadWithPermissionCheck either downloads at
 * once, shows the activity's rationale dialog, or asks the system. The activity forwards system
 * results to onRequestPermissionsResult, which grants or rejects the waiting request. The static
 * PENDING_DOWNLOAD links these steps by holding the url between the request and its result.
 */
package com.evvotec.childjournal.controllers.home.activities;

import androidx.core.app.ActivityCompat;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class VideoPlayActivityPermissionsDispatcher {
  /**
   * Request code matched in onRequestPermissionsResult; results carrying other codes are ignored,
   * so it must not clash with other requests made by this activity.
   */
  private static final int REQUEST_DOWNLOAD = 16;

  private static final String[] PERMISSION_DOWNLOAD = new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};

  /**
   * Set when a permission is missing and cleared after each REQUEST_DOWNLOAD result; a second
   * request made before that result replaces the first url.
   */
  private static GrantableRequest PENDING_DOWNLOAD;

  private VideoPlayActivityPermissionsDispatcher() {
  }

  static void downloadWithPermissionCheck(VideoPlayActivity target, String url) {
    if (PermissionUtils.hasSelfPermissions(target, PERMISSION_DOWNLOAD)) {
      target.download(url);
    } else {
      // Created before branching so that both the rationale's proceed path and the later system
      // result act on the same url.
      VideoPlayActivityPermissionsDispatcher.PENDING_DOWNLOAD = new VideoPlayActivityPermissionsDispatcher.VideoPlayActivityDownloadPermissionRequest(target, url);
      if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOAD)) {
        target.showRationale(VideoPlayActivityPermissionsDispatcher.PENDING_DOWNLOAD);
      } else {
        ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOAD, REQUEST_DOWNLOAD);
      }
    }
  }

  static void onRequestPermissionsResult(VideoPlayActivity target, int requestCode, int[] grantResults) {
    switch(requestCode) {
      case REQUEST_DOWNLOAD:
        if (PermissionUtils.verifyPermissions(grantResults)) {
          if (VideoPlayActivityPermissionsDispatcher.PENDING_DOWNLOAD != null) {
            VideoPlayActivityPermissionsDispatcher.PENDING_DOWNLOAD.grant();
          }
        } else {
          // A denial with no rationale to show is taken as never ask again; otherwise it is
          // reported as a plain denial.
          if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOAD)) {
            target.showNeverAsk();
          } else {
            target.showDeniedPermissions();
          }
        }
        // Reset after grant or denial, so a repeated result cannot trigger a second download.
        VideoPlayActivityPermissionsDispatcher.PENDING_DOWNLOAD = null;
        break;
      default:
        break;
    }
  }

  /**
   * Keeps the activity through a weak reference so a waiting request does not hold a closed screen
   * in memory; each callback does nothing once it is gone.
   */
  private static final class VideoPlayActivityDownloadPermissionRequest implements GrantableRequest {
    private final WeakReference<VideoPlayActivity> weakTarget;

    private final String url;

    private VideoPlayActivityDownloadPermissionRequest(VideoPlayActivity target, String url) {
      this.weakTarget = new WeakReference<>(target);
      this.url = url;
    }

    @Override
    public void proceed() {
      VideoPlayActivity target = VideoPlayActivityDownloadPermissionRequest.this.weakTarget.get();
      if (target == null) {
        return;
      }
      ActivityCompat.requestPermissions(target, PERMISSION_DOWNLOAD, REQUEST_DOWNLOAD);
    }

    @Override
    public void cancel() {
      VideoPlayActivity target = VideoPlayActivityDownloadPermissionRequest.this.weakTarget.get();
      if (target == null) {
        return;
      }
      target.showDeniedPermissions();
    }

    @Override
    public void grant() {
      VideoPlayActivity target = VideoPlayActivityDownloadPermissionRequest.this.weakTarget.get();
      if (target == null) {
        return;
      }
      target.download(this.url);
    }
  }
}
