/*
 * Shared steps that drive the staff teacher's screens inside a signed-in HomeActivity. They open
 * fragments, click rows found by their text, type into fields and feed a fake image-picker result
 * back to Home. All helpers read the static mHome, so signInStaff must run before any of them.
 * Each click is followed by World.idle() before the next step reads the screen. current() resolves
 * the visible fragment after flushing pending fragment transactions. notifications() filters
 * RestServer.outbox() down to the activity-notification calls.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.esafirm.imagepicker.features.ImagePickerActivity;
import com.evvotec.childjournal.controllers.home.fragments.ActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStartEndFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentListFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Shared steps of the activity-logging tests: the teacher's screens from Home to an activity's save. */
final class ActivityLoggingScreens {

    /**
     * Set only by signInStaff and read by every screen helper; it is static, so each test's
     * sign-in replaces the previous test's Home.
     */
    static HomeActivity mHome;

    private ActivityLoggingScreens() {
    }

    /** Signs the staff teacher in. */
    static HomeActivity signInStaff(World world) {
        mHome = world.signInAs("staff");
        return mHome;
    }

    /** Clicks the browse view, chooses "image" in the picker sheet and hands back a picked PNG as the picker's result. */
    static void attachPickedImage(Fragment f, int browseId, int chooseId) {
        // The storage and camera permissions are granted on the application's shadow before the
        // click, and the newest dialog afterwards is taken to be the sheet that click opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        f.getView().findViewById(browseId).performClick();
        World.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(chooseId).performClick();
        World.idle();
        pickImages(1);
    }

    /**
     * The fragment's picker started ImagePickerActivity: it opens, gets the system picker's result for n
     * picked PNG files (the first as data, all as clip data), and its result goes back to Home.
     */
    static void pickImages(int n) {
        // The fragment's start-for-result is recorded on its host, Home, so the request is taken
        // from Home's shadow and later answered under the same intent.
        ShadowActivity.IntentForResult started = shadowOf(mHome).getNextStartedActivityForResult();
        // setup() creates and resumes the picker with the fragment's intent; the picker then
        // starts its own request, which is answered on the next step.
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, started.intent).setup().get();
        Intent result = new Intent().setData(Uri.fromFile(png()));
        // The clip holds the data URI first, and the loop adds n-1 more fresh files: n=3 gives 3
        // clip items. For n of 0 or 1 the clip still holds exactly the one data file.
        ClipData clip = ClipData.newRawUri("picked", result.getData());
        for (int i = 1; i < n; i++) {
            clip.addItem(new ClipData.Item(Uri.fromFile(png())));
        }
        result.setClipData(clip);
        shadowOf(picker).receiveResult(shadowOf(picker).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        // The picker's own result code and intent are relayed to Home, so whatever the picker made
        // of the system result is what the fragment receives.
        shadowOf(mHome).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        World.idle();
    }

    static File png() {
        try {
            // Each call makes a new uniquely named file in the app's cache dir, so several picks
            // never share a path.
            File file = File.createTempFile("picked", ".png", RuntimeEnvironment.getApplication().getCacheDir());
            Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.RED);
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            return file;
        } catch (IOException e) {
            // An IOException becomes an AssertionError, which fails the test instead of forcing
            // callers to declare it.
            throw new AssertionError(e);
        }
    }

    /** Check-in/out as the hub hands it (type 5) to the start/stop/absent screen, then the chosen option. */
    static SelectChildrenForActivityFragment checkInOut(int option) {
        // The option is a view id on the start/stop/absent screen. If the click leads anywhere but
        // the children picker, the cast at the return throws ClassCastException.
        Fragment startEnd = World.open(mHome, 5, SelectStartEndFragment.TAG);
        startEnd.getView().findViewById(option).performClick();
        World.idle();
        return (SelectChildrenForActivityFragment) current();
    }

    static void type(Fragment f, int id, String text) {
        ((TextView) f.getView().findViewById(id)).setText(text);
        World.idle();
    }

    static ActivitiesFragment openGrid() {
        // Pops one back-stack entry at a time until the student list is current;
        // popBackStackImmediate returns false on an empty stack, which ends the loop even when the
        // list is never reached.
        while (!(current() instanceof StudentListFragment)
                && mHome.getSupportFragmentManager().popBackStackImmediate()) {
            World.idle();
        }
        Fragment home = current();
        // The message is the fragment's string form (or "null"), which shows where navigation
        // stopped.
        assertTrue(String.valueOf(home), home instanceof StudentListFragment);
        home.getView().findViewById(R.id.btn_add_activity).performClick();
        World.idle();
        return (ActivitiesFragment) current();
    }

    static SelectStartEndFragment startEnd(String tile) {
        clickTile(openGrid(), tile);
        return (SelectStartEndFragment) current();
    }

    static void clickTile(ActivitiesFragment grid, String title) {
        RecyclerView rv = grid.getView().findViewById(R.id.rv_category_list);
        clickRowWithText(rv, title);
    }

    static void pickChild(Fragment pick, String name) {
        RecyclerView rv = pick.getView().findViewById(R.id.rv_students_list);
        clickRowWithText(rv, name);
    }

    static void submit(Fragment f) {
        f.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
    }

    static void clickRowWithText(RecyclerView rv, String text) {
        // RecyclerView only has child views after layout, and getChildCount counts just those
        // attached rows, so layout must come before the search.
        World.layout(rv);
        if (!clickInnermostRow(rv, text)) {
            List<String> seen = new ArrayList<>();
            // On a miss, every text under the list goes into the failure message.
            World.collectTexts(rv, seen);
            throw new AssertionError("no row with " + text + " in " + seen);
        }
        World.idle();
    }

    /** Clicks the row holding the text, in the innermost list (rows may hold lists of their own). */
    private static boolean clickInnermostRow(RecyclerView rv, String text) {
        // Rows are scanned in child order and the first match wins. Matching uses contains, so
        // "Emma" matches a row reading "Emma Stone".
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<RecyclerView> nested = new ArrayList<>();
            findLists(row, nested);
            // Lists nested in a row are searched before the row's own texts, so the innermost
            // matching row gets the click rather than the row that wraps it.
            for (RecyclerView inner : nested) {
                if (clickInnermostRow(inner, text)) {
                    return true;
                }
            }
            List<String> texts = new ArrayList<>();
            World.collectTexts(row, texts);
            for (String t : texts) {
                if (t.contains(text)) {
                    row.performClick();
                    return true;
                }
            }
        }
        return false;
    }

    private static void findLists(View view, List<RecyclerView> out) {
        // Descent stops at the first RecyclerView on each branch; lists deeper inside it are
        // reached when clickInnermostRow recurses into it.
        if (view instanceof RecyclerView) {
            out.add((RecyclerView) view);
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findLists(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static Fragment current() {
        // Flushing pending transactions first makes a just-committed replace visible; the lookup
        // returns null when the container holds no fragment.
        mHome.getSupportFragmentManager().executePendingTransactions();
        return mHome.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    static List<Map<String, Object>> notifications() {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : RestServer.outbox()) {
            // String.valueOf turns a missing endpoint into "null", which does not match. Kept
            // entries stay in outbox order, so index 0 is the earliest notification.
            if (String.valueOf(m.get("endpoint")).contains("activity_notification")) {
                out.add(m);
            }
        }
        return out;
    }
}
