/*
 * Lists a daycare's students so that one can be picked for a billing action, with a bottom-sheet
 * filter by student status and, for admin roles, by room. The view setup runs a Firestore student
 * query, sorts the results by decrypted first name and shows them through a searchable adapter.
 * Tapping a student hands a bundle to the host activity, whose target screen depends on the "Type"
 * argument. The filter sheet writes the chosen status and room into shared fields, and its submit
 * button runs the query and adapter setup again with those values.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.AuthToken;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.IterableList;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.MealAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomRooms;
import com.evvotec.childjournal.controllers.home.adapters.StudentsListingMangeSchoolAdapter;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Fragment whose host activity must implement OnFragmentInteraction, because student taps are
 * forwarded there to open the next billing screen.
 */
public class OfflinePaymentStudentsFragment extends Fragment {
    final public static String TAG = OfflinePaymentStudentsFragment.class.getSimpleName();
    private static final String HIDE = "hide";
    StudentsListingMangeSchoolAdapter classListAdapter;
    @BindView(R.id.img_no_data)
    ImageView imgNoData;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    private Bus mBus;
    private OnFragmentInteraction mOnFragmentInteraction;
    private ParentDashboardAdapter mParentDashboardAdapter;
    private UserSession mUserSession;
    private AesCbc mAesCbc;
    private AuthToken mAuthToken;
    private String mUserId;
    private ImageView mImgInternetConnection;
    private TextView tvBadge;
    private LoadingUtils mLoadingUtils;
    /**
     * Cleared by initRecyclerView before each reload.
     */
    List<Room> mRoomList = new ArrayList<>();
    /**
     * Holds the students currently bound to the list; the query callback clears and refills this
     * same instance, so the adapter built from it shows the new rows after notifyDataSetChanged.
     */
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    boolean mIsAnnouncement = false;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    private int unreadCount = 0;
    private ArrayList<Student> mTeachersList = new ArrayList<>();
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();


    IterableList<Object> iterableListStudents;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    HashMap<String, Boolean> mapRoomIds = new HashMap<>();
    /**
     * Set by getStudentsForAdmin for each query: false when neither status nor room is filtered,
     * true otherwise. Only when true does the empty state get the "No records found" text; the
     * unfiltered case keeps whatever text the layout already has.
     */
    boolean txtFlag = true;

    /**
     * Status chosen in the filter grid, or null for no status filter; it stays set between reloads
     * because nothing resets it.
     */
    String SelectedStatusType = null;
    Room selectedRoom = null;
    /**
     * Id of the room picked in the spinner; null (nothing picked) and "-1" (the "All Rooms" row)
     * both mean no room filter.
     */
    String selectedRoomID = null;

    /**
     * Backing list of the room spinner adapter; _getRooms refills it in place and then notifies
     * the adapter.
     */
    final ArrayList<Room> _mRoomsList = new ArrayList<>();
    HashMap<String, Boolean> allRoomsIdsHashMap = new HashMap<>();

    @BindView(R.id.edt_search_student)
    EditText edtSearch;

    @BindView(R.id.img_cross)
    ImageView imgCross;

    RecyclerView rvCategoryList;

    BottomSheetDialog dialog;

    Spinner selectRoom;

    LinearLayout ll__rooms_spinner;

    MealAdapter mealAdapter = null;

    /**
     * Index of the selected row in the status grid, or -1 when none is selected; used to clear the
     * previous selection when another row is tapped.
     */
    int mealposition = -1;

    int position;

    ArrayAdapter<String> dataAdapter;

    /**
     * Decides where a tapped student leads: "ViewInvoice" and "ViewRefund" open their own screens,
     * and any other value, including this default, opens the mark-paid screen.
     */
    String Type = "Payment";


    /**
     * Loads the daycare's rooms into the spinner list, with a synthetic "All Rooms" entry first so
     * that spinner position 0 means no room filter. The loading indicator is shown here and hidden
     * in both the completion and failure callbacks.
     */
    private void _getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance()
                .collection("room")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull final Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            // The list is cleared before the null-result check, so a null result
                            // leaves the spinner list empty without a notify.
                            _mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            // Sentinel row whose id "-1" is treated by getStudentsForAdmin the
                            // same as no room selection.
                            Room room = new Room();
                            room.setRoomId("-1");
                            room.setRoomName("All Rooms");
                            _mRoomsList.add(room);
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                Room room1 = new Room(snapshot.getData());
                                _mRoomsList.add(room1);
                                // Records every fetched room id; the sentinel is added before the
                                // loop, so it never gets a key here.
                                allRoomsIdsHashMap.put(room1.getRoomId(), true);
                            }
                            // The sentinel makes the list non-empty at this point, so the notify
                            // runs on every successful non-null result.
                            if (_mRoomsList.size() > 0) {
                                timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                            }
                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }


                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A Firestore error code value of 7 goes to the permission-denied dialog; any
                // other failure shows its message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Factory that attaches the given bundle as arguments; onViewCreated reads its "Type" key.
     */
    public static OfflinePaymentStudentsFragment newInstance(Bundle bundle) {
        OfflinePaymentStudentsFragment parentDashboardFragment = new OfflinePaymentStudentsFragment();
        parentDashboardFragment.setArguments(bundle);
        return parentDashboardFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity for the loading indicator, so attaching to a
        // non-Activity context would throw here.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Fails fast because the item click handler calls mOnFragmentInteraction without a
            // null check.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        // Registered here and unregistered in onDestroy, so the bus keeps a reference only for the
        // fragment's lifetime.
        mBus.register(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_offline_payment_students, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first: the search box, clear icon and empty-state views used below are
        // injected by this call.
        ButterKnife.bind(this, view);
        rvCategoryList = view.findViewById(R.id.rv_category_list);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Keeps the end-side drawer closed and unswipeable while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        if (mUserSession.getLoggedUserData() != null) {
            mUserId = mUserSession.getLoggedUserData().getUserId();
        }

        // A missing bundle or a missing "Type" key keeps the default "Payment" routing.
        Bundle mData = getArguments();
        if (mData != null) {
            if (mData.getString("Type") != null)
                Type = mData.getString("Type");
        }
        // Runs the student query and builds the adapter before the filter sheet exists. The
        // Firestore callback is delivered later on the main thread, so the adapter is in place by
        // the time results arrive.
        initRecyclerView();
        // The action bar's filter icon opens the dialog field, which showFilter assigns a few
        // lines below, before any tap can reach it.
        initActionBar();
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting empty text fires onTextChanged, which hides this icon and resets the
                // adapter filter with an empty string.
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                classListAdapter.notifyDataSetChanged();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (imgCross != null) {
                    if (charSequence.toString().isEmpty()) {
                        imgCross.setVisibility(View.GONE);
                    } else {
                        imgCross.setVisibility(View.VISIBLE);
                    }
                }
                // Every keystroke filters the adapter's rows by the current text; no new query is
                // made.
                classListAdapter.getFilter().filter(charSequence.toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });


        // Builds the filter sheet and starts the room load for admin roles. The spinner adapter is
        // created just after, before the room callback can run, so its notify reaches a set
        // adapter.
        showFilter();
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<>(getActivity(), _mRoomsList);
        selectRoom.setAdapter(timeZoneSpinArrayAdapterCustom);

        selectRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int mPosition, long id) {
                // Only records the choice; the student list is reloaded when the sheet's submit
                // button is pressed.
                selectedRoom = (Room) parent.getItemAtPosition(mPosition);
                selectedRoomID = selectedRoom.getRoomId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                AppLogger.Logger.error("onNothingSelected", ">>");

            }
        });


    }

    /**
     * Configures the shared action bar in one of two modes. With more than one back-stack entry it
     * shows "Students", a back icon that pops the stack, and a filter icon. Otherwise it shows
     * "Billing" with a drawer toggle and no right icon. In both modes the right area opens the
     * filter sheet.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Students", 0, "", R.drawable.back, "", R.drawable.filter_white_1);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    dialog.show();
                }
            });
        }
    }

    /**
     * Student first names are stored encrypted; this returns the AES-CBC decryption used as the
     * sort key.
     */
    private String getFirstNameDecrypt(String first_name) {

        return mAesCbc.decrypt(first_name);
    }

    /**
     * Queries the daycare's students using whichever of the status and room filters are set, then
     * fills the list and switches between the list and the empty state. Without logged-in user
     * data it alerts and returns before showing the loading indicator.
     */
    private void getStudentsForAdmin() {
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
            return;
        } else {
            Task<QuerySnapshot> debugTask = null;

            mLoadingUtils.show();
            // The query depends on which of the status and room filters are set
            if (SelectedStatusType == null && (selectedRoomID == null || selectedRoomID.equals("-1"))) {
                debugTask = FirebaseFirestore.getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .get();
                txtFlag = false;
            } else if (SelectedStatusType != null && selectedRoomID != null && !selectedRoomID.equals("-1")) {
                debugTask = FirebaseFirestore.getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("room_number." + selectedRoomID, true)
                        .whereEqualTo("student_status", SelectedStatusType)
                        .get();
                txtFlag = true;
            } else if (SelectedStatusType != null && (selectedRoomID == null || selectedRoomID.equals("-1"))) {
                debugTask = FirebaseFirestore.getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("student_status", SelectedStatusType)
                        .get();
                txtFlag = true;
            } else if (SelectedStatusType == null && selectedRoomID != null) {
                debugTask = FirebaseFirestore.getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("room_number." + selectedRoomID, true)
                        .get();
                txtFlag = true;

            }
            debugTask.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        if (task.getResult() != null) {
                            mTeachersList.clear();
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                Student student = new Student(snapshot.getData());
                                mTeachersList.add(student);
                            }
                            Log.e("Length", "" + mActiveTeachersList.size());

                            // Sorts A to Z by the decrypted first name after
                            // WordUtils.capitalizeFully, so "aNNa" and "Anna" both compare as
                            // "Anna". A comparison is case-sensitive only in what remains after
                            // that normalisation.
                            Collections.sort(mTeachersList, new Comparator<Student>() {
                                @Override
                                public int compare(Student obj1, Student obj2) {
                                    // Ascending order
                                    return WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));
                                }
                            });

                            // Shows the list when students came back; otherwise hides it and shows
                            // the empty-state view.
                            if (mTeachersList.size() > 0) {
                                if (rvCategoryList != null)
                                rvCategoryList.setVisibility(View.VISIBLE);
                                if (txtNoData != null)
                                    txtNoData.setVisibility(View.GONE);
                            } else {
                                if (rvCategoryList != null)
                                rvCategoryList.setVisibility(View.GONE);
                                if (txtNoData != null) {
                                    if (txtFlag)
                                        txtNoData.setText("No records found");
                                    txtNoData.setVisibility(View.VISIBLE);
                                }

                            }
                            // Refreshes the adapter built from mTeachersList, then hides the
                            // loading indicator; the null-result branch below shows an alert and
                            // leaves the indicator up.
                            classListAdapter.notifyDataSetChanged();
                            mLoadingUtils.hide();
                        } else {
                            Utils.showAlert(getActivity(), "No data found.");
                        }
                    } else {
                        // An unsuccessful task shows the empty state instead of an alert, logs the
                        // exception, and also reaches the failure listener below.
                        if (rvCategoryList != null)
                        rvCategoryList.setVisibility(View.GONE);
                        if (txtNoData != null) {
                            if (txtFlag)
                                txtNoData.setText("No records found");
                            txtNoData.setVisibility(View.VISIBLE);
                        }
                        mLoadingUtils.hide();
                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (rvCategoryList != null)
                    rvCategoryList.setVisibility(View.GONE);
                    if (txtNoData != null)
                        txtNoData.setVisibility(View.VISIBLE);
                    mLoadingUtils.hide();
                    // The same error-code routing as in _getRooms: value 7 shows the
                    // permission-denied dialog, anything else shows the message.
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
     * Builds a new adapter over mTeachersList and the empty-state text, so each reload replaces
     * the previous adapter and its click handler.
     */
    private void setAdapter() {
        classListAdapter = new StudentsListingMangeSchoolAdapter(mTeachersList, txtNoData);
        rvCategoryList.setAdapter(classListAdapter);
        classListAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student housePojo, int position) {
                // The clicked student is passed as the change payload before navigation.
                classListAdapter.notifyItemChanged(position, housePojo);
                // ViewInvoice sends the student id and the whole Student object; ViewRefund sends
                // only "student_id". The default sends "student_id" plus refund "false" to the
                // mark-paid screen.
                if (Type.equals("ViewInvoice")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_key_student_id", housePojo.getStudentId());
                    bundle.putSerializable("bundle_key_student", housePojo);
                    mOnFragmentInteraction.onFragment(bundle, ViewInvoicesFragment.TAG);
                } else if (Type.equals("ViewRefund")) {
                    Bundle bundle = new Bundle();
                    bundle.putString("student_id", housePojo.getStudentId());
                    mOnFragmentInteraction.onFragment(bundle, PaymentRefundFragment.TAG);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("student_id", housePojo.getStudentId());
                    bundle.putString("refund", "false");
                    mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                }
                // Clears the search so the full list shows on return; this also resets the adapter
                // filter through the text watcher.
                edtSearch.setText("");
            }
        });


    }


    /**
     * Sets up the layout manager and animator, then reloads. It starts the query before creating
     * the adapter, which relies on the query callback arriving asynchronously. It is called again
     * by the filter's submit button.
     */
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        mRoomList.clear();
        getStudentsForAdmin();
        setAdapter();
    }

    /**
     * Only "admin" and "subadmin" users, compared case-insensitively, get the room spinner. For
     * everyone else the container is hidden and selectedRoomID stays null, so student queries are
     * never filtered by room.
     */
    private void initRoomsSpinner() {
        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            _getRooms();
        } else {
            ll__rooms_spinner.setVisibility(View.GONE);

        }
    }

    /**
     * Builds the filter bottom sheet once per view. It wires up the room spinner container, the
     * status grid and the submit and close buttons, and assigns the shared dialog, selectRoom and
     * ll__rooms_spinner fields used elsewhere.
     */
    public void showFilter() {
        final View sheetView = getLayoutInflater().inflate(R.layout.student_filter_fragment, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(sheetView);
        // The sheet's parent is given a transparent background so the layout's own shape shows
        // through.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) sheetView.getParent()).getLayoutParams();
        layoutParams.getBehavior();
        ((View) sheetView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        final BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));
        // The peek height is set to the full screen height and the state to expanded, so the sheet
        // opens fully instead of half-collapsed.
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // Local close icon of the sheet; it shadows the bound search-clear icon field of the same
        // name.
        ImageView imgCross = sheetView.findViewById(R.id.img_cross);
        ll__rooms_spinner = sheetView.findViewById(R.id.ll__rooms_spinner);
        GridView status = sheetView.findViewById(R.id.status_type);
        selectRoom = sheetView.findViewById(R.id.select_room);
        Button btnSubmit = sheetView.findViewById(R.id.btn_submit);
        // Must run after ll__rooms_spinner is found above, because non-admin roles hide that view
        // here.
        initRoomsSpinner();
        ArrayList list = new ArrayList();

        // Fixed status values; the chosen string is compared directly with the "student_status"
        // field in the query.
        list.add("Active");
        list.add("Pending");
        list.add("Graduated");
        list.add("Removed");
        list.add("Terminated");

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        // Applying the filter closes the sheet and clears the search, then reruns initRecyclerView
        // with the current status and room.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edtSearch.setText("");
                initRecyclerView();
            }
        });

        ArrayList meal = new ArrayList();

        MealModel items;
        // Pre-marks the row whose label equals the status already chosen and records its index, so
        // reopening the view keeps the previous selection highlighted.
        for (int a = 0; a < list.size(); a++) {
            if (SelectedStatusType != null && SelectedStatusType.equals(list.get(a))) {
                items = new MealModel(list.get(a).toString(), true);
                mealposition = a;
            } else {
                items = new MealModel(list.get(a).toString(), false);
            }
            meal.add(items);
        }

        mealAdapter = new MealAdapter(getActivity(), R.layout.selection_view, meal);

        status.setAdapter(mealAdapter);
        status.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

                // Tapping a different row selects it, stores its label as the status filter,
                // unselects the old row if there was one, and refreshes the grid. With
                // mealposition 2 ("Graduated") and a tap on 0, "Active" becomes selected, row 2 is
                // cleared and mealposition becomes 0. Tapping the selected row again does nothing,
                // so a status cannot be cleared from this grid.
                if (mealposition != i) {
                    MealModel mData = (MealModel) meal.get(i);
                    mData.setSelected(true);
                    meal.set(i, mData);
                    SelectedStatusType = mData.getItemName();
                    if (mealposition > -1) {
                        MealModel mData1 = (MealModel) meal.get(mealposition);
                        mData1.setSelected(false);
                        meal.set(mealposition, mData1);
                    }
                    mealposition = i;
                    mealAdapter.updateRecords(meal);
                }

            }
        });
    }

}
