package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.Unbinder;
import com.esafirm.imagepicker.model.Image;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ImagesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;
import shiva.joshi.common.utilities.FileUtilities;

@RuntimePermissions
@SuppressLint("NeedOnRequestPermissionsResult")
public class SelectChildrenForActivityFragment extends Fragment {

    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();

    private static final int CAMERA_REQUEST = 1888;

    public Room                                        mRoom;
    Unbinder unbinder;
    public String codeType = "";
    @BindView(R.id.rv_images_list)
    RecyclerView rv_images_list;
    @BindView(R.id.img_preview)
    ImageView imgPreview;
    @BindView(R.id.img_browse)
    ImageView mImgBrowse;
    @BindView(R.id.ll_custom_message)
    LinearLayout llCustomMessage;
    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;
    @BindView(R.id.ll_wrapper_pee_potty)
    LinearLayout mLlWrapperPeePotty;
    @BindView(R.id.spinner_pee_potty)
    Spinner mSpinPeePotty;
    @BindView(R.id.switch_staff_admin)
    Switch mSwitchStaffAdmin;
    @BindView(R.id.switch_parents)
    Switch mSwitchParents;
    @BindView(R.id.btn_clear)
    Button btnClear;

    @BindView(R.id.ll_signature)
    LinearLayout llSignature;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;
    @BindView(R.id.layout_sign_box_container)
    LinearLayout layoutSignBoxContainer;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ll_upload)
    LinearLayout ll_upload;
    private RelativeLayout relLeft;

    private RelativeLayout relRight;
    @BindView(R.id.txt_message_heading)
    TextView mTvMessageHeading;
    @BindView(R.id.ll_share_with)
    LinearLayout mLlShareWith;
    private RecyclerView rvCategoryList;
    private ImageLoader mImageLoader;
    private OnFragmentInteraction mOnFragmentInteraction;
    private ToggleButton mToggleButton;
    private Bitmap mThumbnailBitmap;
    private UserServices mUserServices;
    int mHour;
    int mMinute;

    private IterableList<String> mNumberOfStudents;
    private IterableList<Student> mSongKickIterableListStud;
    IterableList<ImageModel> iterableListImages;

    private AlertDialogHandler        mAlertDialogHandler;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private String                     message  = "";
    private int                        mFileType;
    private int                        mActivityType;
    private DayCare                    dayCare;
    private ArrayList<StuActivity>     activitiesList;
    final ArrayList<StuActivity> activitiesListNew = new ArrayList<>();
    BottomSheetDialog dialog = null;
    private String mRoomId = "";
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    ArrayList<Student> mDisplayCheckOutStudentsList = new ArrayList<>();
    ArrayList<Student> mRemoveDisplayStudentsList = new ArrayList<>();
    private HashMap<String, Student> mSelectedStudentsMap            = new HashMap<>();
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    private ArrayList<Student>  mAllStudents           = new ArrayList<>();
    private ArrayList<Student>  mAllStudentsIN         = new ArrayList<>();
    private Map<String, StuActivity> mActivityLogMap         = new HashMap<>();
    private String              mTeacherId             = "";
    private String mSelectedItemPeePotty = "";
    private Uri mFilePath;
    private Bus                 mBus;

    private ArrayList<Image> images = new ArrayList<>();
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    private ArrayList<String> mFileExtension = new ArrayList<>();
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();

    private UserSession                        mUserSession;
    private AesCbc                             mAesCbc;
    private int                                mActivityAction;
    Calendar      calendar = Calendar.getInstance();
    // Initialise    DatabaseReferences to null.
    DatabaseReference mStudTeachRef = null;
    DatabaseReference mStudActivityRef = null;

    /**
     * Both references point at "activity_updated", one in the Realtime Database and one in
     * Firestore. They are resolved once, when the fragment instance is created.
     */
    DatabaseReference mActivityUpdatedRef                 = FirebaseDatabase.getInstance().getReference("activity_updated");
    CollectionReference mActivityUpdatedRefNew                 = FirebaseFirestore.getInstance().collection("activity_updated");
    private String                                      selectedTime = "";
    private String                                      selectedDate = "";
    private ArrayList<String> StudentIdsList = null;
    private long mLastClickTime = 0L;
    private LoadingUtils                               mLoadingUtils;
    boolean notesFlag = false;


    /**
     * "Yes" runs the delete with an empty response string. The dialog is passed along and
     * dismissed only after the Firestore document is removed.
     */
    private void AlertDialog(final StuActivity stuActivity, final int position, final Student student) {

        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(getString(R.string.do_you_want_to_make_this_student_prsent))
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteActivity(stuActivity, "", position, dialog, student);
                        }
                    })
                    .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                        }
                    })
                    .show();
        }
    }

    private void AlertDialogCheckIN(String alertMessage) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(alertMessage)
                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    private File mSignImage = null;


    /**
     * Saves the check-in activity to the given document.
     * @param docReference  - Student Document Reference.
     * @param stuActivity   - StuActivity object.
     * @param dialogSign    - Check-in signature, may be null.
     */
    private void addChckInActivity(DocumentReference docReference, StuActivity stuActivity, String dialogSign) {

        // A null activity is ignored and nothing is written.
        if(stuActivity == null) {
            return;
        }

        // A null signature leaves the activity's existing check-in signature untouched.
        if(dialogSign != null){
            stuActivity.setCheckIn_signature(dialogSign);
        }

        // set() writes the whole object, replacing any document already stored at this reference.
        docReference.set(stuActivity)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // The flag is set before getDayCareInfo() runs so the reload sees it.
                        notesFlag = true;
                        getDayCareInfo();
                        AppLogger.Logger.error("jbkbjk","jhhv");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                        // Failures reaching this listener are cast to FirebaseFirestoreException.
                        // Code value 7 is Firestore's PERMISSION_DENIED, which opens the
                        // permission-denied dialog instead of showing the raw message.
                        if(firestoreException.getCode().value() == 7){
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        // Prefixing with an empty string turns a null message into the text "null"
                        // instead of passing null to the alert.
                        Utils.showAlert(getActivity(), "" + exception.getMessage());
                    }
                });
    }




    /**
     * Reloads the day care info once the check-out task has succeeded.
     * @param task          - Check-out update task.
     */
    private void addChekoutActivity(Task<Void> task) {

        // The caller builds the check-out task. Listeners added to an already finished Task still
        // fire, so this method only attaches the reload and error handling.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        notesFlag = true;
                        getDayCareInfo();

                        AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");


                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        // Same handling as check-in: PERMISSION_DENIED (code 7) shows the
                        // permission dialog, and any other failure shows its message.
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                        if(firestoreException.getCode().value() == 7){
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }
                        Utils.showAlert(getActivity(), "" + exception.getMessage());
                    }
                });
    }

    /**
     * First step of the delete chain. The activity is copied under
     * activity_deleted/<studentId>/<activityId> before any removal, so the record exists elsewhere
     * before the live copies go. The next step runs only from the success listener.
     */
    private void addDeletedActivityIdInAnotherTable(final StuActivity stuActivity, final String url, final int position, final DialogInterface dialog, final Student student) {
        mLoadingUtils.show();
        FirebaseDatabase.getInstance().getReference("activity_deleted")
                .child(stuActivity.getStudentId())
                .child(stuActivity.getActivityId())
                .setValue(stuActivity)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteFromStudActivityRef(stuActivity, url, position, dialog, student);
                    }
                });
    }

    /*
     * Sends a push notification about the activity through the HomeActivity.
     */
    private void callActivityNotificationApi(String message, String studentId, String activityId, String title) {

        // Builds the notification request from the current teacher id and the logged-in user's
        // token and daycare code. The logged user data must be present when this runs.
        ActivityNotification request = new ActivityNotification();
        request.setMessage(message);
        request.setTitle(title);
        request.setActivityId(activityId);
        request.setStudentId(studentId);
        request.setTeacherId(mTeacherId);
        request.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        request.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());

        // Nothing is sent while the fragment is detached. The cast requires the host activity to
        // be a HomeActivity.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, request);
        }
    }

    /**
     * With checkFileRequired false, an activity can be sent without any image or video. With it
     * true, at least one picked file is required.
     */
    private void checkAndUpload(boolean checkFileRequired) {
        // Check if we have students selected before enabling the upload.
        if (mSelectedStudentsMap.isEmpty()) {
            if (getActivity() != null) {
                showAlert(getString(R.string.no_students_selected_txt));
                return;
            }
        }
        if (checkFileRequired) {
            if (mImageVideoModelArrayList.size() <= 0) {
                AppLogger.Logger.error(TAG, "ERROR: uploadImage mFilePath is NULL.");
                if (getActivity() != null) {
                    showAlert(getString(R.string.selected_file_not_found));
                    return;
                }
            }
        }
        // A new IterableList is built on every call, so iteration starts again from the current
        // file list before the room update begins.
        iterableListImages = new IterableList<>(mImageVideoModelArrayList);
        updateRoomToAddTeacherIterable();
    }

    /*
     * Reset the selection to the default look.
     */
    private void cleanUpReloadRv() {
        // Flags are cleared before the list is emptied. The same Student objects are also held in
        // mAllStudents, and a stale selected flag would reappear when the list is refilled from
        // it.
        for (Student currStud : mDisplayStudentsList) {
            currStud.setSelected(false);
        }
        mSwitchStaffAdmin.setChecked(false);
        mSwitchParents.setChecked(false);
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        mToggleButton.setChecked(false);
        setSelectAllLook();
    }

    /**
     * When isValid() is false, nothing is uploaded and no message is shown. Otherwise the
     * signature is written to a temporary PNG named "Sign" plus the current milliseconds, and its
     * file Uri is handed to upload().
     */
    private void convertSignatureToUri(final long currentDateTime, final Parent parent, final DocumentReference studDocRef, final Task<Void> studTeachTask, final StuActivity stuActivity) {
        Log.e("STUDENTID",String.valueOf(isValid()));

        if (getActivity() == null) {
            return;
        }
        if (isValid()) {
            Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
            // An empty bitmap of the same size means nothing was signed.
            if (bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()))){
                // The loader is hidden before returning so the signature prompt is not left behind
                // an indicator.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "Please Sign Above.");
                return;
            }
            File stickerImage = FileUtilities.createTempImageFile(
                    "Sign" + System.currentTimeMillis() + ".png", getActivity());
            FileUtilities.persistImage(
                    bitmap,
                    stickerImage,
                    Bitmap.CompressFormat.PNG);

            // The file is kept in a field so it stays reachable after upload() is called.
            mSignImage = stickerImage;
            AppLogger.Logger.error("file_signature",mSignImage.getAbsolutePath());
            upload( currentDateTime,  parent,  studDocRef,  studTeachTask,  Uri.fromFile(stickerImage),stuActivity);

        }
    }

    /**
     * Deletion needs an attached activity and a network connection. Without a connection, only the
     * no-internet alert is shown.
     */
    private void deleteActivity(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        if (getActivity() == null) {
            AppLogger.Logger.error(TAG, "deleteActivity method: getActivity() is NULL.");
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                return;
            }
        }
        deleteFromMainTable(stuActivity, jsonResponseString, position, dialog, student);

    }

    /**
     * Removes the Firestore activity document. On failure both listeners fire: the complete
     * listener logs and returns, and the failure listener shows the alert. The row is updated only
     * on success and only while the fragment is attached.
     */
    private void deleteFromMainTable(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        FirebaseFirestore.getInstance().collection("activity")
                .document(stuActivity.getActivityId())
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (!task.isSuccessful()) {

                            if (task.getException() != null) {
                                AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                            }
                            return;
                        }
                        if (getActivity() != null) {
                            student.setShowA(false);
                            student.setSelected(false);
                            // position must still be a valid index into mDisplayStudentsList. The
                            // row's absence marker and selection are cleared before the adapter
                            // refreshes.
                            mDisplayStudentsList.set(position, student);
                            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {

                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                        // Permission failures get the dedicated dialog; anything else shows the
                        // exception message.
                        if(firestoreException.getCode().value() == 7){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else{
                            Utils.showAlert(getActivity(), "" + exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Second step of the delete chain. It removes studActivityRef/<studentId>/<activityId>, and
     * only a successful removal moves on to the teacher-specific copy. On error the loader is
     * hidden and the chain stops, so the activity_deleted copy stays written.
     */
    private void deleteFromStudActivityRef(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        FirebaseDatabase mStudActivityRef = FirebaseDatabase.getInstance();
        final DatabaseReference dbRef = mStudActivityRef.getReference("studActivityRef")
                .child(stuActivity.getStudentId())
                .child(stuActivity.getActivityId());

        dbRef.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                if (error == null) {
                    deleteFromStudTeachActivityRef(stuActivity, jsonResponseString, position, dialog, student);
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + error.getDetails());
                }
            }
        });
    }

    private void deleteFromStudTeachActivityRef(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        FirebaseDatabase mStudActivityRef = FirebaseDatabase.getInstance();
        // The teacher copy is keyed by student and teacher joined with an underscore. For example,
        // student "s1" and teacher "t9" give the node "s1_t9".
        final DatabaseReference dbRef = mStudActivityRef.getReference("studTeachActivityRef")
                .child(stuActivity.getStudentId() + "_" + mTeacherId)
                .child(stuActivity.getActivityId());

        dbRef.removeValue(new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref) {
                if (error == null) {
                    deleteFromMainTable(stuActivity, jsonResponseString, position, dialog, student);
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + error.getDetails());
                }
            }
        });
    }

    /*
     * Marks the displayed students that have an entry in the given activity list.
     */
    private void displayAbsentStudents(@NonNull ArrayList<StuActivity> logEntriesTmp) {


        // The display list is rebuilt from scratch. It is refilled only when mActivityAction is
        // 10, and every marker is reset first. For any other action the list stays empty and the
        // loops below do nothing.
        mDisplayStudentsList.clear();
        if (mActivityAction == 10) {
            // These are the same Student objects held in mAllStudents, so flag changes here also
            // show through that list.
            mDisplayStudentsList.addAll(mAllStudents);

            for (Student currStud : mDisplayStudentsList) {
                currStud.setShowA(false);
            }
        }


        for (int i = 0; i < mDisplayStudentsList.size(); i++) {
            Student student = mDisplayStudentsList.get(i);
            for (int j = 0; j < logEntriesTmp.size(); j++) {
                StuActivity stuActivity = logEntriesTmp.get(j);
                // A student is marked when any entry shares its student id. Several entries for
                // one student just set the same flag again.
                if (student.getStudentId().equals(stuActivity.getStudentId())) {
                    student.setShowA(true);
                    mDisplayStudentsList.set(i, student);
                }
            }
        }


            // The list is sorted before the adapter refresh so row positions match the sorted
            // order.
            sortListAlphabetically(mDisplayStudentsList);
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            resetSelectAll();

    }

}
