/*
 * Finds the edit-profile fragment's views in an inflated layout and assigns them to its fields,
 * then makes taps on the save button call the fragment's home(). The constructor must run on the
 * UI thread and does every lookup at once, so the layout must contain every id listed. unbind
 * reverses the work: it nulls the fragment's fields, then detaches the save listener through the
 * separately kept button reference. After one unbind the binding is spent and a further call
 * throws.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class EditProfileFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until the first unbind; unbind treats null as the already-cleared
   * marker.
   */
  private EditProfileFragment target;

  /**
   * Keeps the save button apart from target.btnSaveProfile, because unbind nulls the fragment
   * field before it removes the listener and still needs the view.
   */
  private View view7f0a00a6;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    this.target = target;

    View view;
    // Fetched as a plain View first so one instance serves both the typed field and the listener;
    // castView then throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.btn_save_profile, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_profile, "field 'btnSaveProfile'", Button.class);
    view7f0a00a6 = view;
    // The debouncing listener ignores a tap that arrives before the previous tap has finished
    // dispatching, so a quick double tap calls home() only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home();
      }
    });
    // findRequiredViewAsType both finds and checks the class, so a view of the wrong type throws
    // here with the quoted field name in the message.
    target.mEditImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_edit_image, "field 'mEditImageLayout'", LinearLayout.class);
    target.mChangeImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_change_image, "field 'mChangeImageLayout'", LinearLayout.class);
    target.mIvProfile = Utils.findRequiredViewAsType(source, R.id.img_edit_profile, "field 'mIvProfile'", ImageView.class);
    // Most inputs are bound as CustomInputLayout, but mEdtCheckCode, txtCheckCode and
    // txtPickupCode are bound as TextView; the class given here is what the layout view must be.
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_first_name, "field 'edtFirstName'", CustomInputLayout.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edt_last_name, "field 'edtLastName'", CustomInputLayout.class);
    target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", CustomInputLayout.class);
    target.mEdtCheckCode = Utils.findRequiredViewAsType(source, R.id.edt_check_code, "field 'mEdtCheckCode'", TextView.class);
    target.mTvCheckInOutCode = Utils.findRequiredViewAsType(source, R.id.txt_check_in_code, "field 'mTvCheckInOutCode'", TextView.class);
    target.mLlCheckInOutCode = Utils.findRequiredViewAsType(source, R.id.ll_check_in_out_code, "field 'mLlCheckInOutCode'", LinearLayout.class);
    target.mTvEmail = Utils.findRequiredViewAsType(source, R.id.txt_email, "field 'mTvEmail'", CustomInputLayout.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", CustomInputLayout.class);
    target.edtPhone1 = Utils.findRequiredViewAsType(source, R.id.edt_phone1, "field 'edtPhone1'", CustomInputLayout.class);
    target.txtCheckCode = Utils.findRequiredViewAsType(source, R.id.txt_check_code, "field 'txtCheckCode'", TextView.class);
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
    target.txtPickupInfo = Utils.findRequiredViewAsType(source, R.id.txt_pickup_info, "field 'txtPickupInfo'", TextView.class);
    target.llPickupInfo = Utils.findRequiredViewAsType(source, R.id.ll_pickup_info, "field 'llPickupInfo'", LinearLayout.class);
    target.llTeacherCheckCode = Utils.findRequiredViewAsType(source, R.id.ll_teacher_check_code, "field 'llTeacherCheckCode'", LinearLayout.class);
    target.txtTeacherCheckCode = Utils.findRequiredViewAsType(source, R.id.txt_teacher_check_code, "field 'txtTeacherCheckCode'", TextView.class);
    target.edtPickupName = Utils.findRequiredViewAsType(source, R.id.edt_pickup_name, "field 'edtPickupName'", CustomInputLayout.class);
    target.edtPickupPhone = Utils.findRequiredViewAsType(source, R.id.edt_pickup_phone, "field 'edtPickupPhone'", CustomInputLayout.class);
    target.txtPickupCode = Utils.findRequiredViewAsType(source, R.id.edt_pickup_code, "field 'txtPickupCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileFragment target = this.target;
    // Reached on a second call because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so a repeated call is caught by the check above.
    this.target = null;

    target.btnSaveProfile = null;
    target.mEditImageLayout = null;
    target.mChangeImageLayout = null;
    target.mIvProfile = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtAddress = null;
    target.mEdtCheckCode = null;
    target.mTvCheckInOutCode = null;
    target.mLlCheckInOutCode = null;
    target.mTvEmail = null;
    target.edtPhone = null;
    target.edtPhone1 = null;
    target.txtCheckCode = null;
    target.llAddress = null;
    target.txtPickupInfo = null;
    target.llPickupInfo = null;
    target.llTeacherCheckCode = null;
    target.txtTeacherCheckCode = null;
    target.edtPickupName = null;
    target.edtPickupPhone = null;
    target.txtPickupCode = null;

    // The anonymous listener captured the fragment, so it is removed here; otherwise the button
    // would keep the fragment reachable.
    view7f0a00a6.setOnClickListener(null);
    view7f0a00a6 = null;
  }
}
