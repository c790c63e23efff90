/*
 * Connects UnPaidInvoicesFragment's list, empty-state text, label and pay button fields to its
 * layout's views, and clears them again.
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

public class UnPaidInvoicesFragment_ViewBinding implements Unbinder {
  private UnPaidInvoicesFragment target;

  /**
   * Each lookup throws if source lacks the id or the view has a different type, so the layout must
   * provide all four.
   */
  @UiThread
  public UnPaidInvoicesFragment_ViewBinding(UnPaidInvoicesFragment target, View source) {
    this.target = target;

    target.mRvInvoices = Utils.findRequiredViewAsType(source, R.id.rv_invoices, "field 'mRvInvoices'", RecyclerView.class);
    target.mTvNoInvoices = Utils.findRequiredViewAsType(source, R.id.no_invoices, "field 'mTvNoInvoices'", TextView.class);
    target.txtLable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txtLable'", TextView.class);
    target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", Button.class);
  }

  /**
   * After clearing, the fragment keeps no view references; a second call throws because target is
   * already null.
   */
  @Override
  @CallSuper
  public void unbind() {
    UnPaidInvoicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvInvoices = null;
    target.mTvNoInvoices = null;
    target.txtLable = null;
    target.mBtnPay = null;
  }
}
