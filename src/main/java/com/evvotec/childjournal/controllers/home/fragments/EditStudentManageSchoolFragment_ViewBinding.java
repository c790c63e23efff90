/*
 * Connects the edit-student fragment's view fields and click handling to the views of an inflated
 * layout, and later disconnects them. The constructor looks up each view by resource id, checks it
 * against the field's declared type and stores it on the target fragment. Three views (the update
 * button, the schedule text and the schedule row) also get a debouncing click listener that
 * forwards to target.home. The binder keeps its own reference to those three views so unbind can
 * remove their listeners after the fragment's fields are cleared. unbind nulls every bound field
 * and listener, and throws if it is called a second time.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.controllers.CustomInputLayout;

public class EditStudentManageSchoolFragment_ViewBinding implements Unbinder {
  /**
   * The fragment being bound; it stays set until unbind, and null here is the signal that bindings
   * are already cleared.
   */
  private EditStudentManageSchoolFragment target;

  /**
   * Held separately from the fragment's fields because unbind nulls those fields before it removes
   * the click listeners.
   */
  private View btnSaveProfileView;
  private View txtScheduleView;
  private View llScheduleView;

  /**
   * Every lookup here is required, so a layout missing any of these ids makes construction fail
   * with a message naming the field, rather than leaving a null field behind.
   */
  @UiThread
  public EditStudentManageSchoolFragment_ViewBinding(final EditStudentManageSchoolFragment target,
      View source) {
    this.target = target;

    View view;
    // Looked up as a plain View first because the same view is both stored in a field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.btn_update, "field 'btnSaveProfile' and method 'home'");
    target.btnSaveProfile = Utils.castView(view, R.id.btn_update, "field 'btnSaveProfile'", Button.class);
    btnSaveProfileView = view;
    // The debouncing listener drops further clicks until the current one has been handled, so a
    // quick double tap calls home only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // All three listeners call the same home method and pass the clicked view, which is the
        // only thing home can use to tell them apart.
        target.home(p0);
      }
    });
    target.mIvProfile = Utils.findRequiredViewAsType(source, R.id.img_edit_profile, "field 'mIvProfile'", ImageView.class);
    target.mChangeImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_change_image, "field 'mChangeImageLayout'", LinearLayout.class);
    target.mEditImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_edit_image, "field 'mEditImageLayout'", LinearLayout.class);
    target.edtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_first_name, "field 'edtFirstName'", CustomInputLayout.class);
    target.edtLastName = Utils.findRequiredViewAsType(source, R.id.edt_last_name, "field 'edtLastName'", CustomInputLayout.class);
    target.mEdtBirthday = Utils.findRequiredViewAsType(source, R.id.edt_birthday, "field 'mEdtBirthday'", EditText.class);
    target.edtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'edtAddress'", CustomInputLayout.class);
    target.edtEmergencyNameOne = Utils.findRequiredViewAsType(source, R.id.edt_emergency_name_one, "field 'edtEmergencyNameOne'", CustomInputLayout.class);
    target.edtEmergencyPhoneOne = Utils.findRequiredViewAsType(source, R.id.edt_emergency_phone_one, "field 'edtEmergencyPhoneOne'", CustomInputLayout.class);
    target.edtEmergencyNameTwo = Utils.findRequiredViewAsType(source, R.id.edt_emergency_name_two, "field 'edtEmergencyNameTwo'", CustomInputLayout.class);
    target.edtEmergencyPhoneTwo = Utils.findRequiredViewAsType(source, R.id.edt_emergency_phone_two, "field 'edtEmergencyPhoneTwo'", CustomInputLayout.class);
    target.edtAllergies = Utils.findRequiredViewAsType(source, R.id.edt_allergies, "field 'edtAllergies'", CustomInputLayout.class);
    target.edtMedications = Utils.findRequiredViewAsType(source, R.id.edt_medications, "field 'edtMedications'", CustomInputLayout.class);
    target.edtDoctorName = Utils.findRequiredViewAsType(source, R.id.edt_doctor_name, "field 'edtDoctorName'", CustomInputLayout.class);
    target.edtDoctorPhone = Utils.findRequiredViewAsType(source, R.id.edt_doctor_phone, "field 'edtDoctorPhone'", CustomInputLayout.class);
    target.edtNotes = Utils.findRequiredViewAsType(source, R.id.edt_notes, "field 'edtNotes'", EditText.class);
    // Same pattern as the update button: one lookup serves both the txtSchedule field and its
    // click listener to home.
    view = Utils.findRequiredView(source, R.id.txt_schedule, "field 'txtSchedule' and method 'home'");
    target.txtSchedule = Utils.castView(view, R.id.txt_schedule, "field 'txtSchedule'", TextView.class);
    txtScheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.llRoomsSpinner = Utils.findRequiredViewAsType(source, R.id.ll__rooms_spinner, "field 'llRoomsSpinner'", LinearLayout.class);
    target.mSpinnerRooms = Utils.findRequiredViewAsType(source, R.id.spinner_rooms, "field 'mSpinnerRooms'", Spinner.class);
    target.mSpinnerStatus = Utils.findRequiredViewAsType(source, R.id.spinner_status, "field 'mSpinnerStatus'", Spinner.class);
    // The schedule row is cast to RelativeLayout; if the layout declares it as another type, the
    // cast fails here with the field name in the message.
    view = Utils.findRequiredView(source, R.id.ll__schedule, "field 'llSchedule' and method 'home'");
    target.llSchedule = Utils.castView(view, R.id.ll__schedule, "field 'llSchedule'", RelativeLayout.class);
    llScheduleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home(p0);
      }
    });
    target.txtLableSchedule = Utils.findRequiredViewAsType(source, R.id.txt_lable_schedule, "field 'txtLableSchedule'", TextView.class);
    target.txtLableDob = Utils.findRequiredViewAsType(source, R.id.txt_lable_dob, "field 'txtLableDob'", TextView.class);
    target.txtEdit = Utils.findRequiredViewAsType(source, R.id.txt_edit, "field 'txtEdit'", TextView.class);
    target.mEdtCheckCode = Utils.findRequiredViewAsType(source, R.id.edt_check_code, "field 'mEdtCheckCode'", EditText.class);
    target.mEdtParentOneName = Utils.findRequiredViewAsType(source, R.id.edt_parent_one_name, "field 'mEdtParentOneName'", EditText.class);
    target.mEdtParentOnePhone = Utils.findRequiredViewAsType(source, R.id.edt_parent_one_phone, "field 'mEdtParentOnePhone'", EditText.class);
    target.mEdtParentTwoName = Utils.findRequiredViewAsType(source, R.id.edt_parent_two_name, "field 'mEdtParentTwoName'", EditText.class);
    target.mEdtParentTwoPhone = Utils.findRequiredViewAsType(source, R.id.edt_parent_two_phone, "field 'mEdtParentTwoPhone'", EditText.class);
    target.mEdtCheckCodeP2 = Utils.findRequiredViewAsType(source, R.id.edt_check_code_p2, "field 'mEdtCheckCodeP2'", EditText.class);
    // Bound as a plain View with no type check, since only View methods are needed for these
    // underline views.
    target.mViewUnderline = Utils.findRequiredView(source, R.id.view_underline, "field 'mViewUnderline'");
    target.mViewUnderlineP1 = Utils.findRequiredView(source, R.id.view_underline_p1, "field 'mViewUnderlineP1'");
  }

  /**
   * Must run only once per binder; it releases the fragment's references to the layout's views.
   */
  @Override
  @CallSuper
  public void unbind() {
    EditStudentManageSchoolFragment target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields so the binder marks itself as unbound even if a later step fails.
    this.target = null;

    // Nulling each field drops the fragment's hold on the view hierarchy, so old views are not
    // kept after the fragment's view is gone.
    target.btnSaveProfile = null;
    target.mIvProfile = null;
    target.mChangeImageLayout = null;
    target.mEditImageLayout = null;
    target.edtFirstName = null;
    target.edtLastName = null;
    target.mEdtBirthday = null;
    target.edtAddress = null;
    target.edtEmergencyNameOne = null;
    target.edtEmergencyPhoneOne = null;
    target.edtEmergencyNameTwo = null;
    target.edtEmergencyPhoneTwo = null;
    target.edtAllergies = null;
    target.edtMedications = null;
    target.edtDoctorName = null;
    target.edtDoctorPhone = null;
    target.edtNotes = null;
    target.txtSchedule = null;
    target.llRoomsSpinner = null;
    target.mSpinnerRooms = null;
    target.mSpinnerStatus = null;
    target.llSchedule = null;
    target.txtLableSchedule = null;
    target.txtLableDob = null;
    target.txtEdit = null;
    target.mEdtCheckCode = null;
    target.mEdtParentOneName = null;
    target.mEdtParentOnePhone = null;
    target.mEdtParentTwoName = null;
    target.mEdtParentTwoPhone = null;
    target.mEdtCheckCodeP2 = null;
    target.mViewUnderline = null;
    target.mViewUnderlineP1 = null;

    // Listeners are removed so the views no longer hold anonymous listeners that reference the
    // fragment.
    btnSaveProfileView.setOnClickListener(null);
    btnSaveProfileView = null;
    txtScheduleView.setOnClickListener(null);
    txtScheduleView = null;
    llScheduleView.setOnClickListener(null);
    llScheduleView = null;
  }
}
