/*
 * Connects DialogRoomsListingShareFragment to its layout. The constructor finds the required
 * no-data text and room list in the given root view, assigns them to the target's fields, and
 * routes clicks on txt_done to target.onClick. unbind undoes this and may run only once.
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

public class DialogRoomsListingShareFragment_ViewBinding implements Unbinder {
  private DialogRoomsListingShareFragment target;

  /**
   * Kept so unbind can detach the click listener from the Done view.
   */
  private View view7f0a04b7;

  @UiThread
  public DialogRoomsListingShareFragment_ViewBinding(
      final DialogRoomsListingShareFragment target, View source) {
    this.target = target;

    View view;
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    view7f0a04b7 = view;
    // DebouncingOnClickListener filters rapid repeated clicks before calling target.onClick, so a
    // quick double tap does not run Done twice.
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
    DialogRoomsListingShareFragment target = this.target;
    // target is nulled by the first unbind, so a second call throws IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    view7f0a04b7.setOnClickListener(null);
    view7f0a04b7 = null;
  }
}
