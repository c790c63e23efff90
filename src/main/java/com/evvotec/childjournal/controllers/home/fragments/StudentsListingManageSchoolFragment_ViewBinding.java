/*
 * Connects the img_no_data image, the txt_no_data text, the student search field and the img_cross
 * image of StudentsListingManageSchoolFragment to views found by id under a root view, and nulls
 * those fields on unbind.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentsListingManageSchoolFragment_ViewBinding implements Unbinder {
  private StudentsListingManageSchoolFragment target;

  @UiThread
  public StudentsListingManageSchoolFragment_ViewBinding(StudentsListingManageSchoolFragment target, View source) {
    this.target = target;

    // Each lookup fails if a view with that id is missing or has another type, so the layout must
    // contain all four views.
    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search_student, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    StudentsListingManageSchoolFragment target = this.target;
    // Unbinding twice throws an IllegalStateException; the target is cleared before its fields so
    // this binding no longer references the fragment.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
    target.edtSearch = null;
    target.imgCross = null;
  }
}
