/*
 * Builds the home list in one of two modes, chosen once in onViewCreated from the logged user's
 * type. A teacher gets a ClassListAdapter over mRoomList, filled by getRooms from
 * AllRoomsFragment's shared room query, and tapping a room asks the host to open
 * StudentListFragment. Anyone else gets a ParentDashboardAdapter over mParentKids, filled only
 * through setParentKids, and tapping a child asks the host to open StudentActivitiesFragment. Both
 * paths end in showData, which switches between the list and the no-data image, and all navigation
 * goes through the host's OnFragmentInteraction.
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ClassListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Home list. A parent sees their children (fed by HomeActivity through setParentKids) and opens a
 * child's timeline; a teacher-type user sees the rooms they may open and picks the room whose
 * student list becomes home.
 */
public class DashBoardFragment extends Fragment {

    public static final String TAG = DashBoardFragment.class.getSimpleName();

    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.btn_add_activity)
    Button btnAddActivity;

    private RecyclerView rvCategoryList;
    /**
     * Survives view recreation and is filled by setParentKids, which may run before the view
     * exists.
     */
    private final ArrayList<Student> mParentKids = new ArrayList<>();
    private final List<Room> mRoomList = new ArrayList<>();
    private ParentDashboardAdapter mParentDashboardAdapter;
    private ClassListAdapter mClassListAdapter;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Set in onViewCreated and decides which of the two adapters gets created; showData touches
     * only the adapter that matches it, since the other one stays null.
     */
    private boolean mIsTeacher = false;

    public DashBoardFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle may carry "bundle_key_is_announcement" (always false from HomeActivity).
     */
    public static DashBoardFragment newInstance(Bundle bundle) {
        DashBoardFragment fragment = new DashBoardFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        // Navigation goes through the host, so attaching to an activity without
        // OnFragmentInteraction fails at once instead of on the first tap.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rooms_for_announcement_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        btnAddActivity.setVisibility(View.GONE);

        // The list is looked up directly rather than bound, but it comes from the same inflated
        // layout.
        rvCategoryList = view.findViewById(R.id.rv_category_list);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        // The type comparison ignores case, so "Teacher" also counts; with no logged user data the
        // parent mode is used.
        mIsTeacher = mUserSession.getLoggedUserData() != null && "teacher".equalsIgnoreCase(mUserSession.getLoggedUserData().getUserType());
        if (mIsTeacher) {
            mClassListAdapter = new ClassListAdapter(getActivity(), mRoomList);
            rvCategoryList.setAdapter(mClassListAdapter);
            mClassListAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
                @Override
                public void onItemClick(Room room, int pos) {
                    mOnFragmentInteraction.onFragment(room, StudentListFragment.TAG);
                }
            });
            getRooms();
        } else {
            mParentDashboardAdapter = new ParentDashboardAdapter(mParentKids);
            rvCategoryList.setAdapter(mParentDashboardAdapter);
            mParentDashboardAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
                @Override
                public void onItemClick(Student student, int pos) {
                    mOnFragmentInteraction.onFragment(student, StudentActivitiesFragment.TAG);
                }
            });
        }
        // Shows kids that were set before the view existed, or the empty state for a teacher until
        // rooms arrive.
        showData();
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Replaces the shown children, sorted by decrypted first name; may be called before the view
     * exists.
     */
    public void setParentKids(ArrayList<Student> kids) {
        mParentKids.clear();
        if (kids != null) {
            mParentKids.addAll(kids);
        }
        // Each comparison decrypts both first names again and applies capitalizeFully, which
        // upper-cases the first letter of each word and lower-cases the rest, e.g. "mARY" becomes
        // "Mary", so the order does not depend on how names were typed.
        final AesCbc aesCbc = new AesCbc();
        Collections.sort(mParentKids, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {
                return WordUtils.capitalizeFully(aesCbc.decrypt(o1.getFirst_name())).compareTo(WordUtils.capitalizeFully(aesCbc.decrypt(o2.getFirst_name())));
            }
        });
        showData();
    }

    private void showData() {
        // imgNoData is bound in onViewCreated, so null means there is no view yet; onViewCreated
        // calls showData later and shows the stored data then.
        if (imgNoData == null) {
            return;
        }
        boolean empty;
        if (mIsTeacher) {
            mClassListAdapter.notifyDataSetChanged();
            empty = mRoomList.isEmpty();
        } else {
            mParentDashboardAdapter.notifyDataSetChanged();
            empty = mParentKids.isEmpty();
        }
        imgNoData.setVisibility(empty ? View.VISIBLE : View.GONE);
        rvCategoryList.setVisibility(empty ? View.GONE : View.VISIBLE);
    }

    /** The rooms the user sees (see AllRoomsFragment.roomsQuery). */
    private void getRooms() {
        // Without a logged user no room query can be built, so the error is logged and shown
        // instead.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
            return;
        }
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.interent_not_available));
            return;
        }
        mLoadingUtils.show();
        // Cleared before the query and again in the callback, so repeated calls can't leave
        // duplicate rooms.
        mRoomList.clear();
        AllRoomsFragment.roomsQuery(mUserSession.getLoggedUserData()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                // A failed task is left to the failure listener below, which shows the alert; the
                // list stays cleared.
                if (!task.isSuccessful() || task.getResult() == null) {
                    return;
                }
                mRoomList.clear();
                mRoomList.addAll(AllRoomsFragment.toRooms(task.getResult()));
                showData();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A permission-denied Firestore error gets its own dialog; any other error shows
                // its message, where "" + prints null when the message is missing.
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        String title = mIsTeacher ? "Rooms" : "Home";
        // More than one back-stack entry means this is not the root screen, so the left button
        // pops; at the root it opens the navigation drawer instead.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), title, 0, "", R.drawable.back, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), title, 0, "", R.drawable.toggle, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
        // The right action is disabled on both paths.
        Utils.relRight.setEnabled(false);
    }
}
