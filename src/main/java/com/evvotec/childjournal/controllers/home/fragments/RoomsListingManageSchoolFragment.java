/*
 * Shows the rooms of the logged-in user's daycare as a list, and lets the user open a room for
 * editing or add a new one. When the view is created it binds the views, reads the user session,
 * starts a Firestore query on the "room" collection filtered by the daycare code, installs an
 * adapter over the shared mRoomList, and then sets up the host activity's action bar. The query
 * callback fills mRoomList later, sorts it and notifies the adapter that setAdapter has already
 * installed. Room taps and the right action-bar button both hand off to the host through
 * OnFragmentInteraction with EditRoomsFragment's tag: a tap passes the room, the button passes
 * nothing.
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
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ClassListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.TeacherListStudentVise;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class RoomsListingManageSchoolFragment extends Fragment {
    public static final String TAG = RoomsListingManageSchoolFragment.class.getSimpleName();
    private static final String HIDE = "hide";
    RecyclerView rvCategoryList;
    /**
     * Backing list shared with ClassListAdapter; it is cleared and refilled in place so the
     * adapter keeps the same reference.
     */
    List<Room> mRoomList = new ArrayList<>();
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    /**
     * Read from the "bundle_key_is_announcement" argument in onViewCreated; stays false when the
     * fragment has no arguments.
     */
    boolean mIsAnnouncement = false;
    private ParentDashboardAdapter mParentDashboardAdapter;
    private Bus mBus;
    /**
     * Containers in the activity's action bar, looked up by actionbarImplement; they stay null
     * until it runs, so initActionBar calls it before touching them.
     */
    private RelativeLayout relLeft, relRight;
    private TextView txtTitle;
    private LinearLayout mLlMiddle;
    private ImageView mImgInternetConnection;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    private ArrayList<TeacherListStudentVise> teacherListStudentVises = new ArrayList<>();
    private UserSession mUserSession;
    private LoadingUtils mLoadingUtils;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private AuthToken mAuthToken;
    private int unreadCount = 0;
    private String mUserId;
    /**
     * Host activity cast in onAttach, which throws if the host does not implement the interface,
     * so the click handlers use it directly.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    private AesCbc mAesCbc;
    private TextView tvBadge;
    private ImageView imgArrow;
    private ImageView imgCentre;
    /**
     * Created in setAdapter over mRoomList; the query callback only calls notifyDataSetChanged on
     * it and never replaces it.
     */
    ClassListAdapter classListAdapter;
    /**
     * Filled by ButterKnife.bind in onViewCreated through the generated binding class.
     */
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;

    ArrayList<ChatMessage> chatMessagesListOuSide = new ArrayList<>();
    public BottomNavigationView mBottomNavigation;

    /**
     * mAesCbc is only assigned in onViewCreated, so this works only after the view has been
     * created.
     */
    private String getFirstNameDecrypt(String value) {
        return mAesCbc.decrypt(value);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rooms_listing_manage_school, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding runs first so that imgNoData and txtNoData exist before the query callback
        // toggles their visibility.
        ButterKnife.bind(this, view);
        rvCategoryList = view.findViewById(R.id.rv_category_list);

        // The session must be read before initRecyclerView, which takes the daycare code from it.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Keeps the activity's end-side drawer locked closed while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        if (mUserSession.getLoggedUserData() != null) {
            mUserId = mUserSession.getLoggedUserData().getUserId();
        }
        if (getArguments() != null) {
            mIsAnnouncement = getArguments().getBoolean("bundle_key_is_announcement");
        }
        // Order matters: initRecyclerView starts the query and installs the adapter, and
        // initActionBar then assigns txtTitle, so the title check below sees the action bar's
        // view.
        initRecyclerView();
        initActionBar();

        // txtTitle stays null when initActionBar returned early because no activity was attached.
        if(txtTitle != null){
            txtTitle.setText("Manage Room");
        }

    }

    /**
     * Picks the left button by back-stack depth. With more than one entry it shows a back arrow
     * that pops this fragment; otherwise it shows a toggle icon that opens the navigation drawer.
     * In both cases the right button gets a plus icon and is re-enabled after actionbarImplement
     * disabled it.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room);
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
                // Hands EditRoomsFragment's tag to the host with null extras; item taps pass the
                // selected room instead.
                mOnFragmentInteraction.onFragment(null, EditRoomsFragment.TAG);
            }
        });
    }

    /**
     * Sets up the list and starts the asynchronous room query. setAdapter runs synchronously at
     * the end, so the adapter is in place before the Firestore callback can fire. With no
     * logged-in user it only logs and alerts, and the list stays empty.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        // Clearing prevents duplicate rooms when the view is recreated and the query runs again on
        // the same fragment instance.
        mRoomList.clear();
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            // Shown before the query starts; the completion and failure listeners hide it.
            mLoadingUtils.show();
            // Fetches every room document whose daycare_code equals the user's code in a single
            // get(), with no live listener.
            FirebaseFirestore.getInstance().collection("room").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task == null){
                               return;
                            }
                            if (task.isSuccessful()) {
                                if (task.getResult() == null) {
                                    Utils.showAlert(getActivity(), "No data found.");
                                    return;
                                }
                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                    // room_name is read with toString, so each room document is
                                    // expected to carry that field.
                                    String name = document.get("room_name").toString();
                                    String color = "";
                                    HashMap<String, String> userIds = new HashMap<>();
                                    HashMap<String, String> children = new HashMap<>();

                                    // The student and teacher fields are read as maps, and a
                                    // missing field leaves the empty map in place. Only the
                                    // student map is stored on the Room, and only when it is
                                    // non-empty.
                                    if (document.get("student") != null) {
                                        userIds.clear();
                                        userIds = (HashMap<String, String>) document.get("student");
                                    }
                                    if (document.get("teacher") != null) {
                                        children.clear();
                                        children = (HashMap<String, String>) document.get("teacher");
                                    }
                                    // room_ratio is kept as a string; a missing or empty value
                                    // leaves the Room's ratio unset.
                                    if (document.get("room_ratio") != null) {
                                        color = document.get("room_ratio").toString();
                                    }
                                    Room room = new Room();
                                    room.setRoomId(document.getId());
                                    room.setRoomName(name);
                                    if (userIds.size() > 0) {
                                        room.setStudentIdMap((HashMap) userIds);
                                    }
                                    if (!color.equals("")) {
                                        room.setmRoomRatio(color);
                                    }
                                    mRoomList.add(room);
                                }
                                // One or more rooms shows the RecyclerView and hides the no-data
                                // text; zero rooms does the reverse. The null checks cover views
                                // that are no longer bound.
                                if (mRoomList.size() > 0) {
                                    if (rvCategoryList != null)
                                        rvCategoryList.setVisibility(View.VISIBLE);
                                    if (txtNoData != null)
                                        txtNoData.setVisibility(View.GONE);
                                } else {
                                    if (rvCategoryList != null)
                                        rvCategoryList.setVisibility(View.GONE);
                                    if (txtNoData != null)
                                        txtNoData.setVisibility(View.VISIBLE);
                                }
                                // Sorts by Room's natural ordering before notifying, so the
                                // adapter renders the list already sorted.
                                Collections.sort(mRoomList);
                                classListAdapter.notifyDataSetChanged();
                                mLoadingUtils.hide();
                            } else {
                                // For an unsuccessful completion the list is hidden and the
                                // no-data text is shown. The user sees an alert only when the task
                                // was cancelled; otherwise the error is only logged.
                                if (rvCategoryList != null)
                                    rvCategoryList.setVisibility(View.GONE);
                                if (txtNoData != null)
                                    txtNoData.setVisibility(View.VISIBLE);
                                mLoadingUtils.hide();
                                AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                if (task.isCanceled()) {
                                    Utils.showAlert(getActivity(), task.getException() + "");
                                }
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    // Casts the exception to FirebaseFirestoreException to read its status code.
                    // Permission-denied gets the dedicated dialog, and any other code shows the
                    // exception message.
                    FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                    // 7 is the PERMISSION_DENIED status code
                    if (firebaseFirestoreException.getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
        }
        setAdapter();
    }

    /**
     * Stores the extras as arguments so they survive recreation; onViewCreated reads
     * "bundle_key_is_announcement" from them.
     */
    public static RoomsListingManageSchoolFragment newInstance(Bundle extras) {
        RoomsListingManageSchoolFragment fragment = new RoomsListingManageSchoolFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Wraps mRoomList in a new adapter. A tap puts the room as a Serializable under
     * "bundle_key_room" and asks the host to show EditRoomsFragment.
     */
    private void setAdapter() {
        classListAdapter = new ClassListAdapter(getActivity(), mRoomList);
        rvCategoryList.setAdapter(classListAdapter);
        classListAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int position) {
                Bundle extras = new Bundle();
                extras.putSerializable("bundle_key_room", room);
                mOnFragmentInteraction.onFragment(extras, EditRoomsFragment.TAG);
            }

        });
    }

    /**
     * Sorts mUsers in place by first name, ignoring case.
     */
    private void sortAlphabetically() {
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User o1, User o2) {
                return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
            }
        });
    }

    /**
     * Sorts in place by decrypted first name after capitalizeFully. For example, "aNNA" and "bob"
     * become "Anna" and "Bob" before the case-sensitive compare. Every comparison decrypts both
     * names again.
     */
    private void sortListAlphabetically(ArrayList<Student> list) {
        Collections.sort(list, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                return WordUtils.capitalizeFully(getFirstNameDecrypt(o1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(o2.getFirst_name())));
            }
        });
    }

    /**
     * Runs before onCreate and view creation, so mLoadingUtils and the host reference exist by the
     * time initRecyclerView uses them. The context is cast to Activity for the loader.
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers with the app-wide Otto bus for the fragment's whole lifetime; onDestroy
        // unregisters the same instance.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    /**
     * Looks up the activity's shared action bar and configures it. It hides the centre image and
     * the select-all toggle, sets the left and right text and icons, and gives the middle area the
     * theme's touch background. It leaves the left button enabled and the right one disabled, and
     * does nothing when the fragment is detached.
     */
    public void actionbarImplement(String title, int imgviewRes, String rytActionText, int imRytActionRes) {
        if (getActivity() == null) {
            return;
        }
        ActionBar abBar = getActivity().findViewById(R.id.actionbar);
        relLeft = abBar.findViewById(R.id.relLeft);
        relRight = abBar.findViewById(R.id.relRight);
        txtTitle = abBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = (TextView) abBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) abBar.findViewById(R.id.txtRytAction);
        imgCentre = abBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = abBar.findViewById(R.id.img_arrow);
        // Resource 0 clears the arrow image while the view itself stays visible.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = abBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = abBar.findViewById(R.id.imgInternetConnection);
        // Resolves the theme's selectableItemBackground attribute to a resource id so the middle
        // area shows touch feedback.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);
        mLlMiddle.setBackgroundResource(typedValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imLeftAction = (ImageView) abBar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = (ImageView) abBar.findViewById(R.id.imRytAction);
        ToggleButton toggleBtn = (ToggleButton) abBar.findViewById(R.id.toggle_btn_select_all);
        toggleBtn.setVisibility(View.GONE);
        txtLeftAction.setText(title);
        txtRytAction.setText(rytActionText);
        imLeftAction.setImageResource(imgviewRes);
        imRytAction.setImageResource(imRytActionRes);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

}
