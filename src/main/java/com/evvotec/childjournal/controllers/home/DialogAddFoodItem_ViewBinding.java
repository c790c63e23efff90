/*
 * Wires the meal dialog's layout to the dialog. The constructor looks up the name EditText and the
 * submit and cancel views in the inflated layout, storing the EditText in the dialog's field. It
 * routes both clicks to the dialog's onClick through a listener that ignores repeated clicks in
 * quick succession. unbind clears the field and both listeners and can run only once.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogAddFoodItem_ViewBinding implements Unbinder {
  private DialogAddFoodItem target;

  private View btnSubmitView;
  private View txtCancelView;

  @UiThread
  public DialogAddFoodItem_ViewBinding(final DialogAddFoodItem target, View source) {
    this.target = target;

    View view;
    // Throws if the layout has no view with this id or if that view is not an EditText, so the
    // layout and the field must stay in step.
    target.edtMealName = Utils.findRequiredViewAsType(source, R.id.edt_meal_name, "field 'edtMealName'", EditText.class);
    view = Utils.findRequiredView(source, R.id.btn_submit, "method 'onClick'");
    btnSubmitView = view;
    // Both buttons share one handler; onClick tells them apart by view id.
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
    DialogAddFoodItem target = this.target;
    // A second unbind call fails here because target was already set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtMealName = null;

    btnSubmitView.setOnClickListener(null);
    btnSubmitView = null;
    txtCancelView.setOnClickListener(null);
    txtCancelView = null;
  }
}
