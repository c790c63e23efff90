/*
 * Shows and edits one student's health record, stored under student/<id> in Firebase Realtime
 * Database, with every field passed through AesCbc encrypt on write and decrypt on read.
 * onViewCreated reads the student id from the arguments, starts the load with getChildInfo, then
 * wires the buttons in initialize according to the logged-in user type. A "parent" can edit every
 * field and add or delete dose-date rows, while a "teacher" can only save the notes. Dose dates
 * live as dynamic rows inside mLlDoseDate and are stored as one comma-joined string. Both save
 * paths finish through afterSave.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Student;

import java.util.Date;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class ChildHealthFragment extends Fragment {
    // Declares the TAG
    public static final String TAG = ChildHealthFragment.class.getSimpleName();
    // Create the instance of ChildHealthFragment
    public static ChildHealthFragment newInstance(Bundle bundle) {
        // The bundle becomes the fragment's arguments; onViewCreated expects the student id under
        // bundle_key_student_id and loads nothing if there are no arguments at all.
        ChildHealthFragment givencontrollerFragment = new ChildHealthFragment();
        givencontrollerFragment.setArguments(bundle);
        return givencontrollerFragment;
    }

    /**
     * These fields are null until ButterKnife.bind in onViewCreated fills them from the inflated
     * layout.
     */
    @BindView(R.id.btn_save_health)
    Button mBtnSave;
    @BindView(R.id.btn_add_dose_date)
    Button mBtnAddDoseDate;
    @BindView(R.id.edt_allergies)
    EditText mEdtAllergies;
    @BindView(R.id.edt_medications)
    EditText mEdtMedications;
    @BindView(R.id.edt_vaccine_type)
    EditText mEdtVaccineTypes;
    @BindView(R.id.edt_doctor_name)
    EditText mEdtDoctorName;
    @BindView(R.id.edt_doctor_phone)
    EditText mEdtDoctorPhone;
    @BindView(R.id.edt_notes)
    EditText mEdtNotes;
    /**
     * Holds one horizontal row per dose date, each row an EditText and, for editors, a delete
     * button; saveChildHealth reads the dates back from these rows, so between load and save they
     * are the only copy of the dose dates.
     */
    @BindView(R.id.ll_dose_date)
    LinearLayout mLlDoseDate;

    // fragments variables
    private LoadingUtils mLoadingUtils;
    /**
     * Used both to parse stored dose dates in showDoseDates and as the pattern handed to every
     * DatePicker, so a saved value like 03/15/2021 is read back with the same pattern.
     */
    private String datePattern = "MM/dd/yyyy";
    /**
     * Cleared for teachers in initialize; every dose row reads it when built, getting a disabled
     * field and no delete button when false, so it must be set before rows are created.
     */
    private boolean mCanChangeInfo = true;
    /**
     * Created in onViewCreated before any load or save, both of which pass every stored value
     * through it.
     */
    private AesCbc mAesCbc;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout from the xml file
        View view = inflater.inflate(R.layout.fragment_child_health, container, false);
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /*function to initialize all the views*/
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding has to come before getChildInfo and initialize, because both work on the bound
        // views.
        ButterKnife.bind(this, view);
        // initialize the AesCbc
        mAesCbc = new AesCbc();
        // The type read from the session decides in initialize whether the form is fully editable
        // or notes-only.
        String user_type = MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserType();
        Bundle mBundle = getArguments(); // get student id from fragment arguments
        // Without arguments neither the load nor the button listeners are set up, though the
        // action bar still is.
        if (mBundle != null) {
            String studentId = mBundle.getString("bundle_key_student_id");
            getChildInfo(studentId);
            initialize(user_type, studentId);
        }
        initActionBar();
    }

    /**
     * initialize the actionbar
     */
    private void initActionBar() {
        if (getActivity() != null) {
            // More than one back-stack entry means this screen was pushed on top of another, so
            // the left icon becomes a back arrow that pops; otherwise it is the drawer toggle.
            int stackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (stackCount > 1) {
                Utils.actionbarImplement(getActivity(), "Child Immunization", 0, "", R.drawable.back, "", 0);
                // The right-side control is disabled and given an empty listener, so it does
                // nothing on this screen.
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Child Immunization", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * initialize the view
     * @param userType - the user type
     * @param studentId - the student id
     */
    private void initialize(String userType, String studentId) {
        // Only "parent" and "teacher" are handled; for any other type no click listener is set, so
        // the add and save buttons do nothing and the fields stay editable.
        if (userType.equals("parent")) {
            mBtnAddDoseDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDateView(null);
                }
            });
            mBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveChildHealth(studentId);
                }
            });
        } else if (userType.equals("teacher")) {
            // Notes stay enabled, as they are the one field a teacher can save; dose rows built
            // later for this user get no delete button because of this flag.
            mCanChangeInfo = false;
            mEdtAllergies.setEnabled(false);
            mEdtMedications.setEnabled(false);
            mEdtVaccineTypes.setEnabled(false);
            mEdtDoctorName.setEnabled(false);
            mEdtDoctorPhone.setEnabled(false);
            mBtnAddDoseDate.setVisibility(View.GONE);
            mBtnSave.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    saveNotes(studentId);
                }
            });
        }
    }

    /**
     *  add/create the new date view
     * @param date in the date format
     */
    private void addDateView(Date date) {
        // A null date gives an empty row; rows are appended, so their order on screen is the order
        // in which they are saved.
        LinearLayout mLayout = makeDateLinearLayout(getActivity(), date);
        mLlDoseDate.addView(mLayout);
    }

    /**
     * save the child health info method
     * @param id - the student id
     */
    private void saveChildHealth(String id) {
        // Returns before any validation when offline; the alert is shown inside
        // internetNotAvailable.
        if (internetNotAvailable()) {
            return;
        }
        // Fields are checked in screen order and only the first empty one gets an error, so fixing
        // it and saving again reveals the next.
        if (mEdtAllergies.getText().toString().trim().isEmpty()) {
            mEdtAllergies.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtMedications.getText().toString().trim().isEmpty()) {
            mEdtMedications.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtVaccineTypes.getText().toString().trim().isEmpty()) {
            mEdtVaccineTypes.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtDoctorName.getText().toString().trim().isEmpty()) {
            mEdtDoctorName.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtDoctorPhone.getText().toString().trim().isEmpty()) {
            mEdtDoctorPhone.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtNotes.getText().toString().trim().isEmpty()) {
            mEdtNotes.setError(getString(R.string.required_error_message));
            return;
        }

        // Joins every row's date with commas in row order, e.g. rows 01/05/2021 and 02/09/2021
        // become "01/05/2021,02/09/2021"; with no rows it stays empty and the empty string is
        // still written.
        StringBuilder doseDate = new StringBuilder();

        for (int i = 0; i < mLlDoseDate.getChildCount(); i++) {
            View view = mLlDoseDate.getChildAt(i);
            // Only the row layouts and their EditText children count; the delete buttons are
            // skipped by the instanceof checks.
            if (view instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) view;

                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View layoutChildView = linearLayout.getChildAt(j);
                    if (layoutChildView instanceof EditText) {
                        EditText editText = (EditText) layoutChildView;
                        // An empty dose row stops the whole save before anything is written, while
                        // rows checked before it have their errors cleared.
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(getString(R.string.required_error_message));
                            return;
                        } else {
                            editText.setError(null);
                        }
                        // The first date starts the builder so the joined string has no leading
                        // comma.
                        if (doseDate.length() == 0) {
                            doseDate = new StringBuilder(editText.getText().toString().trim());
                        } else {
                            doseDate.append(",").append(editText.getText().toString().trim());
                        }
                    }
                }
            }
        }

        // Hidden again by afterSave once every write has finished.
        mLoadingUtils.show();

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("student").child(id);
        // Each field is a separate setValue on its own child key, each value passed through
        // mAesCbc.encrypt; whenAll completes after all seven writes finish and fails if any
        // failed, so some keys may already hold new values when the failure alert appears.
        Tasks.whenAll(
                myRef.child("alergies").setValue( mAesCbc.encrypt(mEdtAllergies.getText().toString().trim())),
                myRef.child("medications").setValue( mAesCbc.encrypt(mEdtMedications.getText().toString().trim())),
                myRef.child("vaccine_type").setValue(mAesCbc.encrypt( mEdtVaccineTypes.getText().toString().trim())),
                myRef.child("dose_date").setValue( mAesCbc.encrypt(doseDate.toString())),
                myRef.child("doc_name").setValue( mAesCbc.encrypt(mEdtDoctorName.getText().toString().trim())),
                myRef.child("doc_number").setValue( mAesCbc.encrypt(mEdtDoctorPhone.getText().toString().trim())),
                myRef.child("student_notes").setValue( mAesCbc .encrypt(mEdtNotes.getText().toString().trim()))
        ).addOnCompleteListener(afterSave(id, getString(R.string.child_health_info_saved)));
    }

    /**
     * Method to show the child details and all fields for editing
     * @param student the student basic details
     */
    private void displayInfo(Student student) {
        // Each stored value is decrypted before display; the doctor's name is also shown with
        // every word capitalized, so the next save writes it back in that form.
        mEdtAllergies.setText( mAesCbc.decrypt(student.getAlergies()));
        mEdtMedications.setText( mAesCbc.decrypt(student.getMedications()));
        mEdtVaccineTypes.setText(mAesCbc.decrypt(student.getVaccine_type()));
        mEdtDoctorName.setText( WordUtils.capitalizeFully(mAesCbc.decrypt(student.getDoc_name())));
        mEdtDoctorPhone.setText( mAesCbc.decrypt(student.getDoc_number()));
        mEdtNotes.setText( mAesCbc.decrypt(student.getStudent_notes()));
        showDoseDates(student);
    }

    /**
     *  add the dose date data in the field
     * @param pStudent - the student data
     */
    private void showDoseDates(Student pStudent) {
        // Existing rows are removed first, so the reload after a save does not duplicate them.
        mLlDoseDate.removeAllViews();
        // A record with no dose_date leaves the list empty.
        if (pStudent.getDose_date() != null) {
            for (String mDate : StringsOperations.getCommaSeparatedStringsList(mAesCbc.decrypt(pStudent.getDose_date()))) {
                Date date = Utils.getStringToDate(mDate, datePattern);
                // Entries that do not parse with datePattern are dropped without notice, and the
                // next save writes only the remaining ones.
                if (date != null) {
                    addDateView(date);
                }
            }
        }
    }

    /**
     * get the child info method
     * @param id - the student id
     */
    private void getChildInfo(String id) {
        // Offline, nothing is loaded and the form keeps whatever it already shows.
        if (internetNotAvailable()) {
            return;
        }
        mLoadingUtils.show();

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("student").child(id);
        // Reads the record once instead of listening for changes; afterSave calls this again to
        // refresh after a write.
        myRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mLoadingUtils.hide();
                AppLogger.Logger.debug(TAG, "getChildInfo - dataSnapshot: " + dataSnapshot.toString());
                // A missing record, or one that maps to null, leaves the form unchanged.
                if (dataSnapshot.exists()) {
                    Student pStudent = dataSnapshot.getValue(Student.class);
                    if (pStudent != null) {
                        displayInfo(pStudent);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                AppLogger.logStackTrace(databaseError.toException(), TAG, "getChildInfo");
                // The activity check covers the fragment being detached before the callback
                // arrives.
                if (getActivity() != null)
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            }
        });
    }

    /**
     * check the network connectivity
     * @return the network status
     */
    private boolean internetNotAvailable() {
        // With no activity attached this reports the network as available and callers go on.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }
        return false;
    }

    /**
     * save/update the student notes
     * @param id - the student id
     */
    private void saveNotes(String id) {
        if (internetNotAvailable()) {
            return;
        }
        // Only the notes are required here; the other fields are disabled for this user and are
        // not written.
        if (mEdtNotes.getText().toString().trim().isEmpty()) {
            mEdtNotes.setError(getString(R.string.required_error_message));
            return;
        }

        mLoadingUtils.show();

        DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("student").child(id);
        // Writes only the student_notes key, leaving the rest of the record as it was.
        myRef.child("student_notes").setValue( mAesCbc.encrypt(mEdtNotes.getText().toString().trim()))
                .addOnCompleteListener(afterSave(id, "Immunization notes have been saved."));
    }

    /**
     * Once the writes complete the loader hides; a failure shows an error, a success reloads the
     * record, so the form shows what was just written, and shows savedMessage.
     */
    private OnCompleteListener<Void> afterSave(final String id, final String savedMessage) {
        return new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                // The loader is hidden before branching, so it clears on both success and failure.
                mLoadingUtils.hide();
                if (!task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "save - failed: " + task.getException());
                    if (getActivity() != null)
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }
                // getChildInfo runs its own connectivity check and shows the loader again while it
                // reads.
                getChildInfo(id);
                if (getActivity() != null) {
                    new Alert(getActivity(), savedMessage).show();
                }
            }
        };
    }

    @NonNull
    private LinearLayout makeDateLinearLayout(Context context, Date date) {
        // A row is a horizontal layout with weight sum 1, in which the date field takes 0.8 and,
        // when editing is allowed, the delete button 0.2.
        LinearLayout mLayout = getLinearLayout(context);

        EditText mEditText = makeDateEditText(context, date);
        mLayout.addView(mEditText);

        if (mCanChangeInfo) {
            Button mButton = getDeleteButton(getActivity());
            mLayout.addView(mButton);
        }
        return mLayout;
    }

    /**
     * getting the editext
     * @param context - the context of the activity
     * @param date - the date in the format
     * @return - return the edit text
     */
    private EditText makeDateEditText(Context context, Date date) {
        EditText editText = new EditText(context);
        editText.setTextSize(16);
        editText.setClickable(false);
        editText.setCursorVisible(false);
        // With focus off, tapping never opens the keyboard, and the date can only be set through
        // the DatePicker opened by the click listener; read-only users get a disabled field.
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setHint(R.string.dose_date);
        editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        editText.setEnabled(mCanChangeInfo);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
        editText.setLayoutParams(layoutParams);

        View.OnClickListener onClickListener;

        // With a date the field is prefilled and the picker is set to that date before showing;
        // without one the picker is shown without a preset date.
        if (date != null) {
            editText.setText(Utils.convertDateToString(date));
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePicker datePicker = new DatePicker(getActivity(), editText, datePattern, false);
                    datePicker.setDate(date);
                    datePicker.show();
                }
            };
        } else {
            onClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePicker datePicker = new DatePicker(getActivity(), editText, datePattern, false);
                    datePicker.show();
                }
            };
        }
        editText.setOnClickListener(onClickListener);
        return editText;
    }

    @NonNull
    private LinearLayout getLinearLayout(Context context) {
        LinearLayout mLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mLayout.setLayoutParams(layoutParams);
        mLayout.setOrientation(LinearLayout.HORIZONTAL);
        mLayout.setWeightSum(1);
        return mLayout;
    }

    @NonNull
    private Button getDeleteButton(Context context) {
        Button mButton = new Button(context);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f);
        mButton.setLayoutParams(layoutParams);
        mButton.setText(R.string.delete_btn);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's parent is its row, so the whole row, date and button, leaves
                // mLlDoseDate; the stored record changes only at the next save.
                View parentView = (View) v.getParent();
                mLlDoseDate.removeView(parentView);
            }
        });
        return mButton;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be one; the loader exists from here
        // on, before the load in onViewCreated uses it.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }
}
