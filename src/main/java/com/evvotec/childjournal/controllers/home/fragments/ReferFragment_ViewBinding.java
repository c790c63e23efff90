/*
 * Attaches ReferFragment's five view fields to the views found by id in an inflated layout, and
 * releases them through the Unbinder contract. The constructor resolves each field from the given
 * root view. unbind() sets every field back to null and can succeed only once.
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

public class ReferFragment_ViewBinding implements Unbinder {
  private ReferFragment target;

  @UiThread
  public ReferFragment_ViewBinding(ReferFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if an id is missing or the view has another type, so the
    // layout must contain all five ids.
    target.mEdtName = Utils.findRequiredViewAsType(source, R.id.edt_name, "field 'mEdtName'", EditText.class);
    target.mEdtPhone = Utils.findRequiredViewAsType(source, R.id.edt_phone, "field 'mEdtPhone'", EditText.class);
    target.mEdtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'mEdtEmail'", EditText.class);
    target.mEdtOrganization = Utils.findRequiredViewAsType(source, R.id.edt_organization, "field 'mEdtOrganization'", EditText.class);
    target.mBtnSend = Utils.findRequiredViewAsType(source, R.id.btn_send, "field 'mBtnSend'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ReferFragment target = this.target;
    // target is cleared first, so a second unbind() throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtName = null;
    target.mEdtPhone = null;
    target.mEdtEmail = null;
    target.mEdtOrganization = null;
    target.mBtnSend = null;
  }
}
