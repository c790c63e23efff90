/*
 * Fills the fragment's empty-state label and add button from the inflated view and nulls them on
 * unbind. A missing or mistyped view makes binding fail immediately.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AttendanceClassesFragment_ViewBinding implements Unbinder {
  private AttendanceClassesFragment target;

  @UiThread
  public AttendanceClassesFragment_ViewBinding(AttendanceClassesFragment target, View source) {
    this.target = target;

    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.btnAddActivity = Utils.findRequiredViewAsType(source, R.id.btn_add_activity, "field 'btnAddActivity'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendanceClassesFragment target = this.target;
    // Only one unbind is allowed per binding; a second call finds target cleared and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtNoData = null;
    target.btnAddActivity = null;
  }
}
