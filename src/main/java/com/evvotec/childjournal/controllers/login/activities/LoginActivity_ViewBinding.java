/*
 * Fills LoginActivity's form fields, role selectors and labels from the view tree and wires four
 * clickable views to its methods. The teacher and parent rows share a single handler,
 * onViewClicked, which receives the tapped view so it can tell them apart. The sign-up text calls
 * showAlert and the login button calls changePassword. The four clickable views are held here so
 * that unbind, which may run only once, can remove their listeners after clearing the activity's
 * fields.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  private View mLlLoginTeacherView;

  private View mLlLoginParentView;

  private View txtSignupView;

  private View loginLoginBtnView;

  @UiThread
  public LoginActivity_ViewBinding(LoginActivity target) {
    // The decor view is the search root, so every id must be inside the activity's content, which
    // has to be set before binding.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginActivity_ViewBinding(final LoginActivity target, View source) {
    this.target = target;

    View view;
    // Views that only need a field get no listener, so no extra reference to them is kept here.
    target.txtForgot = Utils.findRequiredViewAsType(source, R.id.text_forgot, "field 'txtForgot'", TextView.class);
    target.textClickHere = Utils.findRequiredViewAsType(source, R.id.text_click_here, "field 'textClickHere'", TextView.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.edt_email, "field 'edtEmail'", EditText.class);
    target.edtPassword = Utils.findRequiredViewAsType(source, R.id.edt_password, "field 'edtPassword'", EditText.class);
    target.tvDayCareName = Utils.findRequiredViewAsType(source, R.id.daycare_name, "field 'tvDayCareName'", TextView.class);
    // The local view is reused for each clickable lookup, so each one is saved to its member field
    // before the next lookup overwrites it.
    view = Utils.findRequiredView(source, R.id.ll_login_teacher, "field 'mLlLoginTeacher' and method 'onViewClicked'");
    target.mLlLoginTeacher = Utils.castView(view, R.id.ll_login_teacher, "field 'mLlLoginTeacher'", LinearLayout.class);
    mLlLoginTeacherView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // p0 is the row that was tapped; passing it through lets the shared handler branch on its
        // id.
        target.onViewClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_login_parent, "field 'mLlLoginParent' and method 'onViewClicked'");
    target.mLlLoginParent = Utils.castView(view, R.id.ll_login_parent, "field 'mLlLoginParent'", LinearLayout.class);
    mLlLoginParentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // A separate listener instance with the same body, so both rows reach onViewClicked with
        // their own view.
        target.onViewClicked(p0);
      }
    });
    target.mImgTeacher = Utils.findRequiredViewAsType(source, R.id.imgTeacher, "field 'mImgTeacher'", ImageView.class);
    target.mTxtTeacher = Utils.findRequiredViewAsType(source, R.id.txtTeacher, "field 'mTxtTeacher'", TextView.class);
    target.mImgParent = Utils.findRequiredViewAsType(source, R.id.imgParent, "field 'mImgParent'", ImageView.class);
    target.mTxtParent = Utils.findRequiredViewAsType(source, R.id.txtParent, "field 'mTxtParent'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_signup, "field 'txt_signup' and method 'showAlert'");
    target.txt_signup = Utils.castView(view, R.id.txt_signup, "field 'txt_signup'", TextView.class);
    txtSignupView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showAlert();
      }
    });
    // The login button has no activity field; it is looked up only to attach the changePassword
    // handler.
    view = Utils.findRequiredView(source, R.id.login_login_btn, "method 'changePassword'");
    loginLoginBtnView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.changePassword();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // A second unbind throws, because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtForgot = null;
    target.textClickHere = null;
    target.edtEmail = null;
    target.edtPassword = null;
    target.tvDayCareName = null;
    target.mLlLoginTeacher = null;
    target.mLlLoginParent = null;
    target.mImgTeacher = null;
    target.mTxtTeacher = null;
    target.mImgParent = null;
    target.mTxtParent = null;
    target.txt_signup = null;

    // Each listener holds the activity, so all four are removed to release it even if the views
    // live on.
    mLlLoginTeacherView.setOnClickListener(null);
    mLlLoginTeacherView = null;
    mLlLoginParentView.setOnClickListener(null);
    mLlLoginParentView = null;
    txtSignupView.setOnClickListener(null);
    txtSignupView = null;
    loginLoginBtnView.setOnClickListener(null);
    loginLoginBtnView = null;
  }
}
