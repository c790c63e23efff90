/*
 * Shows the rooms a teacher can pick before going to the announcements screen. onViewCreated binds
 * the views and reads the session, and for the teacher user type calls initRecyclerView. That
 * method queries the Firestore "room" collection, fills mRoomList from the results and attaches a
 * ClassListAdapter; a click on a room pops the back stack and hands the room to the host activity.
 * initActionBar sets the title and the left button from the back stack depth. While created, the
 * fragment also listens on the Otto bus for student profile updates and re-sorts mStudentArrayList
 * by decrypted first name.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ClassListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.model.Events.StudentProfileUpdatedEvent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.TeacherListStudentVise;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The host activity must implement OnFragmentInteraction. The arguments may carry
 * bundle_key_is_announcement and bundle_key_categories; both are read in onViewCreated and the
 * click handler.
 */
public class RoomsForAnnouncementListingFragment extends Fragment {
    public static final String TAG = RoomsForAnnouncementListingFragment.class.getSimpleName();
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.btn_add_activity)
    Button btnAddActivity;
    /**
     * Rooms passed to ClassListAdapter. Each initRecyclerView run clears it first, and the
     * Firestore callbacks then fill it before notifying classListAdapter.
     */
    List<Room> mRoomList = new ArrayList<>();
    ClassListAdapter classListAdapter;
    /**
     * Students whose names and photos reloadStudentsList updates and then re-sorts.
     */
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    /**
     * Found with findViewById in onViewCreated rather than through ButterKnife, and it must be
     * assigned before initRecyclerView runs.
     */
    RecyclerView rvCategoryList;
    /**
     * Fragment arguments, kept so the room click handler can forward bundle_key_categories to the
     * announcements screen.
     */
    Bundle mBundle;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private static final String HIDE = "hide";
    private UserSession mUserSession;
    private String mUserId;
    private Bus mBus;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ParentDashboardAdapter mParentDashboardAdapter;
    private ArrayList<User> mUsers = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    private AuthToken mAuthToken;
    private AesCbc mAesCbc;
    private ArrayList<TeacherListStudentVise> teacherListStudentVises = new ArrayList<>();
    /**
     * Set from bundle_key_is_announcement for teachers; it changes the default title from Home to
     * Rooms.
     */
    boolean mIsAnnouncement = false;
    private TextView tvBadge;
    private int unreadCount = 0;
    ArrayList<ChatMessage> chatMessagesListOuSide = new ArrayList<>();

    /**
     * Decrypts an encrypted first name with mAesCbc; it is called only from the student sort
     * comparator.
     */
    private String getFirstNameDecrypt(final String name) {
        return mAesCbc.decrypt(name);
    }

    /**
     * Picks the header title and left button. Example: a teacher with two back stack entries gets
     * "Rooms" with a back arrow that pops the stack, while a single entry gives the toggle icon
     * that opens the drawer.
     */
    private void initActionBar() {
        String mHeaderTitle = "Home";
        if (mIsAnnouncement) {
            mHeaderTitle = "Rooms";
        }
        // The teacher user type forces "Rooms" whatever mIsAnnouncement says.
        String keyHome = mUserSession.getLoggedUserData().getUserType();
        if (keyHome.equalsIgnoreCase("teacher")) {
            mHeaderTitle = "Rooms";
        }
        if (getActivity() != null) {
            // More than one back stack entry means a screen sits below this one, so the left
            // button navigates back instead of opening the drawer.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), mHeaderTitle, 0, "", R.drawable.back, "", 0);
                // The right action button stays enabled only for teachers.
                if (!keyHome.equalsIgnoreCase("teacher")) {
                    Utils.relRight.setEnabled(false);
                }
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), mHeaderTitle, 0, "", R.drawable.toggle, "", 0);
                if (!keyHome.equalsIgnoreCase("teacher")) {
                    Utils.relRight.setEnabled(false);
                }
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Starts an asynchronous Firestore load of the rooms and attaches the adapter straight away.
     * The list is empty at first, and the query callbacks fill it and notify the adapter when
     * results arrive.
     */
    private void initRecyclerView(boolean isAnnouncement) {
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        // Emptying the list first keeps a repeated call from duplicating rooms.
        mRoomList.clear();
        // Without logged user data no query is made, but setAdapter below still runs, so the list
        // shows empty.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            // The loader is hidden again by the empty-result, success and failure handlers.
            mLoadingUtils.show();

            final FirebaseFirestore firestore = FirebaseFirestore.getInstance();
            Query notebookRef = firestore.collection("room");

            // Admins and subadmins see every room with their daycare_code; any other role sees
            // only rooms that list them under the teacher map.
            if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                notebookRef.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task != null && task.isSuccessful()) {
                                    if (task.isSuccessful()) {
                                        // A missing or empty result only hides the loader and
                                        // shows "No Data found.", so mRoomList stays empty.
                                        if (task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                                            mLoadingUtils.hide();
                                            Utils.showAlert(getActivity(), "No Data found.");
                                        } else {

                                            // This synthetic entry with id "-1" is added only for
                                            // admins, ahead of the real rooms, and is then sorted
                                            // with them.
                                            Room room1 = new Room();
                                            room1.setRoomId("-1");
                                            room1.setRoomName("All Rooms");
                                            mRoomList.add(room1);
                                            // Each document becomes a Room built from its document
                                            // id and its room_name field.
                                            for (QueryDocumentSnapshot document : task.getResult()) {
                                                AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                                String cName = document.get("room_name").toString();
                                                String rId = document.getId();
                                                Room room = new Room();
                                                room.setRoomId(rId);
                                                room.setRoomName(cName);
                                                mRoomList.add(room);
                                            }
                                            // Relies on Room's natural ordering; this adapter is
                                            // notified only after sorting.
                                            Collections.sort(mRoomList);
                                            classListAdapter.notifyDataSetChanged();
                                            mLoadingUtils.hide();
                                        }

                                    } else {
                                        mLoadingUtils.hide();
                                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                    }
                                }


                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mLoadingUtils.hide();
                                // Firestore error code 7 goes to the permission-denied dialog, and
                                // any other failure is shown as a plain alert with the exception
                                // message.
                                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                    alertDialogPermissionDeniedFragment.showAlert();
                                } else {
                                    Utils.showAlert(getActivity(), "" + e.getMessage());
                                }
                            }
                        });

            } else {
                // The field path is built from the user id, so for user id "u1" the query matches
                // documents whose teacher.u1 field equals true.
                notebookRef.whereEqualTo("teacher." + mUserId, true).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful()) {
                            if (task.isSuccessful()) {
                                if (task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                                    mLoadingUtils.hide();
                                    Utils.showAlert(getActivity(), "No Data found.");
                                } else {
                                    for (QueryDocumentSnapshot document : task.getResult()) {
                                        AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                        String cName = document.get("room_name").toString();
                                        String rId = document.getId();
                                        Room room = new Room();
                                        room.setRoomId(rId);
                                        room.setRoomName(cName);
                                        mRoomList.add(room);
                                    }

                                    Collections.sort(mRoomList);
                                    classListAdapter.notifyDataSetChanged();
                                    mLoadingUtils.hide();
                                }
                            } else {
                                mLoadingUtils.hide();
                                AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                            }
                        }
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
        }
        // setAdapter runs before any query callback can fire, so classListAdapter is already
        // assigned when the callbacks call notifyDataSetChanged.
        setAdapter(isAnnouncement);
    }

    /**
     * The given bundle becomes the fragment arguments that onViewCreated and the click handler
     * read.
     */
    public static RoomsForAnnouncementListingFragment newInstance(Bundle bundle) {
        RoomsForAnnouncementListingFragment fragment = new RoomsForAnnouncementListingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Creates a new ClassListAdapter over mRoomList, replacing any earlier one, and wires the room
     * click.
     */
    private void setAdapter(boolean isAnnouncement) {
        //Setting the RecyclerView
        classListAdapter = new ClassListAdapter(getActivity(), mRoomList);
        rvCategoryList.setAdapter(classListAdapter);
        classListAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room model, int viewType) {
                // The clicked room travels under bundle_key_room, and any categories from the
                // arguments are copied over unchanged.
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_key_room", model);
                if (mBundle != null && mBundle.getSerializable("bundle_key_categories") != null) {
                    bundle.putSerializable("bundle_key_categories", mBundle.getSerializable("bundle_key_categories"));
                }
                //ANNOUNCEMNET ROOM => Announcements SCREEN
                getActivity().getSupportFragmentManager().popBackStack();
                // Two entries are popped before the host activity is told to open "Announcements"
                // with the new bundle.
                getActivity().getSupportFragmentManager().popBackStack();
                mOnFragmentInteraction.onFragment(bundle, "Announcements");
            }
        });
    }

    /**
     * LoadingUtils needs the host as an Activity. A host that does not implement
     * OnFragmentInteraction fails here with a RuntimeException, before any view is created.
     */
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
        // Registering in onCreate and unregistering in onDestroy keeps the Otto subscription for
        // the whole fragment lifetime, including while its view is destroyed.
        mBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rooms_for_announcement_listing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppLogger.Logger.error("onResume", "");
    }

    /**
     * The order matters: views are bound before btnAddActivity is hidden, and the session, crypto
     * helper, user id and rvCategoryList are all set before initRecyclerView and initActionBar use
     * them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mAesCbc = new AesCbc();

        mBundle = getArguments();
        if (mBundle != null) {
            ArrayList categories = (ArrayList) mBundle.getSerializable("bundle_key_categories");
        }

        // Locks the end-side drawer closed while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        btnAddActivity.setVisibility(View.GONE);
        mUserId = mUserSession.getLoggedUserData().getUserId();
        rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_category_list);
        String keyHome = mUserSession.getLoggedUserData().getUserType();
        // Any user type other than "teacher" gets an "Unknown User Type." alert, and no rooms are
        // loaded for it.
        switch (keyHome) {
            case "teacher":
                break;
            default:
                Utils.showAlert(getActivity(), "Unknown User Type.");
                AppLogger.Logger.info("DashBoardFragment", "Unknown User type");
        }

        if (keyHome.equals("teacher")) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // getBoolean yields false when the key is absent.
                mIsAnnouncement = bundle.getBoolean("bundle_key_is_announcement");
            }

            initRecyclerView(mIsAnnouncement);
        }
        initActionBar();
    }


    /**
     * Otto subscriber. For each student whose id matches the event, it replaces the first and last
     * name, and the profile URL too when the event carries a non-empty one. It then re-sorts the
     * list and refreshes mParentDashboardAdapter if one exists.
     */
    @Subscribe
    public void reloadStudentsList(StudentProfileUpdatedEvent studentProfileUpdatedEvent) {

        for (Student student : mStudentArrayList) {
            if (student.getStudentId().equals(studentProfileUpdatedEvent.getStudentId())) {
                student.setFirst_name(studentProfileUpdatedEvent.getFirstName());
                student.setLast_name(studentProfileUpdatedEvent.getLastName());
                if (studentProfileUpdatedEvent.getUrl() != null && !studentProfileUpdatedEvent.getUrl().isEmpty()) {
                    student.setProfileUrl(studentProfileUpdatedEvent.getUrl());
                }
            }
        }
        sortListAlphabetically(mStudentArrayList);
        if (mParentDashboardAdapter != null) {
            mParentDashboardAdapter.notifyDataSetChanged();
        }

    }


    /**
     * Sorts in place by decrypted first name. Each name goes through WordUtils.capitalizeFully
     * before the comparison, so a decrypted "aNNa" and "ben" compare as "Anna" and "Ben", and
     * letter case does not change the order. Each comparison decrypts both names again.
     */
    private void sortListAlphabetically(ArrayList<Student> student_list) {
        Collections.sort(student_list, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                return WordUtils.capitalizeFully(getFirstNameDecrypt(o1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(o2.getFirst_name())));
            }
        });

    }
}
