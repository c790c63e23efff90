/*
 * Connects a ManageSchoolFragment to its dashboard layout. Fourteen views go into fragment fields,
 * and nine cards get click listeners that each call one fragment method. Each clickable view is
 * also kept in its own field of this binding, so that unbind can detach the listener from that
 * exact view after clearing the fragment's fields. The listeners are DebouncingOnClickListener
 * instances, which drop a click that arrives while an earlier one is still pending.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ManageSchoolFragment_ViewBinding implements Unbinder {
  /**
   * The bound fragment. It also acts as the flag showing that unbind has not run yet.
   */
  private ManageSchoolFragment target;

  /**
   * The views that carry click listeners, one per clickable card. The constructor assigns them in
   * the same order in which unbind clears them, so unbind can remove each listener.
   */
  private View view3b4, view3b2, view3af, view3b9, view3b6, view3b5, view3a9, view3b1, view3b7;

  @UiThread
  public ManageSchoolFragment_ViewBinding(final ManageSchoolFragment target, View source) {
    this.target = target;

    // A scratch variable, reused for each clickable view while its listener is attached.
    View view;
    target.imgCrown = Utils.findRequiredViewAsType(source, R.id.img_crown, "field 'imgCrown'", ImageView.class);
    target.llRoomsStaff = Utils.findRequiredViewAsType(source, R.id.ll_rooms_staff, "field 'llRoomsStaff'", LinearLayout.class);
    target.llProfileRoomRatio = Utils.findRequiredViewAsType(source, R.id.ll_profile_room_ratio, "field 'llProfileRoomRatio'", LinearLayout.class);
    target.llRooms = Utils.findRequiredViewAsType(source, R.id.ll_rooms, "field 'llRooms'", LinearLayout.class);
    target.txtRooms = Utils.findRequiredViewAsType(source, R.id.txt_rooms, "field 'txtRooms'", TextView.class);
    target.llStudents = Utils.findRequiredViewAsType(source, R.id.ll_students, "field 'llStudents'", LinearLayout.class);
    target.txtStudentss = Utils.findRequiredViewAsType(source, R.id.txt_students, "field 'txtStudentss'", TextView.class);
    target.llParents = Utils.findRequiredViewAsType(source, R.id.ll_parents, "field 'llParents'", LinearLayout.class);
    target.txtParents = Utils.findRequiredViewAsType(source, R.id.txt_parents, "field 'txtParents'", TextView.class);
    target.txtPendingParents = Utils.findRequiredViewAsType(source, R.id.txt_pending_parents, "field 'txtPendingParents'", TextView.class);
    // card_view_rooms is the only view used both as a field and as a click source. It is found
    // once, cast to CardView for cardViewRooms, and that same view object gets the onClickk
    // listener.
    view = Utils.findRequiredView(source, R.id.card_view_rooms, "field 'cardViewRooms' and method 'onClickk'");
    target.cardViewRooms = Utils.castView(view, R.id.card_view_rooms, "field 'cardViewRooms'", CardView.class);
    view3b4 = view;
    // The handler passes no view to the fragment, so each fragment method it calls takes no
    // arguments.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickk();
      }
    });
    target.llTeachers = Utils.findRequiredViewAsType(source, R.id.ll_teachers, "field 'llTeachers'", LinearLayout.class);
    target.txtTeachers = Utils.findRequiredViewAsType(source, R.id.txt_teachers, "field 'txtTeachers'", TextView.class);
    target.txtPendingTeachers = Utils.findRequiredViewAsType(source, R.id.txt_pending_teachers, "field 'txtPendingTeachers'", TextView.class);
    // From here on the cards are not stored in fragment fields. Only the listener is attached, and
    // the view is kept in this binding so unbind can reach it.
    view = Utils.findRequiredView(source, R.id.card_school_profile, "method 'onClick'");
    view3b2 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_room_ratio, "method 'roomRatio'");
    view3af = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.roomRatio();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_teachers, "method 'onClickTeachers'");
    view3b9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickTeachers();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_student, "method 'onClickStudent'");
    view3b6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickStudent();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_view_parents, "method 'onClickParents'");
    view3b5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickParents();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_billing, "method 'onClickBilling'");
    view3a9 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickBilling();
      }
    });
    view = Utils.findRequiredView(source, R.id.card_school_settings, "method 'onClickSettings'");
    view3b1 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.wall_post, "method 'onClickPost'");
    view3b7 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClickPost();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ManageSchoolFragment target = this.target;
    // A second unbind throws here, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imgCrown = null;
    target.llRoomsStaff = null;
    target.llProfileRoomRatio = null;
    target.llRooms = null;
    target.txtRooms = null;
    target.llStudents = null;
    target.txtStudentss = null;
    target.llParents = null;
    target.txtParents = null;
    target.txtPendingParents = null;
    target.cardViewRooms = null;
    target.llTeachers = null;
    target.txtTeachers = null;
    target.txtPendingTeachers = null;

    // Removing the listeners stops taps from reaching a fragment whose fields are now null. The
    // view references are dropped afterwards, so this binding no longer holds the layout.
    view3b4.setOnClickListener(null);
    view3b4 = null;
    view3b2.setOnClickListener(null);
    view3b2 = null;
    view3af.setOnClickListener(null);
    view3af = null;
    view3b9.setOnClickListener(null);
    view3b9 = null;
    view3b6.setOnClickListener(null);
    view3b6 = null;
    view3b5.setOnClickListener(null);
    view3b5 = null;
    view3a9.setOnClickListener(null);
    view3a9 = null;
    view3b1.setOnClickListener(null);
    view3b1 = null;
    view3b7.setOnClickListener(null);
    view3b7 = null;
  }
}
