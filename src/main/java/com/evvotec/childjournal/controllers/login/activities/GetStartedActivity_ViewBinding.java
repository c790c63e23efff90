/*
 * Connects GetStartedActivity's two labels to its fields and sends taps on the sign-in and
 * get-started views to showAlert and getStarted. Both tappable views are kept here so that unbind,
 * which may run only once, can remove their listeners after clearing the fields.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class GetStartedActivity_ViewBinding implements Unbinder {
  private GetStartedActivity target;

  private View txtSigninView;

  private View txtGetStartedView;

  @UiThread
  public GetStartedActivity_ViewBinding(GetStartedActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public GetStartedActivity_ViewBinding(final GetStartedActivity target, View source) {
    this.target = target;

    View view;
    // The description names both the field and the method, so the error for a missing id
    // identifies both.
    view = Utils.findRequiredView(source, R.id.txt_signin, "field 'txt_signin' and method 'showAlert'");
    target.txt_signin = Utils.castView(view, R.id.txt_signin, "field 'txt_signin'", TextView.class);
    txtSigninView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAlert();
      }
    });
    target.text_text = Utils.findRequiredViewAsType(source, R.id.text_text, "field 'text_text'", TextView.class);
    // txt_getStarted is needed only for its click, so no activity field is set; the view is still
    // kept here for unbind.
    view = Utils.findRequiredView(source, R.id.txt_getStarted, "method 'getStarted'");
    txtGetStartedView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.getStarted();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    GetStartedActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txt_signin = null;
    target.text_text = null;

    // These views are held here rather than read from the activity, because the activity's fields
    // were already nulled above and txt_getStarted has no field at all.
    txtSigninView.setOnClickListener(null);
    txtSigninView = null;
    txtGetStartedView.setOnClickListener(null);
    txtGetStartedView = null;
  }
}
