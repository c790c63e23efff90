/*
 * Looks up the pay button, the student list, the label and the total-amount and service-fee
 * layouts in an inflated view and stores them in the invoice fragment's fields. unbind later nulls
 * those fields, and it may run only once per binding.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class EditInvoiceAmountFragment_ViewBinding implements Unbinder {
  /**
   * Holds the bound fragment until the first unbind; null afterwards, which is how a repeated
   * unbind is detected.
   */
  private EditInvoiceAmountFragment target;

  @UiThread
  public EditInvoiceAmountFragment_ViewBinding(EditInvoiceAmountFragment target, View source) {
    this.target = target;

    // Each lookup throws if source lacks the id or the view has a different class, so a layout
    // missing any of these views fails during binding.
    target.btn_pay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'btn_pay'", Button.class);
    target.rv_invoice_students = Utils.findRequiredViewAsType(source, R.id.rv_invoice_students, "field 'rv_invoice_students'", RecyclerView.class);
    target.txt_lable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txt_lable'", TextView.class);
    target.totalAmountLayout = Utils.findRequiredViewAsType(source, R.id.totalAmountLayout, "field 'totalAmountLayout'", LinearLayout.class);
    target.serviceFeeLayout = Utils.findRequiredViewAsType(source, R.id.serviceFeeLayout, "field 'serviceFeeLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditInvoiceAmountFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the fields so that a second call hits the check above and throws.
    this.target = null;

    target.btn_pay = null;
    target.rv_invoice_students = null;
    target.txt_lable = null;
    target.totalAmountLayout = null;
    target.serviceFeeLayout = null;
  }
}
