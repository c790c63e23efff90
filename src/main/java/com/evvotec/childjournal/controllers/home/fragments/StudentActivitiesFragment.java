/*
 * Shows one student's activity feed for parents. It pages through Firestore "activity" documents
 * for the student that have share.withParents set, newest first, and lays them out as date headers
 * with activity rows under each. A page fetched by getActivitiesNew is merged into mStuActivities
 * by showActivities, and makeRowsList then rebuilds mRowsList from that whole list and refreshes
 * the adapter. Three snapshot listeners keep the feed live: one adds the newest shared activity,
 * one applies stored updates, and one removes deleted activities. The flags mFirstPage and
 * mLastPageDone, the documentSnapshot cursor and the type filter are shared by all of these paths.
 * They must be set before each fetch.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentChange;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneFilter;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.EndlessRecyclerOnScrollListener;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.app.utilities.WrapContentLinearLayoutManager;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogActvityFilter;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.StudentActivitiesAdapter;
import com.evvotec.childjournal.model.ActivityDateRowTeacherEnd;
import com.evvotec.childjournal.model.ActivityDateRowType;
import com.evvotec.childjournal.model.ActivityRow;
import com.evvotec.childjournal.model.ActivityRowTeacherEnd;
import com.evvotec.childjournal.model.DateWiseActivity;
import com.evvotec.childjournal.model.LoadingRow;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.java.DateTimeUtility;

/**
 * Needs to be attached to an activity that implements OnFragmentInteraction. Its arguments must
 * carry "bundle_key_student_id", because every query filters on that id.
 */
public class StudentActivitiesFragment extends Fragment {

    public static final String TAG = StudentActivitiesFragment.class.getSimpleName();

    /**
     * Rows the adapter displays. These are date header rows, activity rows and at most one
     * trailing loading row. makeRowsList rebuilds the list from mStuActivities, and the listeners
     * patch it in place.
     */
    ArrayList<RowType> mRowsList = new ArrayList<>();

    private TextView txtTitle, txtRight;

    private RelativeLayout relLeft, relRight;
    private ImageView imgCentre;
    private LinearLayout mLlMiddle;

    private ArrayList<String> parentIdsList;
    private ArrayList<String> parentNamesList;

    private String mStudentId, mStudentFirstName = "";

    /**
     * endAt becomes null once the last page is reached. listenToRefActivityTable reads that null
     * or empty value as a sign to reopen paging.
     */
    private String endAt = "", mlastKey = "";
    /**
     * Current filter value used by every query and by the live-add listener. "All" means no
     * activityType condition. Any other value is matched against activityType exactly.
     */
    private String type = "All";
    /**
     * Every loaded activity, with no duplicates by equals. This is the source from which
     * makeRowsList builds the rows. It is cleared when a first page is requested.
     */
    private ArrayList<StuActivity> mStuActivities = new ArrayList<>();
    private DatabaseReference mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
    /**
     * Used only by the live listener for the newest activity, while mStudTeachActivityRefNew
     * serves the paged reads. Both point to the same collection.
     */
    private CollectionReference mStudActivityRefNew = FirebaseFirestore.getInstance().collection("activity");

    private CollectionReference mStudTeachActivityRefNew = FirebaseFirestore.getInstance().collection("activity");

    private DatabaseReference mActivityDeletedRef = FirebaseDatabase.getInstance().getReference("activity_deleted");
    private DatabaseReference mActivityUpdatedRef = FirebaseDatabase.getInstance().getReference("activity_updated");
    private CollectionReference mActivityUpdatedRefNew = FirebaseFirestore.getInstance().collection("activity_updated");
    private CollectionReference mActivityDeletedRefNew = FirebaseFirestore.getInstance().collection("activity_deleted");
    /**
     * These are removed and set to null in onDestroyView so that no listener keeps touching the
     * rows after the view is gone.
     */
    private ListenerRegistration mDeletedActivityRegistration, mRefActivityRegistration, mUpdatedActivityRegistration;

    /**
     * True while the next fetch should start from the top, either on the initial load or after a
     * filter change. It decides whether makeQueryNew builds an unpaged first query and whether
     * showActivities appends or prepends. showActivities resets it to false.
     */
    private boolean mFirstPage;
    /**
     * Set when a page returns fewer than Constants.PAGE_SIZE documents. If PAGE_SIZE were 10, a
     * page of 7 sets it. makeQueryNew then returns null for further pages until the live listener
     * clears it again.
     */
    private boolean mLastPageDone;
    private AesCbc mAesCbc;
    private ImageLoader mImageLoader;
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.rv_activities)
    RecyclerView mRvActivities;
    private StudentActivitiesAdapter mActivitiesAdapter;
    @BindView(R.id.btn_generate)
    Button mBtnGenerate;
    @BindView(R.id.ll_teacher_info)
    LinearLayout mLlTeacherInfo;
    @BindView(R.id.activity_filter)
    TextView activity_filter;

    /**
     * Calls onLoadMore when the list is scrolled near its end. setLoading(false) in hideLoader
     * allows the next call.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private OnFragmentInteraction mOnFragmentInteraction;
    private Bus mBus;
    Unbinder unbinder;

    /**
     * Opens the filter dialog and maps the chosen label to the activityType stored in Firestore. A
     * null result maps to "All", "Attendance" to "CheckInOut" and "Photos and Videos" to "Custom".
     * Any other label is used as is.
     */
    private void OpenRoomsListingDialogFragment(Bundle bundle) {
        if (getActivity() == null) return;

        DialogActvityFilter dialog = DialogActvityFilter.newInstance(bundle);
        dialog.show(getActivity().getSupportFragmentManager(), "");
        dialog.setOnDoneClickListener(new OnDoneFilter<String>() {
            @Override
            public void onDoneClick(String data) {
                // A new filter must reload from the top. This makes getActivitiesNew clear
                // mStuActivities and build a first-page query without a cursor.
                mFirstPage = true;
                if (data == null) {
                    type = "All";
                    getActivitiesNew("All");
                } else if (data.equals("Attendance")) {
                    type = "CheckInOut";
                    getActivitiesNew("CheckInOut");
                } else if (data.equals("Photos and Videos")) {
                    type = "Custom";
                    getActivitiesNew("Custom");
                } else {
                    type = data;
                    getActivitiesNew(type);
                }
            }
        });
    }

    private void addNewActivityRow(ArrayList<StuActivity> stuActivities) {
        ArrayList<RowType> rows = new ArrayList<>();
        for (StuActivity activity : stuActivities) {
            String dateString = Utils.convertMillisToLocalDate(activity.getAddedDateInMillis());
            for (int i = 0; i < mRowsList.size(); i++) {
                if (mRowsList.get(i) instanceof ActivityDateRowType) {
                    String lastFoundDate = ((ActivityDateRowType) mRowsList.get(i)).getDate();
                    if (dateString.equals(lastFoundDate)) {
                        ActivityRow activityRow = new ActivityRow(getActivity(), mStudentFirstName, activity);
                        mRowsList.add(i + 1, activityRow);
                        mActivitiesAdapter.notifyItemInserted(i + 1);
                    } else {
                        rows.add(new ActivityDateRowType(dateString));
                        rows.add(new ActivityRow(getActivity(), mStudentFirstName, activity));

                        mRowsList.addAll(0, rows);
                        mActivitiesAdapter.notifyItemRangeInserted(0, rows.size());
                    }
                }
            }
        }
    }

    @NonNull
    private ArrayList<StuActivity> cloneStuActivityList() {
        ArrayList<StuActivity> allStuActivities = new ArrayList<>();
        for (StuActivity activity : mStuActivities) {
            allStuActivities.add(new StuActivity(activity));
        }
        return allStuActivities;
    }

    private void fetchActivityDetail(ArrayList<StuActivity> stuActivities, String lastKey, String firstKey, final String activityId) {
        FirebaseDatabase.getInstance().getReference("activity")
                .child(activityId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        StuActivity stuActivity = dataSnapshot.getValue(StuActivity.class);
                        if (stuActivity == null) return;

                        Share share = stuActivity.getShare();
                        if (lastKey.equals(stuActivity.getActivityId())) {
                            if (share.withParents) {
                                stuActivities.add(stuActivity);
                            }
                            showActivities(stuActivities);
                        } else if (firstKey.equals(stuActivity.getActivityId())) {
                            if (mLastPageDone) {
                                if (share.withParents) {
                                    stuActivities.add(stuActivity);
                                }
                            }
                        } else {
                            if (share.withParents) {
                                stuActivities.add(stuActivity);
                            }
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {

                    }
                });
    }

    private void getActivities() {
        if (InternetUtils.internetNotAvailable(getActivity()))
            return;

        Query query = makeQuery(mStudActivityRef);
        if (query == null) return;

        showLoader();

        query.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                hideLoader();

                AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + dataSnapshot.toString());
                if (dataSnapshot.exists()) {
                    mLastPageDone = dataSnapshot.getChildrenCount() < Constants.PAGE_SIZE;
                    long activitySize = dataSnapshot.getChildrenCount();
                    int counter = 1;
                    ArrayList<StuActivity> stuActivitiesList = new ArrayList<>();
                    String startingAt = "";
                    String endingAt = "";
                    for (DataSnapshot ds : dataSnapshot.getChildren()) {
                        final String activityId = ds.getKey();
                        if (counter == activitySize) {
                            endingAt = activityId;
                        } else if (counter == 1) {
                            startingAt = activityId;
                            saveIdForNextPage(startingAt);
                        }
                        counter++;
                        fetchActivityDetail(stuActivitiesList, endingAt, startingAt, activityId);
                    }
                } else {
                    mFirstPage = false;
                    mActivitiesAdapter.notifyDataSetChanged();
                    listenToRefActivityTable();
                    showNoRecordFound();
                    AppLogger.Logger.error(TAG, "getActivities dataSnapshot does NOT EXIST!!");
                }
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                hideLoader();
                Utils.showAlert(getActivity(), "getActivities, Firebase Error: " + databaseError.getMessage());
                AppLogger.Logger.debug("getActivities, Fire", "Error: " + databaseError.getDetails());
            }
        });
    }

    /**
     * Fetches one page of activities for the current filter. A null query returns early, with no
     * loader shown; that happens on a later page once mLastPageDone is set or no cursor exists. On
     * success the page's documents become the cursor for the next page. Only documents with
     * share.withParents set are passed to showActivities.
     */
    private void getActivitiesNew(String activityType) {
        if (mStudTeachActivityRefNew == null) return;

        com.google.firebase.firestore.Query query = makeQueryNew(mStudTeachActivityRefNew, activityType);
        if (query == null) return;

        showLoader();

        // The in-memory list is emptied before a first page (a new filter). showActivities then
        // merges each returned page into it.
        if (mFirstPage && mStuActivities.size() > 0)
            mStuActivities.clear();

        // Only the first page shows the full-screen loader. Later pages show the loading row
        // appended by showLoader. hideLoader runs first in the callback so that the loading row is
        // gone before the rows are rebuilt.
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                hideLoader();
                AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + (task.isSuccessful() ? task.getResult() : task.getException()));
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        Utils.showAlert(getActivity(), "No data found.");
                        return;
                    }


                    // A short page means nothing older remains. With zero documents on a first
                    // page, mStuActivities is empty and this flag is true, so showActivities
                    // reports no records.
                    mLastPageDone = task.getResult().size() < Constants.PAGE_SIZE;
                    ArrayList<StuActivity> stuActivitiesList = new ArrayList<>();
                    // The cursor list holds only the documents of the most recent page.
                    // makeQueryNew uses its last element for startAfter.
                    if (documentSnapshot != null && documentSnapshot.size() > 0) {
                        documentSnapshot.clear();
                    }
                    List<DocumentSnapshot> documentSnapshotList = task.getResult().getDocuments();
                    documentSnapshot.addAll(documentSnapshotList);
                    int size = task.getResult().size();
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        // The query already filters on share.withParents. This check repeats the
                        // condition on the parsed object before the activity is shown.
                        StuActivity stuActivity = new StuActivity(document.getData());
                        Share share = stuActivity.getShare();
                        if (share.withParents) {
                            stuActivitiesList.add(stuActivity);
                        }
                    }
                    showActivities(stuActivitiesList);

                } else {
                    // A failed task still resets paging and starts the live listener, so
                    // activities that are added later can appear in the empty list.
                    mFirstPage = false;
                    mActivitiesAdapter.notifyDataSetChanged();
                    listenToRefActivityTable();
                    showNoRecordFound();
                    AppLogger.Logger.error(TAG, "getActivities dataSnapshot does NOT EXIST!!");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The exception is cast to FirebaseFirestoreException. A code value of 7 opens the
                // permission-denied dialog; any other code shows the raw message.
                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                if (firebaseFirestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the student document to fill the action bar. The loader shown here is hidden in
     * showData or in the success-path branches.
     */
    private void getChildInfo() {
        DocumentReference docRef = FirebaseFirestore.getInstance().collection("student").document(mStudentId);
        DatabaseReference studentRef = FirebaseDatabase.getInstance()
                .getReference("student")
                .child(mStudentId);
        mLoadingUtils.show();

        docRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    // A missing document leaves the name taken from the arguments, and leaves the
                    // default action bar from onViewCreated.
                    if (document.exists()) {
                        AppLogger.Logger.debug(TAG, "DocumentSnapshot data: " + document.getData());
                        Student student = new Student(task.getResult().getData());
                        showData(student);
                    } else {
                        AppLogger.Logger.debug(TAG, "No such document");
                        mLoadingUtils.hide();
                    }
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error(TAG, "showChildImage - databaseError: " + task.getException());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                if (firebaseFirestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    @NonNull
    private String getCompleteDateAdded(StuActivity stuActivity) {
        String dateStringToShow =
                stuActivity.getDateAdded() + " " + stuActivity.getStartTime();
        return dateStringToShow;
    }

    @NonNull
    private String getCompleteDateUpdated(StuActivity stuActivity) {
        String dateStringToShow =
                stuActivity.getDateUpdated() + " " + stuActivity.getEndTime();
        return dateStringToShow;
    }

    private String getFirstNameDecrypt(String fname_encrypt) {
        String fname_decrypt = mAesCbc.decrypt(fname_encrypt);
        return fname_decrypt;
    }

    /**
     * Student first names are stored encrypted and are decrypted with the same AesCbc instance
     * that is used for the bundle name.
     */
    @NonNull
    private String getStudentFirstName(Student student) {
        return mAesCbc.decrypt(student.getFirst_name());
    }

    /**
     * Runs at the end of every fetch callback. It re-enables endless scrolling and removes the
     * trailing loading row if one is present.
     */
    private void hideLoader() {
        mEndlessRecyclerOnScrollListener.setLoading(false);
        mLoadingUtils.hide();

        int lastIndex = mRowsList.size() - 1;
        // Requires at least two rows. A loading row that is the only row is left in place.
        if (lastIndex > 0) {
            // 2 is the view type of the loading row
            if (mRowsList.get(lastIndex).getItemViewType() == 2) {
                mRowsList.remove(lastIndex);
                mActivitiesAdapter.notifyItemRemoved(lastIndex);
            }
        }
    }

    /**
     * Uses a back arrow that pops the back stack when this screen sits above other entries, and a
     * drawer toggle otherwise. Both variants label the right action "PROFILE" and enable it, since
     * actionbarImplement leaves it disabled.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                actionbarImplement("", R.drawable.back, "PROFILE", 0);
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });

            } else {
                actionbarImplement("", R.drawable.toggle, "PROFILE", 0);
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Relies on static drawer views held by HomeActivity. It works only while
                        // that activity hosts this fragment.
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }

            relRight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Passes this fragment's own arguments, including the student id, to the
                    // profile screen.
                    Bundle bundle = getArguments();
                    mOnFragmentInteraction.onFragment(bundle, StudentProfileFragment.TAG);
                }
            });

        }
    }

    /**
     * Prepares the list and starts the first page. It returns early if ButterKnife did not bind
     * the RecyclerView. Clearing mRowsList first means a recreated view starts with no rows.
     */
    private void initRvActivities() {
        if (mRvActivities == null) return;

        if (mRowsList.size() > 0) {
            mRowsList.clear();
        }

        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        mRvActivities.setLayoutManager(layoutManager);
        mRvActivities.setItemAnimator(new DefaultItemAnimator());

        mActivitiesAdapter = new StudentActivitiesAdapter(mRowsList);
        mRvActivities.setAdapter(mActivitiesAdapter);
        mRvActivities.setHasFixedSize(false);

        // Each scroll-triggered load uses the current filter. mFirstPage is already false by then,
        // so makeQueryNew continues from the saved cursor.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                getActivitiesNew(type);
            }
        };
        mRvActivities.addOnScrollListener(mEndlessRecyclerOnScrollListener);

        // Set just before the first fetch so that showLoader uses the full-screen loader and
        // makeQueryNew builds the uncursored query.
        mFirstPage = true;
        getActivitiesNew(type);
    }

    /**
     * Removes activities from the feed when a matching document appears in "activity_deleted" for
     * this student. Each event iterates every document in the snapshot. It stops after the first
     * one that is still listed, so one listed deletion is applied per event.
     */
    private void listenToDeletedActivityTable() {
        com.google.firebase.firestore.Query query = mActivityDeletedRefNew.whereEqualTo("studentId", mStudentId);
        if (query == null) {
            return;
        }

        mDeletedActivityRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                if (querySnapshot == null) {
                    return;
                }

                // Only the first deleted activity that is currently listed is handled
                for (QueryDocumentSnapshot doc : querySnapshot) {
                    StuActivity stuActivity = new StuActivity(doc.getData());

                    // Matching uses StuActivity.equals. An activity that was never loaded is
                    // ignored.
                    if (mStuActivities.contains(stuActivity)) {
                        mStuActivities.remove(stuActivity);
                    } else {
                        continue;
                    }

                    int activityIndexInMRowsList = -1;
                    ArrayList<RowType> activityToDeleteList = new ArrayList<>();
                    // Finds the activity row by activityId. If several rows matched, the index
                    // would end at the last of them, while every match is collected for removal.
                    for (int i = 0; i < mRowsList.size(); i++) {
                        if (mRowsList.get(i) instanceof ActivityRow) {
                            ActivityRow activityRowTeacherEnd = ((ActivityRow) mRowsList.get(i));
                            if (((StuActivity) activityRowTeacherEnd.getItemData()).getActivityId().equals(stuActivity.getActivityId())) {
                                activityToDeleteList.add(activityRowTeacherEnd);
                                activityIndexInMRowsList = i;
                            }
                        }
                    }
                    if (activityIndexInMRowsList != -1) {
                        // Case one: a header comes before the row and a non-header row follows it.
                        // The day still has other activities, so only this row is removed. For
                        // example, in rows [H, A1, A2] deleting A1 leaves [H, A2].
                        if (activityIndexInMRowsList != 0 && mRowsList.get(activityIndexInMRowsList - 1) instanceof ActivityDateRowType
                                && mRowsList.size() > (activityIndexInMRowsList + 1) && !(mRowsList.get(activityIndexInMRowsList + 1) instanceof ActivityDateRowType)) {
                            mRowsList.remove(activityIndexInMRowsList);
                        } else if (activityIndexInMRowsList != 0 && mRowsList.get(activityIndexInMRowsList - 1) instanceof ActivityDateRowType) {
                            ActivityDateRowType activityDateRowTeacherEnd;
                            activityDateRowTeacherEnd = (ActivityDateRowType) mRowsList.get(activityIndexInMRowsList - 1);
                            activityToDeleteList.add(0, activityDateRowTeacherEnd);
                            mRowsList.removeAll(activityToDeleteList);
                        } else {
                            mRowsList.remove(activityIndexInMRowsList);
                        }
                        Utils.forceScroll(mRvActivities);
                        mActivitiesAdapter.notifyDataSetChanged();
                    }
                    return;
                }
            }

        });
    }

    /**
     * Live listener for the newest shared activity of this student. The query has limit(1), so
     * each snapshot carries at most one document, and each change in it is offered to
     * showActivities. Any earlier registration is removed first, so repeated calls after each
     * first page leave one listener.
     */
    private void listenToRefActivityTable() {
        com.google.firebase.firestore.Query query = mStudActivityRefNew.whereEqualTo("studentId", mStudentId)
                .whereEqualTo("share.withParents", true)
                .orderBy("addedDateInMillis", com.google.firebase.firestore.Query.Direction.DESCENDING)
                .limit(1);

        if (query == null) {
            return;
        }

        if (mRefActivityRegistration != null) {
            mRefActivityRegistration.remove();
        }
        mRefActivityRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    AppLogger.Logger.debug(TAG, "listen:error", e);
                } else {
                    if (value.getDocumentChanges() != null && value.getDocumentChanges().size() > 0) {
                        for (DocumentChange dc : value.getDocumentChanges()) {
                            AppLogger.Logger.debug(TAG, "New city: " + dc.getDocument().getData());
                            String newActivityId = dc.getDocument().getId();
                            ArrayList<StuActivity> stuActivitiesList = new ArrayList<>();
                            StuActivity stuActivity = new StuActivity(dc.getDocument().getData());
                            // When paging has ended, a newly arriving activity clears
                            // mLastPageDone and saves its id through saveIdForNextPage. This lets
                            // scrolling fetch pages again.
                            if (endAt == null || endAt.isEmpty()) {
                                if (mLastPageDone) {
                                    mLastPageDone = false;
                                }
                                saveIdForNextPage(stuActivity.getActivityId());
                            }
                            // The query does not filter by activityType, so the current filter is
                            // applied here instead.
                            if (stuActivity.getShare().withParents && (type.equals("All") || type.equals(stuActivity.getActivityType()))) {
                                // Only entries of the chosen filter type are added. A snapshot can
                                // repeat an activity that is already listed, so only unknown
                                // activities are added.
                                if (mStuActivities.indexOf(stuActivity) == -1) {
                                    stuActivitiesList.add(stuActivity);
                                    showActivities(stuActivitiesList);
                                }
                            }
                        }

                    }
                }
            }
        });
    }

    /**
     * Applies edits recorded in "activity_updated" for this student. Every document in each
     * snapshot is processed, not only the changed ones. Each document that matches a listed
     * activity replaces that activity in mStuActivities and in its row.
     */
    private void listenUpdatedActivity() {

        com.google.firebase.firestore.Query query = mActivityUpdatedRefNew.whereEqualTo("studentId", mStudentId)
                .whereEqualTo("share.withParents", true);

        if (query == null) {
            return;
        }

        mUpdatedActivityRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                if (querySnapshot == null) {
                    return;
                }
                for (DocumentSnapshot doc : querySnapshot) {
                    StuActivity stuActivityNew = new StuActivity(doc.getData());
                    // indexOf relies on StuActivity.equals, which means the stored copy is found
                    // by identity rather than by content.
                    if (mStuActivities.contains(stuActivityNew)) {
                        int index = mStuActivities.indexOf(stuActivityNew);
                        if (index != -1)
                            mStuActivities.set(index, stuActivityNew);
                    } else {
                        continue;
                    }
                    // Only the matching row is rebuilt and notified, so the list keeps its
                    // position and other rows are not rebound.
                    for (int i = 0; i < mRowsList.size(); i++) {
                        if (mRowsList.get(i) instanceof ActivityRow) {
                            ActivityRow activityRow = ((ActivityRow) mRowsList.get(i));
                            if (((StuActivity) activityRow.getItemData()).getActivityId().equals(stuActivityNew.getActivityId())) {

                                ActivityRow updatedActivityRow = new ActivityRow(getActivity(), mStudentFirstName, stuActivityNew);
                                mRowsList.set(i, updatedActivityRow);

                                mActivitiesAdapter.notifyItemChanged(i);

                                Utils.forceScroll(mRvActivities);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * Rebuilds every row from the given list. Activities are grouped by local date string in a
     * TreeMap, and then the groups are re-keyed by that date's milliseconds in reverse order so
     * the newest day comes first. For example, two activities on day A and one on a later day B
     * give rows [B header, B activity, A header, A activities].
     */
    private void makeRowsList(ArrayList<StuActivity> stuActivitiesList) {
        if (mRowsList.size() > 0) {
            mRowsList.clear();
        }
        Map<String, DateWiseActivity> myMap = new TreeMap<>();

        for (StuActivity activity : stuActivitiesList) {
            long addedDateInMillis = activity.getAddedDateInMillis();
            Calendar currentTime = Calendar.getInstance();
            currentTime.setTimeInMillis(addedDateInMillis);

            String dateString = Utils.convertMillisToLocalDate(currentTime.getTimeInMillis());
            // An activity whose date converts to "0" is skipped.
            if (dateString.equalsIgnoreCase("0")) continue;

            if (myMap.containsKey(dateString)) {
                myMap.get(dateString).getStuActivities().add(activity);
            } else {
                ArrayList<StuActivity> stuActivities = new ArrayList<>();
                stuActivities.add(activity);

                DateWiseActivity dateWiseActivity = new DateWiseActivity();
                dateWiseActivity.setStuActivities(stuActivities);
                dateWiseActivity.setDate(dateString);

                myMap.put(dateString, dateWiseActivity);
            }
        }
        // Sorting the string keys alone would order days alphabetically by month name. Parsing
        // them back to milliseconds with "MMMM dd, yyyy" and sorting in reverse gives true
        // newest-first order.
        Map<Long, DateWiseActivity> dateWiseActivityMap = new TreeMap<>(Collections.reverseOrder());
        for (Map.Entry<String, DateWiseActivity> entry : myMap.entrySet()) {

            // This pattern has to match the date text produced by Utils.convertMillisToLocalDate,
            // or the days would not sort by time.
            Long dateString = DateTimeUtility.getMilisecFromDateSting("MMMM dd, yyyy", entry.getKey());
            DateWiseActivity dateWiseActivity = entry.getValue();

            dateWiseActivityMap.put(dateString, dateWiseActivity);
        }

        for (DateWiseActivity dateWiseActivity : dateWiseActivityMap.values()) {
            ActivityDateRowType activityDateRowType = new ActivityDateRowType(dateWiseActivity.getDate());
            mRowsList.add(activityDateRowType);

            // Within one day, activities are put in StuActivity's natural order and then reversed,
            // so they appear in the opposite of that order.
            Collections.sort(dateWiseActivity.getStuActivities());
            Collections.reverse(dateWiseActivity.getStuActivities());
            for (StuActivity stuActivity : dateWiseActivity.getStuActivities()) {
                ActivityRow activityRow = new ActivityRow(getActivity(), mStudentFirstName, stuActivity);
                mRowsList.add(activityRow);
            }
        }
        // A full refresh is needed because the whole row list was replaced. forceScroll is then
        // applied to the RecyclerView.
        mActivitiesAdapter.notifyDataSetChanged();

        Utils.forceScroll(mRvActivities);
    }

    /**
     * The bundle becomes the fragment's arguments. onViewCreated reads the student id, the
     * encrypted first name and the parent lists from it.
     */
    public static StudentActivitiesFragment newInstance(Bundle bundle) {
        StudentActivitiesFragment fragment = new StudentActivitiesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Stores the key that the next page should end at, or null once the last page has been
     * reached. It must be called after mLastPageDone is updated.
     */
    private void saveIdForNextPage(String pageKey) {
        if (mLastPageDone) {
            this.endAt = null;
        } else {
            this.endAt = pageKey;
        }
    }

    /**
     * Documents of the most recently fetched page. Its last element is the startAfter cursor for
     * the next page.
     */
    List<DocumentSnapshot> documentSnapshot = new ArrayList<>();

    /**
     * Merges activities into mStuActivities and rebuilds the rows. Known activities are replaced
     * in place. New ones are appended on a first page and otherwise prepended as a block. For
     * example, with [A, B] and an incoming list [B', C] on a later page, the result is [C, A, B'].
     */
    private void showActivities(@NonNull ArrayList<StuActivity> stuActivitiesList) {
        ArrayList<StuActivity> newStuActivities = new ArrayList<>();

        for (StuActivity stuActivity : stuActivitiesList) {
            int index = mStuActivities.indexOf(stuActivity);

            // If index >= 0 it means it is already in the list. So just replace it on that index
            if (index >= 0) {
                mStuActivities.set(index, stuActivity);
            } else {    // If not in the list (-ve index), add it to list either at the end or at the start
                if (mFirstPage) {   // Add at the end
                    mStuActivities.add(stuActivity);
                } else {            // Add at the start
                    newStuActivities.add(stuActivity);
                }
            }
        }

        // The new activities are prepended as one block so they keep their incoming order at the
        // front.
        if (newStuActivities.size() > 0) {
            mStuActivities.addAll(0, newStuActivities);
        }

        // If the list is still empty and the last page has been reached, the user is told there
        // are no records. An empty list that may still have more pages shows nothing.
        if (mStuActivities.size() > 0) {
            makeRowsList(mStuActivities);
        } else if (mLastPageDone) {
            this.endAt = null;
            showNoRecordFound();
        }

        // The live listener starts only after the first page, so activities already fetched and
        // activities added later are merged in the same list.
        if (mFirstPage) {
            mFirstPage = false;
            listenToRefActivityTable();
        }
    }

    /**
     * Fills the action bar with the decrypted, fully capitalized first name and the profile image,
     * then rebuilds its buttons. A null first name becomes an empty title.
     */
    private void showData(Student student) {
        mStudentFirstName = (student.getFirst_name() == null) ? "" :
                WordUtils.capitalizeFully(getStudentFirstName(student));

        if (txtTitle != null) {
            txtTitle.setText(mStudentFirstName);
        }

        String url = student.getProfileUrl();
        if (imgCentre != null) {
            if (url != null && !url.isEmpty()) {

                mImageLoader.displayImage(url, imgCentre);

                // Clears the placeholder background once a real image URL is being loaded.
                imgCentre.setBackgroundResource(0);

            } else {
                imgCentre.setImageResource(R.drawable.no_image);
            }
        }

        initActionBar();
        mLoadingUtils.hide();
    }

    /**
     * A first page shows the blocking loader. Later pages append one loading row, but only if the
     * last row is not already a loading row and only if the list is not empty.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
        } else {
            if (mRowsList.size() > 0) {
                // 2 is the view type of the loading row
                if (mRowsList.get(mRowsList.size() - 1).getItemViewType() != 2) {
                    LoadingRow loadingRow = new LoadingRow();
                    mRowsList.add(loadingRow);
                    // The insert notification is posted because this runs from the scroll
                    // listener's onLoadMore. RecyclerView does not accept adapter changes inside a
                    // scroll callback.
                    mRvActivities.post(new Runnable() {
                        @Override
                        public void run() {
                            mActivitiesAdapter.notifyItemInserted(mRowsList.size() - 1);
                        }
                    });
                }
            }
        }
    }

    /**
     * Clears the rows and shows an alert. It does nothing if the fragment is detached or the
     * adapter has not been created yet.
     */
    private void showNoRecordFound() {
        if (getActivity() == null || mActivitiesAdapter == null) return;

        if (mRowsList.size() > 0) {
            mRowsList.clear();
        }
        mActivitiesAdapter.notifyDataSetChanged();

        Utils.showAlert(getActivity(), "No student activity found.");
    }

    /**
     * Configures the shared action bar that lives in the host activity's layout, not in this
     * fragment's view. It also stores the left, right, title and centre image views used later by
     * showData and initActionBar. relRight ends disabled, so callers must enable it.
     */
    public void actionbarImplement(String txtLeftActionString, int imgLeftActionInt,
                                   String txtRytActionString, int imgRytActionInt) {

        if (getActivity() == null) return;

        // Assumes that the host layout contains R.id.actionbar; otherwise the lookups below would
        // have no view to search.
        ActionBar actionBar = (ActionBar) getActivity().findViewById(R.id.actionbar);

        relLeft = (RelativeLayout) actionBar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionBar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionBar.findViewById(R.id.txtTitle);
        TextView txtLeftAction = (TextView) actionBar.findViewById(R.id.txtLeftAction);
        txtRight = (TextView) actionBar.findViewById(R.id.txtRytAction);
        imgCentre = (ImageView) actionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.VISIBLE);

        ImageView imgArrow = (ImageView) actionBar.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(R.drawable.ic_edit_profile);
        imgArrow.setVisibility(View.GONE);

        mLlMiddle = (LinearLayout) actionBar.findViewById(R.id.ll_middle);

        // Gives the middle area the theme's standard selectable background so it shows touch
        // feedback.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);
        mLlMiddle.setFocusable(true);

        ImageView imgLeftAction = (ImageView) actionBar.findViewById(R.id.imLeftAction);
        ImageView imgRytAction = (ImageView) actionBar.findViewById(R.id.imRytAction);
        ToggleButton toggleButton = (ToggleButton) actionBar.findViewById(R.id.toggle_btn_select_all);

        toggleButton.setVisibility(View.GONE);
        txtLeftAction.setText(txtLeftActionString);
        txtRight.setText(txtRytActionString);
        imgLeftAction.setImageResource(imgLeftActionInt);
        imgRytAction.setImageResource(imgRytActionInt);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    @Nullable
    Query makeQuery(DatabaseReference activitiesRef) {
        Query query;

        if (mFirstPage) {
            query = activitiesRef.child(mStudentId);
        } else {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
                return null;
            }
            query = activitiesRef.child(mStudentId)
                    .endAt(this.endAt)
                    .orderByKey();
        }
        query = query.limitToLast(Constants.PAGE_SIZE);

        return query;
    }

    /**
     * Builds the Firestore query for one page. The conditions are student id, optional
     * activityType, share.withParents true and addedDateInMillis up to the cutoff, ordered newest
     * first and limited to PAGE_SIZE. Later pages add startAfter with the previous page's last
     * document. It returns null when paging has ended or when no cursor exists.
     */
    @Nullable
    com.google.firebase.firestore.Query makeQueryNew(CollectionReference activitiesRef, String activityType) {
        com.google.firebase.firestore.Query query;
        // The cutoff is one second before now. For example, at 10,000 ms only activities added at
        // or before 9,000 ms are paged. Newer ones arrive through listenToRefActivityTable.
        long startTime = Calendar.getInstance().getTimeInMillis() - 1000;

        if (mFirstPage) {
            if (activityType.equals("All"))
                query = activitiesRef.whereEqualTo("studentId", mStudentId);
            else
                query = activitiesRef.whereEqualTo("studentId", mStudentId)
                        .whereEqualTo("activityType", activityType);


            query = query.whereEqualTo("share.withParents", true)
                    .whereLessThanOrEqualTo("addedDateInMillis", startTime)
                    .orderBy("addedDateInMillis", com.google.firebase.firestore.Query.Direction.DESCENDING);

        } else {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
                return null;
            }
            // A later page needs a cursor. Without the previous page's documents there is nothing
            // to start after, so no query is made.
            if (documentSnapshot != null && documentSnapshot.size() > 0) {
                if (activityType.equals("All"))
                    query = activitiesRef.whereEqualTo("studentId", mStudentId);
                else
                    query = activitiesRef.whereEqualTo("studentId", mStudentId)
                            .whereEqualTo("activityType", activityType);

                // Next page starts after the last document of the previous page
                query = query.whereEqualTo("share.withParents", true)
                        .whereLessThanOrEqualTo("addedDateInMillis", startTime)
                        .orderBy("addedDateInMillis", com.google.firebase.firestore.Query.Direction.DESCENDING)
                        .startAfter(documentSnapshot.get(documentSnapshot.size() - 1));
            } else {
                return null;
            }
        }
        // The limit is applied to both the first and the later queries. A result shorter than
        // PAGE_SIZE then marks the last page in getActivitiesNew.
        query = query.limit(Constants.PAGE_SIZE);
        return query;
    }

    /**
     * The context is cast to Activity for LoadingUtils. The host must implement
     * OnFragmentInteraction because profile, export and teacher-info navigation all go through it.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction)
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    /**
     * Registers with the application's event bus. It is unregistered in onDestroy, so the
     * registration lasts for the whole fragment lifetime, not just the view's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_student_activities, container, false);
        unbinder = ButterKnife.bind(this, v);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    /**
     * Detaches all three Firestore listeners before the views are unbound. Their callbacks would
     * otherwise update the adapter and the RecyclerView after the view is destroyed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mDeletedActivityRegistration != null) mDeletedActivityRegistration.remove();
        if (mRefActivityRegistration != null) mRefActivityRegistration.remove();
        if (mUpdatedActivityRegistration != null) mUpdatedActivityRegistration.remove();
        mDeletedActivityRegistration = null;
        mRefActivityRegistration = null;
        mUpdatedActivityRegistration = null;
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Order matters here. The arguments are read first because the student id is needed by every
     * query. The list is then set up and its first page requested, then the student record is
     * loaded and the action bar drawn. The update and delete listeners are attached last.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // The decryptor and image loader must exist before getChildInfo's callback, which uses
        // both in showData.
        mAesCbc = new AesCbc();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // The first name from the arguments is decrypted and shown until getChildInfo replaces it
        // with the name from the student document.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mStudentId = bundle.getString("bundle_key_student_id");
            if (bundle.getString("bundle_key_first_name") != null) {
                mStudentFirstName = getFirstNameDecrypt(bundle.getString("bundle_key_first_name"));
                mStudentFirstName = Utils.upperCaseFirst(mStudentFirstName);
            }

            if (bundle.getString("bundle_key_parent_id_list") != null) {
                parentIdsList = (ArrayList<String>) bundle.getSerializable("bundle_key_parent_id_list");
            }

            if (bundle.getString("bundle_key_parent_name_list") != null) {
                parentNamesList = (ArrayList<String>) bundle.getSerializable("bundle_key_parent_name_list");
            }

            mBtnGenerate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFragmentInteraction.onFragment(mStudentId, "Export record");
                }
            });
        }
        // The first page may finish before getChildInfo. Rows built in the meantime use the first
        // name taken from the arguments.
        initRvActivities();
        getChildInfo();
        initActionBar();
        listenToDeletedActivityTable();
        listenUpdatedActivity();

        // The filter dialog is opened without arguments. Its result resets paging and reloads
        // through getActivitiesNew.
        activity_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OpenRoomsListingDialogFragment(null);
            }
        });
        mLlTeacherInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnFragmentInteraction.onFragment(mStudentId, "Teacher Info");
            }
        });
    }
}
