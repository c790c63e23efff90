/*
 * Shows a daycare's students in a searchable list sorted by first name, loaded from Firestore,
 * with a bottom-sheet filter by status and room, a tap-to-edit action and an add action. Admin and
 * subadmin roles run one student query built from the chosen status and room. Other roles read
 * their teacher document's room_number map and then query its rooms one after another, appending
 * each room's students to the shared mTeachersList that the adapter renders. Before opening the
 * add screen, the add action checks the trial period, the subscription and the active-student
 * count, and otherwise shows an upgrade sheet. onViewCreated sets up the session, decryption
 * helper, adapter and filter sheet that every later query callback relies on.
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
import android.util.TypedValue;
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
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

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
import com.evvotec.childjournal.app.utilities.ActionBarAnnouncement;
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
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

/**
 * The host activity must implement OnFragmentInteraction, which all navigation here goes through.
 * The fragment stays registered on the Otto bus from onCreate to onDestroy, so registration
 * outlives the view.
 */
public class StudentsListingManageSchoolFragment extends Fragment {

    private static final String HIDE = "hide";


    @BindView(R.id.img_no_data)
    ImageView imgNoData;


    @BindView(R.id.txt_no_data)
    TextView txtNoData;

    /**
     * Not bound by ButterKnife; it is looked up by hand in onViewCreated, and the query callbacks
     * null-check it before changing its visibility.
     */
    RecyclerView rvCategoryList;
    @BindView(R.id.img_cross)
    ImageView imgCross;


    public static final String TAG = StudentsListingManageSchoolFragment.class.getSimpleName();




    @BindView(R.id.edt_search_student)
    EditText edtSearch;
    List<Room> mRoomList = new ArrayList<>();
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserSession mUserSession;
    private AuthToken mAuthToken;
    private Bus mBus;
    private String mUserId;
    ArrayList<Student> mStudentArrayList = new ArrayList<>();
    boolean mIsAnnouncement = false;
    private HashMap<String, User> mUsersMap = new HashMap<>();
    private ArrayList<User> mUsers = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private int unreadCount = 0;
    StudentsListingMangeSchoolAdapter classListAdapter;
    private AesCbc mAesCbc;
    /**
     * Holds the Student rows that the list adapter displays. The adapter is given this same list
     * instance, so every reload clears and refills it in place rather than replacing it.
     */
    private ArrayList<Student> mTeachersList = new ArrayList<>();
    /**
     * Active students of the daycare, filled asynchronously by getActiveStudentsCountForAdmin. Its
     * size is the count compared with the subscription and free limits in subscriptonHit, and it
     * is 0 until that query returns.
     */
    private ArrayList<Student> mActiveTeachersList = new ArrayList<>();
    /**
     * Room ids of the logged-in teacher, taken from the teacher document's room_number map. Its
     * keys drive the one-room-at-a-time student queries.
     */
    HashMap<String,Boolean> mapRoomIds = new HashMap<>();
    /**
     * Cursor over the teacher's room ids. getStudentsIterable advances it by one each time a room
     * query completes.
     */
    IterableList<Object> iterableListStudents;
    private RelativeLayout relLeft;
    private TextView txtTitle;
    private ImageView imgCentre;
    private ImageView imgArrow;
    LinearLayout ll__rooms_spinner;
    private ImageView imgRight;
    private ImageView imgRight2;
    private RelativeLayout relRight;
    private LinearLayout mLlMiddle;
    private ImageView mImgInternetConnection;
    private TextView tvBadge;
    BottomSheetDialog dialog;
    private ParentDashboardAdapter mParentDashboardAdapter;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * True when a status filter or a specific room is in force. Only then is the empty-state text
     * replaced with "No records found"; otherwise txtNoData keeps the text it already has.
     */
    boolean txtFlag = true;



    /**
     * Fills the room filter spinner for admin roles. A synthetic "All Rooms" entry with id "-1"
     * goes first, and getStudentsForAdmin treats that id the same as no room filter. Each real
     * room id is also recorded in allRoomsIdsHashMap.
     */
    private void _getRooms() {
        mLoadingUtils.show();
        FirebaseFirestore
                .getInstance()
                .collection("room")
                .whereEqualTo("daycare_code",  mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        } else if (task.isSuccessful()) {
                            // Emptied before refilling so a repeated load does not duplicate
                            // spinner entries. The list is mutated in place because the spinner
                            // adapter wraps this same instance.
                            _mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            final QuerySnapshot result = task.getResult();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());

                            Room custom_room = new Room();
                            custom_room.setRoomId("-1");
                            custom_room.setRoomName("All Rooms");
                            _mRoomsList.add(custom_room);
                            for (DocumentSnapshot snapshot : result.getDocuments()) {
                                Room newRoom = new Room(snapshot.getData());
                                _mRoomsList.add(newRoom);
                                allRoomsIdsHashMap.put(newRoom.getRoomId(),true );
                            }
                            if (_mRoomsList.size() > 0) {
                                timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();
                            }


                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // A Firestore error whose code value is 7 opens the permission-denied
                        // dialog. Any other failure shows the exception message, and appending ""
                        // turns a null message into the text "null".
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                            Utils.showAlert(getActivity(),e.getMessage()+"");
                    }
                });
    }

    /**
     * Reads the teacher document to build the room list from its room_number map. If the map has
     * rooms, the spinner list is emptied again and the room-by-room student walk starts. If it has
     * none, only the spinner is refreshed, holding the "All Rooms" entry when the field existed.
     */
    private void _getTeacherDataStudent(String uid) {
        if (getActivity( )== null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore
                .getInstance()
                .collection("teacher")
                .document(uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        } else if (task.isSuccessful()) {
                            _mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            final DocumentSnapshot result = task.getResult();
                            if (result.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + result.toString());
                                User user = new User(result.getData());
                                if (result.contains("room_number")) {
                                    Room custom_room = new Room();
                                    custom_room.setRoomId("-1");
                                    custom_room.setRoomName("All Rooms");
                                    _mRoomsList.add(custom_room);

                                    try {
                                        // result.get returns Object. If room_number is not stored
                                        // as a map, the cast throws, the empty catch swallows it,
                                        // and mapRoomIds keeps its previous contents.
                                        mapRoomIds = (HashMap<String, Boolean>) result.get("room_number");
                                        user.setRoomIdMap(mapRoomIds);
                                    } catch (Exception e) {
                                    }
                                }
                                if (mapRoomIds.size() >0) {
                                    _mRoomsList.clear();
                                    iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                                    getStudentsIterable();


                                } else  {
                                    if (_mRoomsList.size() >0)
                                        timeZoneSpinArrayAdapterCustom.notifyDataSetChanged();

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
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                            Utils.showAlert(getActivity(),e.getMessage()+"");
                    }
                });
    }

    /**
     * Loads every student of the daycare whose student_status is "Active" into
     * mActiveTeachersList. It runs on each list reload for every role, and its count gates the add
     * action. An unsuccessful task is only logged, and a failure is ignored.
     */
    private void getActiveStudentsCountForAdmin() {
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
        }
        else {
            FirebaseFirestore
                    .getInstance()
                    .collection("student")
                    .whereEqualTo("daycare_code",  mUserSession.getLoggedUserData().getDaycareCode())
                    .whereEqualTo("student_status","Active" )
                    .get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult() == null) {
                                    return;
                                }
                                mActiveTeachersList.clear();
                                mUserSession.getLoggedUserData().getStudentIdMap();
                                final QuerySnapshot result = task.getResult();
                                AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                                for (DocumentSnapshot snapshot : result.getDocuments()) {
                                    Student newStudent = new Student(snapshot.getData());
                                    mActiveTeachersList.add(newStudent);
                                }
                            }
                            else {
                                AppLogger.Logger.error("TeacherDash", "onCancelled: " +task.getException());
                            }

                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                        }
                    });
        }

    }

    /**
     * First names are stored encrypted, so the sort comparators decrypt them through AesCbc before
     * comparing.
     */
    private String getFirstNameDecrypt(String encFname) {
        return mAesCbc.decrypt(encFname);
    }


    /**
     * Decides where the add action leads by counting the daycare's rooms in a local list. With
     * zero rooms it shows the dialog asking for a room first; otherwise it opens
     * AddStudentsManageFragment. It also hides the loader shown by getDayCareInfoForSubscription.
     */
    private void getRooms() {
        ArrayList<Room> mRoomsList = new ArrayList<>();
        FirebaseFirestore
                .getInstance()
                .collection("room")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task == null) {
                            return;
                        } else if (task.isSuccessful()) {
                            mRoomsList.clear();
                            if (task.getResult() == null) {
                                return;
                            }
                            final QuerySnapshot result = task.getResult();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot snapshot : result.getDocuments()) {
                                Room newRoom = new Room(snapshot.getData());
                                mRoomsList.add(newRoom);
                            }
                            if (mRoomsList.size() ==0)
                                showConfirmationDialog();
                            else mOnFragmentInteraction.onFragment(null, AddStudentsManageFragment.TAG);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
                else
                    Utils.showAlert(getActivity(),e.getMessage()+"");
            }
        });
    }



    /**
     * Builds one of four student queries from SelectedStatusType and selectedRoomID. For example,
     * status null and room "-1" filters by daycare only. Status "Pending" with room "r1" adds
     * room_number.r1 == true and student_status == "Pending". A status with no room adds only the
     * status condition. Room "r1" with no status adds only the room condition. Room membership is
     * a boolean entry in the student's room_number map, addressed with a dotted field path.
     */
    private void getStudentsForAdmin() {

        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            mLoadingUtils.show();
            Task<QuerySnapshot> task = null;
            Log.e("DATA", "selectedRoom ---> "+selectedRoomID);
            // The four branches together cover every combination of null or set status and null,
            // "-1" or real room id, so task is assigned before the listener is attached.
            if (SelectedStatusType == null && (selectedRoomID == null || selectedRoomID.equals("-1"))){

                task =  FirebaseFirestore
                        .getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .get();
                txtFlag = false;
                Log.e("DATA", "11111111111   "+task);

            }
            else if ((SelectedStatusType != null && selectedRoomID != null) && !selectedRoomID.equals("-1")){
                task =  FirebaseFirestore
                        .getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("room_number."+selectedRoomID, true)
                        .whereEqualTo("student_status",SelectedStatusType )
                        .get();
                txtFlag = true;
                Log.e("DATA", "22222222222   "+task);

            }


            else if (SelectedStatusType != null && (selectedRoomID == null || selectedRoomID.equals("-1"))){
                task =  FirebaseFirestore
                        .getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("student_status",SelectedStatusType )
                        .get();
                txtFlag = true;
                Log.e("DATA", "3333333333333   "+task);

            }


            else if (SelectedStatusType == null && selectedRoomID != null){
                task =  FirebaseFirestore
                        .getInstance()
                        .collection("student")
                        .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                        .whereEqualTo("room_number."+selectedRoomID, true)
                        .get();
                txtFlag = true;
                Log.e("DATA", "44444444444   "+task);

            }


            task.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                Utils.showAlert(getActivity(), "No data found.");
                                return;
                            }
                            // Cleared only after a successful, non-null result, so a failed reload
                            // leaves the previous rows in the list object.
                            mTeachersList.clear();
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            final QuerySnapshot result = task.getResult();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot snapshot : result.getDocuments()) {
                                Student newStudent = new Student(snapshot.getData());
                                    mTeachersList.add(newStudent);

                            }
                            Log.e("Length", ""+mActiveTeachersList.size());
                            //sort student acc. to A-Z
                            Collections.sort(mTeachersList, new Comparator<Student>() {
                                @Override
                                public int compare(Student cls1, Student cls2) {
                                    return WordUtils.capitalizeFully(getFirstNameDecrypt(cls1.getFirst_name())).compareTo
                                            (WordUtils.capitalizeFully(getFirstNameDecrypt(cls2.getFirst_name())));
                                }
                            });
                            if(mTeachersList.size() > 0){
                                if (rvCategoryList != null) {
                                    rvCategoryList.setVisibility(View.VISIBLE);
                                }
                                if (txtNoData != null) {
                                    txtNoData.setVisibility(View.GONE);

                                }
                            }else{
                                if (rvCategoryList != null) {
                                    rvCategoryList.setVisibility(View.GONE);
                                }
                                if (txtNoData != null) {
                                    if ( txtFlag)
                                        txtNoData.setText("No records found");
                                    txtNoData.setVisibility(View.VISIBLE);
                                }
                            }
                            // Notified after sorting so the RecyclerView draws the final order.
                            classListAdapter.notifyDataSetChanged();
                            mLoadingUtils.hide();
                        }
                        else {
                            if (rvCategoryList != null) {
                                rvCategoryList.setVisibility(View.GONE);
                            }
                            if (txtNoData != null) {
                                if ( txtFlag)
                                    txtNoData.setText("No records found");
                                txtNoData.setVisibility(View.VISIBLE);
                            }
                            mLoadingUtils.hide();
                            AppLogger.Logger.error("TeacherDash", "onCancelled: " +task.getException());
                        }

                }
            }).addOnFailureListener(new OnFailureListener() {
                // Shows the empty state without changing its text, then reports the error the same
                // way as the other queries.
                @Override
                public void onFailure(@NonNull Exception e) {
                    if (rvCategoryList != null) {
                        rvCategoryList.setVisibility(View.GONE);
                    }
                    if (txtNoData != null) {
                        txtNoData.setVisibility(View.VISIBLE);
                    }
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    }
                    else
                        Utils.showAlert(getActivity(),e.getMessage()+"");
                }
            });
        }

    }


    /**
     * Queries one room's students, with student_status "Active" when no status is chosen, or the
     * chosen status otherwise. Results are appended without clearing, because the caller gathers
     * students across all the teacher's rooms. A student linked to two of those rooms is added
     * once per room. On success it hands control back to getStudentsIterable for the next room.
     */
    private void getStudentsForStaff(final String docId) {
        Task<QuerySnapshot> task = null;

        if (SelectedStatusType == null){
            task =  FirebaseFirestore
                    .getInstance()
                    .collection("student")
                    .whereEqualTo("room_number."+docId, true)
                    .whereEqualTo("student_status","Active" )
                    .get();
            txtFlag = false;


        }
        else {
            task =  FirebaseFirestore
                    .getInstance()
                    .collection("student")
                    .whereEqualTo("room_number."+docId, true)
                    .whereEqualTo("student_status",SelectedStatusType )
                    .get();
            txtFlag = true;

        }



            task.addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {


                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mUserSession.getLoggedUserData().getStudentIdMap();
                            final QuerySnapshot result = task.getResult();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            for (DocumentSnapshot snapshot : result.getDocuments()) {
                                Student newStudent = new Student(snapshot.getData());
                                mTeachersList.add(newStudent);
                            }
                            getStudentsIterable();
                        }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    }
                    else
                        Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            });

    }

    /**
     * Drives the sequential walk over the teacher's rooms through callbacks. For rooms {a, b}:
     * query a, its callback calls this again, query b, its callback calls this again, and with no
     * room left the gathered list is sorted, the list or empty state is shown, and the loader is
     * hidden.
     */
    private void getStudentsIterable() {
        if (iterableListStudents.hasNext()) {
            Object key = iterableListStudents.next();
            System.out.println("Key = " + key + ", Value = " + mapRoomIds.get(key));
            getStudentsForStaff((String) key);
        } else {
            Collections.sort(mTeachersList, new Comparator<Student>() {
                @Override
                public int compare(Student cls1, Student cls2) {
                    return WordUtils.capitalizeFully(getFirstNameDecrypt(cls1.getFirst_name())).compareTo
                            (WordUtils.capitalizeFully(getFirstNameDecrypt(cls2.getFirst_name())));
                }
            });
            if(mTeachersList.size() > 0){
                if (rvCategoryList != null) {
                    rvCategoryList.setVisibility(View.VISIBLE);
                }
                if (txtNoData != null) {
                    txtNoData.setVisibility(View.GONE);
                }
            }
            else{
                if (rvCategoryList != null) {
                    rvCategoryList.setVisibility(View.GONE);
                }
                if (txtNoData != null) {
                    if ( txtFlag)
                        txtNoData.setText("No records found");
                    txtNoData.setVisibility(View.VISIBLE);
                }
            }
            classListAdapter.notifyDataSetChanged();
            mLoadingUtils.hide();
        }
    }

    /**
     * Student loading for non-admin roles. It reads the teacher document, takes its room_number
     * map, clears mTeachersList and starts the room walk. With no rooms it shows the empty state
     * directly.
     */
    private void getTeacherDataStudent(String uid) {
        if (getActivity( )== null) {
            return;
        }
        mLoadingUtils.show();
        FirebaseFirestore
                .getInstance()
                .collection("teacher")
                .document(uid)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (getActivity() == null) {
                            return;
                        }
                        if (task.isSuccessful()) {
                            DocumentSnapshot result = task.getResult();
                            if (result.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + result.toString());
                                User user = new User(result.getData());
                                if (result.contains("room_number")) {

                                    try {
                                        mapRoomIds = (HashMap<String, Boolean>) result.get("room_number");
                                        user.setRoomIdMap(mapRoomIds);
                                    } catch (Exception e) {
                                    }
                                }
                                // When the document has no room_number field, mapRoomIds keeps
                                // what it held before, which is empty on the first load and so
                                // leads to the empty state.
                                if (mapRoomIds.size() >0) {
                                    mTeachersList.clear();
                                    iterableListStudents = new IterableList<>(Arrays.asList(mapRoomIds.keySet().toArray()));
                                    getStudentsIterable();
                                } else  {
                                        if (rvCategoryList != null) {
                                            rvCategoryList.setVisibility(View.GONE);
                                        }
                                    if (txtNoData != null) {
                                        if ( txtFlag)
                                             txtNoData.setText("No records found");
                                        txtNoData.setVisibility(View.VISIBLE);
                                    }
                                }
                                mLoadingUtils.hide();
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
                        mLoadingUtils.hide();
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        }
                        else
                            Utils.showAlert(getActivity(),e.getMessage()+"");
                    }
                });
    }

    /**
     * LoadingUtils needs the Activity, so it is created as soon as the fragment is attached. The
     * context is cast to Activity before the interface check, and a host without
     * OnFragmentInteraction makes attach fail with a RuntimeException.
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

    public StudentsListingManageSchoolFragment() {
        // Required empty public constructor
    }


    /**
     * The bundle may carry "bundle_key_is_announcement", which onViewCreated reads into
     * mIsAnnouncement.
     */
    public static StudentsListingManageSchoolFragment newInstance(Bundle bundle) {
        StudentsListingManageSchoolFragment fragment = new StudentsListingManageSchoolFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The bus is registered here and unregistered in onDestroy, so the pair spans the fragment's
     * lifetime rather than its view's.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        mBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_students_listing_manage_school, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    /**
     * Order matters here. The session and AesCbc must exist before initRecyclerView starts queries
     * and sorts. showFilter must run before the spinner adapter is set, because it assigns
     * selectRoom.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        rvCategoryList =view.findViewById(R.id.rv_category_list);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mAuthToken = new AuthToken(mUserSession);
        mAesCbc = new AesCbc();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // Keeps the end-side drawer locked closed while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END);
        mUserId = mUserSession.getLoggedUserData().getUserId();

        Bundle data = getArguments();
        if (data != null) {
            mIsAnnouncement = data.getBoolean("bundle_key_is_announcement");
        }
        initRecyclerView();
        initActionBar();
        if ( txtTitle !=null)
            txtTitle.setText("Manage Students");
        // Clearing the text fires onTextChanged with an empty string, which resets the adapter
        // filter and hides the cross again.
        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                edtSearch.setText("");
                imgCross.setVisibility(View.GONE);
                classListAdapter.notifyDataSetChanged();
            }
        });
        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (imgCross!=null)
                    imgCross.setVisibility(s.toString().isEmpty() ? View.GONE : View.VISIBLE);

                // Each keystroke re-runs the adapter's Filter on the current text; the matching
                // rules live in the adapter.
                classListAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        showFilter();
        // _getRooms, started inside showFilter, calls notifyDataSetChanged on this adapter in its
        // async callback. That callback runs after this synchronous assignment, and the adapter
        // wraps _mRoomsList itself, so the in-place updates show up.
        timeZoneSpinArrayAdapterCustom = new SpinArrayAdapterCustomRooms<>(getActivity(), _mRoomsList);

        selectRoom.setAdapter(timeZoneSpinArrayAdapterCustom );

        // Picking a room only records the choice; the student query runs again when the sheet's
        // submit button is pressed.
        selectRoom.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView,
                                       View view, int i, long l) {
                selectedRoom = (Room) adapterView.getItemAtPosition(i);
                selectedRoomID = selectedRoom.getRoomId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");
            }
        });

    }

    /**
     * Every room id seen by _getRooms, mapped to true.
     */
    HashMap<String,Boolean> allRoomsIdsHashMap = new HashMap<>();

    ArrayAdapter<String> dataAdapter;
    final ArrayList<Room> _mRoomsList = new ArrayList<>();
    /**
     * Null until a status is tapped in the filter sheet. Null means no status condition for admins
     * and "Active" for staff room queries.
     */
    String SelectedStatusType = null;

    /*setup rview for student list*/
    private void initRecyclerView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(linearLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        mRoomList.clear();
        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin") ){
            getStudentsForAdmin();
        }
      else {
            getTeacherDataStudent(mUserSession.getLoggedUserData().getUserId());
        }
        getActiveStudentsCountForAdmin();
        setAdapter();
    }


    /*set adapter to rview student list*/
    private void setAdapter() {
        // The adapter receives the shared student list and the empty-state view.
        classListAdapter = new StudentsListingMangeSchoolAdapter(mTeachersList,txtNoData);
        rvCategoryList.setAdapter(classListAdapter);
        // Opens the edit screen with the tapped Student serialized under "bundle_key_student",
        // then clears the search text.
        classListAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student student, int position) {
                classListAdapter.notifyItemChanged(position, student);
                Bundle bundle = new Bundle();
                bundle.putSerializable("bundle_key_student", student);
                mOnFragmentInteraction.onFragment(bundle, EditStudentManageSchoolFragment.TAG);
                edtSearch.setText("");
            }
        });
    }

    /*sort users alphabetically by first name*/
    private void sortAlphabetically() {
        // Case-insensitive comparison, so "alice" and "Alice" sort as equal.
        Collections.sort(mUsers, new Comparator<User>() {
            @Override
            public int compare(User cl1, User cl2) {
                return cl1.getFirstName().compareToIgnoreCase(cl2.getFirstName());
            }
        });
    }

    /**
     * Same ordering as the inline comparators: decrypted first name, normalised with
     * capitalizeFully.
     */
    private void sortListAlphabetically(ArrayList<Student> list){
            Collections.sort(list, new Comparator<Student>() {
                @Override
                public int compare(Student cls1, Student cls2) {
                    return WordUtils.capitalizeFully(getFirstNameDecrypt(cls1.getFirst_name())).compareTo
                            (WordUtils.capitalizeFully(getFirstNameDecrypt(cls2.getFirst_name())));
                }
            });
        }

    /**
     * Shown when the daycare has no rooms. OK pops the back stack to leave this screen, and does
     * nothing if the fragment has detached by then.
     */
    private void showConfirmationDialog() {
        if (getActivity() != null) {
            new Alert(getActivity(), getActivity().getString(R.string.add_a_room_to_your_center_before_you_add_students), getActivity().getString(R.string.ok), new Alert.OnAlertClick() {
                @Override
                public void onCancel() {
                }
                @Override
                public void onOk() {
                    if (getContext() == null || getActivity() == null) {
                        return;
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }).show();
        }

    }


    /**
     * Configures the activity's shared action bar and caches its views in fields for
     * initActionBar. The right icons are crossed: rightIcon2 goes to imgRight and rightIcon to
     * imgRight2. With the arguments passed from initActionBar, the filter icon lands on imgRight,
     * which opens the filter sheet, and the plus-room icon on imgRight2, which starts the add
     * check. relRight is disabled while the two images stay clickable.
     */
    public void actionbarImplement(String auditTitle, int leftIcon, String rightText, int rightIcon,int rightIcon2) {
        if (getActivity() == null) {
            return;
        }
        ActionBarAnnouncement actionBar = (ActionBarAnnouncement) getActivity().findViewById(R.id.actionbar_announcement);
        relLeft = actionBar.findViewById(R.id.relLeft);
        relRight = actionBar.findViewById(R.id.relRight);
        txtTitle = actionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeft = actionBar.findViewById(R.id.txtLeftAction);
        TextView txtRyt = actionBar.findViewById(R.id.txtRytAction);
        imgCentre = actionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = actionBar.findViewById(R.id.img_arrow);
        // Resource id 0 clears the arrow's drawable while the view stays visible and keeps its
        // space.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);

        mLlMiddle = actionBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = actionBar.findViewById(R.id.imgInternetConnection);

        // Resolves the theme's selectableItemBackground so the middle area shows touch feedback.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imgLeft = actionBar.findViewById(R.id.imLeftAction);
        imgRight = actionBar.findViewById(R.id.imRytAction);
        imgRight2 = actionBar.findViewById(R.id.imRytAction2);
        imgRight2.setVisibility(View.VISIBLE);
        ToggleButton toggleBtnSelectAll = actionBar.findViewById(R.id.toggle_btn_select_all);
        toggleBtnSelectAll.setVisibility(View.GONE);

        txtLeft.setText(auditTitle);
        txtRyt.setText(rightText);
        imgLeft.setImageResource(leftIcon);
        imgRight.setImageResource(rightIcon2);
        imgRight2.setImageResource(rightIcon);
        relLeft.setEnabled(true);
        relRight.setEnabled(false);
    }

    /**
     * With more than one back-stack entry the left button shows a back icon, returns to
     * ManageSchoolFragment and pops every entry above id 0. At the root it shows the drawer toggle
     * and opens the navigation drawer instead.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room,R.drawable.filter_white_1);
            imgRight.setEnabled(true);
            imgRight2.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnFragmentInteraction.onFragment(null, ManageSchoolFragment.TAG);
                    getActivity().getSupportFragmentManager().popBackStack(0, 0);
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room, R.drawable.ic_icon_dotts);
            imgRight.setEnabled(true);
            imgRight2.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });

        }
        imgRight2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDayCareInfoForSubscription();
            }
        });

        // The dialog exists because showFilter ran in onViewCreated before any tap is possible.
        imgRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.show();
            }
        });

    }

    MealAdapter mealAdapter = null;
    /**
     * Builds the filter bottom sheet each time the view is created. It holds a status grid with
     * five fixed statuses, the previously chosen one pre-marked, and a room spinner for admins.
     * Submit closes the sheet, clears the search and reloads the list with the chosen filters.
     */
    public void showFilter(){

        View sheetView = getLayoutInflater().inflate(R.layout.student_filter_fragment, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(sheetView);

        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)
                ((View) sheetView.getParent()).getLayoutParams();

        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();

        ((View)sheetView.getParent()).setBackgroundColor(Color.TRANSPARENT);
        BottomSheetBehavior<FrameLayout> bottomSheetBehavior= BottomSheetBehavior.from((FrameLayout)dialog.findViewById(R.id.design_bottom_sheet));

        // Peek height is the full screen height from the system display metrics, so together with
        // STATE_EXPANDED the sheet opens completely.
        int heightPixels = Resources.getSystem().getDisplayMetrics().heightPixels;
        bottomSheetBehavior.setPeekHeight(heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        ImageView imgClose = sheetView.findViewById(R.id.img_cross);
        ll__rooms_spinner = sheetView.findViewById(R.id.ll__rooms_spinner);
        GridView status_type = sheetView.findViewById(R.id.status_type);
        selectRoom = sheetView.findViewById(R.id.select_room);
        Button btn_submit = sheetView.findViewById(R.id.btn_submit);

        // Starts the room load before the spinner adapter is assigned in onViewCreated; the async
        // callback only touches the adapter after that assignment.
        initRoomsSpinner();

        ArrayList<String > statusList = new ArrayList<>();
        statusList.add("Active");
        statusList.add("Pending");
        statusList.add("Graduated");
        statusList.add("Removed");
        statusList.add("Terminated");

        imgClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                edtSearch.setText("");
                initRecyclerView();
            }
        });

        ArrayList<MealModel> meal = new ArrayList<>();
        // Marks the status matching SelectedStatusType and records its index. For example,
        // "Graduated" marks index 2 and sets mealposition to 2.
        for (int i = 0; i < statusList.size(); i++) {
            MealModel mealModel=null;
            if (SelectedStatusType !=null && SelectedStatusType.equals(statusList.get(i))){
                mealposition = i;
                mealModel = new MealModel(statusList.get(i),true);
            }

            else mealModel=new MealModel(statusList.get(i),false);

            meal.add(mealModel);
        }

        mealAdapter=new MealAdapter(getActivity(), R.layout.selection_view,meal);

        status_type.setAdapter(mealAdapter);
        status_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Tapping the already-selected status does nothing, so a status cannot be cleared
                // by tapping it again. Going from Active (0) to Removed (3) marks index 3, unmarks
                // index 0, sets mealposition to 3, and stores "Removed" at once; the query only
                // uses it after submit.
                if(mealposition!=position) {
                    MealModel itemSelectedModel = meal.get(position);
                    itemSelectedModel.setSelected(true);
                    meal.set(position,itemSelectedModel);
                    SelectedStatusType = itemSelectedModel.getItemName();

                // if one row is already selected reset it
                    if (mealposition > -1) {
                        MealModel itemUnSelectedModel=meal.get(mealposition);
                        itemUnSelectedModel.setSelected(false);
                        meal.set(mealposition,itemUnSelectedModel);
                    }

                    mealposition=position;
                    mealAdapter.updateRecords(meal);
                }
            }
        });



    }

    /**
     * Admins filter by any room of the daycare. Other roles have the room row hidden, since their
     * rooms come from their teacher document.
     */
    private void initRoomsSpinner() {
        if ( (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") || mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin") ))
        {
            _getRooms();
            if (getActivity() == null)
                return;


        } else {
            ll__rooms_spinner.setVisibility(View.GONE);
        }
    }


    int position;
    Spinner selectRoom;
    private SpinArrayAdapterCustomRooms<Room> timeZoneSpinArrayAdapterCustom;
    Room selectedRoom = null;
    /**
     * "-1" here means the "All Rooms" entry was picked.
     */
    String selectedRoomID = null;




    /**
     * Gate in front of the add screen. It reads the daycare document by code. While the current
     * time is before the trial end it goes straight to the room check in getRooms; otherwise it
     * hands the daycare to subscriptonHit. An empty or null result shows the generic error only
     * when the task itself succeeded.
     */
    public void getDayCareInfoForSubscription() {
        mLoadingUtils.show();
        FirebaseFirestore
                .getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null || !task.isSuccessful()|| task.getResult() == null || task.getResult().isEmpty()  ||  task.getResult().getDocuments() == null ||  task.getResult().getDocuments().isEmpty() ) {
                            mLoadingUtils.hide();
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        } else {
                                for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                    DayCare dayCare = new DayCare(snapshot.getData());
                                    AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                    if(Calendar.getInstance().getTimeInMillis() < dayCare.getTrialPeriodEndDateMillis()){
                                            mLoadingUtils.hide();
                                        getRooms();
                                    }
                                    else{
                                        subscriptonHit(dayCare);
                                    }
                                }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
                else
                    Utils.showAlert(getActivity(),e.getMessage()+"");
            }
        });
    }


    /**
     * Looks up the subscription under the daycare's getAliseOf code. With no subscription, adding
     * is allowed while fewer than 10 students are active. With one, adding is allowed if it is
     * "active", not cancelled, its next payment is after today and active students are below
     * student_count, or if fewer than 10 are active. For example, 12 active students with a
     * cancelled plan leads to the upgrade sheet.
     */
    public void subscriptonHit(final DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is Null.");
            }
        }
        FirebaseFirestore
                .getInstance()
                .collection("subscription")
                .whereEqualTo("daycare_code", dayCare.getAliseOf())
                .get()
                .addOnCompleteListener(
                        new OnCompleteListener<QuerySnapshot>() {
                            @Override
                            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                                if (task == null || !task.isSuccessful()|| task.getResult() == null  || task.getResult().isEmpty()  || task.getResult().getDocuments() == null ||  task.getResult().getDocuments().isEmpty() ) {
                                    /*subscription data is NULL for daycare*/
                                    if (mActiveTeachersList.size() < 10){
                                        getRooms();
                                        return;
                                    }
                                    else {
                                        mLoadingUtils.hide();
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                    }

                                } else {
                                        for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                            Subscription subscription = new Subscription(snapshot.getData());
                                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                            /*validate the subscription*/
                                            String todayDate = Utils.StringgetCurrentDate();
                                            if (todayDate == null || todayDate.equals(""))
                                                return;
                                            // Today's date passes through the same string-to-Date
                                            // helper as the next payment date, so the two compare
                                            // at the same precision.
                                            Date todayDateConverted = Utils.convertStringTodate(todayDate);
                                            Date dateNextPaymentConverted =
                                                    Utils.convertStringTodate(subscription.getDateNextPayment());

                                            // student_count is stored as text and parsed only when
                                            // the earlier conditions hold; a non-numeric value
                                            // throws NumberFormatException.
                                            if ((subscription.getStatus() != null && !subscription.getStatus().equals("") &&
                                                    subscription.getStatus().equals("active") && !subscription.isCancelStatus() &&
                                                    dateNextPaymentConverted != null && todayDateConverted != null &&
                                                    dateNextPaymentConverted.after(todayDateConverted) &&
                                                    mActiveTeachersList.size() < Integer.parseInt(subscription.getStudentCount())) || (mActiveTeachersList.size() < 10)) {
                                                /*subscription is valid or under the free student limit, so continue*/
                                                getRooms();

                                            } else {
                                                mLoadingUtils.hide();
                                                if (getActivity() == null) {
                                                    return;
                                                }
                                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                                            }
                                    }
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                }
                else
                    Utils.showAlert(getActivity(),e.getMessage()+"");
            }
        });
    }



    /**
     * Index of the selected status in the filter grid; -1 means none is selected yet.
     */
    int mealposition = -1;



}
