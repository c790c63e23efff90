/*
 * Binds the seven fields of SelectStartEndFragment that ButterKnife manages and later clears them.
 * The constructor finds each view by id in the inflated layout. unbind() nulls those fields and
 * detaches the fragment.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class SelectStartEndFragment_ViewBinding implements Unbinder {
  private SelectStartEndFragment target;

  @UiThread
  public SelectStartEndFragment_ViewBinding(SelectStartEndFragment target, View source) {
    this.target = target;

    target.llStart = Utils.findRequiredViewAsType(source, R.id.ll_start, "field 'llStart'", LinearLayout.class);
    target.llStop = Utils.findRequiredViewAsType(source, R.id.ll_stop, "field 'llStop'", LinearLayout.class);
    target.tvStart = Utils.findRequiredViewAsType(source, R.id.tv_start, "field 'tvStart'", TextView.class);
    target.tvStop = Utils.findRequiredViewAsType(source, R.id.tv_stop, "field 'tvStop'", TextView.class);
    target.mTextViewCaption = Utils.findRequiredViewAsType(source, R.id.text_view_caption, "field 'mTextViewCaption'", TextView.class);
    target.tvAbsent = Utils.findRequiredViewAsType(source, R.id.tv_absent, "field 'tvAbsent'", TextView.class);
    target.llAbsent = Utils.findRequiredViewAsType(source, R.id.ll_absent, "field 'llAbsent'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SelectStartEndFragment target = this.target;
    // The target is nulled first, so a repeated unbind() hits the check above and throws instead
    // of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llStart = null;
    target.llStop = null;
    target.tvStart = null;
    target.tvStop = null;
    target.mTextViewCaption = null;
    target.tvAbsent = null;
    target.llAbsent = null;
  }
}
