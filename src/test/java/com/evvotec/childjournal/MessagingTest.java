/*
 * Robolectric tests that drive the messaging screens end to end: each test seeds message documents
 * in Firestore through seedMessage, signs in as staff, admin or parent through a fresh World,
 * opens a chat or list, and clicks real views. Waits of 1500 ms after opening a screen let its
 * delayed queries and listeners deliver before the checks run. Results are checked three ways: the
 * stored documents (decrypted), the RestServer outbox for pushes, and the texts on screen. The
 * static fields of HomeActivity and ChatFragment are shared across tests, so setUp resets them
 * before each one.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import com.evvotec.childjournal.controllers.home.fragments.StaffChatFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import org.robolectric.shadows.ShadowDialog;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.ChatFragment;
import com.evvotec.childjournal.model.chat_models.ChatMessage;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;

import localapi.RestServer;

/** Messaging: conversation lists, parent-teacher chat, staff chat, broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class MessagingTest {

    /**
     * Fixture for one test; its staffUid, adminUid, parentUid, emmaId and daycareCode feed both
     * the seeded documents and the assertions.
     */
    private World mWorld;

    @Before
    public void setUp() {
        // Built anew before every test, so each test reads its ids from its own fixture.
        mWorld = World.create();
        // Static, so a tab position left by an earlier test (staffChat clicks segment 1) would
        // otherwise carry into the next one.
        HomeActivity.segmentPos = 0;
        // the chat screens keep their selection in static fields
        ChatFragment.selectedMsgIds.clear();
        ChatFragment.selectedMsgs.clear();
        // Also static; cleared together with the selection lists so no test starts half inside a
        // long-press selection.
        ChatFragment.clickEvent = false;
    }

    /** The teacher's list shows Emma's unread count; the chat shows it, marks it read, sends encrypted with push. */
    @Test
    public void teacherChatsWithParentAboutChild() {
        // One unread message from Emma to the teacher, a minute old, under the pair key
        // staffUid_AND_emmaId that the teacher's chat with Emma uses.
        seedMessage("m1", mWorld.emmaId, mWorld.staffUid, mWorld.staffUid + "_AND_" + mWorld.emmaId,
                "Emma has a cough today", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("staff");
        World.clickDrawer(home, "Message Parents");
        World.idleFor(1500); // the list query starts after a one-second delay
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.contains("Emma Stone"));
        // The unread badge: with exactly one unread message seeded, the count shown is 1.
        assertTrue(texts.toString(), texts.contains("1"));

        RecyclerView rv = home.findViewById(R.id.rv_invoices);
        ChildRecordTest.findRowView(rv, "Emma Stone", 0).performClick();
        World.idleFor(1500); // the live listener starts a second after the first page
        Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(chat), chat instanceof ChatFragment);
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Emma has a cough today"));
        // Read back from Firestore rather than the screen: opening the chat must have written the
        // read flag on m1.
        assertTrue(new ChatMessage(World.doc("messages", "m1")).isRead());

        ((EditText) chat.getView().findViewById(R.id.edt_enter_message)).setText("Thanks, we will watch her");
        chat.getView().findViewById(R.id.btn_send_message).performClick();
        World.idle();
        List<Map<String, Object>> sent = World.where("messages", "sentById", mWorld.staffUid);
        assertEquals(1, sent.size());
        assertEquals(mWorld.staffUid + "_AND_" + mWorld.emmaId, sent.get(0).get("whereFilter"));
        // The stored body decrypts to the typed text, and the next check proves it was not stored
        // as plain text.
        assertEquals("Thanks, we will watch her", World.decrypt((String) sent.get(0).get("message")));
        assertFalse("Thanks, we will watch her".equals(sent.get(0).get("message")));
        // The push to the parent is recorded in the local REST outbox under the
        // message_notification type.
        assertTrue(RestServer.outbox().toString(), RestServer.outbox().toString().contains("message_notification"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Thanks, we will watch her"));
    }

    /** Two messages the parent sends while the teacher's chat opens both show up. */
    @Test
    public void messagesArrivingTogetherAllShow() {
        String where = mWorld.staffUid + "_AND_" + mWorld.emmaId;
        HomeActivity home = mWorld.signInAs("staff");
        // The chat is opened before seeding, so both messages can only reach the screen through
        // the live listener, not the first page load.
        World.open(home, chatArgs(), ChatFragment.TAG);
        // Timestamps two seconds and one second ago keep the two messages in a known order.
        seedMessage("m1", mWorld.emmaId, mWorld.staffUid, where, "Emma has a fever", System.currentTimeMillis() - 2_000L);
        seedMessage("m2", mWorld.emmaId, mWorld.staffUid, where, "She stays home today", System.currentTimeMillis() - 1_000L);
        World.idleFor(1500); // the live listener starts a second after the first page
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.contains("Emma has a fever"));
        assertTrue(texts.toString(), texts.contains("She stays home today"));
    }

    /** Long-press own message, Remove: the FS message is deleted and leaves the chat. */
    @Test
    public void teacherDeletesOwnMessage() {
        String where = mWorld.staffUid + "_AND_" + mWorld.emmaId;
        // m1 comes from Emma and m2 from the teacher, so only m2 is the teacher's own message and
        // the one that can be selected for removal.
        seedMessage("m1", mWorld.emmaId, mWorld.staffUid, where, "See you at pickup", System.currentTimeMillis() - 120_000L);
        seedMessage("m2", mWorld.staffUid, mWorld.emmaId, where, "Sent to the wrong family", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("staff");
        ChatFragment chat = World.open(home, chatArgs(), ChatFragment.TAG);
        World.idleFor(1500);
        RecyclerView rv = chat.getView().findViewById(R.id.rv_messages);
        // The long press goes to the sent-message bubble layout of the row holding the text.
        ChildRecordTest.findRowView(rv, "Sent to the wrong family", R.id.sendMsgLayout).performLongClick();
        World.idle();
        // Selection mode shows a counter; one long-pressed message gives "1 Selected".
        assertTrue(World.texts(home).toString(), World.texts(home).contains("1 Selected"));
        chat.getView().findViewById(R.id.remove_layout).performClick();
        World.idleFor(1500);
        // The selected message is deleted from Firestore while the other one in the same
        // conversation stays.
        assertNull(World.doc("messages", "m2"));
        assertTrue(World.doc("messages", "m1") != null);
        assertFalse(World.texts(home).toString(), World.texts(home).contains("Sent to the wrong family"));
    }

    /** The Staff tab shows Sam's unread count; the owner opens it and sends: StaffMessages, then a notification. */
    @Test
    public void staffChat() {
        // Uses the collection overload to seed StaffMessages: Sam (staffUid) writes to the admin
        // under staffUid_AND_adminUid.
        seedMessage("StaffMessages", "s1", mWorld.staffUid, mWorld.adminUid, mWorld.staffUid + "_AND_" + mWorld.adminUid,
                "Can you cover my shift?", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("admin");
        World.clickDrawer(home, "Message Parents");
        World.idleFor(1500);
        ViewGroup segments = home.findViewById(R.id.segmentedChatButtonGroup);
        // Child 1 of the segmented group switches the list to the Staff tab.
        segments.getChildAt(1).performClick();
        World.idleFor(1500);
        assertTrue(World.texts(home).toString(), World.texts(home).contains("1"));
        RecyclerView rv = home.findViewById(R.id.rv_invoices);
        ChildRecordTest.findRowView(rv, "Sam Rivera", 0).performClick();
        World.idleFor(1500);
        Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(chat), chat instanceof StaffChatFragment);
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Can you cover my shift?"));
        assertTrue(new ChatMessage(World.doc("StaffMessages", "s1")).isRead());
        ((EditText) chat.getView().findViewById(R.id.staff_edt_enter_message)).setText("Staff meeting at 3");
        chat.getView().findViewById(R.id.staff_btn_send_message).performClick();
        World.idleFor(1500);
        List<Map<String, Object>> sent = World.where("StaffMessages", "sentById", mWorld.adminUid);
        assertEquals(1, sent.size());
        // The admin's reply is addressed back to Sam.
        assertEquals(mWorld.staffUid, sent.get(0).get("sentToId"));
        assertEquals("Staff meeting at 3", World.decrypt((String) sent.get(0).get("message")));
        // For staff chat the outbox entry carries the message text itself.
        assertTrue(RestServer.outbox().toString(), RestServer.outbox().toString().contains("Staff meeting at 3"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Staff meeting at 3"));
    }

    /** A parent opens the staff chat with Sam: Sam's message shows, the reply is filed under parent_AND_Sam. */
    @Test
    public void parentOpensStaffChatAndReplies() {
        // Sam writes to the parent under staffUid_AND_parentUid, the reverse of the pair key the
        // parent's reply is expected to use.
        seedMessage("StaffMessages", "s1", mWorld.staffUid, mWorld.parentUid, mWorld.staffUid + "_AND_" + mWorld.parentUid,
                "Please bring a sun hat", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("parent");
        Bundle b = new Bundle();
        b.putString("bundle_key_first_name", "Sam");
        b.putString("bundle_key_last_name", "Rivera");
        // The user id is the other side of the chat, here Sam.
        b.putString("bundle_key_user_id", mWorld.staffUid);
        StaffChatFragment chat = World.open(home, b, StaffChatFragment.TAG);
        World.idleFor(1500);
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Please bring a sun hat"));
        ((EditText) chat.getView().findViewById(R.id.staff_edt_enter_message)).setText("Will do");
        chat.getView().findViewById(R.id.staff_btn_send_message).performClick();
        World.idleFor(1500);
        List<Map<String, Object>> sent = World.where("StaffMessages", "sentById", mWorld.parentUid);
        assertEquals(1, sent.size());
        // The reply is filed with the parent's id first, not under the pair key of Sam's seeded
        // message.
        assertEquals(mWorld.parentUid + "_AND_" + mWorld.staffUid, sent.get(0).get("whereFilter"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Will do"));
    }

    /** Broadcast is premium: with the trial over and no subscription the upgrade sheet shows, nothing is sent. */
    @Test
    public void broadcastIsGatedByPremium() {
        HomeActivity home = mWorld.signInAs("staff");
        World.clickDrawer(home, "Message Parents");
        World.idleFor(1500);
        // The broadcast entry point on the message list.
        home.findViewById(R.id.relRight).performClick();
        World.idle();
        boolean sheet = false;
        // Scans every dialog shown so far; the OR keeps the flag true once any bottom-sheet dialog
        // still showing is found.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            sheet |= d instanceof BottomSheetDialog && d.isShowing();
        }
        assertTrue("upgrade sheet shown", sheet);
        // Blocked broadcast leaves no message from the teacher in Firestore.
        assertTrue(World.where("messages", "sentById", mWorld.staffUid).isEmpty());
    }


    /** The parent picks a teacher of Emma's room and writes as Emma; the teacher gets the push. */
    @Test
    public void parentPicksTeacherAndSends() {
        HomeActivity home = mWorld.signInAs("parent");
        Bundle b = new Bundle();
        // The teacher picker needs only the child's id to find the teachers of Emma's room.
        b.putString("bundle_key_student_id", mWorld.emmaId);
        Fragment pick = World.open(home, b, "Message to teacher");
        RecyclerView rv = pick.getView().findViewById(R.id.rv_users);
        ChildRecordTest.findRowView(rv, "Sam Rivera", 0).performClick();
        World.idleFor(1500);
        Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(chat), chat instanceof ChatFragment);
        ((EditText) chat.getView().findViewById(R.id.edt_enter_message)).setText("Emma will be late");
        chat.getView().findViewById(R.id.btn_send_message).performClick();
        World.idleFor(1500);
        // The message is stored as sent by Emma's id, not the parent's uid: the parent writes as
        // the child.
        List<Map<String, Object>> sent = World.where("messages", "sentById", mWorld.emmaId);
        assertEquals(1, sent.size());
        assertEquals(mWorld.staffUid, sent.get(0).get("sentToId"));
        // Same pair key shape as the teacher's side, staffUid_AND_emmaId, so both sides read one
        // conversation.
        assertEquals(mWorld.staffUid + "_AND_" + mWorld.emmaId, sent.get(0).get("whereFilter"));
        String outbox = RestServer.outbox().toString();
        // The push is typed message_to_teacher and carries the text.
        assertTrue(outbox, outbox.contains("message_to_teacher") && outbox.contains("Emma will be late"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Emma will be late"));
    }


    /** The teacher's parent list follows a parent's rename while it is open. */
    @Test
    public void teachersParentListFollowsARename() {
        HomeActivity home = mWorld.signInAs("staff");
        Bundle b = new Bundle();
        b.putString("bundle_key_student_id", mWorld.emmaId);
        // Signed in as staff, the same picker lists Emma's parents instead of teachers.
        Fragment pick = World.open(home, b, "Message to teacher");
        RecyclerView rv = pick.getView().findViewById(R.id.rv_users);
        assertTrue(World.textsIn(rv).toString(), World.textsIn(rv).contains("Nora Stone"));
        // The rename is written straight to Firestore while the list is open; only a live listener
        // can bring the new name onto the screen.
        FirebaseFirestore.getInstance().collection("parents").document(mWorld.parentUid).update("first_name", "Nadia");
        World.idle();
        assertTrue(World.textsIn(rv).toString(), World.textsIn(rv).contains("Nadia Stone"));
        assertFalse(World.textsIn(rv).toString(), World.textsIn(rv).contains("Nora Stone"));
    }

    /** Rules: a blank message is not sent; offline, removing a selected message is refused. */
    @Test
    public void blankMessageNotSentAndOfflineRemoveRefused() {
        // The teacher's own earlier message makes the count of messages sent by the teacher 1
        // before the blank send, so the count must stay 1.
        seedMessage("m2", mWorld.staffUid, mWorld.emmaId, mWorld.staffUid + "_AND_" + mWorld.emmaId,
                "Reminder: bring boots", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("staff");
        ChatFragment chat = World.open(home, chatArgs(), ChatFragment.TAG);
        World.idleFor(1500);
        ((EditText) chat.getView().findViewById(R.id.edt_enter_message)).setText("   ");
        chat.getView().findViewById(R.id.btn_send_message).performClick();
        World.idleFor(1500);
        assertEquals(1, World.where("messages", "sentById", mWorld.staffUid).size());
        // Nothing was sent, so no push either.
        assertTrue(RestServer.outbox().isEmpty());

        RecyclerView rv = chat.getView().findViewById(R.id.rv_messages);
        ChildRecordTest.findRowView(rv, "Reminder: bring boots", R.id.sendMsgLayout).performLongClick();
        // The current network info is saved and then cleared to make the device look offline for
        // the remove click only.
        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        chat.getView().findViewById(R.id.remove_layout).performClick();
        World.idle();
        // Restored right after the click so later steps see the network again; the refusal dialog
        // is already shown by then.
        shadowOf(cm).setActiveNetworkInfo(online);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Internet not available"));
        // The refused removal leaves the message in Firestore.
        assertTrue(World.doc("messages", "m2") != null);
    }

    /**
     * Arguments for ChatFragment opened on Emma: her name for the header, her student id and the
     * parent's uid.
     */
    private Bundle chatArgs() {
        Bundle b = new Bundle();
        b.putString("bundle_key_first_name", "Emma");
        b.putString("bundle_key_last_name", "Stone");
        b.putString("bundle_key_user_id", "");
        b.putString("bundle_key_student_id", mWorld.emmaId);
        b.putString("bundle_key_room_id", "");
        b.putString("bundle_key_parent_id", mWorld.parentUid);
        return b;
    }

    // ---- helpers ----

    /** A message as ChatFragment.sendMessage writes it (ChatMessage.toHasMap, body encrypted). */
    private void seedMessage(String id, String byId, String toId, String whereFilter, String body, long sentTime) {
        // Parent-teacher messages go to the messages collection; staff chat tests call the
        // overload with StaffMessages.
        seedMessage("messages", id, byId, toId, whereFilter, body, sentTime);
    }

    /**
     * Builds the message through ChatMessage itself, so the stored fields match what the app
     * writes; the body is stored encrypted, and read is false so each seeded message counts as
     * unread.
     */
    private void seedMessage(String collection, String id, String byId, String toId, String whereFilter, String body, long sentTime) {
        ChatMessage m = new ChatMessage();
        m.setMessage(World.encrypt(body));
        m.setSentById(byId);
        m.setSentToId(toId);
        m.setRead(false);
        m.setDaycare_code(mWorld.daycareCode);
        m.setSentTime(sentTime);
        m.setWhereFilter(whereFilter);
        // The message id equals the document id, so a delete by message id removes exactly this
        // document.
        m.setMessageId(id);
        // Written under the given id, so World.doc(collection, id) can read it back in the
        // assertions.
        FirebaseFirestore.getInstance().collection(collection).document(id).set(m.toHasMap());
    }
}
