/*
 * Shows a dialog in which the logged-in staff member picks other active staff of the same daycare
 * and sends each of them the same message. onCreate binds the views, creates the services and
 * session, wires the listeners and builds the list. It then loads staff from the Firestore
 * "teacher" collection into the list the adapter displays. Selection lives in two places that must
 * change together: each User's selected flag and mSelectedStudentsMap, keyed by user id. On
 * submit, each selected user gets an encrypted ChatMessage document in "StaffMessages" and a
 * push-notification API call, and then the dialog closes.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.adapters.SelectedStaffForMultipleMessagesAdapter;
import com.evvotec.childjournal.controllers.home.fragments.ChatChildrenListingFragment;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.rest_models.MessageNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DialogSendMessageMultipleStaff extends Dialog implements
        View.OnClickListener {
    private String STUDENT_DATA = "studentData";
    private final static String TAG = DialogSendMessageMultipleStudents.class.getName();
    private LoadingUtils mLoadingUtils;
    IterableList<Object> iterableListRoomList;
    public Activity mActivity;
    public Dialog d;
    public Button btnSubmit;
    EditText edtMssage;
    ImageView imgCross;
    private RecyclerView rvCategoryList;
    private AesCbc mAesCbc;
    private UserServices mUserServices;
    UserSession mUserSession;
    private SelectedStaffForMultipleMessagesAdapter selectedChildrenForMultipleMessagesAdapter;
    private ArrayList<Parent> mParentArrayList = new ArrayList<>();
    /**
     * Each outgoing message is written to its own auto-id document in this collection by the
     * submit handler.
     */
    CollectionReference collection = FirebaseFirestore.getInstance().collection("StaffMessages");
    private ArrayList<Student> mInvoiceStatusList = new ArrayList<>();
    /**
     * The adapter is given this list in setAdapter, and getDaycareStaffNew refills it in place.
     * Row clicks and the select-all toggle replace its entries by position.
     */
    ArrayList<User> mDisplayStudentsList = new ArrayList<>();

    /**
     * Holds the selected users keyed by user id. The submit handler sends one message per key, so
     * a user id can be messaged at most once per send.
     */
    private HashMap<String, User> mSelectedStudentsMap = new HashMap<>();

    HashMap<String, Boolean> roomListHashMap = new HashMap<>();

    private ToggleButton mToggleButton;


    /**
     * Only stores the activity and creates the loading indicator. Views, services and the session
     * are set in onCreate, so every other method relies on onCreate having run first.
     */
    public DialogSendMessageMultipleStaff(Activity a) {

        super(a);
        this.mActivity = a;
        mLoadingUtils = new LoadingUtils(mActivity);
    }


    /**
     * The studentId parameter receives the recipient's user id from onClick. Sender id and teacher
     * id are both set to the logged-in user, the room id is empty, and the type is
     * "message_to_staff".
     */
    private void callMessageNotificationApi(String message, String receiverIds, final String studentId) {

        MessageNotification mMessageNotification = new MessageNotification();
        mMessageNotification.setReceiverId(receiverIds);
        mMessageNotification.setSenderId(mUserSession.getLoggedUserData().getUserId());
        mMessageNotification.setMessage(message);
        // The title is the resource string with the sender's first name appended directly, with no
        // separator added here.
        mMessageNotification.setTitle(mActivity.getString(R.string.message_title) + mUserSession.getLoggedUserData().getFirstName());
        mMessageNotification.setStudentId(studentId);
        mMessageNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        mMessageNotification.setRoomId("");
        mMessageNotification.setType("message_to_staff");
        mMessageNotification.setTeacherId(mUserSession.getLoggedUserData().getUserId());

        // The call is asynchronous and nothing waits for it. Only a failed result is acted on, and
        // it is only logged, so the user sees no error.
        mUserServices.sendMessageNotification(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandlerModel) {

                if (!responseHandlerModel.isExecuted()) {
                    String strMsg = responseHandlerModel.getMessage();
                    AppLogger.Logger.error(TAG, "callMessageNotificationApi Error: " + strMsg);
                }
            }
        }, mMessageNotification);
    }

    /**
     * Clearing the list first means reloading does not duplicate rows. The query keeps only
     * "teacher" documents whose daycare_code matches the logged-in user and whose login_status is
     * "Active".
     */
    private void getDaycareStaffNew() {
        mDisplayStudentsList.clear();
        mLoadingUtils.show();
        FirebaseFirestore.getInstance()
                .collection("teacher")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("login_status", "Active")
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            if (task.getResult() == null) {
                                return;
                            }

                            if (task.getResult().getDocuments() == null) {
                                return;
                            }
                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                AppLogger.Logger.debug(TAG, "snapshot: " + snapshot.toString());

                                // Each User is built from the raw document field map.
                                User mUser = new User(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "studentId: " + mUser.getUserId());
                                // skip the logged-in staff member
                                if (!mUser.getUserId().equals(mUserSession.getLoggedUserData().getUserId())) {
                                    mDisplayStudentsList.add(mUser);
                                }
                                mLoadingUtils.hide();
                            }

                        } else {
                            if (mActivity != null) {
                                new Alert(mActivity, mActivity.getString(R.string.something_went_wrong));
                            }
                        }
                        // The adapter is refreshed once, after the whole result is processed. On
                        // an unsuccessful task the list stays empty.
                        mLoadingUtils.hide();
                        selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        if (mActivity == null) {
                            return;
                        }
                        Utils.showAlert(mActivity, "" + e.getMessage());
                        mLoadingUtils.hide();
                    }
                });
    }

    /**
     * LinearLayoutManager defaults to a vertical list. The adapter must exist before
     * getDaycareStaffNew's callback calls notifyDataSetChanged on it.
     */
    private void initRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }


    /**
     * The toggle is checked only when the list is non-empty and every user is selected. For
     * example, with 3 staff and 2 selected, the loop finds the unselected one and unchecks it. An
     * empty list hides the toggle as INVISIBLE, which keeps its layout space.
     */
    private void resetSelectAll() {
        if (mDisplayStudentsList.size() > 0) {
            mToggleButton.setVisibility(View.VISIBLE);
            mToggleButton.setChecked(true);
            for (User mStudent : mDisplayStudentsList) {
                if (!mStudent.isSelected()) {
                    mToggleButton.setChecked(false);
                    break;
                }
            }
        } else {
            mToggleButton.setVisibility(View.INVISIBLE);
        }
        setSelectAllLook();
    }

    /**
     * The select-all toggle uses this to set a row's flag and keep the map in step. The
     * containsKey check leaves an existing entry unchanged. The adapter is not notified here; the
     * caller refreshes once after the loop.
     */
    private void selectUnSelectItem(User mStudent, int position, boolean isSelectedItem) {

        mStudent.setSelected(isSelectedItem);
        mDisplayStudentsList.set(position, mStudent);

        if (mStudent.isSelected()) {
            if (!mSelectedStudentsMap.containsKey(mStudent.getUserId())) {
                mSelectedStudentsMap.put(mStudent.getUserId(), mStudent);
            }
        } else {
            mSelectedStudentsMap.remove(mStudent.getUserId());
        }
    }

    /**
     * Creates the adapter over mDisplayStudentsList and installs the row-click handler that
     * toggles selection.
     */
    private void setAdapter() {

        selectedChildrenForMultipleMessagesAdapter = new SelectedStaffForMultipleMessagesAdapter(mActivity,
                mDisplayStudentsList);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);


        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<User>() {
            @Override
            public void onItemClick(User mStudent, int position) {

                // The flag is flipped, while the map is toggled by key presence rather than by the
                // new flag value. The two stay consistent only because every other change goes
                // through selectUnSelectItem, which updates both together.
                mStudent.setSelected(!mStudent.isSelected());
                mDisplayStudentsList.set(position, mStudent);
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, mStudent);

                if (mSelectedStudentsMap.containsKey(mStudent.getUserId())) {
                    mSelectedStudentsMap.remove(mStudent.getUserId());
                } else {
                    mSelectedStudentsMap.put(mStudent.getUserId(), mStudent);
                }

                // Recomputed after every row click, so selecting the last unselected row also
                // checks select-all.
                resetSelectAll();
            }
        });
    }

    /**
     * A checked toggle uses the select-all drawable with white text; an unchecked one uses the
     * white drawable with black text.
     */
    private void setSelectAllLook() {
        if (mToggleButton.isChecked()) {
            mToggleButton.setBackgroundResource(R.drawable.round_button_select_all);
            mToggleButton.setTextColor(mActivity.getResources().getColor(R.color.white));
        } else {
            mToggleButton.setBackgroundResource(R.drawable.round_button_white);
            mToggleButton.setTextColor(mActivity.getResources().getColor(R.color.black));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // The trimmed text is kept for sending, while the emptiness check goes through the
                // StringsOperations helper on the field itself.
                String message = edtMssage.getText().toString().trim();
                if (StringsOperations.getTextFromEditText(edtMssage).isEmpty()) {
                    edtMssage.setError("Type message");
                    Utils.showAlert(mActivity, "Type message");
                    return;
                }

                // Refuses to send when no recipient is selected.
                if (mSelectedStudentsMap.size() == 0) {
                    Utils.showAlert(mActivity, "Select student");
                    return;
                }

                String title = "New message from " + mUserSession.getLoggedUserData().getFirstName();
                // Sends one document and one notification call per selected id. For example, 3
                // selected staff produce 3 Firestore writes and 3 API calls.
                for (String studentId : mSelectedStudentsMap.keySet()) {
                    User mUser = mSelectedStudentsMap.get(studentId);
                    ArrayList<String> receiverIds = new ArrayList<>();
                    receiverIds.add(mUser.getUserId());

                    String sentToId = mUser.getUserId();
                    String sentById = mUserSession.getLoggedUserData().getUserId();
                    ChatMessage chatMessage = new ChatMessage();
                    // The stored message text is encrypted with mAesCbc, while the notification
                    // API receives the plain trimmed text.
                    chatMessage.setMessage(mAesCbc.encrypt(message));
                    chatMessage.setSentToId(sentToId);
                    chatMessage.setSentById(sentById);
                    chatMessage.setRead(false);
                    chatMessage.setSentTime(System.currentTimeMillis());
                    // The filter combines the sender and recipient ids, for example "a1_AND_b2"
                    // for sender a1 and recipient b2.
                    chatMessage.setWhereFilter(sentById + "_AND_" + sentToId);

                    // document() generates the id locally, so it can be stored in the message as
                    // messageId before the document is written.
                    DocumentReference newRef = collection.document();
                    if (newRef.getId() != null) {
                        String key = newRef.getId();
                        chatMessage.setMessageId(key);
                        // The write is not awaited, and the "Message Sent" toast appears whatever
                        // its outcome.
                        newRef.set(chatMessage.toHasMap());


                        FirebaseFirestore mFirebaseFirestore = FirebaseFirestore.getInstance();
                        CollectionReference mCollectionReference = mFirebaseFirestore.collection("recentMessages");

                        Map<String, Object> mRecentMessageModelAndTeacher = new HashMap<>();
                        mRecentMessageModelAndTeacher.put("chat", chatMessage);
                        mRecentMessageModelAndTeacher.put("teacher_id", sentToId);

                        // receiverIds holds a single id, so the join yields just that id.
                        callMessageNotificationApi(message, TextUtils.join(",", receiverIds), sentToId);

                        // Clearing the field inside the loop does not affect later iterations,
                        // because the text was already captured in message.
                        edtMssage.setText("");

                    } else {
                        AppLogger.Logger.error(TAG, "sendMessage(): Fb, newRef.getKey cannot be NULL.");
                        if (mActivity != null) {
                            new Alert(mActivity, mActivity.getString(R.string.insert_message_failed)).show();
                        }
                    }
                }
                // After every selected user has been processed, the dialog closes and the activity
                // switches to the chat listing fragment.
                Toast.makeText(mActivity, "Message Sent", Toast.LENGTH_LONG).show();
                dismiss();
                Utils.SwitchFragements(mActivity, new ChatChildrenListingFragment());

                break;
            // The cross closes the dialog without sending anything.
            case R.id.img_cross:
                dismiss();
                break;
            default:
                break;
        }
    }

    /**
     * The order matters here. Views are found before listeners are attached. The session and
     * services are set before the staff query, which reads the session. initRecyclerView runs
     * before getDaycareStaffNew so the adapter exists when the query's callback refreshes it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.fragment_dialog_send_message_multiple_staff);
        // The transparent window background lets the layout's own shape show instead of the
        // default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edtMssage = (EditText) findViewById(R.id.edt_message);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        rvCategoryList = (RecyclerView) findViewById(R.id.rv_students_list);
        mToggleButton = (ToggleButton) findViewById(R.id.toggle_btn_select_all);

        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        btnSubmit.setOnClickListener(this);
        imgCross.setOnClickListener(this);

        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ToggleButton flips its checked state before calling onClick, so this reads the
                // new state the user just chose.
                boolean isSelectAll = ((ToggleButton) view).isChecked();

                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                    User mStudent = mDisplayStudentsList.get(i);
                    selectUnSelectItem(mStudent, i, isSelectAll);
                }
                // Refreshes all rows once after every row has been changed.
                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                setSelectAllLook();
            }
        });

        initRecyclerView();
        getDaycareStaffNew();
    }
}
