/*
 * Lists the rooms a staff member may pick for the kiosk check-in list, with a synthetic "All
 * Rooms" entry of id "0" at the top. onViewCreated sets up the list and calls getRooms. getRooms
 * seeds that entry, checks the session and connection, and runs a one-time Firestore read built by
 * roomsQuery; toRooms turns the result into sorted rooms, which are added after the first entry.
 * roomsQuery and toRooms are static and shared with AttendanceClassesFragment, so changing their
 * filter or sort changes both screens. The host activity must implement OnFragmentInteraction,
 * which receives the picked room.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.adapters.AllRoomsAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Room picker of the kiosk check-in list: "All Rooms" (id "0") first, then the rooms the user may
 * see. A pick closes this screen and reopens the kiosk list for that room.
 */
public class AllRoomsFragment extends Fragment {

    public static final String TAG = AllRoomsFragment.class.getSimpleName();

    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private RecyclerView rvCategoryList;
    private AllRoomsAdapter allRoomsAdapter;
    /**
     * The adapter reads this list directly, and each change is followed by notifyDataSetChanged.
     * After getRooms has run, index 0 holds the "All Rooms" entry.
     */
    private final List<Room> mRoomList = new ArrayList<>();

    public AllRoomsFragment() {
        // Required empty public constructor
    }

    public static AllRoomsFragment newInstance(Bundle bundle) {
        AllRoomsFragment fragment = new AllRoomsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        // Fails fast when the host cannot take the picked room, since every row click goes through
        // mOnFragmentInteraction.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_rooms_invoice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        rvCategoryList = view.findViewById(R.id.rv_category_list);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        allRoomsAdapter = new AllRoomsAdapter(getActivity(), mRoomList);
        rvCategoryList.setAdapter(allRoomsAdapter);
        allRoomsAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int position) {
                // A click that arrives after the fragment is detached is ignored, so getActivity()
                // is not used while null.
                if (getActivity() == null) {
                    return;
                }
                // The picker is popped first, and then the room goes to the host under the kiosk
                // list's tag. Picking "All Rooms" passes the entry with id "0".
                getActivity().getSupportFragmentManager().popBackStack();
                mOnFragmentInteraction.onFragment(room, KioskSelectChildrenForActivityFragment.TAG);
            }
        });
        getRooms();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set again on every resume because the action bar views in Utils are static and shared.
        // Other screens overwrite their title and click handlers.
        initActionBar();
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        Utils.actionbarImplement(getActivity(), "All Rooms", 0, "", R.drawable.back, "", 0);
        Utils.relRight.setEnabled(false);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    /** "All Rooms" first, then the rooms the user sees. */
    private void getRooms() {
        // Cleared and reseeded so a repeated call does not duplicate rows. "All Rooms" is added
        // before the session and connection checks, so even offline the list offers it.
        mRoomList.clear();
        Room allRooms = new Room();
        allRooms.setRoomId("0");
        allRooms.setRoomName("All Rooms");
        mRoomList.add(allRooms);
        allRoomsAdapter.notifyDataSetChanged();

        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
            return;
        }
        // When getActivity() is null, the connection check is skipped and the query still runs.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Utils.showAlert(getActivity(), getString(R.string.interent_not_available));
            return;
        }
        mLoadingUtils.show();
        roomsQuery(mUserSession.getLoggedUserData()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                // A failed task also reaches the failure listener below, which reports the error.
                // This branch only hides the loader.
                if (!task.isSuccessful() || task.getResult() == null) {
                    return;
                }
                // Added after "All Rooms", so only the server rooms are sorted and the synthetic
                // entry keeps index 0.
                mRoomList.addAll(toRooms(task.getResult()));
                allRoomsAdapter.notifyDataSetChanged();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // PERMISSION_DENIED gets its own dialog, which shows at most one copy at a time.
                // Any other error shows its message; the "" + turns a null message into the text
                // "null".
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Admins and subadmins see every room of the daycare; other staff only rooms whose teacher map
     * holds their id.
     */
    static Query roomsQuery(User user) {
        Query query = FirebaseFirestore.getInstance().collection("room");
        String role = user.getUserRole();
        // The role check ignores case, so "Admin" or "SUBADMIN" also get the whole daycare. A null
        // role fails both checks and falls through to the teacher filter.
        if ("subadmin".equalsIgnoreCase(role) || "admin".equalsIgnoreCase(role)) {
            return query.whereEqualTo("daycare_code", user.getDaycareCode());
        }
        // Matches rooms whose teacher map holds the user id as a key set to true. For user id "u7"
        // the filter is teacher.u7 == true, so a false value or a missing key leaves the room out.
        return query.whereEqualTo("teacher." + user.getUserId(), true);
    }

    /** The named rooms of a room query, sorted. */
    static List<Room> toRooms(QuerySnapshot snapshot) {
        List<Room> rooms = new ArrayList<>();
        for (QueryDocumentSnapshot document : snapshot) {
            // Documents without room_name are dropped. Any other value is shown through
            // toString().
            if (document.get("room_name") == null) {
                continue;
            }
            Room room = new Room();
            // The Firestore document id becomes the room id, which AttendanceClassesFragment
            // compares with the room of each staff_attendance entry.
            room.setRoomId(document.getId());
            room.setRoomName(document.get("room_name").toString());
            rooms.add(room);
        }
        // Sorted by Room's own ordering. Callers add no further ordering.
        Collections.sort(rooms);
        return rooms;
    }
}
