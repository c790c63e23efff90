/*
 * Binds the item-announcement layout's views to AddEditItemAnnouncamentFragment fields and undoes
 * that binding, following the ButterKnife Unbinder contract. Construction resolves every id under
 * the source view and assigns the matching fragment fields. Twelve views also get debounced
 * listeners that all forward to the fragment's home(View). unbind() works once: it nulls the
 * fragment's bound fields, then detaches and forgets each listener view. Compared with the sibling
 * announcement binding, this one adds a title text, a food image and a food list. It omits the
 * end-date layout, the announcement list, the linear container and the add-item image.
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

public class AddEditItemAnnouncamentFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound. unbind() sets it to null, and a null value makes any further
   * unbind() call throw.
   */
  private AddEditItemAnnouncamentFragment target;

  /**
   * This field and the eleven View fields below store only the views that got a click listener,
   * because unbind() needs them to remove it. Field-only views are never stored on the binding.
   */
  private View btnAddAnnouncementView;

  private View switchAllParentsView;

  private View switchAllTeachersView;

  private View radioSelectTeachersView;

  private View txtRoomView;

  private View txtSelectRoomView;

  private View imgFoodView;

  private View txtEventsView;

  private View txtMealTypeView;

  private View imgArrowView;

  /**
   * rrRoomView, along with imgArrowView and imgStudentView, has no counterpart field on the
   * fragment. The binding alone can reach it to clear its listener.
   */
  private View rrRoomView;

  private View imgStudentView;

  /**
   * Call on the UI thread with the fragment's inflated root as source. A missing id or a view of
   * the wrong class throws out of the constructor, leaving only the fields assigned before that
   * point.
   */
  @UiThread
  public AddEditItemAnnouncamentFragment_ViewBinding(final AddEditItemAnnouncamentFragment target,
      View source) {
    this.target = target;

    View view;
    // Looked up untyped, then cast to Button, because the same view object is also stored and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.btn_add_announcement, "field 'btnAddAnnouncement' and method 'home'");
    target.btnAddAnnouncement = Utils.castView(view, R.id.btn_add_announcement, "field 'btnAddAnnouncement'", Button.class);
    btnAddAnnouncementView = view;
    // One debounce flag is shared by all DebouncingOnClickListener instances. Two quick taps on
    // any two bound views invoke home only once until the main thread re-enables the flag.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        // Every listener hands home the clicked view, which is the only way home can tell which
        // control fired.
        target.home(clicked);
      }
    });
    target.edtAnouncement = Utils.findRequiredViewAsType(source, R.id.anouncement, "field 'edtAnouncement'", EditText.class);
    target.edtAnouncementTitle = Utils.findRequiredViewAsType(source, R.id.anouncement_title, "field 'edtAnouncementTitle'", CustomInputLayout.class);
    target.edtSelectDateEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_date_end, "field 'edtSelectDateEnd'", EditText.class);
    target.edtSelectDateStart = Utils.findRequiredViewAsType(source, R.id.edt_select_date_start, "field 'edtSelectDateStart'", EditText.class);
    target.edtSelectTimeEnd = Utils.findRequiredViewAsType(source, R.id.edt_select_time_end, "field 'edtSelectTimeEnd'", EditText.class);
    target.edtSelectTimeStart = Utils.findRequiredViewAsType(source, R.id.edt_select_time_start, "field 'edtSelectTimeStart'", EditText.class);
    target.llStartEndTime = Utils.findRequiredViewAsType(source, R.id.ll_start_end_time, "field 'llStartEndTime'", LinearLayout.class);
    target.llCategoriesSpinner = Utils.findRequiredViewAsType(source, R.id.ll__categories_spinner, "field 'llCategoriesSpinner'", LinearLayout.class);
    target.mSpinnerCategories = Utils.findRequiredViewAsType(source, R.id.spinner_categories, "field 'mSpinnerCategories'", Spinner.class);
    target.llMealTypeSpinner = Utils.findRequiredViewAsType(source, R.id.ll__meal_type_spinner, "field 'llMealTypeSpinner'", LinearLayout.class);
    target.mSpinnerMealType = Utils.findRequiredViewAsType(source, R.id.spinner_meal_type, "field 'mSpinnerMealType'", Spinner.class);
    target.llRoomsSpinner = Utils.findRequiredViewAsType(source, R.id.ll__rooms_spinner, "field 'llRoomsSpinner'", LinearLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    // A Switch is expected under the radio_all_parents id, and castView throws if the layout
    // declares another class there.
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
    // rvCategoryList is bound to the view with id rv_students_list. This file has no binding for
    // rv_category_list.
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
    // txtTitleItemSection, imgFood and rvFoodList exist only in this binding. A layout used with
    // it must define all three ids.
    target.txtTitleItemSection = Utils.findRequiredViewAsType(source, R.id.txt_title_item_section, "field 'txtTitleItemSection'", TextView.class);
    view = Utils.findRequiredView(source, R.id.img_food, "field 'imgFood' and method 'home'");
    target.imgFood = Utils.castView(view, R.id.img_food, "field 'imgFood'", ImageView.class);
    imgFoodView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.home(clicked);
      }
    });
    target.rvFoodList = Utils.findRequiredViewAsType(source, R.id.rv_food_list, "field 'rvFoodList'", RecyclerView.class);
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
    // No fragment field is assigned here, only the listener, and the description string names the
    // method alone.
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
    AddEditItemAnnouncamentFragment target = this.target;
    // A repeated unbind() stops here with IllegalStateException, without nulling fields or
    // touching listeners.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing the binding's own reference first makes any later unbind() call hit the guard, even
    // if a later step fails.
    this.target = null;

    // Each bound fragment field is reset to null. Fragment code running after unbind() must check
    // these fields, or it will throw NullPointerException.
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

    // Each listener keeps a reference to target, so removing it stops the view from holding the
    // fragment. Nulling the holder lets the binding drop the view as well.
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
    imgFoodView.setOnClickListener(null);
    imgFoodView = null;
    txtEventsView.setOnClickListener(null);
    txtEventsView = null;
    txtMealTypeView.setOnClickListener(null);
    txtMealTypeView = null;
    // The three listener-only views are detached here too. Nothing else clears their listeners.
    imgArrowView.setOnClickListener(null);
    imgArrowView = null;
    rrRoomView.setOnClickListener(null);
    rrRoomView = null;
    imgStudentView.setOnClickListener(null);
    imgStudentView = null;
  }
}
