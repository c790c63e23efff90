/*
 * Connects a PaymentFragment's view fields to the views in its inflated layout, then disconnects
 * them. The constructor finds each id under the source view, checks the view's type and assigns it
 * to the matching fragment field. unbind first drops the reference to the fragment and then nulls
 * every field. A second unbind call fails, so the pair is meant to run once each, in order.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.stripe.android.view.CardInputWidget;

public class PaymentFragment_ViewBinding implements Unbinder {
  /**
   * Fragment that receives the views. unbind sets it to null, and that null is how a repeated
   * unbind is detected.
   */
  private PaymentFragment target;

  @UiThread
  public PaymentFragment_ViewBinding(PaymentFragment target, View source) {
    this.target = target;

    // Each lookup finds the id under source and casts it to the given class. If the view is absent
    // or of another type it throws, and the quoted text names the field in that error. These
    // direct writes need the fragment fields to be at least package-private.
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    target.mCardInputWidget = Utils.findRequiredViewAsType(source, R.id.card_input_widget, "field 'mCardInputWidget'", CardInputWidget.class);
    target.mEdtCardHolderName = Utils.findRequiredViewAsType(source, R.id.edt_card_holder_name, "field 'mEdtCardHolderName'", EditText.class);
    target.mEdtAddressOne = Utils.findRequiredViewAsType(source, R.id.edt_address_one, "field 'mEdtAddressOne'", EditText.class);
    target.mEdtAddressTwo = Utils.findRequiredViewAsType(source, R.id.edt_address_two, "field 'mEdtAddressTwo'", EditText.class);
    target.mEdtState = Utils.findRequiredViewAsType(source, R.id.edt_state, "field 'mEdtState'", EditText.class);
    target.mEdtPostalCode = Utils.findRequiredViewAsType(source, R.id.edt_postal_code, "field 'mEdtPostalCode'", EditText.class);
    target.mSpinnerCountry = Utils.findRequiredViewAsType(source, R.id.spinner_country, "field 'mSpinnerCountry'", Spinner.class);
    target.mTxtAmount = Utils.findRequiredViewAsType(source, R.id.txt_amount, "field 'mTxtAmount'", TextView.class);
    target.edtCardNumber = Utils.findRequiredViewAsType(source, R.id.edt_card_number, "field 'edtCardNumber'", EditText.class);
    target.edtMonthYear = Utils.findRequiredViewAsType(source, R.id.edt_month_year, "field 'edtMonthYear'", EditText.class);
    target.edtCvc = Utils.findRequiredViewAsType(source, R.id.edt_cvc, "field 'edtCvc'", EditText.class);
    target.txtFees = Utils.findRequiredViewAsType(source, R.id.txt_fees, "field 'txtFees'", TextView.class);
    target.txtServiceCharges = Utils.findRequiredViewAsType(source, R.id.txt_service_charges, "field 'txtServiceCharges'", TextView.class);
    target.txtTotalAmount = Utils.findRequiredViewAsType(source, R.id.txt_total_amount, "field 'txtTotalAmount'", TextView.class);
    target.txtTitle2 = Utils.findRequiredViewAsType(source, R.id.txt_title_2, "field 'txtTitle2'", TextView.class);
    // The list view is bound like the others, so the layout must contain rv_cards or construction
    // fails.
    target.rv_cards = Utils.findRequiredViewAsType(source, R.id.rv_cards, "field 'rv_cards'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PaymentFragment target = this.target;
    // A repeated call finds target already null and throws here rather than silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields, so after unbind this object holds no reference to the fragment
    // even though the local copy is still used below.
    this.target = null;

    target.mBtnSubmit = null;
    target.mCardInputWidget = null;
    target.mEdtCardHolderName = null;
    target.mEdtAddressOne = null;
    target.mEdtAddressTwo = null;
    target.mEdtState = null;
    target.mEdtPostalCode = null;
    target.mSpinnerCountry = null;
    target.mTxtAmount = null;
    target.edtCardNumber = null;
    target.edtMonthYear = null;
    target.edtCvc = null;
    target.txtFees = null;
    target.txtServiceCharges = null;
    target.txtTotalAmount = null;
    target.txtTitle2 = null;
    target.rv_cards = null;
  }
}
