/*
 * Lists the rooms a staff member can clock into and highlights those with attendance still open
 * today. getRooms loads the rooms through AllRoomsFragment's shared query and shows them at once.
 * Then getOpenClockIns reads this member's staff_attendance entries from the Realtime Database and
 * fills mOpenRoomIds. showData copies that set onto each Room's check-in flag and refreshes the
 * adapter, and it runs after both reads. The clock-in lookup starts only on the room query's
 * success path, after the session user was checked; tapping a room hands it to the host under
 * AttendaceFragment's tag.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ClassListAdapterTeacher;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.StaffAttendance;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Staff timecard: the rooms the staff member may clock into, the ones with an open clock-in today
 * highlighted. A room opens its clock-in/out screen (AttendaceFragment).
 */
public class AttendanceClassesFragment extends Fragment {

    public static final String TAG = AttendanceClassesFragment.class.getSimpleName();

    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    @BindView(R.id.btn_add_activity)
    Button btnAddActivity;

    private RecyclerView rvCategoryList;
    private ClassListAdapterTeacher mClassListAdapter;
    private final List<Room> mRoomList = new ArrayList<>();
    /**
     * Ids of rooms whose latest entry today has no clock-out. The set is rebuilt on each
     * staff_attendance read and applied by showData.
     */
    private final Set<String> mOpenRoomIds = new HashSet<>();
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    public AttendanceClassesFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle may carry "bundle_key_is_announcement" (always false from HomeActivity).
     */
    public static AttendanceClassesFragment newInstance(Bundle bundle) {
        AttendanceClassesFragment fragment = new AttendanceClassesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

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

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_attendance_classes, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // This list has no add action. The empty message stays hidden until a load finishes with
        // no rooms.
        btnAddActivity.setVisibility(View.GONE);
        txtNoData.setText("No rooms found.");
        txtNoData.setVisibility(View.GONE);

        rvCategoryList = view.findViewById(R.id.rv_category_list);
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext()));
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        mClassListAdapter = new ClassListAdapterTeacher(getActivity(), mRoomList, -1);
        rvCategoryList.setAdapter(mClassListAdapter);
        mClassListAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int pos) {
                // Every room opens the clock-in/out screen, whether or not it is highlighted.
                mOnFragmentInteraction.onFragment(room, AttendaceFragment.TAG);
            }
        });
        getRooms();
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        // More than one back-stack entry means this screen sits above another, so the left button
        // pops it. As the first screen, it opens the home drawer instead through HomeActivity's
        // static drawer fields.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), "Staff Timecard", 0, "", R.drawable.back, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "Staff Timecard", 0, "", R.drawable.toggle, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
        Utils.relRight.setEnabled(false);
    }

    /** The rooms the user sees (see AllRoomsFragment.roomsQuery). */
    private void getRooms() {
        // Without a logged-in user there is no id to query. getOpenClockIns relies on this check
        // having passed.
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
        mRoomList.clear();
        AllRoomsFragment.roomsQuery(mUserSession.getLoggedUserData()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                // On failure the failure listener reports the error, and the clock-in lookup never
                // starts.
                if (!task.isSuccessful() || task.getResult() == null) {
                    return;
                }
                // Cleared again when the answer arrives, so if two loads overlap, the later answer
                // replaces the list instead of adding to it.
                mRoomList.clear();
                mRoomList.addAll(AllRoomsFragment.toRooms(task.getResult()));
                // Rooms show at once with the flags from mOpenRoomIds as it stands, which is empty
                // on the first load. The highlight follows when getOpenClockIns answers.
                showData();
                getOpenClockIns();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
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
     * Marks the rooms where today's latest clock-in of this staff member has no clock-out yet, read
     * from the same staff_attendance entries AttendaceFragment writes.
     */
    private void getOpenClockIns() {
        // Today's date as text in the "MMMM dd, yyyy" pattern. An entry counts only if its date
        // field matches this text, ignoring case.
        String today = Utils.getStringCurrentUTCDate("MMMM dd, yyyy", System.currentTimeMillis());
        // Reads this member's entries once, with no live listener, filtered on the server by
        // teacher_id. getRooms checked getLoggedUserData() before this chain started.
        FirebaseDatabase.getInstance().getReference("staff_attendance")
                .orderByChild("teacher_id").equalTo(mUserSession.getLoggedUserData().getUserId())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        // Rebuilt from nothing, so a room closed since the last read loses its
                        // highlight.
                        mOpenRoomIds.clear();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            StaffAttendance attendance = ds.getValue(StaffAttendance.class);
                            // Entries from other days, or without a room or date, are skipped.
                            if (attendance == null || attendance.getRoom() == null || attendance.getDate() == null
                                    || !attendance.getDate().equalsIgnoreCase(today)) {
                                continue;
                            }
                            // Children come in key order, so the last entry of a room is its latest.
                            if (attendance.getCheckOutTime() == null) {
                                mOpenRoomIds.add(attendance.getRoom());
                            } else {
                                mOpenRoomIds.remove(attendance.getRoom());
                            }
                        }
                        // Realtime Database callbacks run on the main thread, so the adapter can
                        // be refreshed directly.
                        showData();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // A read error only writes a debug log, and the rooms keep whatever
                        // highlight they had.
                        AppLogger.Logger.debug(TAG, "staff_attendance - databaseError: " + databaseError.getDetails());
                    }
                });
    }

    private void showData() {
        // txtNoData is null until ButterKnife binds the view. In that case this returns without
        // touching the list.
        if (txtNoData == null) {
            return;
        }
        for (Room room : mRoomList) {
            // Every room's flag is set, true or false, so stale highlights are cleared as well.
            room.setCheckIn(mOpenRoomIds.contains(room.getRoomId()));
        }
        mClassListAdapter.notifyDataSetChanged();
        // Shows "No rooms found." for an empty list, including when every returned document lacked
        // a room_name.
        txtNoData.setVisibility(mRoomList.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
