/*
 * Shows a daycare's announcements for one calendar month, grouped under a header row per day, and
 * lets the user change the month, room and category filter. Admins and subadmins query Firestore
 * directly, while other roles first load their teacher record and its room map through
 * getTeacherData. Both paths end in getTeacherAnnouncementsNew, whose snapshot listener filters by
 * category and hands results to showAnnouncements, which merges them into mAnnouncements before
 * makeRowsList rebuilds mRowsList, the list the adapter draws. Paging state lives in mFirstPage,
 * mLastPageDone and lastSnapshort, and each month or filter reload sets mFirstPage to true first
 * so makeQueryNew builds a fresh first-page query. onDestroy removes both Firestore listeners.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerCategoriesListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.RowType;
import com.evvotec.childjournal.app.utilities.ActionBarAnnouncement;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseFragment;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.EndlessRecyclerOnScrollListener;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogCategoriesListingAnouncement;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.AnnouncementsAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.AnnouncementDateRow;
import com.evvotec.childjournal.model.AnnouncementRow;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.DateWiseAnnouncement;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.LoadingRow;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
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
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * @noinspection ALL
 */
public class AnnouncementsTeacherFragment extends BaseFragment {
    /**
     * Simple class name, used as the log tag throughout this class.
     */
    public static final String TAG = AnnouncementsTeacherFragment.class.getSimpleName();
    /**
     * Host callback set in onAttach; every navigation from this screen goes through its onFragment
     * with a target fragment's TAG.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    @BindView(R.id.rv_announcements)
    RecyclerView mRvAnnouncements;

    /**
     * Rows the adapter draws: date headers, announcement rows and at most one trailing loading
     * row. The adapter is built on this same list, so it is only changed in place, each change
     * followed by a notify call, and never reassigned.
     */
    ArrayList<RowType> mRowsList = new ArrayList<>();

    @BindView(R.id.txt_no_data)
    TextView txtNoData;

    /**
     * Shown by the failure listeners of getTeacherData and getTeachers when Firestore reports the
     * permission-denied status code.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private String mDayCareCode;
    private ImageLoader mImageLoader;
    private String mUserId;
    /**
     * Created in initRvAnnouncements before the first load starts; hideLoader resets its loading
     * flag after each response.
     */
    private EndlessRecyclerOnScrollListener mEndlessRecyclerOnScrollListener;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private AnnouncementsAdapter mAnnouncementsAdapter;
    /**
     * mFirstPage is true while the next query should start the month from the beginning;
     * showAnnouncements and empty results set it back to false. mLastPageDone turns true once a
     * page comes back shorter than Constants.PAGE_SIZE, after which makeQuery and makeQueryNew
     * return null for later pages.
     */
    private boolean mFirstPage, mLastPageDone;
    /**
     * Listener for the current announcement query; replaced on each load, and removed on an item
     * click and in onDestroy.
     */
    private ListenerRegistration mAnnouncementsEventListenerRegistration;
    private ListenerRegistration mDayCareListenerRegistration;
    /**
     * Every announcement loaded for the current month and filter, across pages; makeRowsList
     * rebuilds mRowsList from it.
     */
    private ArrayList<Announcement> mAnnouncements = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    /**
     * Last document of the latest non-empty snapshot, used by makeQueryNew as the startAfter
     * cursor. It is null until such a snapshot arrives, and a later-page query is not built
     * without it.
     */
    private DocumentSnapshot lastSnapshort = null;
    UserSession userSession;
    private LinearLayout mLlMiddle;
    private TextView txtTitle;
    private ImageView imgArrow;
    private ImageView imgCentre;
    @BindView(R.id.iv_daycare_pic)
    ImageView mIvDaycare;

    @BindView(R.id.tv_day_care_name)
    TextView mTvDayCareName;
    @BindView(R.id.tv_create_Announcement)
    TextView mTvCreateAnnouncement;
    private RelativeLayout relLeft;
    private RelativeLayout relRight;
    private ImageView imRytAction2;
    /**
     * Month being shown. getstartDateMilies and getEndDateMillies derive the query range from its
     * month and year.
     */
    Calendar mCalandar;
    private String formattedDate;
    private SimpleDateFormat simpleDateFormat;
    @BindView(R.id.txt_date_calander)
    TextView txtDateCalander;

    @BindView(R.id.lay_image)
    LinearLayout layImage;
    ImageView imgRight;
    ImageView imgRight2;
    /**
     * Daycare picture URL set by loadDayCareInfoNew and opened by the image tap; stays empty while
     * no picture URL has been seen.
     */
    String seeImageDialogString = "";
    private ImageView mImgInternetConnection;

    /**
     * Inclusive event_start_millis bounds of the shown month, from local midnight on day one to
     * 23:59:59.999 on the last day.
     */
    long startDateMillies = 0;
    long endDateMillies = 0;

    /**
     * Realtime Database paging key kept by saveIdForNextPage; null means there is no further page.
     */
    private String endAt = "";

    /**
     * Selected categories. Starts as one selected "All" entry with id -1, and may be replaced from
     * the bundle or the filter dialog; an empty list lets every announcement through the category
     * filter.
     */
    public ArrayList<Categories> categoriesArrayList = new ArrayList<>();
    /**
     * Filled by getParents and getTeachers only to count active accounts before the editor is
     * opened.
     */
    private ArrayList<User> mParentsList = new ArrayList<>();
    private ArrayList<User> mTeachersList = new ArrayList<>();


    /**
     * The bundle may carry "bundle_key_categories" and "bundle_key_room"; onViewCreated reads
     * both.
     */
    public static AnnouncementsTeacherFragment newInstance(Bundle bundle) {
        AnnouncementsTeacherFragment fragment = new AnnouncementsTeacherFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The host must be a HomeActivity, since it is cast before the instanceof check, and must also
     * implement OnFragmentInteraction. The all-categories flag starts false here and onViewCreated
     * sets it from the category list.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity)context).setAllCategoriesSelected(false);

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


    /**
     * Only inflates the layout; binding, filters and loading all wait for onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teacher_announcements, container, false);
    }

    /**
     * Converts the event start date-time of the announcement to local time.
     */
    private void convertDateTimeToLocal(Announcement ann) {
        String dateTimeLocal = Utils.getLocalDateTimeFromString(ann.getEventStartDateTime());
        // makeRowsList parses this string with the pattern MM/dd/yyyy HH:mm:ss; a string that
        // fails that parse leaves the announcement without a row.
        ann.setDateSentLocal(dateTimeLocal);
    }

    /**
     * Removes both snapshot listeners so Firestore stops calling back into this fragment once it
     * is destroyed.
     */
    @Override
    public void onDestroy() {
        if (mAnnouncementsEventListenerRegistration != null)
            mAnnouncementsEventListenerRegistration.remove();
        if (mDayCareListenerRegistration != null)
            mDayCareListenerRegistration.remove();
        super.onDestroy();
    }

    /**
     * Order matters here: the month bounds must exist before any load, initActionBar fills
     * txtTitle, imgArrow and mLlMiddle before they are used below, and initRvAnnouncements builds
     * the adapter and scroll listener before it starts the first load.
     */
    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Starts on the current month; the label uses the pattern MMMM, yyyy, a full month name
        // followed by the four-digit year.
        mCalandar = Calendar.getInstance();
        System.out.println("Current time => " + mCalandar.getTime());
        simpleDateFormat = new SimpleDateFormat("MMMM, yyyy");
        formattedDate = simpleDateFormat.format(mCalandar.getTime());

        startDateMillies = getstartDateMilies();
        endDateMillies = getEndDateMillies();

        txtDateCalander.setText(formattedDate);

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The daycare code and user id from the session feed every query and the daycare filter in
        // showAnnouncements.
        mDayCareCode = userSession.getLoggedUserData().getDaycareCode();

        mUserId = userSession.getLoggedUserData().getUserId();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());

        // Default filter: a single "All" category marked selected, which sets HomeActivity's
        // all-categories flag to true just below.
        categoriesArrayList.clear();
        Categories categories = new Categories();
        categories.setmCategoryName("All");
        categories.setmCategoryId("-1");
        categories.setSelected(true);
        categoriesArrayList.add(categories);
        try {
            if (getActivity() != null) {
                if (categoriesArrayList.get(0).getmCategoryName().equals("All") && categoriesArrayList.get(0).isSelected()) {
                    ((HomeActivity)getActivity()).setAllCategoriesSelected(true);
                } else {
                    ((HomeActivity)getActivity()).setAllCategoriesSelected(false);
                }
            }
        } catch (Exception e){
            System.out.println(e.getMessage());
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A category list in the bundle replaces the default; it is read once to test for null
            // and again to assign.
            ArrayList<Categories> categoriesArrayListTemp = (ArrayList<Categories>) bundle.getSerializable("bundle_key_categories");
            if(categoriesArrayListTemp != null) {
                categoriesArrayList.clear();
                categoriesArrayList = (ArrayList<Categories>) bundle.getSerializable("bundle_key_categories");
                // The test reads index 0, so an empty list from the bundle throws here; the catch
                // prints the message and the activity flag keeps its previous value.
                try {
                    if (getActivity() != null) {
                        if (categoriesArrayList.get(0).getmCategoryName().equals("All") && categoriesArrayList.get(0).isSelected()) {
                            ((HomeActivity)getActivity()).setAllCategoriesSelected(true);
                        } else {
                            ((HomeActivity)getActivity()).setAllCategoriesSelected(false);
                        }
                    }
                } catch (Exception e){
                    System.out.println(e.getMessage());
                }
            }
            // A room from the bundle narrows admin queries to that room; without one, mRoom stays
            // null and stands for all rooms.
            Room mTempRoom = (Room) bundle.getSerializable("bundle_key_room");
            if(mTempRoom != null){
                mRoom = mTempRoom;
            }

        }
        initActionBar();
        initRvAnnouncements();
        loadDayCareInfoNew();
        // The title shows the room name, or All Rooms, only when the fragment was opened with
        // arguments; otherwise its text is not set here.
        if (txtTitle != null  && bundle != null) {
            txtTitle.setText(mRoom != null ? mRoom.getRoomName() : "All Rooms");
            imgArrow.setVisibility(View.VISIBLE);
        }

        mLlMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only admin and subadmin roles react to a title tap; they go to the room list,
                // carrying the current categories when there are any.
                if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                        || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                    if( categoriesArrayList.size() > 0 ){
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_categories", categoriesArrayList);
                        mOnFragmentInteraction.onFragment(bundle, RoomsForAnnouncementListingFragment.TAG);

                    }else {
                        mOnFragmentInteraction.onFragment(null, RoomsForAnnouncementListingFragment.TAG);

                    }
                }
            }
        });
        // Opens the daycare picture; the URL is an empty string until loadDayCareInfoNew has seen
        // a picture.
        layImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DialogSeeImage(getActivity(), seeImageDialogString).show();
            }
        });
    }


    /**
     * Realtime Database form of the load: a value listener on admin_announcements, paged backwards
     * by key. Each result sets mLastPageDone from the child count, stamps every announcement with
     * its key, drops the paging anchor through saveIdForNextPage and passes the rest to
     * showAnnouncements; an empty result clears the rows and shows the no-data text.
     */
    private void getTeacherAnnouncements() {
        if (getActivity() == null) {
            return;
        }
        // With no connection only an alert is shown and no query is made.
        if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity()!=null) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("admin_announcements");
        com.google.firebase.database.Query query = makeQuery(databaseReference);
        if (query == null) {
            return;
        }
        showLoader();
        query.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                hideLoader();
                AppLogger.Logger.debug("Fire", "dataSnapshot:" + dataSnapshot.toString());
                if (dataSnapshot.exists()) {
                    // A page with fewer children than Constants.PAGE_SIZE is treated as the last
                    // one, so no further page is requested.
                    mLastPageDone = dataSnapshot.getChildrenCount() < Constants.PAGE_SIZE;
                    ArrayList<Announcement> announcements = new ArrayList<>();
                    for (DataSnapshot child : dataSnapshot.getChildren()) {
                        Announcement ann = child.getValue(Announcement.class);
                        if (ann != null) {
                            AppLogger.Logger.debug(TAG, "AnnouncementID: " + child.getKey());
                            ann.setAnnouncementId(child.getKey());
                            announcements.add(ann);
                        }
                    }
                    // Runs before showAnnouncements because it removes the anchor item that the
                    // next endAt query will return again.
                    saveIdForNextPage(announcements);
                    showAnnouncements(announcements, null);
                } else {
                    mFirstPage = false;
                    mAnnouncementsAdapter.notifyDataSetChanged();
                    showNoRecordFound();
                    AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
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
     * Loads one page of the month's announcements from Firestore and keeps listening for changes
     * to it. roomId is only passed on to showAnnouncements; the query comes from makeQueryNew, and
     * a null query, meaning no further page, ends the call before any loader is shown.
     */
    private void getTeacherAnnouncementsNew(ArrayList<String> roomId) {
        if (getActivity() == null) {
            return;
        }
        CollectionReference dbRef = FirebaseFirestore.getInstance().collection("admin_announcements");
        Query query = makeQueryNew(dbRef);

        if (query == null) {
            return;
        }
        showLoader();
        // Whether this query is a first page is fixed here, for all of its snapshots.
        final boolean firstPage = mFirstPage;

        // The snapshot listener is attached one second after this call, on the looper of the
        // calling thread. The callback checks isFragmentValid because it can fire after the view
        // has gone. Each call that gets this far removes the previous listener before adding
        // its own, whose registration is kept in the field.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mAnnouncementsEventListenerRegistration != null) {
                    mAnnouncementsEventListenerRegistration.remove();
                }
                mAnnouncementsEventListenerRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                    if (!isFragmentValid()) {
                        return;
                    }
                    if (e != null) {
                        hideLoader();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                        return;
                    }
                    if (queryDocumentSnapshots == null) {
                        return;
                    }
                    if (!queryDocumentSnapshots.isEmpty()) {
                        hideLoader();
                        AppLogger.Logger.debug("Fire", "dataSnapshot:" + queryDocumentSnapshots.toString());
                        if (queryDocumentSnapshots.size() > 0) {
                            // With Constants.PAGE_SIZE of N, a snapshot of N documents leaves
                            // paging open, while one of N minus one documents closes it.
                            mLastPageDone = queryDocumentSnapshots.size() < Constants.PAGE_SIZE;
                            // The list is cleared only by the snapshots of a first-page query.
                            // Later pages merge into the announcements already loaded.
                            if (firstPage) {
                                mAnnouncements.clear();
                            }
                            if (txtNoData != null) {
                                txtNoData.setVisibility(View.GONE);
                            }
                            if (mRvAnnouncements != null) {
                                mRvAnnouncements.setVisibility(View.VISIBLE);
                            }

                            // Category filter: with HomeActivity's all-categories flag set every
                            // document passes; otherwise a document passes when its category id
                            // equals a selected category id, and an empty selection lets
                            // everything through.
                            ArrayList<Announcement> announcements = new ArrayList<>();
                            List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();
                            for (DocumentSnapshot dataSnapshot : list) {
                                Map<String, Object> map = dataSnapshot.getData();
                                // The Announcement is built from the raw field map, and the
                                // document id is set separately from it.
                                Announcement ann = new Announcement(dataSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "AnnouncementID: " + dataSnapshot.getId());
                                ann.setAnnouncementId(dataSnapshot.getId());
                                try {
                                    // If the cast or the flag lookup throws, the catch below
                                    // applies the same category match without the flag.
                                    if (((HomeActivity)getActivity()).isAllCategoriesSelected()) {
                                        announcements.add(ann);
                                    }else{
                                        if(categoriesArrayList.size() > 0){
                                            for(int i = 0 ; i < categoriesArrayList.size(); i++) {
                                                if (categoriesArrayList.get(i).getmCategoryId().equals(ann.getCategoryId()) ) {
                                                    announcements.add(ann);
                                                }
                                            }
                                        }else{
                                            announcements.add(ann);
                                        }
                                    }
                                } catch (Exception e1){
                                    System.out.println(e1.getMessage());
                                    if(categoriesArrayList.size() > 0){
                                        for(int i = 0 ; i < categoriesArrayList.size(); i++) {
                                            if (categoriesArrayList.get(i).getmCategoryId().equals(ann.getCategoryId()) ) {
                                                announcements.add(ann);
                                            }
                                        }
                                    }else{
                                        announcements.add(ann);
                                    }
                                }


                            }
                            // The paging cursor is the last document of the latest snapshot.
                            // makeQueryNew resumes with startAfter on it for every later page.
                            lastSnapshort = queryDocumentSnapshots.getDocuments().get(queryDocumentSnapshots.size() - 1);
                            showAnnouncements(announcements, roomId);
                        }
                    } else {
                        // An empty month clears the rows and shows the no-data text; mFirstPage is
                        // reset here because showAnnouncements is not reached on this path.
                        hideLoader();
                        mFirstPage = false;
                        if (mAnnouncementsAdapter != null) {
                            mAnnouncementsAdapter.notifyDataSetChanged();

                        }
                        showNoRecordFound();
                        AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                    }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Clears the rows and swaps the list for the no-data text, but keeps mAnnouncements, so a
     * later page or snapshot can still merge into it.
     */
    private void showNoRecordFound() {
        if (getActivity() == null || mAnnouncementsAdapter == null) {
            return;
        }
        mRowsList.clear();
        mAnnouncementsAdapter.notifyDataSetChanged();
        if (txtNoData != null) {
            txtNoData.setVisibility(View.VISIBLE);
        }
        if (mRvAnnouncements != null) {
            mRvAnnouncements.setVisibility(View.GONE);
        }

    }


    // Clears the current announcements before reloading for another month or filter.
    private void showNoRecordFoundClick() {
        if (getActivity() == null || mAnnouncementsAdapter == null || mRowsList==null) {
            return;
        }
        // Unlike showNoRecordFound it also empties mAnnouncements, so the next first page does not
        // merge with the old results, and it leaves visibility alone until the new result arrives.
        mAnnouncements.clear();
        mRowsList.clear();
        mAnnouncementsAdapter.notifyDataSetChanged();
    }



    /**
     * Finds rooms whose teacher map has the signed-in user's id set to true, sorts them by Room's
     * own ordering, makes the first one mRoom, shows its name in the title and then loads the
     * teacher data. No matching room gives a "No room found" alert and nothing is loaded.
     */
    private void getfirstRoomTeacher() {
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("teacher." + mUserId, true).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed or null task ends the callback here without an alert.
                        if (task == null || !task.isSuccessful()) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            if (task.getResult() == null || task.getResult().isEmpty() ||
                                    task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                                Utils.showAlert(getActivity(), "No room found");
                                return;
                            }
                            List<Room> rooms = new ArrayList<>();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                String name = document.get("room_name").toString();
                                Room room = new Room();
                                room.setRoomId(document.getId());
                                room.setRoomName(name);
                                rooms.add(room);
                            }
                            Collections.sort(rooms);
                            if (rooms.size() > 0) {
                                mRoom = rooms.get(0);
                                txtTitle.setText(mRoom.getRoomName());
                                imgArrow.setVisibility(View.VISIBLE);
                                getTeacherData();
                            }

                        } else {
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                            Utils.showAlert(getActivity(), "Cancelled: " + task.getException());
                        }
                    }
                });

    }

    /**
     * Reads the signed-in user's teacher document, turns its room_number map into a list of room
     * ids and starts the announcement load with that list. A document without room_number loads
     * with an empty room list; a document that does not exist loads nothing.
     */
    private void getTeacherData() {
        if (getActivity() == null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher").document(userSession.getLoggedUserData().getUserId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The task can finish after the fragment is detached; getActivity is then
                        // null and the result is dropped.
                        if (getActivity() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            final DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + document.toString());
                                User teacher = new User(document.getData());
                                // Stays an empty map when the field is absent or reading it
                                // throws, since both exceptions are swallowed below.
                                HashMap<String, Boolean> roomsIds = new HashMap<>();
                                try {
                                    if(document.contains("room_number")){
                                        roomsIds = (HashMap<String, Boolean>) document.get("room_number");

                                        try{
                                            teacher.setRoomIdMap(roomsIds);
                                        } catch (Exception e){}


                                    }
                                } catch (Exception e){}
                                getTeacherAnnouncementsNew(getChildRoomIds(roomsIds));
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // The failure is cast to FirebaseFirestoreException to read its status
                        // code.
                        int statusCode = ((FirebaseFirestoreException) e).getCode().value();
                        // 7 = PERMISSION_DENIED
                        if (statusCode == 7)
                            alertDialogPermissionDeniedFragment.showAlert();
                        else
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }


    /**
     * Keeps the keys whose value is true, in the HashMap's iteration order. Example: room_number
     * {a: true, b: false, c: true} gives a list holding a and c.
     */
    private ArrayList<String> getChildRoomIds(HashMap<String, Boolean> roomsIdList) {
        ArrayList<String> list = new ArrayList<>();
        for (String roomId : roomsIdList.keySet()) {
            if (roomsIdList.get(roomId))
                list.add(roomId);
        }
        return list;
    }

    /**
     * An announcement reaches a teacher when sendTo is "both" or "teacher" in any letter case and
     * sendToRoom is exactly "All Rooms" or one of the ids in roomIdMap. Example: sendTo "Teacher",
     * sendToRoom "r2" and roomIdMap [r1, r2] give true; sendTo "parent" gives false for any room.
     * A null or empty sendTo, or a null sendToRoom, gives false.
     */
    private boolean isAnnouncementForTeacgher(Announcement ann, ArrayList<String> roomIdMap) {
        if (ann.getSendTo() == null || ann.getSendTo().isEmpty())
            return false;
        if (ann.getSendToRoom() == null) {
            return false;
        }
        if (ann.getSendTo().equalsIgnoreCase("both") || ann.getSendTo().equalsIgnoreCase("teacher")) {
            if (ann.getSendToRoom().equals("All Rooms")) {
                return true;
            }
            if (roomIdMap == null) {
                return false;
            }
            if (roomIdMap.contains(ann.getSendToRoom())) {
                return true;
            }
        }
        return false;
    }


    /**
     * Listens to the dayCare documents with this user's daycare code and keeps the header name and
     * picture up to date. Any earlier listener is removed first, so repeated calls keep a single
     * one. When several documents match, each overwrites the header in turn and the last one in
     * the snapshot is shown.
     */
    private void loadDayCareInfoNew() {
        if (mDayCareListenerRegistration != null) {
            mDayCareListenerRegistration.remove();
        }
        mDayCareListenerRegistration = FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", mDayCareCode)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot queryDocumentSnapshots, @Nullable FirebaseFirestoreException e) {
                        if (!isFragmentValid()) {
                            return;
                        }
                        if (queryDocumentSnapshots == null) {
                            return;
                        }
                        if (!queryDocumentSnapshots.isEmpty()) {
                            List<DocumentSnapshot> list = queryDocumentSnapshots.getDocuments();
                            for (DocumentSnapshot doc : list) {
                                DayCare dayCare = new DayCare(doc.getData());
                                if (mTvDayCareName != null) {
                                    mTvDayCareName.setText(dayCare.getName());
                                }
                                String picUrl = dayCare.getPicUrl();
                                // No picture: the view gets a dark gray background and
                                // seeImageDialogString keeps its previous value.
                                if (picUrl == null || picUrl.isEmpty()) {
                                    if (mIvDaycare != null && getActivity() != null) {
                                        mIvDaycare.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
                                    }

                                } else {
                                    seeImageDialogString = picUrl;
                                    if (mIvDaycare != null && mImageLoader != null) {
                                        mImageLoader.displayImage(dayCare.getPicUrl(), mIvDaycare);
                                    }
                                }

                            }
                        }
                    }
                });

    }

    /**
     * Realtime Database page query. The first page is the last Constants.PAGE_SIZE children; later
     * pages are the last PAGE_SIZE keys up to and including endAt. After the last page it returns
     * null, so no request is made.
     */
    @Nullable
    com.google.firebase.database.Query makeQuery(DatabaseReference dbRef) {
        com.google.firebase.database.Query query;
        if (mFirstPage) {
            query = dbRef;
        } else {
            //skipping the last page.
            if (mLastPageDone) {
                AppLogger.Logger.error(TAG, "No Query to hit Fire base to get announcements.");
                return null;
            }
            query = dbRef.endAt(endAt).orderByKey();
        }
        return query.limitToLast(Constants.PAGE_SIZE);
    }

    /**
     * Room the admin view is filtered to, taken from the bundle or set by getfirstRoomTeacher;
     * null stands for all rooms.
     */
    private Room mRoom = null;

    /**
     * Builds the Firestore page query for the month range. Teachers get their daycare's documents
     * whose staff_ids contains their user id; other roles get all of the daycare's documents,
     * narrowed to mRoom through select_rooms_id unless the room name is All Rooms. Results come in
     * ascending event_start_millis, capped at Constants.PAGE_SIZE, and later pages add
     * startAfter(lastSnapshort). Returns null when paging has ended or no cursor exists yet.
     */
    @Nullable
    Query makeQueryNew(CollectionReference dbRef) {
        Query query = null;
        String startAt = userSession.getLoggedUserData().getDaycareCode();
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {
            if (mFirstPage) {
                query = dbRef.whereEqualTo("daycare_code", startAt)
                        .whereArrayContains("staff_ids", userSession.getLoggedUserData().getUserId())
                        .whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                        .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                        .orderBy("event_start_millis", Query.Direction.ASCENDING)
                ;
            } else {
                //skipping the last page.
                if (mLastPageDone) {
                    AppLogger.Logger.error(TAG, "No Query to hit Fire base to get announcements.");
                    return null;
                }
                if (lastSnapshort == null) {
                    return null;
                }
                query = dbRef.whereEqualTo("daycare_code", startAt)
                        .whereArrayContains("staff_ids", userSession.getLoggedUserData().getUserId())
                        .whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                        .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                        .orderBy("event_start_millis", Query.Direction.ASCENDING)
                        .startAfter(lastSnapshort);
            }
        } else {
            if (mFirstPage) {
                // no selected room means all rooms
                String roomname = mRoom != null ? mRoom.getRoomName() : "All Rooms";
                query = dbRef.whereEqualTo("daycare_code", startAt);
                if (!"All Rooms".equals(roomname)) {
                    query = query.whereArrayContains("select_rooms_id", mRoom.getRoomId());
                }
                // Firestore requires the first orderBy to be on the field that carries the range
                // filters, so event_start_millis is both filtered and ordered on.
                query = query.whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                        .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                        .orderBy("event_start_millis", Query.Direction.ASCENDING)
                        ;
            } else {
                //skipping the last page.
                if (mLastPageDone) {
                    AppLogger.Logger.error(TAG, "No Query to hit Fire base to get announcements.");
                    return null;
                }
                if (lastSnapshort == null) {
                    return null;
                }
                String roomname = mRoom != null ? mRoom.getRoomName() : "All Rooms";
                query = dbRef.whereEqualTo("daycare_code", startAt);
                if (!"All Rooms".equals(roomname)) {
                    query = query.whereArrayContains("select_rooms_id", mRoom.getRoomId());
                }
                query = query.whereGreaterThanOrEqualTo("event_start_millis", startDateMillies)
                        .whereLessThanOrEqualTo("event_start_millis", endDateMillies)
                        .orderBy("event_start_millis", Query.Direction.ASCENDING)
                        .startAfter(lastSnapshort);
            }
        }
        return query.limit(Constants.PAGE_SIZE);
    }

    /**
     * Realtime Database paging: endAt is inclusive, so the oldest key of this page comes back as
     * the newest of the next. That item becomes the anchor and is removed here. Example: a page
     * with keys k5 to k9 sets endAt to k5 and shows k6 to k9, and the next page ends at k5 and
     * includes it. A last page sets endAt to null and keeps every item.
     */
    private void saveIdForNextPage(ArrayList<Announcement> announcements) {
        if (mLastPageDone) {
            endAt = null;
        } else {
            endAt = announcements.get(0).getAnnouncementId();
            announcements.remove(0);
        }
    }

    /**
     * Sets up the list, its adapter and the paging scroll listener, then starts the first load.
     * mFirstPage is set true just before, so the first request builds a first-page query and shows
     * the full-screen loader. Non-admin roles go through getTeacherData for their room ids; admins
     * and subadmins query directly with no room list.
     */
    private void initRvAnnouncements() {
        // Without the bound RecyclerView no adapter or scroll listener is made and no load starts.
        if (mRvAnnouncements == null)
            return;
        LinearLayoutManager mLayoutManagerPersonRv = new LinearLayoutManager(getContext());
        mRvAnnouncements.setLayoutManager(mLayoutManagerPersonRv);
        mRvAnnouncements.setItemAnimator(new DefaultItemAnimator());
        setAnnouncementsAdapter();
        mEndlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(mLayoutManagerPersonRv) {
            @Override
            public void onLoadMore(int currentPage) {
                if (!userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                        && !userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                    getTeacherData();
                } else {

                    getTeacherAnnouncementsNew(null);
                }

            }
        };
        mRvAnnouncements.addOnScrollListener(mEndlessRecyclerOnScrollListener);
        mFirstPage = true;

        if (!userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                && !userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
            getTeacherData();
        } else {

            getTeacherAnnouncementsNew(null);
        }
    }

    /**
     * The adapter is given mRowsList itself, so every later change to that list needs a notify
     * call for the screen to follow.
     */
    private void setAnnouncementsAdapter() {
        mAnnouncementsAdapter = new AnnouncementsAdapter(mRowsList);
        mRvAnnouncements.setAdapter(mAnnouncementsAdapter);

        mAnnouncementsAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object item, int position) {
                // The row is read from mRowsList by position; headers and the loading row are not
                // Announcements, so tapping them does nothing.
                Object itemObj = mRowsList.get(position).getItemData();
                if (itemObj instanceof Announcement) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_announcement", (Announcement) itemObj);
                    mOnFragmentInteraction.onFragment(bundle, AnnouncementDetailFragment.TAG);
                    // Opening the detail removes the live listener, so this list gets no more
                    // snapshot updates until a new load attaches one.
                    if (mAnnouncementsEventListenerRegistration != null)
                        mAnnouncementsEventListenerRegistration.remove();
                }
            }
        });
    }

    /**
     * Merges a page into mAnnouncements and rebuilds the rows. Announcements whose daycare code
     * differs from mDayCareCode are skipped. One already present, by Announcement's equals, is
     * replaced in place; a new one is appended on the first page and otherwise collected and
     * inserted at the front. Both role branches apply this same merge.
     */
    private void showAnnouncements(ArrayList<Announcement> announcements, ArrayList<String> roomIdMap) {
        ArrayList<Announcement> tempList = new ArrayList<>();
        for (Announcement ann : announcements) {
            if (ann == null) {
                continue;
            }
            if (!ann.getDayCareCode().equals(mDayCareCode)) {
                continue;
            }


            if (!userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                    && !userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                int pos = mAnnouncements.indexOf(ann);
                if (pos >= 0) {
                    mAnnouncements.set(pos, ann);
                } else {
                    if (mFirstPage) {
                        mAnnouncements.add(ann);
                    } else {
                        tempList.add(ann);
                    }
                }
            } else{
                int pos = mAnnouncements.indexOf(ann);
                if (pos >= 0) {
                    mAnnouncements.set(pos, ann);
                } else {
                    if (mFirstPage) {
                        mAnnouncements.add(ann);
                    } else {
                        tempList.add(ann);
                    }
                }

            }
        }
        // Insertion at the front does not set the order across days: makeRowsList groups by day
        // and sorts each day by start time.
        if(tempList.size()>0) {
            mAnnouncements.addAll(0, tempList);
        }
        if (mAnnouncements.size() > 0) {
            makeRowsList(mAnnouncements);
        } else {
            endAt = null;
            mLastPageDone = true;
            showNoRecordFound();
            AppLogger.Logger.debug(TAG, "No announcements found!!!");
        }
        // Set last, so every item of the first page is appended before later calls are treated as
        // further pages.
        mFirstPage = false;
    }

    /**
     * Rebuilds mRowsList from scratch. Each announcement's local start time is truncated to local
     * midnight and used as a TreeMap key, so days come out oldest first, and each day gives a
     * header row followed by its announcements sorted by event start millis. Example: items at
     * 14:00 and 09:00 on one day and 08:00 on the next give header, 09:00, 14:00, header, 08:00.
     */
    private void makeRowsList(ArrayList<Announcement> announcements) {
        mRowsList.clear();
        long annTime;
        TreeMap<Long, DateWiseAnnouncement> dateWiseAnnMap = new TreeMap<>();

        for (Announcement ann : announcements) {
            convertDateTimeToLocal(ann);
            annTime = 0L;
            try {
                String dateFormat = "MM/dd/yyyy HH:mm:ss";
                annTime = Utils.convertStrDateToMillis(ann.getDateSentLocal(), dateFormat);
                //Converting announcement time to start of the day
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(annTime);
                calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                annTime = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (annTime == 0) {
                // A parse failure leaves annTime at 0, and that announcement is skipped here
                // without a row while the others are still grouped.
                continue;
            }
            if (dateWiseAnnMap.containsKey(annTime)) {
                DateWiseAnnouncement dateWiseAnnouncement = dateWiseAnnMap.get(annTime);
                dateWiseAnnouncement.getAnnouncements().add(ann);
            } else {
                //need to add a new record in the map.
                ArrayList<Announcement> announcementArrayList = new ArrayList<>();
                announcementArrayList.add(ann);
                DateWiseAnnouncement dateWiseAnnouncement = new DateWiseAnnouncement();
                dateWiseAnnouncement.setAnnouncements(announcementArrayList);
                dateWiseAnnouncement.setDate(annTime);
                dateWiseAnnMap.put(annTime, dateWiseAnnouncement);
            }
        }

        for (DateWiseAnnouncement dateWiseAnnouncement : dateWiseAnnMap.values()) {
            // Fallback prefix when the fragment is detached, since getString needs an attached
            // context.
            String sentOn = "Sent On : ";
            if (getActivity() != null) {
                sentOn = getString(R.string.teacher_date_prefix);
            }
            AnnouncementDateRow announcementDateRow = new AnnouncementDateRow(
                    sentOn + Utils.convertMillisToLocalDate(dateWiseAnnouncement.getDate()), false);
            mRowsList.add(announcementDateRow);
            ArrayList<Announcement> list = dateWiseAnnouncement.getAnnouncements();
            // The sort is in place on the day's list inside the map, not on mAnnouncements.
            Collections.sort(list, new Comparator<Announcement>() {

                @Override
                public int compare(Announcement lhs, Announcement rhs) {
                    return lhs.getEventStartMillis().compareTo(rhs.getEventStartMillis());
                }
            });
            for (Announcement announcement : list) {
                AnnouncementRow annRow = new AnnouncementRow(announcement, mUserId);
                mRowsList.add(annRow);
            }
        }

        mAnnouncementsAdapter.notifyDataSetChanged();
    }

    /**
     * A first page shows the full-screen loader. A further page appends a single loading row at
     * the bottom, unless the list is empty or already ends with one.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
        } else {
            // 2 = loading row view type
            if (mRowsList.size() > 0 && mRowsList.get(mRowsList.size() - 1).getItemViewType() != 2) {
                LoadingRow loaderRow = new LoadingRow();
                mRowsList.add(loaderRow);
                mAnnouncementsAdapter.notifyItemInserted(mRowsList.size() - 1);
            }
        }
    }

    /**
     * Undoes showLoader for either kind: clears the scroll listener's loading flag, hides the
     * full-screen loader and drops a trailing loading row, which is removed only when its index is
     * above 0.
     */
    private void hideLoader() {
        mEndlessRecyclerOnScrollListener.setLoading(false);
        mLoadingUtils.hide();
        int lastIndex = mRowsList.size() - 1;
        if (lastIndex > 0 && mRowsList.get(lastIndex).getItemViewType() == 2) {
            mRowsList.remove(lastIndex);
            mAnnouncementsAdapter.notifyItemRemoved(lastIndex);
        }
    }

    /**
     * With more than one back stack entry the left button pops back; otherwise it opens
     * HomeActivity's drawer. It needs an attached activity and fills, through actionbarImplement,
     * the fields that onViewCreated uses next. The plus image opens the announcement editor
     * directly and the dots image opens the options sheet.
     */
    private void initActionBar() {
        int stackHeight = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        Utils.actionbarImplement_More_img_riht(getActivity(), "", 0, "", 0, "", 0, 0);
        if (stackHeight > 1) {
            actionbarImplement("", R.drawable.back, "", R.drawable.ic_icon_dotts, R.drawable.ic_icons_plus_room);
            imgRight.setEnabled(true);
            imgRight2.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icon_dotts, R.drawable.ic_icons_plus_room);
            imgRight.setEnabled(true);
            imgRight2.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentInteraction.onFragment(null, AddEditAnnouncamentFragment.TAG);
            }
        });
        imgRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnnouncementOptions();
            }
        });
    }

    /**
     * First step of a check chain: counts active parents of this daycare and moves on to
     * getTeachers when there is at least one; with none it hides the loader and asks the user to
     * add parents first. The loader shown here is hidden by getTeachers on that path.
     */
    private void getParents() {
        mLoadingUtils.show();
        Query query = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("login_status", "Active").
                whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mParentsList.clear();
                    HashMap<String, Boolean> studentIdMap = userSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                        User user = new User(doc.getData());
                        mParentsList.add(user);
                        if (user.getStatus() != null) {
                            user.getStatus().equals(Constants.PENDING);
                        }
                    }
                    if (mParentsList.size() > 0) {
                        getTeachers();
                    } else {
                        mLoadingUtils.hide();

                        if (getActivity() != null) {
                            mAlertDialogHandlerOptional.showAlert(getActivity().getString(R.string.before_creating_announcement_you_need_to_add_parents_first));
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }
            }
        });
    }

    /**
     * Counts active teachers of this daycare and opens the announcement editor only when there are
     * more than one. Example: a single active teacher record gives the add-staff alert, while two
     * or more open AddEditAnnouncamentFragment.
     */
    @SuppressLint("SetTextI18n")
    private void getTeachers() {
        Query query = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("login_status", "Active").
                whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task.isSuccessful()) {
                    mTeachersList.clear();
                    HashMap<String, Boolean> studentIdMap = userSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                        User user = new User(doc.getData());
                        mTeachersList.add(user);
                    }
                    if (mTeachersList.size() > 1) {

                        mOnFragmentInteraction.onFragment(null, AddEditAnnouncamentFragment.TAG);
                    } else {
                        if (getActivity() != null) {
                            mAlertDialogHandlerOptional.showAlert(getActivity().getString(R.string.before_creating_announcement_you_need_to_add_staff_first));
                        }
                    }
                } else {
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        })
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                int statusCode = ((FirebaseFirestoreException) e).getCode().value();
                // 7 = PERMISSION_DENIED
                if (statusCode == 7)
                    alertDialogPermissionDeniedFragment.showAlert();
                else
                    Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }



    /**
     * Looks up the shared action bar in the activity and keeps its views in this fragment's
     * fields, which initActionBar, onViewCreated and getfirstRoomTeacher use later. left and
     * centre are the texts of the left and right text actions, leftImage the left icon, and
     * rytImage and rytImage2 the two right icons. Returns without setting any field when the
     * fragment is detached.
     */
    public void actionbarImplement(String left, int leftImage, String centre, int rytImage2, int rytImage) {
        if (getActivity() == null) {
            return;
        }

        ActionBarAnnouncement actionBarAnnouncement = getActivity().findViewById(R.id.actionbar_announcement);
        relLeft = actionBarAnnouncement.findViewById(R.id.relLeft);
        relRight = actionBarAnnouncement.findViewById(R.id.relRight);

        imRytAction2 = actionBarAnnouncement.findViewById(R.id.imRytAction2);
        txtTitle = actionBarAnnouncement.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);

        TextView txtLeftAction = actionBarAnnouncement.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = actionBarAnnouncement.findViewById(R.id.txtRytAction);
        ImageView imRytAction = actionBarAnnouncement.findViewById(R.id.imRytAction);
        imgCentre = actionBarAnnouncement.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);


        imgArrow = actionBarAnnouncement.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(R.drawable.ic_action_arrow_down);

        mLlMiddle = actionBarAnnouncement.findViewById(R.id.ll_middle);
        imgRight = actionBarAnnouncement.findViewById(R.id.imRytAction);
        imgRight2 = actionBarAnnouncement.findViewById(R.id.imRytAction2);

        // mLlMiddle gets the theme's selectableItemBackground, so a tap on it shows the standard
        // touch feedback.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imLeft = actionBarAnnouncement.findViewById(R.id.imLeftAction);
        imgRight = actionBarAnnouncement.findViewById(R.id.imRytAction);
        ToggleButton toggleButton = actionBarAnnouncement.findViewById(R.id.toggle_btn_select_all);
        toggleButton.setVisibility(View.GONE);

        mImgInternetConnection = actionBarAnnouncement.findViewById(R.id.imgInternetConnection);
        txtLeftAction.setText(left);
        txtRytAction.setText(centre);
        imLeft.setImageResource(leftImage);
        imRytAction.setImageResource(rytImage);
        imRytAction2.setVisibility(View.VISIBLE);

        imRytAction2.setImageResource(rytImage2);

        // relRight as a whole is disabled; initActionBar enables the two right images one by one.
        relLeft.setEnabled(true);
        relRight.setEnabled(false);


    }

    /**
     * Steps the shown month back or forward, recomputes the range and reloads from the first page
     * for the user's role. Example: from day 31, adding one month into a 30-day month leaves
     * Calendar on day 30, and the range still covers the whole new month because only month and
     * year are used. lastSnapshort is not reset, since makeQueryNew ignores it while mFirstPage is
     * true.
     */
    @OnClick({R.id.img_calander_left, R.id.img_calander_right})
    public void click(View view) {
        switch (view.getId()) {
            case R.id.img_calander_left:
                mCalandar.add(Calendar.MONTH, -1);
                formattedDate = simpleDateFormat.format(mCalandar.getTime());
                Log.v("PREVIOUS DATE : ", formattedDate);
                txtDateCalander.setText(formattedDate);

                startDateMillies = getstartDateMilies();
                endDateMillies = getEndDateMillies();
                mFirstPage = true;
                // Clears the old month before the new load so the merge in showAnnouncements
                // starts from an empty list.
                showNoRecordFoundClick();
                if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                        || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                    getTeacherAnnouncementsNew(null);
                }else{
                    getTeacherData();

                }
                break;
            case R.id.img_calander_right:
                mCalandar.add(Calendar.MONTH, 1);
                formattedDate = simpleDateFormat.format(mCalandar.getTime());
                Log.v("NEXT DATE : ", formattedDate);
                txtDateCalander.setText(formattedDate);

                startDateMillies = getstartDateMilies();
                endDateMillies = getEndDateMillies();
                mFirstPage = true;
                mFirstPage = true;
                showNoRecordFoundClick();
                if(userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                        || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")){
                    getTeacherAnnouncementsNew(null);
                } else{
                    getTeacherData();
                }
                break;
        }
    }

    /**
     * Smallest valid day of the calendar's month, which is 1 for the Gregorian calendar; the value
     * goes to the error logger, and any exception is rethrown as a checked Exception with the
     * original message appended.
     */
    public int getFirstDayOfTheMonth(Calendar calendar)  throws Exception{

        try{
            int day =calendar.getActualMinimum(Calendar.DAY_OF_MONTH);
            AppLogger.Logger.error("getFirstDayOfTheMonth ", ""+day);
            return day;
        }
        catch(Exception ex){
            throw new Exception("Exception in Date.getFirstDayOfTheMonth."+ex.getMessage());
        }
    }

    /**
     * Largest valid day of the calendar's month and year, for example 28 or 29 for February and 31
     * for January.
     */
    public int getLastDayOfTheMonth(Calendar calendar)  throws Exception{

        try{
            int day =calendar.getActualMaximum(Calendar.DATE);
            AppLogger.Logger.error("getLastDayOfTheMonth ", ""+day);
            return day;
        }
        catch(Exception ex){
            throw new Exception("Exception in Date.getLastDateOfTheMonth."+ex.getMessage());
        }
    }

    /**
     * Local midnight at the start of day one of mCalandar's month, for example day 1 at
     * 00:00:00.000. If the day lookup throws, the set calls are skipped and the current time is
     * returned instead.
     */
    private long getstartDateMilies(){
        int date = 0;
        Calendar startDateCal = Calendar.getInstance();
        try {
            date = getFirstDayOfTheMonth(mCalandar);
            startDateCal.setTimeInMillis(mCalandar.getTimeInMillis());
            startDateCal.set(Calendar.DATE, date);
            startDateCal.set(Calendar.HOUR_OF_DAY, 00);
            startDateCal.set(Calendar.MINUTE, 00);
            startDateCal.set(Calendar.SECOND, 00);
            startDateCal.set(Calendar.MILLISECOND, 000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return startDateCal.getTimeInMillis();
    }

    /**
     * Last millisecond of mCalandar's month: in a 31-day month, day 31 at 23:59:59.999, so an
     * event at 23:59:59 on that day is inside the range. If the day lookup throws, date stays 0
     * and the lenient default Calendar reads DATE 0 as the last day of the month before.
     */
    private long getEndDateMillies(){
        int date = 0;
        Calendar endDateCal = Calendar.getInstance();
        try {
            date = getLastDayOfTheMonth(mCalandar);
        } catch (Exception e) {
            e.printStackTrace();
        }
        endDateCal.setTimeInMillis(mCalandar.getTimeInMillis());
        endDateCal.set(Calendar.DATE, date);
        endDateCal.set(Calendar.HOUR_OF_DAY, 23);
        endDateCal.set(Calendar.MINUTE, 59);
        endDateCal.set(Calendar.SECOND, 59);
        endDateCal.set(Calendar.MILLISECOND, 999);
        return endDateCal.getTimeInMillis();
    }


    /**
     * Shows a bottom sheet with cancel, add, filter and share, each dismissing the sheet before
     * acting. The peek height is the full screen height and the state is expanded, so the sheet
     * opens fully, and clearing the container's background lets the layout's own background show.
     */
    public void showAnnouncementOptions() {

        if (getActivity() == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.announcement_options, null);
        final BottomSheetDialog mBottomSheetDialog = new BottomSheetDialog(getActivity());
        mBottomSheetDialog.setContentView(view);
        // view.getParent is set only once setContentView has placed the view in the dialog.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View) view.getParent()).setBackgroundColor(0);
        BottomSheetDialog dialog = mBottomSheetDialog;
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behaviour = BottomSheetBehavior.from(bottomSheet);
        // set height of the BottomSheet

        behaviour.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        mBottomSheetDialog.show();

        TextView txtCancel = view.findViewById(R.id.txt_cancel);
        TextView txtAdd = view.findViewById(R.id.txt_add);
        TextView txtFilter = view.findViewById(R.id.txt_filter);
        TextView txtShare = view.findViewById(R.id.txt_share);


        // click listener of the dialog
        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
            }
        });

        txtAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                mOnFragmentInteraction.onFragment(null, AddEditAnnouncamentFragment.TAG);
            }
        });
        txtFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();

                // The current categories go to the dialog only when there are some; an empty
                // selection opens it without arguments.
                if( categoriesArrayList.size() > 0 ) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_categories", categoriesArrayList);
                    OpenFilterListingDialogFragment(bundle);
                }else{
                    OpenFilterListingDialogFragment(null);
                }
            }
        });
        txtShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mBottomSheetDialog.dismiss();
                mOnFragmentInteraction.onFragment(null, ShareFragment.TAG);
            }
        });
    }

    /**
     * Opens the category picker; on done, the chosen categories replace categoriesArrayList and
     * the shown month is reloaded from the first page.
     */
    private void OpenFilterListingDialogFragment(Bundle bundle) {
        DialogCategoriesListingAnouncement dialogCategoriesListing = DialogCategoriesListingAnouncement.newInstance(bundle);
        dialogCategoriesListing.show(getActivity().getSupportFragmentManager(), "");
        dialogCategoriesListing.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerCategoriesListing<ArrayList<Categories>>() {
            @Override
            public void onDoneClick(ArrayList<Categories> categories) {
                // The selection is copied before categoriesArrayList is cleared, so clearing
                // cannot empty the list being looped over even when both refer to the same list.
                ArrayList<Categories> selectedCategories = new ArrayList<>();
                selectedCategories.addAll(categories);
                categoriesArrayList.clear();

                // The reload block sits inside the loop, so it runs once per chosen category, each
                // run clearing the rows and starting a first-page load whose delayed attach
                // removes the listener kept before it. An empty choice leaves categoriesArrayList
                // empty and reloads nothing, so the old rows stay until the next load, which then
                // lets every category through.
                for (Categories categories1 : selectedCategories) {
                    System.out.println("" + categories1);
                    String selectedCategoryId = categories1.getmCategoryId();
                    categoriesArrayList.add(categories1);
                    formattedDate = simpleDateFormat.format(mCalandar.getTime());
                    Log.v("PREVIOUS DATE : ", formattedDate);
                    txtDateCalander.setText(formattedDate);

                    startDateMillies = getstartDateMilies();
                    endDateMillies = getEndDateMillies();
                    mFirstPage = true;
                    showNoRecordFoundClick();
                    if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                            || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                        getTeacherAnnouncementsNew(null);
                    } else {
                        getTeacherData();
                    }
                }
            }
        });
    }
}
