/*
 * Shows a one-to-one chat between the logged-in user and one other user, backed by the Firestore
 * collection "StaffMessages". Every message carries a "whereFilter" key joining two user ids with
 * "_AND_", so each read runs one query per ordering of the pair and merges the results.
 * onViewCreated reads the arguments and calls initChatRv, which requests the first page, attaches
 * the scroll pager and, one second later, two live listeners. Fetched messages pass through
 * processMessages, makeChatRows and notifyAdapter into mStaffRowsList, the list the ChatAdapter
 * draws. Sending encrypts the text, writes a new document and then calls the notification service;
 * deleting the selected messages rebuilds the whole list once every delete has completed.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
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
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.annotation.Nullable;

import org.apache.commons.lang3.text.WordUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class StaffChatFragment extends Fragment {

    public static final String TAG = StaffChatFragment.class.getSimpleName();
    /**
     * These are static, so they hold the state of one chat screen at a time. onDestroy clears the
     * selections; onDestroyView drops the views.
     */
    public static LinearLayout staff_remove_layout, staff_delete_layout, staff_inner_input_box;
    public static ImageView staff_img_remove_delete_layout;
    /**
     * Ids of the selected messages in selection order; staffselectedMsgs maps each id to its
     * message, and the delete button walks the ids and looks each one up in the map.
     */
    public static ArrayList<String> staffselectedMsgIds = new ArrayList<>();
    public static HashMap<String, ChatMessage> staffselectedMsgs = new HashMap<>();
    /**
     * While true, the layout-change listener in initChatRv does not scroll to the newest message;
     * resetAfterDeletes sets it back to false.
     */
    public static boolean staffclickEvent = false;
    public static TextView staffSelectedMsgCount;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.staff_rv_messages)
    RecyclerView mRvMessages;
    @BindView(R.id.staff_btn_send_message)
    Button mBtnSendMessage;
    @BindView(R.id.staff_edt_enter_message)
    EditText mEdtMessage;
    /**
     * mSendToId, mSendToIdnNew and mUserId are all read from the same argument key,
     * "bundle_key_user_id", while mLoggedInUserId and mLoggedInUserType come from the user
     * session.
     */
    private String mSendToId, mParentIds, mLoggedInUserId, mUserId, mLoggedInUserType, mRoomId, mSendToIdnNew;
    private String mSendToName = "";
    /**
     * Backing list shared with ChatAdapter. Index 0 is the newest row, which the reversed layout
     * draws at the bottom; older pages are appended at the end and so appear at the top.
     */
    private ArrayList<ChatRows> mStaffRowsList = new ArrayList<>();
    private EndlessRecyclerOnScrollListenerChat mEndlessRecyclerOnScrollListenerChat;
    private ChatAdapter mStaffChatAdapter;
    private String mLoggedInFirstName = "";
    /**
     * Id of the last message of the latest merged page; getChatMessagesNew pages on only while
     * this or lstMessage is set, and both are set to null once the last page is done.
     */
    private String endAt = "";
    /**
     * mFirstPage stays true from initChatRv until loadMsg receives a non-empty batch;
     * mLastPageDone is recomputed from each page's result sizes.
     */
    private boolean mFirstPage, mLastPageDone;
    /**
     * startAfter cursor shared by both ordering queries when the next page is fetched; null after
     * a page where no result set was full.
     */
    private DocumentSnapshot mLastMessage;
    private LoadingUtils mLoadingUtils;
    /**
     * Every message loaded so far, used to skip duplicates through indexOf, which relies on
     * ChatMessage equality.
     */
    private ArrayList<ChatMessage> mStaffMessages = new ArrayList<>();
    CollectionReference collection = FirebaseFirestore.getInstance().collection("StaffMessages");
    /**
     * Date rows built by the latest makeChatRows call; notifyAdapter removes existing rows equal
     * to these before it appends an older page.
     */
    private ArrayList<ChatDateRow> mDateRows = new ArrayList<>();
    /**
     * Read from the argument "message_to_staff" and checked only when a teacher sends the
     * notification.
     */
    private String notificationType = "";
    private ChatMessage lstMessage = null;
    private AesCbc mAesCbc;
    private UserSession mUserSession;
    private UserServices mUserServices;
    private ValueEventListener mValueEventListener;
    /**
     * The registrations of the two live listeners; each is removed before a new one is attached
     * and again in onDestroy.
     */
    private ListenerRegistration mChatEventListenerRegistration;
    private ListenerRegistration mChatEventListenerRegistration1;
    private View.OnLayoutChangeListener mLayoutChangeListener;
    /**
     * Number of delete requests still in flight; only the completion that brings it back to zero
     * rebuilds the list.
     */
    private int mPendingDeletes = 0;
    /**
     * Carries the delayed listener attachment; onDestroy removes its callbacks so nothing attaches
     * after the fragment is gone.
     */
    Handler mHandler = new Handler();

    public StaffChatFragment() {
        // Required empty public constructor
    }

    /**
     * Tells the notification service about a sent message. The receiver is always mSendToId; a
     * teacher is written as teacher with the other user as parent, a parent the other way round,
     * and any other user type gets neither a type nor these ids. Failures are only logged, so the
     * message stays stored either way.
     */
    private void callMessageNotificationApi(String msg) {
        if (getActivity() == null || isDetached() || !isAdded()) {
            return;
        }
        MessageNotification messageNotification = new MessageNotification();
        mLoggedInUserType.equals("teacher");
        messageNotification.setReceiverId(mSendToId);
        messageNotification.setSenderId(mUserSession.getLoggedUserData().getUserId());
        messageNotification.setMessage(msg);
        messageNotification.setTitle(getString(R.string.message_title) + mLoggedInFirstName);
        messageNotification.setStudentId("");
        messageNotification.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());

        // A missing room argument is sent as an empty string rather than null.
        if (mRoomId == null) {
            mRoomId = "";
        }
        messageNotification.setRoomId(mRoomId);

        if (mLoggedInUserType.equals("teacher")) {
            messageNotification.setType("message_to_staff");
            messageNotification.setParentId(mSendToId);
            messageNotification.setTeacherId(mLoggedInUserId);
            if (notificationType != null) {
                if (notificationType.equalsIgnoreCase("message_to_staff")) {
                    messageNotification.setReceiverId(mSendToId);
                    messageNotification.setParentId(mSendToId);
                }
            }
        } else if (mLoggedInUserType.equals("parent")) {
            messageNotification.setType("message_to_staff");
            messageNotification.setTeacherId(mSendToId);
            messageNotification.setParentId(mUserSession.getLoggedUserData().getUserId());
        }
        messageNotification.setmParentName(mSendToName);

        // The callback runs when the service answers; only an unexecuted response is acted on, by
        // logging its message.
        mUserServices.sendMessageNotification(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                if (!response.isExecuted()) {
                    String errorMsg = response.getMessage();
                    AppLogger.Logger.error(TAG, "callMessageNotificationApi Error: " + errorMsg);
                }
            }
        }, messageNotification);
    }

    /**
     * Attaches the live listeners for new messages, one per ordering of the user pair, both
     * feeding mChatEventListener.
     */
    private void fetchNewMessageFbListener() {
        Query query = fetchNewMessageQuery();
        Query query1 = fetchNewMessageQuery1();
        Handler handler = mHandler;
        // The listeners attach one second after the first-page request has been issued. Those of
        // an earlier call are removed first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mChatEventListenerRegistration != null) {
                    mChatEventListenerRegistration.remove();
                }
                if (mChatEventListenerRegistration1 != null) {
                    mChatEventListenerRegistration1.remove();
                }
                // Each listener fires with the four newest documents of its ordering on every
                // change, so already shown messages come back and are skipped by the indexOf check
                // in the listener.
                mChatEventListenerRegistration = query.addSnapshotListener(mChatEventListener);
                mChatEventListenerRegistration1 = query1.addSnapshotListener(mChatEventListener);
            }
        }, 1000);

    }

    /**
     * Selects the four newest messages filed as "<loggedInId>_AND_<mUserId>", the form sendMessage
     * writes; the two branches build the same query.
     */
    private Query fetchNewMessageQuery() {

        Query query;
        if (mLoggedInUserType.equals("parent")) {
            query = collection
                    .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                    .orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        } else {
            query = collection
                    .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                    .orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        }
        return query;
    }

    /**
     * This watches the reversed pair "<mUserId>_AND_<loggedInId>", so messages filed
     * under either ordering are seen.
     */
    private Query fetchNewMessageQuery1() {
        Query query1;
        if (mLoggedInUserType.equals("parent")) {
            query1 = collection
                    .whereEqualTo("whereFilter",   mUserId + "_AND_" + mLoggedInUserId)
                    .orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        } else {
            query1 = collection
                    .whereEqualTo("whereFilter", mUserId + "_AND_" +mLoggedInUserId)
                    .orderBy("sentTime", Query.Direction.DESCENDING).limit(4);
        }
        return query1;
    }



    ArrayList<ChatMessage> messageList = new ArrayList<>();
    /**
     * Adds messages that reach the live listeners and are not yet in mStaffMessages. Errors arrive
     * with null snapshots and are dropped, as are events after the fragment is detached.
     */
    EventListener<QuerySnapshot> mChatEventListener = new EventListener<QuerySnapshot>() {
        @Override
        public void onEvent(@Nullable QuerySnapshot snapshots, @Nullable FirebaseFirestoreException e) {
            if (snapshots == null) {
                return;
            }
            AppLogger.Logger.debug(TAG, "fetchNewMessageFbListener snapshot: " + snapshots.toString());

            if (isDetached()) {
                return;
            }
            ArrayList<ChatRows> chatRowsNewMessages = new ArrayList<>();
            if (!snapshots.isEmpty()) {
                ArrayList<ChatMessage> messageList = new ArrayList<>();

                for (DocumentSnapshot documentSnapshot : snapshots.getDocuments()) {
                    ChatMessage message = new ChatMessage(documentSnapshot.getData());
                    message.setUserType("Staff");

                    // For example, a snapshot of four documents where three are already shown adds
                    // only the fourth.
                    if (mStaffMessages.indexOf(message) == -1) { // Does not exist in our list, need to add to view.
                        // Depending on logged in user type update message status
                        boolean isUpdateNeeded;
                        // A teacher marks as read messages sent by the other user; any other user
                        // type marks messages sent to itself. updateSingleMsgReadStatus writes the
                        // change back to the document.
                        if (mLoggedInUserType.equals("teacher")) {
                            isUpdateNeeded = message.getSentById().equalsIgnoreCase(mUserId);
                        } else {
                            isUpdateNeeded = message.getSentToId().equalsIgnoreCase(mLoggedInUserId);
                        }
                        if (isUpdateNeeded) {
                            updateSingleMsgReadStatus(message);
                        }

                        // Inserted at index 0 so mStaffMessages keeps the newest message first,
                        // matching the row list.
                        mStaffMessages.add(0, message);

                        messageList.add(message);

                    }
                }
                if (messageList.size() > 0) {
                    chatRowsNewMessages = makeChatRows(messageList);
                }
                // Date rows for days already on screen are dropped, then the rows are put at index
                // 0, the bottom of the reversed list, and the view scrolls there.
                if (chatRowsNewMessages.size() > 0) {
                    ArrayList<ChatRows> chatRows = removeDateRowIfNotNeeded(chatRowsNewMessages);
                    chatRowsNewMessages.removeAll(chatRows);
                    notifyAdapterNewMessage(chatRowsNewMessages);
                }

            }
        }
    };

    /**
     * Messages are filed under "<loggedInId>_AND_<mUserId>". This must match the filter the read
     * queries use, or sent messages will not be fetched.
     */
    private String makeWhereFilter() {
        return mLoggedInUserId + "_AND_" + mUserId;
    }

    /**
     * The first page uses the full-screen loader. Later pages append a loading row, view type 3,
     * at the end of the list, which the reversed layout draws at the top, unless one is already
     * there.
     */
    private void showLoader() {
        if (mFirstPage) {
            mLoadingUtils.show();
            return;
        }

        if (mStaffRowsList.size() > 0) {// This is some other page and not the first one so we can add a loader at the bottom.
            if (mStaffRowsList.get(mStaffRowsList.size() - 1).getItemViewType() != 3) {
                LoadingRowChat loadingRowChat = new LoadingRowChat();
                mStaffRowsList.add(loadingRowChat);
                // The insert notification is posted so it runs after the current layout pass
                // rather than during a scroll callback.
                mRvMessages.post(new Runnable() {
                    @Override
                    public void run() {
                        mStaffChatAdapter.notifyItemInserted(mStaffRowsList.size() - 1);
                        mStaffChatAdapter.notifyItemChanged(mStaffRowsList.size() - 1);
                    }
                });
            }
        }
    }


    /**
     * Fetches one page from both orderings of the user pair and merges them. query only marks that
     * a page is due; task1 and task2 carry the real requests. On the first page no cursor is used;
     * later pages start after mLastMessage.
     */
    private void getChatMessagesNew(final boolean isLoadMore) {
        Query query = null;
        Task<QuerySnapshot> task1 = null;
        Task<QuerySnapshot> task2 = null;

        // The first page takes the newest PAGE_SIZE_CHAT messages of each ordering, so up to twice
        // that many arrive.
        if (mFirstPage) {
            if (!mLoggedInUserType.equals("parent")) {
                query = collection
                        .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT);
                Query query1 = collection
                        .whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT);
                task1 = collection.whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT).get();

                task2 = collection.whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT).get();
            } else {
                query = collection
                        .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT);
                task1 = query.get();
                task2 = collection.whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                        .orderBy("sentTime", Query.Direction.DESCENDING).limit(Constants.PAGE_SIZE_CHAT).get();
            }
        } else if (!mLastPageDone) { // Fetch Next Pages...
            // A saved id or message shows that the previous page was full enough to have more data
            // after it.
            if (!endAt.isEmpty() || lstMessage != null) { // We have data with us to query FB.

                if (!mLoggedInUserType.equals("parent")) {
                    query = collection
                            .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT);
                    Query query1 = collection
                            .whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT);
                    task1 = collection.whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT).get();

                    task2 = collection.whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT).get();
                } else {
                    query = collection
                            .whereEqualTo("whereFilter", mLoggedInUserId + "_AND_" + mUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT);
                    task1 = query.get();
                    task2 = collection.whereEqualTo("whereFilter", mUserId + "_AND_" + mLoggedInUserId)
                            .orderBy("sentTime", Query.Direction.DESCENDING).startAfter(mLastMessage).limit(Constants.PAGE_SIZE_CHAT).get();
                }
            }
        } else { // Got all pages.
            AppLogger.Logger.error(TAG, "No Query to hit Fire base to get activities.");
        }

        // When nothing is due, neither the loader nor a request is started.
        if (query == null) {
            return;
        }
        showLoader();
        // whenAllSuccess succeeds only if both tasks succeed and gives their results in task
        // order; a failure of either reaches onFailure.
        Task<List<QuerySnapshot>> allTasks = Tasks.whenAllSuccess(task1, task2);
        allTasks.addOnSuccessListener(new OnSuccessListener<List<QuerySnapshot>>() {
            @Override
            public void onSuccess(List<QuerySnapshot> querySnapshots) {
                ArrayList<ChatMessage> messageList = new ArrayList<ChatMessage>();
                mLoadingUtils.hide();
                // Both page flags are reset here and set again from the results: any full result
                // set makes mLastPageDone false and supplies a cursor.
                mLastPageDone = true;
                mLastMessage = null;
                for (QuerySnapshot task1QuerySnapshots : querySnapshots) {

                    // The inner loop runs once per document of the set and reads the whole set
                    // each time; the contains check keeps each message once in messageList.
                    for (QueryDocumentSnapshot documentChangeQuery : task1QuerySnapshots) {
                        ChatMessage chatMesssage = documentChangeQuery.toObject(ChatMessage.class);
                        chatMesssage.setMessageId(documentChangeQuery.getId());
                        chatMesssage.setDaycare_code(mUserSession.getDayCareCode());
                        // A result set shorter than the 50 limit is exhausted. The last page is
                        // reached only when every set is exhausted.
                        if (task1QuerySnapshots.getDocuments().size() >= Constants.PAGE_SIZE_CHAT) {
                            mLastPageDone = false;
                        }
                        for (DocumentSnapshot documentSnapshot : task1QuerySnapshots.getDocuments()) {

                            ChatMessage message = new ChatMessage(documentSnapshot.getData());
                            message.setUserType("Staff");
                            if (!messageList.contains(message)) {
                                messageList.add(message);
                            }


                            AppLogger.Logger.debug(TAG, "getChatMessages - message: " + new AesCbc().decrypt(message.getMessage()));

                        }
                        // The last document is the oldest of that snapshot. Of the full snapshots,
                        // the newest such document becomes the startAfter cursor for both queries
                        // on the next page.
                        DocumentSnapshot oldest = task1QuerySnapshots.getDocuments().get(task1QuerySnapshots.getDocuments().size() - 1);
                        // Example: ordering A returns a full page whose oldest sentTime is 1000,
                        // ordering B one whose oldest is 1500. The cursor becomes B's document, so
                        // the next page of A starts again after 1500 and its messages between 1000
                        // and 1500 come back; processMessages then drops them as already shown.
                        if (task1QuerySnapshots.getDocuments().size() >= Constants.PAGE_SIZE_CHAT && (mLastMessage == null
                                || (long) oldest.get("sentTime") > (long) mLastMessage.get("sentTime"))) {
                            mLastMessage = oldest;
                        }
                    }
                }

                // The cursor data is saved before duplicates are removed, so it reflects the whole
                // merged page.
                saveIdForNextPage(messageList);
                ArrayList<ChatMessage> processMessages = processMessages(messageList);
                loadMsg(isLoadMore, processMessages);
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failure leaves mLastPageDone and the cursor as they were, so the next call
                // asks for the same page again.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Merges the live results of two queries. Each non-empty event of query1 collects its messages
     * and registers a listener on query2, whose events append their own messages, take query2's
     * last document as the cursor and load the combined list.
     */
    private void getMsgs(final boolean isLoadMore, Query query1, Query query2) {
        query1.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(@Nullable QuerySnapshot querySnapshot, @Nullable FirebaseFirestoreException e) {
                if (querySnapshot != null && !querySnapshot.isEmpty()) {

                    final ArrayList<ChatMessage>[] processMessages = new ArrayList[]{null};
                    final ArrayList<ChatMessage> messages = new ArrayList<>();
                    for (DocumentSnapshot documentSnapshot : querySnapshot.getDocuments()) {
                        ChatMessage message = new ChatMessage(documentSnapshot.getData());
                        messages.add(message);
                    }


                    query2.addSnapshotListener(new EventListener<QuerySnapshot>() {
                        @Override
                        public void onEvent(@Nullable QuerySnapshot querySnapshots, @Nullable FirebaseFirestoreException e) {
                            for (DocumentSnapshot documentSnapshot : querySnapshots.getDocuments()) {
                                ChatMessage message = new ChatMessage(documentSnapshot.getData());
                                messages.add(message);
                            }
                            mLastMessage = querySnapshots.getDocuments().get(querySnapshots.getDocuments().size() - 1);
                            saveIdForNextPage(messages);
                            processMessages[0] = processMessages(messages);
                            loadMsg(isLoadMore, processMessages[0]);
                        }
                    });


                }
            }
        });

    }


    /**
     * Deletes the given message from firebase.
     *
     * @param message
     * @param position
     */
    private void removeMessage(final ChatMessage message, final int position) {
        // position is the message's index in staffselectedMsgIds. Once every started delete has
        // completed, the selection is cleared and the list rebuilt from scratch.
        if (getActivity() == null) {
            return;
        }
        // When offline, only an alert is shown and no delete starts, so mPendingDeletes is not
        // touched.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getActivity().getString(R.string.interent_not_available));
            alert.show();
            return;
        }

        mLoadingUtils.show();

        // Counted before the request starts, so every callback has a matching increment. Example:
        // three selected messages raise the count to 3; the completions bring it to 2, 1 and 0,
        // and only the last one rebuilds.
        mPendingDeletes++;
        DocumentReference reference = FirebaseFirestore.getInstance().collection("StaffMessages").document(message.getMessageId());
        reference.delete().addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Decremented before the activity check so the count stays balanced even if the
                // fragment has left its activity.
                mPendingDeletes--;
                if (getActivity() == null) {
                    return;
                }
                mLoadingUtils.hide();
                try {
                    if (mPendingDeletes == 0) {
                        resetAfterDeletes();
                    }
                } catch (ArrayIndexOutOfBoundsException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // A failed delete also ends its request; if it is the last one the list is rebuilt
                // anyway, and the message that was not deleted is fetched again.
                mPendingDeletes--;
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
                if (mPendingDeletes == 0 && getActivity() != null) {
                    resetAfterDeletes();
                }
            }
        });
    }

    /** Clears the selection, the lists and the input area, then rebuilds the chat. */
    private void resetAfterDeletes() {
        mStaffRowsList.clear();
        mStaffMessages.clear();
        staffclickEvent = false;
        staffselectedMsgIds.clear();
        staffselectedMsgs.clear();
        // The views may already be cleared by onDestroyView; both layouts are set together in
        // onViewCreated.
        if (staff_inner_input_box != null) {
            staff_inner_input_box.setVisibility(View.VISIBLE);
            staff_delete_layout.setVisibility(View.GONE);
        }
        // initChatRv builds a new adapter over the emptied list, requests the first page again and
        // reattaches the live listeners.
        initChatRv();
    }

    /**
     * Stores the oldest entry of the merged page as the "more data" marker for getChatMessagesNew.
     * An empty page that is not the last only hides the loader.
     */
    private void saveIdForNextPage(ArrayList<ChatMessage> messageList) {
        if (mLastPageDone) {
            endAt = null;
            lstMessage = null;
        } else {
            if (messageList.size() > 0) {
                endAt = messageList.get(messageList.size() - 1).getMessageId();
                lstMessage = messageList.get(messageList.size() - 1);
                AesCbc mAesCbc = new AesCbc();
                String msg = mAesCbc.decrypt(lstMessage.getMessage());
                AppLogger.Logger.error(TAG, "Last message: " + msg);
            } else {
                hideLoader();
            }
        }
    }

    /**
     * Processes messages coming from firebase. Avoids adding duplicate messages: if the same message is received
     * again from FB, the existing one in 'mStaffMessages' is updated instead.
     *
     * @param messages
     * @return messages not yet in 'mStaffMessages'
     */
    private ArrayList<ChatMessage> processMessages(ArrayList<ChatMessage> messages) {
        ArrayList<ChatMessage> processMessages = new ArrayList<>();
        for (ChatMessage message : messages) {

            // indexOf relies on ChatMessage equality to recognise a message fetched again.
            int index = mStaffMessages.indexOf(message);
            if (index >= 0) { // Message is already added in 'mStaffMessages'.

                // Only mStaffMessages gets the new object; a row already shown keeps the object it
                // was built with.
                mStaffMessages.set(index, message);
            } else { // This message does not exist in our 'mStaffMessages', make sure to add later in the code.

                processMessages.add(message);


            }
        }
        return processMessages;
    }

    /**
     * Adds a batch of unseen messages to the list and the screen. If the first page comes back
     * empty, mFirstPage stays true, so a later load-more call repeats the first-page queries.
     */
    private void loadMsg(final boolean isLoadMore, ArrayList<ChatMessage> messages) {


        Log.e("MSGCOUNT", String.valueOf(messages.size()));

        if (messages.size() > 0) {
            // Added unsorted at the front of mStaffMessages; only the batch passed to makeChatRows
            // is sorted.
            mStaffMessages.addAll(0, messages);
            // Sorts the batch in reverse of ChatMessage's natural order before it is grouped into
            // rows.
            Collections.sort(messages, Collections.<ChatMessage>reverseOrder());
            ArrayList<ChatRows> chatRows = makeChatRows(messages);
            notifyAdapter(chatRows, isLoadMore);

            // After the first page the view jumps to index 0, the newest message, and later loads
            // use the row loader instead of the full-screen one.
            if (mFirstPage) {
                mRvMessages.scrollToPosition(0);
                mFirstPage = false;
            }
            // updateReadStatus also hides the loader once the read flags are written.
            updateReadStatus();
        } else { // Nothing to load... most probably we have all messages.
            // With an empty batch after the last page, the paging markers are cleared so no
            // further page is requested.
            if (mLastPageDone) {
                endAt = null;
                lstMessage = null;
            }
        }
    }

    /**
     * Groups messages by local day into rows. map finds the group of a day's key; sortedMap orders
     * groups by the sentTime of the first message seen for each day. Example: with input in
     * descending time [m3, m2, m1] all on one day, the group is reversed to [m1, m2, m3], the rows
     * become [date, m1, m2, m3], and the final reverse gives [m3, m2, m1, date], so the date row
     * ends up above the day's messages on screen.
     */
    private ArrayList<ChatRows> makeChatRows(List<ChatMessage> chatMessages) {
        Map<String, ChatMessageCollection> map = new TreeMap<>();
        Map<Date, ChatMessageCollection> sortedMap = new TreeMap<>();
        for (ChatMessage message : chatMessages) {
            String dateKey = Utils.convertChatMillisToLocalDate(message.getSentTime());
            Date sortDate = new Date(message.getSentTime());
            if (map.containsKey(dateKey)) {
                map.get(dateKey).getChatMessages().add(message);
            } else {
                ArrayList<ChatMessage> messagesList = new ArrayList<>();
                messagesList.add(message);


                ChatMessageCollection chatCollection = new ChatMessageCollection();
                chatCollection.setChatMessages(messagesList);
                chatCollection.setDate(Utils.convertMillisToLocalDate(message.getSentTime()));
                map.put(dateKey, chatCollection);
                sortedMap.put(sortDate, chatCollection);
            }
        }
        ArrayList<ChatRows> chatRows = new ArrayList<>();
        // mDateRows holds only the date rows of this call, which notifyAdapter needs for the next
        // load-more.
        if (mDateRows.size() > 0) {
            mDateRows.clear();
        }
        for (ChatMessageCollection chatMessageCollection : sortedMap.values()) {
            ChatDateRow chatDateRow = new ChatDateRow(chatMessageCollection.getDate());
            chatRows.add(chatDateRow);
            mDateRows.add(chatDateRow);
            Collections.reverse(chatMessageCollection.getChatMessages());
            for (ChatMessage message : chatMessageCollection.getChatMessages()) {
                // Rows sent by the logged-in user are shown as sent.
                ChatRows chatRow = message.getSentById().equals(mLoggedInUserId) ?
                        new ChatSentMsgRow(message, getActivity()) :
                        new ChatReceivedMsgRow(message);
                chatRows.add(chatRow);
            }
        }
        // Reversed so the newest message is first, matching mStaffRowsList where index 0 is the
        // bottom of the screen.
        Collections.reverse(chatRows);
        return chatRows;
    }

    /**
     * Puts new rows in the list: newer rows go to index 0, an older page goes to the end. Example:
     * the oldest shown day is Monday and the new page also has Monday; the existing Monday date
     * row is removed, the page's Monday messages follow the shown ones, and the page's own Monday
     * row closes that day, so the header appears once.
     */
    private void notifyAdapter(final ArrayList<ChatRows> chatRows, final boolean isLoadMore) {
        // Releases the scroll listener so it can ask for another page.
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        int insertAt;
        if (isLoadMore) {
            for (ChatDateRow dateRows : mDateRows) {
                int index = mStaffRowsList.indexOf(dateRows);
                if (index != -1) {
                    mStaffRowsList.remove(index);
                    mStaffChatAdapter.notifyItemRemoved(index);
                    mStaffChatAdapter.notifyItemRangeChanged(index, mStaffRowsList.size());
                }
            }
            insertAt = mStaffRowsList.size();
            // The page is inserted before a trailing loading row so that row stays last for
            // hideLoader to remove.
            if (insertAt > 0 && mStaffRowsList.get(insertAt - 1).getItemViewType() == 3) {
                insertAt--; // The loading row stays last so hideLoader can remove it.
            }
            mStaffRowsList.addAll(insertAt, chatRows);
        } else {
            insertAt = 0;
            mStaffRowsList.addAll(0, chatRows);
        }

        // A single range notification covers either insert position.
        mStaffChatAdapter.notifyItemRangeInserted(insertAt, chatRows.size());
    }

    /**
     * Puts rows from the live listener at index 0 and scrolls to them, so incoming messages appear
     * at the bottom in view.
     */
    private void notifyAdapterNewMessage(final ArrayList<ChatRows> chatRows) {
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        mStaffRowsList.addAll(0, chatRows);
        mStaffChatAdapter.notifyItemRangeInserted(0, chatRows.size());
        mRvMessages.scrollToPosition(0);

    }

    /**
     * Collects the date rows that are not needed because the same date row already exists in 'mStaffRowsList'.
     *
     * @param chatRows
     * @return
     */
    private ArrayList<ChatRows> removeDateRowIfNotNeeded(ArrayList<ChatRows> chatRows) {
        ArrayList<ChatRows> removeChatRows = new ArrayList<>();
        if (mStaffRowsList.size() > 0) { // Date rows already shown in the list are not needed again.
            for (ChatRows chatRow : chatRows) {
                if (chatRow instanceof ChatDateRow) {
                    String _date = ((String) chatRow.getItemData());
                    for (ChatRows _chatRow : mStaffRowsList) {
                        if (_chatRow instanceof ChatDateRow) {
                            if (((String) _chatRow.getItemData()).equals(_date)) {
                                removeChatRows.add(chatRow);
                            }
                        }
                    }
                }
            }
            for (ChatRows chatRow : chatRows) { // Date rows matching the date of the top message are not needed either.
                if (chatRow instanceof ChatDateRow) {
                    String _date = ((String) chatRow.getItemData());
                    ChatMessage message = null;
                    // Index 0 is the newest row shown; a new date row for the same day as that row
                    // would split one day into two headers.
                    ChatRows chatRows1 = mStaffRowsList.get(0);
                    if (chatRows1 instanceof ChatSentMsgRow || chatRows1 instanceof ChatReceivedMsgRow) {
                        message = (ChatMessage) chatRows1.getItemData();
                    }

                    // Example: a message arrives today and the newest shown row is today's
                    // message; the new date row matches and is dropped, possibly collected twice,
                    // which removeAll tolerates.
                    if (message != null && Utils.convertChatMillisToLocalDate(message.getSentTime()).equals(_date)) {
                        removeChatRows.add(chatRow);
                    }
                }
            }
        }
        return removeChatRows;
    }

    /**
     * Marks as read each unread message filed as "<sender>_AND_<loggedInId>", that is, filed by
     * the other user. Example: logged in as B, a message from A filed "A_AND_B" is marked; B's own
     * messages are filed "B_AND_A" and give "B_AND_B" here, so they are skipped. Each change is
     * written back with set, which replaces the document.
     */
    private void updateReadStatus() {
        for (int i = 0; i < mStaffMessages.size(); i++) {
            ChatMessage message = mStaffMessages.get(i);
            Log.e("ID", "" + message.isRead());
            if (!message.isRead() && message.getWhereFilter().equalsIgnoreCase(message.getSentById() + "_AND_" + mLoggedInUserId)) {
                message.setRead(true);
                DocumentReference hopperRef = collection.document(message.getMessageId());
                hopperRef.set(message);

            }
        }
        hideLoader();
    }

    /**
     * Writes the whole message back with the read flag set, replacing the stored document.
     */
    private void updateSingleMsgReadStatus(ChatMessage message) {
        message.setRead(true);
        DocumentReference hopperRef = collection.document(message.getMessageId());
        hopperRef.set(message);
    }

    /**
     * Stops the loading state and removes a trailing loading row if one is present.
     */
    private void hideLoader() {
        mEndlessRecyclerOnScrollListenerChat.setLoading(false);
        mLoadingUtils.hide();


        final int lastPos = mStaffRowsList.size() - 1;
        // lastPos > 0 means a loading row at index 0 is not removed.
        if (lastPos > 0 && mStaffRowsList.get(lastPos).getItemViewType() == 3) {
            mStaffRowsList.remove(lastPos);
            mStaffChatAdapter.notifyItemRemoved(lastPos);
            mStaffChatAdapter.notifyItemChanged(lastPos);
        }

    }

    /**
     * Sets the toolbar title to the other user's name, or "Messages" when the name is empty. With
     * more than one back stack entry the left button pops back; otherwise it opens the home
     * drawer.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        if (mSendToName == null || mSendToName.isEmpty()) {
            mSendToName = "Messages";
        }

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), mSendToName, 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), mSendToName, 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

    }

    /**
     * Sets up the list, starts paging and the live listeners; it is also the reset path after
     * deletes, so every listener it adds first replaces the one from an earlier call.
     */
    private void initChatRv() {

        // mRvMessages is bound by ButterKnife in onViewCreated; without it nothing can be set up.
        if (mRvMessages == null) {
            return;
        }

        // A reversed vertical layout draws index 0 at the bottom, so prepending shows new messages
        // at the bottom and appended older pages at the top.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, true);
        linearLayoutManager.setStackFromEnd(true);
        mRvMessages.setLayoutManager(linearLayoutManager);
        mRvMessages.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets the same list object, so every change to mStaffRowsList must be
        // followed by a matching notify call.
        mStaffChatAdapter = new ChatAdapter(mStaffRowsList);
        mRvMessages.setAdapter(mStaffChatAdapter);

        if (mEndlessRecyclerOnScrollListenerChat != null) {
            mRvMessages.removeOnScrollListener(mEndlessRecyclerOnScrollListenerChat);
        }
        mEndlessRecyclerOnScrollListenerChat = new EndlessRecyclerOnScrollListenerChat(linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {

                getChatMessagesNew(true);
            }

        };
        mRvMessages.addOnScrollListener(mEndlessRecyclerOnScrollListenerChat);
        // mFirstPage must be true before the fetch so the first page uses the full loader and no
        // cursor.
        mFirstPage = true;
        getChatMessagesNew(false);

        // Following method gets messages from firebase when they arrive, these are new messages
        fetchNewMessageFbListener();

        if (mLayoutChangeListener != null) {
            mRvMessages.removeOnLayoutChangeListener(mLayoutChangeListener);
        }
        mLayoutChangeListener = new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // When the view's bottom edge moves up, as when the keyboard opens under the
                // resize mode set in onCreateView, the list scrolls to the newest message after
                // 100 ms, unless a selection is in progress.
                if (staffclickEvent == false) {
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
     * The bundle holds the keys read in onViewCreated, such as "bundle_key_user_id",
     * "bundle_key_first_name" and "bundle_key_room_id".
     */
    public static StaffChatFragment newInstance(Bundle bundle) {
        StaffChatFragment staffChatFragment = new StaffChatFragment();
        staffChatFragment.setArguments(bundle);
        return staffChatFragment;
    }


    /**
     * LoadingUtils is built from the attaching context, which is cast to Activity.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * The resize mode makes the window shrink above the keyboard, which is what the layout-change
     * listener in initChatRv reacts to.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        if (getActivity() != null) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return inflater.inflate(R.layout.fragment_staff_chat, container, false);
    }

    /**
     * The static views are cleared only if they still belong to this fragment's view; a newer chat
     * screen may already have replaced them with its own.
     */
    @Override
    public void onDestroyView() {
        if (getView() != null && staff_delete_layout == getView().findViewById(R.id.staff_delete_layout)) {
            staff_remove_layout = null;
            staff_delete_layout = null;
            staff_inner_input_box = null;
            staff_img_remove_delete_layout = null;
            staffSelectedMsgCount = null;
        }
        super.onDestroyView();
    }

    /**
     * Marks the chat screen as closed, cancels a listener attachment still pending in the handler,
     * detaches both live listeners and drops the selection.
     */
    @Override
    public void onDestroy() {
        MyApplication.getMyApplicationInstance().setChatScreenOpen(false);
        mHandler.removeCallbacksAndMessages(null);
        if (mChatEventListenerRegistration != null) {
            mChatEventListenerRegistration.remove();
        }
        if (mChatEventListenerRegistration1 != null) {
            mChatEventListenerRegistration1.remove();
        }
        staffselectedMsgIds.clear();
        staffselectedMsgs.clear();
        super.onDestroy();
    }

    /**
     * ButterKnife must bind and the session fields must be read before initChatRv, because the
     * list and every query depend on them.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // bind butter knife
        ButterKnife.bind(this, view);
        MyApplication.getMyApplicationInstance().setChatScreenOpen(true);
        // aes cbc class instance
        mAesCbc = new AesCbc();
        mUserServices = new UserServicesImpl();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        // user session
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        // getting logged in user id and type
        mLoggedInUserId = mUserSession.getLoggedUserData().getUserId();
        mLoggedInUserType = mUserSession.getLoggedUserData().getUserType();
        mLoggedInFirstName = mUserSession.getLoggedUserData().getFirstName();

        staff_remove_layout = (LinearLayout) view.findViewById(R.id.staff_remove_layout);
        staff_delete_layout = (LinearLayout) view.findViewById(R.id.staff_delete_layout);
        staff_inner_input_box = (LinearLayout) view.findViewById(R.id.staff_inner_input_box);
        staffSelectedMsgCount = (TextView) view.findViewById(R.id.staffSelectedMsgCount);
        staff_img_remove_delete_layout = (ImageView) view.findViewById(R.id.staff_img_remove_delete_layout);
        // Closing the selection bar brings back the input box but leaves the selected ids as they
        // are.
        staff_img_remove_delete_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                staff_inner_input_box.setVisibility(View.VISIBLE);
                staff_delete_layout.setVisibility(View.GONE);
            }
        });
        // Starts one delete per selected id; the list is rebuilt once all of them have completed.
        staff_remove_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (staffselectedMsgIds.size() > 0) {
                    // Each delete gets its index along with its message.
                    for (int i = 0; i < staffselectedMsgIds.size(); i++) {
                        removeMessage(staffselectedMsgs.get(staffselectedMsgIds.get(i)), i);
                    }

                } else {
                    new Alert(getActivity(), "Select atleast one message to delete").show();

                }
            }
        });


        Bundle arguments = getArguments();
        // Without arguments there is no chat partner, so neither the list nor the send button is
        // set up; only the toolbar is.
        if (arguments != null) {
            notificationType = arguments.getString("message_to_staff");
            mSendToId = arguments.getString("bundle_key_user_id");
            mSendToIdnNew = arguments.getString("bundle_key_user_id");
            String firstName = arguments.getString("bundle_key_first_name");
            String lastName = arguments.getString("bundle_key_last_name");
            // The first and last names are joined and then capitalised word by word for the
            // toolbar title.
            mSendToName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName));
            mUserId = arguments.getString("bundle_key_user_id");
            mParentIds = arguments.getString("bundle_key_parent_id");

            mRoomId = arguments.getString("bundle_key_room_id");

            initChatRv();

            mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendMessage();
                }
            });

        }

        initActionBar();
    }

    /**
     * Stores a new message and then notifies the other user. Text that is empty after trimming is
     * ignored.
     */
    private void sendMessage() {
        String message = mEdtMessage.getText().toString().trim();
        if (message.isEmpty()) {
            return;
        }

        final ChatMessage chatMessage = new ChatMessage();
        // AES encrypt message before sending it.

        chatMessage.setMessage(mAesCbc.encrypt(message));
        chatMessage.setSentToId(mSendToId);
        chatMessage.setSentById(mLoggedInUserId);
        chatMessage.setRead(false);
        chatMessage.setDaycare_code(mUserSession.getDayCareCode());
        chatMessage.setSentTime(System.currentTimeMillis());
        // The filter "<loggedInId>_AND_<otherId>" is the one the first query of each read and the
        // live listener's first query select on.
        chatMessage.setWhereFilter(makeWhereFilter());

        // document() creates a new id on the client before anything is written, so it can be
        // stored inside the message.
        DocumentReference mStaffMessagesRef = collection
                .document();
        if (mStaffMessagesRef.getId() != null) {
            chatMessage.setMessageId(mStaffMessagesRef.getId());
            // Both failure listeners run on a failed write: one logs the data, the other hides the
            // loader and shows the error. The success listener passes the plain text, not the
            // encrypted one, to the notification call.
            mStaffMessagesRef.set(chatMessage.toHasMap())
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            AppLogger.Logger.error(TAG, "doctument: " + e.getMessage());
                            Log.e("DATA", "STAFFSEND : " + chatMessage.toHasMap());

                        }
                    })
                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            AppLogger.Logger.error(TAG, "doctument: onSuccess");
                            callMessageNotificationApi(message);
                        }
                    })
                    .addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            mLoadingUtils.hide();
                            Utils.showAlert(getActivity(), "" + e.getMessage());

                        }
                    });
            // The input is cleared right after the write is started, without waiting for it to
            // finish.
            mEdtMessage.setText("");
        } else {
            // No id means nothing is written; the user is told only while the fragment still has
            // an activity.
            AppLogger.Logger.error(TAG, "sendMessage(): Fb, newRef.getKey cannot be NULL.");
            if (getActivity() != null) {
                Alert alert = new Alert(getActivity(), getString(R.string.insert_message_failed));
                alert.show();
            }
        }

    }

    /**
     * Uses the name shown in the toolbar when the message was sent by the other user; other
     * messages keep their name.
     */
    private void setSentUserName(ChatMessage message) {
        if (message.getSentById().equals(mSendToId)) {
            message.setSentByName(mSendToName);
        }
    }

}
