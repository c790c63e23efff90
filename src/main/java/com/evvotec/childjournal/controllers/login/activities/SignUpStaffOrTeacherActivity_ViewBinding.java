/*
 * Connects SignUpStaffOrTeacherActivity's sign-up form to its fields with ButterKnife: the save
 * button, six CustomInputLayout inputs, the 'already' text, and the time-zone spinner with its
 * container. Only the save button gets a click listener, and it passes the tapped view on to
 * home(View). unbind() nulls every bound field, detaches that listener, and may be called just
 * once.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class SignUpStaffOrTeacherActivity_ViewBinding implements Unbinder {
    private SignUpStaffOrTeacherActivity target;

    private View btnSaveView;

    @UiThread
    public SignUpStaffOrTeacherActivity_ViewBinding(SignUpStaffOrTeacherActivity target) {
        // Looks views up from the activity's window decor view, so setContentView must have run
        // first.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public SignUpStaffOrTeacherActivity_ViewBinding(final SignUpStaffOrTeacherActivity target, View source) {
        this.target = target;

        View view;
        // The layout id btn_save_teacher maps onto the field btnSaveProfile; the message names
        // both the field and the home method for the error raised when the view is missing.
        view = Utils.findRequiredView(source, R.id.btn_save_teacher, "field 'btnSaveProfile' and method 'home'");
        target.btnSaveProfile = Utils.castView(view, R.id.btn_save_teacher, "field 'btnSaveProfile'", Button.class);
        btnSaveView = view;
        // The debounced listener hands the clicked view to home, so home receives the save button
        // itself.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.home(p0);
            }
        });
        // Each lookup throws if its id is absent or the view isn't the requested type, so the
        // layout must contain all of these.
        target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'edtFirstName'", CustomInputLayout.class);
        target.edtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'edtLastName'", CustomInputLayout.class);
        target.edtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'edtEmail'", CustomInputLayout.class);
        target.centreName = Utils.findRequiredViewAsType(source, R.id.centre_name, "field 'centreName'", CustomInputLayout.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password, "field 'password'", CustomInputLayout.class);
        target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", CustomInputLayout.class);
        target.txt_already = Utils.findRequiredViewAsType(source, R.id.txt_already, "field 'txt_already'", TextView.class);
        target.llTimeZonesSpinner = Utils.findRequiredViewAsType(source, R.id.ll_timeZones_spinner, "field 'llTimeZonesSpinner'", LinearLayout.class);
        target.mSpinnerTimeZone = Utils.findRequiredViewAsType(source, R.id.spinner_time_zones, "field 'mSpinnerTimeZone'", Spinner.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SignUpStaffOrTeacherActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.btnSaveProfile = null;
        target.edtFirstName = null;
        target.edtLastName = null;
        target.edtEmail = null;
        target.centreName = null;
        target.password = null;
        target.edtPhone = null;
        target.txt_already = null;
        target.llTimeZonesSpinner = null;
        target.mSpinnerTimeZone = null;

        // btnSaveView holds the same view as btnSaveProfile and is kept separately because the
        // target field has already been nulled above.
        btnSaveView.setOnClickListener(null);
        btnSaveView = null;
    }
}
