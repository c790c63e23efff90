/*
 * Connects DayCareCodeActivity to its layout. The constructor finds the code field, the submit
 * button and the help text by id and routes button clicks to submitCode. unbind clears those
 * fields and detaches the click listener. A second call throws, because the target reference is
 * cleared on the first one.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class DayCareCodeActivity_ViewBinding implements Unbinder {
  private DayCareCodeActivity target;

  /**
   * Kept so unbind can remove the click listener from the submit button.
   */
  private View view7f0a00ac;

  @UiThread
  public DayCareCodeActivity_ViewBinding(DayCareCodeActivity target) {
    // Without an explicit root view, lookups run against the window's decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public DayCareCodeActivity_ViewBinding(final DayCareCodeActivity target, View source) {
    this.target = target;

    View view;
    target.edtDayCareCode = Utils.findRequiredViewAsType(source, R.id.edt_day_care_code, "field 'edtDayCareCode'", EditText.class);
    // The submit view is looked up once and then serves both as the btnSubmit field and as the
    // click target.
    view = Utils.findRequiredView(source, R.id.btn_submit, "field 'btnSubmit' and method 'submitCode'");
    target.btnSubmit = Utils.castView(view, R.id.btn_submit, "field 'btnSubmit'", Button.class);
    view7f0a00ac = view;
    // Debouncing suppresses rapid repeat taps, so one press starts only one submitCode call.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.submitCode();
      }
    });
    target.mNeedCode = Utils.findRequiredViewAsType(source, R.id.need_code, "field 'mNeedCode'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    DayCareCodeActivity target = this.target;
    // Guards against a second unbind after target has already been cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtDayCareCode = null;
    target.btnSubmit = null;
    target.mNeedCode = null;

    view7f0a00ac.setOnClickListener(null);
    view7f0a00ac = null;
  }
}
