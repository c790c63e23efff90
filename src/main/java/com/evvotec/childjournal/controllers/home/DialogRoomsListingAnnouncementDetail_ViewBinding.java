/*
 * Connects the dialog's fields to views in its inflated layout and routes clicks on the close icon
 * to its onClick method; unbind undoes both.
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

public class DialogRoomsListingAnnouncementDetail_ViewBinding implements Unbinder {
  private DialogRoomsListingAnnouncementDetail target;

  private View imgCrossView;

  @UiThread
  public DialogRoomsListingAnnouncementDetail_ViewBinding(
      DialogRoomsListingAnnouncementDetail target, View source) {
    this.target = target;

    // Each lookup throws if the layout lacks the id or the view has another type; the quoted text
    // names the field in that error.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.img_cross, "method 'onClick'");
    imgCrossView = view;
    // The debouncing listener drops clicks that arrive right after one already handled, so a
    // double tap dismisses only once.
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
    DialogRoomsListingAnnouncementDetail target = this.target;
    // A second unbind call fails here, since the first one clears the target reference.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    // Detaching the listener drops the icon's reference to the dialog.
    imgCrossView.setOnClickListener(null);
    imgCrossView = null;
  }
}
