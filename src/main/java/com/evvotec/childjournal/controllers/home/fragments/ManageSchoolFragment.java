/*
 * Shows a school-management dashboard with totals of rooms, students, parents and teachers for the
 * logged-in user's daycare, and sends taps on each section to the host's OnFragmentInteraction.
 * When the view is created, a subscription lookup starts (daycare document, then subscription
 * documents) that sets the flag gating the room-ratio screen. The code then branches on the user
 * role: admin and subadmin read precomputed counters from one center_counters query, while other
 * staff build their counts from per-room student queries, each followed by a daycare-wide parents
 * query. Firestore results arrive in callbacks that write shared list and counter fields and then
 * update bound views, checking for null views or a detached activity. Other chains walk rooms and
 * students one query at a time through IterableList cursors, so their lists are complete only when
 * a cursor runs out.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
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
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.CentersCounters;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Needs a host activity that implements OnFragmentInteraction, which onAttach checks, and a
 * HomeActivity for the upgrade sheet and the drawer button. Firestore task listeners registered
 * without an executor run on the main thread, so the callbacks below change these fields and views
 * one at a time. Their order of arrival, though, depends on the network.
 */
public class ManageSchoolFragment extends Fragment {
    /*
     * TAG
     * */
    public final static String TAG = ManageSchoolFragment.class.getSimpleName();

    /*
     * Views
     * */
    @BindView(R.id.ll_teachers)
    LinearLayout llTeachers;
    @BindView(R.id.ll_rooms)
    LinearLayout llRooms;
    @BindView(R.id.ll_rooms_staff)
    LinearLayout llRoomsStaff;
    @BindView(R.id.ll_students)
    LinearLayout llStudents;
    @BindView(R.id.ll_parents)
    LinearLayout llParents;
    @BindView(R.id.ll_profile_room_ratio)
    LinearLayout llProfileRoomRatio;
    @BindView(R.id.card_view_rooms)
    CardView cardViewRooms;
    @BindView(R.id.txt_rooms)
    TextView txtRooms;
    @BindView(R.id.txt_students)
    TextView txtStudentss;
    @BindView(R.id.txt_parents)
    TextView txtParents;
    @BindView(R.id.txt_teachers)
    TextView txtTeachers;
    @BindView(R.id.txt_pending_parents)
    TextView txtPendingParents;
    @BindView(R.id.txt_pending_teachers)
    TextView txtPendingTeachers;
    @BindView(R.id.img_crown)
    ImageView imgCrown;
    /**
     * Holds the binding made in onCreateView and is released in onDestroyView. After unbind,
     * ButterKnife sets the bound view fields back to null. That is why the Firestore callbacks
     * test each view for null before they touch it.
     */
    Unbinder unbinder;
    /**
     * Instance of permission denied dialog
     * */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /*
     * Class objects variables
     * */
    private OnFragmentInteraction mOnFragmentInteraction;
    private String mDayCareCode;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private UserServices userServices;
    /**
     * Room records from getRooms. The list is cleared on each successful result, so its size is
     * the room count of the latest query.
     */
    private ArrayList<Room> mRoomsList = new ArrayList<>();
    /**
     * Parent User objects. getParents, getStaffParents and getTeacherDataStudent clear this list,
     * and getParentsForStaff appends to it. Its size is the parent total shown by getParents and
     * getStudentsIterableForParent.
     */
    private ArrayList<User> mParentsList = new ArrayList<>();
    private ArrayList<User> mTeachersList = new ArrayList<>();
    private ArrayList<Student> mStudentsList = new ArrayList<>();
    /**
     * Ids of the active students found in the staff member's rooms. getStaffParents matches each
     * parent's student map against this list. Ids are appended per room and not de-duplicated.
     */
    private ArrayList<String> mStudentsID = new ArrayList<>();
    /**
     * Distinct ids of parents linked to at least one id in mStudentsID. Its size is the staff
     * parent total. It is cleared only in onViewCreated, so repeated getStaffParents calls add to
     * it without duplicates.
     */
    private ArrayList<String> mParentsCount = new ArrayList<>();
    /**
     * Ids of parents already merged by getParentsForStaff. A parent reached again through a second
     * student is skipped instead of being counted twice.
     */
    private ArrayList<String> mParentList = new ArrayList<>();
    boolean paidInvoiceCheck = false;
    /**
     * Room ids used as keys. The staff path replaces this map with the session's room map, and
     * getTeacherDataStudent replaces it with the room_number map from a teacher document.
     */
    HashMap<String, Boolean> mapRoomIds = new HashMap<>();
    IterableList<Object> iterableListStudents;
    IterableList<Object> iterableListStudentsForParent;
    /**
     * Pending-parent total for the students-to-parents chain, incremented by getParentsForStaff
     * and read by getStudentsIterableForParent. getParents and getStaffParents each declare a
     * local variable of the same name, which hides this field.
     */
    int pendingParents = 0;
    /**
     * True while the daycare has an active, unexpired subscription or a running trial. roomRatio
     * reads it to decide between the ratio screen and the upgrade sheet.
     */
    boolean subsriptionCheck = false;
    /**
     * Totals read from the center_counters document. They start at 0 and are never reset, so a key
     * missing from a later read keeps its earlier value.
     */
    long room_count = 0;
    long parent_count = 0;
    long pendingParentInvitiesCount = 0;
    long teacher_count = 0;
    long pendingTeacherInvitiesCount = 0;
    long student_count = 0;

    /**
     * The arguments are attached with setArguments, so the framework can restore them when it
     * recreates the fragment.
     */
    public static ManageSchoolFragment newInstance(Bundle args) {
        ManageSchoolFragment fragment = new ManageSchoolFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /*
     * Attaching our fragment to the parent activity so that
     * we can communicate with main activity.
     * */
    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // LoadingUtils is built before the interface check, so a context that is not an Activity
        // fails here with ClassCastException before the clearer message below.
        this.mLoadingUtils = new LoadingUtils((Activity) mContext);
        // Fails fast when the host cannot take navigation requests. Each click handler calls
        // mOnFragmentInteraction without a null check, relying on this assignment.
        if (!(mContext instanceof OnFragmentInteraction)) {
            throw new RuntimeException(mContext.toString()
                    + " must implement OnFragmentInteraction");
        }

        this.mOnFragmentInteraction = (OnFragmentInteraction) mContext;
    }

    /**
     * Each handler passes a null bundle and the target screen's TAG. The host decides how to show
     * that screen, so this fragment keeps no reference to it.
     */
    @OnClick(R.id.ed_schoolProfile)
    void onClick() {
        this.mOnFragmentInteraction.onFragment(null, EditSchoolProfileFragment.TAG);
    }

    @OnClick(R.id.rl_billing)
    void onClickBilling() {
        this.mOnFragmentInteraction.onFragment(null, InvoiceFragment.TAG);
    }

    @OnClick(R.id.rl_parents)
    void onClickParents() {
        this.mOnFragmentInteraction.onFragment(null, ParentsListingManageSchoolFragment.TAG);
    }

    @OnClick(R.id.txt_post)
    void onClickPost() {
        this.mOnFragmentInteraction.onFragment(null, ViewWallPostFragment.TAG);
    }

    @OnClick(R.id.rl_settings)
    void onClickSettings() {
        this.mOnFragmentInteraction.onFragment(null, SchoolSettingsFragment.TAG);
    }

    @OnClick(R.id.rl_students)
    void onClickStudent() {
        this.mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
    }

    @OnClick(R.id.rl_teachers)
    void onClickTeachers() {
        this.mOnFragmentInteraction.onFragment(null, TeachersListingManageSchoolFragment.TAG);
    }

    @OnClick(R.id.rl_rooms)
    void onClickk() {
        this.mOnFragmentInteraction.onFragment(null, RoomsListingManageSchoolFragment.TAG);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
// Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_manage_school, container, false);
        // Binding here fills the @BindView fields and the @OnClick handlers from the inflated
        // layout. The returned Unbinder is kept for onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding nulls the bound views. A Firestore callback that finishes after the view is
        // gone then finds null fields and skips its UI updates.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);


        // Reset so the staff parent chain, which only ever increments this field, starts counting
        // from zero each time the view is built.
        pendingParents = 0;
        /*
         * Service used for the counter update request
         * */
        this.userServices = new UserServicesImpl();
        /*
         * Get the instance of our app
         * */
        MyApplication myApplicationInstance = MyApplication.getMyApplicationInstance();
        /*
         * Get the UserSession instance and set to the member variable.
         * */
        UserSession userSession = myApplicationInstance.getUserSession();
        this.mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The session's logged user data must be non-null here, or both this read and the role
        // check below throw.
        this.mDayCareCode = userSession.getLoggedUserData().getDaycareCode();
        /*
         * Initialize AlertDialogHandlerOptional
         * */
        this.mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());
        /**
         * Instance of permission denied dialog
         * */
        this.alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        /*
        Intializing subscription boolean
         */
        setSubsriptionCheck(false);
        // The flag is cleared just before the lookup starts. Until subscriptonHit sets it, tapping
        // the ratio row opens the upgrade sheet, even for a daycare that is paid up.
        getDayCareInfoForSubscription();
        // for admin view
        if (this.mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                this.mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            // The role comparison ignores case. Any role other than admin or subadmin, including a
            // null-safe unknown value, takes the staff branch below.
            llRoomsStaff.setVisibility(View.VISIBLE);
            llProfileRoomRatio.setVisibility(View.VISIBLE);
            // Admin totals come from the precomputed counter document rather than from counting
            // records. The server is then asked to refresh the counters, but that reply is only
            // logged, so the numbers shown are the ones just read.
            getCenterCounter();
            getCounterUpdates();
        }
        // for staff view
        else {
            // Staff do not see the rooms row or the profile and room-ratio row. Their counts are
            // built only from the rooms they are assigned to.
            llRoomsStaff.setVisibility(View.GONE);
            llProfileRoomRatio.setVisibility(View.GONE);
            /*
             * Clearing old lists
             * */
            mParentList.clear();
            // The staff path appends to these lists from several callbacks, so they are emptied
            // once here, before the first query goes out.
            mStudentsList.clear();
            mStudentsID.clear();
            mParentsCount.clear();
            // Logs the session's room map. The map must be non-null, because this line and the
            // next few read it directly.
            Log.e("TEACHERDATA", userSession.getLoggedUserData().getRoomIdMap().toString());
            mapRoomIds = this.mUserSession.getLoggedUserData().getRoomIdMap();
            // Two separate cursors over the same room ids, one for students and one for parents.
            // Advancing one does not move the other.
            iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
            iterableListStudentsForParent = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
            String roomID = null;
            // Every room id the map's iterator yields is queried here. roomID stays null when the
            // map has no keys.
            Iterator<String> itr = this.mUserSession.getLoggedUserData().getRoomIdMap().keySet().iterator();
            // The first room id is taken on its own. With an empty map, roomID stays null and the
            // concatenated field path becomes room_number.null, which the query still runs.
            if (itr.hasNext()) {
                roomID = itr.next();
            }
            getCounterUpdates();
            // Each room's query starts without waiting for the previous one, and each completion
            // calls getStaffParents. The parent count is therefore recomputed once per room, in
            // whatever order the results arrive.
            getStudentsForStaff(roomID);
            while (itr.hasNext()) {
                getStudentsForStaff(itr.next());
            }
            // Teacher totals come from a daycare-wide query, not one limited to the staff member's
            // rooms.
            getTeachers();
        }

        initActionBar();
    }

    @OnClick(R.id.rl_ratios)
    void roomRatio() {
        // Opens the ratio screen only while subscriptionCheck is true. Otherwise the upgrade sheet
        // is shown, and the host must be a HomeActivity or the cast below throws.
        if (isSubsriptionCheck()) {
            this.mOnFragmentInteraction.onFragment(null, RoomRatioListFragment.TAG);
        } else {
            if (getActivity() == null) return;
            HomeActivity mActivity = (HomeActivity) getActivity();
            mActivity.showUpgradeOptionBottomSheetFragment();
        }
    }

    /**
     * Reads the counter document of the logged-in daycare, copies each known key into the count
     * fields, and shows them in the rooms, students, parents and teachers boxes.
     */
    private void getCenterCounter() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("center_counters")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    try {
                        // Each document's counter map replaces the previous one. With several
                        // matching documents, a key present in the last one wins, and a key absent
                        // from it keeps the earlier value.
                        Map<String, Long> map = new HashMap<>();
                        // If data snapshot exist
                        for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                            CentersCounters centersCounters = new CentersCounters(documentSnapshot.getData());
                            map = centersCounters.getCenter_counters();
                            if (map.containsKey("room_count")) {
                                // Unboxing a null Long throws NullPointerException, and a value of
                                // another type throws ClassCastException. Both are caught below,
                                // and the keys after the failing one are left unread.
                                room_count = map.get("room_count");
                            }
                            if (map.containsKey("parent_count")) {
                                parent_count = map.get("parent_count");
                            }
                            if (map.containsKey("pendingParentInvitiesCount")) {
                                pendingParentInvitiesCount = map.get("pendingParentInvitiesCount");
                            }
                            if (map.containsKey("teacher_count")) {
                                teacher_count = map.get("teacher_count");
                            }
                            if (map.containsKey("pendingTeacherInvitiesCount")) {
                                pendingTeacherInvitiesCount = map.get("pendingTeacherInvitiesCount");
                            }
                            if (map.containsKey("student_count")) {
                                student_count = map.get("student_count");
                            }

                        }
                    } catch (NumberFormatException ee) {
                        ee.printStackTrace();
                    } catch (ClassCastException cExe) {
                        cExe.printStackTrace();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }

                    // The views are filled even after a caught exception, using whatever counters
                    // were read before it. For example, with room_count 4 and student_count 30
                    // stored, the rooms and students boxes show 4 and 30.
                    if (llRooms != null) {
                        llRooms.setVisibility(View.VISIBLE);
                    }
                    if (txtRooms != null) {
                        txtRooms.setText(String.valueOf(room_count));
                    }
                    if (llStudents != null) {
                        llStudents.setVisibility(View.VISIBLE);
                    }
                    if (txtStudentss != null) {
                        txtStudentss.setText(String.valueOf(student_count));
                    }
                    if (llParents != null) {
                        llParents.setVisibility(View.VISIBLE);
                        if (txtParents != null) {
                            txtParents.setText(String.valueOf(parent_count));
                        }
                        if (getActivity() != null) {
                            if (txtPendingParents != null) {
                                // The pending text is the number, a space, then the
                                // pending_invites string. For example, a
                                // pendingParentInvitiesCount of 2 gives "2 " followed by that
                                // string.
                                txtPendingParents.setText(String.valueOf(pendingParentInvitiesCount) + " " + getActivity().getString(R.string.pending_invites));
                            }
                        }
                    }
                    if (llTeachers != null) {
                        llTeachers.setVisibility(View.VISIBLE);
                        if (txtTeachers != null) {
                            txtTeachers.setText(String.valueOf(teacher_count));
                        }
                        if (getActivity() != null) {
                            if (txtPendingTeachers != null) {
                                txtPendingTeachers.setText(String.valueOf(pendingTeacherInvitiesCount) + " " + getActivity().getString(R.string.pending_invites));
                            }
                        }
                    }
                } else {
                    // An unsuccessful task hides the rooms box and builds an Alert. For the same
                    // failure, the failure listener below also runs.
                    if (llRooms != null) {
                        llRooms.setVisibility(View.INVISIBLE);
                    }
                    /*
                     * Database error while fetching
                     * the remote data.
                     * */
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The error is cast to FirebaseFirestoreException to read its status code. A code
                // value of 7 opens the permission-denied dialog; any other code shows the raw
                // message through Utils.showAlert.
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Asks the backend to update the daycare's counters, sending daycare_code and daycare_id as
     * the body and an Authorization header.
     */
    private void getCounterUpdates() {
        /*
         * Request body with the daycare identifiers
         * */
        Map<String, String> parent = new HashMap<>();
        parent.put("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode());
        parent.put("daycare_id", this.mUserSession.getLoggedUserData().getDaycare_id());

        HashMap<String, String> header = new HashMap<>();
        // The Authorization value comes from a string resource, so getString needs the fragment to
        // be attached.
        header.put("Authorization", getString(R.string.authorization));
        /*
         * Request the counter updates.
         * */
        this.userServices.counterUpdates(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                String message = responseHandler.getMessage();
                // Only the message is logged, and a successful and a failed call differ only by a
                // second log line. The counters on screen do not change here.
                Log.e("RESPONSE", message);
                if (responseHandler.isExecuted()) {
                    Log.e("RESPONSE", message);
                }
            }
        }, header, parent);
    }

    /**
     * Counts the active parents of the daycare and how many of them are pending. The local
     * pendingParents hides the field, so this count starts at zero on every call and does not
     * touch the staff chain's total.
     */
    private void getParents() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        Query query = mFirestore.collection("parents")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    /*
                     * Clearing old lists
                     * */
                    mParentsList.clear();
                    Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // If data snapshot exist
                    int pendingParents = 0;
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        User user = new User(documentSnapshot.getData());
                        // A family_member record is skipped before it is added or counted as
                        // pending. For example, 5 active documents with 1 family_member and 2
                        // pending parents show 4 parents and 2 pending.
                        if(user.getUser_type() != null && user.getUser_type().equals("family_member")) continue;
                            mParentsList.add(user);
                        if (user.getStatus() != null && user.getStatus().equals(Constants.PENDING))
                            pendingParents++;
                    }
                    // Both branches show the box, and the empty branch writes literal zeros. An
                    // early return stops only the remaining updates, so a missing activity leaves
                    // the total set but the pending text unchanged.
                    if (mParentsList.size() > 0) {
                        if (llParents == null) return;
                        llParents.setVisibility(View.VISIBLE);
                        if (txtParents != null) {
                            txtParents.setText(String.valueOf(mParentsList.size()));
                        }
                        if (getActivity() == null) return;
                        if (txtPendingParents == null) return;
                        txtPendingParents.setText(String.valueOf(pendingParents) + " " + getActivity().
                                getString(R.string.pending_invites));
                    } else {
                        if (llParents == null) return;
                        llParents.setVisibility(View.VISIBLE);
                        if (txtParents != null) {
                            txtParents.setText("0");
                        }
                        if (getActivity() == null) return;
                        if (txtPendingParents == null) return;
                        txtPendingParents.setText("0 " + getActivity().getString(R.string.pending_invites));
                    }
                } else {
                    if (llParents != null) {
                        llParents.setVisibility(View.INVISIBLE);
                    }
                    /*
                     * Database error while fetching
                     * the remote data.
                     * */
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Fetches the active parents of one student, merges new ones into the shared parent lists, and
     * then advances the student cursor. The chain keeps at most one parent query outstanding at a
     * time.
     */
    private void getParentsForStaff(String id, IterableList iteratorT, ArrayList listStudents) {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        // The student id becomes part of a field path, so a parent matches when its student map
        // holds this id set to true. An id containing dots would address a nested field instead.
        Query query = mFirestore.collection("parents")
                .whereEqualTo("student." + id, true)
                .whereEqualTo("login_status", "Active");
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // If data snapshot exist
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        User user = new User(documentSnapshot.getData());
                        // mParentList holds the ids already seen across the whole chain. A parent
                        // of two students is therefore added and counted as pending only once.
                        if (mParentList.contains(user.getUserId())) continue;
                        mParentList.add(user.getUserId());
                        mParentsList.add(user);
                        if (user.getStatus() != null && user.getStatus().equals(Constants.PENDING))
                            pendingParents++;
                    }
                    // The next step starts only after this result is merged. An unsuccessful task
                    // ends the chain here, so the final parent display in
                    // getStudentsIterableForParent does not run.
                    getParentsIterableforStaff(iteratorT, listStudents);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * One cursor step: queries the parents of the next student, or, once this room's students are
     * used up, moves on to the next room. For students s1 and s2 the calls run s1, then s2, then
     * getStudentsIterableForParent.
     */
    private void getParentsIterableforStaff(IterableList iteratorT, ArrayList listS) {
        if (iteratorT.hasNext()) {
            // The cursor yields Object, so the list it was built from must hold Student items or
            // this cast throws.
            Student student = (Student) iteratorT.next();
            getParentsForStaff(student.getStudentId(), iteratorT, listS);
        } else {
            getStudentsIterableForParent();
        }
    }

    /**
     * Counts every room document of the daycare and shows the total. The loading UI stays open
     * from this call until the query completes.
     */
    private void getRooms() {
        // Show our loading UI.
        mLoadingUtils.show();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("room")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The loading UI is hidden first, so both the success branch and the error
                        // branch leave it closed.
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            mRoomsList.clear();
                            Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // If data snapshot exist
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Room room = new Room(documentSnapshot.getData());
                                mRoomsList.add(room);
                            }
                            if (mRoomsList.size() > 0) {
                                if (llRooms != null) {
                                    llRooms.setVisibility(View.VISIBLE);
                                }
                                if (txtRooms != null) {
                                    txtRooms.setText(String.valueOf(mRoomsList.size()));
                                }
                            } else {
                                if (llRooms != null) {
                                    llRooms.setVisibility(View.VISIBLE);
                                }
                                if (txtRooms != null) {
                                    txtRooms.setText("0");
                                }
                            }

                        } else {
                            if (llRooms != null) {
                                llRooms.setVisibility(View.INVISIBLE);
                            }
                            /*
                             * Database error while fetching
                             * the remote data.
                             * */
                            if (getActivity() != null) {
                                Alert alert = new Alert(getActivity(),
                                        /*message*/ getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Recomputes the staff parent total. It loads every active parent of the daycare, drops family
     * members, and counts those linked to a student found so far in the staff member's rooms.
     */
    private void getStaffParents() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        Query query = mFirestore.collection("parents")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    /*
                     * Clearing old lists
                     * */
                    mParentsList.clear();
                    Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // If data snapshot exist
                    int pendingParents = 0;
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        User user = new User(documentSnapshot.getData());
                        if(user.getUser_type() != null && user.getUser_type().equals("family_member")) continue;
                        mParentsList.add(user);
                    }

                    // Each parent is tested against the student ids gathered so far. The break
                    // stops at the first match, so a parent linked to several of these students
                    // adds at most one to the pending total per call.
                    for (int k = 0; k < mParentsList.size(); k++) {
                        User mUser = mParentsList.get(k);
                        // getStudentIdMap must be non-null for every loaded parent, or keySet
                        // throws inside the callback.
                        Map<String, Boolean> map = mUser.getStudentIdMap();
                        // Every key of the parent's student map is compared. Example: for a map
                        // holding x and y, with only y in mStudentsID, the parent is counted.
                        for (String id : map.keySet()) {
                            if (mStudentsID.contains(id)) {
                                if (!mParentsCount.contains(mUser.getUserId())) {
                                    mParentsCount.add(mUser.getUserId());
                                }
                                if (mUser.getStatus() != null && mUser.getStatus().equals(Constants.PENDING))
                                    pendingParents++;
                                break;
                            }
                        }
                    }

                    // The students total is the size of mStudentsList, which grows with each
                    // room's callback, so the number climbs as rooms report in. For example, rooms
                    // with 3 and 2 students show 3 after the first callback and 5 after the
                    // second.
                    if (mStudentsList.size() > 0) {
                        if (llStudents != null) {
                            llStudents.setVisibility(View.VISIBLE);
                        }
                        if (txtStudentss != null) {
                            txtStudentss.setText(String.valueOf(mStudentsList.size()));
                        }
                    } else {
                        if (llStudents != null) {
                            llStudents.setVisibility(View.VISIBLE);
                        }
                        if (txtStudentss != null) {
                            txtStudentss.setText("0");
                        }
                    }

                    // The parent total is the size of mParentsCount, which keeps growing across
                    // calls. The pending figure, by contrast, is recounted from zero on each call
                    // over the whole daycare parent list.
                    if (mParentsCount.size() > 0) {
                        if (llParents == null) return;
                        llParents.setVisibility(View.VISIBLE);
                        if (txtParents != null) {
                            txtParents.setText(String.valueOf(mParentsCount.size()));
                        }
                        if (getActivity() == null) return;
                        if (txtPendingParents == null) return;
                        txtPendingParents.setText(String.valueOf(pendingParents) + " " + getActivity().
                                getString(R.string.pending_invites));
                    } else {
                        if (llParents == null) return;
                        llParents.setVisibility(View.VISIBLE);
                        if (txtParents != null) {
                            txtParents.setText("0");
                        }
                        if (getActivity() == null) return;
                        if (txtPendingParents == null) return;
                        txtPendingParents.setText("0 " + getActivity().getString(R.string.pending_invites));
                    }
                } else {
                    if (llParents != null) {
                        llParents.setVisibility(View.INVISIBLE);
                    }
                    /*
                     * Database error while fetching
                     * the remote data.
                     * */
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Counts every student of the daycare, whatever their status. The list is cleared on each
     * successful result, so repeated calls do not add up.
     */
    private void getStudents() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("student")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            /*
                             * Clearing old lists
                             * */
                            mStudentsList.clear();
                            Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // If data snapshot exist
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Student student = new Student(documentSnapshot.getData());
                                mStudentsList.add(student);
                            }
                            if (mStudentsList.size() > 0) {
                                if (llStudents != null) {
                                    llStudents.setVisibility(View.VISIBLE);
                                }
                                if (txtStudentss != null) {
                                    txtStudentss.setText(String.valueOf(mStudentsList.size()));
                                }
                            } else {
                                if (llStudents != null) {
                                    llStudents.setVisibility(View.VISIBLE);
                                }
                                if (txtStudentss != null) {
                                    txtStudentss.setText("0");
                                }
                            }
                        } else {
                            if (llStudents != null) {
                                llStudents.setVisibility(View.INVISIBLE);
                            }
                            /*
                             * Database error while fetching
                             * the remote data.
                             * */
                            if (getActivity() != null) {
                                Alert alert = new Alert(getActivity(),
                                        /*message*/ getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Adds the active students of one room to mStudentsList and mStudentsID without clearing
     * either, then recomputes the parent counts. A student in two of the staff member's rooms is
     * appended once for each room.
     */
    private void getStudentsForStaff(String id) {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("student")
                .whereEqualTo("room_number." + id, true)
                .whereEqualTo("student_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // If data snapshot exist
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Student student = new Student(documentSnapshot.getData());
                                mStudentsList.add(student);
                                mStudentsID.add(student.getStudentId());
                            }
                            // Called after every room's result, not once at the end, so
                            // getStaffParents may run several times, each time with a larger set
                            // of student ids.
                            getStaffParents();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the active students of one room as a local list and walks them for parents. Because
     * this list is local, the shared students count is not affected by the parents chain.
     */
    private void getStudentsForStaff_Parent(String id) {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("student")
                .whereEqualTo("room_number." + id, true)
                .whereEqualTo("student_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            ArrayList<Student> listStudents = new ArrayList<>();
                            Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // If data snapshot exist
                            if (task.getResult() == null) return;
                            if (task.getResult().getDocuments() == null) return;
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Student student = new Student(documentSnapshot.getData());
                                listStudents.add(student);
                            }
                            // A room with students is walked one student at a time for parents. A
                            // room with none skips straight to the next room id.
                            if (listStudents.size() > 0) {
                                // A new cursor is built for each room, so each room's students are
                                // walked from the start.
                                IterableList iteratorT = new IterableList(listStudents);
                                getParentsIterableforStaff(iteratorT, listStudents);
                            } else {
                                getStudentsIterableForParent();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes one room id per call and requests its students. Only a call made with the cursor
     * already used up writes the students box, showing the size of mStudentsList at that moment.
     */
    private void getStudentsIterable() {
        if (iterableListStudents.hasNext()) {
            String id = (String) iterableListStudents.next();
            getStudentsForStaff(id);
        } else {
            if (mStudentsList.size() > 0) {
                if (llStudents != null) {
                    llStudents.setVisibility(View.VISIBLE);
                }
                if (txtStudentss != null) {
                    txtStudentss.setText(String.valueOf(mStudentsList.size()));
                }
            } else {
                if (llStudents != null) {
                    llStudents.setVisibility(View.VISIBLE);
                }
                if (txtStudentss != null) {
                    txtStudentss.setText("0");
                }
            }
        }
    }

    /**
     * Outer step of the parents chain. It moves to the next room, or, once all rooms are walked,
     * writes the parent total from mParentsList and the pending count from the pendingParents
     * field. For example, room A with parents p1 and p2 and room B with p2 and p3 end with 3
     * parents, because p2 is skipped the second time.
     */
    private void getStudentsIterableForParent() {
        if (iterableListStudentsForParent.hasNext()) {
            String id = (String) iterableListStudentsForParent.next();
            getStudentsForStaff_Parent(id);
        } else {
            if (mParentsList.size() > 0) {
                if (llParents == null) return;
                llParents.setVisibility(View.VISIBLE);
                if (txtParents != null) {
                    txtParents.setText(String.valueOf(mParentsList.size()));
                }
                if (getActivity() == null) return;
                if (txtPendingParents == null) return;
                txtPendingParents.setText(String.valueOf(pendingParents) + " " + getActivity().
                        getString(R.string.pending_invites));
            } else {
                if (llParents == null) return;
                llParents.setVisibility(View.VISIBLE);
                if (txtParents != null) {
                    txtParents.setText("0");
                }
                if (getActivity() == null) return;
                if (txtPendingParents == null) return;
                txtPendingParents.setText("0 " + getActivity().getString(R.string.pending_invites));
            }
        }
    }

    /**
     * Loads a teacher document by id, takes its room_number map as the set of rooms, and restarts
     * both the students chain and the parents chain from those rooms.
     */
    private void getTeacherDataStudent(String id) {
        if (getActivity() == null) return;
        // Show our loading UI.
        this.mLoadingUtils.show();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("teacher").document(id).
                get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // A result that arrives after detach is ignored. The loading UI opened above is
                // then left as it was.
                if (getActivity() == null) return;
                if (task.isSuccessful()) {
                    mLoadingUtils.hide();
                    DocumentSnapshot dataSnapshot = task.getResult();

                    // If data snapshot exist
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                        User user = new User(dataSnapshot.getData());
                        if (dataSnapshot.contains("room_number")) {
                            try {
                                // The document's room map replaces mapRoomIds. A value that fails
                                // the cast is caught, and the previous map stays in place.
                                mapRoomIds = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                user.setRoomIdMap(mapRoomIds);
                            } catch (Exception eee) {/* room map with an unexpected type is ignored */}
                        }

                        // Both chains restart from the new room ids. The students list and the
                        // parents list are cleared, each chain gets a fresh cursor, and the two
                        // then run side by side.
                        if (mapRoomIds.size() > 0) {
                            mStudentsList.clear();
                            iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                            getStudentsIterable();
                            mParentsList.clear();
                            iterableListStudentsForParent = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                            getStudentsIterableForParent();

                        } else {
                            // With no rooms, students show as 0 while the parents box keeps
                            // whatever it showed before.
                            if (llStudents != null) {
                                llStudents.setVisibility(View.VISIBLE);
                            }
                            if (txtStudentss != null) {
                                txtStudentss.setText("0");
                            }
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    /*
                     * Database error while fetching
                     * the remote data.
                     * */
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Counts the active teachers of the daycare and how many of them have pending status, then
     * writes both into the teachers box.
     */
    private void getTeachers() {
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        Query query = mFirestore.collection("teacher")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            @SuppressLint("SetTextI18n")
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    /*
                     * Clearing old lists
                     * */
                    mTeachersList.clear();
                    Map<String, Boolean> n = mUserSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // If data snapshot exist
                    int pendingTeachers = 0;
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        User user = new User(documentSnapshot.getData());
                        mTeachersList.add(user);
                        if (user.getStatus() != null && user.getStatus().equals(Constants.PENDING))
                            pendingTeachers++;
                    }
                    // For example, 6 active teachers with 1 pending show 6 and "1 " followed by
                    // the pending_invites string. With none, both texts are set to literal zeros.
                    if (mTeachersList.size() > 0) {
                        if (llTeachers == null) return;
                        llTeachers.setVisibility(View.VISIBLE);
                        if (txtTeachers != null) {
                            txtTeachers.setText(String.valueOf(mTeachersList.size()));
                        }
                        if (getActivity() == null) return;
                        if (txtPendingTeachers == null) return;
                        txtPendingTeachers.setText(String.valueOf(pendingTeachers) + " " + getActivity().
                                getString(R.string.pending_invites));
                    } else {
                        if (llTeachers == null) return;
                        llTeachers.setVisibility(View.VISIBLE);
                        if (txtTeachers != null) {
                            txtTeachers.setText("0");
                        }
                        if (getActivity() == null) return;
                        if (txtPendingTeachers == null) return;
                        txtPendingTeachers.setText("0 " + getActivity().getString(R.string.pending_invites));
                    }
                } else {
                    if (llTeachers != null) {
                        llTeachers.setVisibility(View.INVISIBLE);
                    }
                    /*
                     * Database error while fetching
                     * the remote data.
                     * */
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * A helper method to initialize action bar.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        // More than one back-stack entry means this screen sits on top of another, so the left
        // button pops back. Otherwise it is the root and the left button opens the navigation
        // drawer; for example, a count of 2 shows the back icon.
        int size = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (size > 1) {
            Utils.actionbarImplement(this.getActivity(), "Manage School", 0, "", R.drawable.back, "", 0);
            // Utils keeps the action-bar buttons in static fields shared across screens. The
            // listener set here replaces any earlier one, and the right button is disabled on both
            // paths.
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(this.getActivity(), "Manage School", 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    /**
     * First step of the subscription check. It finds the daycare document and hands each match to
     * subscriptonHit, which runs the second query and closes the loading UI opened here.
     */
    public void getDayCareInfoForSubscription() {
        // Show our loading UI.
        this.mLoadingUtils.show();
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", this.mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        // If data snapshot exist
                        if (task != null && task.isSuccessful() && task.getResult() != null &&
                                !task.getResult().isEmpty() && task.getResult().getDocuments() != null &&
                                !task.getResult().getDocuments().isEmpty()) {
                            // With several matching daycare documents, one subscription query
                            // starts per document, and whichever finishes last sets the flag.
                            DayCare dayCare = null;
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                dayCare = new DayCare(documentSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                Calendar c = Calendar.getInstance();
                                subscriptonHit(dayCare);

                            }
                        } else {
                            mLoadingUtils.hide();
                            /*
                             * Database error while fetching
                             * the remote data.
                             * */
                            if (getActivity() != null && task.isSuccessful()) {
                                Alert alert = new Alert(getActivity(),
                                /*message*/ getString(R.string.something_went_wrong));
                                alert.show();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hide our loading UI.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    public boolean isPaidInvoiceCheck() {
        return paidInvoiceCheck;
    }

    public boolean isSubsriptionCheck() {
        return subsriptionCheck;
    }

    public void setPaidInvoiceCheck(boolean paidInvoiceCheck) {
        this.paidInvoiceCheck = paidInvoiceCheck;
    }

    /**
     * Every write to the subscription flag goes through this setter, from onViewCreated and from
     * the callbacks in subscriptonHit.
     */
    public void setSubsriptionCheck(boolean subsriptionCheck) {
        this.subsriptionCheck = subsriptionCheck;
    }

    /**
     * Looks up subscriptions whose daycare_code equals the daycare's getAliseOf value and decides
     * access from them. It falls back to the daycare's trial end time when no subscription
     * qualifies or none is found. An empty or missing value is logged and, when attached, shown as
     * an alert.
     */
    public void subscriptonHit(DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is NULL.");
            }
        }
        FirebaseFirestore mFirestore = FirebaseFirestore.getInstance();
        mFirestore.collection("subscription").
                whereEqualTo("daycare_code", dayCare.getAliseOf()).get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        Calendar c = Calendar.getInstance();

                        // If data snapshot exist
                        if (task != null && task.isSuccessful() && task.getResult() != null &&
                                !task.getResult().isEmpty() && task.getResult().getDocuments() != null &&
                                !task.getResult().getDocuments().isEmpty()) {
                            // Each subscription document overwrites the flag and the crown icon,
                            // so with several matches the last one read decides.
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Subscription subscription = new Subscription(documentSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                String date = Utils.StringgetCurrentDate();
                                // An empty date string returns out of the whole callback. The flag
                                // and the crown icon are then left untouched for this and any
                                // later documents.
                                if (date == null || date.equals("")) return;
                                Date c1 = Utils.convertStringTodate(date);
                                Date c3 = Utils.convertStringTodate(subscription.getDateNextPayment());
                                // Paid access needs a status of exactly active, no cancel flag,
                                // both dates parsed, and the next payment strictly after today.
                                // For example, next payment on the 10th with today the 9th passes,
                                // while equal dates fail and fall through to the trial check.
                                if (subscription.getStatus() != null && !subscription.getStatus().equals("")
                                        && subscription.getStatus().equals("active") &&
                                        !subscription.isCancelStatus() && c3 != null && c1 != null &&
                                        c3.after(c1)) {
                                    setSubsriptionCheck(true);
                                    // The crown icon is hidden for a paying daycare and shown in
                                    // every other branch.
                                    if (imgCrown != null) imgCrown.setVisibility(View.GONE);
                                } else {
                                    if (getActivity() == null) return;
                                    if (imgCrown != null) imgCrown.setVisibility(View.VISIBLE);
                                    // The trial fallback compares the current time in milliseconds
                                    // with the daycare's trial end. Access holds only while now is
                                    // strictly before it: a trial end 1,000 ms ahead grants
                                    // access, and at or past it the flag is cleared.
                                    long timeInMilliseconds = c.getTimeInMillis();
                                    long expire = dayCare.getTrialPeriodEndDateMillis();
                                    if (timeInMilliseconds < expire) {
                                        setSubsriptionCheck(true);
                                    } else {
                                        setSubsriptionCheck(false);
                                    }

                                }
                            }
                        } else {
                            // When no subscription is found, the crown is shown and access depends
                            // on the trial period alone, by the same millisecond comparison as
                            // above.
                            mLoadingUtils.hide();
                            if (getActivity() == null) return;
                            if (imgCrown != null) imgCrown.setVisibility(View.VISIBLE);
                            long timeInMilliseconds = c.getTimeInMillis();
                            long expire = dayCare.getTrialPeriodEndDateMillis();
                            if (timeInMilliseconds < expire) {
                                setSubsriptionCheck(true);
                            } else {
                                setSubsriptionCheck(false);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The loading UI is closed here too, because a failed subscription query never
                // reaches the complete callback's success path.
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }
}
