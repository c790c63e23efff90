/*
 * Shows a dialog where a logged-in staff member picks active students from a list and sends one
 * message to each selected student's parents. On create, admins and subadmins load every active
 * student of their daycare with one Firestore query. Other users first load their teacher document
 * and then walk its rooms one at a time, querying each room's active students. For each student
 * loaded, a parents query appends that student's active parents to a shared list that submit later
 * filters by student id. Selection is kept both in each student's selected flag and in a map keyed
 * by student id. Submit writes an encrypted chat message and a recent-messages document per
 * selected student, then calls the notification service.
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
import com.google.firebase.firestore.Query;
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
import com.evvotec.childjournal.controllers.home.adapters.SelectedChildrenForMultipleMessagesAdapter;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.rest_models.MessageNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class DialogSendMessageMultipleStudents extends Dialog implements
        View.OnClickListener {
    private static final String TAG = DialogSendMessageMultipleStudents.class.getName();
    private AesCbc mAesCbc;
    public Dialog d;
    public Button btnSubmit;
    public Activity mActivity;
    EditText edtMssage;
    ImageView imgCross;
    /**
     * Cursor over the teacher's room ids, built in getTeacherData; gerRoomsIterable takes one key
     * per call, so this holds the walk's position between asynchronous room queries.
     */
    IterableList<Object> iterableListRoomList;
    UserSession mUserSession;
    /**
     * Chat messages are written here; submit creates one new auto-id document in it per selected
     * student.
     */
    CollectionReference collection = FirebaseFirestore.getInstance().collection("messages");
    private RecyclerView rvCategoryList;
    private SelectedChildrenForMultipleMessagesAdapter selectedChildrenForMultipleMessagesAdapter;
    private LoadingUtils mLoadingUtils;
    private String
            STUDENT_DATA = "studentData";
    /**
     * Parents from every per-student query pile up here. A parent linked to several loaded
     * students appears once per such student, which is why submit removes duplicate receivers by
     * id.
     */
    private ArrayList<Parent> mParentArrayList = new ArrayList<>();
    /**
     * Parent queries started by getParentNew that have not yet completed. Example: 3 students
     * loaded gives 3, and the loading indicator is hidden only when the count returns to 0.
     */
    private int mPendingParentQueries = 0;
    private ArrayList<Student> mInvoiceStatusList = new ArrayList<>();
    /**
     * The same list instance is handed to the adapter in setAdapter, so appending here and calling
     * notifyDataSetChanged is enough to show new rows.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    /**
     * Selected students keyed by student id; submit iterates this map, not the display list, so it
     * must stay in step with each student's selected flag.
     */
    private HashMap<String, Student> mSelectedStudentsMap = new HashMap<>();
    private UserServices mUserServices;
    private ToggleButton mToggleButton;
    /**
     * Room ids taken from the teacher document's room_number field; only the keys are walked.
     */
    HashMap<String, Boolean> roomListHashMap = new HashMap<>();


    /**
     * Only the activity and the loader are set here; views, services and the session are set up
     * later in onCreate.
     */
    public DialogSendMessageMultipleStudents(Activity activity) {
        super(activity);
        this.mActivity = activity;
        mLoadingUtils = new LoadingUtils(activity);

    }


    /**
     * parentId may be several ids joined by commas, as submit passes, e.g. "p1,p2", and the same
     * string fills both receiver id and parent id. The room id is left empty. Only a failed call
     * is logged; the user gets no feedback and nothing is retried.
     */
    private void callMessageNotificationApi(String message, String parentId,
                                            String studentId) {
        MessageNotification mMessageNotification = new MessageNotification();
        mMessageNotification.setReceiverId(parentId);
        mMessageNotification.setSenderId(mUserSession.getLoggedUserData().getUserId());
        mMessageNotification.setMessage(message);
        mMessageNotification.setTitle(mActivity.getString(R.string.message_title) + mUserSession.getLoggedUserData().getFirstName());
        mMessageNotification.setStudentId(studentId);
        mMessageNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        mMessageNotification.setRoomId("");
        mMessageNotification.setType("message_to_parent");
        mMessageNotification.setParentId(parentId);
        mMessageNotification.setTeacherId(mUserSession.getLoggedUserData().getUserId());
        mUserServices.sendMessageNotification(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler mResponseHandler) {
                if (!mResponseHandler.isExecuted()) {
                    String errorMessage = mResponseHandler.getMessage();
                    AppLogger.Logger.error(TAG, "callMessageNotificationApi Error: " + errorMessage);
                }
            }
        }, mMessageNotification);
    }

    /**
     * Each call starts at most one room query, and that query's completion calls back here, so
     * rooms are fetched strictly in sequence. Example with rooms A and B: call, query A, complete,
     * call, query B, complete, call, cursor empty, hide loader.
     */
    private void gerRoomsIterable() {
        boolean hasMoreRooms = iterableListRoomList.hasNext();
        if (hasMoreRooms) {
            Object key = iterableListRoomList.next();
            // Prints the room key and its map value to standard output.
            System.out.println("Key = " + key + ", Value = " + roomListHashMap.get(key));
            getDaycareStudentsRoomVise((String) key);
        } else {
            mLoadingUtils.hide();
        }


    }

    /**
     * Clears the display list, then queries active students of the logged user's daycare; each
     * result is appended and starts its own parents query.
     */
    private void getDaycareStudentsNew() {
        mDisplayStudentsList.clear();
        mLoadingUtils.show();
        Query studentQuery = FirebaseFirestore.getInstance()
                .collection("student")
                .whereEqualTo("daycare_code",
                        mUserSession.getLoggedUserData().getDaycareCode())
                .whereEqualTo("student_status", "Active");

        studentQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()

                    ) {
                        AppLogger.Logger.debug(TAG, "snapshot: " + dataSnapshot.toString());
                        Student student = new Student(dataSnapshot.getData());
                        AppLogger.Logger.debug(TAG, "studentId: " + student.getStudentId());
                        mDisplayStudentsList.add(student);
                        // getParentNew raises the pending counter synchronously inside this loop,
                        // and Firestore delivers callbacks on the main thread, so no parent
                        // callback can lower it before the zero check below runs.
                        getParentNew(student);


                    }
                } else {
                    if (mActivity != null) {
                        new Alert(mActivity, mActivity.getString(R.string.something_went_wrong));
                    }
                }
                // Loading stays until the last per-student parent query has finished.
                if (mPendingParentQueries == 0) {
                    mLoadingUtils.hide();
                }

                // Rows show students only, so the list is refreshed right away instead of waiting
                // for the parent queries.
                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mActivity == null) {
                    return;
                }
                // Adds the exception text as an alert; the loader is hidden here too.
                Utils.showAlert(mActivity, "" + e.getMessage());
                mLoadingUtils.hide();
            }
        });
    }


    /**
     * Matches students whose room_number map holds this room id set to true; roomId "r1" gives the
     * field path room_number.r1. A student in two of the teacher's rooms is returned by both
     * queries and added once per room.
     */
    private void getDaycareStudentsRoomVise(String roomId) {
        // Each room's students are added to the display list gathered over the room walk.
        Query studentQuery = FirebaseFirestore.getInstance()
                .collection("student")
                .whereEqualTo("room_number." + roomId, true)
                .whereEqualTo("student_status", "Active");


        studentQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()

                    ) {
                        AppLogger.Logger.debug(TAG, "snapshot: " + dataSnapshot.toString());
                        Student student = new Student(dataSnapshot.getData());
                        AppLogger.Logger.debug(TAG, "studentId: " + student.getStudentId());
                        mDisplayStudentsList.add(student);
                        // Uses getParentTeacher, which does not touch the pending counter.
                        getParentTeacher(student);

                    }
                } else {
                    if (mActivity != null) {
                        new Alert(mActivity, mActivity.getString(R.string.something_went_wrong));
                    }
                }
                mLoadingUtils.hide();
                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                // The next room is requested once this room's students are in, so rooms are
                // loaded one after another.
                gerRoomsIterable();

            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (mActivity == null) {
                    return;
                }
                // Firestore runs the complete listener for failed tasks as well, so a failed room
                // still reaches the else branch above and the walk moves on; this listener only
                // adds the exception text.
                Utils.showAlert(mActivity, "" + e.getMessage());
                mLoadingUtils.hide();
            }
        });
    }

    /**
     * Adds the active parents whose student map has this student id set to true to the shared
     * parent list, and tracks the query in the pending counter.
     */
    private void getParentNew(Student selectedStudentObject) {
        Query parentsQuery = FirebaseFirestore.getInstance().collection("parents").
                whereEqualTo("login_status", "Active").
                whereEqualTo("student." + selectedStudentObject.getStudentId(), true);

        if (parentsQuery == null) {
            return;
        }
        // Raised before the query is sent, so the counter cannot reach zero while this query is
        // still outstanding.
        mPendingParentQueries++;

        parentsQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    // Counted as done before the early returns below, so an empty or null result
                    // still lowers the counter.
                    onParentQueryDone();

                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().isEmpty()) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()

                    ) {
                        Parent parentUser = new Parent(dataSnapshot.getData());
                        mParentArrayList.add(parentUser);
                    }
                } else {
                    // A failed task also reaches this listener, so the counter goes down even
                    // though no failure listener is attached.
                    onParentQueryDone();
                    if (mActivity != null) {
                        new Alert(mActivity, mActivity.getString(R.string.something_went_wrong)).show();
                    }
                }
            }

        });

    }


    /**
     * Example: with 2 pending, the first completion leaves 1, and the second leaves 0 and hides
     * the loader.
     */
    private void onParentQueryDone() {
        mPendingParentQueries--;
        if (mPendingParentQueries == 0) {
            mLoadingUtils.hide();
        }
    }

    /**
     * Same parents query as getParentNew, used on the room path; instead of counting, each
     * completion simply hides the loader.
     */
    private void getParentTeacher(Student student) {

        Query parentsTeacherQuery = FirebaseFirestore.getInstance().collection("parents").
                whereEqualTo("login_status", "Active").
                whereEqualTo("student." + student.getStudentId(), true);


        if (parentsTeacherQuery == null) {
            return;
        }

        parentsTeacherQuery.get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mLoadingUtils.hide();
                    if (task.getResult() == null) {
                        return;
                    }
                    if (task.getResult().isEmpty()) {
                        return;
                    }
                    if (task.getResult().getDocuments() == null) {
                        return;
                    }
                    for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()

                    ) {
                        Parent parentUser = new Parent(dataSnapshot.getData());
                        mParentArrayList.add(parentUser);
                    }
                } else {
                    mLoadingUtils.hide();
                    if (mActivity != null) {
                        new Alert(mActivity, mActivity.getString(R.string.something_went_wrong)).show();
                    }
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();

            }
        });
    }

    /**
     * Loads the logged user's teacher document, reads its room_number map, and starts the
     * room-by-room student walk.
     */
    private void getTeacherData() {
        if (mActivity == null) {
            return;
        }
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("teacher").document(mUserSession.getLoggedUserData().getUserId())
                .get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (mActivity == null) {
                    return;
                }
                if (task.isSuccessful()) {
                    mLoadingUtils.hide();

                    DocumentSnapshot dataSnapshot = task.getResult();

                    // If no teacher document exists, nothing is loaded and the list stays empty.
                    if (dataSnapshot.exists()) {
                        AppLogger.Logger.debug(TAG, "dataSnapshot: " + dataSnapshot.toString());

                        User teacher = new User(dataSnapshot.getData());
                        if (dataSnapshot.contains("room_number")) {
                            try {
                                // If the stored value is not a HashMap, the cast throws, the catch
                                // swallows it, and the field keeps its earlier map, which is empty
                                // on first load, so no rooms are walked.
                                roomListHashMap = (HashMap<String, Boolean>) dataSnapshot.get("room_number");
                                teacher.setRoomIdMap(roomListHashMap);
                            } catch (Exception e) {
                            }
                        }
                        // With no rooms the walk never starts; the loader was already hidden
                        // above.
                        if (roomListHashMap.size() > 0) {
                            mDisplayStudentsList.clear();
                            // Copies the key set into a list, so rooms are visited in HashMap
                            // iteration order.
                            iterableListRoomList = new IterableList<>(Arrays.asList(roomListHashMap.keySet().toArray()));
                            gerRoomsIterable();
                        }
                    }
                } else {
                    mLoadingUtils.hide();

                    if (mActivity != null) {
                        new Alert(mActivity, mActivity.getString(R.string.something_went_wrong));
                    }

                }

            }
        }).addOnFailureListener(new OnFailureListener() {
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
     * Must run before any loading starts, because the query callbacks call notifyDataSetChanged on
     * the adapter that setAdapter creates.
     */
    private void initRecyclerView() {
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext());
        rvCategoryList.setLayoutManager(mLayoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * The toggle ends up checked only when every displayed student is selected. Example: 3
     * students with 2 selected leaves it unchecked. An empty list hides the toggle. The
     * setChecked(true) call is overwritten by the result of the loop.
     */
    private void resetSelectAll() {
        boolean isAllSelected = true;
        if (mDisplayStudentsList.size() > 0) {
            mToggleButton.setVisibility(View.VISIBLE);
            mToggleButton.setChecked(true);
            for (Student selectedStudentObject : mDisplayStudentsList) {
                if (!selectedStudentObject.isSelected()) {
                    isAllSelected = false;
                    break;
                }
            }
            mToggleButton.setChecked(isAllSelected);
            setSelectAllLook();
        } else {
            mToggleButton.setVisibility(View.INVISIBLE);
            setSelectAllLook();
        }
    }

    /**
     * Sets the flag and keeps the map in step. The containsKey check keeps an entry that is
     * already present, and unchecking removes it by student id.
     */
    private void selectUnSelectItem(Student selectedStudentObject, int pos, boolean isChecked) {
        selectedStudentObject.setSelected(isChecked);
        mDisplayStudentsList.set(pos, selectedStudentObject);
        if (selectedStudentObject.isSelected()) {
            if (!mSelectedStudentsMap.containsKey(selectedStudentObject.getStudentId())) {
                mSelectedStudentsMap.put(selectedStudentObject.getStudentId(), selectedStudentObject);
            }

        } else {
            mSelectedStudentsMap.remove(selectedStudentObject.getStudentId());
        }
    }

    /**
     * The adapter and this dialog share mDisplayStudentsList, so a change made on either side is
     * seen by the other.
     */
    private void setAdapter() {
        selectedChildrenForMultipleMessagesAdapter = new SelectedChildrenForMultipleMessagesAdapter(mActivity,
                mDisplayStudentsList);
        rvCategoryList.setAdapter(selectedChildrenForMultipleMessagesAdapter);
        selectedChildrenForMultipleMessagesAdapter.setOnItemClickListener(new OnItemClickListener<Student>() {
            @Override
            public void onItemClick(Student item, int position) {
                // The flag is flipped, while the map is toggled by membership, so this only stays
                // consistent while the flag and the map agree for this student.
                boolean isChecked = !item.isSelected();
                item.setSelected(isChecked);
                mDisplayStudentsList.set(position, item);
                selectedChildrenForMultipleMessagesAdapter.notifyItemChanged(position, item);
                if (mSelectedStudentsMap.containsKey(item.getStudentId())) {
                    mSelectedStudentsMap.remove(item.getStudentId());
                } else {
                    mSelectedStudentsMap.put(item.getStudentId(), item);
                }
                // Recomputed after every row click, so selecting the last unselected student
                // checks select-all and unselecting any student clears it.
                resetSelectAll();
            }
        });

    }

    /**
     * Colours follow the toggle's checked state, so this must run after any setChecked call.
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


    /**
     * Submit and the close icon both reach the dismiss at the end; any other view id returns
     * without closing the dialog.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                // Trimmed text is captured before the loop, so clearing the field inside the loop
                // does not change later messages.
                String messageText = edtMssage.getText().toString().trim();
                if (StringsOperations.getTextFromEditText(edtMssage).isEmpty()) {
                    edtMssage.setError("Type message");
                    Utils.showAlert(mActivity, "Type message");
                    return;
                }

                if (mSelectedStudentsMap.size() == 0) {
                    Utils.showAlert(mActivity, "Select student");
                    return;
                }

                String message_text = "New message from " + mUserSession.getLoggedUserData().getFirstName();

                for (String studentId : mSelectedStudentsMap.keySet()) {
                    Student studentObject = mSelectedStudentsMap.get(studentId);
                    ArrayList<String> parentsList = new ArrayList<>();
                    ArrayList<String> parentsNameList = new ArrayList<>();

                    // ADDING PARENTS IN THE UNIQUE LIST OF RECEIVERS

                    for (Parent parentObject : mParentArrayList) {
                        // A parent is a receiver when its student map contains the student id. Ids
                        // and full names are de-duplicated separately, so the two lists may differ
                        // in length.
                        if (parentObject.getStudent().containsKey(studentObject.getStudentId())) {
                            if (!parentsList.contains(parentObject.getUser_id())) {
                                parentsList.add(parentObject.getUser_id());
                            }
                            if (!parentsNameList.contains(parentObject.getFullName())) {
                                parentsNameList.add(parentObject.getFullName());
                            }
                        }

                    }

                    // The student id serves as the chat key, so each conversation is keyed by the
                    // student and the sender.
                    String chatKey = studentObject.getStudentId();
                    String myUserId = mUserSession.getLoggedUserData().getUserId();
                    ChatMessage chatPush = new ChatMessage();
                    // Only the stored copy is encrypted; the notification below gets the plain
                    // text.
                    chatPush.setMessage(mAesCbc.encrypt(messageText));
                    chatPush.setSentToId(chatKey);
                    chatPush.setSentById(myUserId);
                    chatPush.setRead(false);
                    chatPush.setSentTime(System.currentTimeMillis());
                    // Example: user u9 sending about student s1 gives "u9_AND_s1".
                    chatPush.setWhereFilter(myUserId + "_AND_" + chatKey);
                    // document() makes the id on the client, so it can be put into the payload
                    // before the write and the stored message carries its own id.
                    DocumentReference newRef = collection.document();
                    if (newRef.getId() != null) {
                        chatPush.setMessageId(newRef.getId());
                        // The write is not awaited, and a failure is not reported.
                        newRef.set(chatPush.toHasMap());

                        DocumentReference recentDoc = FirebaseFirestore.getInstance().collection("recentMessages")
                                .document(chatKey + "_" + myUserId);
                        Map<String, Object> chatMap = new HashMap<>();
                        chatMap.put("parents_name", parentsNameList);
                        chatMap.put("parents_ids", parentsList);
                        chatMap.put("chat", chatPush);
                        chatMap.put("student_id", chatKey);
                        recentDoc.set(chatMap).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {
                                AppLogger.Logger.error(TAG, "recentDoc: " + e.getMessage());
                            }
                        });

                        // Example: ["p1","p2"] becomes "p1,p2"; a student with no loaded parents
                        // gives an empty string.
                        String parentIds = TextUtils.join(",", parentsList);
                        callMessageNotificationApi(messageText, parentIds, chatKey);

                        edtMssage.setText("");

                    } else {
                        AppLogger.Logger.error(TAG, "sendMessage(): Fb, newRef.getKey cannot be NULL.");
                        if (mActivity != null) {
                            new Alert(mActivity, mActivity.getString(R.string.insert_message_failed)).show();
                        }

                    }
                }

                // Shown once all writes have been started, not after they finish.
                Toast.makeText(mActivity, "Message Sent", Toast.LENGTH_LONG).show();
                break;
            case R.id.img_cross:
                break;

            default:
                return;
        }
        dismiss();
    }

    /**
     * Views, services, the session and the adapter are all set up before any loading starts,
     * because the query callbacks use every one of them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_multiple_message_students);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnSubmit = findViewById(R.id.btn_submit);
        edtMssage = findViewById(R.id.edt_message);
        imgCross = findViewById(R.id.img_cross);
        rvCategoryList = findViewById(R.id.rv_students_list);
        mToggleButton = findViewById(R.id.toggle_btn_select_all);
        mUserServices = new UserServicesImpl();
        mAesCbc = new AesCbc();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        btnSubmit.setOnClickListener(this);
        imgCross.setOnClickListener(this);

        // Applies the toggle's new state to every displayed student through selectUnSelectItem,
        // keeping the flags and the selection map in step, then redraws all rows.
        mToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ToggleButton toggleButton = (ToggleButton) view;
                boolean isChecked = toggleButton.isChecked();
                Student selectedStudentObject;
                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                    selectedStudentObject = mDisplayStudentsList.get(i);
                    selectUnSelectItem(selectedStudentObject, i, isChecked);
                }

                selectedChildrenForMultipleMessagesAdapter.notifyDataSetChanged();
                setSelectAllLook();
            }
        });
        initRecyclerView();
        // The role string, compared without case, picks the path: admin or subadmin loads the
        // whole daycare, and any other role loads only the teacher's rooms.
        if (mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin") ||
                mUserSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin")) {
            getDaycareStudentsNew();
        } else {
            getTeacherData();

        }


    }


}
