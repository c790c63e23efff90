/*
 * Binds four StudentActivitiesFragment fields to views under source: an activity list, a teacher
 * info container, a generate button and the activity_filter text view. unbind nulls them again.
 * Every lookup is required, so a layout lacking one of these ids makes the constructor throw,
 * leaving any fields assigned before it set.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentActivitiesFragment_ViewBinding implements Unbinder {
  private StudentActivitiesFragment target;

  @UiThread
  public StudentActivitiesFragment_ViewBinding(StudentActivitiesFragment target, View source) {
    this.target = target;

    target.mRvActivities = Utils.findRequiredViewAsType(source, R.id.rv_activities, "field 'mRvActivities'", RecyclerView.class);
    target.mLlTeacherInfo = Utils.findRequiredViewAsType(source, R.id.ll_teacher_info, "field 'mLlTeacherInfo'", LinearLayout.class);
    target.mBtnGenerate = Utils.findRequiredViewAsType(source, R.id.btn_generate, "field 'mBtnGenerate'", Button.class);
    target.activity_filter = Utils.findRequiredViewAsType(source, R.id.activity_filter, "field 'activity_filter'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentActivitiesFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing this.target before the fields means any later unbind hits the null check and
    // throws.
    this.target = null;

    target.mRvActivities = null;
    target.mLlTeacherInfo = null;
    target.mBtnGenerate = null;
    target.activity_filter = null;
  }
}
