/*
 * Lets a newly signed-in teacher or parent complete their profile and saves it to Firestore.
 * onCreate reads the intent extras (user id, email, names, user type), shows either the teacher
 * section (address) or the parent section (check-in code, pickup person), and attaches
 * digit-formatting watchers to the phone fields. A click on the view bound as btnLogin runs
 * validations, which routes a teacher to removePassKeyFromTeacher and TeacherDataBaseHit and a
 * parent to removePassKeyFromParent and updateParentRecord, which then calls getParentUser. Both
 * save paths write fields one by one, store a User in the shared UserSession, and show a dialog
 * whose Ok button opens HomeActivity. mUserId, mUserType, bundle and mLoadingUtils are set in
 * onCreate and read by every save step.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.gson.Gson;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDenied;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import org.json.JSONObject;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Profile completion screen; the layout's visible sections and the save path both depend on
 * mUserType.
 */
public class EditProfileActivity extends AppCompatActivity {
    private static final String TAG = EditProfileActivity.class.getName();
    /**
     * Intent extras kept past onCreate so TeacherDataBaseHit can read teacher_check_code at save
     * time.
     */
    Bundle bundle;
    AlertDialogPermissionDenied alertDialogPermissionDenied;
    private Gson mGson;
    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseTeacgherDataBase;
    private LoadingUtils mLoadingUtils;
    private FirebaseFirestore firebaseFirestore;
    private CollectionReference collectionTeacgherReference;
    /**
     * Registration from getParentUser's snapshot listener; removed on its first event and again in
     * onDestroy if still set.
     */
    private ListenerRegistration mParentUserListener;

    @BindView(R.id.btn_save_profile)
    Button btnSaveProfile;
    @BindView(R.id.edt_first_name)
    EditText edtFirstName;
    @BindView(R.id.edt_last_name)
    EditText edtLastName;
    @BindView(R.id.edt_phone)
    EditText edtPhone;
    @BindView(R.id.edt_phone1)
    EditText edtPhone1;

    @BindView(R.id.txt_pickup_info)
    TextView txtPickupInfo;

    @BindView(R.id.ll_pickup_info)
    LinearLayout llPickupInfo;

    @BindView(R.id.edt_pickup_name)
    EditText edtPickupName;
    @BindView(R.id.edt_pickup_code)
    EditText txtPickupCode;
    @BindView(R.id.edt_pickup_phone)
    EditText edtPickupPhone;
    @BindView(R.id.edt_email)
    EditText txtEmail;
    /**
     * Document id used in both the teacher and parents collections; taken from the userId extra.
     */
    String mUserId;
    String email = "";
    @BindView(R.id.edt_address)
    EditText edtAddress;

    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.ll_check_in_out_code)
    LinearLayout mLlCheckInOutCode;
    @BindView(R.id.txt_check_in_code)
    TextView mTvCheckInOutCode;

    @BindView(R.id.edt_check_code)
    EditText edtCheckCode;

    private UserSession mUserSession;

    /**
     * Holds "teacher" or "parent" from the bundle_key_user_type extra; stays empty if the activity
     * was started without extras, which validations reports as an undefined user type.
     */
    private String mUserType = "";


    /**
     * Reformat state shared by the edtPhone and edtPhone1 watchers: backspacingFlag marks a
     * deletion, editedFlag marks the watcher's own setText, and cursorComplement is the cursor's
     * distance from the end of the text before the change.
     */
    private boolean backspacingFlag = false;
    private boolean editedFlag = false;
    private int cursorComplement;


    /**
     * Same three values, used only by the edtPickupPhone watcher.
     */
    private boolean backspacingFlag5 = false;
    private boolean editedFlag5 = false;
    private int cursorComplement5;

    /**
     * Teacher save path: reads the teacher document, overlays the form values on a User built from
     * it for the session, and writes the same values to Firestore field by field. The loading
     * indicator shown here is hidden by either the completion or the failure listener.
     */
    private void TeacherDataBaseHit() {
        mLoadingUtils.show();

        mFirebaseTeacgherDataBase = mFirebaseInstance.getReference("teacher");
        collectionTeacgherReference = firebaseFirestore.collection("teacher");

        // The read runs first so fields the form does not edit, such as room_number and the
        // teacher code, come from the stored document into the session User.
        final DocumentReference documentReference = collectionTeacgherReference.document(mUserId);

        // get data
        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (!task.isSuccessful()) return;
                mLoadingUtils.hide();

                if (task.getResult().exists()) {
                    DocumentSnapshot document = task.getResult();

                    HashMap<String, Object> value = (HashMap<String, Object>) task.getResult().getData();

                    Log.e("valuee", ">>" + value);

                    JSONObject userJson = new JSONObject(value);
                    Log.e("json", ">>" + userJson);
                    // User is built from the stored data, then its editable fields are overwritten
                    // from the form below, so the session copy holds the new values without a
                    // second read.
                    User user = new User(value);
                    user.setUserId(mUserId);

                    Log.e("user", ">>>" + user.getStatus());

                    Log.e("teacher_code", ">>>" + user.getTeacherCode());


                    user.setFirstName(edtFirstName.getText().toString().trim());
                    user.setLastName(edtLastName.getText().toString().trim());
                    // Phone numbers keep only digits, so "(555) 123-4567" is stored as
                    // "5551234567".
                    user.setPhoneNumber(edtPhone.getText().toString().trim().replaceAll("[^0-9]", ""));
                    user.setPhoneNumber1(edtPhone1.getText().toString().trim().replaceAll("[^0-9]", ""));
                    user.setAddress(edtAddress.getText().toString().trim());
                    user.setStatus(Constants.COMPLETE);
                    // The teacher check code comes from the intent extras, not from edtCheckCode,
                    // which is hidden for teachers.
                    user.setTeacherCheckCode(bundle.getString("teacher_check_code"));
                    Map<String, Object> updateTeacherHashMap = user.toMap();
                    Log.e("updateTeacherHashMap", ">>" + updateTeacherHashMap.toString());

                    Map<String, Object> teacherChildMap = new HashMap<>();
                    teacherChildMap.put(mUserId, updateTeacherHashMap);

                    DocumentReference docRefTeacher = collectionTeacgherReference.document(mUserId);
                    // Each update is a separate write; none is awaited, so the dialog below can
                    // appear before they reach the server.
                    docRefTeacher.update("first_name", edtFirstName.getText().toString().trim());
                    docRefTeacher.update("last_name", edtLastName.getText().toString().trim());
                    docRefTeacher.update("phone_number", edtPhone.getText().toString().trim().replaceAll("[^0-9]", ""));
                    docRefTeacher.update("phone_number1", edtPhone1.getText().toString().trim().replaceAll("[^0-9]", ""));
                    docRefTeacher.update("address", edtAddress.getText().toString().trim());
                    docRefTeacher.update("status", Constants.COMPLETE);
                    docRefTeacher.update("teacher_check_code", bundle.getString("teacher_check_code"));


                    // Starts empty so a document with no room_number gets an empty map written
                    // back and the session User gets an empty map instead of null.
                    HashMap<String, Object> roomIdMap = new HashMap<>();

                    if (task.getResult().getData().containsKey("room_number"))
                        roomIdMap = (HashMap<String, Object>) task.getResult().getData().get("room_number");

                    collectionTeacgherReference.document(mUserId).update("room_number", roomIdMap);
                    user.setRoomIdMap((HashMap) roomIdMap);
                    user.setUserType(mUserType);


                    // Reads the session's current logged-in user before mUserSession.login(user)
                    // is called below: when that user's role is admin or subadmin and the edited
                    // teacher has admin owner access "yes", the teacher takes the logged-in user's
                    // daycare code.
                    if (mUserSession.getLoggedUserData() != null) {
                        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin"))
                            if (user.getAdminOwnerAccess() != null && user.getAdminOwnerAccess().equalsIgnoreCase("yes"))
                                user.setDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());
                    }

                    // Copied after the possible override above, so the centers code matches the
                    // final daycare code.
                    user.setDaycareCodeForCenters(user.getDaycareCode());

                    // The rebuilt User becomes the session user before the dialog opens
                    // HomeActivity.
                    mUserSession.login(user);
                    if (EditProfileActivity.this != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle("Child Journal");
                        builder.setMessage("Profile Updated Successfully.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeActivityHelper.changeActivity(EditProfileActivity.this, HomeActivity.class, true);
                            }
                        });
                        builder.create();
                        builder.show();
                    }

                } else {

                    if (EditProfileActivity.this != null) {
                        Utils.showAlert(EditProfileActivity.this, "No user found");
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (EditProfileActivity.this != null) {
                    Utils.showAlert(EditProfileActivity.this, "" + e.getMessage());
                }
            }
        });


    }

    /**
     * Reads the parent node once from the Realtime Database and fills edtCheckCode with its parent
     * check code; a missing node or a cancelled read leaves the field unchanged.
     */
    private void getParentInfo() {
        DatabaseReference parentRef = FirebaseDatabase.getInstance().getReference("parents");

        parentRef.child(mUserId).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                Parent parent = dataSnapshot.getValue(Parent.class);
                if (parent != null) {
                    if (edtCheckCode != null)
                        edtCheckCode.setText(parent.getParent_check_code());
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Parent save follow-up: loads the parents document, builds a User from it and logs it into
     * the session, then shows the success dialog or an error alert.
     */
    private void getParentUser() {
        DocumentReference docRefUser = FirebaseFirestore.getInstance().collection("parents").document(mUserId);
        mLoadingUtils.show();
        mParentUserListener = docRefUser.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                // The registration is removed on the first event, so only one snapshot is handled
                // and later changes to the document do not show the dialog again.
                if (mParentUserListener != null) mParentUserListener.remove();
                // The exception argument is not read; an error, a null snapshot and a missing
                // document all lead to the "Something went wrong" alert.
                if (documentSnapshot != null && documentSnapshot.exists()) {
                    User user = new User((HashMap<String, Object>) documentSnapshot.getData());

                    // Student ids and the Stripe customer id are copied onto the User only when
                    // present, so a document without them does not overwrite the User with nulls.
                    if (documentSnapshot.get("student") != null) {
                        user.setStudentIdMap((HashMap<String, Boolean>) documentSnapshot.get("student"));
                    }

                    if (documentSnapshot.get("stripe_customer_id") != null) {
                        user.setStripeCustomerId((String) documentSnapshot.get("stripe_customer_id"));
                    }
                    user.setUserType(mUserType);
                    mUserSession.login(user);
                    if (EditProfileActivity.this != null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
                        builder.setTitle("Child Journal");
                        builder.setMessage("Profile Updated Successfully.");
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ChangeActivityHelper.changeActivity(EditProfileActivity.this, HomeActivity.class, true);
                            }
                        });
                        builder.create();
                        builder.show();
                    }
                } else {
                    if (EditProfileActivity.this != null) {
                        Utils.showAlert(EditProfileActivity.this, "Something went wrong");
                    }
                }

                // Runs after both branches, so the indicator shown at the start of this method is
                // hidden whether or not the document was found.
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Fetches the shared Gson from the application; a null result is thrown and caught only to log
     * it through AppLogger, so the activity carries on.
     */
    private void gsonImp() {
        /***
         * Creating GSON Builder instance from My Application
         * **/
        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        try {
            if (mGson == null) {
                throw new RuntimeException("Gson object is null");
            }
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Click handler for the btnLogin view; all saving starts from validations.
     */
    @OnClick(R.id.btnLogin)
    void home() {

        validations();

    }

    /**
     * Sets up the "Update Profile" action bar through Utils and makes its left control go to
     * SelectUserType.
     */
    private void initActionBar() {
        Utils.actionbarImplement(this, "Update Profile", 0, "", 0, "", 0);
        Utils.relRight.setEnabled(true);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeActivityHelper.changeActivity(EditProfileActivity.this, SelectUserType.class, true);
            }
        });
    }

    /**
     * Deletes the parent_pass field from the parent's document with FieldValue.delete(); a failure
     * hides the loading indicator and shows the error message.
     */
    private void removePassKeyFromParent() {
        Map<String, Object> updatedParentObj = new HashMap<>();
        updatedParentObj.put("parent_pass", FieldValue.delete());

        DocumentReference docRefUser = FirebaseFirestore.getInstance().collection("parents").document(mUserId);
        if (docRefUser == null)
            return;
        docRefUser.update(updatedParentObj)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        task.isSuccessful();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (EditProfileActivity.this != null) {
                    Utils.showAlert(EditProfileActivity.this, "" + e.getMessage());
                }
            }
        });


    }


    /**
     * Teacher counterpart of removePassKeyFromParent, deleting teacher_pass; it runs alongside
     * TeacherDataBaseHit without waiting for it.
     */
    private void removePassKeyFromTeacher() {
        Map<String, Object> updatedTeacherObj = new HashMap<>();
        updatedTeacherObj.put("teacher_pass", FieldValue.delete());
        DocumentReference docRef = FirebaseFirestore.getInstance().collection("teacher").document(mUserId);


        if (docRef == null) {
            return;
        }


        docRef.update(updatedTeacherObj).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                task.isSuccessful();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (EditProfileActivity.this != null) {
                    Utils.showAlert(EditProfileActivity.this, "" + e.getMessage());
                }
            }
        });


    }

    /**
     * Formats phone fields as the user types: non-digits are stripped and the digits are rebuilt
     * as "(ddd) ddd-d…". Each watcher overrides afterTextChanged, beforeTextChanged and
     * onTextChanged without calling super, so only this logic runs.
     */
    private void setPhoneNumberFormate() {
        try {
            edtPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: typing "5551234" gives seven digits, at least six, so the text
                    // becomes "(555) 123-4"; with four digits "5551" the second branch gives
                    // "(555) 1".
                    String str = editable.toString().replaceAll("[^\\d]", "");
                    // setText below fires afterTextChanged again; editedFlag is true on that
                    // nested call, so it only resets the flag instead of reformatting in an
                    // endless loop.
                    if (!editedFlag) {
                        // During a deletion nothing is reformatted, so the user can remove the
                        // brackets, space and dash one at a time.
                        if (str.length() >= 6 && !backspacingFlag) {
                            editedFlag = true;

                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3, 6) + "-" + str.substring(6);
                            edtPhone.setText(ans);
                            try {

                                // Keeps the cursor the same distance from the end: before "(555)
                                // 12" with the cursor at 8, complement 0; typing 3 gives "(555)
                                // 123-" and the cursor goes to 10. An out-of-range position is
                                // swallowed by the catch.
                                edtPhone.setSelection(edtPhone.getText().length() - cursorComplement);
                            } catch (Exception e) {

                            }
                        } else if (str.length() >= 3 && !backspacingFlag) {
                            editedFlag = true;
                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3);
                            edtPhone.setText(ans);
                            try {

                                edtPhone.setSelection(edtPhone.getText().length() - cursorComplement);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        editedFlag = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start,
                                              int count, int after) {
                    // Measured before the edit so afterTextChanged can restore the cursor relative
                    // to the end of the reformatted text.
                    cursorComplement = charSequence.length() - edtPhone.getSelectionStart();

                    // More characters removed than added means a deletion, which suppresses
                    // reformatting in afterTextChanged.
                    if (count > after) {
                        backspacingFlag = true;
                    } else {
                        backspacingFlag = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

            });

            // Same formatting for the second phone field; it reads and writes the same editedFlag,
            // backspacingFlag and cursorComplement fields as the edtPhone watcher.
            edtPhone1.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
                    String str = editable.toString().replaceAll("[^\\d]", "");
                    if (!editedFlag) {
                        if (str.length() >= 6 && !backspacingFlag) {
                            editedFlag = true;

                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3, 6) + "-" + str.substring(6);
                            edtPhone1.setText(ans);
                            try {

                                edtPhone1.setSelection(edtPhone1.getText().length() - cursorComplement);
                            } catch (Exception e) {

                            }
                        } else if (str.length() >= 3 && !backspacingFlag) {
                            editedFlag = true;
                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3);
                            edtPhone1.setText(ans);
                            try {

                                edtPhone1.setSelection(edtPhone1.getText().length() - cursorComplement);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        editedFlag = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start,
                                              int count, int after) {
                    cursorComplement = charSequence.length() - edtPhone1.getSelectionStart();

                    if (count > after) {
                        backspacingFlag = true;
                    } else {
                        backspacingFlag = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

            });


            // Pickup phone watcher with its own flag set, so its state is independent of the two
            // parent phone fields.
            edtPickupPhone.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {


                @Override
                public void afterTextChanged(Editable editable) {
                    // Example: "5551234567" becomes "(555) 123-4567"; three digits "555" become
                    // "(555) ".
                    String str = editable.toString().replaceAll("[^\\d]", "");
                    if (!editedFlag5) {
                        if (str.length() >= 6 && !backspacingFlag5) {
                            editedFlag5 = true;

                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3, 6) + "-" + str.substring(6);
                            edtPickupPhone.setText(ans);
                            try {

                                edtPickupPhone.setSelection(edtPickupPhone.getText().length() - cursorComplement5);
                            } catch (Exception e) {

                            }
                        } else if (str.length() >= 3 && !backspacingFlag5) {
                            editedFlag5 = true;
                            String ans = "(" + str.substring(0, 3) + ") " + str.substring(3);
                            edtPickupPhone.setText(ans);
                            try {

                                edtPickupPhone.setSelection(edtPickupPhone.getText().length() - cursorComplement5);
                            } catch (Exception e) {

                            }
                        }
                    } else {
                        editedFlag5 = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence charSequence, int start,
                                              int count, int after) {
                    // Distance from the cursor to the end before the edit, used to put the cursor
                    // back after setText.
                    cursorComplement5 = charSequence.length() - edtPickupPhone.getSelectionStart();

                    if (count > after) {
                        backspacingFlag5 = true;
                    } else {
                        backspacingFlag5 = false;
                    }
                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

                }

            });

        } catch (Exception e) {
        }
    }

    /**
     * Binds views, attaches phone formatting, loads the session, fills the form from the intent
     * extras and sets the section visibility for the user type; Firebase instances and the loading
     * helper are created last, before any save can run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_teacher_profile);
        ButterKnife.bind(this);

        edtPhone = (EditText) findViewById(R.id.edt_phone);
        edtPhone1 = (EditText) findViewById(R.id.edt_phone1);
        // Watchers are attached before the extras are applied, so the pickup phone set at the end
        // of the parent branch passes through its watcher.
        setPhoneNumberFormate();
        alertDialogPermissionDenied = new AlertDialogPermissionDenied(EditProfileActivity.this);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Flags the session's change-password step as done when this screen opens.
        mUserSession.setChangePasswordDone(true);
        bundle = getIntent().getExtras();
        if (bundle != null) {
            mUserId = bundle.getString("userId");
            email = bundle.getString("email");
            // An email extra holding the literal text "null" is not shown in the field.
            if (!email.equalsIgnoreCase("null"))
                txtEmail.setText(email);
            edtFirstName.setText(bundle.getString("first_name"));
            edtLastName.setText(bundle.getString("last_name"));
            mUserType = bundle.getString("bundle_key_user_type");
            if (mUserType != null) {
                // Teachers see the address field and neither the check-in code nor the pickup
                // section; validations requires the address only while it is visible.
                if (mUserType.equals("teacher")) {
                    mLlCheckInOutCode.setVisibility(View.GONE);
                    mTvCheckInOutCode.setVisibility(View.GONE);
                    llAddress.setVisibility(View.VISIBLE);
                    edtAddress.setVisibility(View.VISIBLE);
                    edtAddress.setVisibility(View.VISIBLE);
                    txtPickupInfo.setVisibility(View.GONE);
                    llPickupInfo.setVisibility(View.GONE);

                } else if (mUserType.equals("parent")) {
                    mLlCheckInOutCode.setVisibility(View.VISIBLE);
                    mTvCheckInOutCode.setVisibility(View.VISIBLE);
                    llAddress.setVisibility(View.GONE);
                    edtAddress.setVisibility(View.GONE);
                    txtPickupInfo.setVisibility(View.VISIBLE);
                    llPickupInfo.setVisibility(View.VISIBLE);


                    if (edtCheckCode != null)
                        edtCheckCode.setText(bundle.getString("parent_check_code"));
                    if (edtPickupName != null)
                        edtPickupName.setText(bundle.getString("emergency_pick_person_name"));
                    if (edtPickupPhone != null)
                        edtPickupPhone.setText(Utils.showNumberFormate(bundle.getString("emergency_pick_person_phone")));
                    if (txtPickupCode != null)
                        txtPickupCode.setText(bundle.getString("emergency_pick_person_code"));

                }
            }

        }
        gsonImp();
        mFirebaseInstance = FirebaseDatabase.getInstance();
        firebaseFirestore = FirebaseFirestore.getInstance();

        mLoadingUtils = new LoadingUtils(this);


    }

    /**
     * Removes the parent snapshot listener if the activity is destroyed before its first event.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mParentUserListener != null) {
            mParentUserListener.remove();
        }
    }

    /**
     * Parent save path: writes each edited field to the parents document as a separate update,
     * then calls getParentUser to load the result into the session. The updates are issued, not
     * awaited, before the listener is attached.
     */
    private void updateParentRecord() {
        mLoadingUtils.show();
        String pickupPersonName = edtPickupName.getText().toString().trim();
        String pickupPersonCode = txtPickupCode.getText().toString().trim();
        String pickupPersonPhone = edtPickupPhone.getText().toString().trim();
        DocumentReference docRefUser = FirebaseFirestore.getInstance().collection("parents").document(mUserId);
        docRefUser.update("first_name", edtFirstName.getText().toString().trim());
        docRefUser.update("last_name", edtLastName.getText().toString().trim());
        // Both phone numbers are stored as digits only, matching the teacher path.
        docRefUser.update("phone_number", edtPhone.getText().toString().trim().replaceAll("[^0-9]", ""));
        docRefUser.update("phone_number1", edtPhone1.getText().toString().trim().replaceAll("[^0-9]", ""));
        docRefUser.update("parent_check_code", edtCheckCode.getText().toString().trim());
        docRefUser.update("address", edtAddress.getText().toString().trim());
        docRefUser.update("status", Constants.COMPLETE);

        // Pickup fields are written only when non-empty, so clearing one in the form keeps the
        // stored value.
        if (pickupPersonName != null && !pickupPersonName.equalsIgnoreCase(""))
            docRefUser.update("emergency_pick_person_name", pickupPersonName);
        if (pickupPersonCode != null && !pickupPersonCode.equalsIgnoreCase(""))
            docRefUser.update("emergency_pick_person_code", pickupPersonCode);
        if (pickupPersonPhone != null && !pickupPersonPhone.equalsIgnoreCase(""))
            docRefUser.update("emergency_pick_person_phone", pickupPersonPhone.replaceAll("[^0-9]", ""));
        getParentUser();

    }

    /**
     * Checks the fields in a fixed order and stops at the first failure, marking that field and
     * showing an alert. Only when all checks pass and the device is online does it dispatch on
     * mUserType to the teacher or parent save path.
     */
    private void validations() {


        if (StringsOperations.getTextFromEditText(edtFirstName).isEmpty()) {
            edtFirstName.setError("First Name cannot be empty");
            Utils.showAlert(EditProfileActivity.this, "First Name cannot be empty");
        } else if (StringsOperations.getTextFromEditText(edtLastName).isEmpty()) {
            edtLastName.setError("Last Name cannot be empty");
            Utils.showAlert(EditProfileActivity.this, "Last Name cannot be empty");
        } else if ((edtAddress.getVisibility() == View.VISIBLE) && StringsOperations.getTextFromEditText(edtAddress).isEmpty()) {
            edtAddress.setError("Address cannot be empty");
            Utils.showAlert(EditProfileActivity.this, "Address cannot be empty");
        } else if (StringsOperations.getTextFromEditText(edtPhone).isEmpty()) {
            edtPhone.setError("Phone number cannot be empty");
            Utils.showAlert(EditProfileActivity.this, "Phone number cannot be empty");
        } else if (!ConnectivityReceiver.isConnected(EditProfileActivity.this)) {
            Alert alert = new Alert(EditProfileActivity.this, getString(R.string.interent_not_available));
            alert.show();
        } else {
            // The empty case covers an activity started without extras, where mUserType keeps its
            // "" default; it shows both a toast and an alert.
            if (!mUserType.isEmpty()) {
                if (mUserType.equals("teacher")) {
                    // The teacher password field is deleted and the teacher record updated as two
                    // independent requests.
                    removePassKeyFromTeacher();
                    TeacherDataBaseHit();
                } else if (mUserType.equals("parent")) {
                    removePassKeyFromParent();
                    updateParentRecord();
                }
            } else {
                Toast.makeText(EditProfileActivity.this, "User type is not defined.", Toast.LENGTH_LONG).show();
                Utils.showAlert(EditProfileActivity.this, "User type is not defined.");
            }
        }
    }
}
