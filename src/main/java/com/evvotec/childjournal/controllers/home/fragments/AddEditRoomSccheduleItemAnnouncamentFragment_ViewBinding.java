/*
 * Binds an AddEditRoomSccheduleItemAnnouncamentFragment to its layout by looking up every id as a
 * required view. Most views are cast and stored in fragment fields, and twelve views get a
 * debounced click listener that calls the fragment's home(View). Three of the twelve (img_arrow,
 * rr_room, img_student) have a listener but are not stored on the fragment, so home sees them only
 * through its View argument. Each clicked view is also kept in a field here, so that unbind can
 * null the fragment's fields and detach every listener in one pass. unbind works once and throws
 * if it is called again.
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

public class AddEditRoomSccheduleItemAnnouncamentFragment_ViewBinding implements Unbinder {
  /**
   * Non-null from construction until unbind, and the guard in unbind relies on that.
   */
  private AddEditRoomSccheduleItemAnnouncamentFragment target;

  /**
   * This field and the eleven after it each hold a view that was given a click listener. They
   * exist only so unbind can call setOnClickListener(null) on each one.
   */
  private View addAnnouncementView;

  private View allParentsView;

  private View allTeachersView;

  private View selectTeachersView;

  private View txtRoomView;

  private View txtSelectRoomView;

  private View imgFoodView;

  private View txtEventsView;

  private View txtMealTypeView;

  private View imgArrowView;

  private View rrRoomView;

  private View imgStudentView;

  @UiThread
  public AddEditRoomSccheduleItemAnnouncamentFragment_ViewBinding(
      final AddEditRoomSccheduleItemAnnouncamentFragment target, View source) {
    this.target = target;

    View view;
    // The description string is used only in the exception message when the id is missing or, in
    // castView, when the view has the wrong type.
    view = Utils.findRequiredView(source, R.id.btn_add_announcement, "field 'btnAddAnnouncement' and method 'home'");
    target.btnAddAnnouncement = Utils.castView(view, R.id.btn_add_announcement, "field 'btnAddAnnouncement'", Button.class);
    addAnnouncementView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    // findRequiredViewAsType does the lookup and the cast in one call. It is used for views that
    // need a field but no click handling.
    target.edtAnouncement = Utils.findRequiredViewAsType(source, R.id.anouncement, "field 'edtAnouncement'", EditText.class);
    // The title is cast to CustomInputLayout while the other text fields here are plain EditText.
    // A layout that declares a different type for this id fails the cast at bind time.
    target.edtAnouncementTitle = Utils.findRequiredViewAsType(source, R.id.anouncement_title, "field 'edtAnouncementTitle'", CustomInputLayout.class);
    target.edtSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_date_end, "field 'edtSelectDateEnd'", EditText.class);
    target.edtSelectDateStart = Utils.findRequiredViewAsType(source, R.id.edt_select_date_start, "field 'edtSelectDateStart'", EditText.class);
    target.edtSelectTimeEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_time_end, "field 'edtSelectTimeEnd'", EditText.class);
    target.edtSelectTimeStart = Utils.findRequiredViewAsType(source, R.id.edt_select_time_start, "field 'edtSelectTimeStart'", EditText.class);
    target.llStartEndTime = Utils.findRequiredViewAsType(source, R.id.ll_start_end_time, "field 'llStartEndTime'", LinearLayout.class);
    // Each spinner is bound together with its enclosing LinearLayout, so the fragment gets both
    // the container and the Spinner itself.
    target.llCategoriesSpinner = Utils.findRequiredViewAsType(source, R.id.ll__categories_spinner, "field 'llCategoriesSpinner'", LinearLayout.class);
    target.mSpinnerCategories = Utils.findRequiredViewAsType(source, R.id.spinner_categories, "field 'mSpinnerCategories'", Spinner.class);
    target.llMealTypeSpinner = Utils.findRequiredViewAsType(source, R.id.ll__meal_type_spinner, "field 'llMealTypeSpinner'", LinearLayout.class);
    target.mSpinnerMealType = Utils.findRequiredViewAsType(source, R.id.spinner_meal_type, "field 'mSpinnerMealType'", Spinner.class);
    target.llRoomsSpinner = Utils.findRequiredViewAsType(source, R.id.ll__rooms_spinner, "field 'llRoomsSpinner'", LinearLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    // The id says radio, but the view is cast to Switch, so the layout must declare a Switch or a
    // subclass of it at this id. Declaring a RadioButton here would make castView throw.
    view = Utils.findRequiredView(source, R.id.radio_all_parents, "field 'switchAllParents' and method 'home'");
    target.switchAllParents = Utils.castView(view, R.id.radio_all_parents, "field 'switchAllParents'", Switch.class);
    allParentsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_all_teachers, "field 'switchAllTeachers' and method 'home'");
    target.switchAllTeachers = Utils.castView(view, R.id.radio_all_teachers, "field 'switchAllTeachers'", Switch.class);
    allTeachersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    // Unlike the two ids above, this one is cast to RadioButton.
    view = Utils.findRequiredView(source, R.id.radio_select_teachers, "field 'radioSelectTeachers' and method 'home'");
    target.radioSelectTeachers = Utils.castView(view, R.id.radio_select_teachers, "field 'radioSelectTeachers'", RadioButton.class);
    selectTeachersView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.rrSelectTeacher = Utils.findRequiredViewAsType(source, R.id.rr_select_teacher, "field 'rrSelectTeacher'", RelativeLayout.class);
    // The RecyclerView with id rv_students_list is stored in a field named rvCategoryList.
    // Renaming the id or the field means changing this line to match.
    target.rvCategoryList = Utils.findRequiredViewAsType(source, R.id.rv_students_list, "field 'rvCategoryList'", RecyclerView.class);
    target.txtLableSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_date_end, "field 'txtLableSelectDateEnd'", TextView.class);
    target.txtLableSelectDateStart = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_date_start, "field 'txtLableSelectDateStart'", TextView.class);
    target.txtLableSelectTimeEnd = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_time_end, "field 'txtLableSelectTimeEnd'", TextView.class);
    target.txtLableSelectTimeStart = Utils.findRequiredViewAsType(source, R.id.txt_lable_select_time_start, "field 'txtLableSelectTimeStart'", TextView.class);
    view = Utils.findRequiredView(source, R.id.txt_room, "field 'txtRoom' and method 'home'");
    target.txtRoom = Utils.castView(view, R.id.txt_room, "field 'txtRoom'", TextView.class);
    txtRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_select_room, "field 'txtSelectRoom' and method 'home'");
    target.txtSelectRoom = Utils.castView(view, R.id.txt_select_room, "field 'txtSelectRoom'", TextView.class);
    txtSelectRoomView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.txtTitleItemSection = Utils.findRequiredViewAsType(source, R.id.txt_title_item_section, "field 'txtTitleItemSection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_food, "field 'imgFood' and method 'home'");
    target.imgFood = Utils.castView(view, R.id.img_food, "field 'imgFood'", ImageView.class);
    imgFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.rvFoodList = Utils.findRequiredViewAsType(source, R.id.rv_food_list, "field 'rvFoodList'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.txt_events, "field 'txtEvents' and method 'home'");
    target.txtEvents = Utils.castView(view, R.id.txt_events, "field 'txtEvents'", TextView.class);
    txtEventsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.txt_meal_type, "field 'txtMealType' and method 'home'");
    target.txtMealType = Utils.castView(view, R.id.txt_meal_type, "field 'txtMealType'", TextView.class);
    txtMealTypeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    // This view is only a click target. It is never stored on the fragment, which is why the
    // description names the method alone and imgArrowView is the only reference kept.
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
    // Like img_arrow and rr_room, this view is listened to but not stored on the fragment.
    view = Utils.findRequiredView(source, R.id.img_student, "method 'home'");
    imgStudentView = view;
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
    AddEditRoomSccheduleItemAnnouncamentFragment target = this.target;
    // target is cleared before any field is touched, so a repeated call fails here instead of
    // running the cleanup again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // This nulls every fragment field that the constructor set, so the fragment holds no views
    // once unbound. The list must match the constructor's assignments, or a field is left pointing
    // at a released view.
    target.btnAddAnnouncement = null;
    target.edtAnouncement = null;
    target.edtAnouncementTitle = null;
    target.edtSelectDateEnd = null;
    target.edtSelectDateStart = null;
    target.edtSelectTimeEnd = null;
    target.edtSelectTimeStart = null;
    target.llStartEndTime = null;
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
    target.txtLableSelectDateEnd = null;
    target.txtLableSelectDateStart = null;
    target.txtLableSelectTimeEnd = null;
    target.txtLableSelectTimeStart = null;
    target.txtRoom = null;
    target.txtSelectRoom = null;
    target.txtTitleItemSection = null;
    target.imgFood = null;
    target.rvFoodList = null;
    target.txtEvents = null;
    target.txtMealType = null;

    // This detaches the listeners from all twelve clicked views, including the three never stored
    // on the fragment, and then drops this binding's own references.
    addAnnouncementView.setOnClickListener(null);
    addAnnouncementView = null;
    allParentsView.setOnClickListener(null);
    allParentsView = null;
    allTeachersView.setOnClickListener(null);
    allTeachersView = null;
    selectTeachersView.setOnClickListener(null);
    selectTeachersView = null;
    txtRoomView.setOnClickListener(null);
    txtRoomView = null;
    txtSelectRoomView.setOnClickListener(null);
    txtSelectRoomView = null;
    imgFoodView.setOnClickListener(null);
    imgFoodView = null;
    txtEventsView.setOnClickListener(null);
    txtEventsView = null;
    txtMealTypeView.setOnClickListener(null);
    txtMealTypeView = null;
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rrRoomView.setOnClickListener(null);
    rrRoomView = null;
    imgStudentView.setOnClickListener(null);
    imgStudentView = null;
  }
}
