/*
 * Shows a paged chat between the logged-in parent or teacher and the other side of one student's
 * conversation, kept as documents in the Firestore "messages" collection. onViewCreated reads the
 * arguments and calls initChatRv. initChatRv builds a reversed RecyclerView over mRowsList, loads
 * the newest page through getChatMessagesNew and chatMessageListener, and after a one-second delay
 * attaches a snapshot listener for the four newest messages. Fetched messages are merged into
 * mMessages, grouped by makeChatRows into date-header and sent/received rows, and inserted into
 * the adapter. Sending encrypts the text, writes a new document tagged with a shared whereFilter
 * key, and then calls a notification service. Deleting works on public static selection fields
 * that this class only reads and clears; once every started delete finishes, the chat reloads from
 * page one.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.ChatRows;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.EndlessRecyclerOnScrollListenerChat;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ChatAdapter;
import com.evvotec.childjournal.model.LoadingRowChat;
import com.evvotec.childjournal.model.chat_models.ChatDateRow;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.evvotec.childjournal.model.chat_models.ChatMessageCollection;
import com.evvotec.childjournal.model.chat_models.ChatReceivedMsgRow;
import com.evvotec.childjournal.model.chat_models.ChatSentMsgRow;
import com.evvotec.childjournal.model.rest_models.MessageNotification;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * This fragment holds all operations for Chat between parents and teachers
 */
public class ChatFragment extends Fragment {

    /**
     * Static, like the fields below: these outlive any one fragment instance, which is why
     * onDestroy clears the shared selection and onDestroyView drops the views.
     */
    public static final String TAG = ChatFragment.class.getSimpleName();

    /**
     * Selection-mode views, assigned in onViewCreated and reachable from outside the class.
     * onDestroyView nulls them only while they still belong to this instance's view.
     */
    public static LinearLayout remove_layout, delete_layout;
    public static LinearLayout inner_input_box;
    public static TextView selectedMsgCount;
    public static ImageView img_remove_delete_layout;

    /**
     * Selected ids in order, paired with selectedMsgs, which is keyed by the same ids. Every id
     * listed here must map to a message in selectedMsgs, because the delete click looks each one
     * up and passes the result to removeMessage.
     */
    public static ArrayList<String> selectedMsgIds = new ArrayList<>();
    public static HashMap<String, ChatMessage> selectedMsgs = new HashMap<>();

    /**
     * While true, the layout-change listener in initChatRv skips its scroll to the newest row.
     * resetAfterDeletes sets it back to false.
     */
    public static boolean clickEvent = false;


    @BindView(R.id.rv_messages)
    RecyclerView mRvMessages;
    @BindView(R.id.btn_send_message)
    Button mBtnSendMessage;
    @BindView(R.id.edt_enter_message)
    EditText mEdtMessage;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    /**
     * Filled from the "message_to_teacher" argument and may become null if that key is absent.
     * callMessageNotificationApi compares it ignoring case to decide who a teacher's notification
     * goes to.
     */
    private String notificationType="";

    private UserServices mUserServices;
    private String mRoomId;

    private LoadingUtils mLoadingUtils;
    private ValueEventListener mValueEventListener;
    private EndlessRecyclerOnScrollListenerChat mEndlessRecyclerOnScrollListenerChat;
    private ChatAdapter mChatAdapter;
    /**
     * Set when a page returns fewer documents than Constants.PAGE_SIZE_CHAT. From then on,
     * getChatMessagesNew builds no further query.
     */
    private boolean mLastPageDone;
    /**
     * True from initChatRv until the first page completes. It selects the unpaged query, the
     * full-screen loader instead of a loading row, and the scroll to position 0.
     */
    private boolean mFirstPage;
    private String mLoggedInUserId;
    private String mLoggedInUserType;
    private String mStudentId;
    private String mSendToId;
    private String mParentIds;
    private String mSendToIdnNew;
    private String mSendToName = "";
    /**
     * Backing list of the adapter. Index 0 holds the newest row, which the reversed layout draws
     * at the bottom. Older pages and loading rows go at the end, which appears at the top.
     */
    private ArrayList<ChatRows> mRowsList = new ArrayList<>();
    private String mLoggedInFirstName = "";
    /**
     * Only the emptiness of endAt and the nullness of lstMessage gate the older-page branch of
     * getChatMessagesNew. The actual paging cursor is mLastMessage.
     */
    private String endAt = "";
    /**
     * Every message shown so far, newest first. New documents are dropped when indexOf finds an
     * equal entry, so duplicate detection rests on ChatMessage equality.
     */
    private ArrayList<ChatMessage> mMessages = new ArrayList<>();
    private AesCbc mAesCbc;
    private UserSession mUserSession;
    CollectionReference collection = FirebaseFirestore.getInstance().collection("messages");
    /**
     * Date rows from the latest makeChatRows call. Before appending an older page, notifyAdapter
     * removes from mRowsList any row equal to one of these.
     */
    private ArrayList<ChatDateRow> mDateRows = new ArrayList<>();

    private ChatMessage lstMessage = null;
    private ListenerRegistration mChatEventListenerRegistration;
    private View.OnLayoutChangeListener mLayoutChangeListener;
    /**
     * Number of delete requests started and not yet answered. The reset after deleting runs only
     * when this count returns to zero.
     */
    private int mPendingDeletes = 0;
    /**
     * Last document of the most recent page. Because pages are sorted by sentTime descending, this
     * is that page's oldest message, and it serves as the startAfter cursor for the next older
     * page.
     */
    private DocumentSnapshot mLastMessage;
    ArrayList<ChatMessage> messageList = new ArrayList<>();



    /**
     * Receives each snapshot of the four newest messages. Documents already in mMessages are
     * skipped. New ones from the other side are marked read, named, and put at the front of
     * mMessages. Their rows then lose any date header already shown and are inserted at the top.
     */
    EventListener<QuerySnapshot> mChatEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(@Nullable QuerySnapshot value,
                            @Nullable FirebaseFirestoreException e) {
            // Ignores snapshots that arrive after the fragment has been detached, since the row
            // lists and adapter below would no longer be on screen.
            if (isDetached()) {
                return;
            }

            if (value != null && !value.isEmpty()) {
                ArrayList<ChatRows> filteredRows = new ArrayList<>();
                ArrayList<ChatMessage> messages = new ArrayList<>();

                for (DocumentSnapshot document : value.getDocuments()) {
                    ChatMessage message = new ChatMessage(document.getData());
                    message.setUserType("Parent");
                    // Add only if the new document is not already in our list
                    if (mMessages.indexOf(message) == -1) {

                        // A teacher treats messages whose sender is the student as incoming,
                        // because sendMessage stores a parent's messages with the student id as
                        // sentById. A parent treats messages from mSendToId as incoming.
                        if (mLoggedInUserType.equals("teacher")) {
                            if (message.getSentById().equalsIgnoreCase(mStudentId)) {
                                updateSingleMsgReadStatus(message);
                            }
                        } else if (mLoggedInUserType.equals("parent")) {
                            if (message.getSentById().equalsIgnoreCase(mSendToId)) {
                                updateSingleMsgReadStatus(message);
                            }
                        }

                        setSentUserName(message);
                        // Adds at the begging of the list.
                        mMessages.add(0, message);

                        messages.add(message);
                    }
                }

                // When every document was already known, no rows are built and filteredRows stays
                // empty, so nothing is inserted.
                if (messages.size() > 0) {
                    filteredRows = makeChatRows(messages);
                }


                if (filteredRows.size() > 0) {
                    // If today's header is already on screen, or the newest row on screen is from
                    // today, the new batch's header for today is dropped and only its message rows
                    // are inserted.
                    filteredRows.removeAll(removeDateRowIfNotNeeded(filteredRows));
                    notifyAdapterNewMessage(filteredRows);
                }
            }
        }
    };
    /**
     * Runs the delayed snapshot-listener attach. onDestroy removes all of its callbacks so a
     * pending attach cannot run after destruction.
     */
    Handler mHandler = new Handler();

    /**
     * The bundle keys written here are read back in onViewCreated. Without arguments, only the
     * action bar is set up.
     */
    public static ChatFragment newInstance(Bundle bundle) {
        ChatFragment fragment = new ChatFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Casts the context, so this fragment must be attached to an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (getActivity() != null) {
            // With ADJUST_RESIZE, the opening keyboard shrinks the list. That shrink fires the
            // layout-change listener from initChatRv, which scrolls back to the newest message.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        return inflater.inflate(R.layout.fragment_chat, container, false);
    }

    @Override
    public void onDestroyView() {
        // Clears the static views only if they are still the ones inside this instance's view. A
        // newer ChatFragment may already have replaced them, and its references must stay.
        if (getView() != null && delete_layout == getView().findViewById(R.id.delete_layout)) {
            remove_layout = null;
            delete_layout = null;
            inner_input_box = null;
            selectedMsgCount = null;
            img_remove_delete_layout = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Pairs with the true set in onViewCreated so application-wide code sees the chat as
        // closed.
        MyApplication.getMyApplicationInstance().setChatScreenOpen(false);
        // Drops the pending one-second listener attach before removing any registration that
        // already exists, so no listener is registered after destruction.
        mHandler.removeCallbacksAndMessages(null);
        if (mChatEventListenerRegistration != null) {
            mChatEventListenerRegistration.remove();
        }
        // The selection is static and outlives this instance, so it is emptied here for the next
        // chat screen.
        selectedMsgs.clear();
        selectedMsgIds.clear();
        super.onDestroy();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before initChatRv, which needs the @BindView fields.
        ButterKnife.bind(this, view);
        MyApplication.getMyApplicationInstance().setChatScreenOpen(true);
        mAesCbc = new AesCbc();

        mUserServices = new UserServicesImpl();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Needs a logged-in user in the session. User types are compared case-sensitively against
        // "parent" and "teacher" throughout, except in makeChatRows, which ignores case.
        mLoggedInUserId = mUserSession.getLoggedUserData().getUserId();
        mLoggedInUserType = mUserSession.getLoggedUserData().getUserType();
        mLoggedInFirstName = mUserSession.getLoggedUserData().getFirstName();


        remove_layout = (LinearLayout) view.findViewById(R.id.remove_layout);
        delete_layout = (LinearLayout) view.findViewById(R.id.delete_layout);
        inner_input_box = (LinearLayout) view.findViewById(R.id.inner_input_box);
        selectedMsgCount = (TextView) view.findViewById(R.id.selectedMsgCount);
        img_remove_delete_layout = (ImageView) view.findViewById(R.id.img_remove_delete_layout);

        // Leaves selection mode by showing the input box again and hiding the delete bar. The
        // selection itself is not cleared here.
        img_remove_delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                inner_input_box.setVisibility(View.VISIBLE);
                delete_layout.setVisibility(View.GONE);
            }
        });

        // Starts one delete per selected id. Each call raises mPendingDeletes before its request
        // goes out, so the reset waits for the last answer whatever order the answers arrive in.
        remove_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedMsgIds.size() > 0) {
                    for (int i = 0; i < selectedMsgIds.size(); i++) {
                        // The index is passed along with each selected message.
                        removeMessage(selectedMsgs.get(selectedMsgIds.get(i)), i);
                    }
                } else {
                    new Alert(getActivity(), "Select atleast one message to delete").show();
                }
            }
        });


        Bundle bundle = getArguments();
        // Without arguments, neither the list nor the send button is set up, so no messages are
        // fetched.
        if (bundle != null) {
            notificationType = bundle.getString("message_to_teacher");
            parentIdsList = (ArrayList<String>) bundle.getSerializable("bundle_key_parent_id_list");
            parentNamesList = (ArrayList<String>) bundle.getSerializable("bundle_key_parent_name_list");
            mSendToId = bundle.getString("bundle_key_user_id");
            // Both fields read the same key and start with equal values.
            mSendToIdnNew = bundle.getString("bundle_key_user_id");
            // capitalizeFully lowercases each word and then uppercases its first letter, so the
            // action bar shows a uniformly cased name.
            mSendToName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(bundle.getString("bundle_key_first_name"),
                    bundle.getString("bundle_key_last_name")));
            mStudentId = bundle.getString("bundle_key_student_id");
            mParentIds = bundle.getString("bundle_key_parent_id");
            mRoomId = bundle.getString("bundle_key_room_id");
            initChatRv();

            mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendMessage();
                }
            });
        }

        initActionBar();
    }

    /**
     * A body that is empty after trimming sends nothing. Otherwise the encrypted text is written
     * to a new document, and the plain text is handed to the notification call once the write
     * succeeds.
     */
    private void sendMessage() {
        String messageBody = mEdtMessage.getText().toString().trim();
        if (messageBody.isEmpty()) {
            return;
        }

        ChatMessage message = new ChatMessage();
        //Encrypted Message
        message.setMessage(mAesCbc.encrypt(messageBody)); //Encrypted message

        // A parent writes to mSendToId and stores the student id as the sender. A teacher writes
        // to the student and stores its own id as the sender. Any other user type leaves sender
        // and receiver unset.
        if (mLoggedInUserType.equals("parent")) {
            //Message Data To Send
            message.setSentToId(mSendToId);
            message.setSentById(mStudentId);
            message.setRead(false);
        } else if (mLoggedInUserType.equals("teacher")) {
            //Message Data To Send
            message.setSentToId(mStudentId);
            message.setSentById(mLoggedInUserId);
            message.setRead(false);
        }


        message.setDaycare_code(mUserSession.getDayCareCode());
        message.setSentTime(System.currentTimeMillis());
        // Both roles produce the same key, teacherId_AND_studentId, because a parent's mSendToId
        // is the teacher (it is sent as teacherId in callMessageNotificationApi). For example,
        // teacher "t1" and student "s1" both give "t1_AND_s1", so both sides query the same
        // documents.
        message.setWhereFilter(makeWhereFilter());

        // The id is generated locally before writing. It is stored inside the message as
        // messageId, so later read-status writes and deletes can address this document.
        DocumentReference newRef = collection.document();
        if (newRef.getId() != null) {
            message.setMessageId(newRef.getId());
            newRef
                    .set(message.toHasMap())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                // Restores the unsent text only if the user has not typed
                                // something new since the field was cleared.
                                if (mEdtMessage.getText().toString().trim().isEmpty()) {
                                    mEdtMessage.setText(messageBody);
                                }
                                new Alert(getActivity(), getString(R.string.insert_message_failed)).show();
                            }
                        }
                    }).addOnSuccessListener(new OnSuccessListener<Void>() {
                @Override
                public void onSuccess(Void unused) {
                    // The notification is requested only after Firestore accepts the write. It
                    // carries the plain text, not the encrypted form.
                    callMessageNotificationApi(messageBody);
                }
            });;

            // The field is cleared right away without waiting for the write. The failure handler
            // may put the text back.
            mEdtMessage.setText("");
        } else {
            AppLogger.Logger.error(TAG, "sendMessage(): Fb, newRef.getKey cannot be NULL.");
            if (getActivity() != null) {
                new Alert(getActivity(), getString(R.string.insert_message_failed)).show();
            }
        }
    }

    private void callMessageNotificationApi(String message) {
        // Skips the request once the fragment is no longer added, because getString and the
        // session fields below need an attached context.
        if (getActivity() != null && !isDetached() && isAdded()) {
            MessageNotification messageNotification = new MessageNotification();
            // Teachers notify the parent ids passed in the arguments, and parents notify the
            // teacher. The teacher case may still be redirected below.
            String receiverId = mLoggedInUserType.equals("teacher") ? mParentIds : mSendToId;

            messageNotification.setReceiverId(receiverId);
            messageNotification.setSenderId(mUserSession.getLoggedUserData().getUserId());
            messageNotification.setMessage(message);
            messageNotification.setTitle(getString(R.string.message_title) + mLoggedInFirstName);
            messageNotification.setStudentId(mStudentId);
            messageNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());

            // A missing room id is sent as an empty string and kept that way for later sends.
            if (mRoomId == null) {
                mRoomId = "";
            }
            messageNotification.setRoomId(mRoomId);

            if (mLoggedInUserType.equals("teacher")) {
                messageNotification.setType("message_to_parent");
                messageNotification.setParentId(mParentIds);
                messageNotification.setTeacherId(mLoggedInUserId);
                // When the screen was opened with this argument, a teacher's reply goes to
                // mSendToId as both receiver and parent, instead of to mParentIds.
                if(notificationType!=null && notificationType.equalsIgnoreCase("message_to_teacher")){
                    messageNotification.setReceiverId(mSendToId);
                    messageNotification.setParentId(mSendToId);
                }
            } else if (mLoggedInUserType.equals("parent")) {
                messageNotification.setType("message_to_teacher");
                messageNotification.setTeacherId(mSendToId);
                messageNotification.setParentId(mUserSession.getLoggedUserData().getUserId());
            }

            // Names are joined with commas, so ["A", "B"] becomes "A,B". With no list, the parent
            // name is left unset.
            if(parentNamesList!=null) {
                String parentNames = TextUtils.join(",", parentNamesList);
                messageNotification.setmParentName(parentNames);
            }

            // Failures are only logged. The message has already been stored, so the user sees
            // nothing.
            mUserServices.sendMessageNotification(new ResponseCallBackHandler() {
                @Override
                public void returnResponse(ResponseHandler responseHandler) {
                    if (!responseHandler.isExecuted()) {
                        String error = responseHandler.getMessage();
                        AppLogger.Logger.error(TAG, "callMessageNotificationApi Error: " + error);
                    }
                }
            }, messageNotification);

        }
    }

    /**
     * Chooses among three cases: the newest page (first load), nothing (last page already
     * reached), or the next older page after mLastMessage. showEmpty is false for the first load
     * and true for scroll loads, and it decides in notifyAdapter whether rows go at index 0 or at
     * the end.
     */
    private void getChatMessagesNew(boolean showEmpty) {
        Query query = null;

        if (mFirstPage) {
            if (mLoggedInUserType.equals("parent")) {
                query =
                        collection.
                                whereEqualTo("whereFilter", mSendToId + "_AND_" + mStudentId).
                                orderBy("sentTime", Query.Direction.DESCENDING).
                                limit(Constants.PAGE_SIZE_CHAT);
            }
            else {
                query =
                        collection.
                                whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mStudentId).
                                orderBy("sentTime", Query.Direction.DESCENDING).
                                limit(Constants.PAGE_SIZE_CHAT);
            }
        } else if (mLastPageDone) {
            // After the last page, the query stays null and the method returns without showing a
            // loader.
            AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
        } else if (!endAt.isEmpty() || lstMessage != null ) {
            if (mLoggedInUserType.equals("parent")) {
                query =
                        collection.
                                whereEqualTo("whereFilter", mSendToId + "_AND_" + mStudentId).
                                orderBy("sentTime", Query.Direction.DESCENDING).
                                startAfter(mLastMessage).
                                limit(Constants.PAGE_SIZE_CHAT);
            }
            else {
                query =
                        collection.
                                whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mStudentId).
                                orderBy("sentTime", Query.Direction.DESCENDING).
                                startAfter(mLastMessage).
                                limit(Constants.PAGE_SIZE_CHAT);
            }
        }

        if (query == null) {
            return;
  
        } else {
            // The loader is shown only when a query exists, and hideLoader in the completion
            // callback takes it down again.
            showLoader();
            chatMessageListener(showEmpty, query);
        }
    }

    /**
     * Passed in as arguments. Only the name list is used, for the notification.
     */
    ArrayList<String> parentIdsList, parentNamesList;

    private void chatMessageListener(boolean showEmpty, Query query) {

        // A one-time read, not a listener. Messages arriving later come through mChatEventListener
        // instead.
        query.get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            QuerySnapshot documents = task.getResult();
                            hideLoader();
                            if (documents != null  && !documents.isEmpty()) {
                                AppLogger.Logger.debug(TAG, "getChatMessages - snapShot: " + documents.toString());
                                // A page holding fewer documents than PAGE_SIZE_CHAT is treated as
                                // the oldest one, which stops further paging.
                                mLastPageDone = documents.getDocuments().size() < Constants.PAGE_SIZE_CHAT;
                                ArrayList<ChatMessage> messages = new ArrayList<>();
                                for (DocumentSnapshot document : documents.getDocuments()) {
                                    ChatMessage message = new ChatMessage(document.getData());
                                    message.setUserType("Parent");
                                    messages.add(message);
                                    AppLogger.Logger.debug(TAG, "getChatMessages - messageId: " + message.getMessageId());
                                }
                                // Saved before any filtering, so the cursor advances even when
                                // every message on the page was already known.
                                mLastMessage = documents.getDocuments().get(documents.getDocuments().size() - 1);
                                saveIdForNextPage(messages);

                                // Known messages are refreshed in place inside mMessages. Only
                                // unseen ones continue to the row lists.
                                ArrayList<ChatMessage> filter_messages = processMessages(messages);
                                if (filter_messages.size() > 0) {
                                    // Inserts the batch as one block at the front of mMessages, so
                                    // its internal order is kept.
                                    mMessages.addAll(0, filter_messages);

                                    ArrayList<ChatRows> filteredRows = makeChatRows(filter_messages);
                                    notifyAdapter(filteredRows, showEmpty);

                                    // Only the first load jumps to position 0, the newest message
                                    // at the bottom. Later pages keep the scroll position the user
                                    // is reading.
                                    if (mFirstPage) {
                                        mRvMessages.scrollToPosition(0);
                                        mFirstPage = false;
                                    }

                                    // Marks every incoming message in mMessages as read, including
                                    // those from earlier pages, and also calls hideLoader.
                                    updateReadStatus();

                                } else if (mLastPageDone) {
                                    endAt = null;
                                    lstMessage = null;

                                }
                            } else if (mFirstPage) {
                                hideLoader();
                                mFirstPage = false;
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

    /**
     * Groups messages by local day. The string-keyed map finds a day's group; the Date-keyed map
     * orders the groups by the time of the first message seen for each day. Input arrives newest
     * first. Example: m3 and m2 from day 2 and m1 from day 1 give [D1, m1, D2, m2, m3], which
     * reverses to [m3, m2, D2, m1, D1]. Each header therefore sits after its messages and is drawn
     * above them in the reversed list.
     */
    private ArrayList<ChatRows> makeChatRows(List<ChatMessage> messages) {
        TreeMap<String, ChatMessageCollection> msgCollections = new TreeMap<>();
        TreeMap<Date, ChatMessageCollection> msgCollectionsTemp = new TreeMap<>();

        for (ChatMessage message : messages) {
            // The grouping key and the header text come from two different Utils formatters.
            // dateKey1 is the exact instant, used only to order the groups.
            String dateKey = Utils.convertChatMillisToLocalDate(message.getSentTime());
            Date dateKey1 = new Date(message.getSentTime());

            if (msgCollections.containsKey(dateKey)) {
                ChatMessageCollection messagesCol = msgCollections.get(dateKey);
                messagesCol.getChatMessages().add(message);
            } else {
                ArrayList<ChatMessage> messagesTemp = new ArrayList<>();
                messagesTemp.add(message);

                ChatMessageCollection collection = new ChatMessageCollection();
                collection.setChatMessages(messagesTemp);
                collection.setDate(Utils.convertMillisToLocalDate(message.getSentTime()));
                msgCollections.put(dateKey, collection);
                msgCollectionsTemp.put(dateKey1, collection);
            }
        }




        ArrayList<ChatRows> rows = new ArrayList<>();
        // mDateRows always describes just this batch, which notifyAdapter relies on.
        if(mDateRows.size()>0) {
            mDateRows.clear();
        }
        for (ChatMessageCollection data : msgCollectionsTemp.values()) {
            ChatDateRow dateRow = new ChatDateRow(data.getDate());
            rows.add(dateRow);
                mDateRows.add(dateRow);

            // Within a day, messages become oldest first before the final reverse of the whole
            // list.
            Collections.reverse(data.getChatMessages());
            for (ChatMessage message : data.getChatMessages()) {
                // A parent's own messages carry the student id as sender, so they count as sent. A
                // teacher's own messages carry the teacher's own id.
                if (mUserSession.getUserType().equalsIgnoreCase("parent")) {
                    rows.add(message.getSentById().equals(mStudentId) ? new ChatSentMsgRow(message,getActivity()) : new ChatReceivedMsgRow(message));
                } else {
                    rows.add(message.getSentById().equals(mLoggedInUserId) ? new ChatSentMsgRow(message,getActivity()) : new ChatReceivedMsgRow(message));
                }
            }
        }

        Collections.reverse(rows);

        return rows;
    }

    private boolean needToAddDateItemIfNotContains(ArrayList<ChatRows> arrayList, ChatDateRow needle) {
        for (ChatRows item: arrayList) {
            if(item instanceof ChatDateRow) {
                ChatDateRow dd = (ChatDateRow)item;
                if(dd.getItemData().equals(needle.getItemData())) {
                    return true;
                }
            }
        }
        return false;
    }

    private boolean needToAddDateItemIfNotContainsA(ArrayList<ChatDateRow> arrayList, ChatDateRow needle) {
        for (ChatDateRow item: arrayList) {
            if(item instanceof ChatDateRow) {
                ChatDateRow dd = item;
                if(dd.getItemData().equals(needle.getItemData())) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the header rows of a new batch that should not be inserted. This happens when
     * mRowsList already has a header with the same text, or when the newest row at index 0 is a
     * message from that date. With an empty mRowsList, nothing is removed. A header may be listed
     * twice, which removeAll handles.
     */
    private ArrayList<ChatRows> removeDateRowIfNotNeeded(ArrayList<ChatRows> rows) {
        ArrayList<ChatRows> toRemove = new ArrayList<>();

        //Case - Remove date if date exists in Adapter rows
        if(mRowsList.size()>0) {
                for (ChatRows row : rows) {
                    if (row instanceof ChatDateRow) {
                        ChatDateRow newRow = (ChatDateRow) row;
                        String sentDate = (String) newRow.getItemData();
                        for (ChatRows row2 : mRowsList) {
                            if (row2 instanceof ChatDateRow) {
                                ChatDateRow oldRow = (ChatDateRow) row2;
                                if (((String) oldRow.getItemData()).equals(sentDate)) {
                                    toRemove.add(row);
                                }
                            }

                        }
                    }
                }

                //Case - Adapter rows already has this date
            for (ChatRows row : rows) {
                if (row instanceof ChatDateRow) {
                    ChatDateRow newRow = (ChatDateRow) row;
                    String sentDate = (String) newRow.getItemData();

                    ChatMessage sentMsg = null;
                    ChatMessage receivedMsg = null;
                    // Index 0 is the newest row, so its date tells whether the new messages
                    // continue the day already on screen.
                    ChatRows firstRow = mRowsList.get(0);
                    if(firstRow instanceof ChatSentMsgRow) {
                        sentMsg = (ChatMessage)((ChatSentMsgRow) firstRow).getItemData();
                    } else if (firstRow instanceof ChatReceivedMsgRow) {
                        receivedMsg = (ChatMessage) ((ChatReceivedMsgRow) firstRow).getItemData();
                    }
                    if(sentMsg!=null || receivedMsg!=null) {

                        if (sentMsg!=null && Utils.convertChatMillisToLocalDate(sentMsg.getSentTime()).equals(sentDate)) {
                            toRemove.add(newRow);
                        } else if (receivedMsg!=null && Utils.convertChatMillisToLocalDate(receivedMsg.getSentTime()).equals(sentDate)) {
                            toRemove.add(newRow);
                        }
                    }
                }
            }
        }
        return toRemove;
    }
    private void notifyAdapter(ArrayList<ChatRows> filteredRows, boolean showTopProgressBar) {
        // Clears the scroll listener's loading flag so the next scroll to the top can request
        // another page.
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        int rangeStart;
        if (showTopProgressBar) {
            //Remove Existing Date Rows
            for(ChatDateRow row : mDateRows) {
                int index = mRowsList.indexOf(row);
                if(index != -1) {
                    mRowsList.remove(index);
                    mChatAdapter.notifyItemRemoved(index);
                    // Positions after the removed row shift down by one, so the rest of the range
                    // is refreshed.
                    mChatAdapter.notifyItemRangeChanged(index, mRowsList.size());
                }
            }

            //Add New Rows at last in list
            rangeStart = mRowsList.size();
            // Appending at the end puts older rows above the existing ones on screen, because the
            // layout is reversed.
            mRowsList.addAll(rangeStart, filteredRows);
        } else {
            //Add New Rows at top (index - 0) in list
            rangeStart = 0;
            mRowsList.addAll(0, filteredRows);
        }

        mChatAdapter.notifyItemRangeInserted(rangeStart, filteredRows.size());
    }

    /**
     * Live messages always go to index 0, the bottom, followed by a jump to them even if the user
     * had scrolled up.
     */
    private void notifyAdapterNewMessage(ArrayList<ChatRows> filteredRows) {
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        //Add New Rows at top (index - 0) in list
        mRowsList.addAll(0, filteredRows);
        mChatAdapter.notifyItemRangeInserted(0, filteredRows.size());
        mRvMessages.scrollToPosition(0);
    }

    /**
     * Only messages from mSendToId receive a display name. Others keep the name stored in the
     * document.
     */
    private void setSentUserName(ChatMessage chatMsg) {
        if (chatMsg.getSentById().equals(mSendToId)) {
            chatMsg.setSentByName(mSendToName);
        }
    }

    /**
     * Need to update messages list which are already in list
     */
    private ArrayList<ChatMessage> processMessages(ArrayList<ChatMessage> fetchedMessages) {
        // Uses ChatMessage equality through indexOf. A match replaces the stored copy with the
        // fetched one, so changes such as the read flag are picked up.
        ArrayList<ChatMessage> filteredMessages = new ArrayList<>();
        for (ChatMessage fetched : fetchedMessages) {
            int index = mMessages.indexOf(fetched);
            if (index >= 0) {
                mMessages.set(index, fetched);
            } else {
                setSentUserName(fetched);
                filteredMessages.add(fetched);
            }
        }
        return filteredMessages;
    }

    /**
     * Removes the loading row that showLoader appends at the end. Because showLoader adds that row
     * only to a non-empty list, it is never at index 0, which the lastElemntIndex > 0 check
     * matches.
     */
    private void hideLoader() {
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        mLoadingUtils.hide();
        int lastElemntIndex = mRowsList.size() - 1;
        // View type 3 is the loading row
        if (lastElemntIndex > 0 && mRowsList.get(lastElemntIndex).getItemViewType() == 3) {
            mRowsList.remove(lastElemntIndex);
            mChatAdapter.notifyItemRemoved(lastElemntIndex);
            mChatAdapter.notifyItemChanged(lastElemntIndex);
        }
    }


    private void showNoRecordFound() {
        if (getActivity() == null || mChatAdapter == null) {
            return;
        }
        if (mRowsList.size() > 0) {
            mRowsList.clear();
        }
        mChatAdapter.notifyDataSetChanged();
        Utils.showAlert(getActivity(), "No messages found.");
    }

    /**
     * Update Mark Status After fetching messages from Fb
     */
    private void updateReadStatus() {
        // Writes back every incoming message with read set to true, one set call per message each
        // time a page loads, whether or not it was already marked read.
        for (int i = 0; i < mMessages.size(); i++) {
            ChatMessage message = mMessages.get(i);
            if (mLoggedInUserType.equals("teacher") ) {
                if (message.getSentById().equals(mStudentId)) {
                    message.setRead(true);
                    collection.document(message.getMessageId()).set(message);
                }
            } else if (mLoggedInUserType.equals("parent")) {
                if (message.getSentById().equals(mSendToId)) {
                    message.setRead(true);
                    collection.document(message.getMessageId()).set(message);
                }
            }
        }
        hideLoader();
    }

    private void updateSingleMsgReadStatus(ChatMessage message) {
        message.setRead(true);
        // Overwrites the whole document with this object, not only the read field.
        collection.document(message.getMessageId()).set(message);
    }

    /**
     * Must match the whereFilter used by the queries in getChatMessagesNew and
     * fetchNewMessageQuery, or sent messages would not appear in this chat.
     */
    private String makeWhereFilter() {
       if (mLoggedInUserType.equals("parent")) {
            return mSendToId + "_AND_" + mStudentId;
        } else {
           return  mLoggedInUserId + "_AND_" + mStudentId;
        }
    }

    /**
     * With more than one back-stack entry, the left button pops this screen. Otherwise it opens
     * the home drawer. An empty recipient name falls back to "Messages".
     */
    private void initActionBar() {
        if(getActivity() == null) {
            return;
        }
        if(mSendToName == null || mSendToName.isEmpty()) {
            mSendToName = "Messages";
        }

        int backStackCount = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if(backStackCount>1) {
            Utils.actionbarImplement(getActivity(), mSendToName, 0, "",
                    R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), mSendToName, 0, "",
                    R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }


    private void initChatRv() {
        if (mRvMessages == null) {
            return;
        }
        // With reverseLayout and stackFromEnd, index 0 is drawn at the bottom, so newest-first
        // lists read top to bottom as oldest to newest.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        mRvMessages.setLayoutManager(linearLayoutManager);

        mRvMessages.setItemAnimator(new DefaultItemAnimator());
        // Can run again from resetAfterDeletes. Each run makes a new adapter over the same
        // mRowsList, swaps the scroll and layout listeners instead of stacking them, and restarts
        // from the first page.
        mChatAdapter = new ChatAdapter(mRowsList);
        mRvMessages.setAdapter(mChatAdapter);

        if (mEndlessRecyclerOnScrollListenerChat != null) {
            mRvMessages.removeOnScrollListener(mEndlessRecyclerOnScrollListenerChat);
        }
        mEndlessRecyclerOnScrollListenerChat = new EndlessRecyclerOnScrollListenerChat(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // Scroll-triggered loads fetch older pages and pass true, so notifyAdapter appends
                // at the end.
                getChatMessagesNew(true);
            }
        };
        mRvMessages.addOnScrollListener(mEndlessRecyclerOnScrollListenerChat);

        mFirstPage = true;
        getChatMessagesNew(false);

        fetchNewMessageFbListener();

        if (mLayoutChangeListener != null) {
            mRvMessages.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the list shrinks, for example as the keyboard opens, it scrolls to the
                // newest row after 100 ms, unless clickEvent is set.
                if(!clickEvent) {
                    if (bottom < oldBottom) {
                        mRvMessages.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mRvMessages.smoothScrollToPosition(0);
                            }
                        }, 100);
                    }
                }

            }
        };
        mRvMessages.addOnLayoutChangeListener(mLayoutChangeListener);

    }

    /**
     * Called only with a non-empty page. endAt and lstMessage record that page's oldest message,
     * or are cleared on the last page.
     */
    private void saveIdForNextPage(ArrayList<ChatMessage> fetchedMessages) {
        if (mLastPageDone) {
            endAt = null;
            lstMessage = null;
        } else {
            endAt = fetchedMessages.get(fetchedMessages.size() - 1).getMessageId();
            lstMessage = fetchedMessages.get(fetchedMessages.size() - 1);

            AppLogger.Logger.debug(TAG, "Last messageId: " + endAt);
        }
    }




    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return true;
        }
        return false;
    }

    /**
     * The attach waits one second on mHandler. Any earlier registration is removed first, so
     * repeated calls from initChatRv keep a single listener.
     */
    private void fetchNewMessageFbListener() {
        Query query = fetchNewMessageQuery();

        if (query == null) {
            return;
        } else {
            Handler handler = mHandler;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mChatEventListenerRegistration != null) {
                        mChatEventListenerRegistration.remove();
                    }
                    mChatEventListenerRegistration = query.addSnapshotListener(mChatEventListener);
                }
            }, 1000);
        }
    }

    /**
     * Both roles filter on the same key as makeWhereFilter. Limit 4 means each snapshot holds at
     * most the four newest messages, and the listener skips those already present.
     */
    private Query fetchNewMessageQuery() {
        Query query = null;

        if (mLoggedInUserType.equals("parent")) {
            query = collection.
                    whereEqualTo("whereFilter", mSendToId + "_AND_" + mStudentId).
                    orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        }
        else {
            query = collection.
                    whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mStudentId).
                    orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        }

        return query;
    }

    /**
     * The first load uses the full-screen loader. Later loads append a single loading row, view
     * type 3, at the end, which is the top on screen. That row is skipped if one is already there.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
        } else {
            //Add loading row to Chat Rows List
            if (mRowsList.size() > 0) {
                if (mRowsList.get(mRowsList.size() - 1).getItemViewType() != 3) {
                    LoadingRowChat loadingRow = new LoadingRowChat();
                    mRowsList.add(loadingRow);
                    // The notify calls are posted to the view's queue, so they run after the
                    // scroll callback that triggered the load has returned.
                    mRvMessages.post(new Runnable() {
                        @Override
                        public void run() {
                            mChatAdapter.notifyItemInserted(mRowsList.size() - 1);
                            mChatAdapter.notifyItemChanged(mRowsList.size() - 1);
                        }
                    });
                }
            }
        }
    }



    private com.google.firebase.database.Query makeQuery(DatabaseReference reference) {
        if (mFirstPage) {
            if (mLoggedInUserType.equals("parent")) {
                return reference.child(mStudentId + "_" + mSendToId).limitToLast(Constants.PAGE_SIZE_CHAT);
            } else {
                return reference.child(mLoggedInUserId + "_" + mStudentId).limitToLast(Constants.PAGE_SIZE_CHAT);
            }
        } else if (mLastPageDone) {
            AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
            return null;
        } else if (!endAt.isEmpty() || lstMessage != null) {
            com.google.firebase.database.Query query = null;

            if (mLoggedInUserType.equals("parent")) {
                query = reference.child(mStudentId + "_" + mSendToId).endAt(endAt).orderByKey();
            } else {
                query = reference.child(mLoggedInUserId + "_" + mStudentId).endAt(endAt).orderByKey();
            }

            return query.limitToLast(Constants.PAGE_SIZE_CHAT);
        }
        return null;
    }


    /**
     * Deletes complete asynchronously. Once every started delete has completed, the selection, the
     * lists and the input area are reset, then the chat reloads from its first page.
     */
    private void removeMessage(ChatMessage message, int position) {

        // Requests refused here never increment mPendingDeletes, so they cannot hold up the reset.
        if (getActivity() == null) {
            return;
        } else if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getActivity().getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        mLoadingUtils.show();

        // Raised before the request so that no answer can bring the count to zero while other
        // deletes in the same selection are still to be started.
        mPendingDeletes++;
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore
                .collection("messages")
                .document(message.getMessageId())
                .delete()
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void unused) {
                        // Decremented before the activity check, so the count stays correct even
                        // when the screen has gone away.
                        mPendingDeletes--;
                        if (getActivity() == null) {
                            return;
                        }
                        mLoadingUtils.hide();


                      // An index exception thrown by the reset is printed and swallowed, so the
                      // success callback still returns normally.
                      try {
                          // The reset runs once every started delete has completed.
                          if (mPendingDeletes == 0) {
                              resetAfterDeletes();
                          }
                      } catch (ArrayIndexOutOfBoundsException exp) {
                          exp.printStackTrace();
                      } catch (IndexOutOfBoundsException exp) {
                          exp.printStackTrace();
                      }

                    }
                }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mPendingDeletes--;
                        mLoadingUtils.hide();
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                        // A failed delete also counts as finished. When it is the last one, the
                        // reset still runs and reloads the remaining messages.
                        if (mPendingDeletes == 0 && getActivity() != null) {
                            resetAfterDeletes();
                        }
                    }
                });
    }

    /** Clears the selection, the lists and the input area, then reloads the chat's first page. */
    private void resetAfterDeletes() {
        // Both lists are emptied before initChatRv builds a new adapter and fetches page one, so
        // no deleted rows remain.
        mRowsList.clear();
        mMessages.clear();
        clickEvent = false;
        selectedMsgIds.clear();
        selectedMsgs.clear();
        // delete_layout is assigned and cleared together with inner_input_box, so checking one
        // covers both.
        if (inner_input_box != null) {
            inner_input_box.setVisibility(View.VISIBLE);
            delete_layout.setVisibility(View.GONE);
        }
        initChatRv();
    }
}
