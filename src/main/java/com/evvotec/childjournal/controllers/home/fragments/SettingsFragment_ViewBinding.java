/*
 * Sets the fields of SettingsFragment to views looked up by id in the given source view: three
 * notification switches, the sign-out and upgrade buttons, the daycare-switch layouts, and the
 * class-name, label and subscription views. unbind sets every one of those fields back to null and
 * detaches the target. Each lookup is a required one, so a missing id or a view of the wrong type
 * fails during construction instead of leaving a null field.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SettingsFragment_ViewBinding implements Unbinder {
  private SettingsFragment target;

  @UiThread
  public SettingsFragment_ViewBinding(SettingsFragment target, View source) {
    this.target = target;

    target.mSwitchAnnouncements = Utils.findRequiredViewAsType(source, R.id.switch_announcements, "field 'mSwitchAnnouncements'", Switch.class);
    target.mSwitchMessages = Utils.findRequiredViewAsType(source, R.id.switch_messages, "field 'mSwitchMessages'", Switch.class);
    target.mSwitchActivities = Utils.findRequiredViewAsType(source, R.id.switch_activities, "field 'mSwitchActivities'", Switch.class);
    target.mBtnSignOut = Utils.findRequiredViewAsType(source, R.id.btn_log_out, "field 'mBtnSignOut'", Button.class);
    target.mBtnUpgrade = Utils.findRequiredViewAsType(source, R.id.btn_upgrade, "field 'mBtnUpgrade'", Button.class);
    target.llSwitchDaycare = Utils.findRequiredViewAsType(source, R.id.ll_switch_daycare, "field 'llSwitchDaycare'", LinearLayout.class);
    target.rlSwitchDaycare = Utils.findRequiredViewAsType(source, R.id.rl_switch_daycare, "field 'rlSwitchDaycare'", RelativeLayout.class);
    target.txtClassName = Utils.findRequiredViewAsType(source, R.id.txt_class_name, "field 'txtClassName'", TextView.class);
    target.txtLable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txtLable'", TextView.class);
    target.rlSubscription = Utils.findRequiredViewAsType(source, R.id.rl_subscription, "field 'rlSubscription'", RelativeLayout.class);
    target.txtSubscription = Utils.findRequiredViewAsType(source, R.id.txt_subscription, "field 'txtSubscription'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Reads the target into a local before clearing it, so the fields can still be nulled after
    // the binding drops its reference.
    SettingsFragment target = this.target;
    // A second unbind finds a null target and throws instead of clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The views are released so the fragment does not keep stale views after its layout is gone.
    target.mSwitchAnnouncements = null;
    target.mSwitchMessages = null;
    target.mSwitchActivities = null;
    target.mBtnSignOut = null;
    target.mBtnUpgrade = null;
    target.llSwitchDaycare = null;
    target.rlSwitchDaycare = null;
    target.txtClassName = null;
    target.txtLable = null;
    target.rlSubscription = null;
    target.txtSubscription = null;
  }
}
