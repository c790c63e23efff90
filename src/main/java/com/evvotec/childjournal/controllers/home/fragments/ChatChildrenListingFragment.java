package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.BaseFragment;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.LoginDialog;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogSendMessageMultipleStaff;
import com.evvotec.childjournal.controllers.home.DialogSendMessageMultipleStudents;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ChatChildreanListingAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ChatStaffListingAdapter;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class ChatChildrenListingFragment extends BaseFragment {

    public static final String TAG = ChatChildrenListingFragment.class.getSimpleName();

    private UserSession mUserSession;
    private OnFragmentInteraction mOnFragmentInteraction;
    private ChatChildreanListingAdapter mInvoicesAdapter;
    private ChatStaffListingAdapter mStaffInvoicesAdapter;
    private AesCbc mAesCbc;
    private LoadingUtils mLoadingUtils;

    @BindView(R.id.rv_invoices)
    RecyclerView mRvInvoices;
    @BindView(R.id.txt_no_data)
    TextView txtNoData;
    @BindView(R.id.txt_no_emp_data)
    TextView txt_no_emp_data;

    SegmentedButtonGroup segmentedChatButtonGroup;

    private ArrayList<Student> mStudentsList = new ArrayList<>();

    private ArrayList<User> mStaffList = new ArrayList<>();
    private ArrayList<Parent> mParentArrayList = new ArrayList<>();
    private ArrayList<Student> mInvoiceStatusList = new ArrayList<>();
   private ListenerRegistration mChatEventListenerRegistration;

    private ArrayList<Room> mRoomList = new ArrayList<>();
    Unbinder unbinder;

    ArrayList<String> parentidList = new ArrayList<>();
    ArrayList<String> parentsNamesList = new ArrayList<>();

    private ArrayList<ChatMessage> mMessages = new ArrayList<>();

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    public ChatChildrenListingFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);

        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_chat_children_listing, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        HomeActivity.segmentPos = 0;
        if (mChatEventListenerRegistration!=null){
            mChatEventListenerRegistration.remove();
        }
        if (unbinder != null) {
            unbinder.unbind();
        }
        super.onDestroy();
    }
    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
        initRvInvoices();
        if (HomeActivity.segmentPos == 0) {
            segmentedChatButtonGroup.setPosition(0, 0);
            if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {
                getRooms();
            } else {
                getDaycareStudentsNew("");
            }
        }

        else if (HomeActivity.segmentPos == 1) {
            segmentedChatButtonGroup.setPosition(1, 0);
            getDaycareStaff();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        mAesCbc = new AesCbc();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserId();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        segmentedChatButtonGroup = view.findViewById(R.id.segmentedChatButtonGroup);
        segmentedChatButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int position) {
                if (position == 0) {
                    HomeActivity.segmentPos = 0;
                    initRvInvoices();
                    if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("teacher")) {
                        getRooms();
                    } else {
                        getDaycareStudentsNew("");
                    }
                }
                if (position == 1) {
                    HomeActivity.segmentPos = 1;
                    initRvInvoices();
                    getDaycareStaff();
                }

            }
        });
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        int fragmentsOnBackStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (fragmentsOnBackStackCount > 1) {
            Utils.actionbarImplement(getActivity(), "Messages", 0, "", R.drawable.back, "", R.drawable.message_chat);
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.segmentPos = 0;
                    getActivity().getSupportFragmentManager().popBackStack(0, 0);
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "Messages", 0, "", R.drawable.toggle, "", R.drawable.message_chat);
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
                getDayCareInfoForSubscription();
            }
        });
    }
    private void initRvInvoices() {
        RecyclerView.LayoutManager lLayout = new LinearLayoutManager(getContext());
        mRvInvoices.setLayoutManager(lLayout);
        mRvInvoices.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }
    private void setAdapter() {
        if (HomeActivity.segmentPos == 0) {
            mInvoicesAdapter = new ChatChildreanListingAdapter(getActivity(), mStudentsList);
            mRvInvoices.setAdapter(mInvoicesAdapter);
            mInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
                @Override
                public  void onItemClick(Student student, int position) {
                    Bundle bundle = new Bundle();
                    bundle.putString("bundle_key_first_name", getFirstNameDecrypt(student.getFirst_name()));
                    bundle.putString("bundle_key_last_name", getFirstNameDecrypt(student.getLast_name()));
                    bundle.putString("bundle_key_user_id", "");
                    bundle.putString("bundle_key_student_id", student.getStudentId());
                    bundle.putString("bundle_key_room_id", "");
                    bundle.putString("bundle_key_parent_id", student.getParent_id());
                    bundle.putSerializable("bundle_key_parent_id_list", student.getParentIdList());
                    bundle.putSerializable("bundle_key_parent_name_list", student.getParentNameList());
                    mOnFragmentInteraction.onFragment(bundle, ChatFragment.TAG);
                    if (mChatEventListenerRegistration != null) {
                        mChatEventListenerRegistration.remove();
                    }
                }
            });
        }
        else if (HomeActivity.segmentPos == 1) {
            mStaffInvoicesAdapter = new ChatStaffListingAdapter(getActivity(), mStaffList);
            mRvInvoices.setAdapter(mStaffInvoicesAdapter);
            mStaffInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
                @Override
                public  void onItemClick(User user, int position) {
                    Bundle bundle = new Bundle();

                    bundle.putString("bundle_key_first_name", user.getFirstName());
                    bundle.putString("bundle_key_last_name", user.getLastName());
                    bundle.putString("bundle_key_user_id", "");
                    bundle.putString("bundle_key_user_id", user.getUserId());
                    bundle.putString("bundle_key_room_id", "");
                    bundle.putString("bundle_key_parent_id", "");
                    bundle.putSerializable("bundle_key_parent_id_list", "");
                    bundle.putSerializable("bundle_key_parent_name_list", "");
                    mOnFragmentInteraction.onFragment(bundle, StaffChatFragment.TAG);
                    if (mChatEventListenerRegistration != null) {
                        mChatEventListenerRegistration.remove();
                    }
                }
            });
        }
    }

    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void downloadAndShowInvoice(final String invoiceUrl) {


        if (getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                }
                return;
            }
        }

        mLoadingUtils.show();

        FileDownloader fileDownloader = new FileDownloader("", invoiceUrl, getActivity(), 2, new FileDownloader.OnDoneListener() {
            @Override
            public void onFailure(final String errorMessage) {
                mLoadingUtils.hide();

                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            new Alert(getActivity(), errorMessage).show();
                        }
                    });
                }
            }

            @Override
            public void onSuccess(File file) {
                mLoadingUtils.hide();
                Utils.showPdf(getActivity(), file);
            }
        });

        fileDownloader.execute();
    }

    private void getDaycareStaff() {
        if (mStudentsList != null && mStudentsList.size() > 0)
        {
            mStudentsList.clear();
        }
        if (mStaffList != null && mStaffList.size() > 0)
        {
            mStaffList.clear();
        }
        if (mInvoiceStatusList != null && mInvoiceStatusList.size() > 0)
        {
            mInvoiceStatusList.clear();
        }

        mLoadingUtils.show();

        Query finalQuerry;

        finalQuerry = FirebaseFirestore.getInstance().collection("teacher").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).whereEqualTo("login_status", "Active");
        if (finalQuerry == null)
        {
            mLoadingUtils.hide();
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mChatEventListenerRegistration = finalQuerry.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                        if (dataSnapshot == null || dataSnapshot.isEmpty() || !isFragmentValid()) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }

                            if (txt_no_emp_data != null) {
                                txt_no_emp_data.setVisibility(View.VISIBLE);
                                txtNoData.setVisibility(View.GONE);
                            }

                            if (mRvInvoices !=null)
                                mRvInvoices.setVisibility(View.GONE);

                        } else {
                            if (mStaffList != null && mStaffList.size() > 0)
                            {
                                mStaffList.clear();
                            }
                            mLoadingUtils.hide();

                            for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {
                                AppLogger.Logger.debug(TAG, "snapshot: " + snapshot.toString());
                                User student = new User(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "studentId: " + student.getUserId());

                                if (!mStaffList.contains(student) && !student.getUserId().equals(mUserSession.getLoggedUserData().getUserId())) {
                                    mStaffList.add(student);
                                    getStaffUnReadMessageNew(student);

                                }
                            }

                            Collections.sort(mStaffList, new Comparator<User>() {
                                public int compare(User obj1, User obj2) {

                                    return (WordUtils.capitalizeFully(obj1.getFirstName())).compareTo(WordUtils.capitalizeFully(obj2.getFirstName()));

                                }
                            });

                            if (mStaffList != null && mStaffList.size() > 0) {
                                if (txt_no_emp_data != null)
                                    txt_no_emp_data.setVisibility(View.GONE);
                                if (mRvInvoices !=null)
                                    mRvInvoices.setVisibility(View.VISIBLE);

                            } else {
                                if (txt_no_emp_data != null) {
                                    txt_no_emp_data.setVisibility(View.VISIBLE);
                                    txtNoData.setVisibility(View.GONE);
                                }
                                if (mRvInvoices !=null)
                                    mRvInvoices.setVisibility(View.GONE);
                            }

                        }
                        mStaffInvoicesAdapter.notifyDataSetChanged();

                    }
                });
            }
        },1000);
    }

    private void getDaycareStudents(String daycareCode) {

        if (mStudentsList != null && mStudentsList.size() > 0)
        {
            mStudentsList.clear();
        }
        if (mInvoiceStatusList != null && mInvoiceStatusList.size() > 0)
        {
            mInvoiceStatusList.clear();
        }
        if (InternetUtils.internetNotAvailable(getActivity())) {
            return;
        }

        mLoadingUtils.show();
        FirebaseDatabase.getInstance().getReference("student").orderByChild("daycare_code/").equalTo(mUserSession.getLoggedUserData().getDaycareCode()).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    AppLogger.Logger.debug(TAG, "snapshot: " + dataSnapshot.toString());
                    Student student = snapshot.getValue(Student.class);
                    AppLogger.Logger.debug(TAG, "studentId: " + student.getStudentId());

                        if (student.getStudent_status() != null && student.getStudent_status().equals("Active")) {
                            mStudentsList.add(student);
                            getParent(student);
                            getLastMessage(student);

                        } else {
                            AppLogger.Logger.debug(TAG, "student STATUS: " + student.getStudent_status());

                            if (mStudentsList != null && mStudentsList.size() > 0) {
                                String studentIdFinish = mStudentsList.get(mStudentsList.size() - 1).getStudentId();
                               if (studentIdFinish.equalsIgnoreCase(student.getStudentId())) {
                                    mLoadingUtils.hide();
                                }
                            }
                        }
                }

                if (!dataSnapshot.hasChildren()) {
                    mLoadingUtils.hide();
                }
                mInvoicesAdapter.notifyDataSetChanged();

            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                AppLogger.logStackTrace(databaseError.toException(), TAG, "getInvoices()");
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void getDaycareStudentsNew(String roomId) {

        if (mStudentsList != null && mStudentsList.size() > 0) {
            mStudentsList.clear();
        }
        if (mStaffList != null && mStaffList.size() > 0) {
            mStaffList.clear();
        }
        if (mInvoiceStatusList != null && mInvoiceStatusList.size() > 0) {
            mInvoiceStatusList.clear();
        }
        mLoadingUtils.show();
        Query studentCollection = FirebaseFirestore.getInstance().collection("student");
        Query studentCollectionFinal = roomId.equalsIgnoreCase("") ? studentCollection.whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                : studentCollection.whereEqualTo("room_number." + roomId, true);


        Query finalQuerry = studentCollectionFinal.whereEqualTo("student_status", "Active");
        if (finalQuerry == null) {
            return;
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                mChatEventListenerRegistration = finalQuerry.addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                        if (dataSnapshot == null || dataSnapshot.isEmpty() || !isFragmentValid()) {
                            if (mLoadingUtils != null) {
                                mLoadingUtils.hide();
                            }
                            if (txtNoData != null) {
                                txtNoData.setVisibility(View.VISIBLE);
                                txt_no_emp_data.setVisibility(View.GONE);
                            }
                            if (mRvInvoices !=null) {
                                mRvInvoices.setVisibility(View.GONE);
                            }
                        } else {
                            if (mStudentsList != null && mStudentsList.size() > 0) {
                                mStudentsList.clear();
                            }
                            for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {
                                AppLogger.Logger.debug(TAG, "snapshot: " + snapshot.toString());
                                Student student = new Student(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "studentId: " + student.getStudentId());
                                mStudentsList.add(student);
                                getParentLastMessageNew(student);
                            }

                            if (mStudentsList != null && mStudentsList.size() > 0) {

                                if (txtNoData != null)
                                    txtNoData.setVisibility(View.GONE);
                                if (mRvInvoices !=null) {
                                    mRvInvoices.setVisibility(View.VISIBLE);
                                }

                            } else {
                                if (txtNoData != null) {
                                    txtNoData.setVisibility(View.VISIBLE);
                                    txt_no_emp_data.setVisibility(View.VISIBLE);

                                }
                                if (mRvInvoices !=null) {
                                    mRvInvoices.setVisibility(View.GONE);

                                }

                            }

                        }
                        mInvoicesAdapter.notifyDataSetChanged();

                    }
                });
            }
        },1000);
    }

    private void getStaffUnReadMessageNew(User staff) {
        FirebaseFirestore.getInstance().collection("StaffMessages").whereEqualTo("sentById", staff.getUserId()).whereEqualTo("sentToId", mUserSession.getLoggedUserData().getUserId()).whereEqualTo("isRead", false).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                if (dataSnapshot == null || dataSnapshot.isEmpty() || !isFragmentValid()) {
                    mLoadingUtils.hide();

                    getStaffLastMessageNew(staff);
                } else {
                    mLoadingUtils.hide();

                    AppLogger.Logger.debug(TAG, "getUnReadMessage() - DataSnapshot: " + dataSnapshot.toString());
                    ArrayList<ChatMessage> messages = new ArrayList();

                    for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {
                        ChatMessage chatMessage = new ChatMessage(snapshot.getData());
                        messages.add(chatMessage);
                    }

                    if (messages.size() == 0) {
                        return;
                    }
                    int readCount = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        if (staff.getUserId().equalsIgnoreCase(messages.get(i).getSentById())) {
                            readCount = readCount + 1;
                            staff.setSendtMessageTime(messages.get(i).getSentTime());
                        }
                    }

                    Collections.sort(messages, Collections.reverseOrder());

                    if (messages.size() > 0) {
                        staff.setLastMessage(messages.get(0).getMessage());
                        String time = Utils.compareDates(System.currentTimeMillis(), messages.get(0).getSentTime());
                        if (!time.equalsIgnoreCase("")) {
                            staff.setTimeOrDate(time);
                        }
                    } else {
                        getStaffLastMessageNew(staff);
                    }

                    staff.setReadChatLabelCount(readCount);

                    Collections.sort(mStaffList, new Comparator<User>() {
                        public int compare(User obj1, User obj2) {
                            return obj2.getTimeOrDate().compareTo(obj1.getTimeOrDate());
                        }
                    });

                    mStaffInvoicesAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    private void getUnReadMessageNew(Student student) {
        FirebaseFirestore.getInstance().collection("messages").whereEqualTo("sentById", student.getStudentId()).whereEqualTo("sentToId", mUserSession.getLoggedUserData().getUserId()).whereEqualTo("isRead", false).addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                if (dataSnapshot != null && !dataSnapshot.isEmpty() && isFragmentValid()) {
                    AppLogger.Logger.debug(TAG, "getUnReadMessage() - DataSnapshot: " + dataSnapshot.toString());
                    ArrayList<ChatMessage> messages = new ArrayList();

                    for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {
                        ChatMessage chatMessage = new ChatMessage(snapshot.getData());
                        messages.add(chatMessage);
                    }

                    if (messages.size() == 0) {
                        return;
                    }
                    int readCount = 0;
                    for (int i = 0; i < messages.size(); i++) {
                        if (student.getStudentId().equalsIgnoreCase(messages.get(i).getSentById())) {
                            readCount = readCount + 1;
                            student.setSendtMessageTime(messages.get(i).getSentTime());
                        }
                    }
                    student.setReadLabelCount(readCount);

                    Collections.sort(mStudentsList, new Comparator<Student>() {
                        public int compare(Student obj1, Student obj2) {
                            return (obj2.getSendtMessageTime()).compareTo(obj1.getSendtMessageTime());
                        }
                    });
                    mInvoicesAdapter.notifyDataSetChanged();

                }
            }
        });

    }

    private void getLastMessageNew(Student student) {
        FirebaseFirestore.getInstance().collection("recentMessages").document(student.getStudentId() + "_" + mUserSession.getLoggedUserData().getUserId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                if (dataSnapshot == null || !dataSnapshot.exists() || !isFragmentValid()) {
                    mLoadingUtils.hide();
                    getParentNew(student);

                } else {
                    AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                    Object chat = dataSnapshot.get("chat");
                    Object parent_ids = dataSnapshot.get("parents_ids");
                    Object parent_name = dataSnapshot.get("parents_name");

                    ChatMessage message = new ChatMessage((Map<String,Object>)chat);

                    student.setLastMessage(message.getMessage());
                    String time = Utils.compareDates(System.currentTimeMillis(), message.getSentTime());
                    if (!time.equalsIgnoreCase("")) {
                        student.setTimeOrDate(time);
                    }

                    for (int i = 0; i <mStudentsList.size(); i++)
                    {
                        if (mStudentsList.get(i).getStudentId().equalsIgnoreCase(student.getStudentId()))
                        {
                            mStudentsList.set(i, student);
                        }
                        String studentIdFinish = mStudentsList.get(mStudentsList.size() - 1).getStudentId();
                        if (studentIdFinish.equalsIgnoreCase(student.getStudentId())) {
                            mLoadingUtils.hide();
                        }

                        parentidList = (ArrayList<String>) parent_ids;

                        parentsNamesList = (ArrayList<String>) parent_name;
                        student.setParentIdList(parentidList);

                        student.setParentNameList(parentsNamesList);
                        AppLogger.Logger.error("parentsNamesList" + parentsNamesList, "parentidList" + parentidList);

                        if (parentsNamesList != null && parentidList != null && parentsNamesList.size() >= 1 && parentidList.size() >= 1)
                          {

                            if (parentsNamesList != null && parentsNamesList.size() > 0) {
                                student.setParent_name(TextUtils.join(",", parentsNamesList));
                            }

                            if (parentidList != null && parentidList.size() > 0) {
                                student.setParent_id(TextUtils.join(",", parentidList));
                            }

                            if (mStudentsList.contains(student))
                            {
                                int index = mStudentsList.indexOf(student);
                                mStudentsList.set(index, student);

                            } else {
                                mStudentsList.add(student);
                                AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                            }

                            Collections.sort(mStudentsList, new Comparator<Student>() {
                                public int compare(Student obj1, Student obj2) {

                                    return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                                }
                            });

                            mInvoicesAdapter.notifyDataSetChanged();

                            if (mUserSession == null) {
                                return;
                            }
                            if (mUserSession.getLoggedUserData() == null) {
                                return;
                            }
                            if (mUserSession.getLoggedUserData().getUserId() == null) {
                                return;
                            }
                            getUnReadMessageNew(student);
                        } else {
                            fetchParents(student);
                        }
                    }

                }
            }
        });
    }

    public void getDayCareInfoForSubscription() {
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("dayCare").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                            mLoadingUtils.hide();
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        } else {
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                long currentTime = Calendar.getInstance().getTimeInMillis();
                                long trialPeriod = dayCare.getTrialPeriodEndDateMillis();

                                if (currentTime < trialPeriod) {
                                    mLoadingUtils.hide();
                                    if (HomeActivity.segmentPos == 0) {
                                        DialogSendMessageMultipleStudents alert = new DialogSendMessageMultipleStudents(getActivity());
                                        alert.show();
                                    }  else if (HomeActivity.segmentPos == 1) {
                                        DialogSendMessageMultipleStaff alert = new DialogSendMessageMultipleStaff(getActivity());
                                        alert.show();
                                    }
                                } else {
                                    subscriptonHit(dayCare);
                                }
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

    public void subscriptonHit(final DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() != null) {
                Utils.showAlert(getActivity(), "Daycare data is NULL.");
            }
        }
        FirebaseFirestore.getInstance().collection("subscription").whereEqualTo("daycare_code", dayCare.getAliseOf()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                mLoadingUtils.hide();
                if (task == null || !task.isSuccessful() || task.getResult() == null || task.getResult().isEmpty() || task.getResult().getDocuments() == null || task.getResult().getDocuments().isEmpty()) {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                    }

                } else {
                    for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                        Subscription subscription = new Subscription(snapshot.getData());
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                        String currentDate = Utils.StringgetCurrentDate();
                        if (currentDate == null || currentDate.equals("")) {
                            return;
                        }

                        Date currenDateFinal = Utils.convertStringTodate(currentDate);
                        Date subsciptionNextDateFinal = Utils.convertStringTodate(subscription.getDateNextPayment());

                        if (subscription.getStatus() == null || subscription.getStatus().equals("") || !subscription.getStatus().equals("active") || subscription.isCancelStatus() || subsciptionNextDateFinal == null || currenDateFinal == null || !subsciptionNextDateFinal.after(currenDateFinal)) {
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                            }
                        } else {
                            if (getActivity() == null) {
                                return;
                            }
                            if (HomeActivity.segmentPos == 0) {
                                DialogSendMessageMultipleStudents alert = new DialogSendMessageMultipleStudents(getActivity());
                                alert.show();
                            }  else if (HomeActivity.segmentPos == 1) {
                                DialogSendMessageMultipleStaff alert = new DialogSendMessageMultipleStaff(getActivity());
                                alert.show();
                            }
                        }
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

    private void getRooms() {
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            mLoadingUtils.show();

            if (mRoomList != null && mRoomList.size() > 0) {
                mRoomList.clear();
            }

            FirebaseFirestore.getInstance().collection("room").whereEqualTo("teacher." + mUserSession.getLoggedUserData().getUserId(), true).get()
                    .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                        @Override
                        public void onComplete(@NonNull Task<QuerySnapshot> task) {
                            if (task.isSuccessful()) {
                                if (task.getResult() == null) {
                                    Utils.showAlert(getActivity(), "No Data found.");
                                    return;
                                }

                                for (QueryDocumentSnapshot document : task.getResult()) {
                                    AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());

                                    String roomName = document.get("room_name").toString();

                                    Room room = new Room();
                                    room.setRoomId(document.getId());
                                    room.setRoomName(roomName);

                                    mRoomList.add(room);
                                }

                                Collections.sort(mRoomList);

                                if (mLoadingUtils != null) {
                                    mLoadingUtils.hide();
                                }

                                if (mRoomList != null && mRoomList.size() > 0) {
                                    getDaycareStudentsNew(mRoomList.get(0).getRoomId());
                                } else {
                                    if (txtNoData != null) {
                                        txtNoData.setVisibility(View.VISIBLE);
                                        txt_no_emp_data.setVisibility(View.GONE);
                                    }
                                    if (mRvInvoices !=null) {
                                        mRvInvoices.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                if (mLoadingUtils != null) {
                                    mLoadingUtils.hide();
                                }
                                AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                Utils.showAlert(getActivity(), "" + task.getException());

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

    private void getLastMessage(Student student) {
        if (InternetUtils.internetNotAvailable(getActivity())) {
            return;
        }

        FirebaseDatabase.getInstance().getReference("messages").child(student.getStudentId() + "_" + mUserSession.getLoggedUserData().getUserId()).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                ArrayList<ChatMessage> messages = new ArrayList<>();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ChatMessage message = snapshot.getValue(ChatMessage.class);

                    if (message != null) {
                        messages.add(message);
                    }
                }

                if (messages.size() == 0) {
                    return;
                }

                student.setLastMessage(messages.get(messages.size() - 1).getMessage());
                String time = Utils.compareDates(System.currentTimeMillis(), messages.get(messages.size() - 1).getSentTime());
                if (!time.equalsIgnoreCase("")) {
                    student.setTimeOrDate(time);
                }

                for (int i = 0; i <mStudentsList.size(); i++)
                {
                    if (mStudentsList.get(i).getStudentId().equalsIgnoreCase(student.getStudentId())) {
                        mStudentsList.set(i, student);
                    }
                }

                mInvoicesAdapter.notifyDataSetChanged();

                if (mUserSession == null) {
                    return;
                }
                if (mUserSession.getLoggedUserData() == null) {
                    return;
                }
                if (mUserSession.getLoggedUserData().getUserId() == null) {
                    return;
                }
                getUnReadMessage(student);
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                AppLogger.logStackTrace(databaseError.toException(), TAG, "getInvoices()");
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void getUnReadMessage(Student student) {
        if (InternetUtils.internetNotAvailable(getActivity())) {
            return;
        }

        FirebaseDatabase.getInstance().getReference("messages").child(student.getStudentId() + "_" + mUserSession.getLoggedUserData().getUserId()).orderByChild("isRead").equalTo(false).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppLogger.Logger.debug(TAG, "getUnReadMessage() - DataSnapshot: " + dataSnapshot.toString());
                ArrayList<ChatMessage> messages = new ArrayList();

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    ChatMessage message = snapshot.getValue(ChatMessage.class);

                    if (message != null) {
                        messages.add(message);
                    }
                }

                if (messages.size() == 0) {
                    return;
                }
                int readCount = 0;
                for (int i = 0; i < messages.size(); i++) {
                    if (student.getStudentId().equalsIgnoreCase(messages.get(i).getSentById())) {
                        readCount = readCount + 1;
                    }
                }
                student.setReadLabelCount(readCount);


                for (int i = 0; i <mStudentsList.size(); i++)
                {
                    if (mStudentsList.get(i).getStudentId().equalsIgnoreCase(student.getStudentId())) {
                        mStudentsList.set(i, student);
                    }
                }
                mInvoicesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                AppLogger.logStackTrace(databaseError.toException(), TAG, "getInvoices()");
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void getParent(Student student) {
        if (InternetUtils.internetNotAvailable(getActivity())) {
            mLoadingUtils.hide();
            return;
        }

        FirebaseDatabase.getInstance().getReference("parents").orderByChild("student/" + student.getStudentId()).equalTo(true).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                ArrayList<String> parent_id = new ArrayList<>();
                if (mStudentsList != null && mStudentsList.size() > 0) {
                    String studentIdFinish = mStudentsList.get(mStudentsList.size() - 1).getStudentId();
                    if (studentIdFinish.equalsIgnoreCase(student.getStudentId())) {
                        mLoadingUtils.hide();
                    }
                }
                String parentName = "";
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    Parent parent = snapshot.getValue(Parent.class);

                    if (parent != null) {
                        if (student.getParent_name() != null) {
                            parentName = student.getParent_name();
                        }

                        if (parent.getFullName() != null && !parent.getFullName().equalsIgnoreCase("")) {
                            if (!parentName.equalsIgnoreCase("")) {
                                parentName = parentName + ", " + parent.getFullName();
                            } else {
                                parentName = parent.getFullName();
                            }
                        }

                        parent_id.add(parent.getUser_id());
                    }
                }

                student.setParent_name(parentName);

                student.setParent_id(TextUtils.join(",", parent_id));

                if (mStudentsList.contains(student))
                {
                    int index = mStudentsList.indexOf(student);
                    mStudentsList.set(index, student);

                } else {
                    mStudentsList.add(student);
                    AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                }

                Collections.sort(mStudentsList, new Comparator<Student>() {
                    public int compare(Student obj1, Student obj2) {

                        return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                    }
                });

                mInvoicesAdapter.notifyDataSetChanged();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
                mLoadingUtils.hide();
                AppLogger.logStackTrace(databaseError.toException(), TAG, "getInvoices()");
                if (getActivity() != null) {
                    new Alert(getActivity(), getString(R.string.something_went_wrong));
                }
            }
        });
    }

    private void getParentNew(Student student) {
        Query finalQuerry;

        finalQuerry = FirebaseFirestore.getInstance().collection("parents").whereEqualTo("login_status", "Active").whereEqualTo("student." + student.getStudentId(), true);
        if (finalQuerry == null) {
            return;
        }
        finalQuerry.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                if (dataSnapshot == null || dataSnapshot.isEmpty()) {
                    mLoadingUtils.hide();
                    if (getActivity() != null) {
                        new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                } else {

                    AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                    ArrayList<String> parent_id = new ArrayList<>();
                    if (mStudentsList != null && mStudentsList.size() > 0) {
                        String studentIdFinish = mStudentsList.get(mStudentsList.size() - 1).getStudentId();
                        if (studentIdFinish.equalsIgnoreCase(student.getStudentId())) {
                            mLoadingUtils.hide();
                        }
                    }


                    String parentName = "";
                    for (DocumentSnapshot snapshot : dataSnapshot.getDocuments()) {

                        Parent parent = new Parent(snapshot.getData());

                        if (student.getParent_name() != null) {
                            parentName = student.getParent_name();
                        }

                        if (parent.getFullName() != null && !parent.getFullName().equalsIgnoreCase("") && (parent.getUser_type() == null || !parent.getUser_type().equals("family_member"))) {
                            if (!parentName.equalsIgnoreCase("")) {
                                parentName = parentName + ", " + parent.getFullName();
                            } else {
                                parentName = parent.getFullName();
                            }
                        }

                        parent_id.add(parent.getUser_id());


                    }
                    student.setParent_name(parentName);

                    student.setParent_id(TextUtils.join(",", parent_id));


                    if (mStudentsList.contains(student))
                    {
                        int index = mStudentsList.indexOf(student);
                        mStudentsList.set(index, student);

                    } else {
                        mStudentsList.add(student);
                        AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                    }

                    Collections.sort(mStudentsList, new Comparator<Student>() {
                        public int compare(Student obj1, Student obj2) {

                            return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                        }
                    });

                    mInvoicesAdapter.notifyDataSetChanged();

                }
            }
        });
    }

    private void getParentLastMessageNew(Student student) {
        String studentId = student.getStudentId();
        String employeeId;
        if (mUserSession != null) {
            if (mUserSession.getLoggedUserData() != null) {
                employeeId = mUserSession.getLoggedUserData().getUserId();
                mLoadingUtils.hide();

                Query firstPerson = FirebaseFirestore.getInstance().collection("messages");
                Query secondPerson = FirebaseFirestore.getInstance().collection("messages");

                Task<QuerySnapshot> msg1 = firstPerson.whereEqualTo("whereFilter", employeeId + "_AND_" + studentId)
                        .orderBy("sentTime", Query.Direction.DESCENDING)
                        .limit(1).get();

                Task<QuerySnapshot> msg2 = secondPerson.whereEqualTo("whereFilter", studentId + "_AND_" + employeeId)
                        .orderBy("sentTime", Query.Direction.DESCENDING)
                        .limit(1).get();

                Tasks.<QuerySnapshot>whenAllSuccess(msg1, msg2).addOnSuccessListener(new OnSuccessListener<List<QuerySnapshot>>() {
                    @Override
                    public void onSuccess(List<QuerySnapshot> querySnapshots) {
                        ArrayList<ChatMessage> currentMsgs = new ArrayList<>();
                        for (QuerySnapshot snapshot : querySnapshots) {
                            for (QueryDocumentSnapshot doc : snapshot) {
                                ChatMessage message = doc.toObject(ChatMessage.class);
                                message.setMessageId(doc.getId());
                                message.setDaycare_code(mUserSession.getDayCareCode());


                                for (DocumentSnapshot document : snapshot.getDocuments()) {
                                    ChatMessage chatMessage = new ChatMessage(document.getData());

                                    if (!currentMsgs.contains(chatMessage)) {
                                        currentMsgs.add(chatMessage);
                                    }

                                    AppLogger.Logger.debug(TAG, "getChatMessages - message: " + (new AesCbc()).decrypt(chatMessage.getMessage()));

                                }

                                processMessages(currentMsgs);
                            }


                        }
                        Collections.sort(currentMsgs, Collections.reverseOrder());
                        if (currentMsgs.size() > 0) {
                            student.setLastMessage(currentMsgs.get(0).getMessage());
                            String time = Utils.compareDates(System.currentTimeMillis(), currentMsgs.get(0).getSentTime());
                            if (!time.equalsIgnoreCase("")) {
                                student.setTimeOrDate(time);
                            }
                        }

                        for (int i = 0; i < mStudentsList.size(); i++) {
                            if (mStudentsList.get(i).getStudentId().equalsIgnoreCase(student.getStudentId())) {
                                mStudentsList.set(i, student);
                            }

                            String studentIdFinish = mStudentsList.get(mStudentsList.size() - 1).getStudentId();
                            if (studentIdFinish.equalsIgnoreCase(student.getStudentId())) {
                                mLoadingUtils.hide();
                            }

                            if (mStudentsList.contains(student)) {
                                int index = mStudentsList.indexOf(student);
                                mStudentsList.set(index, student);

                            } else {
                                mStudentsList.add(student);
                                AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                            }

                          Collections.sort(mStudentsList, new Comparator<Student>() {
                                public int compare(Student obj1, Student obj2) {

                                    return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                                }
                            });


                            AppLogger.Logger.error("parentsNamesList" + parentsNamesList, "parentidList" + parentidList);

                            if (parentsNamesList != null && parentidList != null && parentsNamesList.size() >= 1 && parentidList.size() >= 1) {

                                if (parentsNamesList != null && parentsNamesList.size() > 0) {
                                    student.setParent_name(TextUtils.join(",", parentsNamesList));
                                }

                                if (parentidList != null && parentidList.size() > 0) {
                                    student.setParent_id(TextUtils.join(",", parentidList));
                                }
                                if (mStudentsList.contains(student)) {
                                    int index = mStudentsList.indexOf(student);
                                    mStudentsList.set(index, student);

                                } else {
                                    mStudentsList.add(student);
                                    AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                                }

                                Collections.sort(mStudentsList, new Comparator<Student>() {
                                    public int compare(Student obj1, Student obj2) {

                                        return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                                    }
                                });

                                mInvoicesAdapter.notifyDataSetChanged();


                                if (mUserSession == null) {
                                    return;
                                }
                                if (mUserSession.getLoggedUserData() == null) {
                                    return;
                                }
                                if (mUserSession.getLoggedUserData().getUserId() == null) {
                                    return;
                                }
                                getUnReadMessageNew(student);

                            } else {

                                fetchParents(student);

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
        }

    }

    private void getStaffLastMessageNew(User staff) {
        String staffId = staff.getUserId();
        String employeeId;
        if (mUserSession != null) {
            if (mUserSession.getLoggedUserData() != null) {
                employeeId = mUserSession.getLoggedUserData().getUserId();
                mLoadingUtils.hide();

                Query firstPerson = FirebaseFirestore.getInstance().collection("StaffMessages");
                Query secondPerson = FirebaseFirestore.getInstance().collection("StaffMessages");

                Task<QuerySnapshot> msg1 = firstPerson.whereEqualTo("whereFilter", employeeId + "_AND_" + staffId)
                        .orderBy("sentTime", Query.Direction.DESCENDING)
                        .limit(1).get();

                Task<QuerySnapshot> msg2 = secondPerson.whereEqualTo("whereFilter", staffId + "_AND_" + employeeId)
                        .orderBy("sentTime", Query.Direction.DESCENDING)
                        .limit(1).get();

                Tasks.<QuerySnapshot>whenAllSuccess(msg1, msg2).addOnSuccessListener(new OnSuccessListener<List<QuerySnapshot>>() {
                    @Override
                    public void onSuccess(List<QuerySnapshot> querySnapshots) {
                        ArrayList<ChatMessage> currentMsgs = new ArrayList<>();
                        for (QuerySnapshot snapshot : querySnapshots) {
                            for (QueryDocumentSnapshot doc : snapshot) {
                                ChatMessage message = doc.toObject(ChatMessage.class);
                                message.setMessageId(doc.getId());
                                message.setDaycare_code(mUserSession.getDayCareCode());


                                for (DocumentSnapshot document : snapshot.getDocuments()) {
                                    ChatMessage chatMessage = new ChatMessage(document.getData());

                                    if (!currentMsgs.contains(chatMessage)) {
                                        currentMsgs.add(chatMessage);
                                    }

                                    AppLogger.Logger.debug(TAG, "getChatMessages - message: " + (new AesCbc()).decrypt(chatMessage.getMessage()));

                                }

                                processMessages(currentMsgs);
                            }


                        }
                        Collections.sort(currentMsgs, Collections.reverseOrder());
                        if (currentMsgs.size() > 0) {
                            staff.setLastMessage(currentMsgs.get(0).getMessage());
                            String time = Utils.compareDates(System.currentTimeMillis(), currentMsgs.get(0).getSentTime());
                            if (!time.equalsIgnoreCase("")) {
                                staff.setTimeOrDate(time);
                            }
                        }

                        for (int i = 0; i < mStaffList.size(); i++) {
                            if (mStaffList.get(i).getUserId().equalsIgnoreCase(staff.getUserId())) {
                                mStaffList.set(i, staff);
                            }

                            String studentIdFinish = mStaffList.get(mStaffList.size() - 1).getUserId();
                            if (studentIdFinish.equalsIgnoreCase(staff.getUserId())) {
                                mLoadingUtils.hide();
                            }

                            if (mStaffList.contains(staff)) {
                                int index = mStaffList.indexOf(staff);
                                mStaffList.set(index, staff);

                            } else {
                                mStaffList.add(staff);
                                AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + staff.toString());

                            }

                            Collections.sort(mStaffList, new Comparator<User>() {
                                public int compare(User obj1, User obj2) {

                                    return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirstName()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirstName())));

                                }
                            });

                            mStaffInvoicesAdapter.notifyDataSetChanged();


                            if (mUserSession == null) {
                                return;
                            }
                            if (mUserSession.getLoggedUserData() == null) {
                                return;
                            }
                            if (mUserSession.getLoggedUserData().getUserId() == null) {
                                return;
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
        }

    }

    private void getStaffLastMessageNew_One(User staff) {
         FirebaseFirestore.getInstance().collection("recentMessages").document(mUserSession.getLoggedUserData().getUserId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                if (dataSnapshot == null || !dataSnapshot.exists() || !isFragmentValid()) {
                    mLoadingUtils.hide();

                } else {
                    AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + dataSnapshot.toString());

                    Object chat = dataSnapshot.get("chat");
                    dataSnapshot.get("parents_ids");
                    dataSnapshot.get("parents_name");

                    ChatMessage message = new ChatMessage((Map<String,Object>)chat);

                    staff.setLastMessage(message.getMessage());
                    String time = Utils.compareDates(System.currentTimeMillis(), message.getSentTime());
                    if (!time.equalsIgnoreCase("")) {
                        staff.setTimeOrDate(time);
                    }

                    for (int i = 0; i <mStaffList.size(); i++)
                    {
                        if (mStaffList.get(i).getUserId().equalsIgnoreCase(staff.getUserId()))
                        {
                            mStaffList.set(i, staff);
                        }
                        String studentIdFinish = mStaffList.get(mStaffList.size() - 1).getUserId();
                        if (studentIdFinish.equalsIgnoreCase(staff.getUserId())) {
                            mLoadingUtils.hide();
                        }

                        if (mStaffList.contains(staff))
                        {
                            int index = mStaffList.indexOf(staff);
                            mStaffList.set(index, staff);

                        } else {
                            mStaffList.add(staff);
                            AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + staff.toString());

                        }

                        Collections.sort(mStaffList, new Comparator<User>() {
                            public int compare(User obj1, User obj2) {

                                return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirstName()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirstName())));

                            }
                        });

                        mStaffInvoicesAdapter.notifyDataSetChanged();

                        if (mUserSession == null) {
                            return;
                        }
                        if (mUserSession.getLoggedUserData() == null) {
                            return;
                        }
                        if (mUserSession.getLoggedUserData().getUserId() == null) {
                            return;
                        }
                        getStaffUnReadMessageNew(staff);

                    }
                }
            }
        });
    }

    private void fetchParents(Student student) {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("parents").whereEqualTo("student." + student.getStudentId(), Boolean.TRUE).whereEqualTo("login_status", "Active").addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot dataSnapshot, @Nullable FirebaseFirestoreException e) {
                AppLogger.Logger.debug(TAG, "Fire dataSnapshot: " + dataSnapshot);
                if (dataSnapshot == null) {
                    mLoadingUtils.hide();
                    return;
                }

                if (parentidList != null && parentidList.size() > 0) {
                    parentidList.clear();
                }
                if (parentsNamesList != null && parentsNamesList.size() > 0) {
                    parentsNamesList.clear();
                }

                ArrayList<Parent> list = new ArrayList<>();
                for (DocumentSnapshot document : dataSnapshot.getDocuments()) {
                    Parent parent = new Parent(document.getData());


                    if (parent.getUser_type() != null && parent.getUser_type().equals("family_member")) {
                        // do not show family member
                    } else {


                        list.add(parent);
                        if (parentidList != null) {
                            parentidList.add(parent.getUser_id());
                        }
                        if (parentsNamesList != null) {
                            parentsNamesList.add(parent.getFullName());
                        }


                        if (parentsNamesList != null && parentsNamesList.size() > 0) {
                            student.setParent_name(TextUtils.join(",", parentsNamesList));
                        }

                        if (parentidList != null && parentidList.size() > 0) {
                            student.setParent_id(TextUtils.join(",", parentidList));
                        }


                        if (mStudentsList.contains(student)) {
                            int index = mStudentsList.indexOf(student);
                            mStudentsList.set(index, student);

                        } else {
                            mStudentsList.add(student);
                            AppLogger.Logger.debug(TAG, "Farzi student.. need to check: " + student.toString());

                        }
                        Collections.sort(mStudentsList, new Comparator<Student>() {
                            public int compare(Student obj1, Student obj2) {

                                return (WordUtils.capitalizeFully(getFirstNameDecrypt(obj1.getFirst_name()))).compareTo(WordUtils.capitalizeFully(getFirstNameDecrypt(obj2.getFirst_name())));

                            }
                        });

                        mInvoicesAdapter.notifyDataSetChanged();
                        if (mUserSession == null) {
                            return;
                        }
                        if (mUserSession.getLoggedUserData() == null) {
                            return;
                        }
                        if (mUserSession.getLoggedUserData().getUserId() == null) {
                            return;
                        }
                        getUnReadMessageNew(student);
                    }
                }
                mLoadingUtils.hide();

            } //end - On Event

        });

    }

    private String getFirstNameDecrypt(String name) {
        return mAesCbc.decrypt(name);
    }

    private ArrayList<ChatMessage> processMessages(ArrayList<ChatMessage> newMessages) {
        ArrayList<ChatMessage> newUniqueMessagesToBeAdded = new ArrayList<>();

        for (ChatMessage message : newMessages) {
            int position = mMessages.indexOf(message);
            if (position >= 0) {
                // Message is already added in the list, just update it.
                mMessages.set(position, message);
            } else {
                newUniqueMessagesToBeAdded.add(message);
            }
        }

        return newUniqueMessagesToBeAdded;
    }
    private void openLoginScreen(String daycareCode) {
        if (getActivity() == null) {
            return;
        }

        LoginDialog dialog = new LoginDialog(getActivity(), daycareCode);
        dialog.show();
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
