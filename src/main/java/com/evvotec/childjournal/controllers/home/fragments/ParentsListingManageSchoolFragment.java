/*
 * Shows the parents of the logged-in user's daycare in a searchable RecyclerView, and lets staff
 * open a parent for editing, add a new parent or resend a parent's invite. Every load starts in
 * getStudentsCompare, which caches all students of the daycare by id and then branches on the
 * user's role. Admins and subadmins load every active parent in one query. Other roles read their
 * teacher document's room_number map and walk rooms, then each room's students, then each
 * student's parents, one Firestore query at a time. Each step starts the next from its completion
 * callback, so only one query is ever in flight. The last step sorts mTeachersList, switches
 * between list and empty view, and hides the loader.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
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
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentsListingMangeSchoolAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class ParentsListingManageSchoolFragment extends Fragment
{

    public static final String TAG = ParentsListingManageSchoolFragment.class.getSimpleName();
    List<Room> mRoomList = new ArrayList<>();
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    boolean mIsAnnouncement = false;
    /**
     * Created in setAdapter over mTeachersList. Its filter is driven by the search box, and the
     * load callbacks refresh it with notifyDataSetChanged once data arrives.
     */
    ParentsListingMangeSchoolAdapter classListAdapter;
    @BindView(R.id.edt_search_parent)
    EditText edtSearch;
    RecyclerView rvCategoryList;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    public BottomNavigationView mBottomNavigation;
    private TextView txtTitle, tvBadge;
    private ImageView imgCentre;
    private ImageView imgArrow;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    private String mUserId;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    private ParentDashboardAdapter mParentDashboardAdapter;
    private int unreadCount = 0;
    /**
     * Despite the field name, this holds the parent users shown in the list. getParentsForAdmin or
     * getParentsForStaff fill it, the end of each load sorts it, and the adapter and the
     * clear-search handler read it.
     */
    private ArrayList<User> mTeachersList = new ArrayList<>();
    /**
     * Every active parent record of the daycare, keyed by user id and including family-member
     * accounts. Only getParentsForAdmin fills it. It is passed as the "Parents" bundle entry
     * whenever AddEditParentManageFragment is opened.
     */
    private HashMap<String, User> mAllParentssList = new HashMap<>();
    /**
     * User ids already added on the staff path. A parent linked to two students in the teacher's
     * rooms comes back from both students' parent queries. This list lets only the first copy into
     * mTeachersList. It is cleared in getStudentsCompare before each staff load.
     */
    private ArrayList<String> mParentList = new ArrayList<>();
    private Bus mBus;
    private AuthToken mAuthToken;
    private AesCbc mAesCbc;
    private ManageSchoolServicesImpl manageSchoolServices;
    private UserSession mUserSession;
    /**
     * Holds the keys of the teacher document's room_number map, and each key drives one student
     * query. It starts empty, so a teacher document without that field takes the no-rooms branch
     * in getTeacherDataStudent.
     */
    HashMap<String, Boolean> mapRoomIds = new HashMap<>();
    /**
     * Cursor over the keys of mapRoomIds, created in getTeacherDataStudent.
     * getStudentsIterableForParent advances it once per room, so it must be assigned before that
     * method first runs.
     */
    IterableList<Object> iterableListStudentsForParent;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.img_cross)
    ImageView imgCross;
    /**
     * Every student of the daycare keyed by student id, filled by getStudentsCompare before any
     * parent query starts. Each parent's student ids are looked up here to build that parent's
     * child list, and ids not found here are dropped.
     */
    HashMap<String, Student> mStudentsHashMapCompare = new HashMap<>();
    private ImageView mImgInternetConnection;
    private RelativeLayout relLeft, relRight;
    private LinearLayout mLlMiddle;
    private static final String HIDE = "hide";

    public static ParentsListingManageSchoolFragment newInstance(Bundle bundle) {
        // Stores the bundle as fragment arguments; onViewCreated later reads
        // bundle_key_is_announcement from it.
        ParentsListingManageSchoolFragment f = new ParentsListingManageSchoolFragment();
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loading indicator before the interface check
        // runs.
        mLoadingUtils = new LoadingUtils((Activity) context);
        // The host must implement OnFragmentInteraction because item clicks and the add button
        // navigate through it; any other host makes attach fail with a RuntimeException.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registration on the shared Otto bus lasts from onCreate to onDestroy, not just while the
        // view exists, so these two calls must stay paired.
        mBus = MyApplication.getBus();
        mBus.register(this);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Only inflates the layout; all view wiring happens in onViewCreated once ButterKnife has
        // bound the fields.
        View view = inflater.inflate(R.layout.fragment_parents_listing_manage_school, container, false);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because edtSearch, imgCross and txtNoData are used below and by
        // the asynchronous load callbacks.
        ButterKnife.bind(this, view);
        rvCategoryList = view.findViewById(R.id.rv_category_list);
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // The service, session, token and cipher helpers are built before initRecyclerView. The
        // load it starts reads mUserSession, and the student sort comparators call mAesCbc.
        manageSchoolServices = new ManageSchoolServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        // Keeps the home activity's end-side drawer closed and locked while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        if (mUserSession.getLoggedUserData() != null)
            mUserId = mUserSession.getLoggedUserData().getUserId();


        // Arguments are optional; without them mIsAnnouncement keeps its false default.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            mIsAnnouncement = bundle.getBoolean("bundle_key_is_announcement");
        }

        // initRecyclerView starts the asynchronous load and attaches the adapter. initActionBar
        // follows it. txtTitle is only assigned inside actionbarImplement, which is why the title
        // set below is guarded.
        initRecyclerView();
        initActionBar();
        if (txtTitle != null)
            txtTitle.setText("Manage Parent");

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with an empty string. That resets the
                // adapter filter and hides the cross before the refresh below, which only runs
                // when there is data.
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                if (mTeachersList.size() > 0)
                    classListAdapter.notifyDataSetChanged();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke re-filters the adapter with the whole current text. The clear
                // cross is visible only while the box is non-empty.
                if (imgCross != null) {
                    imgCross.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);
                }
                classListAdapter.getFilter().filter(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Configures the activity's action bar.
     */
    public void actionbarImplement(String leftText, int leftIcon, String rightText, int rightIcon) {
        if (getActivity() == null) {
            return;
        }
        // Looks up the views of the host activity's ActionBar. It hides the centre image and the
        // select-all toggle, and blanks the arrow image while leaving its view visible. The middle
        // area gets touch feedback. Both sides receive the given text and icon. The left side is
        // enabled and the right side disabled, so a caller that wants the right action must enable
        // it afterwards, as initActionBar does.
        ActionBar actionbar = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = actionbar.findViewById(R.id.relLeft);
        relRight = actionbar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionbar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = (TextView) actionbar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) actionbar.findViewById(R.id.txtRytAction);
        imgCentre = actionbar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = (ImageView) actionbar.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = (LinearLayout) actionbar.findViewById(R.id.ll_middle);
        mImgInternetConnection = (ImageView) actionbar.findViewById(R.id.imgInternetConnection);

        // Resolves the theme attribute to a drawable id so the middle area shows the platform's
        // standard pressed feedback when tapped.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imgLeftAction = (ImageView) actionbar.findViewById(R.id.imLeftAction);
        ImageView imgRytAction = (ImageView) actionbar.findViewById(R.id.imRytAction);
        ToggleButton toggleButton = (ToggleButton) actionbar.findViewById(R.id.toggle_btn_select_all);
        toggleButton.setVisibility(View.GONE);

        txtLeftAction.setText(leftText);
        txtRytAction.setText(rightText);

        imgLeftAction.setImageResource(leftIcon);
        imgRytAction.setImageResource(rightIcon);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Here we are assigning data to recyclerview and initializing it's adapter.
     */
    private void initRecyclerView() {
        // Layout manager and animator are set before the adapter so the first bind already uses a
        // vertical linear layout.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        // mRoomList is cleared here on every view creation before any new data is gathered.
        mRoomList.clear();

        // Without logged user data no query can be built, because each one needs its daycare code
        // or user id. Only an error is logged and an alert shown. The adapter is still attached,
        // with an empty list.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            // This call returns at once. setAdapter below therefore runs before any result
            // arrives, and the callbacks refresh classListAdapter afterwards.
            getStudentsCompare();

        }
        setAdapter();
    }

    /**
     * Setting data to adapter and adding click event on items.
     */
    private void setAdapter() {
        // The adapter receives mTeachersList and the empty-state TextView. Later loads change that
        // list and then call notifyDataSetChanged on this adapter instance.
        classListAdapter = new ParentsListingMangeSchoolAdapter(mTeachersList, txtNoData);
        rvCategoryList.setAdapter(classListAdapter);
        classListAdapter.setOnItemClickListener(new OnItemClickListenerView<User>() {
            @Override
            public void OnItemClick(View view, Object item, int position) {
                User user = (User) item;
                // Rebinds the tapped row, passing the user as payload, before acting on the click.
                classListAdapter.notifyItemChanged(position, user);
                // A tap on the resend-invite view inside a row sends the invite. A tap anywhere
                // else opens AddEditParentManageFragment with that parent and the full parent map.
                switch (view.getId()) {
                    case R.id.txt_resend_invite:
                        callResendInviteToParent(user);
                        break;
                    default:
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_parent", user);
                        bundle.putSerializable("Parents", mAllParentssList);
                        mOnFragmentInteraction.onFragment(bundle, AddEditParentManageFragment.TAG);
                        // Clearing the search after navigating resets the filter, so the full list
                        // shows when this screen comes back.
                        edtSearch.setText("");
                        break;
                }
            }
        });
    }


    private void getStudentsForStaffParent(String room_no) {

        FirebaseFirestore.getInstance().collection("student").
                whereEqualTo("room_number." + room_no, true)
                .whereEqualTo("student_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            ArrayList<Student> mStudentArrayListss = new ArrayList<>();
                            HashMap<String, Boolean> mStudentIdMap = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            if (task.getResult() == null) {
                                return;
                            }
                            if (task.getResult().getDocuments() == null) {
                                return;
                            }
                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                final Student student = new Student(snapshot.getData());
                                mStudentArrayListss.add(student);

                            }
                            if (mStudentArrayListss.size() > 0) {
                                IterableList<Student> iterableListStudents = new IterableList<>(mStudentArrayListss);
                                getParentsIterableforStaff(iterableListStudents, mStudentArrayListss);
                            } else {
                                getStudentsIterableForParent();
                            }

                        } else {
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getParentsIterableforStaff(IterableList<Student> iterableList, final ArrayList<Student> mStudentArrayListss) {
        // One step of the per-room student walk. It takes the next student and queries that
        // student's parents, and getParentsForStaff calls back here when its query completes. Once
        // the room's students run out, control returns to the room walk. For example, room R with
        // students S1 and S2 runs parents(S1), then parents(S2), then the next room.
        if (iterableList.hasNext()) {
            Student student = iterableList.next();
            getParentsForStaff(student.getStudentId(), iterableList, mStudentArrayListss);

        } else {
            getStudentsIterableForParent();
        }
    }

    private void getParentsForStaff(String studentId, final IterableList<Student> iterableList,
                                    final ArrayList<Student> mStudentArrayListss) {
        Query mDocument = null;
        // Matches active parent records whose student map has this student id set to true.
        mDocument = FirebaseFirestore.getInstance().collection("parents").
                whereEqualTo("student." + studentId, true).whereEqualTo("login_status", "Active");

        if (mDocument == null) {
            return;
        }
        mDocument.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {

                            HashMap<String, Boolean> mStudentIdMap = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                final User user = new User(snapshot.getData());

                                // Family-member accounts are skipped so that only parent accounts
                                // appear in the list.
                                if (user.getUser_type() != null && user.getUser_type().equals("family_member"))
                                    continue;

                                ArrayList<Student> mStudentArrayListss = new ArrayList<>();
                                mStudentArrayListss.clear();
                                // Builds the parent's child list from the daycare cache, whatever
                                // value each map entry holds. Ids missing from
                                // mStudentsHashMapCompare are left out. For example, a map
                                // {A:true, B:true} where only A is cached gives [A].
                                for (Map.Entry<String, Boolean> entry : user.getStudentIdMap().entrySet()) {
                                    String studentId = entry.getKey();
                                    Boolean studentValue = entry.getValue();
                                    if (mStudentsHashMapCompare.containsKey(studentId)) {

                                        Student student = mStudentsHashMapCompare.get(studentId);
                                        mStudentArrayListss.add(student);
                                    }
                                }

                                // Orders the children by their decrypted first name after
                                // WordUtils.capitalizeFully. "bob" and "BOB" both compare as
                                // "Bob", and "alice" becomes "Alice" and sorts before them.
                                // compareTo itself is case-sensitive, so this normalisation is
                                // what makes the order case-insensitive.
                                Collections.sort(mStudentArrayListss, new Comparator<Student>() {
                                    public int compare(Student student1, Student student2) {
                                        return (WordUtils.capitalizeFully(getFirstNameDecrypt(student1.getFirst_name()))).
                                                compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(student2.getFirst_name())));
                                    }
                                });

                                user.setmStudentData(mStudentArrayListss);


                                // The child list above is set even on a duplicate, but a user id
                                // already in mParentList is not added to the display list a second
                                // time.
                                if (mParentList.contains(user.getUserId())) {
                                    continue;
                                }

                                mParentList.add(user.getUserId());

                                mTeachersList.add(user);
                            }
                            // The next student is taken only after this query completes, which
                            // keeps the walk strictly sequential. An unsuccessful task ends the
                            // whole walk in the else branch with the loader hidden.
                            getParentsIterableforStaff(iterableList, mStudentArrayListss);

                        } else {
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Every query failure handler here behaves alike. It hides the loader, then casts
                // the exception to FirebaseFirestoreException to read its code. A
                // permission-denied code opens the dedicated dialog, and any other code shows the
                // exception message.
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {

                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getStudentsIterableForParent() {
        // Room walk. Each call consumes one key of iterableListStudentsForParent and starts that
        // room's student query. When no keys remain, the staff load is complete.
        if (iterableListStudentsForParent.hasNext()) {
            String studentId = (String) iterableListStudentsForParent.next();
            getStudentsForStaff_Parent(studentId);
        } else {

            // Completion step for the staff path. A non-empty list is sorted by User's own
            // ordering and shown; an empty list shows the no-data view instead. The loader is
            // hidden in both cases.
            if (mTeachersList.size() > 0) {
                if (rvCategoryList != null)
                    rvCategoryList.setVisibility(View.VISIBLE);
                if (txtNoData != null)
                    txtNoData.setVisibility(View.GONE);
                Collections.sort(mTeachersList);
                if (mTeachersList.size() > 0)
                    classListAdapter.notifyDataSetChanged();

            } else {
                if (rvCategoryList != null)
                    rvCategoryList.setVisibility(View.GONE);
                if (txtNoData != null)
                    txtNoData.setVisibility(View.VISIBLE);
            }
            mLoadingUtils.hide();

        }
    }

    private void getStudentsForStaff_Parent(String room_no) {

        // Loads the active students whose room_number map has the given room key set to true.
        FirebaseFirestore.getInstance().collection("student").
                whereEqualTo("room_number." + room_no, true)
                .whereEqualTo("student_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            ArrayList<Student> mStudentArrayListss = new ArrayList<>();
                            HashMap<String, Boolean> mStudentIdMap = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            if (task.getResult() == null) {
                                return;
                            }
                            if (task.getResult().getDocuments() == null) {
                                return;
                            }
                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                final Student student = new Student(snapshot.getData());
                                mStudentArrayListss.add(student);

                            }
                            // A room with students starts the per-student parent walk. A room with
                            // no active students moves straight on to the next room key.
                            if (mStudentArrayListss.size() > 0) {
                                IterableList<Student> iterableListStudents = new IterableList<>(mStudentArrayListss);
                                getParentsIterableforStaff(iterableListStudents, mStudentArrayListss);
                            } else {
                                getStudentsIterableForParent();
                            }

                        } else {
                            // An unsuccessful task stops the room walk here, leaving whatever has
                            // been gathered so far unrefreshed.
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getTeacherDataStudent(String userId) {

        // Skips the load when detached, since the callbacks need the activity for alerts and
        // views.
        if (getActivity() == null) {
            return;
        }
        // The loader shown here is hidden by whichever step ends the staff load: the room walk's
        // completion or one of the error branches.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher").
                document(userId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The callback can arrive after the fragment has left its activity. In
                        // that case nothing is touched.
                        if (getActivity() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            final DocumentSnapshot dataSnapshot = task.getResult();


                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                final User user = new User(dataSnapshot.getData());
                                // room_number is read as a map of room keys. If the value cannot
                                // be used as one, the exception is swallowed and mapRoomIds keeps
                                // its earlier contents.
                                if (dataSnapshot.contains("room_number")) {
                                    try {
                                        mapRoomIds = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                        user.setRoomIdMap(mapRoomIds);
                                    } catch (Exception e) {

                                    }
                                }

                                // With at least one room, the list is reset and the room walk
                                // starts from the first key. With none, whatever mTeachersList
                                // already holds is sorted and shown, or the no-data view appears.
                                if (mapRoomIds.size() > 0) {
                                    mTeachersList.clear();
                                    iterableListStudentsForParent = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                                    getStudentsIterableForParent();
                                } else {
                                    if (mTeachersList.size() > 0) {
                                        if (rvCategoryList != null)
                                            rvCategoryList.setVisibility(View.VISIBLE);
                                        if (txtNoData != null)
                                            txtNoData.setVisibility(View.GONE);
                                        Collections.sort(mTeachersList);
                                        if (mTeachersList.size() > 0)
                                            classListAdapter.notifyDataSetChanged();

                                    } else {
                                        if (rvCategoryList != null)
                                            rvCategoryList.setVisibility(View.GONE);
                                        if (txtNoData != null)
                                            txtNoData.setVisibility(View.VISIBLE);
                                    }
                                    mLoadingUtils.hide();

                                }
                            } else {
                                // No teacher document exists for this user id. The no-data view is
                                // shown only if nothing is listed yet, and the loader is hidden.
                                if (mTeachersList.isEmpty()) {
                                    if (rvCategoryList != null)
                                        rvCategoryList.setVisibility(View.GONE);
                                    if (txtNoData != null)
                                        txtNoData.setVisibility(View.VISIBLE);
                                }
                                mLoadingUtils.hide();
                            }
                        } else {

                            // An unsuccessful read shows a generic error alert, but only while the
                            // fragment is still attached.
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getStudentsCompare() {

        // Entry point of every load. The loader shown here stays up across the whole chain of
        // queries that follows.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) {
                            return;
                        }
                        // Any unsuccessful, null or empty result only hides the loader. The list
                        // is left as it was, so a daycare with no students loads no parents at
                        // all.
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            // Cleared before refilling, so students left over from an earlier load
                            // are dropped. A repeated student id keeps only the last document
                            // read.
                            mStudentsHashMapCompare.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                                final Student student = new Student(snapshot.getData());
                                mStudentsHashMapCompare.put(student.getStudentId(), student);
                            }

                            if (mStudentsHashMapCompare.size() > 0) {
                                // The role match ignores case. "admin" or "subadmin" lists every
                                // active parent of the daycare directly. Any other role goes
                                // through the teacher document's rooms, after mParentList is reset
                                // for deduplication.
                                if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                                        mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                                    getParentsForAdmin();
                                } else {
                                    mParentList.clear();
                                    getTeacherDataStudent(mUserSession.getLoggedUserData().getUserId());
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });

    }

    private void getParentsForAdmin() {

        // A single query for every active parent carrying the logged user's daycare_code, with no
        // per-room narrowing.
        FirebaseFirestore.getInstance().collection("parents")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                // A null result shows an alert and returns without hiding the
                                // loader or changing the list.
                                Utils.showAlert(getActivity(), "No Data found.");
                                return;
                            }
                            // Both collections are rebuilt from scratch on each admin load, so
                            // parents removed since the last load disappear.
                            mTeachersList.clear();
                            mAllParentssList.clear();
                            HashMap<String, Boolean> mStudentIdMap = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                final User user = new User(snapshot.getData());
                                // Family members are recorded in mAllParentssList before the skip
                                // below. The add/edit screen therefore receives them, while the
                                // displayed list does not.
                                mAllParentssList.put(user.getUserId(), user);
                                if (user.getUser_type() != null && user.getUser_type().equals("family_member"))
                                    continue;
                                ArrayList<Student> mStudentArrayListss = new ArrayList<>();
                                mStudentArrayListss.clear();
                                // Same child-list rule as the staff path: only students present in
                                // the daycare cache are kept, ordered by normalised decrypted
                                // first name.
                                for (Map.Entry<String, Boolean> entry : user.getStudentIdMap().entrySet()) {
                                    String studentId = entry.getKey();
                                    Boolean studentValue = entry.getValue();
                                    if (mStudentsHashMapCompare.containsKey(studentId)) {

                                        Student student = mStudentsHashMapCompare.get(studentId);
                                        mStudentArrayListss.add(student);
                                    }
                                }

                                Collections.sort(mStudentArrayListss, new Comparator<Student>() {
                                    public int compare(Student student1, Student student2) {
                                        return (WordUtils.capitalizeFully(getFirstNameDecrypt(student1.getFirst_name()))).
                                                compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(student2.getFirst_name())));
                                    }
                                });

                                user.setmStudentData(mStudentArrayListss);


                                mTeachersList.add(user);

                            }
                            // Completion step for the admin path. A non-empty list is sorted by
                            // User's own ordering and shown; an empty one shows the no-data view.
                            // The loader is hidden either way.
                            if (mTeachersList.size() > 0) {
                                if (rvCategoryList != null)
                                    rvCategoryList.setVisibility(View.VISIBLE);
                                if (txtNoData != null)
                                    txtNoData.setVisibility(View.GONE);
                                Collections.sort(mTeachersList);
                                if (mTeachersList.size() > 0)
                                    classListAdapter.notifyDataSetChanged();

                            } else {
                                if (rvCategoryList != null)
                                    rvCategoryList.setVisibility(View.GONE);
                                if (txtNoData != null)
                                    txtNoData.setVisibility(View.VISIBLE);
                            }
                            mLoadingUtils.hide();
                        } else {
                            // An unsuccessful task shows the no-data view, hides the loader and
                            // logs the task's exception.
                            if (rvCategoryList != null)
                                rvCategoryList.setVisibility(View.GONE);
                            if (txtNoData != null)
                                txtNoData.setVisibility(View.VISIBLE);
                            mLoadingUtils.hide();
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });


    }

    /**
     * Resends the invite to the given parent.
     */
    private void callResendInviteToParent(User user) {
        // The request body holds the parent's user id and the logged user's daycare code, both
        // sent through ManageSchoolServicesImpl.
        Map<String, String> map = new HashMap<>();
        map.put("parent_id", user.getUserId());
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());

        // When offline, an alert is shown and the method returns before the loader appears or any
        // request is sent.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }

        mLoadingUtils.show();

        AppLogger.Logger.error("map", ">> \n" + map.toString());
        manageSchoolServices.resendInviteToParent(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                // The service's message is shown as an alert whether or not isExecuted reports
                // success. The loader is hidden first in either case.
                mLoadingUtils.hide();
                String message = response.getMessage();
                boolean isSuccessFull = response.isExecuted();
                Utils.showAlert(getActivity(), message);
            }
        }, map);

    }

    private void getStudents() {
        // Run by the plus button. It re-queries the daycare's students to decide whether a parent
        // can be added yet.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The loader is hidden as soon as the query completes, before the result
                        // is checked. An unsuccessful task ends here without any message.
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            ArrayList<Student> mStudentArrayList = new ArrayList<>();
                            mStudentArrayList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            for (final DocumentSnapshot snapshot : task.getResult().getDocuments()) {

                                final Student student = new Student(snapshot.getData());
                                mStudentArrayList.add(student);
                            }

                            // Zero students shows the dialog asking to add students first.
                            // Otherwise AddEditParentManageFragment opens with a null parent,
                            // meaning add rather than edit, plus the current parent map.
                            if (mStudentArrayList.size() == 0) {
                                showConfirmationDialog();
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("Parents", mAllParentssList);
                                bundle.putSerializable("bundle_key_parent", null);
                                mOnFragmentInteraction.onFragment(bundle, AddEditParentManageFragment.TAG);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });

    }

    /**
     * Asks to add students before parents can be added.
     */
    private void showConfirmationDialog() {
        // Skips the dialog when the fragment is detached, since the alert needs the activity's
        // strings and context.
        if (getActivity() == null) {
            return;
        }
        Alert alert = new Alert(getActivity(), getActivity().getString(R.string.add_students_to_your_center_before_you_add_parents),
                getActivity().getString(R.string.ok), new Alert.OnAlertClick() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {
                // OK pops this fragment off the back stack, taking the user back to the previous
                // screen. Cancel does nothing.
                if (getContext() == null || getActivity() == null) {
                    return;
                }
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        alert.show();
    }

    /**
     * Here we are adding click event to action bar.
     */
    private void initActionBar() {

        if (getActivity() == null)
            return;
        // With more than one back-stack entry, the left button is a back arrow that pops the
        // stack. Otherwise it is the menu toggle that opens the home drawer.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room);
            // actionbarImplement leaves the right side disabled, so it is re-enabled here before
            // attaching the add-parent handler, which starts getStudents.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getStudents();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room);
            // Same right-side handling as the branch above. The only difference is the left icon
            // and its action.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getStudents();
                }
            });
        }
    }


    private void sortAlphabetically() {
        Collections.sort(mUsers, new Comparator<User>() {
            public int compare(User p1, User p2) {
                return p1.getFirstName().compareToIgnoreCase(p2.getFirstName());
            }
        });
    }

    private void sortListAlphabetically(ArrayList<Student> list) {
        Collections.sort(list, new Comparator<Student>() {
            public int compare(Student student1, Student student2) {
                return (WordUtils.capitalizeFully(getFirstNameDecrypt(student1.getFirst_name()))).
                        compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(student2.getFirst_name())));
            }
        });
    }

    private String getFirstNameDecrypt(String first_name) {
        // Returns mAesCbc.decrypt of the stored first name. The sort comparators call it for both
        // students in every comparison, so each comparison decrypts two names.
        return mAesCbc.decrypt(first_name);
    }

}
