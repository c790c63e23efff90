/*
 * Binds the room editor's save and delete buttons and its name and ratio inputs to the fragment's
 * fields. Taps on both buttons go to the same home(View) method, passing the tapped view. unbind
 * nulls the fields and then detaches both listeners using the button references kept here.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class EditRoomsFragment_ViewBinding implements Unbinder {
  private EditRoomsFragment target;

  /**
   * Each button is also held by the binding so unbind can remove its listener after the fragment
   * fields are nulled.
   */
  private View view7f0a00a7;

  private View view7f0a0090;

  @UiThread
  public EditRoomsFragment_ViewBinding(final EditRoomsFragment target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.btn_save_room, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_save_room, "field 'btnSaveProfile'", Button.class);
    view7f0a00a7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // The tapped view is passed on, so home has to tell save from delete by that view alone.
        target.home(p0);
      }
    });
    // The delete button goes through the same find, cast and listen steps as the save button; its
    // listener also debounces quick repeat taps.
    view = Utils.findRequiredView(source, R.id.btn_delete_room, "field 'btnDeleteRoom' and method 'home'");
    target.btnDeleteRoom = Utils.castView(view, R.id.btn_delete_room, "field 'btnDeleteRoom'", Button.class);
    view7f0a0090 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.edtRoomName = Utils.findRequiredViewAsType(source, R.id.room_name, "field 'edtRoomName'", CustomInputLayout.class);
    target.edtRoomRatio = Utils.findRequiredViewAsType(source, R.id.room_ratio, "field 'edtRoomRatio'", CustomInputLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditRoomsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.btnSaveProfile = null;
    target.btnDeleteRoom = null;
    target.edtRoomName = null;
    target.edtRoomRatio = null;

    // Both listeners captured the fragment and are removed here; a repeated unbind never gets this
    // far because the null check throws first.
    view7f0a00a7.setOnClickListener(null);
    view7f0a00a7 = null;
    view7f0a0090.setOnClickListener(null);
    view7f0a0090 = null;
  }
}
