/*
 * Posts an activity record of the type given in the arguments (custom photo/video, incident,
 * medicine, learning or health) for each selected student, showing only the form sections that
 * type needs. onActivityResult stores the picked video's Uri, thumbnail and file type for the post
 * button. With a file, checkAndUpload uploads the thumbnail and then the file to Firebase Storage
 * before save dispatches by type. Per-type save methods reuse one StuActivity across students,
 * writing a Firestore document, two index entries and a notification for each, then clear the
 * selection and post an ActivityCompletedEvent.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.esafirm.imagepicker.features.ImagePicker;
import com.esafirm.imagepicker.features.ReturnMode;
import com.esafirm.imagepicker.model.Image;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickCoursesListener;
import com.evvotec.childjournal.app.interfaces.OnDoneClickLessonLocalListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogLessonPlanningListingActvity;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinnerArrayAdapter;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.Leason;
import com.evvotec.childjournal.model.LessonPlanningLocal;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.OtherSymptoms;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * PermissionsDispatcher generates UploadImageMessageFragmentPermissionsDispatcher from the
 * annotated methods near the end of the class. onRequestPermissionsResult forwards grant results
 * to that generated class, which then calls showPickerDialog or one of the denial handlers.
 */
@RuntimePermissions
@SuppressLint("NeedOnRequestPermissionsResult")
public class UploadImageMessageFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    public static final String TAG = UploadImageMessageFragment.class.getSimpleName();
    private AlertDialogHandler mAlertDialogHandler;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.img_browse)
    ImageView mImgBrowse;
    @BindView(R.id.img_preview)
    ImageView imgPreview;
    @BindView(R.id.edt_message)
    EditText mEditMessage;
    @BindView(R.id.img_lesson_planning)
    ImageView imgLessonPlanning;
    @BindView(R.id.btn_post)
    Button btnPost;
    @BindView(R.id.txt_msg_title)
    TextView txtMsgTitle;
    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.ll_temprature)
    LinearLayout lltemprature;
    @BindView(R.id.ll_activity)
    LinearLayout llActivity;
    @BindView(R.id.ll_upload)
    LinearLayout llUpload;
    @BindView(R.id.os_lauout)
    LinearLayout os_lauout;
    @BindView(R.id.sp_activity_name)
    Spinner spActiviyName;
    @BindView(R.id.edt_other)
    EditText edtOther;
    @BindView(R.id.edt_temprature)
    EditText edtTemprature;

    /**
     * The nine symptom switches are read only by saveHealthRecord, where each checked state is
     * copied into one OtherSymptoms flag; they sit in os_lauout, which is visible only for the
     * health type.
     */
    @BindView (R.id.switch_chills)
    Switch switch_chills;

    @SuppressLint("NonConstantResourceId")
    @BindView (R.id.switch_dry_cough)
    Switch switch_dry_cough;

    @BindView (R.id.switch_breath)
    Switch switch_breath;

    @BindView (R.id.switch_runny_nose)
    Switch switch_runny_nose;

    @BindView (R.id.switch_vomiting)
    Switch switch_vomiting;

    @BindView (R.id.switch_diarrhea)
    Switch switch_diarrhea;

    @BindView (R.id.switch_tiredness)
    Switch switch_tiredness;

    @BindView (R.id.switch_headache)
    Switch switch_headache;

    @BindView (R.id.switch_soreThroat)
    Switch switch_soreThroat;


    /**
     * Created once with the fragment object, and only read by setSeletTime, so the default time
     * shown in the time row is the moment this fragment was constructed.
     */
    Calendar calendar=Calendar.getInstance();

    ImageLoader imageLoader;
    /**
     * mActivityType comes from the arguments and picks both the visible layout and the save path.
     * mFileType stays at the int default 0 until onActivityResult or the picker callback sets it
     * to the video or image constant.
     */
    private int mActivityType, mFileType;
    /**
     * Copied from the arguments in onViewCreated and turned into a Share object by getShareWith
     * for every record built.
     */
    private boolean mShareWithParents, mShareWithStaff;
    private Picker mPicker;
    /**
     * Uri of the picked media, set by onActivityResult or the picker callback and reset to null
     * when no thumbnail can be made, so checkAndUpload and the post button treat that case as no
     * file.
     */
    private Uri mFilePath;
    /**
     * Realtime Database roots "studActivityRef" and "studTeachActivityRef". Each save writes true
     * under studentId/pushId in the first and studentId_teacherId/pushId in the second, so
     * activities can be listed by student or by student and teacher.
     */
    DatabaseReference mStudActivityRef, mStudTeachRef;
    private UserServices mUserServices;
    private UserSession mUserSession;
    /**
     * Hour and minute last shown in the time row; the time picker reopens at these values.
     */
    int mHour, mMinute;
    /**
     * Time and date strings written by updateHoursMinutes in the "MM/dd/yyyy HH:mm:ss" split form;
     * makeActivityModel uses them instead of the current time for the time-picking types.
     */
    private String selectedTime="",selectedDate="";
    boolean flag=false;
    /**
     * Set only after uploadThumbnail succeeds; save rejects a custom video upload while it is
     * still null, and the video branches read it as the record's thumbnail URL.
     */
    private Uri mThumbnailDownloadUrl;
    private Bitmap mThumbnailBitmap;
    /**
     * Keyed by student id and replaced by the map from the arguments. Every save method clears it
     * after its loop, so a second tap on the post button is stopped by the empty-selection alert.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    /**
     * mRoomId and mTeacherId form the prefixes and suffixes of the where-filter keys built in
     * makeActivityModel and in each save loop.
     */
    private String mRoomId = "";
    private String mTeacherId = "";
    /**
     * Kept in a field so the click listeners inside the bottom sheet can hide or dismiss the same
     * dialog instance.
     */
    BottomSheetDialog dialog = null;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Label at the spinner position last reported to onItemSelected; the value "Other" makes
     * saveLearningNew append the free-text name.
     */
    private String selectedActivityName = "";
    private String[] activityNameArray;

    private ArrayList<Image> images = new ArrayList<>();

    /**
     * Opens the lesson-planning dialog with the arguments built from the room id and registers two
     * callbacks. Either one moves the spinner to position 9 and fills the free-text name and the
     * message from the chosen item, so the learning form arrives prefilled.
     */
    private void OpenFoodListingDialogFragment(Bundle args) {
        DialogLessonPlanningListingActvity dialogLessonPlanningActvity = DialogLessonPlanningListingActvity.newInstance(args);
        dialogLessonPlanningActvity.show(getActivity().getSupportFragmentManager(), "");
        dialogLessonPlanningActvity.setPlanningLocalOnDoneClickLessonLocalListener(new OnDoneClickLessonLocalListener<LessonPlanningLocal>() {
            @Override
            public void onDoneClick(LessonPlanningLocal lessonPlanningLocal) {
                // The plan's name goes into the free-text field and its description into the
                // message box; a null result leaves the form unchanged.
                if (lessonPlanningLocal != null && !lessonPlanningLocal.equals("")) {
                    spActiviyName.setSelection(9);
                    edtOther.setText(lessonPlanningLocal.getLessonPlanningName());
                    mEditMessage.setText(lessonPlanningLocal.getLessonPlanningDescription());
                }

            }
        });
        // A lesson picked from a subject fills the same fields as a lesson plan.
        dialogLessonPlanningActvity.setOnDoneClickListener(new OnDoneClickCoursesListener<Leason>() {
            @Override
            public void onDoneClick(Leason leason) {
                // A null lesson leaves the form as it was.
                if (leason != null) {
                    spActiviyName.setSelection(9);
                    edtOther.setText(leason.getLessonTitle());
                    mEditMessage.setText(leason.getLessonDesc());
                }
            }
        });
    }

    /**
     * Builds the notification body: the type label becomes the title and the recipient id the
     * student id, plus the current user's token and daycare code from the session. Sending is
     * delegated to HomeActivity, so the host must be a HomeActivity (the cast throws otherwise);
     * while detached the notification is skipped.
     */
    private void callActivityNotificationApi(String message, String recipientId, String activityId, String notificationType) {
        ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage(message);
        activityNotification.setTitle(notificationType);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(recipientId);
        activityNotification.setTeacherId(mTeacherId);
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
        }
    }

    /**
     * Entry point for posts that carry a file. Video takes two uploads: the thumbnail bytes first,
     * then the file from upload(), which finally calls save. Images go straight to upload().
     * Example: a video with a thumbnail runs uploadThumbnail, then upload, then save(urlList,
     * fileName, true).
     */
    private void checkAndUpload(boolean isCustom) {

        // Same empty-selection guard the post button and every save method apply; repeated here
        // because this method starts network work.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        // A custom post needs a picked file; mFilePath is null when nothing was picked or when
        // thumbnail creation failed.
        if (isCustom && mFilePath == null) {
            AppLogger.Logger.error(TAG, "ERROR: uploadImage mFilePath is NULL.");
            if (getActivity() != null) {
                showAlert(getString(R.string.selected_file_not_found));
                return;
            }
        }
        // For a video, the thumbnail must exist before the file can be uploaded, because save
        // later refuses a custom video whose thumbnail URL is still null.
        if (mFileType == Constants.FILE_TYPE_VIDEO) {
            //Video file selected!
            // Create thumbnail
            if (!isCustom && mThumbnailBitmap == null) {

                // Save video link only!
                ArrayList<String> fileUrl = new ArrayList<>();
                save(fileUrl, "", false);
                return;
            }
            // uploadThumbnail chains into upload() on success, so the file upload starts only once
            // mThumbnailDownloadUrl is known.
            uploadThumbnail(convertBitmapToByteArray(mThumbnailBitmap));
        } else {
            //Image file selected!
            upload();
        }
    }

    /**
     * Encodes the whole bitmap as JPEG at quality 100 in memory. Closing a ByteArrayOutputStream
     * has no effect, so the catch only logs and the bytes are returned either way.
     */
    private byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            AppLogger.Logger.error(TAG, "convertBitmapToByteArray - Error: " + e.getMessage());
        }
        return data;
    }

    /**
     * Looks up the daycare document whose daycare_code matches the session's code, takes the first
     * match, sets "activity_flag" to "1" inside its email_flags map and writes that map back. The
     * save methods call this from each successful Firestore write, so a post for three students
     * runs it three times.
     */
    private void getDayCareInfo() {

        // Offline, the alert is shown and no query is made.
        if (internetNotAvailable()) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("dayCare");
        collectionReference
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());

                            DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);

                            String refId = documentSnapshot.getId();

                            // The existing map is read and modified rather than building a new
                            // one, so the other keys of email_flags are written back unchanged.
                            Map<String, Object> visitor_emailFlag = (Map<String, Object>) documentSnapshot.get("email_flags");

                            visitor_emailFlag.put("activity_flag", "1");

                            Map<String, Object> updateEmailFlag = new HashMap<String, Object>();
                            // Updating the field "email_flags" replaces the whole map, which is
                            // why the full map read above is sent, not just the one key.
                            updateEmailFlag.put("email_flags", visitor_emailFlag);

                            DocumentReference documentReference = collectionReference.document(refId);
                            documentReference.update(updateEmailFlag);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), "" + e.getMessage());

            }
        });
    }

    @NonNull
    private String getFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Builds an esafirm ImagePicker that includes videos, shows the camera, caps selection at five
     * items and starts from the images list; the capture directory is external storage.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .returnMode(ReturnMode.NONE) // set whether pick or / and camera action should return immediate result or not.
                .theme(R.style.ImagePickerTheme)
                .folderMode(false)
                .includeVideo(true)
                .toolbarArrowColor(Color.RED)
                .toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select") // image selection title
                .single() // single mode
                .multi() // multi mode
                .origin(images) // original selected images, used in multi mode
                .limit(5) // max images can be selected
                .showCamera(true) // show camera or not
                .imageDirectory("Camera")   // directory name for captured image
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath()); // can be full path
    }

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

    /**
     * Configures the shared action bar in Utils from mActivityType, so it must run after the
     * arguments are read. With more than one back-stack entry the left button pops the stack;
     * otherwise it shows the toggle icon and opens the HomeActivity drawer through its static
     * fields. The right button is enabled with an empty listener in both cases.
     */
    private void initActionBar() {

        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(true);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        } else {

            Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(true);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

        }


    }

    /**
     * Returns true only when attached and not connected, after showing the offline alert. When
     * detached it returns false, so callers go on as if online.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {

            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the record shared by all students of one post. The UTC "now" is formatted as
     * "MM/dd/yyyy HH:mm:ss" and split on the space. Example: room "R1", type "Learning", teacher
     * "T9" gives whereFilter "R1_Learning_<MM/dd/yyyy>" and whereFilterTeacherId the same plus
     * "_T9". Callers add the per-student fields.
     */
    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String activityName) {
        Share share = getShareWith();
        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long timeInMillis = Utils.getUTCMillis();
        String postDateStr = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", timeInMillis);
        // The format holds exactly one space, so index 0 is the date and index 1 the time.
        String[] datetimeStr = postDateStr.split(" ");
        String postDateOnly = datetimeStr[0];
        String findByKey = mRoomId + "_" + activityType + "_" + postDateOnly;
        String findByTeacherId = mRoomId + "_" + activityType + "_" + postDateOnly + "_" + mTeacherId;


        StuActivity StuActivity = new StuActivity();
        StuActivity.setActivityType(activityType);
        StuActivity.setDayCareCode(dayCareCode);
        // These activity types use the time picked by the user
        if(activityType=="Incident" || activityType=="Medicines" || activityType=="Health")
        {
            StuActivity.setStartTime(selectedTime);
            StuActivity.setDateAdded(selectedDate);
        }
        else {
            // Other types take date and time from the same instant stored in addedDateInMillis, so
            // the three fields agree.
            StuActivity.setStartTime(datetimeStr[1]);
            StuActivity.setDateAdded(postDateOnly);

        }
        StuActivity.setAddedDateInMillis(timeInMillis);
        StuActivity.setMessage(message);

        StuActivity.setShare(share);
        StuActivity.setRoomId(mRoomId);
        StuActivity.setTeacherId(mTeacherId);
        StuActivity.setWhereFilter(findByKey);
        StuActivity.setWhereFilterTeacherId(findByTeacherId);
        // Starts with no file; setFilePath or the custom save methods set the URL list when a file
        // was uploaded.
        StuActivity.setFileUrl(null);

        // Only saveLearningNew passes a non-empty name; the other callers pass "" and the learning
        // name is left unset.
        if (!activityName.equals("")) {
            StuActivity.setLearningName(activityName);
        }
        return StuActivity;
    }

    /**
     * The bundle must carry the "bundle_key_*" entries read in onViewCreated: activity type,
     * selected students map, room id and the two share flags.
     */
    public static UploadImageMessageFragment newInstance(Bundle bundle) {
        UploadImageMessageFragment fragment = new UploadImageMessageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void postActivityCompleted() {
        // Tells bus subscribers elsewhere in the app that a post finished; each save method calls
        // it after its loop, whether or not the async writes have finished.
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    /**
     * Sets up the app's Picker with video camera and video gallery for the custom type and photo
     * camera and gallery otherwise. The callback stores the Uri, builds a preview and sets
     * mFileType, the same state onActivityResult fills for the bottom-sheet path.
     */
    private void prepareMediaPicker() {
        mPicker = new Picker(getActivity());

        // 1001/1002: image picks, 1003/1004: video picks
        ArrayList<Integer> pickIds = new ArrayList<>();
        if (mActivityType == Constants.ACTIVITY_TYPE_CUSTOM) {
            pickIds.add(Picker.ITEM_VIDEO);
            pickIds.add(Picker.ITEM_VIDEO_GALLERY);
        } else {
            pickIds.add(Picker.ITEM_CAMERA);
            pickIds.add(Picker.ITEM_GALLERY);
        }
        mPicker.preparePicker(pickIds, new Picker.OnItemPicked() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onPick(int pickId, Uri uriOrFile) {

                mFilePath = uriOrFile;
                AppLogger.Logger.debug(TAG, "picker file path: " + mFilePath.toString());
                if (mFilePath == null) {
                    AppLogger.Logger.error(TAG, "ERROR: picker mFilePath is NULL.");

                    Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                    return;
                }
                String str;
                // Video picks need a thumbnail for upload; image picks are shown directly and need
                // none.
                switch (pickId) {
                    case Picker.ITEM_VIDEO:
                    case Picker.ITEM_VIDEO_GALLERY: {


                        // The DATA column holds the file path that ThumbnailUtils needs on
                        // releases before Q.
                        String[] proj = {MediaStore.Video.Media.DATA};
                        if (getActivity() == null) {
                            return;
                        }
                        Cursor cursor = getActivity().getContentResolver().query(uriOrFile, proj, null, null, null);
                        if (cursor == null) {
                            AppLogger.Logger.error(TAG, "ERROR: picker cursor is NULL.");

                            Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                            return;
                        }
                        cursor.moveToFirst();


                        str = cursor.getString(cursor.getColumnIndex(proj[0]));
                        cursor.close();


                        // From Q on, the content resolver builds a thumbnail of about 640x480 from
                        // the Uri; earlier releases use the file path with MINI_KIND.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            try {
                                mThumbnailBitmap = getActivity().getContentResolver().loadThumbnail(uriOrFile, new Size(640, 480), null);
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        } else {
                            mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(str, MediaStore.Video.Thumbnails.MINI_KIND);
                        }
                        // Without a thumbnail the video cannot go through checkAndUpload, so the
                        // Uri is cleared and the user is told.
                        if (mThumbnailBitmap == null) {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                                mFilePath = null;
                                return;
                            }
                        }

                        imgPreview.setImageBitmap(mThumbnailBitmap);
                        imgPreview.setVisibility(View.VISIBLE);
                        imgPreview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFilePath.toString()));
                                intent.setDataAndType(Uri.parse(mFilePath.toString()), "video/*");
                                startActivity(intent);
                            }
                        });
                        mFileType = Constants.FILE_TYPE_VIDEO;


                        break;
                    }
                    case Picker.ITEM_CAMERA:
                    case Picker.ITEM_GALLERY:

                        // Images are displayed by the app's ImageLoader straight from the Uri; no
                        // thumbnail bitmap is made for them.
                        imageLoader.displayImage(mFilePath.toString(), imgPreview);
                        imgPreview.setVisibility(View.VISIBLE);
                        mFileType = Constants.FILE_TYPE_IMAGE;
                        break;
                }
            }
        });

    }

    /**
     * Final step after uploads, also called directly with an empty list. Posts with a file need
     * connectivity. For custom posts it rejects an empty URL list, or a video whose thumbnail URL
     * never arrived, then dispatches by mActivityType. Example: an image upload for an incident
     * arrives with one URL and goes to saveIncidentNew.
     */
    private void save(ArrayList<String> fileUrl, String activityName, boolean isCustom) {
        if (mFilePath != null && internetNotAvailable()) {
            return;
        }
        if (isCustom && ((fileUrl.isEmpty() && getActivity() != null)
                || (mFileType == Constants.FILE_TYPE_VIDEO && mThumbnailDownloadUrl == null && getActivity() != null))) {
            showAlert(getString(R.string.upload_file_failed));
            return;
        }
        // The custom and incident paths accept activityName but pass "" to makeActivityModel;
        // learning, medicine and health ignore the URL list. A type outside these five does
        // nothing.
        switch (mActivityType) {
            case Constants.ACTIVITY_TYPE_CUSTOM:
                saveCustomNew(fileUrl, activityName);
                break;
            case Constants.ACTIVITY_TYPE_INCIDENT:
                saveIncidentNew(fileUrl, activityName);
                break;
            case Constants.ACTIVITY_TYPE_LEARNING:
                saveLearningNew();
                break;
            case Constants.ACTIVITY_TYPE_MEDICINE:
                saveWentOutNew();
                break;
            case Constants.ACTIVITY_TYPE_HEALTH:
                saveHealthRecord();
                break;
        }
    }

    /**
     * Requires a temperature or a message; a temperature with an empty message passes. One model
     * is built, then per student the temperature, file type, filter keys and a fresh OtherSymptoms
     * from the nine switches are set before the Firestore write.
     */
    private void saveHealthRecord() {

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        if (edtTemprature.getText().toString().trim().equals("") && mEditMessage.getText().toString().trim().equals("") && getActivity() != null) {

            showAlert(getString(R.string.please_enter_temperature_details_to_post_meds));
            return;
        }

        // The loader wraps only the loop, which queues the writes without waiting for them, so it
        // is hidden before the writes finish.
        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Health", mEditMessage.getText().toString().trim(), "");

        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            FirebaseFirestore mFirestoreDatabase = FirebaseFirestore.getInstance();
            // document() creates a new document reference whose id becomes the activity id and the
            // key of both index entries.
            DocumentReference mDocumentReference = mFirestoreDatabase.collection("activity").document();

            StuActivity.setStudentId(recipientId);
            StuActivity.setTemperature(edtTemprature.getText().toString().trim());
            StuActivity.setFileType(mFileType);
            // Example: whereFilter "R1_Health_<date>" and student "S5" give "R1_Health_<date>_S5";
            // the student-teacher key is "S5_T9".
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            OtherSymptoms otherSymptoms=new OtherSymptoms();

            if (switch_chills.isChecked())
            {
                otherSymptoms.setChills(true);
            }
            else {
                otherSymptoms.setChills(false);
            }

            if (switch_dry_cough.isChecked())
            {
                otherSymptoms.setCough(true);
            }
            else {
                otherSymptoms.setCough(false);
            }

            if (switch_tiredness.isChecked())
            {
                otherSymptoms.setTiredness(true);
            }
            else {
                otherSymptoms.setTiredness(false);
            }

            if (switch_breath.isChecked())
            {
                otherSymptoms.setShortness_Of_Breath(true);
            }
            else {
                otherSymptoms.setShortness_Of_Breath(false);
            }


            if (switch_headache.isChecked())
            {
                otherSymptoms.setHeadache(true);
            }
            else {
                otherSymptoms.setHeadache(false);
            }

            if (switch_soreThroat.isChecked())
            {
                otherSymptoms.setSore_Throat(true);
            }
            else {
                otherSymptoms.setSore_Throat(false);
            }

            if (switch_runny_nose.isChecked())
            {
                otherSymptoms.setCongestions_Or_Runny_Nose(true);
            }
            else {
                otherSymptoms.setCongestions_Or_Runny_Nose(false);
            }

            if (switch_vomiting.isChecked())
            {
                otherSymptoms.setNausea_Or_Vomiting(true);
            }
            else {
                otherSymptoms.setNausea_Or_Vomiting(false);
            }

            if (switch_diarrhea.isChecked())
            {
                otherSymptoms.setDiarrhea(true);
            }
            else {
                otherSymptoms.setDiarrhea(false);
            }

            StuActivity.setOtherSymptoms(otherSymptoms);

            String pushId = mDocumentReference.getId();
            // A missing id ends the whole method, skipping the remaining students and the clean-up
            // below.
            if (pushId == null && getActivity() != null) {


                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            // Student first and last names go through AesCbc.decrypt before being joined into the
            // message text.
            String notificationMessage = aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " health info is recorded.";

            // The two index entries are written before the document and do not wait for it.
            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mDocumentReference.set(StuActivity).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Health");
        }

        mLoadingUtils.hide();
        // show_Alert pops the back stack when its button is pressed, so this screen closes only
        // after the user confirms.
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert("Activity posted");
        }
        // Clearing the map makes a repeated tap on the post button fail the empty-selection check
        // instead of posting twice.
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
    }

    /**
     * Realtime Database variant of the custom save: each student gets a push() key under
     * "activity" instead of a Firestore document, and the screen is popped right after the alert
     * instead of waiting for confirmation.
     */
    private void saveCustom(ArrayList<String> fileUrl, String activityName) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Custom", mEditMessage.getText().toString().trim(), "");

        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("activity");


        AesCbc aesCbc=new AesCbc();

        for (String recipientId : mSelectedStudentsMap.keySet()) {
            DatabaseReference mActivityRef = mFirebaseDatabase.push();
            StuActivity.setStudentId(recipientId);
            StuActivity.setFileUrl(fileUrl);
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                // For videos the thumbnail URL from uploadThumbnail is copied into each record.
                StuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }
            StuActivity.setFileType(mFileType);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mActivityRef.getKey();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            // Each student's notification names that student with decrypted first and last names.
            String notificationMessage = "A video of " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " is posted.";

            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mActivityRef.setValue(StuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Photo/Video");
        }

        mLoadingUtils.hide();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.custom_activity_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Firestore custom save reached from save after the uploads. The same URL list is set on every
     * student's record; for videos the thumbnail URL is added too, which save has already checked
     * to be present when the upload went through checkAndUpload.
     */
    private void saveCustomNew(ArrayList<String> fileUrl, String activityName) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Custom", mEditMessage.getText().toString().trim(), "");

        FirebaseDatabase.getInstance().getReference("activity");


        AesCbc aesCbc=new AesCbc();

        for (String recipientId : mSelectedStudentsMap.keySet()) {
            FirebaseFirestore mFirestoreDatabase = FirebaseFirestore.getInstance();
            DocumentReference mDocumentReference = mFirestoreDatabase.collection("activity").document();

            StuActivity.setStudentId(recipientId);
            StuActivity.setFileUrl(fileUrl);

            String notificationMessage="";
            String notificationMessage_Photo="";
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                StuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
                notificationMessage_Photo = "P hoto(s) of " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " is posted.";
            }
             // This text is what the notification sends for both videos and images.
             notificationMessage = "A video of " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " is posted.";

            StuActivity.setFileType(mFileType);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mDocumentReference.getId();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }


            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mDocumentReference.set(StuActivity).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Photo/Video");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert("Activity posted");
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();

    }

    /**
     * Realtime Database variant of the incident save; the file fields come from setFilePath and
     * the back-stack pop is wrapped so a failure there is only printed.
     */
    private void saveIncident(ArrayList<String> fileUrl, String activityName) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Incident", mEditMessage.getText().toString().trim(), "");

        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("activity");


        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            DatabaseReference mActivityRef = mFirebaseDatabase.push();
            StuActivity.setStudentId(recipientId);

            setFilePath(fileUrl, StuActivity);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mActivityRef.getKey();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            String notificationMessage = aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " is reported in an Incident";

            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mActivityRef.setValue(StuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Incident");
        }

        mLoadingUtils.hide();
        if (getActivity() != null) {

            new Alert(getActivity(), getString(R.string.incident_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
        if (getFragmentManager() != null) {
            try {
                getFragmentManager().popBackStackImmediate();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Reached two ways: from the post button with (null, null) when no file was picked, and from
     * save after an upload. With a null list setFilePath changes nothing, so fileUrl stays null
     * and no file type is set on the record.
     */
    private void saveIncidentNew(ArrayList<String> fileUrl, String activityName) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        mLoadingUtils.show();
        // Incident is one of the types that takes the user-picked time, so the record's start time
        // and date come from the time row.
        StuActivity StuActivity = makeActivityModel("Incident", mEditMessage.getText().toString().trim(), "");



        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            FirebaseFirestore mFirestoreDatabase = FirebaseFirestore.getInstance();
            DocumentReference mDocumentReference = mFirestoreDatabase.collection("activity").document();

            StuActivity.setStudentId(recipientId);

            setFilePath(fileUrl, StuActivity);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mDocumentReference.getId();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            String notificationMessage = aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " is reported in an Incident";

            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mDocumentReference.set(StuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });

            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Incident");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert("Activity posted");

        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();

    }

    /**
     * Builds the learning name from the spinner: the label itself, or the label plus "-" plus the
     * free text when "Other" is chosen. The message becomes the notification text instead of a
     * name-based sentence.
     */
    private void saveLearningNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        String activityName = "";
        mLoadingUtils.show();

        // Example: spinner "Other" with free text "Puzzle" gives "Other-Puzzle"; any other label
        // is used as it is.
        if (selectedActivityName.equalsIgnoreCase("Other")) {
            activityName = spActiviyName.getSelectedItem().toString() + "-" + edtOther.getText().toString().trim();
        } else {
            activityName = spActiviyName.getSelectedItem().toString();
        }
        StuActivity StuActivity = makeActivityModel("Learning", mEditMessage.getText().toString().trim(), activityName);


        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            FirebaseFirestore mFirestoreDatabase = FirebaseFirestore.getInstance();
            DocumentReference mDocumentReference = mFirestoreDatabase.collection("activity").document();

            StuActivity.setStudentId(recipientId);
            StuActivity.setFileType(mFileType);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mDocumentReference.getId();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            // The notification body is the post's message, identical for every student.
            String notificationMessage = StuActivity.getMessage();

            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            StuActivity.setActivityId(pushId);
            mDocumentReference.set(StuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });

            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Learning");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert("Activity posted");

        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
    }


    /**
     * Realtime Database medicine variant; isCustom decides whether a video record gets the
     * uploaded thumbnail URL or an empty string.
     */
    private void saveWentOut(ArrayList<String> fileUrl, String activityName, boolean isCustom) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Medicines", mEditMessage.getText().toString().trim(), "");

        DatabaseReference mFirebaseDatabase = FirebaseDatabase.getInstance().getReference("activity");

        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            DatabaseReference mActivityRef = mFirebaseDatabase.push();
            StuActivity.setStudentId(recipientId);
            StuActivity.setFileUrl(fileUrl);
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                if (isCustom) {
                    StuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
                } else {
                    StuActivity.setThumbnailUrl("");
                }
            }
            StuActivity.setFileType(mFileType);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mActivityRef.getKey();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            String notificationMessage = aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " took medicine";
            StuActivity.setActivityId(pushId);
            mActivityRef.setValue(StuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    });

            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Medicine");
        }

        mLoadingUtils.hide();

        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.outing_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }

    }

    /**
     * Firestore medicine save called straight from the post button; it checks only the selection,
     * not connectivity or message, and stores the temperature field as entered, which may be
     * empty.
     */
    private void saveWentOutNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {

            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        mLoadingUtils.show();
        StuActivity StuActivity = makeActivityModel("Medicines", mEditMessage.getText().toString().trim(), "");


        AesCbc aesCbc=new AesCbc();
        for (String recipientId : mSelectedStudentsMap.keySet()) {
            FirebaseFirestore mFirestoreDatabase = FirebaseFirestore.getInstance();
            DocumentReference mDocumentReference = mFirestoreDatabase.collection("activity").document();

            StuActivity.setStudentId(recipientId);
            StuActivity.setTemperature(edtTemprature.getText().toString().trim());
            StuActivity.setFileType(mFileType);
            StuActivity.setWhereFilterStudId(StuActivity.getWhereFilter() + "_" + recipientId);
            StuActivity.setWhereStudentIdTeacherId(recipientId + "_" + mTeacherId);

            // Get post ID
            String pushId = mDocumentReference.getId();
            if (pushId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();

                return;
            }
            mStudActivityRef.child(recipientId).child(pushId).setValue(true);
            mStudTeachRef.child(recipientId + "_" + mTeacherId).child(pushId).setValue(true);
            String notificationMessage = aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getFirst_name()) + " " + aesCbc.decrypt(mSelectedStudentsMap.get(recipientId).getLast_name()) + " took medicine";
            StuActivity.setActivityId(pushId);

            mDocumentReference.set(StuActivity).
                    addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            flag=true;
                           getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });

            callActivityNotificationApi(notificationMessage, recipientId, pushId, "Medicine");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert("Activity posted");

        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();

    }


    /**
     * method used to activity name set in spinner
     */
    private void setActivityNameSpinner() {

        // onItemSelected indexes this same array by spinner position, so the adapter list and the
        // array must keep the same order.
        activityNameArray = getResources().getStringArray(R.array.activity_names_array);
        ArrayList<String> lstActivityName = new ArrayList<>(Arrays.asList(activityNameArray));
        ArrayAdapter<String> dataAdapter = new SpinnerArrayAdapter<String>(getActivity(), lstActivityName);

        // Drop down layout style
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        spActiviyName.setAdapter(dataAdapter);
    }


    /**
     * The toString check passes for any non-null list, since an empty ArrayList prints as "[]".
     * Example: an empty list sets fileUrl to null but still sets the file type; one URL sets the
     * list, and for video also the thumbnail URL.
     */
    private void setFilePath(ArrayList<String> fileUrl, StuActivity StuActivity) {
        if (fileUrl != null && !TextUtils.isEmpty(fileUrl.toString())) {
            StuActivity.setFileUrl((fileUrl == null || fileUrl.size() == 0) ? null : fileUrl);
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                StuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }
            StuActivity.setFileType(mFileType);
        }
    }

    /**
     * Showing the row also seeds mHour, mMinute, selectedTime and selectedDate, so a post made
     * without opening the picker still has a time.
     */
    private void setSeletTime(boolean isvisible) {
        if (isvisible) {
            lltime.setVisibility(View.VISIBLE);
             mHour = calendar.get(Calendar.HOUR_OF_DAY);
             mMinute = calendar.get(Calendar.MINUTE);
             updateHoursMinutes(mHour, mMinute);
            mTxtTimeData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    timePickerFrom(mHour, mMinute);
                }
            });
        } else {
            lltime.setVisibility(View.GONE);
        }
    }

    /**
     * Shows an appcompat alert with a single dismiss button only while attached; detached calls
     * show nothing.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Child Journal");
            alertDialog.setMessage(message);
            alertDialog.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Chooser by label: camera capture uses request code 1 and gallery pick code 2, which
     * onActivityResult handles alike.
     */
    private void showVideoChooserDialog() {
        final CharSequence[] options = {"From Camera", "From Gallery", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Upload!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (options[which].equals("From Camera")) {

                    // capture video
                    Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                    startActivityForResult(takeVideoIntent, 1);

                } else if (options[which].equals("From Gallery")) {

                    // open gallery
                    Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    photoPickerIntent.setType("video/*");
                    startActivityForResult(photoPickerIntent, 2);

                } else if (options[which].equals("Cancel")) {
                    dialog.dismiss();

                }
            }
        });
        builder.show();
    }

    /**
     * Not cancelable, so the user must press the button, which pops two back-stack entries: this
     * screen and the one before it.
     */
    private void show_Alert(String message) {

        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
        alertDialog.setTitle("Child Journal");
        alertDialog.setMessage(message);

        alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();

            }
        });
        alertDialog.setCancelable(false);
        alertDialog.create();
        alertDialog.show();

    }

    /**
     * The last argument false makes the picker use 12-hour mode; the chosen time goes through
     * updateHoursMinutes like the default.
     */
    private void timePickerFrom(int hour, int minute) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minuteOfHour) {
                updateHoursMinutes(hourOfDay, minuteOfHour);
            }
        }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Example: 9 and 5 give "09:05", converted by Utils to an AM/PM label for display. A Calendar
     * set to today at that hour and minute is formatted with the same pattern as makeActivityModel
     * and split into selectedDate and selectedTime.
     */
    private void updateHoursMinutes(int hour, int minutes) {
        String aTime = String.format("%02d:%02d", hour, minutes);
        String pickTime = Utils.converttimeToAmPm(aTime);
        mTxtTimeData.setText(pickTime);
        Calendar instance = Calendar.getInstance();
        instance.set(Calendar.HOUR_OF_DAY, hour);
        instance.set(Calendar.MINUTE, minutes);

        long timeInMillis = instance.getTimeInMillis();
        String postDateStr = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", timeInMillis);
        String[] datetimeStr = postDateStr.split(" ");
        String postTime = datetimeStr[1];
        String postdate = datetimeStr[0];
        selectedTime = postTime;
        selectedDate = postdate;
        mHour = hour;
        mMinute = minutes;

    }

    /**
     * Uploads mFilePath to "files/<millis>" in Firebase Storage, updating the dialog percentage.
     * Example: 512 of 2048 bytes shows 25. On success the download URL is fetched and passed to
     * save as a one-item list with the file name.
     */
    private void upload() {
        if (internetNotAvailable()) {
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final String fileName = getFileName();

        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + fileName);
        StorageTask uploadTask = ref.putFile(mFilePath);
        uploadTask
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                        double progress = (100.0
                                * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                .getTotalByteCount();
                        progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) progress));
                    }
                })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {

                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        // On failure the continuation returns a canceled task, and the complete
                        // listener skips canceled tasks, so the user sees only this alert.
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
                // The progress dialog is dismissed on both outcomes. The success branch reaches save,
                // which still rejects an empty list or a video without a thumbnail URL.
                progressDialog.dismiss();

                if (task.isSuccessful()) {
                    Uri downloadUrl = task.getResult();
                    ArrayList<String> fileUrl = new ArrayList<>();
                    fileUrl.add(downloadUrl.toString());
                    save(fileUrl, fileName, true);
                } else if (!task.isCanceled()) {
                    // Handle failures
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

    /**
     * Uploads the JPEG bytes to "files/thumbnails/<millis>", stores the resulting download URL and
     * then starts upload(), which has its own connectivity check. A failure here shows the
     * upload-failed alert and the file upload never starts.
     */
    private void uploadThumbnail(byte[] data) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        final StorageReference storageReference = FirebaseStorage.getInstance().getReference().child("files/thumbnails/" + String.valueOf(System.currentTimeMillis()));
        StorageTask uploadTask = storageReference.putBytes(data);
        uploadTask
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {

                        double progress = (100.0
                                * taskSnapshot.getBytesTransferred()) / taskSnapshot
                                .getTotalByteCount();
                        progressDialog.setMessage(getString(R.string.uploaded_thumbnail_percentage_txt, (int) progress));
                    }
                })
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            progressDialog.dismiss();

                            if (getActivity() != null) {
                                showAlert(getString(R.string.upload_file_failed));
                            }
                            if (task.getException() != null) {

                                AppLogger.Logger.error(TAG, "uploadThumbnail-continueWithTask, then:Error - " + task.getException().getMessage());
                            }
                            return Tasks.forCanceled();
                        }
                        return storageReference.getDownloadUrl();
                    }
                })
                .addOnCompleteListener(new OnCompleteListener<Uri>() {
                    @Override
                    public void onComplete(@NonNull Task<Uri> task) {
                        progressDialog.dismiss();

                        if (task.isSuccessful()) {
                            mThumbnailDownloadUrl = task.getResult();
                            upload();

                        } else if (!task.isCanceled()) {
                            // Handle failures
                            AppLogger.Logger.error(TAG, "uploadThumbnail - addOnCompleteListener: Task failed.");

                            if (getActivity() != null) {
                                showAlert(getString(R.string.upload_file_failed));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Utils.showAlert(getActivity(), "" + e.getMessage());

                    }
                });
    }

    /**
     * Shown when the system asks for a rationale; Allow resumes the pending request and Deny
     * cancels it.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request)

    {
        if (getActivity() != null) {
            new android.app.AlertDialog.Builder(getActivity())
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

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();

    }

    /**
     * Runs only after the generated dispatcher has confirmed both storage and camera permissions.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        dialogBottomSheetFragment();
    }
    /**
     * Shows the video bottom sheet at full height. Its parent only exists after setContentView,
     * which is why the background and bottom-sheet lookups come after it. Choose and take start
     * requests 2 and 1 and hide the sheet rather than dismiss it.
     */
    public void dialogBottomSheetFragment() {
        if (getActivity() == null) {return;}
        View view = getLayoutInflater().inflate(R.layout.dialog_multiple_videos, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Using the full display height as peek height together with the expanded state makes the
        // sheet open fully instead of partly.
        int displayHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomSheetBehavior.setPeekHeight(displayHeight);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
        TextView txt_choose_video = (TextView) view.findViewById(R.id.txt_choose_video);
        TextView txt_take_video = (TextView) view.findViewById(R.id.txt_take_video);
        TextView txt_cancel_video = (TextView) view.findViewById(R.id.txt_cancel_video);
        txt_cancel_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              dialog.dismiss();
            }
        });
        txt_choose_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                photoPickerIntent.setType("video/*");
                startActivityForResult(photoPickerIntent, 2);
                dialog.hide();
            }
        });
        txt_take_video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent takeVideoIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
                startActivityForResult(takeVideoIntent, 1);
                dialog.hide();
            }
        });


    }


    /**
     * Handles both video requests. A null intent returns before anything else, including super.
     * The Uri's DATA path is read when the column exists and the cursor has a row, otherwise it
     * stays null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data == null) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 2 || requestCode == 1) {
                mFilePath = data.getData();

                // The file path in the DATA column is what ThumbnailUtils below takes as
                // input.
                String[] proj = {MediaStore.Video.Media.DATA};

                Cursor cursor = getActivity().getContentResolver().query(mFilePath, proj, null, null, null);

                String str = null;
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(proj[0]);
                    if (columnIndex != -1 && cursor.moveToFirst()) {
                        str = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                // From Android Q on, loadThumbnail is tried with a 640x480 target. An IOException
                // falls back to ThumbnailUtils with the DATA path.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try {
                        mThumbnailBitmap = getActivity().getContentResolver().loadThumbnail(mFilePath, new Size(640, 480), null);
                    } catch (IOException e) {
                        e.printStackTrace();
                        mThumbnailBitmap = str != null ? ThumbnailUtils.createVideoThumbnail(str, MediaStore.Video.Thumbnails.MINI_KIND) : null;
                    }
                } else {
                    mThumbnailBitmap = str != null ? ThumbnailUtils.createVideoThumbnail(str, MediaStore.Video.Thumbnails.MINI_KIND) : null;
                }
                // A null thumbnail clears mFilePath so a later post reports no selected file.
                if (mThumbnailBitmap == null) {
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                        mFilePath = null;
                        return;
                    }
                }

                imgPreview.setImageBitmap(mThumbnailBitmap);
                imgPreview.setVisibility(View.VISIBLE);
                imgPreview.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mFilePath.toString()));
                        intent.setDataAndType(Uri.parse(mFilePath.toString()), "video/*");
                        startActivity(intent);
                    }
                });
                // Marks the pick as video so checkAndUpload uploads a thumbnail first.
                mFileType = Constants.FILE_TYPE_VIDEO;

            }
        }
    }

    /**
     * Creates the loading helper from the host and requires the host to implement
     * OnFragmentInteraction, failing attachment with a RuntimeException otherwise.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    /**
     * Only inflates; binding and setup happen in onViewCreated.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_upload_image_message, container, false);
    }

    /**
     * Only the activity-name spinner is handled. "Other" reveals the free-text field; any other
     * choice hides it and clears both it and the message box.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.sp_activity_name:
                Log.e("code", ">>" + activityNameArray[position].toString());
                selectedActivityName = activityNameArray[position].toString();
                if (selectedActivityName.equals("Other")) {
                    edtOther.setVisibility(View.VISIBLE);
                } else {
                    edtOther.setVisibility(View.GONE);
                    edtOther.setText("");
                    mEditMessage.setText("");
                }

                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Grant results go to the generated dispatcher, which calls showPickerDialog or one of the
     * denial handlers.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UploadImageMessageFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Order matters: views are bound first, then services and session data, then the arguments,
     * because initActionBar and the switch below read mActivityType. The time row and activity
     * section start hidden and each type turns on what it needs.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserServices = new UserServicesImpl();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mTeacherId = mUserSession.getLoggedUserData().getUserId();


        Bundle bundle = getArguments();
        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            // The selection from the caller replaces the empty map the field started with.
            mSelectedStudentsMap = (HashMap<String, Student>) bundle.getSerializable("bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");

        }


        initActionBar();
        setSeletTime(false);
        llActivity.setVisibility(View.GONE);
        // Activity types: 2 incident, 4 custom (photo/video), 6 medicines, 9 learning, 12 health
        switch (mActivityType) {
            // Custom keeps the upload area and hides temperature and symptoms.
            case Constants.ACTIVITY_TYPE_CUSTOM:
                btnPost.setText(R.string.save_custom_video_btn_txt);
                lltemprature.setVisibility(View.GONE);
                os_lauout.setVisibility(View.GONE);
                break;
            // Incident shows the time row, whose value makeActivityModel uses.
            case Constants.ACTIVITY_TYPE_INCIDENT:
                btnPost.setText(R.string.save_btn_txt_incident);
                setSeletTime(true);
                lltemprature.setVisibility(View.GONE);
                os_lauout.setVisibility(View.GONE);
                break;
            // Learning shows the spinner, hides the upload area and relabels the message as a
            // description.
            case Constants.ACTIVITY_TYPE_LEARNING:
                btnPost.setText(R.string.save_learning_btn_txt);
                llActivity.setVisibility(View.VISIBLE);
                llUpload.setVisibility(View.GONE);
                lltemprature.setVisibility(View.GONE);
                os_lauout.setVisibility(View.GONE);

                txtMsgTitle.setText(getString(R.string.description));
                spActiviyName.setOnItemSelectedListener(this);
                setActivityNameSpinner();
                break;
            case Constants.ACTIVITY_TYPE_MEDICINE:
                btnPost.setText(R.string.save_went_out_btn_txt);
                txtMsgTitle.setText(getString(R.string.details));
                setSeletTime(true);
                llUpload.setVisibility(View.GONE);
                lltemprature.setVisibility(View.GONE);
                os_lauout.setVisibility(View.GONE);
                break;

            // Health is the only type that shows the temperature field and symptom switches.
            case Constants.ACTIVITY_TYPE_HEALTH:
                btnPost.setText(R.string.save_health_btn_txt);
                txtMsgTitle.setText(getString(R.string.details));
                setSeletTime(true);
                llUpload.setVisibility(View.GONE);
                lltemprature.setVisibility(View.VISIBLE);
                os_lauout.setVisibility(View.VISIBLE);
                break;
        }

        mImgBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("VIDEO", "CLICKED");
                // Runs the permission check first; the bottom sheet opens only once both
                // permissions are granted.
                UploadImageMessageFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(UploadImageMessageFragment.this);
            }
        });
        imgLessonPlanning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_room_id", mRoomId);
                OpenFoodListingDialogFragment(bundle);
            }
        });
        // Validates per type before saving. Custom needs connectivity and goes through
        // checkAndUpload. Incident without a file saves at once, and with a file uploads first.
        // Learning needs a message, plus a name when "Other" is chosen. Medicine and health use
        // their save methods' own checks.
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    showAlert(getString(R.string.no_students_selected_txt));
                    return;
                }

                switch (mActivityType) {
                    case Constants.ACTIVITY_TYPE_CUSTOM:
                        if (internetNotAvailable()) {
                            return;
                        }
                        checkAndUpload(true);
                        break;
                    case Constants.ACTIVITY_TYPE_INCIDENT:
                        if (mFilePath == null) {
                            saveIncidentNew(null, null);
                        } else {
                            if (internetNotAvailable()) {
                                return;
                            }
                            checkAndUpload(true);
                        }
                        break;
                    case Constants.ACTIVITY_TYPE_LEARNING:
                        if (spActiviyName.getSelectedItem().toString().trim().equals("Other") && edtOther.getText().toString().trim().equals("") && getActivity() != null) {


                            showAlert(getString(R.string.enter_other_activity_name_txt));
                            return;
                        }

                        if (!mEditMessage.getText().toString().trim().equals("") || getActivity() == null) {

                            if (internetNotAvailable()) {
                                return;
                            }
                            saveLearningNew();
                            return;
                        }
                        showAlert(getString(R.string.incident_empty_message));

                        break;
                    case Constants.ACTIVITY_TYPE_MEDICINE:
                        saveWentOutNew();
                        break;
                    case Constants.ACTIVITY_TYPE_HEALTH:
                        saveHealthRecord();

                        break;

                }

            }
        });


    }

}
