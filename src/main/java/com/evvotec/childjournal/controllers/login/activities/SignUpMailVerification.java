/*
 * Runs the sign-in that follows sign-up e-mail verification: pressing the continue button signs in
 * with the e-mail and password from the launching intent, then walks a chain of asynchronous
 * Firebase calls, each started from the previous one's listener. Login authenticates, reads the
 * Users document to set mUserType, fetches an ID token and hands off to databaseHit. databaseHit
 * loads the teacher or parent profile and checks its active status and e-mail verification; for
 * teachers it defers to getDaycareConfirm, which checks the daycare first. The last step records a
 * login history entry, fills the shared UserSession and opens the home, change-password or
 * edit-profile screen. The loading indicator shown at the start is hidden along the way, and
 * mUserType must be set before databaseHit runs because the later steps compare against it.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.LogInStatus;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.Users;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.HashMap;

import org.json.JSONObject;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class SignUpMailVerification extends AppCompatActivity {
    public static final String TAG = SignUpMailVerification.class.getSimpleName();

    /**
     * Bound by ButterKnife.bind in onCreate. Its click calls Login, which is the only entry into
     * the sign-in chain in this class.
     */
    @BindView(R.id.continue_signin)
    Button continue_signin;

    /**
     * Intent extras read in onCreate. Besides supplying Email and Password, whether the bundle is
     * null decides the action bar title in initActionBar.
     */
    Bundle bundle ;
    /**
     * Credentials taken from the extras keys "email" and "password"; both stay null when the
     * activity starts without extras. Password is written to the session twice: as the old
     * password before sign-in, and as the password after a login that completes.
     */
    String Email,Password;
    /**
     * Session taken from MyApplication in onCreate. This class reads the daycare code, the
     * change-password flag and the login history id from it, and writes the passwords, daycare
     * code, history id and logged-in user.
     */
    UserSession userSession;
    /**
     * Firebase realtime database
     */
    private FirebaseDatabase mFirebaseInstance;
    /**
     * Firebase realtime database reference if user is teacher
     */
    private DatabaseReference mFirebaseTeacgherDataBase;
    /**
     * Firebase authentication instance
     */
    private FirebaseAuth mAuth;

    /**
     * Type of the signed-in user ("parent" or "teacher")
     */
    private String mUserType = null;

    /**
     * Progress indicator shown when Login starts. The failure listeners and the completion of the
     * profile read in databaseHit hide it, so any new exit path added to the chain needs to hide
     * it as well.
     */
    private LoadingUtils mLoadingUtils;

    /**
     * Sign in the user by username(e-mail id) and password
     */
    private void Login() {
        // Only a NullPointerException thrown on this call path is caught. Its stack trace is
        // printed and no alert is shown.
        try {
            // Without a connection only the alert is shown: no loader, no session write and no
            // sign-in request.
            if (!ConnectivityReceiver.isConnected(SignUpMailVerification.this)) {
                new Alert(SignUpMailVerification.this, getString(R.string.interent_not_available))
                        .show();
                return;
            }
            // Shown before the first network call and hidden by whichever handler ends the chain.
            mLoadingUtils.show();
            // The password is saved as the old password before the sign-in result is known, so it
            // is stored even when authentication then fails.
            userSession.setOldPassword(Password);
            // The completion listener drives the whole chain. The extra failure listener attached
            // after it only hides the loader, because the completion listener already shows the
            // error dialog for an unsuccessful task.
            mAuth.signInWithEmailAndPassword(Email, Password)
                    .addOnCompleteListener(this,
                            new OnCompleteListener<AuthResult>() {

                                /**
                                 * Perform some app procedures based on users
                                 * authentication success or failure.
                                 */
                                @Override
                                public void onComplete(
                                        @NonNull Task<AuthResult> task) {
                                    if (task.isSuccessful()) {
                                        // Sign in success, update UI with
                                        // the signed-in user's information
                                        Log.d(TAG, "signInWithEmail:success");
                                        // After a successful sign-in, the current user is the
                                        // account just authenticated. Its uid keys the Users,
                                        // teacher and parents documents read next.
                                        final FirebaseUser user = mAuth
                                                .getCurrentUser();
                                        Log.e("fire_uid", ">>" + user.getUid());

                                        // Fetch user type from the Users
                                        // collection in Firestore.
                                        DocumentReference dbUsersRef = FirebaseFirestore.getInstance().collection("Users").document(user.getUid());
                                        // The Users document holds the role that chooses between
                                        // teacher and parent. This completion listener does
                                        // nothing when the read is unsuccessful, so that case is
                                        // left to the failure listener attached below.
                                        dbUsersRef.get(). addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {

                                            @Override
                                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                                if (task.isSuccessful()) {
                                                    DocumentSnapshot userSnapShot = task.getResult();
                                                    // Only an existing Users document lets the chain
                                                    // continue to the token step.
                                                    if (userSnapShot.exists())
                                                    {
                                                        // Users wraps the raw document map, and its role
                                                        // fixes the type for the rest of the chain.
                                                        String userRole = new Users(userSnapShot.getData()).getUserRole();
                                                        // The match is case-insensitive, and any value other
                                                        // than "parent" is treated as teacher. For example,
                                                        // "PARENT" gives parent, but "parent " with a
                                                        // trailing space gives teacher. The type is kept
                                                        // both in mUserType for this activity and in the
                                                        // application session through saveUserTypeSelected.
                                                        if (userRole.equalsIgnoreCase("parent")) {
                                                            mUserType = "parent";
                                                            saveUserTypeSelected("parent");
                                                        } else {
                                                            mUserType = "teacher";
                                                            saveUserTypeSelected("teacher");
                                                        }

                                                        // getIdToken(false) returns the cached ID token
                                                        // unless it has expired, without forcing a refresh.
                                                        // The token is passed down so it can be stored on
                                                        // the User and handed to the change-password screen.
                                                        user.getIdToken(false)
                                                                .addOnFailureListener(
                                                                        new OnFailureListener() {
                                                                            @Override
                                                                            public void onFailure(@NonNull Exception exception) {
                                                                                // This listener and the second failure listener
                                                                                // further down both run when fetching the token
                                                                                // fails; only this one tells the user.
                                                                                mLoadingUtils.hide();
                                                                                // Authentication failed.
                                                                                Log.w(TAG, "signInWithEmail:failure",exception);
                                                                                Activity activity = SignUpMailVerification.this;
                                                                                if(activity!= null) {
                                                                                    AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
                                                                                    mDialog.setMessage("Authentication failed.");
                                                                                    mDialog.setTitle(getString(R.string.app_name));
                                                                                    mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                                        public void onClick(DialogInterface dialog, int id) {
                                                                                            dialog.dismiss();
                                                                                        }
                                                                                    }).show();
                                                                                }
                                                                            }
                                                                        })
                                                                .addOnSuccessListener(
                                                                        new OnSuccessListener<GetTokenResult>() {
                                                                            @Override
                                                                            public void onSuccess(GetTokenResult result)
                                                                            {
                                                                                // The token string is carried unchanged through
                                                                                // databaseHit into User.setUserIdToken and into the
                                                                                // change-password bundle.
                                                                                String authToken = result.getToken();

                                                                                Log.e("DATA", user.getEmail() +"====="+ user.isEmailVerified());

                                                                                // The verified flag is read from the signed-in user
                                                                                // object as it stands after sign-in. databaseHit
                                                                                // uses it to stop unverified accounts before any
                                                                                // session login.
                                                                                databaseHit(user.isEmailVerified(),user.getUid(),authToken);

                                                                            }
                                                                        })
                                                                .addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        // Handle error
                                                                        mLoadingUtils.hide();
                                                                    }
                                                                });
                                                    }
                                                    else
                                                    {
                                                        // Signed in but with no Users document: the role is
                                                        // unknown, so the sign-in is reported as an
                                                        // authentication failure and the chain stops here.
                                                        mLoadingUtils.hide();
                                                        // Authentication failed.
                                                        Log.w(TAG,"signInWithEmail:failure",task.getException());
                                                        Activity activity = SignUpMailVerification.this;
                                                        if(activity!= null) {
                                                            AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
                                                            mDialog.setMessage(R.string.authentication_failed);
                                                            mDialog.setTitle(getString(R.string.app_name));
                                                            mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                                        }
                                                    }
                                                }
                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                            @Override
                                            public void onFailure(@NonNull Exception e) {
                                                // Reached when reading the Users document fails, for
                                                // example on network loss or a rule rejection. It is
                                                // the only handler for that case.
                                                mLoadingUtils.hide();
                                                // Authentication failed.
                                                Log.w(TAG,"signInWithEmail:failure",e);
                                                Activity activity = SignUpMailVerification.this;
                                                if(activity!= null) {
                                                    AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
                                                    mDialog.setMessage("Authentication failed.");
                                                    mDialog.setTitle(getString(R.string.app_name));
                                                    mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int id) {
                                                            dialog.dismiss();
                                                        }
                                                    }).show();
                                                }
                                            }
                                        });
                                    } else {
                                        // Wrong credentials, an unknown account and other sign-in
                                        // errors all land here. The exception is logged, but the
                                        // user only sees the generic failure message.
                                        mLoadingUtils.hide();
                                        // If sign in fails, display a
                                        // message to the user.
                                        Log.w(TAG, "signInWithEmail:failure",
                                                task.getException());
                                        Activity activity = SignUpMailVerification.this;
                                        if(activity!= null) {
                                            AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
                                            mDialog.setMessage(R.string.authentication_failed);
                                            mDialog.setTitle(getString(R.string.app_name));
                                            mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.dismiss();
                                                }
                                            }).show();
                                        }
                                    }
                                }
                            })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Handle error
                            mLoadingUtils.hide();
                        }
                    });

        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the signed-in user's profile from Firestore and decides where the user goes next.
     * emailVerified, fireuid and authToken come from the token step in Login. mUserType must
     * already be non-null, because isEmpty is called on it directly. Teachers who pass the checks
     * continue in getDaycareConfirm; parents are routed from here.
     */
    private void databaseHit(final boolean emailVerified, final String fireuid, final String authToken) {
        DocumentReference dbRef = null;
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        // Called from Login, mUserType is only ever "teacher" or "parent" at this point, so the
        // final else branch runs only when it is empty.
        if (!mUserType.isEmpty()) {
            // Teacher profiles live in the "teacher" collection and parent profiles in "parents",
            // both keyed by the Firebase uid. If neither name matches, dbRef stays null and both
            // reads below are skipped.
            if (mUserType.equals("teacher")) {
                // Get point points to teacher from Firebase
                // realtime database
                DatabaseReference dbTeacherRef = mFirebaseTeacgherDataBase
                        .child(fireuid);
                // Get point points to teacher from Firestore
                // Database
                dbRef = firestore.collection("teacher").document(fireuid);
            } else if (mUserType.equals("parent")) {
                // get point points to parent from Firestore
                // Database
                dbRef = firestore.collection("parents").document(fireuid);
                // Get point points to parent from Firebase
                // realtime datbase
                DatabaseReference dbParentRef = FirebaseDatabase
                        .getInstance().getReference("parents")
                        .child(fireuid);
            }

            /**
             * Log the user document available on the specified reference.
             */
            if (dbRef != null) {
                // This first read only logs the profile. On an unsuccessful task it hides the
                // loader and shows a generic alert. All routing decisions are made by the second
                // read below, which runs independently of this one.
                dbRef.get().addOnCompleteListener(

                        new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(
                                    @NonNull Task<DocumentSnapshot> task) {
                                if (task.isSuccessful()) {
                                    DocumentSnapshot document = task
                                            .getResult();
                                    if (document.exists()) {
                                        Log.d(TAG,"DocumentSnapshot data: "+ document.getData());
                                    } else {
                                        Log.d(TAG,"No such document");
                                    }
                                } else {
                                    mLoadingUtils.hide();

                                    Utils
                                            .showAlert(SignUpMailVerification.this,"Something went wrong");

                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Handle error
                        mLoadingUtils.hide();
                        Utils.showAlert(
                                SignUpMailVerification.this,
                                ""+e.getMessage());
                    }
                });
            }

            /**
             * If user exists on Firebase database, then authenticate user
             */
            if (dbRef != null) {
                // Second read of the same document; its completion listener makes every routing
                // decision. It hides the loader at once, so the daycare lookup for teachers runs
                // without it.
                dbRef.get()
                        .addOnCompleteListener(
                                new OnCompleteListener<DocumentSnapshot>() {
                                    @Override
                                    public void onComplete(
                                            @NonNull Task<DocumentSnapshot> task) {
                                        mLoadingUtils.hide();
                                        if (task.isSuccessful()) {
                                            DocumentSnapshot document = task
                                                    .getResult();
                                            // A null result is reported and the chain stops here.
                                            if (document == null) {
                                                Utils
                                                        .showAlert(
                                                                SignUpMailVerification.this,"Something wNo user found");
                                                return;
                                            }
                                            // A missing profile document is reported as an unknown
                                            // user type: the role from Users points to a
                                            // collection that has no entry for this uid.
                                            if (document.exists()) {
                                                Log.d(TAG,
                                                        "DocumentSnapshot data: "
                                                                + document.getData());
                                            } else {
                                                mLoadingUtils.hide();
                                                AppLogger.Logger.error(TAG, "No such document");
                                                Utils.showAlert(SignUpMailVerification.this, "Unknown User Type!");
                                                return;
                                            }


                                                Log.e("dataSnapshot", ">>"
                                                        + task.toString());
                                            Log.e("dataSnapshot", ">>"
                                                    + task.toString());

                                                // User is built from the raw profile map. Its login
                                                // status, and for teachers its status and daycare
                                                // code, drive the checks below.
                                                User user = new User(document.getData());

                                                if (document.getData() != null) {
                                                    String daycareCode = userSession.getDayCareCode();
                                                    // code is the profile's status field read directly.
                                                    // A null or PENDING value later marks a first login,
                                                    // which goes to password change or profile editing
                                                    // instead of home.
                                                    final String code = (String) document.get(Constants.STATUS);
                                                    AppLogger.Logger.error("Fire-Login", "getValue: " + code);
                                                    // Only profiles whose login status equals "Active",
                                                    // ignoring case, get past this point. A null status
                                                    // or any other value shows the inactive dialog
                                                    // instead.
                                                    if (user.getLoginStatus() != null
                                                            && user.getLoginStatus().
                                                            equalsIgnoreCase("Active")) {
                                                        /**
                                                         * If the user data found on
                                                         * database with active status then redirect user to
                                                         * Home screen. Otherwise redirect user user to
                                                         * Change Password screen.
                                                         */
                                                        if (mUserType.equals("teacher"))
                                                        {
                                                            // A teacher is stopped only when the profile status
                                                            // is "pending" and the e-mail is also unverified.
                                                            // For example, status "active" with an unverified
                                                            // e-mail still goes on to the daycare check.
                                                            // getStatus must be non-null here, because equals is
                                                            // called on it.
                                                            if(user.getStatus().equals("pending") && !emailVerified)
                                                            {
                                                                new Alert(SignUpMailVerification.this, "We sent a verification link to your email please verify your e-mail.")
                                                                        .show();
                                                                return;
                                                            }

                                                            // The teacher's own daycare code from the profile
                                                            // selects the daycare whose status is checked next,
                                                            // and routing continues in getDaycareConfirm.
                                                            getDaycareConfirm(user.getDaycareCode(), code, document, authToken, fireuid);
                                                        }else
                                                        {
                                                            // Parents need a verified e-mail whatever their
                                                            // profile status is.
                                                            if(!emailVerified)
                                                            {
                                                                new Alert(SignUpMailVerification.this, "We sent a verification link to your email please verify your e-mail.")
                                                                        .show();
                                                                return;
                                                            }

                                                            HashMap<String, Object> value = (HashMap<String, Object>) document.getData();
                                                            Log.e("valuee", ">>" + value);
                                                            Log.e("json", ">>" + new JSONObject(value));
                                                            // The login history is written before the routing
                                                            // below, so an entry is recorded even when the user
                                                            // is then sent to password change or profile
                                                            // editing, or shown an internal error.
                                                            user = new User(value);
                                                            // add login history
                                                            loginHistoryTable(user);

                                                                // A non-null status other than PENDING means a
                                                                // completed account: the session receives a fully
                                                                // populated User and the user goes home. A null
                                                                // status takes the else branch, the same as PENDING.
                                                                if(code != null && !code.equals(Constants.PENDING)) {
                                                                    HashMap<String, Object> value1 = (HashMap<String, Object>) document.getData();
                                                                    Log.e("valuee", ">>" + value1);
                                                                    Log.e("json", ">>" + new JSONObject(value1));
                                                                    user = new User(value1);
                                                                    // Type, uid and token come from this sign-in rather
                                                                    // than the profile map, and are set on the User
                                                                    // before it enters the session.
                                                                    user.setUserType(mUserType);
                                                                    user.setUserId(fireuid);
                                                                    user.setUserIdToken(authToken);
                                                                    // The daycare code and password go into the session
                                                                    // before the keyId check, so they are stored even
                                                                    // when that check fails.
                                                                    userSession.setDayCareCode(user.getDaycareCode());
                                                                    userSession.setPassword(Password);
                                                                    // keyId is the profile's Constants.USER_ID_FB field.
                                                                    // A null or empty value is treated as a broken
                                                                    // profile and shows an internal error instead of
                                                                    // logging in.
                                                                    String keyId = (String) document
                                                                            .get(Constants.USER_ID_FB);
                                                                    if (keyId != null
                                                                            && !keyId.equalsIgnoreCase("")) {

                                                                        // Teachers carry a room map under "room_number" and
                                                                        // parents a student map under "student". The new
                                                                        // empty map is replaced by the field value, so a
                                                                        // missing field puts null on the User.
                                                                        if (mUserType.equals("teacher")) {
                                                                            HashMap<String, String> roomMap = new
                                                                                    HashMap<>();
                                                                            roomMap = (HashMap<String, String>) document.get("room_number");
                                                                            user.setRoomIdMap((HashMap) roomMap);
                                                                        } else if (mUserType.equals("parent")) {
                                                                            HashMap<String, String> studentMap = new
                                                                                    HashMap<>();
                                                                            studentMap = (HashMap<String, String>) document.get("student");
                                                                            user.setStudentIdMap((HashMap) studentMap);
                                                                        }
                                                                        // Navigation to home is requested first; setting the
                                                                        // daycare code for centers and the session login
                                                                        // follow in the same callback.
                                                                        ChangeActivityHelper.changeActivity(
                                                                                SignUpMailVerification.this,
                                                                                HomeActivity.class,
                                                                                Boolean.TRUE);

                                                                        user.setDaycareCodeForCenters(user.getDaycareCode());

                                                                        // At this point the User carries type, uid, token,
                                                                        // the room or student map and the daycare code for
                                                                        // centers, and it is stored as the logged-in user.
                                                                        userSession.login(user);

                                                                    } else {
                                                                        Utils.showAlert(SignUpMailVerification.this,
                                                                                getString(R.string.sorry_internal_error));
                                                                    }

                                                                }else {

                                                                    /* if it is first time login for this user,
                                                                       then redirect to the change password screen */
                                                                    String keyId = (String) document.get(Constants.USER_ID_FB);
                                                                    if (keyId != null && !keyId.equalsIgnoreCase("")) {

                                                                        // First-login path. A user who has already changed
                                                                        // the password goes to profile editing, keyed here
                                                                        // by the uid. Otherwise the change-password screen
                                                                        // opens with the document id, user type, check code
                                                                        // and token.
                                                                        if (userSession.isChangePasswordDone()) {
                                                                            openEditProfileScreen(fireuid, document);
                                                                        } else {

                                                                            Toast.makeText(getApplicationContext(),"Change Your Password",Toast.LENGTH_LONG).show();

                                                                            // This local bundle shadows the field of the same
                                                                            // name, so the extras used by initActionBar are left
                                                                            // as they were.
                                                                            Bundle bundle = new Bundle();
                                                                            bundle.putString("parent_teacher_id",document.getId());
                                                                            bundle.putString("bundle_key_user_type", mUserType);
                                                                            if (mUserType.equalsIgnoreCase("parent")) {
                                                                                // Only the check code for the user's own type is
                                                                                // passed. String.valueOf turns a missing field into
                                                                                // the text "null".
                                                                                bundle.putString("parent_check_code", String.valueOf(document.get("parent_check_code")));
                                                                            } else {
                                                                                bundle.putString("teacher_check_code", String.valueOf(document.get("teacher_check_code")));
                                                                            }
                                                                            bundle.putString("bundle_key_user_id_token", authToken);
                                                                            ChangeActivityHelper.changeActivity(SignUpMailVerification.this, ChangePasswordActivity.class, true, bundle);
                                                                        }
                                                                    } else {
                                                                        Utils.showAlert(SignUpMailVerification.this, getString(R.string.sorry_internal_error));
                                                                    }

                                                                }
                                                        }
                                                    } else {
                                                        // An inactive or missing login status ends the chain
                                                        // with a dialog. By then only the old password and
                                                        // the user type have been written to session
                                                        // storage.
                                                        Activity activity = SignUpMailVerification.this;
                                                        if(activity!= null) {
                                                            AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
                                                            mDialog.setMessage(R.string.your_status_is_inactive);
                                                            mDialog.setTitle(getString(R.string.app_name));
                                                            mDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int id) {
                                                                    dialog.dismiss();
                                                                }
                                                            }).show();
                                                        }
                                                    }
                                                } else {
                                                    Utils.showAlert(SignUpMailVerification.this, "Something wNo user found");
                                                }
                                                // Every path through a successful read returns here,
                                                // so the alert below is shown only after an
                                                // unsuccessful read.
                                                return;

                                        } else {
                                            mLoadingUtils.hide();
                                            AppLogger.Logger.error(TAG, "Unknown User Type!");
                                        }
                                        Utils.showAlert(SignUpMailVerification.this, "Unknown User Type!");
                                    }
                                })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Handle error
                                mLoadingUtils.hide();
                                Utils.showAlert(
                                        SignUpMailVerification.this,
                                        ""+e.getMessage());
                            }
                        });
            }

        } else {
            // Handles an empty mUserType: hides the loader and reports the type as unknown.
            mLoadingUtils.hide();
            AppLogger.Logger.error(TAG, "Unknown User Type!");
            Utils.showAlert(SignUpMailVerification.this, "Unknown User Type!");
        }

    }

    /**
     * Checks the teacher's daycare before finishing the login. daycareCode selects the daycare.
     * code, dataSnapshot, authToken and fireuid are the teacher's profile status, profile
     * document, ID token and uid, carried over from databaseHit. After a passing check, the
     * routing mirrors the parent branch there.
     */
    private void getDaycareConfirm(String daycareCode, final String code, final DocumentSnapshot dataSnapshot, final String authToken, final String fireuid) {

        // Daycare documents are found by their daycare_code field rather than by id, so more than
        // one can match; only the first document returned is used.
        final Query daycareCodeRef = FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code",daycareCode);

        daycareCodeRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A null task or result ends the callback without a message.
                if (task == null)
                {
                    return;
                }
                if (task.isSuccessful()) {

                    if (task.getResult() == null)
                    {
                        return;
                    }

                    // When no daycare matches the code, the method returns without a message. The
                    // screen stays as it is, with the loader already hidden by databaseHit.
                    if (task.getResult().size() == 0)
                    {
                        return;
                    }

                    if (task.getResult().size() > 0) {

                        if (task.getResult().getDocuments() != null)
                        {
                            final DocumentSnapshot document = task.getResult().getDocuments().get(0);
                            DayCare dayCare = null;
                            dayCare = new DayCare(document.getData());

                            // An unset status (null or empty) blocks the login with the
                            // status-not-checked message, and "terminated" blocks it with the
                            // terminated message. Any other value lets the teacher through. The
                            // comparison is case-sensitive, so "Terminated" passes.
                            if (dayCare.getDaycareStatus() == null || dayCare.getDaycareStatus().equals("")) {
                                showLoginAlert(R.string.status_not_checked);
                                return;
                            } else if (dayCare.getDaycareStatus().equals("terminated")) {
                                showLoginAlert(R.string.day_care_terinated);
                                return;
                            } else
                            {
                                // From here the flow matches the parent branch of databaseHit:
                                // record the login history, then route by the profile status in
                                // code.
                                HashMap<String, Object> value = (HashMap<String, Object>) dataSnapshot.getData();
                                Log.e("valuee", ">>" + value);
                                Log.e("json", ">>" + new JSONObject(value));
                                User user = new User(value);
                                // add login history
                                loginHistoryTable(user);

                                // A non-null, non-PENDING status completes the login into the
                                // session and opens home; otherwise the first-login screens
                                // follow.
                                if(code != null && !code.equals(Constants.PENDING)) {
                                    HashMap<String, Object> value1 = (HashMap<String, Object>) dataSnapshot.getData();
                                    Log.e("valuee", ">>" + value1);
                                    Log.e("json", ">>" + new JSONObject(value1));
                                    User user1 = new User(value1);
                                    user1.setUserType(mUserType);
                                    user1.setUserId(fireuid);
                                    user1.setUserIdToken(authToken);
                                    userSession.setDayCareCode(user1.getDaycareCode());
                                    userSession.setPassword(Password);
                                    String keyId = (String) dataSnapshot
                                            .get(Constants.USER_ID_FB);
                                    if (keyId != null
                                            && !keyId.equalsIgnoreCase("")) {

                                        if (mUserType.equals("teacher")) {
                                            HashMap<String, String> roomMap = new
                                                    HashMap<>();
                                            roomMap = (HashMap<String, String>) dataSnapshot.get("room_number");
                                            user1.setRoomIdMap((HashMap) roomMap);
                                        } else if (mUserType.equals("parent")) {
                                            HashMap<String, String> studentMap = new
                                                    HashMap<>();
                                            studentMap = (HashMap<String, String>) dataSnapshot.get("student");
                                            user1.setStudentIdMap((HashMap) studentMap);
                                        }
                                        ChangeActivityHelper.changeActivity(
                                                SignUpMailVerification.this,
                                                HomeActivity.class,
                                                Boolean.TRUE);

                                        user1.setDaycareCodeForCenters(user1.getDaycareCode());

                                        userSession.login(user1);

                                    } else {
                                        Utils.showAlert(SignUpMailVerification.this,
                                                getString(R.string.sorry_internal_error));
                                    }

                                }else {

                                    /* if it is first time login for this user,
                                       then redirect to the change password screen */
                                    String keyId = (String) dataSnapshot.get(Constants.USER_ID_FB);
                                    if (keyId != null && !keyId.equalsIgnoreCase("")) {

                                        if (userSession.isChangePasswordDone()) {
                                            // Here the edit screen is keyed by keyId, the
                                            // profile's USER_ID_FB value, whereas the parent
                                            // branch in databaseHit passes the uid.
                                            openEditProfileScreen(keyId, dataSnapshot);
                                        } else {

                                            Toast.makeText(getApplicationContext(),"Change Your Password",Toast.LENGTH_LONG).show();

                                            Bundle bundle = new Bundle();
                                            bundle.putString("parent_teacher_id",dataSnapshot.getId());
                                            bundle.putString("bundle_key_user_type", mUserType);
                                            if (mUserType.equalsIgnoreCase("parent")) {
                                                bundle.putString("parent_check_code", String.valueOf(dataSnapshot.get("parent_check_code")));
                                            } else {
                                                bundle.putString("teacher_check_code", String.valueOf(dataSnapshot.get("teacher_check_code")));
                                            }
                                            bundle.putString("bundle_key_user_id_token", authToken);
                                            ChangeActivityHelper.changeActivity(SignUpMailVerification.this, ChangePasswordActivity.class, true, bundle);
                                        }
                                    } else {
                                        Utils.showAlert(SignUpMailVerification.this, getString(R.string.sorry_internal_error));
                                    }

                                }

                            }
                        } 
                    }

                } else {
                    Activity activity = SignUpMailVerification.this;
                    if(activity != null)
                    {
                        new Alert(SignUpMailVerification.this, activity.getString(R.string.something_went_wrong));
                    }

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            // A failed query hides the loader and shows the exception's message text.
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle error
                mLoadingUtils.hide();
                Utils.showAlert(
                        SignUpMailVerification.this,
                        ""+e.getMessage());
            }
        });



        // The query is run a second time with only a failure listener attached; on failure, it
        // also hides the loader and shows the exception's message.
        daycareCodeRef.get().addOnFailureListener(new OnFailureListener() {
            @Override

            public void onFailure(@NonNull Exception e) {
                // Handle error
                mLoadingUtils.hide();
                Utils.showAlert(
                        SignUpMailVerification.this,
                        ""+e.getMessage());
            }
        });
    }

    /**
     * initialize android action bar from the layout
     */
    private void initActionBar() {

        // A non-null extras bundle gives the "Sign Up" title; otherwise the title is "Login". In
        // both cases the right action is disabled and the left back icon returns to LoginActivity.
        if(bundle!= null)
        {
            Utils.actionbarLoginImplement(this, "Sign Up", 0, "", R.drawable.back,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeActivityHelper.changeActivity(SignUpMailVerification.this, LoginActivity.class,Boolean.TRUE);
                }
            });
        }else {
            Utils.actionbarLoginImplement(this, "Login", 0, "", R.drawable.back,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ChangeActivityHelper.changeActivity(SignUpMailVerification.this, LoginActivity.class,Boolean.TRUE);
                }
            });
        }
    }

    /**
     * Writes one login history document for the user into the "login_history" collection. After
     * the first successful write the session remembers the document id, and later calls reuse it,
     * so repeated logins overwrite one document instead of adding new ones. For example, the first
     * call with no stored id creates auto-id X and stores it on success; the next call writes X
     * again with a new time and IP.
     */
    private void loginHistoryTable(User user) {
        final LogInStatus name;       //Saving the details of the user
        name = new LogInStatus();


        String loginDocId = "";
        // A null or an empty stored id both mean there is no history document yet.
        if (userSession.getLoginHistoryDocId() != null && !userSession.getLoginHistoryDocId().equals("")) {
            loginDocId = userSession.getLoginHistoryDocId();
        }

        final CollectionReference loginHistoryRef = FirebaseFirestore.getInstance().collection("login_history");
        DocumentReference loginDoc;
        if (loginDocId.equals(""))
        {
            loginDoc = loginHistoryRef.document();
            loginDocId = loginDoc.getId();

        }else
        {
            loginDoc = loginHistoryRef.document(loginDocId);
        }
        String mobileIPAddress = Utils.getLocalIpAddress();
        String logInLogoutDateTime = Utils.getLogInLogoutDateTime();


        name.setUser_id(user.getUserId());
        name.setLogin_id(loginDocId);
        name.setEmail(user.getUser_email());
        name.setIp(mobileIPAddress);
        name.setLogin_from("Android");
        name.setLogin_time(logInLogoutDateTime);
        // The login status is written as the string "1", and the login source is fixed to
        // "Android".
        name.setLogin_status("1");
        name.setUser_type(user.getUserRole());

        final String finalLoginDocId = loginDocId;

        // If the id is still empty, an alert is shown and no write is made.
        if(finalLoginDocId.equals(""))
        {
            new Alert(SignUpMailVerification.this, getString(R.string.something_went_wrong)).
                    show();
            return;
        }

        DocumentReference finalLoginDoc = loginDoc;
        // set replaces the whole document with the LogInStatus fields. The id is stored in the
        // session only after the write succeeds, so a failed first write leaves no id and the next
        // login creates a fresh document.
        finalLoginDoc.set(name)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        userSession.setLoginHistoryDocId(finalLoginDocId);

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Handle error
                mLoadingUtils.hide();
                Utils.showAlert(
                        SignUpMailVerification.this,
                        ""+e.getMessage());
            }
        });
    }

    /**
     * Opens EditProfileActivity with the profile fields it uses: userId, e-mail, first and last
     * name, the user type and the check code for that type. String.valueOf turns missing fields
     * into the text "null". The three emergency pickup fields for parents are the exception: they
     * are added only when present, so the receiver finds no entry for them otherwise.
     */
    private void openEditProfileScreen(String userId, @NonNull DocumentSnapshot dataSnapshot) {

        Bundle bundle = new Bundle();
        bundle.putString("userId", userId);
        bundle.putString("email", String.valueOf(dataSnapshot.get("user_email")));
        bundle.putString("first_name", String.valueOf(dataSnapshot.get("first_name")));
        bundle.putString("last_name", String.valueOf(dataSnapshot.get("last_name")));
        if (mUserType.equalsIgnoreCase("parent")) {
            bundle.putString("parent_check_code", String.valueOf(dataSnapshot.get("parent_check_code")));
            if(dataSnapshot.get("emergency_pick_person_name") != null)
            {
                bundle.putString("emergency_pick_person_name", String.valueOf(dataSnapshot.get("emergency_pick_person_name")));
            }
            if(dataSnapshot.get("emergency_pick_person_phone") != null)
            {
                bundle.putString("emergency_pick_person_phone", String.valueOf(dataSnapshot.get("emergency_pick_person_phone")));
            }
            if(dataSnapshot.get("emergency_pick_person_code") != null)
            {
                bundle.putString("emergency_pick_person_code", String.valueOf(dataSnapshot.get("emergency_pick_person_code")));
            }
        } else {
            bundle.putString("teacher_check_code", String.valueOf(dataSnapshot.get("teacher_check_code")));
        }
        bundle.putString("bundle_key_user_type", mUserType);

        ChangeActivityHelper
                .changeActivity(SignUpMailVerification.this,
                        EditProfileActivity.class,true,bundle);
    }

    /**
     * Stores the role in the application-wide session. The parameter shadows the field of the same
     * name, which Login sets separately.
     */
    private void saveUserTypeSelected(String mUserType) {
        MyApplication.getMyApplicationInstance().getUserSession()
                .setUserType(mUserType);
    }

    /**
     * Shows a dismiss-only dialog titled with the app name. messsage is a string resource id, as
     * passed by the daycare status checks.
     */
    private void showLoginAlert(int messsage) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(SignUpMailVerification.this);
        mDialog.setMessage(messsage);
        mDialog.setTitle(getString(R.string.app_name));
        mDialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        mDialog.show();
    }

    /**
     * Sets up the screen and the Firebase handles; no network work starts until the continue
     * button is pressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_sign_up_mail_verification);

        ButterKnife.bind(this);
        mLoadingUtils = new LoadingUtils(SignUpMailVerification.this);

        // Missing extras leave Email and Password null. The bundle is also kept in the field for
        // initActionBar.
        bundle = getIntent().getExtras();
        if(bundle != null)
        {
            Email = bundle.getString("email");
            Password = bundle.getString("password");
        }
        // Load entire child node reference from root.
        mFirebaseInstance = FirebaseDatabase.getInstance();


        // Load partial child node reference from root
        mFirebaseTeacgherDataBase = mFirebaseInstance.getReference("teacher");
        // The session is taken once here and used by every later step that reads or writes login
        // state.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();

        mAuth = FirebaseAuth.getInstance();

        // The click listener is attached only when the button was bound.
        if(continue_signin != null)
        {
            continue_signin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Login();
                }
            });
        }



        // Runs last, after the extras have been read, because the title depends on them.
        initActionBar();
    }
}
