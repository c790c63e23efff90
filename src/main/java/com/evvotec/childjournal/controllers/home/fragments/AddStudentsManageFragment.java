/*
 * Runs the screen where a staff member adds a student to a daycare. When the view is created it
 * reserves a seven-character student code that no student of the same daycare already uses, then
 * fills a room spinner: users with the admin or subadmin role get every room of the daycare, and
 * other users get the rooms listed on their own teacher record, fetched one at a time. Saving
 * validates the form and then chains Firestore writes: the student document, the new student id
 * merged into the chosen room, and a student flag merged into the daycare's email flags. It ends
 * with a REST counter update and a confirmation dialog that returns to the student list. Fields
 * hold the room list, the selected room and the student code, which these asynchronous callbacks
 * share.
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
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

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
import com.google.firebase.auth.FirebaseAuth;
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
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AddStudentsManageFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AddStudentsManageFragment extends Fragment {

    /**
     * Log tag for this class; it is also the simple class name.
     */
    public static final String TAG = AddStudentsManageFragment.class.getSimpleName();
    private Unbinder unbinder;
    /**
     * Host activity cast in onAttach; used to navigate back to the student listing.
     */
    private OnFragmentInteraction mOnFragmentInteraction;

    @BindView(R.id.first_name)
    CustomInputLayout edtFirstName;

    @BindView(R.id.last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.ll__rooms_spinner)
    LinearLayout llRoomsSpinner;

    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;
    /**
     * Wraps mRoomsList itself, so the callbacks refresh the spinner by changing that list in place
     * and calling notifyDataSetChanged.
     */
    private SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;

    private String mUserId;
    /**
     * Optional User read from the arguments under "bundle_key_teacher"; it stays null when no
     * bundle is passed.
     */
    private User teacher=null;
    /**
     * Created in onAttach, which runs before onViewCreated starts any fetch, so every callback
     * here can call show and hide on it.
     */
    private LoadingUtils mLoadingUtils;
    private UserServices userServices;
    private FirebaseAuth mAuth;
    /**
     * Spinner rows. Whenever rooms are loaded, the first row is a placeholder with id "-1" and
     * name "Select room", and real rooms follow it.
     */
    private ArrayList<Room> mRoomsList=new ArrayList<>();
    /**
     * Every room id loaded by getRooms or getRoomById is added here with the value true. Nothing
     * in this class clears it, so ids from earlier loads remain.
     */
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();
    /**
     * Row last chosen in the spinner. It stays null until the spinner reports a selection, and
     * validations refuses to save while it is null or the placeholder.
     */
    Room selectedRoom=null;
    Room selectedRoomBundle=null;
    private boolean backepressCalled = false;
    private AesCbc mAesCbc;
    /**
     * Active Student records of the daycare, filled by getActiveStudentsCountForAdmin; its size is
     * the student count that subscriptonHit checks against plan limits.
     */
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();
    /**
     * Code stored on the new student. studentVerifyStudentCode replaces it with a value that no
     * student of the daycare already has.
     */
    String studentCode = "";
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Cursor over the room ids of a teacher record, advanced by getStudentsIterable so that the
     * rooms are fetched one after another.
     */
    IterableList<Object> iterableListStudents;
    /**
     * Room id map read from the teacher document's room_number field.
     */
    HashMap<String, Boolean> mapRoomIds = new HashMap<>();

    UserSession userSession;

    /**
     * Daycare id taken from the daycare document in getDayCareInfoForSubscription.
     */
    private String daycareid;


    public AddStudentsManageFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle becomes the fragment arguments, so it survives re-creation; onViewCreated reads
     * the teacher from it.
     */
    public static AddStudentsManageFragment newInstance(Bundle bundle) {
        AddStudentsManageFragment fragment = new AddStudentsManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.fragment_add_student_manage, container, false);
        // Keeps the Unbinder so that onDestroyView can release the view bindings.
        unbinder = ButterKnife.bind(this, mView);
        return mView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound views when the view is destroyed, so callbacks that arrive later must
        // not assume the spinner or the inputs still exist.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        userServices = new UserServicesImpl();
        // The session's logged user supplies the user id, the daycare code and the role used
        // throughout this screen.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        // Initialise Firebase Auth
        mAuth = FirebaseAuth.getInstance();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Generates a candidate code at once, so studentCode is never empty, even before the
        // uniqueness query answers.
        studentCode = Utils.getAlphaNumericString(7);
        // Asynchronous check; on a clash it retries with new codes until it finds a free one.
        studentVerifyStudentCode(studentCode, userSession.getLoggedUserData().getDaycareCode());
        Bundle bundle=getArguments();
        if (bundle!=null){
            teacher=(User)bundle.getSerializable("bundle_key_teacher");
        }
        // The action bar and the input labels are set before initRoomsSpinner starts fetching
        // rooms into the spinner.
        initActionBar();
        initCustomView();
        initRoomsSpinner();

    }

    /**
     * Only the save button is bound; a tap runs validations, which starts the save chain when the
     * input passes.
     */
    @OnClick({R.id.btn_save_student})
    void home(View view) {
        switch (view.getId()) {
            case R.id.btn_save_student:
                validations();
                break;
        }
    }

    /**
     * Writes the new student document and, on success, hands off to updateRoom. The loading
     * indicator shown here is hidden further down the chain or by a failure listener.
     */
    private void addStudent() {
        if (getActivity() == null) {
            return;
        }

        // With no connection the save stops here, before the loading indicator is shown.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        DocumentReference studentDocumentReference = FirebaseFirestore.getInstance()
                .collection("student")
                .document();

        final String studentId = studentDocumentReference.getId();
        if (studentId == null && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            return;
        }

        final HashMap<String, Boolean> userMapStudent = new HashMap<>();
        // validations has already rejected a null or placeholder room, so this map normally holds
        // exactly one entry, for example {roomId: true}.
        if(selectedRoom!=null)
        {
            userMapStudent.put(selectedRoom.getRoomId(), true);
        }


        Map<String, Object> studentMap = new HashMap<>();
        // First and last names are stored encrypted with AesCbc, while the code, the status and
        // the daycare code are stored as plain values.
        studentMap.put("first_name", mAesCbc.encrypt(edtFirstName.getInputText()));
        studentMap.put("added_from", "Android");
        studentMap.put("last_name", mAesCbc.encrypt(edtLastName.getInputText()));
        studentMap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        studentMap.put("student_status", "Active");
        // Uses whatever code the uniqueness check has settled on by now; if that check has not
        // answered yet, it is the code generated in onViewCreated.
        studentMap.put("student_code", studentCode);
        studentMap.put("student_id", studentId);
        /**Making new student with room id*/
        if (userMapStudent.size() > 0) {
            studentMap.put("room_number", userMapStudent);
        }

        studentDocumentReference.set(studentMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // This map holds only the new student id; updateRoom merges it into the
                        // room's student map.
                        final HashMap<String, Boolean> userMapStudent = new HashMap<>();
                        userMapStudent.put(studentId, true);
                        // selectedRoom is read when this callback runs, not when the save was
                        // started.
                        updateRoom(selectedRoom.getRoomId(),userMapStudent);


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                       // A FirebaseFirestoreException code value of 7 opens the permission-denied
                       // dialog; any other failure shows the exception message. Every failure
                       // listener in this class follows this same pattern.
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }



                    }
                });
    }

    /**
     * Decides whether the daycare may add another student once its trial is over. It loads the
     * subscription documents for the daycare's alias code; if the limit allows another student it
     * loads the rooms, and otherwise it hides the loader and asks HomeActivity for the upgrade
     * sheet.
     */
    public void subscriptonHit(DayCare dayCare) {
        // Missing daycare data or a missing or empty alias is logged and reported in an alert.
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {

            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is Null");
            }
        }


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query mFirebaseQuery = null;


       // Subscriptions are matched on the daycare's alias code, not on the logged user's own
       // daycare code.
       mFirebaseQuery = db.collection("subscription")

                .whereEqualTo("daycare_code", dayCare.getAliseOf());

        mFirebaseQuery.get()



                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()


                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {

                            // The check runs once for each subscription document, so several
                            // matching documents can each trigger getRooms or the upgrade sheet.
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                                Subscription subscription = new Subscription(dataSnapshot.getData());


                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                String todayDate=Utils.StringgetCurrentDate();

                                // An empty or null current-date string ends the whole callback
                                // without loading rooms or hiding the loader.
                                if (todayDate == null || todayDate.equals("")) {
                                    return;
                                }

                                // Both dates pass through Utils.convertStringTodate; the condition
                                // below treats a null result as a failed check.
                                Date currentDate=Utils.convertStringTodate(todayDate);
                                Date nextPaymentDate=Utils.convertStringTodate(subscription.getDateNextPayment());
                                if (subscription.getStatus()!=null && !subscription.getStatus().equals("")) {
                                    // Java binds && tighter than ||, so this passes either when
                                    // all the subscription terms hold and the active count is
                                    // below the plan's student_count, or when the active count
                                    // alone is below 10. For example, status "active", not
                                    // cancelled, next payment after today and 12 active students
                                    // against "20" passes; 12 students on an expired plan fails; 8
                                    // students passes whatever the plan.
                                    if (subscription.getStatus().equals("active") && !subscription.isCancelStatus() && nextPaymentDate!=null && currentDate!=null && nextPaymentDate.after(currentDate) && mActiveTeachersList.size() < Integer.parseInt(subscription.getStudentCount())||mActiveTeachersList.size() < 10) {
                                        getRooms();
                                    } else {

                                        mLoadingUtils.hide();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    }


                                }
                                else {

                                    // A subscription with no status falls back to the 10-student
                                    // limit: 9 active students pass, 10 do not.
                                    if (mActiveTeachersList.size() < 10 ) {
                                        getRooms();
                                    } else {
                                        mLoadingUtils.hide();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    }

                                }
                            }
                        } else {
                            // With no subscription document, or a failed query, only the
                            // 10-student limit applies.
                            if (mActiveTeachersList.size() < 10 ) {
                                getRooms();
                            }else {
                                mLoadingUtils.hide();
                                if (getActivity() == null) {
                                    return;
                                }
                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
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

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }



                    }
                });


    }


    /**
     * Loads the daycare record for the logged user's daycare code. While the trial is still
     * running it goes straight to getRooms; after the trial it goes through subscriptonHit.
     */
    public void getDayCareInfoForSubscription() {

        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query mFirebaseQuery = db.collection("dayCare")

                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());


        mFirebaseQuery.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()


                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {

                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                                DayCare dayCare = new DayCare(dataSnapshot.getData());


                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                Calendar calendar = Calendar.getInstance();

                                // Keeps the daycare id of the last matching document.
                                daycareid=dayCare.getDaycareId();

                                // The current time is compared with the trial end in milliseconds.
                                // If the trial ends a day from now, rooms load directly; if it
                                // ended yesterday, the subscription check decides.
                                if (calendar.getTimeInMillis() < dayCare.getTrialPeriodEndDateMillis()) {
                                    mLoadingUtils.hide();
                                    getRooms();
                                } else {
                                    subscriptonHit(dayCare);
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            // The alert shows only when the query succeeded but matched no
                            // daycare; an unsuccessful task is handled by the failure listener.
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }



                    }
                });
    }
    /**
     * Advances the room fetch by one step: it asks getRoomById for the next id, and getRoomById
     * calls back here once that room is added. When no ids remain, the spinner is shown if it has
     * rows and hidden if it has none.
     */
    private void getStudentsIterable() {


        if (iterableListStudents.hasNext()) {
            Object key = iterableListStudents.next();

            System.out.println("Key = " + key + ", Value = " + mapRoomIds.get(key));


            // The keys come from the teacher's room_number map, so the cast to String matches the
            // map's key type.
            getRoomById((String) key);
        } else {
            if (mRoomsList.size() > 0) {

                llRoomsSpinner.setVisibility(View.VISIBLE);
                timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
            } else {
                llRoomsSpinner.setVisibility(View.INVISIBLE);

            }

        }
    }

    /**
     * Loads the teacher documents of the daycare and builds, in local variables, a list of those
     * users and a map of the user ids whose admin access is "yes".
     */
    private void getAdminsList() {
        mLoadingUtils.show();
        FirebaseFirestore rootRef = FirebaseFirestore.getInstance();
        CollectionReference rootRefStudent = rootRef.collection("teacher");
        rootRefStudent.whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Any other result hides the loader and builds an alert on the failure
                        // path.
                        if (task.isSuccessful()) {

                            final HashMap<String, Boolean> userMapRooms = userSession.getLoggedUserData().getStudentIdMap();

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            ArrayList<User> mUserSessionmAdminList = new ArrayList<>();
                            HashMap<String, Boolean> headAdminTeacherHashMapIds = new HashMap<>();
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                                User teacher = new User(dataSnapshot.getData());
                                mUserSessionmAdminList.add(teacher);


                                if (teacher.getAdminAccess() != null && teacher.getAdminAccess().equals("yes")) {
                                    headAdminTeacherHashMapIds.put(teacher.getUserId(), true);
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

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }

                    }
                });
    }
    /**
     * Fills the spinner for a user without an admin role. It reads the teacher document by user
     * id, takes its room_number map and then fetches each listed room in turn through
     * getStudentsIterable.
     */
    private void getTeacherDataStudent(String teacherId) {
        if (getActivity() == null) {
            return;
        }
        mLoadingUtils.show();

        FirebaseFirestore rootRef = FirebaseFirestore.getInstance();

        rootRef.collection("teacher").document(teacherId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // The loader is hidden as soon as the document arrives; each getRoomById
                        // call shows it again.
                        mLoadingUtils.hide();

                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // Clears the old rows before the teacher data is applied, so rooms
                            // from an earlier load do not remain.
                            mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {


                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                                User user = new User(dataSnapshot.getData());

                                    // A placeholder row is added only when the teacher record has
                                    // a room_number field.
                                    if (dataSnapshot.contains("room_number")) {
                                    Room room = new Room();
                                    room.setRoomId("-1");
                                    room.setRoomName("Select room");
                                    mRoomsList.add(room);
                                    try{
                                        // The unchecked cast turns the Firestore map into the id
                                        // map. Any exception from the cast or the setter is
                                        // ignored, which leaves mapRoomIds as it was before.
                                        mapRoomIds = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                        user.setRoomIdMap(mapRoomIds);
                                    }catch (Exception ex){}

                                    }

                                // Example: for a record without room_number, the list stays empty
                                // and the spinner is hidden; for room_number {} the list holds
                                // only the placeholder and the spinner shows that single row.
                                if (mapRoomIds.size() > 0) {

                                    // The list is cleared again because getRoomById adds the
                                    // placeholder itself when the list is empty, which keeps the
                                    // placeholder first.
                                    mRoomsList.clear();
                                    // Room ids are visited in the key order of the HashMap.
                                    iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));

                                    getStudentsIterable();

                                } else {
                                    if (mRoomsList.size() > 0) {

                                        llRoomsSpinner.setVisibility(View.VISIBLE);
                                        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                                    } else {
                                        llRoomsSpinner.setVisibility(View.INVISIBLE);

                                    }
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

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });

    }

    /**
     * Used by admin and subadmin users and after the subscription checks: it replaces the spinner
     * rows with a placeholder followed by every room whose daycare_code matches the logged user's.
     */
    private void getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore rootRef = FirebaseFirestore.getInstance();


        rootRef.collection("room").whereEqualTo("daycare_code",userSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The loader is hidden first, so it is also hidden on the early returns
                        // below.
                        mLoadingUtils.hide();

                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            // The placeholder is added before the loop, so on success the list has
                            // at least one row and the spinner always becomes visible.
                            Room room = new Room();
                            room.setRoomId("-1");
                            room.setRoomName("Select room");
                            mRoomsList.add(room);

                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Room room_ = new Room(documentSnapshot.getData());

                                mRoomsList.add(room_);
                                allRoomsIdsHashMap.put(room_.getRoomId(), true);
                            }

                            if (mRoomsList.size() > 0) {

                                llRoomsSpinner.setVisibility(View.VISIBLE);
                                timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                            }
                        } else {
                            // On an unsuccessful task the spinner is hidden and an alert is built.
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
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });
    }

    /**
     * One step of the teacher room fetch: it queries the rooms whose room_id equals the id and
     * appends them. If the list is still empty, the placeholder is added first. For a teacher with
     * rooms A and B, the result is placeholder, A, B.
     */
    private void getRoomById(String id) {
        mLoadingUtils.show();
        FirebaseFirestore rootRef = FirebaseFirestore.getInstance();


        rootRef.collection("room").whereEqualTo("room_id", id).get()
        .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();

                if (task == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }

                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    if (mRoomsList.isEmpty()) {
                        Room room = new Room();
                        room.setRoomId("-1");
                        room.setRoomName("Select room");
                        mRoomsList.add(room);
                    }

                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        Room room_ = new Room(documentSnapshot.getData());

                        mRoomsList.add(room_);
                        allRoomsIdsHashMap.put(room_.getRoomId(), true);
                    }
                    // Goes on to the next id; the chain stops only here, on an unsuccessful task,
                    // or in the failure listener.
                    getStudentsIterable();
                } else {
                    // An unsuccessful task hides the spinner and ends the sequence; rooms added so
                    // far stay in the list.
                    llRoomsSpinner.setVisibility(View.INVISIBLE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
               if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                    alertDialogPermissionDeniedFragment.showAlert();

               }
                else {
                   Utils.showAlert(getActivity(), "" + e.getMessage());
               }
            }
        });
    }


    /**
     * The host must implement OnFragmentInteraction and must be an Activity, because the context
     * is cast to Activity for LoadingUtils.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Attaching to any other host fails at once with this exception.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    /**
     * Sets labels and hints on the two custom input layouts; only the first name is checked later,
     * in validations.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.student_first_name));


        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.student_last_name));


    }

    /**
     * Configures the shared action bar from Utils. With more than one back-stack entry the left
     * button shows the back icon and opens the student listing; otherwise it shows the toggle icon
     * and opens the navigation drawer. The right button is disabled in both cases.
     */
    private void initActionBar() {
        if (getActivity() != null) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Add Student", 0,
                        "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                    }
                });
                // The right button gets an empty listener on this path.
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Add Student", 0,
                        "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the static drawer views of HomeActivity.
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }

    }
    /**
     * Starts the room fetch for the user's role, then attaches the adapter to the spinner. The
     * fetch callbacks fill the same mRoomsList later, so binding the adapter after the fetch has
     * started still shows the loaded rooms.
     */
    private void initRoomsSpinner() {
        // The role match ignores case, so "Admin" and "SUBADMIN" also load all rooms of the
        // daycare.
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")||userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            getRooms();
        }else {
            // For every other role the user id is used as the teacher document id.
            getTeacherDataStudent(userSession.getLoggedUserData().getUserId());
        }

        if (getActivity() == null) {
            return;
        }
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<>(getActivity(), mRoomsList);
        mSpinnerRooms.setAdapter(timeZoneSpinArrayAdapterCustom);
        mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores the row object. Selecting the placeholder stores the room with id "-1",
                // which validations rejects.
                selectedRoom = (Room) adapterView.getItemAtPosition(i);
                AppLogger.Logger.error("timeZone", ">>");
 
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });

    }


    /**
     * Requires a non-empty first name and a real room before saving; otherwise it shows an input
     * error or a "Select room" alert.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            String errorMessage = getActivity().getString(R.string.enter_first_name);
            edtFirstName.setError(errorMessage);
            return;
        }

        // Null means no selection has been reported yet; "-1" is the id of the placeholder row.
        if (selectedRoom == null || selectedRoom.getRoomId().equals("-1")) {

            Utils.showAlert(getActivity(),"Select room");

        } else {
            addStudent();

        }

    }

    /**
     * Posts a counter update through UserServices for the daycare code and id, with collection
     * "student" and action "add".
     */
    private void updateCenterCount() {

        Map<String, String> resultantParams = new HashMap<>();
        resultantParams.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        resultantParams.put("daycare_id", userSession.getLoggedUserData().getDaycare_id());
        resultantParams.put("collection", "student");
        resultantParams.put("action", "add");


        Log.e("RESPONSE", "DATA : " + resultantParams.toString());


        HashMap<String, String> headers = new HashMap<>();
        // The Authorization header value comes from a string resource.
        headers.put("Authorization", getString(R.string.authorization));


        userServices.updateCenterCounter(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {

                String message = responseHandler.getMessage();

                Log.e("RESPONSE", message);


                // The outcome is only logged; the success dialog in updateDayCare is shown without
                // waiting for this response.
                if (responseHandler.isExecuted()) {


                    Log.e("RESPONSE", message);

                }


            }
        }, headers, resultantParams);


    }
    /**
     * Merges {studentId: true} into the room's student map. SetOptions.merge keeps the room's
     * other fields and the existing entries of that map. On success it continues with
     * getDayCareInfo, provided the fragment is still attached.
     */
    private void updateRoom(String roomid,final HashMap<String, Boolean> userMapStudent) {
        CollectionReference studentDocumentReference = FirebaseFirestore.getInstance()
                .collection("room");

        Map<String, Object> deptmentMap = new HashMap<>();
        deptmentMap.put("student", userMapStudent);


        studentDocumentReference.document(roomid).set(deptmentMap, SetOptions.merge())

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }

                        getDayCareInfo();





                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });
    }

    /**
     * Merges the updated email_flags map into the daycare document. On success it sends the
     * counter update, shows the success dialog and hides the loader.
     */
    private void updateDayCare(String daycare_id,HashMap<String, Integer> email_flags) {

        CollectionReference studentDocumentReference = FirebaseFirestore.getInstance()
                .collection("dayCare");

        Map<String, Object> deptmentMap = new HashMap<>();
        deptmentMap.put("email_flags", email_flags);


        studentDocumentReference.document(daycare_id).set(deptmentMap, SetOptions.merge())

                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }

                        // Called before the dialog is built, so the counter request starts
                        // whatever the user does next.
                        updateCenterCount();




                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Child Journal");
                        alertDialog.setMessage(getActivity().getString(R.string.student_added_successfully));
                        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // Tapping Ok hands control to the host, which shows the student
                                // listing.
                                mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                            }
                        });
                        alertDialog.create();
                        alertDialog.show();



                        // Hides the loader that addStudent showed, which ends the save chain.
                        mLoadingUtils.hide();




                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });
    }
    /**
     * Finds the daycare documents for the logged user's daycare code and sets student_flag to 1 in
     * each one's email flags. If several documents match, each gets its own write and its own
     * success dialog.
     */
    private void getDayCareInfo() {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query mFirebaseQuery = db.collection("dayCare")

                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (mFirebaseQuery == null) {
            return;
        }
        mFirebaseQuery.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task.isSuccessful() ) {
                            AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());

                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(documentSnapshot.getData());

                                HashMap<String, Integer> email_flags=dayCare.getmEmailFlags();
                                // Other keys in the flags map are kept. For example, a map holding
                                // one other flag becomes that flag plus student_flag 1.
                                email_flags.put("student_flag",1);

                                updateDayCare(dayCare.getDaycareId(),email_flags);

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

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });


    }
    /**
     * Checks whether a student of the given daycare already uses the candidate code. If none does,
     * the code is kept; if one does, it tries again with a fresh seven-character code, repeating
     * until a code is free.
     */
    private void studentVerifyStudentCode(String teacherCode, String daycarecode) {

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        Query mFirebaseQuery = db.collection("student")

                .whereEqualTo("daycare_code", daycarecode)
                .whereEqualTo("student_code", teacherCode);
        if (mFirebaseQuery == null) {
            return;
        }
        mFirebaseQuery.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()){


                            if (task.getResult().getDocuments().size()<=0) {
                                // On the first call this is the value onViewCreated already set;
                                // after a clash it replaces it with the first free code.
                                studentCode=teacherCode;
                            } else {

                                // Each retry is a new Firestore query. If a query fails, the
                                // retries stop and studentCode keeps its last value.
                                studentVerifyStudentCode(Utils.getAlphaNumericString(7),daycarecode);

                            }

                        }


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                       if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                            alertDialogPermissionDeniedFragment.showAlert();

                       }
                        else {
                           Utils.showAlert(getActivity(), "" + e.getMessage());
                       }
                    }
                });


    }

    /**
     * Loads the active students of the logged user's daycare into mActiveTeachersList, whose size
     * is the count that subscriptonHit compares with 10 and with the plan's student_count.
     */
    private void getActiveStudentsCountForAdmin() {
        // Without logged user data there is no daycare code to query, so the list is left
        // unchanged.
        if (userSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();

         Query query = db.collection("student")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("student_status", "Active");



        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {


                        if (task.isSuccessful()) {

                            if (task.getResult() == null ) {
                                return;
                            }

                            // The list is cleared only after a successful query with a result, so
                            // a failed query keeps the previous count.
                            mActiveTeachersList.clear();


                            final HashMap<String, Boolean> userMapStudents = userSession.getLoggedUserData().getStudentIdMap();

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            for (DocumentSnapshot documentSnapshot1 : task.getResult().getDocuments()) {
                                Student student = new Student(documentSnapshot1.getData());
                                mActiveTeachersList.add(student);

                            }
                        } else {
                            // An unsuccessful task is only logged and shows no alert.
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());

                        }
                    }})
        .addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
               if (((FirebaseFirestoreException) e).getCode().value() == 7) {

                    alertDialogPermissionDeniedFragment.showAlert();

               }
                else {
                   Utils.showAlert(getActivity(), "" + e.getMessage());
               }
            }
        });

    }



}
