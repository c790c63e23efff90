/*
 * Looks up the card screen's submit button, close icon and four input fields by id in the given
 * root view, and stores each one in the matching field of the fragment. unbind clears every one of
 * those fields and the stored target. It can run only once, because the target is null after the
 * first call and a second call throws.
 */
package com.evvotec.childjournal.controllers.home;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DialogAddCardFragment_ViewBinding implements Unbinder {
  private DialogAddCardFragment target;

  @UiThread
  public DialogAddCardFragment_ViewBinding(DialogAddCardFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted field name appears in that error message.
    target.mBtnSubmit = Utils.findRequiredViewAsType(source, R.id.btn_submit, "field 'mBtnSubmit'", Button.class);
    target.imgCross = Utils.findRequiredViewAsType(source, R.id.img_cross, "field 'imgCross'", ImageView.class);
    target.edt_card_holder_name = Utils.findRequiredViewAsType(source, R.id.edt_card_holder_name, "field 'edt_card_holder_name'", EditText.class);
    target.edt_card_number = Utils.findRequiredViewAsType(source, R.id.edt_card_number, "field 'edt_card_number'", EditText.class);
    target.edt_month_year = Utils.findRequiredViewAsType(source, R.id.edt_month_year, "field 'edt_month_year'", EditText.class);
    target.edt_cvc = Utils.findRequiredViewAsType(source, R.id.edt_cvc, "field 'edt_cvc'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DialogAddCardFragment target = this.target;
    // Guards against a second unbind: the first call sets target to null, so any later call stops
    // here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mBtnSubmit = null;
    target.imgCross = null;
    target.edt_card_holder_name = null;
    target.edt_card_number = null;
    target.edt_month_year = null;
    target.edt_cvc = null;
  }
}
