package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.FullscreenActivityNew;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesTeacherFragment;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** P4 Child record: the feed (parent and teacher), profile, health, teachers, report export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class P4ChildRecordTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    /** P4.1: the parent opens Emma from the dashboard; shared entries show, newest live, filter, photo opens. */
    @Test
    public void p4_1_parentFeedLiveFilteredAndMediaOpened() {
        long now = System.currentTimeMillis();
        seedActivity("act1", "Food", "Ate all her apples", now - 3600_000L, true, null);
        seedActivity("act2", "Notes", "Private staff note", now - 3000_000L, false, null);
        seedActivity("act3", "Custom", "Painting time", now - 2000_000L, true, "https://img.test/p.jpg");
        HomeActivity home = mWorld.signInAs("parent");

        RecyclerView kids = home.findViewById(R.id.rv_category_list);
        kids.findViewHolderForAdapterPosition(0).itemView.performClick();
        World.idle();
        Fragment feed = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(feed), feed instanceof StudentActivitiesFragment);
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.toString().contains("Ate all her apples"));
        assertTrue(texts.toString(), texts.contains("Painting time"));
        assertFalse(texts.toString(), texts.contains("Private staff note"));

        // live: an entry a teacher adds now appears without reopening
        seedActivity("act4", "Notes", "Just woke up", System.currentTimeMillis(), true, null);
        World.idle();
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Just woke up"));

        // media: the photo opens full screen
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);
        View photo = findRowView(rv, "Painting time", R.id.img_pic);
        photo.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("https://img.test/p.jpg"), started.getStringArrayListExtra("bundle_key_img_url"));

        // filter: Food only
        feed.getView().findViewById(R.id.activity_filter).performClick();
        World.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView options = filter.findViewById(R.id.rv_category_list);
        options.performItemClick(null, 3, 0); // "Food"
        filter.findViewById(R.id.txt_done).performClick();
        World.idle();
        texts = World.texts(home);
        assertTrue(texts.toString(), texts.toString().contains("Ate all her apples"));
        assertFalse(texts.toString(), texts.contains("Painting time"));
    }

    /** P4.2: the teacher edits an entry's message and deletes an entry from the child's feed. */
    @Test
    public void p4_2_teacherEditsAndDeletesAnEntry() {
        long now = System.currentTimeMillis();
        seedActivity("act1", "Notes", "Slept well", now - 3600_000L, true, null);
        seedActivity("act2", "Notes", "Wrong child", now - 1800_000L, true, null);
        HomeActivity home = mWorld.signInAs("staff");
        StudentActivitiesTeacherFragment feed = openTeacherFeed(home);
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);

        findRowView(rv, "Slept well", R.id.btn_edit).performClick();
        World.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_msg)).setText("Slept well after lunch");
        edit.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertEquals("Slept well after lunch", World.doc("activity", "act1").get("message"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Slept well after lunch"));

        findRowView(rv, "Wrong child", R.id.btn_delete).performClick();
        World.idle();
        clickDialogButton(android.R.id.button1, "Yes");
        World.idle();
        assertNull(World.doc("activity", "act2"));
        assertNotNull(World.doc("activity_deleted", "act2"));
        assertFalse(World.texts(home).toString(), World.texts(home).contains("Wrong child"));
    }

    // ---- helpers ----

    private StudentActivitiesTeacherFragment openTeacherFeed(HomeActivity home) {
        Bundle b = new Bundle();
        b.putString("bundle_key_student_id", mWorld.emmaId);
        b.putString("bundle_key_student_name", "Emma");
        b.putString("bundle_key_room_id", mWorld.roomId);
        return World.open(home, b, StudentActivitiesTeacherFragment.TAG);
    }

    /** An activity as SelectChildrenForActivityFragment.makeActivityModel builds it, set the way the app sets it. */
    private void seedActivity(String id, String type, String message, long added, boolean withParents, String photo) {
        FirebaseFirestore.getInstance().collection("activity").document(id)
                .set(activity(id, type, message, added, withParents, photo));
    }

    private StuActivity activity(String id, String type, String message, long added, boolean withParents, String photo) {
        String date = com.evvotec.childjournal.app.utilities.Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", added);
        Share share = new Share();
        share.setWithParents(withParents);
        share.setWithStaffAdmin(true);
        StuActivity a = new StuActivity();
        a.setActivityId(id);
        a.setActivityType(type);
        a.setDayCareCode(mWorld.daycareCode);
        a.setDateAdded(date.split(" ")[0]);
        a.setAddedDateInMillis(added);
        a.setMessage(message);
        a.setStartTime(date.split(" ")[1]);
        a.setShare(share);
        a.setRoomId(mWorld.roomId);
        a.setTeacherId(mWorld.staffUid);
        a.setStudentId(mWorld.emmaId);
        a.setWhereFilter(mWorld.roomId + "_" + type + "_" + date.split(" ")[0]);
        if (photo != null) {
            a.setFileType(1);
            a.setFileUrl(new ArrayList<>(Arrays.asList(photo)));
        } else {
            a.setFileUrl(null);
        }
        return a;
    }

    /** The view with viewId inside the row of rv that shows text. */
    static View findRowView(RecyclerView rv, String text, int viewId) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            if (texts.toString().contains(text)) {
                View v = row.findViewById(viewId);
                assertNotNull("no view " + viewId + " in row " + texts, v);
                return v;
            }
        }
        List<String> all = new ArrayList<>();
        collect(rv, all);
        throw new AssertionError("no row shows " + text + " in " + all);
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                collect(((android.view.ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    static void clickDialogButton(int fallbackId, String text) {
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d.findViewById(fallbackId);
        if (b == null || !b.isShown()) {
            List<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
            assertFalse("no button " + text + " in " + World.lastDialogTexts(), found.isEmpty());
            b = found.get(0);
        }
        b.performClick();
    }
}
