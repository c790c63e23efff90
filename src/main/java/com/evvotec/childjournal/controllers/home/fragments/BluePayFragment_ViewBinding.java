/*
 * Fills six of BluePayFragment's view fields from the inflated layout, sends payButton clicks to
 * its onClick, and undoes both in unbind. Each lookup throws when its id is missing or the view
 * has another type, so the layout must hold all seven views.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class BluePayFragment_ViewBinding implements Unbinder {
  private BluePayFragment target;

  /**
   * Kept so unbind can detach the click listener, since the fragment has no field for this button.
   */
  private View payButtonView;

  @UiThread
  public BluePayFragment_ViewBinding(final BluePayFragment target, View source) {
    this.target = target;

    target.edtMonthYear = Utils.findRequiredViewAsType(source, R.id.edt_month_year, "field 'edtMonthYear'", EditText.class);
    target.txtFees = Utils.findRequiredViewAsType(source, R.id.txt_fees, "field 'txtFees'", TextView.class);
    target.txtServiceCharges = Utils.findRequiredViewAsType(source, R.id.txt_service_charges, "field 'txtServiceCharges'", TextView.class);
    target.txtTotalAmount = Utils.findRequiredViewAsType(source, R.id.txt_total_amount, "field 'txtTotalAmount'", TextView.class);
    target.txtTitle2 = Utils.findRequiredViewAsType(source, R.id.txt_title_2, "field 'txtTitle2'", TextView.class);
    target.llDonotTouch = Utils.findRequiredViewAsType(source, R.id.ll_donot_touch, "field 'llDonotTouch'", LinearLayout.class);
    View view = Utils.findRequiredView(source, R.id.payButton, "method 'onClick'");
    payButtonView = view;
    // DebouncingOnClickListener drops clicks that arrive before the main thread has run again
    // after an accepted click, so a fast double tap reaches onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BluePayFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtMonthYear = null;
    target.txtFees = null;
    target.txtServiceCharges = null;
    target.txtTotalAmount = null;
    target.txtTitle2 = null;
    target.llDonotTouch = null;

    // Removing the listener drops the anonymous listener's reference to target, so the button no
    // longer keeps the fragment reachable.
    payButtonView.setOnClickListener(null);
    payButtonView = null;
  }
}
