/*
 * Connects TransactionCalculatorFragment's seven view fields to the views of its inflated layout
 * and later clears them.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class TransactionCalculatorFragment_ViewBinding implements Unbinder {
  private TransactionCalculatorFragment target;

  /**
   * Each lookup throws if source lacks the id or the view has a different type, so the layout must
   * contain all seven views with matching types before the fragment uses any of them.
   */
  @UiThread
  public TransactionCalculatorFragment_ViewBinding(TransactionCalculatorFragment target,
      View source) {
    this.target = target;

    target.stripeData = Utils.findRequiredViewAsType(source, R.id.stripeData, "field 'stripeData'", TextView.class);
    target.btn_calculate = Utils.findRequiredViewAsType(source, R.id.btn_calculate, "field 'btn_calculate'", Button.class);
    target.totalFee = Utils.findRequiredViewAsType(source, R.id.totalFee, "field 'totalFee'", TextView.class);
    target.centerAmount = Utils.findRequiredViewAsType(source, R.id.centerAmount, "field 'centerAmount'", TextView.class);
    target.parentAmount = Utils.findRequiredViewAsType(source, R.id.parentAmount, "field 'parentAmount'", TextView.class);
    target.edt_amount = Utils.findRequiredViewAsType(source, R.id.edt_amount, "field 'edt_amount'", EditText.class);
    target.transactionFeeSwitch = Utils.findRequiredViewAsType(source, R.id.transactionFeeSwitch, "field 'transactionFeeSwitch'", Switch.class);
  }

  /**
   * Nulling the fields leaves the fragment holding no views after its layout is gone. A second
   * call throws because target was already cleared.
   */
  @Override
  @CallSuper
  public void unbind() {
    TransactionCalculatorFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.stripeData = null;
    target.btn_calculate = null;
    target.totalFee = null;
    target.centerAmount = null;
    target.parentAmount = null;
    target.edt_amount = null;
    target.transactionFeeSwitch = null;
  }
}
