/*
 * Shows the people the logged-in user can message about one student, and opens a chat with the one
 * tapped. A teacher sees the student's active parents. A parent sees the active teachers of every
 * room flagged true in that student's room map, with each room queried through its own Firestore
 * snapshot listener, and the parent ids and names are gathered alongside. Each listener refills
 * mUsersMap, copies its values into mUsers, sorts them by first name and notifies the adapter, so
 * the list follows live database changes. All listeners are collected in mListenerRegistrations
 * and removed in onDestroyView.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.UsersAdapter;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import javax.annotation.Nullable;

public class MessageToFragment extends Fragment {
    public static final String TAG = MessageToFragment.class.getSimpleName();

    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private String mScreenTitle;
    /**
     * Maps user id to User for the current listing. It is rebuilt from scratch on each refresh, so
     * no id is listed twice.
     */
    private HashMap<String, User> mUsersMap = new HashMap<>();
    /**
     * The list shown by the RecyclerView, handed to the adapter in setAdapter. Every refresh
     * clears and refills this same instance rather than replacing it.
     */
    private ArrayList<User> mUsers = new ArrayList<>();
    /**
     * Students keyed by student id, filled by setStudents. It is read in onViewCreated only for a
     * parent, to find the rooms of the student named in the arguments.
     */
    HashMap<String, Student> mStudentHashMap = new HashMap<>();
    private String mStudentId;
    private String mRoomId;
    /**
     * Ids and names of the student's parents, at matching positions. fetchParents fills them, and
     * they are passed to the chat screen on each tap; they stay empty in the teacher flow, where
     * fetchParents is not called.
     */
    private ArrayList<String> parentIdsList = new ArrayList<>();
    private ArrayList<String> parentNamesList   = new ArrayList<>();
    /**
     * Every snapshot listener this fragment registers. Listeners keep firing until they are
     * removed, so onDestroyView removes each one.
     */
    private final ArrayList<ListenerRegistration> mListenerRegistrations = new ArrayList<>();
    /**
     * Latest teachers per room id, merged into mUsersMap whenever a room query answers.
     */
    private HashMap<String, HashMap<String, User>> mRoomUsersMap = new HashMap<>();

    /**
     * Created in setAdapter, which runs after onViewCreated has registered the queries. The
     * snapshot callbacks that call notifyDataSetChanged rely on it being set by the time they run.
     */
    UsersAdapter mUsersAdapter;
    @BindView(R.id.rv_users)
    RecyclerView mRvUsers;

    // Collects the ids and names of the student's parents for the chat screen
    private void fetchParents() {
        // Matches every parent document whose student map has this student id set to true. Unlike
        // getParentInfo it applies no login_status filter, so inactive parents are included.
        mLoadingUtils.show();
        mListenerRegistrations.add(FirebaseFirestore.getInstance()
                .collection("parents")
                .whereEqualTo("student." + mStudentId, true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapshot,
                                        @Nullable FirebaseFirestoreException e) {
                        // On an error or a missing snapshot, the lists keep whatever the previous
                        // snapshot left in them.
                        if (e != null || snapshot == null) {
                            mLoadingUtils.hide();
                            return;
                        }
                        AppLogger.Logger.debug(TAG,"Fire dataSnapshot: " + snapshot );
                        // The lists are cleared before refilling, so each snapshot replaces rather
                        // than extends them. Index i of the id list and of the name list describe
                        // the same parent.
                        parentIdsList.clear();
                        parentNamesList.clear();
                        ArrayList<Parent> parentArrayList = new ArrayList<>();
                        for (DocumentSnapshot ds : snapshot.getDocuments()) {
                            Parent parent = new Parent(ds.getData());
                            parentArrayList.add(parent);
                            parentIdsList.add(parent.getUser_id());
                            parentNamesList.add(parent.getFullName());
                        }
                        int size = parentArrayList.size();
                        mLoadingUtils.hide();
                    }
                }));
    }

    /**
     * Teacher flow: listens for active parents linked to mStudentId and shows them as the user
     * list.
     */
    private void getParentInfo() {
        // Cleared here and again on every snapshot, so the map holds only the latest result.
        // Within one snapshot, an id already present keeps the User stored first.
        mUsersMap.clear();
        mLoadingUtils.show();

        mListenerRegistrations.add(FirebaseFirestore.getInstance()
                .collection("parents")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("student." + mStudentId, true)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot snapShot, @Nullable FirebaseFirestoreException e) {
                        if (e != null || snapShot == null) {
                            mLoadingUtils.hide();
                            return;
                        }
                        // An empty result empties the list and is also shown to the user as an
                        // error alert.
                        if (!snapShot.isEmpty()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG, "getParentInfo - snapShot: " + snapShot.toString());
                            mUsersMap.clear();

                            // Documents with a null or empty user id never reach the map.
                            for (DocumentSnapshot documentSnapshot : snapShot.getDocuments()) {
                                User user = new User(documentSnapshot.getData());
                                if (user.getUserId() != null && !user.getUserId().isEmpty()) {
                                    if (!mUsersMap.containsKey(user.getUserId())) {
                                        mUsersMap.put(user.getUserId(), user);
                                    }
                                }
                            }

                            mUsers.clear();
                            // mUsersMap gives its values in hash order, so the list is sorted
                            // after each copy.
                            mUsers.addAll(new ArrayList<>(mUsersMap.values()));
                            sortAlphabetically();
                            mUsersAdapter.notifyDataSetChanged();
                        } else {
                            mLoadingUtils.hide();
                            mUsersMap.clear();
                            mUsers.clear();
                            mUsersAdapter.notifyDataSetChanged();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        }
                    }
                }));
    }

    /**
     * Parent flow: registers one active-teacher listener for each room whose map value is true.
     * For example, {r1=true, r2=false} queries only r1. The rooms answer independently, and
     * showRoomUsers merges their results.
     */
    private void getTeacherIds(HashMap<String, Boolean> roomIdMap) {
        // Both maps are emptied so that teachers from an earlier call cannot carry over into this
        // one.
        mUsersMap.clear();
        mRoomUsersMap.clear();
        mLoadingUtils.show();

        // The base query is reused for every room. Each whereEqualTo returns a new query, so the
        // filter for one room does not carry into the next.
        Query teacherQuery = FirebaseFirestore.getInstance().collection("teacher");
        for (final String roomId : roomIdMap.keySet()) {
            if (roomIdMap.get(roomId)) {
                mListenerRegistrations.add(teacherQuery
                        .whereEqualTo("login_status", "Active")
                        .whereEqualTo("room_number." + roomId, true)
                        .addSnapshotListener(new EventListener<QuerySnapshot>() {
                            @Override
                            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                                if (e != null || dataSnapshot == null) {
                                    mLoadingUtils.hide();
                                    return;
                                }
                                if (!dataSnapshot.isEmpty()) {
                                    mLoadingUtils.hide();
                                    AppLogger.Logger.debug(TAG, "getTeachers - dataSnapshot: " + dataSnapshot.toString());
                                    // Each room builds its own map, so a new snapshot for one room
                                    // replaces only that room's teachers.
                                    HashMap<String, User> roomUsers = new HashMap<>();
                                    for (DocumentSnapshot ds : dataSnapshot.getDocuments()) {
                                        User user = new User(ds.getData());
                                        if (user.getUserId() != null && !user.getUserId().isEmpty()) {
                                            if (!roomUsers.containsKey(user.getUserId())) {
                                                roomUsers.put(user.getUserId(), user);
                                            }
                                        }
                                    }
                                    mRoomUsersMap.put(roomId, roomUsers);
                                    showRoomUsers();
                                } else {
                                    mLoadingUtils.hide();
                                    // A room that now has no active teachers drops its entry. Its
                                    // former teachers then disappear unless another room still
                                    // lists them.
                                    mRoomUsersMap.remove(roomId);
                                    showRoomUsers();
                                    if (getActivity() != null) {
                                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                                    }
                                }
                            }
                        }));
            }
        }
    }

    /**
     * Merges the latest teachers of every room into mUsersMap and shows them, sorted.
     */
    private void showRoomUsers() {
        // Rebuilt from all rooms at once. A teacher in rooms r1 and r3 is stored under one id and
        // shown once, and which room's copy is kept depends on map iteration order.
        mUsersMap.clear();
        for (HashMap<String, User> roomUsers : mRoomUsersMap.values()) {
            mUsersMap.putAll(roomUsers);
        }
        mUsers.clear();
        mUsers.addAll(new ArrayList<>(mUsersMap.values()));
        sortAlphabetically();
        mUsersAdapter.notifyDataSetChanged();
    }

    /**
     * With more than one back-stack entry, the left button shows a back arrow that pops this
     * fragment; otherwise it shows the drawer toggle. The right button is disabled in both cases.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), mScreenTitle, 0, "", R.drawable.back,
                        "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), mScreenTitle, 0, "", R.drawable.toggle,
                        "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Needs mRvUsers to be bound already, so it runs after ButterKnife.bind in onViewCreated.
     */
    private void initRecyclerView() {
        mRvUsers.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvUsers.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * The arguments must carry bundle_key_student_id, plus bundle_key_room_id when the viewer is a
     * teacher. onViewCreated reads them.
     */
    public static MessageToFragment newInstance(Bundle args) {
        MessageToFragment fragment = new MessageToFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setAdapter() {
        mUsersAdapter = new UsersAdapter(getActivity(), mUsers);
        mRvUsers.setAdapter(mUsersAdapter);
        // A tap passes the chosen user, the student and room ids and both parent lists to the
        // host, and asks it for the screen tagged ChatFragment.TAG.
        mUsersAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
            @Override
            public void onItemClick(User item, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_first_name", item.getFirstName());
                bundle.putString("bundle_key_last_name", item.getLastName());
                bundle.putString("bundle_key_user_id", item.getUserId());
                bundle.putString("bundle_key_student_id", mStudentId);
                bundle.putString("bundle_key_room_id", mRoomId);
                bundle.putSerializable("bundle_key_parent_id_list", parentIdsList);
                bundle.putSerializable("bundle_key_parent_name_list", parentNamesList);
                mOnFragmentInteraction.onFragment(bundle, ChatFragment.TAG);
            }
        });
    }

    /**
     * Sorts by first name only, ignoring case, so "anna" comes before "Bob". Users with equal
     * first names keep the order they already had in the list.
     */
    private void sortAlphabetically() {
        Collections.sort(mUsers, new Comparator<User>() {
            public int compare(User listItem, User listItem2) {
                return listItem.getFirstName().compareToIgnoreCase(listItem2.getFirstName());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);

        // The host must implement OnFragmentInteraction, because setAdapter sends it the chat
        // request. Attaching to any other context fails at once.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_to_teacher, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // The user type decides which query runs. A type other than "teacher" or "parent", or
        // missing arguments, leaves an empty list titled Messages.
        String userType = MyApplication.getMyApplicationInstance().getUserSession()
                .getLoggedUserData().getUserType();

        mScreenTitle = "Messages";

        Bundle bundle = getArguments();
        if (bundle != null) {
            if (userType.equals("teacher")) {
                mStudentId = bundle.getString("bundle_key_student_id");
                mRoomId = bundle.getString("bundle_key_room_id");
                getParentInfo();
                mScreenTitle = "Parents List";
            } else if (userType.equals("parent"))  {
                mStudentId = bundle.getString("bundle_key_student_id");
                // Precondition: setStudents must already hold a student with this id.
                getTeacherIds(mStudentHashMap.get(mStudentId).getRoomIdMap());
                mScreenTitle = "Teachers List";
                // fetchParents only fills the parent id and name lists that are passed on to the
                // chat; it does not change the list shown here.
                fetchParents();
            }
        }
        // The action bar and list are set up after the queries are registered, using the title
        // chosen above.
        initActionBar();
        initRecyclerView();
    }

    @Override
    public void onDestroyView() {
        // Removing every registration stops the callbacks from updating the adapter or showing
        // alerts once the view is gone. Clearing the list lets a recreated view register fresh
        // listeners.
        for (ListenerRegistration registration : mListenerRegistrations) {
            registration.remove();
        }
        mListenerRegistrations.clear();
        super.onDestroyView();
    }

    /**
     * Replaces the lookup used by onViewCreated. If two students share an id, the later one
     * overwrites the earlier.
     */
    public void setStudents(ArrayList<Student> students) {
        mStudentHashMap.clear();
        for (Student student: students) {
            mStudentHashMap.put(student.getStudentId(), student);
        }
    }
}
