/*
 * Binds the food-listing dialog. The constructor fills seven view fields of the target and
 * attaches a debounced click listener to each of four action views. All four listeners forward the
 * tapped view to target.onClick, which must tell them apart by the view's id. The four action
 * views are also held here because the target has no fields for them, so unbind can remove their
 * listeners after nulling the target's fields.
 */
package com.evvotec.childjournal.controllers.home.fragments;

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

public class DialogFoodListingActvity_ViewBinding implements Unbinder {
  private DialogFoodListingActvity target;

  /**
   * Kept only so unbind can detach this view's listener; the other three View fields below play
   * the same role for their views.
   */
  private View todaysTxtDone;

  private View txtDone;

  private View imgAddFoodItem;

  private View imgDelete;

  @UiThread
  public DialogFoodListingActvity_ViewBinding(final DialogFoodListingActvity target,
      View source) {
    this.target = target;

    View view;
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    target.todays_layout = Utils.findRequiredViewAsType(source, R.id.todays_layout, "field 'todays_layout'", LinearLayout.class);
    target.items_layout = Utils.findRequiredViewAsType(source, R.id.items_layout, "field 'items_layout'", LinearLayout.class);
    target.item_search_layout = Utils.findRequiredViewAsType(source, R.id.item_search_layout, "field 'item_search_layout'", LinearLayout.class);
    // The quoted text names the method that needs this view and is used in the error raised if the
    // id is missing from source.
    view = Utils.findRequiredView(source, R.id.todays_txt_done, "method 'onClick'");
    todaysTxtDone = view;
    // The debounced listener ignores a tap that follows another before the main thread's next
    // pass, and this holds across all debounced views, not only this one.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    txtDone = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_add_food_item, "method 'onClick'");
    imgAddFoodItem = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_delete, "method 'onClick'");
    imgDelete = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Must run once, after the dialog's views are no longer needed; a second call throws before
   * touching any view.
   */
  @Override
  @CallSuper
  public void unbind() {
    DialogFoodListingActvity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;
    target.edtSearch = null;
    target.imgCross = null;
    target.todays_layout = null;
    target.items_layout = null;
    target.item_search_layout = null;

    // Removing the listeners matters because each one captures target, so leaving them would keep
    // the dialog reachable from its views.
    todaysTxtDone.setOnClickListener(null);
    todaysTxtDone = null;
    txtDone.setOnClickListener(null);
    txtDone = null;
    imgAddFoodItem.setOnClickListener(null);
    imgAddFoodItem = null;
    imgDelete.setOnClickListener(null);
    imgDelete = null;
  }
}
