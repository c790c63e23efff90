/*
 * Connects the views of an inflated announcement layout to fields of an
 * AddEditAnnouncamentFragment, and later disconnects them, using the ButterKnife Unbinder
 * contract. The constructor looks up each view by resource id in the source hierarchy and writes
 * it into the fragment. Twelve of those views also get a debounced click listener, and every one
 * of those listeners calls the fragment's single home(View) handler. unbind() must be called at
 * most once after construction. It nulls the fragment's view fields and removes the click
 * listeners so the fragment no longer holds the views.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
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
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class AddEditAnnouncamentFragment_ViewBinding implements Unbinder {
  /**
   * Holds the fragment from construction until unbind(). Null means the bindings are already
   * cleared, and unbind() checks exactly that to refuse a second call.
   */
  private AddEditAnnouncamentFragment target;

  /**
   * This field and the eleven View fields after it keep each view that received a click listener,
   * so unbind() can detach the listener. Views bound only to a fragment field are not kept here.
   */
  private View btnAddAnnouncementView;

  private View switchAllParentsView;

  private View switchAllTeachersView;

  private View radioSelectTeachersView;

  private View txtRoomView;

  private View txtSelectRoomView;

  private View imgAddItemView;

  private View txtEventsView;

  private View txtMealTypeView;

  /**
   * imgArrowView, rrRoomView and imgStudentView get a listener but no fragment field, so these
   * binding fields are their only reference for unbind().
   */
  private View imgArrowView;

  private View rrRoomView;

  private View imgStudentView;

  /**
   * Must run on the UI thread, with source as the root that contains every id below. Each lookup
   * throws if its id is absent or the view has another type. A layout missing any one id therefore
   * fails during construction, and the fields assigned before that point stay set.
   */
  @UiThread
  public AddEditAnnouncamentFragment_ViewBinding(final AddEditAnnouncamentFragment target,
      View source) {
    this.target = target;

    // Reused for each view that needs both a fragment field and a listener, so one lookup serves
    // the cast, the saved reference and setOnClickListener.
    View view;
    // The view is looked up untyped and then cast because the same instance must also get a
    // listener. The quoted description appears only in the exception message when the id is
    // missing.
    view = Utils.findRequiredView(source, R.id.btn_add_announcement, "field 'btnAddAnnouncement' and method 'home'");
    target.btnAddAnnouncement = Utils.castView(view, R.id.btn_add_announcement, "field 'btnAddAnnouncement'", Button.class);
    btnAddAnnouncementView = view;
    // DebouncingOnClickListener instances share one enabled flag. After a tap reaches home, taps
    // on this or any other debounced view are dropped until the posted re-enable runs on the main
    // thread.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // All listeners pass the clicked view to the same handler, so home must tell the views
        // apart by the clicked view's id.
        target.home(clicked);
      }
    });
    // For views that need only a field, lookup and type check are combined in one call.
    target.edtAnouncement = Utils.findRequiredViewAsType(source, R.id.anouncement, "field 'edtAnouncement'", EditText.class);
    target.edtAnouncementTitle = Utils.findRequiredViewAsType(source, R.id.anouncement_title, "field 'edtAnouncementTitle'", CustomInputLayout.class);
    target.edtSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_date_end, "field 'edtSelectDateEnd'", EditText.class);
    target.edtSelectDateStart = Utils.findRequiredViewAsType(source, R.id.edt_select_date_start, "field 'edtSelectDateStart'", EditText.class);
    target.edtSelectTimeEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_time_end, "field 'edtSelectTimeEnd'", EditText.class);
    target.edtSelectTimeStart = Utils.findRequiredViewAsType(source, R.id.edt_select_time_start, "field 'edtSelectTimeStart'", EditText.class);
    target.llStartEndTime = Utils.findRequiredViewAsType(source, R.id.ll_start_end_time, "field 'llStartEndTime'", LinearLayout.class);
    target.llSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.ll_select_date_end, "field 'llSelectDateEnd'", LinearLayout.class);
    target.llCategoriesSpinner = Utils.findRequiredViewAsType(source, R.id.ll__categories_spinner, "field 'llCategoriesSpinner'", LinearLayout.class);
    target.mSpinnerCategories = Utils.findRequiredViewAsType(source, R.id.spinner_categories, "field 'mSpinnerCategories'", Spinner.class);
    target.llMealTypeSpinner = Utils.findRequiredViewAsType(source, R.id.ll__meal_type_spinner, "field 'llMealTypeSpinner'", LinearLayout.class);
    target.mSpinnerMealType = Utils.findRequiredViewAsType(source, R.id.spinner_meal_type, "field 'mSpinnerMealType'", Spinner.class);
    target.llRoomsSpinner = Utils.findRequiredViewAsType(source, R.id.ll__rooms_spinner, "field 'llRoomsSpinner'", LinearLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    // The id radio_all_parents is cast to Switch, so the layout must declare a Switch or a
    // subclass under it, or castView throws.
    view = Utils.findRequiredView(source, R.id.radio_all_parents, "field 'switchAllParents' and method 'home'");
    target.switchAllParents = Utils.castView(view, R.id.radio_all_parents, "field 'switchAllParents'", Switch.class);
    switchAllParentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_all_teachers, "field 'switchAllTeachers' and method 'home'");
    target.switchAllTeachers = Utils.castView(view, R.id.radio_all_teachers, "field 'switchAllTeachers'", Switch.class);
    switchAllTeachersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_select_teachers, "field 'radioSelectTeachers' and method 'home'");
    target.radioSelectTeachers = Utils.castView(view, R.id.radio_select_teachers, "field 'radioSelectTeachers'", RadioButton.class);
    radioSelectTeachersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    target.rrSelectTeacher = Utils.findRequiredViewAsType(source, R.id.rr_select_teacher, "field 'rrSelectTeacher'", RelativeLayout.class);
    // rvCategoryList receives the view with id rv_students_list, and rvAnnouncement on the next
    // line receives rv_category_list. Any rename in the layout or the fragment must keep these
    // exact pairings.
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
    target.rvAnnouncement = Utils.findRequiredViewAsType(source, R.id.rv_category_list, "field 'rvAnnouncement'", RecyclerView.class);
    target.txtLableSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_date_end, "field 'txtLableSelectDateEnd'", TextView.class);
    target.txtLableSelectDateStart = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_date_start, "field 'txtLableSelectDateStart'", TextView.class);
    target.txtLableSelectTimeEnd = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_time_end, "field 'txtLableSelectTimeEnd'", TextView.class);
    target.txtLableSelectTimeStart = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_time_start, "field 'txtLableSelectTimeStart'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_room, "field 'txtRoom' and method 'home'");
    target.txtRoom = Utils.castView(view, R.id.txt_room, "field 'txtRoom'", TextView.class);
    txtRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_select_room, "field 'txtSelectRoom' and method 'home'");
    target.txtSelectRoom = Utils.castView(view, R.id.txt_select_room, "field 'txtSelectRoom'", TextView.class);
    txtSelectRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    target.llLinearView = Utils.findRequiredViewAsType(source, R.id.ll_linear_view, "field 'llLinearView'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.img_add_item, "field 'imgAddItem' and method 'home'");
    target.imgAddItem = Utils.castView(view, R.id.img_add_item, "field 'imgAddItem'", ImageView.class);
    imgAddItemView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_events, "field 'txtEvents' and method 'home'");
    target.txtEvents = Utils.castView(view, R.id.txt_events, "field 'txtEvents'", TextView.class);
    txtEventsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_meal_type, "field 'txtMealType' and method 'home'");
    target.txtMealType = Utils.castView(view, R.id.txt_meal_type, "field 'txtMealType'", TextView.class);
    txtMealTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    // Only a listener is bound here, with no field. The description names just the method for the
    // missing-id message.
    view = Utils.findRequiredView(source, R.id.img_arrow, "method 'home'");
    imgArrowView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.rr_room, "method 'home'");
    rrRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.img_student, "method 'home'");
    imgStudentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    AddEditAnnouncamentFragment target = this.target;
    // A second unbind() call ends here with IllegalStateException, before any listener is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The binding's own reference is cleared first, so a later call fails at the guard above even
    // if this one is interrupted.
    this.target = null;

    // After these assignments, any fragment code that reads a bound field gets null. Code that
    // runs after unbind() must not dereference these fields.
    target.btnAddAnnouncement = null;
    target.edtAnouncement = null;
    target.edtAnouncementTitle = null;
    target.edtSelectDateEnd = null;
    target.edtSelectDateStart = null;
    target.edtSelectTimeEnd = null;
    target.edtSelectTimeStart = null;
    target.llStartEndTime = null;
    target.llSelectDateEnd = null;
    target.llCategoriesSpinner = null;
    target.mSpinnerCategories = null;
    target.llMealTypeSpinner = null;
    target.mSpinnerMealType = null;
    target.llRoomsSpinner = null;
    target.mSpinnerRooms = null;
    target.switchAllParents = null;
    target.switchAllTeachers = null;
    target.radioSelectTeachers = null;
    target.rrSelectTeacher = null;
    target.rvCategoryList = null;
    target.rvAnnouncement = null;
    target.txtLableSelectDateEnd = null;
    target.txtLableSelectDateStart = null;
    target.txtLableSelectTimeEnd = null;
    target.txtLableSelectTimeStart = null;
    target.txtRoom = null;
    target.txtSelectRoom = null;
    target.llLinearView = null;
    target.imgAddItem = null;
    target.txtEvents = null;
    target.txtMealType = null;

    // The anonymous listeners capture target. Removing them breaks the view-to-fragment reference,
    // and nulling the holder drops the binding's reference to the view.
    btnAddAnnouncementView.setOnClickListener(null);
    btnAddAnnouncementView = null;
    switchAllParentsView.setOnClickListener(null);
    switchAllParentsView = null;
    switchAllTeachersView.setOnClickListener(null);
    switchAllTeachersView = null;
    radioSelectTeachersView.setOnClickListener(null);
    radioSelectTeachersView = null;
    txtRoomView.setOnClickListener(null);
    txtRoomView = null;
    txtSelectRoomView.setOnClickListener(null);
    txtSelectRoomView = null;
    imgAddItemView.setOnClickListener(null);
    imgAddItemView = null;
    txtEventsView.setOnClickListener(null);
    txtEventsView = null;
    txtMealTypeView.setOnClickListener(null);
    txtMealTypeView = null;
    // The three listener-only views are cleared the same way. Their listeners are removed only
    // here.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rrRoomView.setOnClickListener(null);
    rrRoomView = null;
    imgStudentView.setOnClickListener(null);
    imgStudentView = null;
  }
}
