/*
 * Wires the invoice list, empty-state label, new-bank label, three amount labels and pay button of
 * the banks screen from the inflated view into the fragment's fields, and nulls them on unbind.
 * Each lookup requires the view to exist with the stated type.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class BanksListingFragment_ViewBinding implements Unbinder {
  private BanksListingFragment target;

  @UiThread
  public BanksListingFragment_ViewBinding(BanksListingFragment target, View source) {
    this.target = target;

    // The string argument only names the field in the error raised when R.id.rv_invoices is absent
    // or is not a RecyclerView.
    target.mRvInvoices = Utils.findRequiredViewAsType(source, R.id.rv_invoices, "field 'mRvInvoices'", RecyclerView.class);
    target.mTvNoInvoices = Utils.findRequiredViewAsType(source, R.id.no_invoices, "field 'mTvNoInvoices'", TextView.class);
    target.mTvNewBank = Utils.findRequiredViewAsType(source, R.id.txt_new_bank, "field 'mTvNewBank'", TextView.class);
    target.txtFees = Utils.findRequiredViewAsType(source, R.id.txt_fees, "field 'txtFees'", TextView.class);
    target.txtServiceCharges = Utils.findRequiredViewAsType(source, R.id.txt_service_charges, "field 'txtServiceCharges'", TextView.class);
    target.txtTotalAmount = Utils.findRequiredViewAsType(source, R.id.txt_total_amount, "field 'txtTotalAmount'", TextView.class);
    target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BanksListingFragment target = this.target;
    // Unbind works once per binding; the target is cleared before the seven fields are nulled, so
    // a repeat call throws rather than running again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvInvoices = null;
    target.mTvNoInvoices = null;
    target.mTvNewBank = null;
    target.txtFees = null;
    target.txtServiceCharges = null;
    target.txtTotalAmount = null;
    target.mBtnPay = null;
  }
}
