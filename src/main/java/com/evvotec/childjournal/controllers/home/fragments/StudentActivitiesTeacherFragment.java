/*
 * Shows one student's activities to staff as a paged, date-grouped list read from the Firestore
 * "activity" collection, with a type filter and live removal of deleted entries. onViewCreated
 * reads the student and room ids from the arguments, loads the student document for the action bar
 * title and picture, builds the RecyclerView and requests the first page. Each later scroll
 * requests the next page, which starts after the last document of the previous page. Fetched
 * StuActivity objects are merged into mStuActivities, and makeRowsList rebuilds mRowsList into
 * date header rows, each followed by its activity rows, newest first. mFirstPage, mLastPageDone
 * and documentSnapshot carry paging state between calls, so mFirstPage must be set true before any
 * fresh query. Deleting an activity removes its Firestore document and then writes a copy to
 * "activity_deleted", where a snapshot listener for this student drops the matching rows.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnActivityDelete;
import com.evvotec.childjournal.app.interfaces.OnActivityEdit;
import com.evvotec.childjournal.app.interfaces.OnDoneFilter;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseFragment;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.EndlessRecyclerOnScrollListener;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.app.utilities.WrapContentLinearLayoutManager;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogActvityFilter;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesTeacherAdapter;
import com.evvotec.childjournal.model.ActivityDateRowTeacherEnd;
import com.evvotec.childjournal.model.ActivityRowTeacherEnd;
import com.evvotec.childjournal.model.DateWiseActivity;
import com.evvotec.childjournal.model.LoadingRow;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.java.DateTimeUtility;
import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host activity must implement OnFragmentInteraction (checked in onAttach), and its layout
 * must contain the shared action bar that actionbarImplement looks up.
 */
public class StudentActivitiesTeacherFragment extends BaseFragment {

    public static final String TAG = StudentActivitiesTeacherFragment.class.getSimpleName();
    /**
     * Tapping this view opens the filter dialog with a null bundle. Its choice restarts paging
     * under the new activity type.
     */
    @BindView(R.id.activity_filter)
    TextView activity_filter;
    /**
     * Kept from the ButterKnife binding made in onCreateView so that onDestroyView can release the
     * bound views.
     */
    Unbinder unbinder;
    /**
     * These action bar views belong to the host activity, not to this fragment's layout. They stay
     * null until actionbarImplement finds them, which is why showData checks txtTitle and
     * imgCentre for null.
     */
    private RelativeLayout relRight;
    private RelativeLayout relLeft;
    private TextView txtRight;
    private ImageView imgCentre;
    private TextView txtTitle;
    private LinearLayout mLlMiddle;
    private OnFragmentInteraction mOnFragmentInteraction;

    @BindView(R.id.rv_activities)
    RecyclerView mRvActivities;
    private StudentActivitiesTeacherAdapter mActivitiesAdapter;

    /**
     * Set true when a fetched page has fewer than Constants.PAGE_SIZE items. From then on
     * makeQueryNew returns null for later pages, so scrolling triggers no further reads.
     */
    private boolean mLastPageDone;

    private LoadingUtils mLoadingUtils;
    private String mStudentId;
    private String mStudentFirstName = "";
    private ImageLoader mImageLoader;

    private UserSession mUserSession;
    private String mTeacherId;

    private AesCbc mAesCbc;
    private Student mStudent = null;
    private String mRoomId;
    private String mStudentName;

    /**
     * The adapter is built around this same list instance. Every change here (rebuilds, deletions,
     * the trailing loading row) must be followed by an adapter notify call to show on screen.
     */
    ArrayList<RowType> mRowsList = new ArrayList<>();
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * True means the next query starts from the newest activity, with no cursor, and that
     * mStuActivities is cleared first. showActivities sets it false once the first page has been
     * merged.
     */
    private boolean mFirstPage;
    /**
     * The current activityType filter, reused by the scroll listener so later pages keep the same
     * filter. "All" adds no activityType condition to the query.
     */
    private String type = "All";

    /**
     * The key cursor for the Realtime Database paging in makeQuery. It becomes null once the last
     * page is done.
     */
    private String endAt = "";
    /**
     * Holds every activity loaded so far across pages, and is the source from which makeRowsList
     * rebuilds all rows. Matching uses StuActivity's equals, through contains, indexOf and remove.
     */
    private ArrayList<StuActivity> mStuActivities = new ArrayList<>();

    /**
     * Realtime Database node whose children are keyed "<studentId>_<teacherId>". Each child lists
     * the activity keys that makeQuery pages through.
     */
    private DatabaseReference mStudTeachActivityRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
    private CollectionReference mStudTeachActivityRefNew = FirebaseFirestore.getInstance().collection("activity");
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;


    private DatabaseReference mActivityDeletedRef = FirebaseDatabase.getInstance().getReference("activity_deleted");
    private CollectionReference mActivityDeletedRefNew = FirebaseFirestore.getInstance().collection("activity_deleted");
    /**
     * Kept so onDestroyView can stop the activity_deleted listener. Without that, events would
     * touch rows of a destroyed view.
     */
    private ListenerRegistration mDeletedActivityListener;

    /**
     * The documents of the most recently fetched Firestore page. makeQueryNew uses the last one as
     * the startAfter cursor, so an empty list means no further page is requested.
     */
    List<DocumentSnapshot> documentSnapshot = new ArrayList<>();


    public StudentActivitiesTeacherFragment() {
        // Required empty public constructor
    }


    /**
     * The bundle is stored as the fragment arguments. onViewCreated reads bundle_key_student_id,
     * bundle_key_student, bundle_key_student_name and bundle_key_room_id from it.
     */
    public static StudentActivitiesTeacherFragment newInstance(Bundle bundle) {
        StudentActivitiesTeacherFragment fragment = new StudentActivitiesTeacherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows DialogActvityFilter and turns the chosen label into an activityType value before
     * reloading. A null choice maps to "All", "Attendance" to "CheckInOut" and "Photos and Videos"
     * to "Custom". Any other label is used unchanged, so choosing "Attendance" makes both this
     * query and later scroll pages use "CheckInOut".
     */
    private void OpenRoomsListingDialogFragment(Bundle bundle) {

        if (getActivity() == null)
            return;

        DialogActvityFilter mChatSelectRoomDialogFragment = DialogActvityFilter.newInstance(bundle);
        mChatSelectRoomDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        mChatSelectRoomDialogFragment.setOnDoneClickListener(new OnDoneFilter<String>() {
            @Override
            public void onDoneClick(String roomName) {
                // This must be set before getActivitiesNew runs. It makes that call clear
                // mStuActivities and query from the newest item without a cursor, instead of
                // continuing the previous filter's paging.
                mFirstPage = true;

                if (roomName == null) {
                    type = "All";
                    getActivitiesNew("All");
                } else if (roomName.equals("Attendance")) {
                    type = "CheckInOut";
                    getActivitiesNew("CheckInOut");
                } else if (roomName.equals("Photos and Videos")) {
                    type = "Custom";
                    getActivitiesNew("Custom");
                } else {
                    type = roomName;
                    getActivitiesNew(type);
                }

            }
        });

    }


    /**
     * LoadingUtils is given the context cast to Activity, so this fragment must be attached to an
     * Activity. A host that does not implement OnFragmentInteraction fails here with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_student_activities_teacher, container, false);
        // The Unbinder returned here is the one released in onDestroyView.
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    /**
     * The Firestore listener is removed and the field nulled before the views are unbound. This
     * stops later deletion events from touching a released RecyclerView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDeletedActivityListener != null) {
            mDeletedActivityListener.remove();
            mDeletedActivityListener = null;
        }
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Nulling the callback makes the action bar and message handlers return early after detach
        // instead of navigating.
        mOnFragmentInteraction = null;
    }

    /**
     * The order of calls matters here. initRvActivities creates mActivitiesAdapter, which
     * updateActivity then notifies, and the action bar views must be found before showData fills
     * them. getChildInfo and the deleted-activity listener both use mStudentId, which is only set
     * when arguments are present.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

        // The logged-in user's id forms the "<studentId>_<teacherId>" keys used by the Realtime
        // Database query and its delete step.
        mTeacherId = MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserId();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mStudentId = bundle.getString("bundle_key_student_id");
            // The serialized student passed in lets the edit-profile button work at once.
            // getStudent later replaces it with the stored document.
            mStudent = (Student) bundle.getSerializable("bundle_key_student");

            if (bundle.getString("bundle_key_student_name") != null) {
                mStudentFirstName = bundle.getString("bundle_key_student_name");
            }


            mRoomId = bundle.getString("bundle_key_room_id");

            // This starts an asynchronous read that overwrites mStudent when it completes, and it
            // does not update any view.
            getStudent();
        }

        // Resets the shared action bar through Utils with empty texts and only the back or drawer
        // icon. initActionBar then fills in this fragment's own layout.
        initActionBar___();

        getChildInfo();

        initRvActivities();

        initActionBar();

        listenToDeletedActivityTable();

        updateActivity();

        // A null bundle means the filter dialog opens with no preselected arguments.
        activity_filter.setOnClickListener(v -> OpenRoomsListingDialogFragment(null));

    }

    /**
     * With more than one back stack entry the left button pops the back stack. Otherwise it opens
     * HomeActivity's drawer. The chat icon is shown only when the logged-in user type is "parent",
     * and 0 clears it for everyone else. The right button opens EditStudentManageSchoolFragment
     * with the student and a flag that hides its delete button. It is called again from showData,
     * which finds the action bar views afresh each time.
     */
    private void initActionBar() {

        if (getActivity() != null) {

            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();

            if (backStackCount > 1) {
                actionbarImplement("", R.drawable.back, "PROFILE",
                        mUserSession.getLoggedUserData().getUserType().equals("parent") ? R.drawable.ic_action_chat : 0);
                // actionbarImplement leaves relRight disabled, so it has to be enabled again here.
                relRight.setEnabled(true);

                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {

                actionbarImplement("", R.drawable.toggle, "PROFILE",
                        mUserSession.getLoggedUserData().getUserType().equals("parent") ? R.drawable.ic_action_chat : 0);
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

                    // Taps do nothing until a Student is available, either from the arguments or
                    // from getStudent.
                    if (mStudent == null || mOnFragmentInteraction == null)
                        return;

                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_student", mStudent);
                    bundle.putString("bundle_key_hide_delete_button", Constants.yes);

                    mOnFragmentInteraction.onFragment(bundle, EditStudentManageSchoolFragment.TAG);
                }
            });
        }

    }

    /**
     * Uses the same back stack rule as initActionBar (more than one entry shows the back icon,
     * otherwise the drawer toggle), but through Utils.actionbarImplement with empty texts.
     */
    private void initActionBar___() {

        if (getActivity() != null) {

            int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();

            if (backStackCount > 1) {
                Utils.actionbarImplement(getActivity(), "", 0, "", R.drawable.back,
                        "", 0);

            } else {
                Utils.actionbarImplement(getActivity(), "", 0, "", R.drawable.toggle,
                        "", 0);
            }
        }
    }

    /**
     * Sends the student and room ids to the host under the key "Message to teacher". The bundle is
     * built first, and the call returns without navigating when no host callback is set.
     */
    private void openMessageToFragment() {

        Bundle bundle = new Bundle();

        bundle.putString("bundle_key_student_id", mStudentId);
        bundle.putString("bundle_key_room_id", mRoomId);

        if (mOnFragmentInteraction == null)
            return;

        mOnFragmentInteraction.onFragment(bundle, "Message to teacher");
    }


    /**
     * First names are stored encrypted and are decrypted here with a new AesCbc created in
     * onViewCreated. Calling this before onViewCreated would find mAesCbc null.
     */
    private String getFirstNameDecrypt(String encrypt) {
        return mAesCbc.decrypt(encrypt);
    }

    /**
     * Joins the added date and the start time with a single space, and does no formatting or
     * parsing.
     */
    @NonNull
    private String getCompleteDateAdded(StuActivity activity) {
        return activity.getDateAdded() + " " + activity.getStartTime();
    }

    /**
     * Pairs the updated date with the end time, joined the same way as getCompleteDateAdded.
     */
    @NonNull
    private String getCompleteDateUpdated(StuActivity activity) {
        return activity.getDateUpdated() + " " + activity.getEndTime();
    }

    /**
     * Reads the student document from Firestore behind the full-screen loader. When the document
     * exists, showData fills the action bar and hides the loader. A failed task hides the loader
     * and logs the error.
     */
    private void getChildInfo() {

        DocumentReference docRef = FirebaseFirestore.getInstance().collection("student").document(mStudentId);

        DatabaseReference myRef_student = FirebaseDatabase.getInstance().getReference("student").child(mStudentId);

        mLoadingUtils.show();

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();

                    if (document.exists()) {

                        AppLogger.Logger.debug(TAG, "DocumentSnapshot data: " + document.getData());
                        Student student = new Student (task.getResult().getData());
                        showData(student);


                    } else {
                        AppLogger.Logger.debug(TAG, "No such document");
                    }

                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A FirebaseFirestoreException code value of 7 shows the permission-denied dialog.
                // Any other failure shows the exception message in an alert.
                if (((FirebaseFirestoreException) e).getCode().value() == 7){
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
                mLoadingUtils.hide();
            }
        });

    }

    /**
     * Reads the same student document as getChildInfo but only stores it in mStudent, which the
     * edit-profile button sends on. It shows no loader and updates no view.
     */
    private void getStudent() {
        DocumentReference docRef = FirebaseFirestore.getInstance().collection("student")
                .document(mStudentId);

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();

                    if (document.exists()) {

                        Student student = new Student (document.getData());

                        mStudent = student;
                    } else {
                        AppLogger.Logger.debug(TAG, "No such document");
                    }
                } else {
                    AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() == 7){
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }


    /**
     * Reads student/<id>/profile_url once from the Realtime Database. A cancelled read hides the
     * loader and logs the error details.
     */
    private void showChildImage() {

        DatabaseReference myRef_student = FirebaseDatabase.getInstance().getReference("student").child(mStudentId);

        myRef_student.child("profile_url").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppLogger.Logger.debug(TAG, "showChildImage - Fire dataSnapshot: " + dataSnapshot);

                if (dataSnapshot.exists()) {
                    String profileUrl = (String) dataSnapshot.getValue();
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + error.getDetails());
            }
        });

    }

    /**
     * Fills the action bar from the loaded student. The decrypted first name goes through
     * WordUtils.capitalizeFully, which turns "aNNA smith" into "Anna Smith". A null or empty
     * profile URL shows the no_image drawable. It then rebuilds the action bar and hides the
     * loader that getChildInfo showed.
     */
    private void showData(Student student) {

        // The name is also stored in mStudentFirstName because makeRowsList passes it to every
        // activity row built afterwards.
        mStudentFirstName = (student.getFirst_name() == null) ? "" : WordUtils.capitalizeFully(getFirstNameDecrypt(student.getFirst_name()));

        if (txtTitle != null)
            txtTitle.setText(mStudentFirstName);

        String profileUrl = student.getProfileUrl();

        if (imgCentre != null) {
            if (profileUrl != null && !profileUrl.isEmpty()) {

                mImageLoader.displayImage(profileUrl, imgCentre);

                // Clears any background resource on the centre image once a remote image is being
                // loaded into it.
                imgCentre.setBackgroundResource(0);
            } else {
                imgCentre.setImageResource(R.drawable.no_image);
            }
        }

        initActionBar();

        mLoadingUtils.hide();
    }


    /**
     * Sets up the RecyclerView and starts the first page. It returns without doing anything if the
     * view is not bound, which leaves mActivitiesAdapter null. The scroll listener requests the
     * next page with the current filter whenever EndlessRecyclerOnScrollListener calls onLoadMore,
     * and hideLoader resets its loading flag after each request.
     */
    private void initRvActivities() {

        if (mRvActivities == null)
            return;

        mRowsList.clear();

        WrapContentLinearLayoutManager mLayoutManager = new WrapContentLinearLayoutManager(getContext());
        mRvActivities.setLayoutManager(mLayoutManager);
        mRvActivities.setItemAnimator(new DefaultItemAnimator());
        mActivitiesAdapter = new StudentActivitiesTeacherAdapter(mRowsList);
        mRvActivities.setAdapter(mActivitiesAdapter);
        mRvActivities.setHasFixedSize(false);

        // The page number passed in is ignored. Which page comes next is decided by mFirstPage,
        // mLastPageDone and the documentSnapshot cursor.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                getActivitiesNew(type);
            }
        };
        mRvActivities.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        mFirstPage = true;

        getActivitiesNew(type);
    }

    /**
     * Listens to activity_deleted documents for this student. Each event carries the whole
     * matching set, so documents already handled are skipped because they are no longer in
     * mStuActivities. The listener removes the activity from mStuActivities and takes its row out
     * of mRowsList, together with the row's date header when the row was the only item under that
     * date.
     */
    private void listenToDeletedActivityTable() {

        mDeletedActivityListener = mActivityDeletedRefNew.whereEqualTo("studentId", mStudentId).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {


                // isFragmentValid() is checked first, so events arriving while the fragment is not
                // usable change nothing.
                if (!isFragmentValid())
                    return;


                if (queryDocumentSnapshots != null) {

                    // Only the first deleted activity still shown in the list is handled per event
                    for (DocumentSnapshot dataSnapshot : queryDocumentSnapshots) {
                        StuActivity activity = new StuActivity(dataSnapshot.getData());
                        if (!mStuActivities.contains(activity))
                            continue;

                        mStuActivities.remove(activity);

                        // The loop ends with position at the last row whose activity id matches,
                        // and tempRows holds every matching row.
                        int position = -1;
                        ArrayList<RowType> tempRows = new ArrayList<>();

                        for (int i = 0; i < mRowsList.size(); i++) {
                            if (mRowsList.get(i) instanceof ActivityRowTeacherEnd) {
                                ActivityRowTeacherEnd row = (ActivityRowTeacherEnd) mRowsList.get(i);
                                StuActivity activity1 = (StuActivity) row.getItemData();
                                if (activity1.getActivityId().equals(activity.getActivityId())) {
                                    position = i;
                                    tempRows.add(row);
                                }
                            }
                        }

                        if (position != -1) {

                            // Rows [D1, A, B, D2, C] show the cases. Deleting A (index 1, after
                            // D1, followed by B) removes only A. Deleting C (index 4, after D2,
                            // nothing after) removes D2 and C together. Deleting B (index 2, after
                            // A) falls to the plain removal below.
                            if (position != 0 && mRowsList.get(position - 1) instanceof ActivityDateRowTeacherEnd) {

                                if (mRowsList.size() > position + 1 && !(mRowsList.get(position + 1) instanceof ActivityDateRowTeacherEnd)) {

                                    mRowsList.remove(position);
                                } else {

                                    tempRows.add(0, (ActivityDateRowTeacherEnd) mRowsList.get(position - 1));
                                    // removeAll takes out the header and the matching rows in one
                                    // step, so no date header is left without activities.
                                    mRowsList.removeAll(tempRows);
                                }
                            } else {
                                mRowsList.remove(position);
                            }

                            // After removal the list is adjusted with Utils.forceScroll and fully
                            // redrawn.
                            Utils.forceScroll(mRvActivities);

                            if (mActivitiesAdapter != null)
                                mActivitiesAdapter.notifyDataSetChanged();
                        }

                        break;
                    }


                }


            }
        });

    }


    /**
     * Empties the list on screen and tells the user that no activity exists. It returns early when
     * the fragment has no activity or the adapter was never created.
     */
    private void showNoRecordFound() {

        if (getActivity() == null || mActivitiesAdapter == null)
            return;

        mRowsList.clear();
        mActivitiesAdapter.notifyDataSetChanged();
        Utils.showAlert(getActivity(), "No student activity found.");
    }

    /**
     * Once the last page is done the cursor becomes null, so no later key-based query can page
     * beyond it.
     */
    private void saveIdForNextPage(String id) {
        endAt = (mLastPageDone) ? null : id;
    }


    /**
     * Scans mRowsList for the activity row with the same activity id, skipping date headers and
     * the loading row. It returns that row's index, or -1 if the activity is no longer listed.
     */
    private int getActivityIndex(StuActivity activity) {

        for (int i = 0; i < mRowsList.size(); i++) {
            if (!(mRowsList.get(i) instanceof ActivityRowTeacherEnd))
                continue;

            StuActivity eachActivity = (StuActivity) ((ActivityRowTeacherEnd) mRowsList.get(i)).getItemData();
            if (eachActivity.getActivityId().equals(activity.getActivityId())) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Builds the Realtime Database page query under "<studentId>_<teacherId>". The first page
     * takes the last PAGE_SIZE keys. Later pages order by key and end at the saved cursor, which
     * is inclusive, so the cursor key appears again as the newest item of the next page. It
     * returns null when there is no further page.
     */
    @Nullable
    Query makeQuery(final DatabaseReference databaseReference) {

        Query query;

        if (mFirstPage) {
            query = databaseReference.child(mStudentId + "_" + mTeacherId);
        } else {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
                return null;
            }

            query = databaseReference.child(mStudentId + "_" + mTeacherId).endAt(endAt).orderByKey();

        }

        return query.limitToLast(Constants.PAGE_SIZE);

    }

    /**
     * Builds the Firestore page query. It filters by student, by activityType unless type is
     * "All", by room and by share.withStaffAdmin set to true. It keeps addedDateInMillis up to one
     * second before now, sorts newest first and limits the result to PAGE_SIZE. Later pages add
     * startAfter on the last document of the previous page. It returns null when the last page is
     * done or no cursor exists.
     */
    @Nullable
    com.google.firebase.firestore.Query makeQueryNew(final CollectionReference databaseReference, String type) {

        com.google.firebase.firestore.Query mQuery;

        Calendar now = Calendar.getInstance();
        // Items whose addedDateInMillis is within the last 1000 ms are left out of this query.
        long modifiedDate = now.getTimeInMillis() - 1000;


        if (mFirstPage) {

            if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                mQuery = (type.equals("All")) ? databaseReference.whereEqualTo("studentId", mStudentId) : databaseReference.whereEqualTo("studentId", mStudentId).whereEqualTo("activityType", type);
            }else{
                mQuery = (type.equals("All")) ? databaseReference.whereEqualTo("studentId", mStudentId) : databaseReference.whereEqualTo("studentId", mStudentId).whereEqualTo("activityType", type);
            }

            mQuery = mQuery.whereEqualTo("roomId", mRoomId)
                    .whereEqualTo("share.withStaffAdmin", true)
                    .whereLessThanOrEqualTo("addedDateInMillis", modifiedDate)
                    .orderBy("addedDateInMillis", com.google.firebase.firestore.Query.Direction.DESCENDING);
        } else {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
                return null;
            }

            if(documentSnapshot!=null && documentSnapshot.size()>0){
                if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                    mQuery = (type.equals("All")) ? databaseReference.whereEqualTo("studentId", mStudentId) : databaseReference.whereEqualTo("studentId", mStudentId).whereEqualTo("activityType", type);
                }else{
                    mQuery = (type.equals("All")) ? databaseReference.whereEqualTo("studentId", mStudentId) : databaseReference.whereEqualTo("studentId", mStudentId).whereEqualTo("activityType", type);
                }
                mQuery = mQuery.whereEqualTo("roomId", mRoomId)
                        .whereEqualTo("share.withStaffAdmin", true)
                        .whereLessThanOrEqualTo("addedDateInMillis", modifiedDate)
                        .orderBy("addedDateInMillis", com.google.firebase.firestore.Query.Direction.DESCENDING)
                        .startAfter(documentSnapshot.get(documentSnapshot.size() - 1));
            }else{
                // Without a cursor document there is nothing to start after, so getActivitiesNew
                // returns without showing a loader.
                return null;
            }


        }

        return mQuery.limit(Constants.PAGE_SIZE);

    }


    /**
     * The first page shows the full-screen loader. Later pages instead append a loading row to the
     * list, unless the list is empty or already ends with one. The insert notification is posted
     * to the RecyclerView's message queue, so it runs after the current UI pass rather than in the
     * middle of it.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
        } else {
            if (mRowsList.size() <= 0)
                return;

            // view type 2 is the loading row
            if (mRowsList.get(mRowsList.size() - 1).getItemViewType() != 2) {
                LoadingRow row = new LoadingRow();
                mRowsList.add(row);
                mRvActivities.post(new Runnable() {
                    @Override
                    public void run() {
                        mActivitiesAdapter.notifyItemInserted(mRowsList.size() - 1);
                    }
                });
            }

        }
    }

    /**
     * Clears the scroll listener's loading flag so the next scroll can call onLoadMore again, then
     * hides the full-screen loader. The trailing loading row is removed only when its index is
     * above 0.
     */
    private void hideLoader() {
        mEndlessRecyclerOnScrollListener.setLoading(false);

        mLoadingUtils.hide();

        int index = mRowsList.size() - 1;

        if (index > 0 && mRowsList.get(index).getItemViewType() == 2) {
            mRowsList.remove(index);
            mActivitiesAdapter.notifyItemRemoved(index);
        }
    }

    /**
     * Realtime Database loader. It returns when there is no network or no query. For each key of
     * the page it calls fetchActivityDetail, passing the page's first and last keys so that
     * callback knows when to display. An empty result marks the first page done and shows the
     * no-record alert.
     */
    private void getActivities() {

        if (InternetUtils.internetNotAvailable(getActivity()))
            return;

        Query myQuery = makeQuery(mStudTeachActivityRef);

        if (myQuery == null)
            return;

        showLoader();

        myQuery.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                hideLoader();

                AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + dataSnapshot.toString());

                if (dataSnapshot.exists()) {

                    // A page shorter than PAGE_SIZE means there is nothing older, so makeQuery
                    // will return null next time.
                    mLastPageDone = dataSnapshot.getChildrenCount() < Constants.PAGE_SIZE;

                    ArrayList<StuActivity> activities = new ArrayList<>();

                    long count = dataSnapshot.getChildrenCount();
                    String lastRecordId = "";
                    String firstRecordId = "";
                    long i = 1;

                    for (DataSnapshot eachRecord : dataSnapshot.getChildren()) {
                        String strId = eachRecord.getKey();

                        // Children arrive in ascending key order. The first key becomes the next
                        // page's inclusive endAt cursor, and the last key marks the record whose
                        // detail triggers display. With a count of 1 the single key counts only as
                        // the last record, so no cursor is saved.
                        if (i == count) {
                            lastRecordId = strId;
                        } else {
                            if (i == 1) {
                                saveIdForNextPage(strId);
                                firstRecordId = strId;
                            }
                        }
                        i++;

                        fetchActivityDetail(activities, lastRecordId, firstRecordId, strId);
                    }

                } else {
                    mFirstPage = false;
                    mActivitiesAdapter.notifyDataSetChanged();

                    showNoRecordFound();

                    AppLogger.Logger.error(TAG, "getActivities dataSnapshot does NOT EXIST!!");
                }

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hideLoader();

                Utils.showAlert(getActivity(), "Firebase Error: " + databaseError.getMessage());
                AppLogger.Logger.debug("Fire", "Error: " + databaseError.getDetails());

            }
        });
    }

    /**
     * Firestore loader used by the filter, the scroll listener and initRvActivities. A null query
     * returns before the loader is shown. On success it records whether this was the last page and
     * replaces documentSnapshot with this page's documents as the next cursor. It keeps the
     * activities whose share.withStaffAdmin is true and merges them through showActivities.
     */
    private void getActivitiesNew(String filterType) {

        if (mStudTeachActivityRefNew == null)
            return;

    // mStuActivities is emptied before a first-page query, so later pages add to the rows
    // already loaded.
    if (mFirstPage)
        mStuActivities.clear();

        com.google.firebase.firestore.Query myQuery = makeQueryNew(mStudTeachActivityRefNew, filterType);

        if (myQuery == null)
            return;

        showLoader();

        myQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (task.isSuccessful()) {

                    if (task.getResult() == null) {
                        Utils.showAlert(getActivity(), "No data found.");
                        return;
                    }

                    AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + task.getResult());

                    // For example, if PAGE_SIZE were 20 and 12 documents came back, this is the
                    // last page, and later scrolls make no request.
                    mLastPageDone = task.getResult().size() < Constants.PAGE_SIZE;

                    ArrayList<StuActivity> list = new ArrayList<>();
                    list.clear();
                    if (documentSnapshot!=null){
                        documentSnapshot.clear();
                    }
                    // The cursor always refers to the latest page only, so the next startAfter
                    // continues from this page's oldest document.
                    documentSnapshot.addAll(task.getResult().getDocuments());
                    task.getResult().size();

                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        StuActivity myActivity = new StuActivity(documentSnapshot.getData());
                        if (myActivity.getShare().withStaffAdmin)
                            list.add(myActivity);

                    }

                    Log.e("RES", list.size() + "  ++++++");
                    // showActivities runs before hideLoader. When the rows are rebuilt the loading
                    // row is already gone; when nothing is rebuilt, hideLoader removes it.
                    showActivities(list);
                    hideLoader();

                } else {
                    // A failed task clears mFirstPage and refreshes the adapter without adding
                    // rows.
                    hideLoader();
                    mFirstPage = false;
                    mActivitiesAdapter.notifyDataSetChanged();

                    AppLogger.Logger.error(TAG, "getActivities dataSnapshot does NOT EXIST!!");
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                hideLoader();
                // A FirebaseFirestoreException code value of 7 shows the permission-denied dialog;
                // any other failure shows the message in an alert.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
                Log.e("ERRORMSG", e.getMessage());
                hideLoader();
            }
        });
    }

    /**
     * Reads activity/<id> from the Realtime Database and adds it to the shared page list when it
     * is shared with staff. The detail for the page's last key triggers showActivities with
     * whatever the list holds at that point. The first key is added only on the last page, because
     * otherwise the next page's inclusive endAt query returns it again.
     */
    private void fetchActivityDetail(ArrayList<StuActivity> activities, String lastRecordId, String firstRecordId, String id) {

        DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");

        mDatabaseReference.child(id).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                StuActivity activity = dataSnapshot.getValue(StuActivity.class);
                if (activity != null) {
                    Share share = activity.getShare();
                    if (lastRecordId.equals(activity.getActivityId())) {
                        if (share.withStaffAdmin)
                            activities.add(activity);

                        showActivities(activities);
                    } else if (firstRecordId.equals(activity.getActivityId())) {
                        if (mLastPageDone && share.withStaffAdmin)
                            activities.add(activity);

                    } else {
                        if (share.withStaffAdmin)
                            activities.add(activity);
                    }
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {

            }
        });
    }

    /**
     * Merges a fetched page into mStuActivities. An activity already present (by equals) is
     * replaced in place. New ones are appended on the first page, and on later pages they are
     * inserted together at index 0. Order here does not matter because makeRowsList groups and
     * sorts again. For example, [A, B] merged with a later page [B', C] gives [C, A, B'].
     */
    private void showActivities(@NonNull ArrayList<StuActivity> activities) {
        ArrayList<StuActivity> newActivities = new ArrayList<>();

        for (StuActivity eachActivity : activities) {
            int index = mStuActivities.indexOf(eachActivity);
            if (index >= 0) {
                mStuActivities.set(index, eachActivity);
            } else if (mFirstPage) {
                mStuActivities.add(eachActivity);
            } else {
                newActivities.add(eachActivity);
            }
        }

        if (newActivities.size() > 0)
            mStuActivities.addAll(0, newActivities);

        if (mStuActivities.size() > 0) {
            Log.e("RES", mStuActivities.size() + "  0000000000");
            makeRowsList(mStuActivities);
        } else if (mLastPageDone) {
            endAt = null;
            showNoRecordFound();
        }

        if (mFirstPage)
            mFirstPage = false;
    }


    /**
     * Rebuilds mRowsList from scratch. Activities are grouped by the local date string from
     * Utils.convertMillisToLocalDate, and the groups are ordered newest date first. Each group
     * gets a date header followed by its activities in descending compareTo order. Every activity
     * row is wired to deleteActivity and to a position-based refresh for edits.
     */
    private void makeRowsList(ArrayList<StuActivity> activities) {

        mRowsList.clear();
        TreeMap<String, DateWiseActivity> dateWiseActivityTreeMap = new TreeMap<>();

        for (StuActivity activity : activities) {

            long addedTimeInMillis = activity.getAddedDateInMillis();

            Calendar localCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            localCal.setTimeInMillis(addedTimeInMillis);

            String localDate = Utils.convertMillisToLocalDate(localCal.getTimeInMillis());

            // An activity whose date converts to "0" is skipped.
            if (localDate.equalsIgnoreCase("0"))
                continue;

            if (dateWiseActivityTreeMap.containsKey(localDate)) {
                dateWiseActivityTreeMap.get(localDate).getStuActivities().add(activity);
            } else {
                ArrayList<StuActivity> activityArrayList = new ArrayList<>();
                activityArrayList.add(activity);

                DateWiseActivity dateWiseActivity = new DateWiseActivity();
                dateWiseActivity.setStuActivities(activityArrayList);
                dateWiseActivity.setDate(localDate);

                dateWiseActivityTreeMap.put(localDate, dateWiseActivity);
            }
        }

        // String keys would sort by spelling, not by date, so the groups are re-keyed by epoch in
        // a reverse-ordered map to put the newest date first.
        TreeMap<Long, DateWiseActivity> treeMap = new TreeMap<>(Collections.reverseOrder());

        for (Map.Entry<String, DateWiseActivity> map : dateWiseActivityTreeMap.entrySet()) {

            // The date string is parsed with the pattern "MMMM dd, yyyy". convertMillisToLocalDate
            // must produce that form, or the date ordering no longer follows the calendar.
            long date_epoch = DateTimeUtility.getMilisecFromDateSting("MMMM dd, yyyy", map.getKey());
            DateWiseActivity activity = map.getValue();

            treeMap.put(date_epoch, activity);
        }


        for (DateWiseActivity dateWiseActivity : treeMap.values()) {
            ActivityDateRowTeacherEnd dateRow = new ActivityDateRowTeacherEnd(dateWiseActivity.getDate(), true);
            mRowsList.add(dateRow);

            // Sorting ascending by StuActivity's compareTo and then reversing gives descending
            // order within each date.
            Collections.sort(dateWiseActivity.getStuActivities());
            Collections.reverse(dateWiseActivity.getStuActivities());

            for (StuActivity activity : dateWiseActivity.getStuActivities()) {
                ActivityRowTeacherEnd row = new ActivityRowTeacherEnd(getActivity(), mStudentFirstName, activity);
                row.setActivityDeleteListener(new OnActivityDelete() {
                    @Override
                    public void onDelete(StuActivity activity) {

                        deleteActivity(activity);
                    }
                });

                row.setActivityEditListener(new OnActivityEdit() {
                    @Override
                    public void onEdit(StuActivity activity) {

                        // The row's index is looked up again at edit time because rebuilds and
                        // deletions move rows. An activity no longer listed (-1) is ignored.
                        int position = getActivityIndex(activity);

                        if (position != -1) {
                            mActivitiesAdapter.notifyItemChanged(position);
                        }

                    }
                });
                mRowsList.add(row);
            }
        }

        mActivitiesAdapter.notifyDataSetChanged();
        Utils.forceScroll(mRvActivities);
    }


    /**
     * Needs an attached activity and a connection, otherwise it logs or shows an alert and
     * returns. It deletes activity/<id> from Firestore behind the loader. On success
     * addDeletedActivityIdInAnotherTableNew records the deletion, and the activity_deleted
     * listener then removes the row from the list.
     */
    private void deleteActivity(StuActivity activity) {
        if (getActivity() == null) {
            AppLogger.Logger.error(TAG, "deleteActivity method: getActivity() is NULL.");
            return;
        }

        if (!(ConnectivityReceiver.isConnected(getActivity())) && getActivity() != null) {

            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();

            return;
        }

        DocumentReference myRef_activity = FirebaseFirestore.getInstance().collection("activity").document(activity.getActivityId());

        mLoadingUtils.show();

        myRef_activity.delete().addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {

                if (task.isSuccessful()) {

                    addDeletedActivityIdInAnotherTableNew(activity);
                } else {
                    // A task that is not successful hides the loader here. The failure listener
                    // below shows the error.
                    mLoadingUtils.hide();
                }
            }


        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A FirebaseFirestoreException code value of 7 shows the permission-denied dialog;
                // other failures show the exception message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7){
                    alertDialogPermissionDeniedFragment.showAlert();
                }else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
                mLoadingUtils.hide();
            }
        });


    }

    /**
     * The loader hides when the write completes. If the write fails, the row is removed here and
     * the error is shown.
     */
    private void addDeletedActivityIdInAnotherTableNew(StuActivity activity) {
        // The document id is the activity id, so writing the same activity again overwrites one
        // document instead of adding another.
        FirebaseFirestore.getInstance().collection("activity_deleted").document(activity.getActivityId()).set(activity)
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        mLoadingUtils.hide();
                        if (!task.isSuccessful()) {
                            Utils.showAlert(getActivity(), "" + (task.getException() != null ? task.getException().getMessage() : ""));
                            if (isFragmentValid()) {
                                // Without the written document the deleted-activity listener never
                                // fires for this activity. The rows are therefore rebuilt here
                                // from mStuActivities without it.
                                mStuActivities.remove(activity);
                                makeRowsList(mStuActivities);
                            }
                        }
                    }
                });
    }

    /**
     * Realtime Database delete chain. It writes activity_deleted/<studentId>/<activityId>, then
     * removes studActivityRef/<studentId>/<activityId>, then
     * studTeachActivityRef/<studentId>_<teacherId>/<activityId>, then activity/<activityId>. Each
     * step starts only after the previous one succeeds, and activityFirebaseId is passed along
     * unchanged.
     */
    private void addDeletedActivityIdInAnotherTable(StuActivity activity, String activityFirebaseId) {

        mLoadingUtils.show();

        DatabaseReference myRef_activity_deleted = FirebaseDatabase.getInstance().getReference("activity_deleted");
        CollectionReference collRef_activity_deleted = FirebaseFirestore.getInstance().collection("activity_deleted");

        myRef_activity_deleted
                .child(mStudentId)
                .child(activity.getActivityId())
                .setValue(activity).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                deleteFromStudActivityRef(activity, activityFirebaseId);
            }
        });

    }


    /**
     * Second step of the chain. An error hides the loader, logs the details and stops before the
     * teacher node is touched.
     */
    private void deleteFromStudActivityRef(StuActivity activity, String activityFirebaseId) {
        DatabaseReference myRef_studActivity = FirebaseDatabase.getInstance().getReference("studActivityRef");

        myRef_studActivity
                .child(mStudentId)
                .child(activity.getActivityId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            deleteFromStudTeachActivityRef(activity, activityFirebaseId);
                        } else {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + databaseError.getDetails());
                        }
                    }
                });

    }


    /**
     * Third step. It removes the key from the same "<studentId>_<teacherId>" node that makeQuery
     * pages through, and an error stops the chain before the main record is deleted.
     */
    private void deleteFromStudTeachActivityRef(StuActivity activity, String activityFirebaseId) {
        DatabaseReference myRef_studTeacherActivity = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");

        myRef_studTeacherActivity
                .child(mStudentId + "_" + mTeacherId)
                .child(activity.getActivityId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {
                        if (databaseError == null) {
                            deleteFromMainTable(activity, activityFirebaseId);
                        } else {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + databaseError.getDetails());
                        }
                    }
                });
    }

    /**
     * Last step. It removes the main activity record and hides the loader either way. An error is
     * shown in an Alert; success shows the activity_deleted string. Either message appears only
     * while an activity is attached.
     */
    private void deleteFromMainTable(StuActivity activity, String activityFirebaseId) {
        DatabaseReference myRef_activity = FirebaseDatabase.getInstance().getReference("activity");

        myRef_activity.child(activity.getActivityId()).removeValue(
                new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                        if (error != null) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "deleteActivity Error:" + error.getDetails());

                            if (getActivity() != null) {
                                Alert alert = new Alert(getActivity(), error.getDetails());
                                alert.show();
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.activity_deleted));
                            }
                        }
                    }
                });
    }


    /**
     * Needs initRvActivities to have created mActivitiesAdapter, so it must not run before the
     * RecyclerView is set up.
     */
    public void updateActivity() {
        mActivitiesAdapter.notifyDataSetChanged();
    }


    /**
     * Looks up the shared action bar in the host activity and keeps references to its left, right,
     * title, right-text and centre-image views in fields. showData and the click handlers use
     * those fields later. It hides the select-all toggle and the arrow, gives the middle area the
     * theme's selectable background, and sets the texts and icons, where a 0 icon clears the
     * image. The right button is left disabled for the caller to enable.
     */
    public void actionbarImplement(String headerTitle, int iconLeft, String iconRyt, int iconRytAction) {
        Activity activity = getActivity();
        if (activity == null)
            return;
        RelativeLayout relativeLayout = (ActionBar) activity.findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) relativeLayout.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) relativeLayout.findViewById(R.id.relRight);
        txtTitle = (TextView) relativeLayout.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeft = (TextView) relativeLayout.findViewById(R.id.txtLeftAction);
        txtRight = (TextView) relativeLayout.findViewById(R.id.txtRytAction);
        imgCentre = (ImageView) relativeLayout.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.VISIBLE);
        ImageView imgArrow = (ImageView) relativeLayout.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(R.drawable.ic_edit_profile);

        mLlMiddle = (LinearLayout) relativeLayout.findViewById(R.id.ll_middle);
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);


        imgArrow.setVisibility(View.GONE);

        ImageView leftActionImage = (ImageView) relativeLayout.findViewById(R.id.imLeftAction);
        ImageView rightActionImage = (ImageView) relativeLayout.findViewById(R.id.imRytAction);

        ToggleButton toggleButton = (ToggleButton) relativeLayout.findViewById(R.id.toggle_btn_select_all);
        toggleButton.setVisibility(View.GONE);

        txtLeft.setText(headerTitle);
        txtRight.setText(iconRyt);

        leftActionImage.setImageResource(iconLeft);
        rightActionImage.setImageResource(iconRytAction);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }
}
