/*
 * Drives the home screen under Robolectric to check the kiosk features end to end. Each test signs
 * in a role through the shared World fixture, clicks real views and calls World.idle, then checks
 * the fragment now in front and the documents World holds. The openKioskList helper reaches the
 * staff check-in list through the action bar. The scan helper feeds a QR result into the activity
 * as the scanner would return it. Several tests expect the upgrade sheet instead of the feature
 * screen, and one expects a refusal dialog for a code that matches no centre.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AttendaceFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeForParentsFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskSelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.ManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Staff timecard, kiosk check-in/out list, kiosk mode, parent code, QR scan, room ratios. */
@RunWith(RobolectricTestRunner.class)
public class KioskTest {

    /**
     * A fresh fixture for each test, rebuilt in setUp, so seeded or written documents never carry
     * over between tests.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    @Test
    public void staffTimecardIsPremium() {
        HomeActivity home = mWorld.signInAs("staff");
        World.clickDrawer(home, "Staff Timecard");
        // Premium gate: the sheet must appear, and the drawer item must not have switched to the
        // timecard screen.
        assertTrue(World.upgradeSheetShown());

        assertFalse(World.current(home) instanceof AttendaceFragment);
    }

    @Test
    public void kioskListChecksInTheSelectedChild() {
        HomeActivity home = mWorld.signInAs("staff");
        KioskSelectChildrenForActivityFragment kiosk = openKioskList(home);
        // Selects exactly one row. The later check that the other child has no activity shows that
        // only the selection is acted on, not the whole list.
        World.clickRowWithText(World.findFirst(kiosk.getView(), RecyclerView.class), "Emma Stone");
        kiosk.getView().findViewById(R.id.btn_check_in).performClick();
        World.idle();
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // "Save" on the time picker
        World.idle();
        // Activities are queried by student id; exactly one CheckInOut record proves a single
        // write for the picked child.
        List<Map<String, Object>> acts = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, acts.size());
        assertEquals("CheckInOut", acts.get(0).get("activityType"));
        assertTrue(World.where("activity", "studentId", mWorld.liamId).isEmpty());
    }

    @Test
    public void kioskListMarksAChildAbsentWithStatusAndNote() {
        HomeActivity home = mWorld.signInAs("staff");
        KioskSelectChildrenForActivityFragment kiosk = openKioskList(home);
        World.clickRowWithText(World.findFirst(kiosk.getView(), RecyclerView.class), "Emma Stone");
        kiosk.getView().findViewById(R.id.btn_absent).performClick();
        World.idle();
        // The absent button opens a plain dialog, so it is taken as the latest shown dialog rather
        // than found through a fragment.
        Dialog absent = ShadowDialog.getLatestDialog();
        ((GridView) absent.findViewById(R.id.status_type)).performItemClick(null, 1, 1); // "Sick"
        ((EditText) absent.findViewById(R.id.absentNote)).setText("fever");
        absent.findViewById(R.id.btn_submit).performClick();
        World.idle();
        List<Map<String, Object>> acts = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, acts.size());
        assertEquals("Absent", acts.get(0).get("activityType"));
        // The stored message joins the chosen status and the note with a hyphen: status Sick and
        // note fever give Sick-fever.
        assertEquals("Sick-fever", acts.get(0).get("message"));
    }

    @Test
    public void enteringKioskModeIsPremium() {
        HomeActivity home = mWorld.signInAs("staff");
        openKioskList(home);
        // Second click on the same action-bar button. The first, inside openKioskList, opened the
        // list; this one asks to enter kiosk mode.
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick();
        World.idle();
        assertTrue(World.upgradeSheetShown());
        assertFalse(World.current(home) instanceof KioskModeFragment);
    }

    @Test
    public void parentScansTheCentreQrAndChecksIn() {
        HomeActivity home = mWorld.signInAs("parent");
        // The payload is the centre code passed through World.encrypt, which simulates scanning
        // the real centre's QR.
        scan(home, World.encrypt(mWorld.daycareCode));
        Fragment screen = World.current(home);
        assertTrue(String.valueOf(screen), screen instanceof KioskModeForParentsFragment);
        screen.getView().findViewById(R.id.btn_check_in).performClick();
        World.idle();
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof SelectChildrenForActivityFragment);
        // After check-in the activity holds the ids of the parent's children; with one child in a
        // room the list holds only that id.
        assertEquals(List.of(mWorld.emmaId), home.getmStudentIdsList());
    }

    @Test
    public void aChildNotYetInARoomLeavesTheOthersListed() {
        // Seeds a second child whose room map is empty and links it to the parent below. The test
        // shows that such a child does not stop the child who has a room from being listed.
        World.put("student", "studentNora01", true, World.map("first_name", World.encrypt("Nora"),
                "last_name", World.encrypt("Bell"), "added_from", "Android", "daycare_code", mWorld.daycareCode,
                "student_status", "Active", "student_code", "NORA01", "student_id", "studentNora01",
                "room_number", World.map()));
        // Reads the parent document, adds the new child to its student map and writes it back, so
        // the parent now has two children.
        Map<String, Object> parent = World.doc("parents", mWorld.parentUid);
        parent.put("student", World.map(mWorld.emmaId, true, "studentNora01", true));
        World.put("parents", mWorld.parentUid, true, parent);
        HomeActivity home = mWorld.signInAs("parent");
        scan(home, World.encrypt(mWorld.daycareCode));
        World.current(home).getView().findViewById(R.id.btn_check_in).performClick();
        World.idle();
        Fragment list = World.current(home);
        assertTrue(String.valueOf(list), list instanceof SelectChildrenForActivityFragment);
        // The assertion message prints every text found, so a failure shows what the list actually
        // held.
        assertTrue(World.textsIn(list.getView()).toString(), World.textsIn(list.getView()).contains("Emma Stone"));
    }

    @Test
    public void roomRatiosArePremium() {
        HomeActivity home = mWorld.signInAs("admin");
        World.clickDrawer(home, "Manage School");
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof ManageSchoolFragment);
        // Tapping the room-ratio card must only raise the upgrade sheet and leave Manage School in
        // front.
        World.current(home).getView().findViewById(R.id.card_room_ratio).performClick();
        World.idle();
        assertTrue(World.upgradeSheetShown());
        assertTrue(World.current(home) instanceof ManageSchoolFragment);
    }

    // ---- rules and refusals ----

    @Test
    public void aForeignQrIsRefused() {
        HomeActivity parent = mWorld.signInAs("parent");
        // A code that matches no centre, encrypted the same way, must raise the Center Not Found.
        // dialog and must not open the parent kiosk.
        scan(parent, World.encrypt("ZZZZZZ"));
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Center Not Found."));
        assertFalse(World.current(parent) instanceof KioskModeForParentsFragment);
    }

    // ---- helpers ----

    private KioskSelectChildrenForActivityFragment openKioskList(HomeActivity home) {
        // the kiosk icon on the staff member's student list
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick();
        World.idle();
        Fragment f = World.current(home);
        // Fails with the fragment's string form when the click lands on another screen, so the
        // cast below never throws.
        assertTrue(String.valueOf(f), f instanceof KioskSelectChildrenForActivityFragment);
        return (KioskSelectChildrenForActivityFragment) f;
    }

    /**
     * Bypasses the camera. It builds a result intent with the SCAN_RESULT and SCAN_RESULT_FORMAT
     * extras that ZXing's IntentIntegrator reads, delivers it through onActivityResult with the
     * integrator's request code and RESULT_OK, then idles so the app's handling runs.
     */
    private static void scan(HomeActivity home, String contents) {
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", contents);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(home).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
        World.idle();
    }
}
