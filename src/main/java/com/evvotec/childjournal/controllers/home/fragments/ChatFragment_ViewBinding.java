/*
 * Assigns ChatFragment's send button, message input and message list from the inflated view and
 * clears all three in unbind.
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

public class ChatFragment_ViewBinding implements Unbinder {
  private ChatFragment target;

  @UiThread
  public ChatFragment_ViewBinding(ChatFragment target, View source) {
    this.target = target;

    target.mBtnSendMessage = Utils.findRequiredViewAsType(source, R.id.btn_send_message, "field 'mBtnSendMessage'", Button.class);
    target.mEdtMessage = Utils.findRequiredViewAsType(source, R.id.edt_enter_message, "field 'mEdtMessage'", EditText.class);
    target.mRvMessages = Utils.findRequiredViewAsType(source, R.id.rv_messages, "field 'mRvMessages'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChatFragment target = this.target;
    // Guards against a second unbind after the fields are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSendMessage = null;
    target.mEdtMessage = null;
    target.mRvMessages = null;
  }
}
