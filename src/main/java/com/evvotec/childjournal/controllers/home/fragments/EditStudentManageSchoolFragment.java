package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.DatePicker;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogScheduleListingStudentManageSchool;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.controllers.home.adapters.SpinnerArrayAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Schedule;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Annotated for PermissionsDispatcher, which generates
 * EditStudentManageSchoolFragmentPermissionsDispatcher; the image picker is opened only through
 * its showPickerDialogWithPermissionCheck, and permission results have to be forwarded to it from
 * onRequestPermissionsResult.
 */
@RuntimePermissions
public class EditStudentManageSchoolFragment extends Fragment {

    public static final String TAG = EditStudentManageSchoolFragment.class.getSimpleName();

    /**
     * Binding returned by the ButterKnife call in onCreateView and released in onDestroyView; the
     * bind repeated in onViewCreated keeps no Unbinder of its own.
     */
    private Unbinder unbinder;

    private String mUserId;
    private FirebaseAuth mAuth;
    private ImageLoader mImageLoader;
    /**
     * Created in onAttach from the host activity; shown before the Firestore requests and hidden
     * by the callback that ends each chain, by failure listeners and by catch blocks.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Built in prepareMediaPicker during onViewCreated; onRequestPermissionsResult passes results
     * on to it, so it has to exist before the first permission dialog can return.
     */
    private Picker mPicker;
    /**
     * Turns the encrypted strings stored on the student document into display text in updateUI and
     * the birthday field, and encrypts the form values again in updateStudentProfileNew; parent
     * fields are shown without it.
     */
    private AesCbc mAesCbc;

    /**
     * Session of the logged-in user; its role picks the room source in initRoomsSpinner, and its
     * daycare code filters the room, daycare, student and counter requests.
     */
    UserSession userSession;



    /**
     * Adapter over the student_status string array; setStatusSpinner creates it, and
     * subscriptonHit replaces it with a fresh one to put the spinner back on the stored status.
     */
    private SpinnerArrayAdapter<String> stringStatusSpinnerArrayAdapter;
    private String[] studentStatusArray;

    /**
     * Tapping this row opens the picture viewer; the lay_change_image row further down opens the
     * picker instead.
     */
    @BindView(R.id.lay_edit_image)
    LinearLayout mEditImageLayout;

    /**
     * Row around the rooms spinner, made visible only once a room loader has something to show and
     * hidden when a load fails or finds nothing.
     */
    @BindView(R.id.ll__rooms_spinner)
    LinearLayout llRoomsSpinner;

    @BindView(R.id.btn_update)
    Button btnSaveProfile;

    @BindView(R.id.spinner_status)
    Spinner mSpinnerStatus;

    @BindView(R.id.edt_first_name)
    CustomInputLayout edtFirstName;

    @BindView(R.id.edt_last_name)
    CustomInputLayout edtLastName;

    @BindView(R.id.view_underline)
    View mViewUnderline;

    @BindView(R.id.view_underline_p1)
    View mViewUnderlineP1;

    @BindView(R.id.edt_birthday)
    EditText mEdtBirthday;

    @BindView(R.id.edt_address)
    CustomInputLayout edtAddress;

    @BindView(R.id.edt_emergency_name_one)
    CustomInputLayout edtEmergencyNameOne;

    @BindView(R.id.edt_emergency_phone_one)
    CustomInputLayout edtEmergencyPhoneOne;

    @BindView(R.id.edt_emergency_name_two)
    CustomInputLayout edtEmergencyNameTwo;

    @BindView(R.id.edt_emergency_phone_two)
    CustomInputLayout edtEmergencyPhoneTwo;

    @BindView(R.id.edt_allergies)
    CustomInputLayout edtAllergies;

    @BindView(R.id.edt_medications)
    CustomInputLayout edtMedications;

    @BindView(R.id.edt_doctor_name)
    CustomInputLayout edtDoctorName;

    @BindView(R.id.edt_doctor_phone)
    CustomInputLayout edtDoctorPhone;

    @BindView(R.id.edt_notes)
    EditText edtNotes;

    @BindView(R.id.ll__schedule)
    RelativeLayout llSchedule;

    @BindView(R.id.txt_schedule)
    TextView txtSchedule;

    @BindView(R.id.txt_lable_schedule)
    TextView txtLableSchedule;

    @BindView(R.id.lay_change_image)
    LinearLayout mChangeImageLayout;

    @BindView(R.id.txt_edit)
    TextView txtEdit;

    @BindView(R.id.img_edit_profile)
    ImageView mIvProfile;

    @BindView(R.id.txt_lable_dob)
    TextView txtLableDob;

    @BindView(R.id.edt_check_code)
    EditText mEdtCheckCode;

    @BindView(R.id.edt_parent_one_name)
    EditText mEdtParentOneName;

    @BindView(R.id.edt_parent_two_name)
    EditText mEdtParentTwoName;

    @BindView(R.id.edt_parent_one_phone)
    EditText mEdtParentOnePhone;

    @BindView(R.id.edt_check_code_p2)
    EditText mEdtCheckCodeP2;

    @BindView(R.id.edt_parent_two_phone)
    EditText mEdtParentTwoPhone;

    @BindView(R.id.spinner_rooms)
    Spinner mSpinnerRooms;

    /**
     * Adapter handed mRoomsList in initRoomsSpinner; the room loaders change that list and then
     * call notifyDataSetChanged on this adapter.
     */
    private SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;

    /**
     * Local image chosen in the picker; while it is non-null, validations uploads it first and the
     * save carries the resulting download URL as profile_url.
     */
    private Uri filePath;

    private UserServices userServices;

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Address shown by DialogSeeImage: the stored profile URL after updateUI, or the picked local
     * Uri after a pick; it stays empty when the student has no picture and none is picked.
     */
    String seeImageDialogString = "";
    /**
     * Deserialized from the bundle_key_student argument in onViewCreated; the save, delete and
     * parent paths read its id and maps without checking it again, so the fragment expects it to
     * be set.
     */
    private Student student = null;
    /**
     * Registration of the live parents query from fetchParents; onDestroyView removes it so that
     * snapshot events stop reaching views that are about to be unbound.
     */
    private ListenerRegistration parentsListenerRegistration;
    /**
     * Items of the rooms spinner; getRooms replaces them with every room of the daycare, while the
     * teacher path builds them up one room query at a time.
     */
    private ArrayList<Room> mRoomsList = new ArrayList<>();

    /**
     * Collects the id of each room added to mRoomsList by either loader, mapped to true.
     */
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();

    /**
     * Room currently picked in the rooms spinner, set by its listener and by the preselection in
     * the loaders; getStudentData refuses to save while it is null or the placeholder with id -1.
     */
    Room selectedRoom = null;

    String selectedStatus = null;

    /**
     * Room the student was in when the form opened, set only when the student's room map has
     * exactly one entry that matches a loaded room; getStudentData compares it with selectedRoom
     * to find the room to leave.
     */
    Room selectedRoomBundle = null;

    private boolean backepressCalled = false;
    /**
     * Value of the bundle_key_hide_delete_button argument; when it equals Constants.yes the action
     * bar gets no delete icon and every way back pops the back stack instead of asking the host
     * for the student listing.
     */
    private String hideDeleteButon = null;

    /**
     * Schedule shown in txtSchedule, joined with commas; it is rebuilt from the ticked entries
     * whenever the schedule dialog reports back.
     */
    private String commaSepratedSchedule = "";

    private OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Schedule entries handed to the schedule dialog and replaced by its result; entries built
     * from the stored schedule all start ticked.
     */
    private ArrayList<Schedule> mDisplayStudentsList = new ArrayList<>();

    /**
     * Room ids read from the room_number field of the teacher document; getStudentsIterable walks
     * its keys.
     */
    private HashMap<String, Boolean> mapRoomIds = new HashMap<>();

    /**
     * Cursor over the keys of mapRoomIds while the teacher's rooms load one query at a time.
     */
    IterableList<Object> iterableListStudents;
    /**
     * Cursor over the student's parent ids during a delete; created only once the room cursor has
     * run out.
     */
    private IterableList<Object> iterableListUpdateStudentToAddParent;
    /**
     * Cursor over the student's room ids during a delete.
     */
    private IterableList<Object> iterableListDeleteStudentRooms;

    /**
     * Students of the daycare whose student_status is Active, loaded once by
     * getActiveStudentsCountForAdmin; only its size is read, by the subscription check, and it
     * stays empty until that query completes.
     */
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();


    /**
     * Creates the loading indicator and checks the host before any view exists; the cast to
     * Activity means the fragment must sit in an Activity, and a host that does not implement
     * OnFragmentInteraction fails here with a RuntimeException rather than later, at the first
     * navigation back to the listing.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);

        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates the edit layout and binds the annotated views, keeping the Unbinder for
     * onDestroyView.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.fragment_edit_student_manage_school_profile, container, false);
        unbinder = ButterKnife.bind(this, mainView);
        return mainView;
    }

    /**
     * Stops the parents listener before the views are unbound, then clears the bindings; the room,
     * save and delete callbacks are not cancelled here and rely on their own getActivity() checks
     * where they have them.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (parentsListenerRegistration != null) {
            parentsListenerRegistration.remove();
            parentsListenerRegistration = null;
        }
        unbinder.unbind();
    }

    /**
     * Hands the result first to the generated dispatcher, which runs showPickerDialog or the
     * denied or never-ask handler, and then to mPicker, which therefore must have been prepared in
     * onViewCreated.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EditStudentManageSchoolFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Wires the fragment in a fixed order: services and session first, then the arguments, then
     * the spinners and the form, so that each later step finds the fields the earlier ones set.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        mAesCbc = new AesCbc();
        userServices = new UserServicesImpl();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The logged user is dereferenced at once, so a logged-in session is required to open this
        // screen.
        User logUser = userSession.getLoggedUserData();
        mUserId = logUser.getUserId();
        mAuth = FirebaseAuth.getInstance();


        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        setAddImageText();

        // Only when arguments are present are the student, the delete flag, the schedule list and
        // the parents read.
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Must hold a Student; the schedule check just below calls it without a null test.
            student = (Student) bundle.getSerializable("bundle_key_student");
            // Read only when the key is set, so hideDeleteButon otherwise stays null and the
            // delete icon and listing navigation apply.
            if (bundle.getString("bundle_key_hide_delete_button") != null) {
                hideDeleteButon = bundle.getString("bundle_key_hide_delete_button");
            }

            // Skips the schedule when none is stored, leaving the entry list empty and the
            // schedule label hidden.
            if (student.getDaycare_schedule() != null &&
                    !student.getDaycare_schedule().equals("")) {
                // The day spelling is normalised first; e.g. a stored "Monday, Thrusday" becomes
                // "Monday,Thursday", which txtSchedule shows and which splits below into two
                // ticked entries, Monday and Thursday.
                commaSepratedSchedule = removeTrusday(student.getDaycare_schedule());

                if (txtSchedule != null) {
                    txtLableSchedule.setVisibility(View.VISIBLE);
                    txtSchedule.setText(commaSepratedSchedule);
                }
                // Each comma-separated token becomes one Schedule with its surrounding spaces
                // trimmed and marked selected, so the dialog reopens with the stored days already
                // ticked.
                ArrayList<String> commasepratedList = new ArrayList<String>(Arrays.asList(commaSepratedSchedule.split(",")));
                AppLogger.Logger.error("commasepratedList>>",commasepratedList.toString());
                // Cleared first because the field outlives the view: when the view is recreated
                // from the back stack this block runs again and would otherwise append the same
                // days a second time.
                mDisplayStudentsList.clear();
                for (int i = 0; i < commasepratedList.size(); i++) {
                    Schedule schedule = new Schedule();
                    schedule.setScheduleName(commasepratedList.get(i).trim());
                    schedule.setmSelected(true);
                    mDisplayStudentsList.add(schedule);
                }
            }
            // Starts the live parent query; it needs the student id, hence its place inside the
            // arguments branch.
            fetchParents();
        }


        // Started before any status change is possible so that the active-student count is usually
        // in place by the time the status spinner is switched to Active; until the query completes
        // the count is zero.
        getActiveStudentsCountForAdmin();

        // Prepared before anything can request permissions, because onRequestPermissionsResult
        // forwards to mPicker.
        prepareMediaPicker();
        // Runs after hideDeleteButon is read from the arguments, since the delete icon and the
        // back behaviour depend on it.
        initActionBar();
        initCustomView();
        // Creates the room adapter before setStatusSpinner attaches its listener: a switch to
        // Active can reach getRooms, whose callback calls notifyDataSetChanged on that adapter.
        initRoomsSpinner();
        setStatusSpinner();
        // Fills the form last, once the custom inputs have their labels, hints and input types.
        updateUI();

        // Shows the current picture, stored or freshly picked, in a viewer dialog.
        mEditImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSeeImage dialogSeeImage = new DialogSeeImage(getActivity(), seeImageDialogString);
                dialogSeeImage.show();
            }
        });

        // Goes through the generated permission check, which calls showPickerDialog only once both
        // camera and storage access are granted, and shows the rationale dialog first when the
        // platform asks for one.
        mChangeImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditStudentManageSchoolFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(EditStudentManageSchoolFragment.this);
            }
        });

        // The birthday is stored encrypted and decrypted on every use; the field opens a date
        // picker instead of the keyboard.
        if (mEdtBirthday != null) {
            if (student.getBirthday() != "" && student.getBirthday() != null)
                txtLableDob.setVisibility(View.VISIBLE);

            mEdtBirthday.setText(mAesCbc.decrypt(student.getBirthday()));
            mEdtBirthday.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DatePicker datePicker;
                    // When a birthday is stored the picker starts on it, parsed with the same
                    // pattern it writes back (full month name, two-digit day, four-digit year);
                    // otherwise the picker opens on its own default date.
                    if (mAesCbc.decrypt(student.getBirthday()) != null && !mAesCbc.decrypt(student.getBirthday()).isEmpty()) {
                        datePicker = new DatePicker(getActivity(), mEdtBirthday, txtLableDob, "MMMM dd, yyyy", true);
                        datePicker.setDate(Utils.getStringToDate(mAesCbc.decrypt(student.getBirthday()), "MMMM dd, yyyy"));
                    } else {
                        datePicker = new DatePicker(getActivity(), mEdtBirthday, txtLableDob, "MMMM dd, yyyy", true);
                    }
                    datePicker.showMaxDates();
                }
            });
        }

    }


    /**
     * Reached only through the dispatcher once both permissions are granted; opens the
     * camera-or-gallery chooser prepared in prepareMediaPicker.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        mPicker.show();
    }

    /**
     * Explains why camera and storage are needed; Allow resumes the system request and Deny
     * cancels it, after which the dispatcher reports a denial. Without an activity no dialog is
     * built.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() != null)
            new AlertDialog.Builder(getActivity())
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

    /**
     * Shown after a denial; the next tap on the change-image row asks again.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the user chose never to be asked again; the system then no longer shows the
     * request, so access has to be granted from the app's system settings.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the schedule dialog with the given arguments and, when it reports back, replaces the
     * whole entry list with its result and rebuilds the comma-joined text from the ticked entries
     * only; e.g. Monday ticked, Tuesday not ticked and Friday ticked give "Monday,Friday".
     */
    private void OpenStudentsListingDialogFragment(Bundle bundle) {
        DialogScheduleListingStudentManageSchool fragment = DialogScheduleListingStudentManageSchool.newInstance(bundle);
        // Shown with an empty tag; getActivity() is used without a check, so this is reached only
        // from clicks on an attached view.
        fragment.show(getActivity().getSupportFragmentManager(), "");
        fragment.setOnItemClickListener(new OnItemClickListener<ArrayList<Schedule>>() {
            @Override
            public void onItemClick(ArrayList<Schedule> object, int position) {
                mDisplayStudentsList.clear();
                mDisplayStudentsList.addAll(object);
                List<String> commasepratedList = new ArrayList<String>();
                for (Schedule s : mDisplayStudentsList) {
                    if (s.ismSelected()) {
                        commasepratedList.add(s.getScheduleName());
                    }
                }
                // With nothing ticked this joins to an empty string, which the save then writes as
                // the daycare_schedule.
                commaSepratedSchedule = TextUtils.join(",", commasepratedList);
                if (txtSchedule != null) {
                    txtLableSchedule.setVisibility(View.VISIBLE);
                    txtSchedule.setText(commaSepratedSchedule);
                }
            }
        });
    }

    /**
     * Single click handler bound by ButterKnife for the save button and both schedule views; the
     * two schedule targets behave the same.
     */
    @OnClick({R.id.btn_update, R.id.ll__schedule, R.id.txt_schedule})
    void home(View view) {
        switch (view.getId()) {
            case R.id.btn_update:
                validations();
                break;
            case R.id.ll__schedule:
                // Passes the current entries so the dialog opens with their ticks; with no entries
                // the dialog receives null arguments.
                if (mDisplayStudentsList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_student", mDisplayStudentsList);
                    OpenStudentsListingDialogFragment(args);
                } else {
                    OpenStudentsListingDialogFragment(null);
                }
                break;
            case R.id.txt_schedule:

                if (mDisplayStudentsList.size() > 0) {
                    Bundle args = new Bundle();
                    args.putSerializable("bundle_key_student", mDisplayStudentsList);
                    OpenStudentsListingDialogFragment(args);
                } else {
                    OpenStudentsListingDialogFragment(null);
                }
                break;
        }
    }

    /**
     * Requires a first name and then starts the save: with a picked image it uploads first and
     * passes the download URL on, otherwise it goes straight to getStudentData with no URL.
     * Without a student nothing happens, and no other field is checked here.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            String message = getActivity().getString(R.string.enter_first_name);
            edtFirstName.setError(message);
        } else {

            if (student != null) {
                if (filePath != null) {
                    upload();
                } else {
                    getStudentData(student.getStudentId(), null);
                }
            }

        }
    }

    /**
     * Copies the student into the form: each stored text is decrypted, names and notes go through
     * WordUtils.capitalizeFully and phones through Utils.showNumberFormate, and a null field
     * clears its input.
     */
    private void updateUI() {

        if (student != null) {
            btnSaveProfile.setText(getString(R.string.update));
            if (student.getFirst_name() != null) {
                // capitalizeFully lowercases each word before capitalising its first letter, so
                // "mARY anne" shows as "Mary Anne" and "McKay" as "Mckay"; the save later writes
                // these capitalised first and last names back.
                edtFirstName.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getFirst_name())));
            } else {
                edtFirstName.setData("");
            }

            if (student.getLast_name() != null) {
                edtLastName.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getLast_name())));
            } else {
                edtLastName.setData("");
            }

            if (student.getStudent_address() != null) {
                edtAddress.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getStudent_address())));
            } else {
                edtAddress.setData("");
            }

            if (student.getEmergencyName1() != null) {
                edtEmergencyNameOne.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getEmergencyName1())));
            } else {
                edtEmergencyNameOne.setData("");
            }

            if (student.getEmergencyPhone1() != null) {
                edtEmergencyPhoneOne.setData(Utils.showNumberFormate(mAesCbc.decrypt(student.getEmergencyPhone1())));
            } else {
                edtEmergencyPhoneOne.setData("");
            }

            if (student.getEmergencyName2() != null) {
                edtEmergencyNameTwo.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getEmergencyName2())));
            } else {
                edtEmergencyNameTwo.setData("");
            }

            if (student.getEmergencyPhone2() != null) {
                edtEmergencyPhoneTwo.setData(Utils.showNumberFormate(mAesCbc.decrypt(student.getEmergencyPhone2())));
            } else {
                edtEmergencyPhoneTwo.setData("");
            }

            if (student.getAlergies() != null) {
                edtAllergies.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getAlergies())));
            } else {
                edtAllergies.setData("");
            }

            if (student.getMedications() != null) {
                edtMedications.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getMedications())));
            } else {
                edtMedications.setData("");
            }

            //doc_name
            if (student.getDoc_name() != null) {
                edtDoctorName.setData(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getDoc_name())));
            } else {
                edtDoctorName.setData("");
            }

            if (student.getDoc_number() != null) {
                edtDoctorPhone.setData(Utils.showNumberFormate(mAesCbc.decrypt(student.getDoc_number())));
            } else {
                edtDoctorPhone.setData("");
            }

            // A null note leaves the notes field as the layout set it rather than clearing it.
            if (student.getStudent_notes() != null) {
                edtNotes.setText(WordUtils.capitalizeFully(mAesCbc.decrypt(student.getStudent_notes())));
            }

            // Only a non-empty stored URL with an image loader is shown; it also becomes the
            // viewer's address, and the caption switches from adding to changing an image.
            if (mIvProfile != null) {
                if (student.getProfileUrl() != null && !student.getProfileUrl().isEmpty() && mImageLoader != null) {
                    mImageLoader.displayImage(student.getProfileUrl(), mIvProfile);
                    seeImageDialogString = student.getProfileUrl();
                    setChnageText();
                }
            }
        }
    }

    /**
     * Offers camera and gallery; on a pick the Uri is kept in filePath for the next save and
     * previewed at once in the profile image.
     */
    private void prepareMediaPicker() {
        mPicker = new Picker(getActivity());
        ArrayList<Integer> list = new ArrayList<Integer>();
        list.add(Picker.ITEM_CAMERA);
        list.add(Picker.ITEM_GALLERY);
        mPicker.preparePicker(list, new Picker.OnItemPicked() {
            @Override
            public void onPick(int result, Uri imagePath) {
                filePath = imagePath;
                AppLogger.Logger.debug(TAG, "picker file path: " + filePath.toString());
                // Only camera and gallery results update the preview and caption, although
                // filePath has already been replaced by then.
                if (result == Picker.ITEM_CAMERA || result == Picker.ITEM_GALLERY) {
                    mImageLoader.displayImage(filePath.toString(), mIvProfile);
                    seeImageDialogString = filePath.toString();
                    setChnageText();
                }
            }
        });

    }

    /**
     * Default caption under the picture; both caption setters return quietly when the fragment is
     * detached or the view is not bound.
     */
    private void setAddImageText() {
        if (getActivity() == null) {
            return;
        }
        if (txtEdit == null) {
            return;
        }
        txtEdit.setText(getActivity().getString(R.string.add_image));
    }

    private void setChnageText() {
        if (getActivity() == null) {
            return;
        }
        if (txtEdit == null) {
            return;
        }
        txtEdit.setText(getActivity().getString(R.string.change_image));
    }

    /**
     * Gives each custom input its label and hint; the three phone inputs get numeric input and a
     * phone-number watcher, and the address is multiline with its label hidden.
     */
    private void initCustomView() {

        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.first_name));

        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.last_name));

        edtAddress.setLable(getString(R.string.address));
        edtAddress.setInputHint(getString(R.string.address));
        edtAddress.setLableVisibility(false);
        edtAddress.setInputMultiline();

        edtEmergencyNameOne.setLable(getString(R.string.contact_name_1));
        edtEmergencyNameOne.setInputHint(getString(R.string.contact_name_1));

        edtEmergencyPhoneOne.setLable(getString(R.string.contact_phone_1));
        edtEmergencyPhoneOne.setInputHint(getString(R.string.contact_phone_1));
        edtEmergencyPhoneOne.setInputTypeNumberForInputField();
        edtEmergencyPhoneOne.setPhoneNumberWatcher(true);
        edtEmergencyPhoneOne.setInputTypeNumberForInputField();


        edtEmergencyNameTwo.setLable(getString(R.string.contact_name_2));
        edtEmergencyNameTwo.setInputHint(getString(R.string.contact_name_2));

        edtEmergencyPhoneTwo.setLable(getString(R.string.contact_phone_2));
        edtEmergencyPhoneTwo.setInputHint(getString(R.string.contact_phone_2));
        edtEmergencyPhoneTwo.setInputTypeNumberForInputField();
        edtEmergencyPhoneTwo.setPhoneNumberWatcher(true);

        edtAllergies.setLable(getString(R.string.allergies));
        edtAllergies.setInputHint(getString(R.string.allergies));

        edtMedications.setLable(getString(R.string.medications));
        edtMedications.setInputHint(getString(R.string.medications));

        edtDoctorName.setLable(getString(R.string.doctor_name));
        edtDoctorName.setInputHint(getString(R.string.doctor_name));

        edtDoctorPhone.setLable(getString(R.string.doctor_phone_number));
        edtDoctorPhone.setInputHint(getString(R.string.doctor_phone_number));
        edtDoctorPhone.setInputTypeNumberForInputField();
        edtDoctorPhone.setPhoneNumberWatcher(true);


    }

    /**
     * Rewrites the day token "Thrusday", in any letter case and with surrounding spaces, as
     * "Thursday"; other tokens keep their spaces and the pieces are joined with bare commas, so
     * "Friday , THRUSDAY" becomes "Friday ,Thursday".
     */
    private String removeTrusday(String commaSepratedSchedule2) {
        List<String> commasepratedList = new ArrayList<String>();
        String[] commasepratedArray = commaSepratedSchedule2.split(",");
        for (int i = 0; i < commasepratedArray.length; i++) {
            String s = commasepratedArray[i];
            if (s.trim().equalsIgnoreCase("Thrusday")) {
                s = "Thursday";
            }
            commasepratedList.add(s);

        }
        return TextUtils.join(",", commasepratedList);
    }

    /**
     * Picks the room source by role: admin and subadmin, in any letter case, load every room of
     * the daycare, anyone else loads the rooms on their own teacher document. The requests start
     * before the adapter exists, but Firestore delivers their callbacks later on the main thread,
     * after it is set.
     */
    private void initRoomsSpinner() {


        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            getRooms();
        } else {
            getTeacherDataStudent(userSession.getLoggedUserData().getUserId());
        }
        if (getActivity() == null) {
            return;
        }
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<>(getActivity(), mRoomsList);

        mSpinnerRooms.setAdapter(timeZoneSpinArrayAdapterCustom);

        // Every selection, including the ones the loaders make with setSelection, updates
        // selectedRoom; the placeholder with id -1 can be selected too and is rejected only at
        // save time.
        mSpinnerRooms.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                Room item = (Room) parent.getItemAtPosition(position);
                selectedRoom = item;
                AppLogger.Logger.error("timeZone", ">>");
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });
    }

    /**
     * Fills the status spinner from the student_status array and moves it to the stored status,
     * compared ignoring case; bStatus records whether the student was already Active when the
     * screen opened.
     */
    private void setStatusSpinner() {
        studentStatusArray = getResources().getStringArray(R.array.student_status);
        ArrayList<String> statesArrayList = new ArrayList<String>(Arrays.asList(studentStatusArray));
        stringStatusSpinnerArrayAdapter = new SpinnerArrayAdapter<>(getActivity(), statesArrayList);
        mSpinnerStatus.setAdapter(stringStatusSpinnerArrayAdapter);

        boolean bStatus = false;
        if (student != null && student.getStudent_status() != null) {
            if (!student.getStudent_status().equals("")) {

                for (int i = 0; i < statesArrayList.size(); i++) {

                    if (student.getStudent_status().equalsIgnoreCase(statesArrayList.get(i))) {
                        mSpinnerStatus.setSelection(i);
                    }
                    // Checked inside the loop but independent of i, so it depends only on the
                    // stored status; a stored "active" in any letter case counts as Active.
                    if (student.getStudent_status().equalsIgnoreCase("Active")) {
                        bStatus = true;
                    }
                }
            }
        }
        // Copied into a final local so the listener can read it; it never changes afterwards, so a
        // student who opened as Active is never sent through the subscription check.
        final boolean finalBStatus = bStatus;
        mSpinnerStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Also fires for the initial selection made above; that call does not start the check
            // as long as the initial entry is not exactly "Active", since the check needs that
            // selection and a student who was not already Active.
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedStatus = statesArrayList.get(position).toString();
                AppLogger.Logger.error("mSpinnerStatus", ">>");
                if (selectedStatus.equals("Active")) {
                    if (!finalBStatus) {
                        getDayCareInfoForSubscription();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });
    }

    /**
     * Asks before deleting; Yes starts deleteStudent, No only closes the alert.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_delete_this_student),
                    getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onCancel() {

                }

                @Override
                public void onOk() {
                    if (student == null) {
                        return;
                    }
                    deleteStudent();
                }
            });
            alert.show();
        }
    }


    /**
     * Listens to parents whose student map holds this student id as true, through a field path
     * built from the id, e.g. "student.s1". The loader is shown once and hidden after each event;
     * with no matching parents the parent fields keep their layout contents.
     */
    private void fetchParents() {

        mLoadingUtils.show();
        Query query = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("student." + student.getStudentId(), true);
        parentsListenerRegistration = query.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                // On a listen error the snapshot is null and the event only hides the loader.
                if (dataSnapshot != null) {
                    AppLogger.Logger.debug(TAG, "Fire dataSnapshot: " + dataSnapshot);
                    ArrayList<Parent> parentsList = new ArrayList<Parent>();
                    for (DocumentSnapshot dataSnapshot1 : dataSnapshot.getDocuments()) {
                        Parent parent = new Parent(dataSnapshot1.getData());
                        parentsList.add(parent);
                    }

                    if (parentsList.size() > 0) {
                        showParentDetails(parentsList);
                    }
                }
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Fills the two parent slots from the first two documents in query order; further parents are
     * not shown. The first parent's phone is locked, the second parent's name, code and phone are
     * locked and made visible, and the second code stays hidden when there is only one parent.
     */
    private void showParentDetails(ArrayList<Parent> parentsList) {
        Parent parent1 = parentsList.get(0);
        if (mEdtParentOneName != null)

            mEdtParentOneName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(
                    parent1.getFirst_name(), parent1.getLast_name())));
        if (mEdtCheckCode != null)
            mEdtCheckCode.setText(getParentCheckCode(parent1));
        if (mEdtParentOnePhone != null) {
            mEdtParentOnePhone.setText(Utils.showNumberFormate(parent1.getPhone_number()));
            mEdtParentOnePhone.setEnabled(false);
        }

        // Hidden first and shown again only in the two-parent branch below, so a snapshot that
        // drops from two parents to one hides the second code again.
        if (mEdtCheckCodeP2 != null)
            mEdtCheckCodeP2.setVisibility(View.GONE);
        if (parentsList.size() > 1) {
            Parent parent2 = parentsList.get(1);

            if (parent2 != null) {
                if (mEdtParentTwoName != null) {
                    mEdtParentTwoName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(
                            parent2.getFirst_name(), parent2.getLast_name())));
                    mEdtParentTwoName.setEnabled(false);
                    mEdtParentTwoName.setFocusable(false);
                    mEdtParentTwoName.setVisibility(View.VISIBLE);
                    if (mViewUnderline != null)
                        mViewUnderline.setVisibility(View.VISIBLE);

                }

                if (mEdtCheckCodeP2 != null) {
                    mEdtCheckCodeP2.setEnabled(false);
                    mEdtCheckCodeP2.setFocusable(false);
                    mEdtCheckCodeP2.setText(getParentCheckCode(parent2));
                    mEdtCheckCodeP2.setVisibility(View.VISIBLE);
                }
                if (mViewUnderlineP1 != null)
                    mViewUnderlineP1.setVisibility(View.VISIBLE);

                if (mEdtParentTwoPhone != null) {
                    mEdtParentTwoPhone.setText(Utils.showNumberFormate(parent2.getPhone_number()));
                    mEdtParentTwoPhone.setEnabled(false);
                    mEdtParentTwoPhone.setFocusable(false);
                    mEdtParentTwoPhone.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Supplies the stored check code unchanged to both code fields.
     */
    @NonNull
    private String getParentCheckCode(Parent parent1) {
        return parent1.getParent_check_code();
    }


    /**
     * Sets the shared action bar through Utils: with more than one back-stack entry it shows a
     * back arrow that either pops the stack or asks the host for the listing, depending on
     * hideDeleteButon; otherwise it shows the drawer toggle and, unless hidden, the delete icon,
     * with the right-hand area disabled.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        // Counts the entries of the activity's fragment back stack; 2 or more gives the back-arrow
        // layout, 0 or 1 the drawer layout.
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        int deletICON = 0;
        if (hideDeleteButon != null && hideDeleteButon.equals(Constants.yes)) {
            deletICON = 0;
        } else {
            deletICON = R.drawable.ic_delete_white;
        }
        if (count > 1) {

            Utils.actionbarImplement(getActivity(), "Update Student", 0, "", R.drawable.back, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (hideDeleteButon != null && hideDeleteButon.equals(Constants.yes)) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    } else {
                        mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                    }
                }
            });
            // In the back-arrow layout the right-hand area opens the delete confirmation.
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmationDialog();
                }
            });

        } else {
            Utils.actionbarImplement(getActivity(), "Update Student", 0, "", R.drawable.toggle, "", deletICON);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the drawer through static views on HomeActivity, so this layout
                    // assumes the host is a HomeActivity.
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });


        }

    }


    /**
     * Loads every room whose daycare_code equals the user's, replaces mRoomsList with them in
     * query order and shows the spinner when any were found, preselecting the student's room. No
     * placeholder entry is added on this path.
     */
    private void getRooms() {
        mLoadingUtils.show();
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("room");
        roomCollRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task.isSuccessful()) {
                    mRoomsList.clear();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        Room room = new Room(document.getData());
                        mRoomsList.add(room);
                        allRoomsIdsHashMap.put(room.getRoomId(), true);
                    }
                    if (mRoomsList.size() > 0) {
                        llRoomsSpinner.setVisibility(View.VISIBLE);

                        // Preselects only when the student is in exactly one room and that room is
                        // among the loaded ones; with zero or several rooms selectedRoomBundle
                        // stays null and the spinner keeps its default entry, which its listener
                        // makes selectedRoom.
                        if (student != null && student.getRoomIdMap() != null && student.getRoomIdMap().size() == 1) {
                            Set<String> keySet = student.getRoomIdMap().keySet();
                            ArrayList<String> roomIdsList = new ArrayList<>(keySet);
                            for (int i = 0; i < mRoomsList.size(); i++) {
                                Room room = mRoomsList.get(i);
                                if (room.getRoomId().equalsIgnoreCase(roomIdsList.get(0))) {
                                    // Sets both fields directly as well as through the spinner, so
                                    // selectedRoomBundle records the starting room for the save's
                                    // room comparison.
                                    mSpinnerRooms.setSelection(i);
                                    selectedRoomBundle = room;
                                    selectedRoom = room;
                                }
                            }
                        }
                        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                    }
                } else {
                    // An unsuccessful query hides the room row and leaves the list as it was.
                    llRoomsSpinner.setVisibility(View.INVISIBLE);

                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // Firestore's Code enum defines value 7 as PERMISSION_DENIED, which gets the
                // dedicated permission alert; any other failure shows its own message. The other
                // failure listeners here follow the same rule.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the teacher documents matching the user's daycare code and, within the callback,
     * collects the users and the ids of those whose admin access value is "yes".
     */
    private void getAdminsList() {
        mLoadingUtils.show();
        Query query = FirebaseFirestore.getInstance().collection("teacher");
        query.whereEqualTo("login_status", "Active");
        query.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    userSession.getLoggedUserData().getStudentIdMap();
                    AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                    ArrayList<User> usersList = new ArrayList<>();
                    HashMap<String, Boolean> adminIdsMap = new HashMap<>();
                    for (DocumentSnapshot document : task.getResult().getDocuments()) {
                        User user = new User(document.getData());
                        usersList.add(user);
                        if (user.getAdminAccess() != null && user.getAdminAccess().equals("yes")) {
                            adminIdsMap.put(user.getUserId(), true);
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Shows the no-internet alert and returns true when the device is offline; with no activity it
     * returns false, so callers go on as if connected.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            if (getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
                alert.show();
            }
            return true;
        }
        return false;
    }

    /**
     * Builds the fragment with its arguments: a Serializable Student under bundle_key_student and,
     * optionally, bundle_key_hide_delete_button, both read in onViewCreated.
     */
    public static EditStudentManageSchoolFragment newInstance(Bundle data) {
        EditStudentManageSchoolFragment fragment = new EditStudentManageSchoolFragment();
        fragment.setArguments(data);
        return fragment;
    }

    /**
     * Uploads the picked image under profile_pic/student/ with a random UUID name, so each save
     * creates a new object rather than replacing the old one, then fetches its download URL and
     * continues the save with it. Offline, nothing is uploaded and the save does not start.
     */
    private void upload() {
        if (internetNotAvailable())
            return;

        // Non-cancellable, so the user waits for the upload; it is dismissed when the URL task
        // completes, in the continuation on an upload error, or in the catch.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();


        final StorageReference ref = FirebaseStorage.getInstance().getReference().child("profile_pic/student/" + UUID.randomUUID().toString());
        StorageTask uploadTask = ref.putFile(filePath);

        uploadTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage of bytes sent, truncated by the cast: 150,000 of 600,000 bytes gives
                // 25.0 and shows 25.
                double count = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_percentage_txt, (int) count));

            }
        });

        // Chains the download-URL request onto the upload; the URL is requested whatever the
        // upload's outcome, and the completion listener below decides on the URL task's success
        // alone.
        Task<Uri> urlTask = uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                try {
                    progressDialog.dismiss();
                    if (task.isSuccessful()) {
                        Uri downloadUri = task.getResult();
                        // The URL reaches updateStudentProfileNew through getStudentData and is
                        // written there as profile_url.
                        getStudentData(student.getStudentId(), downloadUri.toString());

                    } else {
                        AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                    }
                } catch (Exception e) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    System.out.println(e.getMessage());
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Hides the shared loader, not the progress dialog; code 7 is checked only when
                // the failure is a Firestore exception, and any other failure shows its message.
                mLoadingUtils.hide();
                if (e instanceof FirebaseFirestoreException && ((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Deletes the student document first, then cleans up references to it: removes its id from
     * each of its rooms, then from each of its parents, and finally reports the delete to the
     * center counter. Offline or detached, nothing is deleted.
     */
    private void deleteStudent() {
        if (getActivity() == null) {
            return;
        }

        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert1 = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert1.show();
            return;
        }
        mLoadingUtils.show();
        // Deleted before any reference is touched; the room and parent steps that follow each
        // report their own failure and stop the chain there.
        FirebaseFirestore.getInstance().collection("student").document(student.getStudentId())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            // The rooms are cleaned one after another; after the last one, or
                            // at once for a student in no room, the parent cleanup runs once.
                            iterableListDeleteStudentRooms = new IterableList<>(Arrays.asList(student.getRoomIdMap() != null
                                    ? student.getRoomIdMap().keySet().toArray() : new Object[0]));
                            deleteStudentRoomsIterable();
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Re-reads the student document so the room map starts from the stored state rather than the
     * copy passed in, decides the new room map and hands it to updateStudentProfileNew with the
     * room to leave, if any. A student document that no longer exists ends the chain here.
     */
    private void getStudentData(String studentId, String downloadLink) {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert1 = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert1.show();
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student").document(studentId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                    // This local Student shadows the field for the rest of the
                                    // callback; only its room map is read from it.
                                    Student student = new Student(dataSnapshot.getData());
                                    HashMap<String, Boolean> roomIdMap = new HashMap<String, Boolean>();
                                    HashMap<String, Boolean> roomIdMapToRemove = new HashMap<String, Boolean>();
                                    if (student.getRoomIdMap() != null && student.getRoomIdMap().size() > 0) {
                                        roomIdMap.putAll(student.getRoomIdMap());
                                    }

                                    // Stops the save, before anything is written, when no room is
                                    // picked or the "Select room" placeholder with id -1 is.
                                    if (selectedRoom == null || "-1".equals(selectedRoom.getRoomId())) {
                                        mLoadingUtils.hide();
                                        Utils.showAlert(getActivity(), "Please select a room");
                                        return;
                                    }
                                    // Every branch ends with the map holding only the selected
                                    // room, mapped to true; they differ in whether a previous room
                                    // is recorded to leave. Example: opened in room A with stored
                                    // map {A: true} and B picked, A goes into roomIdMapToRemove
                                    // and the map becomes {B: true}; with A still picked nothing
                                    // is recorded and the map stays {A: true}.
                                    if (selectedRoomBundle != null && selectedRoom != null) {
                                        // Compared with Room.equals; an unchanged choice records
                                        // no room to leave.
                                        if (selectedRoomBundle.equals(selectedRoom)) {
                                            roomIdMap.clear();
                                            roomIdMap.put(selectedRoom.getRoomId(), true);
                                        } else {

                                            Iterator it = roomIdMap.entrySet().iterator();
                                            while (it.hasNext()) {
                                                Map.Entry pair = (Map.Entry) it.next();
                                                System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                                String roomId = (String) pair.getKey();
                                                Boolean status = (Boolean) pair.getValue();

                                                // Only the room the student opened in is recorded,
                                                // and only if the stored map still lists it, so
                                                // roomIdMapToRemove holds at most one id.
                                                if (selectedRoomBundle.getRoomId().equals(roomId)) {
                                                    roomIdMapToRemove.put(roomId, status);
                                                }
                                            }
                                            it = roomIdMapToRemove.entrySet().iterator();
                                            while (it.hasNext()) {
                                                Map.Entry pair = (Map.Entry) it.next();
                                                System.out.println(" removeKey = " + pair.getKey() + ", Value = " + pair.getValue());

                                                roomIdMap.remove(pair.getKey());
                                            }

                                            roomIdMap.clear();

                                            roomIdMap.put(selectedRoom.getRoomId(), true);

                                        }
                                    } else {
                                        // With no starting room known, the map is simply replaced
                                        // by the picked room and no room is recorded to leave.
                                        roomIdMap.clear();
                                        roomIdMap.put(selectedRoom.getRoomId(), true);
                                    }

                                    // Passes the new room map, which updateStudentProfileNew
                                    // writes as room_number, and the room to leave, which
                                    // updateRoom handles after the picked room is saved.
                                    updateStudentProfileNew(downloadLink, studentId, roomIdMap, roomIdMapToRemove);
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                            System.out.println(e.getMessage());
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads the picked room and makes sure its student map holds this student id as true, keeping
     * every other entry, then merges that map into the room. Example: {s1: true, s2: false} for
     * student s2 becomes {s1: true, s2: true}.
     */
    private void getRoomData(String roomId, String studentId, HashMap<String, Boolean> roomIdMapToRemove) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(roomId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                    Room room = new Room(dataSnapshot.getData());
                                    HashMap<String, Boolean> studentIdMap = new HashMap<String, Boolean>();

                                    HashMap<String, Boolean> studentIdMapToRemove = new HashMap<String, Boolean>();

                                    if (room.getStudentIdMap() != null && room.getStudentIdMap().size() > 0) {
                                        studentIdMap.putAll(room.getStudentIdMap());

                                    }
                                    AppLogger.Logger.error("RoomId", roomId);

                                    // The two passes first collect and then remove matching keys
                                    // so the map is not changed while its own iterator runs; the
                                    // put below adds the id back as true either way.
                                    Iterator it = studentIdMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        String studentKey = (String) pair.getKey();
                                        Boolean status = (Boolean) pair.getValue();

                                        if (studentId.equals(studentKey)) {
                                            studentIdMapToRemove.put(studentKey, status);
                                        }
                                    }

                                    it = studentIdMapToRemove.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        studentIdMap.remove(pair.getKey());
                                    }

                                    studentIdMap.put(studentId, true);
                                    // Carries the room to leave on to updateRoom, which deals with
                                    // it after this room is written.
                                    updateRoom(roomId, studentIdMap, roomIdMapToRemove, studentId);
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }


    /**
     * Reads one of the deleted student's rooms, removes the student id from its student map while
     * keeping all other entries, and writes the reduced map. Example: {s1: true, s2: true} without
     * s2 leaves {s1: true}. A room document that no longer exists ends the delete chain here.
     */
    private void getRoomDataForDelete(String roomId, String studentId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(roomId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                    Room room = new Room(dataSnapshot.getData());
                                    HashMap<String, Boolean> studentIdMap = new HashMap<String, Boolean>();

                                    HashMap<String, Boolean> studentIdMapToRemove = new HashMap<String, Boolean>();

                                    if (room.getStudentIdMap() != null && room.getStudentIdMap().size() > 0) {
                                        studentIdMap.putAll(room.getStudentIdMap());

                                    }
                                    AppLogger.Logger.error("RoomId", roomId);

                                    Iterator it = studentIdMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        String studentKey = (String) pair.getKey();
                                        Boolean status = (Boolean) pair.getValue();

                                        if (studentId.equals(studentKey)) {
                                            studentIdMapToRemove.put(studentKey, status);
                                        }
                                    }

                                    it = studentIdMapToRemove.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        studentIdMap.remove(pair.getKey());
                                    }

                                    updateRoomRemoveForDeleteStudentId(roomId, studentIdMap);
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Same removal as getRoomDataForDelete, but on the room the student left during a save; its
     * write ends the save with the updated dialog instead of moving a cursor on.
     */
    private void getRoomDataToRemoveRoom(String roomId, String studentId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("room").document(roomId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                    Room room = new Room(dataSnapshot.getData());
                                    HashMap<String, Boolean> studentIdMap = new HashMap<String, Boolean>();

                                    HashMap<String, Boolean> studentIdMapToRemove = new HashMap<String, Boolean>();

                                    if (room.getStudentIdMap() != null && room.getStudentIdMap().size() > 0) {
                                        studentIdMap.putAll(room.getStudentIdMap());

                                    }
                                    AppLogger.Logger.error("RoomId", roomId);

                                    Iterator it = studentIdMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        String studentKey = (String) pair.getKey();
                                        Boolean status = (Boolean) pair.getValue();

                                        if (studentId.equals(studentKey)) {
                                            studentIdMapToRemove.put(studentKey, status);
                                        }
                                    }

                                    it = studentIdMapToRemove.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        studentIdMap.remove(pair.getKey());
                                    }

                                    updateRoomRemoveTeacherId(roomId, studentIdMap);
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Reads a parent document as a User, removes the deleted student's id from its student map and
     * writes it back; that write's success moves the parent cursor on. A parent document that no
     * longer exists ends the chain here, with no counter call or dialog.
     */
    private void getRoomParentForDelete(String parentId, String StudentId) {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("parents").document(parentId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        try {
                            if (getActivity() == null) {
                                return;
                            }
                            if (task.isSuccessful()) {
                                DocumentSnapshot dataSnapshot = task.getResult();
                                if (dataSnapshot.exists()) {
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                    User parent = new User(dataSnapshot.getData());
                                    HashMap<String, Boolean> studentIdMap = new HashMap<String, Boolean>();

                                    HashMap<String, Boolean> studentIdMapToRemove = new HashMap<String, Boolean>();

                                    if (parent.getStudentIdMap() != null && parent.getStudentIdMap().size() > 0) {
                                        studentIdMap.putAll(parent.getStudentIdMap());
                                    }
                                    AppLogger.Logger.error("parentId", parentId);

                                    Iterator it = studentIdMap.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        String studentKey = (String) pair.getKey();
                                        Boolean status = (Boolean) pair.getValue();

                                        if (StudentId.equals(studentKey)) {
                                            studentIdMapToRemove.put(studentKey, status);
                                        }
                                    }

                                    it = studentIdMapToRemove.entrySet().iterator();
                                    while (it.hasNext()) {
                                        Map.Entry pair = (Map.Entry) it.next();
                                        System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                                        studentIdMap.remove(pair.getKey());
                                    }

                                    updateParentRemoveForDeleteStudentId(parentId, studentIdMap);
                                }
                            } else {
                                mLoadingUtils.hide();
                                if (getActivity() != null) {
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }
                        } catch (Exception e) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }


    /**
     * Replaces the room's whole "student" field with the filtered map, then goes on to the
     * student's next room.
     */
    private void updateRoomRemoveForDeleteStudentId(String roomId, HashMap<String, Boolean> studentIdMap) {
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("room");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("student", studentIdMap);

        // An update on the field path replaces the stored map as a whole, so the removed id
        // disappears; a merging set, as in updateRoom, would leave stored keys in place.
        roomCollRef.document(roomId).update("student", studentIdMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    deleteStudentRoomsIterable();
                } catch (Exception e) {
                    if (mLoadingUtils != null) {
                        mLoadingUtils.hide();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes the student's next room, or, once every room is cleaned, walks the parents or shows
     * the deleted dialog.
     */
    private void deleteStudentRoomsIterable() {
        // The cursor holds the keys of the student's room map, hence the cast to String; the
        // student id is read from the field on each step.
        if (iterableListDeleteStudentRooms.hasNext()) {
            getRoomDataForDelete((String) iterableListDeleteStudentRooms.next(), student.getStudentId());
            return;
        }
        // The cursor is kept in a field because each parent step finishes in a callback and then
        // calls updateStudentToAddParentIterable again to take the next id. With no parents it
        // goes straight to the counter and the deleted dialog.
        iterableListUpdateStudentToAddParent = new IterableList<>(Arrays.asList(student.getmParentsIdMap() != null
                ? student.getmParentsIdMap().keySet().toArray() : new Object[0]));
        updateStudentToAddParentIterable();
    }

    /**
     * Writes the parent's reduced student map with update, which replaces the map rather than
     * merging it, then takes the next parent.
     */
    private void updateParentRemoveForDeleteStudentId(String parentId, HashMap<String, Boolean> studentIdMap) {
        CollectionReference parentsCollRef = FirebaseFirestore.getInstance().collection("parents");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("student", studentIdMap);
        parentsCollRef.document(parentId).update("student", studentIdMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateStudentToAddParentIterable();

                if (getActivity() == null) {
                    return;
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Takes the next parent id or, once all are handled, hides the loader, reports the delete to
     * the counter service and shows the deleted dialog, whose Ok leads back to the listing or pops
     * the back stack.
     */
    private void updateStudentToAddParentIterable() {
        if (iterableListUpdateStudentToAddParent.hasNext()) {
            Object key = iterableListUpdateStudentToAddParent.next();
            System.out.println("Key = " + key + ", Value = " + student.getmParentsIdMap().get(key));

            getRoomParentForDelete((String) key, student.getStudentId());

        } else {
            try {
                mLoadingUtils.hide();
                // The counter call is not awaited; the dialog appears whatever its response.
                updateCenterCount();
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setTitle("Child Journal");
                alert.setMessage(getActivity().getString(R.string.student_deleted_successfully));
                alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Same navigation as the back arrow: pop when opened with the delete flag
                        // set to Constants.yes, otherwise ask the host for the student listing.
                        if (hideDeleteButon != null && hideDeleteButon.equals(Constants.yes)) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        } else {
                            mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                        }
                    }
                });
                alert.create();
                alert.show();
            } catch (Exception e) {
                if (mLoadingUtils != null) {
                    mLoadingUtils.hide();
                }
            }

        }
    }

    /**
     * Writes the left room's reduced student map with update and closes the save with the updated
     * dialog; roomIdMapToRemove holds at most one id, so at most one such dialog appears.
     */
    private void updateRoomRemoveTeacherId(String roomId, HashMap<String, Boolean> studentIdMap) {
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("room");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("student", studentIdMap);

        roomCollRef.document(roomId).update("student", studentIdMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    if (getActivity() == null) {
                        return;
                    }

                    mLoadingUtils.hide();
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle("Child Journal");
                    alert.setMessage(getActivity().getString(R.string.student_updated_successfully));

                    alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            if (hideDeleteButon != null && hideDeleteButon.equals(Constants.yes)) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            } else {
                                mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                            }
                        }
                    });
                    alert.create();
                    alert.show();
                } catch (Exception e) {
                    if (mLoadingUtils != null) {
                        mLoadingUtils.hide();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Merges the picked room's student map into the stored room with SetOptions.merge, which adds
     * or overwrites entries without deleting any and creates the document when missing. With a
     * room to leave it goes on to that room, whose write shows the dialog; otherwise it shows the
     * updated dialog here.
     */
    private void updateRoom(String roomId, HashMap<String, Boolean> studentIdMap, HashMap<String, Boolean> roomIdMapToRemove, String studentId) {
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("room");
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("student", studentIdMap);
        roomCollRef.document(roomId).set(params, SetOptions.merge()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                try {
                    if (getActivity() == null) {
                        return;
                    }
                    if (roomIdMapToRemove.size() > 0) {
                        Iterator it = roomIdMapToRemove.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry pair = (Map.Entry) it.next();
                            System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());

                            String roomId = (String) pair.getKey();

                            getRoomDataToRemoveRoom((String) pair.getKey(), studentId);

                        }
                    } else {
                        mLoadingUtils.hide();
                        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                        alert.setTitle("Child Journal");
                        alert.setMessage(getActivity().getString(R.string.student_updated_successfully));
                        alert.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (hideDeleteButon != null && hideDeleteButon.equals(Constants.yes)) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                } else {
                                    mOnFragmentInteraction.onFragment(null, StudentsListingManageSchoolFragment.TAG);
                                }
                            }
                        });
                        alert.create();
                        alert.show();
                    }
                } catch (Exception e) {
                    if (mLoadingUtils != null) {
                        mLoadingUtils.hide();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }


    /**
     * Reports the delete to the center counter service with the daycare code and id, the
     * collection name and the action, plus an Authorization header from a string resource; the
     * response is only logged.
     */
    private void updateCenterCount() {
        Map<String, String> tagsmap = new HashMap<>();
        tagsmap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        tagsmap.put("daycare_id", userSession.getLoggedUserData().getDaycare_id());
        tagsmap.put("collection", "student");
        tagsmap.put("action", "delete");

        Log.e("RESPONSE", "DATA : " + tagsmap.toString());

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", getString(R.string.authorization));

        userServices.updateCenterCounter(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                String quoteList = response.getMessage();
                boolean b = response.isExecuted();
                Log.e("RESPONSE", quoteList);

            }
        }, header, tagsmap);
    }

    /**
     * Writes the edited form to the student document in a single update, then adds the student to
     * the picked room. The map received as studentIdMap holds room ids from getStudentData and is
     * stored as room_number. Every field is written, empty ones included, each through
     * mAesCbc.encrypt except profile_url, room_number, student_status and daycare_schedule.
     */
    private void updateStudentProfileNew(String downloadLink, String studentId, HashMap<String, Boolean> studentIdMap, HashMap<String, Boolean> roomIdMapToRemove) {
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> params = new HashMap<String, Object>();

        if (downloadLink != null && !downloadLink.isEmpty()) {
            params.put("profile_url", downloadLink);
        }

        if (!mEdtBirthday.getText().toString().trim().equals("")) {
            params.put("birthday", mAesCbc.encrypt(mEdtBirthday.getText().toString().trim()));
        }
        if (!edtAddress.getInputText().equals("")) {
            params.put("student_address", mAesCbc.encrypt(edtAddress.getInputText()));
        }

        if (studentIdMap.size() > 0) {
            params.put("room_number", studentIdMap);
        }

        params.put("student_status", mSpinnerStatus.getSelectedItem().toString());
        if (!txtSchedule.getText().toString().trim().equals("")) {
            params.put("daycare_schedule", txtSchedule.getText().toString().trim());
        }

        if (!edtEmergencyNameOne.getInputText().equals("")) {
            params.put("emergency_name_1", mAesCbc.encrypt(edtEmergencyNameOne.getInputText()));
        }

        if (!edtEmergencyNameTwo.getInputText().equals("")) {
            params.put("emergency_name_2", mAesCbc.encrypt(edtEmergencyNameTwo.getInputText()));
        }

        if (!edtEmergencyPhoneOne.getInputText().equals("")) {
            params.put("emergency_phone_1", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneOne.getInputText())));
        }

        if (!edtEmergencyPhoneTwo.getInputText().equals("")) {
            params.put("emergency_phone_2", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneTwo.getInputText())));
        }

        if (!edtAllergies.getInputText().equals("")) {
            params.put("alergies", mAesCbc.encrypt(edtAllergies.getInputText()));
        }

        if (!edtMedications.getInputText().equals("")) {
            params.put("medications", mAesCbc.encrypt(edtMedications.getInputText()));
        }

        if (!edtDoctorName.getInputText().equals("")) {
            params.put("doc_name", mAesCbc.encrypt(edtDoctorName.getInputText()));
        }

        if (!edtDoctorPhone.getInputText().equals("")) {
            params.put("doc_number", mAesCbc.encrypt(Utils.escapeSpecialChar(edtDoctorPhone.getInputText())));
        }

        if (!edtNotes.getText().toString().trim().equals("")) {
            params.put("student_notes", mAesCbc.encrypt(edtNotes.getText().toString().trim()));
        }

        Object[] objectList = new Object[params.size() * 2];

        Object[] keys = params.keySet().toArray();
        for (int i = 0; i < keys.length; i++) {
            objectList[i * 0] = keys[i];
            objectList[i * 0 + 1] = params.get(keys[i]);
        }
        // First and last names are capitalised before encryption, so "jOHN" is stored as the
        // encryption of "John".
        String firstName = WordUtils.capitalizeFully(edtFirstName.getInputText());
        String lastName = WordUtils.capitalizeFully(edtLastName.getInputText());

        // The two updates differ only in profile_url: it is written when a new image was uploaded
        // and otherwise left as stored.
        if (downloadLink != null && !downloadLink.isEmpty()) {
            // Firestore's update takes alternating field names and values and fails when the
            // document does not exist; it was read just before in getStudentData.
            roomCollRef.document(studentId).update("profile_url", downloadLink, "first_name", mAesCbc.encrypt(firstName), "last_name", mAesCbc.encrypt(lastName), "birthday", mAesCbc.encrypt(mEdtBirthday.getText().toString().trim()),
                    "student_address", mAesCbc.encrypt(edtAddress.getInputText()), "room_number", studentIdMap, "student_status", mSpinnerStatus.getSelectedItem().toString(),
                    "daycare_schedule", txtSchedule.getText().toString().trim(), "emergency_name_1", mAesCbc.encrypt(edtEmergencyNameOne.getInputText()), "emergency_name_2", mAesCbc.encrypt(edtEmergencyNameTwo.getInputText()),
                    "emergency_phone_1", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneOne.getInputText())), "emergency_phone_2", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneTwo.getInputText())), "alergies", mAesCbc.encrypt(edtAllergies.getInputText()),
                    "medications", mAesCbc.encrypt(edtMedications.getInputText()), "doc_name", mAesCbc.encrypt(edtDoctorName.getInputText()), "doc_number", mAesCbc.encrypt(Utils.escapeSpecialChar(edtDoctorPhone.getInputText())), "student_notes", mAesCbc.encrypt(edtNotes.getText().toString().trim())).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (getActivity() == null) {
                        return;
                    }
                    // Uses selectedRoom as it is when the write completes; the room step then
                    // merges the student into that room.
                    getRoomData(selectedRoom.getRoomId(), studentId, roomIdMapToRemove);

                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });
        } else {
            roomCollRef.document(studentId).update("first_name", mAesCbc.encrypt(firstName), "last_name", mAesCbc.encrypt(lastName), "birthday", mAesCbc.encrypt(mEdtBirthday.getText().toString().trim()),
                    "student_address", mAesCbc.encrypt(edtAddress.getInputText()), "room_number", studentIdMap, "student_status", mSpinnerStatus.getSelectedItem().toString(),
                    "daycare_schedule", txtSchedule.getText().toString().trim(), "emergency_name_1", mAesCbc.encrypt(edtEmergencyNameOne.getInputText()), "emergency_name_2", mAesCbc.encrypt(edtEmergencyNameTwo.getInputText()),
                    "emergency_phone_1", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneOne.getInputText())), "emergency_phone_2", mAesCbc.encrypt(Utils.escapeSpecialChar(edtEmergencyPhoneTwo.getInputText())), "alergies", mAesCbc.encrypt(edtAllergies.getInputText()),
                    "medications", mAesCbc.encrypt(edtMedications.getInputText()), "doc_name", mAesCbc.encrypt(edtDoctorName.getInputText()), "doc_number", mAesCbc.encrypt(Utils.escapeSpecialChar(edtDoctorPhone.getInputText())), "student_notes", mAesCbc.encrypt(edtNotes.getText().toString().trim())).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void aVoid) {
                    if (getActivity() == null) {
                        return;
                    }
                    getRoomData(selectedRoom.getRoomId(), studentId, roomIdMapToRemove);
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Loads the logged-in user's teacher document and, when it has a room_number map, loads each
     * of those rooms by its room_id field, one query after another, into mRoomsList.
     */
    private void getTeacherDataStudent(String teacherId) {
        if (getActivity() == null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("teacher").document(teacherId).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                User teacher = new User(dataSnapshot.getData());

                                // A "Select room" placeholder with id -1 is added as soon as the
                                // field exists; it stays the only entry when the map is empty and
                                // is dropped again below when there are rooms to load.
                                if (dataSnapshot.contains("room_number")) {
                                    Room dayRoom = new Room();
                                    dayRoom.setRoomId("-1");
                                    dayRoom.setRoomName("Select room");
                                    mRoomsList.add(dayRoom);
                                    try {
                                        // An unchecked cast of the stored field; a value that is
                                        // not a map throws inside the try and leaves mapRoomIds as
                                        // it was.
                                        mapRoomIds = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                        teacher.setRoomIdMap(mapRoomIds);
                                    } catch (Exception e) {

                                    }

                                }


                                // Three outcomes: rooms to load start the sequential loader; only
                                // the placeholder shows the row with it alone; no room_number
                                // field leaves the list empty and hides the row.
                                if (mapRoomIds.size() > 0) {
                                    mRoomsList.clear();
                                    // The placeholder added above is cleared here because each
                                    // room query adds its own.
                                    iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                                    getStudentsIterable();
                                } else if (mRoomsList.size() > 0) {
                                    llRoomsSpinner.setVisibility(View.VISIBLE);
                                    timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                                } else {
                                    llRoomsSpinner.setVisibility(View.INVISIBLE);
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the next room id or, when none is left, shows or hides the row and preselects the
     * student's single room as getRooms does. Each getRoomById adds a "Select room" placeholder
     * before its match, so two room ids A and B give the list placeholder, A, placeholder, B.
     */
    private void getStudentsIterable() {
        if (iterableListStudents.hasNext()) {
            Object key = iterableListStudents.next();
            System.out.println("Key = " + key + ", Value = " + mapRoomIds.get(key));
            getRoomById((String) key);
        } else {
            if (mRoomsList.size() > 0) {
                llRoomsSpinner.setVisibility(View.VISIBLE);
                if (student != null && student.getRoomIdMap() != null && student.getRoomIdMap().size() == 1) {
                    Set<String> keySet = student.getRoomIdMap().keySet();
                    ArrayList<String> roomIdsList = new ArrayList<>(keySet);
                    for (int i = 0; i < mRoomsList.size(); i++) {
                        Room room = mRoomsList.get(i);
                        if (room.getRoomId().equalsIgnoreCase(roomIdsList.get(0))) {
                            mSpinnerRooms.setSelection(i);
                            selectedRoomBundle = room;
                            selectedRoom = room;
                        }
                    }
                }
                timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
            } else {
                llRoomsSpinner.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Queries rooms by their room_id field rather than by document id, appends a placeholder and
     * every match to mRoomsList, then continues the walk. An unsuccessful query hides the row and
     * ends the walk.
     */
    private void getRoomById(String roomId) {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("room").whereEqualTo("room_id", roomId).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            Room dayRoom = new Room();
                            dayRoom.setRoomId("-1");
                            dayRoom.setRoomName("Select room");
                            mRoomsList.add(dayRoom);
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Room room = new Room(document.getData());
                                mRoomsList.add(room);
                                allRoomsIdsHashMap.put(room.getRoomId(), true);
                            }

                            // Continues with the next id only after this one's rooms are in the
                            // list, so the rooms appear in the cursor's order.
                            getStudentsIterable();

                        } else {
                            llRoomsSpinner.setVisibility(View.INVISIBLE);

                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Checks whether the daycare may have one more active student, starting from the daycare
     * documents with the user's code: before the trial end time it allows the change at once by
     * reloading the rooms, after it defers to subscriptonHit. Each matching daycare document runs
     * its own check.
     */
    public void getDayCareInfoForSubscription() {
        mLoadingUtils.show();
        CollectionReference roomCollRef = FirebaseFirestore.getInstance().collection("dayCare");
        roomCollRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task != null && task.isSuccessful()) {
                    if (task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            DayCare dayCare = new DayCare(document.getData());
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            Calendar calendarcurrentTime = Calendar.getInstance();
                            long currentTime = calendarcurrentTime.getTimeInMillis();

                            // Both sides are epoch milliseconds, so the trial counts as running
                            // until the exact stored instant.
                            if (currentTime < dayCare.getTrialPeriodEndDateMillis()) {
                                mLoadingUtils.hide();
                                // Allowing here means reloading the rooms with getRooms, whatever
                                // the user's role; the chosen status stays in the spinner.
                                getRooms();
                            } else {
                                subscriptonHit(dayCare);
                            }
                        }
                    } else {
                        mLoadingUtils.hide();
                        if (getActivity() != null) {
                            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                        }
                    }
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Looks up subscriptions whose daycare_code equals the daycare's getAliseOf value and allows
     * the change, by reloading the rooms, when either condition holds: the subscription is
     * "active", not cancelled, its next payment date is after today and fewer students are active
     * than its student count; or fewer than 10 students are active at all. Otherwise it puts the
     * status spinner back on the stored status and asks HomeActivity for the upgrade sheet.
     */
    public void subscriptonHit(DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is Null");
            }
        }
        CollectionReference subscriptionCollRef = FirebaseFirestore.getInstance().collection("subscription");
        subscriptionCollRef.whereEqualTo("daycare_code", dayCare.getAliseOf()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task != null && task.isSuccessful()) {
                    if (task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                        for (DocumentSnapshot document : task.getResult().getDocuments()) {
                            Subscription subscription = new Subscription(document.getData());
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            String currentSystemDate = Utils.StringgetCurrentDate();
                            if (currentSystemDate == null || currentSystemDate.equals("")) {
                                return;
                            }
                            Date dateCurrent = Utils.convertStringTodate(currentSystemDate);
                            Date nextpaymentDate = Utils.convertStringTodate(subscription.getDateNextPayment());

                            // Example: status "active", not cancelled, next payment after today
                            // and student count "25": with 24 active students the first condition
                            // holds; with 25 it fails, and the second fails too since 25 is not
                            // below 10, so the upgrade path runs. The student count is parsed with
                            // Integer.parseInt.
                            if ((subscription.getStatus() != null && !subscription.getStatus().equals("") && subscription.getStatus().equals("active") && !subscription.isCancelStatus() && nextpaymentDate != null && dateCurrent != null && nextpaymentDate.after(dateCurrent) && mActiveTeachersList.size() < Integer.parseInt(subscription.getStudentCount())) || mActiveTeachersList.size() < 10) {
                                getRooms();
                            }
                            else{
                                mLoadingUtils.hide();
                                if (getActivity() == null) {
                                    return;
                                }
                                // Rebuilding the adapter and re-selecting the stored status undoes
                                // the switch to Active; since the stored status was not Active,
                                // the re-selection does not start the check again.
                                if (student != null) {
                                    studentStatusArray = getResources().getStringArray(R.array.student_status);
                                    ArrayList<String> statesArrayList = new ArrayList<String>(Arrays.asList(studentStatusArray));
                                    stringStatusSpinnerArrayAdapter = new SpinnerArrayAdapter<>(getActivity(), statesArrayList);
                                    mSpinnerStatus.setAdapter(stringStatusSpinnerArrayAdapter);
                                    if (student.getStudent_status() != null && !student.getStudent_status().equals("")) {
                                        for (int i = 0; i < statesArrayList.size(); i++) {
                                            if (student.getStudent_status().equalsIgnoreCase(statesArrayList.get(i))) {
                                                mSpinnerStatus.setSelection(i);
                                            }
                                        }
                                    }
                                }
                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                            }
                        }
                    }
                    else {
                        // With no subscription document only the under-10 rule can allow the
                        // change; the same fallback applies below when the query itself is
                        // unsuccessful.
                        if (mActiveTeachersList.size() < 10) {
                            getRooms();
                        }else{
                            mLoadingUtils.hide();
                            if (getActivity() == null) {
                                return;
                            }
                            if (student != null) {
                                studentStatusArray = getResources().getStringArray(R.array.student_status);
                                ArrayList<String> statesArrayList = new ArrayList<String>(Arrays.asList(studentStatusArray));
                                stringStatusSpinnerArrayAdapter = new SpinnerArrayAdapter<>(getActivity(), statesArrayList);
                                mSpinnerStatus.setAdapter(stringStatusSpinnerArrayAdapter);
                                if (student.getStudent_status() != null && !student.getStudent_status().equals("")) {
                                    for (int i = 0; i < statesArrayList.size(); i++) {
                                        if (student.getStudent_status().equalsIgnoreCase(statesArrayList.get(i))) {
                                            mSpinnerStatus.setSelection(i);
                                        }
                                    }
                                }
                            }
                            ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                        }
                    }
                } else {
                    // Unsuccessful query: same fallback as an empty result.
                    if (mActiveTeachersList.size() < 10) {
                        getRooms();
                    }else{
                        mLoadingUtils.hide();
                        if (getActivity() == null) {
                            return;
                        }
                        if (student != null) {
                            studentStatusArray = getResources().getStringArray(R.array.student_status);
                            ArrayList<String> statesArrayList = new ArrayList<String>(Arrays.asList(studentStatusArray));
                            stringStatusSpinnerArrayAdapter = new SpinnerArrayAdapter<>(getActivity(), statesArrayList);
                            mSpinnerStatus.setAdapter(stringStatusSpinnerArrayAdapter);
                            if (student.getStudent_status() != null && !student.getStudent_status().equals("")) {
                                for (int i = 0; i < statesArrayList.size(); i++) {
                                    if (student.getStudent_status().equalsIgnoreCase(statesArrayList.get(i))) {
                                        mSpinnerStatus.setSelection(i);
                                    }
                                }
                            }
                        }
                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Loads the daycare's students whose student_status is exactly "Active" into
     * mActiveTeachersList, replacing its previous contents; the subscription check compares its
     * size. An unsuccessful query is only logged and the list keeps what it had.
     */
    private void getActiveStudentsCountForAdmin() {
        if (userSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }
        CollectionReference studentCollRef = FirebaseFirestore.getInstance().collection("student");
        studentCollRef.whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode()).whereEqualTo("student_status", "Active").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }
                            mActiveTeachersList.clear();
                            userSession.getLoggedUserData().getStudentIdMap();

                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Student mStudent = new Student(document.getData());
                                mActiveTeachersList.add(mStudent);
                            }


                        } else {
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

}
