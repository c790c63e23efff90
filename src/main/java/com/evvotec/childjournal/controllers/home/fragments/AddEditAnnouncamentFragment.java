/*
 * Drives the add and edit form for a daycare event and writes it to the admin_announcements
 * collection in Firestore. onViewCreated reads the optional Announcement to edit and a flow flag
 * from the arguments, rebuilds locally saved items from the user session, then starts the category
 * fetch, which in turn runs the daycare trial and subscription check. The chosen category switches
 * the layout between a plain event form and an item mode, where an add-item button opens separate
 * item screens. Submitting either uploads the saved items one at a time or validates the form and
 * then creates or updates a single document. The hour and minute fields, date pickers, room lists
 * and selected category are shared by the pickers, validation and writers, and HomeActivity holds
 * the all-rooms flag and the kept category across screens.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerTeachersListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogRoomsListingAddAnouncement;
import com.evvotec.childjournal.controllers.home.DialogTeachersListingAddAnouncement;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.LocallySavedAnnouncementAdapter;
import com.evvotec.childjournal.controllers.home.adapters.RoomssListingHorizontalAddAttendanceAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomMealType;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.MealType;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host must be a HomeActivity that also implements OnFragmentInteraction: onAttach and many
 * handlers cast getActivity() or the context to HomeActivity, so any other host fails with a
 * ClassCastException.
 */
public class AddEditAnnouncamentFragment extends Fragment {

    /**
     * The simple class name, used as the tag for every log call in this class.
     */
    public static final String TAG = com.evvotec.childjournal.controllers.home.fragments.AddEditAnnouncamentFragment.class.getSimpleName();


    /**
     * The title input. Its text is read with getInputText and filled with setData when editing,
     * and addParent also reads it as the first name.
     */
    @BindView(R.id.anouncement_title)
    CustomInputLayout edtAnouncementTitle;

    /**
     * The free-text body, always trimmed before it is checked or saved. addParent also reads it as
     * the last name.
     */
    @BindView(R.id.anouncement)
    EditText edtAnouncement;

    /**
     * Set in onAttach from the host. Navigation to the item screens goes through it, with a bundle
     * and the target fragment's tag.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Holds the binding made in onCreateView and is released in onDestroyView. The second bind in
     * onViewCreated is not kept.
     */
    private Unbinder unbinder;

    @BindView(R.id.btn_add_announcement)
    Button btnAddAnnouncement;

    @BindView(R.id.rr_select_teacher)
    RelativeLayout rrSelectTeacher;

    /**
     * Despite its name, this list shows the selected rooms as horizontal chips, backed by
     * mRoomsListHorizontalList.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;

    @BindView(R.id.radio_select_teachers)
    RadioButton radioSelectTeachers;

    /**
     * This Switch and switchAllParents together decide the send_to value when a new event is
     * created.
     */
    @BindView(R.id.radio_all_teachers)
    Switch switchAllTeachers;

    @BindView(R.id.radio_all_parents)
    Switch switchAllParents;

    /**
     * Lists the locally saved items. It gets a layout manager and adapter only for new events, in
     * the else branch of updateUI.
     */
    @BindView(R.id.rv_category_list)
    RecyclerView rvAnnouncement;

    @BindView(R.id.ll_linear_view)
    LinearLayout llLinearView;


    @BindView(R.id.txt_lable_select_time_start)
    TextView txtLableSelectTimeStart;
    @BindView(R.id.txt_lable_select_time_end)
    TextView txtLableSelectTimeEnd;

    @BindView(R.id.edt_select_time_end)
    EditText edtSelectTimeEnd;
    @BindView(R.id.edt_select_time_start)
    EditText edtSelectTimeStart;

    @BindView(R.id.txt_lable_select_date_start)
    TextView txtLableSelectDateStart;
    @BindView(R.id.txt_lable_select_date_end)
    TextView txtLableSelectDateEnd;

    @BindView(R.id.edt_select_date_end)
    EditText edtSelectDateEnd;
    @BindView(R.id.edt_select_date_start)
    EditText edtSelectDateStart;

    @BindView(R.id.txt_room)
    TextView txtRoom;

    @BindView(R.id.txt_select_room)
    TextView txtSelectRoom;


    @BindView(R.id.ll_start_end_time)
    LinearLayout llStartEndTime;

    @BindView(R.id.ll_select_date_end)
    LinearLayout llSelectDateEnd;

    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();


    @BindView(R.id.spinner_meal_type)
    Spinner mSpinnerMealType;


    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;


    @BindView(R.id.spinner_categories)
    Spinner mSpinnerCategories;

    @BindView(R.id.ll__rooms_spinner)
    LinearLayout llRoomsSpinner;

    @BindView(R.id.ll__meal_type_spinner)
    LinearLayout llMealTypeSpinner;


    @BindView(R.id.ll__categories_spinner)
    LinearLayout llCategoriesSpinner;


    @BindView(R.id.txt_events)
    TextView txtEvents;


    @BindView(R.id.txt_meal_type)
    TextView txtMealType;

    @BindView(R.id.img_add_item)
    ImageView imgAddItem;


    /**
     * Taken from MyApplication in onViewCreated. It supplies the logged user's id, daycare code
     * and role, and the locally saved item list.
     */
    UserSession userSession;
    /**
     * A null value means a new event; a non-null value means editing that event. This choice
     * drives the action bar title, the time picker defaults, the validation branch and whether
     * rooms and recipients can be changed.
     */
    public Announcement announcement = null;

    /**
     * Set only when the arguments carry bundle_key_anouncementflow. A non-null value makes
     * onCategoriesItemSelect use its first set of layout rules, and that set never touches the
     * add-item icon.
     */
    public String announcementFlow = null;


    /**
     * One dialog instance reused for the category-change confirmation. createDialog sets its
     * content again on every use.
     */
    Dialog dialog;

    public LoadingUtils mLoadingUtils;
    public FirebaseAuth mAuth;
    private AesCbc mAesCbc;
    private ManageSchoolServicesImpl manageSchoolServices;
    private String mUserId;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;


    /**
     * Holds one of Constants SELF, BOTH, TEACHER or STUDENT. onViewCreated starts it at SELF, taps
     * on the switches change it, and addAnnouncement recomputes it from both switches before
     * writing.
     */
    private String sendTo = "";
    /**
     * The rooms for the current choice. It can hold an "All Rooms" entry with id "-1", which
     * validations skips when it builds the final id list.
     */
    public ArrayList<Room> mRoomsList = new ArrayList<Room>();
    /**
     * The rooms shown as chips. It is built from mRoomsList without the "All Rooms" entry, or by
     * getRooms when editing.
     */
    ArrayList<Room> mRoomsListHorizontalList = new ArrayList<Room>();
    public ArrayList<Categories> mCategoriesList = new ArrayList<Categories>();
    public ArrayList<MealType> mMealTypeList = new ArrayList<MealType>();


    /**
     * Adapter for the rooms spinner, created only by initRoomsSpinner.
     */
    public SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    /**
     * Spinner adapter over mCategoriesList. It is attached before the categories arrive and
     * notified once getCategories fills the list.
     */
    public SpinArrayAdapterCustomRooms<Categories> timeZoneSpinArrayAdapterCustomCategories;
    public SpinArrayAdapterCustomMealType<MealType> timeZoneSpinArrayAdapterCustomMealType;
    public DatePicker mDatePickerStart;
    public DatePicker mDatePickerEnd;

    /**
     * Kept by the rooms spinner listener in initRoomsSpinner.
     */
    Room selectedRoom = null;
    Room selectedRoomBundle = null;


    /**
     * The category that drives the layout, validation and the category fields written to
     * Firestore. Most layout and save paths dereference it without a null check, so it must be set
     * before them.
     */
    Categories selectedCategory = null;
    /**
     * The meal type picked in the meal spinner. Its name becomes the title of meal events.
     */
    MealType selectedMealType = null;
    Categories selectedCategoryBundle = null;

    /**
     * 24-hour start and end values combined with the picker dates when saving. They default to
     * 8:00 and 17:00 and are overwritten by the time pickers, by a meal type choice or by updateUI
     * when editing.
     */
    public int mHourStart, mMinuteStart;
    public int mHourEnd, mMinuteEnd;

    /**
     * Copies of the chosen hours and minutes, used as the time pickers' initial values when an
     * event is being edited.
     */
    public int mHourStart__, mMinuteStart__;
    public int mHourEnd__, mMinuteEnd__;
    /**
     * The "AM" or "PM" part parsed from the stored times in updateUI.
     */
    public String mAM_PMStart__ = "", mAM_PMEnd__ = "";


    private boolean backepressCalled = false;


    /**
     * The time of the last accepted tap. The action-bar right button (300 ms) and the submit
     * button (1000 ms) share it, so a tap on one also throttles the other.
     */
    public long mLastClickTime = 0;

    /**
     * The end time as "HH:mm", set by the end time picker, for example "17:30".
     */
    public String selectedEndtTime = "";

    /**
     * The start time as "HH:mm", set by the start time picker.
     */
    public String selectedStartTime = "";

    AlertDialog.Builder alert;


    /**
     * Counts the ids queued for getTeacherData in the current batch. It is reset whenever a dialog
     * returns a new choice.
     */
    int studentIdMapCount = 0;

    private HashMap<String, Boolean> studentIdMapOld = new HashMap();

    /**
     * Users loaded by getTeacherData. callParentSignupEmail joins their decrypted names into the
     * email's student name.
     */
    ArrayList<User> students = new ArrayList<>();

    /**
     * Ids mapped to true. The rooms dialog fills it with room ids and the teachers dialog with
     * user ids, each replacing the other's. addParent saves it as "student" and walks its keys as
     * student ids.
     */
    public HashMap<String, Boolean> teachersIdMap = new HashMap<>();
    /**
     * Room ids appended on every done click of the rooms dialog.
     */
    public ArrayList<String> selecedRooomsIds = new ArrayList<>();

    /**
     * Rebuilt by validations from mRoomsList on every submit and written as select_rooms_id.
     */
    ArrayList<String> roomArrayListFinal = new ArrayList<>();

    private IterableList<Object> iterableListUpdateStudentToUpdateParent;
    /**
     * The cursor over student ids for the add-parent chain. addParent creates it and
     * updateStudentToAddParentIterable advances it.
     */
    public IterableList<Object> iterableListUpdateStudentToAddParent;
    private IterableList<Object> iterableListDeleteParent;
    private IterableList<Object> iterableListRemoveStudentToUpdateParent;
    /**
     * Adapter for the room chips. It is created in setAdapter, so any notifyDataSetChanged on it
     * must come after initRecyclerView.
     */
    public RoomssListingHorizontalAddAttendanceAdapter roomssListingHorizontalAddAttendanceAdapter;
    /**
     * Items rebuilt from the session in onViewCreated. The submit button uploads them, and a
     * confirmed category change clears them.
     */
    ArrayList<Announcement> locallySavedAnnouncementList = new ArrayList<>();

    /**
     * The cursor used by the upload chain. The submit button creates it fresh before each run.
     */
    IterableList<Announcement> iterableListAddLocallySavedList;


    /**
     * Opens the rooms picker with the current mRoomsList under bundle_key_rooms, or with null when
     * the list is empty. A non-empty result replaces teachersIdMap and mRoomsList with the chosen
     * rooms and refreshes the chips. An empty or null result leaves all state as it was.
     */
    private void OpenRoomsListingDialogFragment(Bundle bndle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        DialogRoomsListingAddAnouncement dialogRoomsListingFragment = null;

        dialogRoomsListingFragment = DialogRoomsListingAddAnouncement.newInstance(bndle);
        // The empty tag means this dialog cannot be found again by tag; the only link back is the
        // listener set below.
        dialogRoomsListingFragment.show(fm, "");


        dialogRoomsListingFragment.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerRoomsListing<ArrayList<Room>>() {
            @Override
            public void onDoneClick(ArrayList<Room> list) {
                if (list != null && list.size() > 0) {

                    // A new choice starts a new batch, so the counter and the loaded users from an
                    // earlier choice are dropped.
                    studentIdMapCount = 0;

                    students.clear();

                    // The loop below reads this local copy of the returned list.
                    ArrayList<Room> roomArrayList = new ArrayList<>();
                    roomArrayList.addAll(list);

                    // Clearing both collections makes the dialog's result replace, rather than
                    // extend, the earlier room choice.
                    teachersIdMap.clear();
                    mRoomsList.clear();


                    for (Room room : roomArrayList) {
                        System.out.println("" + room);

                        String roomId = room.getRoomId();
                        // Writing room ids here drops any teacher ids the teachers dialog stored
                        // earlier, since both dialogs share this map.
                        teachersIdMap.put(roomId, true);
                        mRoomsList.add(room);

                        if (!selecedRooomsIds.equals("-1")) {
                            selecedRooomsIds.add(roomId);
                        }

                        studentIdMapCount = studentIdMapCount + 1;
                        // The label follows HomeActivity's all-rooms flag. It is set on each pass,
                        // but every pass gives the same text.
                        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
                            txtRoom.setText("All Rooms");
                        } else {
                            txtRoom.setText("Selected Rooms");
                        }

                    }
                    // Rebuild the chip list from the new mRoomsList.
                    updateRoomsSeleced();

                }
            }

        });

    }

    /**
     * Copies mRoomsList into the chip list, leaving out the entry named "All Rooms". For example,
     * [All Rooms, Room A, Room B] gives [Room A, Room B]. When mRoomsList is empty the chips are
     * left unchanged.
     */
    private void updateRoomsSeleced() {

        if (mRoomsList.size() > 0) {
            mRoomsListHorizontalList.clear();
            for (Room r : mRoomsList) {
                if (!r.getRoomName().equals("All Rooms")) {
                    mRoomsListHorizontalList.add(r);
                }
            }
            roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
        }
    }


    /**
     * Opens the teachers picker. Its result is a map of user id to User: teachersIdMap is replaced
     * with those ids, and each id is fetched from the teacher collection. The total size is passed
     * with each fetch so it can compare against studentIdMapCount.
     */
    private void OpenStudentsListingDialogFragment(Bundle bndle) {
        FragmentManager fm = getActivity().getSupportFragmentManager();

        DialogTeachersListingAddAnouncement dialogTeachersListingAddAnouncement = null;

        dialogTeachersListingAddAnouncement = DialogTeachersListingAddAnouncement.newInstance(bndle);
        dialogTeachersListingAddAnouncement.show(fm, "");


        dialogTeachersListingAddAnouncement.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerTeachersListing<HashMap<String, User>>() {
            @Override
            public void onDoneClick(HashMap<String, User> userHashMapckeckedStudentIds) {

                // Reset the counter and drop users loaded for an earlier choice before queuing the
                // new batch.
                studentIdMapCount = 0;

                students.clear();

                HashMap<String, User> teacherList = new HashMap<>();

                teacherList.putAll(userHashMapckeckedStudentIds);

                // The map is cleared first so the dialog's choice replaces the earlier ids instead
                // of adding to them.
                teachersIdMap.clear();

                for (Map.Entry<String, User> entry : teacherList.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String roomId = entry.getKey();
                    teachersIdMap.put(roomId, true);

                    studentIdMapCount = studentIdMapCount + 1;

                    // Each fetch is started inside the loop. The fetches complete asynchronously
                    // and in any order, and each one appends to students.
                    getTeacherData(roomId, teacherList.entrySet().size());

                }

            }

        });

    }


    /**
     * Reads teacher/{id} and appends the document as a User to students. The loading indicator is
     * hidden when the counter equals the batch size passed in. Errors hide the indicator and show
     * either the permission alert or the error text.
     */
    public void getTeacherData(String roomId, int studentHashMapSize) {

        // Nothing is started once the fragment has no activity.
        if (getActivity() == null) {
            return;
        }

        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("teacher")
                .document(roomId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        // The callback can arrive after the user has left the screen. Returning
                        // here avoids reading resources from a missing activity.
                        if (getActivity() == null) {
                            return;
                        }

                        if (task.isSuccessful()) {

                            DocumentSnapshot document = task.getResult();
                            if (document.exists()) {
                                AppLogger.Logger.debug(TAG, document.toString());
                                // User is built from the raw document map. A document that does
                                // not exist adds nothing to students.
                                User studentBean = new User(document.getData());
                                students.add(studentBean);
                                AppLogger.Logger.error("RoomId", roomId);


                                // all requested teachers are loaded
                                if (studentIdMapCount == studentHashMapSize) {

                                    mLoadingUtils.hide();

                                    roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();

                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        // The exception is cast to FirebaseFirestoreException. Error code value 7
                        // shows the shared permission alert; any other code shows the message,
                        // where the + "" turns a null message into the text "null".
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                });
    }


    /**
     * Any bundle given becomes the arguments. If it is non-null it must hold
     * bundle_key_anouncement, because onViewCreated dereferences that Announcement;
     * bundle_key_anouncementflow is optional.
     */
    public static AddEditAnnouncamentFragment newInstance(Bundle bundle) {
        AddEditAnnouncamentFragment fragment = new AddEditAnnouncamentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity) context).setAllRoomSelected(false);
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


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_add_edit_announcement_fragment, container, false);

        unbinder = ButterKnife.bind(this, v);
        return v;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        ((HomeActivity) getActivity()).setSelectedCategory(null);

    }

    /**
     * Either "All Rooms" or "Selected Rooms". validations sets it from HomeActivity's flag before
     * each save, and addAnnouncement writes it only when at least one room id was collected.
     */
    String sendToRoom = "Selected Rooms";

    /**
     * True only after the trial or subscription check passes. It picks the add-item icon and
     * decides whether the add-item tap opens an item screen or the upgrade sheet.
     */
    boolean subsriptionCheck = false;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This second bind re-binds the fields to the same view. Its Unbinder is not stored.
        ButterKnife.bind(this, view);

        alert = new AlertDialog.Builder(getActivity());

        dialog = new Dialog(getActivity());


        // default event time is 08:00 - 17:00
        final Calendar c = Calendar.getInstance();
        // These defaults apply to a new event until a time picker or meal type changes them.
        // updateUI replaces them when editing.
        mHourStart = 8;
        mMinuteStart = 00;


        final Calendar c1 = Calendar.getInstance();
        mHourEnd = 17;
        mMinuteEnd = 00;

        mAesCbc = new AesCbc();
        manageSchoolServices = new ManageSchoolServicesImpl();
        // The session must already hold a logged user, because its id, daycare code and role are
        // read here and during every save.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();



        // One permission-denied alert shared by all Firestore failure handlers in this class.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mAuth = FirebaseAuth.getInstance();

        // Without arguments the screen stays in add mode, with announcement null and no flow flag.
        Bundle bundle = getArguments();
        if (bundle != null) {
            announcement = (Announcement) bundle.getSerializable("bundle_key_anouncement");

            // Chips for an edited event come from getRooms, and only when the event lists room
            // ids.
            if (announcement.getSelectRoomsId() != null && announcement.getSelectRoomsId().size() > 0) {
                getRooms();
            }

            if (bundle.getString("bundle_key_anouncementflow") != null) {
                announcementFlow = bundle.getString("bundle_key_anouncementflow");
            }

            // Fetches teacher data for any ids already in teachersIdMap, counting each one before
            // its fetch starts.
            for (Map.Entry<String, Boolean> entry : teachersIdMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                String roomId = entry.getKey();

                studentIdMapCount = studentIdMapCount + 1;

                getTeacherData(roomId, teachersIdMap.entrySet().size());


            }

        }

        // Maps stored in the session are turned back into Announcement objects. They are listed
        // and uploaded on submit, and they decide how the category spinner behaves.
        ArrayList<Map<String, Object>> locallysavedArray = userSession.getArrayLocallySavedAnnouncementsList();
        if (locallysavedArray != null && locallysavedArray.size() > 0) {
            locallySavedAnnouncementList.clear();
            for (Map<String, Object> mapData : locallysavedArray) {
                Announcement announcementBean1 = new Announcement(mapData);
                locallySavedAnnouncementList.add(announcementBean1);
            }
        }

        // Starts at SELF. Taps on the switches change it, and the final value is set when the
        // event is created.
        sendTo = Constants.SELF;

        initActionBar();

        // The subscription flag starts false and becomes true only through the daycare lookup
        // started by getCategories.
        setSubsriptionCheck(false);
        // This starts the async category fetch, which then runs the subscription check once
        // categories exist.
        initRoomsSpinnerCategories();
        // The meal types are built before updateUI, because the edit branch selects a meal by
        // matching the event title against this list.
        iniMealSpinnerSpinner();
        initCustomView();
        updateUI();

        // The chip adapter is created only after updateUI, because it takes the announcement,
        // which is fixed by then.
        initRecyclerView();

        if (edtSelectDateStart != null) {
            edtSelectDateStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new picker that writes the chosen date as "MMMM dd, yyyy"
                    // into the start field and shows its label. Save code later reads the date
                    // back from mDatePickerStart.getDate().
                    mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, txtLableSelectDateStart, "MMMM dd, yyyy", false);
                    mDatePickerStart.show();

                    // single-day categories share one date for start and end
                    if (selectedCategory != null && (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner") || selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning"))) {
                        mDatePickerEnd = mDatePickerStart;
                    }


                }

            });

        }
        if (edtSelectTimeStart != null) {
            edtSelectTimeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePickerStart();
                }
            });
        }

        if (edtSelectDateEnd != null) {
            edtSelectDateEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // A tap on the end date builds a separate picker. This breaks the shared start
                    // and end picker that single-day categories set up.
                    mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, txtLableSelectDateEnd, "MMMM dd, yyyy", false);

                    mDatePickerEnd.show();

                }

            });

        }

        if (edtSelectTimeEnd != null) {
            edtSelectTimeEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    timePickerEnd();
                }
            });
        }

    }

    /**
     * Sets up the shared action bar. With more than one back stack entry it shows a back arrow, an
     * "Edit Event" or "Add Event" title and an enabled right button. Otherwise it shows the drawer
     * toggle, an "Update Parent" or "Add Parent" title and a disabled right button.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (announcement != null) {
                Utils.actionbarImplement(getActivity(), "Edit Event", 0, "", R.drawable.back, "", 0);
            } else {
                Utils.actionbarImplement(getActivity(), "Add Event", 0, "", R.drawable.back, "", 0);
            }
            // relLeft and relRight are static views in Utils shared by every screen, so each
            // screen must set its own listeners and enabled state again.
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Back pops this fragment off the back stack.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // ignore double taps
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    showConfirmationDialog();
                }
            });
        } else {
            if (announcement != null) {
                Utils.actionbarImplement(getActivity(), "Update Parent", 0, "", R.drawable.toggle, "", 0);
            } else {
                Utils.actionbarImplement(getActivity(), "Add Parent", 0, "", R.drawable.toggle, "", 0);
            }
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // As the root screen, the left icon opens the navigation drawer instead of
                    // going back.
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    /**
     * Opens a 12-hour time dialog; the false argument turns off 24-hour mode. It starts from the
     * stored edit time when editing and from mHourStart and mMinuteStart otherwise. The chosen
     * time is shown as "hh:mm a" and kept as "HH:mm", so 14:05 becomes "02:05 PM" and "14:05".
     */
    public void timePickerStart() {

        if (getActivity() == null) {
            return;
        }


        int hour = 0;
        int minuite = 0;

        // Editing starts the dialog at the event's stored time; a new event starts at the current
        // or default start time.
        if (announcement != null) {
            hour = mHourStart__;
            minuite = mMinuteStart__;
        } else {
            hour = mHourStart;
            minuite = mMinuteStart;
        }


        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedminutes) {

                // Only hour and minute matter here. The Calendar just gives the formatter a time
                // of day on today's date.
                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedminutes);


                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);


                // Locale.ENGLISH keeps the marker as "AM" or "PM", which updateUI's
                // equalsIgnoreCase checks rely on when it parses this format back.
                final SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String time = simpleTimeFormat.format(calendar.getTimeInMillis());
                // The same formatter is reused with the 24-hour pattern for the stored string.
                simpleTimeFormat.applyPattern("HH:mm");
                selectedStartTime = simpleTimeFormat.format(calendar.getTimeInMillis());

                edtSelectTimeStart.setText(time);


                // Both the save values and the edit copies are updated, so saving uses this time
                // and the dialog reopens on it.
                mHourStart = selectedHour;
                mMinuteStart = selectedminutes;
                mHourStart__ = selectedHour;
                mMinuteStart__ = selectedminutes;
                txtLableSelectTimeStart.setVisibility(View.VISIBLE);
            }
        }, hour, minuite, false);

        mTimePicker.show();
    }

    /**
     * Does the same as timePickerStart for the end time, so a choice of 17:30 gives "05:30 PM" on
     * screen and "17:30" in selectedEndtTime.
     */
    public void timePickerEnd() {
        if (getActivity() == null) {
            return;
        }

        int hur = 0;
        int minu = 0;

        // Editing starts the dialog at the stored end time; a new event starts at mHourEnd and
        // mMinuteEnd, 17:00 by default.
        if (announcement != null) {
            hur = mHourEnd__;
            minu = mMinuteEnd__;
        } else {
            hur = mHourEnd;
            minu = mMinuteEnd;
        }


        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {


            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedminutes) {

                final Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                calendar.set(Calendar.MINUTE, selectedminutes);

                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);

                final SimpleDateFormat simpleTimeFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String time = simpleTimeFormat.format(calendar.getTimeInMillis());
                simpleTimeFormat.applyPattern("HH:mm");
                selectedEndtTime = simpleTimeFormat.format(calendar.getTimeInMillis());


                edtSelectTimeEnd.setText(time);

                // Both the save values and the edit copies follow the choice.
                mHourEnd = selectedHour;
                mMinuteEnd = selectedminutes;
                mHourEnd__ = selectedHour;
                mMinuteEnd__ = selectedminutes;
                txtLableSelectTimeEnd.setVisibility(View.VISIBLE);


            }
        }, hur, minu, false);

        mTimePicker.show();

    }

    /**
     * One step of the sequential upload. Each successful write in addAnnouncementsIterataly calls
     * back here for the next item, so with three saved items there are three writes and then the
     * success path. A failed write ends the chain before the session list is cleared, so the items
     * stay saved.
     */
    private void uploadLocallySavedEventsIterable() {
        // Items are taken strictly in list order, one write at a time.
        if (iterableListAddLocallySavedList.hasNext()) {
            Object key = iterableListAddLocallySavedList.next();
            Announcement as = (Announcement) key;
            System.out.println("Key = " + key + ", Value = " + allRoomsIdsHashMap.get(key));
            addAnnouncementsIterataly("", as);

        } else {
            // If the screen is gone by the time the last write finishes, the session list is not
            // cleared.
            if (getActivity() == null) {
                return;
            }

            Utils.showAlert(getActivity(), getActivity().getString(R.string.anouncement_added_added));
            mLoadingUtils.hide();

            // The session list is cleared only after every item has been written, so a partial
            // upload keeps all of them for another try.
            userSession.clearLocallySavedAnnouncementsList();

            // After the upload the form is left as well.
            getActivity().getSupportFragmentManager().popBackStack();

        }

    }


    /**
     * Read when choosing the add-item icon and when handling the add-item tap.
     */
    public boolean isSubsriptionCheck() {
        return subsriptionCheck;
    }

    /**
     * Written by onViewCreated and by the trial and subscription checks.
     */
    public void setSubsriptionCheck(boolean subsriptionCheck) {
        this.subsriptionCheck = subsriptionCheck;
    }

    /**
     * Three seconds after a category reselect, this clears HomeActivity's flag for returning from
     * an item screen. While the flag is set, the category spinner listener skips the change
     * confirmation. The try block guards the cast and the call.
     */
    private void handler() {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (getActivity() == null) {
                        return;
                    }

                    ((HomeActivity) getActivity()).setCommingFromAddItemFragment(false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);

    }

    /**
     * The current UTC time from Utils as "MM/dd/yyyy HH:mm:ss".
     */
    private String getUTCTodayDate() {
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

    /**
     * document() assigns the id on the client before the write, and the same id is stored as
     * announcement_id. sendTo is set here from the two switches
     */
    private void addAnnouncement(String selectedCategoryName) {

        // document() with no path builds a reference with a generated id locally; nothing is
        // written until set() runs.
        DocumentReference addedDocument = FirebaseFirestore.getInstance()
                .collection("admin_announcements")
                .document();

        String documentId = addedDocument.getId();

        // A failed id alerts and stops before any field is built.
        if (documentId == null && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
            alert.show();
            return;
        }

        // the four checks cover both switches, neither switch, teachers only and parents only
        if (switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            // The four combinations cover every switch state, so sendTo always ends up matching
            // the switches at submit, whatever earlier taps set.
            sendTo = Constants.BOTH;
        }

        if (!switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.SELF;
        }

        if (switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.TEACHER;
        }

        if (!switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            sendTo = Constants.STUDENT;
        }


        // The real submit time in epoch millis, stored as addedDateInMillis.
        long timeInMillisAddedDate = System.currentTimeMillis();
        String date = Utils.getCreatedDate();
        // announcement_date keeps only the text before the first whitespace of the created date,
        // that is, its date part.
        String[] items = date.split("\\s+");
        String dateToStore = items[0];


        // The start date from mDatePickerStart is combined with mHourStart and mMinuteStart, with
        // seconds and millis set to zero. A picked day with the defaults 8 and 0 gives 08:00:00 on
        // that day. The picker must exist; validations requires a start date text, which only the
        // picker fills.
        Calendar c = new GregorianCalendar();
        c.setTimeInMillis(mDatePickerStart.getDate());

        c.set(Calendar.HOUR_OF_DAY, mHourStart);
        c.set(Calendar.MINUTE, mMinuteStart);

        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);

        String eventStartDateTime = Utils.convertMillisToDate(c.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");

        String EventStartDate = eventStartDateTime.split("\\s+")[0];
        String EventStartTime = eventStartDateTime.split("\\s+")[1];

        long eventStartMillis = c.getTimeInMillis();


        Calendar c1 = new GregorianCalendar();
        // For Meal Planner and Lesson Planning, the start date tap can make mDatePickerEnd the
        // same object as the start picker, so both ends fall on one day.
        c1.setTimeInMillis(mDatePickerEnd.getDate());

        c1.set(Calendar.HOUR_OF_DAY, mHourEnd);
        c1.set(Calendar.MINUTE, mMinuteEnd);

        c1.set(Calendar.SECOND, 0);
        c1.set(Calendar.MILLISECOND, 0);

        String eventEndDateTime = Utils.convertMillisToDate(c1.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String EventEndDate = eventEndDateTime.split("\\s+")[0];
        String EventEndTime = eventEndDateTime.split("\\s+")[1];

        long eventEndMillis = c1.getTimeInMillis();


        // Equal times pass. For example, an end at 08:00 on the start day with a start at 17:00 is
        // rejected before anything is shown or written.
        if (eventEndMillis < eventStartMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }


        // The loading overlay appears only once every check has passed.
        mLoadingUtils.show();

        Map<String, Object> evntMap = new HashMap<>();

        // The generated id is also stored inside the document, as announcement_id, and
        // updateAnouncement later addresses the document by it.
        evntMap.put("announcement_id", documentId);

        // The title is the name validations passes in: the title text, or the meal type's name for
        // meal events.
        evntMap.put("title", selectedCategoryName);
        evntMap.put("announcement", edtAnouncement.getText().toString().trim());

        evntMap.put("event_start_date_time", eventStartDateTime);
        evntMap.put("event_start_millis", eventStartMillis);

        evntMap.put("event_end_date_time", eventEndDateTime);
        evntMap.put("event_end_millis", eventEndMillis);

        evntMap.put("event_type", "");

        // The list rebuilt by validations on this submit.
        evntMap.put("select_rooms_id", roomArrayListFinal);

        // send_to_room is written as empty text when no room was collected.
        if (roomArrayListFinal.size() > 0) {
            evntMap.put("send_to_room", this.sendToRoom);
        } else {
            evntMap.put("send_to_room", "");
        }

        evntMap.put("date_sent", date);
        evntMap.put("announcement_date", dateToStore);
        evntMap.put("addedDateInMillis", timeInMillisAddedDate);

        // Daycare code, creator id and role come from the logged user in the session.
        evntMap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        evntMap.put("created_by_id", userSession.getLoggedUserData().getUserId());

        // Category id and slug come from the category selected at submit time.
        evntMap.put("category_id", selectedCategory.getmCategoryId());
        evntMap.put("category_slug", selectedCategory.getmCategorySlug());

        evntMap.put("created_by", userSession.getLoggedUserData().getUserRole());

        // A new event is stored with both status flags false.
        evntMap.put("sent_status", false);
        evntMap.put("keys_added_status", false);

        // an event sent to nobody else stays visible to its creator
        if (sendTo.equalsIgnoreCase(Constants.SELF)) {

            // The list holds only the creator's own id.
            ArrayList<String> staffIdList = new ArrayList<>();
            staffIdList.clear();
            staffIdList.add(userSession.getLoggedUserData().getUserId());

            evntMap.put("staff_ids", staffIdList);

        }

        // Written after the SELF check, so staff_ids appears only when send_to is SELF.
        evntMap.put("send_to", sendTo);

        evntMap.put("sent_status", false);

        // The key really ends with a space. updateAnouncement and addAnnouncementsIterataly use
        // the same spelling, so all writers touch one field.
        evntMap.put("sent_from ", "Android");


        // Success hides the overlay, confirms and pops this screen. Failure hides the overlay and
        // shows either the permission alert or the error text.
        addedDocument.set(evntMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.anouncement_added_added));
                        getActivity().getSupportFragmentManager().popBackStack();

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });


    }


    /**
     * Writes one locally saved item as a new admin_announcements document with a fresh id. Field
     * values come from the saved item; daycare code, creator id and role come from the session.
     * Success hands control back to uploadLocallySavedEventsIterable.
     */
    private void addAnnouncementsIterataly(String selectedCategoryName, Announcement announcementBean3) {

        DocumentReference addedDocument = FirebaseFirestore.getInstance()
                .collection("admin_announcements")
                .document();

        String documentId = addedDocument.getId();

        // Returning here stops the chain without an alert.
        if (documentId == null && getActivity() != null) {
            return;
        }

        Map<String, Object> evntMap = new HashMap<>();

        evntMap.put("announcement_id", documentId);
        evntMap.put("title", announcementBean3.getTitle());
        evntMap.put("announcement", announcementBean3.getAnnouncement());

        evntMap.put("event_start_date_time", announcementBean3.getEventStartDateTime());
        evntMap.put("event_start_millis", announcementBean3.getEventStartMillis());

        evntMap.put("event_end_date_time", announcementBean3.getEventEndDateTime());
        evntMap.put("event_end_millis", announcementBean3.getEventEndMillis());

        evntMap.put("event_type", "");
        // The saved item's own room list and room mode are copied as stored, not the form's
        // current rooms.
        evntMap.put("select_rooms_id", announcementBean3.getSelectRoomsId());
        evntMap.put("send_to_room", announcementBean3.getSendToRoom());

        evntMap.put("date_sent", announcementBean3.getDateSent());
        evntMap.put("announcement_date", announcementBean3.getAnnouncementDate());
        evntMap.put("addedDateInMillis", announcementBean3.getAddedDateInMillis());

        evntMap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        evntMap.put("created_by_id", userSession.getLoggedUserData().getUserId());

        evntMap.put("category_id", announcementBean3.getCategoryId());
        evntMap.put("category_slug", announcementBean3.getCategory_slug());


        evntMap.put("created_by", userSession.getLoggedUserData().getUserRole());

        evntMap.put("sent_status", false);
        evntMap.put("keys_added_status", false);

        // Every saved item must carry a send_to value, because getSendTo() is dereferenced.
        if (announcementBean3.getSendTo().equalsIgnoreCase(Constants.SELF)) {
            ArrayList<String> staffIdList = new ArrayList<>();
            staffIdList.clear();
            staffIdList.add(userSession.getLoggedUserData().getUserId());

            evntMap.put("staff_ids", staffIdList);
        }

        evntMap.put("send_to", announcementBean3.getSendTo());

        evntMap.put("sent_status", false);

        evntMap.put("sent_from ", "Android");


        addedDocument
                .set(evntMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                        // continue with the next locally saved event
                        uploadLocallySavedEventsIterable();

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // A failure stops the chain, and the remaining items stay in the session
                        // for a retry.
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });


    }


    /**
     * Saves edits to an existing event. It rebuilds the start and end strings and millis from the
     * pickers and hour fields, checks that end is not before start, then updates only the title,
     * body, start and end fields of the event's document. On success a dialog pops two back stack
     * entries.
     */
    private void updateAnouncement(String selectedCategoryName) {

        // These created-date values are computed but not part of the update below.
        long timeInMillisAddedDate = System.currentTimeMillis();
        String date = Utils.getCreatedDate();
        String[] items = date.split("\\s+");
        String dateToStore = items[0];


        String eventStartDateTime = "";
        long eventStartMillis = 0;
        // A non-zero start hour is combined with the picker date. With hour 0 the picker's stored
        // millis are used as they are.
        if (mHourStart != 0) {

            Calendar c = new GregorianCalendar();
            c.setTimeInMillis(mDatePickerStart.getDate());

            c.set(Calendar.HOUR_OF_DAY, mHourStart);
            c.set(Calendar.MINUTE, mMinuteStart);

            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);

            eventStartDateTime = Utils.convertMillisToDate(c.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
            eventStartMillis = c.getTimeInMillis();
        } else {
            // In this branch the picker's millis are both formatted and stored unchanged.
            eventStartDateTime = Utils.convertMillisToDate(mDatePickerStart.getDate(), "MM/dd/yyyy HH:mm:ss");
            eventStartMillis = mDatePickerStart.getDate();
        }

        String EventStartDate = eventStartDateTime.split("\\s+")[0];
        String EventStartTime = eventStartDateTime.split("\\s+")[1];


        String eventEndDateTime = "";

        long eventEndMillis = 0;

        // The end time is applied when either the hour or the minute is non-zero; only 00:00 falls
        // back to the picker's millis.
        if (mHourEnd != 0 || mMinuteEnd != 0) {
            Calendar c1 = new GregorianCalendar();
            c1.setTimeInMillis(mDatePickerEnd.getDate());

            c1.set(Calendar.HOUR_OF_DAY, mHourEnd);
            c1.set(Calendar.MINUTE, mMinuteEnd);

            c1.set(Calendar.SECOND, 0);
            c1.set(Calendar.MILLISECOND, 0);

            eventEndDateTime = Utils.convertMillisToDate(c1.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");

            eventEndMillis = c1.getTimeInMillis();
        } else {
            eventEndDateTime = Utils.convertMillisToDate(mDatePickerEnd.getDate(), "MM/dd/yyyy HH:mm:ss");
            eventEndMillis = mDatePickerEnd.getDate();
        }

        String EventEndDate = eventEndDateTime.split("\\s+")[0];
        String EventEndTime = eventEndDateTime.split("\\s+")[1];


        // The same rule as when creating: an end equal to the start passes, an earlier end is
        // rejected.
        if (eventEndMillis < eventStartMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }


        mLoadingUtils.show();

        // update() changes only the listed fields, so rooms, recipients and category keep their
        // stored values, which matches the controls updateUI disables. Per the Firestore API,
        // update() fails if the document does not exist.
        FirebaseFirestore.getInstance().collection("admin_announcements")
                .document(announcement.getAnnouncementId())
                .update(
                        "title", selectedCategoryName,
                        "announcement", edtAnouncement.getText().toString().trim(),

                        "event_start_date_time", eventStartDateTime,
                        "event_start_millis", eventStartMillis,

                        "event_end_date_time", eventEndDateTime,
                        "event_end_millis", eventEndMillis,

                        "sent_from ", "Android")

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        if (getActivity() == null) {
                            return;
                        }


                        mLoadingUtils.hide();
                        // Uses the framework AlertDialog builder, not the androidx one used
                        // elsewhere in this class.
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                        builder.setTitle("Child Journal");
                        builder.setMessage(getActivity().getString(R.string.anouncement_updated_updated));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Each popBackStack call queues one pop, so both this screen and
                                // the one beneath it are removed after OK.
                                getActivity().getSupportFragmentManager().popBackStack();
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        });


                        builder.create();
                        builder.show();

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {

                    @Override

                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();
                            return;

                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });

    }


    /**
     * Looks up the daycare by the logged user's code. For every matching document it sends the
     * parent signup email with the password and check code, so two matching documents would send
     * two emails.
     */
    private void getDayCareInfoToAddParent(String mRandompassword, String mParentsCheckCode) {


        final Query query;
        query = FirebaseFirestore.getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null)
            return;

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                            DayCare dayCareBean = null;
                            // The last DayCare built is the one passed on each pass; each document
                            // triggers its own email.
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                dayCareBean = new DayCare(dataSnapshot.getData());
                                callParentSignupEmail(dayCareBean, mRandompassword, mParentsCheckCode);
                            }

                        }
                    }
                })

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();

                        if (((FirebaseFirestoreException) exception).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), exception.getMessage() + "");
                    }
                });

    }


    /**
     * Builds the signup email parameters and sends them through ManageSchoolServicesImpl. The
     * student name joins each loaded student's decrypted first and last names, fully capitalized,
     * with " and ". For example, decrypted parts "sam", "ray" and "kim" give "Sam Ray and Kim".
     */
    public void callParentSignupEmail(DayCare dayCareBean, String mRandompassword, String mParentsCheckCode) {

        String studentName = "";
        String password = mRandompassword;


        if (students.size() > 0) {
            List<String> items = new ArrayList<>();
            for (User studentBean : students) {
                StringBuilder studentNAme = new StringBuilder();
                // decrypt runs on every check and append. Only non-empty decrypted parts are
                // added, so a student without a last name contributes just the first name.
                if (mAesCbc.decrypt(studentBean.getFirstName()) != null && !mAesCbc.decrypt(studentBean.getFirstName()).equals("")) {
                    studentNAme.append(mAesCbc.decrypt(studentBean.getFirstName()));
                }
                if (mAesCbc.decrypt(studentBean.getLastName()) != null && !mAesCbc.decrypt(studentBean.getLastName()).equals("")) {
                    studentNAme.append(" ").append(mAesCbc.decrypt(studentBean.getLastName()));
                }
                items.add(WordUtils.capitalizeFully(studentNAme.toString()));
            }

            // For a single student the result is just that name, with no " and ".
            studentName = TextUtils.join(" and ", items);
        }

        Map<String, String> params = new HashMap<>();
        params.put("daycare_name", dayCareBean.getName());
        params.put("user_email", "");

        params.put("password", password);
        params.put("parent_check_code", mParentsCheckCode);

        // student_name is left out when no student names were loaded.
        if (!studentName.equals("")) {
            params.put("student_name", studentName);
        }

        // An offline device gets an alert and no request is sent.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }

        AppLogger.Logger.error("map", ">> \n" + params.keySet().toString());

        // A response that was not executed shows the server's message. Otherwise the success alert
        // shows and this screen is popped.
        manageSchoolServices.parentSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    Utils.showAlert(getActivity(), message);
                    return;
                }
                Utils.showAlert(getActivity(), getActivity().getString(R.string.parent_added_successfully));
                mLoadingUtils.hide();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        }, params);

    }

    /**
     * Sends the announcement id to the daycare signup endpoint with an Authorization header read
     * from a string resource. The response is read but nothing is done with it.
     */
    private void callDayCareSignupEmail(String announcementId) {
        Map<String, String> params = new HashMap<>();
        params.put("announcement_id", announcementId);

        if (getActivity() == null) {
            return;
        }

        // Offline, the alert shows and nothing is sent.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }

        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", getString(R.string.authorization));

        AppLogger.Logger.error("map", ">> \n" + params.toString());

        manageSchoolServices.daycareSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                responseHandler.getMessage();
                responseHandler.isExecuted();
            }
        }, headers, params);
    }

    /**
     * Creates an auth account with an eight-character random password from Utils, then hands the
     * new user and the password to addParent. That starts the chain of writing the parent, linking
     * students and sending the email.
     */
    private void signupParent() {
        String mRandompassword = Utils.getAlphaNumericString(8);
        // An empty password stops the flow before the loading overlay appears.
        if (mRandompassword.equals("")) {
            return;
        }

        mLoadingUtils.show();

        Task<AuthResult> task = mAuth.createUserWithEmailAndPassword("", mRandompassword);
        task.addOnCompleteListener(new OnCompleteListener<AuthResult>() {
            @Override
            public void onComplete(@NonNull Task<AuthResult> authResultTask) {
                Log.d(TAG, "createUserWithEmailAndPassword:success");
                // The signed-in user after the create call is taken as the new account whose uid
                // becomes the parent document id.
                FirebaseUser user = mAuth.getCurrentUser();
                Log.e("fire_uid", ">>" + user.getUid());
                addParent(mRandompassword, user);
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), e.getMessage() + "");
            }
        });
    }

    /**
     * Queries the dayCare collection by the user's daycare code. If the trial end is still ahead,
     * the subscription flag is set and, three seconds later, the loading overlay is hidden and the
     * layout refreshed. Otherwise the check moves on to subscriptonHit. getCategories starts this
     * check, and the overlay it showed is hidden along this path.
     */
    public void getDayCareInfoForSubscription() {
        final Query query;
        query = FirebaseFirestore.getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null)
            return;

        query
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Requires a successful, non-empty result. An unsuccessful task with no
                        // exception also lands in the else branch.
                        if (task != null && task.isSuccessful() && task.getResult() != null
                                && !task.getResult().isEmpty() && task.getResult().getDocuments() != null
                                && !task.getResult().getDocuments().isEmpty()) {

                            DayCare dayCareBean = null;
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                dayCareBean = new DayCare(dataSnapshot.getData());

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                long currentTimeMillis = Calendar.getInstance().getTimeInMillis();

                                // still in the trial period
                                if (currentTimeMillis < dayCareBean.getTrialPeriodEndDateMillis()) {
                                    setSubsriptionCheck(true);
                                    // The delayed refresh redraws the layout so the add-item icon
                                    // switches to its non-crown image now that the flag is true.
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mLoadingUtils.hide();
                                            onCategoriesItemSelect();
                                        }
                                    }, 3000);

                                } else {
                                    // After the trial, the paid subscription decides the flag.
                                    subscriptonHit(dayCareBean);
                                }

                            }
                        } else {
                            mLoadingUtils.hide();
                            // The alert shows only for a successful but empty result. Failures
                            // with an exception are handled by the failure listener.
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });

    }

    /**
     * Queries subscription documents by the daycare's getAliseOf() code. A document sets the flag
     * only if its status is exactly "active", it is not cancelled and its next payment date is
     * after today. For example, an active subscription whose next payment is today yields false.
     * Only the true case refreshes the layout.
     */
    public void subscriptonHit(DayCare dayCareBean) {


        // A missing alias is logged and alerted, but the query below still runs.
        if (dayCareBean == null || dayCareBean.getAliseOf() == null ||
                dayCareBean.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is Null");
            }
        }

        FirebaseFirestore.getInstance()
                .collection("subscription")
                .whereEqualTo("daycare_code", dayCareBean.getAliseOf())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The overlay is hidden as soon as any answer arrives.
                        mLoadingUtils.hide();
                        if (task != null && task.isSuccessful() && task.getResult() != null
                                && !task.getResult().isEmpty() && task.getResult().getDocuments() != null
                                && !task.getResult().getDocuments().isEmpty()) {

                            Subscription subscription = null;
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                subscription = new Subscription(dataSnapshot.getData());

                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                String currentdateString = Utils.StringgetCurrentDate();

                                // Without a current date string the remaining documents are not
                                // checked.
                                if (currentdateString == null || currentdateString.equals("")) {
                                    return;
                                }

                                // Both dates are parsed with Utils.convertStringTodate, and either
                                // parse returning null fails the check.
                                Date date1 = Utils.convertStringTodate(currentdateString);


                                Date date2 = Utils.convertStringTodate(subscription.getDateNextPayment());


                                // active, not cancelled and next payment still in the future
                                if (subscription.getStatus() != null && !subscription.getStatus().equals("")
                                        && subscription.getStatus().equals("active") && !subscription.isCancelStatus()
                                        && date2 != null && date1 != null && date2.after(date1)) {
                                    setSubsriptionCheck(true);

                                    onCategoriesItemSelect();

                                } else {
                                    setSubsriptionCheck(false);
                                }


                            }
                        } else {
                            mLoadingUtils.hide();
                            setSubsriptionCheck(false);

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });

    }

    /**
     * Asks before a category change that would discard the locally saved items. Yes drops those
     * items from the session and the list, switches to the tapped category and redraws the layout.
     * No only closes the dialog, and the spinner stays on the current category.
     */
    private void createDialog(AdapterView<?> parent, int position) {
        dialog.setContentView(R.layout.dialog_alert);
        dialog.setTitle(getString(R.string.app_name));
        TextView text = (TextView) dialog.findViewById(R.id.text);
        text.setText(R.string.changing_the_category_will_loose_all_the_changes);

        ImageView image = (ImageView) dialog.findViewById(R.id.image);

        Button btnRight = (Button) dialog.findViewById(R.id.dialog_button_yes);
        Button btnLeft = (Button) dialog.findViewById(R.id.dialog_button_no);

        btnRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                ((HomeActivity) getActivity()).setSelectedCategory(selectedCategory);
                selectedCategory = (Categories) parent.getItemAtPosition(position);


                onCategoriesItemSelect();


                // switching category drops the locally saved items
                userSession.clearLocallySavedAnnouncementsList();
                locallySavedAnnouncementList.clear();

                locallySavedAnnouncementAdapter.notifyDataSetChanged();
                // When this changes the spinner's position it fires the spinner listener again.
                // With the saved list now empty, that call takes the plain branch, which stores
                // the new category in HomeActivity.
                mSpinnerCategories.setSelection(position);

            }
        });

        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Sets the title field's label and hint from string resources.
     */
    private void initCustomView() {
        edtAnouncementTitle.setLable(getString(R.string.title_));
        edtAnouncementTitle.setInputHint(getString(R.string.enter_title));
    }


    /**
     * Sets up the room chips as a horizontal list and attaches their adapter.
     */
    private void initRecyclerView() {
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Sets up a vertical list for the locally saved items and attaches their adapter.
     */
    private void initRecyclerViewAnnouncement() {
        LinearLayoutManager mLayoutManager1 = new LinearLayoutManager(getContext());
        rvAnnouncement.setLayoutManager(mLayoutManager1);
        rvAnnouncement.setItemAnimator(new DefaultItemAnimator());
        setAdapterAnnouncements();
    }

    /**
     * Binds mRoomsList to the rooms spinner and keeps the picked Room in selectedRoom.
     */
    private void initRoomsSpinner() {


        if (getActivity() == null) {
            return;
        }
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<Room>(getActivity(), mRoomsList);
        mSpinnerRooms.setAdapter(timeZoneSpinArrayAdapterCustom);
        mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedRoom = (Room) parent.getItemAtPosition(position);
                AppLogger.Logger.error("timeZone", ">>");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });
    }

    /**
     * Starts the async category fetch, then attaches the adapter over mCategoriesList straight
     * away; getCategories fills that list and notifies the adapter later. The listener decides
     * whether a selection applies at once or needs confirmation.
     */
    private void initRoomsSpinnerCategories() {


        getCategories();


        if (getActivity() == null) {
            return;
        }

        timeZoneSpinArrayAdapterCustomCategories = new SpinArrayAdapterCustomRooms<Categories>(getActivity(), mCategoriesList);
        mSpinnerCategories.setAdapter(timeZoneSpinArrayAdapterCustomCategories);
        mSpinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Confirmation is needed only when HomeActivity keeps a category and saved items
                // exist. Otherwise the selection applies directly.
                if (((HomeActivity) getActivity()).getSelectedCategory() != null && locallySavedAnnouncementList.size() > 0) {
                    // The prompt is skipped while returning from an item screen, and also when the
                    // tapped category has the same name as the current one.
                    if (!((HomeActivity) getActivity()).isCommingFromAddItemFragment()
                            && !((Categories) parent.getItemAtPosition(position)).getmCategoryName().equals(selectedCategory.getmCategoryName())) {

                        // Closes any prompt already open before building a new one in the shared
                        // dialog.
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // ask before a category change discards the locally saved items
                        createDialog(parent, position);
                    }
                    // The spinner is set back to the current category, so the visible choice
                    // changes only after Yes in the confirmation.
                    for (int i = 0; i < mCategoriesList.size(); i++) {
                        if (mCategoriesList.get(i).getmCategoryName().equals(selectedCategory.getmCategoryName())) {
                            mSpinnerCategories.setSelection(i);
                        }
                    }
                    // Schedules clearing HomeActivity's returning flag three seconds from now.
                    handler();
                } else {


                    // The plain path: the tapped category is adopted and kept in HomeActivity,
                    // then the layout follows it.
                    selectedCategory = (Categories) parent.getItemAtPosition(position);

                    ((HomeActivity) getActivity()).setSelectedCategory(selectedCategory);

                    onCategoriesItemSelect();
                    AppLogger.Logger.error("timeZone", ">>");

                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });
    }

    /**
     * Shows and hides form parts for selectedCategory, which must be non-null. Without a flow
     * flag, Meal Planner and Lesson Planning switch to item mode with the add-item icon shown, and
     * other categories show the full form with the icon hidden. With the flow flag, Meal Planner
     * shows the meal spinner and Lesson Planning keeps the times but hides the end date. Views are
     * null-checked because async callbacks can call this after the view is released.
     */
    private void onCategoriesItemSelect() {
        if (announcementFlow != null) {
            if (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {

                if (llMealTypeSpinner != null) {
                    llMealTypeSpinner.setVisibility(View.VISIBLE);
                }
                if (txtLableSelectDateStart != null) {
                    txtLableSelectDateStart.setText(R.string.event_date);
                }
                if (edtSelectDateStart != null) {
                    edtSelectDateStart.setHint(R.string.select_even_date);
                }
                if (llStartEndTime != null) {
                    llStartEndTime.setVisibility(View.GONE);
                }
                if (llSelectDateEnd != null) {
                    llSelectDateEnd.setVisibility(View.GONE);
                }

                if (edtAnouncementTitle != null) {
                    edtAnouncementTitle.setVisibility(View.GONE);

                }
                // Only new events lose the teachers switch. An edited event keeps it on screen,
                // though disabled by updateUI.
                if (switchAllTeachers != null && announcement == null) {
                    switchAllTeachers.setVisibility(View.GONE);
                }

            } else {
                // Lesson Planning with a flow flag: a single event date with start and end times,
                // and no end date.
                if (selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")) {

                    if (txtLableSelectDateStart != null) {
                        txtLableSelectDateStart.setText(R.string.event_date);
                    }
                    if (edtSelectDateStart != null) {
                        edtSelectDateStart.setHint(R.string.select_even_date);
                    }
                    if (llMealTypeSpinner != null) {
                        llMealTypeSpinner.setVisibility(View.GONE);
                    }
                    if (llStartEndTime != null) {
                        llStartEndTime.setVisibility(View.VISIBLE);
                    }
                    if (llSelectDateEnd != null) {
                        llSelectDateEnd.setVisibility(View.GONE);
                    }
                    if (edtAnouncementTitle != null) {
                        edtAnouncementTitle.setVisibility(View.VISIBLE);
                    }


                } else {

                    // Any other category with a flow flag shows the full form.
                    if (llMealTypeSpinner != null) {
                        llMealTypeSpinner.setVisibility(View.GONE);
                    }
                    if (llStartEndTime != null) {
                        llStartEndTime.setVisibility(View.VISIBLE);
                    }
                    if (llSelectDateEnd != null) {
                        llSelectDateEnd.setVisibility(View.VISIBLE);
                    }
                    if (edtAnouncementTitle != null) {
                        edtAnouncementTitle.setVisibility(View.VISIBLE);
                    }
                }

            }

        } else {
            // Meal Planner in the normal flow: no times, end date, title, meal spinner or form
            // block. The add-item icon is shown instead.
            if (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {


                if (txtLableSelectDateStart != null) {
                    txtLableSelectDateStart.setText(R.string.event_date);
                }
                if (edtSelectDateStart != null) {
                    edtSelectDateStart.setHint(R.string.select_even_date);
                }
                if (llStartEndTime != null) {
                    llStartEndTime.setVisibility(View.GONE);
                }
                if (llSelectDateEnd != null) {
                    llSelectDateEnd.setVisibility(View.GONE);
                }

                if (edtAnouncementTitle != null) {
                    edtAnouncementTitle.setVisibility(View.GONE);

                }
                if (switchAllTeachers != null && announcement == null) {
                    switchAllTeachers.setVisibility(View.GONE);
                }
                if (llMealTypeSpinner != null) {
                    llMealTypeSpinner.setVisibility(View.GONE);
                }
                if (llLinearView != null) {
                    llLinearView.setVisibility(View.GONE);
                }
                if (imgAddItem != null) {
                    // validations treats a visible add-item icon as item mode and a GONE icon as
                    // the plain form, so this visibility also decides which checks run.
                    imgAddItem.setVisibility(View.VISIBLE);
                }

                // The early return only skips setting the icon image.
                if (imgAddItem == null)
                    return;
                // the crown icons mark premium features
                if (isSubsriptionCheck()) {
                    imgAddItem.setImageResource(R.drawable.img_add_meal);
                } else {
                    imgAddItem.setImageResource(R.drawable.add_meal_crown);
                }

            } else {
                // Lesson Planning in the normal flow: a single date, with the title, meal spinner,
                // end date and form block hidden, and the add-item icon shown.
                if (selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")) {

                    if (txtLableSelectDateStart != null) {
                        txtLableSelectDateStart.setText(R.string.event_date);
                    }
                    if (edtSelectDateStart != null) {
                        edtSelectDateStart.setHint(R.string.select_even_date);
                    }
                    if (llMealTypeSpinner != null) {
                        llMealTypeSpinner.setVisibility(View.GONE);
                    }
                    if (llSelectDateEnd != null) {
                        llSelectDateEnd.setVisibility(View.GONE);
                    }

                    if (edtAnouncementTitle != null) {
                        edtAnouncementTitle.setVisibility(View.GONE);

                    }
                    if (llLinearView != null) {
                        llLinearView.setVisibility(View.GONE);
                    }
                    if (imgAddItem != null) {
                        imgAddItem.setVisibility(View.VISIBLE);
                    }

                    if (imgAddItem == null)
                        return;
                    if (isSubsriptionCheck()) {
                        imgAddItem.setImageResource(R.drawable.img_add_items);
                    } else {
                        imgAddItem.setImageResource(R.drawable.add_items_crown);
                    }

                } else {

                    // Any other category in the normal flow shows the full form and hides the
                    // icon, which puts validations in plain form mode.
                    if (llMealTypeSpinner != null) {
                        llMealTypeSpinner.setVisibility(View.GONE);
                    }
                    if (llStartEndTime != null) {
                        llStartEndTime.setVisibility(View.VISIBLE);
                    }
                    if (llSelectDateEnd != null) {
                        llSelectDateEnd.setVisibility(View.VISIBLE);
                    }
                    if (edtAnouncementTitle != null) {
                        edtAnouncementTitle.setVisibility(View.VISIBLE);
                    }

                    if (llLinearView != null) {
                        llLinearView.setVisibility(View.VISIBLE);
                    }

                    // Hiding the icon is what makes validations run the plain event checks.
                    if (imgAddItem != null) {
                        imgAddItem.setVisibility(View.GONE);
                    }

                }

            }
        }

    }

    /**
     * Builds five fixed meal types, each with a start and end time, and binds them to the meal
     * spinner. Choosing one sets the hour and minute fields, so a meal event needs no time
     * pickers. For example, "Lunch" gives 12:00 to 14:00.
     */
    private void iniMealSpinnerSpinner() {


        if (getActivity() == null) {
            return;
        }


        // The three arrays are matched by index: entry i of each belongs to the same meal.
        String mealDaysNames[] = {"Breakfast", "Morning snack", "Lunch", "Evening snack", "Dinner"};
        String mealDaysStartTime[] = {"06:00:00", "08:00:00", "12:00:00", "15:00:00", "19:00:00"};
        String mealDaysendTime[] = {"08:00:00", "11:00:00", "14:00:00", "17:00:00", "21:00:00"};

        // Cleared first so that calling this again does not add the meal types twice.
        mMealTypeList.clear();


        for (int i = 0; i < mealDaysNames.length; i++) {
            MealType categories = new MealType();
            categories.setmMealName(mealDaysNames[i]);
            categories.setmMealStartTime(mealDaysStartTime[i]);
            categories.setmMealEndTime(mealDaysendTime[i]);
            mMealTypeList.add(categories);
        }

        timeZoneSpinArrayAdapterCustomMealType = new SpinArrayAdapterCustomMealType<MealType>(getActivity(), mMealTypeList);
        mSpinnerMealType.setAdapter(timeZoneSpinArrayAdapterCustomMealType);
        mSpinnerMealType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                selectedMealType = (MealType) parent.getItemAtPosition(position);

                // the meal type decides the event start and end time
                mHourStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[0]);
                // For "12:00:00", split(":") gives "12", "00", "00", so the hour is 12 and the
                // minute is 0. The extra split on a space also accepts a form like "08:00 AM".
                mMinuteStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[1].split(" ")[0]);


                mHourEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[0]);
                mMinuteEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[1].split(" ")[0]);

                AppLogger.Logger.error("timeZone", ">>");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });
    }

    /**
     * Loads every room of the daycare and keeps, for the chips, those whose id appears in the
     * edited event's room ids. A room is added once for each time its id occurs in that list. It
     * needs announcement to be non-null.
     */
    private void getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        mLoadingUtils.hide();

                        // A successful but empty result shows the generic alert. Exceptions go to
                        // the failure listener.
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()) {
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // The chips are rebuilt from scratch on each load.
                            mRoomsListHorizontalList.clear();
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {


                                Room roomBean = new Room(dataSnapshot.getData());

                                for (String roomId : announcement.getSelectRoomsId()) {
                                    if (roomId.equals(roomBean.getRoomId())) {
                                        mRoomsListHorizontalList.add(roomBean);
                                    }
                                }

                            }

                            roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();

                        } else {
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });
    }


    /**
     * Rebuilds mRoomsList for an edited event. Admins and subadmins get an "All Rooms" entry with
     * id "-1" first when the daycare has any room, followed by each room the event uses, marked
     * selected. The list is used when the rooms dialog reopens and in validations.
     */
    private void getRoomsItems() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        mLoadingUtils.hide();

                        if (task.isSuccessful()) {
                            mRoomsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            // admins and subadmins get an "All Rooms" entry on top
                            if (task.getResult().size() > 0) {
                                // The role is compared without regard to case, so "Admin" and
                                // "ADMIN" also get the entry.
                                if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin"))) {
                                    Room roomBean = new Room();
                                    roomBean.setRoomName("All Rooms");
                                    roomBean.setRoomId("-1");
                                    mRoomsList.add(roomBean);
                                }
                            }

                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Room roomBean = new Room(dataSnapshot.getData());


                                // Only rooms listed in the event are added; all other rooms of the
                                // daycare are left out.
                                if (announcement.getSelectRoomsId().size() > 0) {
                                    for (int i = 0; i < announcement.getSelectRoomsId().size(); i++) {
                                        if (announcement.getSelectRoomsId().get(i).equals(roomBean.getRoomId())) {
                                            roomBean.setSelected(true);
                                            mRoomsList.add(roomBean);
                                        }
                                    }
                                }


                            }

                            // When the list is at least as long as the number of rooms, its first
                            // entry is marked selected. For example, an admin with three rooms all
                            // used by the event gets four entries, so "All Rooms" is marked.
                            if (mRoomsList.size() > 0 && mRoomsList.size() >= task.getResult().size()) {
                                Room roomBean = mRoomsList.get(0);
                                roomBean.setSelected(true);
                                mRoomsList.set(0, roomBean);
                            }

                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });
    }


    /**
     * Loads event categories and orders them: "Events" first, the others in query order, "Other"
     * last. For example, Lesson Planning, Other, Events, Meal Planner becomes Events, Lesson
     * Planning, Meal Planner, Other. It then picks the category for editing or for restored items
     * and starts the subscription check.
     */
    private void getCategories() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("event_categories")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            // Replaces any earlier list rather than appending to it.
                            mCategoriesList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            // "Events" is listed first and "Other" last
                            Categories roomBean = null;
                            ArrayList<Categories> categories = new ArrayList<>();


                            Categories room4Bean = null;


                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                Categories roomBean1 = new Categories(dataSnapshot.getData());

                                // Names are matched without regard to case. If several documents
                                // share one of these names, only the last one is kept.
                                if (roomBean1.getmCategoryName().equalsIgnoreCase("Other")) {
                                    room4Bean = roomBean1;
                                } else if (roomBean1.getmCategoryName().equalsIgnoreCase("Events")) {
                                    roomBean = roomBean1;
                                } else {
                                    categories.add(roomBean1);
                                }


                            }


                            if (roomBean != null) {
                                mCategoriesList.add(roomBean);
                            }
                            if (categories.size() > 0) {
                                mCategoriesList.addAll(categories);
                            }
                            if (room4Bean != null) {
                                mCategoriesList.add(room4Bean);
                            }


                            if (mCategoriesList.size() > 0) {
                                if (announcement != null) {
                                    // editing: lock the spinner on the event's category
                                    if (announcement.getCategoryId() != null && !announcement.getCategoryId().equals("")) {
                                        // The spinner is locked on the first category whose id
                                        // matches the event's category id, ignoring case.
                                        String id = announcement.getCategoryId();
                                        for (int i = 0; i < mCategoriesList.size(); i++) {
                                            Categories room123Bean = mCategoriesList.get(i);
                                            if (room123Bean.getmCategoryId().equalsIgnoreCase(id)) {
                                                if (mSpinnerCategories != null) {
                                                    mSpinnerCategories.setSelection(i);
                                                }
                                                selectedCategoryBundle = room123Bean;
                                                selectedCategory = room123Bean;

                                                if (mSpinnerCategories != null) {
                                                    mSpinnerCategories.setVisibility(View.VISIBLE);
                                                }
                                                if (txtEvents != null) {
                                                    txtEvents.setVisibility(View.GONE);
                                                }
                                                if (mSpinnerCategories != null) {
                                                    mSpinnerCategories.setEnabled(false);
                                                }
                                            }
                                        }
                                    }

                                } else if (locallySavedAnnouncementList.size() > 0 && getActivity() != null) {
                                    // restore category and dates of the locally saved items, unless
                                    // the screen has already been left
                                    Announcement announce = locallySavedAnnouncementList.get(0);
                                    // Only the first saved item is used to restore the category
                                    // and dates.
                                    if (announce.getCategoryId() != null && !announce.getCategoryId().equals("")) {
                                        String id = announce.getCategoryId();
                                        for (int i = 0; i < mCategoriesList.size(); i++) {
                                            Categories room123Bean = mCategoriesList.get(i);
                                            if (room123Bean.getmCategoryId().equalsIgnoreCase(id)) {
                                                if (mSpinnerCategories != null) {
                                                    mSpinnerCategories.setSelection(i);
                                                }
                                                selectedCategoryBundle = room123Bean;
                                                selectedCategory = room123Bean;

                                                if (mSpinnerCategories != null) {
                                                    mSpinnerCategories.setVisibility(View.VISIBLE);
                                                }
                                                if (txtEvents != null) {
                                                    txtEvents.setVisibility(View.GONE);
                                                }

                                                if (announce.getEventEndDateTime() != null && !announce.getEventEndDateTime().equals("")) {
                                                    long milliSeconds1 = announce.getEventEndMillis();
                                                    Calendar calendar = new GregorianCalendar();
                                                    calendar.setTimeInMillis(milliSeconds1);
                                                    // The date pickers are recreated from the saved
                                                    // item's millis, so the save code can read getDate()
                                                    // without a tap on the date fields.
                                                    mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, "MMMM dd, yyyy", true, calendar);
                                                    txtLableSelectDateStart.setVisibility(View.VISIBLE);
                                                }

                                                if (announce.getEventStartDateTime() != null && !announce.getEventStartDateTime().equals("")) {
                                                    long milliSeconds = announce.getEventStartMillis();
                                                    Calendar calendar = new GregorianCalendar();
                                                    calendar.setTimeInMillis(milliSeconds);
                                                    mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MMMM dd, yyyy", true, calendar);
                                                    txtLableSelectDateStart.setVisibility(View.VISIBLE);
                                                }
                                            }
                                        }
                                    }
                                }


                                timeZoneSpinArrayAdapterCustomCategories.notifyDataSetChanged();

                                // The check runs only when categories exist. Its result redraws
                                // the add-item icon through onCategoriesItemSelect.
                                getDayCareInfoForSubscription();
                            }


                            // reselect the category kept in the activity, unless the screen has
                            // already been left
                            if (getActivity() != null && ((HomeActivity) getActivity()).getSelectedCategory() != null) {

                                for (int i = 0; i < mCategoriesList.size(); i++) {
                                    // Matching uses selectedCategory's name, so selectedCategory
                                    // must already be set when HomeActivity keeps a category.
                                    if (mCategoriesList.get(i).getmCategoryName().equals(selectedCategory.getmCategoryName())) {

                                        txtEvents.setVisibility(View.GONE);


                                        mSpinnerCategories.setVisibility(View.VISIBLE);

                                        mSpinnerCategories.setSelection(i);

                                        onCategoriesItemSelect();


                                    }
                                }

                                timeZoneSpinArrayAdapterCustomCategories.notifyDataSetChanged();


                            }
                        } else {
                            // Hiding the spinner row keeps the half-empty form from offering a
                            // category choice.
                            mLoadingUtils.hide();
                            // the view is released once the screen has been left
                            if (llCategoriesSpinner != null)
                                llCategoriesSpinner.setVisibility(View.INVISIBLE);
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });
    }


    /**
     * Creates the chip adapter over mRoomsListHorizontalList. Tapping a chip removes that room
     * from both lists, clears HomeActivity's all-rooms flag and drops the "All Rooms" entry, so
     * the next save sends only the remaining rooms.
     */
    private void setAdapter() {

        // The adapter receives the list object itself, so later changes to
        // mRoomsListHorizontalList show up after a notify.
        roomssListingHorizontalAddAttendanceAdapter = new RoomssListingHorizontalAddAttendanceAdapter(mRoomsListHorizontalList, announcement);
        rvCategoryList.setAdapter(roomssListingHorizontalAddAttendanceAdapter);
        roomssListingHorizontalAddAttendanceAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room roomBean, int position) {

                // contains and remove use Room.equals, so the tapped chip is removed from
                // mRoomsList only if equals matches it there.
                if (mRoomsList.contains(roomBean)) {
                    mRoomsList.remove(roomBean);
                }

                try {
                    // removing a single room means "All Rooms" no longer applies
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                    Room roomBean1 = new Room();
                    roomBean1.setRoomName("All Rooms");
                    roomBean1.setRoomId("-1");
                    // This freshly built entry finds the list's "All Rooms" entry only if
                    // Room.equals compares content rather than identity.
                    if (mRoomsList.contains(roomBean1)) {
                        mRoomsList.remove(roomBean1);
                    }

                } catch (Exception e) {

                }


                if (mRoomsListHorizontalList.contains(roomBean)) {
                    mRoomsListHorizontalList.remove(roomBean);
                }
                roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
            }
        });

    }

    private LocallySavedAnnouncementAdapter locallySavedAnnouncementAdapter;

    /**
     * Binds the locally saved items. Tapping an item opens the meal item screen for Meal Planner
     * items, or the room schedule item screen otherwise, passing the item with its item-type
     * label.
     */
    private void setAdapterAnnouncements() {

        locallySavedAnnouncementAdapter = new LocallySavedAnnouncementAdapter(locallySavedAnnouncementList);
        rvAnnouncement.setAdapter(locallySavedAnnouncementAdapter);
        locallySavedAnnouncementAdapter.setOnItemClickListener(new OnItemClickListenerView<Announcement>() {
            @Override
            public void OnItemClick(View view, Object object, int position) {
                Announcement announcementBean = (Announcement) object;

                switch (view.getId()) {
                    // Taps on the resend view are ignored.
                    case R.id.txt_resend_invite:
                        break;

                    default:

                        if (announcementBean.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                            announcementBean.setItemTypeLocal(getActivity().getString(R.string.add_meal));
                        } else {
                            announcementBean.setItemTypeLocal(getActivity().getString(R.string.add_item));
                        }

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_anouncement", announcementBean);
                        if (announcementBean.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                            mOnFragmentInteraction.onFragment(bundle, AddEditItemAnnouncamentFragment.TAG);
                        } else {
                            mOnFragmentInteraction.onFragment(bundle, AddEditRoomSccheduleItemAnnouncamentFragment.TAG);

                        }


                        break;
                }


            }

        });

    }

    /**
     * One step of the add-parent chain. While student ids remain, the next student gets the parent
     * link; when they run out, the daycare lookup sends the signup email. Each step starts only
     * after the previous write has succeeded.
     */
    public void updateStudentToAddParentIterable(HashMap<String, Boolean> addparentIdHashMap, String mRandompassword, String mParentsCheckCode) {


        if (iterableListUpdateStudentToAddParent.hasNext()) {
            Object key = iterableListUpdateStudentToAddParent.next();
            System.out.println("Key = " + key + ", Value = " + teachersIdMap.get(key));

            updateStudentAddParent((String) key, addparentIdHashMap, mRandompassword, mParentsCheckCode);

            return;
        } else {

            // all students updated, send the signup mail
            getDayCareInfoToAddParent(mRandompassword, mParentsCheckCode);
        }
    }

    /**
     * Writes {"parents": {parentId: true}} to student/{studentId} with SetOptions.merge(), which
     * merges nested map fields, so parent ids the student already has are kept. Success advances
     * the chain. Failure stops it with an alert.
     */
    private void updateStudentAddParent(String studentId, HashMap<String, Boolean> mParentIdMap, String mRandompassword, String mParentsCheckCode) {

        CollectionReference addedDocument = FirebaseFirestore.getInstance().collection("student");

        Map<String, Object> parentMap = new HashMap<>();
        parentMap.put("parents", mParentIdMap);


        addedDocument.document(studentId)
                .set(parentMap, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                        updateStudentToAddParentIterable(mParentIdMap, mRandompassword, mParentsCheckCode);

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                });

    }

    /**
     * Writes parents/{uid}, using the auth account's uid as the document id so the account and
     * document share it. The document holds the form names, daycare code, a pending status,
     * generated codes and the linked student ids. On success it links each student in
     * teachersIdMap to this parent, one at a time.
     */
    public void addParent(String mRandompassword, FirebaseUser userCreated) {

        String parentId = userCreated.getUid();

        DocumentReference addedDocument = FirebaseFirestore.getInstance()
                .collection("parents").document(parentId);

        String documentId = parentId;

        if (documentId == null && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
            alert.show();
            return;
        }

        // parents_code is a six-character string from Utils.getAlphaNumericString. The check code
        // and the emergency pick-up code come from Utils.generateRandomDigits with 4 and 5.
        String mParentsCode = Utils.getAlphaNumericString(6);

        String mParentsCheckCode = String.valueOf(Utils.generateRandomDigits(4));
        String mParentsEmergencyPickPersonCode = String.valueOf(Utils.generateRandomDigits(5));

        Map<String, Object> evntMap = new HashMap<>();

        evntMap.put("first_name", edtAnouncementTitle.getInputText());
        evntMap.put("last_name", edtAnouncement.getText().toString().trim());
        evntMap.put("user_email", "");

        evntMap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        evntMap.put(Constants.STATUS, Constants.PENDING);
        evntMap.put("parents_code", mParentsCode);

        evntMap.put("parent_check_code", mParentsCheckCode);
        evntMap.put("emergency_pick_person_code", mParentsEmergencyPickPersonCode);

        evntMap.put(Constants.USER_ID_FB, parentId);

        evntMap.put(Constants.LAST_UPDATED_ROLE_FB, "admin");


        // The student field is left out when no ids were chosen.
        if (teachersIdMap != null && teachersIdMap.size() > 0) {
            evntMap.put("student", teachersIdMap);
        }


        addedDocument.set(evntMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {

                        // The overlay is hidden before the student updates begin, so they run
                        // without it.
                        mLoadingUtils.hide();

                        HashMap<String, Boolean> addparentIdHashMap = new HashMap<String, Boolean>();
                        addparentIdHashMap.put(parentId, true);

                        // link the new parent to each selected student one by one
                        iterableListUpdateStudentToAddParent = new IterableList<Object>(Arrays.asList(teachersIdMap.keySet().toArray()));
                        updateStudentToAddParentIterable(addparentIdHashMap, mRandompassword, mParentsCheckCode);

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), e.getMessage() + "");

                    }
                });


    }


    /**
     * In edit mode it locks the room and recipient controls, sets the room label and the all-rooms
     * flag from the event, loads its rooms, and fills the title, body, dates, times, switches and
     * meal type. In add mode it only sets up the locally saved list.
     */
    private void updateUI() {


        if (announcement != null) {

            // rooms and recipients can't be changed on an existing event
            llRoomsSpinner.setEnabled(false);
            txtRoom.setEnabled(false);
            txtSelectRoom.setEnabled(false);
            switchAllTeachers.setEnabled(false);
            switchAllParents.setEnabled(false);

            // validations recomputes sendToRoom from HomeActivity's flag before any save, so the
            // flag set here is what decides the room mode.
            if (announcement.getSendToRoom().equals("All Rooms")) {
                sendToRoom = "Selected Rooms";

                ((HomeActivity) getActivity()).setAllRoomSelected(true);

                txtRoom.setText("All Rooms");
            } else {
                sendToRoom = "All Rooms";

                ((HomeActivity) getActivity()).setAllRoomSelected(false);

                txtRoom.setText("Selected Rooms");
            }
            getRoomsItems();

            btnAddAnnouncement.setText("Update");

            if (announcement.getTitle() != null) {
                edtAnouncementTitle.setData(announcement.getTitle());

            } else {
                edtAnouncementTitle.setData("");
            }

            if (announcement.getAnnouncement() != null) {
                edtAnouncement.setText(announcement.getAnnouncement());

            } else {
                edtAnouncement.setText("");
            }

            if (announcement.getEventEndDateTime() != null && !announcement.getEventEndDateTime().equals("")) {
                long milliSeconds1 = announcement.getEventEndMillis();
                final Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(milliSeconds1);
                // The end picker is recreated from the stored millis, so saving works even if the
                // end date is never tapped.
                mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, "MMMM dd, yyyy", true, calendar);

                String selectedEndtTimeT = announcement.getEventEndDateTime().split("\\s+")[1];
                // The time is formatted in the device's default time zone from the stored millis.
                String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(announcement.getEventEndMillis());

                selectedStartTime = selectedEndtTimeT;

                edtSelectTimeEnd.setText(time);


                mHourEnd = 0;
                mMinuteEnd = 0;

                // convert the 12 hour text back to 24 hour values
                mAM_PMEnd__ = time.split(" ")[1];
                if (mAM_PMEnd__.equalsIgnoreCase("AM")) {
                    mHourEnd__ = Integer.parseInt(time.split(":")[0]) % 12;
                    mHourEnd = Integer.parseInt(time.split(":")[0]) % 12;
                }
                if (mAM_PMEnd__.equalsIgnoreCase("PM")) {
                    mHourEnd__ = Integer.parseInt(time.split(":")[0]) % 12 + 12;
                    mHourEnd = Integer.parseInt(time.split(":")[0]) % 12 + 12;
                }


                mMinuteEnd__ = Integer.parseInt(time.split(":")[1].split(" ")[0]);

                mMinuteEnd = Integer.parseInt(time.split(":")[1].split(" ")[0]);

                txtLableSelectTimeEnd.setVisibility(View.VISIBLE);
            }

            if (announcement.getEventStartDateTime() != null && !announcement.getEventStartDateTime().equals("")) {
                long milliSeconds = announcement.getEventStartMillis();
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(milliSeconds);
                // The start picker is recreated from the stored start millis in the same way.
                mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MMMM dd, yyyy", true, calendar);

                String selectedStartTimeT = announcement.getEventStartDateTime().split("\\s+")[1];
                String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(announcement.getEventStartMillis());
                selectedEndtTime = selectedStartTimeT;
                edtSelectTimeStart.setText(time);

                mHourStart = 0;
                mMinuteStart = 0;

                // The same conversion applies to the start time, so "09:45 AM" gives hour 9 and
                // minute 45.
                mAM_PMStart__ = time.split(" ")[1];
                if (mAM_PMStart__.equalsIgnoreCase("AM")) {
                    mHourStart__ = Integer.parseInt(time.split(":")[0]) % 12;
                    mHourStart = Integer.parseInt(time.split(":")[0]) % 12;
                }
                if (mAM_PMStart__.equalsIgnoreCase("PM")) {
                    mHourStart__ = Integer.parseInt(time.split(":")[0]) % 12 + 12;
                    mHourStart = Integer.parseInt(time.split(":")[0]) % 12 + 12;
                }


                mMinuteStart__ = Integer.parseInt(time.split(":")[1].split(" ")[0]);

                mMinuteStart = Integer.parseInt(time.split(":")[1].split(" ")[0]);


                txtLableSelectTimeStart.setVisibility(View.VISIBLE);
            }

            // BOTH turns on both switches, TEACHER and STUDENT one each, and SELF or an unknown
            // value leaves both off.
            if (announcement.getSendTo() != null && !announcement.getSendTo().equals("")) {

                if (announcement.getSendTo().equals(Constants.BOTH)) {
                    switchAllTeachers.setChecked(true);
                    switchAllParents.setChecked(true);
                    sendTo = announcement.getSendTo();
                }

                if (announcement.getSendTo().equals(Constants.TEACHER)) {
                    switchAllTeachers.setChecked(true);
                    sendTo = announcement.getSendTo();
                }

                if (announcement.getSendTo().equals(Constants.STUDENT)) {
                    switchAllParents.setChecked(true);
                    sendTo = announcement.getSendTo();
                }

            }


            // meal events store the meal type as their title
            if (mMealTypeList.size() > 0) {
                if (announcement != null) {
                    if (announcement.getTitle() != null && !announcement.getTitle().equals("")) {
                        String mealTypeTitle = announcement.getTitle();
                        for (int i = 0; i < mMealTypeList.size(); i++) {
                            MealType meal123Bean = mMealTypeList.get(i);
                            // Meal names are matched without regard to case. A matching title
                            // shows the meal spinner in place of its placeholder text.
                            if (meal123Bean.getmMealName().equalsIgnoreCase(mealTypeTitle)) {

                                mSpinnerMealType.setSelection(i);
                                llMealTypeSpinner.setVisibility(View.VISIBLE);
                                mSpinnerMealType.setVisibility(View.VISIBLE);
                                txtMealType.setVisibility(View.GONE);
                            }
                        }


                    }

                }

                timeZoneSpinArrayAdapterCustomMealType.notifyDataSetChanged();


            }
        } else {
            initRecyclerViewAnnouncement();

        }
    }


    /**
     * Shows a yes/no alert from the action-bar right button, behind the 300 ms double-tap guard.
     */
    public void showConfirmationDialog() {

        if (getActivity() == null) {
            return;
        }

        Alert alert = new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_parent), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
            @Override
            public void onOk() {
            }

            @Override
            public void onCancel() {

            }
        });
        alert.show();

    }


    /**
     * Builds the room id list, then checks the form and saves. A new event goes to addAnnouncement
     * and an existing one to updateAnouncement. For example, [All Rooms, A selected, B not] with
     * the flag off gives [A], and with the flag on gives [A, B]. The first failing check shows its
     * message and stops.
     */
    private void validations() {


        // HomeActivity's flag, not the earlier value of sendToRoom, decides the room mode.
        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
            sendToRoom = "All Rooms";
        } else {
            sendToRoom = "Selected Rooms";
        }

        roomArrayListFinal.clear();
        for (int i = 0; i < mRoomsList.size(); i++) {
            Room roomBean = mRoomsList.get(i);
            // The "All Rooms" entry with id "-1" is never sent as a room id.
            if (roomBean.getRoomId().equals("-1")) {
                continue;
            }
            if (sendToRoom.equals("All Rooms")) {
                roomArrayListFinal.add(roomBean.getRoomId());
            } else if (roomBean.isSelected()) {
                roomArrayListFinal.add(roomBean.getRoomId());

            }

        }

        // new event
        if (announcement==null){

            if (getActivity() == null) {
                return;
            }


            String title = "";
            String titleToSave = "";

            // A Meal Planner event on the plain form gets its title from the meal type, set below,
            // rather than from the title field.
            if (selectedCategory != null && imgAddItem.getVisibility() == View.GONE && selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
                title = selectedCategory.getmCategoryName();
                titleToSave = "";

            } else {
                title = edtAnouncementTitle.getInputText();
                titleToSave = edtAnouncementTitle.getInputText();
            }

            if (getActivity() == null) {
                return;
            }

            // While the "select category" text is still visible, no category has been chosen.
            if (txtEvents != null && txtEvents.getVisibility() == View.VISIBLE) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_category_));
                return;
            }


            // A title is required except when the title is the Meal Planner name.
            if (!(title.equalsIgnoreCase("Meal Planner"))) {
                if (title.equalsIgnoreCase("")) {
                    edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                    return;
                }
            }


        // placeholder so the meal type check passes when no meal spinner is shown
        String categoryName = "";
        if (imgAddItem.getVisibility() == View.GONE) {
            if (llMealTypeSpinner != null && llMealTypeSpinner.getVisibility() == View.GONE) {
                categoryName = "rtrtr";
            }
        }
        // for meal only
        if (imgAddItem.getVisibility() == View.GONE) {
            if (selectedMealType != null) {
                categoryName = selectedMealType.getmMealName();
                titleToSave = selectedMealType.getmMealName();
            }
        }

            if (getActivity() == null) {
                return;
            }

        // The form needs a meal type or the placeholder value; an empty name stops the save.
        if (imgAddItem.getVisibility() == View.GONE) {
            if ((categoryName.equalsIgnoreCase(""))) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_meal_type));
                return;
            }


        }


            // Both date fields must be filled, even for single-day categories, where one picker
            // can feed both ends.
            if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date_start));
                return;
            }

            if (edtSelectDateEnd.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_event_end_date));
                return;
            }

            // A false result from Utils.compareTwoDates on the two date texts rejects the pair.
            boolean isDateSmaller = Utils.compareTwoDates(edtSelectDateStart.getText().toString().trim(), edtSelectDateEnd.getText().toString().trim());

            if (!isDateSmaller) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.event_start_date_cannot_be_less_then_event_end_date));
                return;
            }


            // The checks from here to the body check apply only to the plain form, which is when
            // the add-item icon is hidden.
            if (imgAddItem.getVisibility() == View.GONE) {
                if ((selectedCategory != null && !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")))) {
                    if (edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                        return;
                    }
                }
            }


            if (imgAddItem.getVisibility() == View.GONE) {

                if (selectedCategory != null &&
                        !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner"))) {
                    if (edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                        return;
                    }
                }
            }


            if (imgAddItem.getVisibility() == View.GONE) {

                // A plain event needs at least one real room; the "All Rooms" entry alone does not
                // count.
                if (roomArrayListFinal.size() <= 0) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
                    return;
                }

            }

            if (imgAddItem.getVisibility() == View.GONE) {


                if (edtAnouncement.getText().toString().trim().isEmpty()) {
                    edtAnouncement.setError(getActivity().getString(R.string.enter_detail));
                    return;
                }
            }

            addAnnouncement(titleToSave);

        } else {
            // existing event


            String title="";

            // When editing, meal events take their title from the meal spinner and other events
            // from the title field.
            if (llMealTypeSpinner.getVisibility() == View.VISIBLE) {
                if (selectedMealType!=null){
                    title=selectedMealType.getmMealName();
                }
            } else {
                title = edtAnouncementTitle.getInputText();

            }

            // An empty title stops the save. The error is shown on the title field even when the
            // title came from the meal spinner.
            if (title.isEmpty()) {
                edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                return;
            }

            // Meal Planner and Lesson Planning events skip the start and end date checks and the
            // date order check, since they use a single date.
            if (
                    selectedCategory != null &&
                            !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) &&
                            !(selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")))
            {
                if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date_start));
                    return;
                }
            }

            if (
                    selectedCategory != null &&
                            !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) &&
                            !(selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")))
            {
                if (edtSelectDateEnd.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_event_end_date));
                    return;
                }
            }

            if (selectedCategory != null &&
                    !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) &&
                    !(selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning"))) {
                boolean isDateSmaller = Utils.compareTwoDates(edtSelectDateStart.getText().toString().trim(), edtSelectDateEnd.getText().toString().trim());
                if (!isDateSmaller) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.event_start_date_cannot_be_less_then_event_end_date));
                    return;
                }
            }



            // Every edited event still needs a start date.
            if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date));
                return;
            }

            // Every category except Meal Planner needs both times.
            if (selectedCategory != null &&
                    !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner"))) {
                if (edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                    return;
                }
            }

            if (selectedCategory != null &&
                    !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner"))) {
                if (edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                    return;
                }
            }



            if (edtAnouncement.getText().toString().trim().isEmpty()) {
                edtAnouncement.setError(getActivity().getString(R.string.enter_detail));
                return;
            }

            updateAnouncement(title);
        }



    }


    /**
     * ButterKnife sends every listed view's click here, and the view id picks the action.
     */
    @OnClick({R.id.btn_add_announcement, R.id.radio_select_teachers, R.id.radio_all_teachers,
            R.id.radio_all_parents, R.id.img_student, R.id.txt_select_room, R.id.txt_room, R.id.rr_room, R.id.img_arrow,
            R.id.txt_events, R.id.txt_meal_type, R.id.img_add_item})
    public void home(View v) {
        switch (v.getId()) {

            // Opening an item screen needs a visible, selected category, a start date and, except
            // for Meal Planner and Lesson Planning, an end date. Without an active trial or
            // subscription it shows the upgrade sheet instead.
            case R.id.img_add_item:

                String categoryNameIm = "";
                // A hidden or invisible category row counts as no category.
                if (llCategoriesSpinner != null && llCategoriesSpinner.getVisibility() == View.VISIBLE) {
                    if (selectedCategory != null) {
                        categoryNameIm = selectedCategory.getmCategoryName();
                    }
                }

                if (categoryNameIm.isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_category_));
                    return;
                }

                if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date_start));
                    return;
                }

                if (selectedCategory !=
                        null && !(selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) && !(selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning"))) {
                    if (edtSelectDateEnd.getText().toString().trim().isEmpty()) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_event_end_date));
                        return;
                    }
                }

                // adding items is a premium feature
                if (isSubsriptionCheck()) {
                    proceedForAddItem();
                } else {
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                }

                break;

            // The placeholder text gives way to the categories spinner.
            case R.id.txt_events:
                mSpinnerCategories.setVisibility(View.VISIBLE);
                txtEvents.setVisibility(View.GONE);
                break;
            // The placeholder text gives way to the meal spinner.
            case R.id.txt_meal_type:
                mSpinnerMealType.setVisibility(View.VISIBLE);
                txtMealType.setVisibility(View.GONE);
                break;
            case R.id.txt_select_room:
            case R.id.txt_room:
            case R.id.rr_room:
            case R.id.img_arrow:
                // The current rooms are passed in so the dialog can show the existing choice.
                if (mRoomsList.size() > 0) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("bundle_key_rooms", mRoomsList);
                    OpenRoomsListingDialogFragment(bundle);
                } else {
                    OpenRoomsListingDialogFragment(null);
                }
                break;


            case R.id.btn_add_announcement:

                // Taps within 1000 ms of the last accepted tap are ignored.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();

                // In item mode with nothing saved yet, Meal Planner and Lesson Planning require at
                // least one added item first.
                if (imgAddItem != null && imgAddItem.getVisibility() == View.VISIBLE && locallySavedAnnouncementList.size() == 0) {
                    if (selectedCategory != null && selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.add_meal));
                        return;
                    }

                    if (selectedCategory != null && selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.add_item));
                        return;
                    }

                }

                // upload the locally saved items one after another
                if (announcement == null && locallySavedAnnouncementList.size() > 0) {
                    mLoadingUtils.show();
                    iterableListAddLocallySavedList = new IterableList<Announcement>(locallySavedAnnouncementList);
                    uploadLocallySavedEventsIterable();
                } else {
                    if (getActivity() != null) {
                        // An offline device is stopped before validation.
                        if (!ConnectivityReceiver.isConnected(getActivity())) {
                            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
                            alert.show();
                            return;
                        }
                    }

                    validations();
                }

                break;

            case R.id.radio_select_teachers:

                // Choosing specific teachers turns off both switches.
                if (radioSelectTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(true);
                    switchAllTeachers.setChecked(false);
                    switchAllParents.setChecked(false);

                }
                break;

            case R.id.radio_all_teachers:
                // This only sets sendTo for now. A new event takes its final value from both
                // switches when it is saved.
                if (switchAllTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllTeachers.setChecked(true);

                    sendTo = Constants.TEACHER;
                }
                break;

            case R.id.radio_all_parents:
                if (switchAllParents.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllParents.setChecked(true);

                    sendTo = Constants.STUDENT;

                }
                break;
            case R.id.img_student:

                // Room selection from this icon works only for new events.
                if (announcement == null) {

                    if (mRoomsList.size() > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("bundle_key_rooms", mRoomsList);
                        OpenRoomsListingDialogFragment(bundle);
                    } else {
                        OpenRoomsListingDialogFragment(null);
                    }
                }
                break;

        }

    }

    /**
     * Builds a new Announcement holding only the category id, name and slug, the start date millis
     * and the item-type label, and opens the item screen for Meal Planner or Lesson Planning.
     * mDatePickerStart must exist, which the start date check in home ensures. Other categories
     * open nothing.
     */
    private void proceedForAddItem() {

        Announcement announcementBean = new Announcement();
        announcementBean.setCategoryId(selectedCategory.getmCategoryId());
        announcementBean.setCategoryName(selectedCategory.getmCategoryName());
        announcementBean.setCategory_slug(selectedCategory.getmCategorySlug());
        // The start picker's date tells the item screen which day the item belongs to.
        announcementBean.setDateInMillisSelectedAddItem(mDatePickerStart.getDate());


        if (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
            announcementBean.setItemTypeLocal(getActivity().getString(R.string.add_meal));
        }
        if (selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")) {
            announcementBean.setItemTypeLocal(getActivity().getString(R.string.add_item));
        }

        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_key_anouncement", announcementBean);

        if (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
            mOnFragmentInteraction.onFragment(bundle, AddEditItemAnnouncamentFragment.TAG);
        }
        if (selectedCategory.getmCategoryName().equalsIgnoreCase("Lesson Planning")) {
            mOnFragmentInteraction.onFragment(bundle, AddEditRoomSccheduleItemAnnouncamentFragment.TAG);
        }


    }


}
