/*
 * Connects ShareFragment's view fields to views in an inflated layout and sends clicks from nine
 * of those views to the fragment's single home(View) handler. The constructor looks up each view
 * under source by id and stores typed references on the fragment. For every view it gives a
 * listener, it also keeps its own untyped reference and attaches a debouncing listener. unbind
 * undoes this once: it nulls the fragment's fields, detaches each listener and drops the held
 * views, and a second call throws.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

public class ShareFragment_ViewBinding implements Unbinder {
  private ShareFragment target;

  /**
   * These nine fields hold the views that get a click listener here. They exist so unbind can
   * remove those listeners, because six of the views have no field on the fragment to reach them
   * by.
   */
  private View txtEventsView;

  private View switchAllParentsView;

  private View switchAllTeachersView;

  private View txtSelectRoomView;

  private View txtRoomView;

  private View imgArrowView;

  private View rrRoomView;

  private View imgStudentView;

  private View btnAddAnnouncementView;

  /**
   * Must run on the main thread, with source as the root whose descendants are searched. The
   * quoted description in each lookup is the text Butter Knife puts in its exception when an id is
   * absent or of the wrong class, so a layout lacking any id fails here.
   */
  @UiThread
  public ShareFragment_ViewBinding(final ShareFragment target, View source) {
    this.target = target;

    View view;
    target.llCategoriesSpinner = Utils.findRequiredViewAsType(source, R.id.ll__categories_spinner, "field 'llCategoriesSpinner'", LinearLayout.class);
    target.mSpinnerCategories = Utils.findRequiredViewAsType(source, R.id.spinner_categories, "field 'mSpinnerCategories'", Spinner.class);
    // The rvCategoryList field is filled from the rv_students_list id, so the id and the field
    // must be changed together.
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
    // findRequiredView followed by castView is used instead of findRequiredViewAsType because the
    // same untyped view is also kept for removing its listener.
    view = Utils.findRequiredView(source, R.id.txt_events, "field 'txtEvents' and method 'home'");
    target.txtEvents = Utils.castView(view, R.id.txt_events, "field 'txtEvents'", TextView.class);
    txtEventsView = view;
    // The anonymous listener captures the final target, which is why unbind must detach it. The
    // debouncing base class drops rapid repeat clicks, so a quick double tap does not call home
    // twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.calendarView = Utils.findRequiredViewAsType(source, R.id.calendar_view, "field 'calendarView'", MaterialCalendarView.class);
    // Both switches are found by radio_ ids but cast to Switch. A click toggles the switch and
    // also calls home with it.
    view = Utils.findRequiredView(source, R.id.radio_all_parents, "field 'switchAllParents' and method 'home'");
    target.switchAllParents = Utils.castView(view, R.id.radio_all_parents, "field 'switchAllParents'", Switch.class);
    switchAllParentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_all_teachers, "field 'switchAllTeachers' and method 'home'");
    target.switchAllTeachers = Utils.castView(view, R.id.radio_all_teachers, "field 'switchAllTeachers'", Switch.class);
    switchAllTeachersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    // This and the following five views are bound only for their listener. Each passes the clicked
    // view to home, so that one handler receives every entry point.
    view = Utils.findRequiredView(source, R.id.txt_select_room, "method 'home'");
    txtSelectRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_room, "method 'home'");
    txtRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_arrow, "method 'home'");
    imgArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.rr_room, "method 'home'");
    rrRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_student, "method 'home'");
    imgStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_add_announcement, "method 'home'");
    btnAddAnnouncementView = view;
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
    ShareFragment target = this.target;
    // After the first call target is null, so a repeated unbind throws here instead of failing
    // later on the already-nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.llCategoriesSpinner = null;
    target.mSpinnerCategories = null;
    target.rvCategoryList = null;
    target.txtEvents = null;
    target.calendarView = null;
    target.switchAllParents = null;
    target.switchAllTeachers = null;

    // Removing each listener releases the anonymous instance that captured the fragment, so the
    // views stop referencing it. The held view is then dropped.
    txtEventsView.setOnClickListener(null);
    txtEventsView = null;
    switchAllParentsView.setOnClickListener(null);
    switchAllParentsView = null;
    switchAllTeachersView.setOnClickListener(null);
    switchAllTeachersView = null;
    txtSelectRoomView.setOnClickListener(null);
    txtSelectRoomView = null;
    txtRoomView.setOnClickListener(null);
    txtRoomView = null;
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rrRoomView.setOnClickListener(null);
    rrRoomView = null;
    imgStudentView.setOnClickListener(null);
    imgStudentView = null;
    btnAddAnnouncementView.setOnClickListener(null);
    btnAddAnnouncementView = null;
  }
}
