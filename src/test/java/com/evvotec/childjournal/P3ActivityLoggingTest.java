package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.esafirm.imagepicker.features.ImagePicker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evvotec.childjournal.controllers.home.fragments.ActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStartEndFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentListFragment;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** P3 daily activity logging by the staff teacher: the grid, nap, check-in/out, absent, notes. */
@RunWith(RobolectricTestRunner.class)
public class P3ActivityLoggingTest {

    private World mWorld;
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mWorld = World.create();
        mHome = mWorld.signInAs("staff");
    }

    /** P3.1: Add activity on the teacher's home opens the 12-tile grid; Custom is gated by the upgrade sheet. */
    @Test
    public void activityGridShowsTwelveTilesAndCustomIsPremium() {
        ActivitiesFragment grid = openGrid();
        RecyclerView rv = grid.getView().findViewById(R.id.rv_category_list);
        assertEquals(12, rv.getAdapter().getItemCount());
        clickTile(grid, "Custom");
        assertTrue(String.valueOf(mHome.getSupportFragmentManager().getFragments()),
                current() instanceof ActivitiesFragment);
        assertTrue(World.texts(mHome).toString() + World.lastDialogTexts(), upgradeSheetShown());
    }

    /** P3.2: nap start then stop for Emma: one Nap activity, started then closed, two notifications. */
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
        assertEquals(0L, naps.get(0).get("currentStatus"));
        assertEquals(1, notifications().size());

        startEnd = startEnd("Nap");
        startEnd.getView().findViewById(R.id.ll_stop).performClick();
        World.idle();
        pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        submit(pick);
        naps = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, naps.size());
        assertEquals(1L, naps.get(0).get("currentStatus"));
        assertEquals(2, notifications().size());
    }

    /** P3.2: check-in with a message, then check-out with one: one CheckInOut activity, indexed, two notifications. */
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
        String id = (String) log.get("activityId");
        assertEquals(true, rtdb("studActivityRef/" + mWorld.emmaId + "/" + id));
        assertEquals(true, rtdb("studTeachActivityRef/" + mWorld.emmaId + "_" + mWorld.staffUid + "/" + id));

        pick = checkInOut(R.id.ll_stop);
        pickChild(pick, "Emma");
        type(pick, R.id.edt_custom_message, "Picked up by mum");
        submit(pick);
        log = World.doc("activity", id);
        assertEquals(1L, log.get("currentStatus"));
        assertEquals("Picked up by mum", log.get("endMessage"));
        List<Map<String, Object>> sent = notifications();
        assertEquals(2, sent.size());
        assertEquals("Emma Stone checked out.", sent.get(1).get("message"));
    }

    /** P3.2: absent needs a reason (an empty one is refused with its alert), then writes an Absent activity. */
    @Test
    public void absentWithReason() {
        SelectChildrenForActivityFragment pick = checkInOut(R.id.ll_absent);
        pickChild(pick, "Liam");
        submit(pick);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Empty reason text"));
        assertTrue(World.where("activity", "studentId", mWorld.liamId).isEmpty());

        type(pick, R.id.edt_custom_message, "Fever");
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("Absent", logs.get(0).get("activityType"));
        assertEquals("Fever", logs.get(0).get("message"));
        assertEquals("Liam Park is Absent.", notifications().get(0).get("message"));
    }

    /** P3.3: notes with a picked photo: empty text is refused first; the photo goes to Storage and into the Notes activity. */
    @Test
    public void notesWithAttachment() {
        clickTile(openGrid(), "Notes");
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        submit(pick);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Empty notes text"));

        type(pick, R.id.edt_custom_message, "Painted a rainbow");
        attachPickedImage(pick, R.id.img_browse);
        submit(pick);
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Notes", logs.get(0).get("activityType"));
        assertEquals("Painted a rainbow", logs.get(0).get("message"));
        List<?> files = (List<?>) logs.get(0).get("fileUrl");
        assertEquals(1, files.size());
        assertTrue(String.valueOf(files), String.valueOf(files.get(0)).contains("files"));
        assertEquals(true, rtdb("studActivityRef/" + mWorld.emmaId + "/" + logs.get(0).get("activityId")));
        assertEquals(1, notifications().size());
    }

    // ---- helpers ----

    /** Clicks the browse view, chooses "image" in the picker sheet and hands back a picked PNG as the picker's result. */
    static void attachPickedImage(Fragment f, int browseId) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.getView().findViewById(browseId).performClick();
        World.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.txt_choose_image).performClick();
        World.idle();
        f.onActivityResult(ImagePicker.RC_IMAGE_PICKER, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png())));
        World.idle();
    }

    static File png() {
        try {
            File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Check-in/out as the hub hands it (type 5) to the start/stop/absent screen, then the chosen option. */
    private SelectChildrenForActivityFragment checkInOut(int option) {
        Fragment startEnd = World.open(mHome, 5, SelectStartEndFragment.TAG);
        startEnd.getView().findViewById(option).performClick();
        World.idle();
        return (SelectChildrenForActivityFragment) current();
    }

    private static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
        World.idle();
    }

    private ActivitiesFragment openGrid() {
        while (!(current() instanceof StudentListFragment)
                && mHome.getSupportFragmentManager().popBackStackImmediate()) {
            World.idle();
        }
        Fragment home = current();
        assertTrue(String.valueOf(home), home instanceof StudentListFragment);
        home.getView().findViewById(R.id.btn_add_activity).performClick();
        World.idle();
        return (ActivitiesFragment) current();
    }

    private SelectStartEndFragment startEnd(String tile) {
        clickTile(openGrid(), tile);
        return (SelectStartEndFragment) current();
    }

    private void clickTile(ActivitiesFragment grid, String title) {
        RecyclerView rv = grid.getView().findViewById(R.id.rv_category_list);
        clickRowWithText(rv, title);
    }

    private void pickChild(Fragment pick, String name) {
        RecyclerView rv = pick.getView().findViewById(R.id.rv_students_list);
        clickRowWithText(rv, name);
    }

    private void submit(Fragment f) {
        f.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
    }

    private void clickRowWithText(RecyclerView rv, String text) {
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 4000);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            collect(row, texts);
            seen.addAll(texts);
            for (String t : texts) {
                if (t.contains(text)) {
                    row.performClick();
                    World.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row with " + text + " in " + seen);
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private Fragment current() {
        mHome.getSupportFragmentManager().executePendingTransactions();
        return mHome.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private boolean upgradeSheetShown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    private static List<Map<String, Object>> notifications() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : RestServer.outbox()) {
            if (String.valueOf(m.get("endpoint")).contains("activity_notification")) {
                out.add(m);
            }
        }
        return out;
    }

    /** The Realtime Database value at a path (maps as HashMap), or null. */
    private static Object rtdb(String path) {
        final Object[] out = new Object[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                out[0] = snapshot.getValue();
            }

            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        });
        World.idle();
        return out[0];
    }
}
