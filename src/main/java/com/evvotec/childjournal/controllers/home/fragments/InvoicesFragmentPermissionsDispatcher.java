/*
 * Runs the invoice download only once both storage permissions are held. Callers go through
 * downloadAndShowInvoiceWithPermissionCheck, which downloads at once when both are granted.
 * Otherwise it stores a pending request in a static field, then either shows the fragment's
 * rationale or asks the system. The fragment must pass its permission results to
 * onRequestPermissionsResult, which grants the pending request or reports the denial, then clears
 * the field. The pending request holds the fragment weakly, so its callbacks do nothing once the
 * fragment is gone.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import java.lang.ref.WeakReference;

import permissions.dispatcher.GrantableRequest;
import permissions.dispatcher.PermissionUtils;

final class InvoicesFragmentPermissionsDispatcher {
    private static final String[] PERMISSION_DOWNLOADANDSHOWINVOICE = new String[] {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    private static final int REQUEST_DOWNLOADANDSHOWINVOICE = 8;
    /**
     * Shared by all calls and holding one request at a time, so a second check before the result
     * arrives replaces the first URL.
     */
    private static GrantableRequest PENDING_DOWNLOADANDSHOWINVOICE;

    static void downloadAndShowInvoiceWithPermissionCheck(InvoicesFragment target, String url) {
        if (PermissionUtils.hasSelfPermissions(target.getActivity(), PERMISSION_DOWNLOADANDSHOWINVOICE)) {
            target.downloadAndShowInvoice(url);
            return;
        }
        // Stored before either branch so that proceed from the rationale, or the later result, can
        // reach the URL.
        PENDING_DOWNLOADANDSHOWINVOICE = new InvoicesFragmentDownloadAndShowInvoicePermissionRequest(target, url);
        if (PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
            target.showRationale(PENDING_DOWNLOADANDSHOWINVOICE);
        } else {
            target.requestPermissions(PERMISSION_DOWNLOADANDSHOWINVOICE, 8);
        }
    }

    static void onRequestPermissionsResult(InvoicesFragment target, int requestCode, int[] grantResults) {
        // Results for any other request code are ignored and leave the pending request in place,
        // so this 8 must match the code passed to requestPermissions.
        if (requestCode != 8) {
            return;
        }
        if (PermissionUtils.verifyPermissions(grantResults)) {
            GrantableRequest grantableRequest = PENDING_DOWNLOADANDSHOWINVOICE;
            if (grantableRequest != null) {
                grantableRequest.grant();
            }
        } else if (!PermissionUtils.shouldShowRequestPermissionRationale(target, PERMISSION_DOWNLOADANDSHOWINVOICE)) {
            // A denial while no rationale is due means the user chose not to be asked again.
            target.showNeverAsk();
        } else {
            target.showDeniedPermissions();
        }
        // Cleared after every handled result, granted or not, so a later grant cannot download a
        // stale URL.
        PENDING_DOWNLOADANDSHOWINVOICE = null;
    }

    private InvoicesFragmentPermissionsDispatcher() {
    }

    private static final class InvoicesFragmentDownloadAndShowInvoicePermissionRequest implements GrantableRequest {
        private final String url;
        private final WeakReference<InvoicesFragment> weakTarget;

        private InvoicesFragmentDownloadAndShowInvoicePermissionRequest(InvoicesFragment target, String url) {
            this.weakTarget = new WeakReference<>(target);
            this.url = url;
        }

        @Override
        public void proceed() {
            // Reached when the user accepts the rationale, and re-asks with the same code so the
            // answer comes back through onRequestPermissionsResult.
            InvoicesFragment target = (InvoicesFragment) this.weakTarget.get();
            if (target != null) {
                target.requestPermissions(InvoicesFragmentPermissionsDispatcher.PERMISSION_DOWNLOADANDSHOWINVOICE, 8);
            }
        }

        @Override
        public void cancel() {
            InvoicesFragment target = this.weakTarget.get();
            if (target != null) {
                target.showDeniedPermissions();
            }
        }

        @Override
        public void grant() {
            InvoicesFragment target = this.weakTarget.get();
            if (target != null) {
                target.downloadAndShowInvoice(this.url);
            }
        }
    }
}
