package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AttendaceFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeForParentsFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskSelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.ManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.zxing.integration.android.IntentIntegrator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** P10: staff timecard, kiosk check-in/out list, kiosk mode, parent code, QR scan, room ratios. */
@RunWith(RobolectricTestRunner.class)
public class P10KioskTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    private static Fragment current(HomeActivity home) {
        home.getSupportFragmentManager().executePendingTransactions();
        return home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    @Test
    public void p10_1_staffTimecardIsPremium() {
        HomeActivity home = mWorld.signInAs("staff");
        clickDrawer(home, "Staff Timecard");
        assertTrue(upgradeSheetShown());

        assertFalse(current(home) instanceof AttendaceFragment);
    }

    @Test
    public void p10_2_kioskListChecksInTheSelectedChild() {
        HomeActivity home = mWorld.signInAs("staff");
        KioskSelectChildrenForActivityFragment kiosk = openKioskList(home);
        clickRowWithText(findFirst(kiosk.getView(), RecyclerView.class), "Emma Stone");
        kiosk.getView().findViewById(R.id.btn_check_in).performClick();
        World.idle();
        clickLatestDialogButton(DialogInterface.BUTTON_POSITIVE); // "Save" on the time picker
        World.idle();
        List<Map<String, Object>> acts = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, acts.size());
        assertEquals("CheckInOut", acts.get(0).get("activityType"));
        assertTrue(World.where("activity", "studentId", mWorld.liamId).isEmpty());
    }

    @Test
    public void p10_3_enteringKioskModeIsPremium() {
        HomeActivity home = mWorld.signInAs("staff");
        openKioskList(home);
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick();
        World.idle();
        assertTrue(upgradeSheetShown());
        assertFalse(current(home) instanceof KioskModeFragment);
    }

    @Test
    public void p10_6_parentScansTheCentreQrAndChecksIn() {
        HomeActivity home = mWorld.signInAs("parent");
        scan(home, World.encrypt(mWorld.daycareCode));
        Fragment screen = current(home);
        assertTrue(String.valueOf(screen), screen instanceof KioskModeForParentsFragment);
        screen.getView().findViewById(R.id.btn_check_in).performClick();
        World.idle();
        assertTrue(String.valueOf(current(home)), current(home) instanceof SelectChildrenForActivityFragment);
        assertEquals(List.of(mWorld.emmaId), home.getmStudentIdsList());
    }

    @Test
    public void p10_7_roomRatiosArePremium() {
        HomeActivity home = mWorld.signInAs("admin");
        clickDrawer(home, "Manage School");
        assertTrue(String.valueOf(current(home)), current(home) instanceof ManageSchoolFragment);
        current(home).getView().findViewById(R.id.card_room_ratio).performClick();
        World.idle();
        assertTrue(upgradeSheetShown());
        assertTrue(current(home) instanceof ManageSchoolFragment);
    }

    // ---- rules and refusals ----

    @Test
    public void aForeignQrIsRefused() {
        HomeActivity parent = mWorld.signInAs("parent");
        scan(parent, World.encrypt("ZZZZZZ"));
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Center Not Found."));
        assertFalse(current(parent) instanceof KioskModeForParentsFragment);
    }

    // ---- helpers ----

    private KioskSelectChildrenForActivityFragment openKioskList(HomeActivity home) {
        // the kiosk icon on the staff member's student list
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick();
        World.idle();
        Fragment f = current(home);
        assertTrue(String.valueOf(f), f instanceof KioskSelectChildrenForActivityFragment);
        return (KioskSelectChildrenForActivityFragment) f;
    }

    private static void scan(HomeActivity home, String contents) {
        Intent result = new Intent();
        result.putExtra("SCAN_RESULT", contents);
        result.putExtra("SCAN_RESULT_FORMAT", "QR_CODE");
        shadowOf(home).callOnActivityResult(IntentIntegrator.REQUEST_CODE, Activity.RESULT_OK, result);
        World.idle();
    }

    /** Types into the code/PIN dialog on screen and presses Submit. */
    private static void clickDrawer(HomeActivity home, String label) {
        ListView list = home.findViewById(R.id.left_drawer);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i))) {
                View row = list.getAdapter().getView(i, null, list);
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                World.idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + label);
    }

    private static void clickLatestDialogButton(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((android.app.AlertDialog) d).getButton(which).performClick();
        World.idle();
    }

    static boolean upgradeSheetShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing() && d.findViewById(R.id.btn_submit) != null
                    && d.findViewById(R.id.img_cross) != null) {
                return true;
            }
        }
        return false;
    }

    private static void clickRowWithText(RecyclerView rv, String text) {
        World.idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            collectTexts(row, texts);
            seen.addAll(texts);
            if (texts.contains(text)) {
                row.performClick();
                World.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text + " among " + seen);
    }

    private static void collectTexts(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectTexts(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> T findFirst(View v, Class<T> type) {
        if (type.isInstance(v)) {
            return (T) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = findFirst(((ViewGroup) v).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
