/*
 * Lists a daycare's active teachers from Firestore and controls when a new staff member may be
 * added. onAttach stores the loading helper and the host, and onViewCreated builds the services,
 * session and decryptor, then loads the list and sets up the action bar. The list load queries the
 * "teacher" collection, refills mTeachersList and refreshes the adapter that wraps that same list.
 * Tapping the plus icon runs a chain of checks: the trial end, then the subscription or a
 * free-tier count, then whether any room exists, before the host opens the add screen. Tapping a
 * row opens the edit screen, and the resend button calls the staff service.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.TeachersListingMangeSchoolAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Needs a host activity that implements OnFragmentInteraction, because every move to another
 * screen goes through that host.
 */
public class TeachersListingManageSchoolFragment extends Fragment {

    public static final String TAG = TeachersListingManageSchoolFragment.class.getSimpleName();
    public BottomNavigationView mBottomNavigation;
    RecyclerView rvCategoryList;
    TeachersListingMangeSchoolAdapter classListAdapter;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * ButterKnife.bind in onViewCreated fills this through
     * TeachersListingManageSchoolFragment_ViewBinding, which throws if the layout has no
     * img_no_data ImageView.
     */
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    private ImageView mImgInternetConnection;
    private Bus mBus;
    private LinearLayout mLlMiddle;
    private LoadingUtils mLoadingUtils;
    private String mUserId;
    private UserSession mUserSession;
    private AuthToken mAuthToken;
    private RelativeLayout relRight;
    private RelativeLayout relLeft;
    private TextView txtTitle;
    private ImageView imgCentre;
    private ImageView imgArrow;

    private ManageSchoolServicesImpl manageSchoolServices;
    private AesCbc mAesCbc;
    List<Room> mRoomList = new ArrayList<>();
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    /**
     * Taken from the "bundle_key_is_announcement" argument, and stays false when the fragment gets
     * no arguments.
     */
    boolean mIsAnnouncement = false;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    private ParentDashboardAdapter mParentDashboardAdapter;
    private TextView tvBadge;
    private int unreadCount = 0;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * The adapter's backing list: setAdapter hands this instance to the adapter and the teacher
     * query clears and refills it in place, so notifyDataSetChanged shows the new rows;
     * subscriptonHit also reads its size for the free-tier limit.
     */
    private ArrayList<User> mTeachersList = new ArrayList<>();
    private static final String HIDE = "hide";

    /**
     * Sends teacher_id and daycare_code to resendInviteToStaff and shows the server's message as
     * an alert, whether or not the call ran.
     */
    private void callResendInviteToParent(User teacher) {
        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", teacher.getUserId());
        map.put("daycare_code", teacher.getDaycareCode());

        // Runs before the loader is shown, so when offline the user only sees the offline alert
        // and no spinner is left on screen.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }
        mLoadingUtils.show();
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        manageSchoolServices.resendInviteToStaff(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String message = response.getMessage();
                if (!response.isExecuted()) {
                    Utils.showAlert(getActivity(), message);
                } else {
                    Utils.showAlert(getActivity(), message);
                }
            }
        }, map);
    }

    /**
     * Needs mAesCbc, which onViewCreated creates, so call this only after the view exists.
     */
    private String getFirstNameDecrypt(String firstName) {
        return mAesCbc.decrypt(firstName);
    }

    /**
     * Last step of the add-teacher chain, reached from the trial check or from subscriptonHit. It
     * queries "room" for the logged user's daycare code and opens the add screen only when at
     * least one room exists; otherwise it asks the user to add a room first.
     */
    private void getRooms() {
        final ArrayList<Room> mRoomsList = new ArrayList<>();
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                    // Hides the loader that getDayCareInfoForSubscription showed, before any early
                    // return below, so no exit leaves the spinner up.
                    mLoadingUtils.hide();
                    if (task == null) {
                        return;
                    }
                    if (task.isSuccessful()) {
                        // The list is created for each call, so clearing it here only guards
                        // against reuse; its size alone picks the branch.
                        mRoomsList.clear();

                        if(task.getResult()==null){
                            return;
                        }
                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                        for (DocumentSnapshot documentSnapshot : documents){
                            Room room = new Room(documentSnapshot.getData());
                            mRoomsList.add(room);
                        }

                        if (mRoomsList.size() == 0) {
                            showConfirmationDialog();

                        } else {
                            // A null bundle opens AddEditTeacherManageFragment in add mode; the
                            // edit path in setAdapter opens it through the same host call but with
                            // the teacher under "bundle_key_teacher".
                            mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
                        }
                    }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

                // 7 = PERMISSION_DENIED
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    // Concatenating with "" turns a null message into the text "null", so the
                    // alert call never gets a null string.
                    Utils.showAlert(getActivity(), ""+e.getMessage());
                }
            }
        });
    }


    /**
     * Chooses the left icon from the back stack depth: with more than one entry it shows a back
     * arrow that pops the stack, otherwise a drawer toggle that opens HomeActivity's drawer list.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                actionbarImplement("", R.drawable.back, "",
                        R.drawable.ic_icons_plus_room);
                // actionbarImplement ends by disabling relRight, so this has to come after it or
                // the plus icon stays dead.
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                actionbarImplement("", R.drawable.toggle, "",
                        R.drawable.ic_icons_plus_room);
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });


            }

            // Set in both branches, so the plus icon always starts the trial and subscription
            // check before the add screen can open.
            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getDayCareInfoForSubscription();

                }
            });

        }
    }
    /**
     * The Firestore query is asynchronous, so setAdapter at the end runs first and wraps the
     * still-empty mTeachersList; the completion callback later fills that list and calls
     * notifyDataSetChanged on the adapter already in place. When there is no logged user, only an
     * alert is shown, but the adapter is still set over an empty list.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        mRoomList.clear();

        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            mLoadingUtils.show();
            Query query;
            // Only teachers whose login_status is "Active" and whose daycare_code matches the
            // logged user's are listed.
            query = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("login_status", "Active").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
            if (query == null) {
                return;
            }
            query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if(task.getResult()==null){
                            Utils.showAlert(getActivity(), "No data found.");
                            return;
                        }

                        // Clearing first means a repeated load replaces the rows instead of adding
                        // duplicates.
                        mTeachersList.clear();
                        mUserSession.getLoggedUserData().getStudentIdMap();
                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                        for (DocumentSnapshot documentSnapshot : documents){
                            User userlist = new User(documentSnapshot.getData());
                            mTeachersList.add(userlist);
                        }

                        // Uses User's natural ordering, so the row order follows User.compareTo.
                        Collections.sort(mTeachersList);
                        // By the time this callback runs, setAdapter has already created
                        // classListAdapter over this same list.
                        classListAdapter.notifyDataSetChanged();
                        mLoadingUtils.hide();
                    }else {
                        mLoadingUtils.hide();

                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                        Utils.showAlert(getActivity(), "Cancelled: " + task.getException());
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();

                    // 7 = PERMISSION_DENIED
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    }else {
                        Utils.showAlert(getActivity(), ""+e.getMessage());
                    }
                }
            });
        }
        setAdapter();
    }

    public static TeachersListingManageSchoolFragment newInstance(Bundle args) {
        TeachersListingManageSchoolFragment fragment = new TeachersListingManageSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Creates the adapter over mTeachersList and routes clicks by the id of the view that was
     * tapped. The resend-invite text calls the staff service, and any other part of the row opens
     * the edit screen with the teacher in the bundle.
     */
    private void setAdapter() {
        classListAdapter = new TeachersListingMangeSchoolAdapter(mTeachersList);
        //Setting the Adapter with the recyclerview
        rvCategoryList.setAdapter(classListAdapter);

        classListAdapter.setOnItemClickListener(new OnItemClickListenerView<User>() {
            @Override
            public void OnItemClick(View v, Object item, int adapterPosition) {
                User teacher = (User) item;
                switch (v.getId()) {
                    case R.id.txt_resend_invite:
                        callResendInviteToParent(teacher);
                        break;

                    default:
                        Bundle bundle = new Bundle();
                        // The teacher goes into the bundle through putSerializable, so User must
                        // stay Serializable for this path to work.
                        bundle.putSerializable("bundle_key_teacher",teacher);
                        mOnFragmentInteraction.onFragment(bundle, AddEditTeacherManageFragment.TAG);
                        break;
                }

            }
        });
    }


    /**
     * OK pops the back stack and leaves this screen, and cancel does nothing. The check inside
     * onOk matters because the fragment can detach while the dialog is still open.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            new Alert(getActivity(), getActivity().getString(R.string.add_a_room_to_your_center_before_you_add_teacher), getActivity().getString(R.string.ok), new Alert.OnAlertClick() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }).show();
        }
    }

    private void sortAlphabetically() {
        // compareToIgnoreCase ignores case, so "anna" sorts before "Bob" even though 'a' comes
        // after 'B' in plain character order.
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User user1, User user2) {
                return user1.getFirstName().compareToIgnoreCase(user2.getFirstName());
            }
        });
    }

    private void sortListAlphabetically(ArrayList<Student> studentArrayList) {
        Collections.sort(studentArrayList, new Comparator<Student>() {
            @Override
            public int compare(Student student1, Student student2) {
                // Names are decrypted and capitalized on every comparison: "mARY ann" becomes
                // "Mary Ann", and the case-sensitive compareTo then acts on the same casing for
                // every name.
                String day1 = WordUtils.capitalizeFully(getFirstNameDecrypt(student1.getFirst_name()));
                String day2 = WordUtils.capitalizeFully(getFirstNameDecrypt(student2.getFirst_name()));
                return day1.compareTo(day2);
            }
        });
    }

    /**
     * Looks up the shared action bar views from the activity each time and stores relLeft,
     * relRight and txtTitle for later use. It hides the centre image and the select-all toggle and
     * blanks the arrow image, and it leaves relRight disabled so that callers enable it
     * themselves.
     */
    public void actionbarImplement(String leftTitle, int resLeftIcon, String rightTitle,
                                   int resRightIcon) {
        Activity activity = getActivity();
        // A detached fragment returns here with the stored view fields unchanged, which may be
        // null; this is why onViewCreated checks txtTitle before use.
        if (activity == null) {
            return;
        }
        ActionBar actionbar = (ActionBar) activity.findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) actionbar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionbar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionbar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = (TextView) actionbar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) actionbar.findViewById(R.id.txtRytAction);
        imgCentre = (ImageView) actionbar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = (ImageView) actionbar.findViewById(R.id.img_arrow);
        // Resource id 0 clears the image, so the arrow view is visible but empty.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = (LinearLayout) actionbar.findViewById(R.id.ll_middle);
        mImgInternetConnection = (ImageView) actionbar.findViewById(R.id.imgInternetConnection);
        // Resolves the theme's selectableItemBackground attribute to a drawable id, so the middle
        // area shows the theme's touch feedback.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imLeftAction = (ImageView) actionbar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = (ImageView) actionbar.findViewById(R.id.imRytAction);
        final ToggleButton toggle_btn_select_all = (ToggleButton) actionbar.findViewById(R.id.toggle_btn_select_all);
        toggle_btn_select_all.setVisibility(View.GONE);

        txtLeftAction.setText(leftTitle);
        txtRytAction.setText(rightTitle);
        imLeftAction.setImageResource(resLeftIcon);
        imRytAction.setImageResource(resRightIcon);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * First step of the add-teacher chain. It shows the loader, loads the dayCare document for the
     * logged user's code and compares the current time with the trial end: inside the trial it
     * goes straight to getRooms, otherwise it goes to subscriptonHit. A failed or empty result
     * shows a generic error.
     */
    public void getDayCareInfoForSubscription() {
        mLoadingUtils.show();
        String id = mUserSession.getLoggedUserData().getDaycareCode();
        FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code",id).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task != null && task.isSuccessful() && task.getResult()!=null && !task.getResult().isEmpty()) {
                    if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                        for (DocumentSnapshot documentSnapshot : documents){
                            DayCare dayCare = new DayCare(documentSnapshot.getData());
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            Calendar calendar = Calendar.getInstance();
                            long currentDateMillis = calendar.getTimeInMillis();
                            // Both values are epoch milliseconds: if the trial ends at 5000 and
                            // now is 4000, then 4000 < 5000 and getRooms runs; at 6000 the
                            // subscription is checked instead.
                            if (currentDateMillis < dayCare.getTrialPeriodEndDateMillis()) {
                                mLoadingUtils.hide();
                                getRooms();

                            } else {
                                subscriptonHit(dayCare);
                            }
                        }
                        // Returning here skips the generic error alert below once at least one
                        // document has been handled.
                        return;
                    }
                }
                mLoadingUtils.hide();
                if (getActivity() == null) {
                    return;
                }
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // 7 = PERMISSION_DENIED
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(), ""+e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teachers_listing_manage_school, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_category_list);
        manageSchoolServices = new ManageSchoolServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Keeps the end-side drawer locked closed on this screen; the left icon opens only the
        // drawer list.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        if (mUserSession.getLoggedUserData() != null) {
            mUserId = mUserSession.getLoggedUserData().getUserId();
        }
        Bundle basket = getArguments();
        if (basket != null) {
            mIsAnnouncement = basket.getBoolean("bundle_key_is_announcement");
        }
        initRecyclerView();
        initActionBar();
        if (txtTitle != null) {
            txtTitle.setText("Manage Staff");
        }
    }

    /**
     * Looks up subscriptions by the daycare's getAliseOf code. A document counts as paid when its
     * status is "active", it is not cancelled and its next payment date is after today; a paid
     * document leads to getRooms, and an unpaid one shows HomeActivity's upgrade sheet. With no
     * subscription documents the free-tier limit on mTeachersList decides.
     */
    public void subscriptonHit(DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is NULL.");
            }
        }
        FirebaseFirestore.getInstance().collection("subscription").whereEqualTo("daycare_code",dayCare.getAliseOf()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task != null && task.isSuccessful() && task.getResult()!=null && !task.getResult().isEmpty()) {
                    if (task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                        List<DocumentSnapshot> documents = task.getResult().getDocuments();
                        for (DocumentSnapshot documentSnapshot : documents){
                            Subscription subscription = new Subscription(documentSnapshot.getData());
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            // Returns with no further action when the current date string cannot
                            // be built, because no comparison is possible.
                            String strCurrentDate = Utils.StringgetCurrentDate();
                            if (strCurrentDate == null || strCurrentDate.equals("")) {
                                return;
                            }
                            Date currentDate = Utils.convertStringTodate(strCurrentDate);
                            Date nextpaymentDate = Utils.convertStringTodate(subscription.getDateNextPayment());
                            if (subscription.getStatus() != null && !subscription.getStatus().equals("") && subscription.getStatus().equals("active") && !subscription.isCancelStatus() && nextpaymentDate != null && currentDate != null && nextpaymentDate.after(currentDate)) {
                                getRooms();
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() == null) {
                                    return;
                                }
                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                            }
                        }
                        return;
                    }
                }
                // without a subscription only a limited number of staff may be added
                if (mTeachersList.size() < 2) {
                    // With one listed teacher, 1 < 2 so getRooms runs; with two or more, the
                    // upgrade sheet is shown.
                    getRooms();
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // 7 = PERMISSION_DENIED
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(), ""+e.getMessage());
                }
            }
        });
    }
}
