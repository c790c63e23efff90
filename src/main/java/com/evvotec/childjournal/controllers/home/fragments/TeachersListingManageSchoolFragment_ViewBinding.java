/*
 * Binds the fragment's imgNoData field to the img_no_data view, throwing if that view is missing
 * or not an ImageView. unbind clears both the field and the stored fragment.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class TeachersListingManageSchoolFragment_ViewBinding implements Unbinder {
  private TeachersListingManageSchoolFragment target;

  @UiThread
  public TeachersListingManageSchoolFragment_ViewBinding(TeachersListingManageSchoolFragment target,
      View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    TeachersListingManageSchoolFragment target = this.target;
    // Because target is set to null below, a second unbind throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
  }
}
