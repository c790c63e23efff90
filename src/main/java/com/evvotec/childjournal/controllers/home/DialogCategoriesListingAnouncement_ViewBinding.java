/*
 * Connects the dialog's fields and its Done click to views in its layout for ButterKnife: the
 * constructor looks up the required views, failing when any is missing, and unbind releases them.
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

public class DialogCategoriesListingAnouncement_ViewBinding implements Unbinder {
  private DialogCategoriesListingAnouncement target;

  private View txtDoneView;

  @UiThread
  public DialogCategoriesListingAnouncement_ViewBinding(
      final DialogCategoriesListingAnouncement target, View source) {
    this.target = target;

    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    View view;
    // The Done view is kept so unbind can detach its listener; the debouncing listener drops rapid
    // repeat taps before forwarding to the dialog's onClick.
    txtDoneView = view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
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
    DialogCategoriesListingAnouncement target = this.target;
    // Clearing target first makes a second unbind call fail with this exception instead of running
    // twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    txtDoneView.setOnClickListener(null);
    txtDoneView = null;
  }
}
