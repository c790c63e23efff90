/*
 * Binds ten views of the kiosk mode layout to fields of a KioskModeFragment and later releases
 * them. The constructor looks up each view by id in the given root view and assigns it to the
 * matching field. unbind sets the same fields back to null, and it can succeed only once for each
 * binding.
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
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class KioskModeFragment_ViewBinding implements Unbinder {
  /**
   * The fragment whose fields are filled. It becomes null once unbind has run, and that null is
   * how a second unbind is detected.
   */
  private KioskModeFragment target;

  @UiThread
  public KioskModeFragment_ViewBinding(KioskModeFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent from source or if the view is not of the named class,
    // so the inflated layout must contain every one of these ids.
    target.llButtonsCheckIn = Utils.findRequiredViewAsType(source, R.id.ll_buttons_check_in, "field 'llButtonsCheckIn'", LinearLayout.class);
    target.txtDaycareName = Utils.findRequiredViewAsType(source, R.id.txt_daycare_name, "field 'txtDaycareName'", TextView.class);
    target.qr_code_img = Utils.findRequiredViewAsType(source, R.id.qr_code_img, "field 'qr_code_img'", ImageView.class);
    target.kioskModeTextView = Utils.findRequiredViewAsType(source, R.id.kioskModeTextView, "field 'kioskModeTextView'", TextView.class);
    target.kioskModeLayout = Utils.findRequiredViewAsType(source, R.id.kioskModeLayout, "field 'kioskModeLayout'", LinearLayout.class);
    target.kioskModeLayout2 = Utils.findRequiredViewAsType(source, R.id.kioskModeLayout2, "field 'kioskModeLayout2'", LinearLayout.class);
    target.kioskModeLayout3 = Utils.findRequiredViewAsType(source, R.id.kioskModeLayout3, "field 'kioskModeLayout3'", LinearLayout.class);
    target.btnCheckIn = Utils.findRequiredViewAsType(source, R.id.btn_check_in, "field 'btnCheckIn'", Button.class);
    target.btnCheckOut = Utils.findRequiredViewAsType(source, R.id.btn_check_out, "field 'btnCheckOut'", Button.class);
    target.kioskModeNumber1 = Utils.findRequiredViewAsType(source, R.id.kioskModeNumber1, "field 'kioskModeNumber1'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskModeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // This reference is cleared before the fields, so any later unbind call fails at the null
    // check above instead of running a second time.
    this.target = null;

    target.llButtonsCheckIn = null;
    target.txtDaycareName = null;
    target.qr_code_img = null;
    target.kioskModeTextView = null;
    target.kioskModeLayout = null;
    target.kioskModeLayout2 = null;
    target.kioskModeLayout3 = null;
    target.btnCheckIn = null;
    target.btnCheckOut = null;
    target.kioskModeNumber1 = null;
  }
}
