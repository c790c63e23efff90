/*
 * Lets staff pick children and record one daily activity for them, using Firestore, the Realtime
 * Database and Firebase Storage. onViewCreated reads the activity type, action and room from the
 * arguments and builds the list adapter. It then runs a loader that queries today's activity
 * records and fills mDisplayStudentsList from mAllStudents, hiding or flagging children by their
 * check-in, nap or absent state. Row taps and the select-all toggle keep each Student's selected
 * flag and mSelectedStudentsMap in step. On submit, nap, check-in/out, absent and notes records
 * are written here, one per selected child followed by a push notification; other types pass the
 * selected map on to another fragment. Note attachments are uploaded one at a time before the note
 * is saved, and check-ins from student ids supplied by HomeActivity can need a signature image
 * uploaded to Storage first.
 */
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
import com.google.android.gms.tasks.Tasks;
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
import com.evvotec.childjournal.app.utilities.Constants;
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
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.model.activities.Share;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.Query;
import java.util.Iterator;
import java.util.List;
import android.os.Bundle;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import android.text.TextUtils;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.widget.TimePicker;
import com.google.android.gms.tasks.Continuation;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import java.util.Collections;
import java.util.Comparator;
import org.apache.commons.lang3.text.WordUtils;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import butterknife.ButterKnife;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.squareup.otto.Subscribe;
import java.io.IOException;
import android.Manifest;
import android.widget.Toast;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

/**
 * PermissionsDispatcher generates SelectChildrenForActivityFragmentPermissionsDispatcher from this
 * annotation. Its showPickerDialogWithPermissionCheck and onRequestPermissionsResult are called
 * below so that showPickerDialog only runs once storage and camera permissions are granted.
 */
@RuntimePermissions
@SuppressLint("NeedOnRequestPermissionsResult")
public class SelectChildrenForActivityFragment extends Fragment {

    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();

    /**
     * Request code for the camera capture started from the bottom sheet. onActivityResult tests it
     * before asking ImagePicker whether the result is its own. Codes 1, 2 and 3 are used for video
     * capture, video pick and document pick.
     */
    private static final int CAMERA_REQUEST = 1888;

    public Room                                        mRoom;
    Unbinder unbinder;
    /**
     * Mode copied from HomeActivity in onViewCreated. "parent" or "emergency" choose which
     * check-in type and check-out fields are written. An empty value keeps the normal check-in and
     * check-out paths.
     */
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
    /**
     * Click areas of the shared action bar, looked up in actionbarImplement. initActionBar sets
     * their listeners only after calling that method, so both are null until it has run.
     */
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
    /**
     * Last chosen hour (0 to 23) and minute. They are the starting values of the time picker and
     * are refreshed by updateHoursMinutes whenever a time is chosen or set from the clock.
     */
    int mHour;
    int mMinute;

    /**
     * Cursor over the student ids supplied by HomeActivity. getStudent and nextStudentOrFinish
     * advance it one fetch at a time, so the student reads and their check-in queries run one
     * after another rather than all at once.
     */
    private IterableList<String> mNumberOfStudents;
    /**
     * Cursor of students walked by getStudentsCheckInOutNewRecursion. While it has items, each
     * student in mRoomId is added to mAllStudents and the room query runs again for it.
     */
    private IterableList<Student> mSongKickIterableListStud;
    /**
     * Cursor over the attachments picked for a note. checkAndUpload creates it, and
     * updateRoomToAddTeacherIterable takes the next item after each upload has completed, so the
     * files upload strictly in list order.
     */
    IterableList<ImageModel> iterableListImages;

    private AlertDialogHandler        mAlertDialogHandler;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Check-out end message captured at the start of saveCheckOutTimeNew; makeQueryCheckout writes
     * it as endMessage for parent and emergency pickups.
     */
    private String                     message  = "";
    /**
     * Kind of the attachments in mImageVideoModelArrayList. Camera and picker results set
     * Constants.FILE_TYPE_IMAGE and document picks set 2. The value is stored on the saved note
     * and decides which parallel list the attachment row's remove handler shrinks.
     */
    private int                        mFileType;
    /**
     * Activity type and sub-action come from the arguments in onViewCreated and choose the loader,
     * the submit label and the save path.
     */
    private int                        mActivityType;
    /**
     * Day care record loaded by getDayCareIfoShowSignaturePad. In the per-student flows from
     * HomeActivity, check-in and check-out only write a record, signed or not, once this has been
     * loaded.
     */
    private DayCare                    dayCare;
    private ArrayList<StuActivity>     activitiesList;
    /**
     * Today's absent records for the room, refilled by getStudentsAbsentNew.
     * getSelectedActivityAbsentStudents looks up a tapped child's record here so that the absence
     * can be removed.
     */
    final ArrayList<StuActivity> activitiesListNew = new ArrayList<>();
    BottomSheetDialog dialog = null;
    private String mRoomId = "";
    /**
     * Backing list of the children adapter, which receives this very instance in setAdapter.
     * Loaders therefore clear and refill it in place; assigning a new list would leave the adapter
     * showing the old one.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    /**
     * Filled in displayCheckInOutStudents during check-out for ids supplied by HomeActivity:
     * children that still have an open (currentStatus 0) check-in record. The contains check keeps
     * each child in it once.
     */
    ArrayList<Student> mDisplayCheckOutStudentsList = new ArrayList<>();
    /**
     * Children found already checked in (an open record) during a check-in load. They are removed
     * from mAllStudents so they are not offered for check-in again.
     */
    ArrayList<Student> mRemoveDisplayStudentsList = new ArrayList<>();
    /**
     * Selected children keyed by student id. Every save loop walks its keys, so each child gets
     * exactly one record however often its row was tapped, and HashMap order decides the order of
     * the writes.
     */
    private HashMap<String, Student> mSelectedStudentsMap            = new HashMap<>();
    SelectedChildrenForActivitiesAdapter mSelectedChildrenForActivitiesAdapter;
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    /**
     * Active children the loaders filter into mDisplayStudentsList. setStudents replaces it; in
     * the flow with ids from HomeActivity, getStudent appends each fetched child. Some loaders
     * remove entries from it directly.
     */
    private ArrayList<Student>  mAllStudents           = new ArrayList<>();
    /**
     * Active children fetched by getStudent, whether or not their room map is empty.
     */
    private ArrayList<Student>  mAllStudentsIN         = new ArrayList<>();
    /**
     * Activity record per student id from the last load. Check-out and nap stop look up the
     * child's open record here to close it. When a child has several records today, the one read
     * last replaces the earlier ones.
     */
    private Map<String, StuActivity> mActivityLogMap         = new HashMap<>();
    /**
     * Logged user's id, set in onViewCreated. It is appended to whereFilterTeacherId and forms the
     * studentId_teacherId keys of studTeachActivityRef.
     */
    private String              mTeacherId             = "";
    private String mSelectedItemPeePotty = "";
    /**
     * Uri of a picked or captured video (request codes 2 and 1). It is reset to null when no
     * thumbnail can be made, and save checks connectivity only while it is set.
     */
    private Uri mFilePath;
    private Bus                 mBus;

    /**
     * Images taken with the camera or chosen with the picker. They are handed back to the picker
     * as its starting selection and stay index-aligned with the image entries of
     * mImageVideoModelArrayList, which the remove handler relies on.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Attachments shown in the horizontal list and uploaded for a note. The bottom sheet refuses
     * new images once it holds exactly 5.
     */
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    /**
     * Display names of picked documents, at the same indexes as their entries in
     * mImageVideoModelArrayList. saveNotesFile stores them as fileExtension when the file type is
     * 2.
     */
    private ArrayList<String> mFileExtension = new ArrayList<>();
    /**
     * Download URLs and file names collected by upload(Uri) during the attachment chain.
     * saveNotesFile copies the URLs into every child's note.
     */
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();

    private UserSession                        mUserSession;
    private AesCbc                             mAesCbc;
    /**
     * Sub-action from the arguments. For check-in/out 0 is check in, 1 check out and 10 absent;
     * for nap 0 starts and 1 stops. Actions 0 and 1 also choose the signin or signout Storage
     * folder for signatures.
     */
    private int                                mActivityAction;
    /**
     * Created with the fragment and read by setSeletTime. The default time shown is therefore the
     * fragment's creation time unless a save path replaces the calendar with the current time.
     */
    Calendar      calendar = Calendar.getInstance();
    // Initialise    DatabaseReferences to null.
    DatabaseReference mStudTeachRef = null;
    DatabaseReference mStudActivityRef = null;

    /**
     * Realtime Database node that receives a full copy of each record closed by saveCheckOutTime
     * and saveNapStopTime, keyed by student id and then activity id.
     */
    DatabaseReference mActivityUpdatedRef                 = FirebaseDatabase.getInstance().getReference("activity_updated");
    CollectionReference mActivityUpdatedRefNew                 = FirebaseFirestore.getInstance().collection("activity_updated");
    /**
     * UTC time (HH:mm:ss) and date (MM/dd/yyyy) of the chosen time, set only by
     * updateHoursMinutes. They become the start time and date of nap and check-in records, and the
     * end time and date of check-out and nap stop updates.
     */
    private String                                      selectedTime = "";
    private String                                      selectedDate = "";
    /**
     * Student ids supplied by HomeActivity, copied only when that list is non-empty. When set, the
     * fragment works on those children instead of a whole room: getStudentsCheckInOutNew leaves
     * the loader alone and displayCheckInOutStudents continues the getStudent chain.
     */
    private ArrayList<String> StudentIdsList = null;
    private long mLastClickTime = 0L;
    private LoadingUtils                               mLoadingUtils;
    boolean notesFlag = false;

    /**
     * Last signature PNG written by convertSignatureToUri.
     */
    private File mSignImage = null;



    /**
     * Asks whether a child marked absent should be made present. Yes passes the child's absent
     * record, its row position and the dialog to deleteActivity, so the dialog is dismissed only
     * after the record has been deleted.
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

    /**
     * Informational dialog with a single Yes button that only dismisses; the tap handler and the
     * select-all toggle use it to refuse absent children.
     */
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


    /**
     * Saves the check-in activity to the given document.
     * @param docReference  - Student Document Reference.
     * @param stuActivity   - StuActivity object.
     * @param dialogSign    - Check-in signature, may be null.
     */
    private void addChckInActivity(DocumentReference docReference, StuActivity stuActivity, String dialogSign) {

        // A null activity writes nothing and gives no feedback, so callers must build the model
        // before calling.
        if(stuActivity == null) {
            return;
        }

        // The Storage download URL of the signature is attached only when given; the unsigned
        // paths pass null and keep the model as built.
        if(dialogSign != null){
            stuActivity.setCheckIn_signature(dialogSign);
        }

        // set writes the whole model to the document id the caller reserved with
        // collection().document(), so the stored activityId matches the document id that check-out
        // later updates.
        docReference.set(stuActivity)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        notesFlag = true;
                        // After a successful write the day care's email_flags.activity_flag is set
                        // to "1" by getDayCareInfo.
                        getDayCareInfo();
                        AppLogger.Logger.error("jbkbjk","jhhv");
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        // The exception is cast to FirebaseFirestoreException. Code 7 is
                        // PERMISSION_DENIED and opens the dedicated dialog; every other code shows
                        // the raw message.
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
     * Reloads the day care info once the check-out task has succeeded.
     * @param task          - Check-out update task.
     */
    private void addChekoutActivity(Task<Void> task) {

        // Only listeners are attached here. The update started when the caller built the task, so
        // the write is already under way and this method just reacts to its outcome.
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

                        // Same split as the other Firestore failures: code 7, PERMISSION_DENIED,
                        // opens the permission dialog, anything else shows the message text.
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
     * Copies the record to activity_deleted/studentId/activityId and, only on success, starts the
     * chain that removes the studActivityRef entry, then the studTeachActivityRef entry, and
     * finally the Firestore record. The loader is shown here, and the index steps hide it when
     * they fail.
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

        // The request carries the session user's id token and daycare code plus mTeacherId. The
        // title is the activity type string the caller passes, such as CheckInOut, Nap, Notes or
        // PeePotty.
        ActivityNotification request = new ActivityNotification();
        request.setMessage(message);
        request.setTitle(title);
        request.setActivityId(activityId);
        request.setStudentId(studentId);
        request.setTeacherId(mTeacherId);
        request.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        request.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());

        // HomeActivity sends the request with mUserServices; a detached fragment sends nothing.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, request);
        }
    }

    /**
     * Starts the note attachment chain after checking that children are selected and, when
     * checkFileRequired is true, that at least one attachment was picked. Both checks show an
     * alert and return while the fragment is attached.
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
        // A fresh cursor over the current attachments. updateRoomToAddTeacherIterable uploads the
        // first one and each finished upload asks for the next; the note is saved when the cursor
        // is empty.
        iterableListImages = new IterableList<>(mImageVideoModelArrayList);
        updateRoomToAddTeacherIterable();
    }

    /*
     * Reset the selection to the default look.
     */
    private void cleanUpReloadRv() {
        // Selection flags are cleared before the display list is emptied, because mAllStudents
        // holds the same Student objects; otherwise children would reappear already selected on
        // the next load.
        for (Student currStud : mDisplayStudentsList) {
            currStud.setSelected(false);
        }
        // Both share switches are turned off here, and onResume later restores staff sharing.
        mSwitchStaffAdmin.setChecked(false);
        mSwitchParents.setChecked(false);
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        mToggleButton.setChecked(false);
        // The toggle was just unchecked, so setSelectAllLook gives it the white unselected style.
        setSelectAllLook();
    }

    /**
     * Turns the drawn signature into a PNG file and hands it to the signature upload, which writes
     * the check-in or check-out once a download URL exists. The parent, document reference, task
     * and model are only passed through to that upload.
     */
    private void convertSignatureToUri(final long currentDateTime, final Parent parent, final DocumentReference studDocRef, final Task<Void> studTeachTask, final StuActivity stuActivity) {
        Log.e("STUDENTID",String.valueOf(isValid()));

        if (getActivity() == null) {
            return;
        }
        // isValid hides the loader and shows its own alert when it fails, so this method just does
        // nothing in that case.
        if (isValid()) {
            Bitmap bitmap = mSignaturePad.getTransparentSignatureBitmap();
            // An empty bitmap of the same size means nothing was signed.
            if (bitmap.sameAs(Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig()))){
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "Please Sign Above.");
                return;
            }
            // The name contains the current millis, so each signature gets its own temp file.
            File stickerImage = FileUtilities.createTempImageFile(
                    "Sign" + System.currentTimeMillis() + ".png", getActivity());
            FileUtilities.persistImage(
                    bitmap,
                    stickerImage,
                    Bitmap.CompressFormat.PNG);

            mSignImage = stickerImage;
            AppLogger.Logger.error("file_signature",mSignImage.getAbsolutePath());
            // Uri.fromFile gives a file Uri that Storage's putFile can read.
            upload( currentDateTime,  parent,  studDocRef,  studTeachTask,  Uri.fromFile(stickerImage),stuActivity);

        }
    }

    /**
     * Removes an absent record after checking that the fragment is attached and the device is
     * online; both checks stop silently or with an alert.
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
        // Goes straight to the Firestore delete, carrying the row position, dialog and child so
        // the row can be updated when the delete succeeds.
        deleteFromMainTable(stuActivity, jsonResponseString, position, dialog, student);

    }

    /**
     * Deletes the activity document whose id equals the record's activityId.
     */
    private void deleteFromMainTable(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        FirebaseFirestore.getInstance().collection("activity")
                .document(stuActivity.getActivityId())
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // A failed task is only logged here; the failure listener below shows the
                        // alert or permission dialog.
                        if (!task.isSuccessful()) {

                            if (task.getException() != null) {
                                AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                            }
                            return;
                        }
                        // On success the row is updated locally instead of reloading: the absent
                        // mark and selection are cleared, the row is written back at its position,
                        // the list is redrawn and the confirmation dialog closes.
                        if (getActivity() != null) {
                            student.setShowA(false);
                            student.setSelected(false);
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
                        if(firestoreException.getCode().value() == 7){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else{
                            Utils.showAlert(getActivity(), "" + exception.getMessage());
                        }
                    }
                });
    }

    /**
     * Removes studActivityRef/studentId/activityId, then on success continues with the teacher
     * index.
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

    /**
     * Removes the entry under studentId_teacherId, the same key shape the save methods write, then
     * deletes the Firestore record; an error hides the loader and logs.
     */
    private void deleteFromStudTeachActivityRef(final StuActivity stuActivity, final String jsonResponseString, final int position, final DialogInterface dialog, final Student student) {
        FirebaseDatabase mStudActivityRef = FirebaseDatabase.getInstance();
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


        // For action 10 the list is rebuilt from all children with every absent mark cleared; for
        // other actions it is left empty.
        mDisplayStudentsList.clear();
        if (mActivityAction == 10) {
            mDisplayStudentsList.addAll(mAllStudents);

            for (Student currStud : mDisplayStudentsList) {
                currStud.setShowA(false);
            }
        }


        // Each displayed child whose id appears in the absent records is flagged with
        // setShowA(true). The adapter and the tap handler read that flag. Example: records for ids
        // a and c over children a, b and c flag a and c and leave b unflagged.
        for (int i = 0; i < mDisplayStudentsList.size(); i++) {
            Student student = mDisplayStudentsList.get(i);
            for (int j = 0; j < logEntriesTmp.size(); j++) {
                StuActivity stuActivity = logEntriesTmp.get(j);
                if (student.getStudentId().equals(stuActivity.getStudentId())) {
                    student.setShowA(true);
                    mDisplayStudentsList.set(i, student);
                }
            }
        }


            // Sorting by decrypted first name keeps row order stable across reloads before the
            // adapter is redrawn and the toggle recomputed.
            sortListAlphabetically(mDisplayStudentsList);
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            resetSelectAll();

    }

    /**
     * Builds the check-in or check-out list of a room from today's CheckInOut records; absent is
     * "absent" for check-in loads and "" for check-out.
     */
    private void displayCheckInOutStudents(@NonNull ArrayList<StuActivity> activitiesList, String absent) {
        // No records today: for check-in every child in mAllStudents is listed; other actions list
        // nothing.
        if (activitiesList != null && activitiesList.size() == 0) {
            for (Student student : mAllStudents) {
                if (mActivityAction == 0) {
                    mDisplayStudentsList.add(student);
                }
            }

        } else {

            // Each record is matched to its child by student id, and only open records
            // (currentStatus 0, a check-in not yet closed) are considered.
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
                                // Check-in: a child with an open record is already in, so it is
                                // collected for removal.
                                mRemoveDisplayStudentsList.add(student);
                            } else if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                // Check-out for ids from HomeActivity collects children with an
                                // open record into mDisplayCheckOutStudentsList; in room mode such
                                // children go straight onto the display list.
                                if (mActivityAction == 1) {
                                    if (mDisplayCheckOutStudentsList != null) {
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


            // removeAll shrinks mAllStudents itself, so children already checked in stay out of
            // every later load in this fragment.
            mAllStudents.removeAll(mRemoveDisplayStudentsList);

            // Check-in then lists the remaining children. Example: children a, b and c with an
            // open record for b list a and c.
            if (mActivityAction == 0) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(mAllStudents);
            }
            // For check-out with ids from HomeActivity, the display list is replaced by the
            // collected children.
            if (StudentIdsList != null && StudentIdsList.size() > 0 && mActivityAction == 1) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(mDisplayCheckOutStudentsList);
            }
        }


        sortListAlphabetically(mDisplayStudentsList);

        // With ids from HomeActivity, the next id's fetch starts here; when the ids run out,
        // nextStudentOrFinish redraws the list and hides the loader. In room mode the list is
        // redrawn directly.
        if (StudentIdsList != null && StudentIdsList.size() > 0) {
            nextStudentOrFinish();

        } else {
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();

        }
        resetSelectAll();
        // The "absent" marker makes a check-in load run a second query that flags children with an
        // absent record today, so they stay listed but cannot be selected.
        if (absent.equalsIgnoreCase("absent")) {
            if (mDisplayStudentsList.size() > 0) {
                getStudentsAbsentNewCheckIn();
            }
        }

    }

    /**
     * Same filtering as displayCheckInOutStudents, but a record only counts when its roomId equals
     * mRoomId. Matching children are removed for check-in and added for other actions.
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

    private void displayStudents(@NonNull ArrayList<StuActivity> activitiesList) {

        // Nap list builder. The list is not cleared here because getSleepingStudentsNew clears it
        // before querying. Nap start (action 0) lists all children minus those with an open nap;
        // nap stop lists only those with one.
        if (mActivityAction == 0) {
            mDisplayStudentsList.addAll(mAllStudents);
        }

        // Example: children a, b and c with an open nap for a give b and c at start and only a at
        // stop. A finished nap (status 1) neither hides nor adds a child.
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
        // A non-empty list then has absent children removed by getStudentsAbsentNewNap, which also
        // redraws; an empty list is redrawn here.
        if (mDisplayStudentsList.size() > 0) {
            getStudentsAbsentNewNap();
        } else {
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            resetSelectAll();
        }
    }

    /**
     * Returns Date.toString of the current time; upload passes it through
     * Utils.convertStringToMonth to get the folder segment of the signature path.
     */
    private String getCurrentMonth() {
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);
        Date currentDate = calendar.getTime();
        AppLogger.Logger.error("current Date.... ", currentDate.toString());
        return currentDate.toString();
    }

    /**
     * Loads the day care whose daycare_code matches the session's, keeps it in dayCare and shows
     * the signature area when signing is enabled. It returns early when the session has no user or
     * no daycare code.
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
                            // Each matching document replaces dayCare, so with several matches the
                            // last one read decides.
                            for (DocumentSnapshot dataSnapshot : task.getResult()) {
                                dayCare = new DayCare(dataSnapshot.getData());
                                if (dayCare != null) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                    if (dayCare.getSignatureEnable()) {

                                        // The view null checks cover a reply that arrives after
                                        // onDestroyView has unbound the views.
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
                // Compares the code's numeric value with the enum position of PERMISSION_DENIED to
                // pick the permission dialog.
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
     * After an activity is written, sets activity_flag to "1" in the day care's email_flags map.
     * It stops early when offline, when the session has no user or daycare code, when no day care
     * matches, or when the map is missing.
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

                            // Only the first matching day care is updated.
                            if (task.getResult().getDocuments().isEmpty()) return;

                            DocumentSnapshot child = task.getResult().getDocuments().get(0);
                            String dayCareId = child.getId();

                            // The whole map is written back with the one key changed, so the other
                            // flags keep the values just read.
                            Map<String, String> mStringMap = (Map<String, String>) child.get("email_flags");
                            if (mStringMap == null) return;
                            // set activity_flag to "1" in the daycare's email flags
                            mStringMap.put("activity_flag", "1");

                            Map<String, Map<String, String>> mFinalAttachmentMap = new HashMap<>();
                            mFinalAttachmentMap.put("email_flags", mStringMap);
                            // The update replaces the email_flags field with the modified map; its
                            // result is not observed, so a failed write goes unnoticed here.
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
     * Starts a PDF chooser with request code 2 and returns the intent it started.
     */
    private Intent getFileChooserIntent() {
        String[] mimeTypes = {"application/pdf"};
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        // From KitKat the type is the first MIME type and EXTRA_MIME_TYPES carries the full list.
        // Before that the types are joined with "|" and the trailing bar is cut off, e.g. {"a",
        // "b"} gives "a|b".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.setType(mimeTypes[0]);
            intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        } else {
            // older versions take the mime types joined with "|"
            String mimeTypesStr = "";
            for (int i = 0; i < mimeTypes.length; i++) {
                mimeTypesStr = mimeTypesStr + mimeTypes[i] + "|";
            }
            intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
        }
        startActivityForResult(intent, 2);
        return intent;
    }

    /**
     * The current millis are the Storage file name of each attachment upload.
     */
    @NonNull
    private String getFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Creates the helper on first use when none exists yet. Names are stored encrypted, so sorting
     * must compare decrypted values.
     */
    private String getFirstNameDecrypt(String encryptedName) {
        if (mAesCbc == null) {
            mAesCbc = new AesCbc();
        }
        return mAesCbc.decrypt(encryptedName);
    }

    /**
     * Food and observation use the general loader: every child without an absent record today.
     */
    private void getFoodEatenStudents() {
        getStudentsAbsentAllActivities();

    }


    /**
     * Multi-select of up to five images, without video or camera, starting from the current images
     * list so earlier picks stay ticked; single() is immediately overridden by multi().
     */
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

    /**
     * Unlike the food and custom loaders, the selection map is cleared before reloading.
     */
    private void getPeePottyStudents() {
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }


    /**
     * Finds the tapped child's absent record in activitiesListNew and offers to remove it. The
     * first matching record wins; no dialog appears when none matches or the fragment is detached.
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
        // The flags mirror the two switches; makeActivityModel stores the result on every record,
        // and the save methods refuse to write when both are false.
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
        if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT && ((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            // This override applies in the check-in/out flow with ids from HomeActivity, where
            // onViewCreated hides the share switches.
            share.setWithStaffAdmin(true);
            share.setWithParents(true);
        }
        return share;
    }

    /**
     * Reloads the nap list: clears the display list, selection and activity log, then queries
     * today's Nap records for the room.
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
        // Window start is the string from getUTCTodayDate parsed with the same pattern. When
        // parsing fails both bounds stay 0, so the query only matches addedDateInMillis of exactly
        // 0.
        Long endTime = 0L;

        try {
            startTime = Utils.convertStrDateToMillis(date, "MM/dd/yyyy HH:mm:ss");

            // 86,340,000 ms is 23 h 59 min (86,400,000 minus 60,000), so the window ends one
            // minute short of a full day after its start.
            endTime = startTime + 86340000;

        } catch (ParseException e) {
            e.printStackTrace();
        }

        String mStudentSuccessNode = mRoomId + "_Nap_" + date;
        FirebaseFirestore database = FirebaseFirestore.getInstance();

        CollectionReference reference = database.collection("activity");
        // Firestore query for this room and type Nap with addedDateInMillis inside the window,
        // bounds included.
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
                                // For nap stop only open naps are logged, so saveNapStopTimeNew
                                // closes exactly the naps still running.
                                if (mActivityAction == 1) {
                                    if (activity.getCurrentStatus() == 0) {
                                        mActivityLogMap.put(activity.getStudentId(), activity);
                                    }
                                }
                            }

                            displayStudents(activitiesList);

                        } else {
                            AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                            // When the query fails, nap start falls back to listing every child so
                            // a nap can still be started.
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

    /**
     * Fetches one student document by id. An Active child is kept in mAllStudentsIN and, when its
     * room map is non-empty, in mAllStudents before its room's check-in records are loaded.
     */
    private void getStudent(String studentName) {

        FirebaseFirestore fireStore = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = fireStore.collection("student");
        DocumentReference child = collectionReference.document(studentName);
        child.get().
                addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        // A failed read skips this id and moves on to the next one.
                        if (!task.isSuccessful()) {
                            nextStudentOrFinish();
                        } else {
                            Student mStudent = new Student(task.getResult().getData());

                            // Status is compared with the exact string "Active", so any other
                            // value leaves the child out of both lists while still continuing the
                            // chain.
                            if (mStudent.getStudent_status().equals("Active")) {
                                mAllStudentsIN.add(mStudent);
                            }
                            if (mStudent.getRoomIdMap().size() > 0) {

                                if (mStudent.getStudent_status().equals("Active")) {
                                    mAllStudents.add(mStudent);
                                }
                                // Only the first key the room map's iterator yields is used as the
                                // room to query.
                                String key = mStudent.getRoomIdMap().keySet().iterator().next();

                                // That load ends in displayCheckInOutStudents, which calls
                                // nextStudentOrFinish, so fetches run strictly in turn. Example:
                                // ids x and y run get x, x's room query, get y, y's room query,
                                // then finish.
                                getStudentsCheckInOutNew(key, "absent");
                                System.out.println("Matched key = " + key);
                            } else {
                                System.out.println("Key not matched with ID");
                                // A child without a room gets no check-in query; the chain moves
                                // straight to the next id.
                                nextStudentOrFinish();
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
     * Fetches the next handed-in student, or refreshes the list and hides the loader once none is
     * left.
     */
    private void nextStudentOrFinish() {
        // A null cursor means no ids came from HomeActivity, so the list is simply redrawn and the
        // loader hidden.
        if (mNumberOfStudents != null && mNumberOfStudents.hasNext()) {
            getStudent(mNumberOfStudents.next());
        } else {
            mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            mLoadingUtils.hide();
            AppLogger.Logger.error(TAG, "iteration closed");
        }
    }
    /**
     * Realtime Database form of the absent load: reads activity children whose whereFilter equals
     * mRoomId + "_Absent_" + the value of getUTCTodayDate.
     */
    private void getStudentsAbsent()
    {
        if (internetNotAvailable()){
            return;
        }
        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String utcTodayDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;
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
                        // getValue maps each child node onto StuActivity; nodes that map to null
                        // are skipped.
                        StuActivity activity = it.next().getValue(StuActivity.class);
                        if(activity != null)
                        {
                            activitiesList.add(activity);
                            mActivityLogMap.put(activity.getStudentId(), activity);
                            activitiesListNew.add(activity);
                        }
                    }
                    displayAbsentStudents(activitiesList);
                }
                else
                {
                    AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                    // With no data, only absent mode (action 10) lists every child; the toggle is
                    // recomputed either way.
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
     * Shared loader for the general types: lists every child of mAllStudents that has no Absent
     * record for the room in the day window.
     */
    private void getStudentsAbsentAllActivities(){
        String utcTodayDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_Absent_" + utcTodayDate;

        // The window runs from the parsed getUTCTodayDate value to 24 h minus one minute later; a
        // parse failure leaves both bounds at 0.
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
                        if (task.isSuccessful()) {
                            mDisplayStudentsList.clear();
                            // allStudents is the same list object as mAllStudents, so children
                            // with an absent record are removed from mAllStudents itself and stay
                            // out of later loads too.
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
                            // Whatever remains is shown, and the toggle state is recomputed from
                            // the new list.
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
     * Absent-mode loader (action 10): reads today's Absent records for the room into
     * activitiesListNew and mActivityLogMap, then displayAbsentStudents lists every child with the
     * absent ones flagged.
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
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            // The list is cleared before filling, so a tapped child's undo finds
                            // only this load's records.
                            activitiesListNew.clear();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());
                                activitiesList.add(activity);
                                mActivityLogMap.put(activity.getStudentId(), activity);
                                activitiesListNew.add(activity);
                            }
                            // On failure only absent mode lists all children unflagged; the loader
                            // is hidden in both cases.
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
     * Runs after a check-in list is built. It flags displayed children with an Absent record in
     * the window but keeps them listed, so the tap handler and toggle can explain why they cannot
     * be checked in.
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
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());

                                // Matching is by student id; several absent records for one child
                                // just set the same flag again.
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
            // Unlike the other absent loaders, this one matches on whereFilter = mRoomId +
            // "_Absent_" + the getUTCTodayDate value instead of a time window.
            firestoreInstance.collection("activity").whereEqualTo("whereFilter", whereFilter)
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                                // allstudentsList is the display list itself, so matching children
                                // are removed from the nap list in place.
                                ArrayList<Student> allstudentsList = mDisplayStudentsList;
                                List<DocumentSnapshot> documents = task.getResult().getDocuments();
                                for(DocumentSnapshot document : documents)
                                {
                                    StuActivity activity = new StuActivity(document.getData());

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
     * Realtime Database form of the check-in/out load: records whose whereFilter equals mRoomId +
     * "_CheckInOut_" + the getUTCTodayDate value, fed to displayCheckInOutStudents.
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
        String whereFilter = mRoomId + "_CheckInOut_" + utcTodayDate;
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        // A single-value listener reads once and detaches, so later changes do not refresh the
        // list.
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
                        StuActivity activity = it.next().getValue(StuActivity.class);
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
     * Main check-in/out loader for one room: today's CheckInOut records by roomId and day window,
     * then displayCheckInOutStudents with the absent marker passed through.
     */
    private void getStudentsCheckInOutNew(String pRoomId, String absence)
    {
        // With ids from HomeActivity the getStudent chain owns the loader, so it is neither shown
        // nor hidden here.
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
        // Outside isTeacherPinCheck mode a null mRoomId takes the queried room before the query
        // runs.
        if(!mUserSession.isTeacherPinCheck() && mRoomId == null) {
            mRoomId = pRoomId;
        }
        ref.whereEqualTo("roomId",  pRoomId).whereEqualTo("activityType",  "CheckInOut").whereGreaterThanOrEqualTo("addedDateInMillis",  startDateInMillis).whereLessThanOrEqualTo("addedDateInMillis",  endDateInMillis)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + String.valueOf(task.getResult()));
                            List<DocumentSnapshot> documents = task.getResult().getDocuments();
                            for(DocumentSnapshot document : documents)
                            {
                                StuActivity activity = new StuActivity(document.getData());
                                activitiesList.add(activity);
                                // for action 1, log only the activities whose current status is 0
                                if (mActivityAction == 1) {
                                    // For check-out only open records enter the log map, so
                                    // saveCheckOutTimeNew only closes check-ins that are still
                                    // open.
                                    if(activity.getCurrentStatus() == 0)
                                    mActivityLogMap.put(activity.getStudentId(), activity);
                                }

                            }
                            // The room of the last successful load becomes mRoomId, which
                            // makeActivityModel writes into new records.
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
                        // Same condition as at the start, so a loader this method showed is also
                        // hidden by it.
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
     * Loads today's check-in/out records of the room, then moves on to the next student of the list.
     */
    private void getStudentsCheckInOutNewRecursion(final String uniqueClassRoomId) {
        if (internetNotAvailable()) return;

        mLoadingUtils.show();
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        //Check status
        String whereFilter = uniqueClassRoomId + "_CheckInOut_" + getUTCTodayDate();
        // Matches records on their whereFilter field, which makeActivityModel builds as
        // room_type_date.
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
                                mActivityLogMap.put(activity.getStudentId(), activity);
                            }
                            displayCheckInOutStudents(activitiesList, "");
                        }

                        // While the cursor has students, one in mRoomId is added to mAllStudents
                        // and the query repeats. A student in another room ends the walk, and the
                        // fallback below is then skipped.
                        if (mSongKickIterableListStud != null && mSongKickIterableListStud.hasNext()) {

                            Student student = mSongKickIterableListStud.next();
                            if (student.getRoomIdMap().containsKey(mRoomId)) {
                                mAllStudents.add(student);
                                getStudentsCheckInOutNewRecursion(mRoomId);
                                System.out.println("Matched key = " + mRoomId);
                            } else {
                                System.out.println("Key not matched with ID");
                            }

                        } else {
                            // When the walk is over, check-in (action 0) lists all gathered
                            // children; the toggle is recomputed for every action.
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.addAll(mAllStudents);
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
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds one StuActivity for the current room, teacher and share switches, stamped with the
     * current UTC time. Callers fill in the student and activity ids per child. s is the pee/potty
     * type and is stored only when non-empty.
     */
    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String s) {

        Share share = getShareWith();
        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentTimeInMillis = Utils.getUTCMillis();
        String currentUTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentTimeInMillis);
        // The UTC string "MM/dd/yyyy HH:mm:ss" is split at its space: the first part becomes
        // dateAdded and the second startTime, e.g. "D 14:05:00" gives D and 14:05:00.
        String dateAdded = currentUTCDate.split(" ")[0];

        //Add where filter
        String whereFilter = mRoomId + "_" + activityType + "_" + dateAdded;
        // whereFilter is room_type_date, e.g. r1_Notes_D, and the teacher variant appends
        // _teacherId; the Realtime Database loaders and save methods use these exact strings.
        String whereFilterTeacherId = mRoomId + "_" + activityType + "_" + dateAdded + "_" + mTeacherId;

        final StuActivity activity = new StuActivity();
        activity.setActivityType(activityType);
        activity.setDayCareCode(dayCareCode);
        activity.setDateAdded(dateAdded);
        activity.setAddedDateInMillis(currentTimeInMillis);
        activity.setMessage(message);
        activity.setStartTime(currentUTCDate.split(" ")[1]);
        if (!s.isEmpty()) {
            activity.setPeePottyType(s);
        }
        activity.setShare(share);
        activity.setRoomId(mRoomId);
        activity.setTeacherId(mTeacherId);

        activity.setWhereFilter(whereFilter);
        activity.setWhereFilterTeacherId(whereFilterTeacherId);

        // The file list starts null; saveNotesFile sets it for notes with attachments.
        activity.setFileUrl(null);
        return activity;
    }

    /**
     * Returns the full current UTC date and time string, not just the date; the day windows and
     * whereFilter lookups use it as it is.
     */
    private String getUTCTodayDate() {
        String currentDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
        return currentDate;
    }

    /**
     * Starts the flow for ids from HomeActivity: clears the lists, the student caches and the
     * activity list, then fetches the first id. Each fetch chains to the next through
     * nextStudentOrFinish.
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

    private void getStudentsNotes() {
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }

    private void getStudentsWentOut() {
        getStudentsAbsentAllActivities();
    }

    /**
     * Horizontal list of the picked attachments with its adapter and remove-on-tap handler.
     */
    private void initRecyclerFoodView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rv_images_list.setLayoutManager(layoutManager);
        rv_images_list.setItemAnimator(new DefaultItemAnimator());
        setFoodAdapter();
    }

    /**
     * Picks the title from the activity type; check-in/out uses check-in, check-out or absent
     * titles, replaced by the kiosk title in isTeacherPinCheck mode.
     */
    private void initActionBar() {

        if (getActivity() != null) {
            String actionBarTitle = Utils.getActivityTitle(getActivity(), mActivityType);

            if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                if (mActivityAction == 0)

                    actionBarTitle = getString(R.string.check_in_text);

                else if (mActivityAction == 1)
                    actionBarTitle = getString(R.string.check_out_text);

                else if (mActivityAction == 10)
                    actionBarTitle = getString(R.string.absent);

                if (mUserSession.isTeacherPinCheck())
                    actionBarTitle = getString(R.string.kiosk_mode);
            }
            // With a back stack the left button pops back, otherwise it opens the drawer.
            // actionbarImplement must run first because it looks up relLeft and relRight, which
            // are used right after.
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

    /**
     * rvCategoryList must be found before this call; onViewCreated looks it up just before
     * calling.
     */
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
                    mSelectedItemPeePotty = parent.getItemAtPosition(position).toString();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
    }


    /**
     * Shows the no-internet alert and returns true only when attached and offline; when detached
     * it returns false, so callers carry on.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }
        return false;
    }

    /**
     * On failure it hides the loader and shows its own alert, so callers only need to stop.
     */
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

    /**
     * Like the pee/potty variant, but it records currentStatus: 0 opens a record that check-out or
     * nap stop later sets to 1.
     */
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

        // Nap and CheckInOut records opened with status 0 take their start time and date from the
        // time picker (selectedTime, selectedDate); other records use the current UTC time.
        // whereFilter keeps the current UTC date in both cases.
        if ((activityType == "Nap" && mStatus == 0) || (activityType == "CheckInOut" && mStatus == 0)) {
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
     * Builds the Firestore update that closes a check-out for a parent or emergency pickup: status
     * 1, end message, update millis, the chosen end time and date, and the parent id. Each
     * docRef.update call starts its write at once, so the returned task is already running.
     */
    private Task<Void> makeQueryCheckout(long currentTime, Parent user, DocumentReference
            docRef, Task<Void> updateTask, String mSignature) {

        // With a signature URL the same fields plus checkOut_signature are written.
        // saveCheckOutTimeNew passes null, while the signature upload passes the download URL once
        // it exists.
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

                // Emergency pickup name and phone are written only when non-blank: four branches
                // for both, name only, phone only and neither, differing just in those keys.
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
            // Without a signature the branches mirror the ones above minus checkOut_signature; any
            // code type other than parent or emergency returns updateTask unchanged.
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
     * The bundle must hold bundle_key_activity_type, bundle_key_room_id and
     * bundle_key_activity_action, which onViewCreated reads.
     */
    public static SelectChildrenForActivityFragment newInstance(Bundle bundle) {
        SelectChildrenForActivityFragment fragment = new SelectChildrenForActivityFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    /**
     * Posts on the app bus; onActivityCompleted in this fragment receives it while the fragment is
     * registered.
     */
    private void postActivityCompleted() {
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    // reset select all UI if user make new selection
    private void resetSelectAll() {
        // The toggle stays checked only if every displayed child is selected; one unselected child
        // unchecks it. An empty list hides the toggle but keeps its space.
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
     * Last guard before a note with attachments is written: stops when a video path is set and the
     * device is offline, or when alert is true and no download URL was collected.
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

        // Realtime Database check-in for each selected child. The connectivity, selection and
        // share checks come before any write.
        if (internetNotAvailable()) return;
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        // One model is reused for every child; the student fields and id are overwritten for each
        // child before its write.
        StuActivity stuActivity = makeActivityModel("CheckInOut", mEdtCustomMessage.getText().toString().trim(), 0);

        Share share = stuActivity.getShare();
        if ((!share.withParents) && (!share.withStaffAdmin)) {
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
        }
        mLoadingUtils.show();
        DatabaseReference dbRef = FirebaseDatabase.getInstance()
                .getReference("activity");
        // Iteration follows the HashMap's key order, which also decides the order of the
        // notifications.
        for (String studId : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(studId);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studId);
            stuActivity.setWhereStudentIdTeacherId(studId + "_" + mTeacherId);

            // push creates a unique, time-ordered key locally without a network round trip; it is
            // used both as the node key and as activityId.
            DatabaseReference ref = dbRef.push();
            String actvId = ref.getKey();
            if (actvId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // The two index entries are written before the record itself, using the same key.
            mStudActivityRef.child(studId).child(actvId).setValue(true);
            mStudTeachRef.child(studId + "_" + mTeacherId).child(actvId).setValue(true);
            stuActivity.setActivityId(actvId);
            ref.setValue(stuActivity);


            // Names are stored encrypted, so the notification text is built from decrypted first
            // and last names.
            Student student = mSelectedStudentsMap.get(studId);
            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " checked in.";
            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");

        }
        mLoadingUtils.hide();
        // The selection is cleared and the room reloaded, so children just checked in drop out of
        // the check-in list.
        cleanUpReloadRv();

        mEdtCustomMessage.setText("");

        getStudentsCheckInOutNew(mRoomId,"absent");

        if (getActivity() != null)
            new Alert(getActivity(), getString(R.string.save_check_in_message)).show();
        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }


    /**
     * Realtime Database form of marking absent; unlike saveAbsentTimeNew it accepts an empty
     * reason.
     */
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
        // Each selected child gets a pushed record plus both index entries, then an "is Absent."
        // notification titled CheckInOut.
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

    /**
     * Marks the selected children absent in Firestore: a reason is required, and each child gets
     * an Absent record, both Realtime Database index entries and a notification.
     */
    private void saveAbsentTimeNew() {


        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // The reason is checked before trimming, so a message of spaces passes here and is saved
        // as an empty string.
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
            // collection().document() reserves a random id locally; it becomes the activityId and
            // the key of both index entries.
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

            // The write completes later; the loader is hidden and the posted alert shown right
            // after the loop without waiting for it.
            ref.set(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            // mark the absent students in the displayed list
                            for (int i = 0; i < mDisplayStudentsList.size(); ++i) {
                                // studId is the loop variable captured by the listener, so each
                                // child's success flags only that child's row.
                                Student update_stu = mDisplayStudentsList.get(i);
                                if (update_stu.getStudentId().equalsIgnoreCase(studId)) {
                                    update_stu.setShowA(true);
                                    mDisplayStudentsList.set(i, update_stu);
                                }
                            }

                            // After each successful write the day care's activity flag is raised.
                            getDayCareInfo();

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
        mLoadingUtils.hide();

        mEdtCustomMessage.setText("");
        if (getActivity() != null)
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    /**
     * Firestore check-in for each selected child. With ids from HomeActivity it also uses the
     * current time, the child's own room in whereFilter, a parent or emergency check-in type and,
     * when the day care requires it, a signature uploaded before the record is written.
     */
    private void saveCheckInTimeNew() {

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        // The time is taken from now, so selectedTime and selectedDate match the moment of
        // check-in instead of a picked value.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                if (parent.getUser_id() != null && ! parent.getUser_id().equalsIgnoreCase("")) {
                    calendar = Calendar.getInstance();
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

            // A fresh model per child, so fields set for one child do not carry over to the next.
            StuActivity stuActivity = makeActivityModel("CheckInOut", mEdtCustomMessage.getText().toString().trim(), 0);
            Share share = stuActivity.getShare();
            // With no share target the loader is hidden and the loop stops before this child's
            // write; children written earlier in the loop keep their records.
            if ((!share.withParents) && (!share.withStaffAdmin)) {
                mLoadingUtils.hide();
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                    return;
                }
            }

            Student student = mSelectedStudentsMap.get(studId);
            // The document id is reserved now, so the index entries and the later signature-gated
            // write use the same id.
            DocumentReference ref = collRef.document();
            if (StudentIdsList != null && StudentIdsList.size() > 0) {
                String[] newString;
                String wherefilter;
                String wherefilterTI;
                // Children supplied by HomeActivity may be in different rooms, so whereFilter is
                // rebuilt from the child's first room and today's UTC date, e.g. r2_CheckInOut_D.
                String roomID = student.getRoomIdMap().keySet().iterator().next();
                String dat = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", Utils.getUTCMillis());
                newString = dat.split(" ");
                dat = newString[0];
                wherefilter = roomID + "_CheckInOut_" + dat;
                wherefilterTI = roomID + "_CheckInOut_" + dat + "_" + mTeacherId;
                stuActivity.setWhereFilter(wherefilter);
                stuActivity.setWhereFilterTeacherId(wherefilterTI);
                // For parent and emergency modes the record's roomId also follows the child's room
                // instead of mRoomId.
                if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0 ) {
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
            // "normal" is the default check-in type; parent or emergency replace it below for
            // check-ins from HomeActivity.
            stuActivity.setCheckInType("normal");

            // The parent's user id and, for emergency pickups, non-blank pickup name and phone are
            // copied onto the record.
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

            if (((HomeActivity) getActivity()).getmStudentIdsList() != null
                    && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0 ) {
                if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                    Parent parentsModel = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                    if (parentsModel.getUser_id() != null && ! parentsModel.getUser_id().equalsIgnoreCase("")) {

                        // When the day care requires a signature, the record is written only after
                        // the signature upload succeeds, by upload calling addChckInActivity with
                        // the URL. Otherwise it is written now without one.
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
                // Room mode writes at once without a signature.
                addChckInActivity(ref,stuActivity,null);
            }


            String firstName = mAesCbc.decrypt(student.getFirst_name());
            String lastName = mAesCbc.decrypt(student.getLast_name());
            String fullName = firstName + " " + lastName + " checked in.";

            // With ids from HomeActivity a missing parent or day care skips this child's
            // notification, and a blank signature ends the whole save with the loader hidden and
            // no success dialog.
            if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                    if (dayCare != null) {
                        if (dayCare.getSignatureEnable()) {

                            Bitmap mSignature = mSignaturePad.getTransparentSignatureBitmap();

                            // checking signature required
                            Bitmap bitmap = Bitmap.createBitmap(mSignature.getWidth(),
                                    mSignature.getHeight(), mSignature.getConfig());
                            // Comparing with a blank bitmap of the same size detects an untouched
                            // pad.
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
                        continue;
                    }
                } else {
                    continue;
                }
            }

            // The notification is sent whether or not the write has completed yet.
            callActivityNotificationApi(fullName, studId, actvId, "CheckInOut");

        }
        // The success dialog appears in room mode, or with ids from HomeActivity once a parent is
        // known.
        if ((((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) ) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                showSuccessDialogCheckIn();
            }
        } else {
            showSuccessDialogCheckIn();
        }
    }


    /**
     * Realtime Database check-out: sets each field of the child's open record separately, then
     * mirrors the closed record into activity_updated.
     */
    private void saveCheckOutTime() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        mLoadingUtils.show();
        DatabaseReference activityRef = FirebaseDatabase.getInstance().getReference("activity");
        // A child without an open record in mActivityLogMap is skipped silently.
        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                if (activity.getCurrentStatus() == 0) {
                    DatabaseReference studentActivityRef = activityRef.child(activity.getActivityId());
                    studentActivityRef.child("currentStatus").setValue(1);
                    long updatedAt = System.currentTimeMillis();
                    studentActivityRef.child("updatedDateInMillis").setValue(updatedAt);
                    studentActivityRef.child("endtime").setValue(Utils.getStringCurrentUTCTime("HH:mm:ss", updatedAt));
                    // End time and date are formatted from the same millis; the date uses the
                    // "MMMM dd, yyyy" pattern here, unlike the MM/dd/yyyy of the Firestore path.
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

                    // The local object was updated with the same values first, so the copy in
                    // activity_updated matches what was written.
                    mActivityUpdatedRef.child(studentId).child(activity.getActivityId()).setValue(activity);
                }
            }
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");
        // Reloading with "absent" makes the room list use the check-in filtering and absent flags.
        getStudentsCheckInOutNew(mRoomId, "absent");
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.save_check_out_message)).show();
        }
    }

    /**
     * Closes each selected child's open check-in record in Firestore, signing it when required in
     * the flow with ids from HomeActivity.
     */
    private void saveCheckOutTimeNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // The trimmed message is kept in the message field for makeQueryCheckout.
        message = mEdtCustomMessage.getText().toString().trim();
        mLoadingUtils.show();
        CollectionReference activityRef = FirebaseFirestore.getInstance().collection("activity");
        FirebaseDatabase.getInstance().getReference("activity");

        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (mActivityLogMap.containsKey(studentId)) {
                StuActivity activity = mActivityLogMap.get(studentId);
                if (activity.getCurrentStatus() == 0) {
                    // The record's own activityId is the document id, as set when the check-in was
                    // written.
                    DocumentReference studentActivityRef = activityRef.document(activity.getActivityId());
                    long updatedAt = System.currentTimeMillis();


                    String activityId = studentActivityRef.getId();


                    if (activityId == null && getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        return;
                    }
                    // This update starts at once: status 1, end message, the chosen end time and
                    // date, and checkOutType normal.
                    Task<Void> query = studentActivityRef
                            .update(
                                    "currentStatus", 1,
                                    "endMessage", mEdtCustomMessage.getText().toString().trim(),
                                    "updatedDateInMillis", updatedAt,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "checkOutType", "normal"
                            );



                    // For pickups with ids from HomeActivity the time is refreshed from now and,
                    // when a code type is set, makeQueryCheckout starts a second update of the
                    // same document with the parent or emergency fields. query then holds that
                    // second task.
                    if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                        if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                            Parent parent = ((HomeActivity) getActivity()).getParentOutSideSignInSignOut();
                            if (parent.getUser_id() != null && !parent.getUser_id().equalsIgnoreCase("")) {
                                //here we will check code type
                                calendar = Calendar.getInstance();
                                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                                mMinute = calendar.get(Calendar.MINUTE);
                                updateHoursMinutes(mHour, mMinute);
                                if (!getCodeType().equalsIgnoreCase("")) {
                                    query = makeQueryCheckout(updatedAt, parent, studentActivityRef, query, null);
                                }
                            }
                        }
                    }


                    // A null task ends the save without hiding the loader or showing the dialog.
                    if (query == null) {
                        return;
                    }


                    // With a required signature, the check-out with the signature URL is written
                    // after the upload through addChekoutActivity; without one, this task's
                    // listeners are attached now. In room mode they are attached at once.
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
                    // In the flow with ids from HomeActivity a missing parent or day care skips
                    // the notification, and a blank signature ends the whole save with the loader
                    // hidden.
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
                    // The notification uses the document id and the decrypted full name with
                    // "checked out.".
                    callActivityNotificationApi(msg, studentId, activityId, "CheckInOut");





                }
            }
        }


        // The success dialog follows the same rule as for check-in: room mode always, ids from
        // HomeActivity only with a known parent.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
            if (((HomeActivity) getActivity()).getParentOutSideSignInSignOut() != null) {
                showSuccessDialogCheckOut();
            }
        } else {
            showSuccessDialogCheckOut();
        }
    }



    /**
     * Realtime Database nap start: each child gets a pushed record with status 0 and both index
     * entries, then a "Nap Started." notification.
     */
    private void saveNapStartTime() {
        if (internetNotAvailable()) {
            return;
        }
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

        DatabaseReference activityRef = FirebaseDatabase.getInstance().getReference("activity");

        // The same model is reused; only the student fields and the id change per child before
        // each write.
        for (String studentId : mSelectedStudentsMap.keySet()) {
            activity.setStudentId(studentId);
            activity.setWhereFilterStudId(activity.getWhereFilter() + "_" + studentId);
            activity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);
            DatabaseReference ref = activityRef.push();
            String activityId = ref.getKey();
            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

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
        mLoadingUtils.hide();

        cleanUpReloadRv();

        // The nap list is reloaded, so children now napping drop out of the start list.
        getSleepingStudentsNew();

        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.nap_start_save_message)).show();
        }

        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    /**
     * Firestore nap start; unlike the Realtime Database form it writes no studActivityRef or
     * studTeachActivityRef entries.
     */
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
            // collection().document() reserves a random id locally before the write.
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

            // set writes the whole model; success raises the day care's activity flag, and failure
            // shows the permission dialog or the message.
            ref
                    .set(activity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                            notesFlag = true;

                            getDayCareInfo();

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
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
        mLoadingUtils.hide();

        cleanUpReloadRv();

        // The reload runs right after the writes were started, so it may run before they are
        // stored.
        getSleepingStudentsNew();

        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }

        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    /**
     * Realtime Database nap stop: closes each selected child's open nap with status 1 and the
     * current UTC end time and date, then mirrors the record into activity_updated.
     */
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
                if (activity.getCurrentStatus() == 0) {
                    // The nap record is addressed by its activityId under the activity node.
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

    /**
     * Firestore nap stop: closes each open nap with status 1, update millis and the chosen end
     * time and date; the chosen time comes from the time row that onViewCreated shows for naps.
     */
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
                    // update only changes the listed fields, leaving the start time and other
                    // fields untouched.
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
                                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                                        alertDialogPermissionDeniedFragment.showAlert();
                                        return;
                                    }
                                    Utils.showAlert(getActivity(), "" + e.getMessage());
                                }
                            });

                    //here we have to notify parent about nap end
                    String msg = mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " + mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Ended.";
                    // The "Nap Ended." notification is sent right after starting the update,
                    // without waiting for it.
                    callActivityNotificationApi(msg, studentId, activity.getActivityId(), "Nap");


                    activityRef.document(studentId);
                }
            }
        }
        mLoadingUtils.hide();

        cleanUpReloadRv();

        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }

    /**
     * Realtime Database text note. Empty text, then no selection, then no share target are checked
     * in that order, and the first failing message is shown by the single show at the end.
     */
    private void saveNotes() {
        if (internetNotAvailable()) {
            return;
        }
        Alert alertDialog;
        if (mEdtCustomMessage.getText().toString().isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.empty_notes_text));
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        } else {
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            Share share = stuActivity.getShare();
            if (share.withParents || share.withStaffAdmin || getActivity() == null) {
                mLoadingUtils.show();

                DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("activity");
                // Each child gets a pushed record, both index entries and a notification whose
                // text is the note itself.
                for (String key : mSelectedStudentsMap.keySet()) {
                    stuActivity.setStudentId(key);
                    stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                    stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                    DatabaseReference postID = myRef.push();
                    String id = postID.getKey();
                    if (id == null && getActivity() != null) {
                        alertDialog = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alertDialog.show();
                        return;
                    }
                    mStudActivityRef.child(key).child(id).setValue(true);
                    mStudTeachRef.child(key + "_" + mTeacherId).child(id).setValue(true);
                    stuActivity.setActivityId(id);
                    postID.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                        }
                    });
                    callActivityNotificationApi(stuActivity.getMessage(), key, id, "Notes");
                }

                mLoadingUtils.hide();
                cleanUpReloadRv();
                mEdtCustomMessage.setText("");
                // The notes list is reloaded through the general loader after the selection was
                // cleared.
                getStudentsNotes();
                if (getActivity() != null) {
                    Alert alertDialog2 = new Alert(getActivity(), getString(R.string.notes_saved));
                    alertDialog2.show();
                }
                return;
            }
            alertDialog = new Alert(getActivity(), getString(R.string.share_with_validation_message));
        }
        alertDialog.show();
    }

    /**
     * Writes one Notes record per selected child carrying the uploaded file URLs. selectedImages
     * holds the document names and is stored as fileExtension only for file type 2.
     */
    private void saveNotesFile(final ArrayList<String> selectedImages, final ArrayList<DownloadedImageModel> downloadedImageModelArrayList, final String isUploadAsAttachment) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
        } else {
            mLoadingUtils.show();
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            AesCbc mAesCbc = new AesCbc();

            // A new Firestore document id is reserved for each child, while the same model object
            // is updated for each one.
            for (String key : mSelectedStudentsMap.keySet()) {

                DocumentReference myRef = FirebaseFirestore.getInstance().collection("activity").document();
                stuActivity.setStudentId(key);
                stuActivity.setFileType(mFileType);
                // The URL list is rebuilt from downloadUriArrayList for every child, so each
                // child's note lists the same files.
                ArrayList<String> fileUrl = new ArrayList<>();
                fileUrl.clear();
                for (DownloadedImageModel imageModel : downloadUriArrayList) {
                    fileUrl.add(imageModel.getImage());
                }
                stuActivity.setFileUrl(fileUrl);
                // file type 2: the selected extensions are stored with the activity
                if (mFileType == 2) {
                    // Only documents keep their names; images are stored with URLs alone.
                    stuActivity.setFileExtension(selectedImages);
                }

                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);

                // The reserved id is used for the record and both index entries.
                String databaseRef = myRef.getId();

                if (databaseRef == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }

                // The notification text is the child's decrypted full name followed by a fixed
                // phrase.
                String studName = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name());
                studName += " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name());
                studName += " is reported in an Incident";

                mStudActivityRef.child(key).child(databaseRef).setValue(true);
                mStudTeachRef.child(key + "_" + mTeacherId).child(databaseRef).setValue(true);
                stuActivity.setActivityId(databaseRef);

                // Success raises the day care's activity flag; failure shows the raw message
                // without the permission dialog.
                myRef.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        getDayCareInfo();
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });

                callActivityNotificationApi(studName, key, databaseRef, "Notes");
            }

            mLoadingUtils.hide();
            // show_Alert pops two back-stack entries on OK, so it is shown only while the fragment
            // is attached.
            if (getActivity() != null && isAdded() && !isDetached()) {
                show_Alert("Activity posted");
            }
            mEdtCustomMessage.setText("");
            mSelectedStudentsMap.clear();
            // The app bus event clears the selection flags on mAllStudents through
            // onActivityCompleted.
            postActivityCompleted();
        }
    }

    /**
     * Called when the attachment cursor is exhausted and at least one URL was collected; passes
     * the document names, the collected URLs and alert true.
     */
    private void saveNotesData() {
        if (internetNotAvailable()) {
            return;
        }

        save(mFileExtension, downloadUriArrayList,"filename", true);
    }

    /**
     * Firestore text note; the checks match saveNotes, but each child's record gets a document id
     * reserved with collection().document() and no Realtime Database index entries.
     */
    private void saveNotesNew() {
        Alert alertDialog;
        if (mEdtCustomMessage.getText().toString().isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.empty_notes_text));
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            alertDialog = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        } else {
            StuActivity stuActivity = makeActivityModel("Notes", mEdtCustomMessage.getText().toString().trim(), "");
            Share share = stuActivity.getShare();
            // getActivity() == null also lets the share check pass.
            if (share.withParents || share.withStaffAdmin || getActivity() == null) {
                mLoadingUtils.show();

                CollectionReference myRef = FirebaseFirestore.getInstance().collection("activity");
                FirebaseDatabase databaseRef=FirebaseDatabase.getInstance();
                DatabaseReference DRef=databaseRef.getReference("activity");
                for (String key : mSelectedStudentsMap.keySet()) {
                    stuActivity.setStudentId(key);
                    stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                    stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                    // The id is reserved locally and stored as activityId before set.
                    DocumentReference postID = myRef.document();
                    String id = postID.getId();
                    if (id == null && getActivity() != null) {
                        alertDialog = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alertDialog.show();
                        return;
                    }
                    stuActivity.setActivityId(id);

                    postID.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            notesFlag = true;
                            getDayCareInfo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            FirebaseFirestoreException errorCode =(FirebaseFirestoreException) e;
                            // code 7: permission denied
                            if (errorCode.getCode().value()==7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            }
                            else
                                Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
                    callActivityNotificationApi(stuActivity.getMessage(), key, id, "Notes");
                }

                mLoadingUtils.hide();
                cleanUpReloadRv();
                mEdtCustomMessage.setText("");
                // Reloading after cleanUpReloadRv rebuilds the list with nothing selected.
                getStudentsNotes();
                if (getActivity() != null) {
                    mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
                }
                return;
            }
            alertDialog = new Alert(getActivity(), getString(R.string.share_with_validation_message));
        }
        alertDialog.show();
    }

    /**
     * Realtime Database pee/potty save: the prompt entry of the spinner counts as no choice, then
     * selection and share targets are checked before writing one record per child.
     */
    private void savePeePotty() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
        } else {
            // The chosen spinner text becomes the pee/potty type stored on the record and shown in
            // the notification.
            StuActivity stuActivity = makeActivityModel("PeePotty", mEdtCustomMessage.getText().toString().trim(), mSelectedItemPeePotty);
            Share share = stuActivity.getShare();
            if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
            mLoadingUtils.show();

            DatabaseReference myRef = FirebaseDatabase.getInstance().getReference("activity");
            for (String key : mSelectedStudentsMap.keySet()) {
                stuActivity.setStudentId(key);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                // push gives each child its own key, used for the record and both indexes.
                DatabaseReference postID = myRef.push();
                String id = postID.getKey();
                if (id == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }
                mStudActivityRef.child(key).child(id).setValue(true);
                mStudTeachRef.child(key + "_" + mTeacherId).child(id).setValue(true);
                stuActivity.setActivityId(id);
                postID.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

                // Notification text is the decrypted full name, " : " and the stored type, e.g.
                // "Ann Lee : Pee".
                String message = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) +
                        " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType();

                callActivityNotificationApi(message, key, id, "PeePotty");
            }
            mLoadingUtils.hide();
            cleanUpReloadRv();
            mEdtCustomMessage.setText("");
            getPeePottyStudents();
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.activity_posted)).show();
            }
            AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
        }
    }

    /**
     * Firestore pee/potty save with the same checks as savePeePotty, but with no index entries.
     */
    private void savePeePottyNew() {
        if (internetNotAvailable()) {
            return;
        }
        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
        } else if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
        } else {
            StuActivity stuActivity = makeActivityModel("PeePotty", mEdtCustomMessage.getText().toString().trim(), mSelectedItemPeePotty);
            Share share = stuActivity.getShare();
            if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                return;
            }
            mLoadingUtils.show();

            CollectionReference myRef = FirebaseFirestore.getInstance().collection("activity");
            for (String key : mSelectedStudentsMap.keySet()) {
                stuActivity.setStudentId(key);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
                // each child gets its own activity document
                DocumentReference postID = myRef.document();
                String id = postID.getId();
                if (id == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    return;
                }
                stuActivity.setActivityId(id);
                postID.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                    }
                });

                String message = mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) +
                        " " + mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType();

                callActivityNotificationApi(message, key, id, "PeePotty");
            }
            mLoadingUtils.hide();
            cleanUpReloadRv();
            mEdtCustomMessage.setText("");
            // The list is reloaded through the general loader after the selection map was cleared.
            getPeePottyStudents();
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.activity_posted)).show();
            }
            AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
        }
    }

    /**
     * Applies the select-all toggle to one row and keeps mSelectedStudentsMap in step with the
     * row's flag.
     */
    private void selectUnSelectItem(Student student, int pos, boolean val) {

        if (val) {
            // staff activities (type 5) with action 10 or 0 do not select children shown as absent
            if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                // Other check-in/out actions select every child; actions 0 and 10 skip children
                // flagged absent, which are set unselected instead.
                if (mActivityAction != 10 && mActivityAction != 0) {
                    student.setSelected(true);
                } else {
                    if (student.isShowA()) {
                        student.setSelected(false);

                    } else {
                        student.setSelected(true);
                    }
                }
            } else {
                student.setSelected(true);
            }
        } else {
            student.setSelected(false);
        }

        // The row is written back at its position; the caller redraws the whole list afterwards.
        mDisplayStudentsList.set(pos, student);

        // The map gains the id when selected and loses it otherwise, so it never holds an
        // unselected child.
        if (student.isSelected()) {
            if (!mSelectedStudentsMap.containsKey(student.getStudentId())) {
                mSelectedStudentsMap.put(student.getStudentId(), student);
            }
        } else {
            mSelectedStudentsMap.remove(student.getStudentId());
        }
    }

    private void setAdapter() {
        // The adapter gets mDisplayStudentsList itself plus the action and type, which it uses to
        // draw the rows.
        mSelectedChildrenForActivitiesAdapter = new SelectedChildrenForActivitiesAdapter(getActivity(), mDisplayStudentsList, mActivityAction, mActivityType);
        rvCategoryList.setAdapter(mSelectedChildrenForActivitiesAdapter);

        mSelectedChildrenForActivitiesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student obj, int pos) {
                // The early returns below leave the flag, mDisplayStudentsList and
                // mSelectedStudentsMap unchanged.
                if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                    // Absent children in action 10 are handled by
                    // getSelectedActivityAbsentStudents.
                    if (mActivityAction == 10 && obj.isShowA()) {
                        getSelectedActivityAbsentStudents(obj, pos);
                        return;
                    }
                    if (mActivityAction == 0 && obj.isShowA()) {
                        if (((HomeActivity) getActivity()).getmStudentIdsList()!=null && ((HomeActivity) getActivity()).getmStudentIdsList().size()>0) {
                            if (StudentIdsList!=null && StudentIdsList.size() > 0) {
                                if (getActivity()!=null) {
                                    AlertDialogCheckIN(getActivity().getString(R.string.student_marked_absent_contactdaycare));
                                    return;
                                }
                            } else if (getActivity()!=null) {
                                AlertDialogCheckIN(getActivity().getString(R.string.student_already_marked_present));
                                return;
                            }
                        } else if (getActivity()!=null) {
                            AlertDialogCheckIN(getActivity().getString(R.string.student_already_marked_present));
                            return;
                        }
                    }
                }
                // Any other tap flips the child's selection and adds or removes its id, keeping
                // the map equal to the set of selected flags.
                obj.setSelected(!obj.isSelected());

                mDisplayStudentsList.set(pos, obj);
                // Only the tapped row is redrawn, and then the toggle state is recomputed from the
                // whole list.
                mSelectedChildrenForActivitiesAdapter.notifyItemChanged(pos, obj);
                if (mSelectedStudentsMap.containsKey(obj.getStudentId())) {
                    mSelectedStudentsMap.remove(obj.getStudentId());
                } else {
                    mSelectedStudentsMap.put(obj.getStudentId(), obj);
                }
                resetSelectAll();
            }
        });
    }

    private void setFilePath(ArrayList<String> fileUrl, StuActivity stuActivity) {
        // An empty list prints as "[]", which is not empty text, so it passes this check and is
        // stored as null by the branch below.
        if (fileUrl != null && !TextUtils.isEmpty(fileUrl.toString())) {
            ArrayList<String> fileList = new ArrayList<>();
            if (fileUrl == null || fileUrl.size() == 0) {
                fileList = null;
            } else {
                fileList = fileUrl;
            }
            stuActivity.setFileUrl(fileList);
            stuActivity.setFileType(mFileType);
        }
    }

    /**
     * Tapping an attachment removes it from the shown list and from the parallel list of its kind,
     * images or document names, keeping the indexes of both aligned.
     */
    private void setFoodAdapter() {
        mImagesListingHorizontalAdapter = new ImagesListingHorizontalAdapter(mImageVideoModelArrayList);
        rv_images_list.setAdapter(mImagesListingHorizontalAdapter);

        mImagesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<ImageModel>() {
            @Override
            public void onItemClick(ImageModel obj, int pos) {
                // The position comes from the adapter and is used on all lists, which relies on
                // their indexes matching.
                mImageVideoModelArrayList.remove(pos);
                if (mFileType != 2) {
                    images.remove(pos);
                } else {
                    mFileExtension.remove(pos);
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checked toggles use the filled background with white text, unchecked ones the white
     * background with black text.
     */
    private void setSelectAllLook() {
        if (mToggleButton.isChecked()) {
            mToggleButton.setBackgroundResource(R.drawable.round_button_select_all);
            mToggleButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            mToggleButton.setBackgroundResource(R.drawable.round_button_white);
            mToggleButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Shows the time row seeded from the calendar field and opens a time picker when the time text
     * is tapped; false just hides the row.
     */
    private void setSeletTime(boolean flowValue) {
        if (flowValue) {
            lltime.setVisibility(View.VISIBLE);
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            // updateHoursMinutes also sets selectedTime and selectedDate, so they hold a value as
            // soon as the row is shown.
            updateHoursMinutes(mHour, mMinute);
            mTxtTimeData.setOnClickListener(view -> {
                timePickerFrom(mHour, mMinute);
            });
        } else {
            lltime.setVisibility(View.GONE);
        }
    }
    /**
     * Alert titled "Child Journal" with a single OK; nothing is shown when the fragment is
     * detached.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(message);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }
    /**
     * Counts displayed children flagged absent in check-in/out actions 0 and 10; other types
     * always count 0. The toggle compares the count with the list size: 3 shown and 3 flagged is
     * refused, and an empty list also gives 0 equal to 0.
     */
    private int showAlertDialogAllStudentAbsent() {
        int studentAbsentCounter = 0;

        for (int k = 0; k < mDisplayStudentsList.size(); k++) {
            Student stu = mDisplayStudentsList.get(k);
            if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                if (mActivityAction == 10 || mActivityAction == 0) {
                    if (stu.isShowA()) {
                        studentAbsentCounter++;
                    }
                }
            }
        }
        return studentAbsentCounter;
    }

    /**
     * Ends a check-in save: hides the loader, clears the selection and message, then shows the
     * result dialog.
     */
    private void showSuccessDialogCheckIn() {
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");

        // With ids from HomeActivity the dialog's OK opens KioskModeFragment behind the teacher
        // PIN dialog when the session has no parent code, and pops back otherwise; room mode shows
        // the plain posted alert.
        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage("Student Checked In.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mUserSession.getLoggedUserData().getParentCode() == null) {
                            mAlertDialogHandler.showAlertOpenSpecificFragmentWithTeacherPinDialog(getActivity(), getString(R.string.activity_posted), KioskModeFragment.TAG);
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        } else {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }

    /**
     * Same ending as showSuccessDialogCheckIn, worded for check-out.
     */
    private void showSuccessDialogCheckOut() {
        mLoadingUtils.hide();
        cleanUpReloadRv();
        mEdtCustomMessage.setText("");

        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

            if (getActivity() != null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage("Student Checked Out.");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (mUserSession.getLoggedUserData().getParentCode() == null) {
                            mAlertDialogHandler.showAlertOpenSpecificFragmentWithTeacherPinDialog(getActivity(), getString(R.string.activity_posted), KioskModeFragment.TAG);
                        } else {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                });
                builder.create();
                builder.show();
            }
        } else {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }
    /**
     * Not cancellable; OK pops two back-stack entries to leave both this screen and the one before
     * it.
     */
    private void show_Alert(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("Child Journal");
        builder.setMessage(message);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }
    /**
     * Orders by decrypted first name with capitalizeFully applied, so case alone does not change
     * the order: "aNNa" and "Anna" both become "Anna" and compare equal.
     */
    private void sortListAlphabetically(ArrayList<Student> list) {
        Collections.sort(list, new Comparator<Student>() {
            @Override
            public int compare(Student s1, Student s2) {
                return WordUtils.capitalizeFully(getFirstNameDecrypt(s1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(s2.getFirst_name())));
            }
        });
    }
    /**
     * Drops attachments whose Uri text equals, ignoring case, the path of an image in mImage.
     */
    private void syncMediaFiles(ArrayList<Image> mImage) {
        ArrayList<ImageModel> mImageList = new ArrayList<>();
        for (int i = 0; i < mImage.size(); i++) {
            Image image = mImage.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel imageModel = mImageVideoModelArrayList.get(j);

                if (imageModel.getImage() != null && imageModel.getImage().toString().equalsIgnoreCase(image.getPath())) {
                    mImageList.add(imageModel);
                }
            }
        }
        mImageVideoModelArrayList.removeAll(mImageList);
    }

    private void timePickerFrom(int hour, int minute) {
        // The last argument false makes the picker use the 12-hour clock.
        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateHoursMinutes(hourOfDay, minute);
            }
        }, hour, minute, false).show();
    }

    /**
     * Formats the chosen time for the label, then converts today's date at that hour and minute to
     * a UTC string and keeps its time and date parts. Seconds and millis keep the current clock's
     * values.
     */
    private void updateHoursMinutes(int hourOfDay, int minute) {
        // %02d pads to two digits, e.g. 9 and 5 give "09:05" before the AM/PM conversion.
        String dateString = String.format("%02d:%02d", hourOfDay, minute);

        String time = Utils.converttimeToAmPm(dateString);

        mTxtTimeData.setText(time);

        /* ------------for local date time initialize----------------- */
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        mCalendar.getTimeInMillis();

        // The "MM/dd/yyyy HH:mm:ss" string is split at its space into the date and the time.
        String localDateTime = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", mCalendar.getTimeInMillis());
        String localTime = localDateTime.split(" ")[1];
        String localDate = localDateTime.split(" ")[0];

        selectedTime = localTime;
        selectedDate = localDate;

        mHour = hourOfDay;
        mMinute = minute;
    }

    private void updateRoomToAddTeacherIterable() {
        // One step of the attachment chain: upload the next file, whose completion calls back
        // here; when none is left, save the note if at least one URL was collected.
        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            Uri uri = imageModel.getImage();
            upload(uri);
        } else {
            if (downloadUriArrayList.size() > 0)
                saveNotesData();
        }
    }

    /**
     * Uploads a signature to daycare_signatures/<daycare code>/signin or signout/<month
     * folder>/<parent id>_<seconds>, then writes the check-in or check-out with the download URL.
     */
    private void upload(long calendarTime, Parent parent, DocumentReference mStuRefColl, Task<Void> voidTask, Uri signatureUri, StuActivity mStuActivity) {
        if (getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                return;
            }
        }
        String photoPath = "";

        AppLogger.Logger.error("current Date.... ", Utils.convertStringToMonth(getCurrentMonth()));
        String currentRoom = Utils.convertStringToMonth(getCurrentMonth());
        if (mActivityAction == 1) {
            // Dividing the millis by 1000 keeps whole seconds in the name, e.g. 12,345 ms becomes
            // 12.
            photoPath = "daycare_signatures/" + mUserSession.getLoggedUserData().getDaycareCode() + "/signout/" + currentRoom + "/" + parent.getUser_id() + "_" + System.currentTimeMillis() / 1000;
        }
        if (mActivityAction == 0) {
            photoPath = "daycare_signatures/" + mUserSession.getLoggedUserData().getDaycareCode() + "/signin/" + currentRoom + "/" + parent.getUser_id() + "_" + System.currentTimeMillis() / 1000;
        }


        // An action other than 0 or 1 has no folder, so the upload stops with an alert.
        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(TAG, "photoPath is EMPTY because of unknown user type.");
            if (getActivity() != null) {
                new Alert(getActivity(), "Something went wrong. User type is undefined. Can not upload image.").show();
                return;
            }
        }


        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(photoPath);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(signatureUri);
        // Progress is read but not shown for signatures.
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getBytesTransferred();
                taskSnapshot.getTotalByteCount();
            }
        });

        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    // Check-out builds the signed update now and starts it through
                    // addChekoutActivity; check-in writes the full record with the URL.
                    if (mActivityAction == 1) {
                        Task<Void> queryCheckout = makeQueryCheckout(calendarTime, parent, mStuRefColl, voidTask, downloadUri.toString());
                        addChekoutActivity(queryCheckout);
                    }
                    if (mActivityAction == 0) {
                        addChckInActivity(mStuRefColl, mStuActivity, downloadUri.toString());
                    }


                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // 7 is the permission-denied code
                if (e instanceof FirebaseFirestoreException && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    // The failure may come from Storage rather than Firestore, so the instanceof
                    // test guards the cast.
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    private void upload(Uri mImage) {

        if (internetNotAvailable()) return;
        // A non-cancelable progress dialog stays up until the chain step completes.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileName = getFileName();
        // Attachments go to files/<current millis> in Storage.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + fileName);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(mImage);
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double bytes = taskSnapshot.getBytesTransferred();
                double total = taskSnapshot.getTotalByteCount();
                // Percent is 100 × transferred / total, truncated: 150 of 400 bytes shows 37.
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) (100 * bytes / total)));
            }
        });

        // After a failed upload the continuation stops with a cancelled task instead of asking for
        // the download URL; the completion listener below still runs, so the upload chain keeps
        // moving.
        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                    return Tasks.forCanceled();
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    DownloadedImageModel downloadedImageModel = new DownloadedImageModel();
                    downloadedImageModel.setImage(downloadUri.toString());
                    // The Storage file name is kept with the URL in the note's download list.
                    downloadedImageModel.setmImageName(fileName);
                    downloadUriArrayList.add(downloadedImageModel);
                } else if (!task.isCanceled()) {
                    if (getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }

                // Runs on success, failure and cancel alike, so one failed file does not stop the
                // remaining uploads.
                updateRoomToAddTeacherIterable();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Uploads the picked video at mFilePath to files/<millis> with the same progress and failure
     * handling as upload(Uri).
     */
    private void uploadFile() {

        if (internetNotAvailable()) return;
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();
        String fileName = getFileName();
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + fileName);
        //noinspection VisibleForTests
        StorageTask mUploadTask = ref.putFile(mFilePath);
        mUploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double bytes = taskSnapshot.getBytesTransferred();
                double total = taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) (100 * bytes / total)));
            }
        });

        mUploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                    return Tasks.forCanceled();
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // The download URL is put into a list local to this callback.
                    ArrayList<String> fileUrlArrayList = new ArrayList<>();
                    fileUrlArrayList.add(downloadUri.toString());
                } else if (!task.isCanceled()) {
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    public void actionbarImplement(String pagetitle, int centreAction, String headerLeft,
                                   int leftAction, String headerRight) {

        if (getActivity() == null) return;
        // Looks up the action bar views in the host activity's layout, so the same bar is rebound
        // each time a fragment calls this.
        ActionBar actionBar = getActivity().findViewById(R.id.actionbar);
        relLeft = actionBar.findViewById(R.id.relLeft);
        relRight = actionBar.findViewById(R.id.relRight);

        TextView txtTitle = actionBar.findViewById(R.id.txtTitle);
        TextView txtLeftAction = actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = actionBar.findViewById(R.id.txtRytAction);
        ImageView imCentreAction = actionBar.findViewById(R.id.imCentreAction);
        ImageView imLeftAction = actionBar.findViewById(R.id.imLeftAction);
        ImageView imRytAction = actionBar.findViewById(R.id.imRytAction);
        // The select-all toggle lives in the shared bar; this fragment replaces its click listener
        // with its own.
        mToggleButton = actionBar.findViewById(R.id.toggle_btn_select_all);
        mToggleButton.setVisibility(android.view.View.VISIBLE);

        mToggleButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View view) {

                ToggleButton toggleButton = (ToggleButton) view;
                boolean isOn = toggleButton.isChecked();


                // When every displayed child is flagged absent the toggle is refused with a
                // message, worded for ids from HomeActivity or for room mode.
                if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {

                    if (StudentIdsList != null && StudentIdsList.size() > 0) {
                        if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                            AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent_contact_daycare));
                            return;
                        }
                    } else if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                        AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent));
                        return;
                    }

                } else {
                    if (showAlertDialogAllStudentAbsent() == mDisplayStudentsList.size() && getActivity() != null) {
                        AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent));
                        return;
                    }
                }


                // Every row follows the toggle's new state through selectUnSelectItem, which skips
                // children flagged absent in check-in and absent modes.
                for (int i = 0; i < mDisplayStudentsList.size(); i++) {

                    Student student = mDisplayStudentsList.get(i);
                    selectUnSelectItem(student, i, isOn);

                }

                mSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                setSelectAllLook();

            }
        });

        txtTitle.setText(pagetitle);
        txtLeftAction.setText(headerLeft);
        txtRytAction.setText(headerRight);
        imCentreAction.setImageResource(centreAction);
        imLeftAction.setImageResource(leftAction);
        imRytAction.setImageResource(0);

        // The right area ends disabled; initActionBar enables it right after this call.
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Bottom sheet of attachment sources. Image picker and camera allow up to 5 images; videos use
     * request codes 2 and 1 and documents code 3, all handled in onActivityResult.
     */
    public void dialogBottomSheetFragment() {
        if (getActivity() == null) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_notes_picker, null);

        dialog = new BottomSheetDialog(getActivity());

        dialog.setContentView(view);

        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        ((View) view.getParent()).setBackgroundColor(0);

        BottomSheetBehavior mBottomSheetBehaviour = BottomSheetBehavior.from((FrameLayout)
                dialog.findViewById(R.id.design_bottom_sheet));

        // A peek height equal to the screen height plus the expanded state opens the sheet fully
        // at once.
        mBottomSheetBehaviour.setPeekHeight(Resources.getSystem().getDisplayMetrics().
                heightPixels);

        mBottomSheetBehaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();
        TextView txt_choose_video = view.findViewById(R.id.txt_choose_video);
        TextView txt_take_photo = view.findViewById(R.id.txt_take_image);
        TextView txt_choose_image = view.findViewById(R.id.txt_choose_image);
        TextView txt_choose_videos = view.findViewById(R.id.txt_choose_docs);
        TextView txt_take_video = view.findViewById(R.id.txt_take_video);
        TextView txt_cancel = view.findViewById(R.id.txt_cancel_video);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        txt_choose_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Exactly 5 attachments blocks adding more; 5 is also the picker's own limit.
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                    return;
                }
                getImagePicker().start();

            }
        });
        txt_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                    return;
                }

                // Without an output Uri the camera returns a small bitmap in the "data" extra,
                // which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        });
        txt_choose_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Code 2 is also used by getFileChooserIntent, so onActivityResult treats both
                // results as a video.
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                intent.setType("video/*");
                startActivityForResult(intent, 2);
                dialog.hide();
            }
        });
        txt_take_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(intent, 1);
                dialog.hide();
            }
        });
        txt_choose_videos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String[] mimeTypes = {"application/vnd.ms-excel", "application/pdf"};

                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);

                intent.addCategory(Intent.CATEGORY_OPENABLE);


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    intent.setType("*/*");
                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                } else {
                    String mimeTypesStr = "";
                    for (String mimeType : mimeTypes) {
                        mimeTypesStr += mimeType + "|";
                    }
                    intent.setType(mimeTypesStr.substring(0, mimeTypesStr.length() - 1));
                }


                intent.putExtra(Intent.EXTRA_TITLE, "Child_Journal");

                // Several documents can come back at once as ClipData.
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);

                startActivityForResult(intent, 3);
                dialog.hide();
            }
        });

    }

    /**
     * Returns the display name from the content resolver, or "" when the cursor is null or empty.
     * The size is only logged, and the cursor is closed in finally.
     */
    public String dumpImageMetaData(Uri uri) {


        Cursor returnCursor =
                getActivity().getContentResolver().query(uri, null, null, null, null, null);

        String name = "";
        try {
            if (returnCursor != null && returnCursor.moveToFirst()) {

                int nameIndex = returnCursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);

                name = returnCursor.getString(nameIndex);


                Log.e("FILE", "Display Name: " + name);


                int sizeIndex = returnCursor.getColumnIndex(OpenableColumns.SIZE);


                String size = null;

                if (!returnCursor.isNull(sizeIndex)) {
                    size = returnCursor.getString(sizeIndex);
                } else {
                    size = "Unknown";
                }
                Log.i(TAG, "Size: " + size);
            }
        } finally {

            if (returnCursor != null) {
                returnCursor.close();
            }
        }
        return name;
    }

    public String getCodeType() {
        return codeType;
    }

    /**
     * Bus handler for ActivityCompletedEvent: clears the selection map and the selected flags on
     * mAllStudents.
     */
    @Subscribe
    public void onActivityCompleted(ActivityCompletedEvent activityCompletedEvent) {
        mSelectedStudentsMap.clear();
        for (Student student : mAllStudents) {
            student.setSelected(false);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null Intent ends handling before anything else, including a camera result that brought
        // no data.
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CAMERA_REQUEST) {

                Bitmap originalBmp1 = (Bitmap) data.getExtras().get("data");

                // A capture identical to an empty bitmap of the same size holds nothing
                Bitmap b = Bitmap.createBitmap(originalBmp1.getWidth(), originalBmp1.getHeight(), originalBmp1.getConfig());
                // A capture equal to a blank bitmap of the same size holds no image and is
                // rejected.
                if (originalBmp1.sameAs(b)) {
                    mLoadingUtils.hide();

                    Utils.showAlert(this.getActivity(), "Please Sign above");
                    return;
                }

                // The bitmap is saved as a temp PNG so it can be uploaded like a picked image.
                File file = FileUtilities.createTempImageFile("img" + System.currentTimeMillis() + ".png", getActivity());
                FileUtilities.persistImage(originalBmp1, file, Bitmap.CompressFormat.PNG);
                AppLogger.Logger.error("file_signature", file.getAbsolutePath());


                if (file == null || file.getAbsolutePath() == null || file.getAbsolutePath().equals(""))
                    return;
                // The image is built from the file's millis, name and path and added to images.
                Image image = new Image(System.currentTimeMillis(), file.getName(), file.getAbsolutePath());
                if (!image.equals("")) {
                    images.add(image);
                }

                // The attachment list is rebuilt from images, which holds every image taken or
                // picked so far.
                mImageVideoModelArrayList.clear();

                AppLogger.Logger.error(TAG, "list images / " + images.size());
                syncMediaFiles(images);

                for (int i = 0; i < images.size(); i++) {
                    Image img = images.get(i);

                    ImageModel model = new ImageModel();
                    String imagepath = img.getPath();
                    Uri mImageUri = Uri.fromFile(new File(imagepath));
                    model.setImage(mImageUri);
                    mImageVideoModelArrayList.add(model);
                    images.removeAll(new ArrayList<>());
                }
                // Camera images count as image attachments.
                mFileType = Constants.FILE_TYPE_IMAGE;
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                mImageVideoModelArrayList.clear();
                // The picker's result replaces images entirely, since the picker was started with
                // the earlier picks preselected.
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());
                syncMediaFiles(images);
                for (int i = 0; i < images.size(); i++) {
                    Image img = images.get(i);
                    ImageModel model = new ImageModel();
                    String imagepath = img.getPath();
                    Uri mImageUri = Uri.fromFile(new File(imagepath));
                    model.setImage(mImageUri);
                    mImageVideoModelArrayList.add(model);
                    images.removeAll(new ArrayList<>());
                }

                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
                mFileType = Constants.FILE_TYPE_IMAGE;
                super.onActivityResult(requestCode, resultCode, data);
            } else if (requestCode == 2 || requestCode == 1) {
                String filePath;
                mFilePath = data.getData();
                String[] filePathColumn = {MediaStore.MediaColumns.DATA};

                Cursor cursor = getActivity().getContentResolver().query(mFilePath, filePathColumn, null, null, null);
                cursor.moveToFirst();
                filePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

                // From Android Q loadThumbnail is tried first, with createVideoThumbnail as the
                // fallback on IOException.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        mThumbnailBitmap = getActivity().getContentResolver().loadThumbnail(Uri.parse(filePath), new Size(640, 480), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);
                    }
                } else {
                    mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Video.Thumbnails.MINI_KIND);

                }

                // Without a thumbnail the video is refused and mFilePath reset, so save no longer
                // sees it.
                if (mThumbnailBitmap == null && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                    this.mFilePath = null;
                    return;
                }

                imgPreview.setImageBitmap(mThumbnailBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                // Tapping the preview opens the video in a viewer app.
                imgPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFilePath.toString()));
                        intent.setDataAndType(Uri.parse(mFilePath.toString()), "video/*");
                        startActivity(intent);
                    }
                });
            } else if (requestCode == 3) {

                // Documents replace all earlier attachments; each name is kept in mFileExtension
                // at the same index as its entry.
                mImageVideoModelArrayList.clear();
                mFileExtension.clear();
                mFileType = 2;
                // Multiple picks arrive as ClipData, a single pick as getData; with neither the
                // list stays cleared.
                if (data.getClipData() != null) {
                    int count = data.getClipData().getItemCount();
                    for (int i = 0; i < count; i++) {
                        Uri fileUri = data.getClipData().getItemAt(i).getUri();
                        String name = dumpImageMetaData(fileUri);
                        ImageModel model = new ImageModel();
                        model.setImage(fileUri);
                        model.setmFileName(name);
                        model.setmFileType(2);
                        mFileExtension.add(name);
                        mImageVideoModelArrayList.add(model);
                    }

                } else if (data.getData() != null) {
                    data.getData().getPath();
                    Uri fileUri = data.getData();
                    String name = dumpImageMetaData(fileUri);
                    ImageModel model = new ImageModel();
                    model.setImage(fileUri);
                    model.setmFileName(name);
                    model.setmFileType(2);
                    mFileExtension.add(name);
                    mImageVideoModelArrayList.add(model);
                } else {
                    return;
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();


            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Loader and dialog helpers are created on attach, so they exist before any loader in
        // onViewCreated uses them.
        this.mLoadingUtils = new LoadingUtils((Activity) context);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());

        // The host must implement OnFragmentInteraction, which the submit handler uses to open the
        // next fragment; any other host makes attaching throw.
        if (context instanceof OnFragmentInteraction) {

            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {

            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered on create and unregistered in onDestroy, so bus events arrive for the whole
        // fragment lifetime.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_seect_childrens_for_activities_fragement, container, false);

        // The Unbinder is released in onDestroyView.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        mBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Lets the generated dispatcher route the permission result to showPickerDialog or the
        // denied and never-ask handlers.
        SelectChildrenForActivityFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume resets sharing to staff only and recomputes the toggle from the current
        // list.
        mSwitchParents.setChecked(false);
        mSwitchStaffAdmin.setChecked(true);
        resetSelectAll();
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        ButterKnife.bind(this, root);
        // Services, Firebase references and the session are set up before any loader runs, since
        // the loaders and saves read them.
        mUserServices = new UserServicesImpl();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The session's logged user must exist here; its user id becomes mTeacherId.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        initRecyclerFoodView();

        mImgBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("VIDEO", "CLICKED");
                // Goes through the generated dispatcher so the bottom sheet only opens once
                // storage and camera permissions are granted.
                SelectChildrenForActivityFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(SelectChildrenForActivityFragment.this);
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments nothing below runs: no adapter, action bar or loader is set up.
            mActivityType = bundle.getInt("bundle_key_activity_type");
            mRoomId = bundle.getString("bundle_key_room_id");
            // Student ids from HomeActivity switch the fragment to the per-child flow used for
            // parent check-in and check-out.
            if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
            }
            mActivityAction = bundle.getInt("bundle_key_activity_action");
            // The list view and adapter must exist before any loader calls notifyDataSetChanged,
            // and the action bar before resetSelectAll touches the toggle.
            rvCategoryList = (RecyclerView) root.findViewById(R.id.rv_students_list);
            initRecyclerView();
            setSeletTime(false);
            initActionBar();

            // type 8 is notes, the other codes choose which student list is loaded
            if (mActivityType != Constants.ACTIVITY_TYPE_NOTES) {
                // Each type picks its submit label and its loader.
                switch (mActivityType) {
                    case Constants.ACTIVITY_TYPE_MEDICINE:
                    case Constants.ACTIVITY_TYPE_LEARNING:
                    case Constants.ACTIVITY_TYPE_HEALTH:
                    case Constants.ACTIVITY_TYPE_MOOD:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsWentOut();
                        break;

                    case Constants.ACTIVITY_TYPE_FOOD:
                    case Constants.ACTIVITY_TYPE_OBSERVATION:
                        btnSubmit.setText(R.string.next_text);
                        getFoodEatenStudents();
                        break;
                    // Naps show the time row so nap start and stop can use a chosen time; nap stop
                    // hides the share switches.
                    case Constants.ACTIVITY_TYPE_NAP:
                        setSeletTime(true);
                        if (mActivityAction == 0) {
                            btnSubmit.setText(R.string.nap_start_text);
                        } else if (mActivityAction == 1) {
                            btnSubmit.setText(R.string.nap_stop_text);
                            mLlShareWith.setVisibility(View.GONE);
                        }
                        getSleepingStudentsNew();
                        break;
                    case Constants.ACTIVITY_TYPE_INCIDENT:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsIncident();
                        break;

                    case Constants.ACTIVITY_TYPE_CHECK_IN_OUT:
                        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {   // student ids handed over by the home activity
                            // With ids from HomeActivity the message box shows and the time row
                            // and share switches are hidden, because the save uses the current
                            // time and forces sharing on.
                            llCustomMessage.setVisibility(View.VISIBLE);
                            mTvMessageHeading.setText(R.string.custom_message_heading);
                            mEdtCustomMessage.setText("");
                            lltime.setVisibility(View.GONE);
                            mLlShareWith.setVisibility(View.GONE);
                            setSeletTime(false);
                            if (mActivityAction == 0) {
                                if (((HomeActivity) getActivity()).getCodeType() != null) {
                                    setCodeType(((HomeActivity) getActivity()).getCodeType());
                                }
                                btnSubmit.setText(getString(R.string.check_in_text));
                                if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                    // The signature area depends on the day care, loaded alongside
                                    // the children.
                                    getDayCareIfoShowSignaturePad();
                                    getstudentsChekInOut_Outside(StudentIdsList);
                                } else {
                                    getStudentsCheckInOutNew(mRoomId, "absent");
                                }
                            } else if (mActivityAction == 1) {
                                if (((HomeActivity) getActivity()).getCodeType() != null) {
                                    setCodeType(((HomeActivity) getActivity()).getCodeType());
                                }
                                btnSubmit.setText(getString(R.string.check_out_text));
                                mLlShareWith.setVisibility(View.GONE);
                                if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                    getDayCareIfoShowSignaturePad();
                                    getstudentsChekInOut_Outside(StudentIdsList);
                                } else {
                                    getStudentsCheckInOutNew(mRoomId, "");
                                }
                            } else if (mActivityAction == 10) {
                                // Absent mode relabels the message as the reason, which
                                // saveAbsentTimeNew requires.
                                mTvMessageHeading.setText(R.string.reason);
                                btnSubmit.setText(getString(R.string.absent));
                                getStudentsAbsentNew();
                            }
                            // isTeacherPinCheck mode uses the generic Submit label.
                            if (mUserSession.isTeacherPinCheck()) {
                                btnSubmit.setText(getString(R.string.submit));
                            }

                        } else {
                            // Room mode shows the time row for check-in and check-out so a time
                            // can be chosen.
                            llCustomMessage.setVisibility(View.VISIBLE);
                            mTvMessageHeading.setText(R.string.custom_message_heading);
                            mEdtCustomMessage.setText("");
                            if (mActivityAction == 0) {
                                setSeletTime(true);
                                btnSubmit.setText(getString(R.string.check_in_text));
                                if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                    getstudentsChekInOut_Outside(StudentIdsList);
                                } else {
                                    getStudentsCheckInOutNew(mRoomId, "absent");
                                }
                            } else if (mActivityAction == 1) {
                                setSeletTime(true);
                                btnSubmit.setText(getString(R.string.check_out_text));
                                mLlShareWith.setVisibility(View.GONE);
                                if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                    getstudentsChekInOut_Outside(StudentIdsList);
                                } else {
                                    getStudentsCheckInOutNew(mRoomId, "");
                                }
                            } else if (mActivityAction == 10) {
                                mTvMessageHeading.setText(R.string.reason);
                                btnSubmit.setText(getString(R.string.absent));
                                getStudentsAbsentNew();
                            }
                        }
                        break;
                    case Constants.ACTIVITY_TYPE_PEE_POTTY:
                        mLlWrapperPeePotty.setVisibility(View.VISIBLE);
                        btnSubmit.setText(R.string.next_text);
                        llCustomMessage.setVisibility(View.GONE);
                        mTvMessageHeading.setText(R.string.custom_message_heading);
                        mEdtCustomMessage.setText("");
                        // Both the spinner and the message box are hidden; on submit the selection
                        // goes on to PeePottyFragment.
                        mSpinPeePotty.setVisibility(View.GONE);
                        getPeePottyStudents();
                        break;

                    case Constants.ACTIVITY_TYPE_CUSTOM:
                    case Constants.ACTIVITY_TYPE_CUSTOM_PHOTO:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsCustom();
                        break;
                }
            } else {
                // Notes show the message box and the attachment area.
                btnSubmit.setText(getString(R.string.save_notes));
                llCustomMessage.setVisibility(View.VISIBLE);
                ll_upload.setVisibility(View.VISIBLE);
                mTvMessageHeading.setText(R.string.notes_message_heading);
                mEdtCustomMessage.setText("");
                getStudentsNotes();
            }

        }

        btnClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mSignaturePad.clear();
            }
        });

        // Routes by type: most types validate the selection and share switches and pass them to
        // the next fragment, while nap, check-in/out and notes save here.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mActivityType != Constants.ACTIVITY_TYPE_NOTES) {
                    Bundle bundleRecyclerStudentsMap = new Bundle();
                    switch (mActivityType) {
                        case Constants.ACTIVITY_TYPE_CUSTOM:
                        case Constants.ACTIVITY_TYPE_MEDICINE:
                        case Constants.ACTIVITY_TYPE_LEARNING:
                        case Constants.ACTIVITY_TYPE_HEALTH:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                // The selection map travels as a Serializable together with the
                                // type, room and both share switches.
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, UploadImageMessageFragment.TAG);
                            }
                            break;
                        case Constants.ACTIVITY_TYPE_CUSTOM_PHOTO:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, UploadImageMessageMultipleImagesFragment.TAG);
                            }
                            break;
                        case Constants.ACTIVITY_TYPE_INCIDENT:
                        case Constants.ACTIVITY_TYPE_MOOD:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, MoodFragment.TAG);
                            }
                            break;
                        case Constants.ACTIVITY_TYPE_NAP:
                            if (mActivityAction == 1) {
                                saveNapStopTimeNew();
                            } else {
                                saveNapStartTimeNew();
                            }
                            break;

                        case Constants.ACTIVITY_TYPE_FOOD:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, FoodFragment.TAG);
                            }
                            break;

                        case Constants.ACTIVITY_TYPE_CHECK_IN_OUT:
                            // The three actions are separate checks, and exactly one matches for
                            // actions 0, 1 and 10.
                            if (mActivityAction == 1) {
                                saveCheckOutTimeNew();
                            }
                            if (mActivityAction == 10) {
                                saveAbsentTimeNew();
                            }
                            if (mActivityAction == 0) {
                                saveCheckInTimeNew();
                            }
                            break;
                        case Constants.ACTIVITY_TYPE_PEE_POTTY:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else {
                                // Only the share flags of the built model are used, to apply the
                                // same share rule as getShareWith.
                                Share share = makeActivityModel("PeePotty", mEdtCustomMessage.getText().toString().trim(), mSelectedItemPeePotty).getShare();
                                if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                                } else {
                                    bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                    bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                    bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                    bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                    bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                    mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, PeePottyFragment.TAG);
                                }
                            }
                            break;

                        case Constants.ACTIVITY_TYPE_OBSERVATION:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, AddObservationFragment.TAG);
                            }
                            break;
                    }
                } else {
                    // Notes without attachments save at once; with attachments they upload first,
                    // and saveNotesData writes the note at the end of the chain.
                    if (mImageVideoModelArrayList.size() == 0) {
                        saveNotesNew();
                    } else {
                        if (internetNotAvailable()) {
                            return;
                        }
                        checkAndUpload(true);
                    }
                }
            }
        });
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    /**
     * Replaces the room's children and sorts them by decrypted first name; the loaders read this
     * list.
     */
    public void setStudents(ArrayList<Student> list) {
        mAllStudents.clear();
        mAllStudents.addAll(list);
        sortListAlphabetically(mAllStudents);
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Call through the generated showPickerDialogWithPermissionCheck; this body runs only with
     * storage and camera granted.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        dialogBottomSheetFragment();
    }

    /**
     * Explains why the permissions are needed; Allow resumes the request and Deny cancels it,
     * which leads to showDeniedForCamera.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_camera_rationale)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        request.cancel();
                    }
                })
                .show();
    }
}
