/*
 * Robolectric tests of a parent's billing flow: the unpaid-invoice list, the payment screen, the
 * add-card screen, the all-invoices list and the PDF download. setUp seeds a currency document,
 * adds an account id and currency to the daycare document, and stores a payment key document. It
 * then posts three invoices through World.post, two for the parent's child and one for another
 * child. Most tests reach the payment screen through openUnpaid and goToPay: switch to "Payment &
 * Invoices", select the first row, press Pay, idle, and read the fragment on top of
 * frag_container. Declines are checked by dialog text and by the invoices keeping the status
 * "Pending".
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.StrictMode;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.DialogAddCardFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.EditInvoiceAmountFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentFragment;
import com.evvotec.childjournal.controllers.home.fragments.UnPaidInvoicesFragment;

import java.net.URLEncoder;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A parent's unpaid invoices, payment by card (declined by the billing stand-in), all invoices and the PDF. */
@RunWith(RobolectricTestRunner.class)
public class ParentBillingTest {

    /**
     * Created afresh before every test, so seeded invoices and document edits do not carry over
     * between tests.
     */
    private World mWorld;

    @Before
    public void setUp() throws Exception {
        mWorld = World.create();
        // Keyed "usd" to match the currency_id that withStripe writes into the daycare document.
        World.put("currency", "usd", false, World.map("currency_id", "usd", "currency_symbol", "$"));
        // Reads the daycare document World.create made and writes it back with the payment account
        // id; a later test removes that id to trigger the refusal.
        World.put("dayCare", mWorld.daycareId, false, withStripe(World.doc("dayCare", mWorld.daycareId)));
        // The payment screen reads its key from this document; payByCardIsDeclinedAndNothingIsPaid
        // checks that exact value.
        World.put("keys", "stripe_keys", false, World.map("live", "pk_live_acorns01"));
        // Two pending invoices for Emma, one for Liam (not Nora's child), sent as the admin's create flow does.
        seedInvoice(mWorld.emmaId, "50.00", "Tuition");
        seedInvoice(mWorld.emmaId, "25.50", "Meals");
        // This invoice belongs to another child. That is why the parent's list shows 2 rows while
        // the all-status count later is 3.
        seedInvoice(mWorld.liamId, "40.00", "Tuition");
    }

    /** Only Emma's pending invoices are listed; selecting one and Pay opens the payment screen with its total. */
    @Test
    public void unpaidInvoicesSelectAndGoToPay() {
        HomeActivity home = mWorld.signInAs("parent");
        UnPaidInvoicesFragment unpaid = openUnpaid(home);
        RecyclerView rv = unpaid.getView().findViewById(R.id.rv_invoices);
        assertEquals(2, rv.getAdapter().getItemCount());
        // Which invoice sits in row 0 is not pinned down, so the total check below accepts either
        // amount.
        World.click(rv, 0);
        unpaid.getView().findViewById(R.id.btn_pay).performClick();
        World.idle();
        Fragment top = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(top), top instanceof PaymentFragment);
        // Selected invoice ids travel as a serializable map with one entry per selected row; one
        // row was clicked, so the size is 1.
        Map<?, ?> ids = (Map<?, ?>) top.getArguments().getSerializable("bundle_key_invoice_id");
        assertEquals(1, ids.size());
        // String.valueOf on the double gives "50.0" for 50.00 and "25.5" for 25.50.
        String total = String.valueOf(top.getArguments().getDouble("bundle_key_total_amount"));
        assertTrue(total, total.equals("50.0") || total.equals("25.5"));
    }

    /** On the edit-amount screen the parent pays part of Emma's 75.50: the part is what is charged. */
    @Test
    public void editedAmountIsWhatIsPaid() {
        // The edit screen lists pending totals from student_counters; the child's 75.5 goes in the
        // first row, and typing 30 there overrides it.
        World.put("student_counters", mWorld.emmaId, false, World.map("student_id", mWorld.emmaId,
                "daycare_code", mWorld.daycareCode, "invoice_counters", World.map("invoice_pending", 75.5)));
        HomeActivity home = mWorld.signInAs("parent");
        Fragment edit = World.open(home, null, EditInvoiceAmountFragment.TAG);
        RecyclerView rv = edit.getView().findViewById(R.id.rv_invoice_students);
        ((EditText) World.holder(rv, 0).findViewById(R.id.edttxt_pending_amt)).setText("30");
        edit.getView().findViewById(R.id.btn_pay).performClick();
        World.idle();
        PaymentFragment pay = (PaymentFragment) World.current(home);
        // The typed "30" is charged as 30 and shown to two decimals, both on the amount line and
        // in the button label after "Pay ".
        assertEquals("$ 30.00", World.text(pay, R.id.txt_amount));
        assertEquals("Pay $ 30.00", World.text(pay, R.id.btn_submit));
    }

    /** Stripe key read from keys/stripe_keys; no saved cards, only "Add New Card"; paying is declined, nothing paid. */
    @Test
    public void payByCardIsDeclinedAndNothingIsPaid() throws Exception {
        HomeActivity home = mWorld.signInAs("parent");
        PaymentFragment pay = goToPay(home);
        // The private stripKey field must hold the value from keys/stripe_keys.
        assertEquals("pk_live_acorns01", World.field(pay, "stripKey"));
        RecyclerView cards = pay.getView().findViewById(R.id.rv_cards);
        // With no saved cards the list holds only the add-card row, so the count is 1.
        assertEquals(1, cards.getAdapter().getItemCount());

        // Submitting before any row is chosen must ask for a card rather than attempt a charge.
        pay.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Select Card"));

        // Choosing the add row opens the add-card screen; fill it and submit: the stand-in declines.
        World.holder(cards, 0).findViewById(R.id.card_radio).performClick();
        World.idle();
        DialogAddCardFragment add = (DialogAddCardFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        View v = add.getView();
        // Submitting the empty form must put an error on the holder-name field before anything is
        // sent.
        v.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertNotNull(((EditText) v.findViewById(R.id.edt_card_holder_name)).getError());
        ((EditText) v.findViewById(R.id.edt_card_holder_name)).setText("Nora Stone");
        ((EditText) v.findViewById(R.id.edt_card_number)).setText("4000000000000002");
        ((EditText) v.findViewById(R.id.edt_month_year)).setText("12/30");
        ((EditText) v.findViewById(R.id.edt_cvc)).setText("123");
        v.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains("The card was declined and has not been saved."));
        // Every invoice of this child must still be "Pending" after the decline.
        for (Map<String, Object> inv : World.where("invoice", "student_id", mWorld.emmaId)) {
            assertEquals("Pending", inv.get("status"));
        }
    }

    /** Rule: an expiry typed as "1", "/", a wrong year digit erased, then "27" reads "1/27". */
    @Test
    public void expiryTypedWithItsOwnSlashIsKept() {
        HomeActivity home = mWorld.signInAs("parent");
        PaymentFragment pay = goToPay(home);
        World.holder((RecyclerView) pay.getView().findViewById(R.id.rv_cards), 0).findViewById(R.id.card_radio).performClick();
        World.idle();
        DialogAddCardFragment add = (DialogAddCardFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        EditText expiry = add.getView().findViewById(R.id.edt_month_year);
        // Worked trace: "1" gives "1", "/" gives "1/", "3" gives "1/3", and delete(2, 3) removes
        // the "3", leaving "1/". Appending "27" must then give exactly "1/27", with no second
        // slash and no padded month.
        expiry.append("1");
        expiry.append("/");
        expiry.append("3");
        expiry.getText().delete(2, 3);
        expiry.append("27");
        assertEquals("1/27", expiry.getText().toString());
    }

    /** Paying with the selected row sends pay_invoice; the refusal is shown and the invoices stay Pending. */
    @Test
    public void payInvoiceDeclinedShowsRefusal() {
        HomeActivity home = mWorld.signInAs("parent");
        PaymentFragment pay = goToPay(home);
        RecyclerView cards = pay.getView().findViewById(R.id.rv_cards);
        // Select the row without leaving the screen: the add-card screen it opens is popped again.
        World.holder(cards, 0).findViewById(R.id.card_radio).performClick();
        World.idle();
        // Popping the add-card screen brings back the same PaymentFragment instance, so its view
        // is still usable here.
        home.getSupportFragmentManager().popBackStackImmediate();
        World.idle();
        pay.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains("Your card was declined. The invoice remains unpaid."));
        // All three seeded invoices, including the other child's, must remain "Pending".
        assertEquals(3, World.where("invoice", "status", "Pending").size());
    }

    /** Rules: Pay with nothing selected is refused; a centre with no stripe id is not registered for online payments. */
    @Test
    public void payRefusedWithoutSelectionOrStripeId() {
        HomeActivity home = mWorld.signInAs("parent");
        UnPaidInvoicesFragment unpaid = openUnpaid(home);
        // No row is selected yet, so Pay must show the select_invoice message.
        unpaid.getView().findViewById(R.id.btn_pay).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains(home.getString(R.string.select_invoice)));

        // The account id is removed while the list is already open, so the refusal must come from
        // the daycare data read when Pay is tapped.
        Map<String, Object> dc = World.doc("dayCare", mWorld.daycareId);
        dc.remove("daycare_stripe_id");
        World.put("dayCare", mWorld.daycareId, false, dc);
        World.click(unpaid.getView().findViewById(R.id.rv_invoices), 0);
        unpaid.getView().findViewById(R.id.btn_pay).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains(mWorld.daycareName + " is not registered to receive online payments."));
        // After the refusal the unpaid list stays on top; no payment screen is pushed.
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof UnPaidInvoicesFragment);
    }

    /** The all-invoices list (from the action bar) shows paid and pending; a tap downloads and opens the PDF. */
    @Test
    public void allInvoicesOpenPdf() {
        // The first of the child's invoices is marked "Paid", so the all-invoices list must show
        // it alongside the remaining pending one, 2 rows in all.
        Map<String, Object> paid = World.where("invoice", "student_id", mWorld.emmaId).get(0);
        paid.put("status", "Paid");
        World.put("invoice", (String) paid.get("invoice_id"), false, paid);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        HomeActivity home = mWorld.signInAs("parent");
        openUnpaid(home);
        // Utils.relRight holds the action bar's right-hand view; tapping it opens the all-invoices
        // list.
        Utils.relRight.performClick();
        World.idle();
        InvoicesFragment all = (InvoicesFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        RecyclerView rv = all.getView().findViewById(R.id.rv_invoices);
        assertEquals(2, rv.getAdapter().getItemCount());
        World.click(rv, 0);
        // The invoice file is queued to the DownloadManager; the system then reports it done.
        DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = null;
        long id = -1;
        // The download is polled for up to 100 rounds of 50 ms idling, each trying request ids 0
        // to 4. The inner loop stops on the first hit, so id holds that request's id: a request
        // found at k = 2 leaves id = 2.
        for (int i = 0; i < 100 && request == null; i++) {
            World.idleFor(50);
            for (long k = 0; k < 5 && request == null; k++) {
                request = shadowOf(dm).getRequest(k);
                id = k;
            }
        }
        assertNotNull("nothing downloaded; dialog " + World.lastDialogTexts(), request);
        String url = shadowOf(request).getUri().toString();
        // The queued URL must point at a stored file ending in .pdf.
        assertTrue(url, url.contains("/files/") && url.endsWith(".pdf"));
        // The request is marked successful before the completion broadcast, so the receiver sees a
        // finished download.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // As on Android 7 and later, a file:// URI handed to another app throws.
        StrictMode.enableDeathOnFileUriExposure();
        try {
            // The broadcast carries the id found above, so the receiver can match it to its own
            // request.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            World.idle();
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertNotNull("no PDF viewer started; dialog " + World.lastDialogTexts(), chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", view.getType());
        assertTrue(view.getData().getPath().endsWith(".pdf"));
        assertEquals("content://com.evvotec.childjournal.fileprovider", view.getData().getScheme() + "://" + view.getData().getAuthority());
    }

    /** Back on the payment screen from the add-card screen, each country is listed once. */
    @Test
    public void countryListNotRepeatedOnReturnToPayment() {
        HomeActivity home = mWorld.signInAs("parent");
        PaymentFragment pay = goToPay(home);
        // More than one country is required so that a duplicated list would change the count.
        int countries = ((android.widget.AdapterView<?>) pay.getView().findViewById(R.id.spinner_country)).getAdapter().getCount();
        assertTrue(String.valueOf(countries), countries > 1);
        World.holder((RecyclerView) pay.getView().findViewById(R.id.rv_cards), 0).findViewById(R.id.card_radio).performClick();
        World.idle();
        home.getSupportFragmentManager().popBackStackImmediate();
        World.idle();
        // Returning from the add-card screen must not add the countries again; any re-adding would
        // raise the count.
        assertEquals(countries, ((android.widget.AdapterView<?>) pay.getView().findViewById(R.id.spinner_country)).getAdapter().getCount());
    }

    // ---- helpers

    private UnPaidInvoicesFragment openUnpaid(HomeActivity home) {
        // Switches screens by the menu title string, then idles so the unpaid list is the fragment
        // on top.
        home.switchFragment("Payment & Invoices");
        World.idle();
        return (UnPaidInvoicesFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private PaymentFragment goToPay(HomeActivity home) {
        UnPaidInvoicesFragment unpaid = openUnpaid(home);
        // Selecting row 0 before Pay is what keeps the select_invoice refusal from firing.
        World.click(unpaid.getView().findViewById(R.id.rv_invoices), 0);
        unpaid.getView().findViewById(R.id.btn_pay).performClick();
        World.idle();
        return (PaymentFragment) home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private Map<String, Object> withStripe(Map<String, Object> dayCare) {
        // Mutates and returns the same map, so the caller's document is the one written back.
        dayCare.put("daycare_stripe_id", "acct_acorns01");
        dayCare.put("currency_id", "usd");
        return dayCare;
    }

    /** Posts to the REST stand-in's submit_create_invoice as CreateInvoiceFragment does. */
    private void seedInvoice(String studentId, String amount, String type) throws Exception {
        // Builds a form body with one array-style key per field, all for a single student.
        // Free-text values are URL-encoded: "25.50" stays "25.50", while "12/31/2030" becomes
        // "12%2F31%2F2030". The daycare code and student id are sent unencoded.
        String body = "daycare_code=" + mWorld.daycareCode + "&selected_student[]=" + studentId
                + "&amount[]=" + enc(amount) + "&item_type[]=" + enc(type) + "&notes[]=" + enc("Monthly")
                + "&due_date=" + enc("12/31/2030");
        World.post("submit_create_invoice", body);
    }

    private static String enc(String s) throws Exception {
        // Encodes as UTF-8 form data, so spaces become "+"; the checked exception is passed on to
        // the caller.
        return URLEncoder.encode(s, "UTF-8");
    }
}
