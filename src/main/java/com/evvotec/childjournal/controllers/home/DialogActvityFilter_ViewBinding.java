/*
 * Looks up the filter dialog's three views by id in the given root view and stores them in the
 * dialog's fields. unbind later clears those fields and can run only once.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogActvityFilter_ViewBinding implements Unbinder {
  private DialogActvityFilter target;

  @UiThread
  public DialogActvityFilter_ViewBinding(DialogActvityFilter target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // field name appears in that error.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", ListView.class);
    target.txt_done = Utils.findRequiredViewAsType(source, R.id.txt_done, "field 'txt_done'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogActvityFilter target = this.target;
    // A second unbind throws, because target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;
    target.txt_done = null;
  }
}
