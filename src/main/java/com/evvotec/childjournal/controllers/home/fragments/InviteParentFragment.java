/*
 * Adds, edits and deactivates a parent or family member of the logged-in user's daycare, using
 * Firebase Auth and Firestore. The form collects names, email, a parent-type spinner, an
 * invoice-access switch and a set of linked students. That set is held in studentIdMap and
 * mirrored by the students list shown in a horizontal RecyclerView. Adding creates an auth account
 * with a random password, writes parents/{uid} and Users/{uid}, merges the new id into each linked
 * student's parents map, then asks a backend service to email the credentials. Editing rewrites
 * the parent fields, re-adds the id to every selected student and strips it from students no
 * longer selected; deleting strips it from every linked student and marks the parent Inactive.
 * Per-student writes are chained through IterableList cursors, so the next student is written only
 * from the previous write's success listener.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.firestore.SetOptions;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDoneClickListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogStudentsListingInviteParent;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.StudentsListingHorizontalMangeSchoolAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * When arguments are present they must carry the parent to edit under "bundle_key_parent"; with no
 * arguments the screen runs in add mode. The host activity must implement OnFragmentInteraction or
 * onAttach throws.
 */
public class InviteParentFragment extends Fragment {

    public static final String TAG = InviteParentFragment.class.getSimpleName();
    /**
     * Time of the last accepted tap on the action bar's right button, taken from
     * SystemClock.elapsedRealtime and used to ignore taps closer together than 300 ms.
     */
    private long mLastClickTime = 0;
    Room selectedRoom = null;
    Room selectedRoomBundle = null;
    private boolean backepressCalled = false;
    /**
     * Set from the host activity in onAttach, which throws instead of leaving this null when the
     * activity does not implement the interface.
     */
    private OnFragmentInteraction mOnFragmentInteraction;


    /**
     * One ButterKnife click handler serves three views. Save runs validations, which chooses the
     * add or update path. The student image opens the picker with the current students list under
     * "bundle_key_student" and the chosen parent type under "ParentType". Taps on the root view do
     * nothing here.
     */
    @OnClick({R.id.btn_save_teacher, R.id.img_student, R.id.main})
    void home(View view) {
        switch (view.getId()) {
            case R.id.btn_save_teacher:
                validations();
                break;
            case R.id.img_student:
                Bundle bundle=new Bundle();
                bundle.putSerializable("bundle_key_student", students);
                bundle.putString("ParentType",SelectedParentType);
                OpenStudentsListingDialogFragment(bundle);
                break;
            case R.id.main:
                break;
        }
    }

    /**
     * Parent under edit, read from the arguments in onViewCreated; null means add mode. Its
     * presence decides the save path in validations, the button text and delete-button visibility
     * in updateUI, and the title and delete icon in initActionBar.
     */
    private User parent = null;
    @BindView(R.id.check_in_out_code)
    CustomInputLayout checkInOutCode;
    @BindView(R.id.first_name)
    CustomInputLayout edtFirstName;
    @BindView(R.id.last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.email)
    CustomInputLayout edtEmail;
    @BindView(R.id.img_student)
    ImageView imgStudent;
    /**
     * Its state is mirrored into invoice_access by a click listener, and that field, not the
     * switch, is what gets written to Firestore as Invoice_access.
     */
    @BindView(R.id.switch_invoice_access)
    Switch switch_invoice_access;

    /**
     * Horizontal strip fed by the students list through the adapter built in setAdapter; each
     * change to that list in this class is followed by notifyDataSetChanged.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;
    private StudentsListingHorizontalMangeSchoolAdapter studentsListingHorizontalMangeSchoolAdapter;

    @BindView(R.id.btn_save_teacher)
    Button btnSaveProfile;
    /**
     * Visible only in edit mode; updateUI hides it when no parent was passed. The delete flow
     * itself starts from the action bar's right button.
     */
    @BindView(R.id.btn_delete_teacher)
    Button btnDeleteRoom;
    /**
     * Backed by dataAdapter over feeTypes; its selection listener copies the chosen label into
     * SelectedParentType.
     */
    @BindView(R.id.selectType)
    Spinner selectType;
    private Unbinder unbinder;
    /**
     * Label chosen in the spinner. validations rejects null, empty and the prompt label. addParent
     * then maps "Parent" to user_type parent and any other label to family_member.
     */
    String SelectedParentType;
    /**
     * Used to decrypt student names for the signup email and to encrypt the generated password
     * before it is stored on the parent document.
     */
    private AesCbc mAesCbc;
    /**
     * Current selection, keyed by student id with value true. It drives validation, the student
     * documents written on save and the "student" field of the parent document. It is replaced by
     * the parent's own map in edit mode and rebuilt by the picker dialog.
     */
    private HashMap<String, Boolean> studentIdMap = new HashMap<>();
    /**
     * Student ids linked when the screen opened; validations subtracts the current selection from
     * it to find the students whose parents map must drop this parent.
     */
    private final HashMap<String, Boolean> studentIdMapOld = new HashMap<>();
    /**
     * Full Student records for the selection, shown in the RecyclerView and used for the names in
     * the signup email; filled asynchronously by getStudentData.
     */
    ArrayList<Student> students = new ArrayList<>();
    /**
     * Created in onAttach from the host activity, so it exists before onViewCreated starts any
     * Firestore read that shows it.
     */
    private LoadingUtils mLoadingUtils;
    private ManageSchoolServicesImpl manageSchoolServices;
    UserSession userSession;

    /**
     * Number of getStudentData calls issued in the current batch; each read result compares it
     * with the batch size to decide when to hide the loader and refresh the list.
     */
    int studentIdMapCount=0;

    /**
     * Opens the student picker and, on Done, replaces the selection with the returned map. The
     * counter, the students list and studentIdMap are reset first, so the refreshed list holds
     * only the picked students. Each returned key is then marked true and fetched, with the map
     * size passed so getStudentData can tell when the batch count is reached.
     */
    private void OpenStudentsListingDialogFragment(Bundle bundle) {
        DialogStudentsListingInviteParent fragmentOpenStudentsListing = DialogStudentsListingInviteParent.newInstance(bundle);
        fragmentOpenStudentsListing.show(getActivity().getSupportFragmentManager(), "");
        fragmentOpenStudentsListing.setOnDoneClickListener(new OnDoneClickListener<HashMap<String, Student>>() {
            @Override
            public void onDoneClick(HashMap<String, Student> listHashMap) {
                studentIdMapCount=0;
                students.clear();
                HashMap<String, Student> dataList;
                dataList = listHashMap;
                HashMap<String, Student> hashMap = new HashMap<String, Student>();
                hashMap.putAll(dataList);
                studentIdMap.clear();

                for (Map.Entry<String, Student> entry : hashMap.entrySet()) {
                    String key = entry.getKey();
                    System.out.println("Key = " + key + ", Value = " + entry.getValue());
                    studentIdMap.put(key, true);
                    studentIdMapCount++;
                    // The counter rises once per key before the matching fetch is issued. A pick
                    // of three students calls getStudentData with size 3 while the counter climbs
                    // 1, 2, 3. The Firestore listeners run on the main thread after this loop
                    // returns, so their results see 3 == 3.
                    getStudentData(key,hashMap.entrySet().size());
                }

            }

        });
    }

    /**
     * Labels and hints come from string resources. The check-in/out code field starts hidden and
     * read-only, and updateUI reveals it only for an existing parent that has a parent_check_code.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.first_name));
        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.last_name));
        edtEmail.setLable(getString(R.string.email));
        edtEmail.setInputHint(getString(R.string.email));

        checkInOutCode.setLable(getString(R.string.check_in_out_code));
        checkInOutCode.setInputHint("");
        checkInOutCode.setInputEnable(false);
        checkInOutCode.setVisibility(View.GONE);

    }

    /**
     * Checks run in a fixed order and only the first failure is reported: first name present,
     * email matching Patterns.EMAIL_ADDRESS, at least one student, then a real parent type. Last
     * name is optional. When all pass, an existing parent goes through the update chain and a new
     * one through signupParent.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            String error = getActivity().getString(R.string.enter_first_name);
            edtFirstName.setError(error);
        } else if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getInputText()).matches()) {
            String error = getActivity().getString(R.string.enter_email);
            edtEmail.setError(error);
        } else if (studentIdMap.size() == 0) {
            Utils.showAlert(getActivity(), "Select student");
        } else if (SelectedParentType == null || SelectedParentType.isEmpty() || SelectedParentType.equals(feeTypes[0])) {
            Utils.showAlert(getActivity(), "Select Parent Type");
        } else {
            if (parent != null) {
                // The removal set is the old selection minus the current one. Example: old {a, b,
                // c} and current {b, d} leave {a, c}, whose student documents will have this
                // parent's id stripped; d is handled by the re-link side of the update chain.
                final HashMap<String, Boolean> roomIdMapToRemove = new HashMap<>();
                roomIdMapToRemove.putAll(studentIdMapOld);

                for (Map.Entry<String, Boolean> entry : studentIdMapOld.entrySet()) {
                    String key = entry.getKey();
                    System.out.println("Key = " + key + ", Value = " + entry.getValue());
                    Boolean value = entry.getValue();
                    if (studentIdMap.containsKey(key)) {
                        roomIdMapToRemove.remove(key);
                    }
                }
                // Loader shown before the update chain starts; the final dialog step of that chain
                // hides it, as do the failure listeners along the way.
                mLoadingUtils.show();
                updateParentProfileNew(parent.getUserId(), studentIdMap, roomIdMapToRemove);
            } else {
                // signupParent shows its own loader, after its connectivity and password checks.
                signupParent();
            }

        }
    }

    /**
     * Cursors over student ids for the four sequential chains: adding a parent, re-linking on
     * update, unlinking on update, and unlinking on delete. Each is created just before its chain
     * starts and advanced once per completed step.
     */
    private IterableList<Object> iterableListUpdateStudentToAddParent;
    private IterableList<Object> iterableListUpdateStudentToUpdateParent;
    private IterableList<Object> iterableListRemoveStudentToUpdateParent;
    private IterableList<Object> iterableListDeleteParent;

    /**
     * Spinner rows. Index 0 is a disabled prompt, and the exact labels "Parent" and "Family" are
     * matched in updateUI and addParent.
     */
    final String[] feeTypes = new String[]{
            "Select Parent Type", "Parent", "Family"
    };
    /**
     * Candidate codes generated in onViewCreated and possibly replaced by the uniqueness checks: a
     * six-character alphanumeric parents_code, a four-digit parent_check_code and a five-digit
     * emergency_pick_person_code. addParent writes whatever these fields hold when it runs.
     */
    String parentsCode = "";
    String fourDigitNumber = "";
    String fiveDigitNumber = "";

    /**
     * Value written as Invoice_access; set by the switch listener and, in edit mode, from the
     * loaded parent in updateUI.
     */
    boolean invoice_access = false;

    /**
     * Fills the form from the edited parent, turning null names or email into empty text. Email
     * becomes read-only when present, and updateParentProfileNew never writes user_email. A
     * user_type of "parent" selects the Parent row; any other non-null type selects Family. In add
     * mode the method only hides the delete button.
     */
    private void updateUI() {
        if (parent != null) {
            btnSaveProfile.setText(getString(R.string.update));

            if (parent.getFirstName() != null) {
                edtFirstName.setData(parent.getFirstName());
            } else {
                edtFirstName.setData("");
            }

            if (parent.getLastName() != null) {
                edtLastName.setData(parent.getLastName());
            } else {
                edtLastName.setData("");
            }
            if (parent.getUser_email() != null) {
                edtEmail.setData(parent.getUser_email());
                edtEmail.setInputEnable(false);
            } else {
                edtEmail.setData("");
            }

            if (parent.getParentCheckCode() != null) {
                checkInOutCode.setVisibility(View.VISIBLE);
                checkInOutCode.setData(parent.getParentCheckCode());
                checkInOutCode.setInputEnable(false);
            } else {
                checkInOutCode.setVisibility(View.GONE);
            }
            if (parent.getUser_type() != null) {
                if (parent.getUser_type().equals("parent")) {
                    // getPosition needs dataAdapter to exist, which is why onViewCreated builds
                    // the adapter before it calls updateUI.
                    int spinnerPosition = dataAdapter.getPosition("Parent");
                    selectType.setSelection(spinnerPosition);
                } else {
                    int spinnerPosition = dataAdapter.getPosition("Family");
                    selectType.setSelection(spinnerPosition);

                }
            }
            if (parent.getInvoice_access()) {
                switch_invoice_access.setChecked(true);
                invoice_access = true;
            } else {
                switch_invoice_access.setChecked(false);
                invoice_access = false;
            }
        } else {
            btnDeleteRoom.setVisibility(View.GONE);
        }
    }

    /**
     * Stores the bundle as the fragment's arguments; include a User under "bundle_key_parent" to
     * open in edit mode.
     */
    public static InviteParentFragment newInstance(Bundle bundle) {
        InviteParentFragment fragment = new InviteParentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private FirebaseAuth mAuth;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    private String mUserId;

    /**
     * Inflates the layout and binds the ButterKnife fields and the click handler to it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view =
                inflater.inflate(R.layout.fragment_invite_parent, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Setup order matters. Services and the session come first, then the three code candidates are
     * generated and their uniqueness queries fired. Edit-mode data loads next, and the spinner
     * adapter is built before updateUI selects a row. The student fetches here call mLoadingUtils,
     * which onAttach has already created.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        manageSchoolServices = new ManageSchoolServicesImpl();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuth = FirebaseAuth.getInstance();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // Each check below runs asynchronously and overwrites its field with the first candidate
        // that no parent in this daycare already uses.
        parentsCode = Utils.getAlphaNumericString(6);
        fourDigitNumber = String.valueOf(Utils.generateRandomDigits(4));
        fiveDigitNumber = String.valueOf(Utils.generateRandomDigits(5));

        mUserId = userSession.getLoggedUserData().getUserId();
        Log.e("USERID", mUserId + "  --- " + " " + userSession.getLoggedUserData().getStudentIdMap());
        parentVerifyParentCode(parentsCode, userSession.getLoggedUserData().getDaycareCode());
        parentVerifyParentCheckCode(fourDigitNumber, userSession.getLoggedUserData().getDaycareCode());
        parentVerifyEmergencyPickPersonCodeCode(fiveDigitNumber, userSession.getLoggedUserData().getDaycareCode());
        // With arguments present, the parent under "bundle_key_parent" supplies the current
        // selection. Its map is also copied into studentIdMapOld for the later diff, and each
        // linked student is fetched for display.
        Bundle bundle = getArguments();
        if (bundle != null) {
            parent = (User) bundle.getSerializable("bundle_key_parent");
            studentIdMap = parent.getStudentIdMap();
            studentIdMapOld.putAll(parent.getStudentIdMap());
            for (Map.Entry<String, Boolean> entry : studentIdMap.entrySet()) {
                String key = entry.getKey();
                System.out.println("Key = " + key + ", Value = " + entry.getValue());
                String studentId = key;
                studentIdMapCount++;
                getStudentData(studentId,studentIdMap.entrySet().size());
            }
        }


        // Row 0 reports itself disabled and is drawn grey in the dropdown, so it acts as a prompt
        // that cannot be picked from the list; the other rows are drawn black.
        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, feeTypes) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }

            @Override
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View view = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) view;
                if (position == 0) {
                    tv.setEnabled(false);
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return view;
            }
        };
        dataAdapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        selectType.setAdapter(dataAdapter);
        // The listener also runs for programmatic selections such as setSelection in updateUI, so
        // SelectedParentType follows both user choices and the row loaded in edit mode.
        selectType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                SelectedParentType = selectType.getSelectedItem().toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Reads the switch state after the toggle has been applied and stores it in
        // invoice_access.
        switch_invoice_access.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (switch_invoice_access.isChecked()) {
                    invoice_access = true;
                } else {
                    invoice_access = false;
                }
            }
        });
        // initCustomView hides the check-code field before updateUI can reveal it for an existing
        // parent, so these two must stay in this order.
        initActionBar();
        initCustomView();
        updateUI();
        initRecyclerView();

    }

    /**
     * Sets a horizontal LinearLayoutManager with the default item animator; setAdapter then
     * attaches the adapter over students.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }


    /**
     * First step of the add path. It stops when the fragment is detached or the device is offline,
     * then generates an eight-character alphanumeric password. The account is created on the
     * FirebaseAuth returned by Utils.getSignupAuth, not on mAuth. That instance is signed out and
     * the new user passed to addParent. Failures hide the loader and show the exception message.
     */
    private void signupParent() {

        if (getActivity() == null) {
            return;
        }

        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        String rendomPassword = Utils.getAlphaNumericString(8);
        final String finalRendomPassword = rendomPassword;
        // An empty password ends the flow before the loader is shown or any network call is made.
        if (rendomPassword.equals("")) return;
        mLoadingUtils.show();
        FirebaseAuth signupAuth = Utils.getSignupAuth(getActivity());
        signupAuth.createUserWithEmailAndPassword(edtEmail.getInputText(), rendomPassword)
                .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                    @Override
                    public void onComplete(@NonNull Task<AuthResult> task) {
                        if (task.isSuccessful()) {
                            Log.d(TAG, "createUserWithEmailAndPassword:success");
                            FirebaseUser user = task.getResult().getUser();
                            // The signup instance is signed out once the user is returned;
                            // addParent needs only the FirebaseUser's uid.
                            signupAuth.signOut();
                            Log.e("fire_uid", ">>" + user.getUid());
                            addParent(finalRendomPassword, user);
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    /**
     * Writes Users/{uid} with set, replacing any document already there. The data is a one-entry
     * daycare_code list holding the session's code, email_verified false, Active login status,
     * pending status, the entered email, the uid, empty token fields and role Parent. Both
     * outcomes only hide the loader.
     */
    private void updateUsersCollection(final Map<String, Object> parent, String fireBaseUserId) {

        String parent_id = fireBaseUserId;

        final DocumentReference docIdRef = FirebaseFirestore.getInstance().collection("Users").document(parent_id);

        final Map<String, Object> data = new HashMap<>();
        final ArrayList<Object> daycare_code_arraylist = new ArrayList<>();
        Map<String, String> daycare_code = new HashMap<>();
        daycare_code.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        daycare_code.put("daycare_id", "");
        daycare_code.put("login_status", "Active");
        daycare_code_arraylist.add(daycare_code);

        data.put("daycare_code", daycare_code_arraylist);
        data.put("email_verified", false);
        data.put("login_status", "Active");
        data.put(Constants.STATUS, Constants.PENDING);
        data.put("user_email", edtEmail.getInputText());
        data.put(Constants.USER_ID_FB, fireBaseUserId);
        data.put("user_idToken", "");
        data.put("user_refreshToken", "");
        data.put("user_role", "Parent");

        docIdRef.set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        mLoadingUtils.hide();
                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                    }
                });
    }

    /**
     * Queries dayCare documents whose daycare_code equals the session's code and calls
     * callParentSignupEmail once per matching document. The second argument carries the four-digit
     * check code from addParent and is sent as parent_check_code. A permission-denied failure
     * opens the permission dialog; others show the message.
     */
    private void getDayCareInfoToAddParent(final String finalRendomPassword, final String parentsCode) {

        Query query = FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        if (query == null) return;

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot doc : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(doc.getData());
                                callParentSignupEmail(dayCare, finalRendomPassword, parentsCode);
                            }
                        }

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Builds the request for memberSignupEmail: daycare name, email, the plain generated password,
     * the check code and, when students are selected, their names. Each first and last name is
     * decrypted, joined by a space and capitalised with WordUtils.capitalizeFully, and the names
     * are joined with " and ". For example, "anna LEE" and "ben" give "Anna Lee and Ben".
     */
    private void callParentSignupEmail(DayCare dayCare, final String finalRendomPassword, String finalParentsCode) {
        String studentName = "";
        if (students.size() > 0) {
            List<String> studentNameList = new ArrayList<String>();
            for (Student list : students) {
                String studentFirtsName = "";
                if (mAesCbc.decrypt(list.getFirst_name()) != null && !mAesCbc.decrypt(list.getFirst_name()).equals("")) {
                    studentFirtsName = mAesCbc.decrypt(list.getFirst_name());
                }
                if (mAesCbc.decrypt(list.getLast_name()) != null && !mAesCbc.decrypt(list.getLast_name()).equals("")) {
                    studentFirtsName = studentFirtsName + " " + mAesCbc.decrypt(list.getLast_name());
                }

                studentNameList.add(WordUtils.capitalizeFully(studentFirtsName));
            }

            studentName = TextUtils.join(" and ", studentNameList);

        }

        Map<String, String> map = new HashMap<>();
        map.put("daycare_name", dayCare.getName());
        map.put("user_email", edtEmail.getInputText());
        map.put("password", finalRendomPassword);
        map.put("parent_check_code", finalParentsCode);

        if (!studentName.equals("")) {
            map.put("student_name", studentName);

        }


        // An offline device stops here without calling the signup service.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        // Only the keys are logged so the password and codes stay out of the log
        AppLogger.Logger.error("map", ">> \n" + map.keySet().toString());

        // A response that was not executed shows its message; otherwise a confirmation dialog
        // appears, and OK pops this screen off the back stack.
        manageSchoolServices.memberSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String errorMessage = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    Utils.showAlert(getActivity(), errorMessage);
                    return;
                }
                mLoadingUtils.hide();

                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage(getActivity().getString(R.string.member_added_successfully));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                builder.create();
                builder.show();
            }
        }, map);
    }

    /**
     * Second step of the add path. It writes parents/{uid} with the form values, the three
     * generated codes, the encrypted password, admin as last updater and a creation timestamp. On
     * success it writes the Users document and starts the per-student chain with {uid: true},
     * which ends in the daycare lookup and the email.
     */
    private void addParent(final String finalRendomPassword, FirebaseUser user) {
        String parent_id = user.getUid();
        DocumentReference docIdRef = FirebaseFirestore.getInstance().collection("parents").document(parent_id);
        docIdRef.getId();
        if (parent_id == null && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
            return;
        }
        AppLogger.Logger.error("4 number ", "" + fourDigitNumber);

        AppLogger.Logger.error("5 number ", "" + fiveDigitNumber);

        String roomCreatedDateTime = Utils.getRoomCreatedDateTime();

        final Map<String, Object> data = new HashMap<>();
        data.put("first_name", edtFirstName.getInputText());
        data.put("login_status", "Active");
        data.put("added_from", "Android");
        data.put("added_by", userSession.getLoggedUserData().getUserId());
        String user_type = "";
        // SelectedParentType is non-null here because validations rejected null before
        // signupParent could run.
        if (SelectedParentType.equals("Parent")) {
            user_type = "parent";
        } else {
            user_type = "family_member";
        }
        data.put("user_type", user_type);
        data.put("Invoice_access", invoice_access);
        data.put("last_name", edtLastName.getInputText());
        data.put("user_email", edtEmail.getInputText());
        data.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        data.put(Constants.STATUS, Constants.PENDING);
        data.put("parents_code", parentsCode);
        data.put("parent_check_code", fourDigitNumber);
        data.put("emergency_pick_person_code", fiveDigitNumber);
        data.put(Constants.USER_ID_FB, parent_id);
        // The stored password is the AesCbc-encrypted value; the plain value is carried down the
        // chain into the email request.
        data.put("parent_pass", mAesCbc.encrypt(finalRendomPassword));
        data.put(Constants.LAST_UPDATED_ROLE_FB, "admin");
        data.put("created_date", roomCreatedDateTime);

        // Validation already requires at least one student, so on this path the "student" field is
        // normally written.
        if (studentIdMap != null && studentIdMap.size() > 0) {
            data.put("student", studentIdMap);

        }

        final String finalParentsCheckCode = fourDigitNumber;
        final String finalParent_id = parent_id;
        docIdRef.set(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        // The Users write runs alongside the student chain rather than before it;
                        // its listeners only hide the loader.
                        updateUsersCollection(data, finalParent_id);
                        HashMap<String, Boolean> hashMap = new HashMap<>();
                        hashMap.put(finalParent_id, true);

                        // Arrays.asList over toArray snapshots the selected ids now, so later
                        // changes to studentIdMap do not change which students this chain writes.
                        iterableListUpdateStudentToAddParent = new IterableList<Object>(Arrays.asList(studentIdMap.keySet().toArray()));
                        updateStudentToAddParentIterable(hashMap, finalRendomPassword, finalParentsCheckCode);

                    }
                })
                .addOnFailureListener(getActivity(), new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    /**
     * Advances the add cursor. Each call writes one student through updateStudentAddParent, whose
     * success calls back here; when the ids run out, the chain moves to the daycare lookup and
     * email. Example: ids [s1, s2] run write s1, write s2, then getDayCareInfoToAddParent.
     */
    private void updateStudentToAddParentIterable(final HashMap<String, Boolean> mParentIdMap, final String finalRendomPassword, final String finalParentsCheckCode) {
        if (iterableListUpdateStudentToAddParent.hasNext()) {
            Object key = iterableListUpdateStudentToAddParent.next();
            System.out.println("Key = " + key + ", Value = " + studentIdMap.get(key));
            String studentID = (String) key;
            updateStudentAddParent(studentID, mParentIdMap, finalRendomPassword, finalParentsCheckCode);
        } else {
            getDayCareInfoToAddParent(finalRendomPassword, finalParentsCheckCode);
        }
    }

    /**
     * Advances the re-link cursor. Each id goes through getRoomData, which re-reads the student
     * and writes it back with this parent set to true. When all are done, a non-empty removal set
     * starts the unlink chain; otherwise the loader hides and a dialog confirms and pops the back
     * stack on OK.
     */
    private void updateStudentToUpdateParentIterable(final HashMap<String, Boolean> mParentIdMap, final HashMap<String, Boolean> roomIdMapToRemove) {
        if (iterableListUpdateStudentToUpdateParent.hasNext()) {
            Object key = iterableListUpdateStudentToUpdateParent.next();
            System.out.println("Key = " + key + ", Value = " + mParentIdMap.get(key));
            String studentID = (String) key;
            getRoomData(studentID, parent.getUserId(), mParentIdMap, roomIdMapToRemove);
        } else {
            if (roomIdMapToRemove.size() > 0) {
                iterableListRemoveStudentToUpdateParent = new IterableList<Object>(Arrays.asList(roomIdMapToRemove.keySet().toArray()));
                removeStudentToUpdateParentIterable(roomIdMapToRemove);
            } else {
                mLoadingUtils.hide();
                final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Child Journal");
                builder.setMessage(getActivity().getString(R.string.member_updated_successfully));
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                builder.create();
                builder.show();
            }

        }
    }

    /**
     * Advances the unlink cursor during an update. Each removed id goes through
     * getRoomDataToRemove and updateRoomRemoveTeacherId, which call back here; at the end the
     * loader hides and a success dialog pops the back stack on OK.
     */
    private void removeStudentToUpdateParentIterable(final HashMap<String, Boolean> roomIdMap) {
        if (iterableListRemoveStudentToUpdateParent.hasNext()) {
            Object key = iterableListRemoveStudentToUpdateParent.next();
            System.out.println("Key = " + key + ", Value = " + roomIdMap.get(key));
            String removeStudentID = (String) key;
            getRoomDataToRemove(removeStudentID, parent.getUserId(), roomIdMap);
        } else {
            mLoadingUtils.hide();
            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.parent_updated_successfully));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            builder.create();
            builder.show();

        }
    }

    /**
     * Replaces the student's parents field with the filtered map. update, unlike a merged set,
     * drops keys absent from the new map, and that is what removes the parent id. On success the
     * parent document is marked Inactive, which in turn advances the delete cursor.
     */
    private void updateStudentRemoveForDeleteParentId(String key, final HashMap<String, Boolean> mParentIdMap) {
        CollectionReference docIdRef = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> data = new HashMap<>();
        data.put("parents", mParentIdMap);
        docIdRef.document(key).update("parents", mParentIdMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }
                        updateParentForDelete(parent.getUserId());
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Advances the delete cursor over the ids in the parent's own student map, taken when the
     * confirmation was accepted. Each id is unlinked through getStudentDataForDelete; when they
     * are exhausted, a dialog reports the deletion and OK pops the back stack.
     */
    private void deleteParentIterable() {
        if (iterableListDeleteParent.hasNext()) {
            Object key = iterableListDeleteParent.next();
            System.out.println("Key = " + key + ", Value = " + parent.getStudentIdMap().get(key));
            String studentID = (String) key;
            getStudentDataForDelete(studentID, parent.getUserId());
        } else {

            final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Child Journal");
            builder.setMessage(getActivity().getString(R.string.member_deleted_successfully));
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    getActivity().getSupportFragmentManager().popBackStack();

                }
            });
            builder.create();
            builder.show();
            mLoadingUtils.hide();
        }
    }

    /**
     * Reads one student, copies its parents map, collects every key equal to parentId and removes
     * them. The remainder goes to updateStudentRemoveForDeleteParentId. Example: {p1: true, p2:
     * true} with parentId p2 leaves {p1: true}. A student document that does not exist ends the
     * chain without further writes.
     */
    private void getStudentDataForDelete(final String key, final String parentId) {


        if (getActivity() == null) {
            return;
        }

        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        String student = key;
        FirebaseFirestore.getInstance().collection("student").document(student)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                Student student = new Student(dataSnapshot.getData());
                                HashMap<String, Boolean> studentIdMapForParent = new HashMap<>();
                                HashMap<String, Boolean> studentIdMapRemove = new HashMap<>();
                                if (student.getmParentsIdMap() != null && student.getmParentsIdMap().size() > 0) {
                                    studentIdMapForParent.putAll(student.getmParentsIdMap());
                                }
                                String studentId = key;
                                AppLogger.Logger.error("studentId", studentId);
                                for (Map.Entry<String, Boolean> entry : studentIdMapForParent.entrySet()) {
                                    String parentsId = entry.getKey();
                                    System.out.println("Key = " + parentsId + ", Value = " + entry.getValue());
                                    Boolean value = entry.getValue();
                                    if (parentId.equals(parentsId)) {
                                        studentIdMapRemove.put(parentsId, value);
                                    }
                                }

                                // Removal runs in a second loop because removing from
                                // studentIdMapForParent while iterating its own entry set would
                                // throw ConcurrentModificationException.
                                for (Map.Entry<String, Boolean> entry : studentIdMapRemove.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                    studentIdMapForParent.remove(entry.getKey());
                                }

                                updateStudentRemoveForDeleteParentId(studentId, studentIdMapForParent);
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
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Sets login_status to Inactive on the parent document instead of deleting it, then advances
     * the delete cursor. It runs after each student's unlink, so with several students the same
     * value is written once per student.
     */
    private void updateParentForDelete(String key) {
        mLoadingUtils.show();

        CollectionReference docIdRef = FirebaseFirestore.getInstance().collection("parents");
        docIdRef.document(key).update("login_status", "Inactive")
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        deleteParentIterable();
                        if (getActivity() == null) {
                            return;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Update path: one update call writes first and last name, the whole student map and
     * Invoice_access to parents/{parentId}; email and user_type stay as stored. On success the
     * re-link cursor is built from roomIdMap's keys and the student chain begins.
     */
    private void updateParentProfileNew(String parentId, final HashMap<String, Boolean> roomIdMap, final HashMap<String, Boolean> roomIdMapToRemove) {

        if (getActivity() == null) {
            return;
        }

        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        String user_id = parentId;
        final DocumentReference docIdRef = FirebaseFirestore.getInstance().collection("parents").document(user_id);
        // Firestore update fails when the document does not exist, unlike set, so an unknown
        // parent id ends in the failure listener.
        docIdRef
                .update("first_name", edtFirstName.getInputText(),"last_name", edtLastName.getInputText(),"student", roomIdMap,"Invoice_access", invoice_access)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        if (getActivity() == null) {
                            return;
                        }
                        iterableListUpdateStudentToUpdateParent = new IterableList<Object>(Arrays.asList(roomIdMap.keySet().toArray()));
                        updateStudentToUpdateParentIterable(roomIdMap, roomIdMapToRemove);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });


    }

    /**
     * Uniqueness check for the five-digit emergency code within the daycare. If no parent holds
     * the candidate, it is stored in fiveDigitNumber. Otherwise a fresh five-digit candidate is
     * checked by calling this method again, repeating until a free one is found. A failed query
     * leaves the field unchanged.
     */
    private void parentVerifyEmergencyPickPersonCodeCode(final String alphaNumericTeacherCheckCode, final String daycare_code) {

        Query query = FirebaseFirestore.getInstance().collection("parents")
                .whereEqualTo("daycare_code", daycare_code).whereEqualTo("emergency_pick_person_code", alphaNumericTeacherCheckCode);
        if (query == null) return;

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            // An empty result means no parent in this daycare uses the candidate.
                            if (task.getResult().getDocuments().size() <= 0) {
                                fiveDigitNumber = alphaNumericTeacherCheckCode;

                            } else {
                                parentVerifyEmergencyPickPersonCodeCode(String.valueOf(Utils.generateRandomDigits(5)), daycare_code);
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Same scheme as the emergency-code check, for the four-digit parent_check_code kept in
     * fourDigitNumber.
     */
    private void parentVerifyParentCheckCode(final String alphaNumericTeacherCheckCode, String daycare_code) {

        Query query = FirebaseFirestore.getInstance().collection("parents")
                .whereEqualTo("daycare_code", daycare_code).whereEqualTo("parent_check_code", alphaNumericTeacherCheckCode);
        if (query == null) return;

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            if (task.getResult().getDocuments().size() <= 0) {
                                fourDigitNumber = alphaNumericTeacherCheckCode;

                            } else {
                                parentVerifyParentCheckCode(String.valueOf(Utils.generateRandomDigits(4)), daycare_code);
                            }
                        }

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Same scheme as the other two checks, for the six-character alphanumeric parents_code kept in
     * parentsCode.
     */
    private void parentVerifyParentCode(final String alphaNumericTeacherCode, String daycareCode) {

        Query query = FirebaseFirestore.getInstance().collection("parents")
                .whereEqualTo("daycare_code", daycareCode).whereEqualTo("parents_code", alphaNumericTeacherCode);
        if (query == null) return;

        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            if (task.getResult().getDocuments().size() <= 0) {
                                parentsCode = alphaNumericTeacherCode;

                            } else {
                                parentVerifyParentCode(Utils.getAlphaNumericString(6), daycareCode);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });

    }

    /**
     * Binds the adapter to the students list. A tapped student that is in the selection is removed
     * from studentIdMap and from the list at the tapped position, keeping map and list in step;
     * the strip is then redrawn.
     */
    private void setAdapter() {
        studentsListingHorizontalMangeSchoolAdapter = new StudentsListingHorizontalMangeSchoolAdapter(students);
        rvCategoryList.setAdapter(studentsListingHorizontalMangeSchoolAdapter);
        studentsListingHorizontalMangeSchoolAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student item, int position) {
                // remove the tapped student from the selection
                if (studentIdMap.containsKey(item.getStudentId())) {
                    studentIdMap.remove(item.getStudentId());
                    students.remove(position);
                }
                studentsListingHorizontalMangeSchoolAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Merges {parents: {uid: true}} into the student document. With SetOptions.merge, nested map
     * fields are merged key by key, so the student's other parent ids stay in place. Success
     * advances the add cursor.
     */
    private void updateStudentAddParent(final String studentID, final HashMap<String, Boolean> mParentIdMap, final String finalRendomPassword, final String finalParentsCheckCode) {

        CollectionReference docIdRef = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> data = new HashMap<>();
        data.put("parents", mParentIdMap);
        docIdRef.document(studentID).set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        updateStudentToAddParentIterable(mParentIdMap, finalRendomPassword, finalParentsCheckCode);
                        if (getActivity() == null) {
                            return;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    /**
     * Merged write of the parents map built in getRoomData. Success advances the re-link cursor,
     * with the selection and removal maps passed through unchanged.
     */
    private void updateStudent(final String studentId, final HashMap<String, Boolean> parentIdMap, final HashMap<String, Boolean> roomIdMap, final HashMap<String, Boolean> roomIdMapToRemove) {

        CollectionReference docIdRef = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> data = new HashMap<>();
        data.put("parents", parentIdMap);
        docIdRef.document(studentId).set(data, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateStudentToUpdateParentIterable(roomIdMap, roomIdMapToRemove);
                        if (getActivity() == null) {
                            return;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Replaces the student's parents field with the map that no longer holds this parent, then
     * advances the unlink cursor.
     */
    private void updateRoomRemoveTeacherId(String studentId, final HashMap<String, Boolean> parentIdMap, final HashMap<String, Boolean> roomIdMapToRemove) {
        CollectionReference docIdRef = FirebaseFirestore.getInstance().collection("student");
        Map<String, Object> data = new HashMap<>();
        data.put("parents", parentIdMap);
        docIdRef.document(studentId).update("parents", parentIdMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        removeStudentToUpdateParentIterable(roomIdMapToRemove);
                        if (getActivity() == null) {
                            return;
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                        if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // Show normal error dialog
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches one student and appends it to students, showing the loader on each call. When
     * studentIdMapCount equals the batch size from the caller, the loader hides and the list
     * refreshes. A student document that does not exist adds nothing, and a failed task hides the
     * loader.
     */
    private void getStudentData(final String studentId,int studentHashMapSize) {


        if (getActivity() == null) {

            return;
        }

        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student").document(studentId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (getActivity() == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                Student student = new Student(dataSnapshot.getData());
                                students.add(student);
                                AppLogger.Logger.error("StudentID", studentId);

                                if (studentIdMapCount == studentHashMapSize) {
                                    mLoadingUtils.hide();
                                    studentsListingHorizontalMangeSchoolAdapter.notifyDataSetChanged();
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
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });


    }

    /**
     * Re-link step: reads the student, copies its parents map, removes any entry for teacherId and
     * then sets teacherId to true. Example: {p1: true, p2: false} with teacherId p2 becomes {p1:
     * true, p2: true}. The result goes to updateStudent with the pass-through maps.
     */
    private void getRoomData(final String RoomId, final String teacherId, final HashMap<String, Boolean> parentIdMap, final HashMap<String, Boolean> roomIdMapToRemove) {


        if (getActivity() == null) {

            return;
        }
        FirebaseFirestore.getInstance().collection("student").document(RoomId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (getActivity() == null) {

                            return;
                        }

                        if (task.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                                Student room = new Student(dataSnapshot.getData());
                                HashMap<String, Boolean> teacherIdMap = new HashMap<>();
                                HashMap<String, Boolean> teacherIdMapRemove = new HashMap<>();
                                if (room.getmParentsIdMap() != null && room.getmParentsIdMap().size() > 0) {
                                    teacherIdMap.putAll(room.getmParentsIdMap());
                                }
                                String roomId = RoomId;
                                AppLogger.Logger.error("RoomId", roomId);

                                for (Map.Entry<String, Boolean> entry : teacherIdMap.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                    String teacher_id = entry.getKey();
                                    Boolean value = entry.getValue();
                                    if (teacherId.equals(teacher_id)) {
                                        teacherIdMapRemove.put(teacher_id, value);
                                    }
                                }

                                for (Map.Entry<String, Boolean> entry : teacherIdMapRemove.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                    teacherIdMap.remove(entry.getKey());
                                }
                                teacherIdMap.put(teacherId, true);

                                updateStudent(roomId, teacherIdMap, parentIdMap, roomIdMapToRemove);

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
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });


    }

    /**
     * Unlink step for an update: the same read and filtering as the re-link step, without adding
     * the id back. updateRoomRemoveTeacherId then writes the reduced map.
     */
    private void getRoomDataToRemove(final String RoomId, final String teacherId, final HashMap<String, Boolean> roomIdMapToRemove) {


        if (getActivity() == null) {

            return;
        }
        FirebaseFirestore.getInstance().collection("student").document(RoomId)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        if (getActivity() == null) {

                            return;
                        }

                        if (task.isSuccessful()) {
                            DocumentSnapshot dataSnapshot = task.getResult();
                            if (dataSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                                Student room = new Student(dataSnapshot.getData());
                                HashMap<String, Boolean> teacherIdMap = new HashMap<>();
                                HashMap<String, Boolean> teacherIdMapRemove = new HashMap<>();
                                if (room.getmParentsIdMap() != null && room.getmParentsIdMap().size() > 0) {
                                    teacherIdMap.putAll(room.getmParentsIdMap());
                                }
                                String roomId = RoomId;
                                AppLogger.Logger.error("RoomId", roomId);

                                for (Map.Entry<String, Boolean> entry : teacherIdMap.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                    String teacher_id = entry.getKey();
                                    Boolean value = entry.getValue();
                                    if (teacherId.equals(teacher_id)) {
                                        teacherIdMapRemove.put(teacher_id, value);
                                    }
                                }

                                for (Map.Entry<String, Boolean> entry : teacherIdMapRemove.entrySet()) {
                                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                    teacherIdMap.remove(entry.getKey());
                                }

                                updateRoomRemoveTeacherId(roomId, teacherIdMap, roomIdMapToRemove);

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
                FirebaseFirestoreException fe = (FirebaseFirestoreException) e;
                if (fe.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    // Show normal error dialog
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }

            }
        });


    }

    /**
     * Asks for confirmation. On Yes, with a parent loaded, it starts the delete cursor over the
     * parent's student ids; No does nothing.
     */
    private void showConfirmationDialog() {
        if (getActivity() == null) {
            return;
        }

        Alert alert = new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_parent),
                getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
            @Override
            public void onCancel() {
            }

            @Override
            public void onOk() {

                if (parent == null) {
                    return;
                }
                iterableListDeleteParent = new IterableList<Object>(Arrays.asList(parent.getStudentIdMap().keySet().toArray()));
                deleteParentIterable();
            }
        });
        alert.show();
    }

    /**
     * A back stack deeper than one entry means this screen was pushed: back arrow, "Family Member"
     * titles, a delete icon only when editing, and the right button enabled. At the root it shows
     * the drawer toggle with "Parent" titles and disables the right button. Utils.relLeft and
     * Utils.relRight are static views, so each run replaces their click listeners.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            if (parent != null) {
                Utils.actionbarImplement(getActivity(), "Update Family Member", 0, "", R.drawable.back, "", R.drawable.ic_delete_white);

            } else {
                Utils.actionbarImplement(getActivity(), "Add Family Member", 0, "", R.drawable.back, "", 0);
            }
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
                    // Debounce example: taps at 1000 ms and 1200 ms elapsed are 200 ms apart,
                    // under 300, so the second is ignored. Only accepted taps update
                    // mLastClickTime.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();
                    showConfirmationDialog();
                }
            });
        } else {
            if (parent != null) {
                Utils.actionbarImplement(getActivity(), "Update Parent", 0, "", R.drawable.toggle, "", 0);
            } else {
                Utils.actionbarImplement(getActivity(), "Add Parent", 0, "", R.drawable.toggle, "", 0);

            }
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);

                }
            });
        }
    }

    /**
     * Built in onViewCreated before updateUI calls getPosition on it.
     */
    ArrayAdapter<String> dataAdapter;

    /**
     * The context is cast to Activity to build the loader, so the fragment must be attached to an
     * Activity that also implements OnFragmentInteraction.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

}
