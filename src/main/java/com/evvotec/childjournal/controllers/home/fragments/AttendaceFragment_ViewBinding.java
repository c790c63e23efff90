/*
 * Copies the fragment's status label and tap image out of the inflated view into its fields, and
 * clears them on unbind. Binding fails if either id is missing or has the wrong type.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AttendaceFragment_ViewBinding implements Unbinder {
  private AttendaceFragment target;

  @UiThread
  public AttendaceFragment_ViewBinding(AttendaceFragment target, View source) {
    this.target = target;

    target.txtCheckStatus = Utils.findRequiredViewAsType(source, R.id.txt_check_status, "field 'txtCheckStatus'", TextView.class);
    target.imgCheckStatus = Utils.findRequiredViewAsType(source, R.id.img_check_status, "field 'imgCheckStatus'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AttendaceFragment target = this.target;
    // Clearing target first makes a second unbind throw instead of silently nulling the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtCheckStatus = null;
    target.imgCheckStatus = null;
  }
}
