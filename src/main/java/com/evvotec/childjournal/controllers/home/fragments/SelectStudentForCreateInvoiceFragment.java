/*
 * Shows a list of active students loaded from Firestore so the user can pick students for an
 * invoice, either one at a time when SelectionFlag is "single" or several otherwise. The picks
 * live in static collections on CreateInvoiceFragment (mSelectedStudentsMap, students,
 * studentsPos, mSelectedSiblingStudentsMap), so they outlive this fragment and are read after it
 * is popped. onAttach sets up the loader and host callback, then onViewCreated binds views, starts
 * the room query, reads the arguments, builds the adapter and action bar, and finally queries
 * students. The adapter must exist before getStudents completes or setStudents runs, and mAesCbc
 * must exist before any name is decrypted for sorting or clicks.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForInvoiceAdapter;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectStudentForCreateInvoiceFragment extends Fragment {
    public static final String TAG = SelectStudentForCreateInvoiceFragment.class.getSimpleName();
    /**
     * Backing list handed to the adapter by reference in setAdapter; every method changes it in
     * place and then notifies the adapter, so replacing the list object would detach it from what
     * is shown.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();
    private OnFragmentInteraction mOnFragmentInteraction;
    private RecyclerView rvCategoryList;
    private SelectedChildrenForInvoiceAdapter mStudentsListAdapter;
    /**
     * "0" or "" makes getStudents filter by daycare code instead of by room; onViewCreated
     * overwrites it with the bundle_key_room_id argument.
     */
    private String mRoomId = "0"; // 0 means all the students
    private RelativeLayout relLeft, relRight;
    private ImageView imgCentre;
    private TextView txtTitle;
    private ImageView imgArrow;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;

    private AesCbc mAesCbc;
    /**
     * Only the exact value "single" turns on single-pick mode; the default empty string and any
     * other value mean multi-pick.
     */
    private String SelectionFlag = "";
    @BindView(R.id.selected_students)
    Button selected_students;
    @BindView(R.id.txt_no_data)
    TextView txt_no_data;
    /**
     * Read only for the action bar title; stays null when the arguments carry no bundle_key_room.
     */
    private Room mRoom = null;
    List<Room> mRoomList = new ArrayList<>();

    Bundle bundle;
    private LinearLayout mLlMiddle;
    private ImageView mImgInternetConnection;
    private ToggleButton toggleButton;

    /**
     * Maps a null encrypted name to "" so comparators and callers always get a String; non-null
     * values go through mAesCbc, which is only assigned in onViewCreated.
     */
    private String getFirstNameDecrypt(String encrypt) {
        if (encrypt == null) {
            return "";
        }
        return mAesCbc.decrypt(encrypt);
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them;
     * arguments travel through newInstance instead.
     */
    public SelectStudentForCreateInvoiceFragment() {

    }

    /**
     * Created in onViewCreated and shown by the failure listeners of both Firestore queries.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Loads rooms into mRoomList as Room objects holding the document id and room_name. Users
     * whose role is neither "admin" nor "subadmin" (case-insensitive) get rooms whose teacher map
     * has their user id set to true; the others get every room with their daycare code. The loader
     * is shown before the query and hidden in the success and failure listeners.
     */
    private void getRooms() {
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
            return;
        }
        mLoadingUtils.show();
        // Cleared before the async query so a repeated call does not append rooms twice.
        mRoomList.clear();

        Query query = FirebaseFirestore.getInstance().collection("room");

        Task<QuerySnapshot> querySnapshotTask = null;
        // The role check picks the query: teacher.<userId> == true here, daycare_code in the else
        // branch.
        if (!mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") && !mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            querySnapshotTask = query.whereEqualTo("teacher." + mUserSession.getLoggedUserData().getUserId(), true)
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            if (queryDocumentSnapshots == null) {
                                return;
                            }
                            // An empty result skips the loop and only hides the loader; the inner
                            // check alerts "No Data found." when the document list itself is null
                            // or empty.
                            if (!queryDocumentSnapshots.isEmpty()) {
                                if (queryDocumentSnapshots.getDocuments() == null || queryDocumentSnapshots.getDocuments().isEmpty()) {
                                    Utils.showAlert(getActivity(), "No Data found.");
                                    mLoadingUtils.hide();
                                    return;
                                }

                                for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                    AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                    // room_name is read with toString, so each room document is
                                    // expected to carry that field.
                                    String room_name = document.get("room_name").toString();
                                    Room room = new Room();
                                    room.setRoomId(document.getId());
                                    room.setRoomName(room_name);
                                    mRoomList.add(room);
                                }
                                // Sorting uses Room's own natural ordering via Collections.sort.
                                Collections.sort(mRoomList);
                            }
                            mLoadingUtils.hide();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            mLoadingUtils.hide();
                            // The cast expects a FirebaseFirestoreException; code value 7 shows
                            // the dedicated dialog and any other code shows the exception message.
                            FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                            if (firestoreException.getCode().value() == 7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            } else {
                                Utils.showAlert(getActivity(), "" + exception.getMessage());
                            }
                        }
                    });
        } else {
            // Admin and subadmin branch: same handling as above but matched on the daycare code.
            querySnapshotTask = query.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                    .get()
                    .addOnSuccessListener(new OnSuccessListener<QuerySnapshot>() {
                        @Override
                        public void onSuccess(QuerySnapshot queryDocumentSnapshots) {
                            if (queryDocumentSnapshots == null) {
                                return;
                            }
                            if (!queryDocumentSnapshots.isEmpty()) {
                                if (queryDocumentSnapshots.getDocuments() == null || queryDocumentSnapshots.getDocuments().isEmpty()) {
                                    Utils.showAlert(getActivity(), "No Data found.");
                                    mLoadingUtils.hide();
                                    return;
                                }

                                for (DocumentSnapshot document : queryDocumentSnapshots.getDocuments()) {
                                    AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                    String room_name = document.get("room_name").toString();
                                    Room room = new Room();
                                    room.setRoomId(document.getId());
                                    room.setRoomName(room_name);
                                    mRoomList.add(room);
                                }
                                Collections.sort(mRoomList);
                            }
                            mLoadingUtils.hide();
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception exception) {
                            mLoadingUtils.hide();
                            FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                            if (firestoreException.getCode().value() == 7) {
                                alertDialogPermissionDeniedFragment.showAlert();
                            } else {
                                Utils.showAlert(getActivity(), "" + exception.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Sets up the shared action bar; actionbarImplement must run first in each branch because it
     * assigns relLeft, relRight, txtTitle, imgArrow and mLlMiddle used below. With more than one
     * back stack entry the left button pops back; otherwise it opens HomeActivity's drawer.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", 0);
            // Re-enables the right area that actionbarImplement just disabled; its click listener
            // is empty.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });

            relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
            if (txtTitle != null) {
                // Shows the room passed in the arguments, or "Student List" when none was given.
                txtTitle.setText(mRoom != null ? mRoom.getRoomName() : "Student List");
                imgArrow.setVisibility(View.VISIBLE);
            }
        } else {
            actionbarImplement("", R.drawable.toggle, "", 0);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

        // Tapping the middle title area leaves this screen for AllRoomsInvoiceFragment. In single
        // mode it first empties the local list and the shared selection collections, so no single
        // pick survives. The host receives JSON such as
        // {"Flag":"Create","SelectionFlag":"single"}.
        mLlMiddle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (SelectionFlag.equals("single")) {
                    mStudentList.clear();
                    CreateInvoiceFragment.mSelectedStudentsMap.clear();
                    CreateInvoiceFragment.students.clear();
                    CreateInvoiceFragment.studentsPos.clear();
                }
                JSONObject object = new JSONObject();
                try {
                    object.put("Flag", "Create");
                    object.put("SelectionFlag", SelectionFlag);
                } catch (JSONException jEx) {
                    jEx.printStackTrace();
                }
                // This fragment is popped before the host is asked to show the room list.
                getActivity().getSupportFragmentManager().popBackStack();
                mOnFragmentInteraction.onFragment(object, AllRoomsInvoiceFragment.TAG);
            }
        });
    }


    /**
     * Vertical list with the default animator; rvCategoryList must already be found, and
     * setAdapter wires the click handling.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Arguments read in onViewCreated: bundle_key_room_id (String), SelectionFlag (String) and
     * bundle_key_room (serializable Room).
     */
    public static SelectStudentForCreateInvoiceFragment newInstance(Bundle bundle) {
        SelectStudentForCreateInvoiceFragment fragment = new SelectStudentForCreateInvoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binds selected_students and txt_no_data, which the no-argument branch and getStudents
        // use.
        ButterKnife.bind(this, view);

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Runs before the argument check, so rooms are queried even when the fragment has no
        // arguments.
        getRooms();
        // Decryption depends on this; the student query below completes asynchronously, so its
        // comparator runs after this assignment.
        mAesCbc = new AesCbc();

        bundle = this.getArguments();
        // Without arguments the screen shows the no-data text and returns before the list, action
        // bar and student query are set up.
        if (bundle == null) {
            txt_no_data.setVisibility(View.VISIBLE);
            selected_students.setVisibility(View.GONE);
            return;
        }

        mRoomId = bundle.getString("bundle_key_room_id");
        // SelectionFlag keeps its "" default unless the argument is present.
        if (bundle.getString("SelectionFlag") != null) {
            SelectionFlag = bundle.getString("SelectionFlag");
        }

        if ((Room) bundle.getSerializable("bundle_key_room") != null) {
            mRoom = (Room) bundle.getSerializable("bundle_key_room");
        }

        // Found by id rather than through ButterKnife, and must be set before initRecyclerView.
        rvCategoryList = view.findViewById(R.id.rv_students_list);

        // Order matters: the adapter must exist before the student callback calls
        // notifyDataSetChanged, and initActionBar needs mRoom read above for its title.
        initRecyclerView();
        initActionBar();

        getStudents(mRoomId);

        // Confirms the picks by popping back only when the shared map holds at least one student;
        // otherwise alerts "Select Students".
        selected_students.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (CreateInvoiceFragment.mSelectedStudentsMap.size() > 0) {
                    getActivity().getSupportFragmentManager().popBackStack();
                } else {
                    Utils.showAlert(getActivity(), "Select Students");
                }
            }
        });
    }

    /**
     * Inflated with attachToRoot false because the fragment manager adds the view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_student_for_create_invoice, container, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Casts the context to Activity for LoadingUtils, and requires the host to implement
     * OnFragmentInteraction, else throws a RuntimeException.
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

    /**
     * In single mode the shared selection map is cleared first so a pick from an earlier visit
     * does not carry over.
     */
    private void setAdapter() {
        if (SelectionFlag.equals("single")) {
            CreateInvoiceFragment.mSelectedStudentsMap.clear();
        }
        mStudentsListAdapter = new SelectedChildrenForInvoiceAdapter(getActivity(), mStudentList);
        rvCategoryList.setAdapter(mStudentsListAdapter);
        // Handles a row tap by updating the row's selected flag, the shared selection collections,
        // and the row itself through notifyItemChanged with the student as payload.
        mStudentsListAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student data, int position) {
                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_student_id", data.getStudentId());
                bundle.putSerializable("bundle_key_student", data);
                // The decrypted name is added only when the encrypted first name is non-empty.
                if (data.getFirst_name() != null && !data.getFirst_name().equals("")) {
                    bundle.putString("bundle_key_student_name", getFirstNameDecrypt(data.getFirst_name()));
                }
                bundle.putString("bundle_key_room_id", mRoomId);

                // Single mode keeps students and studentsPos as parallel lists of the current pick
                // and its row. Example: with row 2 picked, tapping row 5 makes them [s2, s5] and
                // [2, 5]; at i=0 the ids differ, so s2 is unselected, row 2 refreshed, both lists
                // reset to [s5] and [5], and s5 toggled on; the lists now hold one entry, so the
                // loop ends.
                if (SelectionFlag.equals("single")) {
                    // contains relies on Student's equals for the duplicate check.
                    if (!CreateInvoiceFragment.students.contains(data)) {
                        CreateInvoiceFragment.students.add(data);
                    }
                    if (!CreateInvoiceFragment.studentsPos.contains(position)) {
                        CreateInvoiceFragment.studentsPos.add(position);
                    }
                    for (int i = 0; i < CreateInvoiceFragment.students.size(); i++) {
                        // Same student as the tap: flip its flag, store it in the selection map,
                        // and add it to the sibling map only if absent.
                        if (CreateInvoiceFragment.students.get(i).getStudentId().equalsIgnoreCase(data.getStudentId())) {
                            data.setSelected(!data.isSelected());
                            CreateInvoiceFragment.mSelectedStudentsMap.put(data.getStudentId(), data);
                            if (!CreateInvoiceFragment.mSelectedSiblingStudentsMap.containsKey(data.getStudentId())) {
                                CreateInvoiceFragment.mSelectedSiblingStudentsMap.put(data.getStudentId(), data);
                            }
                        } else {
                            // A different stored student is unselected, written back at its saved
                            // row, removed from the map and redrawn before the lists are reset to
                            // the tapped student.
                            CreateInvoiceFragment.students.get(i).setSelected(false);
                            mStudentList.set(CreateInvoiceFragment.studentsPos.get(i), CreateInvoiceFragment.students.get(i));
                            CreateInvoiceFragment.mSelectedStudentsMap.remove(CreateInvoiceFragment.students.get(i).getStudentId());
                            mStudentsListAdapter.notifyItemChanged(CreateInvoiceFragment.studentsPos.get(i), CreateInvoiceFragment.students.get(i));
                            CreateInvoiceFragment.students.clear();
                            CreateInvoiceFragment.studentsPos.clear();
                            CreateInvoiceFragment.students.add(data);
                            CreateInvoiceFragment.studentsPos.add(position);

                            data.setSelected(!data.isSelected());
                            CreateInvoiceFragment.mSelectedStudentsMap.put(data.getStudentId(), data);
                        }
                        // Writes the tapped student back at its row and redraws it for either
                        // branch.
                        mStudentList.set(position, data);
                        mStudentsListAdapter.notifyItemChanged(position, data);
                    }
                } else {
                    // Multi mode toggles by map membership keyed on student id: present means
                    // remove and clear the flag, absent means flip the flag and add.
                    if (CreateInvoiceFragment.mSelectedStudentsMap.containsKey(data.getStudentId())) {
                        CreateInvoiceFragment.mSelectedStudentsMap.remove(data.getStudentId());
                        data.setSelected(false);
                    } else {
                        data.setSelected(!data.isSelected());
                        CreateInvoiceFragment.mSelectedStudentsMap.put(data.getStudentId(), data);
                    }
                    mStudentList.set(position, data);
                    mStudentsListAdapter.notifyItemChanged(position, data);
                }
            }
        });
    }

    /**
     * Styles the select-all toggle, a filled look with white text when checked and a white look
     * with black text otherwise; toggleButton is assigned in actionbarImplement, which must run
     * first.
     */
    private void setSelectAllLook() {
        if (toggleButton.isChecked()) {
            toggleButton.setBackgroundResource(R.drawable.round_button_select_all);
            toggleButton.setTextColor(Color.parseColor("#ffffff"));
        } else {
            toggleButton.setBackgroundResource(R.drawable.round_button_white);
            toggleButton.setTextColor(Color.parseColor("#000000"));
        }
    }

    /**
     * Looks up the action bar in the host activity, caches its views in fields, hides the centre
     * image and the select-all toggle, shows the down arrow, and sets the left and right text and
     * images. The right area ends disabled and the left enabled; callers re-enable the right one
     * when needed.
     */
    public void actionbarImplement(String leftAction, int leftImage, String rytAction, int rytImage) {
        if (getActivity() == null) {
            return;
        }

        ActionBar actionBar = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = (RelativeLayout) actionBar.findViewById(R.id.relLeft);
        relRight = (RelativeLayout) actionBar.findViewById(R.id.relRight);
        txtTitle = (TextView) actionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = (TextView) actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = (TextView) actionBar.findViewById(R.id.txtRytAction);
        imgCentre = (ImageView) actionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = (ImageView) actionBar.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(R.drawable.ic_action_arrow_down);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = actionBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = actionBar.findViewById(R.id.imgInternetConnection);
        TypedValue outValue = new TypedValue();
        // Resolves the theme's selectableItemBackground to a resource id so the middle area shows
        // the standard touch feedback.
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imgLeftAction = (ImageView) actionBar.findViewById(R.id.imLeftAction);
        ImageView imgRytAction = (ImageView) actionBar.findViewById(R.id.imRytAction);
        toggleButton = (ToggleButton) actionBar.findViewById(R.id.toggle_btn_select_all);
        toggleButton.setVisibility(View.GONE);
        txtLeftAction.setText(leftAction);
        txtRytAction.setText(rytAction);
        imgLeftAction.setImageResource(leftImage);
        imgRytAction.setImageResource(rytImage);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * Shows a non-cancelable dialog titled with the app name whose OK button dismisses it and pops
     * this fragment; does nothing when detached.
     */
    void dialogSuccess(String msgString) {

        if (getActivity() == null) {
            return;
        }

        new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(msgString)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .show();
    }

    /**
     * Queries active students: roomId "0" or "" matches the user's daycare code, any other value
     * matches room_number.<roomId> == true. Both add student_status == "Active". roomId must be
     * non-null for the equals checks.
     */
    public void getStudents(String roomId) {
        mLoadingUtils.show();
        CollectionReference studentRef = FirebaseFirestore.getInstance().collection("student");
        Query query = studentRef;
        if (roomId.equals("0") || roomId.equals("")) {
            query = studentRef.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        } else {
            query = studentRef.whereEqualTo("room_number." + roomId, true);
        }
        query = query.whereEqualTo("student_status", "Active");
        // Cleared before the async call, and again in the callback before refilling.
        mStudentList.clear();
        query.get().addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        String alert;
                        String tag;
                        if (task.isSuccessful()) {

                            // A null result shows the no-data state and returns.
                            if (task.getResult() == null) {
                                txt_no_data.setVisibility(View.VISIBLE);
                                selected_students.setVisibility(View.GONE);
                                Utils.showAlert(getActivity(), "No data found");
                                return;
                            }
                            mStudentList.clear();
                            for (QueryDocumentSnapshot document : task.getResult()) {
                                Student student = new Student(document.getData());
                                // room_number is cast to a HashMap of room id to Boolean.
                                student.setRoomIdMap((HashMap<String, Boolean>) document.get("room_number"));
                                // Rechecks the status locally so only "Active" students with a
                                // non-null status are kept, and only those get their document id.
                                if (student.getStudent_status() != null && student.getStudent_status().equals("Active")) {
                                    student.setStudentId(document.getId());
                                    mStudentList.add(student);
                                }

                            }
                            // Sorts on the decrypted first name, ignoring case. A missing name
                            // sorts as an empty string.
                            Collections.sort(mStudentList, new Comparator<Student>() {
                                @Override
                                public int compare(Student o1, Student o2) {
                                    return getFirstNameDecrypt(o1.getFirst_name()).compareToIgnoreCase(getFirstNameDecrypt(o2.getFirst_name()));
                                }
                            });

                            // The adapter shares mStudentList, so a data-set notification is
                            // enough to redraw the sorted rows.
                            mStudentsListAdapter.notifyDataSetChanged();
                            mLoadingUtils.hide();
                            // An empty result shows the no-data text and hides the confirm button;
                            // neither is made visible again here.
                            if (mStudentList.size() <= 0) {
                                txt_no_data.setVisibility(View.VISIBLE);
                                selected_students.setVisibility(View.GONE);
                            }
                            alert = "Student list counr:" + mStudentList.size();
                            tag = "Fire!!";
                        } else {
                            // An unsuccessful task hides the loader, shows the no-data state and
                            // logs the exception.
                            mLoadingUtils.hide();
                            txt_no_data.setVisibility(View.VISIBLE);
                            selected_students.setVisibility(View.GONE);
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                            alert = "Error: " + task.getException();
                            tag = "Fire";
                        }
                        AppLogger.Logger.debug(tag, alert);

                    }
                }
        ).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firestoreException = (FirebaseFirestoreException) exception;
                if (firestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + exception.getMessage());
                }
            }
        });

    }


    /**
     * Replaces the list contents in place, so the adapter keeps its reference. Sorting compares
     * capitalizeFully of the decrypted names with case-sensitive compareTo, for example "anna
     * smith" becomes "Anna Smith" before comparing. mStudentsListAdapter must already exist, which
     * happens only in onViewCreated with arguments.
     */
    public void setStudents(ArrayList<Student> students) {
        mStudentList.clear();
        mStudentList.addAll(students);
        Collections.sort(mStudentList, new Comparator<Student>() {
            @Override
            public int compare(Student o1, Student o2) {

                return WordUtils.capitalizeFully(getFirstNameDecrypt(o1.getFirst_name())).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(o2.getFirst_name())));
            }
        });
        mStudentsListAdapter.notifyDataSetChanged();
        AppLogger.Logger.debug("setStudents", "object: ");
        // The host is cast to HomeActivity to call onREsumeShwDialog, and only while the fragment
        // is attached.
        if (getActivity() != null) {
            ((HomeActivity) getActivity()).onREsumeShwDialog();
        }
    }

}
