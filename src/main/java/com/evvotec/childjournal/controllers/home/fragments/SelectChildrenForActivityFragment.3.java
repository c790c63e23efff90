package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import permissions.dispatcher.RuntimePermissions;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment
{
    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Compared with 0, 1 and 10 below to decide which fallbacks and log entries apply.
     */
    private int mActivityAction;
    /**
     * Starts as an empty string, not null. getStudentsCheckInOutNew replaces it with the room it
     * queried after a successful load.
     */
    private String mRoomId = "";
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    /**
     * Emptied at the start of each full reload so selections never refer to rows from an earlier
     * load.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private ArrayList<Student> mAllStudents = new ArrayList<>();
    /**
     * Student id to that student's activity record for today, filled by the absence and
     * check-in/out loads.
     */
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    /**
     * When this holds ids, getStudentsCheckInOutNew runs without the loading indicator.
     */
    private ArrayList<String> StudentIdsList = null;
    private UserSession mUserSession;
    private LoadingUtils mLoadingUtils;
    private void getStudentsAbsent()
    {
        if (internetNotAvailable()){
            return;
        }
        // Both lists are emptied before the asynchronous read so rows from an earlier load are not
        // merged with this one.
        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String utcTodayDate = getUTCTodayDate();
        // Absent records are looked up by a combined key, roomId + "_Absent_" + today's UTC date
        // string, so all three parts must match what was stored.
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        // One-shot read: later changes to today's records do not refresh the list until this
        // method is called again.
        dbRef.orderByChild("whereFilter").equalTo(whereFilter).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {

                AppLogger.Logger.debug("Fire", "dataSnapshot:" + dataSnapshot.toString());
                if(dataSnapshot.exists())
                {
                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + dataSnapshot.getChildrenCount());
                    Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                    while(it.hasNext())
                    {
                        StuActivity activity = (StuActivity) it.next().getValue(StuActivity.class);
                        if(activity != null)
                        {
                            activitiesList.add(activity);
                            // Keyed by student id, so a later record for the same student replaces
                            // the earlier one.
                            mActivityLogMap.put(activity.getStudentId(), activity);
                            // activitiesListNew is a field, so unlike the local activitiesList it
                            // keeps these records after this call returns.
                            activitiesListNew.add(activity);
                        }
                    }
                    displayAbsentStudents(activitiesList);
                }
                else
                {
                    AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                    // With no absences recorded for today, action 10 shows every student. Other
                    // actions leave the list empty.
                    if(mActivityAction == 10)
                    {
                        mDisplayStudentsList.addAll(mAllStudents);
                        //update adapter
                        mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                    }
                    // Runs for every action so the select-all state matches the new, possibly
                    // empty, list.
                    resetSelectAll();
                }
                // Hidden only after either branch has updated the list, so the indicator covers
                // the whole load.
                mLoadingUtils.hide();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                // Hide before alerting so the indicator does not stay over the error dialog.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "Firebase Error: " + databaseError.getMessage());
                AppLogger.Logger.debug("Fire", "Error: " + databaseError.getDetails());
            }
        });
    }
    /**
     * Unlike getStudentsAbsent, this neither shows nor hides the loading indicator. It rebuilds
     * the display list from mAllStudents minus today's absentees.
     */
    private void getStudentsAbsentAllActivities(){
        String utcTodayDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;

        long startDateInMillis = 0;
        long endDateInMillis = 0;
        // The window runs from the parsed start through start + 86,400,000 - 60,000 = start +
        // 86,340,000 ms, i.e. up to 23:59:00 of the same day. Both bounds are inclusive.
        long oneDayInMillis = 24*60*60*1000;
        try {
            startDateInMillis = Utils.convertStrDateToMillis(utcTodayDate, "MM/dd/yyyy HH:mm:ss");
            endDateInMillis = startDateInMillis + oneDayInMillis - 60000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
        // Equality filters on roomId and activityType combined with a range on addedDateInMillis
        // need a Firestore composite index for this collection.
        firestoreInstance.collection("activity").whereEqualTo("roomId",  mRoomId).whereEqualTo("activityType",  "Absent").whereGreaterThanOrEqualTo("addedDateInMillis",  startDateInMillis).whereLessThanOrEqualTo("addedDateInMillis",  endDateInMillis)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mDisplayStudentsList.clear();
                            // allStudents is the same list object as mAllStudents, not a copy, so
                            // every removal below also shrinks mAllStudents for later loads.
                            ArrayList<Student> allStudents = mAllStudents;
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());

                                for (int i = 0; i < mAllStudents.size(); i++) {
                                    Student student = mAllStudents.get(i);
                                    if(activity.getStudentId().equals(student.getStudentId())){
                                        allStudents.remove(i);
                                    }
                                }

                            }
                            // Only non-empty results are copied. The adapter is notified either
                            // way, so an empty list still refreshes the view.
                            if(allStudents != null && allStudents.size() >0){
                                mDisplayStudentsList.addAll(allStudents);
                            }
                            SelectChildrenForActivityFragment.this.mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            resetSelectAll();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // The cast assumes every failure is a FirebaseFirestoreException. Code
                        // value 7 gets the permission-denied dialog and anything else gets a
                        // generic alert.
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                        int errorCode = firestoreException.getCode().value();
                        /**
                         *     OK = 0;
                         *     CANCELLED = 1;
                         *     UNKNOWN = 2;
                         *     INVALID_ARGUMENT = 3;
                         *     DEADLINE_EXCEEDED = 4;
                         *     NOT_FOUND = 5;
                         *     ALREADY_EXISTS = 6;
                         *     PERMISSION_DENIED = 7;
                         */
                        if(errorCode == 7)
                        {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                        {
                            // Concatenating with "" turns a null message into the text "null"
                            // rather than passing null to showAlert.
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }
    /**
     * Firestore counterpart of getStudentsAbsent, using the roomId, "Absent" and today's time
     * window instead of the combined whereFilter key.
     */
    private void getStudentsAbsentNew()
    {

        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String utcTodayDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;

        long startDateInMillis = 0;
        long endDateInMillis = 0;
        long oneDayInMillis = 24*60*60*1000;
        try {
            startDateInMillis = Utils.convertStrDateToMillis(utcTodayDate, "MM/dd/yyyy HH:mm:ss");
            endDateInMillis = startDateInMillis + oneDayInMillis - 60000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
        firestoreInstance.collection("activity").whereEqualTo("roomId",  mRoomId).whereEqualTo("activityType",  "Absent").whereGreaterThanOrEqualTo("addedDateInMillis",  startDateInMillis).whereLessThanOrEqualTo("addedDateInMillis",  endDateInMillis)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // This listener runs on every completion. An empty but successful result
                        // still goes to displayAbsentStudents with an empty list. The else branch
                        // runs only when the task failed, and onFailure below then runs as well.
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());
                                activitiesList.add(activity);
                                mActivityLogMap.put(activity.getStudentId(), activity);
                                activitiesListNew.add(activity);
                            }
                            displayAbsentStudents(activitiesList);
                        }
                        else
                        {
                            AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                            if(mActivityAction == 10)
                            {
                                mDisplayStudentsList.addAll(mAllStudents);
                                //update adapter
                                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            }
                            resetSelectAll();
                        }
                        mLoadingUtils.hide();

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Hidden here as well as in onComplete, because a failed task reaches both
                        // listeners.
                        mLoadingUtils.hide();
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                        int errorCode = firestoreException.getCode().value();
                        /**
                         *     OK = 0;
                         *     CANCELLED = 1;
                         *     UNKNOWN = 2;
                         *     INVALID_ARGUMENT = 3;
                         *     DEADLINE_EXCEEDED = 4;
                         *     NOT_FOUND = 5;
                         *     ALREADY_EXISTS = 6;
                         *     PERMISSION_DENIED = 7;
                         */
                        if(errorCode == 7)
                        {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                        {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }
    /**
     * Runs without the loading indicator and without clearing any list, so it can be layered on an
     * already loaded display.
     */
    private void getStudentsAbsentNewCheckIn()
    {

        String utcTodayDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;

        long startDateInMillis = 0;
        long endDateInMillis = 0;
        long oneDayInMillis = 24*60*60*1000;
        try {
            startDateInMillis = Utils.convertStrDateToMillis(utcTodayDate, "MM/dd/yyyy HH:mm:ss");
            endDateInMillis = startDateInMillis + oneDayInMillis - 60000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
        firestoreInstance.collection("activity").whereEqualTo("roomId",  mRoomId).whereEqualTo("activityType",  "Absent").whereGreaterThanOrEqualTo("addedDateInMillis",  startDateInMillis).whereLessThanOrEqualTo("addedDateInMillis",  endDateInMillis)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Unlike getStudentsAbsentNew, this does not clear or reload
                        // mDisplayStudentsList. It flags absentees in whatever list is already
                        // shown, using setShowA(true), instead of removing them.
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());

                                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                                    Student student = mDisplayStudentsList.get(i);
                                    if(activity.getStudentId().equals(student.getStudentId())){
                                        student.setShowA(true);
                                        mDisplayStudentsList.set(i, student);
                                    }
                                }

                            }
                            SelectChildrenForActivityFragment.this.mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                        int errorCode = firestoreException.getCode().value();
                        /**
                         *     OK = 0;
                         *     CANCELLED = 1;
                         *     UNKNOWN = 2;
                         *     INVALID_ARGUMENT = 3;
                         *     DEADLINE_EXCEEDED = 4;
                         *     NOT_FOUND = 5;
                         *     ALREADY_EXISTS = 6;
                         *     PERMISSION_DENIED = 7;
                         */
                        if(errorCode == 7)
                        {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                        {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }
    private void getStudentsAbsentNewNap()
    {
            String utcTodayDate = getUTCTodayDate();
            String whereFilter = mRoomId + "_Absent_" + utcTodayDate;
            FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
            // Matches the stored whereFilter string exactly instead of using the roomId,
            // activityType and date-range filters of the other Firestore loads. So it only finds
            // records written with that combined field.
            firestoreInstance.collection("activity").whereEqualTo("whereFilter", whereFilter)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                                ArrayList<Student> allstudentsList = mDisplayStudentsList;
                                List<DocumentSnapshot> documents = task.getResult().getDocuments();
                                for(DocumentSnapshot document : documents)
                                {
                                    StuActivity activity = new StuActivity(document.getData());

                                    // Removes absent students from the list currently shown, so it
                                    // assumes mDisplayStudentsList was filled before this runs.
                                    for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                                        Student student = mDisplayStudentsList.get(i);
                                        if(activity.getStudentId().equals(student.getStudentId())){
                                            mDisplayStudentsList.remove(i);
                                        }
                                    }

                                }
                                SelectChildrenForActivityFragment.this.mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                                resetSelectAll();
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                            int errorCode = firestoreException.getCode().value();
                            /**
                             *     OK = 0;
                             *     CANCELLED = 1;
                             *     UNKNOWN = 2;
                             *     INVALID_ARGUMENT = 3;
                             *     DEADLINE_EXCEEDED = 4;
                             *     NOT_FOUND = 5;
                             *     ALREADY_EXISTS = 6;
                             *     PERMISSION_DENIED = 7;
                             */
                            if(errorCode == 7)
                            {
                                alertDialogPermissionDeniedFragment.showAlert();
                            }
                            else
                            {
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        }
                    });


    }

    /**
     * Realtime Database load of today's check-in/out records for mRoomId. When none exist, action
     * 0 falls back to showing every student.
     */
    private void getStudentsCheckInOut()
    {
        if (internetNotAvailable()){
            return;
        }
        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String utcTodayDate = getUTCTodayDate();
        // Same combined-key scheme as the absence lookup, with "_CheckInOut_" in place of
        // "_Absent_".
        String whereFilter = mRoomId + "_CheckInOut_" + utcTodayDate;
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        dbRef.orderByChild("whereFilter").equalTo(whereFilter).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot)
            {
                AppLogger.Logger.debug("Fire", "dataSnapshot:" + dataSnapshot.toString());
                if(dataSnapshot.exists())
                {
                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + dataSnapshot.getChildrenCount());
                    Iterator<DataSnapshot> it = dataSnapshot.getChildren().iterator();
                    while(it.hasNext())
                    {
                        StuActivity activity = (StuActivity) it.next().getValue(StuActivity.class);
                        if(activity != null)
                        {
                            activitiesList.add(activity);
                            mActivityLogMap.put(activity.getStudentId(), activity);
                        }
                    }
                    displayCheckInOutStudents(activitiesList, "");
                }
                else
                {
                    AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                    if(mActivityAction == 0)
                    {
                        mDisplayStudentsList.addAll(mAllStudents);
                        //update adapter
                        mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                    }
                    resetSelectAll();
                }
                mLoadingUtils.hide();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError)
            {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "Firebase Error: " + databaseError.getMessage());
                AppLogger.Logger.debug("Fire", "Error: " + databaseError.getDetails());
            }
        });
    }

    /**
     * pRoomId is the room to query. absence is passed through unchanged to
     * displayCheckInOutStudents.
     */
    private void getStudentsCheckInOutNew(String pRoomId, String absence)
    {
        // The loading indicator is skipped when StudentIdsList already holds ids. The hide at the
        // end of onComplete checks the same condition so the two stay paired, while onFailure
        // hides unconditionally.
        if (StudentIdsList == null || StudentIdsList.size() <= 0) {
            mLoadingUtils.show();
        }
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String utcTodayDate = getUTCTodayDate();
        String whereFilter = pRoomId + "_CheckInOut_" + utcTodayDate;

        long startDateInMillis = 0;
        long endDateInMillis = 0;
        long oneDayInMillis = 24*60*60*1000;
        try {
            startDateInMillis = Utils.convertStrDateToMillis(utcTodayDate, "MM/dd/yyyy HH:mm:ss");
            endDateInMillis = startDateInMillis + oneDayInMillis - 60000;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Query ref = FirebaseFirestore.getInstance().collection("activity");
        // mRoomId is taken from pRoomId up front only when the teacher pin check is off and
        // mRoomId is null. Otherwise it changes only after a successful query.
        if(!mUserSession.isTeacherPinCheck() && mRoomId == null) {
            mRoomId = pRoomId;
        }
        ref.whereEqualTo("roomId",  pRoomId).whereEqualTo("activityType",  "CheckInOut").whereGreaterThanOrEqualTo("addedDateInMillis",  startDateInMillis).whereLessThanOrEqualTo("addedDateInMillis",  endDateInMillis)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        // As in getStudentsAbsentNew, an empty successful result goes to
                        // displayCheckInOutStudents. The action 0 fallback that shows all students
                        // only runs when the task failed.
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());
                                // activitiesList receives every record whatever the action. Only
                                // mActivityLogMap is filtered.
                                activitiesList.add(activity);
                                // for action 1, log only the activities whose current status is 0
                                if (mActivityAction == 1) {
                                    if(activity.getCurrentStatus() == 0)
                                    mActivityLogMap.put(activity.getStudentId(), activity);
                                }

                            }
                            // mRoomId follows pRoomId only after a successful query, so a failed
                            // load leaves the previous room in place.
                            mRoomId = pRoomId;
                            displayCheckInOutStudents(activitiesList, absence);

                        }
                        else
                        {
                            AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                            if(mActivityAction == 0)
                            {
                                mDisplayStudentsList.addAll(mAllStudents);
                                //update adapter
                                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            }
                            resetSelectAll();
                        }
                        if (StudentIdsList == null || StudentIdsList.size() <= 0) {
                            mLoadingUtils.hide();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                        int errorCode = firestoreException.getCode().value();
                        /**
                         *     OK = 0;
                         *     CANCELLED = 1;
                         *     UNKNOWN = 2;
                         *     INVALID_ARGUMENT = 3;
                         *     DEADLINE_EXCEEDED = 4;
                         *     NOT_FOUND = 5;
                         *     ALREADY_EXISTS = 6;
                         *     PERMISSION_DENIED = 7;
                         */
                        if(errorCode == 7)
                        {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                        {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }
    /**
     * Notified after every change these loads make to mDisplayStudentsList.
     */
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    /**
     * Collects absence records from getStudentsAbsent and getStudentsAbsentNew. Nothing in these
     * loads clears it, so it grows with each call.
     */
    final ArrayList<StuActivity> activitiesListNew = new ArrayList<>();

}
