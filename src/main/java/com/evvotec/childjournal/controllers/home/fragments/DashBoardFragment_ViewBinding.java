/*
 * Connects the dashboard fragment's empty-state image and add-activity button to their views by
 * id, and clears both references again in unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DashBoardFragment_ViewBinding implements Unbinder {
  private DashBoardFragment target;

  @UiThread
  public DashBoardFragment_ViewBinding(DashBoardFragment target, View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.btnAddActivity = Utils.findRequiredViewAsType(source, R.id.btn_add_activity, "field 'btnAddActivity'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DashBoardFragment target = this.target;
    // unbind may run once per binding; after that, target is null and this line throws
    // IllegalStateException.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping target first lets the check above reject any later call.
    this.target = null;

    target.imgNoData = null;
    target.btnAddActivity = null;
  }
}
