/*
 * Shows and edits the logged-in user's daycare profile. When the view is created, it loads the
 * daycare document from Firestore by the session's daycare code, fetches a time zone list over
 * REST into a spinner, and fills the form. Pressing save checks connectivity and the mandatory
 * fields. If an image was picked, it is first uploaded to Firebase Storage and its download URL is
 * passed on; then the document is updated and reloaded. The dayCare field, the pending filePath
 * and the selected zone strings are shared state: the load, picker and spinner callbacks write
 * them and the save reads them.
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
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.OnProgressListener;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.StorageTask;
import com.google.firebase.storage.UploadTask;
import com.google.gson.Gson;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Picker;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogSeeImage;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomTimeZones;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.rest_models.TimeZone;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.UUID;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * This annotation makes PermissionsDispatcher generate
 * EditSchoolProfileFragmentPermissionsDispatcher, which routes camera and storage permission
 * checks to the annotated methods further down.
 */
@RuntimePermissions
public class EditSchoolProfileFragment extends Fragment {

    // this TAG is used for debugging and error logging
    public static final String TAG = EditSchoolProfileFragment.class.getSimpleName();

    /**
     * Marker put in signatureStatus when the loaded document has a signature_enable field;
     * showProfile sets the switch only when that status is non-empty.
     */
    static String SIGNATURE_EXSISTS = "SIGNATURE_EXSISTS";

    /**
     * Image address opened by the view-image dialog; it is set to the stored picture URL on load
     * and to the picked file's URI after a pick, and stays empty when there is no picture.
     */
    String seeImageDialogString = "";

    @BindView(R.id.btn_save_profile)
    Button btnSaveProfile;

    @BindView(R.id.lay_change_image)
    LinearLayout mChangeImageLayout;

    @BindView(R.id.lay_edit_image)
    LinearLayout mEditImageLayout;

    @BindView(R.id.ll_enable_disable_signature)
    LinearLayout llEnableDisableSignature;

    @BindView(R.id.ll_timeZones_spinner)
    LinearLayout llTimeZonesSpinner;

    @BindView(R.id.edt_code)
    CustomInputLayout mEdtCode;

    @BindView(R.id.edt_capacity)
    CustomInputLayout edtCapacity;

    @BindView(R.id.edt_location)
    CustomInputLayout edtLocation;

    @BindView(R.id.edt_name)
    CustomInputLayout edtName;

    @BindView(R.id.edt_contact_name)
    CustomInputLayout mEdtContactName;

    @BindView(R.id.edt_contact_number)
    EditText edtContactNumber;

    @BindView(R.id.spinner_time_zones)
    Spinner mSpinnerTimeZone;

    /**
     * The adapter wraps timeZoneArrayList itself, so getDataJson appends to that same list and
     * calls notifyDataSetChanged instead of building a new adapter.
     */
    private SpinArrayAdapterCustomTimeZones<TimeZone> timeZoneSpinArrayAdapterCustom;

    /**
     * Once loaded, position 0 holds the placeholder entry, and validations treats that position as
     * no selection.
     */
    private ArrayList<TimeZone> timeZoneArrayList = new ArrayList<TimeZone>();

    @BindView(R.id.switch_signature)
    Switch switchSignature;

    @BindView(R.id.img_edit_profile)
    ImageView mIvProfile;

    private String mUserType = "";

    private boolean mShowTeacherInfoToParent;
    private String mUserId;

    UserSession userSession;
    private LoadingUtils mLoadingUtils;
    private ImageLoader mImageLoader;
    private Picker mPicker;
    /**
     * Non-null means a picked image is waiting to be uploaded at the next save; it is cleared
     * after a successful save.
     */
    private Uri filePath;

    private Gson mGson;
    private RestServices mRestServices;

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    private String daycareCode = "";
    Unbinder unbinder;

    /**
     * Null until the Firestore query returns a matching document; saving does nothing while it is
     * null or has no id.
     */
    private DayCare dayCare = null;

    /**
     * Phone formatting state: how many characters sat after the cursor before an edit, whether
     * that edit removed text, and whether the next text change is the watcher's own setText.
     */
    private int cursorComplement;
    private boolean backspacingFlag = false;
    private boolean editedFlag = false;

    private int cursorComplement5;
    private boolean backspacingFlag5;
    private boolean editedFlag5;

    /**
     * Zone difference and zone name of the spinner selection, written to time_diff_from_UTC and
     * timezone on save; both stay empty until a selection or preselection happens.
     */
    private String mSelectedDifferenceUTC = "";
    private String mSelectedZoneC = "";

    private ImageView mImgInternetConnection;

    public static EditSchoolProfileFragment newInstance(Bundle bundle) {
        EditSchoolProfileFragment fragment = new EditSchoolProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public EditSchoolProfileFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_school_profile, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife bindings when the view goes away; the Firestore callback checks
        // getView for the same reason before touching bound views.
        unbinder.unbind();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so the host must be one; the loader exists before
        // onViewCreated starts the first query.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The result goes to the generated dispatcher, which then runs showPickerDialog or a
        // denial handler, and also to the picker, so both can react to the grant.
        EditSchoolProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode,
                grantResults);

        mPicker.onPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Session values are read first because the daycare query and every later save key off
        // daycareCode.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = userSession.getLoggedUserData().getUserId();
        daycareCode = userSession.getLoggedUserData().getDaycareCode();

        // The code field is shown but read-only, and updateSchoolProfileNew never writes it.
        mEdtCode.setInputEnable(false);

        //get imageloader from app class
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

        mUserType = userSession.getLoggedUserData().getUserType();

        // This Firestore query and the time zone request started below run concurrently; the order
        // in which they finish decides whether the spinner gets preselected (see getDataJson).
        getDayCareInfo(daycareCode);

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mRestServices = new RestServices();

        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();

        // Order matters: initCountrySpinner uses the RestServices created just above, and
        // prepareMediaPicker must run before the change-image button can open mPicker.
        initCountrySpinner();
        initCustomView();
        initActionBar();
        prepareMediaPicker();
        setPhoneNumberFormate();

        // The signature row stays hidden, yet the switch's checked state is still loaded and
        // written on every save.
        llEnableDisableSignature.setVisibility(View.GONE);

        mEditImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows whatever seeImageDialogString holds at click time, which is either the
                // stored picture or the newly picked one.
                DialogSeeImage dialog = new DialogSeeImage(getActivity(), seeImageDialogString);
                dialog.show();
            }
        });

        mChangeImageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the generated permission check, so showPickerDialog runs only once
                // camera and storage permissions are granted.
                EditSchoolProfileFragmentPermissionsDispatcher.showPickerDialogWithPermissionCheck(EditSchoolProfileFragment.this);
            }
        });

        // Toggling has no immediate effect; the switch state is read only when the profile is
        // saved.
        switchSignature.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });

    }

    private void initCountrySpinner() {
        // Starts the asynchronous time zone request before the adapter exists; the list it fills
        // is the same instance handed to the adapter below.
        gettimeZonesListApi();
       if(getActivity() == null){
            return;
        }
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomTimeZones<TimeZone>(getActivity(), timeZoneArrayList);
        mSpinnerTimeZone.setAdapter(timeZoneSpinArrayAdapterCustom);

        mSpinnerTimeZone.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapter, View view, int
                    position, long id) {
                // Stores the zone strings of the chosen row; choosing the placeholder at position
                // 0 stores its "-1" difference, and validations then blocks the save.
                TimeZone objCountry = (TimeZone) adapter.getItemAtPosition(position);

                mSelectedDifferenceUTC = objCountry.getDiffFromUTC();
                mSelectedZoneC = objCountry.getZone();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    private void initCustomView() {
        // The fields given star labels here (name, location, capacity, contact name) are the ones
        // validations requires; the code field gets none because it cannot be edited.
        edtName.setLable(getString(R.string.name_new_star));
        edtName.setInputHint(getString(R.string.enter_school_name));

        edtLocation.setLable(getString(R.string.location_star));
        edtLocation.setInputHint(getString(R.string.enter_school_location));

        edtCapacity.setLable(getString(R.string.capacity_star));
        edtCapacity.setInputHint(getString(R.string.enter_school_capacity));
        // Capacity accepts numeric input and is saved as the text entered.
        edtCapacity.setInputTypeNumberForInputField();

        mEdtCode.setLable(getString(R.string.code));
        mEdtCode.setInputHint(getString(R.string.code));

        mEdtContactName.setLable(getString(R.string.contact_name_star));
        mEdtContactName.setInputHint(getString(R.string.enter_school_contact_name));
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // A back stack deeper than one means this screen was pushed over another, so the left
            // button pops back; otherwise it opens the navigation drawer.
            int backStackCount = getActivity().getSupportFragmentManager()
                    .getBackStackEntryCount();

            if (backStackCount > 1) {
                Utils.actionbarImplement(getActivity(),
                        "School Profile",
                        0,
                        "",
                        R.drawable.back,
                        "",
                        0);

                // The right action slot is disabled and its listener does nothing, in both
                // branches.
                Utils.relRight.setEnabled(false);

                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                });

            } else {
                Utils.actionbarImplement(getActivity(),
                        "School Profile",
                        0,
                        "",
                        R.drawable.toggle,
                        "",
                        0);

                Utils.relRight.setEnabled(false);

                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });

                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //do nothing
                    }
                });
            }
        }
    }

    private void setPhoneNumberFormate() {
        try {
            // The overridden methods do not call super, so the formatting applied is this class's
            // own scheme and not the platform watcher's.
            edtContactNumber.addTextChangedListener(new PhoneNumberFormattingTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Works on digits only; for example, digits 1234567890 give one="123",
                    // two="456", three="7890" and the text "(123) 456-7890".
                    String phone = s.toString().replaceAll("[^\\d]", "");
                    // The setText below fires this method again; editedFlag makes that nested call
                    // skip formatting and reset the flag, so the text is not reformatted in a
                    // loop.
                    if (!editedFlag) {
                        String ans;
                        String one;
                        String two;

                        // Formatting runs only while typing, not deleting, so the user can
                        // backspace over brackets and dashes; six or more digits get the dash
                        // form.
                        if (phone.length() >= 6 && !backspacingFlag) {
                            editedFlag = true;
                            one = phone.substring(0, 3);
                            two = phone.substring(3, 6);
                            String three = phone.substring(6);
                            ans = "(" + one + ") " + two + "-" + three;
                            edtContactNumber.setText(ans);
                            try {
                                // Puts the cursor back at the same distance from the end as before
                                // the edit; an out-of-range position is ignored.
                                edtContactNumber.setSelection(edtContactNumber.getText().length() - cursorComplement);
                            } catch (Exception ignored) {
                            }
                        } else if (phone.length() >= 3 && !backspacingFlag) {
                            // Three to five digits get only the area bracket; for example, 12345
                            // becomes "(123) 45" and 123 becomes "(123) ". Fewer than three digits
                            // are left as typed.
                            editedFlag = true;
                            one = phone.substring(0, 3);
                            two = phone.substring(3);
                            ans = "(" + one + ") " + two;
                            edtContactNumber.setText(ans);
                            try {
                                edtContactNumber.setSelection(edtContactNumber.getText().length() - cursorComplement);
                            } catch (Exception ignored) {
                            }
                        }
                    } else {
                        editedFlag = false;
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Counting characters after the cursor stays valid even after formatting
                    // inserts characters before it.
                    cursorComplement = s.length() - edtContactNumber.getSelectionStart();

                    // An edit that removes more characters than it adds counts as backspacing.
                    backspacingFlag = count > after;
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });

        } catch (Exception e) {

        }
    }

    private void showProfile(DayCare dayCare, String signatureStatus) {
        teacherCheckCode = dayCare.getCode();
        // Name and location are shown with each word capitalized, so "little stars" becomes
        // "Little Stars", and that capitalized text is what a save writes back.
        edtName.setData(WordUtils.capitalizeFully(dayCare.getName()));
        edtLocation.setData(WordUtils.capitalizeFully(dayCare.getLocation()));
        edtCapacity.setData(dayCare.getCapacity());
        mEdtCode.setData(dayCare.getCode());

        // The stored number is digits only (see updateSchoolProfileNew); it is formatted for
        // display here, and this setText also passes through the phone watcher.
        edtContactNumber.setText(Utils.showNumberFormate(dayCare.getContactNumber()));

        mEdtContactName.setData(dayCare.getContactName());

        // A missing or empty picture leaves seeImageDialogString as it was and shows a gray
        // background instead.
        if (dayCare.getDaycarePic() != null && !dayCare.getDaycarePic().isEmpty()) {
            mImageLoader.displayImage(dayCare.getDaycarePic(), mIvProfile);
            seeImageDialogString = dayCare.getDaycarePic();
        } else {
            //if no image, set placeholder
            mIvProfile.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.dark_gray));
        }

        // The switch is set only when the document has a signature_enable field; otherwise it
        // keeps its current state.
        if (switchSignature != null && !signatureStatus.equalsIgnoreCase("")) {
            switchSignature.setChecked(dayCare.getSignatureEnable());
        }
    }

    private void getDayCareInfo(String daycareCode) {

        if (getActivity() == null) {
            return;
        }

        mLoadingUtils.show();
        // Looks up the daycare documents whose daycare_code equals the session's code.
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", daycareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();

                        // The view may already be destroyed when the query returns; its bound
                        // views would then be unusable, so the result is dropped.
                        if (getView() == null) {
                            return;
                        }

                        if (task.isSuccessful()) {
                            // Each matching document replaces dayCare and refills the form, so
                            // with several matches the last one wins; with none, dayCare keeps its
                            // previous value and the form is untouched.
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                String signatureStatus = "";
                                if (document.getData().get("signature_enable") != null) {
                                    signatureStatus = SIGNATURE_EXSISTS;
                                } else {
                                    signatureStatus = "";
                                }
                                // The DayCare is built from the raw field map, and its
                                // getDaycareId value names the document that later saves update.
                                dayCare = new DayCare(document.getData());
                                if (dayCare != null) {
                                    AppLogger.Logger.debug(EditSchoolProfileFragment.TAG, "dataSnapshot: " + task.toString());
                                    showProfile(dayCare, signatureStatus);
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Under the Tasks API, a failed query reaches both this listener and
                        // onComplete above.
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                });
    }

    @OnClick(R.id.btn_save_profile)
    void home() {
        // Saving needs the network for Firestore and Storage, so an offline tap shows an alert and
        // stops here.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        validations();
    }

    /**
     * Checks the mandatory fields, then uploads the picked image or saves the profile.
     */
    private void validations() {
        // Capacity counts only while it is visible; spinner position 0 is the placeholder, so a
        // time zone must be picked or preselected; the contact number is checked after trimming.
        if (edtName.getInputText().isEmpty()
                || edtLocation.getInputText().isEmpty()
                || ((edtCapacity.getVisibility() == View.VISIBLE) && (edtCapacity.getInputText().isEmpty()))
                || mSpinnerTimeZone.getSelectedItemPosition() == 0
                || mEdtContactName.getInputText().isEmpty()
                || edtContactNumber.getText().toString().trim().isEmpty()
        ) {
            String diffFromUTC = getActivity().getString(R.string.please_fill_all_the_mandatory_fields);
            Utils.showAlert(getActivity(), diffFromUTC);
        } else {
            // With a picked image, the upload runs first and then calls saveProfile with the
            // download URL; otherwise the profile is saved without a new picture.
            if (filePath != null) {
                upload();
            } else {
                saveProfile(null);
            }
        }
    }

    String teacherCheckCode = "";

    String parentCheckCode = "";

    /**
     * A null or empty URL means the stored picture is left as it is.
     */
    private void saveProfile(String profileImageUrl){
        updateSchoolProfileNew(profileImageUrl);

    }


    /**
     * Runs only after the Firestore update succeeds; the URL argument is not used here.
     */
    private void updateAfterTeacherSuccess(String profileImageUrl) {
        //update on database success
        mLoadingUtils.hide();
        // Clearing filePath means the next save will not upload the same image again.
        filePath = null;
        if (getActivity() != null)
            Utils.showAlert(getActivity(), getActivity().getString(R.string.profile_saved));
        // Reloads the document so the form shows what was stored, for example the number
        // reformatted from digits and the new picture URL.
        getDayCareInfo(daycareCode);
    }

    private void updateSchoolProfileNew(String profileImageUrl) {

        // Without the daycare or its document id there is nothing to update, so the save stops
        // quietly and no loader or alert is shown.
        if (dayCare == null || dayCare.getDaycareId() == null) {
            return;
        }

        // The loader is hidden again by updateAfterTeacherSuccess or by one of the failure
        // listeners below.
        mLoadingUtils.show();

        String contactNumber = edtContactNumber.getText().toString().trim();

        // Both updates write the same fields, and only this branch adds daycare_pic; a Firestore
        // update leaves unlisted fields as stored, so saving without a new image keeps the old
        // picture.
        if (profileImageUrl != null && !profileImageUrl.isEmpty()) {
            // The contact number is saved as digits only, so "(123) 456-7890" becomes
            // "1234567890"; the time zone fields come from the spinner selection.
            FirebaseFirestore.getInstance().collection("dayCare").document(dayCare.getDaycareId())
                    .update("daycare_name", edtName.getInputText(), "daycare_location", edtLocation.getInputText(),
                            "daycare_capacity", edtCapacity.getInputText(), "time_diff_from_UTC", mSelectedDifferenceUTC,
                            "timezone", mSelectedZoneC, "signature_enable", switchSignature.isChecked(),
                            "daycare_contact_name", mEdtContactName.getInputText(), "daycare_contact_number", contactNumber.replaceAll("[^0-9]", ""),
                            "daycare_pic", profileImageUrl)
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            updateAfterTeacherSuccess(profileImageUrl);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    });
        } else {
            // Same update as above, minus daycare_pic.
            FirebaseFirestore.getInstance().collection("dayCare").document(dayCare.getDaycareId())
                    .update("daycare_name", edtName.getInputText(), "daycare_location", edtLocation.getInputText(),
                            "daycare_capacity", edtCapacity.getInputText(), "time_diff_from_UTC", mSelectedDifferenceUTC,
                            "timezone", mSelectedZoneC, "signature_enable", switchSignature.isChecked(),
                            "daycare_contact_name", mEdtContactName.getInputText(), "daycare_contact_number", contactNumber.replaceAll("[^0-9]", "")
                    )
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            updateAfterTeacherSuccess(profileImageUrl);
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
    }

    /**
     * Reads the whole body as text into memory, adding a newline after each line, then parses it;
     * nothing is written to a file. Returns false if reading throws, and the finally block closes
     * the body in every case.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(body.byteStream()));
            String line;
            StringBuilder responseOutput = new StringBuilder();
            while ((line = in.readLine()) != null) {
                responseOutput.append(line);
                responseOutput.append("\n");
            }

            AppLogger.Logger.error(TAG, "line / " + responseOutput);

            getDataJson(responseOutput.toString());

            return true;
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            body.close();
        }
    }

    /**
     * Expects a JSON object whose "data" array holds objects with "zone" and "diff_from_UTC"; a
     * malformed body throws JSONException before addAll, which leaves the spinner list as it was.
     */
    private void getDataJson(String jsonString) {
        JSONArray countriesObj = null;
        ArrayList<TimeZone> timeZoneArrayListData = new ArrayList<TimeZone>();
        try {
            JSONObject obj = new JSONObject(jsonString);
            countriesObj = obj.getJSONArray("data");
            if (countriesObj != null) {
                // The placeholder sits at index 0, which validations treats as no selection.
                TimeZone timeZone = new TimeZone("Select school timezone", "-1");
                timeZoneArrayListData.add(0, timeZone);

                for (int i = 0; i < countriesObj.length(); i++) {
                    String zone = String.valueOf(countriesObj.getJSONObject(i).get("zone"));
                    String diffFromUTC = String.valueOf(countriesObj.getJSONObject(i).get("diff_from_UTC"));
                    timeZoneArrayListData.add(new TimeZone(zone, diffFromUTC));
                }

                // Appends to the list the adapter already holds instead of replacing it.
                timeZoneArrayList.addAll(timeZoneArrayListData);

                if (timeZoneArrayList.size() > 0) {
                    llTimeZonesSpinner.setVisibility(View.VISIBLE);
                    // Preselection needs the daycare to be loaded already, with both time zone
                    // fields set; if the Firestore query finishes after this response, the spinner
                    // stays on the placeholder until the user picks.
                    if (dayCare != null && dayCare.getTimezone() != null && !dayCare.getTimezone().equalsIgnoreCase("") && dayCare.getTimeDiffFromUTC() != null && !dayCare.getTimeDiffFromUTC().equalsIgnoreCase("")) {
                        for (int i = 0; i < timeZoneArrayListData.size(); i++) {
                            TimeZone item = timeZoneArrayListData.get(i);
                            // Matches by zone name, ignoring case; the index i counts positions in
                            // the new list, placeholder included.
                            if (item.getZone().equalsIgnoreCase(dayCare.getTimezone())) {
                                // The selection can also fire onItemSelected, which stores the
                                // same two strings.
                                mSpinnerTimeZone.setSelection(i);
                                mSelectedDifferenceUTC = item.getDiffFromUTC();
                                mSelectedZoneC = item.getZone();
                            }
                        }
                    }

                    // Tells the spinner that its backing list has grown.
                    timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void gettimeZonesListApi() {
         String URL = "https://login.kidlog.example/webservice/getTimezoneList";

        mLoadingUtils.show();

        mRestServices.getDataFromUrls(URL, new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> response) {
                final ResponseBody responseBodyValue = response.getValue();

                // A response without a body is ignored, and the spinner list keeps its current
                // contents.
                if (responseBodyValue != null) {
                    writeResponseBodyToDisk(responseBodyValue);
                }
            }
        });
    }

    /**
     * The generated dispatcher calls this when the user declines either permission; the picker
     * stays closed.
     */
    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showDeniedForCamera() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Called when a permission was denied with never-ask-again; only a toast is shown and the
     * picker stays closed.
     */
    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showNeverAskForCamera() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reached only through showPickerDialogWithPermissionCheck once both permissions are granted.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    protected void showPickerDialog() {
        mPicker.show();
    }

    /**
     * Explains the request before asking again: Allow continues the system prompt via
     * request.proceed, and Deny cancels it, which leads to the denied handler.
     */
    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void showRationaleForCamera(final PermissionRequest request) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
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

    /**
     * The picker's result only previews the image; the upload waits for the save button.
     */
    private void prepareMediaPicker() {
        // Initialize media picker
        mPicker = new Picker(getActivity());

        // picker ids 1001 and 1002 are the two image sources offered
        ArrayList<Integer> pickerIds = new ArrayList<>();
        pickerIds.add(Picker.ITEM_CAMERA);
        pickerIds.add(Picker.ITEM_GALLERY);

        mPicker.preparePicker(pickerIds, new Picker.OnItemPicked() {
            @Override
            public void onPick(int id, Uri uri) {


                // Offline picks are dropped before filePath is set, so they never become a pending
                // upload.
                if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
                    return;
                }

                // Any pick replaces the pending file, but the preview and dialog string change
                // only for the two listed sources.
                filePath = uri;
                AppLogger.Logger.debug(TAG, "picker file path: " +
                        filePath.toString());

                if (id == Picker.ITEM_CAMERA || id == Picker.ITEM_GALLERY) {
                    mImageLoader.displayImage(
                            filePath.toString(),
                            mIvProfile
                    );
                    seeImageDialogString = filePath.toString();
                }
            }
        });
    }

    private void upload() {

        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        // A non-cancelable dialog covers the screen during the upload; the chain below dismisses
        // it on failure and on completion.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setTitle(getString(R.string.uploading_txt));
        progressDialog.setCancelable(false);
        progressDialog.show();

        String photoPath = "";
        // A random UUID gives each upload a new object under profile_pic/school, so earlier
        // pictures are not overwritten.
        photoPath = "profile_pic/school/" + UUID.randomUUID().toString();
        if (photoPath.isEmpty()) {
            AppLogger.Logger.error(
                    TAG,
                    "photoPath is EMPTY because of unknown user type."
            );

            if (getActivity() != null) {
                new Alert(getActivity(), "Something went wrong. User type is undefined. Can not upload image.");
                return;
            }
        }

        final StorageReference ref = FirebaseStorage.getInstance().getReference().child(photoPath);
        // Uploads the content of the picked URI; validations called upload only because filePath
        // was non-null.
        final StorageTask uploadTask = ref.putFile(filePath);

        uploadTask
                .addOnProgressListener(new OnProgressListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onProgress(UploadTask.TaskSnapshot taskSnapshot) {
                        // Percentage of bytes sent, for example 512,000 of 2,048,000 bytes gives
                        // 25.0, shown as 25 after the int cast.
                        double progress = (100.0 * taskSnapshot.getBytesTransferred()) / taskSnapshot.getTotalByteCount();

                        progressDialog.setMessage(getString(
                                R.string.uploaded_percentage_txt,
                                (int) progress
                        ));
                    }
                }).continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                // A failed upload dismisses the dialog and logs, but the chain still asks for the
                // download URL, and that request's result decides the outcome below.
                if (!task.isSuccessful()) {
                    progressDialog.dismiss();
                    if (task.getException() != null) {
                        AppLogger.Logger.error(
                                TAG,
                                "continueWithTask, then:Error - " + task.getException().getMessage()
                        );
                    }
                }

                // Continue with the task to get the download URL
                return ref.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                progressDialog.dismiss();
                // Only a successful URL task leads to saving; a failed one is logged here and also
                // reaches the failure listener.
                if (task.isSuccessful()) {
                    Uri downloadLink = task.getResult();
                    //save this link as the school picture
                    saveProfile(downloadLink.toString());
                } else {
                    AppLogger.Logger.error(TAG, "addOnCompleteListener: Task failed.");
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed URL task, including one that follows a failed upload, ends here with
                // the loader hidden and the exception message shown as an alert.
                mLoadingUtils.hide();

                if (e instanceof FirebaseFirestoreException) {
                    FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;

                    FirebaseFirestoreException.Code code = firebaseFirestoreException.getCode();

                    int codeVal = code.value();
                }

                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

}
