package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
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

/** P6 Messaging: conversation lists, parent-teacher chat, staff chat, broadcast. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class P6MessagingTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
        HomeActivity.segmentPos = 0;
    }

    /** P6.1 + P6.2: the teacher's list shows Emma's unread count; the chat shows it, marks it read, sends encrypted with push. */
    @Test
    public void p6_2_teacherChatsWithParentAboutChild() {
        seedMessage("m1", mWorld.emmaId, mWorld.staffUid, mWorld.staffUid + "_AND_" + mWorld.emmaId,
                "Emma has a cough today", System.currentTimeMillis() - 60_000L);
        HomeActivity home = mWorld.signInAs("staff");
        home.switchFragment("Message Parents");
        World.idleFor(1500); // the list query starts after a one-second delay
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.contains("Emma Stone"));
        assertTrue(texts.toString(), texts.contains("1"));

        RecyclerView rv = home.findViewById(R.id.rv_invoices);
        P4ChildRecordTest.findRowView(rv, "Emma Stone", 0).performClick();
        World.idleFor(1500); // the live listener starts a second after the first page
        Fragment chat = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(chat), chat instanceof ChatFragment);
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Emma has a cough today"));
        assertEquals(true, World.doc("messages", "m1").get("isRead"));

        ((EditText) chat.getView().findViewById(R.id.edt_enter_message)).setText("Thanks, we will watch her");
        chat.getView().findViewById(R.id.btn_send_message).performClick();
        World.idle();
        List<Map<String, Object>> sent = World.where("messages", "sentById", mWorld.staffUid);
        assertEquals(1, sent.size());
        assertEquals(mWorld.staffUid + "_AND_" + mWorld.emmaId, sent.get(0).get("whereFilter"));
        assertEquals("Thanks, we will watch her", World.decrypt((String) sent.get(0).get("message")));
        assertFalse("Thanks, we will watch her".equals(sent.get(0).get("message")));
        assertTrue(RestServer.outbox().toString(), RestServer.outbox().toString().contains("message_notification"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Thanks, we will watch her"));
    }

    // ---- helpers ----

    /** A message as ChatFragment.sendMessage writes it (ChatMessage.toHasMap, body encrypted). */
    private void seedMessage(String id, String byId, String toId, String whereFilter, String body, long sentTime) {
        ChatMessage m = new ChatMessage();
        m.setMessage(World.encrypt(body));
        m.setSentById(byId);
        m.setSentToId(toId);
        m.setRead(false);
        m.setDaycare_code(mWorld.daycareCode);
        m.setSentTime(sentTime);
        m.setWhereFilter(whereFilter);
        m.setMessageId(id);
        FirebaseFirestore.getInstance().collection("messages").document(id).set(m.toHasMap());
    }
}
