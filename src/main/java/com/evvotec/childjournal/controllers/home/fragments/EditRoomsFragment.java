/*
 * Adds a new room or edits and deletes an existing one for the logged-in user's daycare, working
 * on the Firestore "room" and "teacher" collections. A Room passed in the arguments puts the
 * screen in edit mode; without one it adds. Saving first checks the typed name against the
 * daycare's other rooms, which are loaded when the view is created. Adding then collects the admin
 * teachers, writes the room, and visits those teachers one at a time to put the new room id into
 * each teacher's room_number map. Deleting visits the room's stored teacher map the same way,
 * taking the id out of each teacher, and removes the room document last; add and delete both end
 * by reporting the change to a center counter service and popping the back stack when the dialog
 * is confirmed.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseFragment;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Each asynchronous chain below is driven by Firestore callbacks, and each step starts the next
 * one from its success listener, so only one request of a chain is in flight at a time. The
 * loading indicator is shown at the start of a chain and hidden at its end or on a failure.
 */
public class EditRoomsFragment extends BaseFragment {
    public static final String TAG = EditRoomsFragment.class.getSimpleName();
    @BindView(R.id.room_name)
    CustomInputLayout edtRoomName;
    @BindView(R.id.room_ratio)
    CustomInputLayout edtRoomRatio;
    @BindView(R.id.btn_save_room)
    Button btnSaveProfile;
    @BindView(R.id.btn_delete_room)
    Button btnDeleteRoom;
    /**
     * Created in onAttach, so it exists before onViewCreated starts the first query that shows it.
     */
    private LoadingUtils mLoadingUtils;
    private Unbinder unbinder;
    /**
     * Null means add mode. Otherwise it holds the room read from the arguments, and its id is the
     * target of the update and delete calls.
     */
    private Room room = null;
    private String mUserId;
    private UserServices userServices;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Rooms of the same daycare used for the duplicate-name check. In edit mode it leaves out any
     * room whose name matches the edited room's name.
     */
    private ArrayList<Room> mRoomsList = new ArrayList<>();
    /**
     * Ids of active admin teachers, set in getAdminsList just before addRoom runs. It is written
     * into the new room's "teacher" field and supplies the keys for the add cursor.
     */
    private HashMap<String, Boolean> teachetIdsHashMap;
    /**
     * Teacher map read from the stored room document at delete time; its keys feed the delete
     * cursor.
     */
    private HashMap<String, Boolean> teacherMapIdDeleteRoom;
    /**
     * Cursor over the admin teacher ids. Each call to addRoomIdIterable advances it by one, so it
     * is built once per add and must not be rebuilt mid-chain.
     */
    private IterableList<Object> iterableListAddRoomId;
    /**
     * Cursor over the room's teacher ids, advanced one step by each call to deleteRoomIterable.
     */
    private IterableList<Object> iterableListteacherMapIdDeleteRoom;
    UserSession userSession;

    /**
     * The bundle may carry a Room under "bundle_key_room", which switches the screen to edit mode;
     * a null bundle or no entry gives add mode.
     */
    public static EditRoomsFragment newInstance(Bundle bundle) {
        EditRoomsFragment fragment = new EditRoomsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_edit_room, container, false);
        // Keeps the unbinder so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userServices = new UserServicesImpl();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Arguments are read before the action bar and the fields are set up, because both depend
        // on whether room is null.
        Bundle bundle = getArguments();
        if (bundle != null) {
            room = (Room) bundle.getSerializable("bundle_key_room");
        }
        // Starts the room fetch before the fields are filled. The name check in validations only
        // sees the rooms once this query has returned.
        getRooms();
        initActionBar();
        initCustomView();
        updateUI();
    }

    /**
     * Sets the title, the icons and the left and right action bar buttons from two things: whether
     * this screen sits on a back stack and whether a room is being edited.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back stack entry the left button pops back and the right button
            // asks to delete. The delete icon is only passed in edit mode.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (room != null) {
                    Utils.actionbarImplement(getActivity(), "Update Room", 0, "", R.drawable.back, "", R.drawable.ic_delete_white);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Room", 0, "", R.drawable.back, "", 0);
                }
                // The right button stays enabled even in add mode, but its confirmation does
                // nothing there because onOk returns while room is null.
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //delete
                        showConfirmationDialog();
                    }
                });
            } else {
                // At the root of the back stack the left button opens the navigation drawer
                // instead of going back, and deletion is not offered.
                if (room != null) {
                    Utils.actionbarImplement(getActivity(), "Update Room", 0, "", R.drawable.toggle, "", 0);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Room", 0, "", R.drawable.toggle, "", 0);
                }
                // Disabling the shared right button here keeps a listener set by an earlier screen
                // from firing.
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

    /**
     * Sets the labels and hints. The ratio field takes numbers only, and its hint marks it as
     * optional.
     */
    private void initCustomView() {
        edtRoomName.setLable(getString(R.string.room_name));
        edtRoomName.setInputHint(getString(R.string.room_name));
        edtRoomRatio.setLable(getString(R.string.room_ratio));
        edtRoomRatio.setInputHint(getString(R.string.room_ratio_optional));
        edtRoomRatio.setInputTypeNumberForInputField();
    }

    /**
     * In edit mode it fills both fields from the room and uses an empty string when a value is
     * null, so stale text is not left in the inputs. In add mode it hides the delete button.
     */
    private void updateUI() {
        if (room != null) {
            btnSaveProfile.setText(getString(R.string.update));
            if (room.getRoomName() != null) {
                edtRoomName.setData(room.getRoomName());
            }else{
                edtRoomName.setData("");
            }
            if (room.getmRoomRatio() != null) {
               edtRoomRatio.setData(room.getmRoomRatio());
            }else{
                edtRoomRatio.setData("");
            }
        } else {
            btnDeleteRoom.setVisibility(View.GONE);
        }
    }

    /**
     * Both buttons are bound here, but only the save id has a case. A tap on the delete button
     * falls into the default branch, so deletion starts only from the action-bar right button.
     */
    @OnClick({R.id.btn_save_room, R.id.btn_delete_room})
    void home(View v) {
        switch (v.getId()) {
            case R.id.btn_save_room:
                validations();
                break;

            default:
                break;
        }
    }

    /**
     * An empty name sets an error and stops. Otherwise the name is compared to every loaded room
     * without regard to case; for example "RED" matches a stored "Red", so the error is set and
     * nothing is saved. A name that passes goes to updateRoom in edit mode, or to getAdminsList to
     * start an add.
     */
    private void validations() {
        if (edtRoomName.getInputText().isEmpty()) {
            edtRoomName.setError("Please Enter Room Name");
        } else {
            // If the rooms query has not returned yet, the list is empty and no clash can be
            // found.
            if (mRoomsList.size() > 0) {
                for (int i = 0; i < mRoomsList.size(); i++) {
                    if (edtRoomName.getInputText().equalsIgnoreCase(mRoomsList.get(i).getRoomName())) {
                        edtRoomName.setError("Room Name Already Exists");
                        return;
                    }
                }
            }
            // The room field alone picks update or add.
            if (room != null) {
                updateRoom();
            } else {
                getAdminsList();

            }


        }
    }

    /**
     * Loads every room whose daycare_code matches the logged-in user's and keeps them in
     * mRoomsList for the name check in validations.
     */
    private void getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room")
                .whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // The list is cleared before it is filled, so a repeated fetch does
                            // not leave duplicates.
                            mRoomsList.clear();

                            if (task.getResult() == null) return;

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            List<DocumentSnapshot> snapshots = task.getResult().getDocuments();
                            for (DocumentSnapshot snap : snapshots) {
                                Room room1 = new Room(snap.getData());
                                // Skips the room whose name equals the edited room's name,
                                // ignoring case, so keeping the current name on update does not
                                // count as a clash. For example, editing "Blue" leaves out a
                                // stored "blue".
                                if (room != null && room.getRoomName() != null && room.getRoomName().equalsIgnoreCase(room1.getRoomName())) {
                                    // the room being edited is not a name clash
                                } else {
                                    mRoomsList.add(room1);
                                }
                            }
                        } else {
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A failure whose Firestore code value is 7 shows the permission-denied dialog;
                // any other failure shows the exception message. Every failure listener below
                // splits the same way.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Creates the room document under an id made on the client, with the typed name and ratio, a
     * created date, the daycare code and, when there are any, the admin teacher ids. On success it
     * starts the per-teacher chain.
     */
    private void addRoom() {
        // document() with no path generates the id locally, so it is known before the write and
        // can be stored inside the document itself.
        DocumentReference db = FirebaseFirestore.getInstance().collection("room").document();
        final String roomId = db.getId();
        if (roomId == null && getActivity() != null) {
            Alert a = new Alert(getActivity(), getString(R.string.something_went_wrong));
            a.show();
            return;
        }
        String created_date = Utils.getRoomCreatedDateTime();
        Map<String, Object> userData = new HashMap<>();
        // The room stores its own id in room_id, the same value as the document id.
        userData.put("room_id", roomId);
        userData.put("added_from", "Android");

        userData.put("room_name", edtRoomName.getInputText());
        userData.put("room_ratio", edtRoomRatio.getInputText());
        userData.put("created_date", created_date);
        userData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        // The teacher field is only written when at least one admin was found; with no admins the
        // room has no teacher field.
        if(teachetIdsHashMap!=null&&teachetIdsHashMap.size()>0){
            userData.put("teacher",teachetIdsHashMap);
        }


        db
                .set(userData)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // Builds the cursor from the admin ids only after the room write has
                        // succeeded. If the map is empty the cursor is empty, and the next call
                        // goes straight to the completion dialog.
                        iterableListAddRoomId = new IterableList<Object>(Arrays.asList((teachetIdsHashMap.keySet()).toArray()));
                        addRoomIdIterable(teachetIdsHashMap, roomId);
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

    /**
     * Removes the room document. It runs only after the delete cursor is exhausted, so each
     * teacher's room_number has already been updated.
     */
    private void deleteRoom() {
        FirebaseFirestore.getInstance().collection("room")
                .document(room.getRoomId())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingUtils.hide();
                        // Reports the removal to the center counter service before the success
                        // dialog is shown.
                        updateCenterCount("delete");
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Child Journal");
                        builder.setMessage(getActivity().getString(R.string.room_deleted_successfully));
                        // Confirming the dialog pops this screen from the back stack.
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        builder.create();
                        builder.show();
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

    /**
     * Asks for confirmation. On yes, a room whose student map holds any entries cannot be deleted
     * and a message is shown. An empty or missing student map starts the teacher cleanup and then
     * the delete.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_room),
                    getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {

                @Override
                public void onOk() {
                    if (room == null) {
                        return;
                    }
                    // The student check uses the Room held since the screen opened, not a fresh
                    // read of the document.
                    if (room.getStudentIdMap() != null && room.getStudentIdMap().size() > 0) {
                        showCannotDeleteDialog(getActivity().getString(R.string.error_there_are_students_in_this_room_please_shift_them_in_another_room_first));
                    } else {
                        getRoomDataRemove();
                    }


                }

                @Override
                public void onCancel() {

                }
            });
            alert.show();
        }

    }

    /**
     * Shows a single-message alert, but only while the fragment is attached to an activity.
     */
    private void showCannotDeleteDialog(String message) {
        if (getActivity() != null) {
            Alert a = new Alert(getActivity(), message);
            a.show();
        }
    }

    /**
     * Overwrites room_name, room_ratio and added_from on the existing document. The teacher map
     * and the teachers' room_number maps are left as they are.
     */
    private void updateRoom() {
        if (getActivity() == null) {
            return;
        }
        // Without a connection it shows an alert and sends nothing.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert a = new Alert(getActivity(), getString(R.string.interent_not_available));
            a.show();
            return;
        }

        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room")
                .document(room.getRoomId())
                .update("room_name", edtRoomName.getInputText(),
                        "room_ratio", edtRoomRatio.getInputText(),
                        "added_from", "Android")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // If the fragment has been detached by the time the write returns, the
                        // dialog is skipped. The indicator is then not hidden, because that call
                        // comes after the check.
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingUtils.hide();
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Child Journal");
                        builder.setMessage(getActivity().getString(R.string.room_updated));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });
                        builder.create();
                        builder.show();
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


    /**
     * One step of the add chain. It reads the teacher document, adds roomId to its room_number map
     * and hands the map to addRoomIdTeachers, which writes it back and moves the chain on.
     */
    private void getTeacherData(String teacherId, String roomId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("teacher").document(teacherId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {


                        if (getActivity() == null) {
                            return;
                        }
                        // A failed or empty read, or a fragment that is no longer valid, hides the
                        // indicator and ends the chain, so the teachers still in the cursor are
                        // not visited.
                        if (!task.isSuccessful() || task.getResult() == null || !isFragmentValid()) {
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            return;
                        }

                        DocumentSnapshot dataSnapshot = task.getResult();
                        // Only an existing teacher document moves the chain on. If the document is
                        // missing, no further step is called and the completion dialog is not
                        // reached.
                        if (dataSnapshot.exists()) {
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                            User existingTeacher = new User(dataSnapshot.getData());
                            HashMap<String, Boolean> tpHashMap = new HashMap<>();
                            // If room_number is missing, or its cast throws, the fresh empty map
                            // is kept, so the teacher ends up with only the new room.
                            if (dataSnapshot.contains("room_number")) {
                                try {
                                    tpHashMap = (HashMap<String, Boolean>) dataSnapshot.get("room_number");

                                } catch (Exception e) {
                                }
                                try {
                                    existingTeacher.setRoomIdMap(tpHashMap);

                                } catch (Exception e) {
                                }
                            }

                            // For example, a teacher with {r1:true} gets {r1:true, r2:true} when
                            // room r2 is added.
                            tpHashMap.put(roomId, true);// add the new room to the teacher's rooms

                            addRoomIdTeachers(tpHashMap, teacherId, roomId);// save the teacher's updated rooms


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

    /**
     * Writes the whole room_number map back to the teacher. Only after it succeeds does the chain
     * go on to the next teacher id.
     */
    private void addRoomIdTeachers(HashMap<String, Boolean> teacherIdsHashMap, String teacherId, final String roomId) {
        FirebaseFirestore fb_d_teacher = FirebaseFirestore.getInstance();
        fb_d_teacher.collection("teacher").document(teacherId)
                .update("room_number", teacherIdsHashMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Passes the admin map held in the field, not the parameter. The next step
                        // uses the map only for its log line.
                        addRoomIdIterable(teachetIdsHashMap, roomId);
                        if (getActivity() == null) {
                            return;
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

    /**
     * Moves the add chain one step. While ids remain, it takes the next one and fetches that
     * teacher; when none remain, it hides the indicator, reports the addition to the counter and
     * shows the success dialog. For example, with admins A and B it runs: fetch A, update A, fetch
     * B, update B, then the dialog.
     */
    private void addRoomIdIterable(HashMap<String, Boolean> teacherIdsHashMap, String roomId) {

        if (iterableListAddRoomId.hasNext()) {
            final Object key = iterableListAddRoomId.next();
            java.lang.System.out.println("Key = " + key + ", Value = " + teacherIdsHashMap.get(key));
            // The key is turned into a String by concatenation to form the teacher document id.
            getTeacherData(key + "", roomId);
        } else {
            // The cursor is exhausted, so every admin teacher has been updated.
            mLoadingUtils.hide();
            if (getActivity() == null) {
                return;
            }
            // Reports the addition to the center counter service once per successful add.
            updateCenterCount("add");
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.room_added));
            // Confirming the dialog leaves the screen.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            builder.create();
            builder.show();
        }
    }

    /**
     * First step of an add. It loads the active teachers of the daycare and keeps the ids of those
     * with admin access set to "yes", then calls addRoom.
     */
    private void getAdminsList() {
        if (getActivity() == null) {
            return;
        }
        // With no connection it returns at once, and the loading indicator is never shown.
        if(InternetUtils.internetNotAvailable(getActivity())){
            return;
        }
        mLoadingUtils.show();
        // Both filters must match: login_status "Active" and the user's daycare code.
        Query query = FirebaseFirestore.getInstance().collection("teacher")
                .whereEqualTo("login_status", "Active")
                .whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode());
        if(query==null){
            return;
        }
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // On a failed read nothing is written and the add stops here.
                        if (!task.isSuccessful() || task.getResult() == null || !isFragmentValid()) {
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            return;
                        }
                        userSession.getLoggedUserData().getStudentIdMap();

                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                        ArrayList<User> teachersList = new ArrayList<>();
                        // The map is replaced on each attempt, so admins from an earlier try are
                        // not carried over.
                        teachetIdsHashMap = new HashMap<>();

                        List<DocumentSnapshot> snapshots = task.getResult().getDocuments();
                        for (DocumentSnapshot snap : snapshots) {
                            User teacher = new User(snap.getData());
                            teachersList.add(teacher);
                            // Only the exact string "yes" counts; a null or any other value leaves
                            // the teacher out.
                            if(teacher.getAdminAccess()!=null&&teacher.getAdminAccess().equals("yes")){
                                teachetIdsHashMap.put(teacher.getUserId(),true);
                            }
                        }
                        // addRoom is called even when no admin matched, and the room is then
                        // written without a teacher map.
                        addRoom();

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

    /**
     * Deletion follows the same sequential pattern. Every teacher in the stored room's teacher map
     * first has the room id removed from room_number. Only when the cursor is empty is the room
     * document itself deleted. A teacher whose document does not exist is skipped. If a teacher
     * fails to load or fails to update, the chain stops here and the room document is kept.
     */
    private void deleteRoomIterable() {
        if (iterableListteacherMapIdDeleteRoom.hasNext()) {
            final Object key = iterableListteacherMapIdDeleteRoom.next();
            java.lang.System.out.println("Key = " + key + ", Value = " + teacherMapIdDeleteRoom.get(key));
            // Fetches the teacher; the success path of updateRoomIdTeachersDelete calls back here
            // for the next key.
            getTeacherDataDeleteRoom(key + "");
        } else {
            // The cursor is exhausted, so the room document itself can go.
            deleteRoom();
        }
    }

    /**
     * First step of a delete. It checks the connection, reads the current room document and builds
     * the delete cursor from its "teacher" map before the chain starts.
     */
    private void getRoomDataRemove() {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert a = new Alert(getActivity(), getString(R.string.interent_not_available));
            a.show();
            return;
        }
        mLoadingUtils.show();
        // The teacher list comes from a fresh read of the stored document, not from the Room
        // passed in.
        FirebaseFirestore.getInstance().collection("room").document(room.getRoomId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {


                        if (getActivity() == null) {
                            return;
                        }
                        if (!task.isSuccessful() || task.getResult() == null || !isFragmentValid()) {
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            return;
                        }

                        DocumentSnapshot dataSnapshot = task.getResult();
                        if (dataSnapshot.exists()) {
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                            Room newRoom = new Room(dataSnapshot.getData());
                            HashMap<String, Boolean> tpHashMap = new HashMap<>();
                            // A room without a teacher field keeps the fresh empty map, which
                            // gives an empty cursor, so deleteRoomIterable goes straight to
                            // deleteRoom.
                            if (dataSnapshot.contains("teacher")) {
                                try {
                                    tpHashMap = (HashMap<String, Boolean>) dataSnapshot.get("teacher");

                                } catch (Exception e) {
                                }
                            }
                            // The map is kept in a field so deleteRoomIterable can log each
                            // teacher's value as it goes.
                            teacherMapIdDeleteRoom = tpHashMap;
                            iterableListteacherMapIdDeleteRoom = new IterableList<Object>(Arrays.asList((teacherMapIdDeleteRoom.keySet()).toArray()));
                            deleteRoomIterable();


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


    /**
     * One step of the delete chain. It reads the teacher, takes this room's id out of its
     * room_number map and writes the map back.
     */
    private void getTeacherDataDeleteRoom(String teacherId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("teacher").document(teacherId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {


                        if (getActivity() == null) {
                            return;
                        }
                        if (!task.isSuccessful() || task.getResult() == null || !isFragmentValid()) {
                            if (getActivity() != null)
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            return;
                        }

                        DocumentSnapshot dataSnapshot = task.getResult();
                        // A missing teacher document goes straight to the next key, so one removed
                        // teacher does not stop the room from being deleted.
                        if (dataSnapshot.exists()) {
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                            User existingTeacher = new User(dataSnapshot.getData());
                            HashMap<String, Boolean> tpHashMap = new HashMap<>();
                            if (dataSnapshot.contains("room_number")) {
                                try {
                                    tpHashMap = (HashMap<String, Boolean>) dataSnapshot.get("room_number");

                                } catch (Exception e) {
                                }
                                try {
                                    existingTeacher.setRoomIdMap(tpHashMap);

                                } catch (Exception e) {
                                }
                            }
                            // A map that is null or empty is left as it is and still written back.
                            if (tpHashMap != null) {
                                if (tpHashMap.size() > 0) {
                                    // For example, {r1:true, r2:true} becomes {r1:true} when r2 is
                                    // deleted; if the room id is not in the map, nothing changes.
                                    tpHashMap.remove(room.getRoomId());

                                }
                            }
                            updateRoomIdTeachersDelete(tpHashMap, teacherId);
                        } else {
                            deleteRoomIterable();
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

    /**
     * Saves the reduced room_number map for one teacher. On success it goes on to the next
     * teacher, or to the room delete once none are left.
     */
    private void updateRoomIdTeachersDelete(HashMap<String, Boolean> teacherIdsHashMap, String teacherId) {
        FirebaseFirestore fb_d_teacher = FirebaseFirestore.getInstance();
        fb_d_teacher.collection("teacher").document(teacherId)
                .update("room_number", teacherIdsHashMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteRoomIterable();
                        if (getActivity() == null) {
                            return;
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

    /**
     * Sends the daycare code, the daycare id, the collection name "room" and the action ("add" or
     * "delete") to the counter service with an Authorization header. The result is only logged and
     * does not change what the user sees.
     */
    private void updateCenterCount(String action) {

        Map<String, String> data = new HashMap<>();
        data.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        data.put("daycare_id", userSession.getLoggedUserData().getDaycare_id());
        data.put("collection", "room");
        data.put("action", action);
        Log.e("RESPONSE", "DATA : " + data.toString());


        HashMap<String, String> authHeader = new HashMap<>();
        // The header value comes from a string resource.
        authHeader.put("Authorization", getString(R.string.authorization));
        userServices.updateCenterCounter(new ResponseCallBackHandler() {
                                             @Override
                                             public void returnResponse(ResponseHandler responseHandler) {
                                                 String message = responseHandler.getMessage();
                                                 Log.e("RESPONSE", message);
                                                 // The message is logged whether or not the call ran;
                                                 // a call that did run logs it a second time.
                                                 if (responseHandler.isExecuted()) {
                                                     Log.e("RESPONSE", message);
                                                 }
                                             }


                                         }, authHeader,
                data);
    }
}
