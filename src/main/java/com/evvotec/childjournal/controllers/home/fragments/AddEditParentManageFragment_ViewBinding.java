/*
 * Binds an AddEditParentManageFragment to the views of its inflated layout. The constructor looks
 * up each required view, stores it in a fragment field, and sends clicks on the save button,
 * delete button and student image to the fragment's single home(View) handler. The three clickable
 * views are also kept here so that unbind can detach their listeners. Construction runs on the UI
 * thread once the layout exists, and unbind may run only once after that.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class AddEditParentManageFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind. A null value marks the binding as already
   * released.
   */
  private AddEditParentManageFragment target;

  /**
   * Kept only so unbind can remove this view's click listener. The fragment reaches the same view
   * through btnSaveProfile.
   */
  private View saveProfileView;

  private View deleteRoomView;

  private View imgStudentView;

  @UiThread
  public AddEditParentManageFragment_ViewBinding(final AddEditParentManageFragment target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws an IllegalStateException that quotes this description if the layout
    // has no such id. A layout without the save button therefore fails at bind time rather than on
    // the first click.
    view = Utils.findRequiredView(source, R.id.btn_save_teacher, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_teacher, "field 'btnSaveProfile'", Button.class);
    saveProfileView = view;
    // DebouncingOnClickListener drops a click that arrives before the previous click has been
    // re-enabled on the main thread, so a quick double tap reaches home only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three clickable views end in the same home(View), which must tell them apart by the
        // view it is passed.
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_delete_teacher, "field 'btnDeleteRoom' and method 'home'");
    target.btnDeleteRoom = Utils.castView(view, R.id.btn_delete_teacher, "field 'btnDeleteRoom'", Button.class);
    deleteRoomView = view;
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
    view = Utils.findRequiredView(source, R.id.img_student, "field 'imgStudent' and method 'home'");
    target.imgStudent = Utils.castView(view, R.id.img_student, "field 'imgStudent'", ImageView.class);
    imgStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditParentManageFragment target = this.target;
    // A second call throws, because the first call already cleared target.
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

    // Removing the listeners breaks the path from these views back to the fragment through the
    // anonymous listener objects.
    saveProfileView.setOnClickListener(null);
    saveProfileView = null;
    deleteRoomView.setOnClickListener(null);
    deleteRoomView = null;
    imgStudentView.setOnClickListener(null);
    imgStudentView = null;
  }
}
