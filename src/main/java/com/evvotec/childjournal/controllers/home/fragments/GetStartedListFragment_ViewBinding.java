/*
 * Binds GetStartedListFragment's welcome text, six status images and done text, and sends clicks
 * from four rows (add rooms, add students, invite teachers, invite parents) to the fragment's
 * single onClick(View). Each clickable row is kept in its own field so that unbind can remove its
 * listener. unbind then nulls the fragment's fields and throws if it is called twice.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class GetStartedListFragment_ViewBinding implements Unbinder {
  private GetStartedListFragment target;

  /**
   * One field per clickable row, set only in the constructor and read only by unbind.
   */
  private View view7f0a021f;

  private View view7f0a021a;

  private View view7f0a021c;

  private View view7f0a021b;

  @UiThread
  public GetStartedListFragment_ViewBinding(final GetStartedListFragment target, View source) {
    this.target = target;

    // A scratch variable reused for each row lookup before being copied into that row's field.
    View view;
    target.txtWelcome = Utils.findRequiredViewAsType(source, R.id.txt_welcome, "field 'txtWelcome'", TextView.class);
    // Six status images are bound, but only four rows get listeners; the account-created and
    // record-activities images have no clickable row here.
    target.imgAccountCreated = Utils.findRequiredViewAsType(source, R.id.img_account_created, "field 'imgAccountCreated'", ImageView.class);
    target.imgAddRooms = Utils.findRequiredViewAsType(source, R.id.img_add_rooms, "field 'imgAddRooms'", ImageView.class);
    target.imgAddYourStudents = Utils.findRequiredViewAsType(source, R.id.img_add_your_students, "field 'imgAddYourStudents'", ImageView.class);
    target.imgInviteYourTeachers = Utils.findRequiredViewAsType(source, R.id.img_invite_your_teachers, "field 'imgInviteYourTeachers'", ImageView.class);
    target.imgInviteYourParents = Utils.findRequiredViewAsType(source, R.id.img_invite_your_parents, "field 'imgInviteYourParents'", ImageView.class);
    target.imgRecordActivities = Utils.findRequiredViewAsType(source, R.id.img_record_activities, "field 'imgRecordActivities'", ImageView.class);
    target.txtDone = Utils.findRequiredViewAsType(source, R.id.txt_done, "field 'txtDone'", TextView.class);
    // Debounced, so a quick double tap on a row produces one onClick call.
    view = Utils.findRequiredView(source, R.id.ll_add_rooms, "method 'onClick'");
    view7f0a021f = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All four rows share this handler; the fragment tells them apart by the id of p0.
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_add_your_students, "method 'onClick'");
    view7f0a021a = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invite_your_teachers, "method 'onClick'");
    view7f0a021c = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.ll_invite_your_parents, "method 'onClick'");
    view7f0a021b = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick(p0);
      }
    });
  }

  /**
   * Can succeed once per binding; the target null check below makes a second call throw.
   */
  @Override
  @CallSuper
  public void unbind() {
    GetStartedListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtWelcome = null;
    target.imgAccountCreated = null;
    target.imgAddRooms = null;
    target.imgAddYourStudents = null;
    target.imgInviteYourTeachers = null;
    target.imgInviteYourParents = null;
    target.imgRecordActivities = null;
    target.txtDone = null;

    // Each listener captures target, so it is removed before the row reference is dropped to keep
    // the view from holding the fragment.
    view7f0a021f.setOnClickListener(null);
    view7f0a021f = null;
    view7f0a021a.setOnClickListener(null);
    view7f0a021a = null;
    view7f0a021c.setOnClickListener(null);
    view7f0a021c = null;
    view7f0a021b.setOnClickListener(null);
    view7f0a021b = null;
  }
}
