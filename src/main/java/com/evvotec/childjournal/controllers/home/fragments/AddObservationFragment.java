/*
 * Lets a teacher post an observation for the students passed in the fragment arguments: the
 * teacher picks milestones through a domain-listing dialog, types a message and taps post. The
 * post button checks students, connectivity and milestones, then joins the milestone names into
 * one string. Through save and saveCustomNew it writes one Firestore "activity" document per
 * student; each success adds Realtime Database index entries, sends a notification through
 * HomeActivity and marks the daycare's activity email flag. Photo picking, camera capture, Storage
 * uploads and several other save variants share the same fields: images feeds the picker and the
 * preview list, and upload chains through updateRoomToAddTeacherIterable until its queue is empty.
 * Views, the session and the Firebase references are set in onViewCreated, so every save path
 * depends on it having run.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickMileStonesListener;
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
import com.evvotec.childjournal.controllers.home.DialogDomainListing;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ImagesListingHorizontalAdapter;
import com.evvotec.childjournal.controllers.home.adapters.MiestoneListingHorizontalAdapter;
import com.evvotec.childjournal.model.DownloadedImageModel;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.MileStones;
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
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;
import shiva.joshi.common.utilities.FileUtilities;

@RuntimePermissions
public class AddObservationFragment extends Fragment {
    private static final int MY_CAMERA_PERMISSION_CODE = 100;
    /**
     * Request code for the camera intent started from the bottom sheet. onActivityResult takes the
     * camera branch only when this code and RESULT_OK both match; anything else falls to the
     * image-picker check.
     */
    private static final int CAMERA_REQUEST = 1888;
    public static final String TAG = AddObservationFragment.class.getSimpleName();
    /**
     * Built in onViewCreated. Every Firestore or Storage failure handler that sees the
     * permission-denied code calls it, so those handlers need the view to have been created first.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Queue of local images to upload. updateRoomToAddTeacherIterable pulls the next item from it
     * after each upload finishes, so it must be set before that method is first called.
     */
    IterableList<ImageModel> iterableListImages;
    @BindView(R.id.btn_post)
    Button btnPost;
    @BindView(R.id.img_food)
    ImageView imgFood;
    @BindView(R.id.edt_message)
    EditText mEditMessage;
    @BindView(R.id.rv_food_list)
    RecyclerView recyclerView;
    /**
     * Set after the first Firestore write in saveCustomNew succeeds, so the "activity posted"
     * message appears only for the first stored record. Nothing in this class resets it, so later
     * posts from the same instance show no posted message.
     */
    boolean flag = false;
    ImageLoader imageLoader;
    /**
     * mHour and mMinute hold the last chosen time of day. They are written by updateHoursMinutes,
     * which is called by the time picker and by setSeletTime(true), and they stay 0 until then.
     */
    int mHour;
    int mMinute;
    /**
     * Captured when the fragment object is built. setSeletTime(true) therefore reads the hour and
     * minute of creation, not of the call.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Realtime Database index roots, set in onViewCreated.
     * studActivityRef/<studentId>/<activityId> and
     * studTeachActivityRef/<studentId>_<teacherId>/<activityId> each get the value true for every
     * stored activity.
     */
    DatabaseReference mStudActivityRef;
    DatabaseReference mStudTeachRef;
    private String[] activityNameArray;
    private Picker mPicker;
    private MiestoneListingHorizontalAdapter mileStoneLIstingDomainAdapter;
    private AlertDialogHandler mAlertDialogHandler;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Compared with Constants.FILE_TYPE_VIDEO by the save variants to decide whether a thumbnail
     * URL is copied into the record. It is also stored on the record as its file type.
     */
    private int mFileType;
    private Uri mFilePath;
    private Bitmap mThumbnailBitmap;
    /**
     * Set only by a successful uploadThumbnail. Save paths that see a video file type call
     * toString on it, so the thumbnail upload must have finished before they run.
     */
    private Uri mThumbnailDownloadUrl;
    private UserSession mUserSession;
    private UserServices mUserServices;
    private boolean mShareWithStaff;
    private boolean mShareWithParents;
    /**
     * Selected students keyed by student id; only the keys drive the save loops. onViewCreated
     * replaces this map with the one from the arguments, and each save variant clears it after its
     * loop.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    /**
     * Room id from the arguments. It is the first part of every where-filter that
     * makeActivityModel builds.
     */
    private String mRoomId = "";
    private LoadingUtils mLoadingUtils;
    /**
     * Logged-in user's id, set in onViewCreated. It is joined with student ids to form the
     * studTeachActivityRef keys and the whereStudentIdTeacherId field.
     */
    private String mTeacherId = "";
    private String selectedActivityName = "";
    /**
     * selectedTime and selectedDate hold the UTC time part (HH:mm:ss) and date part (MM/dd/yyyy)
     * produced by updateHoursMinutes.
     */
    private String selectedTime = "";
    private String selectedDate = "";
    /**
     * Read from the arguments. It picks the action-bar title and, for ACTIVITY_TYPE_CUSTOM_PHOTO,
     * the post button text.
     */
    private int mActivityType;
    /**
     * Selected milestones. This one list object backs the horizontal adapter, is handed to the
     * domain dialog, is refilled by the dialog's done callback and is joined into a string on
     * post. Replace its contents rather than the reference, or the adapter keeps drawing the old
     * list.
     */
    ArrayList<MileStones> foodsList = new ArrayList<>();

    public AddObservationFragment() {
        // Required empty public constructor
    }

    /**
     * Shows the milestone picker with the bundle built by the image click handler. On done, the
     * returned milestones replace the contents of foodsList in place, so the adapter still holds
     * the same list, and the adapter redraws if it exists.
     */
    private void OpenDomainListingDialogFragment(Bundle bundle) {
        DialogDomainListing domainListing = DialogDomainListing.newInstance(bundle);
        domainListing.show(getActivity().getSupportFragmentManager(), "");
        domainListing.setOnDoneClickListener(new OnDoneClickMileStonesListener<ArrayList<MileStones>>() {
            @Override
            public void onDoneClick(ArrayList<MileStones> mileStones) {
                foodsList.clear();
                ArrayList<MileStones> mMeilesonelist = new ArrayList<>();
                foodsList.addAll(mileStones);
                mMeilesonelist.addAll(mileStones);
                if (mileStoneLIstingDomainAdapter != null)
                    mileStoneLIstingDomainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Method to invoke the activity notification service API.
     */
    private void callActivityNotificationApi(String mealQuantity, String mSelectedStudent,
                                             String activityId, String title) {
        // The message slot gets the first argument. saveCustomNew fills it from the record's meal
        // quantity, while the other callers pass an empty string. Teacher id, token and daycare
        // code come from the session loaded in onViewCreated.
        ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage(mealQuantity);
        activityNotification.setTitle(title);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(mSelectedStudent);
        activityNotification.setTeacherId(mTeacherId);
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());


        // Sending goes through the host activity, which must be a HomeActivity for the cast to
        // succeed. When the fragment is detached, no notification is sent.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
        }
    }

    /**
     * Validates in order: students first, then milestones, and only then joins the milestone names
     * and saves. Each check also requires getActivity() != null, so with no host activity both
     * checks fall through and save runs. Example: two students and an empty milestone list give
     * the "Select Milestone" alert and no write.
     */
    private void checkAndUpload() {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
        } else if (foodsList.size() <= 0 && getActivity() != null) {
            showAlert("Select Milestone");
        } else {
            String miensoneString = convertFoodListToCommaSepratedString(foodsList);
            save(miensoneString);
        }
    }

    /**
     * Encodes the bitmap as JPEG at quality 100 into memory; this byte form is what
     * uploadThumbnail expects. A failed close only logs, because the bytes have already been
     * copied out by toByteArray.
     */
    private byte[] convertBitmapToByteArray(Bitmap bitmap) {

        // Convert bitmap to byte array for upload to Firebase Storage
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] data = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException ie) {
            AppLogger.Logger.error(TAG, "convertBitmapToByteArray - Error: " + ie.getMessage());
        }

        return data;
    }

    /**
     * Method to get daycare info and to update the activity_flag field to 1.
     */
    private void getDayCareInfo() {
        // When offline, this shows the offline alert and returns without writing. It runs from
        // each successful record write, so one post to three students runs this query three times.
        if (internetNotAvailable())
            return;

        FirebaseFirestore firestoreInstance = FirebaseFirestore.getInstance();
        final CollectionReference mDayCareCollectionRef = firestoreInstance.collection("dayCare");

        // Finds the daycare documents whose daycare_code equals the session's code.
        mDayCareCollectionRef
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());
                            // There should be only one daycare record for the same daycarecode
                            DocumentSnapshot documentSnapshot = task.getResult().getDocuments().get(0);
                            String documentId = documentSnapshot.getId();
                            // The whole email_flags map is read, activity_flag is set to the
                            // string "1", and the map is written back under the same key. Other
                            // entries are kept as they were read. If the document has no
                            // email_flags field, the map is null and put fails.
                            Map<String, String> emailFlagMap = (Map<String, String>) documentSnapshot.get("email_flags");
                            emailFlagMap.put("activity_flag", "1");
                            Map<String, Object> enrollFlagMap = new HashMap<>();
                            enrollFlagMap.put("email_flags", emailFlagMap);
                            mDayCareCollectionRef.document(documentId).update(enrollFlagMap);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Every failure is cast to FirebaseFirestoreException. The
                        // permission-denied case opens the dedicated dialog, and any other code
                        // shows the raw message.
                        FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                        FirebaseFirestoreException.Code code = firestoreException.getCode();

                        // 7 is the PERMISSION_DENIED code
                        if (code.value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    @NonNull
    private String getFileName() {
        // Uploads are named by the current millisecond, so two uploads started in the same
        // millisecond would share one Storage path.
        return String.valueOf(System.currentTimeMillis());
    }

    private ImagePicker getImagePicker() {
        // Configures the picker library for up to 5 still images from the gallery only. Calling
        // multi() after single() leaves multi-select in force, and origin(images) preselects what
        // was picked before. ReturnMode.NONE keeps the picker open until the user confirms, and
        // the results arrive in onActivityResult.
        return ImagePicker.create(this)
                .returnMode(ReturnMode.NONE)
                .theme(R.style.ImagePickerTheme)
                .folderMode(false)
                .includeVideo(false)
                .toolbarArrowColor(Color.WHITE)
                .toolbarFolderTitle("Folder")
                .toolbarImageTitle("Tap to select")
                .single().multi()
                .origin(images)
                .limit(5)
                .showCamera(false)
                .imageDirectory("Camera")
                .imageFullDirectory(Environment.getExternalStorageDirectory().getPath());
    }

    @NonNull
    private Share getShareWith() {
        // Copies the two share flags from the arguments into a new Share model; each if/else
        // branch just mirrors its boolean.
        Share shareWith = new Share();
        if (mShareWithParents) {
            shareWith.setWithParents(true);
        } else {
            shareWith.setWithParents(false);
        }
        if (mShareWithStaff) {
            shareWith.setWithStaffAdmin(true);
        } else {
            shareWith.setWithStaffAdmin(false);
        }
        return shareWith;
    }

    /**
     * Method to init the action bar.
     */
    private void initActionBar() {
        // The action bar lives in shared static Utils views, so the listeners set here replace
        // whatever the previous screen had set.
        if (getActivity() == null)
            return;

        int index = getActivity().getSupportFragmentManager().getBackStackEntryCount();

        // More than one back-stack entry means this screen sits over another fragment, so the left
        // button shows a back arrow that pops one entry. Otherwise it shows the drawer toggle.
        // Example: a back-stack count of 2 gives the back arrow, and a count of 1 gives the
        // toggle.
        if (index > 1) {

            Utils.actionbarImplement(
                    getActivity(),
                    Utils.getActivityTitle(getActivity(), mActivityType),
                    0,
                    "",
                    R.drawable.back,
                    "",
                    0);

            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            // The right button is enabled but given an empty listener, which replaces any action
            // left on it by an earlier screen.
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
        } else {
            Utils.actionbarImplement(
                    getActivity(),
                    Utils.getActivityTitle(getActivity(), mActivityType),
                    0,
                    "",
                    R.drawable.toggle,
                    "",
                    0);
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the drawer through HomeActivity's static drawer fields, so the host
                    // must have set them.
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

    private void initRecyclerFoodView() {
        // Horizontal, non-reversed list of the selected milestones; the adapter is attached in
        // setFoodAdapter.
        RecyclerView.LayoutManager mLayoutManagerQuestion = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(mLayoutManagerQuestion);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        setFoodAdapter();
    }

    /**
     * Method to check whether the internet is available or not before making any server call.
     *
     * @return true if not available and give alert else false.
     */
    private boolean internetNotAvailable() {
        // With no host activity it reports the network as available, so callers carry on. Only a
        // confirmed disconnection shows the offline alert and returns true.
        if (getActivity() == null)
            return false;

        boolean isConnected = ConnectivityReceiver.isConnected(getActivity());

        if (!isConnected && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return true;
        }

        return false;
    }

    @NonNull
    private StuActivity makeActivityModel(String activityName, String message, String customActivity) {
        // Builds the fields shared by every student's record. The save loops then set the
        // student-specific fields on this same object on each pass.
        Share shareWith = getShareWith();
        String dayCareCode = mUserSession.getLoggedUserData().getDaycareCode();

        // A single UTC millisecond value feeds both the stored millis and the formatted date and
        // time, so the two always agree.
        long millis = Utils.getUTCMillis();

        // Converts the current time into UTC timezone.
        String currentDateInUTC = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", millis);
        // Splitting "MM/dd/yyyy HH:mm:ss" on the space puts the date part at index 0 and the start
        // time at index 1.
        String[] datetime = currentDateInUTC.split(" ");
        String formattedDate = datetime[0];
        // Example: room R1, activity Observation, teacher T9 and date part D give whereFilter
        // "R1_Observation_D" and whereFilterTeacherId "R1_Observation_D_T9". The save loops later
        // append a student id to whereFilter to form whereFilterStudId.
        String filter = mRoomId + "_" + activityName + "_" + formattedDate;
        String whereFilter = mRoomId + "_" + activityName;
        whereFilter += "_" + formattedDate;
        whereFilter += "_" + mTeacherId;
        StuActivity stuActivity = new StuActivity();
        stuActivity.setActivityType(activityName);
        stuActivity.setDayCareCode(dayCareCode);
        stuActivity.setDateAdded(formattedDate);
        stuActivity.setAddedDateInMillis(millis);
        stuActivity.setMessage(message);
        stuActivity.setStartTime(datetime[1]);
        stuActivity.setShare(shareWith);
        stuActivity.setRoomId(mRoomId);
        stuActivity.setTeacherId(mTeacherId);
        stuActivity.setWhereFilter(filter);
        stuActivity.setWhereFilterTeacherId(whereFilter);

        // An empty customActivity leaves learningName unset. Every caller in this class passes an
        // empty string.
        if (!customActivity.equals("")) {
            stuActivity.setLearningName(customActivity);
        }

        return stuActivity;
    }

    /**
     * The bundle should carry the keys read in onViewCreated: activity type, selected-students
     * map, room id and the two share flags.
     */
    public static AddObservationFragment newInstance(Bundle bundle) {
        AddObservationFragment fragment = new AddObservationFragment();

        fragment.setArguments(bundle);

        return fragment;
    }

    private void postActivityCompleted() {
        // Posts an ActivityCompletedEvent on the app-wide bus. Callers send it right after their
        // save loop, while the queued writes may still be pending.
        MyApplication.getBus().post(new ActivityCompletedEvent());
    }

    /**
     * Repeats the connectivity check before writing. Every post goes to saveCustomNew, including
     * the one at the end of the upload queue, which passes an empty milestone string.
     */
    private void save(String miensoneString) {
        if (internetNotAvailable())
            return;

        saveCustomNew(miensoneString);

    }

    /**
     * Realtime Database variant for custom photo or video posts. Each selected student gets a
     * pushed child under activity, with the index entries written before the record itself and a
     * "Photo/Video" notification sent right away. After the loop it shows the saved message,
     * clears the message and the students, posts the event and pops this fragment.
     */
    private void saveCustom(ArrayList<String> fileUrls, String customActivity) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        StuActivity stuActivity = makeActivityModel(
                "Custom",
                mEditMessage.getText().toString().trim(),
                "");

        // push() creates the key on the device, so each activity id is known before any write
        // reaches the server.
        DatabaseReference mActivityRef = FirebaseDatabase.getInstance().getReference("activity");

        Iterator mapIterator = mSelectedStudentsMap.keySet().iterator();

        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();
            stuActivity.setStudentId(key);
            // All students share the same file URL list and the same model object; only the
            // student-specific fields change between passes.
            stuActivity.setFileUrl(fileUrls);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }

            stuActivity.setFileType(mFileType);

            String whereFilterStudId = stuActivity.getWhereFilter();
            whereFilterStudId += "_" + key;
            stuActivity.setWhereFilterStudId(whereFilterStudId);

            // Example: student S4 with teacher T9 gives "S4_T9", the same key used under
            // studTeachActivityRef.
            String whereStudentIdTeacherId = key + "_" + mTeacherId;
            stuActivity.setWhereStudentIdTeacherId(whereStudentIdTeacherId);

            DatabaseReference pushRef = mActivityRef.push();
            final String activityId = pushRef.getKey();

            // When getActivity() is null the condition is false, so the loop continues even with a
            // null id.
            if (activityId == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }

            mStudActivityRef.child(key).child(activityId).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(activityId).setValue(true);
            stuActivity.setActivityId(activityId);
            pushRef.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            callActivityNotificationApi("", key, activityId, "Photo/Video");
        }

        // The loader hides as soon as the writes are queued. The success listener does nothing, so
        // the method never waits for completion.
        mLoadingUtils.hide();

        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.custom_activity_saved_message));
            alert.show();
        }

        // Clear fields and selected student circular images.
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        postActivityCompleted();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Firestore path used by the post button. It writes one new activity document per student,
     * with an id made by document() before any network call. Unlike saveCustom, it leaves the
     * fragment on screen. Because the selected-students map is emptied afterwards, a second tap
     * without a new selection stops at the no-students alert.
     */
    private void saveCustomNew(String miensoneString) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        DocumentReference insetRef;
        mLoadingUtils.show();
        StuActivity stuActivity = makeActivityModel(
                "Observation",
                mEditMessage.getText().toString().trim(),
                "");

        Iterator mapIterator = mSelectedStudentsMap.keySet().iterator();

        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();

            // Takes a fresh document reference for each student; reusing one reference would make
            // set() overwrite the same document.
            insetRef = FirebaseFirestore.getInstance().collection("activity").document();

            stuActivity.setStudentId(key);
            // Each record carries the joined milestone string, and fileUrl is cleared to null.
            stuActivity.setMilestones(miensoneString);
            stuActivity.setFileUrl(null);

            String whereFilterStudId = stuActivity.getWhereFilter();
            whereFilterStudId += "_" + key;
            stuActivity.setWhereFilterStudId(whereFilterStudId);

            String whereStudentIdTeacherId = key + "_" + mTeacherId;
            stuActivity.setWhereStudentIdTeacherId(whereStudentIdTeacherId);

            // document() ids are generated on the device, so getId() already has a value here.
            final String activityId = insetRef.getId();

            if (activityId == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }

            // These Realtime Database index entries (studActivityRef/<student>/<activityId> and
            // studTeachActivityRef/<student>_<teacher>/<activityId>) and the notification are
            // written only once the Firestore record has been stored.
            stuActivity.setActivityId(activityId);
            insetRef.set(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            mStudActivityRef.child(key).child(activityId).setValue(true);
                            mStudTeachRef.child(key + "_" + mTeacherId).child(activityId).setValue(true);
                            // makeActivityModel sets no meal quantity, so the notification message
                            // is whatever StuActivity holds for that field.
                            callActivityNotificationApi(stuActivity.getMealQuantity(), key, activityId, "Observation");
                            // The posted message is shown once, for the first stored record.
                            if (!flag && getActivity() != null && isAdded() && !isDetached()) {
                                mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
                            }
                            flag = true;
                            // The daycare flag update runs after every stored record, not once per
                            // post.
                            getDayCareInfo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    // Every failure is cast to FirebaseFirestoreException before its code is
                    // checked.
                    FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) e;
                    FirebaseFirestoreException.Code code = firestoreException.getCode();

                    // 7 is the PERMISSION_DENIED code
                    if (code.value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });

        }

        // The writes above are asynchronous, so the loader is hidden once the loop has queued
        // them, not when they finish.
        mLoadingUtils.hide();

        // Clear fields and selected student circular images.
        mEditMessage.setText("");
        // Clearing the map while callbacks are pending does not affect them, because each callback
        // captured its own key.
        mSelectedStudentsMap.clear();
        postActivityCompleted();
    }


    /**
     * Firestore variant with type Incident. Files are attached only through setFilePath. The index
     * entries and an "Incident" notification are sent without waiting for the document write; only
     * the daycare flag update waits for success. It shows the posted message once after the loop
     * and does not pop the fragment.
     */
    private void saveIncidentNew(ArrayList<String> fileUrls, String customActivity) {

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        DocumentReference insetRef;
        mLoadingUtils.show();
        StuActivity stuActivity = makeActivityModel(
                "Incident",
                mEditMessage.getText().toString().trim(),
                "");

        Iterator mapIterator = mSelectedStudentsMap.keySet().iterator();

        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();
            insetRef = FirebaseFirestore.getInstance().collection("activity").document();

            stuActivity.setStudentId(key);

            // Attaches the file list, the thumbnail and the file type only when fileUrls is
            // non-null.
            setFilePath(fileUrls, stuActivity);

            String whereFilterStudId = stuActivity.getWhereFilter();
            whereFilterStudId += "_" + key;
            stuActivity.setWhereFilterStudId(whereFilterStudId);

            String whereStudentIdTeacherId = key + "_" + mTeacherId;
            stuActivity.setWhereStudentIdTeacherId(whereStudentIdTeacherId);

            final String activityId = insetRef.getId();

            if (activityId == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }
            // The index entries are written before the document here, whereas saveCustomNew waits
            // for the document's success before writing them.
            mStudActivityRef.child(key).child(activityId).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(activityId).setValue(true);
            stuActivity.setActivityId(activityId);
            insetRef.set(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    });

            callActivityNotificationApi("", key, activityId, "Incident");

        }

        mLoadingUtils.hide();

        // The posted message is shown only while the fragment is still attached to its activity.
        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }

        // Clear fields and selected student circular images.
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        postActivityCompleted();
    }

    /**
     * Realtime Database variant that records type Medicines and sends a "Medicine" notification.
     * hasImage decides whether a video post gets the uploaded thumbnail URL or an empty string.
     * Like saveCustom, it pops this fragment after clearing the selection.
     */
    private void saveWentOut(ArrayList<String> fileUrls, String customActivity, boolean hasImage) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }

        mLoadingUtils.show();

        StuActivity stuActivity = makeActivityModel(
                "Medicines",
                mEditMessage.getText().toString().trim(),
                "");

        DatabaseReference mActivityRef = FirebaseDatabase.getInstance().getReference("activity");

        Iterator mapIterator = mSelectedStudentsMap.keySet().iterator();

        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();
            stuActivity.setStudentId(key);
            stuActivity.setFileUrl(fileUrls);

            // Example: a video file type with hasImage false stores an empty thumbnail URL and
            // never touches mThumbnailDownloadUrl. Non-video posts set no thumbnail at all.
            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                if (hasImage) {
                    stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
                } else {
                    stuActivity.setThumbnailUrl("");
                }
            }

            stuActivity.setFileType(mFileType);

            String whereFilterStudId = stuActivity.getWhereFilter();
            whereFilterStudId += "_" + key;
            stuActivity.setWhereFilterStudId(whereFilterStudId);

            String whereStudentIdTeacherId = key + "_" + mTeacherId;
            stuActivity.setWhereStudentIdTeacherId(whereStudentIdTeacherId);

            DatabaseReference pushRef = mActivityRef.push();
            final String activityId = pushRef.getKey();

            if (activityId == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }

            mStudActivityRef.child(key).child(activityId).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(activityId).setValue(true);
            stuActivity.setActivityId(activityId);
            pushRef.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                }
            });

            callActivityNotificationApi("", key, activityId, "Medicine");
        }

        mLoadingUtils.hide();

        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.outing_saved_message));
            alert.show();
        }

        // Clear fields and selected student circular images.
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        postActivityCompleted();

        if (getFragmentManager() != null) {
            getFragmentManager().popBackStackImmediate();
        }
    }

    /**
     * Firestore version of saveWentOut, with the same Medicines type and the same thumbnail rule.
     * Records go to the activity collection with document() ids, the daycare flag update waits for
     * each write, and the fragment is not popped.
     */
    private void saveWentOutNew(ArrayList<String> fileUrls, String customActivity, boolean hasImage) {
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            showAlert(getString(R.string.no_students_selected_txt));
            return;
        }
        DocumentReference insetRef;
        mLoadingUtils.show();

        StuActivity stuActivity = makeActivityModel(
                "Medicines",
                mEditMessage.getText().toString().trim(),
                "");

        DatabaseReference mActivityRef = FirebaseDatabase.getInstance().getReference("activity");

        Iterator mapIterator = mSelectedStudentsMap.keySet().iterator();

        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();
            insetRef = FirebaseFirestore.getInstance().collection("activity").document();
            stuActivity.setStudentId(key);
            stuActivity.setFileUrl(fileUrls);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                if (hasImage) {
                    stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
                } else {
                    stuActivity.setThumbnailUrl("");
                }
            }

            stuActivity.setFileType(mFileType);

            String whereFilterStudId = stuActivity.getWhereFilter();
            whereFilterStudId += "_" + key;
            stuActivity.setWhereFilterStudId(whereFilterStudId);

            String whereStudentIdTeacherId = key + "_" + mTeacherId;
            stuActivity.setWhereStudentIdTeacherId(whereStudentIdTeacherId);

            final String activityId = insetRef.getId();

            if (activityId == null && getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                alert.show();
                return;
            }
            mStudActivityRef.child(key).child(activityId).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(activityId).setValue(true);
            stuActivity.setActivityId(activityId);
            insetRef.set(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    });

            callActivityNotificationApi("", key, activityId, "Medicine");
        }

        mLoadingUtils.hide();

        if (getActivity() != null && isAdded() && !isDetached()) {
            mAlertDialogHandler.showAlertForSomeTime(getActivity(), getString(R.string.activity_posted));
        }

        // Clear fields and selected student circular images.
        mEditMessage.setText("");
        mSelectedStudentsMap.clear();

        postActivityCompleted();

    }

    /**
     * ArrayList.toString gives "[]" for an empty list, so TextUtils.isEmpty is false for it and an
     * empty list is still attached. Only null skips this block.
     */
    private void setFilePath(ArrayList<String> fileUrls, StuActivity stuActivity) {
        if (fileUrls != null && !TextUtils.isEmpty(fileUrls.toString())) {
            stuActivity.setFileUrl(fileUrls);

            if (mFileType == Constants.FILE_TYPE_VIDEO) {
                stuActivity.setThumbnailUrl(mThumbnailDownloadUrl.toString());
            }

            stuActivity.setFileType(mFileType);
        }
    }

    /**
     * Tapping a chip removes that milestone by position from foodsList, the list the adapter
     * draws, and then redraws the whole list.
     */
    private void setFoodAdapter() {
        mileStoneLIstingDomainAdapter = new MiestoneListingHorizontalAdapter(foodsList);
        recyclerView.setAdapter(mileStoneLIstingDomainAdapter);
        mileStoneLIstingDomainAdapter.setOnItemClickListener(new OnItemClickListener<MileStones>() {
            @Override
            public void onItemClick(MileStones activityModelInner, int position) {
                foodsList.remove(position);
                mileStoneLIstingDomainAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Only true fills in the time: it reads the hour and minute from the calendar captured at
     * creation and stores them through updateHoursMinutes. onViewCreated passes false, so nothing
     * is set there.
     */
    private void setSeletTime(boolean isAmPm) {
        if (isAmPm) {
            mHour = calendar.get(Calendar.HOUR_OF_DAY);
            mMinute = calendar.get(Calendar.MINUTE);
            updateHoursMinutes(mHour, mMinute);
        }
    }

    /**
     * Builds a new dialog on each call, with a single ok button that just dismisses it. With no
     * host activity, nothing is shown.
     */
    private void showAlert(String message) {
        if (getActivity() != null) {
            AlertDialog.Builder alertCustomDialog = new AlertDialog.Builder(getActivity());
            alertCustomDialog.setTitle("Child Journal");

            alertCustomDialog.setMessage(message);

            alertCustomDialog.setPositiveButton(
                    "ok",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    /**
     * Removes from the preview list every model whose image URI text equals, ignoring case, the
     * path of any given image. Matches are collected first so the list is not changed while it is
     * being walked. Both callers clear the preview list just before calling this, so at those
     * points there is nothing to remove.
     */
    private void syncMediaFiles(ArrayList<Image> images2) {
        ArrayList<ImageModel> deletedList = new ArrayList<ImageModel>();
        for (int i = 0; i < images2.size(); i++) {
            final Image mImage = images2.get(i);
            for (int j = 0; j < mImageVideoModelArrayList.size(); j++) {
                ImageModel model = mImageVideoModelArrayList.get(j);
                if (model.getImage() != null && model.getImage().toString().equalsIgnoreCase(mImage.getPath())) {
                    deletedList.add(model);
                }

            }
        }
        mImageVideoModelArrayList.removeAll(deletedList);
    }


    private void timePickerFrom(int hour, int minute) {
        // Opens a 12-hour time picker at the given hour and minute, and passes the chosen time
        // through updateHoursMinutes.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(),
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        updateHoursMinutes(hourOfDay, minute);
                    }
                }, hour, minute, false);
        timePickerDialog.show();
    }

    /**
     * Method to set the selected date and time.
     */
    private void updateHoursMinutes(int hours, int minutes) {
        // Example: 9 and 5 format as "09:05" before the AM/PM conversion. The Calendar is then set
        // to today at 09:05 local time, keeping the current seconds. Its UTC form is split into
        // selectedDate and selectedTime, and the UTC date can differ from the local date.
        String sendDate = String.format("%02d:%02d", hours, minutes);

        sendDate = Utils.converttimeToAmPm(sendDate);

        Calendar datetime = Calendar.getInstance();
        datetime.set(Calendar.HOUR_OF_DAY, hours);
        datetime.set(Calendar.MINUTE, minutes);
        long millis = datetime.getTimeInMillis();

        // Converts the selected time into UTC timezone.
        String currentDateInUTC = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", millis);

        String[] dateTimeParts = currentDateInUTC.split(" ");
        selectedTime = dateTimeParts[1];
        selectedDate = dateTimeParts[0];
        mHour = hours;
        mMinute = minutes;
    }

    /**
     * Drives the upload queue one file at a time. Each upload's completion calls back here, which
     * starts the next file or, once the queue is empty, saves if at least one download URL was
     * collected. Example: three images with the second failing leave two URLs and still end in
     * save(""). If upload returns early because the device is offline, the queue stops there.
     */
    private void updateRoomToAddTeacherIterable() {
        if (iterableListImages.hasNext()) {
            ImageModel imageModel = iterableListImages.next();
            upload(imageModel.getImage());

        } else {
            if (downloadUriArrayList.size() > 0) {
                save("");
            }
        }
    }

    /**
     * Puts one local file at files/<millis> in Storage behind a non-cancelable progress dialog. It
     * then asks for the file's download URL and adds that URL, with the file name, to
     * downloadUriArrayList.
     */
    private void upload(Uri file) {
        if (internetNotAvailable()) return;

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String fileName = getFileName();
        final StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("files/" + fileName);
        UploadTask uploadTask = ref.putFile(file);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Example: 512 of 2048 bytes transferred gives 25.0, shown as 25 percent.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_file_percentage_txt, (int) progress));
            }
        });

        // After a failed upload the continuation stops with a cancelled task instead of asking for
        // the download URL; the completion listener below still runs, so the queue keeps moving.
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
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

                // Continue with the task to get the download URL
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();

                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();

                    DownloadedImageModel enrollModelClass = new DownloadedImageModel();
                    enrollModelClass.setImage(downloadUri.toString());
                    // fileName is captured from the enclosing method, so each record keeps the
                    // name of its own Storage object.
                    enrollModelClass.setmImageName(fileName);
                    downloadUriArrayList.add(enrollModelClass);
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
            @Override
            public void onFailure(@NonNull Exception e) {
                // 7 is the PERMISSION_DENIED code
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Method to store the video file thumbnail to the firebase storage.
     */
    private void uploadThumbnail(byte[] thumbnailData) {
        // Stores the encoded thumbnail at files/thumbnails/<millis> and keeps its download URL in
        // mThumbnailDownloadUrl for the video save paths. Unlike upload, it does not check
        // connectivity and does not advance any queue.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String fileName = String.valueOf(System.currentTimeMillis());
        final StorageReference ref = FirebaseStorage.getInstance().getReference()
                .child("files/thumbnails/" + fileName);
        UploadTask uploadTask = ref.putBytes(thumbnailData);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_thumbnail_percentage_txt, (int) progress));
            }
        });

        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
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

                // Continue with the task to get the download URL
                return ref.getDownloadUrl();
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
                // 7 is the PERMISSION_DENIED code
                if (e instanceof FirebaseFirestoreException
                        && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (data == null) return;

        // Results that come back without extras are ignored entirely, for both the camera and the
        // picker.
        if (data.getExtras() != null) {

            // The camera branch requires RESULT_OK; any other result that has extras falls through
            // to the picker check.
            if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
                // When the capture intent has no output URI, it returns a small bitmap in the
                // "data" extra.
                Bitmap mSignatureBitmap = (Bitmap) data.getExtras().get("data");

                // A bitmap identical to a new blank one of the same size and config means nothing
                // was captured. In that case the loader is hidden and the user is asked again.
                if (mSignatureBitmap.sameAs(Bitmap.createBitmap(mSignatureBitmap.getWidth(), mSignatureBitmap.getHeight(), mSignatureBitmap.getConfig()))) {
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(), "Please Sign Above.");
                    return;
                }

                // The bitmap is saved as a PNG temp file so it can be listed and uploaded by path,
                // like picked images.
                File tempFile = FileUtilities.createTempImageFile("img" + System.currentTimeMillis() + ".png", getActivity());
                FileUtilities.persistImage(mSignatureBitmap, tempFile, Bitmap.CompressFormat.PNG);

                AppLogger.Logger.error("file_signature", tempFile.getAbsolutePath());

                if (tempFile == null || tempFile.getAbsolutePath() == null || tempFile.getAbsolutePath().equals("")) {
                    return;
                }

                // The new capture is appended to images, and the preview list is rebuilt from
                // every entry in images, so captures and picked files appear together.
                Image selectImage = new Image(System.currentTimeMillis(), tempFile.getName(), tempFile.getAbsolutePath());
                if (!selectImage.equals("")) {
                    images.add(selectImage);
                }

                mImageVideoModelArrayList.clear();
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                syncMediaFiles(images);
                ArrayList<Image> deletedList = new ArrayList<Image>();
                // Each path becomes a file-URI model for the preview adapter, in the same order as
                // images.
                for (int i = 0; i < images.size(); i++) {
                    Image mImage = images.get(i);
                    ImageModel imageModel = new ImageModel();
                    String imgPath = mImage.getPath();
                    imageModel.setImage(Uri.fromFile(new File(imgPath)));
                    mImageVideoModelArrayList.add(imageModel);
                    images.removeAll(deletedList);
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                // Closes the bottom sheet that started the capture or pick.
                if (dialog != null)
                    dialog.dismiss();

            } else if (ImagePicker.shouldHandle(requestCode, resultCode, data)) {
                mImageVideoModelArrayList.clear();

                // Get a list of picked images
                images = (ArrayList<Image>) ImagePicker.getImages(data);
                AppLogger.Logger.error(TAG, "list images / " + images.size());

                syncMediaFiles(images);
                ArrayList<Image> deletedList = new ArrayList<Image>();
                for (int i = 0; i < images.size(); i++) {
                    Image mImage = images.get(i);
                    ImageModel imageModel = new ImageModel();
                    String imgPath = mImage.getPath();
                    imageModel.setImage(Uri.fromFile(new File(imgPath)));
                    mImageVideoModelArrayList.add(imageModel);
                    images.removeAll(deletedList);
                }
                mImagesListingHorizontalAdapter.notifyDataSetChanged();
                if (dialog != null)
                    dialog.dismiss();

                // Only the picker branch forwards the result to the superclass.
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loader. A host that does not implement
        // OnFragmentInteraction fails here, at attach time, with a RuntimeException.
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

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_add_observation, container, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Results go both to the PermissionsDispatcher helper, which runs the annotated methods
        // below, and to mPicker when one exists.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        AddObservationFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        if (mPicker != null)
            mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because every @BindView field is null until ButterKnife.bind
        // runs.
        ButterKnife.bind(this, view);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserServices = new UserServicesImpl();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The session must hold a logged-in user at this point; its id becomes the teacher id for
        // every record and index key.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        Bundle bundle = getArguments();

        // Without arguments, the defaults stay: empty room id, empty student map, both share flags
        // false and activity type 0.
        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            mSelectedStudentsMap = (HashMap<String, Student>) bundle.getSerializable(
                    "bundle_key_selected_students_map");
            mRoomId = bundle.getString("bundle_key_room_id");
            mShareWithParents = bundle.getBoolean("bundle_key_share_with_parents");
            mShareWithStaff = bundle.getBoolean("bundle_key_share_with_staff");
        }
        // The action bar needs mActivityType, so it is set up only after the arguments are read.
        initActionBar();
        setSeletTime(false);
        initRecyclerFoodView();
        if (mActivityType == Constants.ACTIVITY_TYPE_CUSTOM_PHOTO) {
            btnPost.setText(R.string.save_custom_photos_btn_txt);
        }
        imgFood.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mRoomId.equals("");
                Bundle bundle = new Bundle();
                // Passes the current milestone selection to the dialog under bundle_key_milesone.
                bundle.putSerializable("bundle_key_milesone", foodsList);

                OpenDomainListingDialogFragment(bundle);
            }
        });


        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Students and connectivity are checked here and again inside checkAndUpload and
                // save. Tapping post while offline therefore shows the offline alert before any
                // milestone check.
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    showAlert(getString(R.string.no_students_selected_txt));
                    return;
                }

                if (internetNotAvailable())
                    return;

                checkAndUpload();
            }
        });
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
     * Runs only once both storage read and camera are granted, when invoked through the dispatcher
     * helper's permission-check method. It opens the bottom sheet with the capture and pick
     * options.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        dialogBottomSheetFragment();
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

    /**
     * Joins milestone names with commas, padding each name with a space on both sides. Example:
     * Walks and Talks build " Walks , Talks ," and the trailing comma is cut to give " Walks ,
     * Talks ". An empty list returns "" before the cut, which would fail with an index of -1 on an
     * empty string.
     */
    String convertFoodListToCommaSepratedString(ArrayList<MileStones> foodLists) {

        if (foodLists.size() == 0) return "";

        // using StringBuilder to append string
        StringBuilder foodsStringBuilder = new StringBuilder();
        for (MileStones mileStone : foodLists) {
            foodsStringBuilder.append(" " + mileStone.getMilestoneName() + " ");
            foodsStringBuilder.append(",");
        }

        //converting StringBuilder to String
        String fooods = foodsStringBuilder.toString();
        System.out.println(fooods);

        // drop the trailing comma
        String exfoods = fooods.substring(0, fooods.length() - 1);
        System.out.println(exfoods);
        return exfoods;
    }

    /**
     * Preview adapter that onActivityResult notifies; it must be set before an image result
     * arrives.
     */
    private ImagesListingHorizontalAdapter mImagesListingHorizontalAdapter;
    /**
     * Images chosen so far: preselected in the picker through origin, appended to by camera
     * captures, and rebuilt into mImageVideoModelArrayList.
     */
    private ArrayList<Image> images = new ArrayList<>();
    /**
     * Preview models. The bottom-sheet options compare the size of this list with the limit of 5.
     */
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    /**
     * Download URLs collected by upload; updateRoomToAddTeacherIterable saves only when this list
     * is non-empty.
     */
    ArrayList<DownloadedImageModel> downloadUriArrayList = new ArrayList<>();

    /**
     * The open bottom sheet, kept so onActivityResult can dismiss it.
     */
    BottomSheetDialog dialog = null;

    /**
     * Shows the capture and pick options in a bottom sheet that is forced open to the full screen
     * height.
     */
    public void dialogBottomSheetFragment() {
        if (getActivity() == null) return;
        View view = getLayoutInflater().inflate(R.layout.dialog_multiple_images, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        // The parent view exists only after setContentView, so these lookups must come after it.
        final CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                ((View) view.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();


        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);
        FrameLayout bottomSheet = dialog.findViewById(R.id.design_bottom_sheet);
        // Force expand
        BottomSheetBehavior<FrameLayout> behavior1 = BottomSheetBehavior.from(bottomSheet);
        // A peek height equal to the screen height, together with STATE_EXPANDED, opens the sheet
        // fully rather than at its default peek.
        behavior1.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior1.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();

        TextView txtChoosePhotos = (TextView) view.findViewById(R.id.txt_choose_photos);
        TextView txtTakePhotos = (TextView) view.findViewById(R.id.txt_take_picture);

        txtTakePhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check blocks only at exactly 5 previews; the picker itself is also capped at
                // 5 by getImagePicker.
                if (mImageVideoModelArrayList.size() == 5) {
                    Utils.showAlert(getActivity(), "Image selection limit is 5 ");
                    return;
                }

                Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // The result returns to onActivityResult with CAMERA_REQUEST.
                startActivityForResult(cameraIntent, CAMERA_REQUEST);

            }
        });
        txtChoosePhotos.setOnClickListener(new

                                                   View.OnClickListener() {
                                                       @Override
                                                       public void onClick(View view) {
                                                           if (mImageVideoModelArrayList.size() == 5) {
                                                               Utils.showAlert(getActivity(), "Image selection limit is 5 ");
                                                               return;
                                                           }

                                                           ImagePicker imagePicker = getImagePicker();
                                                           imagePicker.start();
                                                       }
                                                   });
    }


}
