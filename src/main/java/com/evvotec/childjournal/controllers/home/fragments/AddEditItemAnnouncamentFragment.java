/*
 * Edits an existing meal-plan or lesson-plan announcement, or creates a new one, and saves it as a
 * map in the user session's locally saved list instead of writing it to Firestore. onViewCreated
 * reads the Announcement from the arguments, restores its saved foods or courses from JSON, and
 * loads its rooms. It then builds the meal spinner, fills the form in updateUI and attaches the
 * pickers and adapters. The room, food and teacher dialogs rewrite shared lists that the
 * horizontal adapters display. The add button runs validations, which builds roomArrayListFinal
 * and hands off to UpdateAnnouncement or addAnnouncement; both turn the pickers into start and end
 * instants, save the map and pop the back stack.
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
import android.widget.Toast;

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
import com.evvotec.childjournal.controllers.home.DialogRoomsListingAddAnouncement;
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
import com.evvotec.childjournal.model.MealType;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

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
 * Form state lives in fields that dialog callbacks, Firestore callbacks and the save methods all
 * read and write. The host must be a HomeActivity that also implements OnFragmentInteraction,
 * because getActivity() and the attach context are cast to HomeActivity throughout.
 */
public class AddEditItemAnnouncamentFragment extends Fragment {
    /**
     * Container for the start and end date and time inputs. It is hidden for Meal Planner, whose
     * times come from the chosen meal type instead of the pickers.
     */
    @BindView(R.id.ll_start_end_time)
    LinearLayout llStartEndTime;

    @BindView(R.id.btn_add_announcement)
    Button btnAddAnnouncement;

    @BindView(R.id.anouncement)
    EditText edtAnouncement;

    /**
     * Title input. It is hidden for Meal Planner, where validations uses the selected meal name as
     * the title.
     */
    @BindView(R.id.anouncement_title)
    CustomInputLayout edtAnouncementTitle;

    /**
     * Despite its name, this list shows rooms: setAdapter binds it to the rooms adapter over
     * mRoomsListHorizontalList.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;

    /**
     * Shows either foods or courses. initRecyclerFoodView picks which one once, from the
     * announcement's category.
     */
    @BindView(R.id.rv_food_list)
    RecyclerView rvFoodList;

    /**
     * The two switches decide sendTo in the save methods: both on gives BOTH, both off gives SELF,
     * and teachers only gives TEACHER. With only parents on, sendTo keeps whatever value it
     * already had.
     */
    @BindView(R.id.radio_all_teachers)
    Switch switchAllTeachers;

    @BindView(R.id.radio_all_parents)
    Switch switchAllParents;

    /**
     * Checking this radio button turns both audience switches off in home().
     */
    @BindView(R.id.radio_select_teachers)
    RadioButton radioSelectTeachers;


    @BindView(R.id.edt_select_date_end)
    EditText edtSelectDateEnd;

    @BindView(R.id.edt_select_time_end)
    EditText edtSelectTimeEnd;


    @BindView(R.id.spinner_categories)
    Spinner mSpinnerCategories;

    @BindView(R.id.spinner_meal_type)
    Spinner mSpinnerMealType;

    @BindView(R.id.txt_events)
    TextView txtEvents;

    @BindView(R.id.txt_room)
    TextView txtRoom;

    /**
     * Placeholder shown in place of the meal spinner. In the add path, validations reports a
     * missing meal type while this text is still visible for a Meal Planner item.
     */
    @BindView(R.id.txt_meal_type)
    TextView txtMealType;
    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;

    private Unbinder unbinder;


    @BindView(R.id.edt_select_date_start)
    EditText edtSelectDateStart;

    @BindView(R.id.edt_select_time_start)
    EditText edtSelectTimeStart;

    @BindView(R.id.img_food)
    ImageView imgFood;


    @BindView(R.id.rr_select_teacher)
    RelativeLayout rrSelectTeacher;


    @BindView(R.id.ll__categories_spinner)
    LinearLayout llCategoriesSpinner;

    @BindView(R.id.ll__meal_type_spinner)
    LinearLayout llMealTypeSpinner;

    @BindView(R.id.txt_lable_select_date_start)
    TextView txtLableSelectDateStart;

    @BindView(R.id.txt_lable_select_time_start)
    TextView txtLableSelectTimeStart;


    @BindView(R.id.txt_lable_select_date_end)
    TextView txtLableSelectDateEnd;

    @BindView(R.id.txt_lable_select_time_end)
    TextView txtLableSelectTimeEnd;

    @BindView(R.id.txt_select_room)
    TextView txtSelectRoom;

    @BindView(R.id.ll__rooms_spinner)
    LinearLayout llRoomsSpinner;



    /**
     * Taken from the attach context. onAttach throws if the context does not implement the
     * interface.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    public LoadingUtils mLoadingUtils;
    public SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();


    /**
     * The item being edited or created, read from the arguments in onViewCreated. Most methods
     * read its category name, so the arguments are expected to carry it under
     * bundle_key_anouncement.
     */
    public Announcement announcement = null;
    private boolean backepressCalled = false;
    /**
     * Debounce clock in SystemClock.elapsedRealtime milliseconds. The add button (1000 ms window)
     * and the action bar right button (300 ms window) share it.
     */
    public long mLastClickTime = 0;
    /**
     * Rooms chosen in the room dialog or loaded by getRoomsItems, possibly including the
     * placeholder with id -1. validations reads it to build roomArrayListFinal.
     */
    public ArrayList<Room> mRoomsList = new ArrayList();
    /**
     * Rooms displayed in rvCategoryList. getRooms fills it directly, and updateRoomsSeleced copies
     * it from mRoomsList without the placeholder.
     */
    ArrayList<Room> mRoomsListHorizontalList = new ArrayList();
    public ArrayList<Categories> mCategoriesList = new ArrayList();
    public ArrayList<MealType> mMealTypeList = new ArrayList();
    /**
     * The end picker may be the very same object as the start picker, so one date serves both ends
     * until the user opens the end-date picker separately.
     */
    public DatePicker mDatePickerStart, mDatePickerEnd;
    public SpinArrayAdapterCustomRooms<Categories> timeZoneSpinArrayAdapterCustomCategories;
    public SpinArrayAdapterCustomMealType<MealType> timeZoneSpinArrayAdapterCustomMealType;
    /**
     * HH:mm text of the last end time picked in timePickerEnd.
     */
    public String selectedEndtTime = "";
    Room selectedRoom = null;
    Room selectedRoomBundle = null;
    Categories selectedCategory = null;
    private CoursesListingHorizontalAdapter coursesListingHorizontalAdapter;
    MealType selectedMealType = null;
    Categories selectedCategoryBundle = null;
    public String selectedStartTime = "";
    private String sendTo = "";
    /**
     * Number of ids requested in the current teacher batch. getTeacherData compares it with the
     * batch size to decide when to hide the loader and refresh.
     */
    int studentIdMapCount = 0;
    private HashMap<String, Boolean> studentIdMapOld = new HashMap<>();
    /**
     * User documents fetched by getTeacherData. callParentSignupEmail joins their decrypted names
     * into the email request.
     */
    ArrayList<User> students = new ArrayList();
    /**
     * Serialized to JSON under food_items_list_local when saving, and parsed back in onViewCreated
     * when the item is reopened.
     */
    ArrayList<Food> foodsList = new ArrayList();
    ArrayList<Courses> coursesList = new ArrayList();

    /**
     * Ids from the latest dialog result, each mapped to true. Every dialog result clears it first.
     */
    public HashMap<String, Boolean> teachersIdMap = new HashMap<>();
    /**
     * Real room ids taken from room dialog results. The placeholder id -1 is skipped.
     */
    public ArrayList<String> selecedRooomsIds = new ArrayList();
    /**
     * Rebuilt by validations before each save and stored under select_rooms_id.
     */
    ArrayList<String> roomArrayListFinal = new ArrayList<>();
    /**
     * Label stored as send_to_room when at least one room id was collected. validations sets it
     * from HomeActivity's all-rooms flag.
     */
    String sendToRoom = "Selected Rooms";
    private ArrayList<String> removeFoodItemsList = new ArrayList<>();

    /**
     * Creates the fragment with the given arguments. onViewCreated expects this bundle to hold the
     * Announcement under bundle_key_anouncement.
     */
    public static AddEditItemAnnouncamentFragment newInstance(Bundle bundle) {
        AddEditItemAnnouncamentFragment fragment = new AddEditItemAnnouncamentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Opens the food picker, passing the current foods when there are any. On Done, foodsList is
     * replaced by the dialog's map values in HashMap iteration order, and the food adapter is
     * refreshed.
     */
    private void OpenFoodListingDialogFragment(Bundle bundle) {
        DialogFoodListing dialogFoodListing = DialogFoodListing.newInstance(bundle);
        dialogFoodListing.show(getActivity().getSupportFragmentManager(), "");
        dialogFoodListing.setOnDoneClickListener(new OnDoneClickFoodListener<HashMap<String, Food>>() {
            @Override
            public void onDoneClick(HashMap<String, Food> teachers) {
                // Clearing first makes the dialog result the whole new selection rather than an
                // addition to the old one.
                foodsList.clear();
                HashMap<String, Food> resultMap = new HashMap<String, Food>();
                resultMap.putAll(teachers);

                teachersIdMap.clear();
                for (Map.Entry<String, Food> entry : resultMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    Food food = entry.getValue();
                    foodsList.add(food);
                }
                // The food adapter exists here: img_food opens this dialog only for Meal Planner,
                // which is the case in which initRecyclerFoodView created it.
                foodListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Opens the room picker with the current rooms, if any. A null or empty result changes
     * nothing. A non-empty one replaces mRoomsList and teachersIdMap, appends the real ids to
     * selecedRooomsIds, sets the room label and rebuilds the display list.
     */
    private void OpenRoomsListingDialogFragment(Bundle bundle) {
        DialogRoomsListingAddAnouncement dialogRoomsListing = DialogRoomsListingAddAnouncement.newInstance(bundle);
        dialogRoomsListing.show(getActivity().getSupportFragmentManager(), "");
        dialogRoomsListing.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerRoomsListing<ArrayList<Room>>() {
            @Override
            public void onDoneClick(ArrayList<Room> teachers) {
                if (teachers != null && teachers.size() > 0) {
                    studentIdMapCount = 0;
                    students.clear();
                    ArrayList<Room> resultMap = new ArrayList<Room>();
                    resultMap.addAll(teachers);

                    teachersIdMap.clear();
                    mRoomsList.clear();
                    for (Room room : resultMap) {
                        System.out.println("" + room);
                        String key = room.getRoomId();
                        teachersIdMap.put(key, true);
                        mRoomsList.add(room);

                        // the "All Rooms" placeholder has id "-1" and is not a real room
                        if (!key.equals("-1")) {
                            selecedRooomsIds.add(key);

                        }
                        studentIdMapCount = studentIdMapCount + 1;
                        // The label follows the activity's all-rooms flag, not the number of rooms
                        // returned.
                        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
                            txtRoom.setText("All Rooms");
                        } else {
                            txtRoom.setText("Selected Rooms");
                        }
                        // This runs once per returned room, so the display list is rebuilt on each
                        // pass. The last pass reflects the whole result.
                        updateRoomsSeleced();

                    }

                }
            }
        });
    }

    /**
     * Opens the teacher picker. On Done it resets the counter and students, marks each id in
     * teachersIdMap and starts one getTeacherData fetch per id, passing the batch size.
     */
    private void OpenStudentsListingDialogFragment(Bundle bundle) {
        DialogTeachersListingAddAnouncement dialogTeachersListing = DialogTeachersListingAddAnouncement.newInstance(bundle);
        dialogTeachersListing.show(getActivity().getSupportFragmentManager(), "");
        dialogTeachersListing.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerTeachersListing<HashMap<String, User>>() {
            @Override
            public void onDoneClick(HashMap<String, User> teachers) {
                studentIdMapCount = 0;
                students.clear();
                HashMap<String, User> resultMap = new HashMap<String, User>();
                resultMap.putAll(teachers);

                teachersIdMap.clear();
                for (Map.Entry<String, User> entry : resultMap.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String key = entry.getKey();

                    teachersIdMap.put(key, true);
                    // The loop finishes all increments before any Firestore callback can run on
                    // the main thread. By the time responses arrive, the counter already equals
                    // the batch size.
                    studentIdMapCount = studentIdMapCount + 1;
                    getTeacherData(key, resultMap.entrySet().size());
                }
            }
        });
    }

    // replaces the locally saved announcement with the edited one
    private void UpdateAnnouncement(String announcementTitleAddedByUser) {
        // With only parents on, no branch matches and sendTo keeps its earlier value, for example
        // STUDENT from home() or a value restored in updateUI.
        if (switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            sendTo = Constants.BOTH;
        }
        if (!switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.SELF;

        }
        if ((switchAllTeachers.isChecked()) && !switchAllParents.isChecked()) {
            sendTo = Constants.TEACHER;

        }
        // Time of saving, stored under addedDateInMillis.
        long milliSeconds = System.currentTimeMillis();
        String cureentDate = Utils.getCreatedDate();
        // The first whitespace-separated token of the created date becomes announcement_date.
        String announcementDate = cureentDate.split("\\s+")[0];

        // Start instant = the start picker's day, with its time of day replaced by
        // mHourStart:mMinuteStart and seconds and milliseconds zeroed. E.g. with mHourStart 14 and
        // mMinuteStart 5, the result is that day at 14:05:00.000.
        GregorianCalendar mCalendarStart = new GregorianCalendar();
        mCalendarStart.setTimeInMillis(mDatePickerStart.getDate());
        mCalendarStart.set(Calendar.HOUR_OF_DAY, mHourStart);
        mCalendarStart.set(Calendar.MINUTE, mMinuteStart);
        mCalendarStart.set(Calendar.SECOND, 0);
        mCalendarStart.set(Calendar.MILLISECOND, 0);
        // The MM/dd/yyyy HH:mm:ss format puts one space between date and time, so splitting on
        // whitespace yields the date at index 0 and the time at index 1.
        final String eventStartDateTime = Utils.convertMillisToDate(mCalendarStart.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");

        String startTimeDate = eventStartDateTime.split("\\s+")[0];
        String startTime = eventStartDateTime.split("\\s+")[1];

        long eventStartDateTimeMillis = mCalendarStart.getTimeInMillis();

        GregorianCalendar mCalendarEnd = new GregorianCalendar();
        // If mDatePickerEnd is the start picker object, both ends share a day and only the hour
        // and minute differ.
        mCalendarEnd.setTimeInMillis(mDatePickerEnd.getDate());
        mCalendarEnd.set(Calendar.HOUR_OF_DAY, mHourEnd);
        mCalendarEnd.set(Calendar.MINUTE, mMinuteEnd);
        mCalendarEnd.set(Calendar.SECOND, 0);
        mCalendarEnd.set(Calendar.MILLISECOND, 0);
        final String eventEndDateTime = Utils.convertMillisToDate(mCalendarEnd.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");

        String endTimeDate = eventEndDateTime.split("\\s+")[0];
        String endTime = eventEndDateTime.split("\\s+")[1];

        long eventEndDateTimeMillis = mCalendarEnd.getTimeInMillis();
        // Only an end strictly before the start stops the save; equal instants pass. E.g. start
        // 14:05 and end 14:00 on the same day show the alert and store nothing.
        if (eventEndDateTimeMillis < eventStartDateTimeMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", announcementTitleAddedByUser);
        // For Meal Planner and Lesson Planning, a readable comma list goes under announcement and
        // the full JSON list under food_items_list_local, which onViewCreated parses back. Other
        // categories store neither key.
        if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
            map.put("announcement", convertListToCommaSepratedString(foodsList));
            map.put("food_items_list_local", new Gson().toJson(foodsList));
        }

        if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
            map.put("announcement", convertCoursesListToCommaSepratedString(coursesList));
            map.put("food_items_list_local", new Gson().toJson(coursesList));

        }
        map.put("event_start_date_time", eventStartDateTime);
        map.put("event_start_millis", eventStartDateTimeMillis);
        map.put("event_end_date_time", eventEndDateTime);
        map.put("event_end_millis", eventEndDateTimeMillis);
        map.put("event_type", "");
        map.put("select_rooms_id", roomArrayListFinal);
        // send_to_room keeps its label only when at least one room id was collected; otherwise it
        // is stored as an empty string.
        if (roomArrayListFinal.size()>0){
            map.put("send_to_room", sendToRoom);

        }else {
            map.put("send_to_room", "");

        }


        map.put("date_sent", cureentDate);

        map.put("announcement_date", announcementDate);
        map.put("addedDateInMillis", milliSeconds);
        // Daycare code, user id and role come from the logged-in user in the session, so a user
        // must be logged in before saving.
        map.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        map.put("created_by_id", userSession.getLoggedUserData().getUserId());
        map.put("category_id", announcement.getCategoryId());
        map.put("category_slug", announcement.getCategory_slug());
        map.put("created_by", userSession.getLoggedUserData().getUserRole());
        map.put("sent_status", false);
        map.put("keys_added_status", false);
        // For SELF, staff_ids holds just the current user's id. Other audiences add no staff_ids
        // key.
        if (sendTo.equalsIgnoreCase(Constants.SELF)) {
            List<String> teacherIdsList = new ArrayList<>();
            teacherIdsList.clear();
            teacherIdsList.add(userSession.getLoggedUserData().getUserId());
            map.put("staff_ids", teacherIdsList);

        }
        map.put("send_to", Constants.TEACHER);

        map.put("sent_status", false);
        map.put("sent_from ", "Android");
        map.put("category_name", announcement.getCategoryName());
        // Reusing the existing local id lets editAndSaveLocalAnnouncements find the old entry and
        // replace it.
        map.put("local_saved_id", announcement.getIdLocalSaved());


        editAndSaveLocalAnnouncements(map);

    }

    // adds a new announcement to the locally saved list
    private void addAnnouncement(String announcementTitleAddedByUser) {

        // Same switch-to-audience rules as UpdateAnnouncement. The map built below matches that
        // method's map except for the local id and the final save call.
        if (switchAllTeachers.isChecked() && switchAllParents.isChecked()) {
            sendTo = Constants.BOTH;
        }
        if (!switchAllTeachers.isChecked() && !switchAllParents.isChecked()) {
            sendTo = Constants.SELF;

        }
        if ((switchAllTeachers.isChecked()) && !switchAllParents.isChecked()) {
            sendTo = Constants.TEACHER;

        }
        long milliSeconds = System.currentTimeMillis();
        String cureentDate = Utils.getCreatedDate();
        String announcementDate = cureentDate.split("\\s+")[0];
        //announcement start date
        GregorianCalendar mCalendarStart = new GregorianCalendar();
        mCalendarStart.setTimeInMillis(mDatePickerStart.getDate());
        mCalendarStart.set(Calendar.HOUR_OF_DAY, mHourStart);
        mCalendarStart.set(Calendar.MINUTE, mMinuteStart);
        mCalendarStart.set(Calendar.SECOND, 0);
        mCalendarStart.set(Calendar.MILLISECOND, 0);
        final String eventStartDateTime = Utils.convertMillisToDate(mCalendarStart.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");
        String startTimeDate = eventStartDateTime.split("\\s+")[0];
        String startTime = eventStartDateTime.split("\\s+")[1];
        long eventStartDateTimeMillis = mCalendarStart.getTimeInMillis();

        //announcement end date
        GregorianCalendar mCalendarEnd = new GregorianCalendar();
        mCalendarEnd.setTimeInMillis(mDatePickerEnd.getDate());
        mCalendarEnd.set(Calendar.HOUR_OF_DAY, mHourEnd);
        mCalendarEnd.set(Calendar.MINUTE, mMinuteEnd);
        mCalendarEnd.set(Calendar.SECOND, 0);
        mCalendarEnd.set(Calendar.MILLISECOND, 0);
        final String eventEndDateTime = Utils.convertMillisToDate(mCalendarEnd.getTimeInMillis(), "MM/dd/yyyy HH:mm:ss");

        String endTimeDate = eventEndDateTime.split("\\s+")[0];
        String endTime = eventEndDateTime.split("\\s+")[1];

        long eventEndDateTimeMillis = mCalendarEnd.getTimeInMillis();
        // An end strictly before the start shows an alert and returns before anything is stored.
        if (eventEndDateTimeMillis < eventStartDateTimeMillis) {
            Utils.showAlert(getActivity(), getActivity().getString(R.string.end_time_should_be_greater_than_the_start_time));
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("title", announcementTitleAddedByUser);
        if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
            map.put("announcement", convertListToCommaSepratedString(foodsList));
            map.put("food_items_list_local", new Gson().toJson(foodsList));

        }

        if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
            map.put("announcement", convertCoursesListToCommaSepratedString(coursesList));
            map.put("food_items_list_local", new Gson().toJson(coursesList));

        }
        map.put("event_start_date_time", eventStartDateTime);
        map.put("event_start_millis", eventStartDateTimeMillis);
        map.put("event_end_date_time", eventEndDateTime);
        map.put("event_end_millis", eventEndDateTimeMillis);
        map.put("event_type", "");
        map.put("select_rooms_id", roomArrayListFinal);
        if (roomArrayListFinal.size()>0){
            map.put("send_to_room", sendToRoom);

        }else {
            map.put("send_to_room", "");

        }
        map.put("date_sent", cureentDate);

        map.put("announcement_date", announcementDate);
        map.put("addedDateInMillis", milliSeconds);
        map.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        map.put("created_by_id", userSession.getLoggedUserData().getUserId());
        map.put("category_id", announcement.getCategoryId());
        map.put("category_slug", announcement.getCategory_slug());
        map.put("created_by", userSession.getLoggedUserData().getUserRole());
        map.put("sent_status", false);
        map.put("keys_added_status", false);
        if (sendTo.equalsIgnoreCase(Constants.SELF)) {
            List<String> teacherIdsList = new ArrayList<>();
            teacherIdsList.clear();
            teacherIdsList.add(userSession.getLoggedUserData().getUserId());
            map.put("staff_ids", teacherIdsList);

        }
        map.put("send_to", Constants.TEACHER);

        map.put("sent_status", false);
        map.put("sent_from ", "Android");
        map.put("category_name", announcement.getCategoryName());
        // The new entry gets a local id from Utils.generateRandomDigits(5), converted to a string,
        // so a later edit can match it by local_saved_id.
        map.put("local_saved_id", String.valueOf(Utils.generateRandomDigits(5)));

        saveLocalAnnouncements(map);

    }
    /**
     * Decrypts the stored first and last names in callParentSignupEmail.
     */
    private AesCbc mAesCbc;

    /**
     * Posts the announcement id to the daycare signup-email service, using the authorization
     * header from resources. It returns early with no activity, or when offline after showing an
     * alert. The callback only reads the response's message and status.
     */
    private void callDayCareSignupEmail(String daycareAnnouncementId) {
        Map<String, String> map = new HashMap<>();
        map.put("announcement_id", daycareAnnouncementId);

        // The attachment check sits before the first use of getActivity() and getString(), which
        // both need an attached fragment.
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        final HashMap<String, String> headers = new HashMap();
        headers.put("Authorization", getString(R.string.authorization));

        AppLogger.Logger.error("map", ">> " + "\n" + map.toString());

        manageSchoolServices.daycareSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                responseHandler.getMessage();
                responseHandler.isExecuted();
            }
        }, headers, map);
    }

    /**
     * Hour (0–23) and minute used to build the start and end instants. They come from the current
     * time, the saved millis, the meal type or the time pickers, whichever set them last.
     */
    public int mHourStart, mMinuteStart;
    public int mHourEnd, mMinuteEnd;
    /**
     * Created only for Meal Planner items; for other categories the course adapter is used
     * instead.
     */
    private FoodListingHorizontalAdapter foodListingHorizontalAdapter;
    private IterableList<Object> iterableListDeleteParent;

    /**
     * Must be set before updateStudentToAddParentIterable runs. That method takes one key from it
     * per Firestore write.
     */
    public IterableList<Object> iterableListUpdateStudentToAddParent;
    private IterableList<Object> iterableListUpdateStudentToUpdateParent;
    private IterableList<Object> iterableListRemoveStudentToUpdateParent;
    /**
     * Displays mRoomsListHorizontalList. The Firestore and dialog callbacks notify it after
     * changing that list.
     */
    public RoomssListingHorizontalAddAttendanceAdapter roomssListingHorizontalAddAttendanceAdapter;
    @BindView(R.id.txt_title_item_section)
    TextView txtTitleItemSection;
    public static final String TAG = AddEditItemAnnouncamentFragment.class.getSimpleName();
    UserSession userSession;
    private ManageSchoolServicesImpl manageSchoolServices;
    public FirebaseAuth mAuth;
    private String mUserId;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Clears the activity's all-rooms flag so each opening starts from selected rooms, then
     * creates the loader and requires the OnFragmentInteraction interface. The HomeActivity cast
     * comes first, so a context of any other type fails there before the interface check is
     * reached.
     */
    @Override
    public void onAttach(@NonNull Context context) {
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
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the layout and keeps the ButterKnife Unbinder so onDestroyView can release the
     * bound views.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_edit_item_announcement_fragment, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Releases the bound views, then tells the activity it is coming back from this screen, if the
     * fragment is still attached.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (getActivity() == null) {
            return;
        }
        ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Both ends default to the current hour and minute. With the same date on both ends, an
        // untouched form therefore passes the end-before-start check.
        Calendar mcurrentTime = Calendar.getInstance();
        mHourStart = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        mMinuteStart = mcurrentTime.get(Calendar.MINUTE);

        Calendar mcurrentTimeEnd = Calendar.getInstance();
        mHourEnd = mcurrentTimeEnd.get(Calendar.HOUR_OF_DAY);
        mMinuteEnd = mcurrentTimeEnd.get(Calendar.MINUTE);

        mAesCbc = new AesCbc();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        manageSchoolServices = new ManageSchoolServicesImpl();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        mAuth = FirebaseAuth.getInstance();
        // The announcement must be read before the setup calls below, since they branch on its
        // category and saved fields.
        Bundle bundle = getArguments();
        if (bundle != null) {
            announcement = (Announcement) bundle.getSerializable("bundle_key_anouncement");
            // Rooms are fetched only when the item already names some. getRooms keeps just those
            // rooms for the display list.
            if (announcement.getSelectRoomsId() != null && announcement.getSelectRoomsId().size() > 0) {
                getRooms();

            }
            // The same saved JSON field holds foods for Meal Planner and courses for any other
            // category, so the category decides which TypeToken parses it.
            if (announcement.getLocallySavedFoodItems() != null && !announcement.getLocallySavedFoodItems().equals("")) {
                if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                    ArrayList<Food> food = (ArrayList<Food>) new Gson().fromJson(announcement.getLocallySavedFoodItems(), new TypeToken<ArrayList<Food>>() {
                    }.getType());
                    foodsList.addAll(food);

                } else {
                    ArrayList<Courses> courses = (ArrayList<Courses>) new Gson().fromJson(announcement.getLocallySavedFoodItems(), new TypeToken<ArrayList<Courses>>() {
                    }.getType());
                    coursesList.addAll(courses);

                }
            }

            for (Map.Entry<String, Boolean> entry : teachersIdMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                String key = entry.getKey();
                studentIdMapCount = studentIdMapCount + 1;
                getTeacherData(key, teachersIdMap.entrySet().size());
            }
        }

        // The audience starts as SELF; updateUI may replace it with the saved send_to value.
        sendTo = Constants.SELF;

        // The meal list and its adapter must exist before updateUI looks up the saved meal.
        // getRooms started earlier, but its callback arrives after this method returns, by which
        // time setAdapter has created the adapter it notifies.
        initActionBar();
        iniMealSpinnerSpinner();
        initCustomView();
        updateUI();
        initRecyclerView();
        initRecyclerFoodView();


        if (edtSelectDateStart != null) {
            edtSelectDateStart.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The end picker stays tied to the start picker only until a separate end
                    // picker exists. After the user opens the end-date picker once, later
                    // start-date changes no longer move the end date.
                    final boolean endFollowsStart = mDatePickerEnd == null || mDatePickerEnd == mDatePickerStart;
                    mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, txtLableSelectDateStart, "MM/dd/yyyy", false);
                    mDatePickerStart.show();
                    if (endFollowsStart) {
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
                    // A separate end picker is created here, which ends the sharing set up by the
                    // start-date handler.
                    mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, txtLableSelectDateEnd, "MM/dd/yyyy", false);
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
     * Opens a 12-hour time dialog seeded with the current end hour and minute. On set, the field
     * shows hh:mm a text, selectedEndtTime stores HH:mm, and mHourEnd/mMinuteEnd are updated for
     * the save methods.
     */
    public void timePickerEnd() {
        if (getActivity() == null) {
            return;
        }
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                final Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, selectedHour);
                c.set(Calendar.MINUTE, selectedMinute);

                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                // The same instant is formatted twice: e.g. 14:05 shows as 02:05 PM in the field
                // and is stored as 14:05 in selectedEndtTime.
                final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                final String time = sdf.format(c.getTimeInMillis());
                sdf.applyPattern("HH:mm");
                selectedEndtTime = sdf.format(c.getTimeInMillis());
                edtSelectTimeEnd.setText(time);
                mHourEnd = selectedHour;
                mMinuteEnd = selectedMinute;
                txtLableSelectTimeEnd.setVisibility(View.VISIBLE);
            }
        }, mHourEnd, mMinuteEnd, false);
        mTimePicker.show();
    }

    /**
     * Start-time counterpart of timePickerEnd. It shows hh:mm a text, stores HH:mm in
     * selectedStartTime and updates mHourStart and mMinuteStart.
     */
    public void timePickerStart() {
        if (getActivity() == null) {
            return;
        }
        TimePickerDialog mTimePicker = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                final Calendar c = Calendar.getInstance();
                c.set(Calendar.HOUR_OF_DAY, selectedHour);
                c.set(Calendar.MINUTE, selectedMinute);

                c.set(Calendar.SECOND, 0);
                c.set(Calendar.MILLISECOND, 0);
                final SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                final String time = sdf.format(c.getTimeInMillis());
                sdf.applyPattern("HH:mm");
                selectedStartTime = sdf.format(c.getTimeInMillis());
                edtSelectTimeStart.setText(time);
                edtSelectTimeStart.setText(time);
                mHourStart = selectedHour;
                mMinuteStart = selectedMinute;
                txtLableSelectTimeStart.setVisibility(View.VISIBLE);
            }
        }, mHourStart, mMinuteStart, false);
        mTimePicker.show();
    }


    /**
     * Builds a fixed list of five meal types, each with an HH:mm:ss window, and binds it to the
     * meal spinner. Selecting a meal copies its window into the start and end hour and minute, so
     * a Meal Planner item's times come from the meal rather than the time pickers.
     */
    private void iniMealSpinnerSpinner() {
        if (getActivity() == null) {
            return;
        }
        // The three arrays are parallel: index i of each describes the same meal, so their lengths
        // must stay equal.
        String[] mealNames = {"Breakfast", "Morning snack", "Lunch", "Evening snack", "Dinner"};
        String[] mealStartTime = {"06:00:00", "08:00:00", "12:00:00", "15:00:00", "19:00:00"};
        String[] mealEndTime = {"08:00:00", "11:00:00", "14:00:00", "17:00:00", "21:00:00"};

        mMealTypeList.clear();
        for (int i = 0; i < mealNames.length; i++) {
            MealType mealType = new MealType();
            mealType.setmMealName(mealNames[i]);
            mealType.setmMealStartTime(mealStartTime[i]);
            mealType.setmMealEndTime(mealEndTime[i]);
            mMealTypeList.add(mealType);
        }
        timeZoneSpinArrayAdapterCustomMealType = new SpinArrayAdapterCustomMealType<MealType>(getActivity(), mMealTypeList);
        mSpinnerMealType.setAdapter(timeZoneSpinArrayAdapterCustomMealType);
        mSpinnerMealType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedMealType = (MealType) adapterView.getItemAtPosition(i);

                // E.g. Lunch's start "12:00:00" split on ':' gives hour 12, and the second piece
                // "00" gives minute 0. The extra split on a space also tolerates a suffix after
                // the minutes.
                mHourStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[0]);
                mMinuteStart = Integer.parseInt(selectedMealType.getmMealStartTime().split(":")[1].split(" ")[0]);
                mHourEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[0]);
                mMinuteEnd = Integer.parseInt(selectedMealType.getmMealEndTime().split(":")[1].split(" ")[0]);
                AppLogger.Logger.error("timeZone", ">>");

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });
    }


    /**
     * Single click handler for the bound views. Room and food buttons open their dialogs, the
     * switches and radio button set the audience, and the add button runs validations after a
     * one-second debounce.
     */
    @OnClick({R.id.rr_left, R.id.rr_right, R.id.txt_events, R.id.img_student, R.id.radio_all_teachers, R.id.radio_all_parents,
            R.id.radio_select_teachers, R.id.txt_select_room, R.id.txt_room, R.id.txt_meal_type, R.id.img_food, R.id.btn_add_announcement})
    public void home(View view) {
        int id = view.getId();
        switch (id) {
            // Tapping the placeholder text replaces it with the spinner it stood for.
            case R.id.txt_events:
                mSpinnerCategories.setVisibility(View.VISIBLE);
                txtEvents.setVisibility(View.GONE);

                break;
            case R.id.txt_meal_type:
                mSpinnerMealType.setVisibility(View.VISIBLE);
                txtMealType.setVisibility(View.GONE);
                break;
			// The current rooms are passed in so the dialog can show the existing choice; with
			// none, the dialog gets no arguments.
			case R.id.img_student:
				if (mRoomsList.size()>0){
					Bundle args = new Bundle();
					args.putSerializable("bundle_key_rooms", mRoomsList);
					OpenRoomsListingDialogFragment(args);
				}else {
					OpenRoomsListingDialogFragment(null);
				}
				return;
            case R.id.img_food:
                // The food dialog opens only for Meal Planner; for any other category the tap does
                // nothing.
                if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                    if (foodsList.size() > 0) {
                        Bundle args = new Bundle();
                        args.putSerializable("bundle_key_foood_list", foodsList);
                        OpenFoodListingDialogFragment(args);
                    } else {
                        OpenFoodListingDialogFragment(null);
                    }

                }
                return;
            // Switch click handlers run after the toggle, so isChecked is the new state. Turning a
            // switch off leaves sendTo unchanged here, because the save methods recompute it from
            // both switches.
            case R.id.radio_all_teachers:
                if (switchAllTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllTeachers.setChecked(true);

                    sendTo = Constants.TEACHER;

                }
                return;
            case R.id.radio_all_parents:
                if (switchAllParents.isChecked()) {
                    radioSelectTeachers.setChecked(false);
                    switchAllParents.setChecked(true);
                    sendTo = Constants.STUDENT;

                }
                return;
            case R.id.radio_select_teachers:
                if (radioSelectTeachers.isChecked()) {
                    radioSelectTeachers.setChecked(true);
                    switchAllTeachers.setChecked(false);
                    switchAllParents.setChecked(false);
                }
                return;
            case R.id.btn_add_announcement:
                // E.g. a second tap 400 ms after an accepted one is ignored. mLastClickTime moves
                // forward only when a tap is accepted.
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return;
                }
                mLastClickTime = SystemClock.elapsedRealtime();
                validations();
                return;
        }
    }

    /**
     * Shows a yes/no alert for the action bar's right button, using the activity for its strings.
     * It returns without an attached activity.
     */
    public void showConfirmationDialog() {
        if (getActivity() == null) {
            return;
        }
        new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_parent), getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
            @Override
            public void onOk() {
                Announcement mAnnouncement = announcement;
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * Copies the announcement into the form: the date pickers, the room label, title and text, the
     * start and end times, the audience switches, the visibility for each category and the saved
     * meal. With no announcement it changes nothing.
     */
    private void updateUI() {
        if (announcement != null) {
            llRoomsSpinner.setEnabled(false);
            // A nonzero add-item date seeds the start picker with that day and makes the end
            // picker the same object.
            if (announcement.getDateInMillisSelectedAddItem() != 0) {

                long dateInMillis = announcement.getDateInMillisSelectedAddItem();

                GregorianCalendar mCalendarStart = new GregorianCalendar();
                mCalendarStart.setTimeInMillis(dateInMillis);
                mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MM/dd/yyyy", true, mCalendarStart);
                mDatePickerEnd = mDatePickerStart;
            }
            // A saved "All Rooms" sets the activity flag and the label. Otherwise the flag and
            // label are reset only when no add-item date is set.
            if (announcement.getSendToRoom() != null && announcement.getSendToRoom().equals("All Rooms")) {
                sendToRoom = "Selected Rooms";
                ((HomeActivity) getActivity()).setAllRoomSelected(true);
                txtRoom.setText("All Rooms");

            } else {
                if (announcement.getDateInMillisSelectedAddItem() == 0) {
                    sendToRoom = "All Rooms";
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                    txtRoom.setText("Selected Rooms");
                }

            }
            // Loads the daycare's rooms asynchronously, marking the ones saved on this item as
            // selected.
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

            // The end time is restored from event_end_millis. The calendar supplies the picker day
            // and the 24-hour hour, and the minute is parsed from the hh:mm a text. E.g. a saved
            // 14:05 yields hour 14 from the calendar and minute 5 from "02:05 PM".
            if (announcement.getEventEndDateTime() != null && announcement.getEventEndDateTime() != null
                    && !announcement.getEventEndDateTime().equals("")) {
                //announcement end date

                long dateInMillis = announcement.getEventEndMillis();

                GregorianCalendar mCalendarStart = new GregorianCalendar();
                mCalendarStart.setTimeInMillis(dateInMillis);
                mDatePickerEnd = new DatePicker(getActivity(), edtSelectDateEnd, "MM/dd/yyyy", true, mCalendarStart);

                String endTime = announcement.getEventEndDateTime().split("\\s+")[1];

                final SimpleDateFormat mFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String mEndTime = mFormat.format(announcement.getEventEndMillis());
                selectedStartTime = endTime;
                edtSelectTimeEnd.setText(mEndTime);
                // the hour is used as HOUR_OF_DAY, so it is taken from the calendar rather than the 12-hour text
                mHourEnd = mCalendarStart.get(Calendar.HOUR_OF_DAY);
                mMinuteEnd = Integer.parseInt(mEndTime.split(":")[1].split(" ")[0]);
                txtLableSelectTimeEnd.setVisibility(View.VISIBLE);


            }
            // The start time is restored the same way from event_start_millis: hour from the
            // calendar, minute from the formatted 12-hour text.
            if (announcement.getEventStartDateTime() != null && announcement.getEventStartDateTime() != null &&
                    !announcement.getEventStartDateTime().equals("")) {

                //announcement start date
                long dateInMillisStart = announcement.getEventStartMillis();

                GregorianCalendar mCalendarStart = new GregorianCalendar();
                mCalendarStart.setTimeInMillis(dateInMillisStart);
                mDatePickerStart = new DatePicker(getActivity(), edtSelectDateStart, "MM/dd/yyyy", true, mCalendarStart);
                String startTime = announcement.getEventStartDateTime().split("\\s+")[1];

                final SimpleDateFormat mFormat = new SimpleDateFormat("hh:mm a", Locale.ENGLISH);
                String mStartTime = mFormat.format(announcement.getEventStartMillis());

                selectedEndtTime = startTime;
                edtSelectTimeStart.setText(mStartTime);


                mHourStart = mCalendarStart.get(Calendar.HOUR_OF_DAY);
                mMinuteStart = Integer.parseInt(mStartTime.split(":")[1].split(" ")[0]);
                txtLableSelectTimeStart.setVisibility(View.VISIBLE);


            }


            // Only BOTH, TEACHER and STUDENT turn switches on. Any other value, SELF for instance,
            // leaves both switches off.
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

            // Lesson Planning shows the title and time inputs and the course image. Meal Planner
            // hides them and shows the meal spinner and the food image. Other categories keep the
            // layout defaults.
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
            // A Meal Planner item's title is its meal name, so the saved title is matched
            // case-insensitively against the meal list. E.g. a title "lunch" selects index 2 and
            // swaps the placeholder for the spinner.
            if (mMealTypeList.size() > 0) {
                if (announcement != null && announcement.getTitle() != null && !announcement.getTitle().equals("")) {
                    String mealTypeSelected = announcement.getTitle();
                    for (int i = 0; i < mMealTypeList.size(); i++) {
                        if (mMealTypeList.get(i).getmMealName().equalsIgnoreCase(mealTypeSelected)) {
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
    }

    private void initCustomView() {
        edtAnouncementTitle.setLable(getString(R.string.title_));
        edtAnouncementTitle.setInputHint(getString(R.string.enter_title));
    }

    /**
     * Creates exactly one of the two adapters, chosen by category. Code that uses either adapter
     * relies on the same category test to know it exists.
     */
    private void initRecyclerFoodView() {

        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFoodList.setLayoutManager(mLinearLayoutManager);
        rvFoodList.setItemAnimator(new DefaultItemAnimator());
        if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
            setFoodAdapter();
        } else {
            setCouresAdapter();
        }

    }

    /**
     * Binds the horizontal room list. It must run before any room callback notifies
     * roomssListingHorizontalAddAttendanceAdapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(mLinearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private String getUTCTodayDate() {
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

    /**
     * With more than one back-stack entry, the left button shows a back icon that pops this
     * screen, and the right button opens the confirmation dialog. Otherwise the left button opens
     * the drawer and the right button is disabled.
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
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
                }
            });

            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A 300 ms window on the clock that the add button also uses.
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
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    if (getActivity() == null) {
                        return;
                    }
                    ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
                }
            });
        }
    }

    /**
     * Loads every event_categories document into mCategoriesList with any category named Other
     * moved to the end. It then selects and locks the announcement's category in the spinner and
     * hides the loader when done.
     */
    private void getCategories() {
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("event_categories").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task.isSuccessful()) {
                    mCategoriesList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    Categories otherCategory = null;
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Categories category = new Categories(document.getData());

                        // E.g. documents A, Other, B yield the list A, B, Other. If several are
                        // named Other, only the last one read is kept.
                        if (!category.getmCategoryName().equalsIgnoreCase("Other")) {
                            mCategoriesList.add(category);
                        } else {
                            otherCategory = category;
                        }


                    }
                    if (otherCategory != null) {
                        mCategoriesList.add(otherCategory);
                    }
                    if (mCategoriesList.size() > 0) {

                        // The matching category is selected and the spinner disabled, so the
                        // category of an existing item cannot be changed here.
                        if (announcement != null && announcement.getCategoryId() != null && !announcement.getCategoryId().equals("")) {
                            String mCategoryId = announcement.getCategoryId();
                            for (int i = 0; i < mCategoriesList.size(); i++) {
                                Categories mCategorie = mCategoriesList.get(i);
                                if (mCategorie.getmCategoryId().equalsIgnoreCase(mCategoryId)) {
                                    mSpinnerCategories.setSelection(i);
                                    selectedCategoryBundle = mCategorie;
                                    selectedCategory = mCategorie;
                                    mSpinnerCategories.setVisibility(View.VISIBLE);
                                    txtEvents.setVisibility(View.GONE);
                                    mSpinnerCategories.setEnabled(false);
                                }
                            }
                        }
                        // initRoomsSpinnerCategories creates this adapter right after starting the
                        // fetch. The callback runs later, so the adapter exists by the time it is
                        // notified.
                        timeZoneSpinArrayAdapterCustomCategories.notifyDataSetChanged();
                    }
                } else {
                    llCategoriesSpinner.setVisibility(View.INVISIBLE);
                    if (getActivity()==null){
                        return;
                    }
                    new Alert(getActivity(), getString(R.string.something_went_wrong));

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // 7 is the Firestore PERMISSION_DENIED code
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());

                }

            }
        });
    }

    /**
     * Starts the category fetch, then binds an adapter over mCategoriesList so the items appear
     * when the callback notifies it. Picking Meal Planner hides the times, the title and the
     * teachers switch; any other category shows the times and title again.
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
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                selectedCategory = (Categories) adapterView.getItemAtPosition(i);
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

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });
    }

    /**
     * Copies the session's saved list, or starts from an empty one, appends the new map and writes
     * the list back through the session. It then flags the activity and pops this screen.
     */
    private void saveLocalAnnouncements(Map<String, Object> map) {
        ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
        if (userSession.getArrayLocallySavedAnnouncementsList() != null) {
            arrayList.addAll(userSession.getArrayLocallySavedAnnouncementsList());
        }
        arrayList.add(map);
        userSession.setArrayLocallySavedAnnouncementsList(arrayList);

        // The item is stored before the activity check. A detached fragment still saves it but
        // does not navigate.
        if (getActivity() == null) {
            return;
        }
        ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Drops each saved entry whose local id matches the announcement's, compared
     * case-insensitively, then appends the new map, writes the list back and pops this screen.
     */
    private void editAndSaveLocalAnnouncements(Map<String, Object> newMap) {
        ArrayList<Map<String, Object>> arrayLocallySavedAnnouncementsList = userSession.getArrayLocallySavedAnnouncementsList();
        ArrayList<Map<String, Object>> tempList = userSession.getArrayLocallySavedAnnouncementsList();
        if (arrayLocallySavedAnnouncementsList != null && arrayLocallySavedAnnouncementsList.size() > 0) {
            for (int i = 0; i < arrayLocallySavedAnnouncementsList.size(); i++) {
                Map<String, Object> map = arrayLocallySavedAnnouncementsList.get(i);
                Announcement savedAnnouncement = new Announcement(map);
                // An empty local id matches nothing, so the new map is only appended.
                if (!announcement.getIdLocalSaved().equals("")) {
                    if (announcement.getIdLocalSaved().equalsIgnoreCase(savedAnnouncement.getIdLocalSaved())) {
                        tempList.remove(map);
                    }
                }
            }
        }



        tempList.add(newMap);
        userSession.setArrayLocallySavedAnnouncementsList(tempList);
        if (getActivity() == null) {
            return;
        }
        ((HomeActivity) getActivity()).setCommingFromAddItemFragment(true);
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Binds the room chips to mRoomsListHorizontalList. Clicking a chip removes that room from
     * both lists, and also drops the All Rooms placeholder and the activity flag, since the set is
     * no longer all rooms.
     */
    private void setAdapter() {
        roomssListingHorizontalAddAttendanceAdapter = new RoomssListingHorizontalAddAttendanceAdapter(mRoomsListHorizontalList, null);
        rvCategoryList.setAdapter(roomssListingHorizontalAddAttendanceAdapter);

        roomssListingHorizontalAddAttendanceAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {
            @Override
            public void onItemClick(Room object, int position) {
                if (mRoomsList.contains(object)) {
                    mRoomsList.remove(object);

                }
                try {
                    ((HomeActivity) getActivity()).setAllRoomSelected(false);
                    Room room = new Room();
                    room.setRoomName("All Rooms");
                    room.setRoomId("-1");
                    // contains depends on Room.equals to find the stored placeholder from this
                    // freshly built one.
                    if (mRoomsList.contains(room)) {
                        mRoomsList.remove(room);
                    }

                } catch (Exception e) {

                }
                if (mRoomsListHorizontalList.contains(object)) {
                    mRoomsListHorizontalList.remove(object);

                }
                roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Binds the course list. A click removes the course at the clicked adapter position and
     * refreshes the list.
     */
    private void setCouresAdapter() {
        coursesListingHorizontalAdapter = new CoursesListingHorizontalAdapter(coursesList);
        rvFoodList.setAdapter(coursesListingHorizontalAdapter);

        coursesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<Courses>() {
            @Override
            public void onItemClick(Courses object, int position) {
                coursesList.remove(position);
                coursesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Binds the food list. A click removes the food at the clicked adapter position and refreshes
     * the list.
     */
    private void setFoodAdapter() {
        foodListingHorizontalAdapter = new FoodListingHorizontalAdapter(foodsList);
        rvFoodList.setAdapter(foodListingHorizontalAdapter);

        foodListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<Food>() {
            @Override
            public void onItemClick(Food object, int position) {
                foodsList.remove(position);
                foodListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Collects room ids, checks the form and saves. When getDateInMillisSelectedAddItem is zero,
     * it saves through UpdateAnnouncement; otherwise through addAnnouncement. Each path stops at
     * the first failed check with a field error or an alert.
     */
    private void validations() {
        // With all rooms flagged, every real room in mRoomsList is taken; otherwise only rooms
        // marked selected are. E.g. [placeholder, r1 selected, r2 not] gives [r1, r2] with the
        // flag and [r1] without it.
        if (((HomeActivity) getActivity()).isAllRoomSelected()) {
            sendToRoom = "All Rooms";

        } else {
            sendToRoom = "Selected Rooms";
        }
        roomArrayListFinal.clear();
        for (int i=0;i<mRoomsList.size();i++){
            Room room = mRoomsList.get(i);
            if (!room.getRoomId().equals("-1")){
                if (sendToRoom.equals("All Rooms")){
                    roomArrayListFinal.add(room.getRoomId());
                }else {
                    if (room.isSelected()){
                        roomArrayListFinal.add(room.getRoomId());

                    }
                }
            }
        }
        String announcementType = "";
        String mealType;
        if (announcement != null && announcement.getDateInMillisSelectedAddItem() == 0) {
            // The title is the meal name while the meal spinner is showing, and the typed title
            // otherwise.
            if (llMealTypeSpinner.getVisibility() == View.VISIBLE) {
                if (selectedMealType != null) {
                    mealType = selectedMealType.getmMealName();
                } else {
                    mealType = "";
                }
                announcementType = mealType;
            } else {
                announcementType = edtAnouncementTitle.getInputText();
            }
            if (announcementType.isEmpty()) {
                edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                return;
            } else if (edtSelectDateStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_even_date));
                return;
            } else if (selectedCategory != null && !selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner") && edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                return;
            } else if (selectedCategory != null && !selectedCategory.getmCategoryName().equalsIgnoreCase("Meal Planner") && edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                return;
            } else if (roomArrayListFinal.size() <= 0) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
                return;
            } else if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                if (foodsList.size() <= 0) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_food));
                    return;
                }
            } else if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (coursesList.size() <= 0) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_course));
                    return;
                }
            } else {
                return;
            }
            UpdateAnnouncement(announcementType);

        } else if (getActivity() != null) {
             // In this path, Lesson Planning must have a typed title, and Meal Planner must have
             // its placeholder replaced by the meal spinner.
             if(announcement.getCategoryName().equalsIgnoreCase("Lesson Planning") &&edtAnouncementTitle.getInputText().equalsIgnoreCase("")) {
                edtAnouncementTitle.setError(getActivity().getString(R.string.enter_title));
                return;
            }

            if(announcement.getCategoryName().equalsIgnoreCase("Meal Planner")&& txtMealType.getVisibility() == View.VISIBLE ) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_meal_type));
                 return;
            }
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                announcementType = edtAnouncementTitle.getInputText();
            }
            if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                announcementType = selectedMealType.getmMealName();
            }
            // Time checks apply only to Lesson Planning here; Meal Planner takes its times from
            // the meal type.
            if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning") && edtSelectTimeStart.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_time_start));
                return;
            } else if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning") && edtSelectTimeEnd.getText().toString().trim().isEmpty()) {
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_end_time));
                return;
            } else if(roomArrayListFinal.size()<=0){
                Utils.showAlert(getActivity(), getActivity().getString(R.string.select_room));
                return;
           } else if (announcement.getCategoryName().equalsIgnoreCase("Meal Planner")) {
                if (foodsList.size() <= 0) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_food));
                    return;
                }
            } else if (announcement.getCategoryName().equalsIgnoreCase("Lesson Planning")) {
                if (coursesList.size() <= 0) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.select_course));
                    return;
                }
            } else {
                return;
            }
            addAnnouncement(announcementType);
        }

    }


    /**
     * Builds the parent signup-email request from the daycare name, the password, the access code
     * and, when users were fetched, their decrypted names joined with " and ". It shows an alert
     * when offline. Otherwise it posts, and on success shows a dialog whose OK pops this screen.
     */
    public void callParentSignupEmail(DayCare dayCare,String password,String staffAccessCode) {
        String commaSepratedStudentNames = "";
        if (students.size() > 0) {
            List<String> studentNames = new ArrayList<>();
            for (User student : students) {
                String names = "";
                // Each name part is used only when its decryption gives non-empty text. E.g. parts
                // "aB" and "cd" become "Ab Cd" after capitalizeFully, and two such users become
                // "Ab Cd and Ef Gh".
                if (mAesCbc.decrypt(student.getFirstName())!=null&&!mAesCbc.decrypt(student.getFirstName()).equals("")){
                    names = mAesCbc.decrypt(student.getFirstName());
                }
                if (mAesCbc.decrypt(student.getLastName())!=null&&!mAesCbc.decrypt(student.getLastName()).equals("")){
                    names = names + " " +mAesCbc.decrypt( student.getLastName());
                }
                studentNames.add(WordUtils.capitalizeFully(names));
            }
            commaSepratedStudentNames = TextUtils.join(" and ", studentNames);
        }

        Map<String, String> map = new HashMap<>();

        map.put("daycare_name", dayCare.getName());
        map.put("user_email", "");
        map.put("password", password);
        map.put("parent_check_code", staffAccessCode);


        // student_name is sent only when at least one name was built; otherwise the key is left
        // out.
        if (!commaSepratedStudentNames.equals("")) {
            map.put("student_name", commaSepratedStudentNames);
        }


        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        } else {
            // only the keys are logged, the map holds a password
            AppLogger.Logger.error("map", ">> " + "\n" + map.keySet().toString());
            manageSchoolServices.parentSignupEmail(new ResponseCallBackHandler() {
                @Override
                public void returnResponse(ResponseHandler responseHandler) {

                    mLoadingUtils.hide();
                    String responseMessage = responseHandler.getMessage();
                    if (responseHandler.isExecuted()) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Child Journal");
                        builder.setMessage(getActivity().getString(R.string.parent_added_successfully));
                        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                getActivity().getSupportFragmentManager().popBackStack();

                            }
                        });


                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        mLoadingUtils.hide();
                    } else {
                        Toast.makeText(getActivity(), responseMessage, Toast.LENGTH_LONG).show();
                        Utils.showAlert(getActivity(), responseMessage);
                    }


                }
            }, map);
        }
    }


    /**
     * Joins meal names into " name ," pieces and removes the final comma. E.g. [Rice, Soup] builds
     * " Rice , Soup ," and returns " Rice , Soup ".
     */
    String convertListToCommaSepratedString(ArrayList<Food> stringList) {
        // Returning early on an empty list avoids substring(0, -1), which would throw.
        if (stringList.size()==0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Food s : stringList) {
            builder.append(" " + s.getMealName() + " ");
            builder.append(",");
        }
        String result = builder.toString();
        System.out.println(result);
        result = result.substring(0, result.length() - 1);
        System.out.println(result);

        return result;
    }

    /**
     * Same format as the food version, using each course's getMealName. An empty list gives an
     * empty string.
     */
    String convertCoursesListToCommaSepratedString(ArrayList<Courses> stringList) {
        if (stringList.size()==0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Courses s : stringList) {
            builder.append(" " + s.getMealName() + " ");
            builder.append(",");
        }
        String result = builder.toString();
        System.out.println(result);
        result = result.substring(0, result.length() - 1);
        System.out.println(result);

        return result;
    }

    /**
     * Fetches one teacher document, adds it to students as a User, and hides the loader and
     * refreshes the room adapter once studentIdMapCount equals the batch size. It does nothing
     * when detached.
     */
    public void getTeacherData(String teacherId, int studentHashMapSize) {
        if (getActivity() != null) {
            mLoadingUtils.show();
            FirebaseFirestore.getInstance().collection("teacher")
                    .document(teacherId)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot document = task.getResult();
                                if (document.exists()) {
                                    AppLogger.Logger.debug(TAG, document.toString());
                                    User user = new User(document.getData());
                                    students.add(user);
                                    AppLogger.Logger.error("RoomId", teacherId);
                                    // Because OpenStudentsListingDialogFragment finishes counting
                                    // before any response arrives, this comparison already holds
                                    // on the first successful response of a batch.
                                    if (studentIdMapCount == studentHashMapSize) {
                                        mLoadingUtils.hide();
                                       roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
                                    }
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() == null) {
                                    return;
                                }
                                new Alert(getActivity(), getString(R.string.something_went_wrong));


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

                            } else {
                                Utils.showAlert(getActivity(), "" + e.getMessage());

                            }

                        }
                    });
        }
    }

    /**
     * Walks iterableListUpdateStudentToAddParent one key per Firestore write.
     * updateStudentAddParent's success callback calls back here, and an exhausted list moves on to
     * the daycare lookup and the email. A failed write ends the chain at that key.
     */
    public void updateStudentToAddParentIterable(HashMap<String, Boolean> mParentIdMap, String rendomPassword, String parentsCode) {
        if (iterableListUpdateStudentToAddParent.hasNext()) {
            String key = (String) iterableListUpdateStudentToAddParent.next();
            System.out.println("Key = " + key + ", Value = " + teachersIdMap.get(key));
            updateStudentAddParent(key, mParentIdMap, rendomPassword, parentsCode);
        } else {
            getDayCareInfoToAddParent(rendomPassword, parentsCode);
        }
    }


    /**
     * Queries dayCare documents with the user's daycare code and sends one signup email per match;
     * e.g. two matching documents send two emails.
     */
    private void getDayCareInfoToAddParent(String finalRendomPassword, String finalParentsCode) {
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        Query dayCareRef = firebaseFirestore.collection("dayCare").
                whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (dayCareRef != null) {
            dayCareRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            DayCare dayCare = new DayCare(document.getData());
                            callParentSignupEmail(dayCare, finalRendomPassword, finalParentsCode);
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
    }

    /**
     * Writes the parents map into one student document with SetOptions.merge, so the document's
     * other fields are left as they are. On success it continues with the next key.
     */
    private void updateStudentAddParent(String key, HashMap<String, Boolean> mParentIdMap, String rendomPassword, String parentsCode) {
//        update student data with parent id
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        CollectionReference userCollectionRef = firebaseFirestore.collection("student");
        Map<String, Object> mapToUpdate = new HashMap<>();
        mapToUpdate.put("parents", mParentIdMap);

        userCollectionRef.document(key).set(mapToUpdate, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateStudentToAddParentIterable(mParentIdMap, rendomPassword, parentsCode);
                if (getActivity() == null) {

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
     * Loads the daycare's rooms and keeps, for display, only those whose id appears in the
     * announcement's select_rooms_id. The kept rooms follow query order, and an id listed twice
     * adds its room twice.
     */
    private void getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        Query rommCollectionRef = firebaseFirestore.collection("room").
                whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());

        rommCollectionRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                // A successful query with no rooms falls through to the else branch and shows the
                // generic alert.
                if (task != null && (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty())) {
                    AppLogger.Logger.debug(AddEditAnnouncamentFragment.TAG, "getRooms() - DataSnapshot: " + task.toString());
                    mRoomsListHorizontalList.clear();

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Room room = new Room(document.getData());
                        // E.g. saved ids [r5, r2] with rooms r1 to r5 returned in that order give
                        // [r2, r5].
                        for (String roomId : announcement.getSelectRoomsId()) {
                            if (roomId.equals(room.getRoomId())) {
								mRoomsListHorizontalList.add(room);
                            }
                        }

                    }


                    roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();
                } else {
                    // A failed task is reported by the failure listener below.
                    if (getActivity()==null || !task.isSuccessful()){
                        return;
                    }
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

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
     * Rebuilds mRoomsList from the daycare's rooms. Admins and subadmins get the All Rooms
     * placeholder first, then each room named in the announcement is added and marked selected.
     */
    private void getRoomsItems() {
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        Query rommCollectionRef = firebaseFirestore.collection("room").
                whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());

        rommCollectionRef.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task.isSuccessful()) {
                    mRoomsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    // Roles are compared case-insensitively, and the placeholder is added only
                    // when the query returned at least one room.
                    if ((task.getResult().size() > 0 && (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                            userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")))) {
                        Room dummyRoom = new Room();
                        dummyRoom.setRoomName("All Rooms");
                        dummyRoom.setRoomId("-1");
                        mRoomsList.add(dummyRoom);
                    }

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Room room = new Room(document.getData());

                        if (announcement.getSelectRoomsId() != null && announcement.getSelectRoomsId().size() > 0) {
                            for (int i = 0; i < announcement.getSelectRoomsId().size(); i++) {
                                String roomId = announcement.getSelectRoomsId().get(i);
                                if (roomId.equals(room.getRoomId())) {
									room.setSelected(true);
									mRoomsList.add(room);
                                }
                            }
                        }


                    }
                    // Index 0 is marked selected when the list holds more than one entry and at
                    // least as many entries as rooms returned. For admins and subadmins that entry
                    // is the placeholder.
                    if (mRoomsList.size() > 1) {
                        if (mRoomsList.size() >= task.getResult().size()) {

                            Room room = mRoomsList.get(0);
                            room.setSelected(true);
                            mRoomsList.set(0, room);
                        }
                    }
                } else {
                    if (getActivity()==null){
                        return;
                    }
                    new Alert(getActivity(), getString(R.string.something_went_wrong));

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
     * Copies every room except the one named All Rooms into the display list and refreshes it. An
     * empty mRoomsList leaves the display unchanged.
     */
    private void updateRoomsSeleced() {
        if (mRoomsList.size() > 0) {
            mRoomsListHorizontalList.clear();

            for (Room room :mRoomsList){
                // The placeholder is recognized here by its name, while validations and the room
                // dialog recognize it by the id -1.
                if (!room.getRoomName().equals("All Rooms")){
                    mRoomsListHorizontalList.add(room);
				}
			}
            roomssListingHorizontalAddAttendanceAdapter.notifyDataSetChanged();

        }
    }





}
