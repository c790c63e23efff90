package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import com.github.gcacace.signaturepad.views.SignaturePad;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.ImageModel;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import java.util.ArrayList;
import java.util.HashMap;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

/**
 * Lets the teacher pick the children an activity applies to, then either hands them on to the
 * activity's own screen or saves the activity directly.
 */
@SuppressLint("NeedOnRequestPermissionsResult")
@RuntimePermissions
public class SelectChildrenForActivityFragment extends Fragment {

    /**
     * This is the class's simple name, so renaming the class changes the tag.
     */
    public static final String TAG = SelectChildrenForActivityFragment.class.getSimpleName();
    /**
     * This stays empty unless a type 5 check-in or check-out gets a non-null code type from the
     * home activity.
     */
    public String codeType = "";
    @BindView(R.id.btn_clear)
    Button btnClear;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.ll_custom_message)
    LinearLayout llCustomMessage;
    @BindView(R.id.edt_custom_message)
    EditText mEdtCustomMessage;
    @BindView(R.id.txt_message_heading)
    TextView mTvMessageHeading;
    @BindView(R.id.ll_wrapper_pee_potty)
    LinearLayout mLlWrapperPeePotty;
    @BindView(R.id.spinner_pee_potty)
    Spinner mSpinPeePotty;
    @BindView(R.id.ll_share_with)
    LinearLayout mLlShareWith;
    @BindView(R.id.switch_parents)
    Switch mSwitchParents;
    @BindView(R.id.switch_staff_admin)
    Switch mSwitchStaffAdmin;
    @BindView(R.id.signature_pad)
    SignaturePad mSignaturePad;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.ll_time)
    LinearLayout lltime;
    @BindView(R.id.ll_upload)
    LinearLayout ll_upload;
    @BindView(R.id.img_browse)
    ImageView mImgBrowse;
    DatabaseReference mStudActivityRef, mStudTeachRef;
    private OnFragmentInteraction mOnFragmentInteraction;
    private int mActivityType;
    private int mActivityAction;
    private UserServices mUserServices;
    private UserSession mUserSession;
    private RecyclerView rvCategoryList;
    private ImageLoader mImageLoader;
    private String mRoomId = "";
    /**
     * This map travels to the next screen through putSerializable, which works because HashMap is
     * Serializable.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private ArrayList<Student> mAllStudents = new ArrayList<>();
    private AesCbc mAesCbc;
    private String mTeacherId = "";
    private String mSelectedItemPeePotty = "";
    private ArrayList<ImageModel> mImageVideoModelArrayList = new ArrayList<>();
    private ArrayList<String> StudentIdsList = null;

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // Binding must happen before any bound view is touched. The listeners and button texts
        // below all depend on it.
        ButterKnife.bind(this, root);
        mUserServices = new UserServicesImpl();
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The teacher id is read once, when the view is created, from the logged-in user's data.
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        // The food list is set up whether or not arguments were passed.
        initRecyclerFoodView();

        mImgBrowse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("VIDEO", "CLICKED");
                // The click goes through the generated dispatcher, which checks storage and camera
                // permission first. Calling showPickerDialog directly would skip that check.
                SelectChildrenForActivityFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(SelectChildrenForActivityFragment.this);
            }
        });

        // Without arguments, none of the type setup runs and mActivityType stays 0. Submit then
        // takes the food path, and with nothing selected it only shows the no-students alert.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mActivityType = bundle.getInt("bundle_key_activity_type");
            // Bundle.getString returns null for a missing key, so mRoomId can become null here
            // instead of keeping its empty default.
            mRoomId = bundle.getString("bundle_key_room_id");
            // The cast requires the host to be a HomeActivity, or it throws ClassCastException.
            // StudentIdsList stays null unless the host hands over at least one id, and the later
            // checks treat null and empty the same.
            if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {
                StudentIdsList = ((HomeActivity) getActivity()).getmStudentIdsList();
            }
            mActivityAction = bundle.getInt("bundle_key_activity_action");
            // rvCategoryList has to be found before initRecyclerView runs. It is only looked up
            // when arguments are present.
            rvCategoryList = (RecyclerView) root.findViewById(R.id.rv_students_list);
            initRecyclerView();
            // The time row starts hidden. Only nap (type 3) and check-in/check-out without
            // handed-over ids switch it on.
            setSeletTime(false);
            initActionBar();

            // type 8 is notes, the other codes choose which student list is loaded
            if (mActivityType != 8) {
                // Type codes not listed here load no student list and keep the button text from
                // the layout.
                switch (mActivityType) {
                    case 6:
                    case 9:
                    case 12:
                    case 13:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsWentOut();
                        break;

                    case 0:
                    case 45:
                        btnSubmit.setText(R.string.next_text);
                        getFoodEatenStudents();
                        break;
                    case 3:
                        setSeletTime(true);
                        // Action 0 means start and action 1 means stop. On submit, any action
                        // other than 1 saves a nap start, even though the button text is only set
                        // for 0 and 1.
                        if (mActivityAction == 0) {
                            btnSubmit.setText(R.string.nap_start_text);
                        } else if (mActivityAction == 1) {
                            btnSubmit.setText(R.string.nap_stop_text);
                            mLlShareWith.setVisibility(View.GONE);
                        }
                        getSleepingStudentsNew();
                        break;
                    case 2:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsIncident();
                        break;

                    case 5:
                        // With ids handed over by the home activity, the time and share rows are
                        // hidden whatever the action is.
                        if (((HomeActivity) getActivity()).getmStudentIdsList() != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0) {   // student ids handed over by the home activity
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
                                    // The signature-pad lookup runs only when ids were handed
                                    // over.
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
                                // Check-out hides the share row. The type 5 save path never reads
                                // the share switches.
                                mLlShareWith.setVisibility(View.GONE);
                                if (StudentIdsList != null && StudentIdsList.size() > 0) {
                                    getDayCareIfoShowSignaturePad();
                                    getstudentsChekInOut_Outside(StudentIdsList);
                                } else {
                                    getStudentsCheckInOutNew(mRoomId, "");
                                }
                            } else if (mActivityAction == 10) {
                                mTvMessageHeading.setText(R.string.reason);
                                btnSubmit.setText(getString(R.string.absent));
                                getStudentsAbsentNew();
                            }
                            // This runs after the action-specific text is set, so with the teacher
                            // PIN check on, the button reads "submit" for check-in, check-out and
                            // absent alike.
                            if (mUserSession.isTeacherPinCheck()) {
                                btnSubmit.setText(getString(R.string.submit));
                            }

                        } else {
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
                    case 1:
                        // Type 1 shows the pee/potty wrapper but hides both its spinner and the
                        // custom message row.
                        mLlWrapperPeePotty.setVisibility(View.VISIBLE);
                        btnSubmit.setText(R.string.next_text);
                        llCustomMessage.setVisibility(View.GONE);
                        mTvMessageHeading.setText(R.string.custom_message_heading);
                        mEdtCustomMessage.setText("");
                        mSpinPeePotty.setVisibility(View.GONE);
                        getPeePottyStudents();
                        break;

                    case 4:
                    case 44:
                        btnSubmit.setText(R.string.next_text);
                        getStudentsCustom();
                        break;
                }
            } else {
                // Type 8 (notes) is the only type that shows the upload row, and its submit saves
                // here instead of moving to another screen.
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
                // Clear only wipes the signature pad. The selected children and the typed message
                // are kept.
                mSignaturePad.clear();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mActivityType != 8) {
                    Bundle bundleRecyclerStudentsMap = new Bundle();
                    switch (mActivityType) {
                        case 4:
                        case 6:
                        case 9:
                        case 12:
                            // Every hand-off type needs a non-empty selection and at least one of
                            // the two share switches on before it leaves this screen. The Alert is
                            // shown only while the fragment is attached to an activity.
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else if (!(mSwitchParents.isChecked() || mSwitchStaffAdmin.isChecked()) && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.share_with_validation_message)).show();
                            } else {
                                // The type and room keys match the ones this fragment reads from
                                // its own arguments. The next screen receives the selection map
                                // together with both switch states.
                                bundleRecyclerStudentsMap.putSerializable("bundle_key_selected_students_map", mSelectedStudentsMap);
                                bundleRecyclerStudentsMap.putInt("bundle_key_activity_type", mActivityType);
                                bundleRecyclerStudentsMap.putString("bundle_key_room_id", mRoomId);
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_parents", mSwitchParents.isChecked());
                                bundleRecyclerStudentsMap.putBoolean("bundle_key_share_with_staff", mSwitchStaffAdmin.isChecked());
                                mOnFragmentInteraction.onFragment(bundleRecyclerStudentsMap, UploadImageMessageFragment.TAG);
                            }
                            break;
                        // Type 44 is validated like the other hand-off types but goes to the
                        // multiple-image screen instead of the single-image one.
                        case 44:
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
                        case 2:
                        case 13:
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
                        case 3:
                            if (mActivityAction == 1) {
                                saveNapStopTimeNew();
                            } else {
                                saveNapStartTimeNew();
                            }
                            break;

                        case 0:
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

                        // These are three separate checks, so each action runs at most one save.
                        // An action code other than 0, 1 or 10 makes submit do nothing.
                        case 5:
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
                        case 1:
                            if (mSelectedStudentsMap.isEmpty() && getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.no_students_selected_txt)).show();
                            } else {
                                // Type 1 checks the share targets on the Share built by
                                // makeActivityModel rather than on the switches directly. The
                                // bundle below still carries the raw switch states.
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

                        case 45:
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
                    // Notes with no attachments are saved at once. With attachments, the upload
                    // needs a connection, and submit stops there if none is found.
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
     * This replaces the contents in place, so the list instance is unchanged. A null list throws
     * in addAll.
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
     * The picker opens only once both READ_EXTERNAL_STORAGE and CAMERA are granted. The annotated
     * permission methods are called from the generated dispatcher class, so they must not be
     * private.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        dialogBottomSheetFragment();
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        // When the fragment is detached, no rationale is shown, and the request is neither
        // proceeded nor cancelled.
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_camera_rationale)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // proceed() asks the system for the permissions again.
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int button) {
                        // cancel() ends the request, and the dispatcher then calls
                        // showDeniedForCamera.
                        request.cancel();
                    }
                })
                .show();
    }
}
