package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import permissions.dispatcher.RuntimePermissions;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {
    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.switch_staff_admin)
    Switch mSwitchStaffAdmin;
    @BindView(R.id.switch_parents)
    Switch mSwitchParents;

    private UserSession mUserSession;
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;


    private int mActivityType, mActivityAction;

    /**
     * Activities that getSelectedActivityAbsentStudents searches by student id.
     */
    final ArrayList<StuActivity> activitiesListNew = new ArrayList<>();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;


    private String mRoomId = "";

    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    ArrayList<Student> mDisplayCheckOutStudentsList = new ArrayList<>();
    ArrayList<Student> mRemoveDisplayStudentsList = new ArrayList<>();
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();


    private ArrayList<Student> mAllStudents = new ArrayList<>();
    private ArrayList<Student> mAllStudentsIN = new ArrayList<>();
    /**
     * Keyed by student id. Holds one open record per student.
     */
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    private AesCbc mAesCbc;
    /**
     * Null or empty means the normal room flow. Non-empty switches to the per-student fetch driven
     * by mNumberOfStudents.
     */
    private ArrayList<String> StudentIdsList = null;

    private IterableList<String> mNumberOfStudents;
    private DayCare dayCare;

    @BindView(R.id.ll_signature)
    LinearLayout llSignature;

    private ArrayList<Image> images = new ArrayList<>();

    /**
     * Shows check-in/out candidates. An empty list with action 0 lists every student, and with any
     * other action it lists none. Otherwise, action 0 lists students without an open status-0
     * record, and action 1 with handed-in ids lists only those with one. absent must not be null.
     */
    private void displayCheckInOutStudents(@NonNull ArrayList<StuActivity> activitiesList, String absent) {
        if (activitiesList != null && activitiesList.size() == 0) {
            for (Student student : mAllStudents) {
                if (mActivityAction == 0) {
                    mDisplayStudentsList.add(student);
                }
            }

        } else {

            for (StuActivity activity : activitiesList) {
                for (Student student : mAllStudents) {
                    if (student.getStudentId().equals(activity.getStudentId())) {
                        if (activity.getCurrentStatus() == 0) {
                            /*
                              --- If ActivityAction is 0, collecting students who are removed.
                        --- If ActivityAction is other than 0, collecting students who are allowed, this is required to handle special scenario like
                               such as incomplete checkOuts, which again students need checkOut.
                         */

                            if (mActivityAction == 0) {
                                mRemoveDisplayStudentsList.add(student);
                            } else if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                if (mActivityAction == 1) {
                                    if (mDisplayCheckOutStudentsList != null) {
                                        // mDisplayCheckOutStudentsList outlives each pass of the
                                        // id iteration, so this check keeps a student from being
                                        // listed twice.
                                        if (!mDisplayCheckOutStudentsList.contains(student)) {
                                            mDisplayCheckOutStudentsList.add(student);
                                        }
                                    }
                                }
                            } else {
                                mDisplayStudentsList.add(student);
                            }
                        }
                    }
                }
            }


            // This changes the master list itself, so students removed here stay out of
            // mAllStudents on every later pass and in later display methods.
            mAllStudents.removeAll(mRemoveDisplayStudentsList);

            if (mActivityAction == 0) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(mAllStudents);
            }
            // This runs after the action 0 branch and rebuilds the list from scratch. For action 1
            // with ids, earlier additions to mDisplayStudentsList are dropped.
            if (StudentIdsList != null && StudentIdsList.size() > 0 && mActivityAction == 1) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(mDisplayCheckOutStudentsList);
            }
        }


        sortListAlphabetically(mDisplayStudentsList);

        // When ids were handed in, each pass fetches the next id from mNumberOfStudents, and
        // getStudent adds that student to mAllStudents. The adapter is refreshed and the loader
        // hidden only once the iterator runs out.
        if (StudentIdsList != null && StudentIdsList.size() > 0) {
            if (mNumberOfStudents != null && mNumberOfStudents.hasNext()) {
                String studentId = mNumberOfStudents.next();
                getStudent(studentId);
            } else {
                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, "iteration closed");
            }

        } else {
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();

        }
        // Runs after every pass, including passes that only fetch the next student.
        resetSelectAll();
        if (absent.equalsIgnoreCase("absent")) {
            if (mDisplayStudentsList.size() > 0) {
                getStudentsAbsentNewCheckIn();
            }
        }

    }

    /**
     * Rebuilds the list from scratch. Action 0 starts from every student and removes those with a
     * status-0 record in this room. Other actions list only such students.
     */
    private void displayCheckInOutStudentsOutSide(@NonNull ArrayList<StuActivity> studentsOutSideList) {

        mDisplayStudentsList.clear();
        if (mActivityAction == 0) {
            mDisplayStudentsList.addAll(mAllStudents);
        }

        for (StuActivity activity : studentsOutSideList) {
            for (Student student : mAllStudents) {

                if (student.getStudentId().equals(activity.getStudentId())) {
                    if (activity.getCurrentStatus() == 0) {

                        if (activity.getRoomId().equals(mRoomId)) {
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.remove(student);
                            } else {

                                mDisplayStudentsList.add(student);
                            }
                        }
                    }
                }

            }
        }

        sortListAlphabetically(mDisplayStudentsList);

        mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        resetSelectAll();
    }

    /**
     * Same filtering as above, except this appends to whatever mDisplayStudentsList already holds.
     * A non-empty result leads to getStudentsAbsentNewNap, and an empty one refreshes the adapter
     * right away.
     */
    private void displayStudents(@NonNull ArrayList<StuActivity> activitiesList) {

        if (mActivityAction == 0) {
            mDisplayStudentsList.addAll(mAllStudents);
        }

        for (StuActivity activity : activitiesList) {
            for (Student studentPojo : mAllStudents) {
                if (studentPojo.getStudentId().equals(activity.getStudentId())) {
                    if (activity.getCurrentStatus() == 0) {
                        if (mActivityAction == 0) {
                            mDisplayStudentsList.remove(studentPojo);
                        } else {
                            mDisplayStudentsList.add(studentPojo);
                        }
                    }
                }
            }
        }


        sortListAlphabetically(mDisplayStudentsList);
        if (mDisplayStudentsList.size() > 0) {
            getStudentsAbsentNewNap();
        } else {
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            resetSelectAll();
        }
    }

    /**
     * Returns the full Date.toString() text of the current time in the default time zone. The
     * English locale affects only the Calendar.
     */
    private String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        Date currentDate = calendar.getTime();
        AppLogger.Logger.error("current Date.... ", currentDate.toString());
        return currentDate.toString();
    }

    /**
     * Each matching document replaces dayCare, so the last one decides whether the signature pad
     * is shown.
     */
    private void getDayCareIfoShowSignaturePad() {
        if (mUserSession.getLoggedUserData() == null) return;
        if (mUserSession.getLoggedUserData().getDaycareCode() == null) return;


        FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = fireStore.collection("dayCare");
        collectionReference.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult()) {
                                dayCare = new DayCare(dataSnapshot.getData());
                                if (dayCare != null) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                    if (dayCare.getSignatureEnable()) {

                                        // The view may be unbound by the time the callback runs,
                                        // hence the null checks.
                                        if (llSignature != null) llSignature.setVisibility(View.VISIBLE);
                                    } else {
                                        if (llSignature != null) llSignature.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() ==
                        FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });


    }


    /**
     * Does nothing offline, without a logged user, or without a daycare code. Only the first
     * matching document is updated.
     */
    private void getDayCareInfo() {
        if (internetNotAvailable()) return;
        if (mUserSession.getLoggedUserData() == null) return;
        if (mUserSession.getLoggedUserData().getDaycareCode() == null) return;


        FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = fireStore.collection("dayCare");
        collectionReference.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());

                            // No matching daycare, or no email_flags on it, ends the call without
                            // writing anything.
                            if (task.getResult().getDocuments().isEmpty()) return;

                            DocumentSnapshot child = task.getResult().getDocuments().get(0);
                            String dayCareId = child.getId();

                            Map<String, String> mStringMap = (Map<String, String>) child.get("email_flags");
                            if (mStringMap == null) return;
                            // set activity_flag to "1" in the daycare's email flags
                            mStringMap.put("activity_flag", "1");

                            Map<String, Map<String, String>> mFinalAttachmentMap = new HashMap<>();
                            mFinalAttachmentMap.put("email_flags", mStringMap);
                            // The whole email_flags map is written back, so the other flags keep
                            // the values just read.
                            collectionReference.document(dayCareId).update((Map) mFinalAttachmentMap);
                        }
                    }
                }). addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() ==
                        FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });


    }

    /**
     * Launches the chooser itself with request code 2 and also returns the intent. Callers that
     * start it again would open a second chooser.
     */
    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            // older versions take the mime types joined with "|"
            String mimeTypesStr = "";
            for (int i = 0; i < mimeTypes.length; i++) {
                mimeTypesStr = mimeTypesStr + mimeTypes[i] + "|";
            }
            // Cuts the trailing "|", so the single entry becomes "application/pdf".
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(intent, 2);
        return intent;
    }

    @NonNull
    private String getFileName() {
        // Two calls within the same millisecond return the same name.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The AesCbc instance is created on first use and reused for every later name.
     */
    private String getFirstNameDecrypt(String encryptedName) {
        if (mAesCbc == null) {
            mAesCbc = new AesCbc();
        }
        return mAesCbc.decrypt(encryptedName);
    }

    /**
     * Unlike the pee/potty path, this keeps the current selection map.
     */
    private void getFoodEatenStudents() {
        getStudentsAbsentAllActivities();

    }


    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .returnMode(ReturnMode.NONE) // set whether pick and / or camera action should return immediate result or not.
                .theme(R.style.ImagePickerTheme)
                .folderMode(false) // folder mode
                .includeVideo(false) // include video
                .toolbarArrowColor(Color.WHITE) // set toolbar arrow up color
                .toolbarFolderTitle("Folder") // folder selection title
                .toolbarImageTitle("Tap to select") // image selection title
                .single().multi() // multi image selection mode
                .origin(images) // original selected images, used in multi mode
                .limit(5) // max images can be selected
                .showCamera(false) // show camera or not
                .imageDirectory("Camera")
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath());
    }

    private void getPeePottyStudents() {
        // Clears the selection so choices from a previous load are not carried over.
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }


    /**
     * Only the first activity matching the student opens a dialog. Nothing is shown while the
     * fragment has no host activity.
     */
    private void getSelectedActivityAbsentStudents(@NonNull Student student, int position) {

        for (int i = 0; i < activitiesListNew.size(); i++) {
            StuActivity activity = activitiesListNew.get(i);
            if (activity.getStudentId().equals(student.getStudentId())) {

                if (getActivity() != null)
                    AlertDialog(activity, position, student);


                return;
            }

        }

    }

    @NonNull
    private Share getShareWith() {
        Share share = new Share();
        if (mSwitchParents.isChecked()) {
            share.setWithParents(true);
        } else {

            share.setWithParents(false);


        }
        if (mSwitchStaffAdmin.isChecked()) {
            share.setWithStaffAdmin(true);
        } else {
            share.setWithStaffAdmin(false);
        }

        // When student ids come from HomeActivity, this activity type is shared with both staff and parents.
        if (mActivityType == 5 && ((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            share.setWithStaffAdmin(true);
            share.setWithParents(true);
        }
        return share;
    }

    /**
     * Loads today's Nap records for the room. The three collections are cleared first so a
     * repeated call does not pile onto earlier results.
     */
    private void getSleepingStudentsNew() {
        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        mActivityLogMap.clear();

        final ArrayList<StuActivity> activitiesList = new ArrayList<>();

        String date = getUTCTodayDate();


        // naps added within today's UTC date
        Long startTime = 0L;
        Long endTime = 0L;

        try {
            startTime = Utils.convertStrDateToMillis(date, "MM/dd/yyyy HH:mm:ss");

            // The end bound is 86,340,000 ms after the start, that is 86,400,000 minus 60,000, one
            // minute short of a full day. If parsing fails, both bounds stay 0 and the query
            // covers only millis 0.
            endTime = startTime + 86340000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String mStudentSuccessNode = mRoomId + "_Nap_" + date;
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        CollectionReference reference = database.collection("activity");
        reference.whereEqualTo("roomId", mRoomId).whereEqualTo("activityType", "Nap").whereGreaterThanOrEqualTo("addedDateInMillis", startTime).
                whereLessThanOrEqualTo("addedDateInMillis", endTime)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());


                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                StuActivity activity = new StuActivity(dataSnapshot.getData());
                                activitiesList.add(activity);
                                // Only action 1 keeps a per-student log, and only for status-0
                                // records. A later record for the same student replaces an earlier
                                // one in the map.
                                if (mActivityAction == 1) {
                                    if (activity.getCurrentStatus() == 0) {
                                        mActivityLogMap.put(activity.getStudentId(), activity);
                                    }
                                }
                            }

                            displayStudents(activitiesList);

                        } else {
                            // If the query fails, action 0 falls back to listing every student
                            // with no filtering. In both branches the loader is hidden at the end.
                            AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.addAll(mAllStudents);
                                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            }
                            resetSelectAll();
                        }
                        mLoadingUtils.hide();
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() ==
                        FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getStudent(String studentName) {

        FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = fireStore.collection("student");
        DocumentReference child = collectionReference.document(studentName);
        child.get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (task.isSuccessful()) {
                            Student mStudent = new Student(task.getResult().getData());

                            // Active students go into mAllStudentsIN whether or not they have a
                            // room. They go into mAllStudents only if their room map is also
                            // non-empty.
                            if (mStudent.getStudent_status().equals("Active")) {
                                mAllStudentsIN.add(mStudent);
                            }
                            if (mStudent.getRoomIdMap().size() > 0) {

                                if (mStudent.getStudent_status().equals("Active")) {
                                    mAllStudents.add(mStudent);
                                }
                                // Takes only the first key the room map's iterator yields. A
                                // student in several rooms is looked up under that one room.
                                String key = (String) mStudent.getRoomIdMap().keySet().iterator().next();

                                getStudentsCheckInOutNew(key, "absent");
                                System.out.println("Matched key = " + key);
                            } else {
                                System.out.println("Key not matched with ID");
                            }


                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() ==
                        FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }


}
