/*
 * Finds the RecyclerView with id rv_users in a MessageToFragment's view, stores it in the
 * fragment's mRvUsers field, and clears that field again on unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class MessageToFragment_ViewBinding implements Unbinder {
  private MessageToFragment target;

  @UiThread
  public MessageToFragment_ViewBinding(MessageToFragment target, View source) {
    this.target = target;

    target.mRvUsers = Utils.findRequiredViewAsType(source, R.id.rv_users, "field 'mRvUsers'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MessageToFragment target = this.target;
    // Unbinding twice throws, because the first call sets target to null, so each binding must be
    // paired with exactly one unbind.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvUsers = null;
  }
}
