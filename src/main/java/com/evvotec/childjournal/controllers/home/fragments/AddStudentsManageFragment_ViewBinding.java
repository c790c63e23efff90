/*
 * Binds AddStudentsManageFragment's name inputs and room spinner, and routes clicks on the save
 * button to the fragment's home method. The button is kept only by this binding, so unbind can
 * detach its listener; unbind may run only once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class AddStudentsManageFragment_ViewBinding implements Unbinder {
  private AddStudentsManageFragment target;

  /**
   * The fragment has no field for the save button, so the binding keeps it here to remove the
   * click listener later.
   */
  private View btnSaveStudent;

  @UiThread
  public AddStudentsManageFragment_ViewBinding(final AddStudentsManageFragment target, View source) {
    this.target = target;

    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.first_name, "field 'edtFirstName'", CustomInputLayout.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.last_name, "field 'edtLastName'", CustomInputLayout.class);
    target.llRoomsSpinner = Utils.findRequiredViewAsType(source, R.id.ll__rooms_spinner, "field 'llRoomsSpinner'", LinearLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    View view = Utils.findRequiredView(source, R.id.btn_save_student, "method 'home'");
    btnSaveStudent = view;
    // The debouncing listener swallows a repeat click that arrives before the previous one has
    // settled, so a double tap does not run home twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.home(clickedView);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddStudentsManageFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.edtFirstName = null;
    target.edtLastName = null;
    target.llRoomsSpinner = null;
    target.mSpinnerRooms = null;

    // Removing the listener drops the anonymous listener's hold on the fragment, which it captured
    // as target.
    btnSaveStudent.setOnClickListener(null);
    btnSaveStudent = null;
  }
}
