/*
 * Assigns the school-profile fragment's image areas, text inputs, time-zone spinner, signature
 * switch and contact fields from an inflated view, and makes taps on the save button call home().
 * Every lookup runs in the constructor on the UI thread and throws if an id is missing or has the
 * wrong class. unbind nulls each field, then removes the save listener through the view reference
 * kept here. A second unbind throws.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class EditSchoolProfileFragment_ViewBinding implements Unbinder {
  /**
   * Set until the first unbind; null marks the binding as already cleared.
   */
  private EditSchoolProfileFragment target;

  /**
   * Kept so unbind can still reach the save button after the fragment's own field has been nulled.
   */
  private View view7f0a00a6;

  @UiThread
  public EditSchoolProfileFragment_ViewBinding(final EditSchoolProfileFragment target,
      View source) {
    this.target = target;

    View view;
    // Fetched as a View first and cast afterwards so that the same instance gets both the field
    // and the listener.
    view = Utils.findRequiredView(source, R.id.btn_save_profile, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_profile, "field 'btnSaveProfile'", Button.class);
    view7f0a00a6 = view;
    // A tap arriving before the previous one has finished dispatching is ignored, so home() runs
    // once per double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home();
      }
    });
    target.mEditImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_edit_image, "field 'mEditImageLayout'", LinearLayout.class);
    target.mChangeImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_change_image, "field 'mChangeImageLayout'", LinearLayout.class);
    target.mIvProfile = Utils.findRequiredViewAsType(source, R.id.img_edit_profile, "field 'mIvProfile'", ImageView.class);
    target.edtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'edtName'", CustomInputLayout.class);
    target.edtLocation = Utils.findRequiredViewAsType(source, R.id.edt_location, "field 'edtLocation'", CustomInputLayout.class);
    target.edtCapacity = Utils.findRequiredViewAsType(source, R.id.edt_capacity, "field 'edtCapacity'", CustomInputLayout.class);
    target.mEdtCode = Utils.findRequiredViewAsType(source, R.id.edt_code, "field 'mEdtCode'", CustomInputLayout.class);
    target.llTimeZonesSpinner = Utils.findRequiredViewAsType(source, R.id.ll_timeZones_spinner, "field 'llTimeZonesSpinner'", LinearLayout.class);
    // The spinner and switch are bound along with the layouts that contain them, so each control
    // and its container is reachable from the fragment.
    target.mSpinnerTimeZone = Utils.findRequiredViewAsType(source, R.id.spinner_time_zones, "field 'mSpinnerTimeZone'", Spinner.class);
    target.llEnableDisableSignature = Utils.findRequiredViewAsType(source, R.id.ll_enable_disable_signature, "field 'llEnableDisableSignature'", LinearLayout.class);
    target.switchSignature = Utils.findRequiredViewAsType(source, R.id.switch_signature, "field 'switchSignature'", Switch.class);
    target.mEdtContactName = Utils.findRequiredViewAsType(source, R.id.edt_contact_name, "field 'mEdtContactName'", CustomInputLayout.class);
    // Unlike the other text inputs this one is bound as a plain EditText, so the layout view must
    // be one.
    target.edtContactNumber = Utils.findRequiredViewAsType(source, R.id.edt_contact_number, "field 'edtContactNumber'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditSchoolProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so any later call fails the null check above.
    this.target = null;

    target.btnSaveProfile = null;
    target.mEditImageLayout = null;
    target.mChangeImageLayout = null;
    target.mIvProfile = null;
    target.edtName = null;
    target.edtLocation = null;
    target.edtCapacity = null;
    target.mEdtCode = null;
    target.llTimeZonesSpinner = null;
    target.mSpinnerTimeZone = null;
    target.llEnableDisableSignature = null;
    target.switchSignature = null;
    target.mEdtContactName = null;
    target.edtContactNumber = null;

    // Removing the listener drops its captured reference to the fragment from the button.
    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
  }
}
