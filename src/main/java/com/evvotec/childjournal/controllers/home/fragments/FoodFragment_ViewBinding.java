/*
 * Binds twelve views of FoodFragment's layout to its fields by id and type, and unbind sets them
 * all back to null. No listeners are attached here, so any click handling for these views has to
 * be wired inside FoodFragment. Every lookup is required: a missing id, or a view of a different
 * type, throws while binding, so the layout and the field types must change together.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class FoodFragment_ViewBinding implements Unbinder {
  private FoodFragment target;

  /**
   * Must run on the main thread after inflation; the fragment's fields stay set until unbind is
   * called.
   */
  @UiThread
  public FoodFragment_ViewBinding(FoodFragment target, View source) {
    this.target = target;

    target.edtFoodMessage = Utils.findRequiredViewAsType(source, R.id.edt_food_message, "field 'edtFoodMessage'", EditText.class);
    target.btnSaveFood = Utils.findRequiredViewAsType(source, R.id.btn_save_food, "field 'btnSaveFood'", Button.class);
    target.mRvQuantityList = Utils.findRequiredViewAsType(source, R.id.rv_quantity_list, "field 'mRvQuantityList'", RecyclerView.class);
    target.spQuantity = Utils.findRequiredViewAsType(source, R.id.sp_quantity, "field 'spQuantity'", Spinner.class);
    target.spCategory = Utils.findRequiredViewAsType(source, R.id.sp_category, "field 'spCategory'", Spinner.class);
    target.mTxtTimeData = Utils.findRequiredViewAsType(source, R.id.txt_time_data, "field 'mTxtTimeData'", TextView.class);
    target.lltime = Utils.findRequiredViewAsType(source, R.id.ll_time, "field 'lltime'", LinearLayout.class);
    target.imgFood = Utils.findRequiredViewAsType(source, R.id.img_food, "field 'imgFood'", ImageView.class);
    // The GridViews and the two spinners, each with its wrapping RelativeLayout, are all bound
    // regardless of which of them the fragment makes visible.
    target.mealType = Utils.findRequiredViewAsType(source, R.id.mealType, "field 'mealType'", GridView.class);
    target.quantity = Utils.findRequiredViewAsType(source, R.id.quantity, "field 'quantity'", GridView.class);
    target.sp_category_layout = Utils.findRequiredViewAsType(source, R.id.sp_category_layout, "field 'sp_category_layout'", RelativeLayout.class);
    target.sp_quantity_layout = Utils.findRequiredViewAsType(source, R.id.sp_quantity_layout, "field 'sp_quantity_layout'", RelativeLayout.class);
  }

  /**
   * Clears target first so that a second call throws, then nulls every field so the fragment no
   * longer holds the discarded view tree.
   */
  @Override
  @CallSuper
  public void unbind() {
    FoodFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFoodMessage = null;
    target.btnSaveFood = null;
    target.mRvQuantityList = null;
    target.spQuantity = null;
    target.spCategory = null;
    target.mTxtTimeData = null;
    target.lltime = null;
    target.imgFood = null;
    target.mealType = null;
    target.quantity = null;
    target.sp_category_layout = null;
    target.sp_quantity_layout = null;
  }
}
