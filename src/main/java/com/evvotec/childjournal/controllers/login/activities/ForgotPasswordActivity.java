/*
 * Lets a user request a password reset email. onCreate inflates the layout, binds views, builds
 * the action bar whose left control returns to LoginActivity, shows a daycare name passed in the
 * extras, and hooks up the submit button. A tap checks that the trimmed email is non-empty and
 * that the device is connected, shows a loading indicator, then calls
 * FirebaseAuth.sendPasswordResetEmail. The task's listeners hide the indicator and show an alert
 * describing the outcome.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDenied;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class ForgotPasswordActivity extends AppCompatActivity {

    private static final String TAG = ForgotPasswordActivity.class.getSimpleName();

    AlertDialogPermissionDenied alertDialogPermissionDenied;

    /**
     * Created in onCreate, before the submit listener can fire; shown just before the Firebase
     * request and hidden again in each of its callbacks.
     */
    private LoadingUtils mLoadingUtils;

    @BindView(R.id.submit_btn)
    Button mBtnSubmit;
    @BindView(R.id.edt_email)
    EditText mEdtEmail;
    @BindView(R.id.daycare_name)
    TextView tvDayCareName;


    private void initActionBar() {
        // Builds the shared login action bar; Utils.relRight and Utils.relLeft are read right
        // after this call, so it must come first.
        Utils.actionbarLoginImplement(this, "Forgot Password", 0, "", R.drawable.back, "", 0);
        Utils.relRight.setEnabled(true);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeActivityHelper.changeActivity(ForgotPasswordActivity.this, LoginActivity.class, Boolean.TRUE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        // Must follow setContentView, because binding searches the content that was just set and
        // throws if a bound id is missing.
        ButterKnife.bind(this);
        mLoadingUtils = new LoadingUtils(this);
        initActionBar();

        alertDialogPermissionDenied = new AlertDialogPermissionDenied(this);

        // Extras are optional; without them the daycare label keeps whatever text the layout gives
        // it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("daycare_code");
            String daycareName = bundle.getString("daycare_name");

            // A missing daycare_name key yields null, which setText displays as an empty label.
            tvDayCareName.setText(daycareName);
        }
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String email = mEdtEmail.getText().toString().trim();
                if (email.isEmpty()) {
                    if (ForgotPasswordActivity.this != null)
                        new Alert(ForgotPasswordActivity.this, getString(R.string.email_empty)).show();
                    return;
                }
                // This check runs after the empty check, so an empty field reports the email
                // message even when the device is offline.
                if (!ConnectivityReceiver.isConnected(ForgotPasswordActivity.this)) {
                    if (ForgotPasswordActivity.this != null) {
                        new Alert(ForgotPasswordActivity.this, getString(R.string.interent_not_available)).show();
                        return;
                    }
                }
                mLoadingUtils.show();
                // The request is asynchronous; its listeners run later on the main thread, after
                // onClick has returned.
                FirebaseAuth.getInstance().sendPasswordResetEmail(email)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                // Hidden before branching, so the indicator is cleared for both
                                // success and failure.
                                mLoadingUtils.hide();
                                if (task.isSuccessful()) {
                                    if (ForgotPasswordActivity.this == null)
                                        return;
                                    new Alert(ForgotPasswordActivity.this, getString(R.string.sent_forgot_email)).show();
                                } else {
                                    if (ForgotPasswordActivity.this == null)
                                        return;
                                    new Alert(ForgotPasswordActivity.this, getString(R.string.pwd_reset_email_sending_failed)).show();
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Appending "" turns a null exception message into the text "null" instead
                        // of passing null to the alert.
                        Utils.showAlert(ForgotPasswordActivity.this, e.getMessage() + "");
                    }
                });
            }
        });
    }
}
