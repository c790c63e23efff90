/*
 * Shows the rooms of the logged-in user's daycare, each with the students checked in and the staff
 * clocked in during today's time window. onViewCreated binds views, sets up the shared action bar
 * and starts getRooms(), which fills roomRatioArrayList, one RoomRatio per room document; the
 * adapter is given that same list. Rooms are then visited one at a time through
 * iterableListupdateRoomToAddTeacher: for each room a student query and a staff query run side by
 * side, and successHandle moves on only after both have reported success for that room id. When no
 * rooms remain, the loader is hidden and the list is redrawn. Tapping a row opens a detail screen,
 * or shows a dialog when the room has no one present.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.TypedValue;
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
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.RoomRatioListingAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.RoomRatio;
import com.evvotec.childjournal.model.StaffAttendance;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host activity must implement OnFragmentInteraction, contain the views under R.id.actionbar,
 * and have HomeActivity's static drawer fields set, because the methods below use all three
 * without checking them.
 */
public class RoomRatioListFragment extends Fragment {
    public static final String TAG = RoomRatioListFragment.class.getSimpleName();

    RecyclerView rvCategoryList;

    List<Room> mRoomList = new ArrayList<>();
    /**
     * Rows shown by RoomRatioListingAdapter. getRooms() clears and refills this list, and the
     * query callbacks replace entries in place, so it must stay the same list object the adapter
     * was built with.
     */
    ArrayList<RoomRatio> roomRatioArrayList = new ArrayList<>();

    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.ll_Recycler_view)
    LinearLayout llRecyclerView;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;

    private static final String HIDE = "hide";
    private Bus mBus;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    private RelativeLayout relLeft;
    private RelativeLayout relRight;
    private TextView txtTitle;
    private LinearLayout mLlMiddle;
    private ImageView mImgInternetConnection;
    private ImageView imgCentre;
    private ImageView imgArrow;
    private UserSession mUserSession;
    private AuthToken mAuthToken;
    private String mUserId;
    public BottomNavigationView mBottomNavigation;
    boolean mIsAnnouncement = false;
    private ParentDashboardAdapter mParentDashboardAdapter;
    private AesCbc mAesCbc;
    private ManageSchoolServicesImpl manageSchoolServices;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    RoomRatioListingAdapter roomRatioListingAdapter;
    private int unreadCount = 0;
    private ArrayList<User> mTeachersList = new ArrayList<>();
    private TextView tvBadge;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Inclusive bounds, in epoch milliseconds, for both attendance queries. They are 0 until
     * onViewCreated parses today's date, and they stay 0 if that parse throws.
     */
    long fromTimeStamp = 0;
    long toTimeStamp = 0;

    /**
     * The bundle may carry the boolean "bundle_key_is_announcement", which onViewCreated reads
     * into mIsAnnouncement.
     */
    public static RoomRatioListFragment newInstance(Bundle bundle) {
        RoomRatioListFragment fragment = new RoomRatioListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loader before the interface check, so a host
        // that is not an Activity fails here with a ClassCastException rather than with the
        // RuntimeException below.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction)
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        else
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is tied to onCreate/onDestroy rather than to the view lifecycle, so the
        // fragment stays on the bus while its view is destroyed and recreated.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_room_ratio_list, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The ButterKnife fields (imgNoData, llRecyclerView, txtNoData) are null until this runs,
        // which is why getRooms() null-checks them before changing their visibility.
        ButterKnife.bind(this, view);

        // Must be assigned before initRecyclerView() below, which sets the layout manager and
        // adapter on it.
        rvCategoryList = view.findViewById(R.id.rv_category_list);

        manageSchoolServices = new ManageSchoolServicesImpl();

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Keeps the end-side drawer shut while this screen is shown. Only the start drawer is
        // reachable, through the left action bar button.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);

        mUserId = mUserSession.getLoggedUserData().getUserId();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mIsAnnouncement = bundle.getBoolean("bundle_key_is_announcement");
        }
        // initRecyclerView() attaches the adapter and then starts getRooms(). initActionBar() must
        // run before the title is set, because it is what assigns txtTitle.
        initRecyclerView();
        initActionBar();
        if (txtTitle != null) {
            txtTitle.setText("Room Ratio");
        }

        String todayDate = getUTCTodayDate();
        // The bounds are computed after getRooms() has already started. The per-room queries that
        // read them are issued from getRooms()' completion callback, which Firestore delivers on
        // the main thread, so it cannot run before this method returns.
        try {
            fromTimeStamp = Utils.convertStrDateToMillis(todayDate, "MM/dd/yyyy HH:mm:ss");
            // The window spans 24 hours minus one minute. For example, a start of 1,000,000,000 ms
            // gives an end of 1,000,000,000 + 86,400,000 − 60,000 = 1,086,340,000 ms, that is,
            // 23:59 later.
            toTimeStamp = fromTimeStamp + (24 * 60 * 60 * 1000) - (60 * 1000);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the left button from the back stack depth. With more than one entry it shows a back
     * arrow that pops the stack; otherwise it shows the menu toggle that opens HomeActivity's
     * drawer.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", 0);
            // actionbarImplement() leaves relRight disabled, so it is re-enabled here after that
            // call for the listener set at the end to take effect.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", 0);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
        relRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button opens the AddEditTeacherManageFragment screen with no
                // arguments, whichever left-button branch was taken.
                mOnFragmentInteraction.onFragment(null, AddEditTeacherManageFragment.TAG);
            }
        });
    }

    /**
     * Looks up the controls inside the activity's shared R.id.actionbar view and resets them for
     * this screen. It hides the centre image and the select-all toggle, sets the left and right
     * texts and icons from the arguments, and stores relLeft, relRight and txtTitle so the caller
     * can attach listeners to them.
     */
    public void actionbarImplement(String strLeft, int imLeftAction,
                                   String strRyt, int imRytAction) {
        if (getActivity() == null) {
            return;
        }

        relLeft = getActivity().findViewById(R.id.actionbar).findViewById(R.id.relLeft);
        relRight = getActivity().findViewById(R.id.actionbar).findViewById(R.id.relRight);
        txtTitle = getActivity().findViewById(R.id.actionbar).findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeft = getActivity().findViewById(R.id.actionbar).findViewById(R.id.txtLeftAction);
        TextView txtRyt = getActivity().findViewById(R.id.actionbar).findViewById(R.id.txtRytAction);
        imgCentre = getActivity().findViewById(R.id.actionbar).findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = getActivity().findViewById(R.id.actionbar).findViewById(R.id.img_arrow);
        // Resource id 0 clears the arrow image while the view itself stays visible.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = getActivity().findViewById(R.id.actionbar).findViewById(R.id.ll_middle);
        mImgInternetConnection = getActivity().findViewById(R.id.actionbar).findViewById(R.id.imgInternetConnection);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground into a drawable resource id, so the middle
        // section shows the standard touch feedback when clicked.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imgLeft = getActivity().findViewById(R.id.actionbar).findViewById(R.id.imLeftAction);
        ImageView imgRyt = getActivity().findViewById(R.id.actionbar).findViewById(R.id.imRytAction);

        ToggleButton toggle_left = getActivity().findViewById(R.id.actionbar).findViewById(R.id.toggle_btn_select_all);
        toggle_left.setVisibility(View.GONE);

        txtLeft.setText(strLeft);
        txtRyt.setText(strRyt);
        imgLeft.setImageResource(imLeftAction);
        imgRyt.setImageResource(imRytAction);

        // The right button is disabled by default. Callers that want it active must enable it
        // after this call, as initActionBar does.
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Wraps roomRatioArrayList in a new adapter and routes row clicks. Taps on the count view are
     * ignored; any other tap either opens the room's detail screen or, for an empty room, shows
     * alertDialog().
     */
    private void setAdapter() {
        roomRatioListingAdapter = new RoomRatioListingAdapter(roomRatioArrayList);
        rvCategoryList.setAdapter(roomRatioListingAdapter);

        roomRatioListingAdapter.setOnItemClickListener(new OnItemClickListenerView<RoomRatio>() {
            @Override
            public void OnItemClick(View view, Object obj, int position) {
                RoomRatio roomRatio = (RoomRatio) obj;
                switch (view.getId()) {
                    case R.id.txt_student_teacher_count:
                        break;
                    default:
                        // A room counts as empty only when both its staff list and its student
                        // list are null or have no entries. One present teacher or one checked-in
                        // student is enough to open the details.
                        boolean noTeachers = roomRatio.getTeacherStaffAttendance() == null || roomRatio.getTeacherStaffAttendance().size() == 0;
                        boolean noStudents = roomRatio.getStuActivities() == null || roomRatio.getStuActivities().size() == 0;
                        if (noTeachers && noStudents) {
                            alertDialog();
                        } else {
                            Bundle bundle = new Bundle();
                            // The whole RoomRatio, including the attendance lists attached by the
                            // queries, is passed under "room_ratio" to
                            // StudentsAndTeachersListingRoomRatioFragment.
                            bundle.putSerializable("room_ratio", roomRatio);
                            mOnFragmentInteraction.onFragment(bundle, StudentsAndTeachersListingRoomRatioFragment.TAG);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Fetches every "room" document whose daycare_code equals the logged-in user's, rebuilds the
     * row list from them, and starts the per-room walk. The loader shown here is hidden in the
     * completion callback, and hidden again at the end of the walk.
     */
    private void getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("room").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();

                if (task == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        Utils.showAlert(getActivity(), "No data found.");
                    } else {
                        // All three collections are emptied before refilling, so a reload cannot
                        // keep stale rows or leftover completion counts from an earlier walk.
                        mRoomList.clear();
                        roomRatioArrayList.clear();
                        successMap.clear();
                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            Room room = new Room(document.getData());
                            mRoomList.add(room);
                            roomRatioArrayList.add(new RoomRatio(room));
                        }

                        if (roomRatioArrayList.size() > 0) {
                            // A fresh cursor is created over the rebuilt list on every load, and
                            // the first room's queries start immediately.
                            iterableListupdateRoomToAddTeacher = new IterableList<RoomRatio>(roomRatioArrayList);
                            updateRoomToAddTeacherIterable();

                            if (llRecyclerView != null) {
                                llRecyclerView.setVisibility(View.VISIBLE);
                            }
                            if (txtNoData != null) {
                                txtNoData.setVisibility(View.GONE);
                            }
                        } else {
                            // With zero rooms, the list area is hidden and the no-data text is
                            // shown. No per-room queries run in this case.
                            if (llRecyclerView != null) {
                                llRecyclerView.setVisibility(View.GONE);
                            }
                            if (txtNoData != null) {
                                txtNoData.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                } else {
                    // This branch covers a completed but unsuccessful task. Firestore also calls
                    // the failure listener below for the same task.
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A failure whose Firestore code value is 7 opens the dialog from
                // AlertDialogPermissionDeniedFragment; any other failure shows the exception
                // message. The cast assumes the exception is a FirebaseFirestoreException.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads today's CheckInOut activities for one room whose currentStatus is 0, and attaches them
     * to that room's row as its student list. It reports to successHandle on every successful
     * query, including one that returns nothing.
     */
    private void getStudentsCheckedIn(String roomId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("activity").whereEqualTo("roomId", roomId).whereEqualTo("activityType", "CheckInOut")
                .whereGreaterThanOrEqualTo("addedDateInMillis", fromTimeStamp)   //attendance related activity within the 23:59 hour window
                .whereLessThanOrEqualTo("addedDateInMillis", toTimeStamp)   //attendance related activity within the 23:59 hour window
                .whereEqualTo("currentStatus", 0)  //checked in students only
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                // An empty result leaves the row's student list untouched but still counts as one
                // of the room's two completions, so the walk moves on.
                if (!snapshot.isEmpty()) {
                    ArrayList<StuActivity> checkInActivitys = new ArrayList<>();
                    checkInActivitys.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + snapshot.toString());
                    for (DocumentSnapshot document : snapshot.getDocuments()) {
                        StuActivity stuActivity = new StuActivity(document.getData());
                        checkInActivitys.add(stuActivity);
                    }
                    if (checkInActivitys.size() > 0) {
                        Room room = new Room();
                        room.setRoomId(roomId);
                        RoomRatio roomRatio = new RoomRatio(room);
                        // contains and indexOf compare through RoomRatio.equals, so this probe,
                        // whose Room holds only the id, finds the row only as far as that equality
                        // compares room ids. Results for a room that is not found are discarded.
                        if (roomRatioArrayList.contains(roomRatio)) {
                            int index = roomRatioArrayList.indexOf(roomRatio);
                            RoomRatio roomRatioChecked = roomRatioArrayList.get(index);
                            roomRatioChecked.setStuActivities(checkInActivitys);
                            roomRatioArrayList.set(index, roomRatioChecked);
                        }
                    }
                }
                // This is the student half of the pair that successHandle waits for before moving
                // to the next room.
                successHandle(roomId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure path hides the loader and shows an alert, but does not call
                // successHandle.
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the staff_attendance records for one room whose in_millis falls inside today's window,
     * keeps only the open shifts, and attaches them to the row as its teacher list.
     */
    private void getTeacherCheckedIn(String roomId) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("staff_attendance").whereEqualTo("room", roomId)
                .whereGreaterThanOrEqualTo("in_millis", fromTimeStamp)   //attendance related activity within the 23:59 hour window
                .whereLessThanOrEqualTo("in_millis", toTimeStamp)   //attendance related activity within the 23:59 hour window
                .get().addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
            @Override
            public void onSuccess(QuerySnapshot snapshot) {
                if (!snapshot.isEmpty()) {
                    ArrayList<StaffAttendance> checkedinstaff = new ArrayList<>();
                    checkedinstaff.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + snapshot.toString());
                    for (DocumentSnapshot document : snapshot.getDocuments()) {
                        StaffAttendance staffAttendance = new StaffAttendance(document.getData());
                        // The query cannot filter on a missing check-out, so that is done here. A
                        // record counts as still clocked in only if both its checkout time is null
                        // or empty and its out_millis is null or 0.
                        if ((staffAttendance.getCheckOutTime() == null || staffAttendance.getCheckOutTime().equals("")) && (staffAttendance.getOut_millis() == null || staffAttendance.getOut_millis() == 0)) {   //checked in staff only
                            checkedinstaff.add(staffAttendance);
                        }
                    }

                    if (checkedinstaff.size() > 0) {
                        Room room = new Room();
                        room.setRoomId(roomId);
                        RoomRatio roomRatio = new RoomRatio(room);
                        if (roomRatioArrayList.contains(roomRatio)) {
                            int index = roomRatioArrayList.indexOf(roomRatio);
                            RoomRatio roomRatioChecked = roomRatioArrayList.get(index);
                            roomRatioChecked.setTeacherStaffAttendance(checkedinstaff);
                            roomRatioArrayList.set(index, roomRatioChecked);
                        }
                    }
                }

                // This is the staff half of the pair. Which of the two queries reaches
                // successHandle first does not matter.
                successHandle(roomId);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * A modal notice with cancelling turned off, so only its OK button closes it.
     */
    public void alertDialog() {
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setMessage(getString(R.string.no_students_checkin_and_teachers_clockin_in_this_room)).setCancelable(false)
                .setTitle(getString(R.string.app_name));
        alertDialogBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The adapter must be attached before getRooms() starts, because the walk ends with
     * notifyDataSetChanged on roomRatioListingAdapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();

        getRooms();
    }

    /**
     * Start of the current UTC day in the same pattern that convertStrDateToMillis parses in
     * onViewCreated(). The two patterns must stay identical.
     */
    private String getUTCTodayDate() {
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

    IterableList<RoomRatio> iterableListupdateRoomToAddTeacher;

    /**
     * Advances the walk by one room, or finishes it. It is called once from getRooms() and then
     * once per room from successHandle, so the rooms are queried one after another, never all at
     * once.
     */
    private void updateRoomToAddTeacherIterable() {
        if (iterableListupdateRoomToAddTeacher.hasNext()) {
            RoomRatio rawManageTeacher = iterableListupdateRoomToAddTeacher.next();
            System.out.println("Key = " + rawManageTeacher + ", Value = " + rawManageTeacher.getRoom().getRoomId());
            String roomId = rawManageTeacher.getRoom().getRoomId();
            // Both queries start without waiting for each other. successHandle joins them by room
            // id.
            getStudentsCheckedIn(roomId);
            getTeacherCheckedIn(roomId);
        } else {
            // With no room left, the loader is hidden and the list redraws with all the attendance
            // attached.
            mLoadingUtils.hide();
            roomRatioListingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Orders mUsers in place by first name, ignoring case.
     */
    private void sortAlphabetically() {
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User firstUser, User secondUser) {
                return firstUser.getFirstName().compareToIgnoreCase(secondUser.getFirstName());
            }
        });
    }

    private void sortListAlphabetically(ArrayList<Student> studentsList) {
        Collections.sort(studentsList, new Comparator<Student>() {
            @Override
            public int compare(Student firstStudent, Student secondStudent) {
                // Each comparison decrypts and then applies capitalizeFully, so the case of the
                // stored name does not affect the order. For example, "mary ann" and "MARY ANN"
                // both become "Mary Ann" and compare as equal.
                return (WordUtils.capitalizeFully(getFirstNameDecrypt(firstStudent.getFirst_name()))).compareTo((WordUtils.capitalizeFully(getFirstNameDecrypt(secondStudent.getFirst_name()))));
            }
        });
    }

    /**
     * Returns the stored first name decrypted with the fragment's AesCbc instance.
     */
    private String getFirstNameDecrypt(String firstName) {
        return firstName = mAesCbc.decrypt(firstName);
    }

    /**
     * Asks the server to resend a staff invite, identified by the user's id sent as teacher_id
     * together with the user's daycare_code, and shows the server's message when the call returns.
     */
    private void callResendInviteToParent(User user) {
        String daycare_code = user.getDaycareCode();
        String userId = user.getUserId();

        Map<String, String> map = new HashMap<>();
        map.put("teacher_id", userId);
        map.put("daycare_code", daycare_code);

        // The connectivity check runs before the loader is shown, so the offline path returns with
        // an alert and no loader to hide.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        mLoadingUtils.show();
        AppLogger.Logger.error("map", ">> " + "\n" + map.toString());
        manageSchoolServices.resendInviteToStaff(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                mLoadingUtils.hide();
                String message ;

                message = handler.getMessage();

                boolean is_exe = handler.isExecuted();

                Utils.showAlert(getActivity(), message);
            }
        }, map);
    }

    // Each room waits for both the student and the teacher query before moving to the next room
    HashMap<String, Integer> successMap = new HashMap<>();
    /**
     * Counts completions per room id. The first report stores 1; the second finds the key, stores
     * 2, redraws the list and advances the walk. For example, if room A's student query finishes
     * first, the map holds {A:1}; when A's staff query then finishes, it holds {A:2} and room B's
     * queries start.
     */
    void successHandle(String roomId){
        if(successMap.containsKey(roomId)){
            successMap.put(roomId, 2);
            roomRatioListingAdapter.notifyDataSetChanged();
            updateRoomToAddTeacherIterable();
        } else {
            successMap.put(roomId, 1);
        }
    }
}
