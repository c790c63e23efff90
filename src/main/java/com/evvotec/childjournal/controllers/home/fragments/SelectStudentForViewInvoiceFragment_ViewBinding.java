/*
 * Sets the fragment's txt_no_data field to the required TextView from the given source view, and
 * clears it on unbind. One binding object can be unbound only once; a second call throws
 * IllegalStateException.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SelectStudentForViewInvoiceFragment_ViewBinding implements Unbinder {
  private SelectStudentForViewInvoiceFragment target;

  @UiThread
  public SelectStudentForViewInvoiceFragment_ViewBinding(SelectStudentForViewInvoiceFragment target,
      View source) {
    this.target = target;

    target.txt_no_data = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txt_no_data'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStudentForViewInvoiceFragment target = this.target;
    // A null target means unbind already ran; the field is then set to null so later calls fail
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_no_data = null;
  }
}
