/*
 * Assigns StaffChatFragment's send button, message input and message list from the layout under
 * source, and clears them again in unbind. No listeners are attached, so unbind only has to null
 * these three fields.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StaffChatFragment_ViewBinding implements Unbinder {
  private StaffChatFragment target;

  @UiThread
  public StaffChatFragment_ViewBinding(StaffChatFragment target, View source) {
    this.target = target;

    target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.staff_btn_send_message, "field 'mBtnSendMessage'", Button.class);
    target.mEdtMessage = Utils.findRequiredViewAsType(source, R.id.staff_edt_enter_message, "field 'mEdtMessage'", EditText.class);
    target.mRvMessages = Utils.findRequiredViewAsType(source, R.id.staff_rv_messages, "field 'mRvMessages'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StaffChatFragment target = this.target;
    // A second unbind finds target already null and throws, which makes a double release visible
    // instead of silent.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSendMessage = null;
    target.mEdtMessage = null;
    target.mRvMessages = null;
  }
}
