/*
 * Connects CreateInvoiceFragment's view fields to the views of an inflated layout and releases
 * them again. The constructor resolves sixteen ids against source and assigns each to its field,
 * and unbind clears the same sixteen fields in the same order. A field added to one list needs the
 * matching entry in the other, or it is either never set or never released.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class CreateInvoiceFragment_ViewBinding implements Unbinder {
  private CreateInvoiceFragment target;

  @UiThread
  public CreateInvoiceFragment_ViewBinding(CreateInvoiceFragment target, View source) {
    this.target = target;

    // Date inputs are bound as EditText, totals, counts and the student selector as TextView, and
    // groups as LinearLayout; each lookup throws if the id is absent from source or the view has
    // another class, naming the field in the message.
    target.mdueDate = Utils.findRequiredViewAsType(source, R.id.edt_dueDate, "field 'mdueDate'", EditText.class);
    target.from_date = Utils.findRequiredViewAsType(source, R.id.from_date, "field 'from_date'", EditText.class);
    target.to_date = Utils.findRequiredViewAsType(source, R.id.to_date, "field 'to_date'", EditText.class);
    target.add_description = Utils.findRequiredViewAsType(source, R.id.add_description, "field 'add_description'", TextView.class);
    target.txt_total_amount = Utils.findRequiredViewAsType(source, R.id.txt_total_amount, "field 'txt_total_amount'", TextView.class);
    target.sibling_txt_total_amount = Utils.findRequiredViewAsType(source, R.id.sibling_txt_total_amount, "field 'sibling_txt_total_amount'", TextView.class);
    target.select_students = Utils.findRequiredViewAsType(source, R.id.select_students, "field 'select_students'", TextView.class);
    target.select_students_layout = Utils.findRequiredViewAsType(source, R.id.select_students_layout, "field 'select_students_layout'", LinearLayout.class);
    target.student_count = Utils.findRequiredViewAsType(source, R.id.student_count, "field 'student_count'", TextView.class);
    // The three action buttons and their container are only looked up here; nothing in this class
    // sets their listeners or visibility.
    target.send_invoice = Utils.findRequiredViewAsType(source, R.id.send_invoice, "field 'send_invoice'", Button.class);
    target.save_invoice = Utils.findRequiredViewAsType(source, R.id.save_invoice, "field 'save_invoice'", Button.class);
    target.sendone_invoice = Utils.findRequiredViewAsType(source, R.id.sendone_invoice, "field 'sendone_invoice'", Button.class);
    target.add_item_layout = Utils.findRequiredViewAsType(source, R.id.add_item_layout, "field 'add_item_layout'", LinearLayout.class);
    target.btn_layout = Utils.findRequiredViewAsType(source, R.id.btn_layout, "field 'btn_layout'", LinearLayout.class);
    target.siblingTotalPriceLayout = Utils.findRequiredViewAsType(source, R.id.siblingTotalPriceLayout, "field 'siblingTotalPriceLayout'", LinearLayout.class);
    target.totalPriceLayout = Utils.findRequiredViewAsType(source, R.id.totalPriceLayout, "field 'totalPriceLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    CreateInvoiceFragment target = this.target;
    // Calling unbind twice throws, since target is set to null on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields lets the fragment drop its views, so code that runs after this must not
    // use them.
    target.mdueDate = null;
    target.from_date = null;
    target.to_date = null;
    target.add_description = null;
    target.txt_total_amount = null;
    target.sibling_txt_total_amount = null;
    target.select_students = null;
    target.select_students_layout = null;
    target.student_count = null;
    target.send_invoice = null;
    target.save_invoice = null;
    target.sendone_invoice = null;
    target.add_item_layout = null;
    target.btn_layout = null;
    target.siblingTotalPriceLayout = null;
    target.totalPriceLayout = null;
  }
}
