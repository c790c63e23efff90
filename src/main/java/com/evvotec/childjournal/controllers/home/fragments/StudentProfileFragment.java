/*
 * Shows one student's profile and lets a parent edit it, while a teacher can edit only the notes.
 * onViewCreated reads the student id from the arguments and starts loading the student from both
 * Firestore and the Realtime Database. It also opens a live Firestore query for the student's
 * parents and wires the role-specific views and the save button. Stored student fields pass
 * through mAesCbc.decrypt on the way in and mAesCbc.encrypt on the way out. A parent's save
 * validates the form, uploads any picked image to Firebase Storage, then writes each field and
 * reloads.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseFragment;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Events.StudentProfileUpdatedEvent;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

@RuntimePermissions
public class StudentProfileFragment extends BaseFragment {

    public static final String TAG = StudentProfileFragment.class.getSimpleName();
    /**
     * Created in onAttach from the host activity, so it already exists when onViewCreated starts
     * the first load; the async load, save and upload callbacks all show or hide it.
     */
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Needed by getStudent, fetchParents and both save paths. It is only set from the arguments,
     * so a fragment built without arguments loads nothing and wires no clicks.
     */
    private String mStudentId;
    private String mParentEmail;
    private String mRoomId;
    /**
     * Built in prepareMediaPicker, and only when arguments were present.
     * onRequestPermissionsResult forwards results to it as well as to the generated dispatcher.
     */
    private Picker mPicker;
    /**
     * Set when the picker returns an image. A non-null value makes validations upload the image
     * before the other fields are written, and nothing here clears it after a save.
     */
    private Uri filePath;
    private ImageLoader mImageLoader;
    @BindView(R.id.lay_edit_image)
    LinearLayout mEditImageLayout;
    @BindView(R.id.lay_see_image)
    LinearLayout laySeeImage;
    /**
     * The image the full-size dialog opens: the stored profile URL after a load, or the picked
     * local URI after a pick. It stays empty until one of these happens, and the dialog then
     * receives the empty string.
     */
    String seeImageDialogString = "";
    @BindView(R.id.txt_student_name)
    TextView mTxtStudentName;
    @BindView(R.id.img_edit_profile)
    ImageView mIvProfile;
    @BindView(R.id.view_underline)
    View mViewUnderline;
    @BindView(R.id.view_underline_p1)
    View mViewUnderlineP1;
    @BindView(R.id.edt_first_name)
    EditText mEdtFirstName;
    @BindView(R.id.edt_last_name)
    EditText mEdtLastName;
    @BindView(R.id.edt_birthday)
    EditText mEdtBirthday;
    @BindView(R.id.txt_room_names)
    TextView mTvRoomNames;
    @BindView(R.id.edt_address)
    EditText mEdtAddress;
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
    @BindView(R.id.ll_dose_date)
    LinearLayout mLlDoseDate;
    @BindView(R.id.edt_emergency_name_one)
    EditText mEdtEmergencyNameOne;
    @BindView(R.id.edt_emergency_phone_one)
    EditText mEdtEmergencyPhoneOne;
    @BindView(R.id.edt_emergency_name_two)
    EditText mEdtEmergencyNameTwo;
    @BindView(R.id.edt_emergency_phone_two)
    EditText mEdtEmergencyPhoneTwo;
    @BindView(R.id.edt_pickup_code)
    EditText mEdtPickupCode;
    @BindView(R.id.edt_pickup_name)
    EditText mEdtPickupName;
    @BindView(R.id.edt_pickup_phone)
    EditText mEdtPickupPhone;
    @BindView(R.id.edt_parent_one_name)
    EditText mEdtParentOneName;
    @BindView(R.id.edt_parent_two_name)
    EditText mEdtParentTwoName;
    @BindView(R.id.edt_check_code_p2)
    EditText mEdtCheckCodeP2;
    @BindView(R.id.edt_check_code)
    EditText mEdtCheckCode;
    @BindView(R.id.edt_parent_one_phone)
    EditText mEdtParentOnePhone;
    @BindView(R.id.btn_add_dose_date)
    Button mBtnAddDoseDate;
    @BindView(R.id.edt_parent_two_phone)
    EditText mEdtParentTwoPhone;
    @BindView(R.id.btn_save_profile)
    Button btnSaveProfile;
    @BindView(R.id.txt_immunization)
    TextView txtImmunization;
    @BindView(R.id.txt_emergency_info)
    TextView txtEmergencyInfo;
    @BindView(R.id.txt_pickup_info)
    TextView txtPickupInfo;
    @BindView(R.id.ll_emergency_info)
    LinearLayout llEmergencyInfo;
    @BindView(R.id.ll_pickup_info)
    LinearLayout llPickupInfo;
    @BindView(R.id.ll_immunization)
    LinearLayout llImmunization;
    @BindView(R.id.txt_room_names_label)
    TextView txtRoomNamesLabel;

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private boolean mUpdate = false;
    /**
     * Pattern used to parse stored dose dates in showDoseDates and handed to every dose-date
     * DatePicker. Stored entries that do not parse with it are dropped when the rows are rebuilt.
     */
    private String datePattern = "MM/dd/yyyy";
    private AesCbc mAesCbc;
    /**
     * Turned false for teachers in initializeHealth and read whenever a dose-date row is built,
     * deciding whether the date field is enabled and whether a delete button is added.
     * initializeHealth runs at the end of onViewCreated, before the load callbacks arrive, so rows
     * built from loaded data see the final value.
     */
    private boolean mCanChangeInfo = true;
    UserSession userSession;
    /**
     * Holds the binding made in onCreateView. onDestroyView unbinds it, which sets the bound view
     * fields back to null; that is why the load callbacks check each view for null before writing
     * to it.
     */
    Unbinder unbinder;
    /**
     * Live registration returned by fetchParents. It is removed and cleared in onDestroyView so
     * that parent updates stop arriving once the views are gone.
     */
    private ListenerRegistration mParentsListener;
    /**
     * Bumped by each showProfile call; getRoomNames captures it so replies for an older display
     * are dropped. Example: Firestore and the Realtime Database both call showProfile, and the
     * first call, at generation 1, starts two room lookups. The second call clears the room text
     * and moves to generation 2, so a generation-1 reply arriving afterwards is ignored instead of
     * appending a duplicate name.
     */
    private int mRoomNamesGeneration = 0;


    /**
     * boolean for detecting the editing state
     */
    private boolean backspacingFlag = false;
    /**
     * Each numbered triple belongs to one phone watcher in setPhoneNumberFormate: no suffix for
     * parent one, 2 for parent two, 3 and 4 for emergency contacts one and two, 5 for the pickup
     * person and 6 for the doctor. Within a triple, the backspacing flag marks a deletion, the
     * edited flag marks text the watcher set itself, and the cursor complement is the cursor's
     * distance from the end.
     */
    private boolean editedFlag = false;
    private int cursorComplement;

    private boolean backspacingFlag2 = false;
    private boolean editedFlag2 = false;
    private int cursorComplement2;

    private boolean backspacingFlag3 = false;
    private boolean editedFlag3 = false;
    private int cursorComplement3;

    private boolean backspacingFlag4 = false;
    private boolean editedFlag4 = false;
    private int cursorComplement4;

    private boolean backspacingFlag5 = false;
    private boolean editedFlag5 = false;
    private int cursorComplement5;

    private boolean backspacingFlag6 = false;
    private boolean editedFlag6 = false;
    private int cursorComplement6;

    public StudentProfileFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle is expected to hold "bundle_key_student_id" and "bundle_key_room_id". Without a
     * bundle, onViewCreated only binds views and skips all loading and wiring.
     */
    public static StudentProfileFragment newInstance(Bundle args) {
        StudentProfileFragment fragment = new StudentProfileFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Binds the views and takes the shared session, the image loader and an AesCbc instance. Only
     * when arguments exist does it start the student load and the parents listener, build the
     * picker and apply role setup. A "parent" gets the phone formatters and editable fields, and a
     * "teacher" gets the read-only layout. Any other user type gets neither, and initializeHealth
     * then leaves the save button without a listener.
     */
    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        String userType = userSession.getLoggedUserData().getUserType();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        // Every Firestore failure handler in this class calls showAlert on it when the error code
        // is 7.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Fetch arguments from bundle
        Bundle args = getArguments();

        if (args != null) {
            mStudentId = args.getString("bundle_key_student_id");
            mRoomId = args.getString("bundle_key_room_id");

            // These calls only start asynchronous reads. Their results arrive later on the main
            // thread, after the role setup below has already run.
            getStudent();
            fetchParents();
            prepareMediaPicker();

            // The phone formatters are attached for parents only, so teachers see loaded numbers
            // exactly as Utils.showNumberFormate returns them.
            if (userType.equals("parent")) {
                setPhoneNumberFormate();
                setViewsForParent();
            } else if (userType.equals("teacher")) {
                setViewsForTeacher();
            }

            mEditImageLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Goes through the generated permission check instead of calling
                    // showPickerDialog directly, so the rationale, denied and never-ask handlers
                    // can step in first.
                    StudentProfileFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(StudentProfileFragment.this);
                }
            });
            laySeeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens whatever seeImageDialogString holds at click time, so a picked but
                    // unsaved image is shown as well.
                    new DialogSeeImage(getActivity(), seeImageDialogString).show();
                }
            });
            llImmunization.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the student id and ChildHealthFragment.TAG to the host activity,
                    // which decides where to navigate.
                    mOnFragmentInteraction.onFragment(mStudentId, ChildHealthFragment.TAG);
                }
            });
            initializeHealth(userType, mStudentId);
        }
    }

    /**
     * Teachers see the name as a single text view and cannot change identity, contact, pickup or
     * parent fields. Their health fields and the notes-only save are set up separately in
     * initializeHealth.
     */
    private void setViewsForTeacher() {
        initActionBar();
        mTxtStudentName.setVisibility(View.VISIBLE);
        mEditImageLayout.setVisibility(View.GONE);
        mEdtFirstName.setEnabled(false);
        mEdtLastName.setEnabled(false);
        mEdtBirthday.setEnabled(false);
        mEdtAddress.setEnabled(false);
        mEdtEmergencyNameOne.setEnabled(false);
        mEdtEmergencyPhoneOne.setEnabled(false);
        mEdtEmergencyNameTwo.setEnabled(false);
        mEdtEmergencyPhoneTwo.setEnabled(false);
        mEdtPickupName.setEnabled(false);
        mEdtPickupPhone.setEnabled(false);
        mEdtPickupCode.setEnabled(false);
        mEdtParentOneName.setEnabled(false);
        mEdtParentTwoName.setEnabled(false);
        mEdtCheckCode.setEnabled(false);
        mEdtCheckCodeP2.setEnabled(false);
    }

    /**
     * Parents can edit the student's identity, address, emergency and pickup fields. The name
     * text, the parent names and the check codes stay read-only because showParentDetails fills
     * them from the parent records; it also disables each parent phone field as that parent is
     * shown.
     */
    private void setViewsForParent() {
        initActionBar();
        mTxtStudentName.setVisibility(View.GONE);
        mEditImageLayout.setVisibility(View.VISIBLE);
        mEdtFirstName.setEnabled(true);
        mEdtLastName.setEnabled(true);
        mEdtBirthday.setEnabled(true);
        mEdtAddress.setEnabled(true);
        mEdtEmergencyNameOne.setEnabled(true);
        mEdtEmergencyPhoneOne.setEnabled(true);
        mEdtEmergencyNameTwo.setEnabled(true);
        mEdtEmergencyPhoneTwo.setEnabled(true);
        mEdtPickupName.setEnabled(true);
        mEdtPickupPhone.setEnabled(true);
        mEdtPickupCode.setEnabled(true);
        mEdtParentOneName.setEnabled(false);
        mEdtParentTwoName.setEnabled(false);
        mEdtCheckCode.setEnabled(false);
        mEdtCheckCodeP2.setEnabled(false);
    }

    /**
     * Sets up the health section and the save button according to role. Teachers get disabled
     * health fields, no add-dose button and a save that writes only the notes. Parents get an
     * add-dose button that appends an empty row and a save that runs the full validation first.
     */
    private void initializeHealth(String userType, String sid) {
        if (userType.equals("teacher")) {
            mCanChangeInfo = false;
            mEdtAllergies.setEnabled(false);
            mEdtMedications.setEnabled(false);
            mEdtVaccineTypes.setEnabled(false);
            mEdtDoctorName.setEnabled(false);
            mEdtDoctorPhone.setEnabled(false);
            mBtnAddDoseDate.setVisibility(View.GONE);
            btnSaveProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    saveNotes(sid);
                }
            });
        } else if (userType.equals("parent")) {
            mBtnAddDoseDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addDateView(null);
                }
            });

            btnSaveProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    validations();
                }
            });
        }
    }

    /**
     * Teacher save path. Blank notes get a field error; otherwise only the encrypted student_notes
     * field is written to the student's Firestore document. On completion the loader is hidden,
     * the student is reloaded so the form matches stored data, and a success or failure alert is
     * shown based on the task result.
     */
    private void saveNotes(String sid) {
        if (mEdtNotes.getText().toString().trim().isEmpty()) {
            mEdtNotes.setError(getString(R.string.required_error_message));
        } else {
            mLoadingUtils.show();
            CollectionReference studentCollectionRef = FirebaseFirestore.getInstance().collection("student");
            studentCollectionRef.document(sid).update("student_notes", mAesCbc.encrypt(mEdtNotes.getText().toString().trim()))
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            mLoadingUtils.hide();
                            getStudent();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(task.isSuccessful() ? R.string.notes_updates : R.string.something_went_wrong)).show();
                            }
                        }
                    });

        }

    }

    /**
     * Attaches one watcher per phone field that rebuilds the typed digits, putting the first three
     * in brackets and the next three before a dash. The six watchers are identical apart from the
     * field and the flag triple they use. They override all three PhoneNumberFormattingTextWatcher
     * callbacks without calling super, so only this masking runs. Watchers also fire when code
     * calls setText, so numbers filled in by showProfile or showParentDetails go through the same
     * masking.
     */
    private void setPhoneNumberFormate() {
        /*SET Parent one phone*/
        mEdtParentOnePhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Records the cursor's distance from the end of the text before the edit. After
                // reformatting, the cursor is placed the same distance from the new end.
                cursorComplement = s.length() - mEdtParentOnePhone.getSelectionStart();
                // Removing more characters than are added counts as a deletion. Formatting is then
                // skipped so the user can delete brackets, spaces and dashes without them being
                // put straight back.
                backspacingFlag = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Only digits are kept, so the mask is rebuilt from scratch on every pass rather
                // than patched.
                String phone = string.replaceAll("[^\\d]", "");
                // The setText below fires this watcher again synchronously. editedFlag lets that
                // nested pass recognise its own text, skip formatting and reset the flag for the
                // next user edit.
                if (!editedFlag) {
                    // Six or more digits: 1234567 becomes "(123) 456-7". Exactly six digits give
                    // "(123) 456-", because substring(6) is empty.
                    if (phone.length() >= 6 && !backspacingFlag) {
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtParentOnePhone.setText(ans);
                        try {
                            // The computed position can fall outside the new text. setSelection
                            // then throws, and the exception is swallowed, leaving the cursor
                            // where setText put it.
                            mEdtParentOnePhone.setSelection(mEdtParentOnePhone.getText().length() - cursorComplement);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag) {
                        // Three to five digits: 1234 becomes "(123) 4", and 123 becomes "(123) ".
                        // Fewer than three digits are left as typed.
                        editedFlag = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtParentOnePhone.setText(ans);
                        try {
                            mEdtParentOnePhone.setSelection(mEdtParentOnePhone.getText().length() - cursorComplement);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    // Ends the nested pass caused by this watcher's own setText, so the next real
                    // edit is formatted again.
                    editedFlag = false;
                }
            }
        });
        /*SET Parent one phone*/

        /*SET Parent two phone*/
        mEdtParentTwoPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Same masking as the parent-one watcher, but using the triple suffixed 2 so this
            // field's cursor and flags stay separate.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement2 = s.length() - mEdtParentTwoPhone.getSelectionStart();
                backspacingFlag2 = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if (!editedFlag2) {
                    if (phone.length() >= 6 && !backspacingFlag2) {
                        editedFlag2 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtParentTwoPhone.setText(ans);
                        try {
                            mEdtParentTwoPhone.setSelection(mEdtParentTwoPhone.getText().length() - cursorComplement2);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag2) {
                        editedFlag2 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtParentTwoPhone.setText(ans);
                        try {
                            mEdtParentTwoPhone.setSelection(mEdtParentTwoPhone.getText().length() - cursorComplement2);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    editedFlag2 = false;
                }
            }
        });
        /*SET Parent two phone*/

        /*SET emergency contact one phone*/
        mEdtEmergencyPhoneOne.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Same masking for the first emergency contact phone, with its own triple suffixed 3.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement3 = s.length() - mEdtEmergencyPhoneOne.getSelectionStart();
                backspacingFlag3 = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if (!editedFlag3) {
                    if (phone.length() >= 6 && !backspacingFlag3) {
                        editedFlag3 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtEmergencyPhoneOne.setText(ans);
                        try {
                            mEdtEmergencyPhoneOne.setSelection(mEdtEmergencyPhoneOne.getText().length() - cursorComplement3);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag3) {
                        editedFlag3 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtEmergencyPhoneOne.setText(ans);
                        try {
                            mEdtEmergencyPhoneOne.setSelection(mEdtEmergencyPhoneOne.getText().length() - cursorComplement3);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    editedFlag3 = false;
                }
            }
        });
        /*SET emergency contact one phone*/

        /*SET emergency contact two phone*/
        mEdtEmergencyPhoneTwo.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Same masking for the second emergency contact phone, with its own triple suffixed 4.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement4 = s.length() - mEdtEmergencyPhoneTwo.getSelectionStart();
                backspacingFlag4 = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if (!editedFlag4) {
                    if (phone.length() >= 6 && !backspacingFlag4) {
                        editedFlag4 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtEmergencyPhoneTwo.setText(ans);
                        try {
                            mEdtEmergencyPhoneTwo.setSelection(mEdtEmergencyPhoneTwo.getText().length() - cursorComplement4);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag4) {
                        editedFlag4 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtEmergencyPhoneTwo.setText(ans);
                        try {
                            mEdtEmergencyPhoneTwo.setSelection(mEdtEmergencyPhoneTwo.getText().length() - cursorComplement4);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    editedFlag4 = false;
                }
            }
        });
        /*Emergency contact two*/

        /*Pick up phone*/
        mEdtPickupPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Same masking for the pickup person's phone, with its own triple suffixed 5.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement5 = s.length() - mEdtPickupPhone.getSelectionStart();
                backspacingFlag5 = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if (!editedFlag5) {
                    if (phone.length() >= 6 && !backspacingFlag5) {
                        editedFlag5 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtPickupPhone.setText(ans);
                        try {
                            mEdtPickupPhone.setSelection(mEdtPickupPhone.getText().length() - cursorComplement5);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag5) {
                        editedFlag5 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtPickupPhone.setText(ans);
                        try {
                            mEdtPickupPhone.setSelection(mEdtPickupPhone.getText().length() - cursorComplement5);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    editedFlag5 = false;
                }
            }
        });
        /*Pick up phone*/

        /*Doctor phone*/
        mEdtDoctorPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {
            // Same masking for the doctor's phone, with its own triple suffixed 6. The doctor
            // field is disabled for teachers, but this watcher is only attached for parents
            // anyway.
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                cursorComplement6 = s.length() - mEdtDoctorPhone.getSelectionStart();
                backspacingFlag6 = count > after;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String string = s.toString();
                String phone = string.replaceAll("[^\\d]", "");
                if (!editedFlag6) {
                    if (phone.length() >= 6 && !backspacingFlag6) {
                        editedFlag6 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3, 6) + "-" + phone.substring(6);
                        mEdtDoctorPhone.setText(ans);
                        try {
                            mEdtDoctorPhone.setSelection(mEdtDoctorPhone.getText().length() - cursorComplement6);
                        } catch (Exception e) {

                        }
                    } else if (phone.length() >= 3 && !backspacingFlag6) {
                        editedFlag6 = true;
                        String ans = "(" + phone.substring(0, 3) + ") " +
                                phone.substring(3);
                        mEdtDoctorPhone.setText(ans);
                        try {
                            mEdtDoctorPhone.setSelection(mEdtDoctorPhone.getText().length() - cursorComplement6);
                        } catch (Exception e) {

                        }
                    }
                } else {
                    editedFlag6 = false;
                }
            }
        });
        /*Doctor phone*/

    }

    /**
     * Inflates the layout and keeps the Unbinder that onDestroyView releases. onViewCreated binds
     * the same view again and discards that second Unbinder.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_student_profile, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Runs before the view exists, so the loader is ready for onViewCreated. The host must be an
     * Activity for the cast and must implement OnFragmentInteraction; otherwise attaching fails
     * with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        // Check parent
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    /**
     * The parents listener is removed before unbinding, so no later snapshot reaches
     * showParentDetails once the views are gone. One-shot loads can still complete afterwards,
     * which is why their view writes check for null.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mParentsListener != null) {
            mParentsListener.remove();
            mParentsListener = null;
        }
        unbinder.unbind();
    }

    /**
     * Results go first to the generated dispatcher, which then calls showPickerDialog or the
     * rationale, denied or never-ask handler. The same results are also forwarded to mPicker.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        StudentProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Configures the shared action bar through static Utils fields. With more than one back-stack
     * entry, the left button shows a back icon that pops the stack and the right button gets an
     * empty handler. Otherwise the left button shows the drawer toggle and opens HomeActivity's
     * drawer.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            int count = getActivity().getSupportFragmentManager()
                    .getBackStackEntryCount();
            if (count > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.student_profile_title), 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), getString(R.string.student_profile_title), 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }

    }

    /**
     * Reads the student from two stores at once: the Firestore "student" document and the Realtime
     * Database "student" node with the same id. Each successful read builds a Student with its
     * room-id map and calls showProfile, so whichever reply arrives last decides what the form
     * shows. Both save paths call this again after writing.
     */
    private void getStudent() {
        mLoadingUtils.show();
        final Query query = FirebaseDatabase.getInstance().getReference("student")
                .child(mStudentId);

        /**
         * Firebase Firestore Implementation
         */
        final CollectionReference studentCollectionRef = FirebaseFirestore.getInstance().collection("student");
        studentCollectionRef.document(mStudentId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot dataSnapshot = task.getResult();

                    // A missing Firestore document is only logged; the Realtime Database reply may
                    // still fill the form.
                    if (dataSnapshot.exists()) {
                        // Load student
                        Student student = new Student(dataSnapshot.getData());
                        // Load each room for student
                        HashMap<String, Boolean> roomMap = new HashMap<>();
                        // room_number is read as a map from room id to boolean. If the cast fails,
                        // the exception is ignored and setRoomIdMap is not called for this
                        // Student.
                        if (dataSnapshot.contains("room_number")) {
                            try {
                                roomMap = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                student.setRoomIdMap(roomMap);
                            } catch (Exception e) {
                                // do nothing
                            }
                        }

                        showProfile(student);
                    } else {
                        AppLogger.Logger.debug(TAG, "No such document");
                    }
                    mLoadingUtils.hide();
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The failure is cast to FirebaseFirestoreException. Code 7 opens the
                // permission-denied dialog, and any other code shows the exception message in an
                // alert.
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                mLoadingUtils.hide();
                // Log response for debug
                AppLogger.Logger.debug(TAG, "Fire dataSnapshot: " + dataSnapshot);
                // When the node is absent, the loader is hidden but the form is left unchanged and
                // no alert is shown.
                if (dataSnapshot.exists()) {

                    // Load student
                    Student student = dataSnapshot.getValue(Student.class);
                    // A null result from getValue means the node could not be mapped to Student.
                    // The user gets a generic alert and the form is not updated.
                    if (student == null) {
                        AppLogger.Logger.error(TAG, "getStudent - Error: dataSnapshot.getValue(Student.class) is NULL");
                        if (getActivity() != null) {
                            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        }
                        return;
                    }
                    // Load each room for student
                    HashMap<String, Boolean> roomMap = new HashMap<>();
                    // Each child of room_number is one room id, with its value cast to Boolean.
                    // The map is set even when empty, so a student with no rooms shows no room
                    // names.
                    if (dataSnapshot.hasChild("room_number")) {
                        for (DataSnapshot shot : dataSnapshot.child("room_number").getChildren()) {
                            roomMap.put(shot.getKey(), (Boolean) shot.getValue());
                        }
                    }
                    student.setRoomIdMap(roomMap);

                    // Update interface
                    showProfile(student);
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    AppLogger.Logger.error(TAG, "getStudent - databaseError: " + databaseError.getDetails());
                }
            }
        });
    }

    /**
     * Fills the form from a Student, decrypting each stored field. Every view write is guarded by
     * a null check because this runs from async callbacks that can arrive after onDestroyView has
     * unbound the fields. Room names are fetched with one query per room id and appended as
     * replies arrive. The health section is filled last, by displayHealthInfo.
     */
    private void showProfile(final Student student) {
        if (mEdtFirstName != null) {
            mEdtFirstName.setText(getStudentFirstName(student));
        }
        if (mEdtLastName != null) {
            mEdtLastName.setText(getStudentLastName(student));
        }
        String fullName = getStudentFullName(student);
        if (mTxtStudentName != null) {
            mTxtStudentName.setText(WordUtils.capitalizeFully(fullName));
        }
        if (mEdtBirthday != null) {
            mEdtBirthday.setText(getStudentBirthday(student));
            // Tapping the birthday field opens a DatePicker that writes "MMMM dd, yyyy" text. When
            // a birthday is stored, the picker starts on it, parsed with the same pattern. The
            // listener reads the Student captured here, so until a reload it starts from the
            // loaded value rather than from later edits.
            mEdtBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker datePicker;
                    if (!getStudentBirthday(student).isEmpty()) {
                        datePicker = new DatePicker(getActivity(), mEdtBirthday, "MMMM dd, yyyy", false);
                        datePicker.setDate(Utils.getStringToDate(getStudentBirthday(student), "MMMM dd, yyyy"));
                    } else {
                        datePicker = new DatePicker(getActivity(), mEdtBirthday, "MMMM dd, yyyy", false);
                    }

                    datePicker.show();
                }
            });
        }

        if (mEdtAddress != null) {
            mEdtAddress.setText(getStudentAddress(student));
        }
        if (mTvRoomNames != null) {
            // Cleared before the lookups below because getRoomNames appends to the current text.
            mTvRoomNames.setText("");
        }
        mRoomNamesGeneration++;
        for (String key : student.getRoomIdMap().keySet()) {
            getRoomNames(key);
        }


        String timeIn = "";
        if (student.getDaycare_time_in() != null && !student.getDaycare_time_in().isEmpty()) {
            timeIn = student.getDaycare_time_in();
        }
        String timeOut = "";
        if (student.getDaycare_time_out() != null && !student.getDaycare_time_out().isEmpty()) {
            timeOut = student.getDaycare_time_out();
        }
        if (mIvProfile != null) {
            // Only a non-empty URL replaces the image. Otherwise the view keeps what it already
            // shows, whether the layout default or a picked preview, and seeImageDialogString is
            // left unchanged.
            if (student.getProfileUrl() != null && !student.getProfileUrl().isEmpty() && mImageLoader != null) {
                mImageLoader.displayImage(student.getProfileUrl(), mIvProfile);
                seeImageDialogString = student.getProfileUrl();
            }
        }

        if (mEdtEmergencyNameOne != null) {
            mEdtEmergencyNameOne.setText(getEmergencyNameOne(student));
        }
        if (mEdtEmergencyPhoneOne != null) {
            // Phone values are decrypted and then passed through Utils.showNumberFormate. For
            // parents, the phone watchers reformat them again as the text is set.
            mEdtEmergencyPhoneOne.setText(Utils.showNumberFormate(getEmergencyPhoneOne(student)));
        }
        if (mEdtEmergencyNameTwo != null) {
            mEdtEmergencyNameTwo.setText(getEmergencyNameTwo(student));
        }
        if (mEdtEmergencyPhoneTwo != null) {
            mEdtEmergencyPhoneTwo.setText(Utils.showNumberFormate(getEmergencyPhoneTwo(student)));
        }
        if (mEdtPickupName != null) {
            mEdtPickupName.setText(getPickUpPersonName(student));
        }
        if (mEdtPickupPhone != null) {
            mEdtPickupPhone.setText(Utils.showNumberFormate(getPickUpPersonPhone(student)));
        }
        if (mEdtPickupCode != null) {
            mEdtPickupCode.setText(getPickUpCode(student));
        }
        displayHealthInfo(student);

    }

    @NonNull
    private String getPickUpCode(Student student) {
        return mAesCbc.decrypt(student.getPickupCheckInOutCode());
    }

    @NonNull
    private String getPickUpPersonPhone(Student student) {
        return mAesCbc.decrypt(student.getPickupPersonPhone());
    }

    @NonNull
    private String getPickUpPersonName(Student student) {
        return WordUtils.capitalizeFully(mAesCbc.decrypt(student.getPickupPersonName()));
    }

    @NonNull
    private String getEmergencyPhoneTwo(Student student) {
        return mAesCbc.decrypt(student.getEmergencyPhone2());
    }

    @NonNull
    private String getEmergencyNameTwo(Student student) {
        return WordUtils.capitalizeFully(mAesCbc.decrypt(student.getEmergencyName2()));
    }

    @NonNull
    private String getEmergencyPhoneOne(Student student) {
        return mAesCbc.decrypt(student.getEmergencyPhone1());
    }

    @NonNull
    private String getEmergencyNameOne(Student student) {
        return WordUtils.capitalizeFully(mAesCbc.decrypt(student.getEmergencyName1()));
    }

    @NonNull
    private String getStudentLastName(Student student) {
        return WordUtils.capitalizeFully(mAesCbc.decrypt(student.getLast_name()));
    }

    @NonNull
    private String getStudentFirstName(Student student) {
        return WordUtils.capitalizeFully(mAesCbc.decrypt(student.getFirst_name()));
    }

    @NonNull
    private String getStudentBirthday(Student student) {
        return mAesCbc.decrypt(student.getBirthday());
    }

    @NonNull
    private String getStudentAddress(Student student) {
        return mAesCbc.decrypt(student.getStudent_address());
    }

    /**
     * Looks up the room whose room_id equals the key and appends its room_name to the room-names
     * text, separated by ", ". Replies can arrive in any order, so the listed order need not
     * follow the map. A failed or empty query adds nothing, and if several documents share the id
     * the first one wins. capitalize here only uppercases first letters and keeps the rest, unlike
     * capitalizeFully elsewhere.
     */
    private void getRoomNames(String key) {
        final int generation = mRoomNamesGeneration;
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("room_id", key).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task == null || !task.isSuccessful()) {
                    return;
                }

                if (task.getResult().isEmpty()) {
                    return;
                }

                String roomNameFirebase = (String) task.getResult().getDocuments().get(0).getData().get("room_name");
                roomNameFirebase = WordUtils.capitalize(roomNameFirebase);
                // Drops the reply if the view is gone or a newer showProfile has started another
                // round of lookups.
                if (mTvRoomNames != null && generation == mRoomNamesGeneration) {
                    String roomNameTextView = mTvRoomNames.getText().toString().trim();
                    if (roomNameTextView.isEmpty()) {
                        mTvRoomNames.setText(roomNameFirebase);
                    } else {
                        mTvRoomNames.setText(roomNameTextView + ", " + roomNameFirebase);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Same handling as the student load: code 7 opens the permission-denied dialog,
                // and any other failure shows its message.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });
    }

    /**
     * Joins the already capitalised first and last names through StringsOperations and capitalises
     * the result again. It feeds the read-only name text that teachers see.
     */
    private String getStudentFullName(Student student) {
        return WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(getStudentFirstName(student), getStudentLastName(student)));
    }

    /**
     * Opens a live Firestore query for every parent document whose student map has this student's
     * id set to true, so the parent block refreshes whenever those documents change. Each event
     * rebuilds the full list from scratch. The loader is hidden on every event, including error
     * events where the snapshot is null.
     */
    private void fetchParents() {
        mLoadingUtils.show();
        /*Firebase Firestore implementation*/
        mParentsListener = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("student." + mStudentId, true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException error) {
                if (dataSnapshot != null) {
                    // Snapshots are only applied while isFragmentValid() holds.
                    if (isFragmentValid()) {
                        // Log response for debug
                        AppLogger.Logger.debug(TAG, "Fire dataSnapshot: " + dataSnapshot);

                        ArrayList<Parent> parents = new ArrayList<>();
                        for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {
                            Parent parent = new Parent(snapshot.getData());
                            parents.add(parent);
                        }

                        // An empty result leaves the fields from any previous event as they are.
                        if (parents.size() > 0) {
                            // Update interface
                            showParentDetails(parents);
                        }

                    }
                }
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Shows at most two parents, in the order Firestore returns them. The first parent is always
     * shown; the second only when the list has more than one entry. Names are capitalised and
     * phones formatted, while names and check codes are shown without mAesCbc.decrypt, unlike the
     * student fields. Each parent phone field is disabled once filled, making it display-only.
     */
    private void showParentDetails(ArrayList<Parent> parents) {
        Parent parent0 = parents.get(0);
        if (mEdtParentOneName != null) {
            mEdtParentOneName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(parent0.getFirst_name(), parent0.getLast_name())));
        }
        if (mEdtCheckCode != null) {
            mEdtCheckCode.setText(getParentCheckCode(parent0));
        }
        if (mEdtParentOnePhone != null) {
            mEdtParentOnePhone.setText(Utils.showNumberFormate(parent0.getPhone_number()));
            mEdtParentOnePhone.setEnabled(false);
        }
        // The second check code is hidden here and only shown again below when a second parent
        // exists. So if the list drops from two parents to one, it is hidden on the next event.
        if (mEdtCheckCodeP2 != null) {
            mEdtCheckCodeP2.setVisibility(View.GONE);
        }
        if (parents.size() > 1) {
            Parent parent1 = parents.get(1);
            if (parent1 != null) {
                if (mEdtParentTwoName != null) {
                    mEdtParentTwoName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(parent1.getFirst_name(), parent1.getLast_name())));
                    mEdtParentTwoName.setEnabled(false);
                    mEdtParentTwoName.setFocusable(false);
                    mEdtParentTwoName.setVisibility(View.VISIBLE);
                    if (mViewUnderline != null) {
                        mViewUnderline.setVisibility(View.VISIBLE);
                    }
                }
                if (mEdtCheckCodeP2 != null) {
                    mEdtCheckCodeP2.setEnabled(false);
                    mEdtCheckCodeP2.setFocusable(false);
                    mEdtCheckCodeP2.setText(getParentCheckCode(parent1));
                    mEdtCheckCodeP2.setVisibility(View.VISIBLE);
                }
                if (mViewUnderlineP1 != null) {
                    mViewUnderlineP1.setVisibility(View.VISIBLE);
                }

                if (mEdtParentTwoPhone != null) {
                    mEdtParentTwoPhone.setText(Utils.showNumberFormate(parent1.getPhone_number()));
                    mEdtParentTwoPhone.setEnabled(false);
                    mEdtParentTwoPhone.setFocusable(false);
                    mEdtParentTwoPhone.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @NonNull
    private String getParentCheckCode(Parent parent0) {
        return parent0.getParent_check_code();
    }

    private String getNotes(Student student) {
        return mAesCbc.decrypt(student.getStudent_notes());
    }

    private String getAllergies(Student student) {
        String allergies = mAesCbc.decrypt(student.getAlergies());
        return allergies;
    }

    /**
     * Fills allergies, medications, vaccine types, doctor and notes from decrypted fields,
     * capitalising the doctor's name and formatting the doctor's phone. It then rebuilds the
     * dose-date rows.
     */
    private void displayHealthInfo(Student student) {
        if (mEdtAllergies != null) {
            mEdtAllergies.setText(mAesCbc.decrypt(student.getAlergies()));
        }

        if (mEdtMedications != null) {
            mEdtMedications.setText(mAesCbc.decrypt(student.getMedications()));
        }

        if (mEdtVaccineTypes != null) {
            mEdtVaccineTypes.setText(mAesCbc.decrypt(student.getVaccine_type()));
        }

        if (mEdtDoctorName != null) {
            mEdtDoctorName.setText(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getDoc_name())));
        }

        if (mEdtDoctorPhone != null) {
            mEdtDoctorPhone.setText(Utils.showNumberFormate(mAesCbc.decrypt(student.getDoc_number())));
        }

        if (mEdtNotes != null) {
            mEdtNotes.setText(mAesCbc.decrypt(student.getStudent_notes()));
        }

        showDoseDates(student);

    }

    /**
     * Rebuilds the dose-date rows from the stored list. Rows are cleared first so a reload after
     * saving does not duplicate them. A null dose_date leaves no rows at all.
     */
    private void showDoseDates(Student student) {
        if (mLlDoseDate != null) {
            mLlDoseDate.removeAllViews();
        }
        if (mLlDoseDate != null && student.getDose_date() != null) {
            // The decrypted value is split by StringsOperations.getCommaSeparatedStringsList, the
            // counterpart of the "," joining in updateStudentProfile. Each entry is parsed with
            // datePattern, and an entry that fails to parse is skipped. For example, two
            // well-formed entries and one malformed entry yield two rows.
            String dates = mAesCbc.decrypt(student.getDose_date());

            ArrayList<String> usaDatesList = StringsOperations.getCommaSeparatedStringsList(dates);
            for (String eachDate : usaDatesList) {
                Date date = Utils.getStringToDate(eachDate, datePattern);
                if (date != null) {
                    addDateView(date);
                }
            }
        }
    }

    /**
     * Called by the generated dispatcher when the user has chosen never to be asked again for
     * storage or camera. The picker does not open.
     */
    @OnNeverAskAgain({
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    })
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called by the generated dispatcher when either permission is refused; the picker stays
     * closed.
     */
    @OnPermissionDenied({
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    })
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown before the system prompt is repeated. Allow continues the request through proceed, and
     * Deny stops it through cancel, which leads to the denied handler. Without an activity,
     * neither proceed nor cancel is called.
     */
    @OnShowRationale({
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    })
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_camera_rationale)
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            request.proceed();
                        }
                    })
                    .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            request.cancel();

                        }
                    })
                    .show();
        }
    }

    /**
     * Reached only through the generated dispatcher once both permissions are granted. It is not
     * private so that the generated class can call it.
     */
    @NeedsPermission({
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.CAMERA"
    })
    protected void showPickerDialog() {

        mPicker.show();
    }

    /**
     * Configures the picker with camera and gallery options.
     */
    private void prepareMediaPicker() {
        mPicker = new Picker(getActivity());

        ArrayList<Integer> optionsRequestCodes = new ArrayList<>();
        optionsRequestCodes.add(Picker.ITEM_CAMERA);
        optionsRequestCodes.add(Picker.ITEM_GALLERY);

        mPicker.preparePicker(optionsRequestCodes, new Picker.OnItemPicked() {
            @Override
            public void onPick(int requestCode, Uri mediaPath) {
                // Storing the URI makes the next save upload it. For camera and gallery picks it
                // is also previewed at once, in the profile image and the full-size dialog, before
                // anything is saved.
                filePath = mediaPath;
                AppLogger.Logger.debug(TAG, "picker file path: " + filePath.toString());
                if (requestCode == Picker.ITEM_CAMERA || requestCode == Picker.ITEM_GALLERY) {
                    mImageLoader.displayImage(filePath.toString(), mIvProfile);
                    seeImageDialogString = filePath.toString();
                }
            }
        });
    }

    /**
     * Parent save path. Checks run in order and stop at the first failure. First name, last name
     * and birthday show a field error plus an alert; allergies, medications, doctor name, doctor
     * phone and notes show only a field error. Address, contacts, vaccine types and pickup fields
     * are not required.
     */
    private void validations() {
        String fName = StringsOperations.getTextFromEditText(mEdtFirstName);
        if (fName.isEmpty()) {
            String msg = getString(R.string.first_name_empty);
            mEdtFirstName.setError(msg);
            Utils.showAlert(getActivity(), msg);
            return;
        }
        String lName = StringsOperations.getTextFromEditText(mEdtLastName);
        if (lName.isEmpty()) {
            String msg = getString(R.string.last_name_empty);
            mEdtLastName.setError(msg);
            Utils.showAlert(getActivity(), msg);
            return;
        }
        String birthday = StringsOperations.getTextFromEditText(mEdtBirthday);
        if (birthday.isEmpty()) {
            String msg = getString(R.string.birthday_empty);
            mEdtBirthday.setError(msg);
            Utils.showAlert(getActivity(), msg);
            return;
        }
        // Clears a birthday error left by an earlier failed attempt once the birthday passes.
        mEdtBirthday.setError(null);
        if (mEdtAllergies.getText().toString().trim().isEmpty()) {
            mEdtAllergies.setError(getString(R.string.required_error_message));
            return;
        }
        if (mEdtMedications.getText().toString().trim().isEmpty()) {
            mEdtMedications.setError(getString(R.string.required_error_message));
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

        // With a picked image, the save continues through upload, which calls updateStudentProfile
        // with the download URL. Otherwise updateStudentProfile is called directly with null.
        if (filePath != null) {
            upload();
        } else {

            updateStudentProfile(null);
        }
    }

    /**
     * Collects the dose dates, then writes every field to the student's Firestore document, each
     * as a separate update call. The writes are not awaited: the loader is hidden and the saved
     * toast shown as soon as they are issued. A StudentProfileUpdatedEvent is then posted and the
     * student reloaded.
     */
    private void updateStudentProfile(final String url) {
        String allDates = "";
        // Walks each row in mLlDoseDate and takes its EditText. A blank row gets an error and
        // aborts the whole save before any write. Non-blank dates are joined with ","; three rows
        // give "a,b,c", and no rows give an empty string, which is still written.
        for (int i = 0; i < mLlDoseDate.getChildCount(); i++) {

            View childAt = mLlDoseDate.getChildAt(i);
            if (childAt instanceof LinearLayout) {
                LinearLayout linearLayout = (LinearLayout) childAt;
                for (int j = 0; j < linearLayout.getChildCount(); j++) {
                    View view = linearLayout.getChildAt(j);
                    if (view instanceof EditText) {
                        EditText editText = (EditText) view;
                        if (editText.getText().toString().trim().isEmpty()) {
                            editText.setError(getString(R.string.required_error_message));
                            return;
                        } else {
                            editText.setError(null);
                            if (allDates.length() == 0) {
                                allDates = new StringBuilder(editText.getText().toString().trim()).toString();
                            } else {
                                allDates += ",";
                                allDates += editText.getText().toString().trim();
                            }
                        }

                    }
                }
            }

        }

        mLoadingUtils.show();
        // Names are trimmed and capitalised before encryption, so the stored and posted values
        // match what showProfile would display.
        String firstName = mEdtFirstName.getText().toString().trim();
        firstName = WordUtils.capitalizeFully(firstName);
        String lastName = mEdtLastName.getText().toString().trim();
        lastName = WordUtils.capitalizeFully(lastName);
        CollectionReference studentCollectionRef = FirebaseFirestore.getInstance().collection("student");
        studentCollectionRef.document(mStudentId).update("first_name", mAesCbc.encrypt(firstName));
        studentCollectionRef.document(mStudentId).update("last_name", mAesCbc.encrypt(lastName));
        studentCollectionRef.document(mStudentId).update("birthday", mAesCbc.encrypt(mEdtBirthday.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("student_address", mAesCbc.encrypt(mEdtAddress.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("emergency_name_1", mAesCbc.encrypt(mEdtEmergencyNameOne.getText().toString().trim()));
        // Phone fields, unlike the others, pass through Utils.escapeSpecialChar before encryption.
        studentCollectionRef.document(mStudentId).update("emergency_phone_1", mAesCbc.encrypt(Utils.escapeSpecialChar(mEdtEmergencyPhoneOne.getText().toString().trim())));
        studentCollectionRef.document(mStudentId).update("emergency_name_2", mAesCbc.encrypt(mEdtEmergencyNameTwo.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("emergency_phone_2", mAesCbc.encrypt(Utils.escapeSpecialChar(mEdtEmergencyPhoneTwo.getText().toString().trim())));
        studentCollectionRef.document(mStudentId).update("pickup_person_name", mAesCbc.encrypt(mEdtPickupName.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("pickup_person_phone", mAesCbc.encrypt(Utils.escapeSpecialChar(mEdtPickupPhone.getText().toString().trim())));
        studentCollectionRef.document(mStudentId).update("pickup_check_code", mAesCbc.encrypt(mEdtPickupCode.getText().toString().trim()));

        // profile_url is stored unencrypted and only written when an upload produced a URL, so
        // saving without a picked image keeps the existing one.
        if (url != null && !url.isEmpty()) {
            studentCollectionRef.document(mStudentId).update("profile_url", url);
        }

        studentCollectionRef.document(mStudentId).update("alergies", mAesCbc.encrypt(mEdtAllergies.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("medications", mAesCbc.encrypt(mEdtMedications.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("vaccine_type", mAesCbc.encrypt(mEdtVaccineTypes.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("dose_date", mAesCbc.encrypt(allDates));
        studentCollectionRef.document(mStudentId).update("doc_name", mAesCbc.encrypt(mEdtDoctorName.getText().toString().trim()));
        studentCollectionRef.document(mStudentId).update("doc_number", mAesCbc.encrypt(Utils.escapeSpecialChar(mEdtDoctorPhone.getText().toString().trim())));
        studentCollectionRef.document(mStudentId).update("student_notes", mAesCbc.encrypt(mEdtNotes.getText().toString().trim()));

        mLoadingUtils.hide();
        Toast.makeText(getContext(), getString(R.string.profile_saved), Toast.LENGTH_LONG).show();

        // Listeners on the app bus receive the student id, the new URL or null, and the encrypted
        // names. getStudent then reloads the form from storage.
        MyApplication.getBus().post(new StudentProfileUpdatedEvent(mStudentId, url, mAesCbc.encrypt(firstName), mAesCbc.encrypt(lastName)));
        getStudent();
    }

    /**
     * Appends one dose-date row. A null date gives an empty row whose picker is not preset.
     */
    private void addDateView(Date date) {
        LinearLayout linearLayout = makeDateLinearLayout(getActivity(), date);
        mLlDoseDate.addView(linearLayout);
    }

    /**
     * A row is a horizontal layout with weight sum 1. The date field takes 0.8, and when
     * mCanChangeInfo is true a delete button takes 0.2.
     */
    @NonNull
    private LinearLayout makeDateLinearLayout(Context context, Date date) {
        LinearLayout linearLayout = getLinearLayout(context);
        EditText editText = makeDateEditText(context, date);
        linearLayout.addView(editText);
        if (mCanChangeInfo) {
            linearLayout.addView(getDeleteButton(getActivity()));
        }
        return linearLayout;
    }

    @NonNull
    private LinearLayout getLinearLayout(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setWeightSum(1f);
        return linearLayout;
    }

    /**
     * Removes the button's parent row from mLlDoseDate, so that date is left out of the next save.
     */
    @NonNull
    private Button getDeleteButton(Context context) {
        Button button = new Button(context);
        button.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.2f));
        button.setText(R.string.delete_btn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View mainLinearLayout = (View) v.getParent();
                mLlDoseDate.removeView(mainLinearLayout);
            }
        });
        return button;
    }

    /**
     * The field cannot take focus, so no keyboard opens; tapping it opens a DatePicker that writes
     * in datePattern. setOnClickListener below makes the view clickable again despite
     * setClickable(false), so taps still reach the picker. For teachers, setEnabled(false) stops
     * the picker from opening.
     */
    private EditText makeDateEditText(Context context, Date date) {
        final EditText editText = new EditText(context);
        editText.setTextSize(18);
        editText.setTextColor(getResources().getColor(R.color.black));
        editText.setClickable(false);
        editText.setCursorVisible(false);
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        editText.setHint(R.string.dose_date);
        editText.setInputType(InputType.TYPE_CLASS_DATETIME);
        editText.setEnabled(mCanChangeInfo);

        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, 0.8f);
        editText.setLayoutParams(linearParams);
        // A loaded date is shown through Utils.convertDateToString. Its picker is preset to that
        // loaded date, not to any later edit of the text.
        if (date != null) {
            editText.setText(Utils.convertDateToString(date));
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker datePicker = new DatePicker(getActivity(), editText, datePattern, false);
                    datePicker.setDate(date);
                    datePicker.show();
                }
            });
        } else {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePicker datePicker = new DatePicker(getActivity(), editText, datePattern, false);
                    datePicker.show();
                }
            });
        }
        return editText;
    }

    /**
     * Uploads the picked image to Firebase Storage under profile_pic/student/ with a random UUID
     * name, so each save creates a new object. A non-cancelable progress dialog stays up until the
     * chain finishes. The chain runs upload, then download URL, then updateStudentProfile with
     * that URL. When offline, it returns before anything is uploaded or written.
     */
    private void upload() {
        if (internetNotAvailable()) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        FirebaseStorage storage = FirebaseStorage.getInstance();
        final StorageReference ref = storage.getReference().child("profile_pic/student/" + UUID.randomUUID().toString());
        StorageTask uploadTask = ref.putFile(filePath);
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent: 250000 of 1000000 shows 25. The int cast truncates, so
                // 99.9 shows 99.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot
                        .getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_percentage_txt, (int) progress));
            }
        });

        Task<Uri> task = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // A failed upload with an exception dismisses the dialog and rethrows it. The
                // chained task then fails and getDownloadUrl is never requested.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                        throw task.getException();
                    }
                }
                return ref.getDownloadUrl();
            }
        });

        // Only a successful chain writes the profile, using the download URL. A failure is logged
        // here and reported by the failure listener below.
        task.addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // Update the reference to the newly uploaded image
                    updateStudentProfile(downloadUri.toString());
                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Storage failures arrive here. Only a Firestore exception with code 7 opens the
                // permission-denied dialog; anything else shows its message.
                mLoadingUtils.hide();
                // Storage failures are not Firestore exceptions
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });
    }

    /**
     * Returns true, after showing an alert, only when an activity is attached and
     * ConnectivityReceiver reports no connection. With no activity it returns false, and upload
     * carries on.
     */
    private boolean internetNotAvailable() {

        // Check for internet connection first
        if (getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                    return true;
                }
            }
        }

        return false;
    }
}
