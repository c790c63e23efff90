/*
 * Shows a referral form (name, phone, email, organization) and sends it to the server with the
 * logged-in user's daycare code and user id token. Tapping send runs validated(). If it passes,
 * sendReferFormData() builds a SendReferForm, checkTokenAndSendRefer() lets AuthToken decide
 * whether the request can go out, and callSendReferApi() posts the form through HelpServices and
 * shows the server's reply. The loading dialog is shown before each network step and hidden in
 * every callback branch. The action bar shows a back arrow or the side-menu toggle, depending on
 * how deep the back stack is.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.CheckAuthToken;
import com.evvotec.childjournal.app.interfaces.OnAuthTokenUpdate;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.HelpServices;
import com.evvotec.childjournal.app.service.impl.HelpServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.rest_models.SendReferForm;
import com.evvotec.childjournal.model.sessions.UserSession;

public class ReferFragment extends Fragment {
    /**
     * Tag used for every log line this fragment writes.
     */
    public static final String TAG = ReferFragment.class.getSimpleName();
    /**
     * Unbinder returned by the binding in onCreateView. onDestroyView releases it, and after that
     * the bound view fields are null.
     */
    Unbinder unbinder;
    /**
     * Session of the logged-in user, fetched in onViewCreated. It supplies the prefilled email,
     * the daycare code and the user id token.
     */
    private UserSession mUserSession;
    private HelpServices mHelpServices;
    /**
     * Progress dialog created in onAttach from the host activity. Each show() must be matched by a
     * hide() on every async path, or the dialog stays on screen.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Built on the session in onViewCreated. Through its callbacks it decides whether to send now,
     * refresh the token first, or ask for a new login.
     */
    private AuthToken mAuthToken;
    /**
     * These view fields are set when the layout is bound and set back to null when it is unbound,
     * which is why methods below check them for null.
     */
    @BindView(R.id.edt_name)
    EditText mEdtName;
    @BindView(R.id.edt_phone)
    EditText mEdtPhone;
    @BindView(R.id.edt_email)
    EditText mEdtEmail;
    @BindView(R.id.edt_organization)
    EditText mEdtOrganization;
    @BindView(R.id.btn_send)
    Button mBtnSend;

    public ReferFragment() {
        // Required empty public constructor
    }

    /**
     * To cal send data to server service.
     * @param sendReferForm : @{@link SendReferForm}
     */
    private void callSendReferApi(final SendReferForm sendReferForm) {
        // token added to pass server
        sendReferForm.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        // there is no network
        if (InternetUtils.internetNotAvailable(getActivity())) return;
        // show progressDialog
        mLoadingUtils.show();
        // The token is read from the session here, at send time, not when the form was built. The
        // network is checked again because this can run after an async token refresh. The callback
        // comes first and the form second.
        mHelpServices.sendReferData(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                // Hidden before anything else so the dialog closes on both success and failure.
                mLoadingUtils.hide();
                // successfully sent
                if (responseHandler.isExecuted()) {
                    // Fields are cleared only on success and only while the fragment is attached.
                    // runOnUiThread moves the view edits to the main thread, whichever thread
                    // delivers the response.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cleanUp();
                            }
                        });
                    }
                }
                // The server's message is shown in both cases. A null or empty message falls back
                // to something_went_wrong, or to "" when no activity is left to resolve it.
                // Example: executed=true with message "" clears the fields and still shows
                // something_went_wrong.
                String message = responseHandler.getMessage();
                if (message == null || message.isEmpty()) {
                    Activity activity = getActivity();
                    message = activity != null
                            ? activity.getString(R.string.something_went_wrong) : "";
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final String finalMessage = message;
                // No alert is shown once the fragment is detached.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Alert(getActivity(), finalMessage)
                                    .show();
                        }
                    });
                }
            }
        }, sendReferForm);
    }

    /**
     * Send refer form data. if authToken expire than get new and send data.
     * @param sendReferForm : @{@link SendReferForm}
     */
    private void checkTokenAndSendRefer(final SendReferForm sendReferForm) {
        // First network check. Returning here shows no dialog and sends nothing.
        if (InternetUtils.internetNotAvailable(getActivity())) return;
        mLoadingUtils.show();
        // The dialog stays up during the token check, and each callback hides it. onCallApi sends
        // at once. onLoginRequired drops the form and shows the login alert. updateToken refreshes
        // the token for the given email before sending.
        mAuthToken.updateRequiredOrNot(new CheckAuthToken() {
            @Override
            public void onCallApi() {
                mLoadingUtils.hide();
                callSendReferApi(sendReferForm);
            }

            @Override
            public void onLoginRequired() {
                mLoadingUtils.hide();
                // show to login again
                showNeedLoginAlert();
            }

            @Override
            public void updateToken(String email) {
                // After a successful refresh the same form object is sent. On failure the
                // exception message is logged and shown, and the form is dropped.
                mAuthToken.updateUserIdToken(email, new OnAuthTokenUpdate() {
                    @Override
                    public void onAuthTokenUpdated() {
                        mLoadingUtils.hide();
                        callSendReferApi(sendReferForm);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        mLoadingUtils.hide();
                        AppLogger.Logger.error(TAG, e.getMessage());
                        if (getActivity() != null) {
                            new Alert(getActivity(), e.getMessage())
                                    .show();
                        }
                    }
                });
            }
        });
    }

    /**
     * Clean edit text fields.
     */
    private void cleanUp() {
        // Does nothing if any of the three fields has been unbound. The email field is not
        // touched, so its address stays for the next referral.
        if (mEdtName == null || mEdtPhone == null || mEdtOrganization == null) return;
        mEdtName.setText("");
        mEdtPhone.setText("");
        mEdtOrganization.setText("");
    }

    /**
     * Initialize actionbar.
     */
    private void initActionBar() {
        // No action bar setup while detached.
        if (getActivity() != null) {
            // if fragment is called from inside of app, back button to be added.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.refer_title), 0, "",
                        R.drawable.back, "", 0);

                // Utils.relRight and Utils.relLeft are static, so the enabled state and listener
                // set here replace whatever earlier code installed.
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard first, then removes the top back-stack entry.
                        Utils.hideKeypad(ReferFragment.this);
                        // on back press
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                // if fragment is called from side menu, toggle button will be added.
                Utils.actionbarImplement(getActivity(), getString(R.string.refer_title), 0, "",
                        R.drawable.toggle, "", 0);

                Utils.relRight.setEnabled(false);

                /*set toggle listener*/
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Opens the drawer through HomeActivity's static fields, so those must be
                        // set before the toggle is tapped.
                        Utils.hideKeypad(ReferFragment.this);
                        // for side menu
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Make subject for server service.
     * @return {@link String}
     */
    private String makeSubject() {
        // The referral subject is a fixed string resource. The issue form, by contrast, picks its
        // subject by user type.
        return getString(R.string.refer_subject);
    }

    // newInstance constructor for creating fragment with arguments
    public static ReferFragment newInstance(Bundle args) {
        // The Bundle is attached with setArguments, so the framework keeps it when it recreates
        // the fragment.
        ReferFragment referFragment = new ReferFragment();
        referFragment.setArguments(args);
        return referFragment;
    }

    /**
     * Send refer form data to server.
     */
    private void sendReferFormData() {
        // Any exception while building or dispatching the form is logged with its stack trace and
        // shown as an alert. Nothing is sent in that case.
        try {
            SendReferForm sendReferForm = new SendReferForm();
            // Values are trimmed. Organization may be empty because validated() does not check it.
            sendReferForm.setDaycare(mUserSession.getLoggedUserData().getDaycareCode());
            sendReferForm.setSubject(makeSubject());
            sendReferForm.setName(mEdtName.getText().toString().trim());
            sendReferForm.setPhone(mEdtPhone.getText().toString().trim());
            sendReferForm.setEmail(mEdtEmail.getText().toString().trim());
            sendReferForm.setOrganization(mEdtOrganization.getText().toString().trim());
            checkTokenAndSendRefer(sendReferForm);
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, Log.getStackTraceString(e));
            Utils.showAlert(getActivity(), "" + e.getMessage());
        }
    }

    /**
     * In some case user need to login again.
     */
    private void showNeedLoginAlert() {
        // Shown only while attached. Nothing else, such as clearing the session or navigating,
        // happens here.
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.login_again))
                    .show();
        }
    }

    /**
     * Validated form data.
     * @return {@link Boolean}
     */
    private boolean validated() {
        // Every check runs instead of stopping at the first failure, so all bad fields get their
        // error marker at once. An unbound (null) field is skipped and counts as valid. Example:
        // empty name and phone with a valid email returns false and marks name and phone.
        boolean validation = true;
        if (mEdtName != null) {
            if (mEdtName.getText().toString().trim().isEmpty()) {
                validation = false;
                mEdtName.setError(getString(R.string.required_error_message));
            }
        }
        if (mEdtPhone != null) {
            if (mEdtPhone.getText().toString().trim().isEmpty()) {
                validation = false;
                mEdtPhone.setError(getString(R.string.required_error_message));
            }
        }

        if (mEdtEmail != null) {
            // An empty email gets the required error. A non-empty one is format-checked and gets
            // email_not_valid instead. The two branches never both fire.
            String str_email = mEdtEmail.getText().toString().trim();
            if (mEdtEmail.getText().toString().trim().isEmpty()) {
                validation = false;
                mEdtEmail.setError(getString(R.string.required_error_message));
            }
            if (!str_email.isEmpty()) {
                if (!StringsOperations.isValidEmailAddress(str_email)) {
                    validation = false;
                    mEdtEmail.setError(getString(R.string.email_not_valid));
                }
            }
        }
        return validation;
    }

    @Override
    public void onAttach(Context context) {
        // The context is cast to Activity, so the host must be an Activity or this throws
        // ClassCastException.
        super.onAttach(context);
        // initialize loading
        mLoadingUtils = new LoadingUtils(((Activity) context));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The unbinder from this binding is kept so onDestroyView can release it.
        View view = inflater.inflate(R.layout.fragment_refer, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding sets the view fields to null. Network callbacks that arrive later then skip
        // their view work through the null checks.
        super.onDestroyView();
        // un bind
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Services and session are created each time the view is created, before the send listener
        // exists, so a tap always finds them set.
        mHelpServices = new HelpServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The email field is prefilled with the logged-in user's address, and the user may edit
        // it.
        String email = mUserSession.getLoggedUserData().getUser_email();
        mAuthToken = new AuthToken(mUserSession);

        // set email if not null
        if (mEdtEmail != null) {
            mEdtEmail.setText(email);
        }

        if (mBtnSend != null) {
            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a valid form is built and sent. Otherwise the error markers set by
                    // validated() stay on the fields.
                    if (validated()) {
                        sendReferFormData();
                    }
                }
            });
        }
        // init actionbar
        initActionBar();
    }
}
