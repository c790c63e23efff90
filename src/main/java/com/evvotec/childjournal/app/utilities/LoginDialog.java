/*
 * Dialog that signs a user in with a Firebase email and password. The login button runs the field
 * checks and then Login, which needs a connection, shows a loader and calls
 * signInWithEmailAndPassword. On success, the host activity is asked to open PaymentFragment and
 * the dialog closes; on failure, the error is logged and toasted. The auth instance and the views
 * are assigned in onCreate, so Login depends on the dialog having been shown.
 */
package com.evvotec.childjournal.app.utilities;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.controllers.home.fragments.PaymentFragment;

public class LoginDialog extends Dialog {
    public static final String TAG = LoginDialog.class.getSimpleName();
    private Activity mActivity;
    private TextView mTvDayCareName;
    private final String mDayCareName;
    private Button mBtnLogin;
    private EditText mEdtEmail, mEdtPassword;
    private FirebaseAuth mAuth;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;

    public LoginDialog(@NonNull Activity context, String dayCareName) {
        super(context);
        this.mActivity = context;
        mLoadingUtils = new LoadingUtils(mActivity);
        this.mDayCareName = dayCareName;
        // The host activity must implement OnFragmentInteraction, or this cast throws
        // ClassCastException during construction.
        mOnFragmentInteraction = (OnFragmentInteraction) mActivity;
    }



    private void Login() {

        // When offline, only the alert is shown; no loader appears and no sign-in starts.
        if (!shiva.joshi.common.receivers.ConnectivityReceiver.isConnected(mActivity)){
            Alert alert = new Alert(mActivity, mActivity.getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        mLoadingUtils.show();

        // Both fields are trimmed first, so spaces typed around the email or password are not
        // sent.
        mAuth.signInWithEmailAndPassword(mEdtEmail.getText().toString().trim(), mEdtPassword.getText().toString().trim())
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {

                        mLoadingUtils.hide();

                        AppLogger.Logger.debug(TAG, "Login Successful.");
                        Bundle mBundle = new Bundle();
                        // The bundle is empty, so only the tag tells the activity what to open.
                        mOnFragmentInteraction.onFragment(mBundle, PaymentFragment.TAG);

                        LoginDialog.this.dismiss();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();

                        AppLogger.Logger.error(TAG, e.getMessage());
                        // The exception's own message is shown to the user unchanged.
                        Toast.makeText(mActivity, e.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    private void validations() {

        String error = null;
        EditText editText = null;

        // Only emptiness is checked, not email format. The email is checked first, so at most one
        // field gets an error per click.
        if (StringsOperations.getTextFromEditText(mEdtEmail).isEmpty()) {
            error = "Please enter a valid email";
            editText = mEdtEmail;

        } else if (StringsOperations.getTextFromEditText(mEdtPassword).isEmpty()) {
            error = "Please enter valid password";
            editText = mEdtPassword;
        }
        if(error != null && editText != null) {
            editText.setError(error);
            Toast.makeText(mActivity, error, Toast.LENGTH_LONG).show();
        }else {

            Login();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_login_dialog);
        Window window = this.getWindow();

        if (window != null) {
            // Makes the dialog span the full screen width and fit its height to the content.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mAuth = FirebaseAuth.getInstance();

        mEdtEmail = findViewById(R.id.edt_email);
        mEdtPassword = findViewById(R.id.edt_password);
        mTvDayCareName = findViewById(R.id.daycare_name);
        mBtnLogin = findViewById(R.id.login_login_btn);

        // The daycare name view is optional; when the layout lacks it, the name is simply not
        // shown.
        if (mTvDayCareName != null) {
            mTvDayCareName.setText(mDayCareName);
        }
        mBtnLogin.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                validations();
            }
        });
    }
}
