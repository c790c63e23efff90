/*
 * Binds the three card fields of AboutFragment to views looked up by id in the given root view,
 * and clears them again on unbind. An instance can be unbound only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AboutFragment_ViewBinding implements Unbinder {
    private AboutFragment target;

    @UiThread
    public AboutFragment_ViewBinding(AboutFragment target, View source) {
        this.target = target;

        // These lookups are required, so a layout missing any of these ids fails here, with the
        // field name in the message.
        target.mCvTermsConditions = Utils.findRequiredViewAsType(source, R.id.cv_terms_conditions, "field 'mCvTermsConditions'", CardView.class);
        target.mCvPrivacy = Utils.findRequiredViewAsType(source, R.id.cv_privacy, "field 'mCvPrivacy'", CardView.class);
        target.mCvAppVersion = Utils.findRequiredViewAsType(source, R.id.cv_app_version, "field 'mCvAppVersion'", CardView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AboutFragment target = this.target;
        // A second unbind throws, because the first one set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.mCvTermsConditions = null;
        target.mCvPrivacy = null;
        target.mCvAppVersion = null;
    }
}
