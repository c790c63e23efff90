/*
 * Lets a teacher record a mood or an incident for the students passed in through the fragment
 * arguments, with at most one attached photo. onViewCreated reads the arguments, builds the mood
 * grid and the time row, and wires the save button. Saving first uploads any attached image to
 * Firebase Storage through upload and updateRoomToAddTeacherIterable, collecting download URLs in
 * downloadUriArrayList. It then writes one Firestore activity document per selected student, marks
 * index entries in the Realtime Database, has HomeActivity send a notification and flags the
 * daycare record. Photos arrive through onActivityResult, which rebuilds
 * mImageVideoModelArrayList, the list shown in the horizontal thumbnail row.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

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
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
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
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ImagesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.QuantityAdapter;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.QuantityModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.activities.StudentFoodActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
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
import shiva.joshi.common.utilities.FileUtilities;

/**
 * Marks the class for the PermissionsDispatcher annotation processor, which builds the
 * MoodFragmentPermissionsDispatcher companion. The browse click and onRequestPermissionsResult
 * both go through that companion.
 */
@RuntimePermissions
public class MoodFragment extends Fragment {
    public static final String TAG = MoodFragment.class.getSimpleName();

    private AlertDialogHandler mAlertDialogHandler;
    /**
     * Read from "bundle_key_activity_type". It picks the button label, whether the mood grid is
     * shown and which save path runs. Only ACTIVITY_TYPE_MOOD and ACTIVITY_TYPE_INCIDENT are
     * handled by the switches, so any other value leaves the save button with no action.
     */
    private int mActivityType;

    /**
     * Set by the Picker callback and reset to null when no thumbnail can be made for a picked
     * video.
     */
    private Uri mFilePath;
    private int mFileType;
    private boolean mShareWithParents;
    private boolean mShareWithStaff;

    /**
     * Keyed by student id. Each save method loops over the keys and creates one activity per
     * student. The map is cleared after a save, so a second tap on save shows the no-students
     * alert.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    /**
     * Used as the prefix of the where-filter keys built in makeActivityModel.
     */
    private String mRoomId = "";
    private String mTeacherId = "";

    private UserServices mUserServices;
    private UserSession mUserSession;

    private LoadingUtils mLoadingUtils;


    private Picker mPicker;

    private Bitmap mThumbnailBitmap;
    private Map<String, StudentFoodActivity> mStudentActivityMap = new HashMap<>();
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();

    ImageLoader imageLoader;
    @BindView(R.id.rv_images_list)
    RecyclerView rvImgList;
    @BindView(R.id.img_browse)
    ImageView mImgBrowse;
    /**
     * Holds the results of successful uploads. saveMood and saveIncident clear it, each upload
     * completion appends to it, and saveCustomNew and saveIncidentNew read its URLs into the
     * activity's file list.
     */
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();
    /**
     * Cursor over the attached images still waiting to upload. It is created by saveMood or
     * saveIncident and advanced by one item per upload call.
     */
    IterableList<ImageModel> iterableListImages;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    /**
     * Captured when the fragment is created. setSeletTime reads its hour and minute, so the
     * default time shown is the fragment's creation time.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Time part of the string produced in updateHoursMinutes; it is stored as the activity's start
     * time.
     */
    private String selectedTime = "";
    private String selectedDate = "";
    @BindView(R.id.edt_mood_message)
    EditText edtMoodMessage;
    @BindView(R.id.btn_save_mood)
    Button btnSaveMood;
    @BindView(R.id.img_preview)
    ImageView imgPreview;
    /**
     * Stays null until a mood cell is tapped. saveMood refuses to continue while it is null, and
     * its label text appears in the stored record and in the notification.
     */
    private String mSelectedMoodItem = null;
    boolean peePottyFlag = false;
    @BindView(R.id.moods)
    GridView moods;
    QuantityAdapter quantityAdapter = null;
    /**
     * Index of the selected mood cell, or -1 while none is selected.
     */
    int moodsPosition = -1;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;

    /**
     * Picker selection, passed back to the picker as its origin. Its indices must match
     * mImageVideoModelArrayList, because the thumbnail remove click deletes the same position from
     * both lists.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Backing list of the thumbnail adapter and the list that saveMood and saveIncident upload.
     */
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    /**
     * Bottom sheet opened by dialogBottomSheetFragment; onActivityResult dismisses it once a photo
     * comes back.
     */
    BottomSheetDialog dialog = null;
    /**
     * Last chosen time, used to seed the time picker dialog.
     */
    int mHour, mMinute;
    @BindView(R.id.moods_layout)
    LinearLayout moods_layout;

    /**
     * Each save writes studActivityRef/<studentId>/<activityId> = true.
     */
    DatabaseReference mStudActivityRef;//Student Activity Ref
    /**
     * Each save writes studTeachActivityRef/<studentId>_<teacherId>/<activityId> = true.
     */
    DatabaseReference mStudTeachRef;//Student-Teacher Activity Ref

    Unbinder unbinder;


    /**
     * Empty Constructor
     **/
    public MoodFragment() {
    }

    /**
     * Create the fragment
     */
    public static MoodFragment newInstance(Bundle bundle) {
        // The bundle is expected to carry the "bundle_key_*" entries read in onViewCreated.
        MoodFragment fragment = new MoodFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mood, container, false);
        // Binds the @BindView fields to the inflated layout and keeps the Unbinder.
        unbinder = ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        // getActivity() is dereferenced directly here, so this relies on the fragment being
        // attached when its view is created.
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mUserServices = new UserServicesImpl();
        // The two Realtime Database roots act as lookup indexes from a student, or a student and
        // teacher pair, to activity ids.
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The teacher id is used in the filter keys, in the index paths and in the notification
        // payload.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();
        // Hidden by default; the switch below shows the grid only for the mood type.
        moods_layout.setVisibility(View.GONE);
        // Get the arguments
        Bundle bundle = getArguments();
        // Without arguments, mActivityType stays 0, the student map stays empty and mRoomId stays
        // "", so the save button does nothing.
        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            // The argument must be a HashMap keyed by student id, because the save loops use the
            // keys as student ids.
            mSelectedStudentsMap = (HashMap<String, Student>) bundle.getSerializable("bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");
        }
        // Runs after the arguments are read, because the title depends on mActivityType.
        initActionBar();

        // Must run before any photo result arrives, since onActivityResult notifies the adapter it
        // installs.
        initRecyclerFoodView();
        // Shows the time row and fills selectedTime with the current time, so a save without
        // touching the picker still has a start time.
        setSeletTime(true);
        // Five mood labels. The label of the tapped cell becomes mSelectedMoodItem, the stored
        // mood type and part of the notification text.
        ArrayList<String> quantitySpinnerList = new ArrayList<>();
        quantitySpinnerList.add(getString(R.string.mood_active));
        quantitySpinnerList.add(getString(R.string.mood_angry));
        quantitySpinnerList.add(getString(R.string.mood_happy));
        quantitySpinnerList.add(getString(R.string.mood_normal));
        quantitySpinnerList.add(getString(R.string.mood_sad));
        // Declared final so the click listener can update the selection flags in place.
        final ArrayList<QuantityModel> quantityModel = new ArrayList<>();

        for (int i = 0; i < quantitySpinnerList.size(); i++) {
            quantityModel.add(new QuantityModel(quantitySpinnerList.get(i), false));
        }

        quantityAdapter = new QuantityAdapter(getActivity(), R.layout.selection_view, quantityModel);
        moods.setAdapter(quantityAdapter);
        moods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {

                // Single selection. Tapping the selected cell again does nothing, so a mood cannot
                // be cleared. For example, tapping cell 2 and then cell 4 marks 4, unmarks 2 and
                // leaves moodsPosition at 4.
                if (moodsPosition != position) {

                    QuantityModel sheduleModel = quantityModel.get(position);
                    sheduleModel.setSelected(true);
                    quantityModel.set(position, sheduleModel);
                    mSelectedMoodItem = sheduleModel.getItemName();
                    // Skipped on the first pick, while moodsPosition is still -1.
                    if (moodsPosition > -1) {
                        QuantityModel sheduleModel1 = quantityModel.get(moodsPosition);
                        sheduleModel1.setSelected(false);
                        quantityModel.set(moodsPosition, sheduleModel1);

                    }
                    moodsPosition = position;
                    // Hands the changed models back so the grid redraws the selection.
                    quantityAdapter.updateRecords(quantityModel);
                }
            }
        });

        mImgBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // Calls showPickerDialog only once storage and camera permissions are granted.
                // Otherwise the rationale, denied or never-ask handlers below run.
                MoodFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(MoodFragment.this);
            }
        });

        // Runs after mActivityType is read, because prepareMediaPicker checks it to decide whether
        // to offer video options.
        prepareMediaPicker();

        // Any other type keeps the default button text and the hidden mood grid.
        switch (mActivityType) {
            case Constants.ACTIVITY_TYPE_MOOD:

                btnSaveMood.setText(R.string.save_mood_btn_txt);
                moods_layout.setVisibility(View.VISIBLE);
                break;

            case Constants.ACTIVITY_TYPE_INCIDENT:
                btnSaveMood.setText(R.string.save_btn_txt_incident);
                break;
        }

        btnSaveMood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When the map is empty and the fragment is attached, the alert shows and nothing
                // is uploaded or written.
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    showAlert(getString(R.string.no_students_selected_txt));
                    return;
                }

                // Both paths validate their own input and upload any attachment before the
                // Firestore write.
                switch (mActivityType) {
                    case Constants.ACTIVITY_TYPE_MOOD:
                        saveMood();
                        break;

                    case Constants.ACTIVITY_TYPE_INCIDENT:
                        saveIncident();

                        break;
                }
            }
        });

    }


    /**
     * With true, shows the time row, seeds mHour and mMinute from the creation-time calendar,
     * renders that time and stores it, and makes the time text open the picker. With false, only
     * hides the row.
     */
    private void setSeletTime(boolean seletTime) {
        if (seletTime) {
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
     * Reached only from updateRoomToAddTeacherIterable after the last upload. It checks
     * connectivity again and then dispatches to the writer; the mood type goes to saveCustomNew.
     */
    private void save() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        switch (mActivityType) {
            case Constants.ACTIVITY_TYPE_INCIDENT:
                saveIncidentNew();
                break;
            case Constants.ACTIVITY_TYPE_MOOD:  //for custom
                saveCustomNew();
                break;
        }
    }

    /**
     * Returns true and alerts only when attached and offline. A detached fragment gets false, so
     * callers go on.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return true;
        }
        return false;
    }

    /**
     * Set the activity email flag of the logged user's daycare
     */
    private void getDayCareInfo() {
        // Called from each successful activity document write, so it runs once per selected
        // student.
        if (internetNotAvailable()) {
            return;
        }
        final CollectionReference dayCareRef = FirebaseFirestore.getInstance().collection("dayCare");
        // Finds the daycare document whose daycare_code matches the logged-in user's code.
        dayCareRef.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());
                            // Takes the first match and expects it to hold an email_flags map.
                            DocumentSnapshot dayCareSnapshot = task.getResult().getDocuments().get(0);
                            String dayCareId = dayCareSnapshot.getId();
                            Map<String, Object> emailFlags = (Map<String, Object>) dayCareSnapshot.get("email_flags");
                            // Sets activity_flag to "1" in the map as read, then writes the whole
                            // map back as email_flags, so the other keys keep the values just
                            // read.
                            emailFlags.put("activity_flag", "1");
                            Map<String, Object> updates = new HashMap<>();
                            updates.put("email_flags", emailFlags);
                            dayCareRef.document(dayCareId).update(updates);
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
     * Builds the notification payload from the caller's title, message, student and activity id,
     * plus the teacher id, session token and daycare code. HomeActivity sends it, so the host
     * activity must be a HomeActivity. Nothing is sent while detached.
     */
    private void callActivityNotificationApi(String message, String studentId, String activityId, String title) {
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
     * With more than one back-stack entry, the left button shows a back icon that hides the
     * keyboard and pops one entry. Otherwise it shows a toggle icon that opens HomeActivity's
     * drawer. In both cases the title comes from the activity type.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.hideKeyboard(getActivity());
                        getActivity().getSupportFragmentManager().popBackStack();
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
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here so the loader exists before any save runs. The context is cast to Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results go to the dispatcher for showPickerDialog and to mPicker for its own requests,
        // so either requester gets its callback.
        MoodFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Prepare media picker
     */
    private void prepareMediaPicker() {
        // Offers camera and gallery, and adds the two video options only for ACTIVITY_TYPE_CUSTOM.
        // The callback stores the picked uri in mFilePath and updates imgPreview and mFileType.
        mPicker = new Picker(getActivity());

        ArrayList<Integer> permittedOptionsList = new ArrayList<>();

        permittedOptionsList.add(Picker.ITEM_CAMERA);
        permittedOptionsList.add(Picker.ITEM_GALLERY);

        if (mActivityType == Constants.ACTIVITY_TYPE_CUSTOM) {
            permittedOptionsList.add(Picker.ITEM_VIDEO);
            permittedOptionsList.add(Picker.ITEM_VIDEO_GALLERY);
        }

        mPicker.preparePicker(permittedOptionsList, new Picker.OnItemPicked() {
            @Override
            public void onPick(int id, Uri uri) {
                mFilePath = uri;

                AppLogger.Logger.debug(TAG, "picker file path: " + mFilePath);

                // A null uri means the file was not found; the callback alerts and stops with
                // mFilePath still null.
                if (mFilePath == null) {
                    AppLogger.Logger.error(TAG, "ERROR: picker mFilePath is NULL.");
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                    return;
                }

                switch (id) {
                    case Picker.ITEM_CAMERA:
                    case Picker.ITEM_GALLERY: {
                        imageLoader.displayImage(mFilePath.toString(), imgPreview);
                        imgPreview.setVisibility(View.VISIBLE);
                        mFileType = Constants.FILE_TYPE_IMAGE;
                        break;
                    }
                    case Picker.ITEM_VIDEO:
                    case Picker.ITEM_VIDEO_GALLERY: {
                        // The DATA column gives a file path, which
                        // ThumbnailUtils.createVideoThumbnail needs instead of a uri.
                        String[] projection = {MediaStore.Video.Media.DATA};

                        if (getActivity() != null) {
                            Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null);
                            if (cursor == null) {
                                AppLogger.Logger.error(TAG, "ERROR: picker cursor is NULL.");
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                                return;
                            }
                            // Reads the path from the first row of the query result.
                            cursor.moveToFirst();
                            String fp = cursor.getString(cursor.getColumnIndex(projection[0]));
                            cursor.close();

                            mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(fp, MediaStore.Images.Thumbnails.MINI_KIND);

                            // When no thumbnail can be made, mFilePath is cleared so the unusable
                            // video is not kept as the picked file.
                            if (mThumbnailBitmap == null && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.cannot_upload_video)).show();
                                mFilePath = null;
                                return;
                            }

                            // Set the media thumbnail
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
                        }

                        break;
                    }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * One step of the upload chain. Each call uploads one file and, when it completes, calls
     * updateRoomToAddTeacherIterable, which uploads the next file or saves. When offline it
     * returns before uploading, so the chain stops and nothing is saved.
     */
    private void upload(Uri mFilePath) {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        // Non-cancelable, so the user cannot interact until the upload completes and the dialog is
        // dismissed.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();
        final String uploadedFileName = getFileName();
        // Stored under files/<current millis> in the default bucket, and the same name is kept in
        // DownloadedImageModel.
        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("files/" + uploadedFileName);
        StorageTask uploadTask = ref.putFile(mFilePath);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot task) {
                // Percent from the byte counts. For example, 512 of 2048 bytes gives 25.0, shown
                // as 25 after the int cast.
                double progress = (100.0 * task.getBytesTransferred()) / task.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) progress));
            }
        });
        // After a failed upload the continuation stops with a cancelled task instead of asking for
        // the download URL. The completion listener below still runs in both cases, and that keeps
        // the chain in updateRoomToAddTeacherIterable advancing to the next image.
        Task<Uri> downloadUrl = uploadTask
                .continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                    @Override
                    public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                        if (!task.isSuccessful()) {
                            progressDialog.dismiss();
                            if (getActivity() != null)
                                showAlert(getString(R.string.upload_file_failed));
                            if (task.getException() != null) {
                                AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                            }
                            return Tasks.forCanceled();
                        }
                        // A successful upload goes on to fetch the public download URL for the
                        // stored file.
                        return ref.getDownloadUrl();
                    }
                });
        downloadUrl.addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Dismissed whatever the outcome, so the next upload can open its own dialog.
                progressDialog.dismiss();
                // On success the URL and file name are appended for the writer. A cancelled task
                // means the continuation has already alerted, so only other failures alert again
                // here.
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    DownloadedImageModel downloadedImageModel = new DownloadedImageModel();
                    downloadedImageModel.setImage(downloadUri.toString());
                    downloadedImageModel.setmImageName(uploadedFileName);
                    downloadUriArrayList.add(downloadedImageModel);
                } else if (!task.isCanceled()) {
                    // Handle failures
                    if (getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.upload_file_failed));
                    }
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
                updateRoomToAddTeacherIterable();
            }
        }).addOnFailureListener(new OnFailureListener() {
            // Reports the exception message as well when the URL task fails.
            @Override
            public void onFailure(@NonNull Exception exception) {
                Utils.showAlert(getActivity(), "" + exception.getMessage());
            }
        });

    }

    @NonNull
    private String getFileName() {
        // Current epoch millis as text, used as the storage file name.
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Needs iterableListImages set by saveMood or saveIncident. It uploads the next image, or
     * saves once none remain, but only if at least one upload succeeded. With two images where the
     * first fails and the second succeeds, the activity is saved with one URL. If both fail,
     * nothing is written.
     */
    private void updateRoomToAddTeacherIterable() {

        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            upload(imageModel.getImage());
        } else if (downloadUriArrayList.size() > 0) {
            save();
        }
    }

    private void initRecyclerFoodView() {
        // Horizontal row of thumbnails for the attached images.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvImgList.setLayoutManager(mLayoutManager);
        rvImgList.setItemAnimator(new DefaultItemAnimator());
        setFoodAdapter();
    }

    /**
     * Drops from mImageVideoModelArrayList every entry whose uri string equals, ignoring case, the
     * path of an accepted image. Entries without an image are skipped.
     */
    private void syncMediaFiles(ArrayList<Image> acceptedFiles) {
        ArrayList<ImageModel> fileToRemove = new ArrayList<>();

        for (int i = 0; i < acceptedFiles.size(); i++) {
            Image image = acceptedFiles.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel file = mImageVideoModelArrayList.get(j);

                if (file.getImage() != null) {
                    if (file.getImage().toString().equalsIgnoreCase(image.getPath())) {
                        fileToRemove.add(file);
                    }
                }
            }
        }

        mImageVideoModelArrayList.removeAll(fileToRemove);
    }

    private ImagePicker getImagePicker() {
        // Opens the library picker for images only, with no camera tile and at most one selection,
        // preselecting the current images. Its result comes back through onActivityResult and is
        // matched there by ImagePicker.shouldHandle.
        return ImagePicker.create(MoodFragment.this)
                .returnMode(ReturnMode.NONE) // set whether pick and / or camera action should return immediate result or not.
                .theme(R.style.ImagePickerTheme)
                .folderMode(false) // set folder mode
                .includeVideo(false) // include video
                .toolbarArrowColor(Color.WHITE) // set toolbar arrow up color
                .toolbarFolderTitle("Folder") // folder selection title
                .toolbarImageTitle("Tap to select") // image selection title
                .single() // single mode
                .multi() // multi mode
                .origin(images) // original selected images, used in multi mode
                .limit(1) // max images can be selected
                .showCamera(false) // show camera or not
                .imageDirectory("Camera")   // captured image directory name
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath()); // can be full path

    }


    /**
     * Requires a non-empty trimmed message. It resets the URL list and starts the upload chain
     * over the attached images, which ends in save() and then saveIncidentNew. With no attachment
     * it writes directly.
     */
    private void saveIncident() {
        if (edtMoodMessage.getText().toString().trim().isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.incident_empty_message)).show();
            return;
        }

        downloadUriArrayList.clear();
        iterableListImages = new IterableList<ImageModel>(mImageVideoModelArrayList);

        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            upload(imageModel.getImage());
        } else {
            saveIncidentNew();
        }
    }

    /**
     * Save mood
     */
    private void saveMood() {
        // Requires a chosen mood and then follows the same upload-then-write path as saveIncident,
        // ending in saveCustomNew.
        if (mSelectedMoodItem == null && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_mood_validation_message)).show();
            return;
        }

        downloadUriArrayList.clear();
        iterableListImages = new IterableList<ImageModel>(mImageVideoModelArrayList);
        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            upload(imageModel.getImage());
        } else {
            saveCustomNew();
        }
    }

    /**
     * Save activity
     *
     */
    private void saveCustomNew() {

        // Checked again because this method is also reached asynchronously from the upload chain.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        // Hidden right after the loop below, before the asynchronous Firestore writes report back.
        mLoadingUtils.show();

        // Student activity object
        final StuActivity studentActivity = makeActivityModel("Mood", edtMoodMessage.getText().toString().trim(), mSelectedMoodItem, selectedTime);

        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference activityRef = firebaseDatabase.getReference("activity");
        // Empty when nothing was attached, so the activity is stored with an empty file list.
        ArrayList<String> moodImageList = new ArrayList<>();
        moodImageList.clear();

        for (DownloadedImageModel downloadedImageModel : downloadUriArrayList) {
            moodImageList.add(downloadedImageModel.getImage());
        }
        // Student names in the map are stored encrypted and are decrypted here only to build the
        // notification text.
        AesCbc aesCbc = new AesCbc();

        for (String studentId : mSelectedStudentsMap.keySet()) {
            CollectionReference locationRef = FirebaseFirestore.getInstance().collection("activity");
            DocumentReference activityRefId = locationRef.document();

            studentActivity.setStudentId(studentId);
            studentActivity.setFileUrl(moodImageList);
            // Always marked as an image, whatever was attached.
            studentActivity.setFileType(Constants.FILE_TYPE_IMAGE);
            // Appends the student to the room filter. For room "r1" and student "s7" this gives
            // "r1_Mood_<MM/dd/yyyy>_s7".
            studentActivity.setWhereFilterStudId(studentActivity.getWhereFilter()+"_" + studentId);
            // A String plus the char '_' concatenates as text. For student "s7" and teacher "t3"
            // this gives "s7_t3".
            studentActivity.setWhereStudentIdTeacherId(studentId+'_'+mTeacherId);
            final String activityId = activityRefId.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Notification message
            String message = aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                    aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) +
                    " is in " + mSelectedMoodItem + " mood.";

            // The index entries are written before, and independently of, the activity document
            // write below.
            mStudActivityRef.child(studentId).child(activityId).setValue(true);
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            studentActivity.setActivityId(activityId);
            // On success, getDayCareInfo runs for this student. On failure, the error message is
            // shown.
            activityRefId.set(studentActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    });
            // Sent without waiting for the document write to finish.
            callActivityNotificationApi(message, studentId, activityId, "Mood");
        }
        // The success dialog's OK button pops two back-stack entries. The message box and the
        // student map are cleared, and ActivityCompletedEvent is posted on the app bus.
        mLoadingUtils.hide();
        if (getActivity() != null) {
            // The dialog needs an attached fragment, because show_Alert builds it from
            // getActivity().
            if (isAdded() && !isDetached())
                show_Alert(getString(R.string.activity_posted));
        }
        edtMoodMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
    }

    /**
     * Save activity
     *
     */
    private void saveIncidentNew() {

        // Same write path as saveCustomNew, but with type "Incident", an empty mood and an
        // incident notification message.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        ArrayList<String> fileUrls = new ArrayList<>();
        // The loader shown here is hidden after the loop, while the writes may still be in flight.
        mLoadingUtils.show();
        fileUrls.clear();
        for (DownloadedImageModel downloadedImageModel : downloadUriArrayList) {
            fileUrls.add(downloadedImageModel.getImage());
        }

        // Student activity object
        final StuActivity studentActivity = makeActivityModel("Incident", edtMoodMessage.getText().toString().trim(), "", selectedTime);

        AesCbc aesCbc = new AesCbc();

        for (String studentId : mSelectedStudentsMap.keySet()) {
            CollectionReference locationRef = FirebaseFirestore.getInstance().collection("activity");
            DocumentReference activityRefId = locationRef.document();

            studentActivity.setStudentId(studentId);
            studentActivity.setFileUrl(fileUrls);
            studentActivity.setFileType(Constants.FILE_TYPE_IMAGE);
            // For room "r1" and student "s7" this gives "r1_Incident_<MM/dd/yyyy>_s7".
            studentActivity.setWhereFilterStudId(studentActivity.getWhereFilter() +"_" + studentId);
            studentActivity.setWhereStudentIdTeacherId(studentId+'_'+mTeacherId);
            final String activityId = activityRefId.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Notification message
            String message = aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                    aesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " is reported in an Incident";

            // The index entries are not tied to whether the document write succeeds.
            mStudActivityRef.child(studentId).child(activityId).setValue(true);
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            studentActivity.setActivityId(activityId);
            // Each successful write flags the daycare record again through getDayCareInfo.
            activityRefId.set(studentActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    });
            callActivityNotificationApi(message, studentId, activityId, "Incident");
        }
        // Clean-up matches saveCustomNew: the dialog pops two entries, the inputs are cleared and
        // the completion event is posted.
        mLoadingUtils.hide();
        if (getActivity() != null) {
            if (isAdded() && !isDetached())
                show_Alert("Activity posted");
        }

        edtMoodMessage.setText("");
        mSelectedStudentsMap.clear();
        postActivityCompleted();
    }

    /**
     * Opens a 12-hour picker (the false argument) seeded with the given time and passes the choice
     * to updateHoursMinutes. The parameters shadow the fields of the same name.
     */
    private void timePickerFrom(int mHour, int mMinute) {
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateHoursMinutes(hourOfDay, minute);

            }
        }, mHour, mMinute, false);
        timePickerDialog.show();
    }

    private void updateHoursMinutes(int hourOfDay, int minute) {
        // Zero-pads to "HH:mm". For example, 9 and 5 become "09:05" before Utils converts the text
        // for display in AM/PM form.
        String cal_15_min = String.format("%02d:%02d", hourOfDay, minute);

        String mTime = Utils.converttimeToAmPm(cal_15_min);
        mTxtTimeData.setText(mTime);
        // Today's date with the chosen hour and minute; the seconds and milliseconds are those of
        // the current moment.
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        mCalendar.set(Calendar.MINUTE, minute);
        long milli = mCalendar.getTimeInMillis();
        // Formatted as "MM/dd/yyyy HH:mm:ss" and split on the space. The second part becomes
        // selectedTime and the first becomes selectedDate.
        String UTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", mCalendar.getTimeInMillis());
        selectedTime = UTCDate.split(" ")[1];
        selectedDate = UTCDate.split(" ")[0];
        // Stored so the next picker opens at the chosen time.
        mHour = hourOfDay;
        mMinute = minute;
    }

    /**
     * Dismiss-only dialog with the app title; nothing is shown while detached.
     */
    private void showAlert(String str) {
        if (getActivity() != null) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(str);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Cannot be cancelled. Its OK pops the back stack twice, leaving this screen and the entry
     * beneath it, so the activity must still be attached when OK is tapped.
     */
    private void show_Alert(String str) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
        builder.setTitle("Child Journal");
        builder.setMessage(str);
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                getActivity().getSupportFragmentManager().popBackStack();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
        builder.setCancelable(false);
        builder.create();
        builder.show();
    }

    private void setFoodAdapter() {
        // The adapter shows mImageVideoModelArrayList directly, so changes to that list appear
        // after a notify call.
        mImagesListingHorizontalAdapter = new ImagesListingHorizontalAdapter(mImageVideoModelArrayList);
        rvImgList.setAdapter(mImagesListingHorizontalAdapter);
        mImagesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<ImageModel>() {
            @Override
            public void onItemClick(ImageModel data, int position) {

                // Removes the same position from both lists, which relies on images and
                // mImageVideoModelArrayList being in the same order.
                mImageVideoModelArrayList.remove(position);
                images.remove(position);
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Runs only after both storage and camera permissions are granted.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        dialogBottomSheetFragment();
    }

    /**
     * Allow re-requests the permissions and Deny cancels, which leads to showDeniedForCamera.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() != null) {
            new android.app.AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_camera_rationale)
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.proceed();
                        }
                    })
                    .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.cancel();
                        }
                    })
                    .show();
        }
    }

    /**
     * A short toast when either permission is refused.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * A short toast once the user has chosen not to be asked again.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Create the activity model for different types of activities
     *
     */
    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String mood, String time) {
        // Builds the record shared by all students of one save. It holds the type, daycare code,
        // current UTC date string and millis, message, mood, start time, share flags, room and
        // teacher, plus two filter keys.
        final Share share = getShareWith();
        final String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentTimeInMillis = Utils.getUTCMillis();
        String UTCDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss",currentTimeInMillis);
        // The date part is taken by splitting "MM/dd/yyyy HH:mm:ss" on the space.
        String dateString=UTCDate.split(" ")[0];
        final StuActivity studentActivity = new StuActivity();
        // For room "r1", type "Incident" and teacher "t3", the keys are "r1_Incident_<date>" and
        // "r1_Incident_<date>_t3".
        String whereFilterString=mRoomId + '_' + activityType + "_" + dateString;

        String whereFilterTeacherId=mRoomId + '_' + activityType + "_" + dateString+'_'+mTeacherId;
        studentActivity.setActivityType(activityType);
        studentActivity.setDayCareCode(daycareCode);
        studentActivity.setDateAdded(dateString);
        studentActivity.setAddedDateInMillis(currentTimeInMillis);
        studentActivity.setMessage(message);
        studentActivity.setMoodType(mood);
        // The time picked on the screen, in UTC.
        studentActivity.setStartTime(time);
        studentActivity.setShare(share);
        studentActivity.setRoomId(mRoomId);
        studentActivity.setTeacherId(mTeacherId);
        studentActivity.setWhereFilter(whereFilterString);
        studentActivity.setWhereFilterTeacherId(whereFilterTeacherId);
        return studentActivity;
    }

    /**
     * Return the share option for the activity
     *
     * @return Share
     */
    @NonNull
    private Share getShareWith() {
        // Copies the two share flags read from the arguments into a new Share.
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
     * Post the activity completed event
     */
    private void postActivityCompleted() {
        // Tells bus listeners that an activity was posted.
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    /**
     * Bottom sheet offering choose, take and cancel actions. It needs an attached activity.
     */
    public void dialogBottomSheetFragment() {
        if (getActivity() == null) {
            return;
        }
        View view = getLayoutInflater().inflate(R.layout.dialog_multiple_images, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        // The sheet's parent container gets a transparent background here.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // A peek height of the full screen height, together with the expanded state, makes the
        // sheet open fully.
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();
        final TextView txtChoosePhotos = view.findViewById(R.id.txt_choose_photos);
        final TextView txtTakePicture = view.findViewById(R.id.txt_take_picture);
        final TextView txtCancelPhoto = view.findViewById(R.id.txt_cancel_photo);

        txtCancelPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txtTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one attachment is allowed; a second attempt shows an alert instead of
                // opening the camera.
                if (mImageVideoModelArrayList.size() == 1) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_1_images_at_a_time));
                    return;
                }

                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // No output uri is given, so the camera returns its picture as a small bitmap in
                // the "data" extra, which onActivityResult reads.
                startActivityForResult(intent, CAMERA_REQUEST);

            }
        });

        txtChoosePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same one-attachment limit before the library picker opens.
                if (mImageVideoModelArrayList.size() == 1) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_1_images_at_a_time));
                    return;
                }
                getImagePicker().start();
            }
        });
    }

    /**
     * Request code matched in onActivityResult to recognise the camera result.
     */
    private static final int CAMERA_REQUEST = 1888;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without data or extras are ignored, including cancelled ones that carry no
        // intent.
        if (data == null) return;
        if (data.getExtras() != null) {
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // The small bitmap returned by the camera intent.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                // A new bitmap of the same size and config has all-zero pixels. sameAs compares
                // size, config and pixels, so a picture with no content stops here with an alert.
                Bitmap blankBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), bitmap.getConfig());
                if (bitmap.sameAs(blankBitmap)) {
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(), "Please Sign above");
                    return;
                }
                // Saved as PNG to a temporary file named "img<millis>.png", whose path becomes the
                // image to upload.
                File tempFile = FileUtilities.createTempImageFile("img" + System.currentTimeMillis() + ".png", getActivity());
                FileUtilities.persistImage(bitmap, tempFile, Bitmap.CompressFormat.PNG);
                AppLogger.Logger.error("file_signature", tempFile.getAbsolutePath());

                if (tempFile == null || tempFile.getAbsolutePath() == null || tempFile.getAbsolutePath().equals(""))
                    return;


                final Image image1 = new Image(System.currentTimeMillis(), tempFile.getName(), tempFile.getAbsolutePath());
                if (!image1.equals("")) {
                    images.add(image1);
                }
                // Cleared and rebuilt from images, which keeps the two lists index-aligned for the
                // thumbnail remove click.
                mImageVideoModelArrayList.clear();
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                //remove files which are already unselected or de-selected
                syncMediaFiles(images);
                final ArrayList<ImageModel> fileToAdd = new ArrayList<>();

                //re-add new files if any selected by user
                for (int i = 0; i < images.size(); i++) {

                    Image image = images.get(i);
                    ImageModel customFile = new ImageModel();
                    String filePath = image.getPath();
                    customFile.setImage(Uri.fromFile(new File(filePath)));
                    mImageVideoModelArrayList.add(customFile);
                    images.removeAll(fileToAdd);

                }

                // Refreshes the thumbnail row and closes the bottom sheet.
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                // Picker result: the previous attachment list is replaced by the new selection.
                mImageVideoModelArrayList.clear();
                // The picker's selection replaces images and becomes the origin for the next
                // picker launch.
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                //remove files which are already unselected or de-selected
                syncMediaFiles(images);
                final ArrayList<ImageModel> fileToAdd = new ArrayList<>();

                //re-add new files if any selected by user
                for (int i = 0; i < images.size(); i++) {

                    Image image = images.get(i);
                    ImageModel customFile = new ImageModel();
                    String filePath = image.getPath();
                    // Each selected path becomes a file uri entry for the thumbnail row and the
                    // upload chain.
                    customFile.setImage(Uri.fromFile(new File(filePath)));
                    mImageVideoModelArrayList.add(customFile);
                    images.removeAll(fileToAdd);

                }

                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null) {
                    dialog.dismiss();
                }

                // The superclass receives only results that reach this picker branch.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
