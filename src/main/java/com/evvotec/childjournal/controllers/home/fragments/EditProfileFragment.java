/*
 * Shows and saves the signed-in user's profile, reading one Firestore document from the teacher or
 * parents collection according to the session's user type. A parent who opens the screen with the
 * teacher flag in the arguments instead sees a teacher's document in read-only mode. onViewCreated
 * picks the branch, sets which sections are visible and starts the load; showProfile fills the
 * views and updateUI sets the action bar and which fields can be edited. Saving runs validations,
 * then either uploads a newly picked image to Firebase Storage and passes its download URL to
 * saveProfile, or calls saveProfile with null. The parent or teacher writer then posts a
 * UserProfilePicUpdatedEvent on the app bus, clears filePath and reloads the document.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Events.UserProfilePicUpdatedEvent;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.apache.commons.lang3.text.WordUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * The annotation makes PermissionsDispatcher generate EditProfileFragmentPermissionsDispatcher.
 * This fragment calls that class to wrap showPickerDialog in a camera and storage permission
 * check, and to route onRequestPermissionsResult to the annotated rationale, denied and never-ask
 * handlers further down.
 */
@RuntimePermissions
public class EditProfileFragment extends Fragment {

    public static final String TAG = EditProfileFragment.class.getSimpleName();
    /**
     * Source for the see-image dialog. showProfile sets it to the stored profile URL and the
     * picker callback sets it to the local picked Uri. It stays empty when neither has happened,
     * and showProfile does not reset it when a reloaded document has no URL.
     */
    String seeImageDialogString = "";
    /**
     * Refreshed on every successful load: UserID gets the document's email and Password gets the
     * session's stored password.
     */
    String Password;
    String UserID;
    UserSession userSession;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Keeps the ButterKnife binding made in onCreateView so that onDestroyView can release the
     * bound view references.
     */
    Unbinder unbinder;
    @BindView(R.id.edt_first_name)
    CustomInputLayout edtFirstName;
    @BindView(R.id.edt_last_name)
    CustomInputLayout edtLastName;
    @BindView(R.id.edt_address)
    CustomInputLayout edtAddress;
    @BindView(R.id.ll_address)
    LinearLayout llAddress;
    @BindView(R.id.btn_save_profile)
    Button btnSaveProfile;
    @BindView(R.id.edt_phone)
    CustomInputLayout edtPhone;
    @BindView(R.id.edt_phone1)
    CustomInputLayout edtPhone1;
    /**
     * Parent check-in/out code. Although it is a TextView, its trimmed text is written back as
     * parent_check_code on every parent save, whether or not an image is uploaded.
     */
    @BindView(R.id.edt_check_code)
    TextView mEdtCheckCode;
    @BindView(R.id.ll_check_in_out_code)
    LinearLayout mLlCheckInOutCode;
    /**
     * Section holding the teacher check code; onViewCreated makes it visible only for the teacher
     * user type.
     */
    @BindView(R.id.ll_teacher_check_code)
    LinearLayout llTeacherCheckCode;
    @BindView(R.id.txt_teacher_check_code)
    TextView txtTeacherCheckCode;
    @BindView(R.id.txt_check_in_code)
    TextView mTvCheckInOutCode;
    @BindView(R.id.txt_check_code)
    TextView txtCheckCode;
    @BindView(R.id.txt_pickup_info)
    TextView txtPickupInfo;
    @BindView(R.id.ll_pickup_info)
    LinearLayout llPickupInfo;
    /**
     * Emergency pickup code; updateParentProfileNew reads it as one of the three optional pickup
     * values.
     */
    @BindView(R.id.edt_pickup_code)
    TextView  txtPickupCode;

    @BindView(R.id.edt_pickup_phone)
    CustomInputLayout edtPickupPhone;
    @BindView(R.id.edt_pickup_name)
    CustomInputLayout edtPickupName;

    /**
     * Email is display-only: initCustomView disables its input, and showProfile fills it only when
     * the document has an email.
     */
    @BindView(R.id.txt_email)
    CustomInputLayout mTvEmail;
    /**
     * Tapping this opens DialogSeeImage with seeImageDialogString; updateUI hides it in read-only
     * teacher view.
     */
    @BindView(R.id.lay_edit_image)
    LinearLayout mEditImageLayout;
    @BindView(R.id.lay_change_image)
    LinearLayout mChangeImageLayout;
    @BindView(R.id.img_edit_profile)
    ImageView mIvProfile;
    /**
     * Session user type. The code branches only on the exact strings "teacher" and "parent"; any
     * other value starts no load in onViewCreated and reaches neither writer in saveProfile.
     */
    private String mUserType = "";
    /**
     * Firestore document id of the signed-in user, used for the user's own reads and writes in the
     * teacher, parents and admin_meta collections.
     */
    private String mUserId;
    private ImageView mImgInternetConnection;
    /**
     * Local Uri from the picker. When it is non-null, validations uploads it before saving. Both
     * success paths set it back to null, so a later save without a new pick skips the upload.
     */
    private Uri filePath;
    private ImageLoader mImageLoader;
    /**
     * True only when a parent opened this screen with the "Teacher Info" argument set. It switches
     * updateUI to read-only mode and initActionBar to the "Profile" title.
     */
    private boolean mShowTeacherInfoToParent;
    private boolean backspacingFlag = false;
    private boolean backspacingFlag5;
    private boolean editedFlag5;
    private boolean editedFlag = false;
    private int cursorComplement;
    private int cursorComplement5;


    /**
     * Created in onAttach so it already exists when onViewCreated starts the first load and shows
     * it.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Cached from the loaded teacher document by showProfile and written back unchanged as
     * teacher_check_code on teacher saves; no input edits it.
     */
    private String teacherCheckCode = "";
    private String parentCheckCode = "";
    /**
     * Created in prepareMediaPicker, which must run before showPickerDialog or
     * onRequestPermissionsResult reach it.
     */
    private Picker mPicker;
    boolean isEmailUpdated = false;


    /**
     * Use newInstance to attach the arguments that onViewCreated reads.
     */
    public EditProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Loads parents/{mUserId} and fills the form. The callback stops when the activity is gone,
     * and hides the loader but skips all view work when the view is gone, because onDestroyView
     * releases the bound views. On success the student map is attached to the User, the form is
     * filled, and the names and profile URL are broadcast with an empty role. A failed task is
     * handled in the else branch, and an exception also reaches the failure listener, which shows
     * its message.
     */
    private void getParentData() {
        if (getActivity() == null) return;

        mLoadingUtils.show();
        FirebaseFirestore.getInstance()
                .collection("parents")
                .document(mUserId)
                .get()
                .addOnCompleteListener(
                        new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                // The activity check comes first because getString and Alert need
                                // a context.
                                if (getActivity() == null) return;
                                if (getView() == null) {
                                    mLoadingUtils.hide();
                                    return;
                                }

                                if (task.isSuccessful()) {
                                    mLoadingUtils.hide();
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                    DocumentSnapshot dataSnapshot = task.getResult();
                                    // The User is built from the raw field map of the document;
                                    // the student map is attached to it separately below.
                                    User user = new User(task.getResult().getData());


                                    // Starts as an empty map, so setStudentIdMap receives an empty
                                    // map rather than null when the document has no student field.
                                    HashMap<String, Object> idMap = new HashMap<>();
                                    if (dataSnapshot.contains("student")) {
                                        idMap = (HashMap<String, Object>) dataSnapshot.get("student");
                                    }
                                    user.setStudentIdMap((HashMap) idMap);
                                    UserID = user.getUser_email();
                                    Password = userSession.getPassword();

                                    showProfile(user);


                                    // Posts the names as the form now shows them, after
                                    // capitalizeFully in showProfile, rather than the stored text.
                                    // For example, a stored "mARY aNN" goes out as "Mary Ann". A
                                    // null profile URL is sent as an empty string.
                                    MyApplication.getBus()
                                            .post(new UserProfilePicUpdatedEvent(
                                                    user.getProfileUrl() != null ? user.getProfileUrl() : "",
                                                    edtFirstName.getInputText().toString().trim(),
                                                    edtLastName.getInputText().toString().trim(),
                                                    ""));
                                } else {
                                    mLoadingUtils.hide();
                                    if (getActivity() != null) {
                                        Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                                    }
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                // Hides the loader and shows the exception message, prefixed with
                                // "" so that a null message is shown as the text "null" instead of
                                // being passed as null.
                                mLoadingUtils.hide();
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        });
    }


    /**
     * Loads teacher/{teacherId}, which is either the signed-in teacher's own document or the
     * teacher a parent is viewing. It uses the same lifecycle guards as getParentData. A document
     * that does not exist only hides the loader, with no alert. A successful load also derives a
     * role label for the broadcast event.
     */
    private void getTeacherData(String teacherId) {
        if (getActivity() == null) return;

        mLoadingUtils.show();
        FirebaseFirestore.getInstance()
                .collection("teacher")
                .document(teacherId)
                .get()
                .addOnCompleteListener(
                        new OnCompleteListener<DocumentSnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                                if (getActivity() == null) return;
                                if (getView() == null) {
                                    mLoadingUtils.hide();
                                    return;
                                }

                                if (task.isSuccessful()) {
                                    mLoadingUtils.hide();
                                    DocumentSnapshot dataSnapshot = task.getResult();
                                    // The loader was already hidden above, so a missing document
                                    // leaves the form empty without any message.
                                    if (dataSnapshot.exists()) {
                                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());
                                        User user = new User(dataSnapshot.getData());

                                        HashMap<String, Object> idMap = new HashMap<>();
                                        // If room_number holds a value that is not a map, the cast
                                        // throws and the empty catch swallows it. The room map is
                                        // then left unset and the rest of the load continues.
                                        if (dataSnapshot.contains("room_number")) {
                                            try {
                                                idMap = (HashMap<String, Object>) dataSnapshot.get("room_number");
                                                user.setRoomIdMap((HashMap) idMap);
                                            } catch (Exception ex) {
                                            }
                                        }

                                        UserID= user.getUser_email();
                                        Password=userSession.getPassword();
                                        showProfile(user);

                                        // The role comes from the loaded document. A parent
                                        // viewing a teacher has mUserType "parent", so setRoleData
                                        // returns Constants.Staff for that case.
                                        String role = setRoleData(user);
                                        MyApplication.getBus()
                                                .post(new UserProfilePicUpdatedEvent(
                                                        user.getProfileUrl() != null ? user.getProfileUrl() : "",
                                                        edtFirstName.getInputText().toString().trim(),
                                                        edtLastName.getInputText().toString().trim(),
                                                        role
                                                ));
                                    }
                                } else {
                                    mLoadingUtils.hide();
                                    if (getActivity() != null) {
                                        Alert alert = new Alert(getActivity(), getString(R.string.something_went_wrong));
                                    }
                                }
                            }
                        })
                .addOnFailureListener(
                        new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                mLoadingUtils.hide();
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        });
    }

    /**
     * Configures the shared action bar held in static views of Utils. With more than one back
     * stack entry the left button is a back arrow that pops this fragment; with one entry or none
     * it is a drawer toggle. The title is "Profile" in read-only teacher view and "Update Profile"
     * otherwise. Both branches disable the right slot and give it an empty click listener,
     * replacing any listener an earlier screen had set.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            // For example, a count of 2 or more shows the back arrow, while 0 or 1 shows the
            // toggle.
            int backCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
            if (backCount > 1) {
                if (mShowTeacherInfoToParent) {
                    Utils.actionbarImplement(getActivity(), "Profile", 0, "", R.drawable.back, "", 0);
                } else {
                    Utils.actionbarImplement(getActivity(), "Update Profile", 0, "", R.drawable.back, "", 0);
                }
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Popping the back stack returns to the entry beneath, which the count
                        // check above guarantees exists.
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                if (mShowTeacherInfoToParent) {
                    Utils.actionbarImplement(getActivity(), "Profile", 0, "", R.drawable.toggle, "", 0);
                } else {
                    Utils.actionbarImplement(getActivity(), "Update Profile", 0, "", R.drawable.toggle, "", 0);
                }
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses HomeActivity's static drawer fields, so this branch works only
                        // while a HomeActivity has set them.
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
    }

    /**
     * Sets labels and hints on the custom input layouts; views must already be bound. The phone
     * inputs get a numeric input type and the phone-number watcher. Their formatted text is
     * stripped back to digits with replaceAll("[^0-9]", "") before any write.
     */
    private void initCustomView() {
        edtFirstName.setLable(getString(R.string.first_name_star));
        edtFirstName.setInputHint(getString(R.string.parent_first_name));

        edtLastName.setLable(getString(R.string.last_name_star));
        edtLastName.setInputHint(getString(R.string.parent_last_name));

        edtAddress.setLable(getString(R.string.address));
        edtAddress.setInputHint(getString(R.string.address));
        edtAddress.setInputMultiline();

        // Email gets a label but no hint, and it is disabled so it cannot be changed from this
        // screen.
        mTvEmail.setLable("Email");
        mTvEmail.setInputEnable(false);

        edtPhone.setLable(getString(R.string.phone_number_star));
        edtPhone.setInputHint(getString(R.string.phone_number));
        edtPhone.setInputTypeNumberForInputField();
        edtPhone.setPhoneNumberWatcher(true);
        edtPhone.setInputTypeNumberForInputField();

        edtPhone1.setLable(getString(R.string.alternative_phone_number));
        edtPhone1.setInputHint(getString(R.string.phone_number1));
        edtPhone1.setInputTypeNumberForInputField();
        edtPhone1.setPhoneNumberWatcher(true);
        edtPhone1.setInputTypeNumberForInputField();


        edtPickupPhone.setLable(getString(R.string.phone));
        edtPickupPhone.setInputHint(getString(R.string.phone));
        edtPickupPhone.setInputTypeNumberForInputField();
        edtPickupPhone.setPhoneNumberWatcher(true);
        edtPickupPhone.setInputTypeNumberForInputField();

        edtPickupName.setLable(getString(R.string.name_new));
        edtPickupName.setInputHint(getString(R.string.name_new));

    }

    /**
     * onViewCreated reads the boolean "Teacher Info" and the string "bundle_key_teacher_id" from
     * these arguments. For a parent with no bundle at all, neither branch runs and no data is
     * loaded.
     */
    public static EditProfileFragment newInstance(Bundle bundle) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity; any other Context would throw
        // ClassCastException here.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    /**
     * Prepare picker
     */
    private void prepareMediaPicker() {
        // onViewCreated calls this before wiring the change-image click, so mPicker exists before
        // any tap can open it.
        mPicker = new Picker(getActivity());
        // Configure SupportedMediaTypes for limited types
        ArrayList<Integer> SupportedMediaTypes = new ArrayList<>();
        SupportedMediaTypes.add(Picker.ITEM_CAMERA);
        SupportedMediaTypes.add(Picker.ITEM_GALLERY);

        mPicker.preparePicker(SupportedMediaTypes, new Picker.OnItemPicked() {
            @Override
            public void onPick(int resultId, Uri pickedFileUri) {
                // Offline picks are rejected before filePath is set, so nothing is kept for a
                // later upload.
                if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null) {
                    Alert alert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
                    alert.show();
                    return;
                }
                // filePath is set before the result-id check below, so any picked Uri is uploaded
                // on the next save, even one that is not previewed.
                filePath = pickedFileUri;
                AppLogger.Logger.debug(TAG, "picker file path: " + filePath.toString());
                if (resultId == Picker.ITEM_CAMERA || resultId == Picker.ITEM_GALLERY) {
                    mImageLoader.displayImage(filePath.toString(), mIvProfile);
                    // Once a new image is picked, the see-image dialog shows the local image
                    // rather than the stored URL.
                    seeImageDialogString = filePath.toString();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // One layout serves every user type; onViewCreated then shows or hides its sections.
        View Rootview = inflater.inflate(R.layout.fragment_edit_teacher_profile, container, false);
        unbinder = ButterKnife.bind(this, Rootview);
        return Rootview;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EditProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mUserType = userSession.getLoggedUserData().getUserType();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        initCustomView();
        // Teachers see address and their teacher check code, and the parent check code and pickup
        // sections are hidden; the teacher's own document is loaded.
        if (mUserType.equals("teacher")) {
            mLlCheckInOutCode.setVisibility(View.GONE);
            mTvCheckInOutCode.setVisibility(View.GONE);
            llAddress.setVisibility(View.VISIBLE);
            llTeacherCheckCode.setVisibility(View.VISIBLE);
            edtAddress.setVisibility(View.VISIBLE);
            txtPickupInfo.setVisibility(View.GONE);
            llPickupInfo.setVisibility(View.GONE);
            getTeacherData(mUserId);
        } else if (mUserType.equals("parent")) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mShowTeacherInfoToParent = bundle.getBoolean("Teacher Info");
                // In read-only teacher view the section visibility is left as the layout defines
                // it, and the teacher id comes from the arguments.
                if (mShowTeacherInfoToParent) {
                    String teacherId = bundle.getString("bundle_key_teacher_id");
                    getTeacherData(teacherId);
                } else {
                    // A parent's own profile shows the check code and emergency pickup sections
                    // and hides address and the teacher check code.
                    mLlCheckInOutCode.setVisibility(View.VISIBLE);
                    mTvCheckInOutCode.setVisibility(View.VISIBLE);
                    llAddress.setVisibility(View.GONE);
                    llTeacherCheckCode.setVisibility(View.GONE);
                    edtAddress.setVisibility(View.GONE);
                    txtPickupInfo.setVisibility(View.VISIBLE);
                    llPickupInfo.setVisibility(View.VISIBLE);
                    edtPhone1.setInputHint(getString(R.string.phone_number2));
                    getParentData();
                }
            }
        }
        // Runs after the visibility setup because updateUI enables address and check code only
        // when visible. The loads are still pending at this point, so it runs before any data
        // arrives.
        updateUI();
        prepareMediaPicker();
        mEditImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogSeeImage dlg=new DialogSeeImage(getActivity(), seeImageDialogString);
                dlg.show();
            }
        });

        mChangeImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the generated permission check, so the picker opens only after
                // camera and storage access are granted.
                EditProfileFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(EditProfileFragment.this);
            }
        });
    }

    /**
     * Copies a loaded User into the form. The check code is cached in a field so saves can write
     * it back. Address and parent check code are filled only where their sections are visible.
     * Phones are reformatted for display with Utils.showNumberFormate. Emergency pickup values are
     * set only when non-null, so a null leaves the field's earlier text in place.
     */
    private void showProfile(User user) {
        // The branch follows the viewer's type, not the document's, so a parent viewing a teacher
        // takes the else branch.
        if (mUserType.equals("teacher")) {
            teacherCheckCode = user.getTeacherCheckCode();
            txtTeacherCheckCode.setText(teacherCheckCode);
        } else {
            parentCheckCode = user.getParentCheckCode();
        }
        // capitalizeFully lowercases every letter and then uppercases the first letter of each
        // word, so "o'NEIL smith" becomes "O'neil Smith".
        edtFirstName.setData(WordUtils.capitalizeFully(user.getFirstName()));
        edtLastName.setData(WordUtils.capitalizeFully(user.getLastName()));

        if (edtAddress.getVisibility() == View.VISIBLE) {
            edtAddress.setData(user.getAddress());
        }

        if (mLlCheckInOutCode.getVisibility() == View.VISIBLE && user.getParentCheckCode() != null) {
            mEdtCheckCode.setText(user.getParentCheckCode());
        }
        if (user.getUser_email() != null) {
            mTvEmail.setData(user.getUser_email());
        }

        edtPhone.setData(Utils.showNumberFormate(user.getPhoneNumber()));
        edtPhone1.setData(Utils.showNumberFormate(user.getPhoneNumber1()));


        // A null or empty URL shows the placeholder. seeImageDialogString keeps whatever value it
        // already had.
        if (user.getProfileUrl() != null && !user.getProfileUrl().isEmpty()) {
            mImageLoader.displayImage(user.getProfileUrl(), mIvProfile);
            seeImageDialogString = user.getProfileUrl();
        } else {
            mIvProfile.setImageResource(R.drawable.no_image);
        }

        if (user.getEmergencyPickPersonName() != null) {
            edtPickupName.setData(user.getEmergencyPickPersonName());
        }

        if (user.getEmergencyPickPersonPhoneNumber() != null) {
            edtPickupPhone.setData(Utils.showNumberFormate(user.getEmergencyPickPersonPhoneNumber()));
        }

        if (user.getEmergencyPickPersonCode() != null) {
            txtPickupCode.setText(user.getEmergencyPickPersonCode());
        }
    }

    /**
     * Derives a single role label from a loaded teacher's access flags, comparing them
     * case-insensitively with Constants.yes. Owner access wins over admin, and any non-teacher
     * user type returns Constants.Staff. Example: admin equal to yes and owner empty gives
     * "Admin". Owner equal to yes gives "Owner" whatever the admin flag is, because the second
     * check runs outside the admin block.
     */
    private String setRoleData(User user) {
        String role = Constants.Staff;
        if (mUserType.equals("teacher")) {
            if (user.getAdminAccess() != null && !user.getAdminAccess().equals("")) {
                if (user.getAdminAccess().equalsIgnoreCase(Constants.yes)) {
                    role = "Admin";
                }

                if ((user.getAdminOwnerAccess() != null && !user.getAdminOwnerAccess().equals("")) && user.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                    role = "Owner";
                }
            }

            if (user.getAdminOwnerAccess() != null && !user.getAdminOwnerAccess().equals("") && user.getAdminOwnerAccess().equalsIgnoreCase(Constants.yes)) {
                role = "Owner";
            }
        }
        return role;
    }

    /**
     * Builds a combined label from the session's logged user rather than a loaded document,
     * appending parts to "Staff". Admin access equal to "yes" adds "/Admin", then owner access
     * equal to "yes" adds "/Owner". Example: both flags set gives "Staff/Admin/Owner"; only owner
     * gives "Staff/Owner"; neither gives "Staff". Non-teachers always get "Staff".
     */
    private String setRoleDataPrefrence() {
        String role = "Staff";
        if (mUserType.equals("teacher")) {
            if (userSession.getLoggedUserData().getAdminAccess() != null && !userSession.getLoggedUserData().getAdminAccess().equals("")) {
                if (userSession.getLoggedUserData().getAdminAccess().equalsIgnoreCase("yes"))
                    role = "Staff" + "/Admin";

            }
            if (userSession.getLoggedUserData().getAdminOwnerAccess() != null && !userSession.getLoggedUserData().equals("")) {
                if (userSession.getLoggedUserData().getAdminOwnerAccess().equalsIgnoreCase("yes"))
                    role = role + "/Owner";

            }
        }
        return role;
    }

    /**
     * Sets the action bar, then switches the form between read-only teacher view and the editable
     * own profile. Address and check code are toggled only while visible, so this must follow
     * onViewCreated's visibility setup. The two main phone fields follow the same flag. It runs
     * again after each successful save.
     */
    private void updateUI() {
        initActionBar();
        if (mShowTeacherInfoToParent) {
            btnSaveProfile.setVisibility(View.GONE);
            mEditImageLayout.setVisibility(View.GONE);

            edtFirstName.setEnabled(false);
            edtLastName.setEnabled(false);
            if (edtAddress.getVisibility() == View.VISIBLE) {
                edtAddress.setEnabled(false);
            }
            if (mLlCheckInOutCode.getVisibility() == View.VISIBLE) {
                mEdtCheckCode.setEnabled(false);
            }
        } else {
            btnSaveProfile.setVisibility(View.VISIBLE);
            mEditImageLayout.setVisibility(View.VISIBLE);

            edtFirstName.setEnabled(true);
            edtLastName.setEnabled(true);
            if (edtAddress.getVisibility() == View.VISIBLE) {
                edtAddress.setEnabled(true);
            }
            if (mLlCheckInOutCode.getVisibility() == View.VISIBLE) {
                mEdtCheckCode.setEnabled(true);
            }
        }

        edtPhone.setEnabled(!mShowTeacherInfoToParent);
        edtPhone1.setEnabled(!mShowTeacherInfoToParent);
    }

    /**
     * ButterKnife binds this to the save button. When there is no activity the connectivity check
     * is skipped and validations runs.
     */
    @OnClick(R.id.btn_save_profile)
    void home() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
        } else {
            validations();
        }
    }

    /**
     * Shows the loader and hands off to the teacher or parent writer, whose success or failure
     * paths hide it again. A null or empty imageUrl means the stored profile_url is not written.
     */
    private void saveProfile(final String imageUrl) {
        mLoadingUtils.show();
        if (mUserType.equals("teacher")) {
            //saving the profile_fragments
            updateTeacherProfileNew(imageUrl);

        } else if (mUserType.equals("parent")) {
            updateParentProfileNew(imageUrl);
        }
    }

    /**
     * Checks the required fields in order: first name, last name, then phone. It stops at the
     * first empty one, marking it inline and showing an alert. Only emptiness is tested; other
     * fields, such as the alternate phone, are optional.
     */
    private void validations() {
        if (edtFirstName.getInputText().isEmpty()) {
            edtFirstName.setError("First Name cannot be empty *");
            Utils.showAlert(getActivity(), "First Name cannot be empty *");
        } else if (edtLastName.getInputText().isEmpty()) {
            edtLastName.setError("Last Name cannot be empty *");

            Utils.showAlert(getActivity(), "Last Name cannot be empty *");
        } else if (edtPhone.getInputText().isEmpty()) {
            edtPhone.setError("Phone number cannot be empty *");

            Utils.showAlert(getActivity(), "Phone number cannot be empty *");

        } else {
            // A pending picked image is uploaded first, and upload passes its download URL to
            // saveProfile. With no new image, null tells the writers to leave profile_url alone.
            if (filePath != null) {
                upload();
            } else {
                saveProfile(null);
            }
        }
    }

    /**
     * Uploads filePath to Firebase Storage under a new random name in a folder chosen by user type
     * and role, with a progress dialog the user cannot cancel. Only after the put completes does
     * it fetch the download URL and hand it to saveProfile. Because every name is random, each
     * upload creates a new object instead of replacing the previous picture.
     */
    private void upload() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String photoPath = "";
        // Teachers whose session role is "subadmin" or "admin", in any letter case, go under
        // profile_pic/admin/. Other teachers go under profile_pic/teacher/ and parents under
        // profile_pic/parent/. For example, a parent's path is profile_pic/parent/ followed by a
        // 36-character UUID string.
        if (mUserType.equals("teacher")) {
            if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                photoPath = "profile_pic/admin/" + UUID.randomUUID().toString();
            } else {
                photoPath = "profile_pic/teacher/" + UUID.randomUUID().toString();
            }
        } else if (mUserType.equals("parent")) {
            photoPath = "profile_pic/parent/" + UUID.randomUUID().toString();
        }

        // An empty path means the user type was neither "teacher" nor "parent"; it is logged as an
        // error.
        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(TAG, "photoPath is EMPTY because of unknown user type.");
            if (getActivity() != null) {
                Alert alert = new Alert(getActivity(), "Something went wrong. User type is undefined. Can not upload image.");
                return;
            }
        }

        //getting storage reference
        final StorageReference sRef = FirebaseStorage.getInstance().getReference().child(photoPath);

        //adding the file to reference

        StorageTask<UploadTask.TaskSnapshot> storageTask = sRef.putFile(filePath);

        //listing for uploading file

        storageTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Percentage from bytes. For example, 512000 of 2048000 bytes gives 25.0, and the
                // int cast shows it as 25 in the dialog message.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_percentage_txt, (int) progress));
            }
        });


        // Chains the download URL request onto the upload. The URL is requested only after the put
        // has finished, so a successful lookup refers to the stored object. A failed upload is
        // logged here and the dialog dismissed, but the URL request is still returned.
        Task<Uri> urlTask = storageTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return sRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {

            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                // Dismissed on every outcome. Only a successful URL lookup goes on to saveProfile,
                // which shows the loader for the Firestore write.
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    saveProfile(downloadUri.toString());

                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Exceptions from the chained task land here: the loader is hidden and the message
                // is shown in an alert.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    /**
     * Same upload chain as upload, but it always stores under profile_pic/admin/ and uses a
     * progress dialog supplied by the caller. The caller is responsible for showing that dialog,
     * and this method dismisses it when the URL lookup completes.
     */
    private void uploadAdmin(final ProgressDialog progressDialog) {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        String photoPath = "";
        photoPath = "profile_pic/admin/" + UUID.randomUUID().toString();
        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(TAG, "photoPath is EMPTY because of unknown user type.");
            if (getActivity() != null) {
                Alert alert = new Alert(getActivity(), "Something went wrong. User type is undefined. Can not upload image.");
                return;
            }
        }

        //getting storage reference
        final StorageReference sRef = FirebaseStorage.getInstance().getReference().child(photoPath);

        //adding the file to reference

        StorageTask<UploadTask.TaskSnapshot> storageTask = sRef.putFile(filePath);

        //listing for uploading file

        storageTask.addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
            @Override
            public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                // Same percentage formula as in upload, written into the caller's dialog.
                double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();
                progressDialog.setMessage(getString(R.string.uploaded_percentage_txt, (int) progress));
            }
        });


        Task<Uri> urlTask = storageTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) {
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (task.getException() != null) {
                        AppLogger.Logger.error(TAG, "continueWithTask, then:Error - " + task.getException().getMessage());
                    }
                }
                return sRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {

            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                if (task.isSuccessful()) {
                    Uri downloadUri = task.getResult();
                    // On success it continues into the same saveProfile path that upload uses.
                    saveProfile(downloadUri.toString());

                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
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
     * Reached only through the generated dispatcher once both permissions are granted; it needs
     * mPicker from prepareMediaPicker.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        mPicker.show();
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() != null) {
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
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        // Shown when the user refuses in the system dialog; the picker does not open.
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        // Shown when the user has chosen never to be asked again, so the system dialog will no
        // longer appear for these permissions.
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Writes the edited parent fields to parents/{mUserId} with a Firestore update, so fields not
     * listed are kept and the document must already exist. Phones are stripped to digits, for
     * example "(555) 123-4567" becomes "5551234567". The emergency pickup name, code and phone are
     * each written only when non-empty, so an empty input never overwrites a stored value. That is
     * why there are eight branches, one for each combination of present values.
     */
    private void updateParentProfileNew(final String imageUrl) {
        String phone = edtPhone.getInputText().toString().trim();
        String phone1 = edtPhone1.getInputText().toString().trim();
        String emerName = edtPickupName.getInputText().toString().trim();
        String emerCodeName = txtPickupCode.getText().toString().trim();
        String emerNumber = edtPickupPhone.getInputText().toString().trim();
        // Create CollectionReference to reference the database.
        CollectionReference users = FirebaseFirestore.getInstance().collection("parents");
        Task<Void> parentTask;

        // The outer split adds profile_url only when an upload produced a URL; the same eight
        // pickup combinations are repeated on both sides.
        if (imageUrl != null && !imageUrl.isEmpty()) {
            // All three pickup values present: name, stripped phone and code are written.
            if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName,
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", ""),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                // Name empty, code and phone present: the stored pickup name is left as it was.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", ""),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                // Only the phone is present, so only the stripped pickup phone is written.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", "")
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                // Name and phone present, code empty.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName,
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", "")
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && emerNumber.equalsIgnoreCase(""))) {
                // Only the code is present.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && emerNumber.equalsIgnoreCase(""))) {
                // Only the name is present.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && (emerNumber.equalsIgnoreCase("")))) {
                // Name and code present, phone empty.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_code", emerCodeName,
                                "emergency_pick_person_name", emerName
                        );
            } else {
                // All three pickup values are empty, so no emergency_pick_person field is touched.
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "profile_url", imageUrl,
                                "user_role", userSession.getLoggedUserData().getUserRole()
                        );
            }

        } else {
            // Same eight combinations as above without profile_url, so the stored picture stays as
            // it was.
            if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName,
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", ""),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", ""),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", "")
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && !emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName,
                                "emergency_pick_person_phone", emerNumber.replaceAll("[^0-9]", "")
                        );
            } else if ((emerName != null && emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_code", emerCodeName
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && emerNumber.equalsIgnoreCase(""))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_name", emerName
                        );
            } else if ((emerName != null && !emerName.equalsIgnoreCase("")) && (emerCodeName != null && !emerCodeName.equalsIgnoreCase("")) && (emerNumber != null && (emerNumber.equalsIgnoreCase("")))) {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole(),
                                "emergency_pick_person_code", emerCodeName,
                                "emergency_pick_person_name", emerName
                        );
            } else {
                parentTask = users.document(mUserId)
                        .update(
                                "first_name", edtFirstName.getInputText().toString().trim(),
                                "last_name", edtLastName.getInputText().toString().trim(),
                                "parent_check_code", mEdtCheckCode.getText().toString().trim(),
                                "phone_number", phone.replaceAll("[^0-9]", ""),
                                "phone_number1", phone1.replaceAll("[^0-9]", ""),
                                "user_role", userSession.getLoggedUserData().getUserRole()
                        );
            }
        }

        // The update issued above is awaited. Hiding the loader, the success alert and the re-read
        // of the parent document run only once it succeeds.
        parentTask.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // With no activity nothing else runs. With an activity but no view, only the
                // loader is hidden before returning.
                if (getActivity() == null) return;
                mLoadingUtils.hide();
                if (getView() == null) return;
                // imageUrl is sent as given, so it is null when this save did not upload a new
                // image.
                MyApplication.getBus().post(new UserProfilePicUpdatedEvent(imageUrl, edtFirstName.getInputText().toString().trim(), edtLastName.getInputText().toString().trim(), ""));
                // Clearing filePath keeps the next save from uploading the same picture again.
                filePath = null;
                updateUI();
                Utils.showAlert(getActivity(), getActivity().getString(R.string.profile_saved));
                // The re-read refills the form from the stored document, so the user sees the
                // saved values, for example the names capitalized by showProfile.
                getParentData();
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
     * Writes the teacher's edited fields to teacher/{mUserId}, including address and the cached
     * teacherCheckCode, and adds profile_url only when an upload gave a URL. After the write
     * succeeds, teachers whose session role is "subadmin" or "admin" also get the admin_meta
     * update before the shared finish step; other teachers go straight to the finish. The failure
     * listener added after the branch sees the update's failure, because addOnSuccessListener
     * returns the same task.
     */
    private void updateTeacherProfileNew(final String imageUrl) {
        String phone = edtPhone.getInputText().toString().trim();
        String phone1 = edtPhone1.getInputText().toString().trim();
        // Create CollectionReference to reference the database.
        CollectionReference users = FirebaseFirestore.getInstance().collection("teacher");
        Task<Void> teacherTask;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            teacherTask = users.document(mUserId)
                    .update(
                            "first_name", edtFirstName.getInputText().toString().trim(),
                            "last_name", edtLastName.getInputText().toString().trim(),
                            "address", edtAddress.getInputText().toString().trim(),
                            "phone_number", phone.replaceAll("[^0-9]", ""),
                            "phone_number1", phone1.replaceAll("[^0-9]", ""),
                            "profile_url", imageUrl,
                            "teacher_check_code", teacherCheckCode,
                            "user_role", userSession.getLoggedUserData().getUserRole()
                    ).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (getActivity() == null) return;
                            // Role match ignores case, so "Admin" and "SUBADMIN" also take the
                            // admin_meta path.
                            if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                                updateAdminMeta(imageUrl);
                            } else {
                                updateAfterTeacherSuccess(imageUrl);
                            }

                        }
                    });

        } else {
            teacherTask = users.document(mUserId)
                    .update(
                            "first_name", edtFirstName.getInputText().toString().trim(),
                            "last_name", edtLastName.getInputText().toString().trim(),
                            "address", edtAddress.getInputText().toString().trim(),
                            "phone_number", phone.replaceAll("[^0-9]", ""),
                            "phone_number1", phone1.replaceAll("[^0-9]", ""),
                            "teacher_check_code", teacherCheckCode,
                            "user_role", userSession.getLoggedUserData().getUserRole()
                    ).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            if (getActivity() == null) return;
                            if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
                                // imageUrl is null on this path, so updateAdminMeta takes its
                                // branch without profile_pic.
                                updateAdminMeta(imageUrl);
                            } else {
                                updateAfterTeacherSuccess(imageUrl);
                            }
                        }
                    });
        }

        // Attached to whichever task was built above; it hides the loader that saveProfile showed
        // and alerts with the message.
        teacherTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });

    }

    /**
     * Mirrors the teacher edit into admin_meta/{mUserId}, whose field names differ: phone and
     * phone1 instead of phone_number and phone_number1, and profile_pic instead of profile_url.
     * updateAfterTeacherSuccess runs only after this second write succeeds. If it fails, the
     * teacher document keeps the earlier write and the failure alert is shown.
     */
    private void updateAdminMeta(final String imageUrl) {
        String phone = edtPhone.getInputText().toString().trim();
        String phone1 = edtPhone1.getInputText().toString().trim();
        // Create CollectionReference to reference the database.
        CollectionReference user = FirebaseFirestore.getInstance().collection("admin_meta");
        Task<Void> adminTask;
        if (imageUrl != null && !imageUrl.isEmpty()) {
            adminTask = user.document(mUserId)
                    .update(
                            "first_name", edtFirstName.getInputText().toString().trim(),
                            "last_name", edtLastName.getInputText().toString().trim(),
                            "address", edtAddress.getInputText().toString().trim(),
                            "phone", phone.replaceAll("[^0-9]", ""),
                            "phone1", phone1.replaceAll("[^0-9]", ""),
                            "profile_pic", imageUrl
                    ).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            updateAfterTeacherSuccess(imageUrl);
                        }
                    });
        } else {
            adminTask = user.document(mUserId)
                    .update(
                            "first_name", edtFirstName.getInputText().toString().trim(),
                            "last_name", edtLastName.getInputText().toString().trim(),
                            "address", edtAddress.getInputText().toString().trim(),
                            "phone", phone.replaceAll("[^0-9]", ""),
                            "phone1", phone1.replaceAll("[^0-9]", "")).addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void unused) {
                            updateAfterTeacherSuccess(imageUrl);
                        }
                    });
        }
        adminTask.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Final step for every successful teacher save. It posts the event with the combined label
     * from setRoleDataPrefrence, taken from the session rather than the saved document. It then
     * clears filePath, resets the UI, confirms the save and reloads the teacher document. When the
     * activity is gone it returns before doing any of this.
     */
    private void updateAfterTeacherSuccess(String imageUrl) {
        if (getActivity() == null) return;
        mLoadingUtils.hide();
        String role = setRoleDataPrefrence();
        MyApplication.getBus().post(new UserProfilePicUpdatedEvent(imageUrl, edtFirstName.getInputText().toString().trim(), edtLastName.getInputText().toString().trim(), role));
        filePath = null;
        updateUI();
        Utils.showAlert(getActivity(), getActivity().getString(R.string.profile_saved));
        // The reload runs showProfile again, so the form reflects what Firestore now stores.
        getTeacherData(mUserId);

    }

    /**
     * Sets user_email first in Users/{User} and then, only after that succeeds, in parents/{User},
     * with a toast after the second write. Both failure listeners are empty, so a failure at
     * either step ends the chain with no message. If the first write fails, the parents document
     * is not touched.
     */
    private void updateParentMialInUsers(String User,String Email )
    {
        FirebaseFirestore.getInstance()
                .collection("Users")
                .document(User)
                .update(
                        "user_email", Email
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                        // Nested in the first success callback so that parents is written only
                        // after Users has the new email.
                        FirebaseFirestore.getInstance()
                                .collection("parents")
                                .document(User)
                                .update(
                                        "user_email", Email
                                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(getActivity(),"Email Updated",Toast.LENGTH_SHORT).show();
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
    /**
     * Same two-step email write as updateParentMialInUsers, but the second write goes to the
     * teacher collection instead of parents. It uses the same ordering, and failures at either
     * step end the chain without a message.
     */
    private void updateStaffMialInUsers(String User,String Email )
    {

        FirebaseFirestore.getInstance()
                .collection("Users")
                .document(User)
                .update(
                        "user_email", Email
                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {


                        // Runs only after the Users write succeeds, so the teacher document is not
                        // changed when the first write fails.
                        FirebaseFirestore.getInstance()
                                .collection("teacher")
                                .document(User)
                                .update(
                                        "user_email", Email
                                ).addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Toast.makeText(getActivity(),"Email Updated",Toast.LENGTH_SHORT).show();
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
}
