/*
 * ButterKnife view binding for RoomsForAnnouncementListingFragment: the constructor assigns the
 * required no-data image and add-activity button from the source view, and unbind clears them.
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

public class RoomsForAnnouncementListingFragment_ViewBinding implements Unbinder {
  private RoomsForAnnouncementListingFragment target;

  @UiThread
  public RoomsForAnnouncementListingFragment_ViewBinding(RoomsForAnnouncementListingFragment target,
      View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.btnAddActivity = Utils.findRequiredViewAsType(source, R.id.btn_add_activity, "field 'btnAddActivity'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    RoomsForAnnouncementListingFragment target = this.target;
    // A second unbind call throws because target is cleared on the first one.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.btnAddActivity = null;
  }
}
