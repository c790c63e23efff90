/*
 * Wires the edit-profile screen's views into fields of an EditProfileActivity and routes taps on
 * the save button to its home method. The constructor looks each view up by id under a root view,
 * casts it to the expected widget type and stores it on the activity. unbind later clears those
 * fields and the button's listener. A binding can be unbound only once, after which it holds no
 * reference to the activity.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class EditProfileActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled in; unbind sets this to null, and that null is also how a
   * second unbind is detected.
   */
  private EditProfileActivity target;

  /**
   * The save button, kept as a plain View so unbind can still detach its listener after the
   * activity's field has been cleared.
   */
  private View btnSaveProfileView;

  @UiThread
  public EditProfileActivity_ViewBinding(EditProfileActivity target) {
    // Uses the window's decor view as the search root, so the activity's content view must already
    // be set for any id to be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditProfileActivity_ViewBinding(final EditProfileActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws IllegalStateException with this description if the id is absent, so
    // a layout without the button fails at bind time rather than later with a null field.
    view = Utils.findRequiredView(source, R.id.btn_save_profile, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_profile, "field 'btnSaveProfile'", Button.class);
    btnSaveProfileView = view;
    // DebouncingOnClickListener drops clicks that arrive before it has been re-enabled on the main
    // thread, so a quick double tap calls home once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home();
      }
    });
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_first_name, "field 'edtFirstName'", EditText.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edt_last_name, "field 'edtLastName'", EditText.class);
    target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", EditText.class);
    // txtEmail is bound as an EditText to edt_email; the cast throws if the layout declares a
    // different widget type under that id.
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'txtEmail'", EditText.class);
    target.edtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'edtPhone'", EditText.class);
    target.edtPhone1 = Utils.findRequiredViewAsType(source, R.id.edt_phone1, "field 'edtPhone1'", EditText.class);
    target.mTvCheckInOutCode = Utils.findRequiredViewAsType(source, R.id.txt_check_in_code, "field 'mTvCheckInOutCode'", TextView.class);
    target.edtCheckCode = Utils.findRequiredViewAsType(source, R.id.edt_check_code, "field 'edtCheckCode'", EditText.class);
    target.mLlCheckInOutCode = Utils.findRequiredViewAsType(source, R.id.ll_check_in_out_code, "field 'mLlCheckInOutCode'", LinearLayout.class);
    target.llAddress = Utils.findRequiredViewAsType(source, R.id.ll_address, "field 'llAddress'", LinearLayout.class);
    target.txtPickupInfo = Utils.findRequiredViewAsType(source, R.id.txt_pickup_info, "field 'txtPickupInfo'", TextView.class);
    target.llPickupInfo = Utils.findRequiredViewAsType(source, R.id.ll_pickup_info, "field 'llPickupInfo'", LinearLayout.class);
    target.edtPickupName = Utils.findRequiredViewAsType(source, R.id.edt_pickup_name, "field 'edtPickupName'", EditText.class);
    target.edtPickupPhone = Utils.findRequiredViewAsType(source, R.id.edt_pickup_phone, "field 'edtPickupPhone'", EditText.class);
    target.txtPickupCode = Utils.findRequiredViewAsType(source, R.id.edt_pickup_code, "field 'txtPickupCode'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditProfileActivity target = this.target;
    // Calling unbind a second time throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSaveProfile = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtAddress = null;
    target.txtEmail = null;
    target.edtPhone = null;
    target.edtPhone1 = null;
    target.mTvCheckInOutCode = null;
    target.edtCheckCode = null;
    target.mLlCheckInOutCode = null;
    target.llAddress = null;
    target.txtPickupInfo = null;
    target.llPickupInfo = null;
    target.edtPickupName = null;
    target.edtPickupPhone = null;
    target.txtPickupCode = null;

    // Removing the listener drops the anonymous class's reference to the activity, so the activity
    // can be collected even if the view outlives it.
    btnSaveProfileView.setOnClickListener(null);
    btnSaveProfileView = null;
  }
}
