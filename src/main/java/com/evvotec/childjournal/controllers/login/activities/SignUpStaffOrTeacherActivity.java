/*
 * Registers a new child care centre together with its first staff account. The form collects the
 * person's name, email, password, phone and centre name. On submit, asynchronous callbacks create
 * a Firebase Auth user and then write dayCare, teacher, admin, admin_meta and Users documents in
 * Firestore, ending with a call to a signup-email web service. Apart from the Users write, which
 * starts beside the admin write, each step runs from the success listener of the step before it.
 * While the screen opens, three Firestore queries check the randomly generated centre code,
 * teacher code and four-digit check code, and regenerate any value that already exists before the
 * writes use it. A time zone list can also be fetched from a web service and parsed into a
 * spinner.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomTimeZones;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.rest_models.TimeZone;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Fields carry state between callbacks. The generated codes are written by the collision checks
 * started in onCreate and read later by addDayCare and addTeacher. The form widgets are read again
 * at each write step rather than captured once at submit.
 */
public class SignUpStaffOrTeacherActivity extends AppCompatActivity {

    public static final String TAG = SignUpStaffOrTeacherActivity.class.getSimpleName();
    Bundle bundle;
    /**
     * Loading indicator shown when signup or the time zone request starts. The Firestore failure
     * listeners and the final callbacks of the chain call hide() on it.
     */
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.first_name)
    CustomInputLayout edtFirstName;
    @BindView(R.id.last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.email)
    CustomInputLayout edtEmail;
    @BindView(R.id.password)
    CustomInputLayout password;
    @BindView(R.id.centre_name)
    CustomInputLayout centreName;
    @BindView(R.id.edt_phone)
    CustomInputLayout edtPhone;
    @BindView(R.id.btn_save_teacher)
    Button btnSaveProfile;
    @BindView(R.id.txt_already)
    TextView txt_already;
    /**
     * Client for the time zone GET request in gettimeZonesListApi.
     */
    private RestServices mRestServices;
    private Unbinder unbinder;
    @BindView(R.id.spinner_time_zones)
    Spinner mSpinnerTimeZone;
    /**
     * Adapter bound to timeZoneArrayList. getDataJson adds into that same list instance and then
     * notifies this adapter, so the list object must stay the one the adapter was built with.
     */
    private SpinArrayAdapterCustomTimeZones<TimeZone> timeZoneSpinArrayAdapterCustom;
    /**
     * Backing list for the time zone spinner, filled by getDataJson with a placeholder entry
     * first.
     */
    private ArrayList<TimeZone> timeZoneArrayList = new ArrayList<>();
    /**
     * Zone name and UTC offset of the spinner's current selection, set by the item listener in
     * initTimeZoneSpinner. Both start as empty strings.
     */
    private String mSelectedDifferenceUTC = "", mSelectedZoneC = "";
    private FirebaseAuth mAuth;
    @BindView(R.id.ll_timeZones_spinner)
    LinearLayout llTimeZonesSpinner;

    /**
     * Read only by addTeacher, which adds no room entry while this is null.
     */
    Room selectedRoom = null;
    /**
     * Centre code. onCreate sets a candidate from Utils.generateRandomAlphabet(6), and
     * getDayCareToVerify overwrites it with the first candidate that matches no dayCare document.
     */
    String dayCareCode = "";
    /**
     * Teacher code from Utils.getAlphaNumericString(6), confirmed free by teacherverifyTeacherCode
     * and stored as teacher_code in the teacher document.
     */
    String teacherCode = "";
    /**
     * Check code built with String.valueOf on Utils.generateRandomDigits(4), confirmed free by
     * teacherverifyTeacherCheckCode and stored as teacher_check_code.
     */
    String fourDigitNumber = "";
    /**
     * Client for the signup-email web call made in callDayCareSignupEmail.
     */
    private ManageSchoolServicesImpl manageSchoolServices;

    /**
     * ButterKnife click binding for the save button. The switch has a case only for that button,
     * so validations() is the single entry into the signup chain.
     */
    @OnClick(R.id.btn_save_teacher)
    void home(View view) {
        switch (view.getId()) {
            case R.id.btn_save_teacher:
                validations();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // super.onBackPressed finishes this activity, then this starts
        // SignupAsTeacherOrParentActivity. CLEAR_TOP reuses an instance already on the back stack
        // and removes the activities above it, instead of stacking a new copy.
        Intent intent = new Intent(SignUpStaffOrTeacherActivity.this, SignupAsTeacherOrParentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_staff_teacher);
        // The bind must run before initCustomView and the listeners touch the @BindView fields, or
        // those fields are still null.
        ButterKnife.bind(this);
        mLoadingUtils = new LoadingUtils(SignUpStaffOrTeacherActivity.this);
        mRestServices = new RestServices();
        manageSchoolServices = new ManageSchoolServicesImpl();
        mAuth = FirebaseAuth.getInstance();
        // The three candidates are set synchronously, so the fields hold a value before any
        // verification query returns. Each query replaces its field only once its candidate is
        // confirmed free.
        dayCareCode = Utils.generateRandomAlphabet(6);
        teacherCode = Utils.getAlphaNumericString(6);
        fourDigitNumber = String.valueOf(Utils.generateRandomDigits(4));
        // The three queries run concurrently. Both teacher-code checks are scoped by the centre
        // code passed to them here.
        getDayCareToVerify(dayCareCode);
        teacherverifyTeacherCode(teacherCode, dayCareCode);
        teacherverifyTeacherCheckCode(fourDigitNumber, dayCareCode);
        // Html.fromHtml renders the prompt in two colours with a bold Login word. The whole
        // TextView is the click target, and LoginActivity is started without finishing this
        // screen, so this screen stays beneath it.
        txt_already.setText(Html.fromHtml("<font color=#000000>Already have an account? </font> <font color=#007bdf><b>Login</b></font>"));
        txt_already.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to the login screen
                Intent intent = new Intent(SignUpStaffOrTeacherActivity.this, LoginActivity.class);
                startActivity(intent);
            }
        });
        initActionBar();
        initCustomView();
    }

    /**
     * Builds the shared action bar through Utils with the registration title and a back icon. The
     * left area repeats the onBackPressed navigation: it returns to
     * SignupAsTeacherOrParentActivity with CLEAR_TOP and finishes this screen.
     */
    private void initActionBar() {
        // change actionbar color
        Utils.actionbarWithColorImplement(SignUpStaffOrTeacherActivity.this, "Center Registration", 0, "", R.drawable.back, "", 0);

        Utils.relRight.setEnabled(true);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignUpStaffOrTeacherActivity.this, SignupAsTeacherOrParentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });


    }

    /**
     * Gives each CustomInputLayout its label and hint from string resources. Only the password
     * field masks input. The phone field takes numeric input with a phone-number watcher, and its
     * formatting is stripped back to digits before saving.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.first_name));

        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.last_name));

        edtEmail.setLable(getString(R.string.email));
        edtEmail.setInputHint(getString(R.string.email));
        edtEmail.setInputEnable(true);

        password.setLable(getString(R.string.password));
        password.setInputHint(getString(R.string.password));
        // Input is masked only on screen; getInputText still returns the plain value for
        // validation and signup.
        password.setInputTypePasswordForInputField();

        centreName.setLable(getString(R.string.centre_name));
        centreName.setInputHint(getString(R.string.centre_name));

        edtPhone.setLable(getString(R.string.phone));
        edtPhone.setInputHint(getString(R.string.phone));
        edtPhone.setInputTypeNumberForInputField();
        edtPhone.setPhoneNumberWatcher(true);

    }

    /**
     * Starts the time zone request and then binds an adapter on timeZoneArrayList. The request is
     * asynchronous, so the adapter starts with whatever the list holds, and getDataJson fills it
     * and calls notifyDataSetChanged later.
     */
    private void initTimeZoneSpinner() {
        gettimeZonesListApi();
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomTimeZones<>(SignUpStaffOrTeacherActivity.this, timeZoneArrayList);
        mSpinnerTimeZone.setAdapter(timeZoneSpinArrayAdapterCustom);
        mSpinnerTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {
                // Set linked input from spinner on selection

                TimeZone selectedTimeZoneIndexItem = (TimeZone) parent.getItemAtPosition(position);
                // The first list entry is the "Select timezone" placeholder, so choosing it stores
                // zone "Select timezone" and offset "-1".
                mSelectedDifferenceUTC = selectedTimeZoneIndexItem.getDiffFromUTC();
                mSelectedZoneC = selectedTimeZoneIndexItem.getZone();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    /**
     * Checks a candidate centre code against the dayCare collection. If no document has that
     * daycare_code, the candidate becomes dayCareCode; otherwise the method calls itself with a
     * fresh candidate. An unsuccessful task ends without a retry and leaves the onCreate candidate
     * in place.
     */
    private void getDayCareToVerify(String generateRandomAlphabet) {
        Query query = FirebaseFirestore.getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", generateRandomAlphabet);
        if (query == null) {
            return;
        }

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());

                    int taskResultSize = task.getResult().getDocuments().size();

                       // Only the count of matches matters. Zero matches accepts the candidate,
                       // and one or more starts another round.
                       if (taskResultSize <= 0) {
                        dayCareCode = generateRandomAlphabet;
                    } else {
                        getDayCareToVerify(Utils.generateRandomAlphabet(6));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void teacherverifyTeacherCode(String generateTeacherCode, String dayCareCode) {
        // Uses the same accept-or-retry scheme as getDayCareToVerify for teacher_code. A candidate
        // is taken only if no teacher document has both that daycare_code and that teacher_code.
        // There is no failure listener, so an unsuccessful query leaves the onCreate value.
        Query query = FirebaseFirestore.getInstance()
                .collection("teacher")
                .whereEqualTo("daycare_code", dayCareCode)
                .whereEqualTo("teacher_code", generateTeacherCode);
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int taskResultSize = task.getResult().getDocuments().size();
                       if (taskResultSize <= 0) {
                        teacherCode = generateTeacherCode;
                    } else {
                        // The retry keeps the same centre code and draws a new candidate,
                        // repeating until a query finds no match.
                        teacherverifyTeacherCode(Utils.getAlphaNumericString(6), dayCareCode);
                    }
                }
            }
        });
    }

    @SuppressLint("SetTextI18n")
    private void teacherverifyTeacherCheckCode(String generateTeacherCode, String dayCareCode) {
        // Checks the four-digit teacher_check_code the same way, scoped to the given centre code.
        // The retry draws a new value from Utils.generateRandomDigits(4), converted to a string.
        Query query = FirebaseFirestore.getInstance()
                .collection("teacher")
                .whereEqualTo("daycare_code", dayCareCode)
                .whereEqualTo("teacher_check_code", generateTeacherCode);
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    int taskResultSize = task.getResult().getDocuments().size();

                    if (taskResultSize <= 0) {
                        fourDigitNumber = generateTeacherCode;
                    } else {
                        teacherverifyTeacherCheckCode(String.valueOf(Utils.generateRandomDigits(4)), dayCareCode);
                    }
                }
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, putting its message on that
     * field, so only one error shows per tap. Last name is never checked and may be empty.
     * Connectivity is tested after the fields, and only then does signupTeacher start.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            String errorMessage = getString(R.string.enter_first_name);
            edtFirstName.setError(errorMessage);

            return;
        }

        // The email must match Android's Patterns.EMAIL_ADDRESS. An empty string fails here too,
        // so there is no separate empty check.
        if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getInputText()).matches()) {
            String errorMessage = getString(R.string.enter_email);
            edtEmail.setError(errorMessage);

            return;
        }
        if (password.getInputText().isEmpty()) {
            String errorMessage = getString(R.string.enter_password);
            password.setError(errorMessage);

            return;
        }

        // The lookaheads require at least one uppercase A–Z and one digit, and .{8,} requires
        // eight or more characters. For example, "abc12345" fails for lacking a capital, while
        // "Abcdefg1" passes.
        if (!password.getInputText().matches("^(?=.*[A-Z])(?=.*[0-9]).{8,}$")) {
            String errorMessage = getString(R.string.pwd_invalid);
            password.setError(errorMessage);

            return;
        }
        // Length is measured after trim, so surrounding spaces do not count. " Abcdef1" has eight
        // characters and passes the pattern above, but trims to seven and fails here.
        if (password.getInputText().toString().trim().length() < 8) {
            String errorMessage = getString(R.string.password_length_check);
            password.setError(errorMessage);

            return;
        }

        // The phone is only checked for being non-empty; its digits are extracted at save time.
        if (edtPhone.getInputText().isEmpty()) {
            String errorMessage = getString(R.string.enter_phone);
            edtPhone.setError(errorMessage);

            return;
        }

        if (centreName.getInputText().isEmpty()) {
            String errorMessage = getString(R.string.enter_centre_name);
            centreName.setError(errorMessage);

            return;
        }

        // Connectivity is checked last, so field errors still show while offline.
        if (!ConnectivityReceiver.isConnected(SignUpStaffOrTeacherActivity.this)) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.interent_not_available))
                    .show();
            return;
        }
        signupTeacher();
    }

    /**
     * Starts the chain by creating the Firebase Auth user with the form's email and password. On
     * success the new user becomes mAuth's current user, and its uid keys the teacher, admin,
     * admin_meta and Users documents.
     */
    private void signupTeacher() {
        final String finalRendomPassword = password.getInputText();

        // Exits before the loading indicator is shown, so nothing needs hiding on this path.
        if (finalRendomPassword.equals("")) {
            return;
        }

        // Show Progress
        mLoadingUtils.show();


        // The completion and failure listeners are attached to the same task. The completion
        // listener moves on only when the task succeeded. The failure listener hides the indicator
        // and shows the exception message, for example when the email is already registered.
        Task<AuthResult> task = mAuth.createUserWithEmailAndPassword(edtEmail.getInputText(), finalRendomPassword);
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "createUserWithEmailAndPassword:success");
                    // Read after success, when Firebase Auth has signed in the newly created user.
                    FirebaseUser firebaseUser = mAuth.getCurrentUser();
                    Log.e("fire_uid", ">>" + firebaseUser.getUid());
                    // The plain password travels down the chain because callDayCareSignupEmail
                    // sends it as a request parameter.
                    addDayCare(finalRendomPassword, firebaseUser);
                }

            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // show error
                mLoadingUtils.hide();

                // Concatenating with "" turns a null message into the text "null" instead of
                // throwing.
                Utils.showAlert(SignUpStaffOrTeacherActivity.this, "" + e.getMessage());
            }
        });
    }

    private void addDayCare(final String password, final FirebaseUser firebaseUser) {

        final String userId = firebaseUser.getUid();
        // New document in the dayCare collection
        DocumentReference docRef =
                FirebaseFirestore
                        .getInstance()
                        .collection("dayCare")
                        .document();

        String firestoreGeneratedDaycareKey = docRef.getId();

        if (firestoreGeneratedDaycareKey == null) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong))
                    .show();
            return;
        }

        // Builds the contact name from the first and last names. "Sam" and "Lee" give "Sam Lee",
        // and an empty last name gives just "Sam" with no trailing space.
        String fullName = "";

        if (!edtFirstName.getInputText().equals("")) {
            fullName += edtFirstName.getInputText();
        }
        if (!edtLastName.getInputText().equals("")) {
            fullName += " " + edtLastName.getInputText();
        }

        // Contact number
        String contactNumberText = edtPhone.getInputText();

        Map<String, Object> dayCare = new HashMap<>();
        // alias_of and daycare_code both take the code accepted by the verification query, or the
        // onCreate candidate if that query has not finished yet.
        dayCare.put("alias_of", dayCareCode); // alias_of
        dayCare.put("date_created", Utils.getStringCurrentUTCDate_("yyyy/MM/dd HH:mm:ss")); // date_created
        dayCare.put("daycare_code", dayCareCode); // daycare_code
        dayCare.put(Constants.DAYCARE_CONTACT_NAME_KEY, fullName); // Contact name / Form data
        // Keeps digits only, so "(12) 345-6789" is stored as "123456789".
        dayCare.put(Constants.DAYCARE_CONTACT_NUMBER_KEY, contactNumberText.replaceAll("[^0-9]", "")); // Contact number / Form data
        dayCare.put("daycare_id",firestoreGeneratedDaycareKey); // daycare_id
        dayCare.put(Constants.DAY_CARE_NAME_KEY, centreName.getInputText()); // Day care name
        dayCare.put(Constants.DAY_CARE_PIC_KEY, ""); // logo
        dayCare.put(Constants.DAYCARE_STATUS, "active"); // status / default is active
        dayCare.put(Constants.GET_STARTED, Constants.PENDING_); // get started / default is pending
        dayCare.put(Constants.PAYMENT_PAYABLE, Constants.OFF); // payment payable / default: off
        dayCare.put(Constants.PAYMENT_PAYABLE_AMONUT, "3.5"); // payment payable amount: default 3.5
        dayCare.put(Constants.SIGNATURE_ENABLED, false); // enable signature
        dayCare.put("time_diff_from_UTC", "+00:00"); // set +00:00
        dayCare.put("timezone", "UTC"); // set UTC for now

        // Snapshots the field's current value, so the teacher and admin documents get the same
        // code as this document even if the field changes before the callback runs.
        final String finalDayCareCode = dayCareCode;
        // Failure listeners passed the activity are activity-scoped: the Tasks API removes them
        // when the activity stops, so they do not run against a stopped screen. The same pattern
        // is used for every later write.
        docRef
                .set(dayCare)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Write was successful!
                        addTeacher(firestoreGeneratedDaycareKey, finalDayCareCode, firebaseUser, password);
                    }
                }).addOnFailureListener(SignUpStaffOrTeacherActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong));
            }
        });
    }

    private void addTeacher(final String firestoreGeneratedDaycareKey, final String dayCareCode, final FirebaseUser firebaseUser, final String password) {

        final String userId = firebaseUser.getUid();
        DocumentReference docRef =
                FirebaseFirestore
                        .getInstance()
                        .collection("teacher")
                        .document(userId); // Reference to specific document

        if (userId == null) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong))
                    .show();
            return;
        }

        HashMap<String, Boolean> hashMap = new HashMap<>();
        if (selectedRoom != null) {
            hashMap.put(selectedRoom.getRoomId(), true);
        }
        // Timestamp for created_date comes from Utils.getRoomCreatedDateTime, a different helper
        // from the UTC date strings used in the dayCare and admin documents.
        String createdRoomDate = Utils.getRoomCreatedDateTime();

        Map<String, Object> teacher = new HashMap<>();
        teacher.put("first_name", edtFirstName.getInputText()); // from form
        teacher.put("login_status", "Active");
        teacher.put("added_from", "Android");
        teacher.put("last_name", edtLastName.getInputText()); // from form
        teacher.put("user_email", edtEmail.getInputText()); // from form
        teacher.put("daycare_code", dayCareCode); // daycare_code
        teacher.put("daycare_id", firestoreGeneratedDaycareKey); // daycare_key as auto generated document id from firebase
        teacher.put(Constants.STATUS, Constants.PENDING); // status
        teacher.put("teacher_code", teacherCode); // teacher code
        teacher.put("teacher_check_code", fourDigitNumber); // teacher check code
        teacher.put(Constants.USER_ID_FB, userId); // firebase user_id - firebase generated uid, available in firebase auth metadata
        teacher.put(Constants.LAST_UPDATED_ROLE_FB, "admin"); // last updated role by
        teacher.put("phone_number", edtPhone.getInputText().replaceAll("[^0-9]","") ); // phone
        // The person registering the centre is stored with role subadmin and both admin access
        // flags set to yes.
        teacher.put("user_role", "subadmin");
        teacher.put("admin_owner_access", Constants.yes);
        teacher.put("admin_access", Constants.yes);
        teacher.put("created_date", createdRoomDate);

        // On success two writes start at once: the admin chain (admin, then admin_meta, then the
        // email step) and the Users document. They do not wait for each other, and either may hide
        // the loading indicator first.
        docRef
                .set(teacher)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Write was successful!
                        addAdmin(firestoreGeneratedDaycareKey, dayCareCode, firebaseUser, password);

                        // update users
                        updateUsersCollection(userId, firestoreGeneratedDaycareKey, dayCareCode);

                    }
                }).addOnFailureListener(SignUpStaffOrTeacherActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong));
            }
        });

    }

    /**
     * Writes the admin document under the same uid, with type Admin and the centre code. On
     * success it continues to addAdminMeta.
     */
    private void addAdmin(final String firestoreGeneratedDaycareKey, final String dayCareCode, final FirebaseUser firebaseUser, final String password) {
        final String userId = firebaseUser.getUid();
        DocumentReference docRef =
                FirebaseFirestore
                        .getInstance()
                        .collection("admin")
                        .document(userId); // Reference to specific document

        if (userId == null) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong))
                    .show();
            return;
        }

        Map<String, Object> admin = new HashMap<>();
        // date_added uses a month-first format, unlike the year-first date_created in the dayCare
        // document.
        admin.put("date_added", Utils.getStringCurrentUTCDate_("MM/dd/yyyy HH:mm:ss")); // date_added: String
        admin.put("daycare_code", dayCareCode); // daycare_code
        admin.put("email", edtEmail.getInputText()); // admin email
        admin.put(Constants.USER_ID_FB, userId); // firebase user_id - firebase generated uid, available in firebase auth metadata
        admin.put(Constants.USER_TYPE_FB, "Admin"); // user type
        admin.put("signup_from", "mobile"); // signup from

        admin.put("device", "Android"); // device

        docRef
                .set(admin)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Write was successful!

                        addAdminMeta(firestoreGeneratedDaycareKey, dayCareCode, firebaseUser, password);
                    }
                }).addOnFailureListener(SignUpStaffOrTeacherActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong));
            }
        });

    }

    /**
     * Writes the admin's profile details under the same uid. It then asks Firebase Auth to send a
     * verification email to the current user and calls the signup-email service. A failed
     * verification send is only logged, and callDayCareSignupEmail runs without waiting for it.
     */
    private void addAdminMeta(String firestoreGeneratedDaycareKey, String dayCareCode, FirebaseUser firebaseUser, String finalRendomPassword) {
        final String userId = firebaseUser.getUid();
        DocumentReference docRef =
                FirebaseFirestore
                        .getInstance()
                        .collection("admin_meta")
                        .document(userId); // Reference to specific document

        if (userId == null) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong))
                    .show();
            return;
        }

        Map<String, Object> adminMeta = new HashMap<>();
        adminMeta.put("first_name", edtFirstName.getInputText()); // first name
        adminMeta.put("last_name", edtLastName.getInputText()); // last name
        // Stores the same digits-only phone as the teacher and dayCare documents.
        adminMeta.put("phone", edtPhone.getInputText().replaceAll("[^0-9]","")); // phone
        adminMeta.put("address", ""); // address

        docRef
                .set(adminMeta)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Write was successful!

                        mAuth.getCurrentUser().sendEmailVerification()
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    @Override
                                    public void onComplete(@NonNull Task<Void> task) {
                                        if (!task.isSuccessful()) {
                                            Log.e(TAG, "sendEmailVerification", task.getException());
                                        }
                                    }
                                });

                        callDayCareSignupEmail(dayCareCode, finalRendomPassword);

                    }
                }).addOnFailureListener(SignUpStaffOrTeacherActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(SignUpStaffOrTeacherActivity.this, getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Writes the Users document for the uid. Its daycare_code field is a list of maps, each
     * holding one centre's code, id and login status; this signup adds a single entry. Success and
     * failure both only hide the loading indicator.
     */
    private void updateUsersCollection(final String userId, final String firestoreGeneratedDaycareKey, final String dayCareCode) {
        DocumentReference docRef =
                FirebaseFirestore
                        .getInstance()
                        .collection("Users")
                        .document(userId); // Reference to specific document

        Map<String, Object> user = new HashMap<>();


        ArrayList<Map<String, Object>> daycareCodeList = new ArrayList<>();

        Map<String, Object> userData = new HashMap<>();
        userData.put("daycare_code", dayCareCode); // daycare_code
        userData.put("daycare_id", firestoreGeneratedDaycareKey); // daycare_key
        userData.put("login_status", "Active"); // Active / IN-Active - User account is active or not
        daycareCodeList.add(userData);


        // update data
        user.put("daycare_code", daycareCodeList);
        // Email verification starts as false and the token fields start empty. The role here is
        // "Teacher", while the teacher document stores subadmin.
        user.put("email_verified", false);
        user.put("login_status", "Active"); // Active / IN-Active - User account is active or not
        user.put(Constants.STATUS, Constants.PENDING); // status
        user.put("user_email", edtEmail.getInputText()); // user email
        user.put(Constants.USER_ID_FB, userId); // firebase user_id - firebase generated uid, available in firebase auth metadata
        user.put("user_idToken", "");
        user.put("user_refreshToken", "");
        user.put("user_role", "Teacher");

        docRef
                .set(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Write was successful!

                        mLoadingUtils.hide();
                    }
                }).addOnFailureListener(SignUpStaffOrTeacherActivity.this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
            }
        });

    }

    /**
     * Requests the time zone list. A null body hides the indicator at once; otherwise
     * writeResponseBodyToDisk reads and parses the body and hides the indicator on its own paths.
     */
    private void gettimeZonesListApi() {

        //show progress dialog

        mLoadingUtils.show();
        mRestServices.getDataFromUrls("https://login.app-service.example/webservice/getTimezoneList", new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> result) {
                ResponseBody responseBody = result.getValue();
                if (responseBody != null) {
                    writeResponseBodyToDisk(responseBody);
                } else {
                    mLoadingUtils.hide();
                }

            }
        });
    }

    /**
     * Reads the body as text line by line into one string, appending a newline after each line,
     * and hands the result to getDataJson; nothing is written to a file. The body is closed in
     * finally whether parsing succeeds or throws.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            String line = "";
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
                sb.append("\n");
            }
            AppLogger.Logger.error(TAG, "line / " + sb);
            getDataJson(sb.toString());
            return true;
        } catch (Exception e) {
            mLoadingUtils.hide();
            AppLogger.Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            body.close();
        }
    }

    /**
     * Expects an object whose "data" array holds objects with "zone" and "diff_from_UTC". A
     * missing key or a non-object entry throws JSONException, which is caught below and hides the
     * indicator.
     */
    private void getDataJson(String strJson) {
        try {
            JSONObject object = new JSONObject(strJson);
            JSONArray jsonArray = null;
            if (object != null) {
                jsonArray = object.getJSONArray("data");
                ArrayList<TimeZone> timeZoneArrayList = new ArrayList<>();
                if (jsonArray != null) {
                    timeZoneArrayList.add(0, new TimeZone("Select timezone", "-1"));

                    // A data array of three entries yields four list items, with the placeholder
                    // first. Values are read with get and String.valueOf, so a numeric offset
                    // becomes its text form.
                    for (int i = 0; i < jsonArray.length(); i++) {
                        Object zone = jsonArray.getJSONObject(i).get("zone");
                        Object diff_from_UTC = jsonArray.getJSONObject(i).get("diff_from_UTC");
                        TimeZone timeZone = new TimeZone(String.valueOf(zone), String.valueOf(diff_from_UTC));
                        timeZoneArrayList.add(timeZone);
                    }

                    // addAll appends to whatever the shared list already holds rather than
                    // replacing it.
                    this.timeZoneArrayList.addAll(timeZoneArrayList);

                    // The placeholder makes the size at least one here, so whenever parsing
                    // succeeds the spinner row is shown and the indicator hidden.
                    if (this.timeZoneArrayList.size() > 0) {
                        llTimeZonesSpinner.setVisibility(View.VISIBLE);
                        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                        mLoadingUtils.hide();
                    }
                }
            }
        } catch (JSONException e) {
            mLoadingUtils.hide();
            e.printStackTrace();
        }
    }

    /**
     * Sends the centre code, admin email, centre name and password, with an Authorization header
     * taken from a string resource, through ManageSchoolServicesImpl.daycareSignupEmail. When
     * offline it shows an alert and returns before the call.
     */
    private void callDayCareSignupEmail(String dayCareCode, String finalRendomPassword) {

        Map<String, String> wsParam = new HashMap<>();
        wsParam.put("daycare_code", dayCareCode);
        wsParam.put("admin_email", edtEmail.getInputText());
        wsParam.put("daycare_name", centreName.getInputText());
        wsParam.put("admin_password", finalRendomPassword);


        if (!ConnectivityReceiver.isConnected(SignUpStaffOrTeacherActivity.this)) {
            new Alert(SignUpStaffOrTeacherActivity.this, getString(R.string.txt_not_work_offline_mode))
                    .show();
            return;
        }

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", getString(R.string.authorization));

        // Log only the parameter names, the values include the admin password
        AppLogger.Logger.error("map", ">> " + "\n" + wsParam.keySet().toString());

        // Both outcomes of handler.isExecuted() show the same "account created" dialog. Its Ok
        // button opens SignUpMailVerification and finishes this screen.
        manageSchoolServices.daycareSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {

                String message = handler.getMessage();
                mLoadingUtils.hide();
                if (!handler.isExecuted()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpStaffOrTeacherActivity.this);
                    builder.setTitle("Child Journal");
                    mLoadingUtils.hide();
                    builder.setMessage(getString(R.string.account_created_login_to_continue));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            // The email and password extras are read from the form when Ok is
                            // tapped. CLEAR_TOP removes any activities above an existing
                            // SignUpMailVerification instance.
                            Intent intent = new Intent(SignUpStaffOrTeacherActivity.this, SignUpMailVerification.class);
                            intent.putExtra("email", edtEmail.getInputText());
                            intent.putExtra("password", password.getInputText());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    builder.create();
                    builder.show();

                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(SignUpStaffOrTeacherActivity.this);
                    builder.setTitle("Child Journal");
                    mLoadingUtils.hide();
                    builder.setMessage(getString(R.string.account_created_login_to_continue));
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent(SignUpStaffOrTeacherActivity.this, SignUpMailVerification.class);
                            intent.putExtra("email", edtEmail.getInputText());
                            intent.putExtra("password", password.getInputText());
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }
                    });
                    builder.create();
                    builder.show();
                }
            }
        }, header, wsParam);
    }

}
