/*
 * Lets a user share a week-long calendar plan with daycare rooms. Tapping a day selects its
 * Monday-to-Sunday week and records the first and last day as epoch milliseconds. A dialog returns
 * the rooms, which are shown as removable chips, and a spinner offers categories loaded from the
 * Firestore "event_categories" collection. Pressing the add button rebuilds the comma-separated
 * room id string, checks date, rooms and category in that order, and only then posts them with the
 * daycare code to the plan-sharing service. The room choice is split between this fragment's lists
 * and the host HomeActivity's all-rooms flag, which is reset on attach.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListenerRoomsListing;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogRoomsListingShareFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.RoomssListingHorizontalShareFrgmentAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.model.Categories;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.CalendarMode;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class ShareFragment extends Fragment {

    /**
     * Tag used to label the debug log written while categories are loaded from Firestore.
     */
    public static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Switching it on records Constants.STUDENT in sendTo; see home().
     */
    @BindView(R.id.radio_all_parents)
    Switch switchAllParents;

    /**
     * Switching it on records Constants.TEACHER in sendTo; see home().
     */
    @BindView(R.id.radio_all_teachers)
    Switch switchAllTeachers;

    @BindView(R.id.spinner_categories)
    Spinner mSpinnerCategories;



    @BindView(R.id.calendar_view)
    MaterialCalendarView calendarView;


    /**
     * Shows the chosen rooms as a horizontal list backed by mRoomsListHorizontalList.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;



    @BindView(R.id.txt_events)
    TextView txtEvents;




    /**
     * Made INVISIBLE when categories cannot be loaded, so it keeps its layout space.
     */
    @BindView(R.id.ll__categories_spinner)
    LinearLayout llCategoriesSpinner;


    /**
     * Set in onCreateView and released in onDestroyView so bound views are not held after the view
     * is destroyed.
     */
    private Unbinder unbinder;
    private OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Progress indicator shown around the Firestore category load and the plan-sharing request;
     * each callback hides it again.
     */
    public LoadingUtils mLoadingUtils;


    private UserSession mUserSession;

    private UserServices userServices;

    /**
     * Room ids last joined by commaSepratedString() and sent as room_id; an empty value blocks
     * sending.
     */
    String commaSepratedString="";
    /**
     * Scratch list refilled on every join; it holds the ids that end up in commaSepratedString.
     */
    ArrayList<String> roomArrayListFinal=new ArrayList<>();
    /**
     * Either "All Rooms" or "Selected Rooms", decided from the HomeActivity flag before each join.
     */
    String sendToRoom="Selected Rooms";

    /**
     * Last audience chosen by the switches: Constants.STUDENT for parents, Constants.TEACHER for
     * teachers.
     */
    private String sendTo="";

    public ShareFragment() {
    }

    /**
     * Stores the given extras, which may be null, as the fragment arguments.
     */
    public static ShareFragment newInstance(Bundle extras) {
        ShareFragment fragment = new ShareFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    /**
     * Clears the host's all-rooms flag so a new share screen starts without an all-rooms choice.
     * It also requires the host to implement OnFragmentInteraction and throws a RuntimeException
     * otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ((HomeActivity) context).setAllRoomSelected(false);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references; these fields must not be used after this point.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        getArguments();

        initActionBar();

        // The session supplies the daycare code for the request, and the service performs the REST
        // call.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        userServices = new UserServicesImpl();
        // Dialog shown by the Firestore failure listener when access is denied.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());



        // Month view with weeks starting on Monday, matching the Monday-based week built in
        // showDate.
        calendarView.state().edit()
                .setCalendarDisplayMode(CalendarMode.MONTHS)
                .setFirstDayOfWeek(Calendar.MONDAY)
                .commit();
        // Makes sure today is not marked as selected when the screen opens.
        calendarView.setDateSelected(CalendarDay.today(), false);
        // Each tapped day is turned into a text date and widened to its week by showDate. Any
        // exception is printed and swallowed, so a bad tap cannot crash the screen.
        calendarView.setOnDateChangedListener(new OnDateSelectedListener() {
            @Override
            public void onDateSelected(@NonNull MaterialCalendarView materialCalendarView, @NonNull CalendarDay calendarDay, boolean b) {
                try {

                    // "yyyy-M-d" (CalendarDay's month is 0-based). Single-digit months and days
                    // still parse with "yyyy-MM-dd" in showDate because the fields are separated by hyphens.
                    String datePart = calendarDay.getYear() + "-" + (calendarDay.getMonth() + 1) + "-" + calendarDay.getDay();
                    String date = datePart;
                    String[] dateParts = datePart.split("-");
                    String year = dateParts[0];
                    String month = dateParts[1];
                    String day = dateParts[2];


                    // Redraws so the week selection made in showDate becomes visible.
                    calendarView.invalidate();
                    showDate(date.trim());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // Sets up the category spinner first, then the chip list adapter that updateRoomsSeleced
        // later notifies.
        initRoomsSpinnerCategories();
        initRecyclerView();

    }

    /**
     * Request keys are daycare_code, start_date and end_date as decimal millisecond strings,
     * category_slug, and room_id as the comma list. It relies on home() having checked the dates,
     * rooms and category, because selectedCategory is dereferenced here.
     */
    private void callcalendarPlanSharing() {
        mLoadingUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("start_date", String.valueOf(startDateMilis));
        map.put("end_date", String.valueOf(endtDateMilis));
        map.put("category_slug", selectedCategory.getmCategorySlug());
        map.put("room_id",commaSepratedString);
        Log.e("DATA","PLAN SHARING"+map.toString());

        HashMap<String, String> headsers = new HashMap<>();
        // The Authorization header value comes from a string resource.
        headsers.put("Authorization", getString(R.string.authorization));


        AppLogger.Logger.error("map", ">> \n" + map.toString());

        // Hides the loader and shows the server message in the closing dialog whether or not the
        // call executed; a failure is also logged.
        userServices.calendarPlanSharing(new ResponseCallBackHandler() {

            @Override
            public void returnResponse(@NonNull ResponseHandler response) {
                String message = response.getMessage();
                mLoadingUtils.hide();

                dialogSuccess(message);

                if (!response.isExecuted()) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                }
            }
        }, headsers, map);
    }


    /**
     * Collects the ids of the rooms to share with (all rooms or only the selected ones).
     * @return the room ids joined by commas
     */
    private String commaSepratedString() {

        // With the host's all-rooms flag set, every listed room counts; otherwise only rooms whose
        // isSelected is true. The "-1" placeholder id is never sent. Example: ids -1, 4 and 7 with
        // only 7 selected give "7", or "4,7" when all rooms is on.
        if (((HomeActivity)getActivity()).isAllRoomSelected()){
            sendToRoom = "All Rooms";
        }else {
            sendToRoom = "Selected Rooms";

        }
        // Cleared first so repeated presses of the send button do not accumulate ids.
        roomArrayListFinal.clear();
        for (int i=0; i<mRoomsList.size();i++){
            Room room = mRoomsList.get(i);
            if (!room.getRoomId().equals("-1")){
                if (sendToRoom.equals("All Rooms")) {
                    roomArrayListFinal.add(room.getRoomId());
                }else if (room.isSelected()){
                    roomArrayListFinal.add(room.getRoomId());
                }
            }
        }


        // Joining with ',' adds no spaces, and an empty list gives an empty string, which home()
        // treats as no room chosen.
        commaSepratedString  =  StringUtils.join(roomArrayListFinal, ',');
        return commaSepratedString;
    }

    /**
     * One handler serves every bound click; the ids are tested in sequence and each view matches
     * one branch.
     */
    @OnClick({R.id.btn_add_announcement, R.id.txt_events,R.id.txt_select_room,R.id.txt_room,R.id.rr_room,R.id.img_arrow,R.id.img_student,R.id.radio_all_teachers,R.id.radio_all_parents})
    public void home(View view) {
        int id = view.getId();
        if (id == R.id.btn_add_announcement) {
            // Rebuilt before validation so the check below sees the current rooms rather than
            // those of the last send.
            commaSepratedString();
            // Checks run in this order, so only the first missing input is reported. A zero start
            // or end means no day has been tapped yet.
            if (startDateMilis==0 || endtDateMilis==0){
                Utils.showAlert(getActivity(),getActivity().getString(R.string.select_date));
            }else if(commaSepratedString.equals("")){
                Utils.showAlert(getActivity(),getActivity().getString(R.string.select_room));

            }else if (selectedCategory==null || selectedCategory.getmCategorySlug()==null) {
                Utils.showAlert(getActivity(),getActivity().getString(R.string.select_category_));

            }else {

                callcalendarPlanSharing();
            }

        }

        // Tapping the events label swaps it for the category spinner.
        if (id == R.id.txt_events) {
            mSpinnerCategories.setVisibility(View.VISIBLE);
            txtEvents.setVisibility(View.GONE);



        }
        // Any of the room row views opens the room picker.
        if (id == R.id.txt_select_room||id == R.id.txt_room||id == R.id.rr_room||id == R.id.img_arrow||id == R.id.img_student) {

            Bundle args1 = null;
            // pass the previously selected rooms so the dialog can show them
            if (mRoomsList!=null && mRoomsList.size()>0) {
                args1 = new Bundle();
                // Passed as a Serializable under "bundle_key_rooms" so the dialog can show earlier
                // choices; with none, the dialog gets a null bundle.
                args1.putSerializable("bundle_key_rooms", mRoomsList);

            }

            OpenRoomsListingDialogFragment(args1);
        }


        // Only switching on records an audience; switching off leaves sendTo as it was.
        if (id==R.id.radio_all_parents){

            if (switchAllParents.isChecked()) {
                switchAllParents.setChecked(true);
                sendTo=Constants.STUDENT;
            }
        }

        if (id==R.id.radio_all_teachers){

            if (switchAllTeachers.isChecked()) {
                switchAllTeachers.setChecked(true);
                sendTo=Constants.TEACHER;
            }
        }
    }

    /**
     * Ids of the chosen rooms mapped to true, rebuilt on each dialog confirmation.
     */
    public HashMap<String, Boolean>  teachersIdMap = new HashMap<>();
    /**
     * Rooms returned by the dialog, including any All Rooms placeholder. commaSepratedString()
     * reads ids from here, and chip taps remove entries from it.
     */
    public ArrayList<Room> mRoomsList = new ArrayList<>();
    /**
     * What the chip strip shows: mRoomsList without the entry named "All Rooms".
     */
    ArrayList<Room> mRoomsListHorizontalList = new ArrayList<>();
    /**
     * Chosen room ids without "-1", rebuilt together with teachersIdMap.
     */
    public ArrayList<String> selecedRooomsIds = new ArrayList<>();
    /**
     * Shows the room picker. When Done returns a non-empty list, it replaces teachersIdMap,
     * mRoomsList and selecedRooomsIds with that list's contents and refreshes the chips. A null or
     * empty result keeps the previous choice.
     */
    private void OpenRoomsListingDialogFragment(@Nullable Bundle args1) {

        DialogRoomsListingShareFragment dialogFragment = DialogRoomsListingShareFragment.newInstance(args1);
        dialogFragment.show(getActivity().getSupportFragmentManager(),"");
        dialogFragment.setOnDoneClickListenerTeachersListing(new OnDoneClickListenerRoomsListing<ArrayList<Room>>() {
            @Override
            public void onDoneClick(ArrayList<Room> roomsList) {

                if (roomsList != null && roomsList.size() > 0) {
                    ArrayList<Room> selectedTeachersList = new ArrayList<>();
                    selectedTeachersList.addAll(roomsList); // copy the selected rooms

                    teachersIdMap.clear();
                    mRoomsList.clear();
                    selecedRooomsIds.clear();
                    for (Room room : selectedTeachersList) {
                        System.out.println("" + room);

                        String userId = room.getRoomId();
                        teachersIdMap.put(userId, true);
                        mRoomsList.add(room);

                        // The placeholder id stays in mRoomsList but is kept out of the id list.
                        if (!"-1".equals(userId)) {
                            selecedRooomsIds.add(userId);
                        }
                    }
                    updateRoomsSeleced();
                }
            }
        });
    }



    public RoomssListingHorizontalShareFrgmentAdapter roomssListingHorizontalShareFragmentAdapter;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Rebuilds the chip list from mRoomsList and notifies the adapter created in setAdapter(). An
     * empty mRoomsList leaves the chips unchanged.
     */
    private void updateRoomsSeleced() {
        if (mRoomsList!=null && mRoomsList.size()>0){
            mRoomsListHorizontalList.clear();
            for (Room data : mRoomsList){
                if (!data.getRoomName().equals("All Rooms")){
                    mRoomsListHorizontalList.add(data);
                }
            }
            roomssListingHorizontalShareFragmentAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Sets the title to "Share". When the back stack has more than one entry, the left button is a
     * back arrow that pops the stack; otherwise it is a toggle that opens the home drawer. The
     * right action is disabled either way, and nothing happens while detached.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), "Share", 0, "",
                    R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });

        } else {
            Utils.actionbarImplement(getActivity(), "Share", 0, "",
                    R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    private void initRecyclerView() {

        // Horizontal, non-reversed layout for the room chips.
        rvCategoryList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }


    /**
     * Loads every category document once; each callback hides the loader.
     */
    private void getCategories() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("event_categories")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();

                        // A failed, null or empty result hides the category area and, if the
                        // fragment is still attached, shows a generic alert.
                        if (task == null || !task.isSuccessful() || task.getResult() == null
                                || task.getResult().isEmpty()
                                || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                           llCategoriesSpinner.setVisibility(View.INVISIBLE);
                            if (getActivity()!=null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                            return;
                        }

                        // Cleared so a reload replaces the list rather than appending to it.
                        mCategoriesList.clear();
                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());


                        ArrayList<Categories> tempCategoriesList = new ArrayList<>();
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            // Each category is built from the document's field map, and the names
                            // "Other" and "Events" are skipped case-insensitively.
                            Categories categories = new Categories(document.getData());
                            // "Other" and "Events" are not offered for sharing
                            if (categories.getmCategoryName().equalsIgnoreCase("Other") ||
                                    categories.getmCategoryName().equalsIgnoreCase("Events")) {
                                continue;
                            } else {
                                tempCategoriesList.add(categories);
                            }

                        }


                        // The spinner adapter wraps this same list instance, so adding here and
                        // notifying below refreshes the spinner. If every document was filtered
                        // out, the spinner is hidden instead.
                        if (tempCategoriesList.size() > 0) {
                            mCategoriesList.addAll(tempCategoriesList);
                        }

                        if (mCategoriesList.size() > 0) {
                            if (mSpinnerCategories!=null) {
                                mSpinnerCategories.setVisibility(View.VISIBLE);
                            }
                            timeZoneSpinArrayAdapterCustomCategories.notifyDataSetChanged();
                        } else {
                            if (mSpinnerCategories!=null) {
                                mSpinnerCategories.setVisibility(View.GONE);
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Access-denied errors get their own dialog; any other failure shows its
                        // message.
                        if (((FirebaseFirestoreException) e).getCode().value() ==
                                FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;

                        }
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    /**
     * Filled by getCategories and shared by reference with the spinner adapter.
     */
    public ArrayList<Categories> mCategoriesList = new ArrayList<>();
    /**
     * Set only by the spinner's selection callback and null until one is reported, which home()
     * checks.
     */
    Categories selectedCategory = null;
    public SpinArrayAdapterCustomRooms<Categories> timeZoneSpinArrayAdapterCustomCategories;

    /**
     * Starts the asynchronous load before the adapter exists. Task listeners added without an
     * executor run on the main thread after this method returns, so the adapter is already in
     * place when the load completes.
     */
    private void initRoomsSpinnerCategories() {

        getCategories();

        if (getActivity()==null){
            return;
        }

        timeZoneSpinArrayAdapterCustomCategories = new SpinArrayAdapterCustomRooms<Categories>(
                getActivity(), mCategoriesList
        );
        mSpinnerCategories.setAdapter(timeZoneSpinArrayAdapterCustomCategories);
        mSpinnerCategories.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes into mCategoriesList through the adapter.
                selectedCategory = (Categories) adapterView.getItemAtPosition(position);

                AppLogger.Logger.error("timeZone", ">>");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });
    }


    /**
     * Builds the adapter over mRoomsListHorizontalList; tapping a chip drops that room from both
     * room lists.
     */
    private void setAdapter() {

        roomssListingHorizontalShareFragmentAdapter = new RoomssListingHorizontalShareFrgmentAdapter(mRoomsListHorizontalList, null);
        rvCategoryList.setAdapter(roomssListingHorizontalShareFragmentAdapter);
        roomssListingHorizontalShareFragmentAdapter.setOnItemClickListener(new OnItemClickListener<Room>() {

            @Override
            public void onItemClick(Room item, int position) {

                // a tapped room is removed from the selection
                if (mRoomsList.contains(item)){
                    mRoomsList.remove(item);

                }
                try {
                    ((HomeActivity)getActivity()).setAllRoomSelected(false);
                    Room allRooms = new Room();
                    allRooms.setRoomName("All Rooms");
                    allRooms.setRoomId("-1");
                    if (mRoomsList.contains(allRooms)) {
                        mRoomsList.remove(allRooms);

                    }
                }catch (Exception e){

                }
                if (mRoomsListHorizontalList.contains(item)){
                    mRoomsListHorizontalList.remove(item);

                }

                roomssListingHorizontalShareFragmentAdapter.notifyDataSetChanged();
            }

        });
    }


    /**
     * Start and end of the chosen week as epoch milliseconds at local midnight. Both stay 0 until
     * a day is tapped, which home() treats as no date.
     */
    private long startDateMilis=0;
    private long endtDateMilis=0;

    // selects the whole week (Monday to Sunday) of the given date and keeps the first and last selected day
    private void showDate(String date) {
        String dateString = date;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);

        try {
            Date dateobj = sdf.parse(dateString);
            Log.e("showDate",dateobj.toString());
            Calendar myCal = Calendar.getInstance();
            // With Monday as the first day, setting DAY_OF_WEEK below moves to the Monday of the
            // tapped date's own week. A tapped Sunday therefore maps back six days rather than
            // forward one.
            myCal.setFirstDayOfWeek(Calendar.MONDAY);
            myCal.setTimeInMillis(dateobj.getTime());

            int currentMonth = myCal.get(Calendar.MONTH);
            int currentYear = myCal.get(Calendar.YEAR);


            myCal.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
            // Steps back one day so the loop, which adds a day before each use, covers Monday
            // through Sunday in seven passes.
            myCal.add(Calendar.DATE, -1);
            for (int i = 0; i < 7; i++) {  //This,for loop, is for a week
                myCal.add(Calendar.DATE, 1);
                Log.e("showDate",sdf.format(myCal.getTimeInMillis()));

                // "MM" gives a 1-based month; CalendarDay.from expects a 0-based one.
                int currentMonth1 = Integer.parseInt(new SimpleDateFormat("MM", Locale.ENGLISH).format(myCal.getTimeInMillis()));
                int currentYear1 = Integer.parseInt(new SimpleDateFormat("yyyy", Locale.ENGLISH).format(myCal.getTimeInMillis()));

                // The day of the month comes from the Utils helper as text and is parsed to an
                // int.
                int selectedDay= Integer.parseInt(Utils.convertMillisToLocalDateToGetDay(myCal.getTimeInMillis()));
                calendarView.setDateSelected( CalendarDay.from(currentYear1, currentMonth1 - 1, selectedDay),true);

            }
            // Reads back every date the calendar marks selected, turns each into epoch
            // milliseconds, sorts them ascending, and takes index 0 as the start and index 6 as
            // the end. With exactly one week's seven days selected, these are its Monday and
            // Sunday.
            ArrayList<Long> selected = new ArrayList<>();
            List<CalendarDay> selectedDates = calendarView.getSelectedDates();

            if (selectedDates!=null && !selectedDates.isEmpty()){
                for (int f=0; f<selectedDates.size(); f++){
                    CalendarDay calendarDay = selectedDates.get(f);
                    calendarDay.getDate();
                    AppLogger.Logger.error("dat>>", calendarDay.getDate().toString());

                    // getDate() is local midnight of that day; formatted as "yyyy-MM-dd" for the parser.
                    date = sdf.format(calendarDay.getDate());
                    sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // Parsing the formatted day gives that day's midnight in the default time
                    // zone.
                    Date date1= sdf.parse(date);
                    Log.e("showDate",dateobj.toString());

                    selected.add(date1.getTime());

                }

                if (selected.size()>0){
                    Collections.sort(selected);
                   startDateMilis=selected.get(0);
                   // Index 6 needs at least seven selected dates.
                   endtDateMilis=selected.get(6);

                }

            }
        } catch (ParseException e) {
            // A parse failure is printed and leaves the previous start and end unchanged.
            e.printStackTrace();
        }

    }

     /**
      * Non-cancelable, so the user must press OK, which dismisses the dialog and pops the back
      * stack to leave this screen. Nothing is shown if the fragment is detached.
      */
     void dialogSuccess(String message) {
        if (getActivity()!=null) {
            new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.app_name)).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();


                }
            }).show();
        }
    }
}
