/*
 * Connects the dialog's four annotated view fields to the inflated layout and routes clicks on the
 * delete and cancel buttons to its onClick method. Each click passes through a debouncing
 * listener. unbind reverses this wiring once.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogDeleteFoodListing_ViewBinding implements Unbinder {
  private DialogDeleteFoodListing target;

  private View btnDeleteFoodItemView;

  private View txtCancelView;

  @UiThread
  public DialogDeleteFoodListing_ViewBinding(final DialogDeleteFoodListing target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is absent from the layout or the view has a different type.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_delete_food_item, "method 'onClick'");
    btnDeleteFoodItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_cancel, "method 'onClick'");
    txtCancelView = view;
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
    DialogDeleteFoodListing target = this.target;
    // A second unbind throws, because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;
    target.edtSearch = null;
    target.imgCross = null;

    // Detaching both click listeners stops them from keeping the dialog reachable through the
    // views.
    btnDeleteFoodItemView.setOnClickListener(null);
    btnDeleteFoodItemView = null;
    txtCancelView.setOnClickListener(null);
    txtCancelView = null;
  }
}
