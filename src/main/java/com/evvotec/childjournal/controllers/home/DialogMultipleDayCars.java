/*
 * Shows a dialog listing the daycare centers whose alias_of field equals a code, lets the user
 * pick one, and then either logs the user in with that center or changes the center of the user
 * already logged in. onCreate binds the views and takes the code from the supplied user document,
 * or from the session's logged-in user when the document is null. It then builds the adapter and
 * starts a Firestore query, whose callback fills the shared dayCareArrayList and refreshes the
 * adapter. onClick reads the adapter's selected position against that same list. proceed turns the
 * user document into a User, stores it in the session and opens the home, edit-profile or
 * change-password screen.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.MultipleDaycaresAdapter;
import com.evvotec.childjournal.controllers.login.activities.ChangePasswordActivity;
import com.evvotec.childjournal.controllers.login.activities.EditProfileActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;

public class DialogMultipleDayCars extends Dialog implements View.OnClickListener {
    private static final String TAG = DialogMultipleDayCars.class.getName();
    /**
     * Used for alerts and for every screen change started from this dialog.
     */
    public Activity mActivity;
    public Dialog d;
    public Button btnSubmit;
    ImageView imgCross;
    EditText edtMssage;

    private LoadingUtils mLoadingUtils;
    private RecyclerView rvCategoryList;

private MultipleDaycaresAdapter multipleDaycaresAdapter;

    private AesCbc mAesCbc;
    private UserServices mUserServices;
    private User user;

    /**
     * mUserSession is assigned only in onCreate, while userSession is assigned in the constructor.
     * Code paths that read mUserSession therefore need onCreate to have run.
     */
    UserSession mUserSession;
    private UserSession userSession;

    private String STUDENT_DATA = "studentData";

    CollectionReference collection = FirebaseFirestore.getInstance().collection("messages");

    /**
     * The value matched against each center's alias_of field in the query.
     */
    private String dayCareCodeForCenter;

    private ArrayList<Parent> mParentArrayList = new ArrayList<>();
    private ArrayList<Student> mInvoiceStatusList = new ArrayList<>();
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();

    /**
     * May be null. In that case the center code comes from the session, and proceed does nothing.
     */
    private final DocumentSnapshot dataSnapshot;
    private final String mUserType;
    private final String uid;
    private final String userIdToken;
    /**
     * When true, submit only switches the center of the logged-in user and the cross button just
     * dismisses. When false, both go through proceed's login flow.
     */
    private final boolean insideCheck;
    /**
     * Set by the submit button just before proceed(true) reads its code.
     */
    private DayCare selecetedDayCare;


    public DialogMultipleDayCars(Activity a, DocumentSnapshot dataSnapshot, String userType, String uid, String userIdToken, boolean insideCheck) {
        super(a);
        this.mActivity = a;
        this.dataSnapshot = dataSnapshot;
        this.mUserType = userType;
        this.uid = uid;
        this.userIdToken = userIdToken;
        this.insideCheck=insideCheck;
        mLoadingUtils = new LoadingUtils(mActivity);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();

    }

    /**
     * The adapter receives this same list instance. The query callback changes it in place and
     * then notifies the adapter, so the list must never be replaced by a new one.
     */
    ArrayList<DayCare> dayCareArrayList =new ArrayList<>();
    private void getDaycareCentersList() {

        // Cleared first so that running the query again does not duplicate centers.
        dayCareArrayList.clear();
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("alias_of", dayCareCodeForCenter)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) return;
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) return;

                            AppLogger.Logger.error(TAG, "" + task.getResult().getDocuments());
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                AppLogger.Logger.debug(TAG, "snapshot: " + snapshot.toString());
                                // Each matching document becomes one row, in the order Firestore
                                // returns them.
                                DayCare dayCare = new DayCare(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "studentId: " + dayCare.getCode());
                                dayCareArrayList.add(dayCare);
                            }


                        } else {
                            // On failure the list stays empty. The alert is shown only if the
                            // activity reference is set.
                            if (mActivity != null)
                                new Alert(mActivity, mActivity.getString(R.string.something_went_wrong)).show();
                        }
                        mLoadingUtils.hide();
                        // multipleDaycaresAdapter already exists at this point because onCreate
                        // calls initRecyclerView before it starts this query.
                        multipleDaycaresAdapter.notifyDataSetChanged();

                    }
                });
    }

    /**
     * The layout manager must be set before the adapter so the list can lay out its rows.
     */
    private void initRecyclerView() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();

    }
    /**
     * Fills a bundle for the profile screen. String.valueOf turns a missing name or email field
     * into the text "null", while the emergency fields are added only when they are present.
     * Parents get their check code, and every other user type gets the teacher check code.
     */
    private void openEditProfileScreen(String uid, @NonNull DocumentSnapshot dataSnapshot) {
        Bundle bundle = new Bundle();
        bundle.putString("userId", uid);
        bundle.putString("email", String.valueOf(dataSnapshot.get("user_email")));
        bundle.putString("first_name", String.valueOf(dataSnapshot.get("first_name")));
        bundle.putString("last_name", String.valueOf(dataSnapshot.get("last_name")));
        if (mUserType.equalsIgnoreCase("parent")) {
            bundle.putString("parent_check_code", String.valueOf(dataSnapshot.get("parent_check_code")));
            if (dataSnapshot.get("emergency_pick_person_name") != null)
                bundle.putString("emergency_pick_person_name", String.valueOf(dataSnapshot.get("emergency_pick_person_name")));
            if (dataSnapshot.get("emergency_pick_person_phone") != null)
                bundle.putString("emergency_pick_person_phone", String.valueOf(dataSnapshot.get("emergency_pick_person_phone")));
            if (dataSnapshot.get("emergency_pick_person_code") != null)
                bundle.putString("emergency_pick_person_code", String.valueOf(dataSnapshot.get("emergency_pick_person_code")));
        } else {
            bundle.putString("teacher_check_code", String.valueOf(dataSnapshot.get("teacher_check_code")));

        }
        bundle.putString("bundle_key_user_type", mUserType);
        ChangeActivityHelper.changeActivity(mActivity, EditProfileActivity.class, true, bundle);
    }
    /**
     * A status other than PENDING leads to the full login. A null status or PENDING leads to the
     * first-time path (edit profile or change password). Both paths need a non-empty user id field
     * in the document, or an internal-error alert is shown.
     */
    private void proceed(boolean insideCenter) {
        if (dataSnapshot != null) {
            String status = (String) dataSnapshot.get(Constants.STATUS);
            AppLogger.Logger.error("Fire-Login", "getValue: " + status);

            if (status != null && !status.equals(Constants.PENDING)) {
                String userFirebaseId = (String) dataSnapshot.get(Constants.USER_ID_FB);
                // The User is built from the document's full map. The type, uid and token passed
                // to the dialog then overwrite what the map holds.
                HashMap hashMap = (HashMap) dataSnapshot.getData();
                User registeredUser = new User(hashMap);
                registeredUser.setUserType(mUserType);
                registeredUser.setUserId(uid);
                registeredUser.setUserIdToken(userIdToken);
                // The session's daycare code is taken from the document before any center override
                // below.
                userSession.setDayCareCode(registeredUser.getDaycareCode());
                if (userFirebaseId != null && !userFirebaseId.equalsIgnoreCase("")) {
                    // Teachers get their room map from room_number, and parents get their student
                    // map from student. Any other type gets neither.
                    if (mUserType.equals("teacher")) {
                        HashMap<String, String> objectHashMap = new HashMap<>();
                        registeredUser.setRoomIdMap((HashMap<String, Boolean>) dataSnapshot.get("room_number"));
                    } else if (mUserType.equals("parent")) {
                        HashMap<String, String> objectHashMap = new HashMap<>();
                        registeredUser.setStudentIdMap((HashMap<String, Boolean>) dataSnapshot.get("student"));
                    }
                    // The document's own code is saved as daycareCodeForCenters before it may be
                    // overwritten. A later dialog built with a null document reads that value in
                    // onCreate.
                    registeredUser.setDaycareCodeForCenters(registeredUser.getDaycareCode());
                    // Order of precedence: a center picked in this dialog wins. Otherwise an admin
                    // or subadmin already logged in passes on their current code. Otherwise the
                    // user's own code stays.
                    if (insideCenter) {
                        String daycareCode = selecetedDayCare.getCode();
                        registeredUser.setDaycareCode(daycareCode);
                    } else if(mUserSession.getLoggedUserData() != null){
                        if(mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                                mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin") ){
                            String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
                            registeredUser.setDaycareCode(daycareCode);
                        }
                    }else {
                    if (registeredUser.getUserRole().equalsIgnoreCase("subadmin") ||
                                registeredUser.getUserRole().equalsIgnoreCase("admin")
                                ) {
                            String daycareCode = registeredUser.getDaycareCode();
                            registeredUser.setDaycareCode(daycareCode);
                        }
                    }

                    // The session login must happen before the home screen opens, so the home
                    // screen sees the new user.
                    userSession.login(registeredUser);

                    ChangeActivityHelper.changeActivity(mActivity, HomeActivity.class, true);
                } else {
                    Utils.showAlert(mActivity, mActivity.getString(R.string.sorry_internal_error));
                }
            } else {
                String userFirebaseId = (String) dataSnapshot.get(Constants.USER_ID_FB);
                if (userFirebaseId != null && !userFirebaseId.equalsIgnoreCase("")) {
                    // If the session says the password was already changed, the edit-profile
                    // screen opens. Otherwise the user is sent to change the password, carrying
                    // the document id, check code and token.
                    if(userSession.isChangePasswordDone()){
                    //Open edit Profile activity
                    openEditProfileScreen(uid, dataSnapshot);
                }else {
                    Utils.showAlert(mActivity, "Change Your Password");
                    Bundle bundle = new Bundle();
                    bundle.putString("parent_teacher_id", dataSnapshot.getId());
                    bundle.putString("bundle_key_user_type", mUserType);
                    if (mUserType.equalsIgnoreCase("parent")) {
                        bundle.putString("parent_check_code", String.valueOf(dataSnapshot.get("parent_check_code")));
                    } else {
                        bundle.putString("teacher_check_code", String.valueOf(dataSnapshot.get("teacher_check_code")));

                    }

                    bundle.putString("bundle_key_user_id_token", userIdToken);
                    ChangeActivityHelper.changeActivity(mActivity, ChangePasswordActivity.class, true, bundle);

                }

                } else {
                    Utils.showAlert(mActivity, mActivity.getString(R.string.sorry_internal_error));
                }
            }
        }
    }


    /**
     * The item click callback is empty. onClick reads the choice from the adapter's
     * getSelectedPosition instead.
     */
    private void setAdapter() {


        multipleDaycaresAdapter = new MultipleDaycaresAdapter(mActivity, dayCareArrayList);
        rvCategoryList.setAdapter(multipleDaycaresAdapter);

        multipleDaycaresAdapter.setOnItemClickListener(new OnItemClickListener<DayCare>() {
            @Override
            public void onItemClick(DayCare listItem, int position) {
            }
        });

    }

    @Override
    public void onClick(View view) {
        // Only the cross and submit buttons have this listener; any other id returns without
        // dismissing.
        switch (view.getId()) {
            case R.id.img_cross:
                // If not inside, closing logs the user in without a picked center, and the return
                // keeps the dialog open while proceed changes screens. If inside, the break leads
                // to dismiss.
                if(!insideCheck) {
                    proceed(false);
                    return;
                }
                break;
            case R.id.btn_submit:

                // -1 means no row is selected, and the dialog stays open with an alert.
                if(multipleDaycaresAdapter.getSelectedPosition() == -1){
                    Utils.showAlert(mActivity,"Select Center");
                    return;
                }
                // The adapter shows this same list, so its position indexes the list directly.
                selecetedDayCare = dayCareArrayList.get(multipleDaycaresAdapter.getSelectedPosition());
                if(selecetedDayCare != null ) {
                    if(insideCheck){
                        // The logged-in user's daycare code is replaced with the picked center's
                        // code and stored again through mUserSession.
                        ChangeActivityHelper.changeActivity(mActivity, HomeActivity.class, true);
                        User loggedUserData = userSession.getLoggedUserData();
                        loggedUserData.setDaycareCode(selecetedDayCare.getCode());
                        mUserSession.login(loggedUserData);
                    }else {
                        proceed(true);
                    }
                }else {
                    Utils.showAlert(mActivity,"Select Center");
                    return;
                }
                break;
            default:
                return;
        }
        // Reached only when the cross is pressed while inside, or after a valid submit.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_multiple_daycare);
        // The transparent window background lets the layout's own shape show without the default
        // dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edtMssage = (EditText) findViewById(R.id.edt_message);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        rvCategoryList = (RecyclerView)findViewById(R.id.rv_students_list);
        // Must be set before the code lookup below, which reads the logged-in user when there is
        // no document.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();

        if (dataSnapshot != null) {
            user = new User(dataSnapshot.getData());
            dayCareCodeForCenter = user.getDaycareCode();
        } else {
            // Reads the code that proceed stored earlier as daycareCodeForCenters.
            dayCareCodeForCenter = mUserSession.getLoggedUserData().getDaycareCodeForCenters();
        }

        btnSubmit.setOnClickListener(this);
        imgCross.setOnClickListener(this);
        // The adapter is created here, before the query, because the query callback notifies it.
        initRecyclerView();
        getDaycareCentersList();

    }
}
