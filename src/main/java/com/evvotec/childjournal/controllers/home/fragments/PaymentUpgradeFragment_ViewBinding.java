/*
 * Connects a PaymentUpgradeFragment to the views of an inflated layout and later disconnects it.
 * The constructor looks up twenty-three views by resource id under a given root view, checks each
 * one's type and stores it in a field of the fragment. unbind sets those same fields back to null.
 * The calls must come in that order, and unbind works only once, because the held fragment
 * reference is the only state and the first call clears it.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.stripe.android.view.CardInputWidget;

public class PaymentUpgradeFragment_ViewBinding implements Unbinder {
    /**
     * Fragment whose fields get filled in; it is non-null from construction until the first
     * unbind, and unbind uses that to detect a repeat call.
     */
    private PaymentUpgradeFragment target;

    /**
     * Must run on the main thread, and source must be the root of an already-inflated layout that
     * holds every id below; views are searched for under source only.
     */
    @UiThread
    public PaymentUpgradeFragment_ViewBinding(PaymentUpgradeFragment target, View source) {
        this.target = target;

        // Each lookup throws instead of returning null when the id is absent or the view is not of
        // the given class. The quoted text names the field in that message. If the layout lacks
        // any one of these views, binding stops at the first gap and the fields before it stay
        // set.
        target.txtMontlyYeary = Utils.findRequiredViewAsType(source, R.id.txt_montly_yeary, "field 'txtMontlyYeary'", TextView.class);
        target.txtYearlySave = Utils.findRequiredViewAsType(source, R.id.txt_yearly_save, "field 'txtYearlySave'", TextView.class);
        target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
        // The card widget is checked against its own class, so the view at this id must be that
        // widget or a subclass of it.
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
        // The discount row is bound as a RelativeLayout container; its label and value are
        // separate views found next.
        target.rlDiscount = Utils.findRequiredViewAsType(source, R.id.rl_discount, "field 'rlDiscount'", RelativeLayout.class);
        target.txtDiscountLable = Utils.findRequiredViewAsType(source, R.id.txt_discount_lable, "field 'txtDiscountLable'", TextView.class);
        target.txtDiscount = Utils.findRequiredViewAsType(source, R.id.txt_discount, "field 'txtDiscount'", TextView.class);
        target.mSpinnerPlans = Utils.findRequiredViewAsType(source, R.id.spinner_plans, "field 'mSpinnerPlans'", Spinner.class);
        target.mSpinnerPlanType = Utils.findRequiredViewAsType(source, R.id.spinner_plan_type, "field 'mSpinnerPlanType'", Spinner.class);
    }

    /**
     * Overrides may extend this method but must call it, as CallSuper marks.
     */
    @Override
    @CallSuper
    public void unbind() {
        // Copied to a local so the field can be cleared before the views are released.
        PaymentUpgradeFragment target = this.target;
        // A second unbind lands here, because the first call left the field null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing this first makes the binder single-use; no path sets it again.
        this.target = null;

        // Nulling every view field drops the fragment's references to the old view tree, so those
        // views can be freed while the fragment lives on. Any fragment code that reads these
        // fields afterwards gets null.
        target.txtMontlyYeary = null;
        target.txtYearlySave = null;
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
        target.rlDiscount = null;
        target.txtDiscountLable = null;
        target.txtDiscount = null;
        target.mSpinnerPlans = null;
        target.mSpinnerPlanType = null;
    }
}
