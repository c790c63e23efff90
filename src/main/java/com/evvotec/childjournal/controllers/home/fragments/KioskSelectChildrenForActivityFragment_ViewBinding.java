/*
 * Binds six buttons and button rows of the kiosk child-selection layout to fields of a
 * KioskSelectChildrenForActivityFragment, and unbind sets those fields back to null. The stored
 * fragment reference also serves as the bound flag, so unbind works once per binding.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class KioskSelectChildrenForActivityFragment_ViewBinding implements Unbinder {
  private KioskSelectChildrenForActivityFragment target;

  @UiThread
  public KioskSelectChildrenForActivityFragment_ViewBinding(
      KioskSelectChildrenForActivityFragment target, View source) {
    this.target = target;

    // Every lookup is required: a missing id or a view of another class makes construction throw,
    // so all six ids must exist in source.
    target.btnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    target.llButtonsCheckIn = Utils.findRequiredViewAsType(source, R.id.ll_buttons_check_in, "field 'llButtonsCheckIn'", LinearLayout.class);
    target.ll_butttons = Utils.findRequiredViewAsType(source, R.id.ll_butttons, "field 'll_butttons'", LinearLayout.class);
    target.btnCheckout = Utils.findRequiredViewAsType(source, R.id.btn_checkout, "field 'btnCheckout'", Button.class);
    target.btnCheckIn = Utils.findRequiredViewAsType(source, R.id.btn_check_in, "field 'btnCheckIn'", Button.class);
    target.btnAbsent = Utils.findRequiredViewAsType(source, R.id.btn_absent, "field 'btnAbsent'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskSelectChildrenForActivityFragment target = this.target;
    // A second call finds target null and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSubmit = null;
    target.llButtonsCheckIn = null;
    target.ll_butttons = null;
    target.btnCheckout = null;
    target.btnCheckIn = null;
    target.btnAbsent = null;
  }
}
