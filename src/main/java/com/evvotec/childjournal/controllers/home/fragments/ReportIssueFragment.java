/*
 * Shows a report-an-issue form (name, email, message) and sends it through HelpServices. The form
 * also carries the user's daycare code, a subject chosen from the user type, and the user id
 * token. Tapping send runs validated(). If it passes, sendIssueFormData() builds a SendIssueForm,
 * checkTokenAndSendIssue() lets AuthToken choose between sending, refreshing the token first, or
 * asking for a new login, and callSendIssueApi() posts the form and shows the server's reply. The
 * loading dialog covers each network step and is hidden on every callback path. The action bar
 * offers a back arrow or the drawer toggle, depending on back-stack depth.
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
import com.evvotec.childjournal.model.rest_models.SendIssueForm;
import com.evvotec.childjournal.model.sessions.UserSession;

public class ReportIssueFragment extends Fragment {
    public static final String TAG = ReportIssueFragment.class.getSimpleName();
    /**
     * Bound view fields. They are set by the binding in onCreateView and set to null in
     * onDestroyView, hence the null checks in cleanUp and validated.
     */
    @BindView(R.id.edt_name)
    EditText mEdtName;
    @BindView(R.id.edt_email)
    EditText mEdtEmail;
    @BindView(R.id.edt_message)
    EditText mEdtMessage;
    @BindView(R.id.btn_send)
    Button mBtnSend;
    /**
     * Kept so onDestroyView can release the bindings.
     */
    Unbinder unbinder;

    /**
     * The logged-in user's session, fetched in onViewCreated. It supplies the prefilled email, the
     * user type, the daycare code and the token.
     */
    private UserSession mUserSession;
    private HelpServices mHelpServices;
    /**
     * Created in onAttach from the host activity and shared by all the network steps below.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Wraps the session to decide whether the token is usable, must be refreshed, or needs a new
     * login.
     */
    private AuthToken mAuthToken;

    public ReportIssueFragment() {
        // Required empty public constructor
    }

    /**
     * To cal send data to server service.
     * @param sendIssueForm : @{@link SendIssueForm}
     */
    private void callSendIssueApi(final SendIssueForm sendIssueForm) {
        // token added to pass server
        sendIssueForm.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        // there is no network
        if (InternetUtils.internetNotAvailable(getActivity())) return;
        // show progressDialog
        mLoadingUtils.show();
        // The token is taken from the session only now, after any refresh step. The network is
        // checked a second time because time may have passed since the first check.
        mHelpServices.sendIssueData(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                // The dialog is closed first so it goes away on both outcomes.
                mLoadingUtils.hide();
                // successfully sent
                if (responseHandler.isExecuted()) {
                    // On success the name and message fields are emptied on the main thread, and
                    // only while the fragment is attached.
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                cleanUp();
                            }
                        });
                    }
                }
                // The server message is shown in every case. A null or empty one becomes the
                // generic error string, or "" when no activity is available. Example: a failed
                // call with a null message shows something_went_wrong.
                String message = responseHandler.getMessage();
                if (message == null || message.isEmpty()) {
                    Activity activity = getActivity();
                    message = activity != null
                            ? activity.getString(R.string.something_went_wrong) : "";
                }
                // A final copy so the Runnable can capture it.
                final String finalMessage = message;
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
        }, sendIssueForm);
    }

    /**
     * Send issue form data. if authToken expire than get new and send data.
     * @param sendIssueForm : @{@link SendIssueForm}
     */
    private void checkTokenAndSendIssue(final SendIssueForm sendIssueForm) {
        // Without network nothing is shown or sent.
        if (InternetUtils.internetNotAvailable(getActivity())) return;
        mLoadingUtils.show();
        // The dialog stays up during the token check, and each callback hides it. onCallApi sends
        // now. onLoginRequired drops the form and shows the login alert. updateToken refreshes the
        // token for the given email first.
        mAuthToken.updateRequiredOrNot(new CheckAuthToken() {
            @Override
            public void onCallApi() {
                mLoadingUtils.hide();
                callSendIssueApi(sendIssueForm);
            }

            @Override
            public void onLoginRequired() {
                mLoadingUtils.hide();
                // show to login again
                showNeedLoginAlert();
            }

            @Override
            public void updateToken(String email) {
                // After a successful refresh the same form object is sent. On failure the error
                // text is logged and shown, and nothing is sent.
                mAuthToken.updateUserIdToken(email, new OnAuthTokenUpdate() {
                    @Override
                    public void onAuthTokenUpdated() {
                        mLoadingUtils.hide();
                        callSendIssueApi(sendIssueForm);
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
        // The email field is left alone and keeps its address for a next report. Nothing happens
        // if name or message has been unbound.
        if (mEdtName == null || mEdtMessage == null) return;
        mEdtName.setText("");
        mEdtMessage.setText("");
    }

    /**
     * Initialize actionbar.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            // if fragment is called from inside of app, back button to be added.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.report_issue), 0, "",
                        R.drawable.back, "", 0);

                // relRight and relLeft are static fields on Utils, so the last caller to set them
                // decides what a tap does.
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Hides the keyboard, then pops the top back-stack entry.
                        Utils.hideKeypad(ReportIssueFragment.this);
                        // on back press
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
            } else {
                // if fragment is called from side menu, toggle button will be added.
                Utils.actionbarImplement(getActivity(), getString(R.string.report_issue), 0, "",
                        R.drawable.toggle, "", 0);

                Utils.relRight.setEnabled(false);

                /*set toggle listener*/
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Relies on HomeActivity's static drawer fields being set when the toggle
                        // is tapped.
                        Utils.hideKeypad(ReportIssueFragment.this);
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
        // The comparison is case-sensitive. Example: "teacher" gives subject_teacher_issue,
        // "parent" gives subject_parent_issue, and any other value, including "Teacher", keeps
        // issue_default_subject. A null user type throws, and sendIssueFormData catches that and
        // shows the error.
        String subject = getString(R.string.issue_default_subject);
        String userType = mUserSession.getLoggedUserData().getUserType();
        if (userType.equals("teacher")) {
            subject = getString(R.string.subject_teacher_issue);
        } else if (userType.equals("parent")) {
            subject = getString(R.string.subject_parent_issue);
        }
        return subject;
    }

    // newInstance constructor for creating fragment with arguments
    public static ReportIssueFragment newInstance(Bundle args) {
        // The arguments bundle is attached so the framework keeps it when it recreates the
        // fragment.
        ReportIssueFragment issueFragment = new ReportIssueFragment();
        issueFragment.setArguments(args);
        return issueFragment;
    }

    /**
     * Send issue form data to server.
     */
    private void sendIssueFormData() {
        // Exceptions from the session lookups, makeSubject or the dispatch are logged with their
        // stack trace and shown as an alert. The form is not sent.
        try {
            SendIssueForm sendIssueForm = new SendIssueForm();
            sendIssueForm.setDaycare(mUserSession.getLoggedUserData().getDaycareCode());
            sendIssueForm.setSubject(makeSubject());
            // Trimmed values. validated() has already rejected empty name, email and message.
            sendIssueForm.setName(mEdtName.getText().toString().trim());
            sendIssueForm.setEmail(mEdtEmail.getText().toString().trim());
            sendIssueForm.setIssue(mEdtMessage.getText().toString().trim());
            checkTokenAndSendIssue(sendIssueForm);
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, Log.getStackTraceString(e));
            Utils.showAlert(getActivity(), "" + e.getMessage());
        }
    }

    /**
     * In some case user need to login again.
     */
    private void showNeedLoginAlert() {
        // Alert is shown only while the fragment is attached.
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
        // All three checks run, so every faulty field gets its marker in one pass, and unbound
        // fields are skipped. Example: a name of "  " trims to empty and gets the required error,
        // while a message "Crash" passes.
        boolean validation = true;
        if (mEdtName != null) {
            if (mEdtName.getText().toString().trim().isEmpty()) {
                validation = false;
                mEdtName.setError(getString(R.string.required_error_message));
            }
        }

        if (mEdtEmail != null) {
            // An empty email gets the required error. A non-empty one is format-checked and gets
            // email_not_valid if it fails.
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

        if (mEdtMessage != null) {
            if (mEdtMessage.getText().toString().trim().isEmpty()) {
                validation = false;
                mEdtMessage.setError(getString(R.string.required_error_message));
            }
        }
        return validation;
    }

    @Override
    public void onAttach(Context context) {
        // The host context is cast to Activity, so a non-Activity host throws ClassCastException.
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
        // The unbinder from this binding is kept for onDestroyView.
        View view = inflater.inflate(R.layout.fragment_report_issue, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sets the bound fields to null. Callbacks arriving later then skip their view updates
        // through the null checks.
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
        // Created with each new view, before the send listener is set, so a tap always finds them
        // ready.
        mHelpServices = new HelpServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        String email = mUserSession.getLoggedUserData().getUser_email();
        mAuthToken = new AuthToken(mUserSession);

        // set email if not null
        if (mEdtEmail != null) {
            // Prefilled from the session, and the user may change it.
            mEdtEmail.setText(email);
        }

        if (mBtnSend != null) {
            mBtnSend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The form is built only when validated() passes. Failing fields keep their
                    // error markers.
                    if (validated()) {
                        sendIssueFormData();
                    }
                }
            });
        }
        // init actionbar
        initActionBar();
    }
}
