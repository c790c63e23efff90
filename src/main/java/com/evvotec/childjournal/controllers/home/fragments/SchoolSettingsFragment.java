/*
 * Shows a daycare's attendance settings as five switches, loads their current values from
 * Firestore, and writes them back when the update button is pressed. onViewCreated reads the user
 * id, user type and daycare code from the application session. It then starts getDayCareInfo,
 * which queries the "dayCare" collection by daycare code, keeps the matched document as dayCare
 * and sets only the switches whose fields exist in it. Saving writes all five switch states to the
 * document named by dayCare's id, so it does nothing until that load has filled dayCare. The first
 * tap on the QR switch may also ask the school service to generate a QR code, and the fragment
 * stays registered on the shared event bus from onCreate to onDestroy.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class SchoolSettingsFragment extends Fragment {

    /**
     * Log tag, used by the debug line in getDayCareInfo.
     */
    public static final String TAG = SchoolSettingsFragment.class.getSimpleName();
    private Bus mBus;
    private AuthToken mAuthToken;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private RestServices mRestServices;
    private Gson mGson;
    private String mUserId;
    /**
     * Stays empty until onViewCreated copies the user type from the session.
     */
    private String mUserType = "";
    private UserSession userSession;
    private ManageSchoolServicesImpl manageSchoolServices;
    AesCbc mAesCbc;
    /**
     * Markers that getDayCareInfo copies into a local string when the matching document field is
     * present; only whether that local is non-empty is tested.
     */
    static String SIGNATURE_EXSISTS = "SIGNATURE_EXSISTS";
    static String KIOSK_EXSISTS = "KIOSK_EXSISTS";
    static String QRCODE_EXSISTS = "QRCODE_EXSISTS";
    static String CHECKINFORM_EXSISTS = "CHECKIN_EXSISTS";
    static String CHECKINLOCK_EXSISTS = "CHECKINLOCK_EXSISTS";
    /**
     * Set on the first click of the QR switch, so generateQRCode can run at most once per fragment
     * instance.
     */
    boolean qr_code_flag = false;

    /**
     * Bound in onViewCreated; the checked states of these five switches are exactly what
     * updateSchoolProfileNew writes.
     */
    @BindView(R.id.switch_kiosk_pin)
    Switch switch_kiosk_pin;
    @BindView(R.id.switch_qr_code)
    Switch switch_qr_code;
    @BindView(R.id.switch_signature)
    Switch switchSignature;
    @BindView(R.id.switch_checkin_form)
    Switch switch_checkin_form;
    @BindView(R.id.switch_lock)
    Switch switch_lock;
    @BindView(R.id.btn_update_schools_settings)
    Button btn_update_schools_settings;
    @BindView(R.id.card_checkin_form)
    CardView card_checkin_form;

    /**
     * Filter value for the Firestore query, copied from the session.
     */
    private String daycareCode = "";
    /**
     * Null until the Firestore query returns a document; both QR generation and saving are gated
     * on it.
     */
    private DayCare dayCare = null;

    /**
     * Shown by both Firestore failure listeners when the error code is PERMISSION_DENIED.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loader, and the host must implement
        // OnFragmentInteraction or attaching fails with a RuntimeException.
        mLoadingUtils = new LoadingUtils((Activity) context);

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy keeps one bus registration for the
        // fragment's whole lifetime.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_school_settings, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before any switch or the card is touched below.
        ButterKnife.bind(this, view);
        manageSchoolServices = new ManageSchoolServicesImpl();

        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Requires a session that holds logged user data, since its fields are read without
        // checks.
        mUserId = userSession.getLoggedUserData().getUserId();
        daycareCode = userSession.getLoggedUserData().getDaycareCode();
        mAesCbc = new AesCbc();
        mUserType = userSession.getLoggedUserData().getUserType();
        mAuthToken = new AuthToken(userSession);

        // The check-in form card is hidden, but its switch is still read and written on save.
        card_checkin_form.setVisibility(View.GONE);
        // The load is asynchronous, so the switches show their layout defaults until it completes.
        getDayCareInfo(daycareCode);

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Locks the end drawer closed through HomeActivity's static drawer, so the host must have
        // set that drawer up.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        initActionBar();
        // The kiosk switch has no click behaviour; its state only matters when saving.
        switch_kiosk_pin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Example: the first tap after the load, with no QR url, generates a code; a second tap
        // finds the flag set and skips. A tap before the load finishes also sets the flag, so
        // later taps never generate.
        switch_qr_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Generate a QR code only once, and only if the daycare has none yet
                if(dayCare != null && dayCare.getQr_url() == null && !qr_code_flag) {
                    generateQRCode();
                }
                qr_code_flag = true;
            }
        });
    }

    /**
     * Sends user_id and daycare_code to the school service. When offline it alerts and returns
     * before the loader is shown. A failed response shows its message, and success only hides the
     * loader without reloading dayCare.
     */
    private void generateQRCode() {
        // Reads the session afresh into a local that shadows the field.
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        Map<String, String> map = new HashMap<>();
        map.put("user_id", userSession.getLoggedUserData().getUserId());
        map.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        mLoadingUtils.show();
        Log.e("QRDATA", ">> \n" + map.toString());
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        manageSchoolServices.generateQRCode(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String msg = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(), msg);

                } else {
                    mLoadingUtils.hide();

                }
            }
        }, map);
    }

    /**
     * Loads the daycare document matching the code and applies its settings to the switches, or
     * shows an alert on failure.
     */
    private void getDayCareInfo(String daycareCode) {
        // Returns when detached, because the loader and the alerts need an activity.
        if (getActivity() == null) {
            return;
        }

        mLoadingUtils.show();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        // Queries by field because only the code is known, so the result may hold zero, one or
        // several documents.
        mFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", daycareCode)
                .get()

                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {

                            // Each document replaces dayCare and reapplies the switches, so with
                            // several matches the last one wins, and with none dayCare stays null
                            // and saving does nothing.
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                String KIOSK_MODE = "";
                                String QrCode = "";
                                String SIGNATURE_MODE = "";
                                String CHECKIN = "";
                                String CHECKINLOCK = "";
                                // Example: if kiosk_mode is absent, KIOSK_MODE stays empty and the
                                // kiosk switch keeps its layout default rather than whatever
                                // getKioskEnable reports.
                                if (document.getData().get("kiosk_mode") != null) {
                                    KIOSK_MODE = KIOSK_EXSISTS;
                                }
                                if (document.getData().get("qr_mode") != null) {
                                    QrCode = QRCODE_EXSISTS;
                                }
                                if (document.getData().get("signature_enable") != null) {
                                    SIGNATURE_MODE = SIGNATURE_EXSISTS;
                                }
                                if (document.getData().get("checkin_form") != null) {
                                    CHECKIN = CHECKINFORM_EXSISTS;
                                }
                                if (document.getData().get("checkin_lock") != null) {
                                    CHECKINLOCK = CHECKINLOCK_EXSISTS;
                                }
                                dayCare = new DayCare(document.getData());

                                if (dayCare != null) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                    // Only apply settings whose fields exist in the document
                                    if (KIOSK_MODE != null && !KIOSK_MODE.equalsIgnoreCase(""))
                                        switch_kiosk_pin.setChecked(dayCare.getKioskEnable());
                                    if (QrCode != null && !QrCode.equalsIgnoreCase(""))
                                        switch_qr_code.setChecked(dayCare.getQrcodeEnable());
                                    if (switchSignature != null && !SIGNATURE_MODE.equalsIgnoreCase(""))
                                        switchSignature.setChecked(dayCare.getSignatureEnable());
                                    if (CHECKIN != null && !CHECKIN.equalsIgnoreCase(""))
                                        switch_checkin_form.setChecked(dayCare.getCheckinformEnable());
                                    if (CHECKINLOCK != null && !CHECKINLOCK.equalsIgnoreCase(""))
                                        switch_lock.setChecked(dayCare.getLockEnable());
                                }
                            }
                        } else {
                            // Runs when the query task completes without success.
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                        }
                    }

                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Permission-denied errors get the dedicated dialog; any other failure
                        // shows its message text.
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Wired to the update button. It stops with an alert while offline, otherwise it saves.
     */
    @OnClick(R.id.btn_update_schools_settings)
    void home() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        updateSchoolProfileNew();
    }

    /**
     * With more than one back-stack entry the left action shows a back icon that pops the stack;
     * otherwise it shows the toggle icon and opens the drawer. The right action is disabled in
     * both cases.
     */
    private void initActionBar() {
        if (getActivity() != null)
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "School Settings", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
    }

    /**
     * The bundle is stored as the fragment's arguments; nothing in this fragment reads them.
     */
    public static SchoolSettingsFragment newInstance(Bundle bundle) {
        SchoolSettingsFragment fragmennt = new SchoolSettingsFragment();
        fragmennt.setArguments(bundle);
        return fragmennt;
    }


    private void showNeedLoginAlert() {
        if (getActivity() != null)
            new Alert(getActivity(), getString(R.string.login_again)).show();
    }

    /**
     * Returns silently if the load has not finished or the document has no id. Otherwise it writes
     * kiosk_mode, qr_mode, checkin_form, checkin_lock and signature_enable from the switches in
     * one update, which Firestore rejects if the document does not exist.
     */
    private void updateSchoolProfileNew() {
        if (dayCare == null || dayCare.getDaycareId() == null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        DocumentReference daycareRef = mFirestore.collection("dayCare").document(dayCare.getDaycareId());
        daycareRef
                .update("kiosk_mode",switch_kiosk_pin.isChecked(),
                        "qr_mode",switch_qr_code.isChecked(),
                        "checkin_form",switch_checkin_form.isChecked(),
                        "checkin_lock",switch_lock.isChecked(),
                        "signature_enable",switchSignature.isChecked())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mLoadingUtils.hide();
                        // The confirmation is shown only while the fragment is still attached.
                        if (getActivity() != null)
                            Utils.showAlert(getActivity(), getActivity().getString(R.string.profile_saved));

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Same failure handling as the load: the permission dialog or the error
                        // message.
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }


}
