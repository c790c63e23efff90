/*
 * Shows a dialog that lists the rooms a user can send an announcement to, and returns the ticked
 * ones. After the views are bound, the list and adapter are built, and then rooms are loaded from
 * Firestore. Admins and subadmins see every room of their daycare plus a leading "All Rooms" row
 * with id "-1", while other users see only rooms that list them as teacher. Rooms passed in the
 * arguments are marked on load, taps toggle rows in the display list, and Done hands the chosen
 * rooms to the registered listener. The host's all-room flag is read on load and changed on Done,
 * and it decides whether preselected rooms reappear ticked.
 */
package com.evvotec.childjournal.controllers.home;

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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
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
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedRoomsListingForAddAnouncementAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import org.apache.commons.lang3.text.WordUtils;

public class DialogRoomsListingAddAnouncement extends BaseDialogFragment {

    Bundle bundle;
    @BindView(R.id.rv_category_list)
    RecyclerView rvCategoryList;

    /**
     * Backing list for the adapter. getRooms clears and refills this same object, and row taps
     * edit it in place, so the adapter's notify calls refer to the rows held here.
     */
    ArrayList<Room> mDisplayStudentsList = new ArrayList<>();
    UserSession userSession;
    private OnDoneClickListenerRoomsListing<ArrayList<Room>> onDoneClickListenerTeachersListing;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Room ids mapped to rooms. Entries are added on load for each preselected match and added or
     * removed as rows are tapped.
     */
    private HashMap<String, Room> mSelectedStudentsMap = new HashMap<>();
    private SelectedRoomsListingForAddAnouncementAdapter teachersListingForAddAnouncementAdapter;
    /**
     * Rooms passed in through the arguments under "bundle_key_rooms"; stays empty when no
     * arguments are supplied.
     */
    private ArrayList<Room> teachersListBundle = new ArrayList<>();
    public static final String TAG = DialogRoomsListingAddAnouncement.class.getSimpleName();
    /**
     * Last row tapped; Done reads it to decide how to update the host's all-room flag.
     */
    private Room selectedRoom;
    @BindView(R.id.txt_no_data)
    TextView textNoData;

    private void getRooms() {

        Query roomQuery = null;
        roomQuery = FirebaseFirestore.getInstance().collection("room");

        if (roomQuery == null) return;

        // Admin and subadmin roles are filtered by daycare code; any other role matches rooms
        // whose teacher map holds the user's id set to true.
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
                || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin"))
            roomQuery = roomQuery.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        else
            roomQuery = roomQuery.whereEqualTo("teacher." + userSession.getLoggedUserData().getUserId(), Boolean.TRUE);

        roomQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // The list is cleared only on success, so a failed query keeps the rows
                    // already shown.
                    mDisplayStudentsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // The "All Rooms" row is added only when at least one room came back, so an
                    // empty result leaves the list empty and shows the no-data text.
                    if (task.getResult().size() > 0) {
                        if (userSession.getLoggedUserData() != null &&
                                (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin"))) {
                            // Admins get an extra "All Rooms" entry at the top of the list
                            Room room = new Room();
                            room.setRoomName("All Rooms");
                            room.setRoomId("-1");
                            mDisplayStudentsList.add(room);
                        }
                    }
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Room room = new Room(document.getData());
                        // Each loaded room is checked against every preselected room. A selected
                        // "-1" entry replaces the row at index 0, which is the "All Rooms" row
                        // added above for admins.
                        if (teachersListBundle.size() > 0)
                            for (int i = 0; i < teachersListBundle.size(); i++) {
                                Room roomInBundle = teachersListBundle.get(i);
                                if (roomInBundle.getRoomId().equals("-1") && roomInBundle.isSelected()) {
                                    roomInBundle.setCheckIn(true);
                                    mSelectedStudentsMap.put(roomInBundle.getRoomId(), roomInBundle);
                                    mDisplayStudentsList.set(0, roomInBundle);
                                }

                                // When the host's all-room flag is set, matching rooms are
                                // recorded but left unticked; otherwise they come back ticked.
                                // Example: preselected [B], flag false, loaded rooms A and B gives
                                // B ticked and A not.
                                boolean allRoomSelected = getActivity() != null && ((HomeActivity) getActivity()).isAllRoomSelected();
                                String roomInBundleId = roomInBundle.getRoomId();
                                if (allRoomSelected == true) {
                                    if (roomInBundleId.equals(room.getRoomId())) {
                                        room.setSelected(false);
                                        mSelectedStudentsMap.put(room.getRoomId(), room);
                                    }
                                } else {
                                    if (roomInBundleId.equals(room.getRoomId())) {
                                        room.setSelected(true);
                                        mSelectedStudentsMap.put(room.getRoomId(), room);
                                    }
                                }
                            }
                        // Every loaded room is added, whether or not it was preselected.
                        mDisplayStudentsList.add(room);
                    }

                    if (mDisplayStudentsList.size() > 0) {
                        // Rooms are compared after capitalizing each word, so "blue room" sorts as
                        // "Blue Room". The "All Rooms" row always sorts ahead of any other item.
                        Collections.sort(mDisplayStudentsList, new Comparator<Room>() {
                            public int compare(Room s1, Room s2) {
                                boolean all1 = s1.getRoomName().equalsIgnoreCase("All Rooms");
                                boolean all2 = s2.getRoomName().equalsIgnoreCase("All Rooms");
                                if (all1 || all2) {
                                    // Boolean.compare(all2, all1) gives -1 when only s1 is "All
                                    // Rooms", 1 when only s2 is, and 0 when both are.
                                    return Boolean.compare(all2, all1);
                                } else {
                                    return WordUtils.capitalizeFully(s1.getRoomName()).compareTo(WordUtils.capitalizeFully(s2.getRoomName()));
                                }
                            }
                        });
                        textNoData.setVisibility(View.GONE);
                        teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
                    } else
                        textNoData.setVisibility(View.VISIBLE);
                } else {
                    // A failed query shows the no-data text and, while attached to an activity, a
                    // generic error alert.
                    textNoData.setVisibility(View.VISIBLE);
                    if (getActivity() != null) {
                        Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alert.show();
                    }
                }
            }
        });
    }

    /**
     * Must run before getRooms, because the query callback calls notifyDataSetChanged on the
     * adapter created here.
     */
    private void initRecyclerView() {
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * The argument must be a Bundle, or the cast throws ClassCastException. onViewCreated reads a
     * serializable room list from it under "bundle_key_rooms".
     */
    public static DialogRoomsListingAddAnouncement newInstance(Object object) {
        DialogRoomsListingAddAnouncement mListingDialog = new DialogRoomsListingAddAnouncement();
        Bundle bundle = (Bundle) object;
        mListingDialog.setArguments(bundle);
        return mListingDialog;
    }


    /**
     * Method to set adapter
     */

    private void setAdapter() {
        // The adapter receives both the display list and the preselected rooms.
        teachersListingForAddAnouncementAdapter = new SelectedRoomsListingForAddAnouncementAdapter(getActivity(), mDisplayStudentsList, teachersListBundle);
        rvCategoryList.setAdapter(teachersListingForAddAnouncementAdapter);
        teachersListingForAddAnouncementAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int position) {
                selectedRoom = room;
                // Here the "All Rooms" row is recognised by its name, while getRooms and onClick
                // recognise it by id "-1". Its map entry is toggled together with its selected
                // state.
                if (room.getRoomName().equals("All Rooms")) {
                    room.setSelected(!room.isSelected());
                    mDisplayStudentsList.set(position, room);
                    if (mSelectedStudentsMap.containsKey(room.getRoomId())) {
                        mSelectedStudentsMap.remove(room.getRoomId());
                    } else mSelectedStudentsMap.put(room.getRoomId(), room);
                    // Toggling "All Rooms" unticks every other row from index 1 on. Each of those
                    // rooms is also removed from the selection map.
                    if (mDisplayStudentsList.size() > 0)
                        for (int i = 1; i < mDisplayStudentsList.size(); i++) {
                            Room mRoom = mDisplayStudentsList.get(i);
                            mSelectedStudentsMap.remove(mRoom.getRoomId());
                            mRoom.setSelected(false);
                            mDisplayStudentsList.set(i, mRoom);
                        }
                    teachersListingForAddAnouncementAdapter.notifyDataSetChanged();
                } else {
                    // Tapping any other row unticks the "All Rooms" row at index 0, when present
                    // for admin roles.
                    Room firstItem = mDisplayStudentsList.get(0);

                    if ("-1".equals(firstItem.getRoomId())) {
                        firstItem.setSelected(false);
                        mDisplayStudentsList.set(0, firstItem);
                        teachersListingForAddAnouncementAdapter.notifyItemChanged(0, firstItem);
                    }

                    // Passing the room as payload to notifyItemChanged redraws only the tapped
                    // row. A ticked room is then put in the map, and an unticked one is dropped
                    // from it.
                    room.setSelected(!room.isSelected());
                    mDisplayStudentsList.set(position, room);
                    teachersListingForAddAnouncementAdapter.notifyItemChanged(position, room);
                    if (!room.isSelected()) {
                        mSelectedStudentsMap.remove(room.getRoomId());
                    } else {
                        room.setSelected(true);
                        mSelectedStudentsMap.put(room.getRoomId(), room);
                    }
                }
            }
        });
    }

    /**
     * Method to display alert
     *
     * @param message Message to be displayed
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), message);
            alert.show();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for LoadingUtils, so the host has to be an activity. It
        // must also implement OnFragmentInteraction, or attaching throws.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @OnClick({R.id.txt_done})
    void onClick(View view) {

        switch (view.getId()) {
            case R.id.txt_done:
                // Worked example: with rows [All Rooms ticked, A, B], all three rows are returned,
                // "All Rooms" included. With "All Rooms" unticked and only A ticked, just [A] is
                // returned.
                ArrayList<Room> roomsList = new ArrayList<>();
                Room room = new Room();
                room.setRoomId("-1");
                // The probe carries only id "-1", so this check depends on Room.equals matching it
                // against the "All Rooms" row. When nothing matches, only ticked rows are
                // collected.
                if (mDisplayStudentsList.contains(room)) {
                    // Index 0 is read as the "All Rooms" row, which sorting keeps first.
                    boolean allRoomsSelected = mDisplayStudentsList.get(0).isSelected();
                    if (allRoomsSelected) {
                        for (Room room1 : mDisplayStudentsList) {
                            roomsList.add(room1);
                        }
                    } else {
                        for (Room room1 : mDisplayStudentsList) {
                            if (room1.isSelected()) {
                                roomsList.add(room1);
                            }
                        }
                    }
                } else {
                    for (Room room1 : mDisplayStudentsList) {
                        if (room1.isSelected()) {
                            roomsList.add(room1);
                        }
                    }
                }
                // When the last tap was on "All Rooms", the host's flag is flipped; otherwise it
                // is cleared. getRooms reads it the next time the dialog opens. The host must be a
                // HomeActivity for these casts.
                if (selectedRoom != null && selectedRoom.getRoomId().equals("-1")) {
                    boolean value = ((HomeActivity) getActivity()).isAllRoomSelected();
                    ((HomeActivity) getActivity()).setAllRoomSelected(!value);
                } else {
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                }
                // Without a registered listener the dialog stays open and the selection is not
                // delivered.
                if (onDoneClickListenerTeachersListing != null) {
                    onDoneClickListenerTeachersListing.onDoneClick(roomsList);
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
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rooms_listing_add_anouncement, viewGroup, false);
        // Removing the title has to happen before the dialog's content is set, so it is requested
        // while the view is inflated.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Binding comes first because initRecyclerView and getRooms use the bound views.
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        bundle = getArguments();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        if (getArguments() != null) {
            // Replaces the empty default with the rooms picked earlier, which getRooms matches
            // against loaded rooms by id.
            teachersListBundle = (ArrayList<Room>) getArguments().getSerializable("bundle_key_rooms");
        }
        initRecyclerView();
        getRooms();


    }

    /**
     * Must be called before Done is tapped; onClick delivers and dismisses only when a listener is
     * set.
     */
    public void setOnDoneClickListenerTeachersListing(OnDoneClickListenerRoomsListing<ArrayList<Room>> clickListener) {
        this.onDoneClickListenerTeachersListing = clickListener;
    }
}
