/*
 * Binds OfflinePaymentStudentsFragment's no-data image and text, its student search field and its
 * cross image by id from the source view, and unbind releases all four. Every lookup is required,
 * so a layout that lacks one of these ids fails when binding rather than later, when the field is
 * used.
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

public class OfflinePaymentStudentsFragment_ViewBinding implements Unbinder {
  private OfflinePaymentStudentsFragment target;

  @UiThread
  public OfflinePaymentStudentsFragment_ViewBinding(OfflinePaymentStudentsFragment target,
      View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search_student, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    OfflinePaymentStudentsFragment target = this.target;
    // Clearing target first makes any repeated unbind throw rather than silently null the fields
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
    target.edtSearch = null;
    target.imgCross = null;
  }
}
