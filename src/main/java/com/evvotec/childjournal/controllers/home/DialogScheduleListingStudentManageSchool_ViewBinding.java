/*
 * Connects DialogScheduleListingStudentManageSchool to its layout. The constructor finds the
 * required no-data text and schedule list in the root view, assigns them to the target, and sends
 * clicks on img_close through a debouncing listener to target.onClick. unbind clears those fields
 * and the listener, and may run only once.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogScheduleListingStudentManageSchool_ViewBinding implements Unbinder {
  private DialogScheduleListingStudentManageSchool target;

  /**
   * Held so unbind can remove the click listener from the close view.
   */
  private View view7f0a0201;

  @UiThread
  public DialogScheduleListingStudentManageSchool_ViewBinding(
      final DialogScheduleListingStudentManageSchool target, View source) {
    this.target = target;

    View view;
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.img_close, "method 'onClick'");
    view7f0a0201 = view;
    // Rapid repeated taps on close are filtered before target.onClick runs, so dismiss is not
    // called twice by a double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogScheduleListingStudentManageSchool target = this.target;
    // target is nulled on the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    view7f0a0201.setOnClickListener(null);
    view7f0a0201 = null;
  }
}
