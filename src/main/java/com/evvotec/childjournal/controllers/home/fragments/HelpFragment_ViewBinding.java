/*
 * Connects HelpFragment's five CardView fields to the views with matching ids under a given root,
 * and later clears them. The constructor looks up each id as a required CardView and stores it on
 * the target. unbind nulls the same fields and forgets the target.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class HelpFragment_ViewBinding implements Unbinder {
  private HelpFragment target;

  @UiThread
  public HelpFragment_ViewBinding(HelpFragment target, View source) {
    this.target = target;

    target.mCvFaqs = Utils.findRequiredViewAsType(source, R.id.cv_faqs, "field 'mCvFaqs'", CardView.class);
    target.mCvVideos = Utils.findRequiredViewAsType(source, R.id.cv_videos, "field 'mCvVideos'", CardView.class);
    target.mCvReportIssue = Utils.findRequiredViewAsType(source, R.id.cv_report_issue, "field 'mCvReportIssue'", CardView.class);
    target.mCvReferFriend = Utils.findRequiredViewAsType(source, R.id.cv_refer_friend, "field 'mCvReferFriend'", CardView.class);
    target.mCvAbout = Utils.findRequiredViewAsType(source, R.id.cv_about, "field 'mCvAbout'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HelpFragment target = this.target;
    // A null target means unbind already ran. This makes each binding single-use, so a second
    // unbind throws instead of silently clearing again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mCvFaqs = null;
    target.mCvVideos = null;
    target.mCvReportIssue = null;
    target.mCvReferFriend = null;
    target.mCvAbout = null;
  }
}
