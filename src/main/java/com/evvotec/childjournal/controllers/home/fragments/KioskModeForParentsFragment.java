/*
 * Runs the kiosk screen where a parent or an emergency pickup person starts a child check-in or
 * check-out. When the view is created, the fragment reads the logged-in user's daycare code from
 * the session and queries the Firestore "dayCare" collection twice: once to set up the action bar
 * and once to show the daycare name. Each button records its action on HomeActivity.fromButton and
 * calls verifyParentCode. That method picks a query by the length of the session's code, gathers
 * student ids from the matching active parents and hands them to HomeActivity, which then opens
 * SelectChildrenForActivityFragment. The view fields are usable only between onCreateView and
 * onDestroyView, so the asynchronous callbacks check them for null.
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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host must implement OnFragmentInteraction, and the click handlers and lookup callbacks cast
 * it to HomeActivity.
 */
public class KioskModeForParentsFragment extends Fragment {

    public static final String TAG = KioskModeForParentsFragment.class.getSimpleName();
    /**
     * These views are injected by ButterKnife in onCreateView and reset to null by the unbinder in
     * onDestroyView, so Firestore callbacks that finish after that see null.
     */
    @BindView(R.id.txt_daycare_name) TextView txtDaycareName;
    @BindView(R.id.ll_buttons_check_in) LinearLayout llButtonsCheckIn;
    @BindView(R.id.btn_check_in) Button btnCheckIn;
    @BindView(R.id.btn_check_out) Button btnCheckOut;
    /**
     * Hidden in onViewCreated when the arguments carry "ShowSegment" equal to "No".
     */
    @BindView(R.id.checkSegmentedButtonGroup) SegmentedButtonGroup checkSegmentedButtonGroup;

    private Bus mBus;
    private ToggleButton mToggleButton;
    private String message = "";

    private LoadingUtils mLoadingUtils;

    private OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Set only by getDayCareInfoShowSignaturePad, where each matching document overwrites it, so
     * after several matches it holds the last one.
     */
    private DayCare dayCare;


    private UserServices mUserServices;
    private AesCbc mAesCbc;

    private AlertDialogHandler mAlertDialogHandler;

    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    /**
     * mTeacherId is filled from the logged-in user's id in onViewCreated.
     */
    private String mTeacherId="", mSelectedItemPeePotty = "";

    /**
     * Realtime Database references to the "studActivityRef" and "studTeachActivityRef" nodes,
     * created in onViewCreated.
     */
    DatabaseReference mStudActivityRef, mStudTeachRef;
    Calendar calendar = Calendar.getInstance();
    /**
     * Shown by every Firestore failure listener here when the failure's status value is 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    private UserSession mUserSession;

    /**
     * Returned by ButterKnife.bind and released in onDestroyView.
     */
    Unbinder unbinder;

    /**
     * The code lookup stores its code type through HomeActivity.setCodeType, not in this field.
     */
    public String codeType = "";

    // Required empty public constructor
    public KioskModeForParentsFragment() {
    }

    /**
     * The bundle becomes the fragment arguments, which onViewCreated reads for the "ShowSegment"
     * flag.
     */
    public static KioskModeForParentsFragment newInstance(
                                                    Bundle args) {
        KioskModeForParentsFragment fragment = new KioskModeForParentsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Builds the loading and dialog helpers on the host activity's fragment manager before
     * checking the host type, so a host without OnFragmentInteraction still fails with a
     * RuntimeException afterwards.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity because LoadingUtils is built from an activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());

        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());


        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    /**
     * Registration on the shared Otto bus happens once per fragment instance and is paired with
     * unregister in onDestroy, not with the view lifecycle.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set up the Bus
        mBus = MyApplication.getBus();
        mBus.register(this);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view=inflater.inflate(R.layout.fragment_kiosk_mode, container, false);
        unbinder= ButterKnife.bind(this,view);
        // fromButton is written before the lookup starts because the asynchronous callback reads
        // it later to choose the page index: 0 for check-in and 1 for check-out.
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ((HomeActivity)getActivity()).fromButton = "checkIn"; verifyParentCode(); }
        });
        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) { ((HomeActivity)getActivity()).fromButton = "checkOut"; verifyParentCode(); }
        });
        return view;
    }

    /**
     * Unbinding nulls the bound views, and clearing the field stops a second unbind, which would
     * throw "Bindings already cleared."
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);

    }

    /**
     * Only passes through to the superclass.
     */
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters here: mUserSession has to be assigned before getDayCareInfoShowSignaturePad
     * and getDayCareInfo run, because both read the logged-in user's daycare code.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);
        // Services and database references are recreated each time the view is created.
        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();

        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mTeacherId=mUserSession.getLoggedUserData().getUserId();

        // Starts the daycare lookup that builds the action bar; it returns at once if the session
        // has no user or no daycare code.
        getDayCareInfoShowSignaturePad();

        Bundle bundle = getArguments();
        if (bundle!=null){
            // Any other "ShowSegment" value leaves the segmented group visible.
            if (getArguments().getString("ShowSegment").equals("No")){
                checkSegmentedButtonGroup.setVisibility(View.GONE);
            }
        }

        // The name lookup runs only for a daycare code that is neither null nor empty; otherwise
        // the name text keeps its layout value.
        if (mUserSession.getLoggedUserData().getDaycareCode()!=null && !mUserSession.getLoggedUserData().getDaycareCode().equals("")){
            getDayCareInfo(mUserSession.getLoggedUserData().getDaycareCode());
        }
    }


    /*** Getting Daycare Info ***/
    private void getDayCareInfo(String dayCareCode){
        // Queries the daycare documents whose daycare_code matches and shows the name on screen.
        // Returns before showing the loader when detached, since both the loader and the alerts
        // need an activity.
        if(getActivity()==null){
            return;
        }
        // The loader is hidden again in both the completion and the failure listener.
        mLoadingUtils.show();

        FirebaseFirestore firestoreDB = FirebaseFirestore.getInstance();
        firestoreDB.collection("dayCare")
                .whereEqualTo("daycare_code",dayCareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if(task==null){
                            return;
                        }if(task.isSuccessful()) {

                            if(task.getResult()==null){
                                return;
                            }

                            // Every matching document is processed in turn, so with several
                            // matches the last one's name stays on screen, and with none the text
                            // is left unchanged.
                            Iterator<DocumentSnapshot> dataSnapshot = task.getResult().getDocuments().iterator();

                            while (dataSnapshot.hasNext()) {
                                // This local dayCare hides the field of the same name, so this
                                // lookup never updates the field.
                                DayCare dayCare = new DayCare(dataSnapshot.next().getData());
                                AppLogger.Logger.debug(TAG,"dataSnapshot: "+ task.toString());

                                // The bound view may already be null if the view was destroyed
                                // before the query finished.
                                if(txtDaycareName!=null) {

                                    if (dayCare.getName() != null) {
                                        txtDaycareName.setText(dayCare.getName());

                                    } else {
                                        txtDaycareName.setText("");
                                    }
                                }
                            }

                        }else{
                            mLoadingUtils.hide();
                            if(txtDaycareName!=null){
                                txtDaycareName.setText("");
                            }
                            // Failures are reported by the failure listener.
                            if(getActivity()!=null && task.getException()==null) {
                                // A generic alert appears only when the task failed without an
                                // exception.
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if(txtDaycareName!=null){
                            txtDaycareName.setText("");
                        }
                        // Status value 7 opens the permission-denied dialog; any other failure
                        // shows the exception message, and the "" concatenation turns a null
                        // message into the text "null".
                        if(((FirebaseFirestoreException)e).getCode().value()==7){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else{
                            Utils.showAlert(getActivity(),""+e.getMessage());
                        }
                    }
                });
    }



    /*** Getting Daycare Info and setting up the action bar ***/
    private void getDayCareInfoShowSignaturePad(){

        // Looks up the same daycare documents as getDayCareInfo but stores each one in the dayCare
        // field and rebuilds the action bar for it. With zero matches neither the action bar nor
        // any alert is shown, and with two matches initActionBar runs twice.
        if(mUserSession.getLoggedUserData()==null){
            return;
        }
        if(mUserSession.getLoggedUserData().getDaycareCode()==null){
            return;
        }
        FirebaseFirestore firestoreDB = FirebaseFirestore.getInstance();
        firestoreDB.collection("dayCare")
                .whereEqualTo("daycare_code",mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // An unsuccessful task shows a generic alert through Alert rather than
                        // Utils.showAlert.
                        if(task.isSuccessful()) {

                            Iterator<DocumentSnapshot> dataSnapshot = task.getResult().getDocuments().iterator();

                            while (dataSnapshot.hasNext()) {
                                dayCare = new DayCare(dataSnapshot.next().getData());
                                if (dayCare!=null) {
                                    initActionBar();

                                    AppLogger.Logger.debug(TAG,"dataSnapshot: "+ task.toString());
                                    mLoadingUtils.hide();
                                } else {
                                    mLoadingUtils.hide();
                                    new Alert(getActivity(),getString(R.string.something_went_wrong));
                                }
                            }
                        }else{
                            mLoadingUtils.hide();
                            new Alert(getActivity(),getString(R.string.something_went_wrong));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Same split as in getDayCareInfo: status value 7 opens the
                        // permission-denied dialog, and anything else shows the message.
                        if(((FirebaseFirestoreException)e).getCode().value()==7){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else{
                            Utils.showAlert(getActivity(),""+e.getMessage());
                        }
                    }
                });
    }


    /**
     * Builds the "KIOSK Mode" action bar based on how deep the fragment back stack is.
     */
    private void initActionBar(){
        if(getActivity()==null){
            return;
        }

        // Example: with a count of 2 the bar shows a back icon and both sides pop; with a count of
        // 1 it shows the drawer toggle icon.
        int fragmentStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentStackCount > 1) {
            Utils.actionbarImplement(getActivity(), "KIOSK Mode", 0, "", R.drawable.back, "", 0);
            // relRight and relLeft are static views held by Utils; each call replaces their
            // earlier click listeners.
            Utils.relRight.setEnabled(true);
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // Besides popping, the left side tells HomeActivity to restart its kiosk flow with an
            // empty argument.
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    ((HomeActivity) getActivity()).newKoskFlow("");
                }
            });
        } else {

            Utils.actionbarImplement(getActivity(), "KIOSK Mode",0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(true);
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            // At the root of the stack the left side opens the navigation drawer held statically
            // on HomeActivity.
            Utils.relLeft.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                        }
                    });
        }
    }

    /**
     * Returns true and shows the offline alert only when a context exists and ConnectivityReceiver
     * reports no connection; with no context it returns false and the lookup goes ahead.
     */
    private boolean internetNotAvailable(){
        if(getContext()!=null && !ConnectivityReceiver.isConnected(getContext())){
            new Alert(getContext(),getContext().getString(R.string.txt_not_work_offline_mode)).show();
            return true;
        }
        return false;
    }



    /**
     * Nothing is typed on this screen: the code comes from the session user's parent check code,
     * and its length decides the query, so 4 characters search parent_check_code and 5 search
     * emergency_pick_person_code.
     */
    private void verifyParentCode(){

        if (internetNotAvailable()) {
            return;
        }

         // The daycare code limits the match to parents of the same daycare.
         String code = mUserSession.getLoggedUserData().getParentCheckCode();
         String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();

        FirebaseFirestore firestoreDB = FirebaseFirestore.getInstance();
        Query firestoreQuery = firestoreDB.collection("parents");


        /***4 Digit Parent Code***/
        if(code.length()==4) {

            ((HomeActivity) getActivity()).setCodeType("parent");

        // All three equality filters must match, so inactive parents or parents from another
        // daycare are never returned.
        firestoreQuery.whereEqualTo ("login_status", "Active")
                .whereEqualTo("parent_check_code", code)
                .whereEqualTo("daycare_code", dayCareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Results that arrive after the fragment is detached are dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {

                            ArrayList<String> keysList = new ArrayList<>();
                            Parent parent = new Parent();

                            // Student keys from every matching parent are appended without
                            // removing duplicates. Example: parent A with {s1, s2} and parent B
                            // with {s2} give [s1, s2, s2], and parent ends up as B, the last
                            // document.
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                parent = new Parent(dataSnapshot.getData());

                                for (String key : parent.getStudent().keySet()) {
                                    keysList.add(key);
                                }
                            }
                            /***Clear list**/
                            Log.e("KIDSDATA", keysList.toString());
                            ((HomeActivity) getActivity()).clearStudentsIdList();
                            // The previous selection is cleared before this check, so a code with
                            // no students also leaves HomeActivity's list empty and only shows
                            // code_not_found.
                            if (keysList.size() > 0) {
                                ((HomeActivity) getActivity()).setParentOutSideSignInSignOut(parent);
                                ((HomeActivity) getActivity()).getmStudentIdsList().clear();
                                ((HomeActivity) getActivity()).setmStudentIdsList(keysList);

                                // Values of fromButton other than "checkIn" and "checkOut" open no
                                // page.
                                if (((HomeActivity) getActivity()) != null && !((HomeActivity) getActivity()).equals("")) {
                                    if (((HomeActivity) getActivity()).fromButton.equals("checkIn"))
                                        ((HomeActivity) getActivity()).onFragment(0, SelectChildrenForActivityFragment.TAG);
                                    if (((HomeActivity) getActivity()).fromButton.equals("checkOut"))
                                        ((HomeActivity) getActivity()).onFragment(1, SelectChildrenForActivityFragment.TAG);
                                }
                            } else {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.code_not_found));

                            }
                        } else {
                            // Any unsuccessful task is reported as code_not_found, whatever its
                            // cause.
                            Utils.showAlert(getActivity(), getActivity().getString(R.string.code_not_found));
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Same status-value split as the daycare lookups: 7 opens the
                        // permission-denied dialog, and others show the message.
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
        }


        /***5 Digit Pick Person Code***/
        else  if(code.length()==5) {

            ((HomeActivity) getActivity()).setCodeType("emergency");

            // Same flow as the parent branch, but it matches the emergency pickup person code and
            // marks the code type "emergency" on HomeActivity.
            firestoreQuery.whereEqualTo ("login_status", "Active")
                    .whereEqualTo("emergency_pick_person_code", code)
                    .whereEqualTo("daycare_code", dayCareCode)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {

                                ArrayList<String> keysList = new ArrayList<>();
                                Parent parent = new Parent();

                                // As in the parent branch, keys from all matches are merged, and
                                // the last document becomes the parent handed to HomeActivity.
                                for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                    parent = new Parent(dataSnapshot.getData());

                                    for (String key : parent.getStudent().keySet()) {
                                        keysList.add(key);
                                    }
                                }
                                /***Clear list**/
                                ((HomeActivity) getActivity()).clearStudentsIdList();
                                if (keysList.size() > 0) {
                                    ((HomeActivity) getActivity()).setParentOutSideSignInSignOut(parent);
                                    ((HomeActivity) getActivity()).getmStudentIdsList().clear();
                                    ((HomeActivity) getActivity()).setmStudentIdsList(keysList);

                                    // fromButton chooses the page: 0 for check-in and 1 for
                                    // check-out.
                                    if (((HomeActivity) getActivity()) != null && !((HomeActivity) getActivity()).equals("")) {
                                        if (((HomeActivity) getActivity()).fromButton.equals("checkIn"))
                                            ((HomeActivity) getActivity()).onFragment(0, SelectChildrenForActivityFragment.TAG);
                                        if (((HomeActivity) getActivity()).fromButton.equals("checkOut"))
                                            ((HomeActivity) getActivity()).onFragment(1, SelectChildrenForActivityFragment.TAG);
                                    }
                                } else {
                                    Utils.showAlert(getActivity(), getActivity().getString(R.string.code_not_found));

                                }
                            } else {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.code_not_found));
                            }
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            // Failures are split the same way as in the parent branch.
                            if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            } else {
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        }
                    });
        }else{
            // Any other length, for example a 6-character or empty code, ends with this alert and
            // no query.
            Utils.showAlert(getActivity(), "Wrong  code");

        }
    }

    /**
     * Accessors for codeType; the lookups above go through HomeActivity instead.
     */
    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }
}
