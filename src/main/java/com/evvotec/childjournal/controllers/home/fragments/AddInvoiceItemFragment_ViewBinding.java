/*
 * Binds the fragment's annotated view fields: the constructor looks up each view ID in source and
 * assigns it with the expected type, and unbind sets every one of those fields back to null. Each
 * lookup is required, so a missing view or wrong type fails while binding instead of leaving a
 * null field.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class AddInvoiceItemFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; set to null on unbind to mark the bindings as cleared.
   */
  private AddInvoiceItemFragment target;

  @UiThread
  public AddInvoiceItemFragment_ViewBinding(AddInvoiceItemFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails with an exception naming the quoted field when the ID is absent
    // from source or the view has another type.
    target.select_fee_type = Utils.findRequiredViewAsType(source, R.id.select_fee_type, "field 'select_fee_type'", Spinner.class);
    target.fee_type = Utils.findRequiredViewAsType(source, R.id.fee_type, "field 'fee_type'", GridView.class);
    target.edt_notes = Utils.findRequiredViewAsType(source, R.id.edt_notes, "field 'edt_notes'", EditText.class);
    target.edt_amount = Utils.findRequiredViewAsType(source, R.id.edt_amount, "field 'edt_amount'", EditText.class);
    target.currencyTextView = Utils.findRequiredViewAsType(source, R.id.currencyTextView, "field 'currencyTextView'", TextView.class);
    target.save_item = Utils.findRequiredViewAsType(source, R.id.save_item, "field 'save_item'", Button.class);
    target.select_siblings_layout = Utils.findRequiredViewAsType(source, R.id.select_siblings_layout, "field 'select_siblings_layout'", LinearLayout.class);
    target.imgStudent = Utils.findRequiredViewAsType(source, R.id.img_student, "field 'imgStudent'", ImageView.class);
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddInvoiceItemFragment target = this.target;
    // Clearing target before the fields means a second unbind call reaches this check and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.select_fee_type = null;
    target.fee_type = null;
    target.edt_notes = null;
    target.edt_amount = null;
    target.currencyTextView = null;
    target.save_item = null;
    target.select_siblings_layout = null;
    target.imgStudent = null;
    target.rvCategoryList = null;
  }
}
