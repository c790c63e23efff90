/*
 * Wires the dialog's annotated view fields and Done click handler to views found by id in the
 * inflated layout. The constructor fills textNoData and rvCategoryList and sends clicks on
 * txt_done to target.onClick; a missing id or wrong view type makes the lookup throw. unbind
 * clears those fields and the click listener, and a second unbind throws IllegalStateException.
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

public class DialogTeachersListingAddAnouncement_ViewBinding implements Unbinder {
  private DialogTeachersListingAddAnouncement target;

  private View txtDoneView;

  @UiThread
  public DialogTeachersListingAddAnouncement_ViewBinding(final DialogTeachersListingAddAnouncement target,
                                                         View source) {
    this.target = target;

    View view;
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    txtDoneView = view;
    // The debouncing listener drops a click that closely follows another, so a quick double tap on
    // Done calls onClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onClick(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogTeachersListingAddAnouncement target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes any later unbind fail at the null check above.
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    txtDoneView.setOnClickListener(null);
    txtDoneView = null;
  }
}
