/*
 * Binds the rv_users view from the inflated layout into the fragment's mRvUsers field, and unbind
 * sets that field back to null.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class TeachersListFragment_ViewBinding implements Unbinder {
  private TeachersListFragment target;

  @UiThread
  public TeachersListFragment_ViewBinding(TeachersListFragment target, View source) {
    this.target = target;

    target.mRvUsers = Utils.findRequiredViewAsType(source, R.id.rv_users, "field 'mRvUsers'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachersListFragment target = this.target;
    // unbind works once; a second call throws, because the target reference has already been
    // cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvUsers = null;
  }
}
