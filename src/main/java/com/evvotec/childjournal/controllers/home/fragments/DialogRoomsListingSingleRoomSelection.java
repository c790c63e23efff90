/*
 * Shows a dialog listing rooms and reports the room the user picks. Once the view exists, it binds
 * views, reads the rooms passed in its arguments, attaches an adapter over a list it shares with
 * that adapter, then loads rooms from Firestore. Admin and subadmin roles get every room of their
 * daycare, and anyone else gets only rooms whose teacher map has their id set to true. Loaded
 * rooms are marked against the passed list and sorted by name. A row tap or the done view hands
 * rooms to the registered listener and closes the dialog, updating the host activity's all-rooms
 * flag.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseDialogFragment;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedRoomsListingForAddAnouncementAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

public class DialogRoomsListingSingleRoomSelection extends BaseDialogFragment {
    public static final String TAG = DialogRoomsListingSingleRoomSelection.class.getSimpleName();
    /**
     * The adapter displays this same instance, so getRooms changes it in place and then notifies
     * the adapter; replacing it with a new list would cut it off from the screen.
     */
    ArrayList<Room> mDisplayStudentsList = new ArrayList<>();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * The last room tapped in the list; onClick reads it to decide whether to flip the activity's
     * all-rooms flag.
     */
    private Room selectedRoom;
    Bundle bundle;
    private OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing;
    private SelectedRoomsListingForAddAnouncementAdapter teachersListingForAddAnouncementAdapter;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    /**
     * Keyed by room id, so putting the same room twice keeps a single entry.
     */
    private HashMap<String, Room> mSelectedStudentsMap = new HashMap<>();
    @BindView(R.id.txt_no_data)
    TextView textNoData;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;
    UserSession userSession;
    /**
     * Rooms passed in by the caller. The adapter receives this list too, which is why
     * onViewCreated replaces it before the adapter is built.
     */
    private ArrayList<Room> teachersListBundle = new ArrayList<>();

    /**
     * Picks the query by role, runs it once, and fills the shared list from the result. The role
     * test ignores case, so Admin or SUBADMIN also see every room of their daycare.
     */
    private void getRooms() {
        Query reference = null;
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            reference = FirebaseFirestore.getInstance().collection("room");
            // get all rooms for admin and subadmin
            reference = reference.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        } else {
            reference = FirebaseFirestore.getInstance().collection("room");
            // The field path is "teacher." followed by the user id, which matches rooms whose
            // teacher map holds that id with the value true.
            reference = reference.whereEqualTo("teacher." + userSession.getLoggedUserData().getUserId(), true);
        }

        if (reference == null) {
            return;
        }

        reference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // The result can arrive after the dialog is detached; without this check the later
                // getString and HomeActivity calls would fail.
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().equals("") && task.getResult().getDocuments().size() > 0) {
                    // Cleared before filling, so a repeated load does not duplicate rows.
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    Room studentItem;
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        studentItem = new Room(documentSnapshot.getData());

                        // Each loaded room is compared with every passed room. A passed room with
                        // id -1 that is marked selected is placed at index 0. With rooms A then B
                        // and such an entry: A's pass adds the entry to give [entry], then A is
                        // appended; B's pass overwrites index 0 with the same entry, giving
                        // [entry, A, B] before sorting.
                        if (teachersListBundle.size() > 0) {
                            for (int j = 0; j < teachersListBundle.size(); j++) {

                                Room item = teachersListBundle.get(j);
                                if (item.getRoomId().equals("-1")) {
                                    if (item.isSelected()) {
                                        item.setCheckIn(true);
                                        // The map entry here is the loaded room under its own id,
                                        // while the -1 entry itself goes only into the display
                                        // list.
                                        mSelectedStudentsMap.put(studentItem.getRoomId(), studentItem);
                                        if (mDisplayStudentsList.size() > 0)
                                            mDisplayStudentsList.set(0, item);
                                        else
                                            mDisplayStudentsList.add(0, item);
                                    }
                                }
                                // When the activity says all rooms are selected, matching rooms
                                // are unticked; otherwise they are ticked. Either way, they go
                                // into the selected map.
                                if (((HomeActivity) getActivity()).isAllRoomSelected()) {
                                    if (item.getRoomId().equals(studentItem.getRoomId())) {
                                        studentItem.setSelected(false);
                                        mSelectedStudentsMap.put(studentItem.getRoomId(), studentItem);
                                    }
                                } else {
                                    if (item.getRoomId().equals(studentItem.getRoomId())) {
                                        studentItem.setSelected(true);
                                        mSelectedStudentsMap.put(studentItem.getRoomId(), studentItem);
                                    }
                                }
                            }


                        }
                        mDisplayStudentsList.add(studentItem);
                    }
                    if (mDisplayStudentsList.size() > 0) {
                        // capitalizeFully makes each word's first letter upper case and the rest
                        // lower, so "blue room" and "Apple" compare as "Blue Room" and "Apple",
                        // and Apple sorts first. The -1 entry is sorted with the rest, so it stays
                        // at index 0 only if its name sorts first.
                        final Comparator<Room> c = new Comparator<Room>() {
                            @Override
                            public int compare(final Room object1, final Room object2) {
                                return WordUtils.capitalizeFully(object1.getRoomName()).compareTo(WordUtils.capitalizeFully(object2.getRoomName()));
                            }
                        };
                        Collections.sort(mDisplayStudentsList, c);
                        textNoData.setVisibility(View.GONE);
                        teachersListingForAddAnouncementAdapter.notifyDataSetChanged();

                    } else {
                        textNoData.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Reached both for a failed task and for a successful query that returns no
                    // rooms.
                    textNoData.setVisibility(View.VISIBLE);
                    if (getActivity() != null)
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // Treats the exception as a FirebaseFirestoreException. An error code value of 7
                // shows the permission-denied dialog; any other code shows the exception message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    com.evvotec.childjournal.app.utilities.Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });


    }
    private void initRecyclerView() {
        // Must run after ButterKnife.bind, since rvCategoryList is null before then.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        setAdapter();
    }

    /**
     * data must be a Bundle or the cast throws ClassCastException; onViewCreated reads the passed
     * rooms from it under bundle_key_rooms.
     */
    public static DialogRoomsListingSingleRoomSelection newInstance(Object data) {
        DialogRoomsListingSingleRoomSelection dialogTeacherListing = new DialogRoomsListingSingleRoomSelection();
        dialogTeacherListing.setArguments((Bundle) data);
        return dialogTeacherListing;
    }

    private void setAdapter() {

        teachersListingForAddAnouncementAdapter = new SelectedRoomsListingForAddAnouncementAdapter(getActivity(), mDisplayStudentsList, teachersListBundle);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);
        // A tap on a ticked room removes its id from the selected map but does not clear
        // isSelected; any other room is ticked and added. It reports only the row at that
        // position, and only if that row is marked selected.
        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int position) {
                selectedRoom = room;
                if (room.isSelected()) {
                    mSelectedStudentsMap.remove(room.getRoomId());
                } else {
                    room.setSelected(true);
                    mSelectedStudentsMap.put(room.getRoomId(), room);
                }
                ArrayList<Room> teachersList = new ArrayList<>();

                Room roomObj = mDisplayStudentsList.get(position);
                if(roomObj.isSelected()){
                    teachersList.add(roomObj);
                }

                ((HomeActivity) getActivity()).setAllRoomSelected(false);
                // With no listener set, a tap only updates the selection and the dialog stays
                // open.
                if (onDoneClickListenerTeachersListing != null) {
                    onDoneClickListenerTeachersListing.onDoneClick(teachersList);
                    dismiss();
                }
            }
        });
    }

    private void showAlert(String message) {
        if (getActivity() != null) {
            new Alert(getActivity(), message).show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the context to be an Activity and throws before the interface check
        // below if it is not.
        mLoadingUtils = new LoadingUtils((Activity) context);

        // The host must implement OnFragmentInteraction, or attaching fails with a
        // RuntimeException naming the context.
        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;

    }

    /**
     * Collects the rooms to report on done. If the list holds a room equal, under Room's equals,
     * to a probe with id -1 and the first row is selected, every row is reported; otherwise only
     * the selected rows are.
     */
    @OnClick({R.id.txt_done})
    void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_done:
                ArrayList<Room> teachersList = new ArrayList<>();
                Room room = new Room();
                room.setRoomId("-1");
                if (mDisplayStudentsList.contains(room)) {
                    if (mDisplayStudentsList.get(0).isSelected()) {
                        for (Room roomItem : mDisplayStudentsList) {
                            teachersList.add(roomItem);
                        }
                    } else {
                        for (Room roomItem : mDisplayStudentsList) {
                            if (roomItem.isSelected()) {
                                teachersList.add(roomItem);
                            }
                        }
                    }
                } else {
                    for (Room roomItem : mDisplayStudentsList) {
                        if (roomItem.isSelected()) {
                            teachersList.add(roomItem);
                        }
                    }
                }
                // If the last tapped room has id -1, the activity's all-rooms flag is flipped; any
                // other tapped room, or no tap at all, clears the flag.
                if (selectedRoom != null && selectedRoom.getRoomId().equals("-1")) {
                    ((HomeActivity) getActivity()).setAllRoomSelected(!((HomeActivity) getActivity()).isAllRoomSelected());
                } else {
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                }

                if (onDoneClickListenerTeachersListing != null) {
                    onDoneClickListenerTeachersListing.onDoneClick(teachersList);
                    dismiss();
                }
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rooms_listing_add_anouncement, container, false);
        // requestFeature must come before the dialog's content is set, which is why it runs here
        // while the view is being created and not later.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The order below matters. Views are bound before the adapter uses rvCategoryList.
        // Arguments are read before the adapter takes teachersListBundle. The adapter and the
        // permission dialog exist before getRooms's callbacks use them.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        this.bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        if (getArguments() != null) {
            // Replaces the empty default list; if the key is absent, getSerializable returns null
            // and the field becomes null.
            teachersListBundle = (ArrayList<Room>) getArguments().getSerializable("bundle_key_rooms");
        }
        initRecyclerView();
        getRooms();
    }

    /**
     * Must be set for a row tap or the done view to report rooms and dismiss the dialog.
     */
    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing) {
        this.onDoneClickListenerTeachersListing = onDoneClickListenerTeachersListing;
    }
}
