/*
 * Drives the premium upgrade flow through the real home screen under Robolectric. Each test signs
 * in through the shared World fixture, opens the Staff Timecard drawer item, and checks the bottom
 * sheet, payment form or dialogs that follow. setUp writes one active sale, whose badge,
 * description and percentage reach both the sheet and the form. openUpgradeForm reaches the form
 * as the admin, and upgradeSheet picks the sheet out of every dialog shown so far. The tests
 * expect the card to be declined or refused, and check that no subscription record is written.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.PaymentUpgradeFragment;
import com.evvotec.childjournal.model.UpgradePlans;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The upgrade sheet with its sale badge, and the owner buying a plan (answered unpaid). */
@RunWith(RobolectricTestRunner.class)
public class PremiumTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
        // The sale record goes in through the static World.put after create. Its 20 percent is
        // what the yearly test takes off $290, and its description is what the discount label
        // shows.
        World.put("childjournal_sale", "sale1", false, World.map("sale_id", "sale1", "status", "active",
                "sale_badge_image", "file:///android_asset/sale_badge.png", "sale_desc", "Spring sale",
                "sale_percentage", "20", "sale_monthly_percentage", "10"));
    }

    @Test
    public void premiumFeatureShowsUpgradeSheetWithSaleBadge() {
        // A staff sign-in: the sheet still opens, but its submit must refuse because only an owner
        // may subscribe.
        HomeActivity home = mWorld.signInAs("staff");
        World.clickDrawer(home, "Staff Timecard");
        Dialog sheet = upgradeSheet();
        assertTrue(sheet.isShowing());
        // img_off must be visible because setUp stored an active sale with a badge image.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.img_off).getVisibility());

        // staff are not owners: submit only tells who can subscribe
        sheet.findViewById(R.id.btn_submit).performClick();
        World.idle();
        // The full list of dialog texts is the failure message, so a wrong dialog shows what was
        // actually said.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains(
                RuntimeEnvironment.getApplication().getString(R.string.only_the_user_with_owner_access_can_subscribe_to_the_premium_plan)));
        // Either no screen is current or it is not the payment form, so the refused submit did not
        // move on.
        assertTrue(World.current(home) == null || !(World.current(home) instanceof PaymentUpgradeFragment));
    }

    @Test
    public void ownerBuysAPlanAndIsAnsweredUnpaid() {
        View root = openUpgradeForm();

        Spinner plans = root.findViewById(R.id.spinner_plans);
        assertTrue(plans.getCount() > 0);
        // Every plan in the spinner must cover at least two students by its yearly metadata; a
        // smaller plan offered anywhere in the list fails here.
        for (int i = 0; i < plans.getCount(); i++) {
            UpgradePlans plan = (UpgradePlans) plans.getItemAtPosition(i);
            assertTrue(Integer.parseInt(plan.getYearlyPlans().getMetdaData().getStudent_count()) >= 2);
        }

        // the active sale reaches the payment screen as its discount
        assertEquals(View.VISIBLE, root.findViewById(R.id.rl_discount).getVisibility());
        // The discount label carries the sale's description, "Spring sale" from setUp.
        assertEquals("Discount (Spring sale)", ((TextView) root.findViewById(R.id.txt_discount_lable)).getText().toString());

        ((EditText) root.findViewById(R.id.edt_card_number)).setText("4242424242424242");
        ((EditText) root.findViewById(R.id.edt_month_year)).setText("12/40");
        ((EditText) root.findViewById(R.id.edt_cvc)).setText("123");
        // The card has a future expiry, "12/40", and the expected decline quotes its last four
        // digits, 4242.
        root.findViewById(R.id.btn_submit).performClick();
        World.idle();

        List<String> texts = World.lastDialogTexts();
        assertTrue(texts.toString(), texts.contains("Your card ending in 4242 was declined."));
        // After the decline no subscription record exists for the daycare code, while the daycare
        // record itself is still there.
        assertTrue(World.where("subscription", "daycare_code", mWorld.daycareCode).isEmpty());
        assertNotNull(World.doc("dayCare", mWorld.daycareId));
    }

    /** The yearly plan ($290) with the 20% sale: fee and charged amount come from the yearly price. */
    @Test
    public void yearlySaleIsTakenOffTheYearlyPrice() {
        View root = openUpgradeForm();
        UpgradePlans plan = (UpgradePlans) ((Spinner) root.findViewById(R.id.spinner_plans)).getSelectedItem();
        // The plan amount is in cents, so "29000" is $290. With the 20 percent sale, 290 minus 58
        // gives the charged $232, while txt_fees keeps the full yearly price.
        assertEquals("29000", plan.getYearlyPlans().getAmount());
        assertEquals("$290", ((TextView) root.findViewById(R.id.txt_fees)).getText().toString());
        assertEquals("$232", ((TextView) root.findViewById(R.id.txt_amount)).getText().toString());
    }

    @Test
    public void cardMistakesAreRefusedBeforeAnyPayment() {
        View root = openUpgradeForm();

        // empty card number: the field is marked, nothing is sent
        root.findViewById(R.id.btn_submit).performClick();
        World.idle();
        // With an empty card number the form marks that field with an error and goes no further.
        assertNotNull(((EditText) root.findViewById(R.id.edt_card_number)).getError());

        // an expired card is refused by the app's own check
        ((EditText) root.findViewById(R.id.edt_card_number)).setText("4242424242424242");
        ((EditText) root.findViewById(R.id.edt_month_year)).setText("01/20");
        ((EditText) root.findViewById(R.id.edt_cvc)).setText("123");
        // A past expiry, "01/20", on an otherwise complete card is caught by the app's check,
        // which shows invalid_card_data; still no subscription record is written.
        root.findViewById(R.id.btn_submit).performClick();
        World.idle();
        List<String> texts = World.lastDialogTexts();
        assertTrue(texts.toString(), texts.contains(RuntimeEnvironment.getApplication().getString(R.string.invalid_card_data)));
        assertTrue(World.where("subscription", "daycare_code", mWorld.daycareCode).isEmpty());
    }

    @Test
    public void switchingToMonthlyShowsTheYearlySaving() {
        View root = openUpgradeForm();
        // The saving line starts hidden on the default plan type.
        assertEquals(View.GONE, root.findViewById(R.id.txt_yearly_save).getVisibility());

        ((Spinner) root.findViewById(R.id.spinner_plan_type)).setSelection(1);
        // After the second plan type is chosen and queued work has run, the line reads "Save $…"
        // and is visible.
        World.idle();
        TextView save = root.findViewById(R.id.txt_yearly_save);
        assertTrue(save.getText().toString(), save.getText().toString().startsWith("Save $"));
        assertEquals(View.VISIBLE, save.getVisibility());
    }

    /** The admin opens the upgrade form from the timecard's upgrade sheet; its root view. */
    private View openUpgradeForm() {
        // The keys record is written before sign-in, so it already exists when the form opens.
        World.put("keys", "stripe_keys", false, World.map("live", "pk_live_standin"));
        HomeActivity home = mWorld.signInAs("admin");
        World.clickDrawer(home, "Staff Timecard");
        upgradeSheet().findViewById(R.id.btn_submit).performClick();
        // The clock advances 2100 ms before the current fragment is read; the cast throws if that
        // screen is not the payment form, which fails the test.
        World.idleFor(2100);
        return ((PaymentUpgradeFragment) World.current(home)).getView();
    }

    /** The latest upgrade bottom sheet shown (the loading HUD may be shown after it). */
    static Dialog upgradeSheet() {
        Dialog found = null;
        // All dialogs shown so far are scanned and the last BottomSheetDialog wins, since a
        // loading HUD can be shown after the sheet.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog) {
                found = d;
            }
        }
        assertNotNull("no upgrade sheet shown", found);
        return found;
    }
}
