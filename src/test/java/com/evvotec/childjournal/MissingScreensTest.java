/*
 * Robolectric tests that open screens reached from HomeActivity and check what each one shows or
 * does, plus one test of the standalone full-screen image activity. Each test signs in with a role
 * through the shared World, then reaches the screen by a click, by opening it by tag or by calling
 * an activity method. It idles the main looper so the fragment transactions commit, then inspects
 * the fragment on top. The row helpers first lay out a RecyclerView so its child views exist, then
 * gather each row's texts.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.FullscreenActivityNew;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AllRoomsFragment;
import com.evvotec.childjournal.controllers.home.fragments.BanksListingFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskSelectChildrenForActivityFragment;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListStudentFragment;
import com.evvotec.childjournal.controllers.home.fragments.UpgradeOptionBottomSheetFragment;
import com.evvotec.childjournal.model.Currency;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screens written new, each opened the way HomeActivity joins it, as the role that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class MissingScreensTest {

    /**
     * Rebuilt by setUp before every test, so each test starts from World.create()'s seeded data;
     * roomName, roomId and the staff and admin names are read from it.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    @Test
    public void allRoomsPickReopensTheKioskListForThatRoom() {
        HomeActivity home = mWorld.signInAs("staff");
        // Idling after each click lets the fragment transaction commit; without it World.current
        // would still return the previous screen.
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick(); // kiosk icon
        World.idle();
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof KioskSelectChildrenForActivityFragment);
        home.findViewById(R.id.actionbar).findViewById(R.id.ll_middle).performClick(); // the room title
        World.idle();
        Fragment rooms = World.current(home);
        assertTrue(String.valueOf(rooms), rooms instanceof AllRoomsFragment);
        RecyclerView rv = rooms.getView().findViewById(R.id.rv_category_list);
        // Exact list equality: the "All Rooms" entry comes first, then the one seeded room, so an
        // extra or reordered row fails here.
        assertEquals(Arrays.asList("All Rooms", mWorld.roomName), rowTexts(rv));

        // Picking a room must land back on the kiosk list with that room's id in the arguments and
        // its name as the action-bar title.
        clickRow(rv, mWorld.roomName);
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof KioskSelectChildrenForActivityFragment);
        assertEquals(mWorld.roomId, World.current(home).getArguments().getString("bundle_key_room_id"));
        TextView title = home.findViewById(R.id.actionbar).findViewById(R.id.txtTitle);
        assertEquals(mWorld.roomName, title.getText().toString());
    }

    @Test
    public void teachersListShowsTheChildsStaff() {
        HomeActivity home = mWorld.signInAs("parent");
        Fragment f = World.open(home, new Bundle(), TeachersListStudentFragment.TAG);
        assertTrue(String.valueOf(f), f instanceof TeachersListStudentFragment);
        String shown = World.texts(home).toString();
        assertTrue(shown, shown.contains("Emma"));
        // Both the staff member and the admin must be listed, and the name of the child who is not
        // the parent's must not appear anywhere on screen.
        assertTrue(shown, shown.contains(mWorld.staffFirst) && shown.contains(mWorld.adminFirst));
        assertTrue(shown, !shown.contains("Liam"));
    }

    @Test
    public void banksListShowsTheAmountsAndNoSavedBanks() {
        // Written before signInAs so the parent document already holds the customer id when the
        // screen reads it.
        FirebaseFirestore.getInstance().collection("parents").document(mWorld.parentUid)
                .update("stripe_customer_id", "cus_nora");
        HomeActivity home = mWorld.signInAs("parent");
        Bundle bundle = new Bundle();
        Currency currency = new Currency();
        currency.setCurrencySymbol("$");
        bundle.putSerializable("bundle_key_currency", currency);
        // Amount and fee go in as strings and are shown verbatim after the symbol and a space ("$
        // 100.0"). The total is a double, formatted to two decimals: 103.5 becomes "$ 103.50".
        bundle.putString("bundle_key_amount", "100.0");
        bundle.putString("bundle_key_fee", "3.5");
        bundle.putDouble("bundle_key_total_amount", 103.5);
        home.stripBanksListingFragmentTransaction(bundle, 7, null);
        World.idle();
        Fragment f = World.current(home);
        assertTrue(String.valueOf(f), f instanceof BanksListingFragment);
        View v = f.getView();
        assertEquals("$ 100.0", ((TextView) v.findViewById(R.id.txt_fees)).getText().toString());
        assertEquals("$ 3.5", ((TextView) v.findViewById(R.id.txt_service_charges)).getText().toString());
        assertEquals("$ 103.50", ((TextView) v.findViewById(R.id.txt_total_amount)).getText().toString());
        // No banks are saved, so the adapter is empty and the empty-state view is visible.
        assertEquals(0, ((RecyclerView) v.findViewById(R.id.rv_invoices)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, v.findViewById(R.id.no_invoices).getVisibility());
    }

    @Test
    public void upgradeScreenRefusesANonOwner() {
        HomeActivity home = mWorld.signInAs("staff");
        Fragment f = World.open(home, null, UpgradeOptionBottomSheetFragment.TAG);
        assertTrue(String.valueOf(f), f instanceof UpgradeOptionBottomSheetFragment);
        // A staff member is not the owner, so submitting must show the owner-only message and
        // leave the upgrade screen on top.
        f.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains(
                home.getString(R.string.only_the_user_with_owner_access_can_subscribe_to_the_premium_plan)));
        assertTrue(World.current(home) instanceof UpgradeOptionBottomSheetFragment);
    }

    @Test
    public void fullscreenDownloadEnqueuesTheImage() {
        // Storage permissions are granted up front so the click exercises the download itself
        // rather than a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullscreenActivityNew.class);
        intent.putStringArrayListExtra("bundle_key_img_url", new ArrayList<>(Arrays.asList("https://img.test/p.jpg")));
        FullscreenActivityNew screen = Robolectric.buildActivity(FullscreenActivityNew.class, intent).setup().get();
        World.idle();
        screen.findViewById(R.id.download_btn).performClick();
        DownloadManager dm = (DownloadManager) screen.getSystemService(Context.DOWNLOAD_SERVICE);
        // The enqueue is not asserted to happen inside the click, so the test waits for it before
        // reading the request count.
        World.idleUntilDownloadQueued();
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Exactly one request, and its URI is the single image URL passed in the intent extra.
        assertEquals("https://img.test/p.jpg", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());
    }

    // ---- helpers ----

    private static List<String> rowTexts(RecyclerView rv) {
        // getChildCount only counts rows that have been laid out, so the RecyclerView is laid out
        // first; rows outside the laid-out area would be missing.
        layout(rv);
        List<String> out = new ArrayList<>();
        // All rows' texts go into one flat list in row order, which is what the exact-order
        // assertion compares against.
        for (int i = 0; i < rv.getChildCount(); i++) {
            World.collect(rv.getChildAt(i), out);
        }
        return out;
    }

    private static void clickRow(RecyclerView rv, String text) {
        layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            World.collect(rv.getChildAt(i), texts);
            // The first row whose texts contain the target is clicked. The screen is then idled so
            // the resulting navigation commits before the caller checks it.
            if (texts.contains(text)) {
                rv.getChildAt(i).performClick();
                World.idle();
                return;
            }
        }
        // Failing loudly keeps a missing row from passing silently as a no-op.
        throw new AssertionError("no row " + text);
    }

    private static void layout(RecyclerView rv) {
        // Pending work is drained first so adapter data and transactions are settled before the
        // RecyclerView is measured.
        World.idle();
        World.layout(rv);
    }
}
