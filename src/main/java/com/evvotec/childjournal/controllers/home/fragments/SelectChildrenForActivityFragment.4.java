package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

@RuntimePermissions
@SuppressLint("NeedOnRequestPermissionsResult")
public class SelectChildrenForActivityFragment extends Fragment {

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.rv_images_list)
    RecyclerView rv_images_list;
    
    private String message = "";
    private String mRoomId = "";
    private ArrayList<Student> mAllStudents = new ArrayList<>();
    private ArrayList<Student> mAllStudentsIN = new ArrayList<>();
    private ArrayList<StuActivity> activitiesList;
    private int mActivityType;
    private String mTeacherId = "";
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    private int mActivityAction;
    private UserSession mUserSession;
    //Recursion
    private IterableList<String> mNumberOfStudents;
    private IterableList<Student> mSongKickIterableListStud;
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private String mSelectedItemPeePotty = "";
    private RelativeLayout relLeft, relRight;
    private RecyclerView rvCategoryList;
    private String selectedTime = "";
    private String selectedDate = "";
    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;

    @BindView(R.id.spinner_pee_potty)
    Spinner mSpinPeePotty;
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();

    /**
     * Loads today's check-in/out records of the room, then moves on to the next student of the list.
     */
    private void getStudentsCheckInOutNewRecursion(final String uniqueClassRoomId) {
        if (internetNotAvailable()) return;

        mLoadingUtils.show();
        // These are cleared on every call, recursive ones included, so only the last completed
        // pass fills the display list and selection.
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        // This local list hides the field of the same name; each call hands only its own records
        // to displayCheckInOutStudents.
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        //Check status
        String whereFilter = uniqueClassRoomId + "_CheckInOut_" + getUTCTodayDate();
        FirebaseFirestore
                .getInstance()
                .collection("activity").whereEqualTo("whereFilter", whereFilter)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                StuActivity activity = new StuActivity(document.getData());
                                activitiesList.add(activity);
                                // The map is keyed by student id, so when several records come
                                // back for one student the last one in the result wins. It is not
                                // cleared here and keeps entries across calls.
                                mActivityLogMap.put(activity.getStudentId(), activity);
                            }
                            displayCheckInOutStudents(activitiesList, "");
                        }

                        // This runs after success and failure alike, since the complete listener
                        // fires for both, so the walk through mSongKickIterableListStud advances
                        // either way.
                        if (mSongKickIterableListStud != null && mSongKickIterableListStud.hasNext()) {

                            Student student = mSongKickIterableListStud.next();
                            // A student joins mAllStudents only if its room map has mRoomId as a
                            // key. A matched student issues one more query, and the next student
                            // is taken in that query's callback, so queries run one after another
                            // and never in parallel.
                            if (student.getRoomIdMap().containsKey(mRoomId)) {
                                mAllStudents.add(student);
                                // The field mRoomId is passed here, not the parameter, so every
                                // later call queries the room stored on the fragment.
                                getStudentsCheckInOutNewRecursion(mRoomId);
                                System.out.println("Matched key = " + mRoomId);
                            } else {
                                System.out.println("Key not matched with ID");
                            }

                        } else {
                            // Only action 0 copies the collected students into the display list;
                            // other actions leave it as cleared at the start of the call.
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.addAll(mAllStudents);
                                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            }
                            resetSelectAll();
                        }
                        // The loader is hidden once per callback, and each recursive call shows it
                        // again before its query.
                        mLoadingUtils.hide();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // A permission-denied code opens the dedicated dialog; every other failure
                        // shows the raw exception message.
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String s) {

        Share share = getShareWith();
        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentTimeInMillis = Utils.getUTCMillis();
        String currentUTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentTimeInMillis);
        // Date and time come from one millis reading, so part [0] (date) and part [1] (HH:mm:ss)
        // always describe the same instant as addedDateInMillis.
        String dateAdded = currentUTCDate.split(" ")[0];

        //Add where filter
        String whereFilter = mRoomId + "_" + activityType + "_" + dateAdded;
        String whereFilterTeacherId = mRoomId + "_" + activityType + "_" + dateAdded + "_" + mTeacherId;

        final StuActivity activity = new StuActivity();
        activity.setActivityType(activityType);
        activity.setDayCareCode(dayCareCode);
        activity.setDateAdded(dateAdded);
        activity.setAddedDateInMillis(currentTimeInMillis);
        activity.setMessage(message);
        activity.setStartTime(currentUTCDate.split(" ")[1]);
        // An empty s leaves the pee/potty type unset rather than storing an empty value.
        if (!s.isEmpty()) {
            activity.setPeePottyType(s);
        }
        activity.setShare(share);
        activity.setRoomId(mRoomId);
        activity.setTeacherId(mTeacherId);

        activity.setWhereFilter(whereFilter);
        activity.setWhereFilterTeacherId(whereFilterTeacherId);

        // The file URL is set explicitly to null on every record built here.
        activity.setFileUrl(null);
        return activity;
    }

    /**
     * Returns date and time together in "MM/dd/yyyy HH:mm:ss" form, not only the date.
     */
    private String getUTCTodayDate() {
        String currentDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
        return currentDate;
    }

    /**
     * Resets every list and the selection, then requests only the first id; the remaining ids stay
     * in mNumberOfStudents.
     */
    private void getstudentsChekInOut_Outside(ArrayList<String> studentIds) {
        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        activitiesList = new ArrayList<>();
        mAllStudents.clear();
        mAllStudentsIN.clear();
        mNumberOfStudents = new IterableList<>(studentIds);
        if (mNumberOfStudents.hasNext()) {
            getStudent(mNumberOfStudents.next());
        }
    }

    private void getStudentsCustom() {
        getStudentsAbsentAllActivities();
    }

    private void getStudentsIncident() {
        getStudentsAbsentAllActivities();
    }

    /**
     * Notes alone clears the selection before loading; the other types keep it.
     */
    private void getStudentsNotes() {
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }

    private void getStudentsWentOut() {
        getStudentsAbsentAllActivities();
    }

    private void initRecyclerFoodView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_images_list.setLayoutManager(layoutManager);
        rv_images_list.setItemAnimator(new DefaultItemAnimator());
        setFoodAdapter();
    }

    private void initActionBar() {

        if (getActivity() != null) {
            String actionBarTitle = Utils.getActivityTitle(getActivity(), mActivityType);

            // Type 5 titles follow the action: 0 check-in, 1 check-out, 10 absent, and any other
            // action keeps the default title. The teacher PIN check overrides all of these with
            // the kiosk title.
            if (mActivityType == 5) {
                if (mActivityAction == 0)

                    actionBarTitle = getString(R.string.check_in_text);

                else if (mActivityAction == 1)
                    actionBarTitle = getString(R.string.check_out_text);

                else if (mActivityAction == 10)
                    actionBarTitle = getString(R.string.absent);

                if (mUserSession.isTeacherPinCheck())
                    actionBarTitle = getString(R.string.kiosk_mode);
            }
            // With fragments on the back stack, the left button pops one of them; at the root it
            // opens the drawer instead.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
                actionbarImplement(actionBarTitle, 0, "", R.drawable.back, "");
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Utils.hideKeyboard(getActivity());
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
            } else {
                actionbarImplement(actionBarTitle, 0, "", R.drawable.toggle, "");
                relRight.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);

                    }
                });
                relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

            }
        }
    }

    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    // Pee Potty handler
    private void initSpinnerPeePotty() {
        if (getActivity() != null) {
            ArrayList<String> list = new ArrayList<String>();
            list.add(getString(R.string.select_pee_potty));
            list.add(getString(R.string.text_pee));
            list.add(getString(R.string.text_potty));
            list.add(getString(R.string.text_diaper));

            ArrayAdapter<String> dataAdapter =
                    new ArrayAdapter<String>(getActivity(),
                            android.R.layout.simple_spinner_item, list);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinPeePotty.setAdapter(dataAdapter);
            mSpinPeePotty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // Stores the shown label, not the position, so position 0 stores the prompt
                    // text and the stored value depends on the device language.
                    mSelectedItemPeePotty = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }


    private boolean internetNotAvailable() {
        // With no attached activity this reports the network as available and shows no alert.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }
        return false;
    }

    private boolean isValid() {
        if (mSignaturePad.getSignatureBitmap() != null &&
                !mSignaturePad.getSignatureBitmap().equals("")) {
            return true;
        } else {
            mLoadingUtils.hide();
            Utils.showAlert(getActivity(), "Please sign above");
            return false;
        }
    }

    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, int mStatus) {

        Share share = getShareWith();
        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentTimeInMillis = Utils.getUTCMillis();
        String currentUTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentTimeInMillis);
        String dateAdded = currentUTCDate.split(" ")[0];

        //Add where filter
        String whereFilter = mRoomId + "_" + activityType + "_" + dateAdded;
        String whereFilterTeacherId = mRoomId + "_" + activityType + "_" + dateAdded + "_" + mTeacherId;

        final StuActivity activity = new StuActivity();
        activity.setActivityType(activityType);
        activity.setDayCareCode(dayCareCode);
        activity.setDateAdded(dateAdded);
        activity.setAddedDateInMillis(currentTimeInMillis);
        activity.setMessage(message);

        if ((activityType == "Nap" && mStatus == 0) || (activityType == "CheckInOut" && mStatus == 0)) {
            // For a start record (status 0) of Nap or CheckInOut, the user-picked time and date
            // replace the clock values. The where filters above keep the current UTC date even
            // then.
            activity.setStartTime(selectedTime);
            activity.setDateAdded(selectedDate);
        } else {
            activity.setStartTime(currentUTCDate.split(" ")[1]);
        }


        activity.setCurrentStatus(mStatus);
        activity.setShare(share);
        activity.setRoomId(mRoomId);
        activity.setTeacherId(mTeacherId);

        activity.setWhereFilter(whereFilter);
        activity.setWhereFilterTeacherId(whereFilterTeacherId);

        return activity;
    }

    /**
     * Every branch sets currentStatus to 1 and takes the end time and date from selectedTime and
     * selectedDate, while updatedDateInMillis is the caller's currentTime. A non-null mSignature
     * adds checkOut_signature. A code type other than parent or emergency returns updateTask
     * unchanged and writes nothing.
     */
    private Task<Void> makeQueryCheckout(long currentTime, Parent user, DocumentReference
            docRef, Task<Void> updateTask, String mSignature) {

        if (mSignature != null) {

            if (getCodeType().equalsIgnoreCase("parent")) {

                return docRef.update("currentStatus", 1,
                        "endMessage", message,
                        "updatedDateInMillis", currentTime,
                        "endtime", selectedTime,
                        "date_updated", selectedDate,
                        "parentId_checkOut", user.getUser_id(),
                        "checkOutType", "parent",
                        "checkOut_signature", mSignature

                );
            } else if (getCodeType().equalsIgnoreCase("emergency")) {

                // The pick-up name and phone are each written only when non-empty. The last
                // branch, also reached when either value is null, writes neither.
                if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") && user.getEmergencyPickPersonPhone() != null
                        && !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {
                    // emergencypick name and number both are not blank
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                            "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone(),
                            "checkOut_signature", mSignature
                    );
                } else if (user.getEmergencyPickPersonName() != null && !user.getEmergencyPickPersonName().equalsIgnoreCase("") && user.getEmergencyPickPersonPhone() != null &&
                        user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                            "checkOut_signature", mSignature
                    );
                } else if (user.getEmergencyPickPersonName() != null && user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null && !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    // emergencypick name is blank but phone number is not blank
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone(),
                            "checkOut_signature", mSignature
                    );

                } else {

                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "checkOut_signature", mSignature
                    );
                }
            } else return updateTask;
        } else {
            if (getCodeType().equalsIgnoreCase("parent")) {

                return docRef.update("currentStatus", 1,
                        "endMessage", message,
                        "updatedDateInMillis", currentTime,
                        "endtime", selectedTime,
                        "date_updated", selectedDate,
                        "parentId_checkOut", user.getUser_id(),
                        "checkOutType", "parent"
                );
            } else if (getCodeType().equalsIgnoreCase("emergency")) {

                // Same split as the signed path, without the signature field.
                if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") && user.getEmergencyPickPersonPhone() != null
                        && !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {
                    // emergencypick name and number both are not blank
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                            "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone()
                    );
                } else if (user.getEmergencyPickPersonName() != null && !user.getEmergencyPickPersonName().equalsIgnoreCase("") && user.getEmergencyPickPersonPhone() != null &&
                        user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName()
                    );
                } else if (user.getEmergencyPickPersonName() != null && user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null && !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    // emergencypick name is blank but phone number is not blank
                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency",
                            "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone()
                    );

                } else {

                    return docRef.update("currentStatus", 1,
                            "endMessage", message,
                            "updatedDateInMillis", currentTime,
                            "endtime", selectedTime,
                            "date_updated", selectedDate,
                            "parentId_checkOut", user.getUser_id(),
                            "checkOutType", "emergency"
                    );
                }
            } else return updateTask;
        }

    }

    /**
     * Inputs travel in the arguments bundle, which the framework restores when it recreates the
     * fragment.
     */
    public static SelectChildrenForActivityFragment newInstance(Bundle bundle) {
        SelectChildrenForActivityFragment fragment = new SelectChildrenForActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }
}
