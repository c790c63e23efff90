/*
 * Loads data in a fixed chain. getTeachers reads the active staff of the logged parent's centre.
 * getKids then reads the parent's document to find the children and fetches each child's document.
 * Once every child read has finished, showData joins the two lists by shared rooms into the
 * adapter's groups. The loading indicator is shown at the start of the chain and hidden on each
 * way it ends. A tap on a teacher builds the chat arguments from that child, the teacher and the
 * logged parent.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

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
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnChildItemClickListener;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.TeachersListStudentViseListAdapter;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.TeacherListStudentVise;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * A parent's teachers, grouped per child: for each of the parent's children the active staff of
 * the centre who share one of the child's rooms. A teacher opens the chat with that teacher about
 * that child.
 */
@RuntimePermissions
public class TeachersListStudentFragment extends Fragment {

    public static final String TAG = TeachersListStudentFragment.class.getSimpleName();

    /**
     * Views of the fragment_invoices layout used for this screen: the list holds the per-child
     * groups, the text is the empty message and the pay button is hidden.
     */
    @BindView(R.id.rv_invoices)
    RecyclerView mRvInvoices;
    @BindView(R.id.no_invoices)
    TextView mTvNoInvoices;
    @BindView(R.id.btn_pay)
    Button mBtnPay;

    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    /**
     * Shown by onFailureListener when Firestore answers PERMISSION_DENIED.
     */
    private AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private TeachersListStudentViseListAdapter mAdapter;
    /**
     * The adapter's data; showData rebuilds it completely from mKids and mTeachers, which hold the
     * raw reads.
     */
    private final ArrayList<TeacherListStudentVise> mTeacherListStudentVises = new ArrayList<>();
    /**
     * Filled by getTeachers; each user carries its Firestore document id as its user id.
     */
    private final ArrayList<User> mTeachers = new ArrayList<>();
    /**
     * Filled by getKids' per-child reads in the order they complete, not in the order of the
     * parent's map.
     */
    private final ArrayList<Student> mKids = new ArrayList<>();

    public TeachersListStudentFragment() {
        // Required empty public constructor
    }

    public static TeachersListStudentFragment newInstance(Bundle bundle) {
        TeachersListStudentFragment fragment = new TeachersListStudentFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created before the type check from the host cast to Activity; getTeachers shows it as
        // soon as onViewCreated runs.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_invoices, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // The pay button has no use on this screen. The empty text stays hidden until showData
        // finds no groups.
        mBtnPay.setVisibility(View.GONE);
        mTvNoInvoices.setText("No teachers found.");
        mTvNoInvoices.setVisibility(View.GONE);

        mRvInvoices.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvInvoices.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new TeachersListStudentViseListAdapter(getActivity(), mTeacherListStudentVises, -1);
        mRvInvoices.setAdapter(mAdapter);
        // parent is the group index into mTeacherListStudentVises, which gives the child; item is
        // the tapped teacher.
        mAdapter.setOnChildItemClickListener(new OnChildItemClickListener() {
            @Override
            public void OnChildItemClick(View v, Object item, int parent, int child) {
                openChat(mTeacherListStudentVises.get(parent).getStudent(), (User) item);
            }
        });
        // Starts the read chain, which ends in showData filling the list.
        getTeachers();
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    /**
     * Rebuilt on every resume. With a back-stack count of 2 or more, the left button shows a back
     * arrow that pops; with 0 or 1 it shows the drawer toggle.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), getString(R.string.teacher_list_title), 0, "", R.drawable.back, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), getString(R.string.teacher_list_title), 0, "", R.drawable.toggle, "", 0);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
        // The right slot gets no icon here and is disabled, so a listener left by another screen
        // cannot fire.
        Utils.relRight.setEnabled(false);
    }

    /**
     * Picks the chat room as the first room marked true for both the child and the teacher. For
     * example, child {r1=false, r2=true} and teacher {r2=true} gives r2. With several shared rooms
     * the pick follows the map's iteration order; with none the id stays empty. Teachers reach
     * this list only by sharing a room with the child.
     */
    private void openChat(Student student, User teacher) {
        String roomId = "";
        if (student.getRoomIdMap() != null && teacher.getRoomIdMap() != null) {
            for (Map.Entry<String, Boolean> entry : student.getRoomIdMap().entrySet()) {
                if (Boolean.TRUE.equals(entry.getValue()) && Boolean.TRUE.equals(teacher.getRoomIdMap().get(entry.getKey()))) {
                    roomId = entry.getKey();
                    break;
                }
            }
        }
        Bundle bundle = new Bundle();
        bundle.putString("bundle_key_first_name", teacher.getFirstName());
        bundle.putString("bundle_key_last_name", teacher.getLastName());
        bundle.putString("bundle_key_user_id", teacher.getUserId());
        bundle.putString("bundle_key_student_id", student.getStudentId());
        bundle.putString("bundle_key_room_id", roomId);
        // Needs a logged user; without one getTeachers stops before any list item exists to tap.
        bundle.putString("bundle_key_parent_id", mUserSession.getLoggedUserData().getUserId());
        // Hands the chat every parent of the child, not only the logged one.
        bundle.putSerializable("bundle_key_parent_id_list", student.getParentIdList());
        bundle.putSerializable("bundle_key_parent_name_list", student.getParentNameList());
        mOnFragmentInteraction.onFragment(bundle, ChatFragment.TAG);
    }

    /**
     * Active staff of the parent's centre, then the parent's children.
     */
    private void getTeachers() {
        // Without a logged user the method only logs; offline it shows an alert. In both cases the
        // loader was never shown, so nothing needs hiding.
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            return;
        }
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        // Staff match on equality with the parent's daycare_code and with a login_status of
        // exactly "Active".
        FirebaseFirestore.getInstance().collection("teacher")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("login_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed task also reaches onFailureListener, which hides the loader and
                        // shows an alert. Here the loader is only hidden and showData is not
                        // called, so the list keeps its previous content.
                        if (!task.isSuccessful() || task.getResult() == null) {
                            mLoadingUtils.hide();
                            return;
                        }
                        // Cleared just before refilling, so a repeated load replaces the staff
                        // instead of duplicating them.
                        mTeachers.clear();
                        for (QueryDocumentSnapshot document : task.getResult()) {
                            User teacher = new User(document.getData());
                            teacher.setUserId(document.getId());
                            mTeachers.add(teacher);
                        }
                        // Children are read only after the staff because showData joins each child
                        // against mTeachers.
                        getKids();
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    private void getKids() {
        // Reads the logged parent's own document; its "student" field maps child ids to a flag.
        FirebaseFirestore.getInstance().collection("parents").document(mUserSession.getLoggedUserData().getUserId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A failure, a missing document or a missing or non-map "student" field
                        // ends the chain with showData. Since mKids has not been cleared yet, it
                        // shows any previously loaded children, or the empty text on a first load.
                        if (!task.isSuccessful() || task.getResult() == null || !task.getResult().exists()
                                || !(task.getResult().get("student") instanceof Map)) {
                            mLoadingUtils.hide();
                            showData();
                            return;
                        }
                        Map<String, Object> studentMap = (Map<String, Object>) task.getResult().get("student");
                        // Only ids flagged true count: {s1=true, s2=false} yields [s1].
                        final ArrayList<String> ids = new ArrayList<>();
                        for (Map.Entry<String, Object> entry : studentMap.entrySet()) {
                            if (Boolean.TRUE.equals(entry.getValue())) {
                                ids.add(entry.getKey());
                            }
                        }
                        mKids.clear();
                        // With no children, showData runs on an empty mKids and the "No teachers
                        // found." text shows.
                        if (ids.isEmpty()) {
                            mLoadingUtils.hide();
                            showData();
                            return;
                        }
                        // A one-element array acts as a counter that the anonymous listeners can
                        // change. It starts at the number of reads, for example 3, and each
                        // completion lowers it, so the third one, in any order, hides the loader
                        // and calls showData. Firestore delivers these callbacks on the main
                        // thread, so the decrements do not race.
                        final int[] pending = {ids.size()};
                        for (final String id : ids) {
                            FirebaseFirestore.getInstance().collection("student").document(id).get()
                                    .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                                        @Override
                                        public void onComplete(@NonNull Task<DocumentSnapshot> studentTask) {
                                            // A failed or missing child document is skipped but
                                            // still counted down, so one bad id cannot hold the
                                            // loader open.
                                            if (studentTask.isSuccessful() && studentTask.getResult() != null
                                                    && studentTask.getResult().exists() && studentTask.getResult().getData() != null) {
                                                Student student = new Student(studentTask.getResult().getData());
                                                student.setStudentId(id);
                                                mKids.add(student);
                                            }
                                            pending[0]--;
                                            if (pending[0] == 0) {
                                                mLoadingUtils.hide();
                                                showData();
                                            }
                                        }
                                    });
                        }
                    }
                })
                .addOnFailureListener(onFailureListener);
    }

    /**
     * Shared by both top-level reads. The per-child reads have no failure listener and rely on
     * their complete listeners.
     */
    private final OnFailureListener onFailureListener = new OnFailureListener() {
        @Override
        public void onFailure(@NonNull Exception e) {
            mLoadingUtils.hide();
            // PERMISSION_DENIED gets the dedicated dialog. Any other error shows its message, and
            // a null message prints as "null" through the string concatenation.
            if (e instanceof FirebaseFirestoreException
                    && ((FirebaseFirestoreException) e).getCode() == FirebaseFirestoreException.Code.PERMISSION_DENIED) {
                alertDialogPermissionDeniedFragment.showAlert();
            } else {
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        }
    };

    /**
     * One group per child, listing the staff who share a room with the child.
     */
    private void showData() {
        // Skips the update when the list view is not bound.
        if (mRvInvoices == null) {
            return;
        }
        // Rebuilt from scratch each time. For each child, it collects every staff member who
        // shares at least one room flagged true on both sides; the break adds each teacher at most
        // once. For example, child {r1=true} with teachers A {r1=true} and B {r2=true} gives one
        // group holding only A.
        mTeacherListStudentVises.clear();
        for (Student student : mKids) {
            ArrayList<User> teachers = new ArrayList<>();
            HashMap<String, Boolean> studentRooms = student.getRoomIdMap();
            for (User teacher : mTeachers) {
                HashMap<String, Boolean> teacherRooms = teacher.getRoomIdMap();
                if (studentRooms == null || teacherRooms == null) {
                    continue;
                }
                for (Map.Entry<String, Boolean> entry : studentRooms.entrySet()) {
                    if (Boolean.TRUE.equals(entry.getValue()) && Boolean.TRUE.equals(teacherRooms.get(entry.getKey()))) {
                        teachers.add(teacher);
                        break;
                    }
                }
            }
            // Children with no matching staff are left out, so the empty text shows only when no
            // child has any.
            if (!teachers.isEmpty()) {
                mTeacherListStudentVises.add(new TeacherListStudentVise(student, teachers));
            }
        }
        mAdapter.notifyDataSetChanged();
        mTvNoInvoices.setVisibility(mTeacherListStudentVises.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        TeachersListStudentFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * Call only through TeachersListStudentFragmentPermissionsDispatcher, which checks storage
     * permissions first.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void downloadAndShowInvoice(final String invoiceUrl) {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        new FileDownloader("", invoiceUrl, getActivity(), 2, new FileDownloader.OnDoneListener() {
            @Override
            public void onSuccess(File file) {
                mLoadingUtils.hide();
                Utils.showPdf(getActivity(), file);
            }

            @Override
            public void onFailure(final String errorMessage) {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mLoadingUtils.hide();
                            if (getActivity() != null)
                                new Alert(getActivity(), errorMessage).show();
                        }
                    });
                }
            }
        }).execute();
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationale(final PermissionRequest request) {
        if (getActivity() == null) {
            return;
        }
        new AlertDialog.Builder(getActivity())
                .setMessage(R.string.permission_rationale)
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

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedPermissions() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAsk() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }
}
