/*
 * Connects three PaymentRefundFragment fields to views under the given root and clears them in
 * unbind, which throws if called twice. rv_items_list and segmentedInvoiceButtonGroup are not set
 * here, because the fragment finds them itself in onViewCreated.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class PaymentRefundFragment_ViewBinding implements Unbinder {
  private PaymentRefundFragment target;

  @UiThread
  public PaymentRefundFragment_ViewBinding(PaymentRefundFragment target, View source) {
    this.target = target;

    // A missing or mistyped view throws, and the quoted text names the field.
    target.txt_no_invoice = Utils.findRequiredViewAsType(source, R.id.txt_no_invoice, "field 'txt_no_invoice'", TextView.class);
    target.txt_no_data = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txt_no_data'", TextView.class);
    target.cancelRefund = Utils.findRequiredViewAsType(source, R.id.cancelRefund, "field 'cancelRefund'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentRefundFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropped first, so a later unbind call hits the check above.
    this.target = null;

    target.txt_no_invoice = null;
    target.txt_no_data = null;
    target.cancelRefund = null;
  }
}
