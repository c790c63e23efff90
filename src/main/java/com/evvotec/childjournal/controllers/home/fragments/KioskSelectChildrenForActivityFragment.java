/*
 * Runs a kiosk screen where staff pick students from a list and record check-in, check-out and
 * absence for the current day. Activity records go to the Firestore activity collection, and index
 * flags go to the Realtime Database. onViewCreated reads the room from the arguments and calls
 * getStudents, which loads Active students; getStudentsCheckInOutNew then reads today's CheckInOut
 * records, and displayCheckInOutStudents filters the list by mActivityAction (0 shows students
 * without an open check-in, 1 shows those with one). In check-in mode, getStudentsAbsentNew then
 * flags absent students. Row taps and the select-all toggle fill mSelectedStudentsMap, which the
 * save methods walk, and the check-in and check-out buttons first open a time picker that sets
 * selectedTime and selectedDate for those saves. The shared list and map fields tie the steps
 * together, so a load has to finish before a save can read the records it collected.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.Continuation;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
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
import com.evvotec.childjournal.app.utilities.ActionBar;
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
import com.evvotec.childjournal.controllers.home.adapters.KioskSelectedChildrenForActivitiesAdapter;
import com.evvotec.childjournal.controllers.home.adapters.MealAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Events.ActivityCompletedEvent;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.rest_models.ActivityNotification;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;
import shiva.joshi.common.utilities.FileUtilities;

public class KioskSelectChildrenForActivityFragment extends Fragment {

    /**
     * Used as the log tag for every AppLogger call in this class; navigation uses other fragments'
     * TAG constants instead.
     */
    public static final String TAG = KioskSelectChildrenForActivityFragment.class.getSimpleName();
    /**
     * Read by makeQueryCheckout through getCodeType. "parent" or "emergency" (case-insensitive)
     * chooses which checkout fields are written, and any other value, including the default empty
     * string, makes makeQueryCheckout return the task it was given without starting an update.
     */
    public String codeType = "";
    /**
     * Bound by ButterKnife; this row holds the check-in and absent buttons, is shown in check-in
     * mode and hidden when the segmented switch moves to check-out.
     */
    @BindView(R.id.ll_buttons_check_in)
    LinearLayout llButtonsCheckIn;
    @BindView(R.id.btn_check_in)
    Button btnCheckIn;
    /**
     * Visible only in check-out mode; each mode switch and each success dialog sets it and the
     * check-in row to opposite visibility.
     */
    @BindView(R.id.btn_checkout)
    Button btnCheckout;
    /**
     * Made INVISIBLE while a time picker is open so the buttons cannot be pressed twice, and made
     * VISIBLE again when the picker saves or cancels.
     */
    @BindView(R.id.ll_butttons)
    LinearLayout ll_butttons;
    @BindView(R.id.btn_absent)
    Button btnAbsent;
    /**
     * Fragment arguments saved in onViewCreated. initActionBar shows the room title and the
     * drop-down arrow only when this is non-null, and clears them otherwise.
     */
    Bundle bundle;
    /**
     * Two-position switch found in onViewCreated: position 0 reloads in check-in mode and position
     * 1 in check-out mode, each restoring the roster from the saved copy first.
     */
    SegmentedButtonGroup segmentedButtonGroup;
    /**
     * Created in onViewCreated with the activity; the Firestore failure listeners show it when the
     * error code equals PERMISSION_DENIED and show the exception message otherwise.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Written as endMessage by makeQueryCheckout; saveCheckOutTimeNew resets it to empty at the
     * start of each checkout run.
     */
    private String message = "";
    /**
     * Status picked in the absence dialog, one of Absent, Sick or Vacation. It is kept across
     * dialog openings so showAbsentAlert can preselect the last choice, and saveAbsentTimeNew
     * writes it at the start of each absence message.
     */
    String SelectedStatusType = null;
    MealAdapter mealAdapter = null;
    /**
     * Index of the highlighted tile in the absence dialog, or -1 before any pick; the tile click
     * handler uses it to unhighlight the previous choice and ignores taps on the tile already
     * chosen.
     */
    int mealposition = -1;
    /**
     * Today's Absent records, cleared and refilled by getStudentsAbsentNew on every check-in load;
     * getSelectedActivityAbsentStudents searches it for the record to delete when an absent
     * student is made present.
     */
    final ArrayList<StuActivity> activitiesListNew = new ArrayList<>();
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    Unbinder unbinder;
    /**
     * Twelve-hour text of the last picked time, produced by Utils.converttimeToAmPm in
     * updateHoursMinutes.
     */
    String check_time;
    /**
     * Realtime Database node studActivityRef, keyed by student id and then activity id with the
     * value true. It is assigned in onViewCreated, so the save methods that write to it can only
     * run after the view exists.
     */
    DatabaseReference mStudActivityRef;

    /**
     * Room used to filter queries and to stamp new records. "0" or an empty string means no room:
     * queries then drop the room filter, and the check-in and absence saves take each student's
     * first room from its own room map.
     */
    private String mRoomId = "0";
    /**
     * Decrypts the stored first and last names for sorting and notification text; created in
     * onViewCreated, or lazily by getFirstNameDecrypt when sorting runs earlier.
     */
    private AesCbc mAesCbc;
    // Recycler View
    private RecyclerView rvCategoryList;
    /**
     * Built by setAdapter over mDisplayStudentsList itself, so every change to that list must be
     * followed by a notify call for the rows to match.
     */
    KioskSelectedChildrenForActivitiesAdapter kioskSelectedChildrenForActivitiesAdapter;
    /**
     * Students currently shown. Each load clears it and rebuilds it from mAllStudentsAdapterList
     * and today's records, and the save methods flag or replace rows in it by index.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    /**
     * Check-out candidates gathered by displayCheckInOutStudents when StudentIdsList has ids; in
     * that case the display is replaced by this list, which is cleared at the start of each such
     * pass.
     */
    ArrayList<Student> mDisplayCheckOutStudentsList = new ArrayList<>();
    /**
     * Collects students with an open check-in so displayCheckInOutStudents can remove them from
     * mAllStudentsAdapterList in check-in mode.
     */
    ArrayList<Student> mRemoveDisplayStudentsList = new ArrayList<>();
    // Selected Students
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();

    /**
     * Daycare loaded by getDayCareInfoShowSignaturePad. proceedTeacherPind reads its lock flag, so
     * that load must have finished before the kiosk button is used; the local of the same name in
     * getDayCareInfoForSubscription does not update it.
     */
    private DayCare dayCare;
    // Action Bar UI
    private ToggleButton mToggleButton;
    private RelativeLayout relLeft, relRight;
    private TextView txtTitle;
    private ImageView imgArrow, imgCentre;
    private LinearLayout mLlMiddle;
    /**
     * Working roster that the display filters start from. displayCheckInOutStudents removes
     * checked-in students from it, so mode switches and success dialogs restore it from
     * mAllStudentsListSaved before reloading.
     */
    private ArrayList<Student> mAllStudentsAdapterList = new ArrayList<>();
    private ImageView mImgInternetConnection;
    /**
     * Full roster from the last successful getStudents or setStudents call, kept unfiltered as the
     * restore source for mAllStudentsAdapterList.
     */
    private ArrayList<Student> mAllStudentsListSaved = new ArrayList<>();
    /**
     * Every student fetched by getStudent, whether or not it lists a room.
     */
    private ArrayList<Student> mAllStudentsIN = new ArrayList<>();
    /**
     * Open activity per student id. The check-out load puts only records with currentStatus 0
     * here, and saveCheckOutTimeNew and the nap-stop saves skip any selected student without an
     * entry, so only students with an open record are updated.
     */
    private Map<String, StuActivity> mActivityLogMap = new HashMap<>();
    /**
     * Otto bus registered in onCreate and unregistered in onDestroy; it delivers
     * ActivityCompletedEvent to onActivityCompleted.
     */
    private Bus mBus;
    private UserServices mUserServices;
    /**
     * Logged-in user id, set in onViewCreated. It becomes the record's teacherId and is appended
     * to the teacher filters and the studTeachActivityRef keys, as studentId_teacherId.
     */
    private String mTeacherId = "";
    /**
     * Set to Constants.ACTIVITY_TYPE_CHECK_IN_OUT in onViewCreated; with that type, absent
     * students cannot be picked and are offered a make-present dialog instead.
     */
    private int mActivityType;
    /**
     * Screen mode: 0 is check-in and 1 is check-out, and the absence checks treat 10 like 0. It
     * decides which students the loads display, which records go into mActivityLogMap, and which
     * storage folder and write upload uses.
     */
    private int mActivityAction;
    private UserSession mUserSession;
    /**
     * Current pee/potty choice; both pee/potty saves refuse to run while it equals the prompt
     * string R.string.select_pee_potty.
     */
    private String mSelectedItemPeePotty = "";

    private AlertDialogHandler mAlertDialogHandler;

    private OnFragmentInteraction mOnFragmentInteraction;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private LoadingUtils mLoadingUtils;
    /**
     * Queue of student ids for getstudentsChekInOut_Outside; only its first id is fetched.
     */
    private IterableList<String> mNumberOfStudents;
    /**
     * Student iterator used by getStudentsCheckInOutNewRecursion; the chain advances one student
     * per completed query and stops when the iterator is empty or a student is outside mRoomId.
     */
    private IterableList<Student> mSongKickIterableListStud;
    Calendar calendar = Calendar.getInstance();
    /**
     * Hour and minute of the last time passed to updateHoursMinutes, in 24-hour form.
     */
    int mHour;
    int mMinute;
    /**
     * Holds the daycare's Active students loaded by getActiveStudentsCountForAdmin; subscriptonHit
     * compares its size with the subscription's student count.
     */
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();
    /**
     * Realtime Database node studTeachActivityRef, keyed by studentId_teacherId and then activity
     * id with the value true; assigned in onViewCreated.
     */
    DatabaseReference mStudTeachRef;
    /**
     * Realtime Database node activity_updated, where saveNapStopTime copies each closed nap record
     * under studentId and activityId.
     */
    DatabaseReference mActivityUpdatedRef = FirebaseDatabase.getInstance().getReference("activity_updated");
    CollectionReference mActivityUpdatedRefNew = FirebaseFirestore.getInstance().collection("activity_updated");
    /**
     * Time part (HH:mm:ss) and date part (MM/dd/yyyy) of the picked time, formatted by
     * updateHoursMinutes. They become the startTime of new check-ins and naps and the endtime of
     * closed ones.
     */
    private String selectedTime = "", selectedDate = "";
    /**
     * Student ids from HomeActivity.getmStudentIdsList, refreshed on each mode switch. When it has
     * ids, check-out shows only mDisplayCheckOutStudentsList, the select-all refusal uses the
     * contact-daycare message, and getStudentsCheckInOutNew leaves the loader to getStudents.
     */
    private ArrayList<String> StudentIdsList = null;
    private long mLastClickTime = 0L;
    /**
     * Temporary signature PNG from convertSignatureToUri, whose file Uri is passed to upload.
     */
    private File mSignImage = null;
    BottomSheetDialog dialog;
    /**
     * Room object from the arguments; initActionBar shows its name as the title, or "Student List"
     * when none was passed.
     */
    private Room mRoom = null;
    /**
     * Rooms loaded by getRooms, sorted with Room's natural order after each load.
     */
    private ArrayList<Room> mRoomList = new ArrayList<>();

    /**
     * Otto calls this on the main thread for each ActivityCompletedEvent once onCreate has
     * registered the fragment. It clears the selection and unticks every roster student without
     * notifying the adapter, so the rows only change on the next refresh.
     */
    @Subscribe
    public void onActivityCompleted(ActivityCompletedEvent e) {
        mSelectedStudentsMap.clear();
        for (Student student : mAllStudentsAdapterList) {
            student.setSelected(false);
        }
    }

    /**
     * Builds the Firestore update that closes a check-in, choosing the written fields by
     * getCodeType and by which emergency pickup values are non-empty. A non-null signautre adds
     * checkOut_signature; a null one produces the same branches without it. When codeType matches
     * neither value, the checkout argument is returned unchanged, which may be null.
     */
    private Task<Void> makeQueryCheckout(long currentMillis, Parent user,
                                         DocumentReference cityRef, Task<Void> checkout, String signautre) {
        // currentStatus 1 marks the record closed; open check-ins and naps carry 0, which is what
        // the loads look for.
        int value = 1;
        if (signautre != null) {
            // A parent checkout records which parent account took the student, through
            // parentId_checkOut.
            if (getCodeType().equalsIgnoreCase("parent")) {
                checkout =
                        cityRef.update(
                                "currentStatus", value,
                                "endMessage", message,
                                "updatedDateInMillis", currentMillis,
                                "endtime", selectedTime,
                                "date_updated", selectedDate,
                                "parentId_checkOut", user.getUser_id(),
                                "checkOutType", "parent",
                                "checkOut_signature", signautre);
                return checkout;

            } else if (getCodeType().equalsIgnoreCase("emergency")) {

                // The emergency case has four branches over the pickup name and phone. If both are
                // set, both are written; if only the name is set, only the name; if only the
                // phone, only the phone; otherwise neither. A null name or phone falls through to
                // the last branch. For example, name "A" with an empty phone takes the second
                // branch.
                if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                                    "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone(),
                                    "checkOut_signature", signautre);
                    return checkout;

                } else if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                                    "checkOut_signature", signautre);
                    return checkout;

                } else if (user.getEmergencyPickPersonName() != null &&
                        user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone(),
                                    "checkOut_signature", signautre);
                    return checkout;

                } else {
                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "checkOut_signature", signautre);
                    return checkout;
                }

            }

        } else {
            // No signature: the same parent and emergency branches as above, without a
            // checkOut_signature field.
            if (getCodeType().equalsIgnoreCase("parent")) {
                checkout =
                        cityRef.update(
                                "currentStatus", value,
                                "endMessage", message,
                                "updatedDateInMillis", currentMillis,
                                "endtime", selectedTime,
                                "date_updated", selectedDate,
                                "parentId_checkOut", user.getUser_id(),
                                "checkOutType", "parent");
                return checkout;


            } else if (getCodeType().equalsIgnoreCase("emergency")) {

                if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName(),
                                    "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone());
                    return checkout;

                } else if (user.getEmergencyPickPersonName() != null &&
                        !user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonName_checkOut", user.getEmergencyPickPersonName());
                    return checkout;

                } else if (user.getEmergencyPickPersonName() != null &&
                        user.getEmergencyPickPersonName().equalsIgnoreCase("") &&
                        user.getEmergencyPickPersonPhone() != null &&
                        !user.getEmergencyPickPersonPhone().equalsIgnoreCase("")) {

                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency",
                                    "emergencyPickPersonPhone_checkOut", user.getEmergencyPickPersonPhone());
                    return checkout;

                } else {
                    checkout =
                            cityRef.update(
                                    "currentStatus", value,
                                    "endMessage", message,
                                    "updatedDateInMillis", currentMillis,
                                    "endtime", selectedTime,
                                    "date_updated", selectedDate,
                                    "parentId_checkOut", user.getUser_id(),
                                    "checkOutType", "emergency");
                    return checkout;
                }


            }
        }

        // Reached only when codeType is neither "parent" nor "emergency", so the caller gets back
        // the task it passed in.
        return checkout;
    }

    public static KioskSelectChildrenForActivityFragment newInstance(Bundle bundle) {
        // The bundle should carry bundle_key_room_id and may carry bundle_key_room; onViewCreated
        // only loads students and sets up the list when arguments are present.
        KioskSelectChildrenForActivityFragment fragment = new KioskSelectChildrenForActivityFragment();

        fragment.setArguments(bundle);
        return fragment;
    }

    public void setStudents(ArrayList<Student> students) {
        // Replaces both roster lists with the given students and sorts only the working list by
        // decrypted first name, so the saved copy keeps the given order. No reload or adapter
        // notify happens here.
        mAllStudentsAdapterList.clear();
        mAllStudentsListSaved.clear();
        mAllStudentsAdapterList.addAll(students);
        mAllStudentsListSaved.addAll(students);
        sortListAlphabetically(mAllStudentsAdapterList);
    }

    private void getTeacherData(String teacherId) {
        // Reads teacher/{teacherId}. When the document exists, it switches HomeActivity to
        // KioskModeFragment and flips three session flags; the User built from the data is not
        // kept.
        if (getContext() == null) {
            return;
        }

        CollectionReference teacherRef = FirebaseFirestore.getInstance()
                .collection("teacher");

        DocumentReference docIdRef = teacherRef.document(teacherId);

        docIdRef.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                // The callback can arrive after the fragment has detached, when getContext returns
                // null, so it returns before touching the session or the activity.
                if (getContext() == null) {
                    return;
                }
                if (task == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    DocumentSnapshot document = task.getResult();
                    if (document.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + document.toString());

                        new User(document.getData());
                        if (getContext() != null) {
                            ((HomeActivity) getContext()).onFragment(null, KioskModeFragment.TAG);
                        }
                        // Each flag is inverted rather than set, so two successful calls leave the
                        // session as it was before.
                        mUserSession.setTeacherPinCheck(!mUserSession.isTeacherPinCheck());
                        mUserSession.setKioskModeCheck(!mUserSession.isKioskModeCheck());
                        mUserSession.setHomeKioskCheck(!mUserSession.isHomeKioskCheck());
                    }
                } else {
                    if (getContext() != null) {
                        new Alert(getContext(), getContext().getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // Compares the Firestore error code with PERMISSION_DENIED to choose between the
                // permission dialog and an alert with the exception message; the other failure
                // listeners follow the same pattern.
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }


            }
        });
    }

    private void initRecyclerView() {
        // Needs rvCategoryList to be found first; onViewCreated looks it up just before calling
        // this, and setAdapter then creates the adapter on it.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        setAdapter();
    }

    private void cleanUpReloadRv() {
        // Runs after a save to start the next selection from nothing. Shown students are unticked
        // and removed, the selection map is emptied, and the select-all toggle is unchecked so it
        // matches the empty selection.
        for (Student stud : mDisplayStudentsList) {
            stud.setSelected(false);
        }

        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        if (mToggleButton != null) {
            mToggleButton.setChecked(false);
        }
        setSelectAllLook();
    }

    private void initSpinnerPeePotty() {
        if (getActivity() == null) {
            return;
        }

        // The prompt comes first so index 0 means no choice; the adapter built here is not
        // attached to a view in this method.
        ArrayList<String> categoriesList = new ArrayList<>();
        categoriesList.add(getString(R.string.select_pee_potty));
        categoriesList.add(getString(R.string.text_pee));
        categoriesList.add(getString(R.string.text_potty));
        categoriesList.add(getString(R.string.text_diaper));

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, categoriesList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }

    // Get current date as text
    private String getCurrentMonth() {


        // Returns Date.toString of the current moment, which uses the default time zone whatever
        // locale the Calendar was created with; Utils.convertStringToMonth then turns that text
        // into the month folder used by upload.
        Calendar calendar = Calendar.getInstance(Locale.ENGLISH);

        Date currentLocalTime = calendar.getTime();

        AppLogger.Logger.error("current Date.... ", currentLocalTime.toString());
        return currentLocalTime.toString();

    }

    private void upload(long currentMillis, Parent user,
                        DocumentReference cityRef, Task<Void> checkout, Uri fileUri, StuActivity stuActivity) {

        // The upload needs a connection; offline it alerts and returns before any storage or
        // database call.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        String myTime = getCurrentMonth();
        AppLogger.Logger.error("current Date.... ", Utils.convertStringToMonth(myTime));

        String month = Utils.convertStringToMonth(getCurrentMonth());
        String photoPath = "";
        if (mActivityAction == 1) {
            // The folder follows mActivityAction: 1 writes under signout and 0 under signin, and
            // any other mode leaves the path empty. The name ends with whole seconds, so
            // 1700000000123 ms gives user id + "_1700000000".
            photoPath =
                    "daycare_signatures" + "/" +
                            mUserSession.getLoggedUserData().getDaycareCode() +
                            "/" + "signout" + "/" + month + "/" + user.getUser_id() +
                            "_" + System.currentTimeMillis() / 1000;
        }

        if (mActivityAction == 0) {
            photoPath =
                    "daycare_signatures" + "/" +
                            mUserSession.getLoggedUserData().getDaycareCode() +
                            "/" + "signin" + "/" + month + "/" + user.getUser_id() +
                            "_" + System.currentTimeMillis() / 1000;
        }

        // With an activity attached, an empty path is reported and the upload stops before a
        // storage reference is made.
        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(TAG, "photoPath is EMPTY because of unknown user type.");
            if (getActivity() != null) {
                new Alert(getActivity(), "Something went wrong. User type is undefined." +
                        " Can not upload image.");
                return;
            }
        }

        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(photoPath);

        StorageTask uploadTask = ref.putFile(fileUri);
        // The progress values are read and dropped; no progress is shown to the user.
        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                taskSnapshot.getBytesTransferred();
                taskSnapshot.getTotalByteCount();
            }
        });

        // After logging a failed upload, the continuation still asks for the download URL, and the
        // result of that request is what the complete and failure listeners below receive.
        Task<Uri> UriTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }

                }

                return ref.getDownloadUrl();

            }

        });

        UriTask.addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {


                if (task.isSuccessful()) {

                    Uri downloadUri = task.getResult();
                    // Check-out mode closes the open record with the signature URL through
                    // makeQueryCheckout; check-in mode writes the prepared record with the URL as
                    // checkIn_signature.
                    if (mActivityAction == 1) {
                        Task<Void> checkout_result = makeQueryCheckout(currentMillis, user, cityRef, checkout, downloadUri.toString());
                        addChekoutActivity(checkout_result);

                    }

                    if (mActivityAction == 0) {
                        addChckInActivity(cityRef, stuActivity, downloadUri.toString());
                    }

                } else {
                    AppLogger.Logger.error(TAG,
                            "addOnCompleteListener: Task failed.");


                }

            }

        });

        UriTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void addChckInActivity(DocumentReference washingtonRef, StuActivity stuActivity, String imgUrl) {
        // Without a record there is nothing to write, so it returns before touching the database.
        if (stuActivity == null)
            return;
        // A null URL means no signature, which is how saveCheckInTimeNew calls it; the record is
        // then written without checkIn_signature.
        if (imgUrl != null) {
            stuActivity.setCheckIn_signature(imgUrl);
        }
        // set replaces the document at the reference with the whole record. On success,
        // getDayCareInfo raises the daycare's activity flag.
        Task<Void> task = washingtonRef.set(stuActivity);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                getDayCareInfo();
                AppLogger.Logger.error("jbkbjk", "jhhv");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    private void addChekoutActivity(Task<Void> task) {
        // Attaches listeners to an update that has already started; success raises the daycare
        // activity flag, and failure hides the loader and alerts.
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                getDayCareInfo();
                AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    //To ask teacher signature
    private void convertSignatureToUri(long currentMillis, Parent user,
                                       DocumentReference cityRef, Task<Void> checkout, StuActivity auctivity) {

        // Saves the signature as a temporary PNG named Sign plus the current millis, keeps it in
        // mSignImage, and passes its file Uri to upload together with the checkout arguments it
        // received.
        if (getActivity() == null)
            return;

        // isValid has no conditions and returns true, so execution always continues into the else
        // branch.
        if (!isValid()) {
            return;
        } else {
            Bitmap signatureBitmap = null;
            if (signatureBitmap.sameAs(Bitmap.createBitmap(signatureBitmap.getWidth(), signatureBitmap.getHeight(), signatureBitmap.getConfig()))) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "Please Sign Above");
                return;
            }
            // The file name carries the current millis, so repeated signatures in one session get
            // separate temp files.
            File file = FileUtilities.createTempImageFile("Sign" + System.currentTimeMillis() + ".png", getActivity());
            FileUtilities.persistImage(null, file, Bitmap.CompressFormat.PNG);
            mSignImage = file;

            AppLogger.Logger.error("file_signature", file.getAbsolutePath());

            upload(currentMillis, user,
                    cityRef, checkout, Uri.fromFile(mSignImage), auctivity);


        }
    }

    private boolean isValid() {
        return true;
    }

    /**
     * The per-activity loaders all delegate to getStudentsAbsentAllActivities, which shows the
     * room's students minus today's absences; the pee/potty and notes variants clear the selection
     * first.
     */
    private void getFoodEatenStudents() {
        getStudentsAbsentAllActivities();
    }

    private void getPeePottyStudents() {
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }

    private void getStudentsNotes() {
        mSelectedStudentsMap.clear();
        getStudentsAbsentAllActivities();
    }

    private void getStudentsIncident() {
        getStudentsAbsentAllActivities();
    }

    private void getStudentsCustom() {
        getStudentsAbsentAllActivities();
    }

    private void getStudentsAbsentAllActivities() {
        // Reads today's Absent records for mRoomId and shows the roster minus those students.
        String todayUTCDate = getUTCTodayDate();
        String whereFilter = mRoomId + "_" + "Absent" + "_" + todayUTCDate;
        long startOfDay = 0;
        long endOfDay = 0;
        // The window starts at the value Utils parses from getUTCTodayDate with the same pattern
        // and ends 24 hours less one minute later: 24 * 60 * 60 * 1000 = 86,400,000, minus 60,000,
        // is 86,340,000 ms. If parsing fails, both bounds stay 0, so the query matches only
        // records stamped 0.
        try {
            startOfDay = Utils.convertStrDateToMillis(todayUTCDate, "MM/dd/yyyy HH:mm:ss");
            endOfDay = startOfDay + (24 * 60 * 60 * 1000) - 60000; // after deducting last minute.
        } catch (ParseException e) {
            e.printStackTrace();
        }

        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("activity");
        collectionReference.whereEqualTo("roomId", mRoomId)
                .whereEqualTo("activityType", "Absent")
                .whereGreaterThanOrEqualTo("addedDateInMillis", startOfDay)
                .whereLessThanOrEqualTo("addedDateInMillis", endOfDay)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mDisplayStudentsList.clear();
                    // presentStudents refers to the same list object as mAllStudentsAdapterList,
                    // so each removal here also shrinks the roster that later loads start from.
                    ArrayList<Student> presentStudents = mAllStudentsAdapterList;
                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        StuActivity stuActivity = new StuActivity(ds.getData());
                        for (int i = 0; i < mAllStudentsAdapterList.size(); i++) {
                            Student stud = mAllStudentsAdapterList.get(i);
                            if (stuActivity.getStudentId().equals(stud.getStudentId())) {
                                presentStudents.remove(i);
                            }
                        }
                    }
                    // Whatever is left of the roster after the removals becomes the whole display.
                    if (presentStudents != null && presentStudents.size() > 0) {
                        mDisplayStudentsList.addAll(presentStudents);
                    }

                    kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                    resetSelectAll();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });

    }

    private void getDayCareInfo() {
        // Raises email_flags.activity_flag to "1" on the daycare whose daycare_code matches the
        // session, after activity writes. Offline, or without a user or daycare code, it returns
        // quietly.
        if (internetNotAvailable())
            return;

        if (mUserSession.getLoggedUserData() == null) {
            return;
        }

        if (mUserSession.getLoggedUserData().getDaycareCode() == null) {
            return;
        }

        CollectionReference dayCareRef = FirebaseFirestore.getInstance().collection("dayCare");
        Query query = dayCareRef
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());


        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.error(TAG, "QuerySnapshot " + task.getResult().toString());

                    // Only the first matching daycare document is updated.
                    DocumentSnapshot document = task.getResult().getDocuments().get(0);
                    String docId = document.getId();
                    Map<String, Object> hash_part_request = (Map<String, Object>) document.get("email_flags");
                    // A daycare with no email_flags map is left unchanged.
                    if (hash_part_request == null) {
                        return;
                    }

                    // Raise the daycare's activity flag
                    hash_part_request.put("activity_flag", "1");
                    // The whole email_flags map is written back, so its other flags keep the
                    // values just read.
                    Map<String, Object> newData = new HashMap<>();
                    newData.put("email_flags", hash_part_request);

                    dayCareRef.document(docId).update(newData);


                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    private String getUTCTodayDate() {
        // Current UTC moment as MM/dd/yyyy HH:mm:ss text; the loaders parse it back to millis for
        // their query windows and some embed it in whereFilter strings.
        return Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss");
    }

    private void getStudentsCheckInOutNew(final String roomId, final String absent_Tag) {
        // Clean up
        mDisplayStudentsList.clear();

        mSelectedStudentsMap.clear();

        final ArrayList<StuActivity> activitiesList = new ArrayList<>();

        final String todayUTCDate = getUTCTodayDate();

        long startOfDay = 0;
        long endOfDay = 0;
        try {
            startOfDay = Utils.convertStrDateToMillis(todayUTCDate, "MM/dd/yyyy HH:mm:ss");
            // Same window as the other loaders: the parsed value to 86,340,000 ms later.
            endOfDay = startOfDay + (24 * 60 * 60 * 1000) - 60000; // after deducting last minute.
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Query databaseReference = FirebaseFirestore.getInstance().collection("activity");

        // Filtering uses the mRoomId field, and roomId only decides whether a room filter is
        // added. For "0" or an empty string, no room filter is applied and all of today's
        // CheckInOut records are read.
        if (!roomId.equals("0") && !roomId.equals("")) {
            databaseReference = databaseReference.whereEqualTo("roomId", mRoomId);
        }
        databaseReference = databaseReference
                .whereEqualTo("activityType", "CheckInOut")
                .whereGreaterThanOrEqualTo("addedDateInMillis", startOfDay)
                .whereLessThanOrEqualTo("addedDateInMillis", endOfDay);
        if (databaseReference == null) {
            return;
        }
        databaseReference.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null) {
                            return;
                        }
                        StuActivity stuActivity = null;
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                                stuActivity = new StuActivity(ds.getData());

                                activitiesList.add(stuActivity);

                                // Only check-out mode fills mActivityLogMap, and only with open
                                // records (currentStatus 0), because a closed record means the
                                // student already left. Entries are added without clearing the map
                                // first.
                                if (mActivityAction == 1) {
                                    if (stuActivity.getCurrentStatus() == 0) {
                                        mActivityLogMap.put(stuActivity.getStudentId(), stuActivity);
                                    }
                                }
                            }

                            // Display students according to selected status (IN/OUT)
                            mRoomId = roomId;
                            // Stores the room the caller passed in; getStudents passes "" in the
                            // no-room case, so mRoomId becomes "" after such a load.
                            displayCheckInOutStudents(activitiesList, absent_Tag);
                        } else {
                            AppLogger.Logger.debug(TAG, "dataSnapshot does NOT EXIST!!");
                            // On a failed query, check-in mode shows the whole roster, since no
                            // one can be known to be in, while check-out hides the list.
                            if (mActivityAction == 0) {
                                rvCategoryList.setVisibility(View.VISIBLE);
                                mDisplayStudentsList.addAll(mAllStudentsAdapterList);
                                kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                            } else {
                                rvCategoryList.setVisibility(View.GONE);

                            }
                            resetSelectAll();
                        }

                        // The loader is hidden here only when StudentIdsList is empty; getStudents
                        // also hides it right after starting this query.
                        if (StudentIdsList == null || StudentIdsList.size() <= 0) {
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });

    }

    private void getStudentsCheckInOutNewRecursion(final String roomId) {
        // Queries today's CheckInOut records whose whereFilter equals room + "_CheckInOut_" + the
        // UTC date text, stores every record in mActivityLogMap, and updates the display. It then
        // takes the next student from the iterator; a student in mRoomId is added to the roster
        // and triggers another round, so the chain runs one query per matching student.
        if (internetNotAvailable())
            return;

        mLoadingUtils.show();
        // Clean up and show progress bar
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();
        final String todayUTCDate = getUTCTodayDate();
        final String whereFilter = roomId + "_" + "CheckInOut" + "_" + todayUTCDate;

        // Create query
        FirebaseFirestore.getInstance().collection("activity").whereEqualTo("whereFilter", whereFilter)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        StuActivity stuActivity = null;
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                                stuActivity = new StuActivity(ds.getData());

                                activitiesList.add(stuActivity);

                                mActivityLogMap.put(stuActivity.getStudentId(), stuActivity);
                            }

                            // Display students according to selected status (IN/OUT)
                            displayCheckInOutStudents(activitiesList, "");
                        }

                        // The chain stops when the iterator is exhausted or the next student is
                        // not in mRoomId. At the end, check-in mode shows the roster and resets
                        // the select-all look.
                        if (mSongKickIterableListStud != null && mSongKickIterableListStud.hasNext()) {

                            Student student = mSongKickIterableListStud.next();
                            if (student.getRoomIdMap().containsKey(mRoomId)) {
                                //  This method will recursively call itself until 'hasNext()' is false.
                                mAllStudentsAdapterList.add(student);
                                getStudentsCheckInOutNewRecursion(mRoomId);
                                System.out.println("Matched key = " + mRoomId);

                            } else {
                                System.out.println("Key not matched with ID");
                            }
                        } else {
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.addAll(mAllStudentsAdapterList);
                                kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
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
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }

                    }
                });
    }

    private void getstudentsChekInOut_Outside(ArrayList<String> studentsIn) {
        // Clears the lists and queues the given ids, but fetches only the first one; getStudent
        // does not take further ids from mNumberOfStudents.
        mLoadingUtils.show();
        // Clean up and show progress bar
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        activitiesList = new ArrayList<>();

        mAllStudentsAdapterList.clear();
        mAllStudentsIN.clear();

        mNumberOfStudents = new IterableList<String>(studentsIn);

        if (mNumberOfStudents.hasNext()) {
            getStudent(mNumberOfStudents.next());

        }

    }

    private void getStudent(String studentId) {

        // Fetches one student document. If it lists any room, the student joins the roster and a
        // CheckInOut load starts with the first key the room map's iterator returns as room id.
        FirebaseFirestore.getInstance().collection("student").document(studentId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            Student student = new Student(task.getResult().getData());
                            mAllStudentsIN.add(student);
                            if (student.getRoomIdMap().size() > 0) {
                                mAllStudentsAdapterList.add(student);
                                final String key = student.getRoomIdMap().keySet().iterator().next();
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
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    @NonNull
    private Share getShareWith() {
        Share share = new Share();
        share.setWithParents(true);
        share.setWithStaffAdmin(true);
        return share;
    }

    @NonNull
    private StuActivity makeActivityModel(String actType, String optionalNotes,
                                          String peePottyType) {
        // Builds a record stamped with one UTC reading, so dateAdded and startTime come from the
        // same instant. whereFilter is room_type_date and whereFilterTeacherId appends the teacher
        // id; for example, room r1, type Notes and teacher t9 give r1_Notes_ plus the date, and
        // that string plus "_t9".
        Share share = getShareWith();

        String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();

        long currentUtcMilis = Utils.getUTCMillis();
        String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentUtcMilis);
        // Splitting "MM/dd/yyyy HH:mm:ss" text on the space gives the date at index 0 and the time
        // at index 1.
        String todayDate = now.split(" ")[0];


        String whereFilter = mRoomId + "_" + actType + "_" + todayDate;
        String whereFilterTeacherId = mRoomId + "_" + actType + "_" + todayDate + "_" + mTeacherId;

        StuActivity model = new StuActivity();
        model.setActivityType(actType);
        model.setDayCareCode(daycareCode);
        model.setDateAdded(todayDate);
        model.setAddedDateInMillis(currentUtcMilis);
        model.setMessage(optionalNotes);
        model.setStartTime(now.split(" ")[1]);
        // An empty pee/potty type is left unset, so notes records carry no such field.
        if (!peePottyType.isEmpty()) {
            model.setPeePottyType(peePottyType);
        }
        model.setShare(share);
        model.setRoomId(mRoomId);
        model.setTeacherId(mTeacherId);
        model.setWhereFilter(whereFilter);
        model.setWhereFilterTeacherId(whereFilterTeacherId);

        return model;
    }

    @NonNull
    private StuActivity makeActivityModel(String actType, String optionalNotes,
                                          int currentStatus) {
        // Overload for records with a status. An open Nap takes the picked selectedTime and
        // selectedDate, an open CheckInOut takes the picked time with today's date, and everything
        // else starts now.
        Share share = getShareWith();

        String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();

        long currentUtcMilis = Utils.getUTCMillis();
        String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentUtcMilis);
        String todayDate = now.split(" ")[0];

        String whereFilter = mRoomId + "_" + actType + "_" + todayDate;
        String whereFilterTeacherId = mRoomId + "_" + actType + "_" + todayDate + "_" + mTeacherId;

        StuActivity model = new StuActivity();
        model.setActivityType(actType);
        model.setDayCareCode(daycareCode);
        model.setDateAdded(todayDate);
        model.setAddedDateInMillis(currentUtcMilis);
        model.setMessage(optionalNotes);
        // Using the picker's values lets staff backdate a start; for example, picking 09:05 makes
        // startTime the formatted time part of that moment rather than of now.
        if (actType.equals("Nap") && currentStatus == 0) {
            model.setStartTime(selectedTime);
            model.setDateAdded(selectedDate);
        } else if (actType.equals("CheckInOut") && currentStatus == 0) {
            model.setStartTime(selectedTime);
            model.setDateAdded(now.split(" ")[0]);
        } else {
            model.setStartTime(now.split(" ")[1]);
        }
        model.setCurrentStatus(currentStatus);
        model.setShare(share);
        model.setTeacherId(mTeacherId);
        // Room and filters are set only for a real room id; for "0" or "", saveCheckInTimeNew and
        // saveAbsentTimeNew fill them per student from the student's room map.
        if (!mRoomId.equals("0") && !mRoomId.equals("")) {
            model.setRoomId(mRoomId);
            model.setWhereFilter(whereFilter);
            model.setWhereFilterTeacherId(whereFilterTeacherId);
        }

        return model;
    }

    // Counts the displayed students marked absent
    private int showAlertDialogAllStudentAbsent() {
        // Counts shown students flagged absent (isShowA) when the type is check-in/out and the
        // mode is 0 or 10; in any other mode it returns 0. The select-all toggle refuses to act
        // when the count equals the list size, and with an empty list both are 0, so the refusal
        // also fires then.
        int count = 0;
        for (int i = 0; i < mDisplayStudentsList.size(); i++) {
            Student student = mDisplayStudentsList.get(i);
            if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                if (mActivityAction == 10
                        ||
                        mActivityAction == 0) {
                    if (student.isShowA()) {
                        count = count + 1;
                    }
                }
            }
        }

        return count;
    }

    private void displayCheckInOutStudentsOutSide(@NonNull ArrayList<StuActivity> activities) {
        // Clean up to start fresh
        mDisplayStudentsList.clear();


        // Check-in mode starts from the whole roster and removes students with an open record in
        // mRoomId; other modes start empty and add those students, once per matching record.
        if (mActivityAction == 0) {

            mDisplayStudentsList.addAll(mAllStudentsAdapterList);
        }
        // Display students as per selection (IN/OUT).
        for (StuActivity stuActivity : activities) {
            for (Student student : mAllStudentsAdapterList) {
                if (student.getStudentId().equals(stuActivity.getStudentId())) {
                    // Only open records in the current room count, so a check-in left open in
                    // another room does not hide the student here.
                    if (stuActivity.getCurrentStatus() == 0 && stuActivity.getRoomId().equals(mRoomId)) {
                        if (mActivityAction == 0) {
                            mDisplayStudentsList.remove(student);
                        } else {
                            mDisplayStudentsList.add(student);
                        }
                    }
                }
            }
        }

        // Sort collection
        sortListAlphabetically(mDisplayStudentsList);

        kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        resetSelectAll();
    }

    private void displayAbsentStudents(@NonNull ArrayList<StuActivity> activities) {
        // Clean up to start fresh
        mDisplayStudentsList.clear();
        // Only mode 10 fills the list, from the roster with absence flags reset; in other modes
        // the list stays empty after the clear, and the flag loop below has nothing to mark.
        if (mActivityAction == 10) {

            mDisplayStudentsList.addAll(mAllStudentsAdapterList);
            for (Student student : mDisplayStudentsList) {
                student.setShowA(false);

            }
        }
        // Each shown student with any record in activities gets the absent flag; the records are
        // expected to be today's Absent entries.
        for (int i = 0; i < mDisplayStudentsList.size(); i++) {
            Student student = mDisplayStudentsList.get(i);
            for (int i1 = 0; i1 < activities.size(); i1++) {
                StuActivity stuActivity = activities.get(i1);
                if (student.getStudentId().equals(stuActivity.getStudentId())) {
                    student.setShowA(true);
                    mDisplayStudentsList.set(i, student);
                }
            }
        }
        // Sort collection
        sortListAlphabetically(mDisplayStudentsList);

        kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        resetSelectAll();
    }

    private void displayStudents(@NonNull ArrayList<StuActivity> activities) {

        // Display students as per selection (IN/OUT).
        if (mActivityAction == 0) {

            mDisplayStudentsList.addAll(mAllStudentsAdapterList);
        }
        for (StuActivity stuActivity : activities) {
            for (Student student : mAllStudentsAdapterList) {
                if (student.getStudentId().equals(stuActivity.getStudentId())) {
                    if (stuActivity.getCurrentStatus() == 0) {
                        if (mActivityAction == 0) {
                            mDisplayStudentsList.remove(student);
                        } else {
                            mDisplayStudentsList.add(student);
                        }
                    }
                }
            }
        }

        // Sort collection
        sortListAlphabetically(mDisplayStudentsList);
        // Display absent student's details
        if (mDisplayStudentsList.size() > 0) {
            // With students left, getStudentsAbsentNewNap removes the absent ones and refreshes
            // the adapter; with none, it refreshes now.
            getStudentsAbsentNewNap();

        } else {
            kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
            resetSelectAll();

        }
    }

    private void getStudentsAbsentNewNap() {
        String todayUTCDate = getUTCTodayDate();
        // Matches absences by whereFilter room + "_Absent_" + the current UTC date text, and
        // removes each matching student from the display.
        String whereFilter = mRoomId + "_" + "Absent" + "_" + todayUTCDate;
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("activity");
        collectionReference.whereEqualTo("whereFilter", whereFilter)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                    ArrayList<Student> mDisplayStudentsList = KioskSelectChildrenForActivityFragment.this.mDisplayStudentsList;
                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        StuActivity stuActivity = new StuActivity(ds.getData());
                        for (int i = 0; i < KioskSelectChildrenForActivityFragment.this.mDisplayStudentsList.size(); i++) {
                            Student stud = KioskSelectChildrenForActivityFragment.this.mDisplayStudentsList.get(i);
                            if (stuActivity.getStudentId().equals(stud.getStudentId())) {
                                KioskSelectChildrenForActivityFragment.this.mDisplayStudentsList.remove(i);
                            }
                        }
                    }
                    kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                    resetSelectAll();

                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });

    }

    private void getActiveStudentsCountForAdmin() {
        // Loads every Active student of the session's daycare into mActiveTeachersList. It is
        // called once from onViewCreated, and subscriptonHit reads the list's size without waiting
        // for this query.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }

        FirebaseFirestore.getInstance().collection("student")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("student_status", "Active")
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    // The list is replaced, not extended, so repeated loads do not double the
                    // count.
                    mActiveTeachersList.clear();
                    mUserSession.getLoggedUserData().getStudentIdMap();
                    Student user = null;
                    AppLogger.Logger.debug(TAG,
                            "getRooms() - DataSnapshot: " + task.toString());

                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        user = new Student(ds.getData());

                        mActiveTeachersList.add(user);

                    }


                } else {

                    AppLogger.Logger.error("TeacherDash",
                            "onCancelled: " + task.getException());

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    private void getSleepingStudentsNew() {
        // Loads today's Nap records for mRoomId. The display, selection and mActivityLogMap are
        // cleared first, so nap records from an earlier load are not kept.
        mLoadingUtils.show();
        // Clean up and show progress bar
        mDisplayStudentsList.clear();
        mSelectedStudentsMap.clear();
        mActivityLogMap.clear();
        final ArrayList<StuActivity> activitiesList = new ArrayList<>();

        final String todayUTCDate = getUTCTodayDate();

        long startOfDay = 0;
        long endOfDay = 0;
        try {
            startOfDay = Utils.convertStrDateToMillis(todayUTCDate, "MM/dd/yyyy HH:mm:ss");
            endOfDay = startOfDay + (24 * 60 * 60 * 1000) - 60000; // after deducting last minute.
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String whereFilter = mRoomId + "_" + "Nap" + "_" + todayUTCDate;

        // Create query
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("activity");

        collectionReference.whereEqualTo("roomId", mRoomId)
                .whereEqualTo("activityType",  "Nap")
                .whereGreaterThanOrEqualTo("addedDateInMillis", startOfDay)
                .whereLessThanOrEqualTo("addedDateInMillis", endOfDay)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        StuActivity stuActivity = null;
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                            for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                                stuActivity = new StuActivity(ds.getData());

                                activitiesList.add(stuActivity);

                                // Only check-out mode keeps open naps in mActivityLogMap; the
                                // nap-stop saves can only close naps found there.
                                if (mActivityAction == 1) {
                                    if (stuActivity.getCurrentStatus() == 0) {
                                        mActivityLogMap.put(stuActivity.getStudentId(), stuActivity);
                                    }
                                }
                            }

                            // Display students according to selected status (IN/OUT)
                            displayStudents(activitiesList);
                        } else {
                            AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                            // If the query fails, check-in mode shows the whole roster.
                            if (mActivityAction == 0) {
                                mDisplayStudentsList.addAll(mAllStudentsAdapterList);
                                kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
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
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }

                    }
                });
    }

    public void getDayCareInfoForSubscription() {
        // Gate for the kiosk button. While the trial is running, it goes straight to
        // proceedTeacherPind; after the trial ends, subscriptonHit decides. Each matching daycare
        // document is checked in turn.
        mLoadingUtils.show();
        Query query = FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code",
                        mUserSession.getLoggedUserData().getDaycareCode());

        query.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {

                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    DayCare dayCare = null;
                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        dayCare = new DayCare(ds.getData());
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                        Calendar calendar = Calendar.getInstance();
                        long msCurrentDate = calendar.getTimeInMillis();
                        // Device time in millis is compared with the stored trial end; a time
                        // equal to the end counts as expired and goes to the subscription check.
                        if ((msCurrentDate < dayCare.getTrialPeriodEndDateMillis())) {
                            if (getActivity() == null) {
                                return;
                            }
                            mLoadingUtils.hide();
                            proceedTeacherPind();
                        } else {

                            subscriptonHit(dayCare);
                        }
                    }

                } else {
                    mLoadingUtils.hide();
                    // The error alert appears only when the query succeeded but returned no
                    // daycare; a failed query is handled by the failure listener.
                    if (getActivity() != null && task.isSuccessful()) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    private void proceedTeacherPind() {
        // Reads the lock flag from the dayCare field loaded by getDayCareInfoShowSignaturePad.
        // With a lock, the session flags are set and HomeActivity asks for a teacher PIN; without
        // one, the PIN check is marked passed and kiosk mode opens directly.
        if (dayCare.getLockEnable()) {
            mUserSession.setTeacherPinCheck(false);
            mUserSession.setKioskModeCheck(false);
            mUserSession.setHomeKioskCheck(true);
            ((HomeActivity) getActivity()).showDialogEnterTeacherPin();

        }
        if (!dayCare.getLockEnable()) {
            mUserSession.setTeacherPinCheck(true);
            ((HomeActivity) getContext()).onFragment(null, KioskModeFragment.TAG);
        }
    }

    public void subscriptonHit(final DayCare dayCare) {
        // Looks up the subscription by the daycare's aliseOf code. Access needs status "active",
        // cancelStatus false, a next payment date after today, and no more active students than
        // studentCount; any other case, including no subscription document, shows the upgrade
        // sheet. For example, 40 active students with a studentCount of "40" pass, and 41 do not.
        if (dayCare == null || (dayCare.getAliseOf() == null || dayCare.getAliseOf().equals(""))) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is NULL.");
            }
        }
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("subscription");
        collectionReference.whereEqualTo("daycare_code", dayCare.getAliseOf())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    Subscription subscription = null;
                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        subscription = new Subscription(ds.getData());
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        // Today's date text from Utils; an empty value ends the check after the
                        // loader has already been hidden at the top of the callback.
                        String str = Utils.StringgetCurrentDate();
                        if (str == null || str.equals("")) {
                            return;

                        }
                        Date currentDate = Utils.convertStringTodate(str);

                        Date nextDueDate = Utils.convertStringTodate(subscription.getDateNextPayment());

                        if (subscription.getStatus() != null && !subscription.getStatus().equals("") && subscription.getStatus().equals("active")) {
                            if (subscription.isCancelStatus() == false) {

                                // studentCount is stored as text and parsed here;
                                // nextDueDate.after(currentDate) means a payment due today already
                                // counts as overdue.
                                if (nextDueDate != null && currentDate != null && nextDueDate.after(currentDate) && mActiveTeachersList.size() <= Integer.parseInt(subscription.getStudentCount())) {
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    proceedTeacherPind();
                                } else {
                                    mLoadingUtils.hide();
                                    if (getActivity() != null) {
                                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    }
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                            }
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    private void getDayCareInfoShowSignaturePad() {
        if (mUserSession.getLoggedUserData() == null)
            return;
        if (mUserSession.getLoggedUserData().getDaycareCode() == null) {
            return;
        }

        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("dayCare");
        // Loads the daycare into the dayCare field and builds the action bar for each match. The
        // loader is hidden only on the failure paths.
        collectionReference.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    for (DocumentSnapshot ds : task.getResult()) {
                        dayCare = new DayCare(ds.getData());
                        if (dayCare != null) {
                            initActionBar();
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                        } else {
                            mLoadingUtils.hide();
                            new Alert(getActivity(), getString(R.string.something_went_wrong));
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                }


            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // resetSelectAll ends in setSelectAllLook, which has an empty body, so resuming changes no
        // view.
        resetSelectAll();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Dialog helpers are built from the attaching activity's fragment manager, which is
        // available from this point on.
        mLoadingUtils = new LoadingUtils((Activity) context);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());
        // The host must implement OnFragmentInteraction, because the title tap navigates through
        // it; any other host makes attach throw.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration pairs with the unregister call in onDestroy; Otto rejects duplicate
        // registration, so the two calls must stay balanced.
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kiosk_seect_childrens_for_activities_fragement, container, false);
        // The Unbinder is released in onDestroyView; onViewCreated binds again without keeping its
        // Unbinder.
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    private void resetSelectAll() {
        setSelectAllLook();

    }

    /**
     * Empty; the calls to it and to resetSelectAll change no view.
     */
    private void setSelectAllLook() {

    }

    private boolean internetNotAvailable() {
        // Returns true, after showing an alert, only when an activity is attached and reports no
        // connection; with no activity it returns false.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return true;
        }
        return false;
    }

    private void initActionBar() {
        // Configures the shared action bar. With more than one back-stack entry, it shows back and
        // kiosk buttons and the kiosk button runs the subscription gate; otherwise the left button
        // opens the drawer. In both cases, tapping the title opens AllRoomsFragment.
        if (getActivity() == null)
            return;

        final int backStackEntryCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (backStackEntryCount > 1) {
            actionbarImplement("",
                    R.drawable.back,
                    "",
                    R.drawable.ic_icon_kiosk);
            relRight.setVisibility(View.VISIBLE);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Pops back to the entry with id 0 without the inclusive flag, so that entry
                    // stays on top.
                    getActivity().getSupportFragmentManager().popBackStack(0, 0);
                }
            });
            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getDayCareInfoForSubscription();

                }
            });
            if (txtTitle != null) {
                if (bundle != null) {
                    // The title and arrow depend only on whether arguments were passed, and the
                    // room name is used when a Room object came with them.
                    txtTitle.setText(mRoom == null ? "Student List" : mRoom.getRoomName());
                    imgArrow.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setText("");
                    imgArrow.setVisibility(View.GONE);
                }
            }
        } else {
            actionbarImplement("",
                    R.drawable.toggle,
                    "",
                    0);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
            if (txtTitle != null) {
                if (bundle != null) {
                    txtTitle.setText(mRoom == null ? "Student List" : mRoom.getRoomName());
                    imgArrow.setVisibility(View.VISIBLE);
                } else {
                    txtTitle.setText("");
                    imgArrow.setVisibility(View.GONE);
                }
            }
        }

        mLlMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnFragmentInteraction.onFragment(null, AllRoomsFragment.TAG);
            }
        });


    }

    private void getRooms() {
        // Fills mRoomList from the room collection. Admins and subadmins get every room of their
        // daycare; other roles get only rooms whose teacher map holds their user id as true. An
        // empty result shows "No Data found".
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
            return;
        } else {
            mLoadingUtils.show();
            // Clean up
            mRoomList.clear();
            Query queryRef = FirebaseFirestore.getInstance().collection("room");

            if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                queryRef.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot documentSnapshots) {
                                if (documentSnapshots == null) {
                                    return;
                                }
                                if (!documentSnapshots.isEmpty()) {
                                    if (documentSnapshots.getDocuments() != null && !documentSnapshots.getDocuments().isEmpty()) {
                                        for (DocumentSnapshot doc : documentSnapshots.getDocuments()) {
                                            AppLogger.Logger.debug(TAG, doc.getId() + " => " + doc.getData());
                                            String roomName = doc.get("room_name").toString();
                                            Room room = new Room();
                                            room.setRoomId(doc.getId());
                                            room.setRoomName(roomName);
                                            mRoomList.add(room);

                                        }
                                        // Sorting uses Room's own compareTo, so the order depends
                                        // on that class.
                                        Collections.sort(mRoomList);
                                    } else {
                                        Utils.showAlert(getActivity(), "No Data found");
                                        mLoadingUtils.hide();
                                        return;
                                    }


                                }
                                mLoadingUtils.hide();
                            }

                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }

                    }
                });
            } else {
                queryRef.whereEqualTo("teacher." + mUserSession.getLoggedUserData().getUserId(), true)
                        .get()
                        .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                            @Override
                            public void onSuccess(QuerySnapshot documentSnapshots) {
                                if (documentSnapshots == null) {
                                    return;
                                }
                                if (!documentSnapshots.isEmpty()) {
                                    if (documentSnapshots.getDocuments() != null && !documentSnapshots.getDocuments().isEmpty()) {
                                        for (DocumentSnapshot doc : documentSnapshots.getDocuments()) {
                                            AppLogger.Logger.debug(TAG, doc.getId() + " => " + doc.getData());
                                            String roomName = doc.get("room_name").toString();
                                            Room room = new Room();
                                            room.setRoomId(doc.getId());
                                            room.setRoomName(roomName);
                                            mRoomList.add(room);

                                        }
                                        Collections.sort(mRoomList);
                                    } else {
                                        Utils.showAlert(getActivity(), "No Data found");
                                        mLoadingUtils.hide();
                                        return;
                                    }
                                }
                                mLoadingUtils.hide();
                            }

                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }

                    }
                });
            }

        }


    }

    public void actionbarImplement(String text, int imageId, String text2, int imageId2) {
        if (getActivity() == null)
            return;

        // Looks up the action bar views in the activity on every call and stores several of them
        // in fields that initActionBar and the click handlers use. It hides the select-all toggle
        // and the centre image, and leaves the right button disabled until the caller enables it.
        ActionBar ab = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) ab.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) ab.findViewById(R.id.relRight);
        txtTitle = (TextView) ab.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = (TextView) ab.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) ab.findViewById(R.id.txtRytAction);

        imgCentre = (ImageView) ab.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);

        imgArrow = (ImageView) ab.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(R.drawable.ic_action_arrow_down);
        imgArrow.setVisibility(View.VISIBLE);

        mLlMiddle = (LinearLayout) ab.findViewById(R.id.ll_middle);

        mImgInternetConnection = (ImageView) ab.findViewById(R.id.imgInternetConnection);

        // Sets the middle layout selectable effect.
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground so the title area shows the standard touch
        // feedback.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imgActionLeft = (ImageView) ab.findViewById(R.id.imLeftAction);
        ImageView imgTitleRightBtn = (ImageView) ab.findViewById(R.id.imRytAction);

        ((ToggleButton) ab.findViewById(R.id.toggle_btn_select_all)).setVisibility(View.GONE);

        txtLeftAction.setText(text);
        txtRytAction.setText(text2);
        imgActionLeft.setImageResource(imageId);
        imgTitleRightBtn.setImageResource(imageId2);
        relLeft.setEnabled(true);
        // The right button starts disabled; initActionBar enables it afterwards in both of its
        // branches.
        relRight.setEnabled(false);
    }

    public void actionbarImplement(String text, int imageId, String text2, int imageId2, String rightTxtAction) {
        if (getActivity() == null)
            return;


        // Variant that shows and wires the select-all toggle; it uses local title views and clears
        // the right image.
        ActionBar ab = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) ab.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) ab.findViewById(R.id.relRight);
        TextView txtTitle = (TextView) ab.findViewById(R.id.txtTitle);
        TextView txtLeftAction = (TextView) ab.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) ab.findViewById(R.id.txtRytAction);


        ImageView imgCentre = (ImageView) ab.findViewById(R.id.imCentreAction);
        ImageView imgActionLeft = (ImageView) ab.findViewById(R.id.imLeftAction);
        ImageView imgTitleRightBtn = (ImageView) ab.findViewById(R.id.imRytAction);

        mToggleButton = (ToggleButton) ab.findViewById(R.id.toggle_btn_select_all);
        mToggleButton.setVisibility(View.VISIBLE);
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton toggleButton = (ToggleButton) view;
                boolean selectUnSelect = toggleButton.isChecked();

                // When HomeActivity holds student ids and StudentIdsList is non-empty, the
                // all-absent refusal tells staff to contact the daycare; otherwise the plain
                // message is used. In every branch, select-all does nothing when every shown
                // student is absent.
                ArrayList<String> mStudentsIdWhoWereIN = ((HomeActivity) getActivity()).getmStudentIdsList();
                if (mStudentsIdWhoWereIN != null && mStudentsIdWhoWereIN.size() > 0) {
                    if (StudentIdsList != null && StudentIdsList.size() > 0) {

                        int absentStudentsList = showAlertDialogAllStudentAbsent();
                        if (absentStudentsList == mDisplayStudentsList.size()) {
                            if (getActivity() != null) {
                                AlertDialogCheckIN(getActivity().getString(R.string.all_students_are_marked_absent_contact_daycare));
                                return;
                            }
                        }


                    } else {
                        int absentStudentsList = showAlertDialogAllStudentAbsent();
                        if (absentStudentsList == mDisplayStudentsList.size()) {
                            if (getActivity() != null) {
                                AlertDialogCheckIN((getActivity().getString(R.string.all_students_are_marked_absent)));
                                return;
                            }
                        }
                    }
                } else {
                    int absentStudentsList = showAlertDialogAllStudentAbsent();
                    if (absentStudentsList == mDisplayStudentsList.size()) {
                        if (getActivity() != null) {
                            AlertDialogCheckIN((getActivity().getString(R.string.all_students_are_marked_absent)));
                            return;
                        }
                    }
                }


                // Applies the toggle state to each shown row; in check-in mode, absent students
                // stay unselected because selectUnSelectItem skips them.
                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                    Student student = mDisplayStudentsList.get(i);
                    selectUnSelectItem(student, i, selectUnSelect);
                }

                kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();

                setSelectAllLook();
            }
        });

        txtTitle.setText(text);
        txtLeftAction.setText(text2);
        txtRytAction.setText(rightTxtAction);
        imgCentre.setImageResource(imageId);
        imgActionLeft.setImageResource(imageId2);
        imgTitleRightBtn.setImageResource(0);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    private void AlertDialog(StuActivity activity, int position, Student student) {
        if (getActivity() != null) {
            // Asks whether an absent student should be made present; yes deletes the given Absent
            // record through deleteActivity, and no just closes the dialog.
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(getString(R.string.do_you_want_to_make_this_student_prsent));
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    deleteActivity(activity, "", position, dialog, student);
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    private void deleteActivity(StuActivity activityId, String activityType, final int position, DialogInterface activity, Student student) {
        // Needs an attached activity and a connection, then deletes straight from the Firestore
        // activity collection; the archive chain starting at addDeletedActivityIdInAnotherTable is
        // not used on this path.
        if (getActivity() == null) {
            AppLogger.Logger.error(TAG, "deleteActivity method: getActivity() is NULL.");
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            if (getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
                alert.show();
            }
            return;
        }
        deleteFromMainTable(activityId, activityType, position, activity, student);
    }


    private void deleteFromMainTable(StuActivity activityId, String activityType, final int position, DialogInterface activity, Student student) {
        CollectionReference databaseReference = FirebaseFirestore.getInstance().collection("activity");

        // Deletes activity/{activityId}. On success, the row at position loses its absent and
        // selected flags and the dialog closes, so position must still point at the same student
        // once the delete completes.
        databaseReference.document(activityId.getActivityId())
                .delete()
                .addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        if (task.isSuccessful()) {
                            if (getActivity() != null) {
                                student.setShowA(false);
                                student.setSelected(false);
                                mDisplayStudentsList.set(position, student);

                                kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                                activity.dismiss();


                            }
                        } else {
                            AppLogger.Logger.error(TAG, "deleteActivity Error:" + task.getException());
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
    }

    private void addDeletedActivityIdInAnotherTable(StuActivity student, String activityType, final int position, DialogInterface activity, Student studentPos) {
        // Start of an ordered delete chain: the record is archived under
        // activity_deleted/studentId/activityId, then the studActivityRef entry is removed, then
        // the studTeachActivityRef entry, then the Firestore document. Each step runs only after
        // the previous one succeeds.
        mLoadingUtils.show();
        final DatabaseReference databaseReference = FirebaseDatabase.getInstance().getReference("activity_deleted");
        databaseReference.child(student.getStudentId()).child(student.getActivityId())
                .setValue(student)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteFromStudActivityRef(student, activityType, position, activity, studentPos);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
    }


    private void deleteFromStudActivityRef(StuActivity studentId, String activityType, final int position, DialogInterface activity, Student student) {
        // First go in studentActivity reference and delete that key,
        DatabaseReference studActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        // Removes studActivityRef/studentId/activityId and, with no error, goes on to the teacher
        // index; an error hides the loader and ends the chain.
        studActivityRef
                .child(studentId.getStudentId())
                .child(studentId.getActivityId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError,
                                           @NonNull DatabaseReference databaseReference) {

                        if (databaseError == null) {
                            deleteFromStudTeachActivityRef(studentId, activityType, position, activity, student);
                        } else {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + databaseError.getDetails());
                        }
                    }
                });
    }


    private void deleteFromStudTeachActivityRef(StuActivity studentId, String activityType, final int position, DialogInterface activity, Student student) {
        DatabaseReference studActivityRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        // The teacher index key is studentId + "_" + mTeacherId, so the removal only finds entries
        // written by the same user.
        studActivityRef
                .child(studentId.getStudentId() + "_" + mTeacherId)
                .child(studentId.getActivityId())
                .removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(@Nullable DatabaseError databaseError,
                                           @NonNull DatabaseReference databaseReference) {

                        if (databaseError == null) {
                            deleteFromMainTable(studentId, activityType, position, activity, student);
                        } else {
                            mLoadingUtils.hide();
                            AppLogger.Logger.error(TAG, "deleteFromStudActivityRef Error:" + databaseError.getDetails());
                        }
                    }
                });
    }

    private void timePickerFrom(int mHour, int mMinute, String type) {
        // Twelve-hour picker seeded with the given time. On Save, the OnTimeSetListener passes the
        // type to updateHoursMinutes, which starts the save; Cancel only restores the buttons.
        TimePickerDialog timePickerDialog = new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                updateHoursMinutes(hourOfDay, minute, type);
                ll_butttons.setVisibility(View.VISIBLE);
            }
        }, mHour, mMinute, false);
        // Passing the dialog itself as the positive listener keeps its own click handling, so the
        // time-set callback still fires when the label is changed to Save.
        timePickerDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Save", timePickerDialog);
        timePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                timePickerDialog.dismiss();
                ll_butttons.setVisibility(View.VISIBLE);
            }
        });
        // Not cancellable, so Save or Cancel is the only way out, and both restore the hidden
        // buttons.
        timePickerDialog.setCancelable(false);
        timePickerDialog.show();

        // getButton returns the buttons only after show has built the dialog, so the styling has
        // to come after show.
        Button buttonsave = timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(10, 0, 0, 0);
        buttonsave.setLayoutParams(params);

        timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setBackgroundResource(R.drawable.pending_invoice);
        timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(Color.WHITE);
        timePickerDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setPadding(10, 0, 10, 0);

        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundResource(R.drawable.pending_invoice);
        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);
        timePickerDialog.getButton(DialogInterface.BUTTON_POSITIVE).setPadding(10, 0, 10, 0);
    }

    private void updateHoursMinutes(int hourOfDay, int minutens, String type) {

        // Formats the picked local time in 24-hour form (9 and 5 give "09:05") and converts it to
        // 12-hour text for check_time.
        String aTime = String.format("%02d:%02d", hourOfDay, minutens); // values in 24 hours format
        check_time = Utils.converttimeToAmPm(aTime);
        // Only hour and minute are set, so seconds come from the current time; the moment is
        // formatted with the same UTC pattern as new records and split into selectedTime and
        // selectedDate.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
        c.set(Calendar.MINUTE, minutens);
        c.getTimeInMillis();
        String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", c.getTimeInMillis());
        selectedTime = now.split(" ")[1];
        selectedDate = now.split(" ")[0];

        mHour = hourOfDay;
        mMinute = minutens;

        // The buttons first call this with an empty type so the fields hold the current time even
        // if the picker is never saved; only "Check-In" or "Check-Out" starts a save.
        if (type.equals("Check-In")) {
            saveCheckInTimeNew();
        } else if (type.equals("Check-Out")) {
            saveCheckOutTimeNew();
        }

    }


    private void saveCheckInTimeNew() {
        // Creates a new check-in record per selected student. A single StuActivity is reused and
        // updated per student before each write, both Realtime Database indexes get true, and a
        // notification is sent. The success dialog opens right after the loop, without waiting for
        // the writes.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
            alert.show();
            return;
        }
        CollectionReference databaseReference;
        // Status 0 makes this an open check-in, with startTime taken from the picked time.
        StuActivity stuActivity = makeActivityModel("CheckInOut", "", 0);
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.share_with_validation_message));
            alert.show();
            return;
        }

        mLoadingUtils.show();

        databaseReference = FirebaseFirestore.getInstance().collection("activity");
            for (String key : mSelectedStudentsMap.keySet()) {
                Student student = mSelectedStudentsMap.get(key);
                // document() makes a new id on the client, so each student gets a separate record.
                DocumentReference cf = databaseReference.document();

                // Without a room, the first key of each student's room map sets roomId and the
                // filters. A student with an empty map throws inside the try, and the record keeps
                // whatever room fields it had before.
                if (mRoomId.equals("0") || mRoomId.equals("")) {
                    long currentUtcMilis = Utils.getUTCMillis();
                    String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentUtcMilis);
                    String todayDate = now.split(" ")[0];
                    try {
                        String roomId = (String) student.getRoomIdMap().keySet().toArray()[0];
                        String whereFilter = roomId + "_" + "CheckInOut" + "_" + todayDate;
                        String whereFilterTeacherId = roomId + "_" + "CheckInOut" + "_" + todayDate + "_" +mTeacherId;
                        stuActivity.setRoomId(roomId);
                        stuActivity.setWhereFilter(whereFilter);
                        stuActivity.setWhereFilterTeacherId(whereFilterTeacherId);
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }

                // whereFilterStudId is whereFilter + "_" + student id, for example r1_CheckInOut_
                // plus the date and "_s7".
                stuActivity.setStudentId(key);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
                stuActivity.setWhereStudentIdTeacherId(key + "_" +mTeacherId);
                String key1 = cf.getId();
                if (key1 == null && getActivity() != null) {
                    Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                    alert.show();
                    return;
                }
                // The same new id is written to both indexes and used as the record's activityId,
                // which the delete chain later relies on to find all three.
                mStudActivityRef.child(key).child(key1).setValue(true);
                mStudTeachRef.child(key + "_" +mTeacherId).child(key1).setValue(true);
                stuActivity.setActivityId(key1);
                // A check-in made here is marked "normal"; the signature path in upload writes
                // through addChckInActivity with a URL instead.
                stuActivity.setCheckInType("normal");
                addChckInActivity(cf, stuActivity, null);

                // Notification text is the decrypted first and last name plus " checked in."; the
                // type CheckInOut becomes the notification title.
                callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) + " " +
                        mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " checked in.", key, key1, "CheckInOut");


            }
            successDialogCheckIn();

    }

    private void showSuccessDialogCheckIn() {
        // Hides the loader, clears the list and selection, then shows the posted alert.
        mLoadingUtils.hide();
        cleanUpReloadRv();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }


    private void saveNapStartTimeNew() {
        // Firestore variant: writes one open Nap record per selected student, then clears the
        // selection and reloads naps. The loader is hidden right after the loop, before the writes
        // complete.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // Status 0 makes the nap open, with start time and date taken from the picker.
        final StuActivity sttuActivity = makeActivityModel("Nap", "", 0);
        Share share = sttuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();

        CollectionReference dbRef = FirebaseFirestore.getInstance().collection("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            DocumentReference cf = dbRef.document();
            sttuActivity.setStudentId(key);
            sttuActivity.setWhereFilterStudId(sttuActivity.getWhereFilter() + "_" + key);
            sttuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            String key1 = cf.getId();

            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }

            // The record's activityId is the document id, so nap-stop saves can update the same
            // document later.
            sttuActivity.setActivityId(key1);

            cf.set(sttuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) + " " +
                    mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " Nap Started.", key, key1, "Nap");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        // Reloads so the list reflects the new naps; in check-out mode this also refills
        // mActivityLogMap.
        getSleepingStudentsNew();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveNapStartTime() {
        // Realtime Database variant of the nap start, which also writes the two index nodes.
        if (internetNotAvailable())
            return;

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity sttuActivity = makeActivityModel("Nap", "", 0);
        Share share = sttuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            sttuActivity.setStudentId(key);
            sttuActivity.setWhereFilterStudId(sttuActivity.getWhereFilter() + "_" + key);
            sttuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            // push creates a unique key on the client without waiting for the network, and the
            // same key names the record and both index entries.
            DatabaseReference pushKeyRef = dbRef.push();
            String key1 = pushKeyRef.getKey();

            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            mStudActivityRef.child(key).child(key1).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(key1).setValue(true);

            sttuActivity.setActivityId(key1);

            // Both listeners are attached, but success does nothing here, unlike the Firestore
            // variant.
            pushKeyRef.setValue(sttuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) + " " +
                    mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " Nap Started.", key, key1, "Nap");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        getSleepingStudentsNew();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.nap_start_save_message)).show();
        }
        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void saveNapStopTimeNew() {
        // Closes each selected student's open nap found in mActivityLogMap by setting
        // currentStatus 1 and the picked end time and date; students with no entry or an already
        // closed record are skipped.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }

        mLoadingUtils.show();

        CollectionReference docRef = FirebaseFirestore.getInstance().collection("activity");
        FirebaseDatabase.getInstance().getReference("activity");

        for (String studentId : mSelectedStudentsMap.keySet()) {
            if (!mActivityLogMap.containsKey(studentId)) {
                continue;
            }

            StuActivity stuActivity = mActivityLogMap.get(studentId);


            if (stuActivity.getCurrentStatus() == 0) {
                final DocumentReference sfDocRef = docRef.document(stuActivity.getActivityId());

                // updatedDateInMillis comes from System.currentTimeMillis, while endtime and
                // date_updated come from the picker, so the two can differ.
                long currentDateMilis = System.currentTimeMillis();
                sfDocRef.update(
                        "currentStatus", 1,
                        "updatedDateInMillis", currentDateMilis,
                        "endtime", selectedTime,
                        "date_updated", selectedDate)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                getDayCareInfo();
                                AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
                // The notification is sent once per closed nap, with the record's activity id.
                callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                        mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap Started.", studentId, stuActivity.getActivityId(), "Nap");

                docRef.document(studentId);

            }

        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }

    private void saveNapStopTime() {
        // Realtime Database variant of the nap stop. It stamps the end from the current time
        // rather than the picker and copies the closed record into activity_updated.
        if (internetNotAvailable())
            return;

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        mLoadingUtils.show();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String studentId : mSelectedStudentsMap.keySet()) {
            // First check if this student has an existing 'ongoing' nap activity record.
            if (!mActivityLogMap.containsKey(studentId)) {
                continue;
            }

            StuActivity stuActivity = mActivityLogMap.get(studentId);
            if (stuActivity.getCurrentStatus() == 0) {
                // Perform updates to this activity record.
                DatabaseReference actRef = dbRef.child(stuActivity.getActivityId());
                // Each field is written separately, so the record can be seen half-updated while
                // the writes are in flight.
                actRef.child("currentStatus").setValue(1);
                long currDateMilis = System.currentTimeMillis();
                actRef.child("updatedDateInMillis").setValue(currDateMilis);
                actRef.child("endtime").setValue(Utils.getStringCurrentUTCTime("HH:mm:ss", currDateMilis));
                // date_updated uses the "MMMM dd, yyyy" pattern here, unlike the MM/dd/yyyy text
                // stored by the Firestore paths.
                actRef.child("date_updated").setValue(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", currDateMilis));

                callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                        mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " Nap End.", studentId, stuActivity.getActivityId(), "Nap");
                // The in-memory record is brought in line with the written fields before being
                // copied to activity_updated.
                stuActivity.setCurrentStatus(1);

                stuActivity.setUpdatedDateInMillis(currDateMilis);
                stuActivity.setEndTime(Utils.getStringCurrentUTCTime("HH:mm:ss", currDateMilis));
                stuActivity.setDateUpdated(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", currDateMilis));

                mActivityUpdatedRef.child(studentId).child(stuActivity.getActivityId()).setValue(stuActivity);
            }
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        // Reloads naps, which clears mActivityLogMap, so a closed nap cannot be stopped twice from
        // stale state.
        getSleepingStudentsNew();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.nap_stop_save_message)).show();
        }
    }

    private void saveNotes() {
        // Realtime Database notes save. makeActivityModel gets an empty note, so the stored
        // message and the notification text are both empty.
        if (internetNotAvailable())
            return;

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity stuActivity = makeActivityModel("Notes", "", "");
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(key);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
            stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            DatabaseReference pushKeyRef = dbRef.push();
            String key1 = pushKeyRef.getKey();
            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            mStudActivityRef.child(key).child(key1).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(key1).setValue(true);
            stuActivity.setActivityId(key1);
            pushKeyRef.setValue(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(stuActivity.getMessage(), key, key1, "Notes");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        // Reloads the list through the notes loader, which also clears the selection.
        getStudentsNotes();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.notes_saved)).show();
        }
    }

    private void saveNotesNew() {
        // Firestore notes save; it flags the daycare after each successful write and shows the
        // posted alert after the loop.
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity stuActivity = makeActivityModel("Notes", "", "");
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        CollectionReference docRef = FirebaseFirestore.getInstance().collection("activity");
        FirebaseDatabase.getInstance().getReference("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(key);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
            stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            DocumentReference cf = docRef.document();
            String key1 = cf.getId();
            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            stuActivity.setActivityId(key1);
            cf.set(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            getDayCareInfo();
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(stuActivity.getMessage(), key, key1, "Notes");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        getStudentsNotes();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }

    private void savePeePotty() {
        if (internetNotAvailable())
            return;

        // The pee/potty choice must be something other than the prompt; an empty choice passes
        // this check and the record is then saved without a type.
        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        // One model carries the chosen type for every selected student; only the student fields
        // and id change per iteration.
        StuActivity stuActivity = makeActivityModel("PeePotty", "", mSelectedItemPeePotty);
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(key);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
            stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            DatabaseReference pushKeyRef = dbRef.push();
            String key1 = pushKeyRef.getKey();
            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            mStudActivityRef.child(key).child(key1).setValue(true);
            mStudTeachRef.child(key + "_" + mTeacherId).child(key1).setValue(true);
            stuActivity.setActivityId(key1);
            pushKeyRef.setValue(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) + " " +
                    mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType(), key, key1, "PeePotty");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        // Reloads through the pee/potty loader, which clears the selection and shows the room
        // minus absences.
        getPeePottyStudents();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.activity_posted)).show();
        }
        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    private void savePeePottyNew() {
        // Firestore variant of the pee/potty save, with the same checks; the success listener does
        // nothing.
        if (internetNotAvailable())
            return;

        if (mSelectedItemPeePotty.equalsIgnoreCase(getString(R.string.select_pee_potty)) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.select_pee_potty_validation_message)).show();
            return;
        }
        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity stuActivity = makeActivityModel("PeePotty", "", mSelectedItemPeePotty);
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        mLoadingUtils.show();
        CollectionReference docRef = FirebaseFirestore.getInstance().collection("activity");
        for (String key : mSelectedStudentsMap.keySet()) {
            DocumentReference cf = docRef.document();
            stuActivity.setStudentId(key);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key);
            stuActivity.setWhereStudentIdTeacherId(key + "_" + mTeacherId);
            String key1 = cf.getId();
            if (key1 == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            stuActivity.setActivityId(key1);
            cf.set(stuActivity)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {

                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key).getFirst_name()) + " " +
                    mAesCbc.decrypt(mSelectedStudentsMap.get(key).getLast_name()) + " : " + stuActivity.getPeePottyType(), key, key1, "PeePotty");
        }
        mLoadingUtils.hide();
        cleanUpReloadRv();
        getPeePottyStudents();
        if (getActivity() != null) {
            new Alert(getActivity(), getString(R.string.activity_posted)).show();
        }
        AppLogger.Logger.error("StuActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }


    private void saveAbsentTimeNew(String absentNote) {
        // Runs when something is selected, or when no activity is attached; with an empty
        // selection and an attached activity, it falls through to the alert at the end.
        if (!mSelectedStudentsMap.isEmpty() || getActivity() == null) {
            String key = "";
            // Status 0 with type Absent; the room fields are filled per student below when mRoomId
            // is not a real room.
            StuActivity stuActivity = makeActivityModel("Absent", "", 0);
            // Show progress
            mLoadingUtils.show();
            CollectionReference docRef = FirebaseFirestore.getInstance().collection("activity");
            for (String studentId : mSelectedStudentsMap.keySet()) {
                Student student = mSelectedStudentsMap.get(studentId);
                DocumentReference cf = docRef.document();
                stuActivity.setStudentId(studentId);
                stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + studentId);
                stuActivity.setWhereStudentIdTeacherId(studentId + "_" + mTeacherId);
                // A new Firestore id per student; if none is produced, the loop stops with an
                // alert, and the method returns without the empty-selection alert.
                key = cf.getId();
                if (key == null && getActivity() != null) {
                    Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                    alert.show();
                    break;
                }
                // Both Realtime Database indexes get the new id before the record is written.
                mStudActivityRef.child(studentId).child(key).setValue(true);
                mStudTeachRef.child(studentId + "_" + mTeacherId).child(key).setValue(true);

                // The message holds the picked status, alone or joined to the note: "Sick" and
                // "fever" give "Sick-fever", and a blank note gives just "Sick".
                stuActivity.setMessage((absentNote.isEmpty() || StringUtils.isBlank(absentNote)) ? SelectedStatusType : SelectedStatusType + "-" + absentNote);
                // Without a room, each student's first room sets roomId and the Absent filters; an
                // empty room map throws inside the try, and the fields from the previous student
                // stay.
                if (mRoomId.equals("0") || mRoomId.equals("")) {
                    long currentUtcMilis = Utils.getUTCMillis();
                    String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentUtcMilis);
                    String todayDate = now.split(" ")[0];
                    try {
                        String roomId = (String) student.getRoomIdMap().keySet().toArray()[0];
                        String whereFilter = roomId + "_" + "Absent" + "_" + todayDate;
                        String whereFilterTeacherId = roomId + "_" + "Absent" + "_" + todayDate + "_" +mTeacherId;
                        stuActivity.setRoomId(roomId);
                        stuActivity.setWhereFilter(whereFilter);
                        stuActivity.setWhereFilterTeacherId(whereFilterTeacherId);
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                }
                // key1 is a final copy of the id so the notification call uses this student's id.
                stuActivity.setActivityId(key);
                final String key1 = key;
                cf.set(stuActivity)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // On each success, the matching row is flagged absent, the daycare
                                // flag is raised, and a success dialog opens, so several students
                                // produce several dialogs.
                                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                                    Student stud = mDisplayStudentsList.get(i);
                                    if (stud.getStudentId().equalsIgnoreCase(studentId)) {
                                        stud.setShowA(true);
                                        mDisplayStudentsList.set(i, stud);
                                    }
                                }
                                getDayCareInfo();
                                successDialogAbsent();

                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                            alertDialogPermissionDeniedFragment.showAlert();

                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
                // Absence notifications use the CheckInOut type as their title, like check-in and
                // check-out.
                callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                        mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " is Absent.", studentId, key1, "CheckInOut");


            }
            return;
        }
        // Reached only with an empty selection while an activity is attached.
        Alert alert = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        alert.show();
    }

    private void saveAbsentTime() {
        // Realtime Database absence save, without a note or status text; the message stays empty.
        if (internetNotAvailable())
            return;

        if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
            return;
        }
        StuActivity stuActivity = makeActivityModel("Absent", "", 0);
        Share share = stuActivity.getShare();
        // Check at least one share selected
        if (!share.withParents && !share.withStaffAdmin && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
            return;
        }

        // Show progress
        mLoadingUtils.show();
        final DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference("activity");
        // key keeps the last pushed id after the loop; each notification uses the id pushed for
        // its own student.
        String key = "";

        // Each student gets its own push key, record and index entries, while the shared model is
        // updated in place.
        for (String key2 : mSelectedStudentsMap.keySet()) {
            stuActivity.setStudentId(key2);
            stuActivity.setWhereFilterStudId(stuActivity.getWhereFilter() + "_" + key2);
            stuActivity.setWhereStudentIdTeacherId(key2 + "_" + mTeacherId);
            DatabaseReference actRef = dbRef.push();
            key = actRef.getKey();
            if (key == null && getActivity() != null) {
                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                return;
            }
            mStudActivityRef.child(key2).child(key).setValue(true);
            mStudTeachRef.child(key2 + "_" + mTeacherId).child(key).setValue(true);

            stuActivity.setActivityId(key);
            actRef.setValue(stuActivity).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                        alertDialogPermissionDeniedFragment.showAlert();

                    } else {
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                    }
                }
            });
            callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(key2).getFirst_name()) + " " +
                    mAesCbc.decrypt(mSelectedStudentsMap.get(key2).getLast_name()) + " is Absent.", key2, key, "CheckInOut");
        }


        // Hides the loader and shows the posted alert without clearing the selection or reloading
        // the list.
        mLoadingUtils.hide();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }


        AppLogger.Logger.error("CheckInOutActivity!!", "mSelectedStudentsMap: " + mSelectedStudentsMap.size());
    }

    /**
     * Looks up the absent record loaded by getStudentsAbsentNew. activitiesListNew holds the
     * records of the latest load, and the first match for the student is used.
     */
    private void getSelectedActivityAbsentStudents(@NonNull Student studentId, int pos) {
        StuActivity stuActivity;
        // Uses the first record whose student id matches, so the dialog offers to delete that one
        // record.
        for (int i = 0; i < activitiesListNew.size(); i++) {
            stuActivity = activitiesListNew.get(i);
            // The dialog opens only while an activity is attached; otherwise the scan continues
            // and nothing happens.
            if (stuActivity.getStudentId().equals(studentId.getStudentId())) {
                if (getActivity() != null) {
                    AlertDialog(stuActivity, pos, studentId);
                    return;
                }
            }

        }

    }

    /**
     * Replaced by getstudentsChekInOut_Outside with a fresh list; the loaders use locals of the
     * same name instead.
     */
    private ArrayList<StuActivity> activitiesList;

    private void getStudentsWentOut() {
        // Delegates to the shared loader, so this list also shows the room minus today's absences.
        getStudentsAbsentAllActivities();
    }

    private void selectUnSelectItem(Student student, int position, boolean checked) {
        // Applies a select-all state to one row. For the check-in/out type in mode 0 or 10, absent
        // students are always left unselected, and the map then follows the row's final flag, so
        // turning select-all on removes an absent student from the map.
        if (checked) {
            if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                if ((mActivityAction == 10
                        ||
                        mActivityAction == 0) && student.isShowA()) {
                    student.setSelected(false);
                } else {
                    student.setSelected(true);
                }
            } else {
                student.setSelected(true);
            }
        } else {
            student.setSelected(false);
        }

        // The row is set back at the same index; the caller refreshes the adapter once after the
        // whole loop.
        mDisplayStudentsList.set(position, student);
        if (student.isSelected() == true) {
            if (!mSelectedStudentsMap.containsKey(student.getStudentId())) {
                mSelectedStudentsMap.put(student.getStudentId(), student);
            }
        } else {
            mSelectedStudentsMap.remove(student.getStudentId());
        }

    }

    private void setAdapter() {
        // The adapter gets the mode and type values at creation; as Java ints they are copies, so
        // later changes to mActivityAction do not reach this adapter instance.
        kioskSelectedChildrenForActivitiesAdapter = new KioskSelectedChildrenForActivitiesAdapter(getActivity(), mDisplayStudentsList, mActivityAction, mActivityType);

        rvCategoryList.setAdapter(kioskSelectedChildrenForActivitiesAdapter);

        kioskSelectedChildrenForActivitiesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student responseModel, int position) {
                Student mStudent = responseModel;
                // In check-in mode, tapping an absent student offers to make them present and does
                // not change the selection.
                if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
                    if (mActivityAction == 0) {
                        if (mStudent.isShowA()) {
                            getSelectedActivityAbsentStudents(mStudent, position);
                            return;
                        }
                    }
                }
                // Flips the row's flag, while the map update below follows map membership, so each
                // tap adds or removes the student once.
                mStudent.setSelected(!mStudent.isSelected());


                mDisplayStudentsList.set(position, mStudent);
                // The student is passed as a payload so only the tapped row is rebound.
                kioskSelectedChildrenForActivitiesAdapter.notifyItemChanged(position, mStudent);

                if (mSelectedStudentsMap.containsKey(mStudent.getStudentId())) {
                    // Meaning student was already selected. User de-selected this student.
                    // So remove this from 'mSelectedStudentsMap'
                    mSelectedStudentsMap.remove(mStudent.getStudentId());
                } else {
                    mSelectedStudentsMap.put(mStudent.getStudentId(), mStudent);
                }

                resetSelectAll();
            }
        });
    }

    public void getStudents(final String roomId, String absent_Tag) {
        // Loads Active students of one room, matched by room_number.roomId equal to true, or of
        // the session's daycare when there is no room. It sorts them, stores them as roster and
        // saved copy, then loads today's check-ins. An empty result leaves the previous roster and
        // display as they were.
        mLoadingUtils.show();
        Query databaseReference = FirebaseFirestore.getInstance().collection("student");

        if (!roomId.equals("0") && !roomId.equals("")) {
            databaseReference = databaseReference.whereEqualTo("room_number." + roomId, true);
        } else {
            databaseReference = databaseReference.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        }
        databaseReference = databaseReference.whereEqualTo("student_status", "Active");
        if (databaseReference == null) {
            return;
        }
        databaseReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        Utils.showAlert(getActivity(), "No Data found");
                        return;
                    }
                    Student student = null;
                    ArrayList<Student> mStudentList = new ArrayList<Student>();
                    mStudentList.clear();
                    for (QueryDocumentSnapshot document : task.getResult()) {
                        student = new Student(document.getData());
                        // The room map comes from the document's room_number field; the no-room
                        // check-in and absence saves read it.
                        student.setRoomIdMap((HashMap) document.get("room_number"));

                        // The query already filters on Active, and this check also drops documents
                        // whose status field is missing.
                        if (student.getStudent_status() != null && student.getStudent_status().equals("Active")) {
                            student.setStudentId(document.getId());
                            mStudentList.add(student);
                        }

                    }
                    // This first sort compares the stored first names as they are;
                    // mAllStudentsListSaved keeps that order, while the working list is sorted
                    // again by decrypted name below.
                    Collections.sort(mStudentList, new Comparator<Student>() {
                        public int compare(Student o1, Student o2) {
                            String s1 = o1.getFirst_name();
                            String s2 = o2.getFirst_name();
                            return s1.compareToIgnoreCase(s2);
                        }
                    });


                    if (mStudentList.size() > 0) {

                        // Add all retrieved students to adapter's data source.
                        mAllStudentsAdapterList.clear();
                        mAllStudentsListSaved.clear();
                        mAllStudentsAdapterList.addAll(mStudentList);
                        mAllStudentsListSaved.addAll(mStudentList);

                        // Sort the list
                        sortListAlphabetically(mAllStudentsAdapterList);

                        // Passes "" for the no-room case, or else mRoomId;
                        // getStudentsCheckInOutNew stores that value back into mRoomId.
                        getStudentsCheckInOutNew(roomId.equals("0") || roomId.equals("") ? "" : mRoomId, absent_Tag);

                    } else {
                        mLoadingUtils.hide();
                        AppLogger.Logger.debug("Fire", "dataSnapshot does NOT EXIST!!");
                    }
                    // The loader is hidden as soon as the check-in query has been started, not
                    // when it finishes.
                    mLoadingUtils.hide();
                    AppLogger.Logger.debug("Fire!!", "Student list counr:" + mStudentList.size());
                } else {
                    mLoadingUtils.hide();
                    AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                    AppLogger.Logger.debug("Fire", "Error: " + task.getException());
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }

            }
        });
    }

    private void sortListAlphabetically(ArrayList<Student> students) {
        Collections.sort(students, new Comparator<Student>() {
            public int compare(Student user, Student user1) {

                // Compares decrypted first names with each word capitalised fully, so case does
                // not affect order: "anna" and "ANNA" both become "Anna". Decryption runs on every
                // comparison.
                return WordUtils.capitalizeFully(getFirstNameDecrypt(user.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(user1.getFirst_name())));
            }
        });
    }

    private String getFirstNameDecrypt(String mFirstName) {
        // Created here if needed, because sorting can run from setStudents before onViewCreated
        // has built the decryptor.
        if (mAesCbc == null)
            mAesCbc = new AesCbc();
        return mAesCbc.decrypt(mFirstName);


    }

    // Display students according to selected status
    private void displayCheckInOutStudents(@NonNull ArrayList<StuActivity> activities, String absent_Tag) {


        // With no records, check-in mode shows the whole roster and check-out shows nothing.
        // Otherwise, students with an open record are removed from the roster in check-in mode; in
        // check-out mode they become the display. Check-in mode then starts the absence load to
        // flag rows.
        if (activities != null && activities.size() == 0) {
            for (Student student : mAllStudentsAdapterList) {
                if (mActivityAction == 0) {
                    mDisplayStudentsList.add(student);

                }
            }

        } else {
            // Cleared on every pass so the check-out list reflects only the records of this load.
            mDisplayCheckOutStudentsList.clear();
            for (StuActivity stuActivity : activities) {
                for (Student student : mAllStudentsAdapterList) {
                    if (student.getStudentId().equals(stuActivity.getStudentId())) {
                        if (stuActivity.getCurrentStatus() == 0) {
                            // Check-in collects open students for removal; check-out with
                            // StudentIdsList ids adds each student once, while without ids it adds
                            // them directly, once per open record.
                            if (mActivityAction == 0) {
                                mRemoveDisplayStudentsList.add(student);
                            } else if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                if (mActivityAction == 1) {
                                    if (mDisplayCheckOutStudentsList != null && !mDisplayCheckOutStudentsList.contains(student))
                                        mDisplayCheckOutStudentsList.add(student);
                                }
                            } else {
                                mDisplayStudentsList.add(student);
                            }

                        }


                    }


                }
            }
            // The roster itself loses the checked-in students; mode switches restore it from
            // mAllStudentsListSaved before the next load.
            mAllStudentsAdapterList.removeAll(mRemoveDisplayStudentsList);


            // In check-in mode, the display becomes the filtered roster, so only students without
            // an open check-in can be picked.
            if (mActivityAction == 0) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(mAllStudentsAdapterList);
            }

            // In check-out mode with a non-empty StudentIdsList, the display is replaced by
            // mDisplayCheckOutStudentsList, which is rebuilt on each load.
            if (StudentIdsList != null && StudentIdsList.size() > 0) {
                if (mActivityAction == 1) {

                    mDisplayStudentsList.clear();
                    mDisplayStudentsList.addAll(mDisplayCheckOutStudentsList);
                }
            }
        }

        // Made visible here because the failed-query path of getStudentsCheckInOutNew can hide the
        // list in check-out mode.
        rvCategoryList.setVisibility(View.VISIBLE);

        // Sort collection
        sortListAlphabetically(mDisplayStudentsList);

        kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
        resetSelectAll();

        // Only check-in mode needs the absence flags, since an absent student can only be blocked
        // from checking in.
        if (mActivityAction == 0) {
            getStudentsAbsentNew();

        }

    }


    private void getStudentsAbsentNew() {
        // Flags shown students with an Absent record in today's window; without a real room, it
        // reads every Absent record in that window.
        ArrayList<StuActivity> activitiesList = new ArrayList<>();
        String todayUTCDate = getUTCTodayDate();
        long startOfDay = 0;
        long endOfDay = 0;
        try {
            startOfDay = Utils.convertStrDateToMillis(todayUTCDate, "MM/dd/yyyy HH:mm:ss");
            endOfDay = startOfDay + (24 * 60 * 60 * 1000) - 60000; // after deducting last minute.
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Query collectionReference = FirebaseFirestore.getInstance().collection("activity");
        if (!mRoomId.equals("0") && !mRoomId.equals("")) {
            collectionReference = collectionReference.whereEqualTo("roomId", mRoomId);
        }

        collectionReference = collectionReference.whereEqualTo("activityType", "Absent")
                .whereGreaterThanOrEqualTo("addedDateInMillis", startOfDay)
                .whereLessThanOrEqualTo("addedDateInMillis", endOfDay);
        if (collectionReference == null) {
            return;
        }
        collectionReference.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    StuActivity stuActivity = null;
                    AppLogger.Logger.debug("Fire", "dataSnapshot children count:" + task.getResult());
                    // Cleared before the refill so the make-present dialog never finds a record
                    // from a previous load.
                    activitiesListNew.clear();

                    for (DocumentSnapshot ds : task.getResult().getDocuments()) {
                        stuActivity = new StuActivity(ds.getData());
                        // activitiesListNew feeds the make-present dialog and is refilled by
                        // this load.
                        activitiesListNew.add(stuActivity);
                        // Every shown row for the student gets the flag, and the list is re-sorted
                        // and redrawn once after all records.
                        for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                            Student stud = mDisplayStudentsList.get(i);
                            if (stuActivity.getStudentId().equals(stud.getStudentId())) {
                                stud.setShowA(true);
                                mDisplayStudentsList.set(i, stud);
                            }
                        }
                    }
                    // Sort collection
                    sortListAlphabetically(mDisplayStudentsList);
                    kioskSelectedChildrenForActivitiesAdapter.notifyDataSetChanged();
                }

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.value()) { // "PERMISSION_DENIED"
                    alertDialogPermissionDeniedFragment.showAlert();

                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    public String getCodeType() {
        // Only makeQueryCheckout reads this value; it is set through setCodeType.
        return codeType;
    }

    private void successDialogAbsent() {

        if (getActivity() == null)
            return;
        // Not cancellable, so the dialog can only be closed through OK, which returns to check-in
        // mode, restores the roster and reloads with the absent tag.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.activity_posted))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAllStudentsAdapterList.clear();
                        mAllStudentsAdapterList.addAll(mAllStudentsListSaved);
                        mActivityAction = 0;
                        // StudentIdsList is refreshed from HomeActivity before each reload because
                        // the check-out display depends on it.
                        StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
                        if (!mRoomId.equals("0") && !mRoomId.equals("")) {
                            getStudents(mRoomId, "absent");
                        } else {
                            getStudents("0", "absent");
                        }

                        llButtonsCheckIn.setVisibility(View.VISIBLE);
                        btnCheckout.setVisibility(View.GONE);


                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    // Unbind fragment view
    @Override
    public void onDestroyView() {
        // Releases the ButterKnife bindings made in onCreateView so the view can be collected
        // after it is destroyed.
        super.onDestroyView();
        unbinder.unbind();
    }

    public void setCodeType(String codeType) {
        // Must be set before a checkout goes through makeQueryCheckout; the empty default writes
        // nothing there.
        this.codeType = codeType;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds again after onCreateView; the returned Unbinder is not kept, so only the first
        // binding is released in onDestroyView.
        ButterKnife.bind(this, view);

        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();
        // The database references and the session must be ready before any save runs, which is why
        // they are set up before the loads.
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Assumes a logged-in user, and its id is stamped on every record as teacherId.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        bundle = this.getArguments();
        // Only with arguments does the screen load data: it reads the room, starts the
        // active-student count, enters check-in mode, and loads students and rooms.
        if (bundle != null) {
            mRoomId = this.bundle.getString("bundle_key_room_id");
            if ((Room) this.bundle.getSerializable("bundle_key_room") != null) {
                mRoom = (Room) this.bundle.getSerializable("bundle_key_room");
            }
            getActiveStudentsCountForAdmin();
            mActivityType = Constants.ACTIVITY_TYPE_CHECK_IN_OUT;
            mActivityAction = 0;

            StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
            // The student query answers asynchronously, so initRecyclerView below still creates
            // the adapter before the results arrive.
            getStudents(mRoomId, "absent");
            llButtonsCheckIn.setVisibility(View.VISIBLE);
            btnCheckout.setVisibility(View.GONE);

            rvCategoryList = (RecyclerView) view.findViewById(R.id.rv_students_list);
            getRooms();
            initRecyclerView();


        }

        // Loads the daycare and builds the action bar whether or not arguments were passed.
        getDayCareInfoShowSignaturePad();
        segmentedButtonGroup = (SegmentedButtonGroup) view.findViewById(R.id.segmentedButtonGroup);
        segmentedButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
                                                            @Override
                                                            public void onClickedButton(int position) {

                                                                // Both segments restore the roster, set the mode and
                                                                // refresh StudentIdsList before reloading; check-in
                                                                // passes the absent tag and check-out an empty one.
                                                                if (position == 0) {
                                                                    mAllStudentsAdapterList.clear();
                                                                    mAllStudentsAdapterList.addAll(mAllStudentsListSaved);
                                                                    mActivityAction = 0;
                                                                    StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
                                                                    if (!mRoomId.equals("0") && !mRoomId.equals("")) {
                                                                        getStudents(mRoomId, "absent");
                                                                    } else {
                                                                        getStudents("0", "absent");
                                                                    }
                                                                    llButtonsCheckIn.setVisibility(View.VISIBLE);
                                                                    btnCheckout.setVisibility(View.GONE);
                                                                }
                                                                if (position == 1) {
                                                                    mAllStudentsAdapterList.clear();
                                                                    mAllStudentsAdapterList.addAll(mAllStudentsListSaved);
                                                                    mActivityAction = 1;
                                                                    StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
                                                                    if (!mRoomId.equals("0") && !mRoomId.equals("")) {
                                                                        getStudents(mRoomId, "");
                                                                    } else {
                                                                        getStudents("0", "");
                                                                    }
                                                                    llButtonsCheckIn.setVisibility(View.GONE);
                                                                    btnCheckout.setVisibility(View.VISIBLE);
                                                                }

                                                            }
                                                        }
        );
        // Starts on the check-in segment with no animation duration.
        segmentedButtonGroup.setPosition(0, 0);
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                    return;
                }
                // Seeds the picker with the current time; the call with an empty type only fills
                // selectedTime and selectedDate.
                calendar = Calendar.getInstance();
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                updateHoursMinutes(mHour, mMinute, "");
                timePickerFrom(mHour, mMinute, "Check-In");
                // The button row is hidden until the picker saves or cancels.
                ll_butttons.setVisibility(View.INVISIBLE);
            }
        });

        btnCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selection is required before the picker opens; saveCheckOutTimeNew then skips
                // students without an open record in mActivityLogMap.
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                    return;
                }
                calendar = Calendar.getInstance();
                mHour = calendar.get(Calendar.HOUR_OF_DAY);
                mMinute = calendar.get(Calendar.MINUTE);
                updateHoursMinutes(mHour, mMinute, "");
                timePickerFrom(mHour, mMinute, "Check-Out");
                ll_butttons.setVisibility(View.INVISIBLE);
            }
        });
        btnAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                    return;
                }
                // The selection is checked here, so the absence dialog only opens with at least
                // one student picked.
                showAbsentAlert();
            }
        });
    }

    private void showAbsentAlert() {
        // custom dialog

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getLayoutInflater();
        // Dialog with three status tiles and a note field. Submit closes it and saves the note
        // with the current SelectedStatusType, and Cancel only closes.
        View dialogView = inflater.inflate(R.layout.absent_confirmation, null);
        builder.setView(dialogView);
        final AlertDialog alertDialog = builder.create();
        alertDialog.show();
        Button btnCancel = (Button) dialogView.findViewById(R.id.btn_cancel);
        EditText absentNote = (EditText) dialogView.findViewById(R.id.absentNote);
        GridView listView = (GridView) dialogView.findViewById(R.id.status_type);
        Button btn_ok = (Button) dialogView.findViewById(R.id.btn_submit);
        final ArrayList<String> categoriesListAdded = new ArrayList<>();

        categoriesListAdded.add("Absent");
        categoriesListAdded.add("Sick");
        categoriesListAdded.add("Vacation");
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the note text when submit is pressed, so edits made until then are
                // included.
                alertDialog.dismiss();

                saveAbsentTimeNew(absentNote.getText().toString());
            }
        });
        // Tiles are rebuilt on each opening, with the last saved status highlighted; mealposition
        // is set to its index.
        final ArrayList<MealModel> meal = new ArrayList<>();
        for (int i = 0; i < categoriesListAdded.size(); i++) {
            if (!(SelectedStatusType == null) && SelectedStatusType.equals(categoriesListAdded.get(i))) {
                mealposition = i;
                meal.add(new MealModel(categoriesListAdded.get(i), true));
            } else {
                meal.add(new MealModel(categoriesListAdded.get(i), false));
            }
        }
        mealAdapter = new MealAdapter(getActivity(), R.layout.selection_view, meal);
        listView.setAdapter(mealAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                            @Override
                                            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                                                // Tapping the tile already chosen does nothing.
                                                // Otherwise the new tile is highlighted, the
                                                // previous one is cleared when an index exists, and
                                                // the adapter gets the list again.
                                                if (mealposition != position) {

                                                    MealModel mealModel = meal.get(position);
                                                    mealModel.setSelected(true);
                                                    meal.set(position, mealModel);
                                                    SelectedStatusType = mealModel.getItemName();
                                                    if (mealposition > -1) {
                                                        MealModel mealModel1 = meal.get(mealposition);
                                                        mealModel1.setSelected(false);
                                                        meal.set(mealposition, mealModel1);
                                                    }
                                                    mealposition = position;
                                                    mealAdapter.updateRecords(meal);
                                                }
                                            }
                                        }
        );

    }

    //Show Dialog which tells to the user that Selected students are Success fully checked in
    private void successDialogCheckIn() {
        // Shown once after the check-in loop. OK restores the roster, stays in check-in mode and
        // reloads, so newly checked-in students drop off the list.
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.activity_posted))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAllStudentsAdapterList.clear();
                        mAllStudentsAdapterList.addAll(mAllStudentsListSaved);
                        mActivityAction = 0;
                        StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
                        if (!mRoomId.equals("0") && !mRoomId.equals("")) {
                            getStudents(mRoomId, "absent");
                        } else {
                            getStudents("0", "absent");
                        }
                        llButtonsCheckIn.setVisibility(View.VISIBLE);
                        btnCheckout.setVisibility(View.GONE);
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void saveCheckOutTimeNew() {
        // Closes each selected student's open check-in with status 1, the picked end time, today's
        // UTC date and checkOutType "normal", and notifies. The condition mirrors
        // saveAbsentTimeNew: it runs when something is selected or no activity is attached.
        if (!mSelectedStudentsMap.isEmpty() || getActivity() == null) {
            message = "";
            mLoadingUtils.show();
            CollectionReference databaseReference = FirebaseFirestore.getInstance().collection("activity");

            for (String studentId : mSelectedStudentsMap.keySet()) {

                // Students with no open record from the last check-out load are skipped without a
                // message.
                if (!mActivityLogMap.containsKey(studentId))
                    continue;
                StuActivity stuActivity = mActivityLogMap.get(studentId);
                if (stuActivity == null)
                    continue;
                if (stuActivity.getCurrentStatus() == 0) {
                    final DocumentReference sfDocRef = databaseReference.document(stuActivity.getActivityId());

                    long currentDateMilis = System.currentTimeMillis();

                    // The document id is the record's activity id and is used as the
                    // notification's activity id.
                    String key = sfDocRef.getId();
                    if (key == null && getActivity() != null) {
                        Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                        alert.show();
                        return;
                    }
                    String todayDate = "";

                    // date_updated is today's UTC date from a fresh reading, while endtime is the
                    // picked time.
                    String now = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", Utils.getUTCMillis());
                    todayDate = now.split(" ")[0];
                    Task<Void> checkout = null;
                    checkout = sfDocRef.update(
                            "currentStatus", 1,
                            "endMessage", "",
                            "updatedDateInMillis", currentDateMilis,
                            "endtime", selectedTime,
                            "date_updated", todayDate,
                            "checkOutType", "normal");

                    if (checkout == null)
                        return;
                    // The update is already running; this only attaches listeners that raise the
                    // daycare flag or report errors.
                    addChekoutActivity(checkout);

                    callActivityNotificationApi(mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getFirst_name()) + " " +
                            mAesCbc.decrypt(mSelectedStudentsMap.get(studentId).getLast_name()) + " checked out.", studentId, key, "CheckInOut");

                }

            }
            // The success dialog opens once, right after the loop, without waiting for the
            // updates.
            successDialogCheckOut();
            return;
        }
        Alert alert = new Alert(getActivity(), getString(R.string.no_students_selected_txt));
        alert.show();
    }


    // call notification api
    private void callActivityNotificationApi(String msg, String studentId, String activityId, String activityType) {
        // Packs the message, the type as title, the student and activity ids, the user's token and
        // daycare code into an ActivityNotification. HomeActivity sends it, and nothing is sent
        // while the fragment is detached.
        ActivityNotification activityNotification = new ActivityNotification();
        activityNotification.setMessage(msg);
        activityNotification.setTitle(activityType);
        activityNotification.setActivityId(activityId);
        activityNotification.setStudentId(studentId);
        activityNotification.setTeacherId(mTeacherId);
        activityNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        activityNotification.setmDaycareCode(mUserSession.getLoggedUserData().getDaycareCode());
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).sendActivityNotification(mUserServices, activityNotification);
        }
    }


    //Show Dialog which tells to the user that Selected students are Success fully checked Out
    private void showSuccessDialogCheckOut() {
        // Hides the loader, clears the list and selection, then shows the posted alert.
        mLoadingUtils.hide();
        cleanUpReloadRv();
        if (getActivity() != null) {
            mAlertDialogHandler.showAlert(getString(R.string.activity_posted));
        }
    }


    private void successDialogCheckOut() {


        // OK returns to check-out mode, restores the roster and reloads with an empty tag, so
        // students just checked out drop off the list.
        if (getActivity() == null)
            return;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getString(R.string.app_name));
        builder.setMessage(getString(R.string.activity_posted))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mAllStudentsAdapterList.clear();
                        mAllStudentsAdapterList.addAll(mAllStudentsListSaved);
                        mActivityAction = 1;
                        StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
                        if (!mRoomId.equals("0") && !mRoomId.equals("")) {
                            getStudents(mRoomId, "");
                        } else {
                            getStudents("0", "");
                        }

                        llButtonsCheckIn.setVisibility(View.GONE);
                        btnCheckout.setVisibility(View.VISIBLE);


                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }


    //show Dialog which tells that Selected students are marked absent
    private void AlertDialogCheckIN(String msg) {
        // Plain message dialog used by the select-all refusal; its only button closes it.
        if (getActivity() != null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getString(R.string.app_name));
            alertDialog.setMessage(msg);
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }
}
