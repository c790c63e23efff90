/*
 * Connects ChildHealthFragment's view fields to the views of an inflated layout and later detaches
 * them. The constructor looks up each id in source and assigns the matching field, and unbind sets
 * the same nine fields back to null, so a field added to one list needs its entry in the other.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evvotec.childjournal.R;

public class ChildHealthFragment_ViewBinding implements Unbinder {
  private ChildHealthFragment target;
  @UiThread
  public ChildHealthFragment_ViewBinding(ChildHealthFragment target, View source) {
    this.target = target;

    // Each lookup throws when the id is missing from source or the view is not of the given class,
    // using the quoted field name in the message.
    target.mBtnSave = Utils.findRequiredViewAsType(source, R.id.btn_save_health, "field 'mBtnSave'", Button.class);
    target.mBtnAddDoseDate = Utils.findRequiredViewAsType(source, R.id.btn_add_dose_date, "field 'mBtnAddDoseDate'", Button.class);
    target.mEdtAllergies = Utils.findRequiredViewAsType(source, R.id.edt_allergies, "field 'mEdtAllergies'", EditText.class);
    target.mEdtMedications = Utils.findRequiredViewAsType(source, R.id.edt_medications, "field 'mEdtMedications'", EditText.class);
    target.mEdtVaccineTypes = Utils.findRequiredViewAsType(source, R.id.edt_vaccine_type, "field 'mEdtVaccineTypes'", EditText.class);
    target.mEdtDoctorName = Utils.findRequiredViewAsType(source, R.id.edt_doctor_name, "field 'mEdtDoctorName'", EditText.class);
    target.mEdtDoctorPhone = Utils.findRequiredViewAsType(source, R.id.edt_doctor_phone, "field 'mEdtDoctorPhone'", EditText.class);
    target.mEdtNotes = Utils.findRequiredViewAsType(source, R.id.edt_notes, "field 'mEdtNotes'", EditText.class);
    target.mLlDoseDate = Utils.findRequiredViewAsType(source, R.id.ll_dose_date, "field 'mLlDoseDate'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ChildHealthFragment target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // After this the fragment's view fields are null, so code running later must not touch them.
    target.mBtnSave = null;
    target.mBtnAddDoseDate = null;
    target.mEdtAllergies = null;
    target.mEdtMedications = null;
    target.mEdtVaccineTypes = null;
    target.mEdtDoctorName = null;
    target.mEdtDoctorPhone = null;
    target.mEdtNotes = null;
    target.mLlDoseDate = null;
  }
}
