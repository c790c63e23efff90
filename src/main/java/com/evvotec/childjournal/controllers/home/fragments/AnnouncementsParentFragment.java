/*
 * Shows a parent's announcements for one calendar month as a paged, live list, with day-care name
 * and picture in a header. Month arrows and the category dialog rebuild the millisecond range and
 * the category selection, then run a first-page Firestore query. Scrolling to the end runs
 * follow-up pages that start after the last document received. Each query keeps a snapshot
 * listener whose results are filtered by category, merged into mAnnouncements, grouped by local
 * day into mRowsList and shown by the adapter, which holds that same list. All listeners are
 * removed in onDestroyView, and onAttach must run before onViewCreated because the loader it
 * creates is used by the first query.
 */
package com.evvotec.childjournal.controllers.home.fragments;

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
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerCategoriesListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.EndlessRecyclerOnScrollListener;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.DialogCategoriesListingAnouncement;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.AnnouncementsAdapter;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.AnnouncementDateRow;
import com.evvotec.childjournal.model.AnnouncementRow;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.DateWiseAnnouncement;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.LoadingRow;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.annotation.Nullable;

/**
 * Needs a host activity that is a HomeActivity and also implements OnFragmentInteraction, since
 * onAttach and the query callbacks cast to it; setStudents should be called before the view is
 * created so the room ids captured for paging are filled.
 */
public class AnnouncementsParentFragment extends Fragment {

    public static final String TAG = AnnouncementsParentFragment.class.getSimpleName();
    @BindView(R.id.rv_announcements)
    RecyclerView mRvAnnouncements;
    @BindView(R.id.tv_day_care_name)
    TextView mTvDayCareName;
    @BindView(R.id.iv_daycare_pic)
    ImageView mIvDaycare;
    @BindView(R.id.txt_date_calander)
    TextView txtDateCalander;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    @BindView(R.id.lay_image)
    LinearLayout layImage;
    Calendar mCalandar;
    /**
     * Single row list shared with AnnouncementsAdapter; every change to it is followed by a notify
     * call on the adapter so the RecyclerView stays consistent.
     */
    ArrayList<RowType> mRowsList = new ArrayList<>();
    private String formattedDate;
    private SimpleDateFormat simpleDateFormat;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    private AnnouncementsAdapter mAnnouncementsAdapter;
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    /**
     * Students keyed by student id; the only source of the room ids built in getChildRoomIds.
     */
    private HashMap<String, Student> mStudentHashMap = new HashMap<>();
    /**
     * True while the next query is the first page of the current month and category selection;
     * showAnnouncements sets it back to false once a page has been merged.
     */
    private boolean mFirstPage;
    /**
     * Set when a page comes back smaller than Constants.PAGE_SIZE or nothing matched, which makes
     * the query builders return null so no further page is requested.
     */
    private boolean mLastPageDone;
    /**
     * Key of the oldest kept announcement, read only by the Realtime Database query builder
     * makeQuery; null when there is no next page.
     */
    private String endAt = "";
    /**
     * Last raw document of the most recent page; makeQueryNew starts the next page after it, and
     * without it no follow-up page is built.
     */
    private DocumentSnapshot lastSnapshort = null;
    private ImageLoader mImageLoader;
    /**
     * Day-care picture URL stored by the day-care listener and opened full size when the header
     * image is tapped; stays empty until a picture URL arrives.
     */
    String seeImageDialogString = "";
    private String mDayCareCode, mUserId;
    /**
     * All live announcement listeners, one per page query; removed together on a new first page
     * and in onDestroyView.
     */
    private ArrayList<ListenerRegistration> mAnnouncementsRegistrations = new ArrayList<>();
    private ListenerRegistration mDayCareRegistration;

    /**
     * Inclusive range of the displayed month in epoch milliseconds, used as bounds on
     * event_start_millis; must be recomputed whenever mCalandar changes.
     */
    long startDateMillies = 0, endDateMillies = 0;
    /**
     * Announcements merged from all pages of the current month and category selection, before they
     * are grouped into rows.
     */
    private ArrayList<Announcement> mAnnouncements = new ArrayList<>();
    UserSession userSession;
    /**
     * Categories picked in the dialog; when empty, or when the activity reports all categories
     * selected, no category filtering is applied.
     */
    public ArrayList<Categories> categoriesArrayList = new ArrayList<>();

    /**
     * Shows the category dialog with the current selection, or with a null bundle when nothing is
     * selected yet, and on Done replaces the selection and reloads the current month from its
     * first page.
     */
    private void OpenRoomsListingDialogFragment(Bundle bundle) {
        if (getActivity() == null) {
            return;
        }
        // Create and show the dialog.
        DialogCategoriesListingAnouncement newFragment = DialogCategoriesListingAnouncement.newInstance(bundle);
        newFragment.show(getActivity().getSupportFragmentManager(), "");
        newFragment.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerCategoriesListing<ArrayList<Categories>>() {
            @Override
            public void onDoneClick(ArrayList<Categories> categories) {

                // The dialog's list is copied before categoriesArrayList is cleared, so the loop
                // still works if the dialog returned this same list.
                ArrayList<Categories> roomsListTemp = new ArrayList<>();
                roomsListTemp.addAll(categories);

                categoriesArrayList.clear();

                for (Categories cat : roomsListTemp) {
                    System.out.println("" + cat);
                    cat.getmCategoryId();
                    categoriesArrayList.add(cat);
                }

                // The month itself does not change here, but the label and range are refreshed so
                // the new query uses the bounds of the month still shown.
                formattedDate = simpleDateFormat.format(mCalandar.getTime());
                Log.v("PREVIOUS DATE : ", formattedDate);
                txtDateCalander.setText(formattedDate);
                startDateMillies = getstartDateMilies();
                endDateMillies = getEndDateMillies();
                // set first page
                mFirstPage = true;

                ArrayList<String> mRoomIdsOfParentChildren = getChildRoomIds();
                getAnnouncementsNew(mRoomIdsOfParentChildren);
            }
        });
    }

    /**
     * Resets the activity's all-categories flag to false, creates the loader used by showLoader
     * and hideLoader, and fails fast with a RuntimeException when the host cannot receive fragment
     * requests.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity) context).setAllCategoriesSelected(false);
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
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_parent_accouncements, container, false);
    }

    /**
     * Order matters: views are bound first, then the calendar, date format and month range are
     * set, then the session values that makeQueryNew reads, and only then does initRvAnnouncements
     * start the first query.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mCalandar = Calendar.getInstance();
        simpleDateFormat = new SimpleDateFormat("MMMM, yyyy");
        formattedDate = simpleDateFormat.format(mCalandar.getTime());
        startDateMillies = getstartDateMilies();
        endDateMillies = getEndDateMillies();
        txtDateCalander.setText(formattedDate);
        // The logged user's day-care code filters both the announcement and day-care queries, and
        // the user id must appear in an announcement's parent_ids for it to be returned.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = userSession.getLoggedUserData().getDaycareCode();
        mUserId = userSession.getLoggedUserData().getUserId();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        initActionBar();
        // Room ids are taken once here and handed to the scroll listener, so later calls to
        // setStudents do not change the ids used by paging from scrolling.
        ArrayList<String> mRoomIdsOfParentChildren = getChildRoomIds();
        initRvAnnouncements(mRoomIdsOfParentChildren);
        loadDayCareInfoNew();

        // Opens whatever picture URL the day-care listener last stored; before it arrives the
        // dialog gets an empty string.
        layImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogSeeImage dialogSeeImage = new DialogSeeImage(getActivity(), seeImageDialogString);
                dialogSeeImage.show();
            }
        });
    }

    /**
     * Stops every snapshot listener before the view goes, so no callback touches views or the
     * adapter afterwards; onViewCreated registers fresh ones.
     */
    @Override
    public void onDestroyView() {
        removeAnnouncementsListeners();
        if (mDayCareRegistration != null) {
            mDayCareRegistration.remove();
            mDayCareRegistration = null;
        }
        super.onDestroyView();
    }

    /**
     * Each registration is removed before the list is cleared, so no listener stays active without
     * being tracked.
     */
    private void removeAnnouncementsListeners() {
        for (ListenerRegistration registration : mAnnouncementsRegistrations) {
            registration.remove();
        }
        mAnnouncementsRegistrations.clear();
    }

    /**
     * Sets up the shared action bar held in Utils static fields; returns early when detached
     * because every step needs the activity.
     */
    private void initActionBar() {

        if (getActivity() == null) {
            return;
        }

        // With more than one back-stack entry the left button pops back, otherwise it opens the
        // navigation drawer of HomeActivity.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), "Announcements", 0, "",
                    R.drawable.back, "", 0);
            Utils.imgRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "", 0, "",
                    R.drawable.toggle, "", 0);
            Utils.imgRight2.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

        // The right image opens the category dialog, passing the current selection under
        // "bundle_key_categories" only when there is one.
        Utils.imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // call dialog
                if (categoriesArrayList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_categories", categoriesArrayList);
                    OpenRoomsListingDialogFragment(bundle);
                } else {
                    OpenRoomsListingDialogFragment(null);
                }
            }
        });
    }

    /**
     * Installs the layout manager, adapter and endless-scroll listener, then runs the first-page
     * query; does nothing if the RecyclerView was not bound.
     */
    private void initRvAnnouncements(ArrayList<String> roomIds) {
        if (mRvAnnouncements == null) return;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRvAnnouncements.setLayoutManager(linearLayoutManager);
        mRvAnnouncements.setItemAnimator(new DefaultItemAnimator());
        setAnnouncementsAdapter();
        // Each scroll to the end calls getAnnouncementsNew, which does nothing when makeQueryNew
        // returns null, for example after the last page.
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
            @Override
            public void onLoadMore(int currentPage) {
                getAnnouncementsNew(roomIds);
            }
        };
        mRvAnnouncements.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        mFirstPage = true;
        getAnnouncementsNew(roomIds);
    }

    /**
     * Copies mCalandar and moves it to the first day of its month at local midnight; a calendar on
     * the 15th at 14:30 gives the 1st at 00:00:00.000 of that month.
     */
    private long getstartDateMilies() {
        int start_day = 0;
        Calendar start_date = Calendar.getInstance();
        try {
            start_day = getFirstDayOfTheMonth(mCalandar);
            start_date.setTimeInMillis(mCalandar.getTimeInMillis());
            start_date.set(Calendar.DAY_OF_MONTH, start_day);
            start_date.set(Calendar.HOUR_OF_DAY, 0);
            start_date.set(Calendar.MINUTE, 0);
            start_date.set(Calendar.SECOND, 0);
            start_date.set(Calendar.MILLISECOND, 0);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return start_date.getTimeInMillis();
    }

    /**
     * Copies mCalandar and moves it to the last day of its month at 23:59:59.999, so the range
     * covers the whole month inclusive; for April the day is 30.
     */
    private long getEndDateMillies() {

        Calendar end_date = Calendar.getInstance();
        int end_day = 0;
        try {
            end_day = getLastDayOfTheMonth(mCalandar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        end_date.setTimeInMillis(mCalandar.getTimeInMillis());
        end_date.set(Calendar.DAY_OF_MONTH, end_day);
        end_date.set(Calendar.HOUR_OF_DAY, 23);
        end_date.set(Calendar.MINUTE, 59);
        end_date.set(Calendar.SECOND, 59);
        end_date.set(Calendar.MILLISECOND, 999);

        return end_date.getTimeInMillis();
    }

    /**
     * Shifts the displayed month back or forward by one, then clears the old rows, resets paging
     * and queries the new month's first page.
     */
    @OnClick({R.id.img_calander_left, R.id.img_calander_right})
    public void click(View view) {
        switch (view.getId()) {

            case R.id.img_calander_left:
                // Calendar.add keeps the day within the new month, so the 31st moved back into a
                // 30-day month becomes the 30th; the day is replaced by the range methods anyway.
                mCalandar.add(Calendar.MONTH, -1);

                formattedDate = simpleDateFormat.format(mCalandar.getTime());
                Log.v("PREVIOUS DATE : ", formattedDate);
                txtDateCalander.setText(formattedDate);
                startDateMillies = getstartDateMilies();
                endDateMillies = getEndDateMillies();
                mFirstPage = true;
                // remove items
                showNoRecordFoundClick();
                // set first page
                mFirstPage = true;
                // The first-page query removes the previous month's listeners in
                // getAnnouncementsNew before registering the new one.
                ArrayList<String> mRoomIdsOfParentChildren = getChildRoomIds();
                getAnnouncementsNew(mRoomIdsOfParentChildren);

                break;

            case R.id.img_calander_right:
                mCalandar.add(Calendar.MONTH, 1);
                formattedDate = simpleDateFormat.format(mCalandar.getTime());
                Log.v("NEXT DATE : ", formattedDate);
                txtDateCalander.setText(formattedDate);
                startDateMillies = getstartDateMilies();
                endDateMillies = getEndDateMillies();
                mFirstPage = true;
                // set first page
                mFirstPage = true;

                // remove items
                showNoRecordFoundClick();
                ArrayList<String> mRoomIdsOfParentChildren2 = getChildRoomIds();
                getAnnouncementsNew(mRoomIdsOfParentChildren2);
                break;
        }
    }

    /**
     * Returns the smallest valid day of the calendar's current month, which getstartDateMilies
     * sets as the start day; any failure is rethrown as a checked Exception carrying the original
     * message.
     */
    public int getFirstDayOfTheMonth(Calendar calendar) throws Exception {
        int lastDate = 0;
        try {
            lastDate = calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            AppLogger.Logger.error("getFirstDayOfTheMonth ", lastDate + "");
        } catch (Exception e) {
            throw new Exception("Exception in Date.getFirstDayOfTheMonth."
                    + e.getMessage());
        }

        return lastDate;
    }

    /**
     * Returns the largest valid day of the calendar's current month, 28 or 29 for February and 31
     * for March; failures are rethrown as a checked Exception.
     */
    public int getLastDayOfTheMonth(Calendar calendar) throws Exception {
        int lastDate = 0;
        try {
            lastDate = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            AppLogger.Logger.error("getLastDayOfTheMonth ", lastDate + "");
        } catch (Exception e) {
            throw new Exception("Exception in Date.getLastDateOfTheMonth."
                    + e.getMessage());
        }
        return lastDate;
    }

    /**
     * Collects every room id a student's map marks true, across all students; a room shared by two
     * children is added once per child, and the list is empty before setStudents.
     */
    private ArrayList<String> getChildRoomIds() {
        ArrayList<String> roomIds = new ArrayList<>();
        for (Student student : mStudentHashMap.values()) {
            HashMap<String, Boolean> roomIdMap = student.getRoomIdMap();
            for (String key : roomIdMap.keySet()) {
                if (roomIdMap.get(key).booleanValue()) {
                    roomIds.add(key);
                }
            }
        }
        return roomIds;
    }

    /**
     * Replaces the student map; a later student with the same id overwrites the earlier one.
     */
    public void setStudents(ArrayList<Student> mStudents) {
        mStudentHashMap.clear();
        for (Student student : mStudents) {
            mStudentHashMap.put(student.getStudentId(), student);
        }
    }

    /**
     * Builds a Realtime Database query: the first page is the last PAGE_SIZE entries, later pages
     * end at the endAt key in key order, and null is returned once the last page is done.
     */
    @Nullable
    com.google.firebase.database.Query makeQuery(DatabaseReference mDatabaseReference) {
        com.google.firebase.database.Query query = mDatabaseReference;
        if (!mFirstPage) {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get announcements.");
                return null;
            }
            query = mDatabaseReference
                    .endAt(endAt)
                    .orderByKey();
        }
        // now limit to last 50 entries
        return query.limitToLast(Constants.PAGE_SIZE);
    }

    /**
     * Builds the Firestore query for the user's day care, the user among parent_ids and
     * event_start_millis within the month, ordered ascending and capped at Constants.PAGE_SIZE
     * documents.
     */
    @Nullable
    Query makeQueryNew(CollectionReference mCollectionReference) {
        Query query = null;
        String daycareCode = userSession.getLoggedUserData().getDaycareCode();

        // The first page has no cursor; follow-up pages repeat the same filters and order and add
        // startAfter so no document is fetched twice.
        if (mFirstPage) {
            query = mCollectionReference.whereEqualTo("daycare_code", daycareCode)
                    .whereArrayContains("parent_ids", userSession.getLoggedUserData().getUserId())
                    .whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                    .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                    .orderBy("event_start_millis", Query.Direction.ASCENDING);

        } else {
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get announcements.");
                return null;
            } else {
                // A follow-up page without a previous document has no place to resume, so no query
                // is built.
                if (lastSnapshort == null) {
                    return null;
                } else {
                    query = mCollectionReference.whereEqualTo("daycare_code", daycareCode)
                            .whereArrayContains("parent_ids", userSession.getLoggedUserData().getUserId())
                            .whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                            .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                            .orderBy("event_start_millis", Query.Direction.ASCENDING)
                            .startAfter(lastSnapshort);
                }
            }
        }

        // query is never null here, since every branch that leaves it unset has already returned.
        return query.limit(Constants.PAGE_SIZE);
    }

    /**
     * Every call registers a new snapshot listener; a first-page call removes the earlier ones. Each one fires
     * again whenever any document matching its query changes.
     */
    private void getAnnouncementsNew(ArrayList<String> roomIds) {
        // Skipped when the fragment is detached, because the callback needs the activity for
        // alerts and the category flag.
        if (getActivity() == null) {
            return;
        }
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("admin_announcements");
        Query mQuery = makeQueryNew(collectionReference);

        if (mQuery == null) return;

        showLoader();

        // A new first page replaces earlier pages, so their listeners are removed first; otherwise
        // their later snapshots would mix the old month or categories back in.
        if (mFirstPage) {
            removeAnnouncementsListeners();
        }
        // Whether this query is a first page is fixed here, for all of its snapshots.
        final boolean firstPage = mFirstPage;
        // Listen for realtime update of announcements.
        mAnnouncementsRegistrations.add(mQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                // A failed query hides the loader and shows the error; a null snapshot comes only
                // with an error.
                if (error != null) {
                    hideLoader();
                    Utils.showAlert(getActivity(), "" + error.getMessage());
                    return;
                }
                if (value == null) {
                    return;
                }
                if (!value.isEmpty()) {
                    hideLoader();
                    AppLogger.Logger.debug("Fire", "dataSnapshot:" + value.toString());

                    if (value.size() > 0) {

                        // With a page size of 20, a snapshot of 7 documents marks the last page
                        // and stops further loading, while exactly 20 keeps paging open.
                        if (value.size() < Constants.PAGE_SIZE) {
                            mLastPageDone = true;
                        } else {
                            mLastPageDone = false;
                        }

                        // The list is cleared only by the snapshots of a first-page query.
                        if (firstPage) {
                            mAnnouncements.clear();
                        }
                        List<DocumentSnapshot> snapshotsList = value.getDocuments();
                        if (txtNoData != null) {
                            txtNoData.setVisibility(View.GONE);
                        }
                        if (mRvAnnouncements != null) {
                            mRvAnnouncements.setVisibility(View.VISIBLE);
                        }

                        // Holds only the documents that pass the category filter; the raw page is
                        // still used for the cursor below.
                        ArrayList<Announcement> temArr = new ArrayList<>();

                        // create announcements array.
                        for (DocumentSnapshot snapshot : snapshotsList) {
                            Announcement announcement = new Announcement(snapshot.getData());
                            AppLogger.Logger.debug(TAG, "AnnouncementID: " + snapshot.getId());
                            announcement.setAnnouncementId(snapshot.getId());
                            try {

                                // Keeps an announcement when all categories are chosen or none are
                                // selected, otherwise only when its category id equals the id of a
                                // selected category.
                                if (((HomeActivity) getActivity()).isAllCategoriesSelected() || categoriesArrayList.size() <= 0) {

                                    temArr.add(announcement);
                                } else {
                                    for (int a = 0; a < categoriesArrayList.size(); a++) {
                                        if (categoriesArrayList.get(a).getmCategoryId().equals(announcement.getCategoryId())) {
                                            temArr.add(announcement);
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // Reached when the activity is missing or is not a HomeActivity;
                                // the filter then depends only on the selected categories.
                                System.out.println(e.getMessage());
                                if (categoriesArrayList.size() <= 0) {

                                    temArr.add(announcement);
                                } else {
                                    for (int a = 0; a < categoriesArrayList.size(); a++) {
                                        if (categoriesArrayList.get(a).getmCategoryId().equals(announcement.getCategoryId())) {
                                            temArr.add(announcement);
                                        }

                                    }

                                }
                            }

                        }
                        // The cursor comes from the unfiltered documents, so the next page resumes
                        // after this page even if the filter dropped all of them.
                        lastSnapshort = snapshotsList.get(snapshotsList.size() - 1);
                        // Runs after mLastPageDone is set for this page, so a short page stores a
                        // null key.
                        saveIdForNextPage(temArr);
                        showAnnouncements(temArr, roomIds);
                    }

                } else {
                    // An empty snapshot leaves rows as they are; the no-data text appears only if
                    // the rows were already cleared, as after a month change.
                    hideLoader();
                    mAnnouncementsAdapter.notifyDataSetChanged();
                    showNoRecordFound();
                    AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                }

            }
        }));
    }

    /**
     * Merges a page into mAnnouncements, dropping null entries and announcements of other day
     * cares; display order does not depend on merge order, because makeRowsList regroups by day
     * and sorts each day by start time.
     */
    private void showAnnouncements(ArrayList<Announcement> announcements, ArrayList<String> roomIds) {
        int position;
        ArrayList<Announcement> olderAnnouncements = new ArrayList<>();
        for (Announcement announcement : announcements) {
            if (announcement == null) continue;
            // check if this announcement belongs to the logged user's day care
            if (!announcement.getDayCareCode().equals(mDayCareCode))
                continue;
            // An announcement already in the list, as matched by Announcement's equals, is
            // replaced in place so live edits show without duplicates.
            if ((position = mAnnouncements.indexOf(announcement)) >= 0) {
                // note: already in the list
                // replace with latest entry
                mAnnouncements.set(position, announcement);
            } else {
                if (mFirstPage) {
                    mAnnouncements.add(announcement);
                } else {
                    // this announcement is old(on fire base) but not in list
                    olderAnnouncements.add(announcement);
                }
            }
        }
        // New entries from a follow-up page, or from a later snapshot once mFirstPage is false,
        // are inserted at the front.
        if (olderAnnouncements.size() > 0) {
            // add these entries at start of list
            mAnnouncements.addAll(0, olderAnnouncements);
        }

        if (mAnnouncements.size() > 0) {
            // make rows for recycler view
            makeRowsList(mAnnouncements);
        } else {
            // An empty merged list ends paging and shows the no-data view instead of an empty
            // list.
            endAt = null;
            mLastPageDone = true;
            mRowsList.clear();
            showNoRecordFound();
            AppLogger.Logger.debug(TAG, "No announcements found!!!");
        }
        // Cleared only after merging, so the add-or-prepend choice above uses the state from
        // before this page.
        mFirstPage = false;
    }

    /**
     * Rebuilds all rows: a date row for each local day in ascending order, followed by that day's
     * announcements sorted by event start millis.
     */
    private void makeRowsList(ArrayList<Announcement> announcements) {
        mRowsList.clear();
        AnnouncementRow announcementRow;
        AnnouncementDateRow dateRow;
        // TreeMap orders keys ascending, so the earliest day comes first; two announcements at
        // 09:00 and 15:30 on one day share a key and give one date row followed by two
        // announcement rows.
        TreeMap<Long, DateWiseAnnouncement> dateWiseAnnouncementsMap = new TreeMap<>();

        for (Announcement announcement : announcements) {
            // Fills the announcement's local date string, which must be set before it is parsed
            // below.
            convertDateTimeToLocal(announcement);
            long dateEpoch = 0;
            try {
                String dateStr = announcement.getDateSentLocal();
                // The local string is parsed as month/day/year with 24-hour time, then cut to
                // local midnight so every time on one day maps to the same key.
                dateEpoch = Utils.convertStrDateToMillis(dateStr, "MM/dd/yyyy HH:mm:ss");
                Calendar cal1 = Calendar.getInstance();
                cal1.setTimeInMillis(dateEpoch);
                cal1.set(Calendar.HOUR_OF_DAY, 0);
                cal1.set(Calendar.MINUTE, 0);
                cal1.set(Calendar.SECOND, 0);
                cal1.set(Calendar.MILLISECOND, 0);
                dateEpoch = cal1.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // An unparsable date leaves 0, and such announcements get no row.
            if (dateEpoch == 0) {
                continue;
            }
            if (dateWiseAnnouncementsMap.containsKey(dateEpoch)) {
                // just add new announcement at proper date
                dateWiseAnnouncementsMap.get(dateEpoch).getAnnouncements().add(announcement);
            } else {
                // create new entry for this date
                ArrayList<Announcement> tempAnnouncements = new ArrayList<>();
                tempAnnouncements.add(announcement);

                DateWiseAnnouncement dateWiseAnnouncement = new DateWiseAnnouncement();
                dateWiseAnnouncement.setAnnouncements(tempAnnouncements);
                dateWiseAnnouncement.setDate(dateEpoch);
                dateWiseAnnouncementsMap.put(dateEpoch, dateWiseAnnouncement);
            }

        }
        // now convert this date wise map to row array

        for (DateWiseAnnouncement dateWiseAnnouncement : dateWiseAnnouncementsMap.values()) {

            // The localized prefix needs an attached activity; when detached the literal "Date: "
            // is used.
            String datePrefix;
            if (getActivity() != null) {
                datePrefix = getActivity().getString(R.string.parent_date_prefix);
            } else {
                datePrefix = "Date: ";
            }
            String date = datePrefix +
                    Utils.convertMillisToLocalDate(dateWiseAnnouncement.getDate());
            dateRow = new AnnouncementDateRow(date, false);
            mRowsList.add(dateRow);

            ArrayList<Announcement> annArr = dateWiseAnnouncement.getAnnouncements();
            // Sorts only within one day, ascending by event start millis, so the earliest event of
            // the day is listed first.
            Collections.sort(annArr, new Comparator<Announcement>() {
                @Override
                public int compare(final Announcement object1, final Announcement object2) {
                    return object1.getEventStartMillis().compareTo(object2.getEventStartMillis());
                }
            });

            for (Announcement announcement : annArr) {
                announcementRow = new AnnouncementRow(announcement);
                mRowsList.add(announcementRow);
            }
        }

        // One full refresh, since the row list was rebuilt from scratch.
        mAnnouncementsAdapter.notifyDataSetChanged();
    }

    /**
     * Converts the event start timestamp to a local date-time string with Utils and stores it on
     * the announcement for makeRowsList to parse.
     */
    private void convertDateTimeToLocal(Announcement announcement) {
        String eventStartTimeStamp = announcement.getEventStartDateTime();
        String localDateTime = Utils.getLocalDateTimeFromString(eventStartTimeStamp);
        // save this string in announcement for local purpose.
        announcement.setDateSentLocal(localDateTime);
    }

    /**
     * Stores the id of the first kept announcement as the key for makeQuery's paging, or null when
     * this was the last page or the filter kept nothing.
     */
    private void saveIdForNextPage(ArrayList<Announcement> announcements) {
        if (mLastPageDone) {
            endAt = null;
        } else {
            // this Id is oldest fetched.
            endAt = announcements.isEmpty() ? null : announcements.get(0).getAnnouncementId();
        }
    }

    /**
     * The adapter is built on mRowsList itself, so later changes to that list are what it displays
     * once notified.
     */
    private void setAnnouncementsAdapter() {
        mAnnouncementsAdapter = new AnnouncementsAdapter(mRowsList);
        mRvAnnouncements.setAdapter(mAnnouncementsAdapter);
        mAnnouncementsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Only rows carrying an Announcement open the detail screen; date and loading rows
                // are ignored on tap.
                RowType rowType = mRowsList.get(position);
                Object itemData = rowType.getItemData();
                if (itemData instanceof Announcement) {
                    Bundle arguments = new Bundle();
                    arguments.putSerializable("bundle_key_announcement", (Announcement) itemData);
                    mOnFragmentInteraction.onFragment(arguments, AnnouncementDetailFragment.TAG);
                }
            }
        });
    }

    /**
     * Returns true only when sendTo is "both" or "student", ignoring case, and the room is "All
     * Rooms" or one of the given room ids; a missing sendTo or room gives false.
     */
    private boolean isAnnouncementForparent(Announcement announcement, ArrayList<String> roomIds) {
        String sendTo = announcement.getSendTo();
        String sendToRoomId = announcement.getSendToRoom();

        if (sendTo == null || sendTo.isEmpty()) return false;

        if (sendToRoomId == null) {
            return false;
        }
        if (announcement.getSendTo().equalsIgnoreCase("both") ||
                sendTo.equalsIgnoreCase("student")) {
            if (sendToRoomId.equals("All Rooms")) {
                return true;
            }
            if (roomIds == null) return false;
            if (roomIds.contains(sendToRoomId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Switches to the no-data text only when there are no rows, leaving a non-empty list on
     * screen.
     */
    private void showNoRecordFound() {
        if (getActivity() == null ||
                mAnnouncementsAdapter == null) {
            return;
        }
        if (mRowsList.size() == 0) {
            mRowsList.clear();
            mAnnouncementsAdapter.notifyDataSetChanged();
            if (txtNoData != null) {
                txtNoData.setVisibility(View.VISIBLE);
            }
            if (mRvAnnouncements != null) {
                mRvAnnouncements.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties both lists so the new month starts from nothing.
     */
    private void showNoRecordFoundClick() {
        if (getActivity() == null ||
                mAnnouncementsAdapter == null) {
            return;
        }
        // Clears the announcements and rows together so no rows of the previous month stay visible
        // while the new month loads.
        if (mRowsList != null) {
            mAnnouncements.clear();
            mRowsList.clear();
            mAnnouncementsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Listens live to the day-care documents matching the user's code and copies name and picture
     * into the header; errors are ignored, since a null snapshot just returns.
     */
    private void loadDayCareInfoNew() {
        // query day care by code
        Query mQuery = FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", mDayCareCode);

        if (mQuery == null) return;

        // Listen for realtime update of day care info.
        mDayCareRegistration = mQuery.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                // Any value arriving after onDestroyView is not expected, because the registration
                // is removed there.
                if (value == null) {
                    return;
                }
                if (!value.isEmpty()) {
                    List<DocumentSnapshot> snapshotsList = value.getDocuments();
                    for (DocumentSnapshot snapshot : snapshotsList) {
                        DayCare dayCare = new DayCare(snapshot.getData());
                        if (mTvDayCareName != null) {
                            mTvDayCareName.setText(dayCare.getName());
                        }
                        String pictUrl = dayCare.getPicUrl();
                        // Without a picture URL the image gets a dark gray background, and the
                        // stored URL keeps its earlier value.
                        if (pictUrl == null || pictUrl.isEmpty()) {
                            if (mIvDaycare != null && getActivity() != null) {
                                mIvDaycare.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
                            }
                        } else {
                            // Stored for the full-image dialog before display, so a tap opens the
                            // same picture the header shows.
                            seeImageDialogString = pictUrl;
                            if (mIvDaycare != null &&
                                    mImageLoader != null) {
                                mImageLoader.displayImage(dayCare.getPicUrl(), mIvDaycare);
                            }
                        }
                    }
                }

            }
        });
    }

    /**
     * A first page shows the modal loader; a follow-up page instead appends a loading row at the
     * end of the list, and adds nothing while the list is empty.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
        } else {
            // append a loading row unless the last row already is one
            if (mRowsList.size() > 0 &&
                    mRowsList.get(mRowsList.size() - 1).getItemViewType()
                            != 2) {
                LoadingRow loadingRow = new LoadingRow();
                mRowsList.add(loadingRow);
                mAnnouncementsAdapter.notifyItemInserted(mRowsList.size() - 1);
            }
        }
    }

    /**
     * Called for every callback that ends loading, including errors and empty results, so the
     * scroll listener can request more pages again.
     */
    private void hideLoader() {
        // Clears the scroll listener's loading state so a later scroll to the end can trigger
        // onLoadMore again.
        mEndlessRecyclerOnScrollListener.setLoading(false);
        mLoadingUtils.hide();
        int lastIndex = mRowsList.size() - 1;
        // Removes the trailing row of view type 2, the type showLoader checks before appending its
        // loading row, and notifies the adapter of that single removal.
        if (lastIndex > 0 && mRowsList.get(lastIndex).getItemViewType() == 2) {
            mRowsList.remove(lastIndex);
            mAnnouncementsAdapter.notifyItemRemoved(lastIndex);
        }
    }
}
