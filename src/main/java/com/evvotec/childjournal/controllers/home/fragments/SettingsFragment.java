/*
 * Builds the settings screen: per-device notification switches, a subscription block and a daycare
 * switcher, all filled from Firestore. onViewCreated hides controls by user type, attaches the
 * listeners and starts several independent asynchronous reads. These are the teacher record (which
 * may load the daycare name and center count), the notification document for this device token,
 * and, for owner-access users, the chain from daycare to subscription to active sale. Each switch
 * change rewrites the whole notification document from the current states of all three switches.
 * The subscription result and the sale are held in fields that the subscription text's click
 * handler reads later.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.ChildJournalSale;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.NotificationSettings;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class SettingsFragment extends Fragment {

    public static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Shown by the failure listeners when a Firestore error carries code value 7. It is built in
     * onViewCreated because its constructor takes the activity.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * The views below are bound by ButterKnife from fragment_settings. After onDestroyView unbinds
     * them they are null, which is why late Firestore callbacks check several of them before use.
     */
    @BindView(R.id.btn_log_out)
    Button mBtnSignOut;
    @BindView(R.id.switch_activities)
    Switch mSwitchActivities;
    @BindView(R.id.switch_announcements)
    Switch mSwitchAnnouncements;
    @BindView(R.id.switch_messages)
    Switch mSwitchMessages;
    @BindView(R.id.ll_switch_daycare)
    LinearLayout llSwitchDaycare;
    @BindView(R.id.btn_upgrade)
    Button mBtnUpgrade;
    @BindView(R.id.rl_subscription)
    RelativeLayout rlSubscription;
    @BindView(R.id.txt_class_name)
    TextView txtClassName;
    @BindView(R.id.rl_switch_daycare)
    RelativeLayout rlSwitchDaycare;
    @BindView(R.id.txt_subscription)
    TextView txtSubscription;
    @BindView(R.id.txt_lable)
    TextView txtLable;
    /**
     * Returned by the bind in onCreateView and released in onDestroyView.
     */
    Unbinder unbinder;
    /**
     * Set in onViewCreated to the Realtime Database node notification/<device token>.
     */
    private DatabaseReference mReference;
    /**
     * Taken from the application in onViewCreated. It supplies the logged-in user's data and the
     * device token that keys the notification document.
     */
    private UserSession mUserSession;
    /**
     * One loading indicator shared by every Firestore flow here. A hide from one callback can
     * therefore close a spinner that another flow opened.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Starts empty and is overwritten by saveToken's success callback with the token returned by
     * FirebaseInstanceId.
     */
    private String deviceToken = "";
    /**
     * The host activity, checked and cast in onAttach and cleared in onDetach. The subscription
     * click handler uses it to open PaymentUpgradeFragment.
     */
    OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Result of the latest subscription evaluation in subscriptonHit. The subscription click
     * handler reads it when tapped, not when the handler is attached.
     */
    boolean subsriptionCheck = false;

    /**
     * Last active sale loaded by getChildJournalSale. It stays null until that query returns a
     * document, and then the payment screen is opened without a bundle.
     */
    private ChildJournalSale childJournalSale = null;

    /**
     * Firestore document notification/<device token>, assigned in onViewCreated before
     * initializeSettings and the switch listeners use it.
     */
    private DocumentReference documentReference;



    public SettingsFragment() {
        // Required empty public constructor
    }

    /**
     * Throws a RuntimeException when the host does not implement OnFragmentInteraction, so later
     * onFragment calls can rely on a listener while the fragment is attached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to the container, since the fragment manager
        // adds it.
        View view = inflater.inflate(R.layout.fragment_settings, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * This method executes as soon as the view is inflated.
     *
     * @param view               the inflated view
     * @param savedInstanceState bundle parameter
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Reads the back stack depth first so the action bar shows either a back arrow or the
        // drawer toggle.
        initActionBar();
        mLoadingUtils = new LoadingUtils(getActivity());
        // Needs the activity, so it is created here rather than in the constructor.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // accountUserId is captured by the three switch listeners and initializeSettings, and is
        // written as the user id field of the notification document.
        String accountUserId = mUserSession.getLoggedUserData().getUserId();
        String userType = mUserSession.getLoggedUserData().getUserType();

        // Only users whose admin owner access equals R.string.yes, ignoring case, start the
        // daycare and subscription lookup. subscriptonHit makes the block visible again once its
        // query completes. Every other user has the subscription block hidden.
        if (mUserSession.getLoggedUserData() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
            getDayCareInfoForSubscription();
        } else {
            rlSubscription.setVisibility(View.GONE);
        }

        // Teachers lose the activities switch and the daycare switcher, and parents lose only the
        // daycare switcher. Any other type keeps both for now, though getDaycareCentersList may
        // still hide the switcher later.
        switch (userType) {
            case "teacher":
                mSwitchActivities.setVisibility(View.GONE);
                llSwitchDaycare.setVisibility(View.GONE);
                break;
            case "parent":
                llSwitchDaycare.setVisibility(View.GONE);
                break;
        }
        // The teacher collection is queried with the logged-in user's id whatever the user type.
        // For users with no teacher document, nothing changes.
        getTeacherData(mUserSession.getLoggedUserData().getUserId());
        // Both this node and the Firestore document are keyed by the device token, so settings are
        // stored per device rather than per account.
        mReference = FirebaseDatabase.getInstance().getReference("notification").child(mUserSession.getDeviceToken());

        documentReference = FirebaseFirestore.getInstance().collection("notification").document(mUserSession.getDeviceToken());

        // Runs after the user-type switch statement above because initializeSettings checks the
        // activities switch's visibility when deciding whether to write an activities default.
        initializeSettings(accountUserId);
        // set replaces the whole document, so the map carries all three flags: the changed one
        // from isChecked and the other two from the switches' current states. For example, turning
        // activities off while announcements is on and messages is off writes activities=false,
        // announcements=true, messages=false.
        mSwitchActivities.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> map = new HashMap<>();
                map.put(Constants.USER_ID_FB, accountUserId);
                map.put("device_token", mUserSession.getDeviceToken());
                map.put("activities", isChecked);
                map.put("announcements", mSwitchAnnouncements.isChecked());
                map.put("messages", mSwitchMessages.isChecked());

                // The completion callback is empty; only the failure path reacts.
                documentReference
                        .set(map)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Hides the shared loading indicator even though this toggle never showed
                        // it.
                        mLoadingUtils.hide();
                        // The exception is cast to FirebaseFirestoreException. Code value 7 opens
                        // the permission-denied dialog, and any other code shows the exception
                        // message in an alert. Every failure listener in this class routes errors
                        // the same way.
                        if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        } else {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                    }
                });
            }
        });


        // Same full-document write as the activities listener, with announcements taken from
        // isChecked.
        mSwitchAnnouncements.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> map = new HashMap<>();
                map.put(Constants.USER_ID_FB, accountUserId);
                map.put("device_token", mUserSession.getDeviceToken());
                map.put("announcements", isChecked);
                map.put("activities", mSwitchActivities.isChecked());
                map.put("messages", mSwitchMessages.isChecked());
                documentReference
                        .set(map)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        } else {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                    }
                });
            }
        });

        // Same full-document write, with messages taken from isChecked. Because initializeSettings
        // calls setChecked after these listeners are attached, loading stored values also fires a
        // listener whenever a switch's state actually changes, and that writes the document again.
        mSwitchMessages.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Map<String, Object> map = new HashMap<>();
                map.put(Constants.USER_ID_FB, accountUserId);
                map.put("device_token", mUserSession.getDeviceToken());
                map.put("messages", isChecked);
                map.put("activities", mSwitchActivities.isChecked());
                map.put("announcements", mSwitchAnnouncements.isChecked());
                documentReference
                        .set(map).addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        } else {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                    }
                });
            }
        });


        // Casts the host to HomeActivity to open its upgrade bottom sheet, so this fragment
        // assumes that host.
        mBtnUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
            }
        });

        // Asks for confirmation first. Cancel does nothing and OK runs the sign-out steps.
        mBtnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.do_you_want_to_signout), getString(R.string.sign_out),
                            getString(R.string.cancel_alert_text), new Alert.OnAlertClick() {
                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onOk() {
                            // The login-history update is started before signOut but is
                            // asynchronous, so signing out does not wait for it to finish.
                            loginHistoryTable(mUserSession.getLoggedUserData());
                            mUserSession.setChangePasswordFalse(false);
                            ((HomeActivity) getActivity()).signOut();
                        }
                    }).show();
                }
            }
        });

    }


    /**
     * Loads the notification settings of this device, creating default ones when none exist.
     *
     * @param accountUserId id of the logged in user
     */
    private void initializeSettings(String accountUserId) {
        // A document with no data counts as "no settings yet". Defaults are then written and the
        // switches turned on; otherwise the switches mirror the stored flags.
        documentReference
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // An unsuccessful read does nothing in this listener; the failure listener
                        // below shows the error.
                        if (task.isSuccessful()) {
                            if (task.getResult().getData() == null) {
                                // For a teacher the activities switch is hidden, so the defaults
                                // contain messages, announcements, the user id and device_token
                                // but no activities field.
                                Map<String, Object> map = new HashMap<>();
                                map.put("messages", true);
                                map.put(Constants.USER_ID_FB, accountUserId);
                                map.put("device_token", mUserSession.getDeviceToken());
                                if (mSwitchActivities.getVisibility() == View.VISIBLE) {
                                    map.put("activities", true);

                                }
                                map.put("announcements", true);
                                documentReference
                                        .set(map)
                                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                                            // This completion callback runs whether or not the
                                            // write succeeded, and it sets the switches to on in
                                            // either case.
                                            @Override
                                            public void onComplete(@NonNull Task<Void> task) {
                                                // The outer check on mSwitchActivities gates all
                                                // three updates, so nothing is set once the views
                                                // have been unbound.
                                                if (mSwitchActivities != null) {
                                                    if (mSwitchActivities.getVisibility() == View.VISIBLE) {
                                                        if (mSwitchActivities != null) {
                                                            mSwitchActivities.setChecked(true);
                                                        }

                                                    }
                                                    if (mSwitchAnnouncements != null) {
                                                        mSwitchAnnouncements.setChecked(true);
                                                    }
                                                    if (mSwitchMessages != null) {
                                                        mSwitchMessages.setChecked(true);
                                                    }
                                                }

                                            }
                                        }).addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        mLoadingUtils.hide();
                                        if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                                            Utils.showAlert(getActivity(), "" + e.getMessage());
                                        } else {
                                            alertDialogPermissionDeniedFragment.showAlert();
                                        }
                                    }
                                });
                            } else {

                                // NotificationSettings is built from the raw field map. Each
                                // switch is then set from its flag, skipping any view that has
                                // been unbound.
                                NotificationSettings notificationSettings = new NotificationSettings(task.getResult().getData());
                                if (mSwitchActivities != null) {
                                    mSwitchActivities.setChecked(notificationSettings.isActivities());
                                }
                                if (mSwitchAnnouncements != null) {
                                    mSwitchAnnouncements.setChecked(notificationSettings.isAnnouncements());
                                }
                                if (mSwitchMessages != null) {
                                    mSwitchMessages.setChecked(notificationSettings.isMessages());
                                }

                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });
    }


    /**
     * Loads the teacher record and enables daycare switching for admins with owner access.
     */
    private void getTeacherData(String teacherId) {

        // Skips the lookup when the fragment is no longer attached to an activity.
        if (getActivity() == null) {
            return;
        }
        // Shown here and hidden in both the success and error branches below, as well as in the
        // failure listener.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher")
                .document(teacherId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            DocumentSnapshot dataSnapshot = task.getResult();
                            // A missing teacher document leaves the screen as onViewCreated set it
                            // up.
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                User currentUser = new User(dataSnapshot.getData());
                                // Requires a role of subadmin or admin, ignoring case, and an
                                // admin owner access of "yes" from the teacher record. This
                                // differs from the session-based check in onViewCreated, which
                                // compares against R.string.yes. Passing the check loads the
                                // daycare name and center count and makes the daycare row open
                                // HomeActivity's multiple-daycare dialog.
                                if ((currentUser.getUserRole().equalsIgnoreCase("subadmin") || currentUser.getUserRole().equalsIgnoreCase("admin")) && currentUser.getAdminOwnerAccess() != null && currentUser.getAdminOwnerAccess().equalsIgnoreCase("yes")) {
                                    getDayCareInfo(mUserSession.getLoggedUserData().getDaycareCode());
                                    getDaycareCentersList(mUserSession.getLoggedUserData().getDaycareCodeForCenters());
                                    if (rlSwitchDaycare != null) {
                                        rlSwitchDaycare.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                ((HomeActivity) getActivity()).showMultipleDayCaresDialog(null, "", "", "", true);
                                            }
                                        });
                                    }

                                }

                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        } else {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                    }
                });
    }


    /**
     * This method is used to get the daycare details.
     *
     * @param daycareCode DaycareCode String
     */
    private void getDayCareInfo(String daycareCode) {
        // Looks up dayCare documents whose daycare_code matches and shows the first match's name
        // in txtClassName. An empty result leaves the text unchanged.
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", daycareCode).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // Returns early when no task is delivered. The success path does not touch the
                // loading indicator; only the failure listener hides it.
                if (task == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    if (task.getResult().size() > 0) {
                        DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);
                        DayCare dayCareData = new DayCare(documentSnapshot.getData());
                        if (dayCareData.getName() != null && txtClassName != null) {
                            txtClassName.setText(dayCareData.getName());
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        new Alert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });
    }


    /**
     * Shows the daycare switch only when more than one center belongs to the given code.
     *
     * @param daycareCodeForCenters code the centers are aliased to
     */
    private void getDaycareCentersList(String daycareCodeForCenters) {
        // Counts dayCare documents whose alias_of equals the given code to decide whether
        // switching daycares makes sense.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("alias_of", daycareCodeForCenters).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                // When no task is delivered, the switcher container is hidden first.
                if (task == null) {
                    llSwitchDaycare.setVisibility(View.GONE);
                }

                if (task.isSuccessful()) {
                    // Any returned result first hides the switcher, and the next check shows it
                    // again only when more than one center matches. For example, one center keeps
                    // it hidden, while three centers make it visible.
                    if (task.getResult() != null && llSwitchDaycare != null) {
                        llSwitchDaycare.setVisibility(View.GONE);
                    }
                    if (task.getResult().size() > 1 && llSwitchDaycare != null) {
                        llSwitchDaycare.setVisibility(View.VISIBLE);
                    }

                } else {
                    if (getActivity() != null) {
                        new Alert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                    }
                }
                // The indicator opened at the top of this method is closed after both the success
                // and error paths.
                mLoadingUtils.hide();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });

    }

    /**
     * Returns true and skips network work when the fragment has no activity. When
     * ConnectivityReceiver reports no connection it shows an alert and returns true; otherwise it
     * returns false.
     */
    private boolean internetNotAvailable() {
        if (getActivity() == null) {
            return true;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }
        return false;
    }


    /**
     * Marks the current login history entry as logged out.
     *
     * @param loggedUserData the logged in user
     */
    private void loginHistoryTable(User loggedUserData) {
        // The document id comes from the session. When it is null or empty and an activity exists,
        // an alert is shown and no update is made.
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("login_history");
        String ipAddress = Utils.getLocalIpAddress();
        String loginLogout = Utils.getLogInLogoutDateTime();
        String documentId = "";
        if (mUserSession.getLoginHistoryDocId() != null && !mUserSession.getLoginHistoryDocId().equals("")) {
            documentId = mUserSession.getLoginHistoryDocId();
        }
        if (documentId.equals("") && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            return;
        }
        // Marks the stored entry with the logout time from Utils and sets login_status to "0".
        collectionReference.document(documentId)
                .update("logout_time", loginLogout, "login_status", "0").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });

    }


    /**
     * Fetches the token generated by firebase into deviceToken.
     */
    private void saveToken() {

        // Reads the session again instead of using mUserSession, so it does not depend on
        // onViewCreated having run.
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        String userType = userSession.getLoggedUserData().getUserType();
        String userId = userSession.getLoggedUserData().getUserId();


        CollectionReference collectionReference;

        collectionReference = FirebaseFirestore.getInstance().collection("notification");
        DocumentReference documentReference = collectionReference.document(userSession.getDeviceToken());

        // Only the returned token is stored; this method writes nothing to Firestore.
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult instanceIdResult) {

                deviceToken = instanceIdResult.getToken();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });
    }

    /**
     * Shown when the daycare is already subscribed, directing the user to manage the subscription
     * outside the app.
     */
    private void showUpgradeAlert() {
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.to_upgrade_downgrade_cancel_your_subscription_login_to_login_mychildjournal_com_from_your_laptop)).show();
        }

    }




    /**
     * This method is used to get the daycare details for subscription plan.
     */
    public void getDayCareInfoForSubscription() {
        // Starts the chain from daycare to subscription to active sale. The indicator shown here
        // is hidden by getChildJournalSale, by the error branch below or by a failure listener.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Each matching daycare document triggers its own subscriptonHit query. With
                // several matches, the last completed query decides the shown state.
                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        DayCare dayCareData = new DayCare(documentSnapshot.getData());
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        Calendar currentYear = Calendar.getInstance();
                        subscriptonHit(dayCareData);
                    }
                } else {
                    mLoadingUtils.hide();
                    // The alert only appears when the query succeeded but found no daycare. A
                    // failed task is left to the failure listener.
                    if (getActivity() != null && task.isSuccessful()) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });
    }


    /**
     * This method is used to initialize the action bar
     */
    private void initActionBar() {
        // With more than one back stack entry, the left button pops the stack. At the root, it
        // opens the HomeActivity drawer instead. The right button is disabled in both cases.
        if(getActivity()!=null) {
            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (backStackCount > 1) {
                Utils.actionbarImplement(getActivity(), "Settings", 0, "", R.drawable.back, "", R.drawable.next);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Settings", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so the fragment holds no reference to a detached activity.
        mOnFragmentInteraction = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views, which is why later Firestore callbacks check them
        // before use.
        unbinder.unbind();
    }


    /**
     * This method is used to get the subscription details of the daycare to update the subscribe button text.
     *
     * @param dayCareData dayCare data
     */
    public void subscriptonHit(DayCare dayCareData) {
        // Missing daycare data or an empty alias is logged and reported in an alert. The
        // subscription query itself uses the daycare's alias, not its own code.
        if (dayCareData == null || dayCareData.getAliseOf() == null || dayCareData.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "dayCare data is NULL.");
            }
        }
        FirebaseFirestore.getInstance().collection("subscription")
                .whereEqualTo("daycare_code", dayCareData.getAliseOf()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A non-empty result sets subsriptionCheck from each document in turn, so the last
                // document decides. No match, or a failed task, sets it to false.
                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        Subscription subscriptionData = new Subscription(documentSnapshot.getData());
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        String currentDate = Utils.StringgetCurrentDate();
                        // An empty current date returns before any view is updated, leaving the
                        // block as it was.
                        if (currentDate != null && !currentDate.equals("")) {
                            Date date = Utils.convertStringTodate(currentDate);
                            Date dateExpirePayment = Utils.convertStringTodate(subscriptionData.getDateNextPayment());
                            // Subscribed means the status equals "active", the subscription is not
                            // cancelled and the next payment date is strictly after today. For
                            // example, an active, uncancelled plan whose next payment is tomorrow
                            // counts as subscribed, while one whose next payment was yesterday
                            // does not.
                            if (subscriptionData.getStatus() != null && !subscriptionData.getStatus().equals("") && subscriptionData.getStatus().equals("active") && !subscriptionData.isCancelStatus() && dateExpirePayment != null && date != null && dateExpirePayment.after(date)) {
                                setSubsriptionCheck(true);
                            } else {
                                setSubsriptionCheck(false);
                            }
                        } else {
                            return;
                        }
                    }
                } else {
                    setSubsriptionCheck(false);
                }

                // The views are updated only while they are still bound. The sale lookup starts
                // here, so childJournalSale may still be null if the text is tapped before that
                // query returns.
                if (rlSubscription != null && txtSubscription != null) {
                    getChildJournalSale();
                    rlSubscription.setVisibility(View.VISIBLE);
                    if (isSubsriptionCheck()) {
                        txtSubscription.setText("Subscribed");
                    } else {
                        rlSubscription.setVisibility(View.VISIBLE);
                        // Unsubscribed daycares show the trial end date converted from the
                        // daycare's trial period end millis, with the text "Subscribe Now".
                        txtLable.setText("Trial period expires on\n " + Utils.convertMillisToLocalDateSecond(dayCareData.getTrialPeriodEndDateMillis()));
                        txtSubscription.setText("Subscribe Now");
                    }
                    txtSubscription.setPaintFlags(txtSubscription.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    txtSubscription.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // A subscribed daycare gets the upgrade alert. Otherwise, users with
                            // owner access matching R.string.yes are sent to
                            // PaymentUpgradeFragment, with the sale in the bundle when one is
                            // loaded and with a null bundle when not.
                            if (isSubsriptionCheck()) {
                                showUpgradeAlert();
                            } else
                            if (mUserSession != null && mUserSession.getLoggedUserData().getAdminOwnerAccess() != null && mUserSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
                                Bundle bundle = new Bundle();
                                if (childJournalSale != null) {
                                    bundle.putSerializable("child_journal_sale", childJournalSale);
                                    mOnFragmentInteraction.onFragment(bundle, PaymentUpgradeFragment.TAG);
                                } else {
                                    mOnFragmentInteraction.onFragment(null, PaymentUpgradeFragment.TAG);
                                }

                            }
                        }
                    });

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });
    }

    public boolean isSubsriptionCheck() {
        return subsriptionCheck;
    }

    public void setSubsriptionCheck(boolean subsriptionCheck) {
        this.subsriptionCheck = subsriptionCheck;
    }

    /**
     * Clears the previous sale before querying so a stale one is not sent to the payment screen.
     * Hiding the indicator here ends the spinner opened by getDayCareInfoForSubscription.
     */
    public void getChildJournalSale() {
        childJournalSale = null;
        FirebaseFirestore.getInstance().collection("childjournal_sale")
                .whereEqualTo(Constants.STATUS, "active").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    // Each active sale document overwrites childJournalSale, so the last one
                    // returned is kept.
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {

                        childJournalSale = new ChildJournalSale(documentSnapshot.getData());
                        if (childJournalSale != null) {
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            if (childJournalSale != null && childJournalSale.getSaleBadgeImage() != null) {
                                if (!childJournalSale.getSaleBadgeImage().equals("")) {
                                }

                            }
                        }

                    }
                } else {
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() != 7) {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                } else {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
            }
        });


    }


}
