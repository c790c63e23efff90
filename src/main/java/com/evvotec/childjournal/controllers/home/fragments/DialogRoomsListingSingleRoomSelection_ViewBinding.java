/*
 * Binds the single-room dialog's empty-state text and room list to its fields, and routes taps on
 * the done view through a debounced listener to its onClick. unbind nulls both fields and detaches
 * that listener, throwing if it is called a second time.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogRoomsListingSingleRoomSelection_ViewBinding implements Unbinder {
  private DialogRoomsListingSingleRoomSelection target;

  /**
   * Held because the dialog has no field for the done view, so unbind needs it to remove the click
   * listener.
   */
  private View txtDone;

  @UiThread
  public DialogRoomsListingSingleRoomSelection_ViewBinding(
      final DialogRoomsListingSingleRoomSelection target, View source) {
    this.target = target;

    View view;
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    txtDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // onClick switches on the view's id, so this tap is handled as the done action.
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogRoomsListingSingleRoomSelection target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;

    // Detaching the listener drops its hold on the dialog, which the anonymous class captures as
    // target.
    txtDone.setOnClickListener(null);
    txtDone = null;
  }
}
