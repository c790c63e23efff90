/*
 * Connects BillingFragment's txtBottom field to the txt_bottom view and clears it again in unbind;
 * findRequiredViewAsType throws if that view is absent or is not a TextView.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class BillingFragment_ViewBinding implements Unbinder {
  private BillingFragment target;

  @UiThread
  public BillingFragment_ViewBinding(BillingFragment target, View source) {
    this.target = target;

    target.txtBottom = Utils.findRequiredViewAsType(source, R.id.txt_bottom, "field 'txtBottom'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BillingFragment target = this.target;
    // A second unbind finds target already null and throws instead of clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtBottom = null;
  }
}
