/*
 * A click on the change button runs validations, which calls updatePassword only when every field
 * check passes. updatePassword checks connectivity, re-authenticates, sends the new password and
 * shows a confirmation dialog. Pressing OK in that dialog runs dataBaseHitNew, which reads the
 * user's Firestore document and opens EditProfileActivity with its fields. Both profile lookups
 * depend on mUserId, mUserType and bundle, which onCreate fills from the launch extras.
 * mLoadingUtils is shown before each network step and hidden in the callbacks. dataBaseHit does
 * the same lookup through the Realtime Database and passes fewer fields.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDenied;
import com.evvotec.childjournal.model.sessions.UserSession;

import org.apache.commons.lang3.StringUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Lets a signed-in teacher or parent set a new password. It validates the fields, re-authenticates
 * with the old password the user typed, and updates the password. After the user
 * confirms, it loads the profile document and opens EditProfileActivity with its fields.
 */
public class ChangePasswordActivity extends AppCompatActivity {

    private final static String TAG = ChangePasswordActivity.class.getSimpleName();
    /**
     * Launch extras kept whole so dataBaseHitNew can copy the parent or teacher check code
     * forward.
     */
    Bundle bundle;
    String id;
    AlertDialogPermissionDenied alertDialogPermissionDenied;
    @BindView(R.id.edt_old_password)
    EditText edtOldPassword;
    @BindView(R.id.edt_new_password)
    EditText edtNewPassword;
    @BindView(R.id.edt_confirm_password)
    EditText edtConfirmPassword;
    /**
     * Realtime Database "teacher" node used by dataBaseHit; parent lookups build their "parents"
     * path inline instead.
     */
    private DatabaseReference mFirebaseTeacgherDataBase;
    /**
     * Firestore "teacher" collection used by dataBaseHitNew for teacher documents.
     */
    private CollectionReference collectionReference;
    private FirebaseAuth mAuth;
    /**
     * Document or node key for the profile lookups, read from the "parent_teacher_id" extra.
     */
    String mUserId;
    /**
     * Either "teacher" or "parent" selects which collection is read. It stays empty when there are
     * no extras, and then both lookups skip the read.
     */
    private String mUserType = "";
    private LoadingUtils mLoadingUtils;
    UserSession userSession;

    /**
     * Realtime Database lookup of the profile for mUserId under "teacher" or "parents". The bundle
     * it builds holds only id, email, names and user type, and it carries no check codes.
     */
    private void dataBaseHit() {
        mLoadingUtils.show();
        if (!mUserType.isEmpty()) {
            Query query = null;
            // Any type other than "teacher" or "parent" leaves query null, so no read is attached.
            if (mUserType.equals("teacher"))
                query = mFirebaseTeacgherDataBase.child(mUserId);
            else if (mUserType.equals("parent"))
                query = FirebaseDatabase.getInstance().getReference("parents").child(mUserId);
            // (B) : Hit Data-Base in Single Value Mode..
            if (query != null)
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        //  (B.1) : Hide Loading View...
                        mLoadingUtils.hide();
                        Log.e("dataSnapshot", ">>" + dataSnapshot.toString());
                        // A missing node gives a null value and nothing happens. A missing child
                        // turns into the text "null" through String.valueOf, so a node without
                        // first_name passes "null" as first_name.
                        if (dataSnapshot.getValue() != null) {
                            //  (B.1.1) : Get User Details...
                            Bundle bundle = new Bundle();
                            bundle.putString("userId", mUserId);
                            bundle.putString("email", String.valueOf(dataSnapshot.child("user_email").getValue()));
                            bundle.putString("first_name", String.valueOf(dataSnapshot.child("first_name").getValue()));
                            bundle.putString("last_name", String.valueOf(dataSnapshot.child("last_name").getValue()));
                            bundle.putString("bundle_key_user_type", mUserType);

                            //  (B.1.2) : Start Activity...
                            ChangeActivityHelper.changeActivity(ChangePasswordActivity.this, EditProfileActivity.class, true, bundle);
                        }
                    }

                    // Fires when the read is refused or cancelled; loading is hidden before the
                    // generic alert is shown.
                    @Override
                    public void onCancelled(DatabaseError error) {
                        //  (B.1) : Hide Loading View...
                        mLoadingUtils.hide();

                        //  (B.2) : Show Error...
                        Utils.showAlert(ChangePasswordActivity.this, getString(R.string.something_went_wrong));
                    }
                });
        }
    }

    /**
     * Firestore version of the profile lookup, called from the success dialog. It reads
     * teacher/<mUserId> or parents/<mUserId> once and forwards the profile plus check codes to
     * EditProfileActivity.
     */
    private void dataBaseHitNew() {
        mLoadingUtils.show();
        if (!mUserType.isEmpty()) {
            DocumentReference documentReference = null;
            if (mUserType.equals("teacher")) {
                documentReference = collectionReference.document(mUserId);
            } else if (mUserType.equals("parent"))
                documentReference = FirebaseFirestore.getInstance().collection("parents").document(mUserId);
            if (documentReference != null)
                documentReference.get()
                        .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                Log.e("dataSnapshot", ">>" + task.toString());
                                // getResult is read only after isSuccessful, and the document must
                                // exist before its fields are copied.
                                if (task.isSuccessful() && task.getResult().exists()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString("userId", mUserId);
                                    bundle.putString("email", String.valueOf(task.getResult().get("user_email")));
                                    bundle.putString("first_name", String.valueOf(task.getResult().get("first_name")));
                                    bundle.putString("last_name", String.valueOf(task.getResult().get("last_name")));
                                    //  (B.1.1) : Pass Data In Bundle...
                                    if (mUserType.equalsIgnoreCase("parent")) {
                                        bundle.putString("parent_check_code", ChangePasswordActivity.this.bundle.getString("parent_check_code"));
                                        if (task.getResult().get("emergency_pick_person_name") != null)
                                            bundle.putString("emergency_pick_person_name", String.valueOf(task.getResult().get("emergency_pick_person_name")));
                                        if (task.getResult().get("emergency_pick_person_phone") != null)
                                            bundle.putString("emergency_pick_person_phone", String.valueOf(task.getResult().get("emergency_pick_person_phone")));
                                        if (task.getResult().get("emergency_pick_person_code") != null)
                                            bundle.putString("emergency_pick_person_code", String.valueOf(task.getResult().get("emergency_pick_person_code")));

                                    } else
                                        bundle.putString("teacher_check_code", ChangePasswordActivity.this.bundle.getString("teacher_check_code"));
                                    bundle.putString("bundle_key_user_type", mUserType);

                                    //  (B.1.2) : Start Activity...
                                    ChangeActivityHelper.changeActivity(ChangePasswordActivity.this, EditProfileActivity.class, true, bundle);

                                } else {
                                    //  (B.1) : Hide Loading View...
                                    mLoadingUtils.hide();
                                    //  (B.2) : Show Error...
                                    if (task.isSuccessful())
                                        Utils.showAlert(ChangePasswordActivity.this, getString(R.string.something_went_wrong));
                                }
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mLoadingUtils.hide();
                                Utils.showAlert(ChangePasswordActivity.this, "" + e.getMessage());
                            }
                        });
        }
    }

    /**
     * Button handler; all work goes through validations so nothing is sent until the fields pass.
     */
    @OnClick(R.id.btn_chnage_password)
    void changePass() {
        validations();
    }

    /**
     * Firebase accepts a password change only after a recent sign-in, so the user is
     * re-authenticated first with the account email and the old password the user typed. The new
     * password is sent only once that succeeds.
     */
    private void updatePassword() {
        //  (1.A) : Check Internet Availability....
        if (!ConnectivityReceiver.isConnected(ChangePasswordActivity.this)) {
            //  (1.1.A.1) : Show No Internet Alert...
            new Alert(ChangePasswordActivity.this, getString(R.string.interent_not_available)).show();
            return;
        }
        // The currently signed-in Firebase user whose password is changed.
        final FirebaseUser user = FirebaseAuth.getInstance().getCurrentUser();
        // Both the account email and the typed old password must be non-blank to build an email
        // credential. Otherwise only a toast is shown and no network call is made.
        if (StringUtils.isNotBlank(user.getEmail()) && StringUtils.isNotBlank(edtOldPassword.getText().toString())) {
            // The old password is used exactly as typed. The new password is trimmed both in
            // validation and when it is sent.
            AuthCredential credential = EmailAuthProvider.getCredential(user.getEmail(), edtOldPassword.getText().toString());
            mLoadingUtils.show();
            // On a failed re-authentication the failure listener shows the error text. The
            // complete listener then also runs, and it only hides loading and logs.
            user.reauthenticate(credential)
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            Utils.showAlert(ChangePasswordActivity.this, "" + e.getMessage());
                            AppLogger.logStackTrace(e, TAG, "updatePassword()");
                        }
                    })
                    .addOnCompleteListener(new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(@NonNull Task<Void> task) {
                            if (task.isSuccessful()) {
                                //Re-Auth success.
                                if (StringUtils.isNotBlank(edtNewPassword.getText().toString().trim())) {
                                    user.updatePassword(edtNewPassword.getText().toString().trim()).addOnCompleteListener(new OnCompleteListener<Void>() {
                                        @Override
                                        public void onComplete(@NonNull Task<Void> task) {
                                            mLoadingUtils.hide();
                                            // The profile lookup starts only after the user
                                            // presses OK, so the confirmation is always seen
                                            // before the screen changes.
                                            if (task.isSuccessful()) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(ChangePasswordActivity.this);
                                                builder.setTitle("Child Journal");
                                                builder.setMessage(getString(R.string.updated_successfully));
                                                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        Log.d(TAG, "Password updated");
                                                        Log.e("fire_uid", ">>" + mAuth.getCurrentUser().getUid());
                                                        dataBaseHitNew();
                                                    }
                                                });
                                                builder.create();
                                                builder.show();
                                            } else {
                                                // A failed update also reaches the failure listener
                                                // below, which hides loading and shows the error
                                                // message.
                                                Log.d(TAG, "Error password not updated");
                                            }
                                        }
                                    }).addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            mLoadingUtils.hide();
                                            Utils.showAlert(ChangePasswordActivity.this, "" + e.getMessage());
                                        }
                                    });
                                } else {
                                    Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                                    mLoadingUtils.hide();
                                }
                            } else {
                                mLoadingUtils.hide();
                                Log.d(TAG, "Something went wrong");
                            }
                        }
                    });
        } else {
            Toast.makeText(getApplicationContext(), "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Checks run in order, and the first failure picks both the message and the field that gets
     * the error marker. Only when all checks pass does updatePassword run. For example, new
     * "Secret12" and confirm "Secret12 " pass, because both sides are trimmed before comparing.
     */
    private void validations() {
        String errorString = "";
        EditText focusableView = edtNewPassword;

        if (edtNewPassword.getText().toString().trim().isEmpty()) {
            errorString = getString(R.string.new_pwd_cannot_empty);
            focusableView = edtNewPassword;
        } else if (!edtNewPassword.getText().toString().trim().matches("^(?=.*[A-Z])(?=.*[0-9]).{8,}$")) {
            errorString = getString(R.string.new_pwd_invalid);
            focusableView = edtNewPassword;
        } else if (edtNewPassword.getText().toString().trim().length() < 8) {
            errorString = getString(R.string.password_length_check);
            focusableView = edtNewPassword;
        } else if (edtConfirmPassword.getText().toString().trim().isEmpty()) {
            errorString = getString(R.string.confirm_pwd_cannot_empty);
            focusableView = edtConfirmPassword;
        } else if (edtConfirmPassword.getText().toString().trim().length() < 8) {
            errorString = getString(R.string.password_length_check);
            focusableView = edtConfirmPassword;
        } else if (!edtNewPassword.getText().toString().trim().equals(edtConfirmPassword.getText().toString().trim())) {
            errorString = getString(R.string.password_not_matched);
            focusableView = edtConfirmPassword;
        } else {
            updatePassword();
            return;
        }

        // The error is shown twice, as an inline marker on the chosen field and as an alert
        // dialog.
        focusableView.setError(errorString);
        Utils.showAlert(ChangePasswordActivity.this, errorString);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Views are bound right after the layout is set, because the click handler and validations
        // read the bound EditTexts.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        //  (B) : Bind Butter Knife...
        ButterKnife.bind(this);

        // (A.2) : Obtain the shared instance of the MyApplication object...
        //  (A.5) : Obtain user session...
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mFirebaseTeacgherDataBase = FirebaseDatabase.getInstance().getReference("teacher");
        collectionReference = FirebaseFirestore.getInstance().collection("teacher");
        alertDialogPermissionDenied = new AlertDialogPermissionDenied(this);

        mAuth = FirebaseAuth.getInstance();

        //  (C) : Read information passed to this activity...
        Bundle bundle = getIntent().getExtras();
        //  (C.1) : Check is Bundle NULL?
        if (bundle != null) {
            //  (C.1.1) : Yes, bundle is not null. So, fetch passed arguments...
            this.bundle = bundle;
            mUserId = bundle.getString("parent_teacher_id");
            mUserType = bundle.getString("bundle_key_user_type");
            bundle.getString("bundle_key_user_id_token");
        }
        //  (E) : Obtain Loading Utils...
        mLoadingUtils = new LoadingUtils(this);
    }
}
