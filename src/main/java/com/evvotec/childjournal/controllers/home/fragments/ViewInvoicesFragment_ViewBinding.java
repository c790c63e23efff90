/*
 * Connects eight views of ViewInvoicesFragment's layout to its fields and later releases them. The
 * constructor resolves each id under the source view, and the ids here match the field names.
 * unbind resets the same eight fields and drops the target, so it can run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ViewInvoicesFragment_ViewBinding implements Unbinder {
  private ViewInvoicesFragment target;

  @UiThread
  public ViewInvoicesFragment_ViewBinding(ViewInvoicesFragment target, View source) {
    this.target = target;

    // Each lookup throws IllegalStateException, naming the quoted field, if its id is absent or
    // the view is not of the given class.
    target.student_paid_amount = Utils.findRequiredViewAsType(source, R.id.student_paid_amount, "field 'student_paid_amount'", TextView.class);
    target.paymentsLayout = Utils.findRequiredViewAsType(source, R.id.paymentsLayout, "field 'paymentsLayout'", LinearLayout.class);
    target.markAsPaid = Utils.findRequiredViewAsType(source, R.id.markAsPaid, "field 'markAsPaid'", Button.class);
    target.markAsRefund = Utils.findRequiredViewAsType(source, R.id.markAsRefund, "field 'markAsRefund'", Button.class);
    target.student_pending_amount = Utils.findRequiredViewAsType(source, R.id.student_pending_amount, "field 'student_pending_amount'", TextView.class);
    target.view_invoice_layout = Utils.findRequiredViewAsType(source, R.id.view_invoice_layout, "field 'view_invoice_layout'", RelativeLayout.class);
    target.txt_no_invoice = Utils.findRequiredViewAsType(source, R.id.txt_no_invoice, "field 'txt_no_invoice'", TextView.class);
    target.create_invoice = Utils.findRequiredViewAsType(source, R.id.create_invoice, "field 'create_invoice'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ViewInvoicesFragment target = this.target;
    // A null target means unbind already ran, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This list must cover every field the constructor sets, or a view from the destroyed layout
    // stays referenced.
    target.student_paid_amount = null;
    target.paymentsLayout = null;
    target.markAsPaid = null;
    target.markAsRefund = null;
    target.student_pending_amount = null;
    target.view_invoice_layout = null;
    target.txt_no_invoice = null;
    target.create_invoice = null;
  }
}
