/*
 * Connects the many form fields of StudentProfileFragment to views under source and releases them
 * in unbind. These cover the profile image, names, birthday, rooms, parents, emergency contacts,
 * pickup, medical and address inputs. Each lookup is required and typed, so the layout must hold
 * every id with a compatible view class. No listeners are set, so the binding keeps no views of
 * its own, and unbind only nulls the fragment's fields and may run once.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class StudentProfileFragment_ViewBinding implements Unbinder {
  private StudentProfileFragment target;

  /**
   * Lookups run in order and stop with an IllegalStateException at the first missing or mistyped
   * id. Fields assigned before that point stay set, and because the constructor never returns,
   * there is no binding to unbind them.
   */
  @UiThread
  public StudentProfileFragment_ViewBinding(StudentProfileFragment target, View source) {
    this.target = target;

    // Each quoted description is the field name shown in the exception text, so it should change
    // along with the field to keep failures readable.
    target.btnSaveProfile = Utils.findRequiredViewAsType(source, R.id.btn_save_profile, "field 'btnSaveProfile'", Button.class);
    target.mIvProfile = Utils.findRequiredViewAsType(source, R.id.img_edit_profile, "field 'mIvProfile'", ImageView.class);
    target.mEditImageLayout = Utils.findRequiredViewAsType(source, R.id.lay_edit_image, "field 'mEditImageLayout'", LinearLayout.class);
    // Name and birthday are EditText fields, while the student name at txt_student_name is bound
    // separately as a plain TextView.
    target.mEdtFirstName = Utils.findRequiredViewAsType(source, R.id.edt_first_name, "field 'mEdtFirstName'", EditText.class);
    target.mEdtLastName = Utils.findRequiredViewAsType(source, R.id.edt_last_name, "field 'mEdtLastName'", EditText.class);
    target.mEdtBirthday = Utils.findRequiredViewAsType(source, R.id.edt_birthday, "field 'mEdtBirthday'", EditText.class);
    target.mTvRoomNames = Utils.findRequiredViewAsType(source, R.id.txt_room_names, "field 'mTvRoomNames'", TextView.class);
    target.mTxtStudentName = Utils.findRequiredViewAsType(source, R.id.txt_student_name, "field 'mTxtStudentName'", TextView.class);
    target.mEdtCheckCode = Utils.findRequiredViewAsType(source, R.id.edt_check_code, "field 'mEdtCheckCode'", EditText.class);
    // Parent one's name, phone and check code are bound here. Parent two's phone and check code
    // come later, at edt_parent_two_phone and edt_check_code_p2, so the two parents' fields are
    // not bound in matching order.
    target.mEdtParentOneName = Utils.findRequiredViewAsType(source, R.id.edt_parent_one_name, "field 'mEdtParentOneName'", EditText.class);
    target.mEdtParentOnePhone = Utils.findRequiredViewAsType(source, R.id.edt_parent_one_phone, "field 'mEdtParentOnePhone'", EditText.class);
    target.mEdtParentTwoName = Utils.findRequiredViewAsType(source, R.id.edt_parent_two_name, "field 'mEdtParentTwoName'", EditText.class);
    // The underline views use findRequiredView and stay plain View fields, since no subclass is
    // requested for them.
    target.mViewUnderline = Utils.findRequiredView(source, R.id.view_underline, "field 'mViewUnderline'");
    // Emergency contacts and the pickup person are each bound as name and phone EditText pairs,
    // with the pickup adding a code field.
    target.mEdtEmergencyNameOne = Utils.findRequiredViewAsType(source, R.id.edt_emergency_name_one, "field 'mEdtEmergencyNameOne'", EditText.class);
    target.mEdtEmergencyPhoneOne = Utils.findRequiredViewAsType(source, R.id.edt_emergency_phone_one, "field 'mEdtEmergencyPhoneOne'", EditText.class);
    target.mEdtEmergencyNameTwo = Utils.findRequiredViewAsType(source, R.id.edt_emergency_name_two, "field 'mEdtEmergencyNameTwo'", EditText.class);
    target.mEdtEmergencyPhoneTwo = Utils.findRequiredViewAsType(source, R.id.edt_emergency_phone_two, "field 'mEdtEmergencyPhoneTwo'", EditText.class);
    target.mEdtPickupName = Utils.findRequiredViewAsType(source, R.id.edt_pickup_name, "field 'mEdtPickupName'", EditText.class);
    target.mEdtPickupPhone = Utils.findRequiredViewAsType(source, R.id.edt_pickup_phone, "field 'mEdtPickupPhone'", EditText.class);
    target.mEdtPickupCode = Utils.findRequiredViewAsType(source, R.id.edt_pickup_code, "field 'mEdtPickupCode'", EditText.class);
    target.mViewUnderlineP1 = Utils.findRequiredView(source, R.id.view_underline_p1, "field 'mViewUnderlineP1'");
    target.mEdtCheckCodeP2 = Utils.findRequiredViewAsType(source, R.id.edt_check_code_p2, "field 'mEdtCheckCodeP2'", EditText.class);
    target.mEdtParentTwoPhone = Utils.findRequiredViewAsType(source, R.id.edt_parent_two_phone, "field 'mEdtParentTwoPhone'", EditText.class);
    // The dose date button and the ll_dose_date container are separate lookups, and nothing here
    // ties them together.
    target.mBtnAddDoseDate = Utils.findRequiredViewAsType(source, R.id.btn_add_dose_date, "field 'mBtnAddDoseDate'", Button.class);
    target.mEdtAllergies = Utils.findRequiredViewAsType(source, R.id.edt_allergies, "field 'mEdtAllergies'", EditText.class);
    target.mEdtMedications = Utils.findRequiredViewAsType(source, R.id.edt_medications, "field 'mEdtMedications'", EditText.class);
    target.mEdtVaccineTypes = Utils.findRequiredViewAsType(source, R.id.edt_vaccine_type, "field 'mEdtVaccineTypes'", EditText.class);
    target.mEdtDoctorName = Utils.findRequiredViewAsType(source, R.id.edt_doctor_name, "field 'mEdtDoctorName'", EditText.class);
    target.mEdtDoctorPhone = Utils.findRequiredViewAsType(source, R.id.edt_doctor_phone, "field 'mEdtDoctorPhone'", EditText.class);
    target.mEdtNotes = Utils.findRequiredViewAsType(source, R.id.edt_notes, "field 'mEdtNotes'", EditText.class);
    target.mLlDoseDate = Utils.findRequiredViewAsType(source, R.id.ll_dose_date, "field 'mLlDoseDate'", LinearLayout.class);
    target.mEdtAddress = Utils.findRequiredViewAsType(source, R.id.edt_address, "field 'mEdtAddress'", EditText.class);
    // Emergency, pickup and immunization are each bound as a TextView plus a LinearLayout, and
    // laySeeImage is one more LinearLayout.
    target.txtRoomNamesLabel = Utils.findRequiredViewAsType(source, R.id.txt_room_names_label, "field 'txtRoomNamesLabel'", TextView.class);
    target.txtEmergencyInfo = Utils.findRequiredViewAsType(source, R.id.txt_emergency_info, "field 'txtEmergencyInfo'", TextView.class);
    target.llEmergencyInfo = Utils.findRequiredViewAsType(source, R.id.ll_emergency_info, "field 'llEmergencyInfo'", LinearLayout.class);
    target.txtPickupInfo = Utils.findRequiredViewAsType(source, R.id.txt_pickup_info, "field 'txtPickupInfo'", TextView.class);
    target.llPickupInfo = Utils.findRequiredViewAsType(source, R.id.ll_pickup_info, "field 'llPickupInfo'", LinearLayout.class);
    target.txtImmunization = Utils.findRequiredViewAsType(source, R.id.txt_immunization, "field 'txtImmunization'", TextView.class);
    target.llImmunization = Utils.findRequiredViewAsType(source, R.id.ll_immunization, "field 'llImmunization'", LinearLayout.class);
    target.laySeeImage = Utils.findRequiredViewAsType(source, R.id.lay_see_image, "field 'laySeeImage'", LinearLayout.class);
  }

  /**
   * Clears all forty fields in the order they were bound. With no listeners attached, there is
   * nothing else to release.
   */
  @Override
  @CallSuper
  public void unbind() {
    StudentProfileFragment target = this.target;
    // Because this.target is nulled on the first call, a repeated unbind throws instead of
    // silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling drops the fragment's references into this layout, so the fragment no longer keeps
    // those views reachable.
    target.btnSaveProfile = null;
    target.mIvProfile = null;
    target.mEditImageLayout = null;
    target.mEdtFirstName = null;
    target.mEdtLastName = null;
    target.mEdtBirthday = null;
    target.mTvRoomNames = null;
    target.mTxtStudentName = null;
    target.mEdtCheckCode = null;
    target.mEdtParentOneName = null;
    target.mEdtParentOnePhone = null;
    target.mEdtParentTwoName = null;
    target.mViewUnderline = null;
    target.mEdtEmergencyNameOne = null;
    target.mEdtEmergencyPhoneOne = null;
    target.mEdtEmergencyNameTwo = null;
    target.mEdtEmergencyPhoneTwo = null;
    target.mEdtPickupName = null;
    target.mEdtPickupPhone = null;
    target.mEdtPickupCode = null;
    target.mViewUnderlineP1 = null;
    target.mEdtCheckCodeP2 = null;
    target.mEdtParentTwoPhone = null;
    target.mBtnAddDoseDate = null;
    target.mEdtAllergies = null;
    target.mEdtMedications = null;
    target.mEdtVaccineTypes = null;
    target.mEdtDoctorName = null;
    target.mEdtDoctorPhone = null;
    target.mEdtNotes = null;
    target.mLlDoseDate = null;
    target.mEdtAddress = null;
    target.txtRoomNamesLabel = null;
    target.txtEmergencyInfo = null;
    target.llEmergencyInfo = null;
    target.txtPickupInfo = null;
    target.llPickupInfo = null;
    target.txtImmunization = null;
    target.llImmunization = null;
    target.laySeeImage = null;
  }
}
