/*
 * Shows the students and staff of one room ratio in two lists, filling each list by fetching one
 * Firestore record per id carried in the RoomRatio argument. onViewCreated reads the RoomRatio,
 * sets up both RecyclerViews and starts studentsIterable, which issues one student query at a
 * time; each query's completion callback calls studentsIterable again until the ids run out. It
 * then refreshes the student adapter and, if the room has staff attendance, runs the same chain
 * through teachersIterable and getTeachers. The loading indicator shown at the start is hidden
 * when a chain finishes or a query fails, and the section headers are updated after each chain
 * ends. The shared action bar is also set up with a back or drawer button and an add button.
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.StudentsTeacherStudentListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.TeachersListingStudentTeacherRoomRatioAdapter;
import com.evvotec.childjournal.model.RoomRatio;
import com.evvotec.childjournal.model.StaffAttendance;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.apache.commons.lang3.text.WordUtils;

public class StudentsAndTeachersListingRoomRatioFragment extends Fragment {

    public static final String TAG = StudentsAndTeachersListingRoomRatioFragment.class
            .getSimpleName();
    /**
     * Host activity callback, set in onAttach; used to open AddStudentsManageFragment from the
     * right action bar button.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Event bus from the application; registered in onCreate and unregistered in onDestroy, so
     * registration spans the fragment's whole life rather than its view's.
     */
    private Bus mBus;

    /**
     * Header shown or hidden by setTeachetAndStudentTextVisibility according to whether the room
     * has student activities.
     */
    @BindView(R.id.txt_students)
    TextView txtStudents;
    @BindView(R.id.txt_teachers)
    TextView txtTeachers;

    /**
     * Action bar views looked up in actionbarImplement; they stay null until that runs with an
     * attached activity.
     */
    private LinearLayout mLlMiddle;
    private RelativeLayout relLeft, relRight;
    private TextView txtTitle;
    private ImageView imgCentre, mImgInternetConnection, imgArrow;
    private TextView tvBadge;
    boolean mIsAnnouncement = false;
    private ParentDashboardAdapter mParentDashboardAdapter;
    private ArrayList<User> mUsers = new ArrayList<>();
    private int unreadCount = 0;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AuthToken mAuthToken;
    private static final String HIDE = "hide";
    private String mUserId;
    private AesCbc mAesCbc;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Read from the "room_ratio" argument in onViewCreated; its student activities and staff
     * attendance lists supply the ids to fetch.
     */
    RoomRatio roomRatio;
    RecyclerView rvStudentsList;
    RecyclerView rvTeachersList;
    /**
     * Backing lists handed to the two adapters; the fetch callbacks append to them and each
     * adapter is notified once its chain ends.
     */
    private ArrayList<Student> mStudentsList = new ArrayList<>();
    private ArrayList<User> mTeacherList = new ArrayList<>();
    /**
     * Cursors over the RoomRatio lists; each fetch callback advances one step, which keeps the
     * Firestore queries strictly one after another.
     */
    private IterableList<StuActivity> stuIterableList;
    private IterableList<StaffAttendance> teacherIterableList;
    StudentsTeacherStudentListAdapter studentListingAdapter;
    TeachersListingStudentTeacherRoomRatioAdapter teachersListingStudentTeacherRoomRatioAdapter;

    public StudentsAndTeachersListingRoomRatioFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        // The context is cast to Activity before the interface check, so the host must be an
        // Activity as well as an OnFragmentInteraction.
        mLoadingUtils = new LoadingUtils((Activity) context);

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Fails at attach time when the host cannot receive navigation requests, instead of
            // later on a button click.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_students_teachers_listing_room_ratio, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Matches the register call in onCreate so the bus no longer holds this fragment after it
        // is destroyed.
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binds txtStudents and txtTeachers; this must happen before the fetch chain starts,
        // because the chain can end synchronously and touch the headers.
        ButterKnife.bind(this, view);
        rvStudentsList = view.findViewById(R.id.rv_students_list);
        rvTeachersList = view.findViewById(R.id.rv_teachers_list);

        // initialize member variables
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Keeps the end-side drawer closed and unopenable by swipe while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        mUserId = mUserSession.getLoggedUserData().getUserId();
        Bundle bundle = getArguments();

        // Without a "room_ratio" argument roomRatio stays null and the student setup below fails
        // when it reads the student activities, so callers of newInstance must supply it.
        if (bundle != null) {
            roomRatio = (RoomRatio) bundle.getSerializable("room_ratio");
        }

        // The student setup starts the fetch chain; the teacher adapter set right after is in
        // place before any query callback can reach teachersIterable, since those callbacks arrive
        // later.
        initStudentRecyclerView();
        initTeacherRecyclerView();

        initActionBar();

        // txtTitle is only assigned inside actionbarImplement, which returns early without an
        // activity, hence the null check.
        if (txtTitle != null) {
            txtTitle.setText("Students and Staff");
        }
    }

    private void initStudentRecyclerView() {
        //Set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvStudentsList.setLayoutManager(layoutManager);
        //Set item animator
        rvStudentsList.setItemAnimator(new DefaultItemAnimator());
        // Drops students from an earlier view creation on the same instance before the list is
        // fetched again.
        mStudentsList.clear();
        // The loader stays up across the whole student and teacher chain; it is hidden in
        // studentsIterable, teachersIterable or a failure callback.
        mLoadingUtils.show();
        setStudentAdapter();

        stuIterableList = new IterableList<>(roomRatio.getStuActivities());
        // Starts the student chain; with an empty student activity list it ends at once in the
        // else branch of studentsIterable.
        studentsIterable();
    }

    private void initTeacherRecyclerView() {
        //Set layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvTeachersList.setLayoutManager(layoutManager);
        //Set item animator
        rvTeachersList.setItemAnimator(new DefaultItemAnimator());
        //Set adapter
        mTeacherList.clear();
        setTeacherAdapter();
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back stack entry the left button pops back; otherwise it opens
            // the navigation drawer.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                actionbarImplement("", R.drawable.back, "", 0);
                // actionbarImplement leaves relRight disabled, so it is re-enabled here for the
                // add button.
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                actionbarImplement("", R.drawable.toggle, "", 0);
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Asks the host to open AddStudentsManageFragment with no data.
                    mOnFragmentInteraction.onFragment(null, AddStudentsManageFragment.TAG);
                }
            });
        }
    }

    private void setStudentAdapter() {
        // The adapter holds the same list instance that the fetch callbacks fill, so a notify is
        // enough to show new rows.
        studentListingAdapter = new StudentsTeacherStudentListAdapter(mStudentsList);
        rvStudentsList.setAdapter(studentListingAdapter);
    }

    private void setTeacherAdapter() {
        teachersListingStudentTeacherRoomRatioAdapter = new TeachersListingStudentTeacherRoomRatioAdapter(mTeacherList);
        rvTeachersList.setAdapter(teachersListingStudentTeacherRoomRatioAdapter);
    }

    private void getStudents(String strStudentId) {
        FirebaseFirestore database = FirebaseFirestore.getInstance();
        // Matches student documents whose student_id equals the id; every match is appended, so an
        // id listed twice in the room adds its student twice.
        database.collection("student").whereEqualTo("student_id", strStudentId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The complete listener runs on success and failure alike; on failure it
                        // shows a generic alert but still advances the chain, so one bad id does
                        // not stop the rest.
                        if (task.isSuccessful()) {
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG,
                                    "getRooms() - DataSnapshot: " + task.toString());

                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Student student = new Student(document.getData());
                                mStudentsList.add(student);
                            }

                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                        // Continues with the next id, or finishes the student chain when none
                        // remain.
                        studentsIterable();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Runs in addition to the complete listener, so the loader is hidden here even
                // while the chain goes on in onComplete.
                mLoadingUtils.hide();
                String err = "";

                FirebaseFirestoreException firebaseException = (FirebaseFirestoreException) exception;

                // A code value of 7 shows the permission-denied dialog instead of the message
                // alert.
                if (firebaseException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                } else {
                    err = exception.getMessage();
                }
                Utils.showAlert(getActivity(), ("" + err));
            }
        });
    }

    private void getTeachers(String strUserId) {
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        // Only teacher documents with login_status "Active" and a matching user id field are
        // returned, so an inactive teacher in the staff attendance adds no row.
        Query attendanceQuery = database.collection("teacher").whereEqualTo("login_status", "Active").whereEqualTo(Constants.USER_ID_FB, strUserId);

        if (attendanceQuery == null) {
            return;
        }

        attendanceQuery.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG,
                                    "getRooms() - DataSnapshot: " + task.toString());

                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                User user = new User(document.getData());
                                mTeacherList.add(user);
                            }

                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                        // Continues the teacher chain the same way as the student one.
                        teachersIterable();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mLoadingUtils.hide();
                String err = "";

                FirebaseFirestoreException firebaseException = (FirebaseFirestoreException) exception;

                if (firebaseException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                } else {
                    err = exception.getMessage();
                }
                Utils.showAlert(getActivity(), ("" + err));
            }
        });
    }

    /**
     * Expects a bundle holding a serializable RoomRatio under "room_ratio", which onViewCreated
     * reads.
     */
    public static StudentsAndTeachersListingRoomRatioFragment newInstance(Bundle bundle) {
        StudentsAndTeachersListingRoomRatioFragment fragment = new StudentsAndTeachersListingRoomRatioFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Resets the shared activity action bar for this screen: texts and icons come from the
     * arguments, the centre image and select-all toggle are hidden, the middle area gets the
     * theme's selectable background, and the right button is left disabled for the caller to
     * enable.
     */
    public void actionbarImplement(String leftText, int leftDrawable, String righttext,
                                   int rightDrawable) {
        if (getActivity() == null) {
            return;
        }

        ActionBar actionBar = getActivity().findViewById(R.id.actionbar);
        relLeft = actionBar.findViewById(R.id.relLeft);
        relRight = actionBar.findViewById(R.id.relRight);
        txtTitle = actionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRightAction = actionBar.findViewById(R.id.txtRytAction);
        imgCentre = actionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = actionBar.findViewById(R.id.img_arrow);
        // Resource id 0 clears the arrow image while the view itself stays visible.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = actionBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = actionBar.findViewById(R.id.imgInternetConnection);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground attribute to a drawable id so the middle
        // area shows touch feedback.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue,
                true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imgLeftAction = (ImageView) actionBar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = (ImageView) actionBar.findViewById(R.id.imRytAction);
        ToggleButton toggleBtnSelectAll = (ToggleButton) actionBar.findViewById(R.id.toggle_btn_select_all);
        toggleBtnSelectAll.setVisibility(View.GONE);
        txtLeftAction.setText(leftText);
        txtRightAction.setText(righttext);
        imgLeftAction.setImageResource(leftDrawable);
        imRytAction.setImageResource(rightDrawable);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * First names arrive encrypted; decryption goes through the AesCbc helper.
     */
    private String getFirstNameDecrypt(String firstName) {
        return mAesCbc.decrypt(firstName);
    }

    /**
     * Orders mUsers by first name ignoring case, so "bob" sorts before "Carl".
     */
    private void sortAlphabetically() {
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User lhs, User rhs) {
                return lhs.getFirstName().compareToIgnoreCase(rhs.getFirstName());
            }
        });
    }

    /**
     * Sorts students by decrypted first name after capitalizeFully, so "aNNA" and "anna" both
     * become "Anna" and compare equal; names are decrypted again on every comparison.
     */
    private void sortListAlphabetically(ArrayList<Student> mList) {
        Collections.sort(mList, new Comparator<Student>() {
            @Override
            public int compare(Student lhs, Student rhs) {
                String name1 = WordUtils.capitalizeFully(getFirstNameDecrypt(lhs.getFirst_name()));
                String name2 = WordUtils.capitalizeFully(getFirstNameDecrypt(rhs.getFirst_name()));
                return name1.compareTo(name2);
            }
        });
    }

    private void studentsIterable() {
        // Fetches one student per call; the query callback calls back here, so the loop advances
        // only as results arrive.
        if (stuIterableList.hasNext()) {
            StuActivity entry = stuIterableList.next();
            System.out.println("Key = " + entry + ", Value = " + entry.getStudentId());
            getStudents(entry.getStudentId());
        } else {
            // Reached once every student id has been fetched, or at once for an empty list; the
            // student adapter is refreshed only here.
            studentListingAdapter.notifyDataSetChanged();
            setTeachetAndStudentTextVisibility();
            // The teacher chain starts only after the student chain, and only if the room has
            // staff attendance; otherwise the work is done and the loader is hidden.
            if (roomRatio.getTeacherStaffAttendance() != null && roomRatio.getTeacherStaffAttendance().size() != 0) {
                teacherIterableList = new IterableList<>(roomRatio.getTeacherStaffAttendance());
                teachersIterable();
            } else {
                mLoadingUtils.hide();
            }
        }
    }

    private void teachersIterable() {
        if (teacherIterableList.hasNext()) {
            StaffAttendance entry = teacherIterableList.next();
            System.out.println("Key = " + entry + ", Value = " + entry.getTeacherId());
            getTeachers(entry.getTeacherId());
        } else {
            // End of both chains: the loader is hidden, the teacher list refreshed and the headers
            // updated.
            mLoadingUtils.hide();
            teachersListingStudentTeacherRoomRatioAdapter.notifyDataSetChanged();
            setTeachetAndStudentTextVisibility();
        }
    }

    /**
     * A section header shows only when the RoomRatio list for that section is non-empty. The
     * student list is read directly, so it must be non-null.
     */
    private void setTeachetAndStudentTextVisibility() {
        if (roomRatio.getTeacherStaffAttendance() != null && roomRatio.getTeacherStaffAttendance().size() > 0) {
            if (txtTeachers != null) {
                txtTeachers.setVisibility(View.VISIBLE);
            }
        } else {
            if (txtTeachers != null) {
                txtTeachers.setVisibility(View.GONE);
            }
        }
        if (roomRatio.getStuActivities().size() > 0) {
            if (txtStudents != null) {
                txtStudents.setVisibility(View.VISIBLE);
            }
        } else {
            if (txtStudents != null) {
                txtStudents.setVisibility(View.GONE);
            }
        }
    }
}
