/*
 * Lets the logged-in staff member clock in and out of the room named in the fragment arguments,
 * storing each entry under the "staff_attendance" node of the Firebase Realtime Database. When the
 * view is created, two one-shot queries run side by side. One scans the teacher's entries for
 * today and sets checkedInElsewhere if an entry in another room is still open. The other looks up
 * today's entries for this room and, if the newest has no check-out, remembers its id and check-in
 * time and turns the button into a clock-out. A tap then either rewrites that open entry with a
 * check-out time or pushes a new entry that has only a check-in time.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ParentDashboardAdapter;
import com.evvotec.childjournal.model.StaffAttendance;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class AttendaceFragment extends Fragment {
    public static final String TAG = AttendaceFragment.class.getSimpleName();
    ImageLoader imageLoader;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.txt_check_status)
    TextView txtCheckStatus;
    @BindView(R.id.img_check_status)
    ImageView imgCheckStatus;
    /**
     * attendanceId is empty when no open entry for this room is known, and
     * markStaffAttendanceModel treats that as a new check-in. It is set by getMarkedAttendance or
     * after a successful push, and cleared after a successful check-out. checkInTime is written
     * back unchanged on check-out so the entry keeps its original start.
     */
    String attendanceId = "", checkInTime = "";
    boolean mIsAnnouncement = false;
    /**
     * Taken once when the fragment is constructed, so both queries build today's date string from
     * this moment rather than from the time each query runs.
     */
    long currentMillis = System.currentTimeMillis();
    Unbinder unbinder;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private OnFragmentInteraction mOnFragmentInteraction;
    private AlertDialogHandler mAlertDialogHandler;
    private AesCbc mAesCbc;
    private ParentDashboardAdapter mParentDashboardAdapter;
    private String mUserId;
    private Bus mBus;
    private String roomId = "";
    /**
     * Set only by getStaffAttendanceData; while it is true, markAttendance shows the alert and
     * writes nothing.
     */
    private boolean checkedInElsewhere = false;

    /**
     * The bundle is expected to carry "bundle_key_room_id"; with no arguments, onViewCreated
     * starts neither query and roomId stays "".
     */
    public static AttendaceFragment newInstance(Bundle bundle) {
        AttendaceFragment fragment = new AttendaceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        // Registered here and unregistered in onDestroy, so the bus registration spans the
        // fragment's whole lifetime, not just the view's.
        mBus.register(this);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendace, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After this the ButterKnife fields are null, which is why the query callbacks check
        // txtCheckStatus and imgCheckStatus before touching them.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        initActionBar();

        Bundle bundle = getArguments();
        if(bundle != null) {
            roomId = bundle.getString("bundle_key_room_id");
            // Both queries start at once and finish in any order; each shows the loader and hides
            // it in its own callback.
            getStaffAttendanceData(roomId);
            getMarkedAttendance(roomId);
        }

        imgCheckStatus.setOnClickListener(view1 -> markAttendance());
    }

    private void getStaffAttendanceData(String roomId) {
        // Offline, an alert is shown and no query runs, so checkedInElsewhere keeps its previous
        // value.
        if (ConnectivityReceiver.isConnected(getActivity()) || getActivity() == null) {
            mLoadingUtils.show();
            DatabaseReference teachers = FirebaseDatabase.getInstance().getReference("staff_attendance");
            // Returns every entry of this teacher across all dates and rooms; narrowing to today
            // happens on the client in onDataChange.
            Query query = teachers.orderByChild("teacher_id").equalTo(mUserSession.getLoggedUserData().getUserId());
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                    // Each load decides afresh whether an open entry in another room blocks taps.
                    checkedInElsewhere = false;
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "getStaffAttendanceData() - DataSnapshot: " + dataSnapshot.toString());
                        List<StaffAttendance> staffAttendance = new ArrayList<>();
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            StaffAttendance attendance = ds.getValue(StaffAttendance.class);


                            if (attendance != null) {
                                // Only entries whose date string matches today's "MMMM dd, yyyy"
                                // form, ignoring case, are considered.
                                if(attendance.getDate().equalsIgnoreCase(Utils.getStringCurrentUTCDate("MMMM dd, yyyy", currentMillis))) {
                                    staffAttendance.add(attendance);
                                    // An open check-in in a different room blocks this one
                                    if (attendance.getCheckOutTime() == null && !attendance.getRoom().equalsIgnoreCase(roomId)) {
                                        // Example: today's entries are room A with no check-out
                                        // and this fragment is for room B, so the flag becomes
                                        // true and the remaining children are not examined.
                                        checkedInElsewhere = true;
                                        // The loader is hidden here because the return skips the
                                        // hide at the end of onDataChange.
                                        mLoadingUtils.hide();
                                        if (getActivity() != null) {
                                            mAlertDialogHandler.showAlert(getString(R.string.please_checkout_from_another_room));
                                        }
                                        return;
                                    }
                                }
                            }
                        }
                        AppLogger.Logger.debug(TAG, "getStaffAttendanceData() - staffAttendance: " + staffAttendance.toString());
                    }
                    mLoadingUtils.hide();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    mLoadingUtils.hide();
                    AppLogger.Logger.debug("Fire", "databaseError:" + databaseError.getDetails());
                }
            });
        } else {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
        }
    }

    private void getMarkedAttendance(String roomId)
    {
        if (ConnectivityReceiver.isConnected(getActivity()) || getActivity() == null) {
            mLoadingUtils.show();
            DatabaseReference teachers = FirebaseDatabase.getInstance().getReference("staff_attendance");
            // The key is date + "_" + userId + "_" + roomId and must match the whereFilter that
            // markStaffAttendanceModel writes, or an open entry for this room will not be found.
            String whereFilter = Utils.getStringCurrentUTCDate("MMMM dd, yyyy", currentMillis) + "_" + mUserSession.getLoggedUserData().getUserId() + "_" + roomId;
            Query query = teachers.orderByChild("where_filter").equalTo(whereFilter);
            query.addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "getStaffAttendanceData() - DataSnapshot: " + dataSnapshot.toString());
                        List<StaffAttendance> staffAttendance = new ArrayList<>();
                        StaffAttendance attendance;
                        for (DataSnapshot ds : dataSnapshot.getChildren()) {
                            attendance = ds.getValue(StaffAttendance.class);

                             staffAttendance.add(attendance);
                        }

                        // When the snapshot exists it has at least one child, so this check only
                        // guards the get calls below.
                        if (staffAttendance.size() == 0)
                            return;

                        // Latest entry still open: switch the button to clock out
                        if(staffAttendance.get(staffAttendance.size() - 1).getCheckOutTime() == null) {
                            attendance = staffAttendance.get(staffAttendance.size() - 1);
                            attendanceId = attendance.getAttendanceId();
                            checkInTime = attendance.getCheckInTime();
                            // The callback can arrive after the view is destroyed or the fragment
                            // is detached, so the views and the activity are checked first.
                            if (txtCheckStatus != null && imgCheckStatus != null && getActivity() != null) {
                                txtCheckStatus.setText("Clock Out");
                                imgCheckStatus.setImageDrawable(ContextCompat.getDrawable(getActivity(), R.drawable.ic_end_time));
                            }
                        }
                        AppLogger.Logger.debug(TAG, "getStaffAttendanceData() - staffAttendance: " + staffAttendance.toString());
                    }
                    mLoadingUtils.hide();
                }

                @Override
                public void onCancelled(@NonNull DatabaseError databaseError) {
                    mLoadingUtils.hide();
                    AppLogger.Logger.debug("Fire", "databaseError:" + databaseError.getDetails());
                }
            });
        } else {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
        }
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back-stack entry, the left action-bar button pops back; otherwise
            // it opens the navigation drawer.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Staff Timecard", 0, "", R.drawable.back, "", 0);
                // Utils.relRight and Utils.relLeft are static fields, so these listeners replace
                // whatever an earlier screen set on the same action bar.
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });

            } else {
                Utils.actionbarImplement(getActivity(), "Staff Timecard", 0, "", R.drawable.toggle, "", 0);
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
     * The teacher name is read before the write so the success callbacks can include it in the
     * confirmation alert.
     */
    private void markAttendance() {
        String teacherName = mUserSession.getLoggedUserData().getFullName();
        if (checkedInElsewhere) {
            if (getActivity() != null) {
                mAlertDialogHandler.showAlert(getString(R.string.please_checkout_from_another_room));
            }
            return;
        }
        if (ConnectivityReceiver.isConnected(getActivity()) || getActivity() == null) {
            StaffAttendance attendance = markStaffAttendanceModel();
            mLoadingUtils.show();
            DatabaseReference attendanceRef = FirebaseDatabase.getInstance().
                    getReference("staff_attendance");
            // A known open entry is overwritten in place under its own key with the full model,
            // which now carries a check-out time.
            if (!attendanceId.equalsIgnoreCase("")) {
                attendance.setAttendanceId(attendanceId);
                attendanceRef
                        .child(attendanceId)
                        .setValue(attendance)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                mLoadingUtils.hide();
                                // Clearing both fields means the next tap starts a new check-in,
                                // even though the button image and label are not switched back
                                // here.
                                attendanceId = "";
                                checkInTime = "";
                                if (getActivity() != null) {
                                    mAlertDialogHandler.showAlert(teacherName + ": " + Utils.getStringCurrentUTCDateNew("MMMM dd, yyyy hh:mm a", System.currentTimeMillis()) + " entered");
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // Any failure other than the permission-denied test shows the exception
                        // message; appending "" turns a null message into the text "null" instead
                        // of passing null.
                        if (e instanceof FirebaseFirestoreException
                                && ((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });

            } else {
                // push() creates the key on the client before anything is written, so the key can
                // be stored as the entry's attendanceId and the node key and the field match.
                DatabaseReference pushedPostRef = attendanceRef.push();
                String postId = pushedPostRef.getKey();
                if (postId != null) {
                    attendance.setAttendanceId(postId);
                } else {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                    }
                    // Without a key nothing is written, and the loader is hidden before returning.
                    return;
                }

                pushedPostRef
                        .setValue(attendance)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                mLoadingUtils.hide();
                                // Keeping the new id and check-in time lets the next tap close
                                // this entry without querying again.
                                attendanceId = postId;
                                checkInTime = attendance.getCheckInTime();
                                if (getActivity() != null) {
                                    mAlertDialogHandler.showAlert(teacherName + ": " + Utils.getStringCurrentUTCDateNew("MMMM dd, yyyy hh:mm a", System.currentTimeMillis()) + " entered");
                                }
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (e instanceof FirebaseFirestoreException
                                && ((FirebaseFirestoreException) e).getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
            }
        } else {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
        }
    }

    @NonNull
    private StaffAttendance markStaffAttendanceModel() {
        String teacherId = mUserSession.getLoggedUserData().getUserId();
        String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        long currentUtcMillis = Utils.getUTCMillis();
        String currentUTCDate = Utils.getStringCurrentUTCDate("MMMM dd, yyyy", currentUtcMillis);
        // The second token of "MM/dd/yyyy HH:mm:ss" after splitting on the space is the "HH:mm:ss"
        // time, taken from the same millis as the date so the two agree.
        String currentUtcTime = Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", currentUtcMillis).split(" ")[1];
        String whereFilter = currentUTCDate + "_" + teacherId + "_" + roomId;
        // whereFilterWeb leaves out the room, so it matches every entry of this teacher on this
        // date.
        String whereFilterWeb = currentUTCDate + "_" + teacherId;

        StaffAttendance attendance = new StaffAttendance();
        attendance.setAttendanceId(attendanceId);
        // New entry: current time is the check-in and there is no check-out yet
        if(attendanceId.equalsIgnoreCase(""))
        {
            attendance.setCheckInTime(currentUtcTime);
            currentUtcTime = null;
        }
        else
            attendance.setCheckInTime(checkInTime);
        attendance.setCheckOutTime(currentUtcTime);
        attendance.setDate(currentUTCDate);
        attendance.setDaycareCode(daycareCode);
        attendance.setRoom(roomId);
        attendance.setTeacherId(teacherId);
        attendance.setWhereFilter(whereFilter);
        attendance.setWhereFilterWeb(whereFilterWeb);

        return attendance;
    }
}
