package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import permissions.dispatcher.RuntimePermissions;

@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {

    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();

    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;

    private String message = "";
@BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;



    private String mRoomId = "";

    /**
     * Open activity per student id, used to close check-ins and naps. Entries are changed in place
     * when an activity is closed.
     */
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    /**
     * Students currently ticked in the list, keyed by student id. Every save method works only on
     * these.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();

    private LoadingUtils mLoadingUtils;

    private String selectedTime="";
    private String selectedDate="";
    private AesCbc mAesCbc;

    DatabaseReference mStudActivityRef;
    DatabaseReference mStudTeachRef;

    private String mTeacherId = "";

    Calendar calendar = Calendar.getInstance();
    /**
     * Mirror of each closed activity, written per student and then per activity id.
     */
    DatabaseReference mActivityUpdatedRef = FirebaseDatabase.getInstance().getReference("activity_updated");

    private AlertDialogHandler mAlertDialogHandler;
    private DayCare dayCare;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Becomes true once a nap start has been accepted by Firestore.
     */
    boolean notesFlag = false;

    int mHour, mMinute;


    private void saveCheckOutTime() {
        if (internetNotAvailable()) {
            return;
        }
        // When the fragment is detached, an empty selection skips the alert and falls through. The
        // loop then writes nothing, but the spinner and reload still run.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        mLoadingUtils.show();
        DatabaseReference activityRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                // Only open activities (currentStatus 0) are closed. Students with no logged
                // activity, or one already closed, are skipped without a message, so repeating the
                // save changes nothing for them.
                if (activity.getCurrentStatus() == 0) {
                    // Each field is its own setValue call, so the record is not updated
                    // atomically. A partial failure can leave currentStatus at 1 without an end
                    // time.
                    DatabaseReference studentActivityRef = activityRef.child(activity.getActivityId());
                    studentActivityRef.child("currentStatus").setValue(1);
                    long updatedAt = System.currentTimeMillis();
                    studentActivityRef.child("updatedDateInMillis").setValue(updatedAt);
                    studentActivityRef.child("endtime").setValue(Utils.getStringCurrentUTCTime("HH:mm:ss", updatedAt));
                    studentActivityRef.child("date_updated").setValue(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", updatedAt));
                    studentActivityRef.child("endMessage").setValue(mEdtCustomMessage.getText().toString().trim());


                    //here we have to notify parent about checkout
                    String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " checked out.";
                    callActivityNotificationApi(msg, studentId, activity.getActivityId(), "CheckInOut");

                    //update local activity object
                    activity.setCurrentStatus(1);
                    activity.setUpdatedDateInMillis(updatedAt);
                    activity.setEndTime(Utils.getStringCurrentUTCTime("HH:mm:ss", updatedAt));
                    activity.setDateUpdated(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", updatedAt));
                    activity.setEndMessage(mEdtCustomMessage.getText().toString().trim());

                    mActivityUpdatedRef.child(studentId).child(activity.getActivityId()).setValue(activity);
                }
            }
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");
        getStudentsCheckInOutNew(mRoomId, "absent");
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.save_check_out_message)).show();
        }
    }

    private void saveCheckOutTimeNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        message = mEdtCustomMessage.getText().toString().trim();
        mLoadingUtils.show();
        CollectionReference activityRef = FirebaseFirestore.getInstance().collection("activity");
        FirebaseDatabase.getInstance().getReference("activity");

        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                if (activity.getCurrentStatus() == 0) {
                    DocumentReference studentActivityRef = activityRef.document(activity.getActivityId());
                    long updatedAt = System.currentTimeMillis();


                    String activityId = studentActivityRef.getId();


                    if (activityId == null && getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        return;
                    }
                    // Firestore starts the update as soon as update() is called. The task is kept
                    // so later steps can chain on it or replace it. endtime and date_updated come
                    // from the picked selectedTime and selectedDate, while updatedDateInMillis is
                    // the real clock, so the two can differ.
                    Task<Void> query = studentActivityRef
                            .update(
                                    "currentStatus", 1,
                                    "endMessage", mEdtCustomMessage.getText().toString().trim(),
                                    "updatedDateInMillis", updatedAt,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "checkOutType", "normal"
                            );



                    if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                        if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                            Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                            if (parent.getUser_id() != null && !parent.getUser_id().equalsIgnoreCase("")) {
                                //here we will check code type
                                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                                mMinute = calendar.get(Calendar.MINUTE);
                                updateHoursMinutes(mHour, mMinute);
                                if (!getCodeType().equalsIgnoreCase("")) {
                                    query = makeQueryCheckout(updatedAt, parent, studentActivityRef, query, null);
                                }
                            }
                        }
                    }


                    // A null task ends the whole save, not just this student: the remaining
                    // selected students are skipped and no success dialog is shown.
                    if (query == null) {
                        return;
                    }


                    // With a non-empty student id list, the follow-up step runs only when a parent
                    // with a non-blank user id is set and dayCare is loaded. Otherwise no
                    // signature upload or checkout record is attempted for this student. With an
                    // empty or null list, the checkout record is always added.
                    if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                        if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                            Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                            if (parent.getUser_id() != null && !parent.getUser_id().equalsIgnoreCase("")) {
                                if (dayCare != null) {
                                    if (dayCare.getSignatureEnable()) {
                                        convertSignatureToUri(updatedAt, parent, studentActivityRef, query, null);
                                    } else {
                                        addChekoutActivity(query);
                                    }
                                }
                            }
                        }
                    } else {
                        addChekoutActivity(query);
                    }



                    //here we have to notify parent about checkout
                    String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " checked out.";
                    // On the parent path, the parent notification is sent only after a signature
                    // check passes, and only when signatures are enabled. Without a parent or
                    // dayCare the student is skipped with no notification.
                    if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                        if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() == null) {
                            continue;
                        }
                        if (dayCare == null) {
                            continue;
                        }
                        if (dayCare.getSignatureEnable()) {
                            Bitmap bm = mSignaturePad.getTransparentSignatureBitmap();
                            Bitmap blank = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(), bm.getConfig());
                            // a signature equal to a blank bitmap means nothing was drawn
                            boolean isSign = bm.sameAs(blank);
                            if (isSign) {
                                mLoadingUtils.hide();
                                return;
                            } else {
                                if (mSignaturePad.getVisibility() == View.VISIBLE) {
                                    if (mSignaturePad.getSignatureBitmap() == null) {
                                        mLoadingUtils.hide();
                                        return;
                                    }
                                }
                            }
                        }
                    }
                    callActivityNotificationApi(msg, studentId, activityId, "CheckInOut");





                }
            }
        }


        // The success dialog is skipped only when a student id list is present but no parent is
        // set.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                showSuccessDialogCheckOut();
            }
        } else {
            showSuccessDialogCheckOut();
        }
    }



    private void saveNapStartTime() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // One model instance is reused for every selected student. Its per-student fields are
        // overwritten before each write. Each write serializes the object when called, so earlier
        // records keep their own student id.
        StuActivity activity = makeActivityModel("Nap", "", 0);
        Share mShare = activity.getShare();
        // At least one share target is required. A nap shared with nobody is not saved for any
        // student.
        if (!mShare.withParents && !mShare.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();

        DatabaseReference activityRef = FirebaseDatabase.getInstance().getReference("activity");

        for (String studentId : mSelectedStudentsMap.keySet()) {
            activity.setStudentId(studentId);
            // Built from getWhereFilter, not from the previous student's value, so the suffix does
            // not pile up across iterations.
            activity.setWhereFilterStudId(activity.getWhereFilter() + "_" + studentId);
            activity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);
            // push() makes the key on the client, so the id is known before anything is written.
            DatabaseReference ref = activityRef.push();
            String activityId = ref.getKey();
            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // The index entries under the student and the student_teacher pair are written before
            // the activity itself. These are separate writes, so a failure can leave an index
            // pointing at a missing record.
            mStudActivityRef.child(studentId).child(activityId).setValue(true);
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            activity.setActivityId(activityId);

            ref
                    .setValue(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

            String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Started.";
            callActivityNotificationApi(msg, studentId, activityId, "Nap");
        }
        // Writes are asynchronous: the spinner is hidden and the success alert shown before any
        // write has completed.
        mLoadingUtils.hide();

        cleanUpReloadRv();

        getSleepingStudentsNew();

        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.nap_start_save_message)).show();
        }

        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveNapStartTimeNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity activity = makeActivityModel("Nap", "", 0);
        Share mShare = activity.getShare();
        if (!mShare.withParents && !mShare.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        CollectionReference activityRef = FirebaseFirestore.getInstance().collection("activity");
        for (String studentId : mSelectedStudentsMap.keySet()) {
            // document() with no argument makes a random id on the client, so each student gets a
            // new activity document.
            DocumentReference ref = activityRef.document();
            activity.setStudentId(studentId);

            activity.setWhereFilterStudId(activity.getWhereFilter() + "_" + studentId);
            activity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);
            String activityId = ref.getId();
            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            activity.setActivityId(activityId);

            ref
                    .set(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            // Set only after the server accepts the write, not when the write is
                            // issued.
                            notesFlag = true;

                            getDayCareInfo();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            // Status code 7 is Firestore's PERMISSION_DENIED, which gets its own
                            // dialog. Any other failure shows the raw exception message.
                            if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                                return;
                            }
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    });

            String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Started.";
            callActivityNotificationApi(msg, studentId, activityId, "Nap");
        }
        // Writes are asynchronous: the spinner hidden here and the alert below do not wait for the
        // set() calls to finish.
        mLoadingUtils.hide();

        cleanUpReloadRv();

        getSleepingStudentsNew();

        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }

        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveNapStopTime() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        mLoadingUtils.show();
        DatabaseReference activityRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                // Only open nap activities (currentStatus 0) are closed. Other students are
                // skipped without a message.
                if (activity.getCurrentStatus() == 0) {
                    DatabaseReference studentActivityRef = activityRef.child(activity.getActivityId());
                    studentActivityRef.child("currentStatus").setValue(1);
                    long updatedAt = System.currentTimeMillis();
                    studentActivityRef.child("updatedDateInMillis").setValue(updatedAt);
                    studentActivityRef.child("endtime").setValue(Utils.getStringCurrentUTCTime("HH:mm:ss", updatedAt));
                    studentActivityRef.child("date_updated").setValue(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", updatedAt));

                    //here we have to notify parent about nap end
                    String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Ended.";
                    callActivityNotificationApi(msg, studentId, activity.getActivityId(), "Nap");

                    //update local activity object
                    activity.setCurrentStatus(1);
                    activity.setUpdatedDateInMillis(updatedAt);
                    activity.setEndTime(Utils.getStringCurrentUTCTime("HH:mm:ss", updatedAt));
                    activity.setDateUpdated(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", updatedAt));

                    mActivityUpdatedRef.child(studentId).child(activity.getActivityId()).setValue(activity);
                }
            }
        }
        mLoadingUtils.hide();

        cleanUpReloadRv();

        getSleepingStudentsNew();

        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.nap_stop_save_message)).show();
        }
    }

    private void saveNapStopTimeNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        mLoadingUtils.show();
        CollectionReference activityRef = FirebaseFirestore.getInstance().collection("activity");
        FirebaseDatabase.getInstance().getReference("activity");
        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                if (activity.getCurrentStatus() == 0) {
                    DocumentReference studentActivityRef = activityRef.document(activity.getActivityId());
                    long updatedAt = System.currentTimeMillis();
                    studentActivityRef
                            .update(
                                    "currentStatus", 1,
                                    "updatedDateInMillis", updatedAt,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate
                            )
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    getDayCareInfo();

                                    AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    // Status code 7 is Firestore's PERMISSION_DENIED, which gets
                                    // its own dialog. Any other failure shows the raw exception
                                    // message.
                                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                        alertDialogPermissionDeniedFragment.showAlert();
                                        return;
                                    }
                                    Utils.showAlert(getActivity(), "" + e.getMessage());
                                }
                            });

                    //here we have to notify parent about nap end
                    String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Ended.";
                    callActivityNotificationApi(msg, studentId, activity.getActivityId(), "Nap");


                    activityRef.document(studentId);
                }
            }
        }
        // The spinner and the posted alert do not wait for the update() calls above to finish.
        mLoadingUtils.hide();

        cleanUpReloadRv();

        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }


}
