/*
 * Lets the logged-in user pick a date and one of a student's rooms, ask the server for a PDF
 * report of one activity category, then download and open it. onViewCreated reads the session and
 * the student id from the arguments. It loads the student's rooms from Firestore into the spinner
 * and wires the date field. Each category button runs onGenerate, which builds a GeneratePdfModel
 * and passes it through checkTokenAndGetReport (refreshing the id token when asked) to
 * callReportApi. A successful response goes through ExportReportFragmentPermissionsDispatcher,
 * which calls downloadReport only once both storage permissions are held.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.CheckAuthToken;
import com.evvotec.childjournal.app.interfaces.OnAuthTokenUpdate;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.rest_models.GeneratePdfModel;
import com.evvotec.childjournal.model.rest_models.ReportGenerated;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * The permission-annotated methods at the end are called from
 * ExportReportFragmentPermissionsDispatcher, a separate class in this package, so they must not be
 * private.
 */
@RuntimePermissions
public class ExportReportFragment extends Fragment {

    public static final String TAG = ExportReportFragment.class.getSimpleName();

    /**
     * mStudentId comes from the arguments bundle; mDayCareCode and mParentId are read from the
     * session's logged user data in onViewCreated.
     */
    private String mStudentId, mDayCareCode, mParentId;
    /**
     * The session, token helper and services are all set in onViewCreated, before any click
     * handler can run.
     */
    private AuthToken mAuthToken;
    private UserServices mUserServices;
    private UserSession mUserSession;

    /**
     * Set to the first room the query returns, then to the room picked in the spinner. It stays
     * null when the student has no room, and the request is then sent with a null room id.
     */
    private String mSelectedRoomId;
    /**
     * Backs mRoomArrayAdapter directly, so getRooms clears and refills this same list object and
     * then notifies the adapter; assigning a new list here would leave the spinner showing the old
     * one.
     */
    private ArrayList<Room> rooms= new ArrayList<>();

    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;

    /**
     * Created in initSpinner only when arguments are present and an activity is attached.
     */
    ArrayAdapter<Room> mRoomArrayAdapter;
    @BindView(R.id.edt_from)
    EditText mEdtFrom;
    /**
     * Holds the ButterKnife bindings made in onCreateView until onDestroyView releases them.
     */
    Unbinder unbinder;
    /**
     * Stays null until the date field is first tapped; onGenerate refuses to send a request while
     * it is null.
     */
    private DatePicker mDatePicker;
    /**
     * Built in onAttach from the host, so it exists before any view callback or click uses it.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Built in onViewCreated and shown only when the room query fails with the permission-denied
     * code.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    public ExportReportFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast assumes the fragment is always attached to an Activity context.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_export_report, container, false);
        // Binds the BindView fields and the OnClick handler to this view.
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * One handler serves all fourteen report buttons; the clicked view's id selects the
     * activityType string sent to the server.
     */
    @OnClick({R.id.btn_check_in_out, R.id.btn_nap, R.id.btn_pee_potty,
            R.id.btn_food, R.id.btn_outing, R.id.btn_incident, R.id.btn_mood,
            R.id.btn_notes, R.id.btn_observation, R.id.btn_learning, R.id.btn_custom,
            R.id.btn_health, R.id.btn_all_activities, R.id.btn_absent})
    public void onGenerate(View view) {

        // When no activity is attached the empty-date alert is skipped and control falls through
        // to the mDatePicker check.
        if (mEdtFrom.getText().toString().trim().isEmpty() && getActivity() != null) {
            new Alert(getActivity(), "Please select Date.").show();
            return;
        }
        if (mDatePicker == null) {
            AppLogger.Logger.error(TAG, "mDatePicker is NULL!");
            return;
        }
        // The offset is formatted for the current instant in the default zone, not for the picked
        // date; the zone id is sent alongside it.
        String timezoneOffset = new SimpleDateFormat("ZZZZZ", Locale.getDefault())
                .format(System.currentTimeMillis());

        GeneratePdfModel generatePdfModel = new GeneratePdfModel();
        generatePdfModel.setStudentId(mStudentId);
        // The date goes out as the text in the field, in the "MMMM dd, yyyy" pattern the
        // DatePicker writes.
        generatePdfModel.setDate(mEdtFrom.getText().toString().trim());
        generatePdfModel.setRoomId(mSelectedRoomId);
        generatePdfModel.setDayCare(mDayCareCode);
        generatePdfModel.setTimezoneOffset(timezoneOffset);
        generatePdfModel.setTimezone(TimeZone.getDefault().getID());

        String activityType;
        switch (view.getId()) {
            case R.id.btn_absent:
                activityType = "Absent";
                break;
            case R.id.btn_all_activities:
                activityType = "all";
                break;
            case R.id.btn_check_in_out:
                activityType = "CheckInOut";
                break;

            case R.id.btn_custom:
                activityType = "Custom";
                break;
            case R.id.btn_food:
                activityType = "Food";
                break;

            case R.id.btn_health:
                activityType = "Health";
                break;

            case R.id.btn_incident:
                activityType = "Incident";
                break;

            case R.id.btn_learning:
                activityType = "Learning";
                break;

            case R.id.btn_mood:
                activityType = "Mood";
                break;

            case R.id.btn_nap:
                activityType = "Nap";
                break;

            case R.id.btn_notes:
                activityType = "Notes";
                break;
            case R.id.btn_observation:
                activityType = "Observation";
                break;
            case R.id.btn_outing:
                activityType = "Medicines";
                break;
            case R.id.btn_pee_potty:
                activityType = "PeePotty";
                break;
            // Reached only by a view id not listed above; no request is made.
            default:
                return;
        }

        generatePdfModel.setActivityType(activityType);
        // The request is sent only after the token check succeeds or the token is refreshed.
        checkTokenAndGetReport(generatePdfModel);
    }

    /**
     * Reads the id token from the session at send time, so it uses whatever the session holds
     * after checkTokenAndGetReport has run.
     */
    private void callReportApi(GeneratePdfModel generatePdfModel) {
        generatePdfModel.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());

        // Returns before the loader is shown, so there is nothing to hide on this path.
        if (InternetUtils.internetNotAvailable(getActivity()))
            return;
        mLoadingUtils.show();
        mUserServices.getReport(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                // Both branches hide the loader that was shown before the call.
                if (responseHandler.isExecuted()) {
                    mLoadingUtils.hide();
                    // The cast assumes an executed response always carries a ReportGenerated.
                    ReportGenerated response = (ReportGenerated) responseHandler.getValue();

                   // Goes through the dispatcher so downloadReport runs only with both storage
                   // permissions held, either now or after the user grants them.
                   ExportReportFragmentPermissionsDispatcher.downloadReportWithPermissionCheck(ExportReportFragment.this,response);

                } else {
                    mLoadingUtils.hide();

                    String message = responseHandler.getMessage();
                    // Falls back to the generic error text; with no activity the message stays
                    // empty, but no alert is shown then anyway.
                    if (message == null || message.isEmpty())
                        message = getActivity() != null
                                ? getActivity().getString(R.string.something_went_wrong) : "";
                    if (getActivity() != null) {
                        final String finalMessage = message;
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Checked again inside the Runnable because the fragment may be
                                // detached between posting and running.
                                if (getActivity() == null) return;
                                new Alert(getActivity(), finalMessage).show();
                            }
                        });
                    }
                }
            }
        }, generatePdfModel);
    }

    /**
     * AuthToken decides whether the current id token can be used, must be refreshed, or needs a
     * new login. Each branch hides the loader shown here before acting.
     */
    private void checkTokenAndGetReport(final GeneratePdfModel generatePdfModel) {
        // Returns before the loader is shown, so nothing is left visible.
        if (InternetUtils.noInternetOfflineMode(getActivity()))
            return;

        mLoadingUtils.show();
        mAuthToken.updateRequiredOrNot(new CheckAuthToken() {
            @Override
            public void onCallApi() {
                mLoadingUtils.hide();
                callReportApi(generatePdfModel);
            }

            @Override
            public void onLoginRequired() {
                mLoadingUtils.hide();
                if (getActivity() != null)
                    showNeedLoginAlert();
            }

            @Override
            public void updateToken(String token) {
                // The loader stays visible through the refresh and is hidden in both the success
                // and failure callbacks.
                mAuthToken.updateUserIdToken(token, new OnAuthTokenUpdate() {
                    @Override
                    public void onAuthTokenUpdated() {
                        mLoadingUtils.hide();

                        callReportApi(generatePdfModel);
                    }

                    @Override
                    public void onFailure(Exception ex) {
                        mLoadingUtils.hide();

                        AppLogger.Logger.error(TAG, ex.getMessage());
                        if (getActivity() != null)
                            new Alert(getActivity(), ex.getMessage()).show();
                    }
                });
            }
        });
    }

    private void showNeedLoginAlert() {
        if (getActivity()!=null)
        new Alert(getActivity(), getString(R.string.login_again)).show();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Services, session and token helper are set up here; every click path below uses them.
        mUserServices = new UserServicesImpl();

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mDayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        mParentId = mUserSession.getLoggedUserData().getUserId();
         alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        Bundle arg = getArguments();
        // Without arguments there is no student id and no spinner adapter, and mSelectedRoomId
        // stays null.
        if (arg != null) {
            mStudentId = arg.getString("bundle_key_student_id");
            initSpinner();
        }
        // The action bar is set up whether or not arguments were passed.
        initActionBar();

        mEdtFrom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker bound to mEdtFrom is built on each tap, which is what makes
                // mDatePicker non-null for onGenerate.
                mDatePicker = new DatePicker(getActivity(), mEdtFrom, "MMMM dd, yyyy", false);

                // Reopens the picker on the date already in the field, parsed back with the same
                // pattern it was written in.
                if (mEdtFrom != null && !mEdtFrom.getText().toString().isEmpty()) {
                    Date date = Utils.getStringToDate(mEdtFrom.getText().toString().trim(),
                            "MMMM dd, yyyy");
                    mDatePicker.setDate(date);
                }
                mDatePicker.showMaxDates__();
            }
        });
    }

    private void initSpinner() {
        // getRooms only starts the query; its listener runs later and calls notifyDataSetChanged
        // on mRoomArrayAdapter, which is created below before that happens.
        getRooms();
        if (getActivity()!=null){
        mRoomArrayAdapter = new ArrayAdapter<Room>(getActivity(), android.R.layout.simple_spinner_item, rooms);
        mRoomArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mSpinnerRooms.setAdapter(mRoomArrayAdapter);
        mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Replaces the first-room default set by getRooms; the spinner may also fire this
                // for its initial position once it has items.
                Room room = (Room) adapterView.getItemAtPosition(position);
                mSelectedRoomId = room.getRoomId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }}

    private void getRooms() {
        // The loader shown here is hidden in the complete and failure listeners.
        mLoadingUtils.show();
        rooms.clear();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Matches room documents whose student map marks this student as true, for example a field
        // student.<id> equal to true.
        Query roomRef = db.collection("room").whereEqualTo("student."+mStudentId,true);
        // On a failed query both listeners run: onComplete's else branch and onFailure each hide
        // the loader and show an alert.
        Task<QuerySnapshot> querySnapshotTask = roomRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mLoadingUtils.hide();
                    AppLogger.Logger.debug(TAG, "getRooms() - dataSnapshot: " + task.toString());
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        // Each Room is built from the document's raw field map.
                        Room room = new Room(documentSnapshot.getData());
                        rooms.add(room);
                    }
                    // Defaults the selection to the first room so a report can be sent without
                    // touching the spinner; with no rooms the previous value is kept.
                    if (rooms.size() > 0) {
                        mSelectedRoomId = rooms.get(0).getRoomId();
                    }
                    mRoomArrayAdapter.notifyDataSetChanged();
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null)
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The cast assumes every failure here is a FirebaseFirestoreException.
                FirebaseFirestoreException firebaseFirestoreException=(FirebaseFirestoreException)e;
                // 7 is the PERMISSION_DENIED status code
                if (firebaseFirestoreException.getCode().value()== 7){
                    alertDialogPermissionDeniedFragment.showAlert();
                }
                else
                    Utils.showAlert(getActivity(),""+e.getMessage());
            }
        });
    }

    /**
     * With more than one back stack entry the left action shows a back icon and pops the stack.
     * Otherwise it shows the toggle icon and opens the HomeActivity drawer.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Report Generate", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                // The right action is enabled but does nothing when tapped.
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Report Generate", 0, "", R.drawable.toggle, "", 0);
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
     * The student id is expected under "bundle_key_student_id"; onViewCreated reads no other key.
     */
    public static ExportReportFragment newInstance(Bundle arg) {
        ExportReportFragment fragment = new ExportReportFragment();
        fragment.setArguments(arg);
        return fragment;
    }

    /**
     * Called only by the dispatcher, either directly when both permissions are already held or
     * through its pending request after a grant. It downloads the report URL with FileDownloader
     * and opens the file with Utils.showPdf.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void downloadReport(ReportGenerated response) {
        mLoadingUtils.show();
        new FileDownloader("", response.getReportUrl(), getActivity(),
                2,
                new FileDownloader.OnDoneListener() {
                    @Override
                    public void onFailure(final String errorMessage) {
                        mLoadingUtils.hide();
                        if (getActivity() != null) {
                            // The failure alert is posted with runOnUiThread, so it appears on the
                            // UI thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Alert(getActivity(), errorMessage).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onSuccess(File file) {
                        mLoadingUtils.hide();

                        Utils.showPdf(getActivity(), file);
                    }
                }
        ).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] grantResults, @NonNull int[] excludePermissionList) {
        super.onRequestPermissionsResult(requestCode, grantResults, excludePermissionList);
        // Forwards the array named excludePermissionList, which holds the grant results in this
        // signature, so the dispatcher can check them.
        ExportReportFragmentPermissionsDispatcher.onRequestPermissionsResult(ExportReportFragment.this, requestCode, excludePermissionList);

    }

    /**
     * Shown when the system says an explanation is due. Allow continues to the system prompt
     * through request.proceed; Deny calls request.cancel, which shows the denied toast.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationale(final PermissionRequest request) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.button_allow,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.proceed();
                                }
                            })
                    .setNegativeButton(R.string.button_deny,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    request.cancel();
                                }
                            })
                    .show();
        }
    }

    /**
     * Reached when the user denies the prompt but may still be asked again, or picks Deny in the
     * rationale dialog.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedPermissions() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached when the prompt is denied and the system would show no rationale, which happens when
     * asking again has been turned off.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAsk() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }
}
