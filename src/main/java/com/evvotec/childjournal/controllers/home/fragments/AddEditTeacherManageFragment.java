/*
 * Creates, edits and removes a staff member of the logged-in user's daycare, keeping the Firestore
 * teacher, Users and room documents in step and using Firebase Auth for new accounts. A serialized
 * User in the arguments puts the form in update mode; without one the form adds a new account. The
 * daycare's rooms fill a spinner, where a synthetic All Rooms entry stands for every room when
 * admin or owner access is on or when the teacher holds zero or several rooms. Each save is a
 * chain of asynchronous Firestore and service calls, and each step starts from the previous step's
 * success callback. Multi-room steps walk room ids through IterableList cursors kept in fields,
 * and the chains read shared fields such as selectedRoom, selectedRoomBundle, allRoomsIdsHashMap,
 * teacherCode and fourDigitNumber at the moment each step runs.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthCredential;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.EmailAuthProvider;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Form state lives in fields rather than being passed along, because each Firestore callback hands
 * off to the next step by calling another method. Starting a second save while a chain is still
 * running replaces the cursor fields that chain reads.
 */
public class AddEditTeacherManageFragment extends Fragment {

    @BindView(R.id.first_name)
    CustomInputLayout edtFirstName;
    @BindView(R.id.last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.email)
    CustomInputLayout edtEmail;
    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;
    @BindView(R.id.btn_save_teacher)
    Button btnSaveProfile;
    @BindView(R.id.switch_admin_access)
    Switch mSwitchAdminAccess;
    @BindView(R.id.switch_owner_access)
    Switch mSwitchOwnwerAccess;
    @BindView(R.id.checkCode)
    CustomInputLayout checkCode;
    @BindView(R.id.txt_default)
    TextView txtDefault;
    @BindView(R.id.txt_click_here)
    TextView txtClickHere;
    @BindView(R.id.txt_lable)
    TextView txtLable;
    /**
     * Both views belong to the host activity's layout. They are looked up in onViewCreated rather
     * than bound by ButterKnife, and showHideViewsFoSpnnerFunctionality and validations
     * dereference them, so the host activity must contain those ids.
     */
    LinearLayout llRoomsSpinner;
    RelativeLayout rrStaffRoom;
    /**
     * Only updateEmail sets this, and only after the auth email change succeeds. The update
     * completion paths read it and stay on this screen instead of popping the back stack while it
     * is true.
     */
    private boolean isEmailUpdated = false;
    public static final String TAG = AddEditTeacherManageFragment.class.getSimpleName();
    private LoadingUtils mLoadingUtils;
    /**
     * Null in add mode. In update mode it is the User read from the argument key
     * bundle_key_teacher, and its id, room map and access flags drive the action bar, the Save
     * button's visibility and the room preselection.
     */
    private User teacher = null;
    private SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    /**
     * Backing list of the spinner adapter. It is changed in place (cleared and refilled), so the
     * adapter keeps the same list and only needs notifyDataSetChanged. Index 0 may hold the
     * synthetic All Rooms entry with id -1.
     */
    private ArrayList<Room> mRoomsList = new ArrayList<>();
    private FirebaseAuth mAuth;
    private String mUserId;
    private AesCbc mAesCbc;
    private ManageSchoolServicesImpl manageSchoolServices;
    /**
     * Each cursor walks one list of room ids. The step for one id ends in a Firestore callback
     * that calls the matching *Iterable method, which either takes the next id or, once hasNext is
     * false, runs the chain's final step.
     */
    IterableList<Object> iterableListupdateRoomToAddTeacher;
    IterableList<Object> iterableListDeleteTeacher;
    IterableList<Object> iterableListUpdateTeacherForAllRooms;
    IterableList<Object> iterableListUpdateTeacherForRemoveRooms;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Maps each room id seen in the loaded list to true. getRooms and addAllRoomAtfirstPosition
     * add to it and nothing here removes from it. It becomes the teacher's whole room_number map,
     * and the cursor source, when All Rooms is chosen.
     */
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();
    private String teacher_check_code;
    private String teacher_pass;
    /**
     * The room currently picked in the spinner. It is also set directly when the All Rooms entry
     * is added or removed, and add and update read its name to choose between one room and every
     * room.
     */
    Room selectedRoom = null;
    /**
     * In update mode, the single room the teacher had when the rooms loaded. getTeacherData
     * compares it with selectedRoom to see whether the room changed. It stays null when the
     * teacher had zero rooms, several rooms or no room map.
     */
    Room selectedRoomBundle = null;
    UserSession userSession;
    private Unbinder unbinder;
    private boolean backepressCalled = false;
    private UserServices userServices;
    /**
     * Six-character alphanumeric staff code. It starts as a random candidate from onViewCreated
     * and is replaced by teacherverifyTeacherCode with one that no teacher in this daycare holds.
     * addTeacher writes whatever value the field has at save time.
     */
    String teacherCode = "";
    /**
     * Four-digit check code, handled like teacherCode but by teacherverifyTeacherCheckCode. It is
     * written as teacher_check_code and sent in the signup email.
     */
    String fourDigitNumber = "";

    /**
     * Save runs the form checks and then the add or update chain. Tapping the staff-room text
     * hides that row and shows the room spinner, which validations requires to be visible.
     */
    @OnClick({R.id.btn_save_teacher, R.id.txt_staff_room})
    void home(View view) {
        switch (view.getId()) {
            case R.id.btn_save_teacher:
                validations();
                break;
            case R.id.txt_staff_room:
                showHideViewsFoSpnnerFunctionality(false, true);
                break;
        }
    }

    public AddEditTeacherManageFragment() {
        // Required empty public constructor
    }


    /**
     * The given bundle becomes the arguments as it is. Any non-null bundle reveals the check code
     * field, and a User under bundle_key_teacher puts the form in update mode.
     */
    public static AddEditTeacherManageFragment newInstance(Bundle bundle) {
        AddEditTeacherManageFragment fragment = new AddEditTeacherManageFragment();
        Bundle args = bundle;
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so this fragment must be attached to an activity. The
        // loader is created here so that it exists before any query started in onViewCreated shows
        // it.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @SuppressLint("DefaultLocale")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit_teacher_manage, container, false);
        // The Unbinder is kept so that onDestroyView can clear the bound views when the view
        // hierarchy is destroyed while the fragment lives on.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userServices = new UserServicesImpl();
        if (getActivity() != null) {
            rrStaffRoom = getActivity().findViewById(R.id.rr_staff_room);
            llRoomsSpinner = getActivity().findViewById(R.id.ll__rooms_spinner);
        }

        mAesCbc = new AesCbc();
        manageSchoolServices = new ManageSchoolServicesImpl();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // mUserId and the daycare code used by every query come from the session's logged-in user,
        // so a session with user data must exist before this screen opens.
        mUserId = userSession.getLoggedUserData().getUserId();

        mAuth = FirebaseAuth.getInstance();
        // The check code is generated rather than typed, so its field stays read-only.
        checkCode.setEnabled(false);
        showOwnerAccessOrNot();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Random candidates are made first so the fields are never empty. Two background queries
        // then replace them with values unused in this daycare. For example, a candidate code
        // already stored on another teacher makes the query retry with a new random code.
        teacherCode = Utils.getAlphaNumericString(6);
        fourDigitNumber = String.valueOf(Utils.generateRandomDigits(4));
        teacherverifyTeacherCode(teacherCode, userSession.getLoggedUserData().getDaycareCode());
        teacherverifyTeacherCheckCode(fourDigitNumber, userSession.getLoggedUserData().getDaycareCode());
        // Any bundle reveals the check code field; teacher is filled only when the bundle holds a
        // User under that key.
        Bundle bundle = getArguments();
        if (bundle != null) {
            checkCode.setVisibility(View.VISIBLE);
            teacher = (User) bundle.getSerializable("bundle_key_teacher");
        }
        // The order matters. initActionBar and the getRooms callback read teacher. The getRooms
        // callback needs the adapter that initRoomsSpinner creates right after starting the query.
        // updateUI checks the switches before their listeners are attached, so those programmatic
        // checks do not rearrange the spinner.
        setSpan();
        initActionBar();
        initCustomView();
        initRoomsSpinner();
        updateUI();

        // Turning admin access on puts the teacher on every room. The spinner is shown, and the
        // All Rooms entry is removed first so it appears only once, then put at index 0, selected
        // and locked; the access help text is shown too. Turning it off keeps All Rooms only while
        // owner access is still on, and hides the spinner behind the staff-room row.
        mSwitchAdminAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showHideViewsFoSpnnerFunctionality(false, true);
                    removeAllRoomAtfirstPosition();
                    addAllRoomAtfirstPosition();
                    mSpinnerRooms.setSelection(0);
                    // Locking the spinner keeps the choice on All Rooms, so a save with admin
                    // access adds the teacher to every room.
                    mSpinnerRooms.setEnabled(false);
                    txtDefault.setVisibility(View.VISIBLE);
                    txtClickHere.setVisibility(View.VISIBLE);

                } else {
                    if (!mSwitchOwnwerAccess.isChecked()) {
                        removeAllRoomAtfirstPosition();
                        mSpinnerRooms.setSelection(0);
                    }

                    showHideViewsFoSpnnerFunctionality(true, false);
                    mSpinnerRooms.setEnabled(true);
                    txtDefault.setVisibility(View.GONE);
                    txtClickHere.setVisibility(View.GONE);

                }
                // Re-checked so that, if the logged-in user may not grant owner access, the owner
                // switch is hidden and unchecked again. Unchecking it runs the owner listener
                // below.
                showOwnerAccessOrNot();
            }
        });

        // Owner access also locks the spinner on All Rooms. Turning it off unlocks the spinner,
        // and drops All Rooms only if admin access is off too, because admin access alone still
        // needs that entry.
        mSwitchOwnwerAccess.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    removeAllRoomAtfirstPosition();
                    addAllRoomAtfirstPosition();
                    mSpinnerRooms.setSelection(0);
                    mSpinnerRooms.setEnabled(false);

                } else {

                    if (!mSwitchAdminAccess.isChecked()) {
                        removeAllRoomAtfirstPosition();
                        mSpinnerRooms.setSelection(0);
                    }
                    mSpinnerRooms.setEnabled(true);
                }
            }
        });
    }

    /**
     * The first flag shows the staff-room row and the second shows the room spinner container; the
     * callers pass opposite values. The container's visibility is what validations uses to decide
     * that a room was chosen.
     */
    private void showHideViewsFoSpnnerFunctionality(boolean isViewVisible, boolean isSpinnerVisible) {
        if (isViewVisible) {
            rrStaffRoom.setVisibility(View.VISIBLE);
        } else {
            rrStaffRoom.setVisibility(View.GONE);
        }

        if (isSpinnerVisible) {
            llRoomsSpinner.setVisibility(View.VISIBLE);
        } else {
            llRoomsSpinner.setVisibility(View.GONE);
        }
    }

    /**
     * Labels and hints come from string resources, except the check code field, which uses fixed
     * text.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.staff_first_name));
        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.staff_last_name));
        edtEmail.setLable(getString(R.string.email));
        edtEmail.setInputHint(getString(R.string.staff_email));
        checkCode.setLable("Check Code");
        checkCode.setInputHint("Check Code");
    }

    /**
     * The owner switch is shown only when the logged-in user's admin_owner_access is set and
     * differs, ignoring case, from Constants.no. Otherwise it is hidden and unchecked, and
     * addTeacher then writes the owner flag as Constants.no for the admins it creates.
     */
    private void showOwnerAccessOrNot() {
        if (userSession.getLoggedUserData().getAdminOwnerAccess() == null ||
                userSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(Constants.no)) {
            mSwitchOwnwerAccess.setVisibility(View.GONE);
            mSwitchOwnwerAccess.setChecked(false);
        } else { // this is yes
            mSwitchOwnwerAccess.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs only in update mode, where teacher is non-null. Editing oneself hides Save and shows
     * the explanatory label. For anyone else, when the logged-in user's owner access is null or
     * equals Constants.no, Save is hidden if the target's owner access is Constants.yes. For any
     * other value of the logged-in user's flag, the button keeps its current visibility.
     */
    private void hideUpateButtn() {
        if (teacher.getUserId().equals(userSession.getLoggedUserData().getUserId())) {
            btnSaveProfile.setVisibility(View.GONE);
            txtLable.setVisibility(View.VISIBLE);
        } else {
            if (userSession.getLoggedUserData().getAdminOwnerAccess() == null) {
                if (teacher.getAdminOwnerAccess() != null && teacher.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                    btnSaveProfile.setVisibility(View.GONE);
                } else {
                    btnSaveProfile.setVisibility(View.VISIBLE);
                }
            } else if (userSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase(Constants.no)) {
                if (teacher.getAdminOwnerAccess() != null && teacher.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                    btnSaveProfile.setVisibility(View.GONE);
                } else {
                    btnSaveProfile.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Fills the form only in update mode. Null names or email become empty text, a stored email or
     * check code locks its field, and the access switches are checked from the teacher's flags.
     */
    private void updateUI() {
        if (teacher != null) {
            btnSaveProfile.setText(getString(R.string.update));
            if (teacher.getFirstName() != null) {
                edtFirstName.setData(teacher.getFirstName());
            } else {
                edtFirstName.setData("");
            }
            if (teacher.getLastName() != null) {
                edtLastName.setData(teacher.getLastName());
            } else {
                edtLastName.setData("");
            }
            if (teacher.getUser_email() != null) {
                edtEmail.setData(teacher.getUser_email());
                edtEmail.setInputEnable(false);
            } else {
                edtEmail.setData("");
            }
            if (teacher.getTeacherCheckCode() != null) {
                checkCode.setData(teacher.getTeacherCheckCode());
                checkCode.setInputEnable(false);
            } else {
                checkCode.setData("");
            }
            if (teacher.getAdminAccess() != null &&
                    teacher.getAdminAccess().equalsIgnoreCase(Constants.yes)) {
                mSwitchAdminAccess.setChecked(true);
                txtDefault.setVisibility(View.VISIBLE);
                txtClickHere.setVisibility(View.VISIBLE);
            }

            if (teacher.getAdminOwnerAccess() != null &&
                    teacher.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                // The owner switch is made visible for a teacher who has owner access even when
                // showOwnerAccessOrNot hid it earlier for the logged-in user.
                mSwitchOwnwerAccess.setVisibility(View.VISIBLE);
                mSwitchOwnwerAccess.setChecked(true);
            }
            hideUpateButtn();
        }
    }

    /**
     * With more than one back-stack entry, the left button pops back and the right button opens
     * the remove dialog. The delete icon is drawn only for another person without owner access,
     * but the right button is enabled in every case of this branch. In add mode that dialog's onOk
     * returns at once because teacher is null. As the first entry, the left button opens the
     * navigation drawer and the right button is disabled.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (teacher != null) {
                    if (teacher.getUserId().equals(userSession.getLoggedUserData().getUserId()) || (teacher.getAdminOwnerAccess() != null && teacher.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes))) {
                        Utils.actionbarImplement(getActivity(), "Update Staff",
                                0, "", R.drawable.back, "", 0);
                    } else {
                        Utils.actionbarImplement(getActivity(), "Update Staff",
                                0, "", R.drawable.back, "", R.drawable.ic_delete_white);
                    }

                } else {
                    Utils.actionbarImplement(getActivity(), "Add Staff",
                            0, "", R.drawable.back, "", 0);
                }
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (getActivity() != null) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showConfirmationDialog();
                    }
                });
            } else {
                if (teacher != null) {
                    Utils.actionbarImplement(getActivity(), "Update Staff",
                            0, "", R.drawable.toggle, "", 0);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Staff",
                            0, "", R.drawable.toggle, "", 0);
                }
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout
                                .openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }

        }
    }

    /**
     * The checks run in order and stop at the first failure: a non-empty first name, an address
     * matching Patterns.EMAIL_ADDRESS, then a visible room spinner container. The last name may be
     * empty. Users may not update their own record, other teachers are re-read before they are
     * updated, and with no teacher a new account is created.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            String message = getActivity().getString(R.string.enter_first_name);
            edtFirstName.setError(message);
            return;
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getInputText()).matches()) {
            String message = getActivity().getString(R.string.enter_email);
            edtEmail.setError(message);
            return;
        } else if (llRoomsSpinner.getVisibility() != View.VISIBLE) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
            return;
        }
        if (teacher != null) {
            if (teacher.getUserId().equals(userSession.getLoggedUserData().getUserId())) {
                showCannotDeleteDialog(getActivity().getString(R.string.you_cannot_update_yourdself));
            } else {
                getTeacherData(teacher.getUserId());
            }

        } else {
            signupTeacher();
        }
    }

    /**
     * getRooms only starts the query here. Its callback runs later on the main thread, after the
     * adapter below has been set, which is why that callback can notify the adapter.
     */
    private void initRoomsSpinner() {
        getRooms();
        if (getActivity() == null) {
            return;
        }
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<Room>(getActivity(), mRoomsList);

        mSpinnerRooms.setAdapter(timeZoneSpinArrayAdapterCustom);

        mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long l) {

                // Fires for both user picks and programmatic setSelection calls, so selectedRoom
                // follows whatever the spinner shows.
                selectedRoom = (Room) parent.getItemAtPosition(position);
                AppLogger.Logger.error("timeZone", ">>");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });
    }

    private void showCannotDeleteDialog(String text) {
        if (getActivity() != null) {
            new Alert(getActivity(), text).show();
        }
    }

    /**
     * Loads the daycare's rooms and rebuilds mRoomsList and allRoomsIdsHashMap from them. If the
     * fragment's view is already gone, the result is dropped. With no rooms, the row and spinner
     * visibility and the selection stay as they were.
     */
    private void getRooms() {
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("room").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (getView() == null) {
                    return;
                }
                if (task.isSuccessful()) {

                    // The list is cleared before refilling so that repeated loads do not duplicate
                    // rooms. The id map is only added to, never cleared.
                    mRoomsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Room room = new Room(document.getData());
                        mRoomsList.add(room);
                        allRoomsIdsHashMap.put(room.getRoomId(), true);
                    }
                    if (mRoomsList.size() > 0) {
                        // A teacher who already has rooms sees the spinner at once. Otherwise the
                        // staff-room row is shown, and the spinner appears only after that row is
                        // tapped.
                        if (teacher != null && teacher.getRoomIdMap() != null && teacher.getRoomIdMap().size() > 0) { // in update case
                            showHideViewsFoSpnnerFunctionality(false, true);
                        } else {
                            showHideViewsFoSpnnerFunctionality(true, false);
                        }

                        if (teacher != null) {
                            // With exactly one stored room, that room is selected and remembered
                            // in selectedRoomBundle. With zero rooms, several rooms or a null map,
                            // All Rooms is inserted, selected and locked. For example, map
                            // {R2:true} with loaded rooms R1, R2 selects index 1, while map
                            // {R1:true, R2:true} selects All Rooms at index 0.
                            if (teacher.getRoomIdMap() != null && teacher.getRoomIdMap().size() == 1) {
                                Set<String> roomIdList = teacher.getRoomIdMap().keySet();
                                ArrayList<String> stockList = new ArrayList<String>(roomIdList);
                                for (int i = 0; i < mRoomsList.size(); i++) {
                                    Room room = mRoomsList.get(i);
                                    if (room.getRoomId().equalsIgnoreCase(stockList.get(0))) { // suppose this is in update case, so we need to set roon already selected.
                                        mSpinnerRooms.setSelection(i);
                                        selectedRoomBundle = room;
                                        selectedRoom = room;

                                    }
                                }
                            } else {
                                addAllRoomAtfirstPosition();
                                mSpinnerRooms.setEnabled(false);
                                mSpinnerRooms.setSelection(0);
                            }
                        }


                        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                    }
                } else {
                    // An unsuccessful query makes the spinner container INVISIBLE, which also
                    // fails the VISIBLE check in validations.
                    llRoomsSpinner.setVisibility(View.INVISIBLE);
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A Firestore error whose code value is 7 opens the shared permission-denied
                // dialog; any other failure shows its message. The failure listeners below handle
                // errors the same way.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    private void getAdminsList() {
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    userSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    List<User> teacherList = new ArrayList<>();
                    HashMap<String, Boolean> adminIdMap = new HashMap<>();
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        User user = new User(document.getData());
                        teacherList.add(user);
                        if (user.getAdminAccess() != null && user.getAdminAccess().equals("yes")) {
                            adminIdMap.put(user.getUserId(), true);
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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
     * Writes the new teacher document under the auth uid. It holds the form values, both codes,
     * the password encrypted by AesCbc, a pending status, Active login and role fields taken from
     * the switches. room_number holds every known room for All Rooms, otherwise the one selected
     * room.
     */
    private void addTeacher(String finalRendomPassword, FirebaseUser firebaseUser) {
        String teacherId = firebaseUser.getUid();
        DocumentReference reference = FirebaseFirestore.getInstance().collection("teacher").document(teacherId);
        if (teacherId == null) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            }
            return;
        }
        // The single chosen room as a {roomId: true} map, used as room_number when a real room is
        // picked.
        HashMap<String, Boolean> roomsBooleanIds = new HashMap<>();
        if (selectedRoom != null) {
            roomsBooleanIds.put(selectedRoom.getRoomId(), true);
        }

        String createDate = Utils.getRoomCreatedDateTime();
        Map<String, Object> teacherData = new HashMap<>();
        teacherData.put("first_name", edtFirstName.getInputText());
        teacherData.put("login_status", "Active");
        teacherData.put("added_from", "Android");
        teacherData.put("last_name", edtLastName.getInputText());
        teacherData.put("user_email", edtEmail.getInputText());
        teacherData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        teacherData.put(Constants.STATUS, Constants.PENDING);
        teacherData.put("teacher_code", teacherCode);
        teacherData.put("teacher_check_code", fourDigitNumber);
        // Only the encrypted password is stored; the plain one is passed through the callbacks so
        // that it can be emailed.
        teacherData.put("teacher_pass", mAesCbc.encrypt(finalRendomPassword));
        teacherData.put(Constants.USER_ID_FB, teacherId);
        teacherData.put(Constants.LAST_UPDATED_ROLE_FB, "admin");
        teacherData.put("created_date", createDate);
        // Admin access gives the role subadmin and sets admin_owner_access from the owner switch.
        // Without admin access the role is teacher and no owner field is written.
        if (mSwitchAdminAccess.isChecked()) {
            teacherData.put("admin_access", Constants.yes);
            teacherData.put("user_role", "subadmin");
            teacherData.put("admin_owner_access", mSwitchOwnwerAccess.isChecked() ? Constants.yes : Constants.no);
        } else {
            teacherData.put("admin_access", Constants.no);
            teacherData.put("user_role", "teacher");
        }
        if (selectedRoom.getRoomName().equalsIgnoreCase("All Rooms")) {
            teacherData.put("room_number", allRoomsIdsHashMap);
        } else {
            if (roomsBooleanIds.size() > 0) {
                teacherData.put("room_number", roomsBooleanIds);
            }
        }

        // A set without merge writes the whole document, replacing any existing document with this
        // id.
        Task<Void> task = reference.set(teacherData);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mLoadingUtils.hide();
                // The Users document write is started but not awaited. Its callbacks only hide the
                // loader, and the room updates below go on whatever its outcome.
                updateUsersCollection(teacherData, teacherId);

                HashMap<String, Boolean> teacherIdMap = new HashMap<>();
                teacherIdMap.put(teacherId, true);

                // For All Rooms, the teacher id is added to every room one at a time through the
                // cursor; a single room gets one write. Both paths end in
                // getDayCareInfoToAddTeacher, which sends the signup email.
                if (selectedRoom.getRoomName().equalsIgnoreCase("All Rooms")) {
                    iterableListupdateRoomToAddTeacher = new IterableList<>(Arrays.asList(allRoomsIdsHashMap.keySet().toArray()));
                    updateRoomToAddTeacherIterable(teacherIdMap, finalRendomPassword);

                } else {
                    updateRoomToAddTeacher(selectedRoom.getRoomId(), teacherIdMap, finalRendomPassword);
                }

            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Merge-writes the room's teacher field with {teacherId: true}, leaving the room's other
     * fields untouched. It then goes on to the signup email with the current check code.
     */
    private void updateRoomToAddTeacher(String roomId, HashMap<String, Boolean> teacherIdMap, String finalRendomPassword) {
        CollectionReference roomsRef = FirebaseFirestore.getInstance().collection("room");
        HashMap<String, Object> teacher = new HashMap<>();
        teacher.put("teacher", teacherIdMap);

        Task<Void> task = roomsRef.document(roomId).set(teacher, SetOptions.merge());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (getActivity() == null) {
                    return;
                }
                // call daycare info
                getDayCareInfoToAddTeacher(finalRendomPassword, fourDigitNumber);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Re-reads the teacher document so that the room maps are built from stored data rather than
     * from the copy in the arguments. It needs a connection; offline it only shows a message.
     */
    private void getTeacherData(String teacherId) {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher").document(teacherId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    DocumentSnapshot dataSnapshot = task.getResult();
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                        User teacher = new User(dataSnapshot.getData());
                        // studentIdMap here collects the rooms the teacher is leaving and is
                        // passed on as the removal map. roomIdMap becomes the teacher's new
                        // room_number.
                        HashMap<String, Boolean> studentIdMap = new HashMap<>();
                        HashMap<String, Boolean> roomIdMap = new HashMap<>();
                        if (teacher.getRoomIdMap() != null && teacher.getRoomIdMap().size() > 0) {
                            roomIdMap.putAll(teacher.getRoomIdMap());
                        }

                        // Case where the teacher had one room and a different entry is now
                        // selected. The old room moves to the removal map, and the new choice is
                        // added: either every room id or the one new room. Example: stored
                        // {A:true}, old A and new B give the removal map {A:true} and the room map
                        // {B:true}.
                        if (selectedRoomBundle != null && selectedRoom != null && !selectedRoomBundle.equals(selectedRoom)) {
                            for (Map.Entry<String, Boolean> entry : roomIdMap.entrySet()) {
                                System.out.println("Key = " + entry.getKey() +
                                        ", Value = " + entry.getValue());
                                String roomId = entry.getKey();
                                Boolean isRoomActive = entry.getValue();
                                if (selectedRoomBundle.getRoomId().equals(roomId)) {
                                    studentIdMap.put(roomId, isRoomActive);// add those room Ids
                                }
                            }
                            for (Map.Entry<String, Boolean> entry : studentIdMap.entrySet()) {
                                System.out.println(" removeKey = " + entry.getKey() +
                                        ", Value = " + entry.getValue());
                                roomIdMap.remove(entry.getKey());// remove those room ids
                            }
                            // put a new room id finally
                            if (selectedRoom.getRoomName().equalsIgnoreCase("All Rooms")) {
                                for (Map.Entry<String, Boolean> all_item : allRoomsIdsHashMap.entrySet()) {
                                    System.out.println("Key = " + all_item.getKey() +
                                            ", Value = " + all_item.getValue());
                                    roomIdMap.put(all_item.getKey(), true);
                                }
                            } else {
                                roomIdMap.put(selectedRoom.getRoomId(), true);
                            }
                        }

                        // Case with no single original room (so All Rooms was shown) and a real
                        // room now chosen. Every other room goes to the removal map and only the
                        // chosen room stays. Example: stored {A, B, C} with B chosen gives the
                        // removal map {A, C} and the room map {B:true}. In any other case the room
                        // map keeps its stored content and the removal map stays empty.
                        if (selectedRoomBundle == null && selectedRoom != null && !selectedRoom.getRoomName().equalsIgnoreCase("All Rooms")) {
                            // suppose old room = demo room, new room = math 2
                            for (Map.Entry<String, Boolean> entry : roomIdMap.entrySet()) {
                                System.out.println("Key = " + entry.getKey() +
                                        ", Value = " + entry.getValue());
                                String roomId = entry.getKey();
                                Boolean isRoomActive = entry.getValue();
                                if (!selectedRoom.getRoomId().equals(roomId)) {
                                    studentIdMap.put(roomId, isRoomActive); //  demo = true
                                }

                            }
                            for (Map.Entry<String, Boolean> entry : studentIdMap.entrySet()) {
                                System.out.println(" removeKey = " + entry.getKey() +
                                        ", Value = " + entry.getValue());
                                roomIdMap.remove(entry.getKey());// remove those room ids
                            }
                            roomIdMap.put(selectedRoom.getRoomId(), true); // math 2 = true
                        }
                        // Reached only when the teacher document exists; a missing document ends
                        // the chain without an update.
                        updateTeacherProfileNew(teacherId, roomIdMap, studentIdMap);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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

    private void updateStaffMialInUsers(String userId, String email, String password, String teacherCheckCode) {
        FirebaseFirestore.getInstance().collection("Users").document(userId).update("user_email", email).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                FirebaseFirestore.getInstance().collection("teacher").document(userId).update("user_email", email).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        String decryptedPassword = mAesCbc.decrypt(password);
                        getDayCareInfoToAddTeacher(decryptedPassword, teacherCheckCode);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    private void updateUserTeacherToDelete(String userId) {
        Map<String, Object> userData = new HashMap<>();
        List<Map<String, Object>> roomMapList = new ArrayList<>();
        Map<String, Object> roomObject = new HashMap<>();
        roomObject.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        roomObject.put("daycare_id", "");
        roomObject.put("login_status", "Inactive");
        roomMapList.add(roomObject);
        userData.put("daycare_code", roomMapList);
        userData.put("login_status", "Inactive");

        FirebaseFirestore.getInstance().collection("Users").document(userId).update(userData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Creates or replaces the Users document for the new account. It holds one daycare entry as a
     * list with this daycare code, Active login, a pending status, an unverified email, empty
     * token fields and the role Teacher. The write's result only hides the loader.
     */
    private void updateUsersCollection(Map<String, Object> teacherData, String firebaseAuthId) {
        DocumentReference userReference = FirebaseFirestore.getInstance().collection("Users").document(firebaseAuthId);
        Map<String, Object> userStudentData = new HashMap<>();
        Map<String, Object> roomObject = new HashMap<>();
        roomObject.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        roomObject.put("daycare_id", "");
        roomObject.put("login_status", "Active");
        List<Map<String, Object>> roomMapList = new ArrayList<>();
        roomMapList.add(roomObject);
        userStudentData.put("daycare_code", roomMapList);
        userStudentData.put("email_verified", false);
        userStudentData.put("login_status", "Active");
        userStudentData.put(Constants.STATUS, Constants.PENDING);
        userStudentData.put("user_email", edtEmail.getInputText());
        userStudentData.put(Constants.USER_ID_FB, firebaseAuthId);
        userStudentData.put("user_idToken", "");
        userStudentData.put("user_refreshToken", "");
        userStudentData.put("user_role", "Teacher");


        Task<Void> task = userReference.set(userStudentData);

        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                mLoadingUtils.hide();
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Generates an 8-character password and creates the auth account on the instance from
     * Utils.getSignupAuth rather than on mAuth, then signs that instance out.
     * createUserWithEmailAndPassword signs the new user in on whichever instance created it. An
     * empty generated password stops here without any message.
     */
    private void signupTeacher() {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        String finalRendomPassword = Utils.getAlphaNumericString(8);
        if (finalRendomPassword.equals("")) {
            return;
        }

        mLoadingUtils.show();
        FirebaseAuth signupAuth = Utils.getSignupAuth(getActivity());
        Task<AuthResult> task = signupAuth.createUserWithEmailAndPassword(edtEmail.getInputText(), finalRendomPassword);
        // The complete listener acts only on success. Failures go to the separate failure listener
        // below, which hides the loader and shows the auth error message.
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(final @NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d(TAG, "createUserWithEmailAndPassword:success");
                    FirebaseUser firebaseUser = task.getResult().getUser();
                    signupAuth.signOut();
                    addTeacher(finalRendomPassword, firebaseUser);
                }
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * On Yes, the teacher's stored room ids become the delete cursor and the removal chain starts;
     * removing oneself is refused with a message. The teacher's room map must not be null at this
     * point.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_staff), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onOk() {
                    if (teacher == null) {
                        return;
                    }
                    if (teacher.getUserId().equals(userSession.getLoggedUserData().getUserId())) {
                        showCannotDeleteDialog(getActivity().getString(R.string.you_cannot_delete_yourdself));
                    } else {
                        iterableListDeleteTeacher = new IterableList<>(Arrays.asList(teacher.getRoomIdMap().keySet().toArray()));
                        deleteTeacherIterable();
                    }
                }

                @Override
                public void onCancel() {

                }
            }).show();
        }
    }

    private void deleteTeacher() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher").document(teacher.getUserId()).delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteTeacherIterable();
                    }
                }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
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

    private void callDeleteUserFromAuthentication() {
        Map<String, String> params = new HashMap<>();
        params.put("id", teacher.getUserId());
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        AppLogger.Logger.error("map", ">> \n" + params.toString());
        this.manageSchoolServices.deleteUserFromAuthentication(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                mLoadingUtils.hide();
                String msg = handler.getMessage();
                if (!handler.isExecuted()) {
                    Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG).show();
                    Utils.showAlert(getActivity(), "" + msg);
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage(getActivity().getString(R.string.staff_deleted_successfully));
                String positiveText = "Ok";
                builder.setPositiveButton(positiveText,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });

                builder.create();
                builder.show();
                mLoadingUtils.hide();
            }
        }, params);
    }

    /**
     * Delete chain: for each room id, the room document is read, the teacher id is dropped from
     * its teacher map, the teacher document is marked Inactive, and then this method runs again.
     * After the last id, the staff counter is reported with action delete and a success dialog
     * pops the screen on OK. A teacher with no rooms goes straight to that end without being
     * marked Inactive, and this chain never deletes the teacher document itself.
     */
    private void deleteTeacherIterable() {
        if (iterableListDeleteTeacher.hasNext()) {
            Object key = iterableListDeleteTeacher.next();
            System.out.println("Key = " + key +
                    ", Value = " + teacher.getRoomIdMap().get(key));
            getRoomDataForDelete((String) key, teacher.getUserId());
        } else {
            updateCenterCount("delete");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.staff_deleted_successfully));
            String positiveText = "Ok";
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (getActivity() != null) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });

            builder.create();
            builder.show();
            mLoadingUtils.hide();
        }
    }

    /**
     * Update chain for All Rooms: each room is read and the teacher id set to true in its teacher
     * map. After the last id, the loader is hidden and a success dialog is shown that pops the
     * screen unless the email was changed.
     */
    private void updateTeacherForAllRoomsIterable() {
        if (iterableListUpdateTeacherForAllRooms.hasNext()) {
            Object key = iterableListUpdateTeacherForAllRooms.next();
            System.out.println("Key = " + key +
                    ", Value = " + allRoomsIdsHashMap.get(key));
            getRoomDataForAllRooms((String) key, teacher.getUserId());
        } else {
            // tell here everything successfully updated for each rooms.
            mLoadingUtils.hide();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.staff_updated_successfully));
            String positiveText = "Ok";
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isEmailUpdated) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                        }
                    });

            builder.create();
            builder.show();
            mLoadingUtils.hide();
        }
    }

    /**
     * Removal chain after an update. The cursor's extra object holds the removal map, and the
     * teacher is dropped from the teacher map of each room in it, followed by the same success
     * dialog as the All Rooms chain.
     */
    private void updateTeacherForRemoveRoomsIterable() {
        if (iterableListUpdateTeacherForRemoveRooms.hasNext()) {
            Object key = iterableListUpdateTeacherForRemoveRooms.next();
            System.out.println("Key = " + key +
                    ", Value = " + ((HashMap<String, Boolean>) iterableListUpdateTeacherForRemoveRooms.getObjectExtra()).get(key));
            getRoomDataForRemoveRoom((String) key, teacher.getUserId());
        } else {
            // tell here everything successfully updated for each rooms.
            mLoadingUtils.hide();
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.staff_updated_successfully));
            String positiveText = "Ok";
            builder.setPositiveButton(positiveText,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isEmailUpdated) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }

                        }
                    });

            builder.create();
            builder.show();
        }
    }

    /**
     * Add chain for All Rooms: each id in allRoomsIdsHashMap gets the new teacher merged into its
     * teacher map. After the last id, the signup email is sent with the check code held in
     * fourDigitNumber.
     */
    private void updateRoomToAddTeacherIterable(HashMap<String, Boolean> teacherIdMap, String password) {
        if (iterableListupdateRoomToAddTeacher.hasNext()) {
            Object key = iterableListupdateRoomToAddTeacher.next();
            System.out.println("Key = " + key +
                    ", Value = " + allRoomsIdsHashMap.get(key));
            updateRoomToAddTeacherWithIteration((String) key, teacherIdMap, password);
        } else {
            getDayCareInfoToAddTeacher(password, fourDigitNumber);

        }
    }

    /**
     * The same merge write as updateRoomToAddTeacher, but it hands back to the cursor instead of
     * going to the email step. A failure stops the chain with the error shown.
     */
    private void updateRoomToAddTeacherWithIteration(String roomId, HashMap<String, Boolean> teacherIdMap, String finalRendomPassword) {
        CollectionReference roomsRef = FirebaseFirestore.getInstance().collection("room");
        HashMap<String, Object> teacher = new HashMap<>();
        teacher.put("teacher", teacherIdMap);

        Task<Void> task = roomsRef.document(roomId).set(teacher, SetOptions.merge());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateRoomToAddTeacherIterable(teacherIdMap, finalRendomPassword);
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
     * Merge-writes the full teacher map built by getRoomDataForAllRooms, then advances the All
     * Rooms update cursor.
     */
    private void updateRoomForAllRooms(String roomId, HashMap<String, Boolean> teacherIdMap) {
        CollectionReference roomsRef = FirebaseFirestore.getInstance().collection("room");
        HashMap<String, Object> teacher = new HashMap<>();
        teacher.put("teacher", teacherIdMap);

        Task<Void> task = roomsRef.document(roomId).set(teacher, SetOptions.merge());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateTeacherForAllRoomsIterable();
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
     * update replaces the whole teacher field with the given map, so any teacher id missing from
     * the map is dropped from the room. It then advances the removal cursor.
     */
    private void updateRoomRemoveTeacherId(String roomId, HashMap<String, Boolean> teacherMapIdsRemove) {
        CollectionReference roomsRef = FirebaseFirestore.getInstance().collection("room");

        Task<Void> task = roomsRef.document(roomId).update("teacher", teacherMapIdsRemove);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateTeacherForRemoveRoomsIterable();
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
     * The same replace-update as updateRoomRemoveTeacherId, but the next step marks the teacher
     * Inactive, and that step then advances the delete cursor.
     */
    private void updateRoomRemoveForDeleteTeacherId(String roomId, HashMap<String, Boolean> teacherMapIdsRemove) {
        CollectionReference roomsRef = FirebaseFirestore.getInstance().collection("room");

        Task<Void> task = roomsRef.document(roomId).update("teacher", teacherMapIdsRemove);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (getActivity() == null) {
                    return;
                }
                updateTeacherToDelete(teacher.getUserId());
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
     * Sets the teacher's login_status to Inactive and returns to the delete cursor. In the delete
     * chain this runs once per room and writes the same value each time.
     */
    private void updateTeacherToDelete(String userId) {
        mLoadingUtils.show();
        // set is active false in teacher doc
        FirebaseFirestore.getInstance().collection("teacher").document(userId).update("login_status", "Inactive")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteTeacherIterable();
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
     * Writes the names, access flags, role and new room_number with update, which fails if the
     * teacher document no longer exists. Without admin access the role is teacher and
     * admin_owner_access is removed with FieldValue.delete(). With admin access the role is
     * subadmin and the owner flag follows the owner switch.
     */
    private void updateTeacherProfileNew(String teacherId, HashMap<String, Boolean> roomIdMap, HashMap<String, Boolean> studentIdMapRemove) {
        String admin_access = Constants.no;
        String admin_owner_access = "";
        String userRole = "teacher";
        if (mSwitchAdminAccess.isChecked()) {
            admin_access = Constants.yes;
            admin_owner_access = (mSwitchOwnwerAccess.isChecked() ? Constants.yes : Constants.no);
            userRole = "subadmin";
        }

        Task<Void> task = null;
        DocumentReference teacherReferece = FirebaseFirestore.getInstance().collection("teacher").document(teacherId);
        // A reference comparison is enough here because admin_access is only ever assigned the
        // Constants.no or Constants.yes objects themselves.
        if (admin_access == Constants.no) {
            task = teacherReferece.update("first_name", edtFirstName.getInputText(), "last_name", edtLastName.getInputText(),
                    "admin_access", admin_access, "admin_owner_access", FieldValue.delete(), "user_role", userRole, "room_number", roomIdMap);
        } else {
            task = teacherReferece.update("first_name", edtFirstName.getInputText(), "last_name", edtLastName.getInputText(),
                    "admin_access", admin_access, "admin_owner_access", admin_owner_access, "user_role", userRole, "room_number", roomIdMap);
        }

        if (task == null) {
            return;
        }
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {

                if (getActivity() == null) {
                    return;

                }

                // All Rooms adds the teacher to every room through the cursor. A single room goes
                // to getRoomData, which also carries the removal map for the rooms the teacher
                // left.
                if (selectedRoom.getRoomName().equalsIgnoreCase("All Rooms")) {
                    iterableListUpdateTeacherForAllRooms = new IterableList<>(Arrays.asList(allRoomsIdsHashMap.keySet().toArray()));
                    updateTeacherForAllRoomsIterable();

                } else {
                    getRoomData(selectedRoom.getRoomId(), teacherId, studentIdMapRemove);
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
     * Reads one room, copies its teacher map, and ends with the teacher id mapped to true whether
     * it was absent, false or true. Example: {T1:false, T2:true} for teacher T1 becomes {T1:true,
     * T2:true}. The result and the removal map go to updateRoom, and a missing room document ends
     * the chain here.
     */
    private void getRoomData(String RoomId, String teacherId, HashMap<String, Boolean> roomRemoveIdsMap) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(RoomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful()) {

                    DocumentSnapshot dataSnapshot = task.getResult();
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                        Room room = new Room(dataSnapshot.getData());

                        HashMap<String, Boolean> teacherList = new HashMap<>();
                        if (room.getTeacherIdMap() != null && room.getTeacherIdMap().size() > 0) {
                            teacherList.putAll(room.getTeacherIdMap());
                        }

                        AppLogger.Logger.error("RoomId", RoomId);
                        Map<String, Boolean> addHasmap = new HashMap<>();
                        for (Map.Entry<String, Boolean> entry : teacherList.entrySet()) {
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            String roomId = entry.getKey();
                            Boolean aBoolean = entry.getValue();
                            // The keys of a room's teacher map are teacher ids, so this picks out
                            // the current teacher's entry.
                            if (teacherId.equals(roomId)) {
                                addHasmap.put(roomId, aBoolean);

                            }

                        }
                        for (Map.Entry<String, Boolean> entry : addHasmap.entrySet()) { // if contain add to remove than remove from main list
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            teacherList.remove(entry.getKey());

                        }
                        // The entry is removed above and put back here with true, so a stored
                        // false value is overwritten too.
                        teacherList.put(teacherId, true);

                        updateRoom(RoomId, teacherList, roomRemoveIdsMap, teacherId);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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
     * The same read-modify-write as getRoomData, for one id of the All Rooms cursor. The result is
     * written through updateRoomForAllRooms.
     */
    private void getRoomDataForAllRooms(String RoomId, String teacherId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(RoomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful()) {

                    DocumentSnapshot dataSnapshot = task.getResult();
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                        Room room = new Room(dataSnapshot.getData());
                        HashMap<String, Boolean> teacherList = new HashMap<>();
                        if (room.getTeacherIdMap() != null && room.getTeacherIdMap().size() > 0) {
                            teacherList.putAll(room.getTeacherIdMap());
                        }

                        AppLogger.Logger.error("RoomId", RoomId);
                        Map<String, Boolean> addHasmap = new HashMap<>();
                        for (Map.Entry<String, Boolean> entry : teacherList.entrySet()) {
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            String roomId = entry.getKey();
                            Boolean aBoolean = entry.getValue();
                            if (teacherId.equals(roomId)) {
                                addHasmap.put(roomId, aBoolean);

                            }

                        }
                        for (Map.Entry<String, Boolean> entry : addHasmap.entrySet()) { // if contain add to remove than remove from main list
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            teacherList.remove(entry.getKey());

                        }
                        teacherList.put(teacherId, true);
                        updateRoomForAllRooms(RoomId, teacherList);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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
     * Like getRoomData, but it removes the teacher id instead of setting it, and it checks the
     * connection again for every room in the chain. If the room document no longer exists, the
     * teacher is still marked Inactive so that the delete cursor moves on.
     */
    private void getRoomDataForDelete(String RoomId, String teacherId) {
        if (getActivity() == null) {
            return;
        } else if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(RoomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful()) {

                    DocumentSnapshot dataSnapshot = task.getResult();
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                        Room room = new Room(dataSnapshot.getData());

                        HashMap<String, Boolean> teacherList = new HashMap<>();
                        if (room.getTeacherIdMap() != null && room.getTeacherIdMap().size() > 0) {
                            teacherList.putAll(room.getTeacherIdMap());
                        }

                        AppLogger.Logger.error("RoomId", RoomId);
                        Map<String, Boolean> addHasmap = new HashMap<>();
                        for (Map.Entry<String, Boolean> entry : teacherList.entrySet()) {
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            String roomId = entry.getKey();
                            Boolean aBoolean = entry.getValue();
                            if (teacherId.equals(roomId)) {
                                addHasmap.put(roomId, aBoolean);

                            }

                        }
                        for (Map.Entry<String, Boolean> entry : addHasmap.entrySet()) { // if contain add to remove than remove from main list
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            teacherList.remove(entry.getKey());

                        }
                        updateRoomRemoveForDeleteTeacherId(RoomId, teacherList);
                    } else {
                        updateTeacherToDelete(teacherId);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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
     * For one id of the removal cursor, removes the teacher id from the room's copied teacher map
     * and writes it back through updateRoomRemoveTeacherId. A missing room document ends the chain
     * here.
     */
    private void getRoomDataForRemoveRoom(String RoomId, String teacherId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(RoomId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }
                if (task.isSuccessful()) {

                    DocumentSnapshot dataSnapshot = task.getResult();
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                        Room room = new Room(dataSnapshot.getData());
                        HashMap<String, Boolean> teacherList = new HashMap<>();
                        if (room.getTeacherIdMap() != null && room.getTeacherIdMap().size() > 0) {
                            teacherList.putAll(room.getTeacherIdMap());
                        }

                        AppLogger.Logger.error("RoomId", RoomId);
                        Map<String, Boolean> addHasmap = new HashMap<>();
                        for (Map.Entry<String, Boolean> entry : teacherList.entrySet()) {
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            String roomId = entry.getKey();
                            Boolean aBoolean = entry.getValue();
                            if (teacherId.equals(roomId)) {
                                addHasmap.put(roomId, aBoolean);

                            }

                        }
                        for (Map.Entry<String, Boolean> entry : addHasmap.entrySet()) { // if contain add to remove than remove from main list
                            System.out.println("Key = " + entry.getKey() +
                                    ", Value = " + entry.getValue());
                            teacherList.remove(entry.getKey());

                        }
                        updateRoomRemoveTeacherId(RoomId, teacherList);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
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
     * Merge-writes the room's teacher map. When the removal map is non-empty, the removal cursor
     * is built from its keys and carries the map itself as its extra object. Otherwise the loader
     * is hidden and the screen pops, unless the email was changed, and no success dialog is shown.
     */
    private void updateRoom(String RoomId, HashMap<String, Boolean> roomUpdatedIdsMap, HashMap<String, Boolean> roomRemoveIdsMap, String teacherId) {
        CollectionReference roomsRefUpdate = FirebaseFirestore.getInstance().collection("room");
        Map<String, Object> roomData = new HashMap<>();
        roomData.put("teacher", roomUpdatedIdsMap);
        Task<Void> task = roomsRefUpdate.document(RoomId).set(roomData, SetOptions.merge());
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (getActivity() == null) {
                    return;
                }

                if (roomRemoveIdsMap.size() > 0) {
                    iterableListUpdateTeacherForRemoveRooms = new IterableList<>(Arrays.asList(roomRemoveIdsMap.keySet().toArray()));
                    // we have put the value object.
                    iterableListUpdateTeacherForRemoveRooms.setObject(roomRemoveIdsMap);
                    updateTeacherForRemoveRoomsIterable();

                } else {
                    mLoadingUtils.hide();
                    if (!isEmailUpdated) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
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

    private void updateEmail(String username, String password) {
        AuthCredential credential = EmailAuthProvider.getCredential(username, password);
        FirebaseAuth.getInstance().getCurrentUser().reauthenticate(credential).addOnCompleteListener(new OnCompleteListener<Void>() {
            @Override
            public void onComplete(@NonNull Task<Void> task) {
                FirebaseAuth.getInstance().getCurrentUser().updateEmail(edtEmail.getInputText())
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(@NonNull Task<Void> task) {
                                if (task.isSuccessful()) {
                                    isEmailUpdated = true;

                                    Toast.makeText(getActivity(), "User email address updated.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
            }
        });
    }

    /**
     * Looks for a teacher in this daycare who already holds the candidate code. If none is found,
     * the candidate is stored in the field. If one is found, the method calls itself with a fresh
     * six-character candidate, so it repeats until a free code turns up. A failed query leaves the
     * field holding its current value.
     */
    private void teacherverifyTeacherCode(String teacherCode, String daycare_code) {
        Query query = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("daycare_code", daycare_code).whereEqualTo("teacher_code", teacherCode);
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<DocumentSnapshot> queryDocumentSnapshots = task.getResult().getDocuments();
                    if (queryDocumentSnapshots.size() <= 0) {
                        // The parameter shadows the field, so the outer-instance prefix is needed
                        // to store the free code.
                        AddEditTeacherManageFragment.this.teacherCode = teacherCode;
                    } else {
                        teacherverifyTeacherCode(Utils.getAlphaNumericString(6), daycare_code);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * The same retry loop for the four-digit check code, with each retry drawing a new value from
     * Utils.generateRandomDigits(4).
     */
    private void teacherverifyTeacherCheckCode(String teacherCode, String daycare_code) {
        Query query = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("daycare_code", daycare_code).whereEqualTo("teacher_check_code", teacherCode);
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    List<DocumentSnapshot> queryDocumentSnapshots = task.getResult().getDocuments();
                    if (queryDocumentSnapshots.size() <= 0) {
                        AddEditTeacherManageFragment.this.fourDigitNumber = teacherCode;
                    } else {
                        teacherverifyTeacherCheckCode("" + Utils.generateRandomDigits(4), daycare_code);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Rebuilds the list as All Rooms (id -1) followed by the real rooms, records each real id in
     * allRoomsIdsHashMap, then sets selectedRoom to index 0. It does nothing for an empty list and
     * needs the adapter to exist. The listeners call removeAllRoomAtfirstPosition first so that
     * only one All Rooms entry exists.
     */
    private void addAllRoomAtfirstPosition() {
        if (mRoomsList == null) {
            return;
        } else {
            if (mRoomsList.size() == 0) {
                return;
            }
        }
        ArrayList<Room> taskClone = new ArrayList<>();
        taskClone.addAll(mRoomsList);
        mRoomsList.clear();

        if (taskClone.size() > 0) {
            Room datum = new Room();
            datum.setRoomName("All Rooms");
            datum.setRoomId("-1");

            mRoomsList.add(datum);
        }

        for (Room task : taskClone) {
            if (task != null) {
                mRoomsList.add(task);
                allRoomsIdsHashMap.put(task.getRoomId(), true);
            }
        }

        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
        selectedRoom = timeZoneSpinArrayAdapterCustom.getItem(0);
    }

    /**
     * Rebuilds the list without the All Rooms entry and sets selectedRoom to the new first item.
     * contains and remove go through Room.equals, so the entry is dropped only if Room.equals
     * treats this freshly built object as equal to the one inserted. It does nothing for an empty
     * list.
     */
    private void removeAllRoomAtfirstPosition() {
        if (mRoomsList == null) {
            return;
        } else {
            if (mRoomsList.size() == 0) {
                return;
            }
        }
        ArrayList<Room> taskClone = new ArrayList<>();
        taskClone.addAll(mRoomsList);
        mRoomsList.clear();


        Room datum = new Room();
        datum.setRoomName("All Rooms");
        datum.setRoomId("-1");
        if (taskClone.contains(datum)) {
            taskClone.remove(datum);
        }
        if (taskClone.size() > 0) {
            mRoomsList.addAll(taskClone);
        }

        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
        selectedRoom = timeZoneSpinArrayAdapterCustom.getItem(0);
    }

    /**
     * Makes characters 6 up to 10 (end exclusive) of the help string a link that opens
     * Constants.ACCESS_RULES_URL with ACTION_VIEW. The span is drawn without an underline,
     * LinkMovementMethod lets taps reach the span, and the transparent highlight hides the tap
     * flash.
     */
    private void setSpan() {
        SpannableString spanTxt = new SpannableString(
                getString(R.string.click_here_to_learn_more_about_the_user_access));
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(Constants.ACCESS_RULES_URL));
                startActivity(i);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        }, 6, 10, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        txtClickHere.setText(spanTxt);
        txtClickHere.setMovementMethod(LinkMovementMethod.getInstance());
        txtClickHere.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Last data step of the add chain. It finds the daycare document by code and sends one signup
     * email per matching document, passing the plain password and the check code. The check-code
     * parameter shadows the field.
     */
    private void getDayCareInfoToAddTeacher(String finalRendomPassword, String fourDigitNumber) {
        Query query = FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {

                    AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        DayCare daycare = new DayCare(document.getData());
                        callStaffSignupEmail(daycare, finalRendomPassword, fourDigitNumber);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Sends the daycare name, the email, the plain generated password and the check code to the
     * signup-email service; offline it only shows a message. The staff counter is reported with
     * action add on every response, whether executed or not. Success shows a dialog that pops the
     * screen, and failure shows the service message.
     */
    private void callStaffSignupEmail(DayCare daycare, String finalRendomPassword, String fourDigitNumber) {
        Map<String, String> params = new HashMap<>();
        params.put("daycare_name", daycare.getName());
        params.put("user_email", edtEmail.getInputText());
        params.put("password", finalRendomPassword);
        params.put("teacher_check_code", fourDigitNumber);
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        // the generated password is kept out of the log
        Map<String, Object> logParams = new HashMap<>(params);
        logParams.remove("password");
        AppLogger.Logger.error("map", ">> \n" + logParams.toString());
        this.manageSchoolServices.staffSignupEmail(new ResponseCallBackHandler() {
            public void returnResponse(ResponseHandler handler) {
                mLoadingUtils.hide();
                updateCenterCount("add");
                String msg = handler.getMessage();
                if (handler.isExecuted()) {
                    mLoadingUtils.hide();
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Child Journal");
                    builder.setMessage(getActivity().getString(R.string.staff_added_successfully));
                    String positiveText = "Ok";
                    builder.setPositiveButton(positiveText,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });

                    builder.create();
                    builder.show();
                    return;
                }
                Utils.showAlert(getActivity(), "" + msg);
            }
        }, params);
    }

    /**
     * Reports a staff add or delete for this daycare to the counter service, with the
     * Authorization header taken from a string resource. The response is only logged, so a failure
     * here is never shown to the user.
     */
    private void updateCenterCount(String action) {
        Map<String, String> params = new HashMap<>();
        params.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        params.put("daycare_id", userSession.getLoggedUserData().getDaycare_id());
        params.put("collection", "staff");
        params.put("action", action);
        Log.e("RESPONSE", "DATA : " + params.toString());

        HashMap<String, String> mHeaders = new HashMap<>();
        mHeaders.put("Authorization", getString(R.string.authorization));
        this.userServices.updateCenterCounter(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                String msg = handler.getMessage();
                Log.e("RESPONSE", msg);
                if (handler.isExecuted()) {
                    Log.e("RESPONSE", msg);
                }
            }
        }, mHeaders, params);
    }
}
