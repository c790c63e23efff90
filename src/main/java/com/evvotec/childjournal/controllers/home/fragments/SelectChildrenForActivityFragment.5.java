package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import permissions.dispatcher.RuntimePermissions;

/**
 * PermissionsDispatcher's lint check about onRequestPermissionsResult delegation is suppressed for
 * this class.
 */
@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {

    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;

    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;


    private AesCbc mAesCbc;
    private AlertDialogHandler mAlertDialogHandler;
    private LoadingUtils mLoadingUtils;
    private Uri mFilePath;
    private String mRoomId = "";
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private DayCare dayCare;
    private ToggleButton mToggleButton;
    DatabaseReference mStudActivityRef, mStudTeachRef;
    private String mTeacherId = "";
    int mHour;
    int mMinute;
    Calendar calendar = Calendar.getInstance();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    private ArrayList<String> StudentIdsList = null;
    boolean notesFlag = false;


    private void postActivityCompleted() {
        // Notifies subscribers on the application bus that an activity finished.
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    // reset select all UI if user make new selection
    private void resetSelectAll() {
        // The toggle stays checked only when every displayed child is selected. An empty list
        // hides it but keeps its layout space.
        if (mDisplayStudentsList.size() > 0) {
            mToggleButton.setVisibility(View.VISIBLE);
            mToggleButton.setChecked(true);
            for (Student student : mDisplayStudentsList) {
                if (!student.isSelected()) {
                    mToggleButton.setChecked(false);
                    break;
                }
            }
            setSelectAllLook();
        } else {
            mToggleButton.setVisibility(View.INVISIBLE);
            setSelectAllLook();
        }
    }

    /**
     * The network check applies only when a file is attached. With alert set, an empty download
     * list stops the save with a failure message.
     */
    private void save(ArrayList<String> selectedStudentIdsList, ArrayList<DownloadedImageModel> mDownloadedImageList, String mUserId, boolean alert) {
        if (mFilePath != null && internetNotAvailable()) {
            return;
        }
        if (alert && mDownloadedImageList.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.upload_file_failed));
            return;
        }
        saveNotesFile(selectedStudentIdsList, mDownloadedImageList, mUserId);
    }

    // Save a activity model in the activity and studActivity table
    private void saveCheckInTime() {

        if (internetNotAvailable()) return;
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        // One model instance is reused for every selected child. Per-child fields are overwritten
        // on each pass.
        StuActivity stuActivity = makeActivityModel("CheckInOut", mEdtCustomMessage.getText().toString().trim(), 0);

        Share share = stuActivity.getShare();
        // A post must be shared with parents or with staff/admin. The return happens only while
        // the fragment is attached.
        if ((!share.withParents) && (!share.withStaffAdmin)) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
        }
        mLoadingUtils.show();
        DatabaseReference dbRef = FirebaseDatabase.getInstance()
                .getReference("activity");
        for (String studId : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(studId);
            // getWhereFilter is never changed in the loop, so each child gets its own suffix
            // instead of an accumulating one. For example, "w" and "s1" give "w_s1".
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studId);
            stuActivity.setWhereStudentIdTeacherId(studId + "_" + mTeacherId);

            // The pushed key serves as the shared activity id. It keys the studActivity entry
            // under the child, the studTeach entry under "child_teacher", and the activity record
            // itself.
            DatabaseReference ref = dbRef.push();
            String actvId = ref.getKey();
            if (actvId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Both index entries are written before the activity record, all without waiting for
            // completion.
            mStudActivityRef.child(studId).child(actvId).setValue(true);
            mStudTeachRef.child(studId + "_" + mTeacherId).child(actvId).setValue(true);
            stuActivity.setActivityId(actvId);
            ref.setValue(stuActivity);


            // Names are stored encrypted and decrypted only to build the notification text, for
            // example "Ann Lee checked in."
            Student student = mSelectedStudentsMap.get(studId);
            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " checked in.";
            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");

        }
        // The loader is hidden as soon as the writes are issued, not when they finish.
        mLoadingUtils.hide();
        cleanUpReloadRv();

        mEdtCustomMessage.setText("");

        getStudentsCheckInOutNew(mRoomId,"absent");

        if (getActivity() != null)
            new Alert(getActivity(), getString(R.string.save_check_in_message)).show();
        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }


    private void saveAbsentTime() {
        if (internetNotAvailable()) return;
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity activity = makeActivityModel("Absent", mEdtCustomMessage.getText().toString().trim(), 0);

        Share share = activity.getShare();
        if ((!share.withParents) && (!share.withStaffAdmin)) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
        }

        mLoadingUtils.show();
        DatabaseReference mActivityRef = FirebaseDatabase.getInstance()
                .getReference("activity");
        for (String studId : mSelectedStudentsMap.keySet()) {

            activity.setStudentId(studId);
            activity.setWhereFilterStudId(activity.getWhereFilter() + "_" + studId);
            activity.setWhereStudentIdTeacherId(studId + "_" + mTeacherId);


            DatabaseReference ref = mActivityRef.push();
            String actvId = ref.getKey();
            if (actvId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            mStudActivityRef.child(studId).child(actvId).setValue(true);
            mStudTeachRef.child(studId + "_" + mTeacherId).child(actvId).setValue(true);

            activity.setActivityId(actvId);
            ref.setValue(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    });
            Student student = mSelectedStudentsMap.get(studId);
            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " is Absent.";
            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");
        }
        mLoadingUtils.hide();
        mEdtCustomMessage.setText("");
        if (getActivity() != null)
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveAbsentTimeNew() {


        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // The emptiness check uses the untrimmed text, so a whitespace-only reason passes but is
        // stored as an empty string.
        if (mEdtCustomMessage.getText().toString().isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.empty_reason_text)).show();
            return;
        }

        StuActivity activity = makeActivityModel("Absent", mEdtCustomMessage.getText().toString().trim(), 0);

        Share share = activity.getShare();
        if ((!share.withParents) && (!share.withStaffAdmin)) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
        }

        mLoadingUtils.show();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("activity");

        FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        CollectionReference collRef =fstore.collection("activity");

        for (String studId : mSelectedStudentsMap.keySet()) {
            // Firestore assigns the document id on the client. The same id is reused in the
            // Realtime Database index entries.
            DocumentReference ref = collRef.document();

            activity.setStudentId(studId);
            activity.setWhereFilterStudId(activity.getWhereFilter() + "_" + studId);
            activity.setWhereStudentIdTeacherId(studId + "_" + mTeacherId);

            String actvId = ref.getId();
            if (actvId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            mStudActivityRef.child(studId).child(actvId).setValue(true);
            mStudTeachRef.child(studId + "_" + mTeacherId).child(actvId).setValue(true);

            activity.setActivityId(actvId);

            ref.set(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // mark the absent students in the displayed list
                            for (int i = 0; i < mDisplayStudentsList.size(); ++i) {
                                Student update_stu = mDisplayStudentsList.get(i);
                                if (update_stu.getStudentId().equalsIgnoreCase(studId)) {
                                    update_stu.setShowA(true);
                                    mDisplayStudentsList.set(i, update_stu);
                                }
                            }

                            getDayCareInfo();

                            // Set only on a successful write, never on failure.
                            notesFlag=true;
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    FirebaseFirestoreException errorCode = (FirebaseFirestoreException) e;

                    // 7 is PERMISSION_DENIED
                    if (errorCode.getCode().value()==7){
                        alertDialogPermissionDeniedFragment.showAlert();
                    }
                    else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });


            Student student = mSelectedStudentsMap.get(studId);
            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " is Absent.";
            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");
        }
        // The loader and the posted alert follow right after the writes are issued. Write failures
        // surface separately through the failure listener.
        mLoadingUtils.hide();

        mEdtCustomMessage.setText("");
        if (getActivity() != null)
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveCheckInTimeNew() {

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                if (parent.getUser_id() != null && ! parent.getUser_id().equalsIgnoreCase("")) {
                    // calendar is the field set when the fragment was created and nothing here
                    // refreshes it. These are therefore that moment's hour and minute.
                    mHour = calendar.get(Calendar.HOUR_OF_DAY);
                    mMinute = calendar.get(Calendar.MINUTE);
                    updateHoursMinutes(mHour,mMinute);
                }
            }
        }


        mLoadingUtils.show();
        FirebaseDatabase database = FirebaseDatabase.getInstance();
        database.getReference("activity");

        FirebaseFirestore fstore = FirebaseFirestore.getInstance();
        CollectionReference collRef =fstore.collection("activity");

        for (String studId : mSelectedStudentsMap.keySet()) {

            // Unlike the other save methods, a fresh model is built for each child. If the share
            // check fails, the method returns after earlier children have already been written.
            StuActivity stuActivity = makeActivityModel("CheckInOut", mEdtCustomMessage.getText().toString().trim(), 0);
            Share share = stuActivity.getShare();
            if ((!share.withParents) && (!share.withStaffAdmin)) {
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                    return;
                }
            }

            Student student = mSelectedStudentsMap.get(studId);
            DocumentReference ref = collRef.document();
            // This branch is gated by the StudentIdsList field, not by HomeActivity's list. Only
            // here are the room-based where filters rebuilt.
            if (StudentIdsList != null && StudentIdsList.size() > 0) {
                String[] newString;
                String wherefilter;
                String wherefilterTI;
                // Takes whatever key the map's iterator yields first, so a child in several rooms
                // gets one of them. An empty map throws NoSuchElementException here.
                String roomID = student.getRoomIdMap().keySet().iterator().next();
                // The timestamp is split on the space to keep only the MM/dd/yyyy part. For room
                // "r1" and teacher "t1" the filters become "r1_CheckInOut_<MM/dd/yyyy>" and
                // "r1_CheckInOut_<MM/dd/yyyy>_t1".
                String dat = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", Utils.getUTCMillis());
                newString = dat.split(" ");
                dat = newString[0];
                wherefilter = roomID + "_CheckInOut_" + dat;
                wherefilterTI = roomID + "_CheckInOut_" + dat + "_" + mTeacherId;
                stuActivity.setWhereFilter(wherefilter);
                stuActivity.setWhereFilterTeacherId(wherefilterTI);
                if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0 ) {
                    // The room id is set on the model only for the "parent" and "emergency" code
                    // types.
                    if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null && !getCodeType().equalsIgnoreCase("")) {
                        if (getCodeType().equalsIgnoreCase("parent")) {
                            stuActivity.setRoomId(roomID);
                        }
                        if (getCodeType().equalsIgnoreCase("emergency")) {
                            stuActivity.setRoomId(roomID);
                        }
                    }
                }

            }

            stuActivity.setStudentId(studId);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studId);
            stuActivity.setWhereStudentIdTeacherId(studId + "_" + mTeacherId);

            String actvId = ref.getId();

            if (actvId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            mStudActivityRef.child(studId).child(actvId).setValue(true);
            mStudTeachRef.child(studId + "_" + mTeacherId).child(actvId).setValue(true);
            stuActivity.setActivityId(actvId);
            // Defaults to "normal"; it is overwritten below only for the "parent" or "emergency"
            // code types.
            stuActivity.setCheckInType("normal");

            if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                    Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                    if (parent.getUser_id() != null && !parent.getUser_id().equalsIgnoreCase("")) {
                        stuActivity.setParentId_checkIn(parent.getUser_id());
                    }
                    if (!getCodeType().equalsIgnoreCase("")) {
                        if (getCodeType().equalsIgnoreCase("parent")) {
                            stuActivity.setCheckInType("parent");
                        }
                        // The emergency pickup name and phone are copied only when non-empty.
                        if (getCodeType().equalsIgnoreCase("emergency")) {
                            stuActivity.setCheckInType("emergency");
                            if (parent.getEmergencyPickPersonName() != null && ! parent.getEmergencyPickPersonName().equalsIgnoreCase("")){
                                stuActivity.setEmergencyPickPersonName_checkIn(parent.getEmergencyPickPersonName());
                            }
                            if (parent.getEmergencyPickPersonPhone() != null && ! parent.getEmergencyPickPersonPhone().equalsIgnoreCase("")){
                                stuActivity.setEmergencyPickPersonPhone_checkIn(parent.getEmergencyPickPersonPhone());
                            }
                        }
                    }
                }
            }

            // When HomeActivity holds student ids, the activity is written only if the parent has
            // a non-empty user id and dayCare is loaded. With signatures enabled it goes through
            // convertSignatureToUri; otherwise it is added directly. Without such ids it is always
            // added directly.
            if (((HomeActivity) getActivity()).getmStudentIdsList() != null
                    && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0 ) {
                if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                    Parent parentsModel = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                    if (parentsModel.getUser_id() != null && ! parentsModel.getUser_id().equalsIgnoreCase("")) {

                        if (dayCare != null) {

                            if (dayCare.getSignatureEnable()) {
                                convertSignatureToUri(0, parentsModel, ref,null,stuActivity);
                            } else {
                                addChckInActivity(ref,stuActivity,null);
                            }

                        }
                    }
                }
            }
            else {
                addChckInActivity(ref,stuActivity,null);
            }


            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " checked in.";

            if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                    if (dayCare != null) {
                        if (dayCare.getSignatureEnable()) {

                            Bitmap mSignature = mSignaturePad.getTransparentSignatureBitmap();

                            // checking signature required
                            Bitmap bitmap = Bitmap.createBitmap(mSignature.getWidth(),
                                    mSignature.getHeight(), mSignature.getConfig());
                            // A blank transparent bitmap of the same size and config stands for
                            // "nothing drawn". If the pad matches it, the method returns with no
                            // notification and no success dialog. The activity for this child has
                            // already gone to convertSignatureToUri or addChckInActivity above,
                            // and the rest of the selected children are not processed.
                            if (mSignature.sameAs(bitmap)) {
                                mLoadingUtils.hide();
                                return;
                            }
                            else {
                                if (mSignaturePad.getVisibility()==View.VISIBLE && mSignaturePad.getSignatureBitmap()==null) {
                                    mLoadingUtils.hide();
                                    return;
                                }
                            }
                        }
                    } else {
                        // With a HomeActivity student id list present but no dayCare, this child
                        // gets no notification. The loop moves on to the next one.
                        continue;
                    }
                } else {
                    // With a HomeActivity student id list present but no parent, nothing was
                    // written for this child above either. The notification is skipped too.
                    continue;
                }
            }

            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");

        }
        // The success dialog is skipped only when HomeActivity holds student ids but no parent is
        // set.
        if ((((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) ) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                showSuccessDialogCheckIn();
            }
        } else {
            showSuccessDialogCheckIn();
        }
    }

}
