/*
 * Shows the rooms the signed-in user may pick from and hands the chosen room to the host activity
 * for an invoice flow. onViewCreated reads the user session and the fragment arguments, then sets
 * up the action bar and the list. initRecyclerView starts one Firestore query on the "room"
 * collection. The query's callback fills the shared mRoomList, sorts it and refreshes the adapter
 * that setAdapter created. A tap pops this fragment and sends the room and SelectionFlag to the
 * host, under a tag chosen by Flag. onAttach requires the host to implement OnFragmentInteraction.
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
import com.google.firebase.firestore.QueryDocumentSnapshot;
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
import com.evvotec.childjournal.controllers.home.adapters.AllRoomsAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AllRoomsInvoiceFragment extends Fragment {

    public static final String TAG = AllRoomsInvoiceFragment.class.getSimpleName();

    /**
     * Host callback set in onAttach; the item click handler built in setAdapter sends the chosen
     * room through it.
     */
    private OnFragmentInteraction mOnFragmentInteraction;

    // custom
    private String mUserId;

    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private AesCbc mAesCbc;
    RecyclerView rvCategoryList;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    // instance
    AllRoomsAdapter allRoomsAdapter;
    /**
     * Backing list shared with allRoomsAdapter. It is cleared at the start of initRecyclerView and
     * filled only by the query callback, so rows appear once that callback calls
     * notifyDataSetChanged.
     */
    List<Room> mRoomList = new ArrayList<>();
    Bundle bundle;
    /**
     * Read from the argument keys "Flag" and "SelectionFlag". Flag picks the next screen ("Create"
     * or "View"), and SelectionFlag is passed on to the host unchanged.
     */
    String Flag, SelectionFlag;

    public AllRoomsInvoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the bundle as the fragment's arguments, which the framework keeps across re-creation;
     * onViewCreated reads "Flag" and "SelectionFlag" from it.
     */
    public static AllRoomsInvoiceFragment newInstance(Bundle bundle) {
        AllRoomsInvoiceFragment allRoomsInvoiceFragment = new AllRoomsInvoiceFragment();
        allRoomsInvoiceFragment.setArguments(bundle);
        return allRoomsInvoiceFragment;
    }

    /**
     * Title and icons depend on back stack depth. With more than one entry, for example two after
     * opening this from another screen, the left button shows a back icon and pops. Otherwise it
     * shows the drawer toggle and opens HomeActivity's drawer. In both cases the right button pops
     * the back stack.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (count > 1) {
                Utils.actionbarImplement(getActivity(), "All Rooms", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "All Rooms", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();

                    }
                });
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
     * Order matters here. The layout manager is set, the list is cleared, the query is started,
     * and setAdapter runs last. The Task listeners are posted to the main thread, so setAdapter
     * still runs before any callback, and allRoomsAdapter exists when the callback calls
     * notifyDataSetChanged.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        mRoomList.clear();
        Room room = new Room();
        room.setRoomId("0");
        room.setRoomName("All Rooms");

        // Without logged-in user data no query is made. setAdapter still runs, so the RecyclerView
        // gets an adapter over the empty list.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {

            mLoadingUtils.show();

            Task task;
            OnFailureListener onFailureListener;

            // The role match ignores case, so "Admin" or "SUBADMIN" take this branch; every other
            // role gets the teacher query below.
            if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                // Admins and subadmins see every room of their daycare

                task = FirebaseFirestore.getInstance()
                        .collection("room")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                                if (task != null && task.isSuccessful()) {
                                    if (task.isSuccessful()) {

                                        if (task.getResult() == null) {
                                            Utils.showAlert(getActivity(), "No data found");
                                            return;
                                        }

                                        List<Room> roomList = new ArrayList<>();
                                        // Each document becomes a Room whose id is the Firestore
                                        // document id and whose name is the string form of its
                                        // "room_name" field.
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());

                                            String roomName = document.get("room_name").toString();

                                            Room room = new Room();
                                            room.setRoomId(document.getId());
                                            room.setRoomName(roomName);
                                            roomList.add(room);
                                        }
                                        // New rows are appended to mRoomList, the same list object
                                        // the adapter holds, rather than replacing it.
                                        if (roomList.size() > 0) {
                                            mRoomList.addAll(roomList);
                                        }

                                        // Call to Sort the Rooms
                                        Collections.sort(mRoomList);

                                        // mRoomList has just been sorted by Room's own compareTo,
                                        // so the adapter redraws the rooms in that order.
                                        allRoomsAdapter.notifyDataSetChanged();

                                        mLoadingUtils.hide();
                                    } else {
                                        // Failure
                                        mLoadingUtils.hide();
                                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                    }
                                }
                            }
                        });

                // On failure the loader is hidden first. A Firestore error whose code value is 7
                // opens the permission-denied dialog; any other error shows an alert with the
                // exception message.
                onFailureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) exception).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), "" + exception.getMessage());
                    }
                };

            } else {

                // Teachers get only rooms whose "teacher" map holds their user id set to true. The
                // field path is "teacher." plus mUserId, e.g. "teacher.u42" for id u42.
                task = FirebaseFirestore.getInstance()
                        .collection("room")
                        .whereEqualTo("teacher." + mUserId, true)
                        .get()
                        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                                if (task != null && task.isSuccessful()) {
                                    if (task.isSuccessful()) {

                                        if (task.getResult() == null) {
                                            Utils.showAlert(getActivity(), "No data found");
                                            return;
                                        }

                                        List<Room> roomList = new ArrayList<>();
                                        // Parses documents the same way as the admin branch:
                                        // document id as room id, "room_name" as name.
                                        for (QueryDocumentSnapshot document : task.getResult()) {
                                            AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());

                                            String roomName = document.get("room_name").toString();

                                            Room room = new Room();
                                            room.setRoomId(document.getId());
                                            room.setRoomName(roomName);
                                            roomList.add(room);
                                        }
                                        if (roomList.size() > 0) {
                                            mRoomList.addAll(roomList);
                                        }

                                        // Call to Sort the Rooms
                                        Collections.sort(mRoomList);

                                        allRoomsAdapter.notifyDataSetChanged();

                                        mLoadingUtils.hide();
                                    } else {
                                        // Failure
                                        mLoadingUtils.hide();
                                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                    }
                                }
                            }
                        });

                onFailureListener = new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) exception).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), "" + exception.getMessage());
                    }
                };
            }

            // The failure listener built in whichever branch ran is attached to the task that same
            // branch created.
            task.addOnFailureListener(onFailureListener);
        }
        setAdapter();
    }

    /**
     * Creates a new adapter over mRoomList, so later addAll calls on that list become visible
     * after notifyDataSetChanged.
     */
    private void setAdapter() {

        allRoomsAdapter = new AllRoomsAdapter(getActivity(), mRoomList);
        rvCategoryList.setAdapter(allRoomsAdapter);

        allRoomsAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room item, int position) {
                // This fragment is popped before the result is built and sent to the host.
                getActivity().getSupportFragmentManager().popBackStack();
                JSONObject jsonObject = new JSONObject();
                String Tag = "";
                try {
                    // The payload holds the Room object itself under "Room" plus SelectionFlag. A
                    // JSONException is only printed, and the payload is still used below.
                    jsonObject.put("Room", item);
                    jsonObject.put("SelectionFlag", SelectionFlag);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Flag "Create" routes to SelectStudentForCreateInvoiceFragment's tag and "View"
                // to SelectStudentForViewInvoiceFragment's tag. Any other value sends nothing,
                // though the back stack was already popped above.
                if (Flag.equals("Create")) {
                    Tag = SelectStudentForCreateInvoiceFragment.TAG;
                } else if (Flag.equals("View")) {
                    Tag = SelectStudentForViewInvoiceFragment.TAG;
                }
                else {
                    return;
                }
                mOnFragmentInteraction.onFragment(jsonObject, Tag);
            }
        });
    }

    /**
     * The context is cast to Activity for LoadingUtils. A host that does not implement
     * OnFragmentInteraction makes attach fail with a RuntimeException.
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_all_rooms_invoice, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // mUserId stays null when no user is logged in; initRecyclerView checks the same session
        // and shows an alert in that case.
        if (mUserSession.getLoggedUserData() != null) {
            mUserId = mUserSession.getLoggedUserData().getUserId();
        }
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mAesCbc = new AesCbc();

        // The list view is looked up directly by id, since this class declares no
        // ButterKnife-bound fields.
        rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_category_list);
        bundle = getArguments();
        if (bundle != null) {
            Flag = bundle.getString("Flag");
            SelectionFlag = bundle.getString("SelectionFlag");
        }

        // The session, mUserId and rvCategoryList must be set before this point, because
        // initRecyclerView uses all three.
        initActionBar();
        initRecyclerView();
    }

}
