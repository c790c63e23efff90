/*
 * Fills and clears the fragment's txt_no_invoice field from a given view hierarchy: the
 * constructor looks the label up by id, and unbind sets it to null.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SavedInvoicesFragment_ViewBinding implements Unbinder {
  private SavedInvoicesFragment target;

  @UiThread
  public SavedInvoicesFragment_ViewBinding(SavedInvoicesFragment target, View source) {
    this.target = target;

    target.txt_no_invoice = Utils.findRequiredViewAsType(source, R.id.txt_no_invoice, "field 'txt_no_invoice'", TextView.class);
  }

  /**
   * Drops the target reference before clearing the field, so a second call finds it null and
   * throws.
   */
  @Override
  @CallSuper
  public void unbind() {
    SavedInvoicesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_no_invoice = null;
  }
}
