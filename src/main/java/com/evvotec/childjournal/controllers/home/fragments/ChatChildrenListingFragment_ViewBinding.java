/*
 * Assigns ChatChildrenListingFragment's list and two empty-state text fields from the layout by id
 * and nulls them in unbind; a missing view or a wrong type makes the constructor throw.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ChatChildrenListingFragment_ViewBinding implements Unbinder {
  private ChatChildrenListingFragment target;

  @UiThread
  public ChatChildrenListingFragment_ViewBinding(ChatChildrenListingFragment target, View source) {
    this.target = target;

    target.mRvInvoices = Utils.findRequiredViewAsType(source, R.id.rv_invoices, "field 'mRvInvoices'", RecyclerView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    // The field keeps its underscore name; the quoted string is only the name shown in the
    // exception message.
    target.txt_no_emp_data = Utils.findRequiredViewAsType(source, R.id.txt_no_emp_data, "field 'txt_no_emp_data'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatChildrenListingFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target first makes any later unbind call fail at once.
    this.target = null;

    target.mRvInvoices = null;
    target.txtNoData = null;
    target.txt_no_emp_data = null;
  }
}
