/*
 * Binds StudentActivitiesTeacherFragment's activity list and activity_filter text view, using the
 * same ids as the student activities binding, so both layouts must carry rv_activities and
 * activity_filter. unbind nulls both fields once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentActivitiesTeacherFragment_ViewBinding implements Unbinder {
  private StudentActivitiesTeacherFragment target;

  @UiThread
  public StudentActivitiesTeacherFragment_ViewBinding(StudentActivitiesTeacherFragment target,
      View source) {
    this.target = target;

    target.mRvActivities = Utils.findRequiredViewAsType(source, R.id.rv_activities, "field 'mRvActivities'", RecyclerView.class);
    target.activity_filter = Utils.findRequiredViewAsType(source, R.id.activity_filter, "field 'activity_filter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentActivitiesTeacherFragment target = this.target;
    // Only the first unbind finds a target, and any later call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRvActivities = null;
    target.activity_filter = null;
  }
}
