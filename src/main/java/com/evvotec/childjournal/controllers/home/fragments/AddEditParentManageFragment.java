/*
 * Adds a parent account for the logged-in user's daycare, or edits or deactivates an existing one.
 * It keeps three kinds of Firestore document in step: the parent's document in "parents", the
 * account document in "Users", and the "parents" map on each linked "student" document. Adding
 * creates a Firebase Auth account with a random password, writes both account documents, links the
 * chosen students one at a time, then sends the sign-up email request and bumps the center
 * counter. Editing writes the names and student map, then walks the kept students and then the
 * dropped ones; deleting unlinks each student and marks both account documents Inactive. Each
 * multi-document step is a chain of callbacks driven by an IterableList, so the next write starts
 * only after the previous one succeeds, and a failure ends the chain with an alert.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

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
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogStudentsListingParentManageSchool;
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

public class AddEditParentManageFragment extends Fragment {
    public static final String TAG = AddEditParentManageFragment.class.getSimpleName();
    private Unbinder unbinder;
    private OnFragmentInteraction mOnFragmentInteraction;
    @BindView(R.id.img_student)
    ImageView imgStudent;
    @BindView(R.id.first_name)
    CustomInputLayout edtFirstName;
    @BindView(R.id.last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.email)
    CustomInputLayout edtEmail;
    @BindView(R.id.check_in_out_code)
    CustomInputLayout checkInOutCode;
    @BindView(R.id.btn_save_teacher)
    Button btnSaveProfile;
    @BindView(R.id.btn_delete_teacher)
    Button btnDeleteRoom;
    /**
     * Horizontal list of the linked students; its adapter is built over the same students list
     * object, so adding to or removing from that list and notifying the adapter is enough to
     * redraw it.
     */
    @BindView(R.id.rv_students_list)
    RecyclerView rvCategoryList;
    private LoadingUtils mLoadingUtils;
    private UserServices userServices;
    private ManageSchoolServicesImpl manageSchoolServices;
    private String mUserId;
    UserSession userSession;
    private FirebaseAuth mAuth;
    /**
     * Null means add mode; a User taken from the "bundle_key_parent" argument means edit mode. The
     * action bar, the form contents, the delete button, validations and the confirmation dialog
     * all branch on this value.
     */
    private User parent = null;
    private boolean isEmailUpdated = false;
    private AesCbc mAesCbc;
    Room selectedRoom = null;
    Room selectedRoomBundle = null;
    private boolean backepressCalled = false;
    /**
     * Set to true only after the Users document has been marked Inactive during a delete.
     * deleteParentIterable checks it once the student keys run out, to tell whether the
     * deactivation writes have already run or still need to.
     */
    private boolean parentDeactivated = false;
    private StudentsListingHorizontalMangeSchoolAdapter studentsListingHorizontalMangeSchoolAdapter;
    /**
     * Current selection of linked students, keyed by student id with the value true. The picker
     * replaces it on done, tapping a list item removes one entry, and it is written into the
     * parent document on save.
     */
    private HashMap<String, Boolean> studentIdMap = new HashMap<>();
    /**
     * Snapshot of the student map the parent had when the screen opened. It is final and filled
     * with putAll, so later edits to studentIdMap leave it unchanged, and validations compares
     * against it to find the students that must be unlinked.
     */
    private final HashMap<String, Boolean> studentIdMapOld = new HashMap<>();
    /**
     * Student objects shown in the list, filled by the asynchronous getRoomData reads in the order
     * the reads complete. callParentSignupEmail also reads it to build the student names for the
     * sign-up email.
     */
    ArrayList<Student> students = new ArrayList<>();
    /**
     * Number of student reads started for the current batch. It is compared with the batch size
     * inside each getRoomData callback, and it is reset to zero before a new picker result is
     * loaded.
     */
    int studentIdMapCount = 0;
    /**
     * Each of these four cursors is built from a key set just before its chain starts. Each
     * successful write advances it by one key, so the Firestore writes of a chain run strictly one
     * after another. A failure listener never advances it, which leaves the remaining keys
     * unprocessed.
     */
    private IterableList<Object> iterableListUpdateStudentToAddParent;
    private IterableList<Object> iterableListUpdateStudentToUpdateParent;
    private IterableList<Object> iterableListRemoveStudentToUpdateParent;
    private IterableList<Object> iterableListDeleteParent;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Elapsed-realtime timestamp of the last delete tap the action bar accepted; a later tap less
     * than 300 ms after it is ignored.
     */
    private long mLastClickTime = 0;
    /**
     * Unique parents_code for a new parent, left empty until parentVerifyParentCode finds no
     * parent in this daycare already using the candidate.
     */
    String parentsCode = "";
    private String parent_check_code, parent_pass;
    /**
     * Check-in code for a new parent, and the five-digit emergency pickup code below it. Each
     * stays empty until its verify query accepts a candidate, and signupParent refuses to run
     * while any of the three codes is empty.
     */
    String fourDigitNumber = "";
    String fiveDigitNumber = "";
    /**
     * Map received under the "Parents" argument and passed unchanged to the student picker dialog.
     */
    private HashMap<String, User> mParentsList = new HashMap<>();

    /**
     * Shows the student picker and, when the user taps done, replaces both the selection and the
     * displayed list with the picked students.
     */
    private void OpenStudentsListingDialogFragment(Bundle bundle) {
        DialogStudentsListingParentManageSchool dialogFragment = DialogStudentsListingParentManageSchool.newInstance(bundle);
        dialogFragment.show(getActivity().getSupportFragmentManager(), "");
        dialogFragment.setOnDoneClickListener(new OnDoneClickListener<HashMap<String, Student>>() {
            @Override
            public void onDoneClick(HashMap<String, Student> value) {
                // The counter and the list are reset first, so the completion check in getRoomData
                // and the displayed list both start from zero for the new batch.
                studentIdMapCount = 0;
                students.clear();
                // The picked students are copied into a local map, and that copy is what gets
                // iterated and sized.
                Map<String, Student> map = new HashMap<>();
                map.putAll(value);
                // Clearing the selection makes the picks replace it instead of adding to it. For
                // example, a selection of {a, b} followed by picks of {b, c} leaves {b: true, c:
                // true}, and both b and c are fetched again.
                studentIdMap.clear();
                //Get objects while iterating
                for (Map.Entry<String, Student> entry : map.entrySet()) {
                    System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                    String studentId = entry.getKey();
                    studentIdMap.put(studentId, true);
                    studentIdMapCount = studentIdMapCount + 1;
                    // The total number of picks is passed as the batch size, while the counter has
                    // already been incremented for this key before the read starts.
                    getRoomData(studentId, map.entrySet().size());
                }
            }
        });
    }

    /**
     * One ButterKnife click handler for the student image, the save button and the delete button,
     * dispatched on the view id.
     */
    @OnClick({R.id.btn_delete_teacher, R.id.btn_save_teacher, R.id.img_student})
    void home(View view) {
        switch (view.getId()) {
            case R.id.img_student:
                Bundle bundle;
                // The picker receives the current student list under "bundle_key_student", or null
                // when the list is empty, together with the parents map.
                if (students.size() > 0) {
                    bundle = new Bundle();
                    bundle.putSerializable("bundle_key_student", students);
                } else {
                    bundle = new Bundle();
                    bundle.putSerializable("bundle_key_student", null);
                }
                bundle.putSerializable("Parents", mParentsList);
                OpenStudentsListingDialogFragment(bundle);
                break;

            case R.id.btn_delete_teacher:
                // The delete button uses the same confirmation path as the action bar's delete
                // icon.
                showConfirmationDialog();
                break;

            case R.id.btn_save_teacher:
                // Save runs the form checks, which then choose between adding a new parent and
                // updating the current one.
                validations();
                break;

        }
    }

    /**
     * The arguments may carry "bundle_key_parent" (a User, for edit mode) and "Parents" (a HashMap
     * of users); onViewCreated reads both.
     */
    public static AddEditParentManageFragment newInstance(Bundle bundle) {
        AddEditParentManageFragment createChildFragment = new AddEditParentManageFragment();
        createChildFragment.setArguments(bundle);
        return createChildFragment;
    }


    /**
     * Builds the loading helper from the context cast to Activity. A host that does not implement
     * OnFragmentInteraction makes attach fail with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction)
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        else
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_add_edit_parent_manage, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * The steps run in a fixed order: services and session first, then the code lookups, then the
     * arguments, then the UI setup. initActionBar and updateUI depend on parent having been read
     * from the arguments. The student reads started here complete on the main thread only after
     * this method returns, so the adapter created in initRecyclerView already exists when their
     * callbacks notify it.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userServices = new UserServicesImpl();
        mAesCbc = new AesCbc();
        manageSchoolServices = new ManageSchoolServicesImpl();
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        mAuth = FirebaseAuth.getInstance();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Three candidate codes are generated up front. Each verify method replaces its candidate
        // with a new random one until Firestore shows that no parent in the same daycare code
        // holds it.
        String newParentsCode = Utils.getAlphaNumericString(6);
        String newFourDigitNumber = String.valueOf(Utils.generateRandomDigits(4));
        String newFiveDigitNumber = String.valueOf(Utils.generateRandomDigits(5));
        parentVerifyParentCode(newParentsCode, userSession.getLoggedUserData().getDaycareCode());
        parentVerifyParentCheckCode(newFourDigitNumber, userSession.getLoggedUserData().getDaycareCode());
        parentVerifyEmergencyPickPersonCodeCode(newFiveDigitNumber, userSession.getLoggedUserData().getDaycareCode());
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getSerializable("Parents") != null) {
                mParentsList = (HashMap<String, User>) bundle.getSerializable("Parents");
            }
            if (bundle.getSerializable("bundle_key_parent") != null) {
                parent = (User) bundle.getSerializable("bundle_key_parent");
                // Edit mode takes the parent's student map as the working selection and copies the
                // same entries into the old snapshot, so the later diff starts with no changes.
                studentIdMap = parent.getStudentIdMap();
                studentIdMapOld.putAll(parent.getStudentIdMap());
            }
            //Get objects while iterating
            for (Map.Entry<String, Boolean> entry : studentIdMap.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                String studentId = entry.getKey();
                studentIdMapCount = studentIdMapCount + 1;
                getRoomData(studentId, studentIdMap.entrySet().size());
            }


        }
        initActionBar();
        initCustomView();
        updateUI();
        initRecyclerView();

    }

    /**
     * With more than one back stack entry, the fragment was pushed on top of another screen: it
     * shows a back arrow that pops, and in edit mode a delete icon that asks for confirmation. At
     * the root it shows the drawer toggle, and the right-hand action is disabled.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (parent != null) {
                    Utils.actionbarImplement(getActivity(), "Update Parent", 0, "", R.drawable.back,
                            "", R.drawable.ic_delete_white);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Parent", 0, "", R.drawable.back,
                            "", 0);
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
                    public void onClick(View view) {
                        // Debounce example: a tap accepted at 1000 ms makes a tap at 1200 ms
                        // return early, while a tap at 1400 ms is accepted because 400 is not
                        // below 300. Only accepted taps update mLastClickTime.
                        if (SystemClock.elapsedRealtime() - mLastClickTime < 300) {
                            return;
                        }
                        mLastClickTime = SystemClock.elapsedRealtime();
                        showConfirmationDialog();
                    }
                });
            } else {
                if (parent != null) {
                    Utils.actionbarImplement(getActivity(), "Update Parent", 0, "", R.drawable.toggle,
                            "", 0);
                } else {
                    Utils.actionbarImplement(getActivity(), "Add Parent", 0, "", R.drawable.toggle,
                            "", 0);
                }
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }

    }

    /**
     * Sets labels and hints on the custom inputs. The check-in code field starts hidden and
     * disabled; updateUI shows it, read-only, only when an existing parent has a code.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name));
        edtFirstName.setInputHint(getString(R.string.parent_first_name));

        edtLastName.setLable(getString(R.string.last_name));
        edtLastName.setInputHint(getString(R.string.parent_last_name));


        edtEmail.setLable(getString(R.string.email));
        edtEmail.setInputHint(getString(R.string.parent_email));

        checkInOutCode.setLable(getString(R.string.check_in_out_code));
        checkInOutCode.setInputHint("");
        checkInOutCode.setInputEnable(false);
        checkInOutCode.setVisibility(View.GONE);
    }

    /**
     * Uses a horizontal LinearLayoutManager with the default item animator, then attaches the
     * adapter.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        rvCategoryList.setLayoutManager(linearLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        rvCategoryList.setItemAnimator(itemAnimator);
        setAdapter();

    }

    private void setAdapter() {
        studentsListingHorizontalMangeSchoolAdapter = new StudentsListingHorizontalMangeSchoolAdapter(students);
        rvCategoryList.setAdapter(studentsListingHorizontalMangeSchoolAdapter);
        // Tapping a student unlinks it from this form only. The entry is removed from the
        // selection and the item is removed from the list at the tapped position, and the change
        // reaches Firestore on save.
        studentsListingHorizontalMangeSchoolAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student item, int position) {
                // Removal happens only when the tapped student's id is in the selection; the
                // adapter is refreshed either way.
                if (studentIdMap.containsKey(item.getStudentId())) {
                    studentIdMap.remove(item.getStudentId());
                    students.remove(position);
                }
                studentsListingHorizontalMangeSchoolAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Asks for confirmation before removing the parent.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            Alert alert = new Alert(getActivity(), getActivity().getString(R.string.are_you_sure_to_remove_this_parent),
                    getActivity().getString(R.string.yes), getActivity().getString(R.string.no), new Alert.OnAlertClick() {
                @Override
                public void onOk() {
                    if (parent == null) return;
                    // The cursor is built from the parent's own map, not from studentIdMap, so
                    // students unlinked on screen but not yet saved are still processed.
                    iterableListDeleteParent = new IterableList<>(Arrays.asList(parent.getStudentIdMap().keySet().toArray()));
                    deleteParentIterable();
                }

                @Override
                public void onCancel() {

                }
            });
            alert.show();
        }

    }

    /**
     * Creates the Auth account for a new parent and hands its uid to addParent. It stops with an
     * alert if the activity is gone, if there is no network, or if any of the three unique codes
     * has not been confirmed yet.
     */
    private void signupParent() {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }
        // A code is still empty while its verify query is in flight, or after that query failed.
        if (parentsCode.isEmpty() || fourDigitNumber.isEmpty() || fiveDigitNumber.isEmpty()) {
            Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
            alert.show();
            return;
        }
        // An 8-character random alphanumeric password; the same value is stored encrypted in the
        // parent document and later sent in the sign-up email request.
        final String finalRendomPassword = Utils.getAlphaNumericString(8);
        if (!finalRendomPassword.equals("")) {
            mLoadingUtils.show();
            // The account is created through the Auth instance returned by Utils.getSignupAuth,
            // and that instance is signed out as soon as the new user's uid has been read.
            FirebaseAuth signupAuth = Utils.getSignupAuth(getActivity());
            signupAuth.createUserWithEmailAndPassword(edtEmail.getInputText(), finalRendomPassword)
                    .addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            // An unsuccessful task is handled only by the failure listener below,
                            // which hides the loader and shows the exception message.
                            if (task.isSuccessful()) {
                                Log.d(TAG, "createUserWithEmailAndPassword:success");
                                FirebaseUser user = task.getResult().getUser();
                                signupAuth.signOut();
                                Log.e("fire_uid", ">>" + user.getUid());
                                addParent(finalRendomPassword, user);
                            }
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            });

        }
    }

    /**
     * Writes the new parent's document in "parents", using the Auth uid as the document id, and
     * then continues with the Users document.
     */
    private void addParent(String finalRendomPassword, FirebaseUser firebaseUser) {
        String userId = firebaseUser.getUid();
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("parents");
        DocumentReference documentReference = collectionReference.document(userId);
        documentReference.getId();

        if (userId == null && getActivity() != null) {
            Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
            alert.show();
            return;
        }

        AppLogger.Logger.error("4 number ", "" + fourDigitNumber);
        AppLogger.Logger.error("5 number ", "" + fiveDigitNumber);
        String createdDate = Utils.getRoomCreatedDateTime();
        // The new parent starts with login_status Active and the pending status constant. The
        // three unique codes come from the verify queries, and parent_pass holds the
        // AesCbc-encrypted form of the generated password.
        Map<String, Object> parentData = new HashMap<>();
        parentData.put("first_name", edtFirstName.getInputText());
        parentData.put("login_status", "Active");
        parentData.put("added_from", "Android");
        parentData.put("last_name", edtLastName.getInputText());
        parentData.put("user_email", edtEmail.getInputText());
        parentData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        parentData.put(Constants.STATUS, Constants.PENDING);
        parentData.put("parents_code", parentsCode);
        parentData.put("parent_check_code", fourDigitNumber);
        parentData.put("emergency_pick_person_code", fiveDigitNumber);
        parentData.put(Constants.USER_ID_FB, userId);
        parentData.put("parent_pass", mAesCbc.encrypt(finalRendomPassword));
        parentData.put(Constants.LAST_UPDATED_ROLE_FB, "admin");
        parentData.put("created_date", createdDate);
        // The student map is included only when non-empty; validations already rejects an empty
        // selection before an add can reach this point.
        if (studentIdMap != null && studentIdMap.size() > 0) {
            parentData.put("student", studentIdMap);
        }

        // The parents document is written first, and only its success continues with the Users
        // document and then the student links.
        documentReference.set(parentData).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateUsersCollection(parentData, userId);
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * In edit mode, fills the form from the parent and labels the save button "update", using
     * empty text for a missing name or email. In add mode the only change is hiding the delete
     * button.
     */
    private void updateUI() {
        if (parent != null) {
            btnSaveProfile.setText(getString(R.string.update));
            if (parent.getFirstName() != null)
                edtFirstName.setData(parent.getFirstName());
            else
                edtFirstName.setData("");

            if (parent.getLastName() != null)
                edtLastName.setData(parent.getLastName());
            else
                edtLastName.setData("");

            // An existing email is shown but locked, so only names and students can be changed
            // when editing.
            if (parent.getUser_email() != null) {
                edtEmail.setData(parent.getUser_email());
                edtEmail.setInputEnable(false);
            } else
                edtEmail.setData("");

            // The check-in code is shown read-only only when the parent has one; otherwise the
            // field stays hidden.
            if (parent.getParentCheckCode() != null) {
                checkInOutCode.setVisibility(View.VISIBLE);
                checkInOutCode.setData(parent.getParentCheckCode());
                checkInOutCode.setInputEnable(false);
            } else
                checkInOutCode.setVisibility(View.GONE);
        } else {
            btnDeleteRoom.setVisibility(View.GONE);
        }

    }

    /**
     * Checks run in order, and the first failure stops: a non-empty first name, an email matching
     * Patterns.EMAIL_ADDRESS, and at least one selected student. The last name is optional. Edit
     * mode then computes which students to unlink; add mode goes to signupParent.
     */
    private void validations() {

        if (edtFirstName.getInputText().isEmpty()) {
            String errorMessage = getActivity().getString(R.string.enter_first_name);
            edtFirstName.setError(errorMessage);
            return;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(edtEmail.getInputText()).matches()) {
            String errorMessage = getActivity().getString(R.string.enter_email);
            edtEmail.setError(errorMessage);
            return;
        }

        if (studentIdMap.size() == 0) {
            Utils.showAlert(getActivity(), "Select student");
            return;
        }

        // Diff example: an old map of {s1, s2, s3} and a current map of {s2, s4} leave
        // roomIdMapToRemove as {s1, s3}. s2 and s4 are then written as linked, and s1 and s3 are
        // unlinked.
        if (parent != null) {
            HashMap<String, Boolean> roomIdMapToRemove = new HashMap<>();
            roomIdMapToRemove.putAll(studentIdMapOld);

            //Get objects while iterating
            for (Map.Entry<String, Boolean> entry : studentIdMapOld.entrySet()) {
                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                String roomId = entry.getKey();
                Boolean value = entry.getValue();
                if (studentIdMap.containsKey(roomId)) {
                    roomIdMapToRemove.remove(roomId);
                }
            }

            // The loader shown here is hidden at the end of the update chain, or by a failure
            // listener along the way.
            mLoadingUtils.show();
            updateParentProfileNew(parent.getUserId(), studentIdMap, roomIdMapToRemove);
        } else {
            signupParent();
        }

    }

    /**
     * Edit path: the first argument is the parent's document id, the second is the full student
     * map to keep, and the third holds the students to unlink. Field update replaces the whole
     * "student" map, so the parent document ends up listing exactly the kept students.
     */
    private void updateParentProfileNew(String teacherId, HashMap<String, Boolean> roomIdMap, HashMap<String, Boolean> mRoleIdMapToRemove) {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("parents");
        DocumentReference docIdRef = collectionReference.document(teacherId); //update parent

        docIdRef.update("first_name", edtFirstName.getInputText(), "last_name", edtLastName.getInputText(), "student", roomIdMap).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (getActivity() == null) {
                    return;
                }
                // After the parent document is saved, each kept student is visited in turn so that
                // its "parents" map contains this parent.
                iterableListUpdateStudentToUpdateParent = new IterableList<>(Arrays.asList(roomIdMap.keySet().toArray()));
                updateStudentToUpdateParentIterable(roomIdMap, mRoleIdMapToRemove);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A Firestore error code value of 7 shows the shared permission-denied dialog; any
                // other error shows its message in an alert.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });


    }

    /**
     * Writes the new parent's account document in "Users". set without merge replaces any existing
     * document at that id. daycare_code is stored as a list with one entry for the current
     * daycare, with an empty daycare_id, and the role is Parent.
     */
    private void updateUsersCollection(Map<String, Object> userData, String userId) {
        DocumentReference userRef = FirebaseFirestore.getInstance().collection("Users").document(userId);

        Map<String, Object> data = new HashMap<>();
        List<Map<String, Object>> daycareMap = new ArrayList<>();
        Map<String, Object> daycareData = new HashMap<>();
        daycareData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        daycareData.put("daycare_id", "");
        daycareData.put("login_status", "Active");
        daycareMap.add(daycareData);
        data.put("daycare_code", daycareMap);
        data.put("email_verified", false);
        data.put("login_status", "Active");
        data.put(Constants.STATUS, Constants.PENDING);
        data.put("user_email", edtEmail.getInputText());
        data.put(Constants.USER_ID_FB, userId);
        data.put("user_idToken", "");
        data.put("user_refreshToken", "");
        data.put("user_role", "Parent");
        userRef.set(data).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Each selected student gets {parentUid: true} merged into its "parents" map, one
                // student per step, starting from a fresh cursor over the selection.
                HashMap<String, Boolean> parentIdMap = new HashMap<>();
                parentIdMap.put(userId, true);
                iterableListUpdateStudentToAddParent = new IterableList<>(Arrays.asList(studentIdMap.keySet().toArray()));
                // The password passed on is recovered by decrypting the value just stored, and the
                // check code is the fourDigitNumber placed in parentData; both travel down the
                // chain to the sign-up email request.
                updateStudentToAddParentIterable(parentIdMap, mAesCbc.decrypt((String) userData.get("parent_pass")), (String) userData.get("parent_check_code"));
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    private void updateParentMialInUsers(String userId, String useEmail) {
        FirebaseFirestore.getInstance().collection("Users").document(userId).update("user_email", useEmail).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void unused) {
                FirebaseFirestore.getInstance().collection("parents").document(userId).update("user_email", useEmail).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        String tempPass = mAesCbc.decrypt(parent_pass);
                        getDayCareInfoToAddParent(tempPass, parent_check_code);
                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
            }
        });
    }

    private void deleteTeacher() {
        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("parents");
        DocumentReference docIdRef = collectionReference.document(parent.getUserId());
        docIdRef.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                deleteParentIterable();
                if (getActivity() == null) {
                    return;
                }
            }
        }).addOnFailureListener(getActivity(), new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Looks up the dayCare documents whose daycare_code matches the logged-in user's and sends one
     * sign-up email request per matching document. It runs after every selected student has been
     * linked.
     */
    private void getDayCareInfoToAddParent(String password, String parentCheckCode) {

        Query mGetAdminUserQuery = FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode());


        if (mGetAdminUserQuery == null) {
            return;
        }

        mGetAdminUserQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    AppLogger.Logger.debug(TAG, "getDayCareInfo() - DataSnapshot: " + task.toString());
                    QuerySnapshot queryDocumentSnapshots = task.getResult();
                    List<DocumentSnapshot> documentSnapshotList = queryDocumentSnapshots.getDocuments();
                    for (DocumentSnapshot documentSnapshot : documentSnapshotList) {
                        DayCare dayCare = new DayCare(documentSnapshot.getData());
                        callParentSignupEmail(dayCare, password, parentCheckCode);
                    }


                }


            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Builds the sign-up email request with the daycare name, the parent's email, the temporary
     * password, the check code and, when there are any students, a readable list of their names,
     * and sends it through the school service.
     */
    private void callParentSignupEmail(DayCare dayCare, String tempPassword, String parentCheckCode) {

        String student = "";
        if (students.size() > 0) {
            List<String> student_name_list = new ArrayList<>();
            for (Student student1 : students) {
                String student_name = "";
                // Student names are stored encrypted, so each part is decrypted, and an empty or
                // null part is skipped. For example, "ANNA" and "lee" become "Anna Lee" after
                // capitalizeFully.
                if (mAesCbc.decrypt(student1.getFirst_name()) != null && !mAesCbc.decrypt(student1.getFirst_name()).equals("")) {
                    student_name = mAesCbc.decrypt(student1.getFirst_name());
                }

                if (mAesCbc.decrypt(student1.getLast_name()) != null && !mAesCbc.decrypt(student1.getLast_name()).equals("")) {
                    student_name = student_name + " " + mAesCbc.decrypt(student1.getLast_name());
                }
                student_name_list.add(WordUtils.capitalizeFully(student_name));
            }
            // With two students the value reads "Anna Lee and Ben Roy"; with one student there is
            // no " and ".
            student = TextUtils.join(" and ", student_name_list);
        }

        Map<String, String> request = new HashMap<>();
        request.put("daycare_name", dayCare.getName());
        request.put("user_email", edtEmail.getInputText());
        request.put("password", tempPassword);
        request.put("parent_check_code", parentCheckCode);
        // The student_name key is left out entirely when no names were built.
        if (!student.equals("")) {
            request.put("student_name", student);
        }


        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }
        // Only a copy with the password removed is written to the log.
        Map<String, String> loggedRequest = new HashMap<>(request);
        loggedRequest.remove("password");
        AppLogger.Logger.error("map", ">> \n" + loggedRequest.toString());



        manageSchoolServices.parentSignupEmail(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                // On any response the loader is hidden and the "add" counter request is sent,
                // before success is checked. A failed response only shows its message, while a
                // successful one shows a dialog whose OK pops this screen.
                mLoadingUtils.hide();
                updateCenterCount("add");
                String message = handler.getMessage();

                if (!handler.isExecuted()) {
                    Utils.showAlert(getActivity(), message);
                } else {
                    if (!isEmailUpdated) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Child Journal");
                        alertDialog.setMessage(getActivity().getString(R.string.parent_added_successfully));
                        alertDialog.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                        alertDialog.create();
                        alertDialog.show();
                    } else if (isEmailUpdated) {
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        alertDialog.setTitle("Child Journal");
                        alertDialog.setMessage(getActivity().getString(R.string.parent_updated_successfully));
                        alertDialog.setPositiveButton("Ok",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                });
                        alertDialog.create();
                        alertDialog.show();
                    }
                    mLoadingUtils.hide();

                }
            }
        }, request);
    }

    /**
     * Sends the counter change for the "parent" collection of this daycare, with the daycare code,
     * the daycare id and the action ("add" or "delete"), authorized by a header taken from a
     * string resource. The response is only logged and does not affect the UI.
     */
    private void updateCenterCount(String action) {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        requestMap.put("daycare_id", userSession.getLoggedUserData().getDaycare_id());
        requestMap.put("collection", "parent");
        requestMap.put("action", action);
        Log.e("RESPONSE", "DATA : " + requestMap.toString());
        HashMap<String, String> headerMap = new HashMap<>();
        headerMap.put("Authorization", getString(R.string.authorization));


        userServices.updateCenterCounter(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                String message = handler.getMessage();
                Log.e("RESPONSE", message);
                if (handler.isExecuted()) {
                    Log.e("RESPONSE", message);
                }

            }
        }, headerMap, requestMap);
    }

    /**
     * Loads one student document for the horizontal list and appends it to students; a document
     * that does not exist adds nothing.
     */
    private void getRoomData(String RoomId, int studentHashMapSize) {
        if (getActivity() == null) {
            return;
        }

        mLoadingUtils.show();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        DocumentReference documentReference = collectionReference.document(RoomId);


        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                        Student student = new Student(documentSnapshot.getData());
                        students.add(student);
                        AppLogger.Logger.error("RoomId", RoomId);
                        // The loop that starts these reads runs to the end on the main thread
                        // before any callback runs, so by then the counter already equals the
                        // batch size. As a result, every student that arrives hides the loader and
                        // refreshes the list.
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
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Edit chain step for one kept student: reads the student and rebuilds its "parents" map so
     * that this parent appears exactly once, with the value true, then saves it and moves on. For
     * example, {p1: true, p2: true} with parent p2 stays {p1: true, p2: true}, and {p1: true}
     * becomes {p1: true, p2: true}.
     */
    private void getRoomData(String roomId, String teacherId, HashMap<String, Boolean> roomIdMap, HashMap<String, Boolean> mRoleIdMapToRemove) {
        if (getActivity() == null) {
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        DocumentReference documentReference = collectionReference.document(roomId);

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                // If the fragment has detached when the read returns, the chain stops here without
                // another write.
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                        Student student = new Student(documentSnapshot.getData());
                        HashMap<String, Boolean> map = new HashMap<>();
                        Map<String, Boolean> removemap = new HashMap<>();
                        if (student.getmParentsIdMap() != null && student.getmParentsIdMap().size() > 0) {
                            map.putAll(student.getmParentsIdMap());
                        }

                        AppLogger.Logger.error("RoomId", roomId);
                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            String tId = entry.getKey();
                            Boolean value = entry.getValue();
                            if (teacherId.equals(tId)) {
                                removemap.put(tId, value);
                            }
                        }

                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : removemap.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            map.remove(entry.getKey());
                        }
                        map.put(teacherId, true);

                        // Saving the student triggers the next cursor step; a student document
                        // that does not exist performs no write, which ends the chain at this
                        // step.
                        updateStudent(roomId, map, roomIdMap, mRoleIdMapToRemove);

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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Edit chain step for one dropped student: reads the student and strips this parent's id from
     * its "parents" map. For example, {p1: true, p2: true} with parent p2 becomes {p1: true},
     * which is then saved before the next dropped student is visited.
     */
    private void getRoomDataToRemove(String roomId, String teacherId, HashMap<String, Boolean> mRoleIdMapToRemove) {
        if (getActivity() == null) {
            return;
        }

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        DocumentReference documentReference = collectionReference.document(roomId);

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                        Student student = new Student(documentSnapshot.getData());
                        HashMap<String, Boolean> map = new HashMap<>();
                        Map<String, Boolean> removemap = new HashMap<>();
                        if (student.getmParentsIdMap() != null && student.getmParentsIdMap().size() > 0) {
                            map.putAll(student.getmParentsIdMap());
                        }

                        AppLogger.Logger.error("RoomId", roomId);
                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            String tId = entry.getKey();
                            Boolean value = entry.getValue();
                            if (teacherId.equals(tId)) {
                                removemap.put(tId, value);
                            }
                        }

                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : removemap.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            map.remove(entry.getKey());
                        }

                        // The stripped map goes to a field update, which replaces the stored map
                        // and so actually removes the parent.
                        updateRoomRemoveTeacherId(roomId, map, mRoleIdMapToRemove);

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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Merges the rebuilt "parents" map into the student document. With merge, nested map entries
     * are merged instead of replaced, so this can add or keep a parent but cannot remove one. On
     * success it advances the kept-student cursor.
     */
    private void updateStudent(String studentId, HashMap<String, Boolean> mRoleIdMap, HashMap<String, Boolean> roomIdMap, HashMap<String, Boolean> mRoleIdMapToRemove) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        Map<String, Object> userData = new HashMap<>();
        userData.put("parents", mRoleIdMap);

        collectionReference.document(studentId).set(userData, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateStudentToUpdateParentIterable(roomIdMap, mRoleIdMapToRemove);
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Unlinks a dropped student. A field update replaces the entire "parents" value, so the
     * missing key disappears, which a merge write would not do. On success it advances the removal
     * cursor.
     */
    private void updateRoomRemoveTeacherId(String studentId, HashMap<String, Boolean> mRoleIdMap, HashMap<String, Boolean> mRoleIdMapToRemove) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        Map<String, Object> userData = new HashMap<>();
        userData.put("parents", mRoleIdMap);
        collectionReference.document(studentId).update("parents", mRoleIdMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        removeStudentToUpdateParentIterable(mRoleIdMapToRemove);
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Delete chain step: replaces the student's "parents" map with the stripped one. Then the
     * parent deactivation writes run, and their success resumes the student loop.
     */
    private void updateStudentRemoveForDeleteParentId(String studentId, HashMap<String, Boolean> mRoleIdMap) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        Map<String, Object> userData = new HashMap<>();
        userData.put("parents", mRoleIdMap);
        collectionReference.document(studentId).update("parents", mRoleIdMap)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                        if (getActivity() == null) {
                            return;
                        }
                        updateParentForDelete(parent.getUserId());

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Add chain step: merges {newParentUid: true} into the student's "parents" map, keeping any
     * other parents already listed, then moves on to the next selected student.
     */
    private void updateStudentAddParent(String studentId, HashMap<String, Boolean> mRoleIdMap, String password, String parentCheckCode) {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        Map<String, Object> userData = new HashMap<>();
        userData.put("parents", mRoleIdMap);
        collectionReference.document(studentId).set(userData, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        updateStudentToAddParentIterable(mRoleIdMap, password, parentCheckCode);
                        if (getActivity() == null) {
                            return;
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Processes one selected student per call. Once the cursor is exhausted, it continues to the
     * daycare lookup that sends the sign-up email.
     */
    private void updateStudentToAddParentIterable(HashMap<String, Boolean> mRoleIdMap, String password, String parentCheckCode) {
        if (iterableListUpdateStudentToAddParent.hasNext()) {
            Object key = iterableListUpdateStudentToAddParent.next();
            System.out.println("Key = " + key + ", Value = " + studentIdMap.get(key));
            updateStudentAddParent((String) key, mRoleIdMap, password, parentCheckCode);
        } else {
            getDayCareInfoToAddParent(password, parentCheckCode);
        }
    }


    /**
     * Processes one kept student per call. When they run out, it starts a removal cursor if any
     * students were dropped; otherwise it hides the loader and shows the success dialog. With the
     * earlier example, s2 and s4 are linked first, then s1 and s3 are unlinked.
     */
    private void updateStudentToUpdateParentIterable(HashMap<String, Boolean> roomIdMap, HashMap<String, Boolean> mRoleIdMapToRemove) {
        if (iterableListUpdateStudentToUpdateParent.hasNext()) {
            Object key = iterableListUpdateStudentToUpdateParent.next();
            System.out.println("Key = " + key + ", Value = " + roomIdMap.get(key));
            getRoomData((String) key, parent.getUserId(), roomIdMap, mRoleIdMapToRemove);
        } else {
            if (mRoleIdMapToRemove.size() > 0) {
                iterableListRemoveStudentToUpdateParent = new IterableList<>(Arrays.asList(mRoleIdMapToRemove.keySet().toArray()));
                removeStudentToUpdateParentIterable(mRoleIdMapToRemove);
            } else {
                mLoadingUtils.hide();
                if (!isEmailUpdated) {
                    // The success dialog is shown only while isEmailUpdated is false, and its OK
                    // checks the same flag before popping this screen.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Child Journal");
                    alertDialog.setMessage(getActivity().getString(R.string.parent_updated_successfully));
                    alertDialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if (!isEmailUpdated) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            });
                    alertDialog.create();
                    alertDialog.show();
                }
            }
        }
    }

    /**
     * Processes one dropped student per call. The cursor must already have been built by
     * updateStudentToUpdateParentIterable. When it is exhausted, the loader is hidden and the
     * success dialog is shown.
     */
    private void removeStudentToUpdateParentIterable(HashMap<String, Boolean> mRoleIdMapToRemove) {
        if (iterableListRemoveStudentToUpdateParent.hasNext()) {
            Object key = iterableListRemoveStudentToUpdateParent.next();
            System.out.println("Key = " + key + ", Value = " + mRoleIdMapToRemove.get(key));
            getRoomDataToRemove((String) key, parent.getUserId(), mRoleIdMapToRemove);
        } else {
            mLoadingUtils.hide();
            if (!isEmailUpdated) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                alertDialog.setTitle("Child Journal");
                alertDialog.setMessage(getActivity().getString(R.string.parent_updated_successfully));
                alertDialog.setPositiveButton("Ok",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (!isEmailUpdated) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            }
                        });
                alertDialog.create();
                alertDialog.show();
            }
        }
    }

    /**
     * Drives the delete chain. Trace for students A and B: A is unlinked, the parent is marked
     * Inactive and the flag is set; then B is unlinked and the parent is marked Inactive again.
     * With no keys left and the flag set, the "delete" counter request is sent and the success
     * dialog is shown. A parent with no students goes straight to deactivation and then to the
     * dialog.
     */
    private void deleteParentIterable() {
        if (iterableListDeleteParent.hasNext()) {
            Object key = iterableListDeleteParent.next();
            System.out.println("Key = " + key + ", Value = " + parent.getStudentIdMap().get(key));
            getStudentDataForDelete((String) key, parent.getUserId());
        } else if (!parentDeactivated) {
            updateParentForDelete(parent.getUserId());
        } else {
            updateCenterCount("delete");
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
            alertDialog.setTitle("Child Journal");
            alertDialog.setMessage(getActivity().getString(R.string.parent_deleted_successfully));
            alertDialog.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (!isEmailUpdated) {
                                getActivity().getSupportFragmentManager().popBackStack();
                            }
                        }
                    });
            alertDialog.create();
            alertDialog.show();
            mLoadingUtils.hide();
        }
    }

    private void callDeleteUserFromAuthentication() {
        Map<String, String> requestMap = new HashMap<>();
        requestMap.put("id", parent.getUserId());

        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
            alert.show();
            return;
        }
        AppLogger.Logger.error("map", ">> \n" + requestMap.toString());



        manageSchoolServices.deleteUserFromAuthentication(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler handler) {
                mLoadingUtils.hide();

                String message = handler.getMessage();

                if (!handler.isExecuted()) {
                    Utils.showAlert(getActivity(), message);
                } else {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                    alertDialog.setTitle("Child Journal");
                    alertDialog.setMessage(getActivity().getString(R.string.parent_deleted_successfully));
                    alertDialog.setPositiveButton("Ok",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    getActivity().getSupportFragmentManager().popBackStack();
                                }
                            });
                    alertDialog.create();
                    alertDialog.show();
                    mLoadingUtils.hide();

                }
            }
        }, requestMap);
    }

    private void getTeacherData(String parent_id) {
        if (getActivity() == null) {
            return;
        }

        mLoadingUtils.show();

        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("parents");
        DocumentReference documentReference = collectionReference.document(parent_id);

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                        User user = new User(documentSnapshot.getData());
                        HashMap<String, Boolean> map = new HashMap<>();
                        HashMap<String, Boolean> removemap = new HashMap<>();
                        if (user.getRoomIdMap() != null && user.getRoomIdMap().size() > 0) {
                            map.putAll(user.getStudentIdMap());
                        }
                        if (selectedRoomBundle != null && selectedRoom != null && !selectedRoomBundle.equals(selectedRoom)) {
                            //Get objects while iterating
                            for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                                System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                                String studentId = entry.getKey();
                                Boolean value = entry.getValue();
                                if (selectedRoomBundle.getRoomId().equals(studentId)) {
                                    removemap.put(studentId, value);
                                }
                            }

                            //Get objects while iterating
                            for (Map.Entry<String, Boolean> entry : removemap.entrySet()) {
                                System.out.println(" removeKey = " + entry.getKey() + ", Value = " + entry.getValue());
                                map.remove(entry.getKey());
                            }
                        }

                        updateParentProfileNew(parent_id, map, removemap);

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
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Delete chain step for one student: reads it and strips the parent's id from its "parents"
     * map. If the student document does not exist, it skips straight to the parent deactivation,
     * which still resumes the loop.
     */
    private void getStudentDataForDelete(String student_id, String user_id) {
        if (getActivity() == null) {
            return;
        }
        // With no network the step returns after the alert, so the rest of the delete chain does
        // not run.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }


        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference collectionReference = db.collection("student");
        DocumentReference documentReference = collectionReference.document(student_id);

        documentReference.get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (getActivity() == null) {
                    return;
                }

                if (task.isSuccessful()) {
                    DocumentSnapshot documentSnapshot = task.getResult();
                    if (documentSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                        Student student = new Student(documentSnapshot.getData());
                        HashMap<String, Boolean> map = new HashMap<>();
                        Map<String, Boolean> removemap = new HashMap<>();
                        if (student.getmParentsIdMap() != null && student.getmParentsIdMap().size() > 0) {
                            map.putAll(student.getmParentsIdMap());
                        }

                        AppLogger.Logger.error("studentId", student_id);
                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : map.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            String tId = entry.getKey();
                            Boolean value = entry.getValue();
                            if (user_id.equals(tId)) {
                                removemap.put(tId, value);
                            }
                        }

                        //Get objects while iterating
                        for (Map.Entry<String, Boolean> entry : removemap.entrySet()) {
                            System.out.println("Key = " + entry.getKey() + ", Value = " + entry.getValue());
                            map.remove(entry.getKey());
                        }

                        updateStudentRemoveForDeleteParentId(student_id, map);

                    } else {
                        updateParentForDelete(user_id);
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Deactivates the parent instead of deleting it: only login_status on the parents document is
     * set to Inactive, and then the Users document is updated.
     */
    private void updateParentForDelete(String parentId) {
        mLoadingUtils.show();
        CollectionReference collectionReference = FirebaseFirestore.getInstance().collection("parents");
        DocumentReference docIdRef = collectionReference.document(parentId);
        docIdRef.update("login_status", "Inactive").addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateUserParentToDelete(parentId);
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
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Marks the account Inactive in "Users". daycare_code is replaced by a single entry for this
     * daycare, flagged Inactive, and login_status is set to Inactive. Because update is used, a
     * missing Users document makes this step fail with an alert.
     */
    private void updateUserParentToDelete(String user_id) {

        Map<String, Object> updates = new HashMap<>();
        List<Map<String, Object>> daycareMap = new ArrayList<>();
        Map<String, Object> daycareData = new HashMap<>();
        daycareData.put("daycare_code", userSession.getLoggedUserData().getDaycareCode());
        daycareData.put("daycare_id", "");
        daycareData.put("login_status", "Inactive");
        daycareMap.add(daycareData);
        updates.put("daycare_code", daycareMap);
        updates.put("login_status", "Inactive");

        FirebaseFirestore.getInstance().collection("Users").document(user_id)
                .update(updates).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // The flag is set before the detach check, and then the delete loop resumes; this
                // lets deleteParentIterable reach its success branch once the keys run out.
                parentDeactivated = true;
                if (getActivity() == null) {
                    return;
                }
                deleteParentIterable();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Confirms that a 6-character candidate is unused among the parents of this daycare. Zero
     * matching documents accepts it into parentsCode; a collision queries again with a fresh
     * random candidate, so the field is set only once a free code is found.
     */
    private void parentVerifyParentCode(String parentCode, String dayCareCode) {
        Query mGetConfigDataQuery = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("daycare_code", dayCareCode).whereEqualTo("parents_code", parentCode);
        if (mGetConfigDataQuery == null) {
            return;
        }

        mGetConfigDataQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot queryDocumentSnapshots = task.getResult();
                    // Only an empty result is accepted; a single matching parent is enough to
                    // reject the candidate.
                    if (queryDocumentSnapshots.getDocuments().size() <= 0) {
                        parentsCode = parentCode;
                    } else {
                        parentVerifyParentCode(Utils.getAlphaNumericString(6), dayCareCode);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure parentsCode stays empty, so a later save in add mode stops in
                // signupParent with the "something went wrong" alert.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Same accept-or-retry lookup for the check-in code field, drawing fresh candidates with
     * generateRandomDigits(4) until no parent in the daycare holds one, then storing it in
     * fourDigitNumber.
     */
    private void parentVerifyParentCheckCode(String teacherCheckCode, String dayCareCode) {
        Query mGetConfigDataQuery = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("daycare_code", dayCareCode).whereEqualTo("parent_check_code", teacherCheckCode);
        if (mGetConfigDataQuery == null) {
            return;
        }

        mGetConfigDataQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot queryDocumentSnapshots = task.getResult();
                    if (queryDocumentSnapshots.getDocuments().size() <= 0) {
                        fourDigitNumber = teacherCheckCode;
                    } else {
                        parentVerifyParentCheckCode(String.valueOf(Utils.generateRandomDigits(4)), dayCareCode);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Same accept-or-retry lookup for the emergency pickup code, drawing fresh candidates with
     * generateRandomDigits(5) until no parent in the daycare holds one, then storing it in
     * fiveDigitNumber.
     */
    private void parentVerifyEmergencyPickPersonCodeCode(String emergencyPsickPersonCode, String dayCareCode) {
        Query mGetConfigDataQuery = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("daycare_code", dayCareCode).whereEqualTo("emergency_pick_person_code", emergencyPsickPersonCode);
        if (mGetConfigDataQuery == null) {
            return;
        }

        mGetConfigDataQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    QuerySnapshot queryDocumentSnapshots = task.getResult();
                    if (queryDocumentSnapshots.getDocuments().size() <= 0) {
                        fiveDigitNumber = emergencyPsickPersonCode;
                    } else {
                        parentVerifyEmergencyPickPersonCodeCode(String.valueOf(Utils.generateRandomDigits(5)), dayCareCode);
                    }
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }
}
