/*
 * Connects the dialog's textNoData and rvCategoryList fields to views in its inflated layout.
 * Clicks on the done view reach the dialog's onClick through a debouncing listener that ignores
 * rapid repeat taps, and unbind undoes all of this once.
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

public class DialogRoomsListingAddAnouncement_ViewBinding implements Unbinder {
  private DialogRoomsListingAddAnouncement target;

  private View view7f0a04b7;

  @UiThread
  public DialogRoomsListingAddAnouncement_ViewBinding(DialogRoomsListingAddAnouncement target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws when the id is missing from the layout or the view has the wrong type.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    view7f0a04b7 = view;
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
    DialogRoomsListingAddAnouncement target = this.target;
    // A second unbind throws, since target is set to null the first time.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    // Clearing the listener stops the done view from holding a reference to the dialog.
    view7f0a04b7.setOnClickListener(null);
    view7f0a04b7 = null;
  }
}
