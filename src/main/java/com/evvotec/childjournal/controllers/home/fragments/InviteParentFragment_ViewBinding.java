/*
 * Wires InviteParentFragment to its layout. It looks up required views by id, casts them to the
 * field types, and attaches click handling to three of them. The save button, the delete button
 * and the student image all route taps to the target's home method with the tapped view, so home
 * has to tell them apart by that view. unbind nulls every bound field, removes the three click
 * listeners, and leaves the object unusable; a second call throws IllegalStateException.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class InviteParentFragment_ViewBinding implements Unbinder {
  private InviteParentFragment target;

  /**
   * This field and the next two keep the clickable views so that unbind can detach their
   * listeners. Each is assigned right after its view is found.
   */
  private View view7f0a00a9;

  private View view7f0a0091;

  private View view7f0a021a;

  @UiThread
  public InviteParentFragment_ViewBinding(final InviteParentFragment target, View source) {
    this.target = target;

    View view;
    // The lookup is split into findRequiredView and castView because the same view is needed
    // twice, once for the field and once for the listener. The description names both uses for the
    // error raised if the id is missing.
    view = Utils.findRequiredView(source, R.id.btn_save_teacher, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_teacher, "field 'btnSaveProfile'", Button.class);
    view7f0a00a9 = view;
    // The debouncing listener collapses rapid repeated taps, so a quick double tap on save does
    // not reach home twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_teacher, "field 'btnDeleteRoom' and method 'home'");
    target.btnDeleteRoom = Utils.castView(view, R.id.btn_delete_teacher, "field 'btnDeleteRoom'", Button.class);
    view7f0a0091 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'edtFirstName'", CustomInputLayout.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'edtLastName'", CustomInputLayout.class);
    target.edtEmail = Utils.findRequiredViewAsType(source, R.id.email, "field 'edtEmail'", CustomInputLayout.class);
    target.checkInOutCode = Utils.findRequiredViewAsType(source, R.id.check_in_out_code, "field 'checkInOutCode'", CustomInputLayout.class);
    // The student image is clickable as well and goes to the same home method as the two buttons.
    view = Utils.findRequiredView(source, R.id.img_student, "field 'imgStudent' and method 'home'");
    target.imgStudent = Utils.castView(view, R.id.img_student, "field 'imgStudent'", ImageView.class);
    view7f0a021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
    target.switch_invoice_access = Utils.findRequiredViewAsType(source, R.id.switch_invoice_access, "field 'switch_invoice_access'", Switch.class);
    target.selectType = Utils.findRequiredViewAsType(source, R.id.selectType, "field 'selectType'", Spinner.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteParentFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSaveProfile = null;
    target.btnDeleteRoom = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.edtEmail = null;
    target.checkInOutCode = null;
    target.imgStudent = null;
    target.rvCategoryList = null;
    target.switch_invoice_access = null;
    target.selectType = null;

    // The fields are nulled first, then the listeners are removed, so a view that is still on
    // screen can no longer call home on a target whose fields are now null.
    view7f0a00a9.setOnClickListener(null);
    view7f0a00a9 = null;
    view7f0a0091.setOnClickListener(null);
    view7f0a0091 = null;
    view7f0a021a.setOnClickListener(null);
    view7f0a021a = null;
  }
}
