/*
 * Attaches ReportIssueFragment's four view fields to views found by id in an inflated layout, and
 * clears them in unbind(). The constructor fails at once on a missing or wrongly typed view.
 * unbind() sets each field to null and may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ReportIssueFragment_ViewBinding implements Unbinder {
  private ReportIssueFragment target;

  @UiThread
  public ReportIssueFragment_ViewBinding(ReportIssueFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the expected class.
    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'mEdtName'", EditText.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'mEdtEmail'", EditText.class);
    target.mEdtMessage = Utils.findRequiredViewAsType(source, R.id.edt_message, "field 'mEdtMessage'", EditText.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'mBtnSend'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReportIssueFragment target = this.target;
    // Clearing target before the fields makes any later unbind() throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtName = null;
    target.mEdtEmail = null;
    target.mEdtMessage = null;
    target.mBtnSend = null;
  }
}
