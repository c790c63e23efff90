/*
 * Binds the no-data text and the selected-students button of
 * SelectStudentForCreateInvoiceFragment, and clears them on unbind.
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

public class SelectStudentForCreateInvoiceFragment_ViewBinding implements Unbinder {
  private SelectStudentForCreateInvoiceFragment target;

  /**
   * Both views are required; a missing id or wrong type throws.
   */
  @UiThread
  public SelectStudentForCreateInvoiceFragment_ViewBinding(
      SelectStudentForCreateInvoiceFragment target, View source) {
    this.target = target;

    target.txt_no_data = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txt_no_data'", TextView.class);
    target.selected_students = Utils.findRequiredViewAsType(source, R.id.selected_students, "field 'selected_students'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStudentForCreateInvoiceFragment target = this.target;
    // A second call throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_no_data = null;
    target.selected_students = null;
  }
}
