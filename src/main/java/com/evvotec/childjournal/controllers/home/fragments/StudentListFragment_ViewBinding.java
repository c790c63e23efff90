/*
 * Binds StudentListFragment's empty-state image and text and its add button, and sends the
 * button's clicks to addActivity(). The button is also kept in btnAddActivityView so unbind can
 * detach the listener, which holds the fragment, before dropping the view.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentListFragment_ViewBinding implements Unbinder {
  private StudentListFragment target;

  private View btnAddActivityView;

  @UiThread
  public StudentListFragment_ViewBinding(final StudentListFragment target, View source) {
    this.target = target;

    View view;
    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    // The description names both the field and the method, so a missing btn_add_activity id
    // reports both uses in the exception.
    view = Utils.findRequiredView(source, R.id.btn_add_activity, "field 'btnAddActivity' and method 'addActivity'");
    target.btnAddActivity = Utils.castView(view, R.id.btn_add_activity, "field 'btnAddActivity'", Button.class);
    btnAddActivityView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // addActivity takes no argument, so the clicked view p0 is not passed on.
        target.addActivity();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
    target.btnAddActivity = null;

    btnAddActivityView.setOnClickListener(null);
    btnAddActivityView = null;
  }
}
