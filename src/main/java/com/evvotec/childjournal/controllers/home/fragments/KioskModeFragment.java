/*
 * Shows a kiosk screen where parents begin a check-in or check-out, either through two buttons
 * that open the host activity's parent-code dialog or through a daycare QR image. Once the view
 * exists, it reads the logged-in user from the application session and runs two Firestore queries
 * on the "dayCare" collection by that user's daycare code. One query fills the daycare name label.
 * The other stores the matching DayCare, builds the action bar and chooses which controls to show
 * from the kiosk and QR flags. After that, a segmented button switches between the two layouts.
 * getTeacherData loads a teacher document and asks HomeActivity to open the child-selection
 * fragment for a room built from the session's room map.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

import java.util.Calendar;
import java.util.Map;

/**
 * Fields marked with BindView are filled by ButterKnife in onCreateView and cleared in
 * onDestroyView, so they are usable only while the view exists. Every click handler casts the host
 * to HomeActivity, so the fragment must be hosted by that activity.
 */
public class KioskModeFragment extends Fragment {
    public static final String TAG = KioskModeFragment.class.getSimpleName();
    public String codeType = "";
    DatabaseReference mStudActivityRef;
    DatabaseReference mStudTeachRef;
    /**
     * Built in onCreateView. Every Firestore failure listener in this class shows it when the
     * error code has value 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.btn_check_in)
    Button btnCheckIn;
    @BindView(R.id.btn_check_out)
    Button btnCheckOut;
    @BindView(R.id.kioskModeLayout)
    LinearLayout kioskModeLayout;
    @BindView(R.id.kioskModeLayout2)
    LinearLayout kioskModeLayout2;
    @BindView(R.id.kioskModeLayout3)
    LinearLayout kioskModeLayout3;
    @BindView(R.id.kioskModeNumber1)
    ImageView kioskModeNumber1;
    @BindView(R.id.kioskModeTextView)
    TextView kioskModeTextView;
    @BindView(R.id.ll_buttons_check_in)
    LinearLayout llButtonsCheckIn;
    @BindView(R.id.qr_code_img)
    ImageView qr_code_img;

    private OnFragmentInteraction mOnFragmentInteraction;
    private ToggleButton mToggleButton;
    /**
     * Looked up with findViewById instead of ButterKnife. Its listener switches between the button
     * layout (position 0) and the QR layout (position 1).
     */
    SegmentedButtonGroup checkSegmentedButtonGroup;
    private UserSession mUserSession;
    private AlertDialogHandler mAlertDialogHandler;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private LoadingUtils mLoadingUtils;
    private UserServices mUserServices;
    private AesCbc mAesCbc;
    private Bus mBus;
    private String message = "";
    private String mTeacherId = "";
    private ImageLoader mImageLoader;
    /**
     * Null until getDayCareInfoShowSignaturePad gets a result, so the segmented listener checks it
     * before loading the QR URL. initActionBar is called only after this field has been assigned,
     * so its click handlers read it directly.
     */
    private DayCare dayCare;
    private String mSelectedItemPeePotty = "";
    Calendar calendar = Calendar.getInstance();
    @BindView(R.id.txt_daycare_name)
    TextView txtDaycareName;
    /**
     * Returned by ButterKnife.bind and released in onDestroyView so the bound views are not held
     * after the view is destroyed.
     */
    Unbinder unbinder;

    /**
     * Shows the loader, looks up daycare documents whose daycare_code equals the given code, and
     * writes the name into the label. The method does nothing if the fragment is detached, because
     * the loader and later alerts need an activity.
     */
    private void getDayCareInfo(final String daycareCode) {
        if (getActivity() == null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Both listeners are registered on the same task, so a failed query runs the complete
        // handler first and then the failure handler. The comment in the else branch below covers
        // the split between them.
        db.collection("dayCare").whereEqualTo("daycare_code", daycareCode).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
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
                            // Each matching document overwrites the label, so with several matches
                            // the last document's name stays. With no matches the label keeps
                            // whatever text it already had.
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(documentSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                // The label is null once onDestroyView has unbound the views, so a
                                // result that arrives after the view is gone leaves the UI alone.
                                if (txtDaycareName != null) {
                                    // A daycare without a name clears the label instead of passing
                                    // null to setText.
                                    if (dayCare.getName() != null) {
                                        txtDaycareName.setText(dayCare.getName());
                                    } else {
                                        txtDaycareName.setText("");
                                    }
                                }
                            }

                        } else {
                            mLoadingUtils.hide();
                            if (txtDaycareName != null) {
                                txtDaycareName.setText("");
                            }
                            // Failures are reported by the failure listener; only a cancelled task
                            // is reported here.
                            if (getActivity() != null && task.getException() == null) {
                                Utils.showAlert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (txtDaycareName != null) {
                    txtDaycareName.setText("");
                }
                // Firestore error codes are compared by their numeric value. Value 7 opens the
                // permission-denied dialog and any other failure shows its message. The
                // empty-string prefix turns a null message into the text "null" instead of passing
                // null.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });


    }

    /**
     * Loads the same daycare record as getDayCareInfo but keeps it in the dayCare field and
     * arranges the kiosk controls from it. It returns silently when there is no logged-in user or
     * no daycare code. It does not show the loader itself; it hides the one shown by
     * getDayCareInfo, since onViewCreated starts both queries.
     */
    private void getDayCareInfoShowSignaturePad() {
        if (mUserSession.getLoggedUserData() == null) {
            return;
        }
        if (mUserSession.getLoggedUserData().getDaycareCode() == null) {
            return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("dayCare").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Once the view is destroyed, the bound views are unusable, so a late
                        // result is dropped.
                        if (getView() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // Each document replaces dayCare and repeats the action-bar setup and
                            // layout choice, so the last matching document decides the final
                            // screen.
                            for (DocumentSnapshot document : task.getResult()) {
                                dayCare = new DayCare(document.getData());
                                if (dayCare != null) {
                                    initActionBar();
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                    // The four flag combinations are mutually exclusive, so
                                    // exactly one block below runs. Kiosk and QR both on, or both
                                    // off, shows the segmented control plus the buttons. Kiosk
                                    // only hides the segmented control but keeps the buttons. QR
                                    // only hides the segmented control and the steps and shows the
                                    // QR image.
                                    if (dayCare.getKioskEnable() && dayCare.getQrcodeEnable()) {
                                        checkSegmentedButtonGroup.setVisibility(View.VISIBLE);
                                        qr_code_img.setVisibility(View.INVISIBLE);
                                        btnCheckIn.setVisibility(View.VISIBLE);
                                        btnCheckOut.setVisibility(View.VISIBLE);
                                        kioskModeTextView.setText("Select your option below");
                                        kioskModeLayout.setVisibility(View.VISIBLE);
                                        kioskModeLayout2.setVisibility(View.VISIBLE);
                                        kioskModeLayout3.setVisibility(View.VISIBLE);
                                        kioskModeNumber1.setVisibility(View.VISIBLE);
                                    }
                                    if (!dayCare.getKioskEnable() && !dayCare.getQrcodeEnable()) {
                                        checkSegmentedButtonGroup.setVisibility(View.VISIBLE);
                                        qr_code_img.setVisibility(View.INVISIBLE);
                                        btnCheckIn.setVisibility(View.VISIBLE);
                                        btnCheckOut.setVisibility(View.VISIBLE);
                                        kioskModeTextView.setText("Select your option below");
                                        kioskModeLayout.setVisibility(View.VISIBLE);
                                        kioskModeLayout2.setVisibility(View.VISIBLE);
                                        kioskModeLayout3.setVisibility(View.VISIBLE);
                                        kioskModeNumber1.setVisibility(View.VISIBLE);
                                    }
                                    if (dayCare.getKioskEnable() && !dayCare.getQrcodeEnable()) {
                                        checkSegmentedButtonGroup.setVisibility(View.GONE);
                                        qr_code_img.setVisibility(View.INVISIBLE);
                                        btnCheckIn.setVisibility(View.VISIBLE);
                                        btnCheckOut.setVisibility(View.VISIBLE);
                                        kioskModeTextView.setText("Select your option below");
                                        kioskModeLayout.setVisibility(View.VISIBLE);
                                        kioskModeLayout2.setVisibility(View.VISIBLE);
                                        kioskModeLayout3.setVisibility(View.VISIBLE);
                                        kioskModeNumber1.setVisibility(View.VISIBLE);
                                    }
                                    // In the QR-only case the buttons become INVISIBLE rather than
                                    // GONE, so they keep their space and the layout does not
                                    // shift. The image is loaded from the daycare's QR URL before
                                    // it is made visible.
                                    if (!dayCare.getKioskEnable() && dayCare.getQrcodeEnable()) {
                                        checkSegmentedButtonGroup.setVisibility(View.GONE);
                                        kioskModeTextView.setText("Scan the QR code to get started");
                                        kioskModeLayout.setVisibility(View.VISIBLE);
                                        kioskModeLayout2.setVisibility(View.GONE);
                                        kioskModeLayout3.setVisibility(View.GONE);
                                        kioskModeNumber1.setVisibility(View.GONE);
                                        btnCheckIn.setVisibility(View.INVISIBLE);
                                        btnCheckOut.setVisibility(View.INVISIBLE);
                                        mImageLoader.displayImage(dayCare.getQr_url(), qr_code_img);
                                        qr_code_img.setVisibility(View.VISIBLE);
                                    }
                                    dayCare.getQrcodeEnable();
                                    dayCare.getKioskEnable();
                                    mLoadingUtils.hide();
                                } else {
                                    mLoadingUtils.hide();
                                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                                }
                            }

                        } else {
                            // An unsuccessful task also reaches the failure listener, which hides
                            // the loader again and shows its own alert. A failed query can
                            // therefore produce two alerts.
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getActivity().getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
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
     * Sets up the shared action bar through the static views in Utils, based on how deep the back
     * stack is. With more than one entry, the right control pops this fragment and the left
     * control leaves kiosk mode according to the daycare's lock flag. With one entry or fewer, the
     * left control opens the navigation drawer. Nothing happens when detached.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "KIOSK Mode", 0, "Exit", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The two checks are opposites, so exactly one branch runs. With the lock
                        // on, this entry is popped and HomeActivity.newKoskFlow is called with an
                        // empty string. With the lock off, the teacher-PIN flag is cleared and the
                        // stack is popped back to the entry whose commit id is 1. Flags 0 keeps
                        // that entry rather than removing it.
                        if (dayCare.getLockEnable()) {
                            getActivity().getSupportFragmentManager().popBackStack();
                            ((HomeActivity) getActivity()).newKoskFlow("");
                        }
                        if (!dayCare.getLockEnable()) {
                            mUserSession.setTeacherPinCheck(false);
                            getActivity().getSupportFragmentManager().popBackStack(1, 0);
                        }

                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "KIOSK Mode", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The drawer and its content view are static fields on HomeActivity, so
                        // this works only after that activity has set them.
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    /**
     * Arguments passed to setArguments are kept by the fragment framework and survive the fragment
     * being recreated.
     */
    public static KioskModeFragment newInstance(Bundle args) {
        KioskModeFragment fragment = new KioskModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public String getCodeType() {
        return codeType;
    }

    public void setCodeType(String codeType) {
        this.codeType = codeType;
    }

    /**
     * The loader and dialog handlers are built from the host before the interface check. A host
     * that does not implement OnFragmentInteraction therefore fails here with a RuntimeException,
     * after those objects have already been created.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());

        if (!(context instanceof OnFragmentInteraction)) {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
        mOnFragmentInteraction = (OnFragmentInteraction) context;

    }


    /**
     * Registers with the application's Otto bus once per fragment instance. onDestroy unregisters
     * it, so the bus stops referring to the fragment after destruction.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        mBus.register(this);

    }

    /**
     * Inflates the layout, binds the views, and hides the buttons, QR image and step layouts.
     * Nothing shows until a daycare query result or a segment click chooses a layout.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_kiosk_mode, container, false);
        unbinder = ButterKnife.bind(this, view);
        qr_code_img.setVisibility(View.INVISIBLE);
        btnCheckIn.setVisibility(View.INVISIBLE);
        btnCheckOut.setVisibility(View.INVISIBLE);
        kioskModeLayout.setVisibility(View.GONE);
        kioskModeLayout2.setVisibility(View.GONE);
        kioskModeLayout3.setVisibility(View.GONE);
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

        // The host's fromButton is set to "checkIn" before the parent-code dialog opens, so the
        // field already holds this choice when showDialogEnterParentCode runs. The check-out
        // handler below does the same with "checkOut".
        btnCheckIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).fromButton = "checkIn";
                ((HomeActivity) getActivity()).showDialogEnterParentCode(null);
            }
        });

        btnCheckOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeActivity) getActivity()).fromButton = "checkOut";

                ((HomeActivity) getActivity()).showDialogEnterParentCode(null);
            }
        });

        checkSegmentedButtonGroup = (SegmentedButtonGroup) view.findViewById(R.id.checkSegmentedButtonGroup);
        checkSegmentedButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            public void onClickedButton(int position) {

                // Position 0 restores the button layout with all three step rows and the number
                // image. Position 1 shows only the first row and the QR image. Each branch sets
                // every control it touches, so switching back and forth always gives a consistent
                // screen.
                if (position == 0) {
                    qr_code_img.setVisibility(View.INVISIBLE);
                    btnCheckIn.setVisibility(View.VISIBLE);
                    btnCheckOut.setVisibility(View.VISIBLE);
                    kioskModeTextView.setText("Select your option below");
                    kioskModeLayout.setVisibility(View.VISIBLE);
                    kioskModeLayout2.setVisibility(View.VISIBLE);
                    kioskModeLayout3.setVisibility(View.VISIBLE);
                    kioskModeNumber1.setVisibility(View.VISIBLE);
                }
                if (position == 1) {
                    kioskModeTextView.setText("Scan the QR code to get started");
                    kioskModeLayout.setVisibility(View.VISIBLE);
                    kioskModeLayout2.setVisibility(View.GONE);
                    kioskModeLayout3.setVisibility(View.GONE);
                    kioskModeNumber1.setVisibility(View.GONE);
                    btnCheckIn.setVisibility(View.INVISIBLE);
                    btnCheckOut.setVisibility(View.INVISIBLE);
                    // The QR URL comes from the daycare result, so before that result arrives the
                    // image becomes visible without a new image being loaded.
                    if (dayCare != null) {
                        mImageLoader.displayImage(dayCare.getQr_url(), qr_code_img);
                    }
                    qr_code_img.setVisibility(View.VISIBLE);
                }
            }
        });
        // Selects the first segment, the check-in and check-out buttons, when the view is built.
        checkSegmentedButtonGroup.setPosition(0, 0);


        return view;
    }


    /**
     * Unbinding sets the bound view fields to null. The null checks in the Firestore callbacks
     * rely on this to skip UI updates after the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Matches the register call in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();


    }


    /**
     * Sets up the services and session, then starts both daycare queries. mUserSession must be
     * assigned before getDayCareInfoShowSignaturePad runs, because that method reads it
     * immediately. The logged-in user is dereferenced directly here, so this fragment requires an
     * active session. The name lookup runs only for a non-empty code, while the layout lookup only
     * requires a non-null one.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();

        mStudActivityRef = FirebaseDatabase.getInstance().getReference("studActivityRef");
        mStudTeachRef = FirebaseDatabase.getInstance().getReference("studTeachActivityRef");
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mTeacherId = mUserSession.getLoggedUserData().getUserId();

        getDayCareInfoShowSignaturePad();
        getArguments();
        if (mUserSession.getLoggedUserData().getDaycareCode() != null && !mUserSession.getLoggedUserData().getDaycareCode().equals("")) {
            getDayCareInfo(mUserSession.getLoggedUserData().getDaycareCode());
        }
    }

    /**
     * Reads teacher/{id} from Firestore. When the document exists, it opens the child-selection
     * fragment in HomeActivity and flips three session flags. The method does nothing if the
     * fragment is not attached to a context, and it checks the context again in the callback
     * because the fragment may detach while the read is pending.
     */
    public void getTeacherData(String id) {
        if (getContext() == null) {
            return;
        }
        FirebaseFirestore.getInstance()
                .collection("teacher")
                .document(id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (getContext() == null) {
                            return;
                        }
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            if (documentSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.toString());
                                new User(documentSnapshot.getData());
                                Map map = mUserSession.getLoggedUserData().getRoomIdMap();
                                // With more than one room in the session's room map, the room id
                                // is "0". Otherwise it is the first key in the map; for a map
                                // holding only "r1", the id is "r1". Both cases use the name "All
                                // Rooms".
                                if (map.size() > 1) {
                                    Room kioskModeRoom = new Room();
                                    kioskModeRoom.setRoomId("0");
                                    kioskModeRoom.setRoomName("All Rooms");
                                    if (getContext() != null) {
                                        ((HomeActivity) getContext()).onFragment(kioskModeRoom, KioskSelectChildrenForActivityFragment.TAG);
                                    }

                                } else {
                                    Room kioskModeRoom = new Room();
                                    kioskModeRoom.setRoomId((String) ((Map.Entry) map.entrySet().iterator().next()).getKey());
                                    kioskModeRoom.setRoomName("All Rooms");
                                    if (getContext() != null) {
                                        ((HomeActivity) getContext()).onFragment(kioskModeRoom, KioskSelectChildrenForActivityFragment.TAG);
                                    }
                                }

                                // Each flag is inverted rather than set to a fixed value, so its
                                // result depends on its prior state. Two successful calls in a row
                                // restore all three flags to where they started.
                                mUserSession.setTeacherPinCheck(!mUserSession.isTeacherPinCheck());
                                mUserSession.setKioskModeCheck(!mUserSession.isKioskModeCheck());
                                mUserSession.setHomeKioskCheck(!mUserSession.isHomeKioskCheck());

                            }
                        } else {
                            // A failed read shows a generic alert. A read that succeeds but finds
                            // no document does nothing at all.
                            if (getContext() != null) {
                                new Alert(getContext(), getContext().getString(R.string.something_went_wrong));

                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Hides the loader even though this method never shows it. Any loader
                        // already on screen is dismissed whenever this read fails.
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
