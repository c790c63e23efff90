/*
 * Binds an AddEditTeacherManageFragment to its layout by looking up each required view and storing
 * most of them in the fragment's fields. Clicks on the save button and on the staff-room text go
 * to the fragment's home(View). Both clicked views are also kept here so that unbind can remove
 * their listeners after it clears the fragment's fields. unbind may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class AddEditTeacherManageFragment_ViewBinding implements Unbinder {
  /**
   * Non-null between construction and unbind, and the guard in unbind depends on it.
   */
  private AddEditTeacherManageFragment target;

  private View saveProfileView;

  /**
   * txt_staff_room is never stored on the fragment, so this field is the only reference to it and
   * exists solely for unbind.
   */
  private View staffRoomView;

  @UiThread
  public AddEditTeacherManageFragment_ViewBinding(final AddEditTeacherManageFragment target,
      View source) {
    this.target = target;

    View view;
    // The btn_save_teacher id also binds btnSaveProfile in the parent screen's binding. Each
    // layout must declare it as a Button, or castView throws.
    view = Utils.findRequiredView(source, R.id.btn_save_teacher, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_teacher, "field 'btnSaveProfile'", Button.class);
    saveProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.txtLable = Utils.findRequiredViewAsType(source, R.id.txt_lable, "field 'txtLable'", TextView.class);
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'edtFirstName'", CustomInputLayout.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'edtLastName'", CustomInputLayout.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'edtEmail'", CustomInputLayout.class);
    // This id is camelCase (checkCode), unlike the snake_case ids around it, so the layout must
    // use exactly that spelling.
    target.checkCode = Utils.findRequiredViewAsType(source, R.id.checkCode, "field 'checkCode'", CustomInputLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    target.txtDefault = Utils.findRequiredViewAsType(source, R.id.txt_default, "field 'txtDefault'", TextView.class);
    target.txtClickHere = Utils.findRequiredViewAsType(source, R.id.txt_click_here, "field 'txtClickHere'", TextView.class);
    // The two access switches are bound without click listeners here. Any reaction to toggling
    // them has to be set up by the fragment itself.
    target.mSwitchAdminAccess = Utils.findRequiredViewAsType(source, R.id.switch_admin_access, "field 'mSwitchAdminAccess'", Switch.class);
    target.mSwitchOwnwerAccess = Utils.findRequiredViewAsType(source, R.id.switch_owner_access, "field 'mSwitchOwnwerAccess'", Switch.class);
    // This view is only a click target. home receives it as its View argument and cannot reach it
    // through a field.
    view = Utils.findRequiredView(source, R.id.txt_staff_room, "method 'home'");
    staffRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditTeacherManageFragment target = this.target;
    // Calling unbind a second time throws, because target was cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSaveProfile = null;
    target.txtLable = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtEmail = null;
    target.checkCode = null;
    target.mSpinnerRooms = null;
    target.txtDefault = null;
    target.txtClickHere = null;
    target.mSwitchAdminAccess = null;
    target.mSwitchOwnwerAccess = null;

    // The listeners are removed only after the fragment fields are nulled, so the views stop
    // holding the fragment through the listener objects.
    saveProfileView.setOnClickListener(null);
    saveProfileView = null;
    staffRoomView.setOnClickListener(null);
    staffRoomView = null;
  }
}
