/*
 * Lets a staff user attach up to five photos, from the camera or a multi-image picker, to a
 * message, and posts them as one activity for every student passed in through the arguments.
 * Tapping post runs checkAndUpload, which clears downloadUriArrayList and wraps
 * mImageVideoModelArrayList in iterableListImages. updateRoomToAddTeacherIterable and upload then
 * call each other, sending one image at a time to Firebase Storage and collecting its download
 * URL. When the list runs out and at least one URL came back, save and saveCustomNew write one
 * Firestore "activity" document per selected student, index it under two Realtime Database nodes,
 * request a notification and update the daycare's email flags. The lists images and
 * mImageVideoModelArrayList are shared by the picker results, the horizontal preview adapter and
 * the upload chain, and are kept in the same order.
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
import android.text.TextUtils;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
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
import com.evvotec.childjournal.controllers.home.adapters.SpinnerArrayAdapter;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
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
import shiva.joshi.common.utilities.FileUtilities;

/**
 * The PermissionsDispatcher annotation generates the
 * UploadImageMessageMultipleImagesFragmentPermissionsDispatcher companion class, which the browse
 * click and onRequestPermissionsResult call to guard showPickerDialog with the storage and camera
 * permissions.
 */
@RuntimePermissions
public class UploadImageMessageMultipleImagesFragment extends Fragment implements AdapterView.OnItemSelectedListener {

    /**
     * Log tag taken from the simple class name, so log lines stay correct if the class is renamed.
     */
    public static final String TAG = UploadImageMessageMultipleImagesFragment.class.getSimpleName();
    /**
     * Filled by upload's completion listener with one entry per successful upload, in completion
     * order. checkAndUpload clears it, and saveCustomNew reads it to build the URL list. save only
     * runs when it holds at least one entry.
     */
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();
    /**
     * Cursor over mImageVideoModelArrayList for the current post. checkAndUpload creates it, and
     * every call to updateRoomToAddTeacherIterable takes the next image from it.
     */
    IterableList<ImageModel> iterableListImages;
    private AlertDialogHandler mAlertDialogHandler;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    ImageLoader imageLoader;
    /**
     * Captured once when the fragment object is created. setSeletTime reads its hour and minute,
     * so the default time is the creation time, not the time the row is shown.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Hour (0-23) and minute chosen last. timePickerFrom reopens the picker at these values.
     */
    int mHour, mMinute;
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserServices mUserServices;
    private LoadingUtils mLoadingUtils;
    private Picker mPicker;
    /**
     * Set by the single-file Picker callback to FILE_TYPE_IMAGE or FILE_TYPE_VIDEO. The older save
     * variants copy it into the activity, while saveCustomNew always writes FILE_TYPE_IMAGE.
     */
    private int mFileType;
    /**
     * Read from the arguments. It picks the post button label, the Picker's item list and the
     * action bar title, so onViewCreated reads the bundle before any of those steps.
     */
    private int mActivityType;
    /**
     * URI last returned by the single-file Picker. It is set back to null when no video thumbnail
     * can be made, and the video preview's click handler reopens it.
     */
    private Uri mFilePath;
    /**
     * Set only by uploadThumbnail's success path. The save variants call toString on it whenever
     * mFileType is video.
     */
    private Uri mThumbnailDownloadUrl;
    private Bitmap mThumbnailBitmap;
    /**
     * Copied into the activity's Share object by getShareWith; the staff flag below works the same
     * way.
     */
    private boolean mShareWithParents;
    private boolean mShareWithStaff;
    /**
     * Student id to Student, taken from the arguments. Each key gets its own activity document and
     * notification. The save methods clear it at the end, so posting again from the same screen
     * shows the no-students alert.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private String mRoomId = "";
    private String mTeacherId = "";
    private UserSession mUserSession;
    /**
     * Set by updateHoursMinutes from the formatted date-time string: the time part here, the date
     * part in selectedDate.
     */
    private String selectedTime = "";
    private String selectedDate = "";
    /**
     * Set to true in saveCustomNew's success callback once at least one Firestore activity write
     * has finished.
     */
    boolean flag = false;
    @BindView(R.id.edt_message)
    EditText mEditMessage;
    @BindView(R.id.btn_post)
    Button btnPost;
    @BindView(R.id.img_preview)
    ImageView imgPreview;
    @BindView(R.id.edt_other)
    EditText edtOther;
    @BindView(R.id.img_browse)
    ImageView mImgBrowse;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.ll_activity)
    LinearLayout llActivity;
    @BindView(R.id.sp_activity_name)
    Spinner spActiviyName;
    /**
     * Loaded from R.array.activity_names_array by setActivityNameSpinner. onItemSelected indexes
     * it with the spinner position, so the spinner items must be in the same order.
     */
    private String[] activityNameArray;
    private String selectedActivityName = "";
    @BindView(R.id.rv_images_list)
    RecyclerView rvFoodList;
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    /**
     * Image objects currently chosen. They are passed to the picker as its origin so earlier
     * choices show as selected. They must stay index-aligned with mImageVideoModelArrayList,
     * because the adapter's remove click deletes the same position from both lists.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * The adapter holds this same list instance. It is therefore only changed in place and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    @BindView(R.id.txt_time_data)
    TextView mTxtTimeData;
    /**
     * Realtime Database roots "studActivityRef" and "studTeachActivityRef". Each save writes an
     * index entry of true under both for every activity id.
     */
    DatabaseReference mStudActivityRef, mStudTeachRef;
    /**
     * Bottom sheet created by dialogBottomSheetFragment. onActivityResult dismisses it once camera
     * or picker results arrive.
     */
    BottomSheetDialog dialog = null;
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * Request code passed with the camera intent. onActivityResult matches it to choose the camera
     * branch.
     */
    private static final int CAMERA_REQUEST = 1888;

    /**
     * The Fragment framework recreates fragments through this no-argument constructor, so setup
     * values travel through the arguments set in newInstance.
     */
    public UploadImageMessageMultipleImagesFragment() {
        // require a empty public constructor
    }

    /**
     * The extras should carry the bundle_key_* entries read in onViewCreated: activity type,
     * selected students map, room id and the two share flags.
     */
    public static UploadImageMessageMultipleImagesFragment newInstance(Bundle extras) {
        UploadImageMessageMultipleImagesFragment fragment = new UploadImageMessageMultipleImagesFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        // LoadingUtils is built from the context cast to Activity, so the host must be an
        // Activity. The check below also requires it to implement OnFragmentInteraction, or attach
        // fails with a RuntimeException.
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_upload_image_message_multiple_images, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before anything below touches a @BindView field. Every later step in
        // this method uses one of them.
        ButterKnife.bind(this, view);
        // The dialog helper uses the activity's fragment manager. The save methods use it for the
        // timed "activity posted" message.
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserServices = new UserServicesImpl();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        // get user session instance
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The logged-in user's id becomes mTeacherId. It is stamped on every activity, index key
        // and notification, so a session with logged user data must exist before this screen
        // opens.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        Bundle bundle = getArguments();

        // Without arguments the defaults stay in place: activity type 0, an empty student map
        // (post then stops with the no-students alert) and an empty room id.
        if (null != bundle) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            mSelectedStudentsMap = (HashMap) bundle.getSerializable("bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");
        }

        // The title depends on mActivityType, so the action bar is set up only after the bundle is
        // read.
        initActionBar();

        // Passing false hides the time row. This screen takes its time from makeActivityModel
        // rather than from a user pick.
        setSeletTime(false);

        // The recycler and its adapter must exist before any picker result calls
        // notifyDataSetChanged on the adapter.
        initRecyclerFoodView();

        // The activity-name spinner row stays hidden on this screen.
        llActivity.setVisibility(View.GONE);

        // Custom photos activity type
        if (mActivityType == Constants.ACTIVITY_TYPE_CUSTOM_PHOTO) {
            btnPost.setText(R.string.save_custom_photos_btn_txt);
        }

        // The Picker's item list depends on mActivityType, so it is prepared after the bundle is
        // read.
        prepareMediaPicker();

        mImgBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The generated dispatcher checks READ_EXTERNAL_STORAGE and CAMERA. It calls
                // showPickerDialog only when both are granted, and otherwise routes to the
                // rationale, denied or never-ask handlers below.
                UploadImageMessageMultipleImagesFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(UploadImageMessageMultipleImagesFragment.this);
            }
        });

        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This check runs before the connectivity check, so a missing selection is
                // reported even when offline. checkAndUpload repeats it.
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    showAlert(getString(R.string.no_students_selected_txt));
                    return;
                }

                // internetNotAvailable shows its own offline alert, so this click simply returns.
                if (internetNotAvailable()) return;

                checkAndUpload();
            }
        });
    }

    // region Private Method

    private void getDayCareInfo() {
        // Finds the dayCare document whose daycare_code matches the session's code and sets
        // "activity_flag" to "1" inside its email_flags map. Each successful activity write calls
        // it, so posting for three students runs the query and update three times, each writing
        // the same value.
        if (internetNotAvailable()) return;

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference customer = db.collection("dayCare");
        customer.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());
                            // Only the first matching document is updated. The query needs at
                            // least one match for get(0) to return.
                            DocumentSnapshot document = task.getResult().getDocuments().get(0);
                            String documentId = document.getId();

                            // The whole email_flags map is read, changed in memory and written
                            // back as one field. Other flags keep the values just read.
                            Map<String, String> emailMap = (Map<String, String>) document.get("email_flags");
                            emailMap.put("activity_flag", "1");
                            Map<String, Object> map = new HashMap<>();
                            map.put("email_flags", emailMap);

                            // The update's result is not observed; only the query's failure is
                            // reported below.
                            customer.document(documentId).update(map);

                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Shows the exception message; the empty string appended keeps a null message from
                // being passed on as null.
                Utils.showAlert(getActivity(), e.getMessage() + "");
            }
        });
    }

    /**
     * For hours 14 and mins 5, "14:05" goes to Utils.converttimeToAmPm for the label. A Calendar
     * for today at 14:05 is then formatted by Utils.getStringCurrentUTCDate as "MM/dd/yyyy
     * HH:mm:ss", and splitting on the space gives the date at index 0 and the time at index 1.
     */
    private void updateHoursMinutes(int hours, int mins) {

        String strHrsToShow = String.format("%02d:%02d", hours, mins);
        strHrsToShow = Utils.converttimeToAmPm(strHrsToShow);
        mTxtTimeData.setText(strHrsToShow);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hours);
        calendar.set(Calendar.MINUTE, mins);
        calendar.getTimeInMillis();

        String selectedTimeAndDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", calendar.getTimeInMillis());
        selectedTime = selectedTimeAndDate.split(" ")[1];
        selectedDate = selectedTimeAndDate.split(" ")[0];


        // Stored so the next time picker opens at the last chosen time.
        this.mHour = hours;
        this.mMinute = mins;
    }

    /**
     * The false argument gives a 12-hour picker. Confirming a time goes through
     * updateHoursMinutes, which refreshes the label, the stored strings and mHour/mMinute.
     */
    private void timePickerFrom(int hours, int mins) {
        // Launch Time Picker Dialog
        TimePickerDialog tpd = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                        updateHoursMinutes(hourOfDay, minute);

                    }
                }, hours, mins, false);
        tpd.show();
    }

    /**
     * Compares the string form of each model's Uri, ignoring case, with each given image path and
     * collects matches first. Removing inside the index loop would shift later indexes and skip
     * elements. The cost is the product of the two list sizes, at most five by five here.
     */
    private void syncMediaFiles(ArrayList<Image> galleryMediaFiles) {

        // Remove models whose file matches one of the given images
        ArrayList<ImageModel> toRemove = new ArrayList();
        for (int i = 0; i < galleryMediaFiles.size(); i++) {
            Image file = galleryMediaFiles.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel mp = mImageVideoModelArrayList.get(j);
                if (mp.getImage() != null && mp.getImage().toString().equalsIgnoreCase(file.getPath())) {
                    toRemove.add(mp);
                }
            }
        }

        // removeAll drops every element equal to any collected model, including repeats.
        mImageVideoModelArrayList.removeAll(toRemove);
    }

    /**
     * Returns true, after showing the offline alert, only when the fragment has an activity and
     * ConnectivityReceiver reports no connection. When detached it returns false, so callers carry
     * on.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
                }
                return true;
            }
        }
        return false;
    }

    private void initRecyclerFoodView() {
        // Horizontal, non-reversed layout: the preview strip scrolls sideways in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvFoodList.setLayoutManager(linearLayoutManager);
        rvFoodList.setItemAnimator(new DefaultItemAnimator());
        setFoodAdapter();
    }

    /**
     * The adapter gets mImageVideoModelArrayList by reference. A tap on an item removes that
     * position from both the model list and images, so the two lists stay aligned before the full
     * refresh.
     */
    private void setFoodAdapter() {
        mImagesListingHorizontalAdapter = new ImagesListingHorizontalAdapter(mImageVideoModelArrayList);
        rvFoodList.setAdapter(mImagesListingHorizontalAdapter);
        mImagesListingHorizontalAdapter.setOnItemClickListener(new OnItemClickListener<ImageModel>() {
            @Override
            public void onItemClick(ImageModel item, int position) {
                mImageVideoModelArrayList.remove(position);
                images.remove(position);
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Non-cancelable dialog whose OK button pops the back stack twice, closing this screen and the
     * entry below it. saveCustomNew uses it as the final step after posting.
     */
    private void show_Alert(String message) {
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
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
     * With true, shows the time row, seeds mHour/mMinute from the field calendar, fills the label
     * through updateHoursMinutes and makes the label open the time picker. With false, only hides
     * the row.
     */
    private void setSeletTime(boolean audioS) {
        if (audioS) {
            lltime.setVisibility(View.VISIBLE);
            mHour = calendar.get(calendar.HOUR_OF_DAY);
            mMinute = calendar.get(calendar.MINUTE);
            updateHoursMinutes(mHour, mMinute);
            mTxtTimeData.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    timePickerFrom(mHour, mMinute);
                }
            });
        } else
            lltime.setVisibility(View.GONE);
    }

    /**
     * Returns early when detached. With more than one back stack entry the left icon is a back
     * arrow that pops this fragment; otherwise it is the drawer toggle that opens HomeActivity's
     * drawer. Both branches give the shared right button an empty listener, replacing any listener
     * a previous screen set.
     */
    private void initActionBar() {
        // Set the activity specific heading
        if (getActivity() == null) return;

        // The back stack depth decides which icon and left-button action are shown.
        int stackHeight = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (stackHeight > 1) {
            Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "",
                    R.drawable.back, "", 0);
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
            Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "",
                    R.drawable.toggle, "", 0);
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
     * Builds the single-file Picker with camera and gallery, plus the two video items for
     * ACTIVITY_TYPE_CUSTOM. Its callback only updates mFilePath, mFileType and the single preview
     * image; it does not add to mImageVideoModelArrayList, which only onActivityResult fills.
     */
    private void prepareMediaPicker() {
        mPicker = new Picker(getActivity());
        ArrayList<Integer> itemArray = new ArrayList<>();
        itemArray.add(Picker.ITEM_CAMERA);
        itemArray.add(Picker.ITEM_GALLERY);

        // Learning activity type also allows videos
        if (mActivityType == Constants.ACTIVITY_TYPE_CUSTOM) {
            itemArray.add(Picker.ITEM_VIDEO);
            itemArray.add(Picker.ITEM_VIDEO_GALLERY);
        }

        mPicker.preparePicker(itemArray, new Picker.OnItemPicked() {
            @Override
            public void onPick(int id, Uri uri) {
                // Stored before the null check, so a null pick also clears the previous path.
                mFilePath = uri;
                AppLogger.Logger.debug(TAG,"picker file path: " + mFilePath);
                if (mFilePath == null) {
                    AppLogger.Logger.error(TAG, "ERROR: picker mFilePath is NULL.");

                    Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                    return;
                }

                switch (id) {

                    case Picker.ITEM_CAMERA:
                    case Picker.ITEM_GALLERY: {
                        // Images are shown straight from the URI through the app's shared
                        // ImageLoader.
                        imageLoader.displayImage(mFilePath.toString(), imgPreview);
                        imgPreview.setVisibility(View.VISIBLE);
                        mFileType = Constants.FILE_TYPE_IMAGE;
                        break;
                    }

                    case Picker.ITEM_VIDEO:
                    case Picker.ITEM_VIDEO_GALLERY: {
                        // MediaStore's DATA column holds the file system path that ThumbnailUtils
                        // needs; a content URI alone does not work there.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        if (getActivity() != null) {

                            Cursor cursor = getActivity().getContentResolver()
                                    .query(uri, filePathColumn, null, null, null);
                            if (cursor == null) {
                                AppLogger.Logger.error(TAG, "ERROR: picker cursor is NULL.");

                                Utils.showAlert(getActivity(), getActivity().getString(R.string.selected_file_not_found));
                                return;
                            }
                            // Only the first row is read, since a single picked URI maps to one
                            // media entry.
                            cursor.moveToFirst();
                            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                            String filePath = cursor.getString(columnIndex);
                            cursor.close();

                            // MINI_KIND asks for a small thumbnail. A null result means no frame
                            // could be read, and the pick is then dropped.
                            mThumbnailBitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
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
     * Checks that students are selected and that at least one image is listed, then starts the
     * sequential upload chain. With three images it uploads the first; each completion triggers
     * the next. After the third, updateRoomToAddTeacherIterable finds no more and calls save if
     * any URL was collected.
     */
    private void checkAndUpload() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        if (mImageVideoModelArrayList.size() <= 0) {
            AppLogger.Logger.error(TAG, "ERROR: uploadImage mFilePath is NULL.");

            if (getActivity() != null) {

                showAlert(getString(R.string.selected_file_not_found));

                return;
            }

        }

        // Clearing first keeps URLs from an earlier post on this screen from being attached to
        // this one.
        downloadUriArrayList.clear();
        // A fresh cursor over the current list, so a repeated post starts again from the first
        // image.
        iterableListImages = new IterableList<>(mImageVideoModelArrayList);
        updateRoomToAddTeacherIterable();

    }

    /**
     * Compresses at JPEG quality 100 into memory and returns the bytes. A failure to close the
     * stream is only logged, and the bytes are still returned.
     */
    private byte[] convertBitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] byteArray = baos.toByteArray();
        try {
            baos.close();
        } catch (IOException e) {
            AppLogger.Logger.error(TAG, "convertBitmapToByteArray - Error: " + e.getMessage());
        }
        return byteArray;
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

    @NonNull
    private StuActivity makeActivityModel(String activityType, String message, String activityName) {
        Share share = getShareWith();

        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentDateMillis = Utils.getUTCMillis();
        String selectedTimeAndDate = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentDateMillis);

        // Splitting the "MM/dd/yyyy HH:mm:ss" string on its single space gives the date at index 0
        // and the time at index 1.
        String date = selectedTimeAndDate.split(" ")[0];
        String whereFilter = mRoomId + "_" + activityType + "_" + date;

        String whereFillterTeacherId = mRoomId + "_" + activityType + "_" + date + "_" + mTeacherId;

        StuActivity stuActivity = new StuActivity();
        stuActivity.setActivityType(activityType);
        stuActivity.setDayCareCode(dayCareCode);
        stuActivity.setDateAdded(date);
        stuActivity.setAddedDateInMillis(currentDateMillis);
        stuActivity.setMessage(message);

        String unTime = selectedTimeAndDate.split(" ")[1];

        stuActivity.setStartTime(unTime);

        stuActivity.setShare(share);
        stuActivity.setRoomId(mRoomId);
        stuActivity.setTeacherId(mTeacherId);
        stuActivity.setWhereFilter(whereFilter);
        stuActivity.setWhereFilterTeacherId(whereFillterTeacherId);

        // activityName must not be null here; every caller passes either "" or a spinner-built
        // name. The learning name is only set when the name is non-empty.
        if (!activityName.equals("")) {
            stuActivity.setLearningName(activityName);
        }
        return stuActivity;
    }

    /**
     * Fills the activity-name spinner from the same resource array that onItemSelected indexes, so
     * the positions line up.
     */
    private void setActivityNameSpinner() {
        activityNameArray = getResources().getStringArray(R.array.activity_names_array);

        ArrayList<String> activityNameList = new ArrayList<>(Arrays.asList(activityNameArray));

        ArrayAdapter<String> adapter = new SpinnerArrayAdapter<String>(getActivity(), activityNameList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spActiviyName.setAdapter(adapter);
    }

    @NonNull
    private String getFileName() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * Checks connectivity once more, because the last upload may finish after the connection
     * drops, then writes the activities.
     */
    private void save() {
        if (internetNotAvailable()) return;
        saveCustomNew();
    }

    /*
        Saving activity to firebase
     */

    private void saveCustom(ArrayList<String> downloadUrl, String fileUrl) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        // Shown and hidden within this call. The writes are asynchronous, so the loader disappears
        // before they complete.
        mLoadingUtils.show();



        final StuActivity stuActivity = makeActivityModel("Custom", mEditMessage.getText().toString().trim(), "");

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");

        for (String studentId : mSelectedStudentsMap.keySet()) {

            stuActivity.setStudentId(studentId);
            // For a video, mThumbnailDownloadUrl must already be set by uploadThumbnail before
            // this line runs.
            stuActivity.setFileUrl(downloadUrl);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }

            stuActivity.setFileType(mFileType);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            // Push the stu activity model instance into firebase
            final DatabaseReference databasePush = mDatabaseReference.push();
            // push generates the key on the client, so the same id can be written to the index
            // nodes before the node itself.
            final String activityId = databasePush.getKey();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            databasePush.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Photo/Video");
        }

        mLoadingUtils.hide();
        if (getActivity() != null) {

            new Alert(getActivity(), getString(R.string.custom_activity_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Writes a new Firestore document in "activity" for each selected student, with an auto id
     * that also keys the entries in studActivityRef and studTeachActivityRef. Every document gets
     * the same URL list and FILE_TYPE_IMAGE. Each successful write triggers getDayCareInfo, and
     * each student gets a notification request. Finally the closing dialog appears, and its OK
     * pops two screens.
     */
    private void saveCustomNew() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        mLoadingUtils.show();

        final StuActivity stuActivity = makeActivityModel("Custom", mEditMessage.getText().toString().trim(), "");

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");

        // The URL order follows downloadUriArrayList, which is the order uploads completed. With
        // the sequential chain, that matches the picked order.
        ArrayList<String> imageUrlList = new ArrayList<>();
        imageUrlList.clear();

        for (DownloadedImageModel downloadUrl : downloadUriArrayList) {
            imageUrlList.add(downloadUrl.getImage());
        }

        for (String studentId : mSelectedStudentsMap.keySet()) {

            // document() with no path creates a reference with a new auto id without writing
            // anything; the write happens later in set.
            final DocumentReference customer = FirebaseFirestore.getInstance().collection("activity").document();

            stuActivity.setStudentId(studentId);
            stuActivity.setFileUrl(imageUrlList);

            stuActivity.setFileType(Constants.FILE_TYPE_IMAGE);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            // The id is generated on the client, so the index entries below can use it before the
            // document exists on the server.
            final String activityId = customer.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            customer.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    // Runs once per student whose document write succeeds, so getDayCareInfo
                    // repeats once per student.
                    flag = true;
                    getDayCareInfo();

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Photo/Video");
        }

        mLoadingUtils.hide();
        // The dialog needs an attached activity; isAdded and isDetached keep it from being built
        // after the user leaves the screen.
        if (getActivity() != null && isAdded() && !isDetached()) {
            show_Alert(getString(R.string.activity_posted));
        }
        mEditMessage.setText("");
        // Clearing the selection makes any repeat post on this screen stop at the no-students
        // check.
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();
    }

    /*
        Saving activity to firebase
     */

    private void saveIncident(ArrayList<String> downloadUrl, String fileUrl) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        final StuActivity stuActivity = makeActivityModel("Incident", mEditMessage.getText().toString().trim(), "");

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");

        // Part A - for listing selected students home parent's account
        for (String studentId : mSelectedStudentsMap.keySet()) {

            stuActivity.setStudentId(studentId);

            setFilePath(downloadUrl, stuActivity);

            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            // Push the stu activity model instance into firebase
            final DatabaseReference databasePush = mDatabaseReference.push();
            final String activityId = databasePush.getKey();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            databasePush.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Incident");
        }

        mLoadingUtils.hide();

        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.incident_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();

        if (getFragmentManager() != null) {
            try {
                // popBackStackImmediate runs the pop at once; any exception it throws is caught
                // and printed rather than ending the save.
                getFragmentManager().popBackStackImmediate();
            } catch (Exception i) {
                i.printStackTrace();
            }

        }
    }

    /**
     * Firestore variant for "Incident" activities. It has the same per-student document, index and
     * notification steps as saveCustomNew, but uses setFilePath for the files and ends with the
     * timed dialog instead of popping screens.
     */
    private void saveIncidentNew(ArrayList<String> downloadUrl, String fileUrl) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        final StuActivity stuActivity = makeActivityModel("Incident", mEditMessage.getText().toString().trim(), "");

        // Part A - for listing selected students home parent's account
        for (String studentId : mSelectedStudentsMap.keySet()) {

            final DocumentReference customer = FirebaseFirestore.getInstance().collection("activity").document();


            stuActivity.setStudentId(studentId);

            setFilePath(downloadUrl, stuActivity);

            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            final String activityId = customer.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            customer.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                    getDayCareInfo();

                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Incident");
        }

        mLoadingUtils.hide();

        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }

        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();
    }

    /**
     * Attaches the URL list, file type and, for video, the thumbnail URL only when the list is not
     * null and its string form is not empty. An empty ArrayList prints as "[]", so it passes this
     * test too.
     */
    private void setFilePath(ArrayList<String> downloadUrl, StuActivity stuActivity) {
        if (null != downloadUrl && !TextUtils.isEmpty(downloadUrl.toString())) {
            stuActivity.setFileUrl(downloadUrl);
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }
            stuActivity.setFileType(mFileType);
        }
    }

    /**
     * Firestore variant for "Learning" activities. The spinner's current item names the activity;
     * for "Other" the typed text is appended, so item "Other" with text "Puzzle" gives
     * "Other-Puzzle". The thumbnail URL is only used when both mFileType is video and isVideo is
     * true; otherwise it is "".
     */
    private void saveLearningNew(ArrayList<String> downloadUrl, String fileUrl, boolean isVideo) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        String activityName = "";

        if (selectedActivityName.equalsIgnoreCase("Other")) {
            // The spinner must have an adapter and a selected item, since getSelectedItem is
            // dereferenced directly.
            activityName = spActiviyName.getSelectedItem().toString() + "-" + edtOther.getText().toString().trim();
        } else {
            activityName = spActiviyName.getSelectedItem().toString();
        }

        final StuActivity stuActivity = makeActivityModel("Learning", mEditMessage.getText().toString().trim(), activityName);

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");

        // Part A - for listing selected students home parent's account
        for (String studentId : mSelectedStudentsMap.keySet()) {
            final DocumentReference customer = FirebaseFirestore.getInstance().collection("activity").document();


            stuActivity.setStudentId(studentId);
            stuActivity.setFileUrl(downloadUrl);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                // With isVideo false a video activity gets an empty thumbnail URL, and
                // mThumbnailDownloadUrl is not read.
                stuActivity.setThumbnailUrl(isVideo ? mThumbnailDownloadUrl.toString() : "");
            }
            stuActivity.setFileType(mFileType);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            final String activityId = customer.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            customer.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    getDayCareInfo();
                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Learning");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();
    }

    /*
        Saving activity to firebase
     */
    private void saveWentOut(ArrayList<String> downloadUrl, String fileUrl, boolean isVideo) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        final StuActivity stuActivity = makeActivityModel("Medicines", mEditMessage.getText().toString().trim(), "");

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");


        for (String studentId : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(studentId);
            stuActivity.setFileUrl(downloadUrl);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(isVideo ? mThumbnailDownloadUrl.toString() : "");
            }
            stuActivity.setFileType(mFileType);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            // Push the stu activity model instance into firebase
            final DatabaseReference databasePush = mDatabaseReference.push();
            final String activityId = databasePush.getKey();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            databasePush.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Medicine");
        }

        mLoadingUtils.hide();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.outing_saved_message)).show();
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Firestore variant with type "Medicines" and notification title "Medicine". It follows the
     * same per-student steps as saveLearningNew without an activity name, and ends with the timed
     * posted dialog.
     */
    private void saveWentOutNew(ArrayList<String> downloadUrl, String fileUrl, boolean isVideo) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        final StuActivity stuActivity = makeActivityModel("Medicines", mEditMessage.getText().toString().trim(), "");

        final DatabaseReference mDatabaseReference = FirebaseDatabase.getInstance().getReference("activity");


        for (String studentId : mSelectedStudentsMap.keySet()) {
            final DocumentReference customer = FirebaseFirestore.getInstance().collection("activity").document();


            stuActivity.setStudentId(studentId);
            stuActivity.setFileUrl(downloadUrl);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(isVideo ? mThumbnailDownloadUrl.toString() : "");
            }
            stuActivity.setFileType(mFileType);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
            stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);

            final String activityId = customer.getId();

            if (activityId == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // Part A - for listing selected students home parent's account
            mStudActivityRef.child(studentId).child(activityId).setValue(true);

            // Part B - for teacher's listing
            mStudTeachRef.child(studentId + "_" + mTeacherId).child(activityId).setValue(true);

            // Set activity ID
            stuActivity.setActivityId(activityId);

            // Save node
            customer.set(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    getDayCareInfo();
                }
            });

            // Send API notification
            callActivityNotificationApi(studentId, activityId, "Medicine");
        }

        mLoadingUtils.hide();
        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        // Update the dashboard's activity tab
        postActivityCompleted();
    }

    /**
     * Drives the upload chain. It starts the next image's upload, or, when none remain, saves only
     * if at least one URL came back. If every upload failed, nothing is saved and no extra message
     * is shown beyond the upload failure alerts.
     */
    private void updateRoomToAddTeacherIterable() {
        if (iterableListImages.hasNext()) {
            ImageModel image = iterableListImages.next();
            upload(image.getImage());
        } else {
            if (downloadUriArrayList.size() > 0) {
                save();
            }
        }
    }

    /**
     * Uploads one file to files/<millis> in Firebase Storage while a non-cancelable progress
     * dialog shows the percentage, then asks for its download URL. The completion listener records
     * the URL and always advances the chain. An offline check that returns at the top ends the
     * chain with nothing saved.
     */
    private void upload(Uri mFilePath) {

        if (internetNotAvailable()) return;

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();


        final String fileName = getFileName();
        // The storage path is fixed per call. The file name is captured as final so the completion
        // listener stores the same name with the URL.
        final StorageReference riversRef = FirebaseStorage.getInstance().getReference().child("files/" + fileName);

        // Upload the file to firebase storage
        StorageTask storageTask = riversRef.putFile(mFilePath);
        // Register observers to listen for when the upload is done or if it fails
        storageTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // For 512 of 2048 bytes this gives 25.0. The int cast truncates, so 99.9 shows as
                // 99.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) progress));
            }
        }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // A failed upload is reported here, and a cancelled task is returned instead of
                // asking for a download URL.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                    // A failed upload stops here with a cancelled task, so the complete listener
                    // below shows no second alert.
                    return Tasks.forCanceled();
                }
                // Only a successful upload asks for its download URL; that task's result reaches
                // the completion listener.
                return riversRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {

            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();

                if (task.isSuccessful()) {
                    // Stores the URL string and the storage file name. saveCustomNew reads only
                    // the URL.
                    Uri downloadUri = task.getResult();
                    DownloadedImageModel downloadedImageModel = new DownloadedImageModel();
                    downloadedImageModel.setImage(downloadUri.toString());
                    downloadedImageModel.setmImageName(fileName);
                    downloadUriArrayList.add(downloadedImageModel);
                } else if (!task.isCanceled()) {
                    // Handle failures
                    if (getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.upload_file_failed));
                    }

                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
                // Runs after success, failure and cancellation alike, so one failed image does not
                // stop the rest; its URL is simply left out of the saved list.
                updateRoomToAddTeacherIterable();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Reports the exception message of the final task if it fails.
                Utils.showAlert(getActivity(), e.getMessage() + "");
            }
        });
    }

    /**
     * Sends the given bytes to files/thumbnails/<millis>. On success it stores the download URL in
     * mThumbnailDownloadUrl for the save variants to use with videos. It does not continue any
     * chain, so the URL has to arrive before a save reads it.
     */
    private void uploadThumbnail(byte[] imageByteArray) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        long fileName = System.currentTimeMillis();
        final StorageReference riversRef = FirebaseStorage.getInstance().getReference().child("files/thumbnails/" + String.valueOf(fileName));

        // Upload the file to firebase storage
        StorageTask<UploadTask.TaskSnapshot> storageTask = riversRef.putBytes(imageByteArray);
        // Register observers to listen for when the upload is done or if it fails
        storageTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Same percentage formula as upload, shown with the thumbnail-specific text.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_thumbnail_percentage_txt, (int) progress));
            }
        }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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
                    // A cancelled task skips the download URL request. The completion listener
                    // ignores cancelled tasks, so the failure alert is not shown twice.
                    return Tasks.forCanceled();
                }
                return riversRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    mThumbnailDownloadUrl = task.getResult();
                } else if (!task.isCanceled()) {
                    // Handle failures
                    AppLogger.Logger.error(TAG, "uploadThumbnail - addOnCompleteListener: Task failed.");
                    if (getActivity() != null) {
                        showAlert(getString(R.string.upload_file_failed));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Utils.showAlert(getActivity(), e.getMessage() + "");
            }
        });
    }

    /**
     * AppCompat dialog with one button that only dismisses it. Nothing is shown when the fragment
     * has no activity.
     */
    private void showAlert(String msg) {

        if (getActivity() != null) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setTitle("Child Journal");
            builder.setMessage(msg);
            builder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface alert, int id) {
                    alert.dismiss();
                }
            }).show();
        }

    }

    /**
     * Builds the notification for one student and activity, using the category text
     * ("Photo/Video", "Incident", "Learning" or "Medicine") as its title, and hands it to the
     * host. The cast means the host activity must be a HomeActivity.
     */
    private void callActivityNotificationApi(String studentId,String activityId, String activityFilterId) {
        final ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage("");
        activityNotification.setTitle(activityFilterId);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(studentId);
        activityNotification.setTeacherId(mTeacherId);
        // The session's id token and daycare code go with every notification request.
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());

        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reacts only to the activity-name spinner; other spinners sharing this listener are
        // ignored.
        int spinnerId = ((Spinner) parent).getId();
        if (spinnerId == R.id.sp_activity_name) {
            Log.e("code", ">>" + activityNameArray[position].toString());
            selectedActivityName = activityNameArray[position].toString();
            // Only the exact text "Other" shows the free-text field that saveLearningNew appends
            // to the name.
            if (selectedActivityName.equals("Other")) {
                edtOther.setVisibility(View.VISIBLE);
            } else {
                edtOther.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    /**
     * Posts a fresh ActivityCompletedEvent on the application bus after every save so listeners
     * such as the dashboard can reload.
     */
    private void postActivityCompleted() {
        final ActivityCompletedEvent event = new ActivityCompletedEvent();
        MyApplication.getBus().post(event);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Results go both to the generated dispatcher, for the picker dialog permissions, and to
        // the Picker, which makes its own permission requests.
        UploadImageMessageMultipleImagesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);

        mPicker.onPermissionsResult(requestCode,permissions,grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A null intent, for example after the user backs out of the camera or picker, leaves
        // everything unchanged.
        if (data == null) {
            return;
        }
        if(data.getExtras() == null){

        }else {
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // The camera intent had no output URI, so the result holds only the small bitmap
                // in the "data" extra.
                Bitmap photo = (Bitmap) data.getExtras().get("data");

                boolean blank;
                int w = photo.getWidth();
                int h = photo.getHeight();
                // A new bitmap of the same size and config is all zero pixels. sameAs returns true
                // only when the photo matches it pixel for pixel, which counts as a blank capture.
                Bitmap bmp = Bitmap.createBitmap(w, h, photo.getConfig());
                blank = photo.sameAs(bmp);

                if (blank) {
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(), "The photo is blank, please take it again");
                    return;
                }

                String timeStamp = "img" + System.currentTimeMillis() + ".png";
                // The photo is saved as a PNG temp file so it can be listed and uploaded by file
                // path like the picker's images.
                File image = FileUtilities.createTempImageFile(timeStamp, getActivity());
                FileUtilities.persistImage(photo, image, Bitmap.CompressFormat.PNG);


                AppLogger.Logger.error("file_signature", image.getAbsolutePath());
                if (image == null || image.getAbsolutePath() == null || image.getAbsolutePath().equals("")) {
                    return;
                }

                long dateTaken = System.currentTimeMillis();
                Image imageNew = new Image(dateTaken, image.getName(), image.getAbsolutePath());
                if (!imageNew.equals("")) {
                    // The camera shot is appended to images, so earlier selections are kept. For
                    // two picked images plus one shot, images has three entries and the rebuild
                    // below gives three models.
                    images.add(imageNew);
                }


                // The model list is cleared in place and rebuilt from images in the same order,
                // which keeps the two lists index-aligned for the adapter's remove click.
                mImageVideoModelArrayList.clear();
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                syncMediaFiles(images);

                ArrayList<ImageModel> trash = new ArrayList<>();

                // Populate model objects
                for (int i = 0; i < images.size(); i++) {
                    Image file = images.get(i);
                    ImageModel mp = new ImageModel();
                    String uri_ = file.getPath();
                    // Each model holds a file Uri made from the image path; upload sends that Uri
                    // to Storage.
                    mp.setImage(Uri.fromFile(new File(uri_)));
                    mImageVideoModelArrayList.add(mp);


                    images.removeAll(trash);
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();

                if (dialog != null) {
                    dialog.dismiss();
                }
            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {

                // Multi picker result
                mImageVideoModelArrayList.clear();
                // The picker returns the full selection, starting from the origin images, so this
                // replaces images instead of appending to it.
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                syncMediaFiles(images);

                ArrayList<ImageModel> trash = new ArrayList<>();

                // Populate model objects
                for (int i = 0; i < images.size(); i++) {
                    Image file = images.get(i);
                    ImageModel mp = new ImageModel();
                    String uri_ = file.getPath();
                    mp.setImage(Uri.fromFile(new File(uri_)));
                    mImageVideoModelArrayList.add(mp);


                    images.removeAll(trash);
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();

                if (dialog != null) {
                    dialog.dismiss();
                }

                // The super call is made only in the picker branch, after the lists have been
                // rebuilt.
                super.onActivityResult(requestCode, resultCode, data);
            }

        }
    }

    /**
     * Builds the multi-image picker. The later multi() call sets the mode, the selection is capped
     * at five, the current images are pre-selected and the picker's own camera tile is hidden. The
     * bottom sheet's camera option uses the system camera instead.
     */
    private ImagePicker getImagePicker() {
        return ImagePicker.create(this)
                .returnMode(ReturnMode.NONE)
                .theme(R.style.ImagePickerTheme)
                .folderMode(false) // set folder mode
                .includeVideo(false) // include video
                .toolbarArrowColor(Color.WHITE) // set toolbar arrow up color
                .toolbarFolderTitle("Folder") // folder selection title
                .toolbarImageTitle("Tap to select") // image selection title
                .single()// single mode
                .multi()// multi mode
                .origin(images) // original selected images, used in multi mode
                .limit(5) // max images can be selected
                .showCamera(false) // show camera or not
                .imageDirectory("Camera")// captured image directory name
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath()); // can be full path

    }

    // endregion


    // region Permission Handler

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        // Runs only through the dispatcher once both permissions are granted.
        dialogBottomSheetFragment();
    }

    /**
     * Shows a full-height bottom sheet with choose photos, take picture and cancel options. Both
     * add options refuse once five images are listed, matching the picker's limit of five.
     */
    public void dialogBottomSheetFragment() {
        if (getActivity() == null) {
            return;
        }

        // The view is inflated without a parent, because BottomSheetDialog wraps it in its own
        // container when setContentView is called.
        View view = getLayoutInflater().inflate(R.layout.dialog_multiple_images, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        // After setContentView the view's parent is the sheet's frame. Clearing that frame's
        // background leaves only the inflated layout's own background visible.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
        // Setting the peek height to the whole screen height, together with the expanded state,
        // opens the sheet fully at once instead of partly.
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();


        TextView txt_choose_photos = (TextView) view.findViewById(R.id.txt_choose_photos);
        TextView txt_take_picture = (TextView) view.findViewById(R.id.txt_take_picture);
        TextView txt_cancel = (TextView) view.findViewById(R.id.txt_cancel_photo);

        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        txt_take_picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The camera adds one image at a time, so it is refused once five are listed.
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                } else {
                    Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    startActivityForResult(cameraIntent, CAMERA_REQUEST);
                }


            }
        });

        txt_choose_photos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), getActivity().getString(R.string.maximum_limit_reached_ou_may_select_upto_5_images_at_a_time));
                } else {
                    // The picker opens with the current images already selected and its own limit
                    // of five.
                    getImagePicker().start();
                }

            }
        });
    }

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

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    // endregion

}
