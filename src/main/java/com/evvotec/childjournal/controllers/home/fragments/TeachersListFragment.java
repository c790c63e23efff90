/*
 * Shows the teachers of one student's rooms in a sorted list and passes a tapped teacher to the
 * host activity. The host must call setStudents before the view is created, because onViewCreated
 * finds the student by the id in the arguments. It then starts one Firebase query per active room
 * in getTeacherIds. The answers are merged by user id into mUsersMap and rebuilt into the sorted
 * mUsers list that the adapter shows. initActionBar picks a back button or a drawer toggle from
 * the back stack depth.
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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.UsersAdapter;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class TeachersListFragment extends Fragment {

    public static final String TAG = TeachersListFragment.class.getSimpleName();

    /**
     * Set in onAttach from the host context and cleared in onDetach, so item clicks reach the host
     * only while the fragment is attached.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    @BindView(R.id.rv_users)
    RecyclerView mRvUsers;

    UsersAdapter mUsersAdapter;
    /**
     * Keyed by user id, so a teacher returned by several room queries is kept once; it is cleared
     * at the start of each getTeacherIds call.
     */
    private HashMap<String, User> mUsersMap = new HashMap<>();
    /**
     * The sorted list shown by UsersAdapter; it is refilled in place rather than replaced, so the
     * list object handed to the adapter in setAdapter stays the same one.
     */
    private ArrayList<User> mUsers = new ArrayList<>();
    /**
     * Filled only by setStudents and read in onViewCreated; if it is empty then, no teacher query
     * runs and the list stays empty.
     */
    HashMap<String, Student> mStudentHashMap = new HashMap<>();
    private LoadingUtils mLoadingUtils;

    public TeachersListFragment() {
    }

    /**
     * The args are expected to hold the student id under "bundle_key_student_id"; without it no
     * teachers are loaded.
     */
    public static TeachersListFragment newInstance(Bundle args) {
        TeachersListFragment fragment = new TeachersListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is cast to Activity for LoadingUtils, so the host must be an Activity as
        // well as an OnFragmentInteraction.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mOnFragmentInteraction = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_teachers_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        Bundle bundle = getArguments();
        if (bundle != null) {
            String studentId = bundle.getString("bundle_key_student_id");
            // A student id that was not passed to setStudents gives null here, and then the room
            // lookup is skipped.
            Student student = mStudentHashMap.get(studentId);
            if (student != null) {
                HashMap<String, Boolean> mRoomIdMap = student.getRoomIdMap();
                getTeacherIds(mRoomIdMap);
            }
        }
        // getTeacherIds runs before initRecyclerView, but its listeners use mUsersAdapter, so they
        // rely on Firebase delivering results after onViewCreated has created the adapter.
        initActionBar();
        initRecyclerView();
    }

    /**
     * Replaces the whole lookup table; a later student with the same id overwrites an earlier one.
     */
    public void setStudents(ArrayList<Student> students) {
        mStudentHashMap.clear();
        for (Student mStudent : students) {
            mStudentHashMap.put(mStudent.getStudentId(), mStudent);
        }
    }

    private void getTeacherIds(HashMap<String, Boolean> roomIdMap) {
        // When there is no connection it shows an alert and returns before the loader starts or
        // the old results are cleared.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())
                && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mUsersMap.clear();
        mLoadingUtils.show();

        DatabaseReference mTeacherRef = FirebaseDatabase.getInstance().getReference("teacher");
        Query query;
        boolean queryStarted = false;
        // One query per active room; results are merged by user id
        for (String key : roomIdMap.keySet()) {
            // Only rooms mapped to true get a query. For example {A:true, B:false, C:true} starts
            // two queries, on room_number/A and room_number/C.
            if (roomIdMap.get(key)) {
                queryStarted = true;
                // This matches teacher nodes whose room_number map has this room key set to true.
                query = mTeacherRef.orderByChild("room_number/" + key).equalTo(true);
                query.addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull final DataSnapshot dataSnapshot) {
                        mLoadingUtils.hide();
                        AppLogger.Logger.debug(TAG, "getTeachers - dataSnapshot: " + dataSnapshot.toString());
                        for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                            final User user = postSnapshot.getValue(User.class);
                            // Entries without a user id are dropped. If a teacher is in both room
                            // A and room C, the copy from whichever answer arrives first is kept.
                            if (user != null && !user.getUserId().isEmpty() && !mUsersMap.containsKey(user.getUserId()))
                                mUsersMap.put(user.getUserId(), user);

                        }
                        mUsers.clear();
                        // The list is rebuilt from every teacher merged so far, so each room's
                        // answer adds to what earlier answers showed.
                        mUsers.addAll( new ArrayList<>(mUsersMap.values()));
                        Collections.sort(mUsers, new Comparator<User>() {
                            @Override
                            public int compare(User o1, User o2) {
                                // The sort ignores case, so "anna" comes before "Bob"; a teacher
                                // with no first name would fail here.
                                return o1.getFirstName().compareToIgnoreCase(o2.getFirstName());
                            }
                        });

                        mUsersAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mLoadingUtils.hide();
                        AppLogger.Logger.debug(TAG, "getTeacherInfo - databaseError: " + databaseError.getDetails());
                        if (getActivity() != null)
                            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                });
            }

        }
        // Without this, a student with no active rooms would leave the loader showing, because no
        // callback would ever hide it.
        if (!queryStarted) {
            mLoadingUtils.hide();
        }
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back stack entry the left button pops back; otherwise it shows
            // the toggle and opens the home drawer. The right button is disabled in both cases.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.teacher_list_title), 0,
                        "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), getString(R.string.teacher_list_title), 0,
                        "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    private void initRecyclerView() {
        final LinearLayoutManager verticalLayoutManager = new LinearLayoutManager(getContext());
        mRvUsers.setLayoutManager(verticalLayoutManager);
        mRvUsers.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private void setAdapter() {
        // The adapter gets mUsers itself, and later updates reach it through notifyDataSetChanged.
        mUsersAdapter = new UsersAdapter(getActivity(), mUsers);
        mRvUsers.setAdapter(mUsersAdapter);
        mUsersAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
            @Override
            public void onItemClick(User user, int pos) {
                // The host gets the tapped user along with EditProfileFragment.TAG, which tells it
                // which screen to open.
                mOnFragmentInteraction.onFragment(user, EditProfileFragment.TAG);
            }
        });
    }

}
