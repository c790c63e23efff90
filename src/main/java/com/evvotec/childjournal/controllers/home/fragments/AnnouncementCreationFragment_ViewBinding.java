/*
 * Binds and releases the four views of AnnouncementCreationFragment for ButterKnife. The
 * constructor looks up each id in the given view and assigns it to the matching field, and unbind
 * sets those fields back to null.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.textfield.TextInputEditText;
import com.evvotec.childjournal.R;

public class AnnouncementCreationFragment_ViewBinding implements Unbinder {
  private AnnouncementCreationFragment target;

  @UiThread
  public AnnouncementCreationFragment_ViewBinding(AnnouncementCreationFragment target,
      View source) {
    this.target = target;

    // Each lookup fails, naming the quoted field in its message, when the id is absent or the view
    // has another type.
    target.mEdtAnnouncement = Utils.findRequiredViewAsType(source, R.id.edt_announcement, "field 'mEdtAnnouncement'", TextInputEditText.class);
    target.mBtnCreate = Utils.findRequiredViewAsType(source, R.id.btn_create, "field 'mBtnCreate'", Button.class);
    target.mEdtDate = Utils.findRequiredViewAsType(source, R.id.announcement_date, "field 'mEdtDate'", EditText.class);
    target.mEdtTitle = Utils.findRequiredViewAsType(source, R.id.edt_title, "field 'mEdtTitle'", EditText.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    AnnouncementCreationFragment target = this.target;
    // A second unbind throws, because the first one sets target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mEdtAnnouncement = null;
    target.mBtnCreate = null;
    target.mEdtDate = null;
    target.mEdtTitle = null;
  }
}
