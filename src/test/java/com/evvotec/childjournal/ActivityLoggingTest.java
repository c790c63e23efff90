/*
 * Tests of daily activity logging that run the teacher's real screens through
 * ActivityLoggingScreens, then check what was stored. The checks read World's activity documents,
 * the realtime index entries and the notification calls in RestServer's outbox. setUp builds a
 * fresh World and signs in before every test, which also resets the shared Home used by the
 * helpers. Each test follows the same path: choose an entry point, pick a child, optionally type
 * or attach, submit, then assert stored fields, counts and dialog texts.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static com.evvotec.childjournal.ActivityLoggingScreens.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.ActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStartEndFragment;
import com.evvotec.childjournal.controllers.home.fragments.SettingsFragment;
import com.evvotec.childjournal.model.Parent;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.SetOptions;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Daily activity logging by the staff teacher: the grid, nap, check-in/out, absent, notes. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoggingTest {

    private World mWorld;
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mWorld = World.create();
        // Keeps the same Home that the static helpers use, for calls made directly on it.
        mHome = signInStaff(mWorld);
    }

    /** Add activity on the teacher's home opens the 12-tile grid; Custom is gated by the upgrade sheet. */
    @Test
    public void activityGridShowsTwelveTilesAndCustomIsPremium() {
        ActivitiesFragment grid = openGrid();
        RecyclerView rv = grid.getView().findViewById(R.id.rv_category_list);
        // The count comes from the adapter, not from laid-out rows, so tiles off screen still
        // count.
        assertEquals(12, rv.getAdapter().getItemCount());
        clickTile(grid, "Custom");
        // Clicking Custom must not navigate: the grid stays current and the upgrade sheet shows
        // instead.
        assertTrue(String.valueOf(mHome.getSupportFragmentManager().getFragments()),
                current() instanceof ActivitiesFragment);
        assertTrue(World.texts(mHome).toString() + World.lastDialogTexts(), World.upgradeSheetShown());
    }

    /** Nap start then stop for Emma: one Nap activity, started then closed, two notifications. */
    @Test
    public void napStartThenStop() {
        SelectStartEndFragment startEnd = startEnd("Nap");
        startEnd.getView().findViewById(R.id.ll_start).performClick();
        World.idle();
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        submit(pick);
        List<Map<String, Object>> naps = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, naps.size());
        assertEquals("Nap", naps.get(0).get("activityType"));
        // Numbers come back as Long, so 0L and 1L are compared rather than int literals.
        assertEquals(0L, naps.get(0).get("currentStatus"));
        assertEquals(1, notifications().size());

        // openGrid pops back to the student list first, so the second run starts from Home again.
        startEnd = startEnd("Nap");
        startEnd.getView().findViewById(R.id.ll_stop).performClick();
        World.idle();
        pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        submit(pick);
        naps = World.where("activity", "studentId", mWorld.emmaId);
        // Still one document after stop: stopping closes the started nap instead of adding a
        // second record.
        assertEquals(1, naps.size());
        assertEquals(1L, naps.get(0).get("currentStatus"));
        assertEquals(2, notifications().size());

        // The grid's subscription reply comes after Settings has replaced it.
        World.clickDrawer(mHome, "Settings");
        assertTrue(String.valueOf(current()), current() instanceof SettingsFragment);
    }

    /** Check-in with a message, then check-out with one: one CheckInOut activity, indexed, two notifications. */
    @Test
    public void checkInWithMessageThenCheckOut() {
        SelectChildrenForActivityFragment pick = checkInOut(R.id.ll_start);
        pickChild(pick, "Emma");
        type(pick, R.id.edt_custom_message, "Dropped off by dad");
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        Map<String, Object> log = logs.get(0);
        assertEquals("CheckInOut", log.get("activityType"));
        assertEquals("Dropped off by dad", log.get("message"));
        assertEquals(0L, log.get("currentStatus"));
        // The stored activityId keys both index paths below and the check-out lookup later.
        String id = (String) log.get("activityId");
        assertEquals(true, World.rtdb("studActivityRef/" + mWorld.emmaId + "/" + id));
        // The teacher index key joins the student id and the staff uid with an underscore.
        assertEquals(true, World.rtdb("studTeachActivityRef/" + mWorld.emmaId + "_" + mWorld.staffUid + "/" + id));

        pick = checkInOut(R.id.ll_stop);
        pickChild(pick, "Emma");
        type(pick, R.id.edt_custom_message, "Picked up by mum");
        submit(pick);
        // The document is fetched by id, which shows that check-out updated the check-in record.
        log = World.doc("activity", id);
        assertEquals(1L, log.get("currentStatus"));
        // The check-out text lands in endMessage; message is left holding the check-in text.
        assertEquals("Picked up by mum", log.get("endMessage"));
        List<Map<String, Object>> sent = notifications();
        assertEquals(2, sent.size());
        // Index 1 is the second notification in outbox order, the one sent for the check-out.
        assertEquals("Emma Stone checked out.", sent.get(1).get("message"));
    }

    /**
     * A parent's check-in with the daycare's signature_enable on: the pad shows, the drawn
     * signature goes to Storage and its URL into the CheckInOut activity. The parent and their
     * children come as the parent-code dialog hands them to Home.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void checkInWithParentSignature() {
        // The daycare flag is merged in before the screen opens, so the pad's visibility can
        // depend on it.
        FirebaseFirestore.getInstance().collection("dayCare").document(mWorld.daycareId)
                .set(World.map("signature_enable", true), SetOptions.merge());
        // These three setters put Home in the state the parent-code dialog leaves: the parent,
        // that parent's child ids and the code type.
        mHome.setParentOutSideSignInSignOut(new Parent(World.doc("parents", mWorld.parentUid)));
        mHome.setmStudentIdsList(new ArrayList<>(Arrays.asList(mWorld.emmaId)));
        mHome.setCodeType("parent");
        SelectChildrenForActivityFragment pick = checkInOut(R.id.ll_start);
        assertEquals(View.VISIBLE, pick.getView().findViewById(R.id.ll_signature).getVisibility());
        pickChild(pick, "Emma");
        // Native graphics mode lets the pad draw onto a real bitmap, so the stroke produces an
        // image to upload.
        sign(pick.getView().findViewById(R.id.signature_pad));
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        // The failure message carries dialog and screen texts to show why nothing was saved.
        assertEquals(World.lastDialogTexts() + " " + World.texts(mHome), 1, logs.size());
        assertEquals("parent", logs.get(0).get("checkInType"));
        assertEquals(mWorld.parentUid, logs.get(0).get("parentId_checkIn"));
        String signature = (String) logs.get(0).get("checkIn_signature");
        // The URL is checked for the storage folder name only, because the full URL depends on the
        // upload.
        assertTrue(signature, signature != null && signature.contains("daycare_signatures"));
        assertEquals("Emma Stone checked in.", notifications().get(0).get("message"));
    }

    /** Absent needs a reason (an empty one is refused with its alert), then writes an Absent activity. */
    @Test
    public void absentWithReason() {
        SelectChildrenForActivityFragment pick = checkInOut(R.id.ll_absent);
        pickChild(pick, "Liam");
        // The first submit has no reason typed; the alert must show and Liam must have no activity
        // yet.
        submit(pick);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please enter a reason"));
        assertTrue(World.where("activity", "studentId", mWorld.liamId).isEmpty());

        type(pick, R.id.edt_custom_message, "Fever");
        // The same picker screen is reused for the second submit, with Liam still selected.
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("Absent", logs.get(0).get("activityType"));
        assertEquals("Fever", logs.get(0).get("message"));
        assertEquals("Liam Park is Absent.", notifications().get(0).get("message"));
    }

    /** Notes with a picked photo: empty text is refused first; the photo goes to Storage and into the Notes activity. */
    @Test
    public void notesWithAttachment() {
        clickTile(openGrid(), "Notes");
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        // Submitting before any note text must raise the alert, and no upload starts.
        submit(pick);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please enter a note"));

        type(pick, R.id.edt_custom_message, "Painted a rainbow");
        // The image is attached after the text is typed, so the second submit carries both.
        attachPickedImage(pick, R.id.img_browse, R.id.txt_choose_image);
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Notes", logs.get(0).get("activityType"));
        assertEquals("Painted a rainbow", logs.get(0).get("message"));
        // fileUrl is a list with one entry per attached file; one picked image gives one URL.
        List<?> files = (List<?>) logs.get(0).get("fileUrl");
        assertEquals(1, files.size());
        assertTrue(String.valueOf(files), String.valueOf(files.get(0)).contains("files"));
        assertEquals(true, World.rtdb("studActivityRef/" + mWorld.emmaId + "/" + logs.get(0).get("activityId")));
        assertEquals(1, notifications().size());
    }

    /** Rule: the children list is pre-filtered: check-in leaves out who is checked in, check-out lists only them. */
    @Test
    public void childrenListFitsTheChosenAction() {
        SelectChildrenForActivityFragment pick = checkInOut(R.id.ll_start);
        // Both children are listed before anyone is checked in, Emma first.
        assertEquals(Arrays.asList("Emma Stone", "Liam Park"), names(pick));
        pickChild(pick, "Emma");
        submit(pick);

        // After Emma's check-in, a new check-in list drops her and the check-out list shows only
        // her.
        assertEquals(Arrays.asList("Liam Park"), names(checkInOut(R.id.ll_start)));
        assertEquals(Arrays.asList("Emma Stone"), names(checkInOut(R.id.ll_stop)));
    }

    /** Rule: a log shared with nobody (both share switches off) is refused before the next screen. */
    @Test
    public void sharingWithNobodyIsRefused() {
        clickTile(openGrid(), "Food");
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        ((CompoundButton) pick.getView().findViewById(R.id.switch_parents)).setChecked(false);
        ((CompoundButton) pick.getView().findViewById(R.id.switch_staff_admin)).setChecked(false);
        // Both share switches are off, so the submit must stop with the alert and leave the picker
        // current.
        submit(pick);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please share with parents or staff"));
        assertTrue(current() instanceof SelectChildrenForActivityFragment);
    }

    // ---- helpers ----

    private static List<String> names(Fragment pick) {
        RecyclerView rv = pick.getView().findViewById(R.id.rv_students_list);
        // Only rows laid out as children are read, so the result lists the visible names in row
        // order.
        World.layout(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.txt_student_name)).getText().toString());
        }
        return out;
    }

    /** Draws a stroke on the signature pad with touch events, as a finger would. */
    private static void sign(View pad) {
        World.idle();
        // A pad with zero size would receive the touches at points outside its bounds, so the size
        // is checked first.
        assertTrue("pad not laid out", pad.getWidth() > 0 && pad.getHeight() > 0);
        // All events share down time t. The stroke starts at (20,20), and each of ten moves adds
        // 15 to x and 8 to y every 20 ms, ending at (170,100) at t+200; the up event follows at
        // t+240 on that point.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + i * 8, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 170, 100, 0));
        // Idling again lets the pad handle the finished stroke before submit reads it.
        World.idle();
    }
}
