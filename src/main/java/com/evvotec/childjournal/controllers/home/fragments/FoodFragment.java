/*
 * Screen that records a food activity for students chosen earlier, whose ids, room, activity type
 * and sharing choices arrive in the argument bundle. The teacher picks a meal type and a quantity
 * in two grids, sets a time, and types foods or picks them from a dialog that merges the chosen
 * names into the message. On save, SaveFoodNew builds one StuActivity with makeActivityModel and,
 * for each student, reuses that object, stamps student-specific filter keys and a fresh Firestore
 * id, writes index flags to two Realtime Database trees, writes the activity document and asks
 * HomeActivity to send a notification. Each successful write also calls getDayCareInfo, which sets
 * an email flag on the daycare document.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickFoodLocalListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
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
import com.evvotec.childjournal.controllers.home.adapters.MealAdapter;
import com.evvotec.childjournal.controllers.home.adapters.QuantityAdapter;
import com.evvotec.childjournal.controllers.home.adapters.QuantityListAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinnerArrayAdapter;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.Food;
import com.evvotec.childjournal.model.FoodLocal;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.QuantityModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.activities.StudentFoodActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Listens to the two spinners through onItemSelected, although onViewCreated hides their layouts;
 * the meal and quantity grids drive the save made by the button.
 */
public class FoodFragment extends Fragment implements AdapterView.OnItemSelectedListener {
    public static final String TAG = FoodFragment.class.getSimpleName();
    @BindView(R.id.sp_category)
    Spinner spCategory;
    @BindView(R.id.sp_quantity)
    Spinner spQuantity;

    @BindView(R.id.mealType)
    GridView mealType;
    @BindView(R.id.quantity)
    GridView quantity;
    @BindView(R.id.img_food)
    ImageView imgFood;
    @BindView(R.id.btn_save_food)
    Button btnSaveFood;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.sp_category_layout)
    RelativeLayout sp_category_layout;
    @BindView(R.id.sp_quantity_layout)
    RelativeLayout sp_quantity_layout;
    /**
     * Set to true inside the success callback of each Firestore activity write in SaveFoodNew.
     */
    boolean foodFlag = false;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Both stay null until the user taps a cell in the meal or quantity grid; SaveFoodNew refuses
     * to save while either is null, and makeActivityModel copies both into the activity.
     */
    String mMealType = null, mQuantity = null;
    private LoadingUtils mLoadingUtils;
    private ArrayList<String> mMealTypeList = new ArrayList<>();
    private ArrayList<String> mQuantityArrayList = new ArrayList<>();
    /**
     * Keyed by student id; onViewCreated replaces this empty map with the one from the arguments,
     * the save loops iterate its keys, and it is cleared after posting.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    /**
     * Index tree holding studentId/activityId = true; set in onViewCreated and written once per
     * student on save.
     */
    DatabaseReference mStudActivityRef;
    /**
     * Index tree holding studentId_teacherId/activityId = true, written alongside the per-student
     * index.
     */
    DatabaseReference mStudTeachRef;
    private FoodTypesListAdapter mFoodTypesListAdapter;
    private QuantityListAdapter mQuantityListAdapter;
    private String[] activityCategoryArray;
    private String[] activityCQuantityArray;
    /**
     * Filled by the category list adapter or spinner; SaveFood rejects an empty value, while
     * SaveFoodNew checks mMealType instead.
     */
    private String mSelectedMealType = "";
    private String mSelectedQuantity = "";
    /**
     * Defaults to empty and is overwritten from the bundle; it is the first part of both filter
     * keys built in makeActivityModel.
     */
    private String mRoomId = "";
    private boolean mShareWithParents;
    private boolean mShareWithStaff;
    private String mTeacherId = "";
    private UserSession mUserSession;
    private int mActivityType;
    private Map<String, StudentFoodActivity> mStudentActivityMap = new HashMap<>();
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    private UserServices mUserServices;
    private RecyclerView rvCategoryList;
    Unbinder unbinder;
    @BindView(R.id.rv_quantity_list)
    RecyclerView mRvQuantityList;
    @BindView(R.id.edt_food_message)
    EditText edtFoodMessage;

    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    /**
     * mHour and mMinute hold the last chosen time and seed the picker; a position of -1 means no
     * grid cell has been selected yet.
     */
    int mHour, mMinute, mealposition = -1, quantityposition = -1;
    /**
     * Captured when the fragment object is constructed, so the default time shown is that moment
     * and not when the view is created.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Time and date parts filled by updateHoursMinutes and stored in the activity as start time
     * and date added.
     */
    private String selectedTime = "";
    private String selectedDate = "";
    /**
     * Hold the foods returned by the latest dialog Done callback; each callback clears its list
     * before refilling it.
     */
    ArrayList<FoodLocal> foodsList = new ArrayList<FoodLocal>();
    ArrayList<Food> foodsItemsList = new ArrayList<Food>();

    private AlertDialogHandler mAlertDialogHandler;

    MealAdapter mealAdapter = null;
    QuantityAdapter quantityAdapter = null;

    public FoodFragment() {
    }

    public static FoodFragment newInstance(Bundle bundle) {
        FoodFragment fragment = new FoodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Shows the food listing dialog with the room id and registers two Done callbacks, one for
     * FoodLocal maps and one for Food maps; both append only new names to the message field.
     */
    private void OpenFoodListingDialogFragment(Bundle bundle) {
        DialogFoodListingActvity banWordDialogFragment = DialogFoodListingActvity.newInstance(bundle);
        banWordDialogFragment.show(getActivity().getSupportFragmentManager(), "");
        banWordDialogFragment.setOnDoneClickListener(new OnDoneClickFoodLocalListener<HashMap<String, FoodLocal>>() {
            @Override
            public void onDoneClick(HashMap<String, FoodLocal> foods) {

                // Clearing first makes foodsList reflect only this dialog result rather than
                // accumulating earlier picks.
                foodsList.clear();
                ArrayList<FoodLocal> foodArray = new ArrayList<FoodLocal>();
                HashMap<String, FoodLocal> foodsTemp = new HashMap<>();
                // Working from a copy, the order of names follows HashMap iteration order, not the
                // order the user picked them.
                foodsTemp.putAll(foods);
                for (Map.Entry<String, FoodLocal> entry : foodsTemp.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    foodArray.add(entry.getValue());

                }
                // An empty result leaves the message field untouched.
                if (foodArray.size() > 0) {
                    foodsList.addAll(foodArray);
                    ArrayList<FoodLocal> finnalArray = new ArrayList<>();
                    finnalArray.addAll(foodArray);

                    // The current message is split on commas so each part can be compared,
                    // trimmed, against the picked food names.
                    List<String> messageParts = Arrays.asList(edtFoodMessage.getText().toString().split(","));

                    // Skip foods whose names are already in the message
                    for (int i = 0; i < messageParts.size(); i++) {
                        String key = messageParts.get(i);
                        for (int p = 0; p < foodArray.size(); p++) {
                            if (foodArray.get(p).getMealName().trim().equals(key.trim())) {
                                // Removal happens on the copy, leaving foodArray intact so the
                                // inner index loop stays valid. Example: message "Rice , Milk"
                                // with picks Milk and Apple leaves only Apple to append.
                                finnalArray.remove(foodArray.get(p));
                            }
                        }
                    }
                    String prefilledMsg = convertFoodListToCommaSepratedString(finnalArray);
                    String oldMsg = edtFoodMessage.getText().toString();
                    // A " , " separator is added only when both the old message and the new names
                    // are non-empty, so no leading or dangling separator appears. Continuing the
                    // example, the field becomes "Rice , Milk ,  Apple ".
                    if (!(oldMsg.equals("")||prefilledMsg.equals("")))
                        oldMsg = oldMsg + " , ";

                    edtFoodMessage.setText(oldMsg + prefilledMsg);
                }

            }
        });
        // Same merge as the FoodLocal callback, applied to Food items and to foodsItemsList.
        banWordDialogFragment.setOnDoneItemClickListener(new OnDoneClickFoodListener<HashMap<String, Food>>() {
            @Override
            public void onDoneClick(HashMap<String, Food> foods) {

                // Reset so foodsItemsList holds only the foods from this dialog result.
                foodsItemsList.clear();
                ArrayList<Food> foodArray = new ArrayList<Food>();
                HashMap<String, Food> foodsTemp = new HashMap<>();
                foodsTemp.putAll(foods);
                for (Map.Entry<String, Food> entry : foodsTemp.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String key = entry.getKey();
                    foodArray.add(entry.getValue());

                }
                if (foodArray.size() > 0) {
                    foodsItemsList.addAll(foodArray);
                    ArrayList<Food> finnalArray = new ArrayList<>();
                    finnalArray.addAll(foodArray);

                    List<String> messageParts = Arrays.asList(edtFoodMessage.getText().toString().split(","));

                    // Skip foods whose names are already in the message
                    for (int i = 0; i < messageParts.size(); i++) {
                        String key = messageParts.get(i);
                        for (int p = 0; p < foodArray.size(); p++) {
                            // Names are compared trimmed on both sides, so spacing left by the
                            // comma-separated format does not stop a match.
                            if (foodArray.get(p).getMealName().trim().equals(key.trim())) {
                                finnalArray.remove(foodArray.get(p));
                            }
                        }
                    }
                    // Produces " Name " entries joined by commas, or an empty string when every
                    // picked food was already in the message.
                    String prefilledMsg = convertFoodItemsListToCommaSepratedString(finnalArray);
                    String oldMsg = edtFoodMessage.getText().toString();
                    if (!(oldMsg.equals("")||prefilledMsg.equals("")))
                        oldMsg = oldMsg + " , ";
                    edtFoodMessage.setText(oldMsg + prefilledMsg);
                }

            }
        });
    }

    /**
     * Realtime Database variant of the save: checks connectivity, the student map,
     * mSelectedMealType and a non-empty message, then writes one activity per student under push
     * ids, resets the form and pops the back stack.
     */
    private void SaveFood() {

        if (internetNotAvailable()) {
            return;
        }

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
            alert.show();
            return;
        }

        if (mSelectedMealType.isEmpty() && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.meal_type_validation_message));
            alert.show();
            return;
        }

        // Passing -1 as the status leaves the current status unset on the model.
        StuActivity stuActivity = makeActivityModel("Food", edtFoodMessage.getText().toString().trim(), -1);


        if (stuActivity.getMessage().isEmpty() && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.empty_food_message));
            alert.show();
            return;
        }

        mLoadingUtils.show();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("activity");
        AesCbc aesCbc = new AesCbc();

        // The same StuActivity instance is reused for every student; student id, filter keys and
        // activity id are overwritten on each pass before it is written.
        for (String studentId : mSelectedStudentsMap.keySet()) {

            // Notification text uses names decrypted with AesCbc, e.g. first name "Ann" and last
            // name "Lee" with message "Rice" give "Ann Lee ate Rice".
            String message = aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " ate " + stuActivity.getMessage();

            stuActivity.setStudentId(studentId);
            // Produces room_Food_date_studentId by appending the student id to the shared
            // room/type/date filter.
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            // push() creates the child key on the client, so the id is known before any data is
            // written and can be used for the index entries.
            DatabaseReference mychildRef = mRef.push();
            String id = mychildRef.getKey();

            if (id == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }

            // Index entries are written before the activity itself, keyed by the same id.
            mStudActivityRef.child(studentId).child(id).setValue(true);
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(id).setValue(true);

            stuActivity.setActivityId(id);

            mychildRef.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            callActivityNotificationApi(message, studentId, id, "Food");
        }

        // The loop only starts the writes without waiting for them, so the loader is hidden and
        // success is reported before the writes complete.
        mLoadingUtils.hide();

        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.activity_posted));
            alert.show();
        }

        // Clears the message, the students and the list selection so the form starts empty.
        edtFoodMessage.setText("");
        mSelectedStudentsMap.clear();
        mFoodTypesListAdapter.resetSelection();


        // Announces completion on the application bus before leaving the screen.
        MyApplication.getBus().post(new ActivityCompletedEvent());

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Save path wired to the button. It validates grid meal type, quantity and a non-empty
     * message, then for each selected student writes a Firestore activity document plus two
     * Realtime Database index flags and requests a notification.
     */
    private void SaveFoodNew() {
        if (mMealType == null && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.meal_type_validation_message));
            alert.show();
            return;
        }
        if (mQuantity == null && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.quantity_validation_message));
            alert.show();
            return;
        }
        StuActivity stuActivity = makeActivityModel("Food", edtFoodMessage.getText().toString().trim(), -1);
        if (stuActivity.getMessage().isEmpty() && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.empty_food_message));
            alert.show();
            return;
        }
        mLoadingUtils.show();
        DatabaseReference mRef = FirebaseDatabase.getInstance().getReference("activity");
        AesCbc aesCbc = new AesCbc();

        for (String studentId : mSelectedStudentsMap.keySet()) {
            // document() with no path creates a reference with a generated id locally, so getId is
            // available before the write.
            DocumentReference db = FirebaseFirestore.getInstance().collection("activity").document();
            // Notification text is decrypted first name, last name, " ate " and the message.
            String message = aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " ate " + stuActivity.getMessage();
            stuActivity.setStudentId(studentId);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);
            String id = db.getId();
            if (id == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }
            mStudActivityRef.child(studentId).child(id).setValue(true);
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(id).setValue(true);
            stuActivity.setActivityId(id);
            // Every successful student write calls getDayCareInfo, so N students trigger N daycare
            // flag updates.
            db.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    foodFlag = true;
                    getDayCareInfo();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // The failure is cast to FirebaseFirestoreException; code value 7 opens the
                    // permission-denied dialog, and any other code shows the exception message.
                    FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                    if (firebaseFirestoreException.getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }

            });
            callActivityNotificationApi(message, studentId, id, "Food");
        }
        // Hidden as soon as all writes have been started, without waiting for their callbacks.
        mLoadingUtils.hide();

        // The timed alert needs an attached fragment and activity, hence the isAdded and
        // isDetached checks.
        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }

        edtFoodMessage.setText("");
        // Unlike SaveFood, this path keeps the grid selections and the time after posting and
        // stays on the screen.
        mSelectedStudentsMap.clear();

        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    /**
     * Builds the notification payload from the arguments plus the teacher id, user token and
     * daycare code from the session; it is passed to HomeActivity only while the fragment is
     * attached.
     */
    private void callActivityNotificationApi(String message, String studentId, String activityId
            , String title) {
        ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage(message);
        activityNotification.setTitle(title);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(studentId);
        activityNotification.setTeacherId(mTeacherId);
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
        }
    }

    /**
     * Finds daycare documents whose daycare_code matches the session, takes the first result, sets
     * activity_flag to "1" inside its email_flags map and writes that map back.
     */
    private void getDayCareInfo() {
        if (internetNotAvailable()) {
            return;
        }
        final CollectionReference docRef =
                FirebaseFirestore.getInstance().collection("dayCare");
        // Matching uses the daycare code stored in the logged-in user's session data.
        Query query = docRef.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());
                            // The first matching document is the one updated.
                            DocumentSnapshot document = task.getResult().getDocuments().get(0);
                            String id = document.getId();
                            // The existing email_flags map is read and modified so that its other
                            // entries are kept when the update replaces the whole field.
                            Map<String, Object> map = ((Map<String, Object>) document.get("email_flags"));
                            map.put("activity_flag", "1");


                            Map<String, Object> updates = new HashMap<>();
                            updates.put("email_flags", map);
                            docRef.document(id).update(updates);
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Same routing as the activity write: code value 7 shows the permission
                        // dialog, anything else shows the message.
                        FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                        if (firebaseFirestoreException.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }

                    }
                });
    }

    /**
     * Copies the two sharing flags from the arguments into a new Share object attached to every
     * activity.
     */
    @NonNull
    private Share getShareWith() {
        Share share = new Share();

        if (mShareWithParents) {
            share.setWithParents(true);
        } else {
            share.setWithParents(false);
        }

        if (mShareWithStaff) {
            share.setWithStaffAdmin(true);
        } else {
            share.setWithStaffAdmin(false);
        }
        return share;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity because LoadingUtils is built from the hosting activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Configures the shared action bar: with more than one back stack entry the left button shows
     * a back icon that hides the keyboard and pops; otherwise it shows a toggle that opens the
     * home drawer.
     */
    private void initActionBar() {
        if (getActivity() != null) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {

                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType),
                        0, "", R.drawable.back, "",
                        0);

                // The right button is enabled in both branches.
                Utils.relRight.setEnabled(true);

                (Utils.relLeft).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideKeyboard(getActivity());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

            } else {

                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType),
                        0, "", R.drawable.toggle, "",
                        0);

                Utils.relRight.setEnabled(true);

                (Utils.relLeft).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the food layout and keeps the unbinder so onDestroyView can release the
        // bindings.
        View view = inflater.inflate(R.layout.fragment_food, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Configures the category recycler without vertical scrolling, fills three meal names and
     * attaches the adapter; rvCategoryList must already be looked up, as onViewCreated does.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        mMealTypeList.clear();
        mMealTypeList.add("Breakfast");
        mMealTypeList.add("Lunch");
        mMealTypeList.add("Snack");
        setAdapter();
    }

    /**
     * Same setup for the quantity recycler with three labels; the adapter click stores the tapped
     * label in mSelectedQuantity.
     */
    private void initRvQuantity() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext()) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };
        mRvQuantityList.setLayoutManager(linearLayoutManager);
        mRvQuantityList.setItemAnimator(new DefaultItemAnimator());
        mQuantityArrayList.clear();
        mQuantityArrayList.add("Good");
        mQuantityArrayList.add("Little");
        mQuantityArrayList.add("Not at all");
        setRvQuantityAdapter();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view bindings so the bound views are not used after the view is gone.
        unbinder.unbind();
    }

    /**
     * onItemSelected indexes activityCategoryArray by spinner position, so the spinner list must
     * be built from this same array in the same order.
     */
    private void setCategorySpinner() {
        activityCategoryArray = getResources().getStringArray(R.array.activity_categories);
        ArrayList<String> list = new ArrayList<>(Arrays.asList(activityCategoryArray));
        final ArrayAdapter<String> dataAdapter = new SpinnerArrayAdapter<String>(getActivity(), list);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spCategory.setAdapter(dataAdapter);
    }

    /**
     * Same pairing for quantities: positions from the spinner index activityCQuantityArray.
     */
    private void setQuantitySpinner() {
        activityCQuantityArray = getResources().getStringArray(R.array.activity_quantity);
        ArrayList<String> quantityList = new ArrayList<>(Arrays.asList(activityCQuantityArray));
        final ArrayAdapter<String> dataAdapter = new SpinnerArrayAdapter<String>(getActivity(), quantityList);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spQuantity.setAdapter(dataAdapter);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // Dialog helpers, services, index references and session are set up before reading
        // arguments; mTeacherId comes from the logged-in user and is used in every filter key and
        // index path.
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserServices = new UserServicesImpl();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mTeacherId = mUserSession.getLoggedUserData().getUserId();
        // Both spinner rows are hidden; the grids below supply meal type and quantity.
        sp_category_layout.setVisibility(View.GONE);
        sp_quantity_layout.setVisibility(View.GONE);


        Bundle bundle = getArguments();

        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            // The bundle's map replaces the empty default through an unchecked cast; the save
            // loops and validation read this map.
            mSelectedStudentsMap = (HashMap<String, Student>) bundle.getSerializable("bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");
        }

        // Runs after mActivityType is read, because the action bar title is derived from it.
        initActionBar();
        // Looked up by id because this recycler has no @BindView field.
        rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_category_list);

        spCategory.setOnItemSelectedListener(this);
        spQuantity.setOnItemSelectedListener(this);
        // Shows the time row and immediately fills selectedTime and selectedDate, so a save
        // without opening the picker still carries a time.
        setSeletTime(true);

        btnSaveFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SaveFoodNew();
            }
        });

        // Five meal names become unselected MealModel entries shown in the meal grid.
        ArrayList<String> mealNames = new ArrayList<>();
        mealNames.add("Breakfast");
        mealNames.add("Lunch");
        mealNames.add("Snack");
        mealNames.add("Dinner");
        mealNames.add("Bottle");
        ArrayList<MealModel> meals = new ArrayList<>();
        for (int i = 0; i < mealNames.size(); i++) {
            MealModel model = new MealModel(mealNames.get(i), false);
            meals.add(model);
        }

        mealAdapter = new MealAdapter(getActivity(), R.layout.selection_view, meals);
        mealType.setAdapter(mealAdapter);

        mealType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping the already selected cell does nothing. Otherwise the tapped cell is
                // selected and the previous one cleared; e.g. tapping Lunch (1) after Breakfast
                // (0) sets mMealType to "Lunch" and mealposition to 1.
                if (mealposition != position) {

                    MealModel model = meals.get(position);
                    model.setSelected(true);
                    meals.set(position, model);
                    mMealType = model.getItemName();

                    if (mealposition > -1) {
                        MealModel model1 = meals.get(mealposition);
                        model1.setSelected(false);
                        meals.set(mealposition, model1);
                    }
                    mealposition = position;
                    mealAdapter.updateRecords(meals);


                }
            }
        });
        // These three labels are what mQuantity receives when a quantity cell is tapped.
        ArrayList<String> quantityNames = new ArrayList<>();
        quantityNames.add("Good");
        quantityNames.add("Little");
        quantityNames.add("None");

        ArrayList<QuantityModel> quantityModel = new ArrayList<>();
        for (int i = 0; i < quantityNames.size(); i++) {
            QuantityModel model = new QuantityModel(quantityNames.get(i), false);
            quantityModel.add(model);
        }

        quantityAdapter = new QuantityAdapter(getActivity(), R.layout.selection_view, quantityModel);
        quantity.setAdapter(quantityAdapter);

        quantity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single-selection logic as for meals: a repeat tap is ignored, the previous cell
                // is cleared and quantityposition moves to the tapped index.
                if (quantityposition != position) {

                    QuantityModel model = quantityModel.get(position);
                    model.setSelected(true);
                    quantityModel.set(position, model);
                    mQuantity = model.getItemName();

                    if (quantityposition > -1) {
                        QuantityModel model1 = quantityModel.get(quantityposition);
                        model1.setSelected(false);
                        quantityModel.set(quantityposition, model1);
                    }
                    quantityposition = position;
                    quantityAdapter.updateRecords(quantityModel);


                }
            }
        });

        // The food image opens the listing dialog, passing the current room id under the same key
        // used in the arguments.
        imgFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoomId.equals("");
                Bundle args = new Bundle();
                args.putString("bundle_key_room_id", mRoomId);
                OpenFoodListingDialogFragment(args);
            }
        });

    }

    /**
     * The adapter click writes the tapped label into mSelectedQuantity.
     */
    private void setRvQuantityAdapter() {
        mQuantityListAdapter = new QuantityListAdapter(getActivity(), mQuantityArrayList);
        mRvQuantityList.setAdapter(mQuantityListAdapter);
        mQuantityListAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(String value, int position) {
                mSelectedQuantity = value;
            }
        });
    }

    /**
     * The adapter click writes the tapped label into mSelectedMealType, which SaveFood validates.
     */
    private void setAdapter() {
        mFoodTypesListAdapter = new FoodTypesListAdapter(getActivity(), mMealTypeList);
        rvCategoryList.setAdapter(mFoodTypesListAdapter);
        mFoodTypesListAdapter.setOnItemClickListener(new OnItemClickListener<String>() {
            @Override
            public void onItemClick(String value, int position) {
                mSelectedMealType = value;
            }
        });
    }

    /**
     * Shows an alert and returns true only when attached and offline; while detached it returns
     * false, so callers continue.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return true;
        }
        return false;
    }

    /**
     * Builds the shared activity model. whereFilter is room_type_date and whereFilterTeacherId
     * appends _teacherId; time and date come from the picker, and meal type, quantity and sharing
     * flags from the fragment's state.
     */
    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, int currentStatus) {
        Share share = getShareWith();
        String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long localTimeToUtc = Utils.getUTCMillis();
        // Formats the current millis as "MM/dd/yyyy HH:mm:ss" and keeps the part before the space,
        // i.e. only the date.
        String currentUTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", localTimeToUtc).split(" ")[0];
        String whereFilter = mRoomId + "_" + activityType + "_" + currentUTCDate;
        String whereFilterTeacherId = mRoomId + "_" + activityType + "_" + currentUTCDate + "_" + mTeacherId;

        StuActivity stuActivity = new StuActivity();
        stuActivity.setActivityType(activityType);
        stuActivity.setDayCareCode(daycareCode);
        stuActivity.setAddedDateInMillis(localTimeToUtc);
        stuActivity.setMessage(message);
        stuActivity.setStartTime(selectedTime);
        stuActivity.setDateAdded(selectedDate);

        if (currentStatus != -1) {
            stuActivity.setCurrentStatus(currentStatus);
        }
        stuActivity.setShare(share);
        stuActivity.setRoomId(mRoomId);
        stuActivity.setTeacherId(mTeacherId);
        stuActivity.setMealType(mMealType);
        stuActivity.setMealQuantity(mQuantity);
        stuActivity.setWhereFilter(whereFilter);
        stuActivity.setWhereFilterTeacherId(whereFilterTeacherId);
        stuActivity.setFileUrl(null);
        return stuActivity;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

        // Both spinners share this listener and are told apart by view id; each position indexes
        // its own resource array.
        int spinnerId = ((Spinner) adapterView).getId();

        if (spinnerId == R.id.sp_category) {
            Log.e("code", ">>" + activityCategoryArray[position].toString());
            mSelectedMealType = activityCategoryArray[position].toString();
        }
        if (spinnerId == R.id.sp_quantity) {
            Log.e("code", ">>" + activityCQuantityArray[position].toString());
            mSelectedQuantity = activityCQuantityArray[position].toString();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * True shows the time row, seeds it from the construction-time calendar and opens the picker
     * on tap; false just hides the row.
     */
    private void setSeletTime(boolean isVisible) {
        if (isVisible) {
            lltime.setVisibility(View.VISIBLE);


            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);

            updateHoursMinutes(mHour, mMinute);


            mTxtTimeData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePickerFrom(mHour, mMinute);

                }
            });
        } else {
            lltime.setVisibility(View.GONE);

        }
    }

    /**
     * Opens a 12-hour picker (false selects the non-24-hour view) at the given time; a chosen time
     * goes through updateHoursMinutes.
     */
    private void timePickerFrom(int hourOfDay, int minuteOfDay) {

        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hours, int minuts) {
                updateHoursMinutes(hours, minuts);

            }
        }, hourOfDay, minuteOfDay, false);
        timePickerDialog.show();
    }

    /**
     * Example: 9 and 5 become "09:05", shown through Utils.converttimeToAmPm. A calendar for today
     * with that hour and minute, seconds kept from now, is formatted as "MM/dd/yyyy HH:mm:ss"; the
     * part before the space becomes selectedDate and the part after becomes selectedTime.
     */
    private void updateHoursMinutes(int hours, int minuts) {


        String format = String.format("%02d", hours) + ":" +
                String.format("%02d", minuts);
        mTxtTimeData.setText(Utils.converttimeToAmPm(format));

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, hours);
        cal.set(Calendar.MINUTE, minuts);
        long dateInMillis = cal.getTimeInMillis();
        String currentUTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", cal.getTimeInMillis());
        selectedTime = currentUTCDate.split(" ")[1];
        selectedDate = currentUTCDate.split(" ")[0];

        // Stored so the next picker opens at the last chosen time.
        mHour = hours;
        mMinute = minuts;
    }


    /**
     * Each name is padded with spaces and followed by a comma, then the final comma is cut, e.g.
     * Rice and Milk give " Rice , Milk ". An empty list returns "", which the callers treat as
     * nothing to append.
     */
    String convertFoodItemsListToCommaSepratedString(ArrayList<Food> list) {
        if (list.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (Food s : list) {
            sb.append(" " + s.getMealName() + " ");
            sb.append(",");
        }
        String str = sb.toString();
        System.out.println(str);
        String res = str.substring(0, str.length() - 1);
        System.out.println(res);
        return res;
    }

    /**
     * Same joining as for Food items, applied to FoodLocal names.
     */
    String convertFoodListToCommaSepratedString(ArrayList<FoodLocal> list) {
        if (list.size() == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (FoodLocal s : list) {
            sb.append(" " + s.getMealName() + " ");
            sb.append(",");
        }
        String str = sb.toString();
        System.out.println(str);
        String res = str.substring(0, str.length() - 1);
        System.out.println(res);
        return res;
    }
}
