/*
 * Connects InvoiceSettingsFragment's view fields to views in its inflated layout, looking each up
 * by id, and makes the save button call target.home(). The constructor fills the fields and
 * attaches the click listener. unbind() reverses this: it nulls every field and detaches the
 * listener. It may run only once per binding.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class InvoiceSettingsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; set in the constructor and nulled by unbind(), so null means
   * the bindings are already cleared.
   */
  private InvoiceSettingsFragment target;

  /**
   * Save button kept apart from the fragment field so unbind() can still remove its listener after
   * the field is nulled.
   */
  private View saveProfileView;

  @UiThread
  public InvoiceSettingsFragment_ViewBinding(final InvoiceSettingsFragment target, View view) {
    this.target = target;

    // Each required lookup fails with an exception naming the field when the id is absent or the
    // view has another type, so a layout change shows up at bind time.
    target.llCurrencySpinner = Utils.findRequiredViewAsType(view, R.id.ll_currency_spinner, "field 'llCurrencySpinner'", LinearLayout.class);
    target.spinner_currency = Utils.findRequiredViewAsType(view, R.id.spinner_currency, "field 'spinner_currency'", Spinner.class);
    target.transactionFeeText = Utils.findRequiredViewAsType(view, R.id.transactionFeeText, "field 'transactionFeeText'", TextView.class);
    // One lookup serves both the btnSaveProfile field and the click handler, which is why the
    // message names both the field and method 'home'.
    View saveButton = Utils.findRequiredView(view, R.id.btn_save_profile, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(saveButton, R.id.btn_save_profile, "field 'btnSaveProfile'", Button.class);
    saveProfileView = saveButton;
    // The debouncing listener drops rapid repeat taps, so one burst of taps runs home() only once.
    saveButton.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home();
      }
    });
    target.invoiceAutoReminders = Utils.findRequiredViewAsType(view, R.id.invoiceAutoReminders, "field 'invoiceAutoReminders'", Switch.class);
    target.transactionFee = Utils.findRequiredViewAsType(view, R.id.transactionFee, "field 'transactionFee'", Switch.class);
    target.stripeTextView = Utils.findRequiredViewAsType(view, R.id.stripeTextView, "field 'stripeTextView'", TextView.class);
    target.setUpOnlinePayments = Utils.findRequiredViewAsType(view, R.id.setUpOnlinePayments, "field 'setUpOnlinePayments'", TextView.class);
    target.online_payments_layout = Utils.findRequiredViewAsType(view, R.id.online_payments_layout, "field 'online_payments_layout'", CardView.class);
    target.online_payments_text = Utils.findRequiredViewAsType(view, R.id.online_payments_text, "field 'online_payments_text'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InvoiceSettingsFragment target = this.target;
    // A second unbind() on the same binding throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llCurrencySpinner = null;
    target.spinner_currency = null;
    target.transactionFeeText = null;
    target.btnSaveProfile = null;
    target.invoiceAutoReminders = null;
    target.transactionFee = null;
    target.stripeTextView = null;
    target.setUpOnlinePayments = null;
    target.online_payments_layout = null;
    target.online_payments_text = null;

    // The anonymous listener captures the fragment, so detaching it stops the button from keeping
    // the fragment reachable.
    saveProfileView.setOnClickListener(null);
    saveProfileView = null;
  }
}
