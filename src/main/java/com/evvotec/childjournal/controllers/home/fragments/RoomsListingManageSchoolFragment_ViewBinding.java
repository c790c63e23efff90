/*
 * Binds the fragment's no-data image and text views from the inflated layout and clears them again
 * on unbind. The constructor fails if either id is missing or has the wrong view type.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class RoomsListingManageSchoolFragment_ViewBinding implements Unbinder {
  private RoomsListingManageSchoolFragment target;

  @UiThread
  public RoomsListingManageSchoolFragment_ViewBinding(RoomsListingManageSchoolFragment target,
      View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
  }

  /**
   * Works once per binding: target is cleared first, so a second call throws
   * IllegalStateException.
   */
  @Override
  @CallSuper
  public void unbind() {
    RoomsListingManageSchoolFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
  }
}
