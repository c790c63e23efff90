/*
 * Connects SchoolSettingsFragment's bound fields to views in its inflated layout and releases them
 * again. The constructor looks up each required view by id and casts it to the expected type,
 * failing with a message that names the field when a view is missing. It also routes update-button
 * clicks to target.home(). unbind clears every field and the listener, and it may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

@SuppressWarnings("ALL")
public class SchoolSettingsFragment_ViewBinding implements Unbinder {
  private SchoolSettingsFragment target;

  /**
   * Holds the update button so unbind can remove its click listener after the target's field is
   * cleared.
   */
  private View view7f0a00b2;

  @UiThread
  public SchoolSettingsFragment_ViewBinding(final SchoolSettingsFragment target, View source) {
    this.target = target;

    target.switch_kiosk_pin = Utils.findRequiredViewAsType(source, R.id.switch_kiosk_pin, "field 'switch_kiosk_pin'", Switch.class);
    target.switch_qr_code = Utils.findRequiredViewAsType(source, R.id.switch_qr_code, "field 'switch_qr_code'", Switch.class);
    target.switchSignature = Utils.findRequiredViewAsType(source, R.id.switch_signature, "field 'switchSignature'", Switch.class);
    target.switch_checkin_form = Utils.findRequiredViewAsType(source, R.id.switch_checkin_form, "field 'switch_checkin_form'", Switch.class);
    target.switch_lock = Utils.findRequiredViewAsType(source, R.id.switch_lock, "field 'switch_lock'", Switch.class);
    View view = Utils.findRequiredView(source, R.id.btn_update_schools_settings, "field 'btn_update_schools_settings' and method 'home'");
    target.btn_update_schools_settings = Utils.castView(view, R.id.btn_update_schools_settings, "field 'btn_update_schools_settings'", Button.class);
    view7f0a00b2 = view;
    // The debouncing listener ignores repeated clicks that arrive before it resets, so a quick
    // double tap calls home() once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home();
      }
    });
    target.card_checkin_form = Utils.findRequiredViewAsType(source, R.id.card_checkin_form, "field 'card_checkin_form'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SchoolSettingsFragment target = this.target;
    // A second unbind throws, since the target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.switch_kiosk_pin = null;
    target.switch_qr_code = null;
    target.switchSignature = null;
    target.switch_checkin_form = null;
    target.switch_lock = null;
    target.btn_update_schools_settings = null;
    target.card_checkin_form = null;

    view7f0a00b2.setOnClickListener(null);
    view7f0a00b2 = null;
  }
}
