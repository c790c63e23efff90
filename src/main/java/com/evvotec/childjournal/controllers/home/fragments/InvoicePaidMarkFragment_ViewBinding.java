/*
 * Binds the eighteen views of InvoicePaidMarkFragment's layout into the fragment's fields, and
 * clears them again. The constructor looks up each id under the given root view and casts it to
 * the widget type the field expects. Each lookup fails with the quoted field name if the id is
 * missing or has another type. unbind nulls the same eighteen fields, so the fragment keeps no
 * view references once its layout is gone.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class InvoicePaidMarkFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until unbind runs; a null value marks the bindings as already
   * released.
   */
  private InvoicePaidMarkFragment target;

  @UiThread
  public InvoicePaidMarkFragment_ViewBinding(InvoicePaidMarkFragment target, View source) {
    // Kept so that unbind can later reach the same fragment whose fields it must clear.
    this.target = target;

    // Each lookup is required, so the layout must contain every one of these ids; a single missing
    // or wrongly typed view stops the whole binding with an exception.
    target.totalAmount = Utils.findRequiredViewAsType(source, R.id.totalAmount, "field 'totalAmount'", EditText.class);
    target.select_payment_type = Utils.findRequiredViewAsType(source, R.id.select_payment_type, "field 'select_payment_type'", Spinner.class);
    target.select_refund_payment_type = Utils.findRequiredViewAsType(source, R.id.select_refund_payment_type, "field 'select_refund_payment_type'", Spinner.class);
    target.edt_refund_details = Utils.findRequiredViewAsType(source, R.id.edt_refund_details, "field 'edt_refund_details'", EditText.class);
    target.edt_paid_details = Utils.findRequiredViewAsType(source, R.id.edt_paid_details, "field 'edt_paid_details'", EditText.class);
    target.cancel_paid = Utils.findRequiredViewAsType(source, R.id.cancel_paid, "field 'cancel_paid'", Button.class);
    target.cancel_refund = Utils.findRequiredViewAsType(source, R.id.cancel_refund, "field 'cancel_refund'", Button.class);
    target.save_paid = Utils.findRequiredViewAsType(source, R.id.save_paid, "field 'save_paid'", Button.class);
    target.submit_refund = Utils.findRequiredViewAsType(source, R.id.submit_refund, "field 'submit_refund'", Button.class);
    target.fee_type = Utils.findRequiredViewAsType(source, R.id.fee_type, "field 'fee_type'", GridView.class);
    target.refund_type = Utils.findRequiredViewAsType(source, R.id.refund_type, "field 'refund_type'", GridView.class);
    target.refundcurrencyTextView = Utils.findRequiredViewAsType(source, R.id.refundcurrencyTextView, "field 'refundcurrencyTextView'", TextView.class);
    target.totalRefundAmount = Utils.findRequiredViewAsType(source, R.id.totalRefundAmount, "field 'totalRefundAmount'", EditText.class);
    target.mark_paid_layout = Utils.findRequiredViewAsType(source, R.id.mark_paid_layout, "field 'mark_paid_layout'", LinearLayout.class);
    target.mark_paid_btns_layout = Utils.findRequiredViewAsType(source, R.id.mark_paid_btns_layout, "field 'mark_paid_btns_layout'", LinearLayout.class);
    target.refund_layout = Utils.findRequiredViewAsType(source, R.id.refund_layout, "field 'refund_layout'", LinearLayout.class);
    target.refund_btns_layout = Utils.findRequiredViewAsType(source, R.id.refund_btns_layout, "field 'refund_btns_layout'", LinearLayout.class);
    target.currencyTextView = Utils.findRequiredViewAsType(source, R.id.currencyTextView, "field 'currencyTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoicePaidMarkFragment target = this.target;
    // A second unbind on the same binding throws, so callers must pair exactly one unbind with
    // each binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The target is cleared before the fields, so any later unbind call reaches the check above
    // instead of touching the fragment.
    this.target = null;

    // Every field set in the constructor is nulled here; a view field added there also needs a
    // matching line here.
    target.totalAmount = null;
    target.select_payment_type = null;
    target.select_refund_payment_type = null;
    target.edt_refund_details = null;
    target.edt_paid_details = null;
    target.cancel_paid = null;
    target.cancel_refund = null;
    target.save_paid = null;
    target.submit_refund = null;
    target.fee_type = null;
    target.refund_type = null;
    target.refundcurrencyTextView = null;
    target.totalRefundAmount = null;
    target.mark_paid_layout = null;
    target.mark_paid_btns_layout = null;
    target.refund_layout = null;
    target.refund_btns_layout = null;
    target.currencyTextView = null;
  }
}
