/*
 * Lets a user write a titled, dated announcement for one room and saves it to the Firebase
 * Realtime Database under "admin_announcements". onViewCreated reads the teacher id and daycare
 * code from the user session and, when arguments are present, the room id. It then wires the date
 * field to a date picker and the create button to insertAnnouncement. insertAnnouncement validates
 * the inputs and writes the record under a new push key. On success it calls
 * callAnnouncementNotificationApi with that key, then pops two back stack entries. A failed write
 * shows either a permission-denied dialog or an alert.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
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

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.textfield.TextInputEditText;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.rest_models.AnnouncementNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class AnnouncementCreationFragment extends Fragment {

    // UI
    @BindView(R.id.edt_announcement) TextInputEditText mEdtAnnouncement;
    @BindView(R.id.btn_create) Button mBtnCreate;
    @BindView(R.id.announcement_date) EditText mEdtDate;
    @BindView(R.id.edt_title) EditText mEdtTitle;

    /**
     * Created in onAttach from the host activity. It is shown before the write and hidden on
     * success, on failure and in the exception handler.
     */
    private LoadingUtils mLoadingUtils;

    // Services
    private UserServices mUserServices;

    // Custom
    public static final String TAG = AnnouncementCreationFragment.class.getSimpleName();

    /**
     * Shown instead of a plain alert when the write fails with a Firestore error whose code value
     * is 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    public AnnouncementCreationFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments are expected to carry "bundle_key_room_id". With no bundle at all, the date
     * field and the create button get no listeners.
     */
    public static AnnouncementCreationFragment newInstance(Bundle bundle) {
        AnnouncementCreationFragment announcementCreationFragment = new AnnouncementCreationFragment();
        announcementCreationFragment.setArguments(bundle);
        return announcementCreationFragment;
    }

    /**
     * Sends a push request for a saved announcement through UserServices. The title is read from
     * the title field at call time; the message and ids come from the caller. The callback only
     * logs a failed call, so a notification error neither undoes the saved announcement nor shows
     * anything to the user.
     */
    private void callAnnouncementNotificationApi(final String roomId, final String teacherId,
                                                 final String announcementId, final String message) {

        AnnouncementNotification announcementNotification = new AnnouncementNotification();
        announcementNotification.setRoomId(roomId);
        announcementNotification.setTeacherId(teacherId);
        announcementNotification.setTitle(mEdtTitle.getText().toString().trim());
        announcementNotification.setMessage(message);
        announcementNotification.setAnnouncementId(announcementId);

        ResponseCallBackHandler mResponseCallBackHandler = new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {

                if (!response.isExecuted()) {
                    String message = response.getMessage();
                    AppLogger.Logger.error(TAG, "callAnnouncementNotificationApi Error: " + message);
                    return;
                }
            }
        };
        mUserServices.sendAnnouncementNotification(mResponseCallBackHandler, announcementNotification);
    }

    /**
     * With more than one back stack entry, the left button shows a back icon and pops, and the
     * right button is disabled with an empty listener. Otherwise the left button shows the toggle
     * and opens HomeActivity's drawer, and the right button is enabled.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                Utils.actionbarImplement(getActivity(), "Add an Announcement", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Add an Announcement", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Checks title, message and date in that order and stops at the first empty one, setting an
     * error on that field, so only one error shows per tap. The message is trimmed before its
     * check, so a message of only spaces is rejected.
     */
    private void insertAnnouncement(final String dayCareCode, final String roomId, final String teacherId) {
        try {
            if (mEdtTitle.getText().toString().isEmpty()) {
                mEdtTitle.setError("Title is mandatory.");
                return;
            }
            final String announceMsg = mEdtAnnouncement.getText().toString().trim();
            if (announceMsg.isEmpty()) {
                mEdtAnnouncement.setError("Announcement is mandatory.");
                return;
            }
            if (mEdtDate.getText().toString().isEmpty()) {
                mEdtDate.setError("Date is mandatory.");
                return;
            }
            // Show Progress Dialog
            mLoadingUtils.show();
            // The write target is the Realtime Database node "admin_announcements".
            DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("admin_announcements");
            Announcement announcement = new Announcement();

            announcement.setTitle(mEdtTitle.getText().toString().trim());
            announcement.setAnnouncement(announceMsg);
            announcement.setAnnouncementDate(mEdtDate.getText().toString().trim());
            // dateSent is the current UTC time formatted with the pattern "MM/dd/yyyy HH:mm:ss".
            // announcementDate keeps the text the picker put in the date field.
            announcement.setDateSent(Utils.getStringCurrentUTCDate_("MM/dd/yyyy HH:mm:ss"));
            announcement.setDayCareCode(dayCareCode);
            // The announcement targets one room by id; sendTo is stored as an empty string.
            announcement.setSendToRoom(roomId);
            announcement.setSendTo("");
            announcement.setCreatedById(teacherId);

            // push() creates a child with a generated key. The key is kept in this reference so
            // the success handler can pass it on as the announcement id.
            final DatabaseReference databaseReferenceNew = databaseReference.push();
            databaseReferenceNew.setValue(announcement)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // The notification is requested only after the write succeeds. It uses
                            // the message captured before the text field is cleared below.
                            callAnnouncementNotificationApi(roomId, teacherId,
                                    databaseReferenceNew.getKey(), announceMsg);
                            // These steps run only once the write has succeeded.
                            mLoadingUtils.hide();
                            mEdtAnnouncement.setText("");

                            // Pops two entries immediately, leaving both this screen and the one
                            // under it; skipped when getFragmentManager returns null.
                            if (getFragmentManager() != null) {
                                for (int i = 0; i < 2; i++) {
                                    getFragmentManager().popBackStackImmediate();
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception exception) {
                    mLoadingUtils.hide();
                    // Only a FirebaseFirestoreException with code value 7 opens the permission
                    // dialog. Any other error from this database write shows its message in an
                    // alert.
                    if (exception instanceof FirebaseFirestoreException
                            && ((FirebaseFirestoreException) exception).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                        return;
                    }
                    Utils.showAlert(getActivity(), "" + exception.getMessage());
                }
            });
        } catch (Exception e) {
            // Catches exceptions thrown while building or starting the write. Failures of the
            // write itself arrive in the failure listener above instead.
            mLoadingUtils.hide();
            AppLogger.logStackTrace(e, TAG, "insertAnnouncement");
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Casts the context to Activity, so this fragment can only attach to an Activity host.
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
        View view = inflater.inflate(R.layout.fragment_create_announcement, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Bind Butter knife
        ButterKnife.bind(this, view);

        mUserServices = new UserServicesImpl();

        // The teacher id and daycare code are read once here and captured by the create button's
        // listener for every later tap.
        final UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        final String teacherId = userSession.getLoggedUserData().getUserId();
        final String dayCareCode = userSession.getLoggedUserData().getDaycareCode();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        initActionBar();

        Bundle bundle = getArguments();
        if (bundle != null) {
            final String roomId = bundle.getString("bundle_key_room_id");
            mEdtDate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The picker receives the date field itself and the pattern "MMMM dd, yyyy"
                    // for the text it fills in.
                    DatePicker initDatePicker = new DatePicker(getActivity(), mEdtDate,
                            "MMMM dd, yyyy", true);
                    initDatePicker.show();
                }
            });
            mBtnCreate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        // Connectivity is checked only while attached to an activity. An offline
                        // tap shows an alert and writes nothing.
                        if (!ConnectivityReceiver.isConnected(getActivity())) {
                            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                            return;
                        }
                    }
                    insertAnnouncement(dayCareCode, roomId, teacherId);
                }
            });
        }
    }
}
