/*
 * Records a pee, potty or diaper activity for the students chosen earlier and posts it to
 * Firestore. onViewCreated reads the students, room and share flags from the fragment arguments,
 * fills a three-item grid in which one item at a time is marked, and presets the time row to now.
 * Saving checks the input, builds one StuActivity, then for each student writes a new "activity"
 * document and sends a notification through HomeActivity. A counter shared by the write callbacks
 * and onWriteFinished hides the loader once every write has answered, and reports success only if
 * none failed. The time picker feeds selectedTime and selectedDate, which makeActivityModel copies
 * into the model.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.FoodTypesListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.QuantityAdapter;
import com.evvotec.childjournal.controllers.home.adapters.QuantityListAdapter;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.QuantityModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.activities.StudentFoodActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class PeePottyFragment extends Fragment {
    public static final String TAG = PeePottyFragment.class.getSimpleName();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.btn_save_food)
    Button btnSaveFood;
    @BindView(R.id.edt_food_message)
    EditText edtFoodMessage;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    DatabaseReference mStudActivityRef, mStudTeachRef;
    Unbinder unbinder;
    boolean peePottyFlag = false;
    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    int mHour;
    int mMinute;
    QuantityAdapter quantityAdapter = null;
    /**
     * Grid index of the item currently marked; -1 means nothing has been tapped yet.
     */
    int peePottyposition = -1;
    @BindView(R.id.pee_potty)
    GridView pee_potty;
    private int mActivityType;
    private FoodTypesListAdapter mFoodTypesListAdapter;
    private QuantityListAdapter mQuantityListAdapter;
    private ArrayList<String> mMealTypeList = new ArrayList<>();
    private ArrayList<String> mQuantityArrayList = new ArrayList<>();
    private UserSession mUserSession;
    /**
     * Student id to Student, replaced from the arguments; its keys decide how many documents a
     * save writes.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private String mSelectedMealType = "";
    private String mSelectedQuantity = "";
    private UserServices mUserServices;
    private AlertDialogHandler mAlertDialogHandler;
    private LoadingUtils mLoadingUtils;
    private String mRoomId = "", mTeacherId = "";
    private boolean mShareWithParents, mShareWithStaff;
    private Map<String, StudentFoodActivity> mStudentActivityMap = new HashMap<>();
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    Calendar calendar = Calendar.getInstance();
    /**
     * Time and date parts of the string built in updateHoursMinutes in "MM/dd/yyyy HH:mm:ss" form;
     * they become the model's start time and date added.
     */
    private String selectedTime = "", selectedDate = "";
    @BindView(R.id.spinner_pee_potty)
    Spinner spPeePotty;
    /**
     * Label of the tapped grid item; it stays null until the first tap, which is what SaveFoodNew
     * checks.
     */
    private String mSelectedItemPeePotty = null;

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

    @Nullable
    @Override

    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_pee_potty, container, false);
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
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

        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mUserServices = new UserServicesImpl();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The logged-in user's id is stamped on every activity and notification as the teacher id.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        Bundle bundle = getArguments();
        // Without arguments the defaults stay: an empty student map, an empty room id and both
        // share flags false, so a save stops at validation.
        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            mSelectedStudentsMap = (HashMap<String, Student>) bundle.getSerializable("bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");
        }

        // The title depends on mActivityType, so this must run after the arguments are read.
        initActionBar();
        setSeletTime(true);

        ArrayList<String> arrayListPeePotty = new ArrayList<>();
            arrayListPeePotty.add(getString(R.string.text_pee));
            arrayListPeePotty.add(getString(R.string.text_potty));
            arrayListPeePotty.add(getString(R.string.text_diaper));

             // This list backs the grid adapter, and the click listener changes it in place, so
             // both always see the same selection flags.
             final ArrayList<QuantityModel> quantityModel = new ArrayList<>();

        for (int i = 0; i < arrayListPeePotty.size(); i++) {
            quantityModel.add(new QuantityModel(arrayListPeePotty.get(i), false));

        }
        quantityAdapter = new QuantityAdapter(getActivity(), R.layout.selection_view, quantityModel);
        pee_potty.setAdapter(quantityAdapter);

        pee_potty.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A tap on the already marked item does nothing. Example: item 0 marked, tap item
                // 2, so item 2 is set, item 0 is cleared, the index becomes 2 and the adapter
                // redraws.
                if (peePottyposition != position) {
                    QuantityModel model = quantityModel.get(position);
                    model.setSelected(true);
                    quantityModel.set(position, model);
                    mSelectedItemPeePotty = model.getItemName();
                    if (peePottyposition > -1) {
                        QuantityModel prevquantityModel = quantityModel.get(peePottyposition);
                        prevquantityModel.setSelected(false);
                        quantityModel.set(peePottyposition, prevquantityModel);
                    }
                    peePottyposition = position;
                    quantityAdapter.updateRecords(quantityModel);
                }
            }
        });
        btnSaveFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveFoodNew();
            }
        });
    }

    private void SaveFoodNew() {

        // Checks run in a fixed order, type first, then students, then share targets, and each one
        // shows its own alert and stops the save.
        if (mSelectedItemPeePotty == null && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        // One model is built for the whole batch; the loop overwrites its student fields and
        // activity id before each write.
        StuActivity model = makeActivityModel("PeePotty", edtFoodMessage.getText().toString().trim(), mSelectedItemPeePotty);
        Share shareObject = model.getShare();
        // Both share flags come from the arguments, so if neither parents nor staff were chosen
        // nothing is written.
        if (!shareObject.withParents && !shareObject.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }


        mLoadingUtils.show();

        // One-element arrays let the anonymous listeners change the counter and the failure flag;
        // with 3 students the counter starts at 3.
        final int[] pendingWrites = {mSelectedStudentsMap.size()};
        final boolean[] writeFailed = {false};

        AesCbc aesCbc = new AesCbc();

        for (String studentId : mSelectedStudentsMap.keySet()) {
            // document() with no path makes a reference with a new generated id on the device, so
            // the id is known before the write.
            DocumentReference docRef = FirebaseFirestore.getInstance().collection("activity").document();

            model.setStudentId(studentId);
            // The per-student filter adds the student id to the room, type and date filter, for
            // example "room_PeePotty_date_studentId".
            model.setWhereFilterStudId(model.getWhereFilter() + "_" + studentId);
            model.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            String activityId = docRef.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            model.setActivityId(activityId);

            // The write runs asynchronously; the loop goes on to the next student without waiting
            // for it.
            docRef.set(model)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            peePottyFlag = true;
                            // Each successful write also sets the daycare activity flag, so N
                            // students cause N daycare updates.
                            getDayCareInfo();
                            onWriteFinished(pendingWrites, writeFailed);

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Failures also count down, so the loader is hidden even when some writes
                    // fail.
                    writeFailed[0] = true;
                    onWriteFinished(pendingWrites, writeFailed);
                    FirebaseFirestoreException firebaseExp = (FirebaseFirestoreException) e;
                    int code = firebaseExp.getCode().value();

                    // 7 is PERMISSION_DENIED
                    if (code == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }

                }
            });

            // First and last names are stored encrypted and are decrypted only for the
            // notification text, for example "Name Surname : Pee". The notification is sent right
            // after the write is started, not after it succeeds.
            String studentName = aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name());
            callActivityNotificationApi(studentName + " : " + model.getPeePottyType(), studentId, activityId, "PeePotty");
        }

        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void onWriteFinished(int[] pendingWrites, boolean[] writeFailed) {
        // Example with 3 students: callbacks bring the counter to 2, then 1, and only the third
        // reaches 0 and goes on.
        if (--pendingWrites[0] > 0) {
            return;
        }
        mLoadingUtils.hide();
        // If any write failed, the success message and the completion event are both skipped.
        if (writeFailed[0]) {
            return;
        }
        // The callback can arrive after the fragment has left its activity, so the message is
        // shown only while it is still attached.
        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }
        // The completion event is posted even when the fragment is no longer attached.
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    /**
     * The mealType argument becomes the notification title; this fragment passes "PeePotty".
     */
    private void callActivityNotificationApi(String message, String studentId, String activityId, String mealType) {

        ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage(message);
        activityNotification.setTitle(mealType);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(studentId);
        activityNotification.setTeacherId(mTeacherId);
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());

        // The cast requires the host activity to be HomeActivity; with no activity the
        // notification is dropped.
        if (getActivity() != null)
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
    }

    private void getDayCareInfo() {
        // When offline an alert is shown and the daycare flag is left unchanged.
        if (internetNotAvailable()) {
            return;
        }
        CollectionReference reference = FirebaseFirestore.getInstance().collection("dayCare");
        // Looks up the daycare by the user's daycare code and takes the first matching document.
        // Its email_flags map gets activity_flag "1", and the whole map is written back under
        // email_flags.
        reference.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());

                            DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);

                            String docId = documentSnapshot.getId();
                            Map<String, Object> flagMapObj = (Map<String, Object>) documentSnapshot.get("email_flags");
                            flagMapObj.put("activity_flag", "1");

                            Map<String, Object> updMapObj = new HashMap<>();
                            updMapObj.put("email_flags", flagMapObj);

                            reference.document(docId).update(updMapObj);


                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                        FirebaseFirestoreException firebaseExp = (FirebaseFirestoreException) e;
                        int code = firebaseExp.getCode().value();

                        // 7 is PERMISSION_DENIED
                        if (code == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    @NonNull
    private Share getShareWith() {
        Share shareObject = new Share();
        if (mShareWithParents)
            shareObject.setWithParents(true);
        else
            shareObject.setWithParents(false);

        if (mShareWithStaff)
            shareObject.setWithStaffAdmin(true);
        else
            shareObject.setWithStaffAdmin(false);

        return shareObject;
    }

    private void initActionBar() {
        if (getActivity() != null) {

            // With more than one back stack entry the left button is a back arrow that pops this
            // screen; otherwise it is a toggle that opens the drawer.
            int entryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (entryCount > 1) {
                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType),
                        0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);

                Utils.relLeft.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        Utils.hideKeyboard(getActivity());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType),
                        0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);

                Utils.relLeft.setOnClickListener(new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });

            }
        }
    }

    private void initSpinnerPeePotty() {

        if (getActivity() != null) {
            ArrayList<String> arrayListPeePotty = new ArrayList<>();

            arrayListPeePotty.add(getString(R.string.select_pee_potty));
            arrayListPeePotty.add(getString(R.string.text_pee));
            arrayListPeePotty.add(getString(R.string.text_potty));
            arrayListPeePotty.add(getString(R.string.text_diaper));

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, arrayListPeePotty);

            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            spPeePotty.setAdapter(dataAdapter);

            spPeePotty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    mSelectedItemPeePotty = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }
    }

    /**
     * Returns true only when an activity is present and reports no connection; with no activity
     * the check counts as connected.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }

        return false;
    }


    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String peePottyType) {
        Share mShareObject = getShareWith();
        String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long millis = Utils.getUTCMillis();
        // Only the date part before the space is kept, so every filter value below changes once a
        // day.
        String date = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", millis);

        date = date.split(" ")[0];

        // Example: room "r1" gives "r1_PeePotty_<date>", and the teacher variant adds "_" and the
        // teacher id.
        String whereFilter = mRoomId + "_" + activityType + "_" + date;
        String whereFilterTeacherId = mRoomId + "_" + activityType + "_" + date + "_" + mTeacherId;

        StuActivity model = new StuActivity();
        model.setActivityType(activityType);
        model.setDayCareCode(daycareCode);
        // Start time and date come from the picker, while the millis below record when the save
        // happened.
        model.setStartTime(selectedTime);

        model.setDateAdded(selectedDate);


        model.setAddedDateInMillis(millis);

        model.setMessage(message);

        // peePottyType is never null here because SaveFoodNew rejects a missing selection first.
        if (!peePottyType.isEmpty()) {
            model.setPeePottyType(peePottyType);
        }

        model.setShare(mShareObject);
        model.setRoomId(mRoomId);
        model.setTeacherId(mTeacherId);
        model.setWhereFilter(whereFilter);
        model.setWhereFilterTeacherId(whereFilterTeacherId);
        model.setFileUrl(null);
        return model;
    }

    /**
     * Expects the argument keys that onViewCreated reads: activity type, selected students map,
     * room id and both share flags.
     */
    public static PeePottyFragment newInstance(Bundle args) {
        PeePottyFragment fragment = new PeePottyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    private void setSeletTime(boolean isTime) {
        // False hides the time row and leaves selectedTime and selectedDate empty.
        if (isTime) {
            lltime.setVisibility(View.VISIBLE);

            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            updateHoursMinutes(mHour, mMinute);
            mTxtTimeData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The picker opens at the last time chosen, because updateHoursMinutes stores
                    // it back in mHour and mMinute.
                    timePickerFrom(mHour, mMinute);

                }
            });
        } else {
            lltime.setVisibility(View.GONE);

        }
    }

    private void timePickerFrom(int hour, int minute) {
        // The last argument false makes the picker use a 12-hour clock.
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                updateHoursMinutes(hourOfDay, minuteOfHour);
            }
        }, hour, minute, false).show();
    }

    private void updateHoursMinutes(int hourOfDay, int minuteOfHour) {

        // Example: 9 and 5 give "09:05", which Utils then turns into the AM/PM text shown.
        String time = String.format("%02d:%02d", hourOfDay, minuteOfHour);
        String totalTime = Utils.converttimeToAmPm(time);
        mTxtTimeData.setText(totalTime);
        // The calendar keeps today's date and current seconds, with only hour and minute replaced,
        // before it is formatted and split into date and time.
        Calendar myCalendar = Calendar.getInstance();
        myCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        myCalendar.set(Calendar.MINUTE, minuteOfHour);
        long millis = myCalendar.getTimeInMillis();
        String[] dateTime = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", myCalendar.getTimeInMillis()).split(" ");
        selectedTime = dateTime[1];
        selectedDate = dateTime[0];

        mHour = hourOfDay;
        mMinute = minuteOfHour;

    }
}
