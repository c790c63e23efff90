/*
 * Binds the FAQ fragment's one expandable list field to R.id.elv_answers in the given view, and
 * clears that field again when unbind is called.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ExpandableListView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ExpandQAFragment_ViewBinding implements Unbinder {
  private ExpandQAFragment target;

  @UiThread
  public ExpandQAFragment_ViewBinding(ExpandQAFragment target, View source) {
    this.target = target;

    // Required lookup: a layout without elv_answers, or with a different view type there, fails at
    // bind time with the field name.
    target.mElvAnswers = Utils.findRequiredViewAsType(source, R.id.elv_answers, "field 'mElvAnswers'", ExpandableListView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExpandQAFragment target = this.target;
    // A second unbind throws, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mElvAnswers = null;
  }
}
