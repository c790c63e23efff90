/*
 * Connects the two no-data views of MyFamilyParentsListFragment. The constructor finds each
 * required id in the source view and assigns it to the fragment's field, and unbind sets those
 * fields back to null.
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

public class MyFamilyParentsListFragment_ViewBinding implements Unbinder {
  private MyFamilyParentsListFragment target;

  @UiThread
  public MyFamilyParentsListFragment_ViewBinding(MyFamilyParentsListFragment target, View source) {
    this.target = target;

    target.imgNoData = Utils.findRequiredViewAsType(source, R.id.img_no_data, "field 'imgNoData'", ImageView.class);
    target.txtNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'txtNoData'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MyFamilyParentsListFragment target = this.target;
    // Because target is cleared on the first call, a second unbind throws instead of running
    // again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgNoData = null;
    target.txtNoData = null;
  }
}
