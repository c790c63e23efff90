package com.evvotec.childjournal.controllers.home;

import androidx.fragment.app.FragmentActivity;

/**
 * The permission-denied dialog for the screens that live in a FragmentActivity.
 */
public class AlertDialogPermissionDeniedFragment extends AlertDialogPermissionDenied {

    public AlertDialogPermissionDeniedFragment(FragmentActivity activity) {
        super(activity);
    }
}
