/*
 * Signs a parent or teacher in with email and password and sends them to the right next screen
 * based on their stored records. A tap on the login view runs validations, then Login
 * authenticates with Firebase Auth, reads the Users document to learn the role, fetches an ID
 * token and hands off to databaseHit, which reads the role's own Firestore document and picks
 * between email verification, a day-care status check (teachers, via getDaycareConfirm), a
 * password change, profile editing or HomeActivity. The role is held in mUserType, which the later
 * steps read, so it must be set before databaseHit runs. The shared UserSession receives the role,
 * passwords, day-care code, login-history document id and finally the logged-in User. Each
 * Firebase call is asynchronous, so the loader shown in Login is hidden later by the result and
 * failure callbacks.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.GetTokenResult;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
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
import com.evvotec.childjournal.controllers.home.DialogMultipleDayCars;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.LogInStatus;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.Users;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.HashMap;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class LoginActivity extends AppCompatActivity {

    /**
     * Shows the day-care name taken from the launching intent's extras or, when that is missing,
     * from the session.
     */
    @BindView(R.id.daycare_name) TextView tvDayCareName;

    @BindView(R.id.txt_signup) TextView txt_signup;

    /**
     * Extras of the launching intent, set in onCreate. It may be null when the screen is opened
     * without extras, and initActionBar reads it after it is set.
     */
    Bundle bundle;
    /**
     * Application-wide session fetched in onCreate. The login flow writes the role, old and
     * current password, day-care code, login-history id and the final User into it.
     */
    UserSession userSession;

    private FirebaseAuth mAuth;
    private FirebaseDatabase mFirebaseInstance;
    /**
     * Realtime Database reference to the "teacher" node, created in onCreate; databaseHit takes a
     * child of it, while the reads that drive the login go to Firestore.
     */
    private DatabaseReference mFirebaseTeacgherDataBase;
    /**
     * Role decided from the Users document in Login, always "parent" or "teacher" once set. It
     * stays null until then, and databaseHit, openEditProfileScreen, getDaycareConfirm and proceed
     * all call methods on it.
     */
    private String mUserType = null;
    String TAG = "LoginActivity";

    @BindView(R.id.edt_email) EditText edtEmail;
    @BindView(R.id.edt_password) EditText edtPassword;

    @BindView(R.id.text_forgot) TextView txtForgot;

    @BindView(R.id.imgParent) ImageView mImgParent;
    @BindView(R.id.imgTeacher) ImageView mImgTeacher;
    @BindView(R.id.txtParent) TextView mTxtParent;
    @BindView(R.id.txtTeacher) TextView mTxtTeacher;

    @BindView(R.id.ll_login_parent) LinearLayout mLlLoginParent;
    @BindView(R.id.ll_login_teacher) LinearLayout mLlLoginTeacher;

    @BindView(R.id.text_click_here) TextView textClickHere;


    /**
     * Day-care name shown in the header and passed on to ForgotPasswordActivity; null until read
     * from the extras or the session.
     */
    private String mDayCareName = null;
    String uid ;
    String teacherId;

    /**
     * Loader shown when a sign-in starts; the callbacks further down hide it on failure or once
     * the role document read completes.
     */
    private LoadingUtils mLoadingUtils;
    AlertDialogPermissionDenied alertDialogPermissionDenied;

    /**
     * Runs when the txt_login view is tapped and only starts validation, which leads to sign-in
     * once both fields are filled.
     */
    @OnClick(R.id.txt_login)
    void changePassword(){

        validations();
    }

    /**
     * The default back handling finishes this screen first, then GetStartedActivity is started
     * with FLAG_ACTIVITY_CLEAR_TOP so an existing instance of it in the task comes forward with
     * the activities above it cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
            Intent
                    intent=new Intent(this,GetStartedActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must run right after setContentView and before any bound field is touched; the texts and
        // listeners set below rely on the injected views.
        ButterKnife.bind(this);
        alertDialogPermissionDenied=new AlertDialogPermissionDenied(this);
        mFirebaseInstance = FirebaseDatabase.getInstance();
        mFirebaseTeacgherDataBase = mFirebaseInstance.getReference("teacher");
        mAuth = FirebaseAuth.getInstance();
        FirebaseUser currentUser = mAuth.getCurrentUser();
        // Read here because the day-care name fallback and the initial role highlight below both
        // depend on the session.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();

        // Built from inline HTML so the two halves of the sign-up prompt get different colours and
        // the second half is bold.
        txt_signup.setText(Html.fromHtml("<font color=#000000>Don't have an account? </font> <font color=#007bdf><b>Sign up</b></font>"));
        // Extras are optional; when present, daycare_name supplies the header text.
        bundle = this.getIntent().getExtras();
        if (bundle !=null){
            String ss =bundle.getString("daycare_code");
            mDayCareName  =bundle.getString("daycare_name");
        }
        // Fallback for a screen opened with no extras or with extras that lack daycare_name: the
        // name stored in the session is used instead.
        if (mDayCareName ==null){
            mDayCareName=userSession.getDayCareName();
        }
        tvDayCareName.setText(mDayCareName);
        initActionBar();

        // Pre-selects a role tab from the last saved user type: "Parent" or "parent" highlights
        // parent, any other non-null value highlights teacher, and no saved type defaults to
        // parent. The highlight has no effect on the login itself; the role used there comes from
        // the Users document.
        if (userSession.getUserType() !=null){
            if (userSession.getUserType().equalsIgnoreCase("parent")){
                setParentBackground();
            }else {
                setTeacherBackground();
            } }else {
            setParentBackground();
        }
        // Opens DayCareCodeActivity and finishes this screen, so it is removed from the back
        // stack.
        textClickHere.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,DayCareCodeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
        // Created before any click can start a sign-in, because Login calls show on it.
        mLoadingUtils = new LoadingUtils(LoginActivity.this);
        // Passes the current day-care name as the daycare_name extra to ForgotPasswordActivity and
        // finishes this screen.
        txtForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(LoginActivity.this,ForgotPasswordActivity.class);
                intent.putExtra("daycare_name",mDayCareName);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

    }


    /**
     * Tapping either role row only swaps the highlight; it changes neither mUserType nor the
     * session's user type.
     */
    @OnClick({R.id.ll_login_parent, R.id.ll_login_teacher})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ll_login_parent:
                setParentBackground();
                break;
            case R.id.ll_login_teacher:
                setTeacherBackground();
                break;
        }
    }

    /**
     * Tapping the sign-up text opens SignupAsTeacherOrParentActivity with CLEAR_TOP and finishes
     * this screen.
     */
    @OnClick(R.id.txt_signup)
    void showAlert(){
        Intent
                intent =new Intent(LoginActivity.this,SignupAsTeacherOrParentActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    /**
     * Checks email first, then password, so only the first empty field gets an error marker and
     * alert; emptiness is judged by StringsOperations.getTextFromEditText. The email format is not
     * checked here, so a value such as "abc" passes and is left to Firebase Auth to reject.
     */
    private void validations() {
        if (StringsOperations.getTextFromEditText(edtEmail).isEmpty()) {
            edtEmail.setError("Please enter a valid email");
            Utils.showAlert(LoginActivity.this, "Please enter a valid email");
        } else if (StringsOperations.getTextFromEditText(edtPassword).isEmpty()) {
            edtPassword.setError("Please enter valid password");
            Utils.showAlert(LoginActivity.this, "Please enter valid password");
        } else {
            // The trimmed password is stored as the old password before sign-in is attempted, so
            // it is saved in the session even when the sign-in fails afterwards.
            String password = edtPassword.getText().toString().trim();
            userSession.setOldPassword(password);
            Login();
        }
    }

    /**
     * Starts the asynchronous chain: sign-in, Users role lookup, ID token, then databaseHit.
     * Without connectivity it only shows an alert and never shows the loader.
     */
    private void Login() {
        if (!ConnectivityReceiver.isConnected(this)) {
            new Alert(this,getString(R.string.interent_not_available)).show();
        }else {

            mLoadingUtils.show();
            String emailText = edtEmail.getText().toString().trim();
            String passwordText = edtPassword.getText().toString().trim();
            // Passing this activity scopes the listener to the activity lifecycle, so the Tasks
            // API removes it when the activity stops.
            mAuth.signInWithEmailAndPassword(emailText, passwordText).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    // Sign in success, update UI with the signed-in user's information
                    Log.d(TAG, "signInWithEmail:success");
                    // After a successful sign-in the current user is the account just
                    // authenticated; its uid keys the Users document read next and later the role
                    // document.
                    FirebaseUser user = mAuth.getCurrentUser();
                    Log.e("fire_uid",">>"+user.getUid());

                        // The Users document holds the role. An unsuccessful read is not handled
                        // inside onComplete; the failure listener attached below hides the loader
                        // and shows the Authentication failed dialog.
                        FirebaseFirestore.getInstance().collection("Users")
                                .document(user.getUid())
                                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task.getResult();
                                    // A signed-in account with no Users document is treated as an
                                    // authentication failure by the else branch further down.
                                    if (document.exists()) {
                                        Users users = new Users(document.getData());
                                        // Without a role there is no collection to read next, so
                                        // the chain stops here with an alert after hiding the
                                        // loader.
                                        if (users.getUserRole() == null) {
                                            mLoadingUtils.hide();
                                            new Alert(LoginActivity.this,"User role not found.").show();
                                        } else {
                                            String userRole = users.getUserRole();
                                            // The comparison ignores case and every role other
                                            // than parent falls to teacher: "Parent" becomes
                                            // parent, while "admin" or "Teacher" becomes teacher.
                                            // The value goes into both the session and mUserType,
                                            // which databaseHit reads.
                                            if (userRole.equalsIgnoreCase("parent")) {
                                                saveUserTypeSelected("parent");
                                                mUserType = "parent";
                                            } else {
                                                saveUserTypeSelected("teacher");
                                                mUserType = "teacher";
                                            }

                                            // false asks for the cached ID token unless it has
                                            // expired. The token is passed to databaseHit and ends
                                            // up on the User or in the next screen's bundle. Two
                                            // failure listeners are attached: the first hides the
                                            // loader and shows a dialog, the second only hides the
                                            // loader.
                                            user.getIdToken(false)
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception exception) {
                                                            mLoadingUtils.hide();
                                                            // Handle error
                                                            Log.w(TAG, "signInWithEmail:failure", exception);
                                                            Activity activity = LoginActivity.this;
                                                            if (activity != null) {
                                                                AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
                                                                alertDialogView.setMessage("Authentication failed.");
                                                                alertDialogView.setTitle(getString(R.string.app_name));
                                                                alertDialogView.setPositiveButton("Ok",
                                                                        new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int id) {

                                                                                dialog.dismiss();
                                                                            }
                                                                        }).show();
                                                            }
                                                        }
                                                    })
                                                    .addOnSuccessListener(new OnSuccessListener<GetTokenResult>() {
                                                        @Override
                                                        public void onSuccess(GetTokenResult result) {
                                                            // Email verification state is taken from the
                                                            // signed-in user at this point; databaseHit uses it
                                                            // to decide whether a verification mail is sent.
                                                            Log.e("DATA", user.getEmail() + "=====" + user.isEmailVerified());
                                                            databaseHit(user.isEmailVerified(), user.getUid(), result.getToken());
                                                            }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception exception) {
                                                    mLoadingUtils.hide();
                                                }
                                            });

                                        }
                                    } else {
                                        // No Users document exists for this uid: the loader is
                                        // hidden and the authentication_failed message is shown.
                                        mLoadingUtils.hide();
                                        Log.w(TAG, "signInWithEmail:failure", task.getException());
                                        Activity activity = LoginActivity.this;
                                        if (activity != null) {
                                            AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
                                            alertDialogView.setMessage(R.string.authentication_failed);
                                            alertDialogView.setTitle(getString(R.string.app_name));
                                            alertDialogView.setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }
                                    }

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                            // Handles a failed read of the Users document, such as a network or
                            // permission error, with the same kind of dialog as a failed sign-in.
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mLoadingUtils.hide();

                                Log.w(TAG, "signInWithEmail:failure", e);
                                Activity activity = LoginActivity.this;
                                if (activity != null) {
                                    AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
                                    alertDialogView.setMessage("Authentication failed.");
                                    alertDialogView.setTitle(getString(R.string.app_name));
                                    alertDialogView.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {

                                                    dialog.dismiss();
                                                }
                                            }).show();
                                }

                            }
                        });
                } else {
                    // If sign in fails, display a message to the user.
                    mLoadingUtils.hide();
                    // Sign-in itself failed, for example because of a wrong password. The failure
                    // listener attached below runs for the same failure as well and only hides the
                    // loader again.
                    Log.w(TAG, "signInWithEmail:failure", task.getException());
                    Activity activity = LoginActivity.this;
                    if (activity != null) {
                        AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
                        alertDialogView.setMessage(R.string.authentication_failed);
                        alertDialogView.setTitle(getString(R.string.app_name));
                        alertDialogView.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        dialog.dismiss();
                                    }
                                }).show();
                    }
                }

            }


        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
            }
        });}
    }

    /**
     * Writes one login-history record to login_history. The document id is reused from the session
     * when one is stored, so repeated logins with that session write to the same document;
     * otherwise a new document reference is created. The id is saved back to the session only
     * after the write succeeds.
     */
    private void loginHistoryTable(User firebaseUser) {
        LogInStatus l =new LogInStatus();
        String loginHistoryDocId="";
        if (userSession.getLoginHistoryDocId()!=null && !userSession.getLoginHistoryDocId().equals("")){
            loginHistoryDocId=userSession.getLoginHistoryDocId();
        }
        CollectionReference cRef = FirebaseFirestore.getInstance().collection("login_history");
        DocumentReference loginHistoryInfo;
        // cRef.document() builds a reference with a generated id on the device, without a network
        // call; that id is used both as the document id and as login_id.
        if (loginHistoryDocId.equals("")) {
            loginHistoryInfo = cRef.document();
            loginHistoryDocId = loginHistoryInfo.getId();
        } else {
            loginHistoryInfo = cRef.document(loginHistoryDocId);
        }
        // IP and time come from Utils helpers, while login_status "1" and login_from "Android" are
        // fixed values written on every call.
        String ip_add = Utils.getLocalIpAddress();
        String loginDate = Utils.getLogInLogoutDateTime();
        l.setUser_id(firebaseUser.getUserId());
        l.setLogin_id(loginHistoryDocId);
        l.setEmail(firebaseUser.getUser_email());
        l.setIp(ip_add);
        l.setLogin_from("Android");
        l.setLogin_time(loginDate);
        l.setLogin_status("1");
        l.setUser_type(firebaseUser.getUserRole());
        // Copied into an effectively final local because the success callback below captures it.
        String finalLoginHistoryDocId = loginHistoryDocId;
        // An empty id skips the write entirely and only shows an alert.
        if (loginHistoryDocId.equals("")){
            Alert a =new Alert(LoginActivity.this,getString(R.string.something_went_wrong));
            a.show();
        }else {
            // set replaces the whole document with the fields of l, so a reused id keeps nothing
            // from the earlier record. A failed write hides the loader and shows the exception
            // message.
            loginHistoryInfo.set(l).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    userSession.setLoginHistoryDocId(finalLoginHistoryDocId);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override public void onFailure(@NonNull Exception exception) {
                    mLoadingUtils.hide();
                    Utils.showAlert(LoginActivity.this,""+exception.getMessage());
                } });
        }
    }

    /**
     * Stores the role in the application's session, which is where onCreate reads it the next time
     * this screen opens to pre-select a tab.
     */
    private void saveUserTypeSelected(String userType) {
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        userSession.setUserType(userType);
    }

    /**
     * Marks the parent image as selected and the teacher image as not selected, and swaps the two
     * label colours, so only one role looks active at a time.
     */
    private void setParentBackground() {
        mImgParent.setSelected(true);
        mTxtParent.setTextColor(Color.parseColor("#EB2466"));
        mImgTeacher.setSelected(false);
        mTxtTeacher.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Counterpart of setParentBackground with the teacher row marked as selected instead.
     */
    private void setTeacherBackground() {
        mImgParent.setSelected(false);
        mTxtParent.setTextColor(Color.parseColor("#ffffff"));
        mImgTeacher.setSelected(true);
        mTxtTeacher.setTextColor(Color.parseColor("#EB2466"));
    }

    /**
     * Loads the signed-in user's profile from the Firestore collection for the role, teacher or
     * parents, with the uid as document id, and decides where the user goes next. Precondition:
     * mUserType must already be set, since isEmpty is called on it; an empty value only shows
     * Unknown User Type!. isEmailVerified and tokenId come from the ID-token step in Login.
     */
    private void databaseHit(boolean isEmailVerified, String uid, String tokenId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        DocumentReference docRef = null;
        if (!mUserType.isEmpty()) {
            if (mUserType.equals("teacher")) {
                DatabaseReference teacherDBRef = mFirebaseTeacgherDataBase.child(uid);
                docRef = db.collection("teacher").document(uid);
            } else if (mUserType.equals("parent")) {
                DatabaseReference parentDBRef = FirebaseDatabase.getInstance().getReference("parents").child(uid);
                docRef = db.collection("parents").document(uid);
            }

            if (docRef != null) {
                // This first read only logs whether the document exists and, on error, hides the
                // loader and alerts; the routing is done by the second read of the same document
                // below.
                docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                Log.d(TAG, "DocumentSnapshot id: " + document.getId());

                            } else {
                                Log.d(TAG, "No such document");
                            }
                        } else {
                            mLoadingUtils.hide();
                            Utils.showAlert(LoginActivity.this,"Something went wrong");
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();
                        Utils.showAlert(LoginActivity.this,""+exception.getMessage());

                    }
                });
            }
            if (docRef != null) {
                // Second read, which drives navigation. The loader is hidden as soon as it
                // completes, so the later branches, including getDaycareConfirm, run without it.
                docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = task.getResult();
                            // A null result is reported as No user found and stops here.
                            if (dataSnapshot == null) {
                                Utils.showAlert(LoginActivity.this,"No user found");
                                return;
                            }
                            // When the document exists, the outcomes inside this block end at the
                            // return after it; the lines after the block run only for a missing
                            // document or an unsuccessful read.
                            if (dataSnapshot.exists()) {
                                Log.d(TAG, "DocumentSnapshot id: " + dataSnapshot.getId());
                                User user = new User(dataSnapshot.getData());
                                if (dataSnapshot.getData() != null) {
                                    String daycare_code = userSession.getDayCareCode();
                                    // Status is read straight from the snapshot under the key
                                    // Constants.STATUS and is later compared with
                                    // Constants.PENDING, while the verification checks below use
                                    // user.getStatus() compared with "pending".
                                    String Status = (String) dataSnapshot.get(Constants.STATUS);

                                    AppLogger.Logger.error("Fire-Login", "getValue: " + Status);
                                    // Only an Active login status, in any letter case, continues;
                                    // any other value, including a missing one, leads to the
                                    // your_status_is_inactive dialog in the else branch.
                                    if (user.getLoginStatus() != null && user.getLoginStatus().equalsIgnoreCase("Active")){
                                        // Teachers go through getDaycareConfirm, which checks the
                                        // day care before finishing the login; parents are handled
                                        // inline below without that check.
                                        if (mUserType.equals("teacher")) {
                                            // A pending teacher whose email is not verified gets a
                                            // fresh verification mail and stays on this screen; a
                                            // failed send is only logged.
                                            if (user.getStatus().equals("pending") && !isEmailVerified) {
                                                FirebaseUser fUSER = mAuth.getCurrentUser();
                                                fUSER.sendEmailVerification()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Alert alert = new Alert(LoginActivity.this,"Please verify your account by clicking the link sent to your email.");
                                                                    alert.show();
                                                                } else {
                                                                    Log.e(TAG, "sendEmailVerification", task.getException());
                                                                }
                                                            }
                                                        });
                                            } else {
                                                // Hands over the teacher's day-care code together
                                                // with the status, snapshot, token and uid so the
                                                // day-care check can finish the routing on its own.
                                                getDaycareConfirm(user.getDaycareCode(), Status, dataSnapshot, tokenId, uid);
                                            }
                                        } else {
                                            // Same verification gate for parents, except that a
                                            // failed send shows a too-many-requests alert instead
                                            // of only logging.
                                            if (user.getStatus().equals("pending") && !isEmailVerified) {
                                                FirebaseUser fUSER = mAuth.getCurrentUser();

                                                fUSER.sendEmailVerification()
                                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                                            @Override
                                                            public void onComplete(@NonNull Task<Void> task) {
                                                                if (task.isSuccessful()) {
                                                                    Alert alert = new Alert(LoginActivity.this,"Please verify your account by clicking the link sent to your email.");
                                                                    alert.show();
                                                                } else {
                                                                    Alert alert = new Alert(LoginActivity.this,"Too many requests! Please try again after 10 mintues.");
                                                                    alert.show();
                                                                }
                                                            }
                                                        });
                                            } else {
                                                // The login is recorded before branching, so a
                                                // history write is started whether the parent then
                                                // reaches the password, profile or home screen.
                                                HashMap<String, Object> userData = (HashMap<String, Object>) dataSnapshot.getData();
                                                User user1 = new User(userData);
                                                loginHistoryTable(user1);
                                                // A missing status or one equal to Constants.PENDING
                                                // means first-time setup. Both outcomes need the
                                                // USER_ID_FB field; then the session flag decides
                                                // between the profile editor (password already
                                                // changed) and ChangePasswordActivity.
                                                if (Status == null || Status.equals(Constants.PENDING)) {
                                                    String userIdFireBase = (String) dataSnapshot.get(Constants.USER_ID_FB);
                                                    if (userIdFireBase == null || userIdFireBase.equalsIgnoreCase("")) {
                                                        Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
                                                    } else {
                                                        if (userSession.isChangePasswordDone()) {
                                                            openEditProfileScreen(uid, dataSnapshot);
                                                        } else {
                                                            // The bundle carries the document id, the role, the
                                                            // role's check code and the ID token; the key is
                                                            // parent_check_code for a parent and
                                                            // teacher_check_code otherwise. A missing check-code
                                                            // field becomes the text "null" through
                                                            // String.valueOf.
                                                            Toast t = Toast.makeText(getApplicationContext(), "Change Your Password", Toast.LENGTH_LONG);
                                                            t.show();
                                                            Bundle userDetailsBundle = new Bundle();
                                                            userDetailsBundle.putString("parent_teacher_id", dataSnapshot.getId());
                                                            userDetailsBundle.putString("bundle_key_user_type", mUserType);
                                                            String parent_teacher_check_code = mUserType.equalsIgnoreCase("parent") ? "parent_check_code" : "teacher_check_code";
                                                            userDetailsBundle.putString(parent_teacher_check_code, String.valueOf(dataSnapshot.get(parent_teacher_check_code)));
                                                            userDetailsBundle.putString("bundle_key_user_id_token", tokenId);
                                                            ChangeActivityHelper.changeActivity(LoginActivity.this, ChangePasswordActivity.class, true, userDetailsBundle);
                                                        }
                                                    }
                                                } else {
                                                    // Active account: builds the User from the snapshot,
                                                    // stamps it with role, uid and token, and stores the
                                                    // day-care code and the trimmed password in the
                                                    // session before going home.
                                                    HashMap<String, Object> userData1 = (HashMap<String, Object>) dataSnapshot.getData();
                                                    User user2 = new User(userData1);
                                                    user2.setUserType(mUserType);
                                                    user2.setUserId(uid);
                                                    user2.setUserIdToken(tokenId);
                                                    userSession.setDayCareCode(user2.getDaycareCode());
                                                    userSession.setPassword(edtPassword.getText().toString().trim());

                                                    String user_teacher_or_parent_fb_id_key = (String) dataSnapshot.get(Constants.USER_ID_FB);
                                                    if (user_teacher_or_parent_fb_id_key == null || user_teacher_or_parent_fb_id_key.equalsIgnoreCase("")) {
                                                        Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
                                                    } else {
                                                        // Teachers carry the room_number map and parents the
                                                        // student map; the casts expect these fields to be
                                                        // maps, and a missing field gives null.
                                                        if (mUserType.equals("teacher")) {
                                                            HashMap<String, Object> roomMap = new HashMap<>();
                                                            roomMap = (HashMap<String, Object>) dataSnapshot.get("room_number");
                                                            user2.setRoomIdMap((HashMap) roomMap);
                                                        } else if (mUserType.equals("parent")) {
                                                            HashMap<String, Object> studentMap = new HashMap<>();
                                                            studentMap = (HashMap<String, Object>) dataSnapshot.get("student");
                                                            user2.setStudentIdMap((HashMap) studentMap);
                                                            // For parents the customer id field, when present,
                                                            // is stored on the session in this path rather than
                                                            // on the User.
                                                            if (dataSnapshot.get("stripe_customer_id") != null) {
                                                                String customerStripeId = (String) dataSnapshot.get("stripe_customer_id");
                                                                userSession.setCustomerStripeId(customerStripeId);
                                                            }
                                                        }

                                                        // setDaycareCodeForCenters copies the user's own
                                                        // day-care code before userSession.login stores the
                                                        // completed User.
                                                        ChangeActivityHelper.changeActivity(LoginActivity.this, HomeActivity.class, Boolean.TRUE);
                                                        user2.setDaycareCodeForCenters(user2.getDaycareCode());
                                                        userSession.login(user2);

                                                    }
                                                }
                                            }
                                        }
                                    }else {
                                        // Inactive login status: a one-button dialog explains it
                                        // and the user stays on this screen.
                                        if (LoginActivity.this != null) {
                                            AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
                                            alertDialogView.setMessage(R.string.your_status_is_inactive);
                                            alertDialogView.setTitle(getString(R.string.app_name));
                                            alertDialogView.setPositiveButton("Ok",
                                                    new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {

                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                        }

                                    }
                                } else {
                                    Utils.showAlert(LoginActivity.this,"No user found");
                                }
                                return;
                            }
                            // Reached for a missing document; execution then falls through to the
                            // Unknown User Type! alert below, as it does for an unsuccessful read.
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "No such document");
                        }else {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "Unknown User Type!");
                        }
                        // Shown for both a missing document and an unsuccessful read, because
                        // neither branch above returns.
                        Utils.showAlert(LoginActivity.this,"Unknown User Type!");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();
                        Utils.showAlert(LoginActivity.this, "" + exception.getMessage());

                    }
                });

            }

        } else {
            // Empty role: no read is attempted, the loader is hidden and an alert is shown.
            mLoadingUtils.hide();
            AppLogger.Logger.error(TAG, "Unknown User Type!");
            Utils.showAlert(this,"Unknown User Type!");
        }
    }


    /**
     * Shows a one-button dialog titled with the app name for the given string resource; used for
     * the day-care status messages.
     */
    private void showLoginAlert(int message) {
        AlertDialog.Builder alertDialogView = new AlertDialog.Builder(LoginActivity.this);
        alertDialogView.setMessage(message);
        alertDialogView.setTitle(getString(R.string.app_name));
        alertDialogView.setPositiveButton(R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Builds DialogMultipleDayCars with the snapshot, role, uid, token and alias flag and shows
     * it.
     */
    private void showMultipleDayCaresDialog(final DocumentSnapshot dataSnapshot, final String mUserType, final String uid, final String tokenId, boolean isAlias) {
        DialogMultipleDayCars dialogMultipleDayCars = new  DialogMultipleDayCars(LoginActivity.this, dataSnapshot, mUserType, uid, tokenId, isAlias);
        dialogMultipleDayCars.show();
    }

    /**
     * Finishes a teacher login after checking the teacher's day care. It queries dayCare for
     * documents whose daycare_code equals the given code and looks only at the first match. A
     * blank status or terminated blocks the login with an alert; any other status records login
     * history and then routes pending and active accounts the same way the parent path in
     * databaseHit does.
     */
    private void getDaycareConfirm(String daycare_code, String Status, DocumentSnapshot dataSnapshot, String tokenId, final String uid) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference docRef = db.collection("dayCare");
        Query query = docRef.whereEqualTo("daycare_code", daycare_code);
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task == null) {
                    return;
                }
                Activity activity = LoginActivity.this;
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    // No matching day care ends the flow without any message; the loader was
                    // already hidden when the profile read completed.
                    if (task.getResult().size() == 0) {
                        return;
                    }
                    if (task.getResult().size() > 0) {
                        if (task.getResult() != null && task.getResult().getDocuments() != null) {
                            // With several matches only the first document returned is used.
                            DocumentSnapshot document = task.getResult().getDocuments().get(0);
                            DayCare dayCare = new DayCare(document.getData());
                            // Example: a status of "" or a missing field shows status_not_checked,
                            // "terminated" (exact, case-sensitive) shows day_care_terinated, and
                            // "active" or any other value lets the login continue.
                            if (dayCare.getDaycareStatus() == null || dayCare.getDaycareStatus().equals("")){
                                showLoginAlert(R.string.status_not_checked);
                            }else if (dayCare.getDaycareStatus().equals("terminated")) {
                                showLoginAlert(R.string.day_care_terinated);
                            } else {
                                HashMap<String, Object> userData = (HashMap<String, Object>) dataSnapshot.getData();
                                User user1 = new User(userData);
                                loginHistoryTable(user1);
                                if (Status == null || Status.equals(Constants.PENDING)) {

                                    String userIdFireBase = (String) dataSnapshot.get(Constants.USER_ID_FB);
                                    if (userIdFireBase == null || userIdFireBase.equalsIgnoreCase("")) {

                                        Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
                                    } else {

                                        if (java.lang.Boolean.TRUE.equals(userSession.isChangePasswordDone())) {
                                            // Here the profile editor receives the USER_ID_FB
                                            // field value as the user id, whereas the parent path
                                            // in databaseHit passes the auth uid.
                                            openEditProfileScreen(userIdFireBase, dataSnapshot);
                                        } else {
                                            Toast t = Toast.makeText(getApplicationContext(), "Change Your Password", Toast.LENGTH_LONG);
                                            t.show();
                                            Bundle userDetailsBundle = new Bundle();
                                            userDetailsBundle.putString("parent_teacher_id", dataSnapshot.getId());
                                            userDetailsBundle.putString("bundle_key_user_type", mUserType);
                                            String parent_teacher_check_code = mUserType.equalsIgnoreCase("parent") ? "parent_check_code" : "teacher_check_code";
                                            userDetailsBundle.putString(parent_teacher_check_code, String.valueOf(dataSnapshot.get(parent_teacher_check_code)));
                                            userDetailsBundle.putString("bundle_key_user_id_token", tokenId);
                                            ChangeActivityHelper.changeActivity(LoginActivity.this, ChangePasswordActivity.class, true, userDetailsBundle);
                                        }
                                    }

                                } else {
                                    HashMap<String, Object> userData1 = (HashMap<String, Object>) dataSnapshot.getData();
                                    User user2 = new User(userData1);
                                    user2.setUserType(mUserType);
                                    user2.setUserId(uid);
                                    user2.setUserIdToken(tokenId);
                                    userSession.setDayCareCode(user2.getDaycareCode());
                                    userSession.setPassword(edtPassword.getText().toString().trim());
                                    String user_teacher_or_parent_fb_id_key = (String) dataSnapshot.get(Constants.USER_ID_FB);
                                    if (user_teacher_or_parent_fb_id_key == null || user_teacher_or_parent_fb_id_key.equalsIgnoreCase("")) {
                                        Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
                                    } else {
                                        if (mUserType.equals("teacher")) {
                                            HashMap<String, Object> roomMap = new HashMap<>();
                                            roomMap = (HashMap<String, Object>) dataSnapshot.get("room_number");
                                            user2.setRoomIdMap((HashMap) roomMap);
                                        } else if (mUserType.equals("parent")) {
                                            HashMap<String, Object> studentMap = new HashMap<>();
                                            studentMap = (HashMap<String, Object>) dataSnapshot.get("student");
                                            user2.setStudentIdMap((HashMap) studentMap);
                                            // In this path the customer id, when present, is set
                                            // on the User object instead of the session.
                                            if (dataSnapshot.get("stripe_customer_id") != null) {
                                                String customerStripeId = (String) dataSnapshot.get("stripe_customer_id");
                                                user2.setStripeCustomerId(customerStripeId);
                                            }
                                        }
                                        ChangeActivityHelper.changeActivity(LoginActivity.this, HomeActivity.class, Boolean.TRUE);
                                        user2.setDaycareCodeForCenters(user2.getDaycareCode());
                                        userSession.login(user2);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    if (activity != null) {
                        new Alert(LoginActivity.this,getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed day-care query hides the loader and shows the exception message.
                mLoadingUtils.hide();
                Utils.showAlert(LoginActivity.this,""+e.getMessage());


            }
        });

        query.get().addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    /**
     * Looks up day cares whose alias_of equals aliasOf. No task, no result or no matches continue
     * straight to proceed; one or more matches open the multiple-day-care dialog with isAlias
     * false.
     */
    private void getDaycareCentersList(DocumentSnapshot dataSnapshot, String mUserType, String uid, String tokenId, boolean isAliasCheck, String aliasOf) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference dayCareRef = db.collection("dayCare");
        dayCareRef.whereEqualTo("alias_of", aliasOf)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) {
                            proceed(dataSnapshot, tokenId, uid);
                            return;
                        }
                        Activity activity = LoginActivity.this;
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                proceed(dataSnapshot, tokenId, uid);
                                return;
                            }
                            if (task.getResult().size() == 0) {
                                proceed(dataSnapshot, tokenId, uid);
                                return;
                            }
                            if (task.getResult().size() > 0) {
                                showMultipleDayCaresDialog(dataSnapshot, mUserType, uid, tokenId, false);
                            }
                        } else {
                            if (activity != null) {
                                new Alert(LoginActivity.this,getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mLoadingUtils.hide();
                Utils.showAlert(LoginActivity.this,""+exception.getMessage());

            }
        });
    }

    /**
     * Opens EditProfileActivity with the user id, email, first and last name, role and
     * role-specific check code. String.valueOf turns a missing field into the text "null", so the
     * editor can receive "null" instead of nothing. Parents also get the three emergency pick-up
     * fields, each added only when present in the snapshot.
     */
    private void openEditProfileScreen(String userId, @NonNull DocumentSnapshot dataSnapshot ){
        String parent_teacher_check_code;
        Bundle userDetailsBundle = new Bundle();
        userDetailsBundle.putString("userId", userId);
        userDetailsBundle.putString("email", String.valueOf(dataSnapshot.get("user_email")));
        userDetailsBundle.putString("first_name", String.valueOf(dataSnapshot.get("first_name")));
        userDetailsBundle.putString("last_name", String.valueOf(dataSnapshot.get("last_name")));
        if (mUserType.equalsIgnoreCase("parent")) {
            parent_teacher_check_code = "parent_check_code";
            userDetailsBundle.putString(parent_teacher_check_code, String.valueOf(dataSnapshot.get(parent_teacher_check_code)));
            if (dataSnapshot.get("emergency_pick_person_name")!=null) {
                userDetailsBundle.putString("emergency_pick_person_name", String.valueOf(dataSnapshot.get("emergency_pick_person_name")));
            }
            if (dataSnapshot.get("emergency_pick_person_phone")!=null) {
                userDetailsBundle.putString("emergency_pick_person_phone", String.valueOf(dataSnapshot.get("emergency_pick_person_phone")));
            }
            if (dataSnapshot.get("emergency_pick_person_code")!=null) {
                userDetailsBundle.putString("emergency_pick_person_code", String.valueOf(dataSnapshot.get("emergency_pick_person_code")));
            }
        }else {
            parent_teacher_check_code = "teacher_check_code";
            userDetailsBundle.putString(parent_teacher_check_code, String.valueOf(dataSnapshot.get(parent_teacher_check_code)));
        }
        userDetailsBundle.putString("bundle_key_user_type",mUserType);
        ChangeActivityHelper.changeActivity(LoginActivity.this, EditProfileActivity.class, true, userDetailsBundle);
    }

    /**
     * Routes a user from the profile snapshot without a day-care check or login-history write. In
     * the pending case it only acts when the session says the password has not been changed yet,
     * and then opens ChangePasswordActivity; otherwise nothing happens here.
     */
    private void proceed(DocumentSnapshot dataSnapshot, String tokenId, final String uid) {
        String Status = (String) dataSnapshot.get(Constants.STATUS);
        AppLogger.Logger.error("Fire-Login", "getValue: " + Status);

        if (Status == null || Status.equals(Constants.PENDING)) {

            String userIdFireBase = (String) dataSnapshot.get(Constants.USER_ID_FB);
            if (userIdFireBase == null || userIdFireBase.equalsIgnoreCase("")) {

                Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
            } else {

                if (!userSession.isChangePasswordDone()) {
                    Toast t = Toast.makeText(getApplicationContext(), "Change Your Password", Toast.LENGTH_LONG);
                    t.show();
                    Bundle userDetailsBundle = new Bundle();
                    userDetailsBundle.putString("parent_teacher_id", dataSnapshot.getId());
                    userDetailsBundle.putString("bundle_key_user_type", mUserType);
                    String parent_teacher_check_code = mUserType.equalsIgnoreCase("parent") ? "parent_check_code" : "teacher_check_code";
                    userDetailsBundle.putString(parent_teacher_check_code, String.valueOf(dataSnapshot.get(parent_teacher_check_code)));
                    userDetailsBundle.putString("bundle_key_user_id_token", tokenId);
                    ChangeActivityHelper.changeActivity(LoginActivity.this, ChangePasswordActivity.class, true, userDetailsBundle);
                }
            }

        } else {
            // Active account: builds and stamps the User, sets the session day-care code and, once
            // USER_ID_FB is present, adds the role's map and goes home.
            HashMap<String, Object> userData1 = (HashMap<String, Object>) dataSnapshot.getData();
            User user2 = new User(userData1);
            user2.setUserType(mUserType);
            user2.setUserId(uid);
            user2.setUserIdToken(tokenId);
            userSession.setDayCareCode(user2.getDaycareCode());
            String user_teacher_or_parent_fb_id_key = (String) dataSnapshot.get(Constants.USER_ID_FB);
            if (user_teacher_or_parent_fb_id_key == null || user_teacher_or_parent_fb_id_key.equalsIgnoreCase("")) {
                Utils.showAlert(LoginActivity.this, getString(R.string.sorry_internal_error));
            } else {
                if (mUserType.equals("teacher")) {
                    HashMap<String, Object> roomMap = new HashMap<>();
                    roomMap = (HashMap<String, Object>) dataSnapshot.get("room_number");
                    user2.setRoomIdMap((HashMap) roomMap);
                } else if (mUserType.equals("parent")) {
                    HashMap<String, Object> studentMap = new HashMap<>();
                    studentMap = (HashMap<String, Object>) dataSnapshot.get("student");
                    user2.setStudentIdMap((HashMap) studentMap);
                    if (dataSnapshot.get("stripe_customer_id") != null) {
                        String customerStripeId = (String) dataSnapshot.get("stripe_customer_id");
                        user2.setStripeCustomerId(customerStripeId);
                    }
                }

                ChangeActivityHelper.changeActivity(LoginActivity.this,HomeActivity.class,Boolean.TRUE);
                user2.setDaycareCodeForCenters(user2.getDaycareCode());
                userSession.login(user2);
            }
        }
    }

    /**
     * Sets up the shared login action bar with a back icon and a disabled right button; both
     * branches do the same, so the presence of extras makes no difference. The back icon opens
     * GetStartedActivity with CLEAR_TOP and finishes this screen, like onBackPressed without the
     * default back handling.
     */
    private void initActionBar() {
        if (bundle != null){
            Utils.actionbarLoginImplement(LoginActivity.this, "Login", 0, "", R.drawable.back, "", 0);
            // Utils.relRight and Utils.relLeft are read right after actionbarLoginImplement, which
            // comes first in each branch.
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent
                            intent=new Intent(LoginActivity.this, GetStartedActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }else {
            Utils.actionbarLoginImplement(LoginActivity.this, "Login", 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent
                            intent=new Intent(LoginActivity.this, GetStartedActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            });
        }

    }

}
