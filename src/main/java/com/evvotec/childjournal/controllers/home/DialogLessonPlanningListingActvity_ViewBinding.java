/*
 * Puts the views of a DialogLessonPlanningListingActvity layout into that screen's fields,
 * including the search row layout, and sends clicks on the done and cancel controls to its single
 * onClick. unbind reverses this and may run only once. After that, the screen's bound fields are
 * null and the two controls have no listener.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogLessonPlanningListingActvity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind. That is how a repeated unbind is detected.
   */
  private DialogLessonPlanningListingActvity target;

  /**
   * The two clickable views are kept only so that unbind can detach their listeners later.
   */
  private View txtDone;

  private View txtCancel;

  @UiThread
  public DialogLessonPlanningListingActvity_ViewBinding(
      final DialogLessonPlanningListingActvity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing under source or has the wrong type. So a layout
    // without any of these views fails here, not later in the screen.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    // The search row container is bound as a LinearLayout, so the layout must declare it as one.
    target.lessons_search_layout = Utils.findRequiredViewAsType(source, R.id.lessons_search_layout, "field 'lessons_search_layout'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    txtDone = view;
    // Done and cancel share target.onClick, which must branch on the view's id. The debouncing
    // listener lets only the first of several fast clicks through.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    txtCancel = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogLessonPlanningListingActvity target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;
    target.edtSearch = null;
    target.imgCross = null;
    target.lessons_search_layout = null;

    // Listeners are cleared before the references are dropped, so the views no longer hold the
    // screen through the anonymous classes.
    txtDone.setOnClickListener(null);
    txtDone = null;
    txtCancel.setOnClickListener(null);
    txtCancel = null;
  }
}
