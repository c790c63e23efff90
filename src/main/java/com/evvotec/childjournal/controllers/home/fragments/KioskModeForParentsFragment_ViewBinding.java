/*
 * Connects the fragment's ButterKnife fields to views in its inflated layout and releases them
 * again. The constructor looks up each id in the source view and assigns it; unbind sets every
 * field to null and can run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.evvotec.childjournal.R;

/**
 * Returned by ButterKnife.bind in onCreateView, so the fragment's unbinder field holds this
 * object.
 */
public class KioskModeForParentsFragment_ViewBinding implements Unbinder {
  private KioskModeForParentsFragment target;

  @UiThread
  public KioskModeForParentsFragment_ViewBinding(KioskModeForParentsFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when an id is missing or has the wrong type, so the layout must
    // contain all five views.
    target.llButtonsCheckIn = Utils.findRequiredViewAsType(source, R.id.ll_buttons_check_in, "field 'llButtonsCheckIn'", LinearLayout.class);
    target.txtDaycareName = Utils.findRequiredViewAsType(source, R.id.txt_daycare_name, "field 'txtDaycareName'", TextView.class);
    target.btnCheckIn = Utils.findRequiredViewAsType(source, R.id.btn_check_in, "field 'btnCheckIn'", Button.class);
    target.btnCheckOut = Utils.findRequiredViewAsType(source, R.id.btn_check_out, "field 'btnCheckOut'", Button.class);
    target.checkSegmentedButtonGroup = Utils.findRequiredViewAsType(source, R.id.checkSegmentedButtonGroup, "field 'checkSegmentedButtonGroup'", SegmentedButtonGroup.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    KioskModeForParentsFragment target = this.target;
    // A second call throws, because target was cleared by the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The fields are set to null so that later callbacks in the fragment can detect a destroyed
    // view.
    target.llButtonsCheckIn = null;
    target.txtDaycareName = null;
    target.btnCheckIn = null;
    target.btnCheckOut = null;
    target.checkSegmentedButtonGroup = null;
  }
}
