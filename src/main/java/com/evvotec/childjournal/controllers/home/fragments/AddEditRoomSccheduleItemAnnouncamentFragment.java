/*
 * Lets a user fill in a room schedule item for a given category, such as a lesson plan or a meal
 * plan, and stores it as a map in the UserSession's list of locally saved announcements.
 * onViewCreated reads the Announcement from the arguments, sets default times, builds the meal
 * spinner, fills the form through updateUI, and starts Firestore reads that load the daycare's
 * rooms into mRoomsList and the horizontal room list. The time pickers, the meal spinner and
 * updateUI all write the shared mHourStart, mMinuteStart, mHourEnd and mMinuteEnd fields.
 * addAnnouncement and UpdateAnnouncement read those fields together with the date pickers once the
 * submit button passes validations. validations first derives roomArrayListFinal from mRoomsList
 * and HomeActivity's all-rooms flag, and both save paths then pop the back stack. A separate chain
 * writes a parents map into student documents one id at a time, then looks up the daycare and asks
 * ManageSchoolServicesImpl to send a parent signup email.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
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
import androidx.fragment.app.Fragment;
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
import com.google.common.reflect.TypeToken;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.gson.Gson;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickCoursesListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerTeachersListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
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
import com.evvotec.childjournal.controllers.home.DialogFoodListing;
import com.evvotec.childjournal.controllers.home.DialogSubjectsListing;
import com.evvotec.childjournal.controllers.home.DialogTeachersListingAddAnouncement;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.CoursesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.FoodListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.RoomssListingHorizontalAddAttendanceAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomMealType;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Courses;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.Leason;
import com.evvotec.childjournal.model.MealType;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The host must be a HomeActivity: onAttach, onDestroyView, updateUI, validations and the click
 * handlers cast getActivity() or the context to it, and they read and write its all-rooms flag and
 * its add-item flag.
 */
public class AddEditRoomSccheduleItemAnnouncamentFragment extends Fragment {
    public static final String TAG = AddEditRoomSccheduleItemAnnouncamentFragment.class.getSimpleName();
    /**
     * Holds the ButterKnife binding made in onCreateView. onDestroyView releases it before
     * touching the host.
     */
    private Unbinder unbinder;
    /**
     * Set in onAttach. The host has to implement OnFragmentInteraction, or attaching fails with a
     * RuntimeException.
     */
    private OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Horizontal list of room chips backed by mRoomsListHorizontalList through
     * roomssListingHorizontalAddAttendanceAdapter, which setAdapter attaches.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;
    @BindView(R.id.rr_select_teacher)
    RelativeLayout rrSelectTeacher;
    /**
     * Shared by the food and course adapters. initRecyclerFoodView attaches only one of them,
     * chosen by the announcement's category name.
     */
    @BindView(R.id.rv_food_list)
    RecyclerView rvFoodList;
    @BindView(R.id.anouncement)
    EditText edtAnouncement;

    /**
     * Title input. It is hidden for the Meal Planner category, and for Lesson Planning validations
     * requires it to be non-empty before saving.
     */
    @BindView(R.id.anouncement_title)
    CustomInputLayout edtAnouncementTitle;
    @BindView(R.id.btn_add_announcement)
    Button btnAddAnnouncement;
    /**
     * Together with switchAllParents, its checked state decides sendTo when addAnnouncement or
     * UpdateAnnouncement runs; updateUI sets both switches from the stored send_to value.
     */
    @BindView(R.id.radio_all_teachers)
    Switch switchAllTeachers;
    @BindView(R.id.radio_select_teachers)
    RadioButton radioSelectTeachers;
    @BindView(R.id.radio_all_parents)
    Switch switchAllParents;

    @BindView(R.id.txt_select_room)
    TextView txtSelectRoom;
    /**
     * Created in onViewCreated. It is only used for the two signup email requests near the end of
     * the class.
     */
    private ManageSchoolServicesImpl manageSchoolServices;
    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;
    public FirebaseAuth mAuth;
    /**
     * Spinner adapter over mRoomsList, created in initRoomsSpinner.
     */
    public SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    /**
     * Category spinner adapter over mCategoriesList. It uses the room spinner adapter class with a
     * Categories type argument and is notified when getCategories finishes.
     */
    public SpinArrayAdapterCustomRooms<Categories> timeZoneSpinArrayAdapterCustomCategories;
    /**
     * Meal type spinner adapter over the five fixed meal types built in iniMealSpinnerSpinner;
     * updateUI notifies it after preselecting a meal.
     */
    public SpinArrayAdapterCustomMealType<MealType> timeZoneSpinArrayAdapterCustomMealType;
    @BindView(R.id.txt_room)
    TextView txtRoom;
    @BindView(R.id.edt_select_date_start)
    EditText edtSelectDateStart;
    @BindView(R.id.edt_select_time_start)
    EditText edtSelectTimeStart;
    @BindView(R.id.edt_select_date_end)
    EditText edtSelectDateEnd;
    @BindView(R.id.edt_select_time_end)
    EditText edtSelectTimeEnd;

    @BindView(R.id.txt_title_item_section)
    TextView txtTitleItemSection;
    @BindView(R.id.img_food)
    ImageView imgFood;
    /**
     * The start and end date pickers can be the same object: the start click listener and updateUI
     * assign mDatePickerEnd = mDatePickerStart, so the end date follows the start date until the
     * end picker is opened or a stored end date replaces it.
     */
    public DatePicker mDatePickerStart;
    public DatePicker mDatePickerEnd;
    /**
     * Hour and minute fields use a 24-hour clock. addAnnouncement and UpdateAnnouncement apply
     * them to the picked dates, and the time picker dialogs open at these values.
     */
    public int mHourEnd;
    public int mMinuteEnd;
    public int mHourStart;
    public int mMinuteStart;
    @BindView(R.id.txt_lable_select_date_start)
    TextView txtLableSelectDateStart;
    @BindView(R.id.txt_lable_select_date_end)
    TextView txtLableSelectDateEnd;
    @BindView(R.id.txt_lable_select_time_start)
    TextView txtLableSelectTimeStart;
    @BindView(R.id.txt_lable_select_time_end)
    TextView txtLableSelectTimeEnd;
    /**
     * Loading overlay created in onAttach. Each Firestore call shows it and hides it in its
     * callbacks.
     */
    public LoadingUtils mLoadingUtils;
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();
    /**
     * Announcement passed in the arguments under bundle_key_anouncement. updateUI,
     * initRecyclerFoodView, validations and both save methods read its category, ids and stored
     * times.
     */
    public Announcement announcement = null;
    private String mUserId;
    @BindView(R.id.spinner_categories)
    Spinner mSpinnerCategories;
    @BindView(R.id.spinner_meal_type)
    Spinner mSpinnerMealType;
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
    @BindView(R.id.ll_start_end_time)
    LinearLayout llStartEndTime;

    private boolean backepressCalled = false;
    /**
     * AM or PM suffix parsed from the stored end and start times in updateUI, and used to convert
     * the 12-hour text back to a 24-hour hour.
     */
    public String mAM_PMEnd__ = "";
    public String mAM_PMStart__ = "";
    /**
     * Time of the last accepted tap, shared by two debounces: 300 ms on the action bar's right
     * button and 1000 ms on the submit button.
     */
    public long mLastClickTime = 0;
    /**
     * Rooms the item targets. getRoomsItems fills it with stored rooms flagged selected, and the
     * rooms dialog replaces it. validations and the img_food handler read each room's id and
     * selected flag from it.
     */
    public ArrayList<Room> mRoomsList = new ArrayList<>();
    public ArrayList<Categories> mCategoriesList = new ArrayList<>();
    public ArrayList<MealType> mMealTypeList = new ArrayList<>();
    public String selectedEndtTime = "";
    Room selectedRoom = null;
    Room selectedRoomBundle = null;
    Categories selectedCategory = null;
    MealType selectedMealType = null;
    Categories selectedCategoryBundle = null;
    public String selectedStartTime = "";
    private String sendTo = "";
    /**
     * Incremented once per getTeacherData request by the loop that issues them, and compared with
     * the total in each response. Because the loop finishes before any main-thread callback runs,
     * it already equals the total when responses arrive.
     */
    int studentIdMapCount = 0;
    private HashMap<String, Boolean> studentIdMapOld = new HashMap<String, Boolean>();
    ArrayList<User> students = new ArrayList<>();
    ArrayList<Food> foodsList = new ArrayList<>();
    ArrayList<Courses> coursesList = new ArrayList<>();
    /**
     * Key set of chosen ids. The rooms dialog fills it with room ids, the teachers dialog with
     * teacher ids, and the food dialog only clears it.
     */
    public HashMap<String, Boolean> teachersIdMap = new HashMap<>();
    public ArrayList<String> selecedRooomsIds = new ArrayList<>();
    /**
     * Room ids actually saved as select_rooms_id. validations and the img_food handler rebuild it
     * from mRoomsList each time, leaving out the -1 placeholder id.
     */
    ArrayList<String> roomArrayListFinal = new ArrayList<>();
    /**
     * Rooms shown as chips. Rooms named exactly "All Rooms" are kept out of it, and tapping a chip
     * removes that room from it.
     */
    ArrayList<Room> mRoomsListHorizontalList = new ArrayList<>();
    /**
     * Label saved as send_to_room. validations and the img_food handler reset it from
     * HomeActivity.isAllRoomSelected(), so the activity flag, not updateUI's assignment, decides
     * the saved value.
     */
    String sendToRoom = "Selected Rooms";
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    UserSession userSession;

    public AddEditRoomSccheduleItemAnnouncamentFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle must carry an Announcement under bundle_key_anouncement. onViewCreated and most
     * later methods read it.
     */
    public static AddEditRoomSccheduleItemAnnouncamentFragment newInstance(Bundle paramBundle) {
        AddEditRoomSccheduleItemAnnouncamentFragment fragment = new AddEditRoomSccheduleItemAnnouncamentFragment();
        fragment.setArguments(paramBundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get inflated view object
        View view = inflater.inflate(R.layout.fragment_add_edit_room_schedule_item_announcement_fragment, container, false);
        // Assign view to butterknife unbinder for later use
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unbinding first releases the bound views. The host flag is then set only while the
        // fragment is still attached to an activity.
        unbinder.unbind();
        if (getActivity() == null) {
            return;
        }
        ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity) context).setAllRoomSelected(false);
        // The context is cast to HomeActivity and to Activity before the OnFragmentInteraction
        // check, so any other host fails on the cast first.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else{
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        Calendar c = Calendar.getInstance();
        // Default start 08:00 and end 17:00. These values seed the time pickers and are saved as
        // they stand if the user never picks a time or meal.
        mHourStart = 8;
        mMinuteStart = 0;


        Calendar c2 = Calendar.getInstance();
        mHourEnd = 17;
        mMinuteEnd = 0;
        mAesCbc = new AesCbc();
        manageSchoolServices = new ManageSchoolServicesImpl();
        // Session data supplies the daycare code and user id for every Firestore query and for the
        // saved map.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();


        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        //init firebase auth
        mUserId = userSession.getLoggedUserData().getUserId();
        mAuth = FirebaseAuth.getInstance();
        Bundle bundle = getArguments();
        if (bundle != null) {
            announcement = (Announcement) bundle.getSerializable("bundle_key_anouncement");
            // The chip list is only loaded from Firestore when the item already names rooms; a new
            // item starts with no chips.
            if (announcement.getSelectRoomsId() != null && announcement.getSelectRoomsId().size() > 0) {
                getRooms();
            }
            // Course items saved earlier as a JSON string are decoded with Gson into coursesList.
            // The anonymous TypeToken subclass keeps the ArrayList<Courses> element type, so each
            // JSON object becomes a Courses rather than a map.
            if (announcement.getLocallySavedFoodItems() != null && !announcement.getLocallySavedFoodItems().equals("")) {
                Gson gson = new Gson();
                ArrayList<Courses> list;
                Type coursesListType = new TypeToken<ArrayList<Courses>>() {
                }.getType();
                list = gson.fromJson(announcement.getLocallySavedFoodItems(), coursesListType);
                coursesList.addAll(list);
            }
            edtAnouncement.setText(announcement.getAnnouncement());
            for (Map.Entry<String, Boolean> entry : teachersIdMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() +
                        ", Value = " + entry.getValue());
                String studentId = entry.getKey();
                studentIdMapCount++;
                getTeacherData(studentId, teachersIdMap.entrySet().size());
            }


        }
        // Defaults the audience to SELF. updateUI may then replace it with the stored send_to
        // value.
        sendTo = Constants.SELF;
        initActionBar();
        // The meal spinner is built before updateUI so that updateUI finds five meal types to
        // match against the stored title. The adapters come after updateUI, but the Firestore
        // callbacks started there run later on the main thread, when those adapters already exist.
        iniMealSpinnerSpinner();
        initCustomView();
        updateUI();
        initRecyclerView();
        initRecyclerFoodView();
        if (edtSelectDateStart != null) {
            edtSelectDateStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Opens the start date picker on the start field. It then makes the end picker
                    // the same object, so choosing only a start date gives the same start and end
                    // date.
                    mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, txtLableSelectDateStart, "MM/dd/yyyy", false);
                    mDatePickerStart.show();
                    mDatePickerEnd = mDatePickerStart;
                }
            });
        }
        if (edtSelectTimeStart != null) {
            edtSelectTimeStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timePickerStart();
                }
            });
        }
        if (edtSelectDateEnd != null) {
            edtSelectDateEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A separate end picker breaks the link to the start picker, letting an item
                    // span several days.
                    mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, txtLableSelectDateEnd, "MM/dd/yyyy", false);
                    mDatePickerEnd.show();
                }
            });
        }

        if (edtSelectTimeEnd != null) {
            edtSelectTimeEnd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    timePickerEnd();
                }
            });
        }

    }


    private void OpenCoursesListingDialogFragment(Bundle bundle) {

        DialogSubjectsListing coursesListing = DialogSubjectsListing.newInstance(bundle);
        coursesListing.show(getActivity().getSupportFragmentManager(), "");

        coursesListing.setOnDoneClickListener(new OnDoneClickCoursesListener<Leason>() {
            @Override
            public void onDoneClick(Leason item) {
                if (item != null && !item.equals("")) {
                    edtAnouncementTitle.setInputText(item.getLessonTitle());
                    edtAnouncement.setText(item.getLessonDesc().toString());

                }
            }
        });

    }

    private void OpenFoodListingDialogFragment(Bundle bundle) {

        DialogFoodListing foodListing = DialogFoodListing.newInstance(bundle);
        foodListing.show(getActivity().getSupportFragmentManager(), "");

        foodListing.setOnDoneClickListener(new OnDoneClickFoodListener<HashMap<String, Food>>() {
            @Override
            public void onDoneClick(HashMap<String, Food> items) {

                foodsList.clear();

                HashMap<String, Food> copy = new HashMap<String, Food>();
                copy.putAll(items);
                teachersIdMap.clear();
                for (Map.Entry<String, Food> entry : copy.entrySet()) {
                    System.out.println("Key = " + entry.getKey() +
                            ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    Food food = entry.getValue();
                    foodsList.add(food);
                }
                // This notify only works after setFoodAdapter has run, which initRecyclerFoodView
                // does for the Meal Planner category.
                foodListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    private FoodListingHorizontalAdapter foodListingHorizontalAdapter;

    private void setFoodAdapter() {
        // Tapping a food chip removes that item by adapter position and redraws the whole list.
        foodListingHorizontalAdapter = new FoodListingHorizontalAdapter(foodsList);
        rvFoodList.setAdapter(foodListingHorizontalAdapter);
        foodListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<Food>() {
            @Override
            public void onItemClick(Food food, int position) {
                foodsList.remove(position);
                foodListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    private CoursesListingHorizontalAdapter coursesListingHorizontalAdapter;

    private void setCouresAdapter() {
        // Same removal-on-tap behaviour for courses. It attaches to rvFoodList in place of the
        // food adapter.
        coursesListingHorizontalAdapter = new CoursesListingHorizontalAdapter(coursesList);
        rvFoodList.setAdapter(coursesListingHorizontalAdapter);
        coursesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<Courses>() {
            @Override
            public void onItemClick(Courses item, int position) {
                coursesList.remove(position);
                coursesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    private void OpenRoomsListingDialogFragment(Bundle bundle) {

        // Opens the single-room picker. A done with a null or empty list leaves the current rooms,
        // students and ids as they were.
        DialogRoomsListingSingleRoomSelection roomsDialogFragment = DialogRoomsListingSingleRoomSelection.newInstance(bundle);
        roomsDialogFragment.show(getActivity().getSupportFragmentManager(), "");

        roomsDialogFragment.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerRoomsListing<ArrayList<Room>>() {
            @Override
            public void onDoneClick(ArrayList<Room> items) {
                if (items != null && items.size() > 0) {
                    // A non-empty result resets the student list, the counter, the id map and
                    // mRoomsList, then refills them one room at a time in the returned order.
                    studentIdMapCount = 0;
                    students.clear();
                    ArrayList<Room> copy = new ArrayList<Room>();
                    copy.addAll(items);
                    teachersIdMap.clear();
                    mRoomsList.clear();
                    for (Room room : copy) {
                        System.out.println("" + room);
                        String key = room.getRoomId();
                        teachersIdMap.put(key, true);
                        mRoomsList.add(room);
                        if (!selecedRooomsIds.equals("-1")) {
                            selecedRooomsIds.add(key);
                        }
                        studentIdMapCount++;
                        txtRoom.setText("Selected Room");
                        // Called inside the loop, so the chip list is rebuilt after each added
                        // room. The final rebuild reflects all chosen rooms.
                        updateRoomsSeleced();
                    }
                }
            }
        });

    }

    // show the chosen rooms, without the "All Rooms" entry, in the horizontal list
    private void updateRoomsSeleced() {
        // An empty mRoomsList leaves the chip list untouched. The name check is exact and
        // case-sensitive, so "all rooms" would still appear as a chip.
        if (mRoomsList.size() > 0) {
            mRoomsListHorizontalList.clear();
            for (Room room : mRoomsList) {
                if (!room.getRoomName().equals("All Rooms")) {
                    mRoomsListHorizontalList.add(room);
                }
            }
            roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
        }
    }

    private void OpenStudentsListingDialogFragment(Bundle bundle) {

        DialogTeachersListingAddAnouncement dialogTeachersListing = DialogTeachersListingAddAnouncement.newInstance(bundle);
        dialogTeachersListing.show(getActivity().getSupportFragmentManager(), "");

        dialogTeachersListing.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerTeachersListing<HashMap<String, User>>() {
            @Override
            public void onDoneClick(HashMap<String, User> items) {

                studentIdMapCount = 0;
                students.clear();
                HashMap<String, User> copy = new HashMap<String, User>();
                copy.putAll(items);
                teachersIdMap.clear();
                for (Map.Entry<String, User> entry : copy.entrySet()) {
                    System.out.println("Key = " + entry.getKey() +
                            ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    teachersIdMap.put(key, true);
                    studentIdMapCount++;
                    getTeacherData(key, copy.entrySet().size());
                }

            }
        });
    }

    /**
     * Picks the action bar mode from the back stack depth. With more than one entry the left
     * button goes back and the right button is enabled; otherwise the left button opens the drawer
     * and the right one is disabled. Utils.relLeft and relRight are static views shared with other
     * screens, so these listeners replace theirs.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (announcement != null) {
                Utils.actionbarImplement(getActivity(), announcement.getItemTypeLocal(), 0, "", R.drawable.back, "", 0);
            } else {
                Utils.actionbarImplement(getActivity(), announcement.getItemTypeLocal(), 0, "", R.drawable.back, "", 0);
            }
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The back stack is popped before the attachment check, and the add-item flag
                    // is set only if the fragment is still attached after the pop request.
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
                }
            });
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps less than 300 ms after the last accepted one are dropped: taps at 1000
                    // ms and 1200 ms show the dialog once, and a tap at 1400 ms shows it again.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    showConfirmationDialog();


                }
            });

        } else {
            if (announcement != null) {
                Utils.actionbarImplement(getActivity(), announcement.getItemTypeLocal(), 0, "", R.drawable.toggle, "", 0);
            } else {
                Utils.actionbarImplement(getActivity(), announcement.getItemTypeLocal(), 0, "", R.drawable.toggle, "", 0);
            }
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
                }
            });
        }
    }

    private void initCustomView() {
        // Title input labels come from string resources. edtAnouncementTitle is a
        // CustomInputLayout, so text is read through getInputText rather than getText.
        edtAnouncementTitle.setLable(getString(R.string.title_));
        edtAnouncementTitle.setInputHint(getString(R.string.enter_title));
    }

    private void initRecyclerView() {

        // Horizontal layout, with the default animator for the chip removals made in setAdapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();

    }

    private void initRecyclerFoodView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvFoodList.setLayoutManager(layoutManager);
        rvFoodList.setItemAnimator(new DefaultItemAnimator());
        // The Meal Planner category, matched ignoring case, gets the food adapter; every other
        // category gets the course adapter on the same RecyclerView.
        if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
            setFoodAdapter();
        } else {
            setCouresAdapter();
        }


    }

    public RoomssListingHorizontalAddAttendanceAdapter roomssListingHorizontalAddAttendanceAdapter;

    private void setAdapter() {
        // Chip adapter over mRoomsListHorizontalList. Tapping a chip removes that room from
        // mRoomsList and from the chip list, so later validations no longer count it.
        roomssListingHorizontalAddAttendanceAdapter = new RoomssListingHorizontalAddAttendanceAdapter(mRoomsListHorizontalList, null);
        rvCategoryList.setAdapter(roomssListingHorizontalAddAttendanceAdapter);
        roomssListingHorizontalAddAttendanceAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room room, int position) {
                if (mRoomsList.contains(room)) {
                    mRoomsList.remove(room);
                }
                // Removing one room leaves the item in selected-rooms mode: the activity flag is
                // cleared and an "All Rooms" entry with id -1 is dropped from mRoomsList. Matching
                // uses Room.equals. Any exception here is swallowed so that the chip removal below
                // still runs.
                try {
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                    Room model = new Room();
                    model.setRoomName("All Rooms");
                    model.setRoomId("-1");


                    if (mRoomsList.contains(model)) {
                        mRoomsList.remove(model);
                    }
                } catch (Exception e) {
                }

                if (mRoomsListHorizontalList.contains(room)) {
                    mRoomsListHorizontalList.remove(room);
                }
                roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();


            }
        });
    }

    public void showConfirmationDialog() {
        // Shows a yes/no Alert built from string resources. Its two callbacks have empty bodies,
        // so either button only closes it.
        if (getActivity() != null) {
            new Alert(getActivity(), getActivity().getString(
                    R.string.are_you_sure_to_remove_this_parent), getActivity ( ).getString ( R.string.yes ), getActivity ( ).getString ( R.string.no ),
                    new Alert.OnAlertClick() {
                        @Override
                        public void onOk() {
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
        }
    }

    /**
     * Copies the stored announcement into the form. It sets the start and end dates, the 24-hour
     * time fields, the audience switches, the category layout and the meal spinner, and it starts
     * the async load of the stored rooms.
     */
    private void updateUI() {
        if (announcement == null) {
            return;
        }
        llRoomsSpinner.setEnabled(false);
        // A non-zero preselected day seeds the start picker on that day and links the end picker
        // to it, just as a start date pick does.
        if (announcement.getDateInMillisSelectedAddItem() != 0) {
            long eventStartTimeStamp = announcement.getDateInMillisSelectedAddItem();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(eventStartTimeStamp);
            mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MM/dd/yyyy", true, gc);
            mDatePickerEnd = mDatePickerStart;
        }

        // A stored "All Rooms" target turns on HomeActivity's all-rooms flag. A zero preselected
        // day turns it off; any other case keeps the value onAttach set. validations later derives
        // send_to_room from this flag.
        if (announcement.getSendToRoom() != null && announcement.getSendToRoom().equals("All Rooms")) {
            sendToRoom = "Selected Rooms";
            ((HomeActivity) getActivity()).setAllRoomSelected(true);
            txtRoom.setText("All Rooms");
        } else if (announcement.getDateInMillisSelectedAddItem() == 0) {
            sendToRoom = "All Rooms";
            ((HomeActivity) getActivity()).setAllRoomSelected(false);
            txtRoom.setText("Selected Room");
        }
        // Loads mRoomsList asynchronously, so room-dependent checks only see the stored rooms once
        // that query has finished.
        getRoomsItems();

        if (announcement.getTitle() != null && announcement.getTitle() != null) {
            edtAnouncementTitle.setData(announcement.getTitle());
        } else {
            edtAnouncementTitle.setData("");
        }
        if (announcement.getAnnouncement() != null && announcement.getAnnouncement() != null) {
            edtAnouncement.setText(announcement.getAnnouncement());
        } else {
            edtAnouncement.setText("");
        }
        // The stored end time is formatted back as "hh:mm a" and converted to 24 hours. "05:30 PM"
        // gives hour 5 % 12 + 12 = 17 and minute 30, "12:15 AM" gives 0, and "12:15 PM" gives 12.
        if (announcement.getEventEndDateTime() != null && announcement.getEventEndDateTime() != null && !announcement.getEventEndDateTime().equals("")) {
            long eventEndTimeStamp = announcement.getEventEndMillis();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(eventEndTimeStamp);
            mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, "MM/dd/yyyy", true, gc);
            String timeEvent;
            // Requires the stored date-time string to contain whitespace; a value without a space
            // throws ArrayIndexOutOfBoundsException here.
            timeEvent = announcement.getEventEndDateTime().split("\\s+")[1];
            SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            String timeEventAmPm = ft.format(announcement.getEventEndMillis());
            selectedStartTime = timeEvent;
            edtSelectTimeEnd.setText(timeEventAmPm);
            mAM_PMEnd__ = timeEventAmPm.split(" ")[1];
            if (mAM_PMEnd__.equalsIgnoreCase("AM")) {
                mHourEnd = Integer.parseInt(timeEventAmPm.split(":")[0]) % 12;
            }
            if (mAM_PMEnd__.equalsIgnoreCase("PM")) {
                int hr = Integer.parseInt(timeEventAmPm.split(":")[0]) % 12;
                hr = hr + 12;
                mHourEnd = hr;
            }
            // Minutes come from the text between the colon and the space, so "05:30 PM" yields 30.
            mMinuteEnd = Integer.parseInt(timeEventAmPm.split(":")[1].split(" ")[0]);
            txtLableSelectTimeEnd.setVisibility(View.VISIBLE);

        }
        // Same conversion for the start time, writing mHourStart and mMinuteStart. It replaces the
        // 08:00 default and any preselected start day.
        if (announcement.getEventStartDateTime() != null && announcement.getEventStartDateTime() != null && !announcement.getEventStartDateTime().equals("")) {
            long eventStartTimeStamp = announcement.getEventStartMillis();
            GregorianCalendar gc = new GregorianCalendar();
            gc.setTimeInMillis(eventStartTimeStamp);
            mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MM/dd/yyyy", true, gc);
            String timeEvent;
            timeEvent = announcement.getEventStartDateTime().split("\\s+")[1];
            SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
            String timeEventAmPm = ft.format(announcement.getEventStartMillis());
            selectedEndtTime = timeEvent;
            edtSelectTimeStart.setText(timeEventAmPm);
            mAM_PMStart__ = timeEventAmPm.split(" ")[1];
            if (mAM_PMStart__.equalsIgnoreCase("AM")) {
                mHourStart = Integer.parseInt(timeEventAmPm.split(":")[0]) % 12;
            }
            if (mAM_PMStart__.equalsIgnoreCase("PM")) {
                int hr = Integer.parseInt(timeEventAmPm.split(":")[0]) % 12;
                hr = hr + 12;
                mHourStart = hr;
            }
            mMinuteStart = Integer.parseInt(timeEventAmPm.split(":")[1].split(" ")[0]);
            txtLableSelectTimeStart.setVisibility(View.VISIBLE);
        }

        // BOTH checks both switches, TEACHER only the teacher switch, and STUDENT only the parents
        // switch. Any other non-empty value leaves the SELF default and both switches as laid out.
        if (announcement.getSendTo() != null && announcement.getSendTo() != null && !announcement.getSendTo().equals("")) {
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
        // Lesson Planning shows the title and time rows and uses the courses label and icon. Meal
        // Planner hides them and shows the meal type row with the foods label. Other categories
        // keep the layout as inflated.
        if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
            llMealTypeSpinner.setVisibility(View.GONE);
            llStartEndTime.setVisibility(View.VISIBLE);
            edtAnouncementTitle.setVisibility(View.VISIBLE);
            txtTitleItemSection.setText(getString(R.string.courses));
            imgFood.setImageDrawable(getResources().getDrawable(R.drawable.add_courses));
        }
        if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {

            edtAnouncementTitle.setVisibility(View.GONE);
            llMealTypeSpinner.setVisibility(View.VISIBLE);
            llStartEndTime.setVisibility(View.GONE);
            txtTitleItemSection.setText(getString(R.string.foods));
            imgFood.setImageDrawable(getResources().getDrawable(R.drawable.add_food));
        }
        // The stored title picks the meal type by name, ignoring case. A title of "lunch" selects
        // index 2 and swaps the placeholder text for the spinner; a title matching no meal leaves
        // the spinner unselected.
        if (mMealTypeList.size() > 0) {
            if (announcement != null && announcement.getTitle() != null && !announcement.getTitle().equals("")) {
                String title = announcement.getTitle();
                for (int i = 0; i < mMealTypeList.size(); i++) {
                    MealType mealTypeItem = mMealTypeList.get(i);
                    String mealName = mealTypeItem.getmMealName();
                    if (mealName.equalsIgnoreCase(title)) {
                        mSpinnerMealType.setSelection(i);
                        llMealTypeSpinner.setVisibility(View.VISIBLE);
                        mSpinnerMealType.setVisibility(View.VISIBLE);
                        txtMealType.setVisibility(View.GONE);
                    }
                }
            }
            timeZoneSpinArrayAdapterCustomMealType.notifyDataSetChanged();
        }

    }

    private ArrayList<String> removeFoodItemsList = new ArrayList<>();

    private void editAndSaveLocalAnnouncements(Map<String, Object> map) {
        // Replaces the edited entry in the saved list. Entries whose local id equals this
        // announcement's id, ignoring case, are removed, and then the new map is appended. An
        // empty local id removes nothing, so the map is added beside the old entry.
        ArrayList<Map<String, Object>> list = userSession.getArrayLocallySavedAnnouncementsList();
        ArrayList<Map<String, Object>> finalList = userSession.getArrayLocallySavedAnnouncementsList();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                Map<String, Object> item = list.get(i);
                Announcement localAnnouncement = new Announcement(item);
                if (!announcement.getIdLocalSaved().equals("")) {
                    if (announcement.getIdLocalSaved().equalsIgnoreCase(localAnnouncement.getIdLocalSaved())) {
                        finalList.remove(item);
                    }
                }
            }
        }

        finalList.add(map);
        // The whole list is written back to the session before the screen closes. The back stack
        // is popped only while attached, after the add-item flag is set.
        userSession.setArrayLocallySavedAnnouncementsList(finalList);
        if (getActivity() == null) {
            return;
        } else {
            ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void saveLocalAnnouncements(Map<String, Object> map) {
        // Appends a new entry. It starts from a copy of the session list, with null treated as
        // empty, adds the map at the end, saves the list and closes the screen while attached.
        ArrayList<Map<String, Object>> finalList = new ArrayList<Map<String, Object>>();
        if (userSession.getArrayLocallySavedAnnouncementsList() != null) {
            finalList.addAll(userSession.getArrayLocallySavedAnnouncementsList());
        }
        finalList.add(map);
        userSession.setArrayLocallySavedAnnouncementsList(finalList);
        if (getActivity() == null) {
            return;
        } else {
            ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    private void addAnnouncement() {
        // The switches choose the audience: both on gives BOTH, both off gives SELF, and teachers
        // only gives TEACHER. Parents only keeps the earlier sendTo, which the parents switch
        // click or updateUI sets to STUDENT.
        if (switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            sendTo = Constants.BOTH;
        }
        if (!switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.SELF;
        }
        if (switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.TEACHER;
        }
        long createdAt = System.currentTimeMillis();
        String dateSent = Utils.getCreatedDate();
        // Takes the first whitespace-separated token of dateSent, which is saved as
        // announcement_date.
        String nationalIdentificationNumber = dateSent.split("\\s+")[0];
        //Start date & time
        GregorianCalendar gc = new GregorianCalendar();
        // The start instant is the picked day with mHourStart and mMinuteStart and zero seconds. A
        // start of 17:30 gives a time part of "17:30:00" in the MM/dd/yyyy HH:mm:ss string.
        gc.setTimeInMillis(mDatePickerStart.getDate());
        gc.set(Calendar.HOUR_OF_DAY, mHourStart);
        gc.set(Calendar.MINUTE, mMinuteStart);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        String eventStartDateTime = Utils.convertMillisToDate(gc.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String eventStratDate = eventStartDateTime.split("\\s+")[0];
        String eventStartTime = eventStartDateTime.split("\\s+")[1];
        long eventStartMillis = gc.getTimeInMillis();
        //End date & time
        GregorianCalendar gc1 = new GregorianCalendar();
        // mDatePickerEnd may be the start picker itself, in which case start and end share a day
        // and only the hours and minutes differ.
        gc1.setTimeInMillis(mDatePickerEnd.getDate());
        gc1.set(Calendar.HOUR_OF_DAY, mHourEnd);
        gc1.set(Calendar.MINUTE, mMinuteEnd);
        gc1.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);
        String eventEndDateTime = Utils.convertMillisToDate(gc1.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String eventEndDate = eventEndDateTime.split("\\s+")[0];
        String eventEndTime = eventEndDateTime.split("\\s+")[1];
        long eventEndMillis = gc1.getTimeInMillis();
        // Only an end strictly before the start is rejected, so identical start and end times are
        // saved.
        if (eventEndMillis < eventStartMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }
        Map<String, Object> announcementData = new HashMap<>();
        announcementData.put("title", edtAnouncementTitle.getInputText());
        // The detail text is only stored for Lesson Planning; other categories save no
        // announcement key.
        if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
            announcementData.put("announcement", edtAnouncement.getText().toString().trim());
        }
        announcementData.put("event_start_date_time", eventStartDateTime);
        announcementData.put("event_start_millis", eventStartMillis);
        announcementData.put("event_end_date_time", eventEndDateTime);
        announcementData.put("event_end_millis", eventEndMillis);
        announcementData.put("event_type", "");
        announcementData.put("select_rooms_id", roomArrayListFinal);

        // send_to_room is empty when no room ids were collected; otherwise it holds the label that
        // validations derived from the activity flag.
        if (roomArrayListFinal.size() > 0) {
            announcementData.put("send_to_room", sendToRoom);
        } else {
            announcementData.put("send_to_room", "");
        }

        announcementData.put("date_sent", dateSent);
        announcementData.put("announcement_date", nationalIdentificationNumber);
        announcementData.put("addedDateInMillis", createdAt);
        announcementData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        announcementData.put("created_by_id", userSession.getLoggedUserData().getUserId());
        announcementData.put("category_id", announcement.getCategoryId());
        announcementData.put("category_slug", announcement.getCategory_slug());
        announcementData.put("created_by", userSession.getLoggedUserData().getUserRole());
        announcementData.put("sent_status", false);
        announcementData.put("keys_added_status", false);


        // With the SELF audience the creator's own user id becomes the only entry of staff_ids.
        // Other audiences save no staff_ids key.
        if (sendTo.equalsIgnoreCase(Constants.SELF)) {
            ArrayList<String> selectedStudents = new ArrayList<>();
            selectedStudents.clear();
            selectedStudents.add(userSession.getLoggedUserData().getUserId());
            announcementData.put("staff_ids", selectedStudents);
        }
        // send_to is written as TEACHER whatever sendTo holds; sendTo only decides whether
        // staff_ids is added.
        announcementData.put("send_to", Constants.TEACHER);
        announcementData.put("sent_status", false);
        announcementData.put("sent_from ", "Android");
        announcementData.put("category_name", announcement.getCategoryName());
        // A new random five-digit local id is made for each added item. UpdateAnnouncement reuses
        // the stored id, so editAndSaveLocalAnnouncements can find the entry.
        announcementData.put("local_saved_id", String.valueOf(Utils.generateRandomDigits(5)));
        saveLocalAnnouncements(announcementData);
    }

    private void UpdateAnnouncement() {
        // Builds the same map as addAnnouncement from the same fields and checks. It keeps the
        // announcement's existing local_saved_id and hands the map to
        // editAndSaveLocalAnnouncements.
        if (switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            sendTo = Constants.BOTH;
        }
        if (!switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.SELF;
        }
        if (switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.TEACHER;
        }
        long createdAt = System.currentTimeMillis();
        String dateSent = Utils.getCreatedDate();
        String nationalIdentificationNumber = dateSent.split("\\s+")[0];
        //Start date & time
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTimeInMillis(mDatePickerStart.getDate());
        gc.set(Calendar.HOUR_OF_DAY, mHourStart);
        gc.set(Calendar.MINUTE, mMinuteStart);
        gc.set(Calendar.SECOND, 0);
        gc.set(Calendar.MILLISECOND, 0);
        String eventStartDateTime = Utils.convertMillisToDate(gc.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String eventStratDate = eventStartDateTime.split("\\s+")[0];
        String eventStartTime = eventStartDateTime.split("\\s+")[1];
        long eventStartMillis = gc.getTimeInMillis();
        //End date & time
        GregorianCalendar gc1 = new GregorianCalendar();
        gc1.setTimeInMillis(mDatePickerEnd.getDate());
        gc1.set(Calendar.HOUR_OF_DAY, mHourEnd);
        gc1.set(Calendar.MINUTE, mMinuteEnd);
        gc1.set(Calendar.SECOND, 0);
        gc1.set(Calendar.MILLISECOND, 0);
        String eventEndDateTime = Utils.convertMillisToDate(gc1.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String eventEndDate = eventEndDateTime.split("\\s+")[0];
        String eventEndTime = eventEndDateTime.split("\\s+")[1];
        long eventEndMillis = gc1.getTimeInMillis();
        // The same end-before-start rejection applies here, and nothing is written when it fails.
        if (eventEndMillis < eventStartMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }


        Map<String, Object> announcementData = new HashMap<>();
        announcementData.put("title", edtAnouncementTitle.getInputText());
        if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
            announcementData.put("announcement", edtAnouncement.getText().toString().trim());
        }
        announcementData.put("event_start_date_time", eventStartDateTime);
        announcementData.put("event_start_millis", eventStartMillis);
        announcementData.put("event_end_date_time", eventEndDateTime);
        announcementData.put("event_end_millis", eventEndMillis);
        announcementData.put("event_type", "");
        announcementData.put("select_rooms_id", roomArrayListFinal);
        if (roomArrayListFinal.size() > 0) {
            announcementData.put("send_to_room", sendToRoom);
        } else {
            announcementData.put("send_to_room", "");
        }
        announcementData.put("date_sent", dateSent);
        announcementData.put("announcement_date", nationalIdentificationNumber);
        announcementData.put("addedDateInMillis", createdAt);
        announcementData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        announcementData.put("created_by_id", userSession.getLoggedUserData().getUserId());
        announcementData.put("category_id", announcement.getCategoryId());
        announcementData.put("category_slug", announcement.getCategory_slug());
        announcementData.put("created_by", userSession.getLoggedUserData().getUserRole());
        announcementData.put("sent_status", false);
        announcementData.put("keys_added_status", false);

        if (sendTo.equalsIgnoreCase(Constants.SELF)) {
            ArrayList<String> selectedStudents = new ArrayList<>();
            selectedStudents.clear();
            selectedStudents.add(userSession.getLoggedUserData().getUserId());
            announcementData.put("staff_ids", selectedStudents);
        }
        announcementData.put("send_to", Constants.TEACHER);
        announcementData.put("sent_status", false);
        announcementData.put("sent_from ", "Android");
        announcementData.put("category_name", announcement.getCategoryName());
        announcementData.put("local_saved_id", announcement.getIdLocalSaved());
        editAndSaveLocalAnnouncements(announcementData);

    }

    private void getRooms() {
        // Reads all rooms of the daycare and keeps those whose id appears in the announcement's
        // select_rooms_id. A room is added once per matching id, so a duplicated id gives a
        // duplicated chip. An empty result shows an alert.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task != null && task.isSuccessful()) {
                            if (task.getResult() != null && !task.getResult().isEmpty()) {
                                AppLogger.Logger.debug(AddEditAnnouncamentFragment.TAG, "getRooms() - DataSnapshot: " + task.toString());
                                mRoomsListHorizontalList.clear();
                                List<DocumentSnapshot> documentList = task.getResult().getDocuments();
                                for (DocumentSnapshot document : documentList) {
                                    Room room = new Room(document.getData());
                                    for (String itemRoomId : announcement.getSelectRoomsId()
                                    ) {
                                        if (itemRoomId.equals(room.getRoomId())) {
                                            mRoomsListHorizontalList.add(room);
                                        }
                                    }
                                }
                                roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
                            } else {
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                                }
                            }
                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The exception is cast to FirebaseFirestoreException, so any other exception type
                // throws here. A code value of 7 opens the permission-denied dialog; any other
                // failure shows its message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    private void getRoomsItems() {
        // Rebuilds mRoomsList from the daycare's rooms, keeping those listed in the announcement
        // and marking each one selected. validations then counts them in selected-rooms mode.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            mRoomsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            int size = task.getResult().size();

                            List<DocumentSnapshot> documentList = task.getResult().getDocuments();
                            for (DocumentSnapshot document : documentList) {
                                Room room = new Room(document.getData());
                                // A null select_rooms_id adds no room.
                                if (announcement.getSelectRoomsId() != null && announcement.getSelectRoomsId().size() > 0) {
                                    for (int i = 0; i < announcement.getSelectRoomsId().size(); i++) {
                                        String mRoomListId = announcement.getSelectRoomsId().get(i);
                                        if (mRoomListId.equals(room.getRoomId())) {
                                            room.setSelected(true);
                                            mRoomsList.add(room);
                                        }
                                    }
                                }
                            }
                        } else {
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    @OnClick({R.id.txt_events, R.id.txt_meal_type, R.id.img_food, R.id.btn_add_announcement,
            R.id.radio_select_teachers, R.id.radio_all_teachers, R.id.radio_all_parents, R.id.img_student})
    public void home(View v) {
        // Single click dispatcher for the views listed in @OnClick.
        switch (v.getId()) {
            case R.id.txt_events:
                mSpinnerCategories.setVisibility(View.VISIBLE);
                txtEvents.setVisibility(View.GONE);
                break;
            case R.id.txt_meal_type:
                mSpinnerMealType.setVisibility(View.VISIBLE);
                txtMealType.setVisibility(View.GONE);
                break;
            case R.id.img_food:
                {
                    // Collects room ids the same way validations does. With the all-rooms flag,
                    // every room except id -1 counts; otherwise only rooms flagged selected count.
                    // For rooms A (selected), B (not selected) and the -1 entry, that gives [A]
                    // or, with the flag, [A, B]. With none the picker does not open.
                    if (((HomeActivity) getActivity()).isAllRoomSelected()) {
                        sendToRoom = "All Rooms";
                    } else {
                        sendToRoom = "Selected Rooms";
                    }
                    roomArrayListFinal.clear();
                    for (int i = 0; i < mRoomsList.size(); i++) {
                        Room itemRoom = mRoomsList.get(i);
                        String roomId = itemRoom.getRoomId();
                        if (!roomId.equals("-1")) {
                            if (sendToRoom.equals("All Rooms")) {
                                roomArrayListFinal.add(roomId);
                            } else if (itemRoom.isSelected()) {
                                roomArrayListFinal.add(roomId);
                            }
                        }
                    }
                    if (roomArrayListFinal.size() <= 0) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_a_room));
                        return;
                    }
                    Bundle bundle = new Bundle();
                    // The picker receives the current course list, the room mode label and the
                    // room ids, so it can show what is already chosen.
                    bundle.putSerializable("bundle_key_foood_list", coursesList);
                    bundle.putString("bundle_key_send_to_room", sendToRoom);
                    bundle.putSerializable("bundle_key_rooms", roomArrayListFinal);
                    OpenCoursesListingDialogFragment(bundle);
                }

                break;

            case R.id.btn_add_announcement: {
                // Taps less than one second after the last accepted tap are ignored, so a double
                // tap does not run validations twice.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                validations();

            }
            break;
            case R.id.radio_select_teachers:
                // Choosing individual teachers turns both audience switches off and shows the
                // teacher selection row.
                if (radioSelectTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(true);
                    switchAllTeachers.setChecked(false);
                    switchAllParents.setChecked(false);
                    rrSelectTeacher.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.radio_all_teachers:
                // Turning the switch on sets TEACHER. Turning it off changes nothing here;
                // addAnnouncement recomputes sendTo from both switches anyway.
                if (switchAllTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllTeachers.setChecked(true);
                    rrSelectTeacher.setVisibility(View.GONE);
                    sendTo = Constants.TEACHER;
                }
                break;
            case R.id.radio_all_parents:
                // This click is where STUDENT is set, and addAnnouncement keeps it when only the
                // parents switch is on.
                if (switchAllParents.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllParents.setChecked(true);
                    sendTo = Constants.STUDENT;
                }
                break;

            case R.id.img_student: {
                Bundle bundle = null;
                // The rooms picker gets the current rooms so it can mark them, or a null bundle
                // when none are chosen yet.
                if (mRoomsList.size() > 0) {
                    bundle = new Bundle();
                    bundle.putSerializable("bundle_key_rooms", mRoomsList);
                }
                OpenRoomsListingDialogFragment(bundle);
            }
            break;
        }
    }

    private void iniMealSpinnerSpinner() {
        if (getActivity() == null) {
            return;
        }
        // The three arrays are parallel: index i gives a meal name and its fixed start and end
        // times, all of length five.
        String[] meaNames = {"Breakfast", "Morning snack", "Lunch", "Evening snack", "Dinner"};
        String[] mealStartTime = {"06:00:00", "08:00:00", "12:00:00", "15:00:00", "19:00:00"};
        String[] mealEndTime = {"08:00:00", "11:00:00", "14:00:00", "17:00:00", "21:00:00"};
        mMealTypeList.clear();
        for (int i = 0; i < meaNames.length; i++) {
            MealType mealType = new MealType();
            mealType.setmMealName(meaNames[i]);
            mealType.setmMealStartTime(mealStartTime[i]);
            mealType.setmMealEndTime(mealEndTime[i]);
            mMealTypeList.add(mealType);
        }
        timeZoneSpinArrayAdapterCustomMealType = new SpinArrayAdapterCustomMealType<>(getActivity(), mMealTypeList);
        mSpinnerMealType.setAdapter(timeZoneSpinArrayAdapterCustomMealType);

        mSpinnerMealType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                selectedMealType = (MealType) parent.getItemAtPosition(pos);
                // Selecting a meal overwrites the shared start and end fields from its times.
                // "Lunch" ("12:00:00" to "14:00:00") gives 12:00 to 14:00, and the seconds part is
                // ignored.
                mHourStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[0]);
                mMinuteStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[1].split(" ")[0]);
                mHourEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[0]);
                mMinuteEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[1].split(" ")[0]);

                AppLogger.Logger.error("timeZone", ">>");
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });

    }

    /**
     * Rebuilds roomArrayListFinal, then validates in one of two branches. A zero preselected day
     * leads to UpdateAnnouncement; a non-zero day, or a null announcement, leads to
     * addAnnouncement.
     */
    private void validations() {

        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
            sendToRoom = "All Rooms";
        } else {
            sendToRoom = "Selected Rooms";
        }
        roomArrayListFinal.clear();
        for (int i = 0; i < mRoomsList.size(); i++) {
            Room itemRoom = mRoomsList.get(i);
            String roomId = itemRoom.getRoomId();

            // The -1 id is the "All Rooms" placeholder and is never saved. In all-rooms mode every
            // other room counts; otherwise only rooms flagged selected count.
            if (!roomId.equals("-1")) {
                if (sendToRoom.equals("All Rooms")) {
                    roomArrayListFinal.add(roomId);

                } else if (itemRoom.isSelected()) {

                    roomArrayListFinal.add(roomId);
                }
            }
        }
        if (announcement != null && announcement.getDateInMillisSelectedAddItem() == 0) {
            if (roomArrayListFinal.size() <= 0) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
                return;
            }
            if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date));
                return;
            }

            // These time checks apply only when selectedCategory has been set to something other
            // than Meal Planner. While it is null they are skipped.
            if (selectedCategory != null && !selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
                if (edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                    return;
                }
            }
            if (selectedCategory != null && !selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
                if (edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                    return;
                }
            }
            // In this branch, saving happens only inside the Lesson Planning block, after a
            // non-empty title and detail. For other categories the checks run and nothing is
            // saved.
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (edtAnouncementTitle.getInputText().isEmpty()) {
                    edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                    return;
                }
                if (edtAnouncement.getText().toString().trim().isEmpty()) {
                    edtAnouncement.setError(getActivity().getString(R.string.enter_detail));
                    return;
                }
                UpdateAnnouncement();
            }

        } else {
            if (getActivity() == null) {
                return;
            }
            if (roomArrayListFinal.size() <= 0) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
                return;
            }
            if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                // A still-visible meal type placeholder means no meal was picked, because picking
                // swaps the placeholder for the spinner.
                if (txtMealType.getVisibility() == View.VISIBLE) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_meal_type));
                    return;
                }
            }

            // Lesson Planning needs both time fields filled before the title and detail checks. As
            // in the update branch, addAnnouncement is reached only for Lesson Planning.
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                    return;
                }
            }
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                    return;
                }
            }
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (edtAnouncementTitle.getInputText().equalsIgnoreCase("")) {
                    edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                    return;
                }
                if (edtAnouncement.getText().toString().trim().isEmpty()) {
                    edtAnouncement.setError(getActivity().getString(R.string.enter_detail));
                    return;
                }
                addAnnouncement();
            }

        }

    }

    private void getCategories() {
        // Loads every event category and moves the one named "Other" to the end: [Other, A, B]
        // becomes [A, B, Other]. If several are named "Other", only the last one read is kept.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("event_categories").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            mCategoriesList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> documentList = task.getResult().getDocuments();
                            Categories otherCategory = null;
                            for (DocumentSnapshot document : documentList) {
                                Categories room = new Categories(document.getData());
                                if (!room.getmCategoryName().equalsIgnoreCase("Other")) {
                                    mCategoriesList.add(room);
                                } else {
                                    otherCategory = room;
                                }
                            }
                            if (otherCategory != null) {
                                mCategoriesList.add(otherCategory);
                            }
                            if (mCategoriesList.size() > 0) {
                                // The stored category is selected by id, ignoring case, and the
                                // spinner is then disabled, so an edited item cannot change
                                // category.
                                if (announcement != null && announcement.getCategoryId() != null && !announcement.getCategoryId().equals("")) {
                                    String singleSelectedCategoryId = announcement.getCategoryId();
                                    for (int i = 0; i < mCategoriesList.size(); i++) {
                                        Categories categoryComaparison = mCategoriesList.get(i);
                                        String categoryId = categoryComaparison.getmCategoryId();
                                        if (categoryId.equalsIgnoreCase(singleSelectedCategoryId)) {
                                            mSpinnerCategories.setSelection(i);
                                            selectedCategoryBundle = categoryComaparison;
                                            selectedCategory = categoryComaparison;
                                            mSpinnerCategories.setVisibility(View.VISIBLE);
                                            txtEvents.setVisibility(View.GONE);
                                            mSpinnerCategories.setEnabled(false);

                                        }
                                    }
                                }
                                // The category adapter is created in initRoomsSpinnerCategories
                                // right after this query starts, so it exists by the time this
                                // callback runs.
                                timeZoneSpinArrayAdapterCustomCategories.notifyDataSetChanged();
                            }
                        } else {
                            llCategoriesSpinner.setVisibility(View.INVISIBLE);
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    private void initRoomsSpinner() {
        // Starts the async room load and binds the spinner to mRoomsList. The spinner shows
        // whatever that list holds once the adapter is notified.
        getRooms();
        if (getActivity() != null) {
            timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<>(getActivity(), mRoomsList);
            mSpinnerRooms.setAdapter(timeZoneSpinArrayAdapterCustom);

            mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                public void onItemSelected(AdapterView<?> parent, View view,
                                           int pos, long id) {
                    selectedRoom = (Room) parent.getItemAtPosition(pos);
                    AppLogger.Logger.error("timeZone", ">>");
                }

                public void onNothingSelected(AdapterView<?> parent) {
                    AppLogger.Logger.error("onNothingSelected", ">>");
                }
            });
        }
    }

    private void initRoomsSpinnerCategories() {
        // Starts the category load, then binds the spinner. Picking Meal Planner hides the time
        // rows, the title and the teachers switch; any other category shows the time rows and
        // title again but leaves the teachers switch as it is.
        getCategories();
        if (getActivity() == null) {
            return;
        }
        timeZoneSpinArrayAdapterCustomCategories = new SpinArrayAdapterCustomRooms<>(getActivity(), mCategoriesList);
        mSpinnerCategories.setAdapter(timeZoneSpinArrayAdapterCustomCategories);

        mSpinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int pos, long id) {
                // An item was selected. You can retrieve the selected item using
                // parent.getItemAtPosition(pos)
                selectedCategory = (Categories) parent.getItemAtPosition(pos);
                if (selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner")) {
                    llMealTypeSpinner.setVisibility(View.VISIBLE);
                    llStartEndTime.setVisibility(View.GONE);
                    edtAnouncementTitle.setVisibility(View.GONE);
                    switchAllTeachers.setVisibility(View.GONE);
                } else {
                    llMealTypeSpinner.setVisibility(View.GONE);
                    llStartEndTime.setVisibility(View.VISIBLE);
                    edtAnouncementTitle.setVisibility(View.VISIBLE);
                }
                AppLogger.Logger.error("timeZone", ">>");
            }

            public void onNothingSelected(AdapterView<?> parent) {
                // Another interface callback
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });

    }

    public void timePickerStart() {
        // Opens a 12-hour time dialog set to the current start time. A pick of 14:05 shows "02:05
        // PM", stores "14:05" in selectedStartTime and sets mHourStart 14, mMinuteStart 5.
        if (getActivity() == null) {
            return;
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String timeEventANdPm = ft.format(c.getTimeInMillis());
                ft.applyPattern("HH:mm");
                selectedStartTime = ft.format(c.getTimeInMillis());
                edtSelectTimeStart.setText(timeEventANdPm);
                edtSelectTimeStart.setText(timeEventANdPm);
                mHourStart = hourOfDay;
                mMinuteStart = minute;
                txtLableSelectTimeStart.setVisibility(View.VISIBLE);

            }
        }, mHourStart, mMinuteStart, false);
        timePickerDialog.show();
    }

    public void timePickerEnd() {
        // Same for the end time, writing selectedEndtTime, mHourEnd and mMinuteEnd that
        // addAnnouncement combines with the end date.
        if (getActivity() == null) {
            return;
        }
        TimePickerDialog timePickerDialog;
        timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                SimpleDateFormat ft = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String timeEventANdPm = ft.format(c.getTimeInMillis());
                ft.applyPattern("HH:mm");
                selectedEndtTime = ft.format(c.getTimeInMillis());
                edtSelectTimeEnd.setText(timeEventANdPm);
                mHourEnd = hourOfDay;
                mMinuteEnd = minute;
                txtLableSelectTimeEnd.setVisibility(View.VISIBLE);
            }
        }, mHourEnd, mMinuteEnd, false);
        timePickerDialog.show();
    }

    String convertListToCommaSepratedString(ArrayList<Food> items) {

        // An empty list returns "". Each name is wrapped in spaces and followed by a comma, and
        // the final comma is cut, so ["Rice", "Soup"] gives " Rice , Soup ".
        if (items.size() == 0) return "";
        StringBuilder csvBuilder = new StringBuilder();
        for (Food item : items) {
            csvBuilder.append(" " + item.getMealName() + " " );
            csvBuilder.append(",");
        }
        String csv = csvBuilder.toString();
        System.out.println(csv);
        String cleanString = csv.substring(0, csv.length() - 1);
        System.out.println(cleanString);
        return cleanString;
    }
    String convertCoursesListToCommaSepratedString(ArrayList<Courses> items) {

        // Same joining for courses, using each course's getMealName value.
        if (items.size() == 0) return "";
        StringBuilder csvBuilder = new StringBuilder();
        for (Courses item : items) {
            csvBuilder.append(" " + item.getMealName() + " " );
            csvBuilder.append(",");
        }
        String csv = csvBuilder.toString();
        System.out.println(csv);
        String cleanString = csv.substring(0, csv.length() - 1);
        System.out.println(cleanString);
        return cleanString;
    }

    private AesCbc mAesCbc;

    /**
     * Fetches one teacher document by id and appends it to students. The loader is hidden when the
     * caller's counter equals i, the total count the caller passed. A missing document adds
     * nothing.
     */
    public void getTeacherData(String studentId, int i) {

        if (getActivity() == null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher")
                .document(studentId).get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        AppLogger.Logger.debug(TAG, document.toString());
                        User teacherModel = new User(document.getData());
                        students.add(teacherModel);
                        AppLogger.Logger.error("RoomId", studentId);
                        if (studentIdMapCount == i) {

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

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (getActivity() != null) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                        alertDialogPermissionDeniedFragment.showAlert();
                        return;
                    }
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }


    private String getUTCTodayDate() {

        // Current date-time as a string in MM/dd/yyyy HH:mm:ss, produced by
        // Utils.getStringCurrentUTCDate.
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

    // update parents map in student node
    private void updateStudentAddParent(String addObjectKey, HashMap<String, Boolean> finalStudentIdMap, String finalRendomPassword, String finalParentsCode) {

        CollectionReference users = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> tempData = new HashMap<>();
        tempData.put("parents", finalStudentIdMap);
        // A merge write replaces only the parents field of the student document and keeps its
        // other fields. Success moves on to the next id.
        users.document(addObjectKey).set(tempData, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateStudentToAddParentIterable(finalStudentIdMap, finalRendomPassword, finalParentsCode);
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
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }


    /**
     * Cursors for chained Firestore writes. iterableListUpdateStudentToAddParent must be assigned
     * before updateStudentToAddParentIterable runs, because that method calls hasNext on it.
     */
    private IterableList<Object> iterableListDeleteParent;
    private IterableList<Object> iterableListRemoveStudentToUpdateParent;
    public IterableList<Object> iterableListUpdateStudentToAddParent;
    private IterableList<Object> iterableListUpdateStudentToUpdateParent;

    public void updateStudentToAddParentIterable(HashMap<String, Boolean> studentIdMap, String finalRendomPassword, String finalParentsCode) {


        // Processes one student id per call: it takes the next id, writes it, and that write's
        // success calls back here. A failed write stops the chain. Once the ids run out, the
        // daycare lookup and email follow.
        if (iterableListUpdateStudentToAddParent.hasNext()) {

            Object o = iterableListUpdateStudentToAddParent.next();
            // The looked-up value is only printed; the write uses the shared studentIdMap for
            // every student.
            Object value = teachersIdMap.get((String) o);
            System.out.println("Key = " + o +
                    ", Value = " + value);
            updateStudentAddParent((String) o, studentIdMap, finalRendomPassword, finalParentsCode);
        } else {
            getDayCareInfoToAddParent(finalRendomPassword, finalParentsCode);
        }
    }


    private void getDayCareInfoToAddParent(String finalRendomPassword, String finalParentsCode) {
        // Finds the daycare documents matching the session's daycare code and sends one parent
        // email per match. No match sends nothing.
        CollectionReference db = FirebaseFirestore.getInstance().collection("dayCare");
        Query query = db.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());

        if (query == null) {
            return;
        }
        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                    List<DocumentSnapshot> documentList = task.getResult().getDocuments();
                    for (DocumentSnapshot document : documentList) {
                        DayCare dayCareModel = new DayCare(document.getData());
                        callParentSignupEmail(dayCareModel, finalRendomPassword, finalParentsCode);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    private void callDayCareSignupEmail(String announcementId) {
        // Posts the announcement id with an Authorization header taken from a string resource.
        // Offline, only an alert is shown; the response callback reads the result but does not act
        // on it.
        Map<String, String> map = new HashMap<>();
        map.put("announcement_id", announcementId);
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());

        manageSchoolServices.daycareSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                responseHandler.getMessage();
                responseHandler.isExecuted();
            }
        }, headers, map);
    }

    public void callParentSignupEmail(DayCare dayCare, String finalRendomPassword, String finalParentsCode) {
        // Builds the student name line from decrypted, fully capitalized names joined with " and
        // ". Students "ANA"/"lee" and "bo"/"KIM" give "Ana Lee and Bo Kim"; with no students the
        // key is left out.
        String studentName = "";
        if (students.size() > 0) {
            List<String> list = new ArrayList<>();
            for (User model : students
            ) {
                String decryptedFirstName = "";
                String decryptedLastName = "";
                // Each name is decrypted twice, once to test it and once to keep it. An empty
                // first name with a last name "Lee" gives " Lee".
                if (mAesCbc.decrypt(model.getFirstName()) != null && !mAesCbc.decrypt(model.getFirstName()).equals("")) {
                    decryptedFirstName = mAesCbc.decrypt(model.getFirstName());
                }
                if (mAesCbc.decrypt(model.getLastName()) != null && !mAesCbc.decrypt(model.getLastName()).equals("")) {
                    decryptedLastName = mAesCbc.decrypt(model.getLastName());
                    decryptedFirstName += " " + decryptedLastName;
                }
                decryptedFirstName = WordUtils.capitalizeFully(decryptedFirstName);
                list.add(decryptedFirstName);
            }
            studentName = TextUtils.join(" and ", list);
        }

        Map<String, String> map = new HashMap<>();
        map.put("daycare_name", dayCare.getName());
        map.put("user_email", "");
        map.put("password", finalRendomPassword);
        map.put("parent_check_code", finalParentsCode);
        if (!studentName.equals("")) {
            map.put("student_name", studentName);
        }
        // The offline check comes after the map is built, so nothing is sent without a connection.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        // the map holds the password, so only its keys are logged
        AppLogger.Logger.error("map", ">> \n" + map.keySet().toString());

        manageSchoolServices.parentSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String response = responseHandler.getMessage();

                // A request that did not execute shows the returned message. Success shows a
                // dialog whose Ok button pops the back stack.
                if (!responseHandler.isExecuted()) {
                    Utils.showAlert(getActivity(), response);
                    return;
                } else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                    dialog.setTitle("Child Journal");
                    dialog.setMessage(getActivity().getString(R.string.parent_added_successfully));
                    dialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface di, int position) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });

                    dialog.create();
                    dialog.show();
                    mLoadingUtils.hide();


                }
            }
        }, map);
    }

}
