/*
 * Puts the views of a DialogFoodListing layout into that dialog's fields and sends clicks on three
 * controls to its onClick, then undoes all of it in unbind. The constructor looks up every view
 * under the given root and fails if any is missing. unbind clears the dialog's fields, detaches
 * the listeners and may run only once per binding.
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

public class DialogFoodListing_ViewBinding implements Unbinder {
  /**
   * Kept so that unbind can clear the bound fields. unbind sets it to null, which marks the
   * binding as used up.
   */
  private DialogFoodListing target;

  /**
   * The three clickable views are kept only so that unbind can remove their listeners.
   */
  private View txtDone;

  private View imgAddFoodItem;

  private View imgDelete;

  @UiThread
  public DialogFoodListing_ViewBinding(final DialogFoodListing target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing under source or the view is not of the
    // given class. The quoted text names the field in that error.
    target.textNoData = Utils.findRequiredViewAsType(source, R.id.txt_no_data, "field 'textNoData'", TextView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvCategoryList'", RecyclerView.class);
    target.edtSearch = Utils.findRequiredViewAsType(source, R.id.edt_search, "field 'edtSearch'", EditText.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.txt_done, "method 'onClick'");
    txtDone = view;
    // All three controls call the same target.onClick, which tells them apart by the view passed
    // in. The debouncing listener ignores a second click that comes before the main thread
    // re-enables clicks, so a fast double tap reaches onClick once.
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

  @Override
  @CallSuper
  public void unbind() {
    DialogFoodListing target = this.target;
    // A second call throws instead of doing nothing, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textNoData = null;
    target.rvCategoryList = null;
    target.edtSearch = null;
    target.imgCross = null;

    // Each listener is removed before its view reference is dropped, so the view no longer points
    // back to the dialog through the anonymous listener.
    txtDone.setOnClickListener(null);
    txtDone = null;
    imgAddFoodItem.setOnClickListener(null);
    imgAddFoodItem = null;
    imgDelete.setOnClickListener(null);
    imgDelete = null;
  }
}
