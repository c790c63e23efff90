/*
 * Looks up the invoice list, the empty-invoice text and the pay button in the fragment's layout
 * and stores them in its fields. A view with the wrong type or a missing one makes the lookup
 * fail. unbind sets all three fields back to null and can run only once per binding; a second call
 * throws IllegalStateException.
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

public class TeachersListStudentFragment_ViewBinding implements Unbinder {
  private TeachersListStudentFragment target;

  @UiThread
  public TeachersListStudentFragment_ViewBinding(TeachersListStudentFragment target,
      View source) {
    this.target = target;

    target.mRvInvoices = Utils.findRequiredViewAsType(source, R.id.rv_invoices, "field 'mRvInvoices'", RecyclerView.class);
    target.mTvNoInvoices = Utils.findRequiredViewAsType(source, R.id.no_invoices, "field 'mTvNoInvoices'", TextView.class);
    target.mBtnPay = Utils.findRequiredViewAsType(source, R.id.btn_pay, "field 'mBtnPay'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachersListStudentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvInvoices = null;
    target.mTvNoInvoices = null;
    target.mBtnPay = null;
  }
}
