/*
 * Robolectric tests of the owner admin's billing screens reached from Manage School: the totals
 * dashboard, creating and sending invoices and templates, reusing and editing them, viewing,
 * reminding, cancelling, marking paid, refunding, billing settings and the fee calculator. setUp
 * seeds a usd currency and fee fields on the centre's dayCare document and empties
 * CreateInvoiceFragment's static lists, which would otherwise carry items and selected students
 * from one test into the next. Invoices and templates are seeded by posting to the local
 * RestServer with World.post, and results are read back with World.doc, World.where and
 * RestServer.outbox. Navigation goes through openBilling, which signs in once per test, and top(),
 * which flushes pending fragment work and returns whatever sits in frag_container.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AddInvoiceItemFragment;
import com.evvotec.childjournal.controllers.home.fragments.BillingFragment;
import com.evvotec.childjournal.controllers.home.fragments.CreateInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoicePaidMarkFragment;
import com.evvotec.childjournal.controllers.home.fragments.InvoiceSettingsFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentRefundFragment;
import com.evvotec.childjournal.controllers.home.fragments.SavedInvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.SelectStudentForCreateInvoiceFragment;
import com.evvotec.childjournal.controllers.home.fragments.TransactionCalculatorFragment;
import com.evvotec.childjournal.controllers.home.fragments.ViewInvoicesFragment;
import com.evvotec.childjournal.controllers.home.fragments.WebViewFragment;

import java.net.URLEncoder;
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

/** The owner admin's invoicing (Manage School → Billing) on the REST stand-in and Firestore. */
@RunWith(RobolectricTestRunner.class)
public class InvoicingTest {

    /**
     * Fixture holding the seeded ids; setUp replaces it before every test.
     */
    private World mWorld;
    /**
     * Created lazily by the first openBilling call and reused, so later helpers reopen billing
     * inside the same activity.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mWorld = World.create();
        // A usd currency document, so amounts render with a dollar symbol.
        World.put("currency", "usd", false, World.map("currency_id", "usd", "currency_symbol", "$"));
        // The centre's document is fetched, given currency and fee fields, and written back whole.
        Map<String, Object> dc = World.doc("dayCare", mWorld.daycareId);
        dc.put("currency_id", "usd");
        dc.put("daycare_stripe_id", "acct_acorns01");
        // Fee rule used by the calculator: 2.9 percent plus 0.3 per payment, stored as strings.
        dc.put("stripe_percentage", "2.9");
        dc.put("stripe_fees", "0.3");
        World.put("dayCare", mWorld.daycareId, false, dc);
        // These lists are static on CreateInvoiceFragment and outlive a test, so each is cleared
        // or earlier items and students would leak into this one.
        CreateInvoiceFragment.mItemsList.clear();
        CreateInvoiceFragment.mSelectedStudentsMap.clear();
        CreateInvoiceFragment.students.clear();
        CreateInvoiceFragment.studentsPos.clear();
    }

    /** The dashboard shows paid and pending totals from center_counters. */
    @Test
    public void billingDashboardTotals() throws Exception {
        // Two pending invoices of 50.00 and 40.00 give 90.00 pending and nothing paid.
        seedInvoice(mWorld.emmaId, "50.00");
        seedInvoice(mWorld.liamId, "40.00");
        InvoiceFragment billing = openBilling();
        // Totals are shown as the currency symbol, a space and two decimals.
        assertEquals("$ 0.00", World.text(billing, R.id.paid_amount));
        assertEquals("$ 90.00", World.text(billing, R.id.pending_amount));
        // The recurring-invoices card opens its info screen.
        billing.getView().findViewById(R.id.card_rec_invoice).performClick();
        World.idle();
        // The Object cast makes String.valueOf pick its Object overload for the generic top()
        // result, naming the fragment in the failure message.
        assertTrue(String.valueOf((Object) top()), top() instanceof BillingFragment);
    }

    /** Create for two children (picked per room), one item; save as template, then send. */
    @Test
    public void createInvoiceForSeveralChildrenAndSaveTemplate() {
        // Create-invoice card: one invoice template applied to every selected student.
        CreateInvoiceFragment create = openCreate(R.id.card_create_invoice);
        fillDates(create);
        // Opens the student picker listing the children of the centre.
        create.getView().findViewById(R.id.select_students_layout).performClick();
        World.idle();
        SelectStudentForCreateInvoiceFragment pick = top();
        RecyclerView rv = pick.getView().findViewById(R.id.rv_students_list);
        // Both seeded children are listed.
        assertEquals(2, rv.getAdapter().getItemCount());
        World.click(rv, 0);
        World.click(rv, 1);
        // The done button hands the ticked students back to the create screen.
        pick.getView().findViewById(R.id.selected_students).performClick();
        World.idle();
        // Re-read from the container after returning from the picker, as after every navigation in
        // these tests.
        create = top();
        // The create screen shows the count of selected children, not their names.
        assertEquals("2", World.text(create, R.id.student_count));
        // Fee type at grid position 0, amount 120; one item shared by both children.
        addItem(create, 0, "120");
        create = top();

        // Saving stores a template in saved_invoice_templates without sending anything.
        create.getView().findViewById(R.id.save_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice saved."));
        List<Map<String, Object>> templates = World.where("saved_invoice_templates", "daycare_code", mWorld.daycareCode);
        assertEquals(1, templates.size());
        // The template total is stored as a Double, 120.0, not as the typed string.
        assertEquals(120.0, templates.get(0).get("total_amount"));

        create.getView().findViewById(R.id.send_invoice).performClick();
        World.idle();
        // Sending reports the number of students reached; here two.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice sent to 2 student(s)."));
        // Each selected child gets exactly one invoice, pending, with the full item total.
        assertEquals(1, World.where("invoice", "student_id", mWorld.emmaId).size());
        Map<String, Object> liam = World.where("invoice", "student_id", mWorld.liamId).get(0);
        assertEquals("Pending", liam.get("status"));
        assertEquals(120.0, liam.get("total_amount"));
        // The child's invoice list names the child (the stored name is decrypted).
        View row = World.holder(openStudentInvoices().getView().findViewById(R.id.rv_items_list), 0);
        // The texts of the first row are included in the failure message when the child's name is
        // missing.
        assertTrue(World.textsIn(row).toString(), World.textsIn(row).contains("Emma Stone"));
    }

    /** Rules: no due date, then no students, then no item: each refused, nothing sent. */
    @Test
    public void createInvoiceRefusesMissingParts() {
        CreateInvoiceFragment create = openCreate(R.id.card_create_invoice);
        // With nothing filled in, the first rule hit is the blank due date.
        create.getView().findViewById(R.id.send_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("Due date can not be blank."));
        // Dates now filled but no students picked: sending is refused and the picker label keeps
        // its placeholder text.
        fillDates(create);
        create.getView().findViewById(R.id.send_invoice).performClick();
        World.idle();
        assertEquals(" Add Students Here", World.text(create, R.id.select_students));
        ((EditText) create.getView().findViewById(R.id.from_date)).setText("Feb 01, 2031");
        create.getView().findViewById(R.id.send_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains("Service todate should be greater than service from date."));
        // None of the refused sends wrote an invoice for the centre.
        assertTrue(World.where("invoice", "daycare_code", mWorld.daycareCode).isEmpty());
    }

    /** A sibling invoice: each item names its child; sibling_create_invoice writes one invoice per child. */
    @Test
    public void siblingInvoice() {
        // Sibling card: each item names its own child instead of one student list for the whole
        // invoice.
        CreateInvoiceFragment create = openCreate(R.id.card_sibling);
        fillDates(create);
        create.getView().findViewById(R.id.add_item_layout).performClick();
        World.idle();
        AddInvoiceItemFragment item = top();
        // The student icon on the item opens the picker for that item alone.
        item.getView().findViewById(R.id.img_student).performClick();
        World.idle();
        SelectStudentForCreateInvoiceFragment pick = top();
        // The first listed child is ticked and returned to the item screen.
        World.click(pick.getView().findViewById(R.id.rv_students_list), 0);
        pick.getView().findViewById(R.id.selected_students).performClick();
        World.idle();
        item = top();
        // Fee type at grid position 1 with 15; saving the item returns to the create screen.
        fillItem(item, 1, "15");
        create = top();
        // Sibling invoices use their own send button.
        create.getView().findViewById(R.id.sendone_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice sent to 1 student(s)."));
        // One item for one child gives one sibling invoice totalling 15.0.
        List<Map<String, Object>> all = World.where("invoice", "invoice_type", "sibling");
        assertEquals(1, all.size());
        assertEquals(15.0, all.get(0).get("total_amount"));
    }

    /** A saved template is listed, reused (sent), edited (edit_saved_template) and deleted. */
    @Test
    public void reuseEditAndDeleteTemplate() throws Exception {
        // Posting save_invoice directly creates a template of one 70 Tuition Fee item for the
        // first child.
        World.post("save_invoice", "daycare_code=" + mWorld.daycareCode + "&selected_student[]=" + mWorld.emmaId
                + "&amount[]=70&item_type[]=Tuition+Fee&notes[]=&service_from_date=01/01/2031"
                + "&service_to_date=01/31/2031&due_date=01/15/2031");
        // Its templateid is kept to check that editing updates this same template rather than
        // adding one.
        String id = (String) World.where("saved_invoice_templates", "daycare_code", mWorld.daycareCode).get(0).get("templateid");
        InvoiceFragment billing = openBilling();
        billing.getView().findViewById(R.id.card_saved_invoice).performClick();
        World.idle();
        SavedInvoicesFragment saved = top();
        // Tapping a saved template loads it into the create screen with its one item.
        clickIn(saved.getView().findViewById(R.id.rv_items_list), 0, R.id.rl_container);
        CreateInvoiceFragment create = top();
        assertEquals(1, CreateInvoiceFragment.mItemsList.size());
        // A second item of 5 is added, so the resaved total is 70 + 5 = 75.
        addItem(create, 2, "5");
        create = top();
        create.getView().findViewById(R.id.save_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Saved invoice updated."));
        // The update is made in place on the same templateid, and the reply names it as an update.
        assertEquals(75.0, World.doc("saved_invoice_templates", id).get("total_amount"));
        // Delete through the action bar's delete icon and confirm.
        Utils.relRight.performClick();
        World.idle();
        // Deletion removes the template document and reports success.
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(World.doc("saved_invoice_templates", id));
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice deleted Successfully"));
    }

    /** A template sent and kept ("Yes"), then another one sent: each invoice goes to its own template's child only. */
    @Test
    public void templatesSentInTurnGoToTheirOwnChildren() throws Exception {
        // Two templates: 70 for the first child and 40 for the second.
        String[][] templates = {{mWorld.emmaId, "70"}, {mWorld.liamId, "40"}};
        for (String[] t : templates) {
            World.post("save_invoice", "daycare_code=" + mWorld.daycareCode + "&selected_student[]=" + t[0]
                    + "&amount[]=" + t[1] + "&item_type[]=Tuition+Fee&notes[]=&service_from_date=01/01/2031"
                    + "&service_to_date=01/31/2031&due_date=01/15/2031");
        }
        InvoiceFragment billing = openBilling();
        billing.getView().findViewById(R.id.card_saved_invoice).performClick();
        World.idle();
        // Each pass reuses one template and sends it, then returns to the saved list for the next.
        for (String[] t : templates) {
            SavedInvoicesFragment saved = top();
            RecyclerView rows = saved.getView().findViewById(R.id.rv_items_list);
            // Rows are matched by their amount text rather than by position, since list order is
            // not assumed.
            for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
                if (World.textsIn(World.holder(rows, i)).toString().contains(t[1])) {
                    clickIn(rows, i, R.id.rl_container);
                    break;
                }
            }
            CreateInvoiceFragment create = top();
            // A reused template carries exactly its own single child.
            assertEquals("1", World.text(create, R.id.student_count));
            create.getView().findViewById(R.id.send_invoice).performClick();
            World.idle();
            // The positive button is the answer that keeps the template after sending, so the list
            // is still there for the next pass.
            World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        }
        // Each child has exactly one invoice; a selection carried over from the first send would
        // give a second one.
        assertEquals(1, World.where("invoice", "student_id", mWorld.emmaId).size());
        assertEquals(1, World.where("invoice", "student_id", mWorld.liamId).size());
    }

    /** A student's invoices; the sheet's edit (edit_invoice_payment), PDF, reminder and cancel. */
    @Test
    public void studentInvoicesEditPdfReminderCancel() throws Exception {
        // One seeded pending invoice of 50.00; its id is used to read back each change.
        String id = seedInvoice(mWorld.emmaId, "50.00");
        ViewInvoicesFragment view = openStudentInvoices();
        RecyclerView rv = view.getView().findViewById(R.id.rv_items_list);
        assertEquals(1, rv.getAdapter().getItemCount());

        // The view option opens a web page whose URL holds the invoice_file value, encoded as
        // ISO-8859-1 form data.
        sheetAction(rv, R.id.view_stu_invoice);
        WebViewFragment web = top();
        String url = shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        assertTrue(url, url.contains(URLEncoder.encode((String) World.doc("invoice", id).get("invoice_file"), "ISO-8859-1")));
        // Popping the web page returns to the student's invoice list.
        mHome.getSupportFragmentManager().popBackStackImmediate();
        World.idle();

        view = top();
        rv = view.getView().findViewById(R.id.rv_items_list);
        // Editing loads the invoice's one item; adding 10 makes the sent total 50 + 10 = 60.
        sheetAction(rv, R.id.edit_stu_invoice);
        CreateInvoiceFragment edit = top();
        assertEquals(1, CreateInvoiceFragment.mItemsList.size());
        addItem(edit, 3, "10");
        edit = top();
        edit.getView().findViewById(R.id.send_invoice).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice updated."));
        assertEquals(60.0, World.doc("invoice", id).get("total_amount"));
        // Dismisses the update confirmation before the next action.
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        view = top();
        rv = view.getView().findViewById(R.id.rv_items_list);
        // A confirmed reminder is recorded in the RestServer outbox under send_invoice_reminder.
        sheetAction(rv, R.id.send_reminder_invoice);
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(String.valueOf(RestServer.outbox()), outbox("send_invoice_reminder"));

        // Cancelling after confirmation sets the invoice status to Canceled.
        sheetAction(rv, R.id.cancel_stu_invoice);
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Canceled", World.doc("invoice", id).get("status"));
    }

    /** The status filter rebinds a row to another invoice; one without service dates shows none. */
    @Test
    public void studentInvoicesFilterShowsEachInvoicesOwnDates() throws Exception {
        // The first invoice is marked Paid and has service dates.
        String id = seedInvoice(mWorld.emmaId, "50.00");
        Map<String, Object> inv = World.doc("invoice", id);
        inv.put("status", "Paid");
        World.put("invoice", id, false, inv);
        // A second pending invoice of 25.00 is posted without service dates.
        World.post("submit_create_invoice", "daycare_code=" + mWorld.daycareCode + "&selected_student[]=" + mWorld.emmaId
                + "&amount[]=25.00&item_type[]=Meals&notes[]=&due_date=01/15/2031");
        ViewInvoicesFragment view = openStudentInvoices();
        RecyclerView rv = view.getView().findViewById(R.id.rv_items_list);

        // Under the Paid filter, row 0 is bound to the paid invoice and shows its service range
        // with " To ".
        filterInvoices(R.id.invoice_paid_filter);
        List<String> shown = new ArrayList<>();
        World.collect(World.holder(rv, 0), shown);
        assertTrue(shown.toString(), shown.contains("Paid") && String.valueOf(shown).contains(" To "));

        // Under the Pending filter the same row holds the dateless invoice; no " To " text may
        // remain from the earlier binding.
        filterInvoices(R.id.invoice_pending_filter);
        assertEquals(1, rv.getAdapter().getItemCount());
        shown.clear();
        World.collect(World.holder(rv, 0), shown);
        assertTrue(shown.toString(), shown.contains("Pending"));
        assertFalse(shown.toString(), String.valueOf(shown).contains(" To "));
    }

    /** An online-paid invoice's refund is confirmed and sent; the billing stand-in declines it. */
    @Test
    public void onlineRefundIsDeclined() throws Exception {
        String id = seedInvoice(mWorld.emmaId, "50.00");
        Map<String, Object> inv = World.doc("invoice", id);
        inv.put("status", "Paid");
        // A stored payment response with a charge id marks the invoice as paid online, which
        // offers the refund action.
        inv.put("stripe_transaction_response", World.map("id", "ch_acorns01"));
        World.put("invoice", id, false, inv);
        ViewInvoicesFragment view = openStudentInvoices();
        sheetAction(view.getView().findViewById(R.id.rv_items_list), R.id.refund_stu_invoice);
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The billing service declines the refund, so the invoice stays Paid.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("No online payment was found to refund."));
        assertEquals("Paid", World.doc("invoice", id).get("status"));
    }

    /** Mark paid offline (cash), the paid entry listed for refunds, then a manual refund. */
    @Test
    public void markPaidOfflineThenManualRefund() throws Exception {
        String id = seedInvoice(mWorld.emmaId, "50.00");
        ViewInvoicesFragment view = openStudentInvoices();
        sheetAction(view.getView().findViewById(R.id.rv_items_list), R.id.paid_mark_stu_invoice);
        InvoicePaidMarkFragment paid = top();
        // Saving without picking a payment type is refused and leaves the invoice Pending.
        paid.getView().findViewById(R.id.save_paid).performClick();
        World.idle();
        assertEquals("Pending", World.doc("invoice", id).get("status"));
        // Payment type at grid position 0 with a note; saving marks the invoice Paid.
        pickGrid(paid, R.id.fee_type, 0);
        ((EditText) paid.getView().findViewById(R.id.edt_paid_details)).setText("Paid at the desk");
        paid.getView().findViewById(R.id.save_paid).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Invoice marked as paid."));
        assertEquals("Paid", World.doc("invoice", id).get("status"));

        InvoiceFragment billing = openBilling();
        // The refund card lists students; picking the first opens that child's paid entries.
        billing.getView().findViewById(R.id.markAsRefund).performClick();
        World.idle();
        Fragment students = top();
        World.click(students.getView().findViewById(R.id.rv_category_list), 0);
        PaymentRefundFragment refunds = top();
        RecyclerView rv = refunds.getView().findViewById(R.id.rv_items_list);
        // Exactly the one invoice just marked paid is listed for refund.
        assertEquals(1, rv.getAdapter().getItemCount());
        clickIn(rv, 0, R.id.view_options);
        InvoicePaidMarkFragment refund = top();
        // Refund type at grid position 1 with a note; submitting records a refund of the full
        // 50.00 and sets Refunded.
        pickGrid(refund, R.id.refund_type, 1);
        ((EditText) refund.getView().findViewById(R.id.edt_refund_details)).setText("Returned by check");
        refund.getView().findViewById(R.id.submit_refund).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Refund of 50.00 recorded."));
        assertEquals("Refunded", World.doc("invoice", id).get("status"));
    }

    /** Billing settings saved to the dayCare doc; the fee calculator; the web portal page. */
    @Test
    public void settingsCalculatorAndPortal() {
        InvoiceFragment billing = openBilling();
        // Utils.relRight is the action bar's right view; on the billing screen it opens invoice
        // settings.
        Utils.relRight.performClick();
        World.idle();
        InvoiceSettingsFragment settings = top();
        ((CompoundButton) settings.getView().findViewById(R.id.transactionFee)).setChecked(true);
        ((CompoundButton) settings.getView().findViewById(R.id.invoiceAutoReminders)).setChecked(true);
        // Saving writes parent_payable as the string "on" and invoice_auto_reminder as a boolean,
        // and keeps currency_id.
        settings.getView().findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        Map<String, Object> dc = World.doc("dayCare", mWorld.daycareId);
        assertEquals("on", dc.get("parent_payable"));
        assertEquals(true, dc.get("invoice_auto_reminder"));
        assertEquals("usd", dc.get("currency_id"));

        // The Stripe text opens the Stripe dashboard app's store page.
        settings.getView().findViewById(R.id.stripeTextView).performClick();
        // The started intent's data must point at the store page of the dashboard app package.
        android.content.Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(String.valueOf(store), store.getDataString().contains("com.stripe.android.dashboard"));

        settings.getView().findViewById(R.id.transactionFeeText).performClick();
        World.idle();
        TransactionCalculatorFragment calc = top();
        // An empty amount shows the Required Amount error on the field.
        calc.getView().findViewById(R.id.btn_calculate).performClick();
        assertEquals("Required Amount", ((EditText) calc.getView().findViewById(R.id.edt_amount)).getError().toString());
        // A lone decimal point is refused as an invalid amount.
        ((EditText) calc.getView().findViewById(R.id.edt_amount)).setText(".");
        calc.getView().findViewById(R.id.btn_calculate).performClick();
        assertEquals("Invalid Amount", ((EditText) calc.getView().findViewById(R.id.edt_amount)).getError().toString());
        ((EditText) calc.getView().findViewById(R.id.edt_amount)).setText("100");
        // With 100 and the fee on the centre, it receives 100 − 2.9 − 0.3 = 96.8 while the parent
        // pays 100.0.
        calc.getView().findViewById(R.id.btn_calculate).performClick();
        // The fee switch starts as the saved setting was when the settings screen loaded (off):
        // the centre bears 2.9% + 0.30.
        assertTrue(World.text(calc, R.id.centerAmount), World.text(calc, R.id.centerAmount).startsWith("96.8"));
        assertEquals("100.0", World.text(calc, R.id.parentAmount));
        // Utils.relLeft is the action bar's left view, used here as back.
        Utils.relLeft.performClick();
        World.idle();

        // Back from the calculator, the currency list holds each currency once.
        settings = top();
        AdapterView<?> currencies = settings.getView().findViewById(R.id.spinner_currency);
        // Exactly two currencies; reloading the list on return must not append its entries again.
        assertEquals(2, currencies.getAdapter().getCount());
        settings.getView().findViewById(R.id.setUpOnlinePayments).performClick();
        World.idle();
        WebViewFragment web = top();
        String url = shadowOf((WebView) web.getView().findViewById(R.id.webView)).getLastLoadedUrl();
        // The portal URL's userdata parameter, everything after userdata=, is decrypted and
        // compared with uid, centre code and email joined by tildes.
        String data = url.substring(url.indexOf("userdata=") + "userdata=".length());
        assertEquals(mWorld.adminUid + "~" + mWorld.daycareCode + "~" + mWorld.adminEmail, World.decrypt(data));

        // The settings screen's currency reply comes after Manage School has replaced it; its loader closes.
        World.clickDrawer(mHome, "Manage School");
        Fragment manage = top();
        assertTrue(String.valueOf(manage), manage instanceof com.evvotec.childjournal.controllers.home.fragments.ManageSchoolFragment);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            assertTrue("loader left open", !(d instanceof android.app.ProgressDialog) || !d.isShowing());
        }
    }

    /** A centre billing in euros sees its totals with the euro symbol on the first open. */
    @Test
    public void billingTotalsShowTheCentresCurrency() throws Exception {
        // A euro currency and the centre switched to it.
        World.put("currency", "eur", false, World.map("currency_id", "eur", "currency_symbol", "\u20ac"));
        Map<String, Object> dc = World.doc("dayCare", mWorld.daycareId);
        dc.put("currency_id", "eur");
        World.put("dayCare", mWorld.daycareId, false, dc);
        seedInvoice(mWorld.emmaId, "50.00");
        // currencyString is static; it is set to the dollar symbol first so the screen must load
        // the centre's own symbol, and the finally block resets it for later tests.
        InvoiceFragment.currencyString = "$";
        try {
            InvoiceFragment billing = openBilling();
            // Both totals carry the euro symbol on the first open.
            assertEquals("\u20ac 0.00", World.text(billing, R.id.paid_amount));
            assertEquals("\u20ac 50.00", World.text(billing, R.id.pending_amount));
        } finally {
            InvoiceFragment.currencyString = "$";
        }
    }

    /** On the payment-activity segment the action bar's filter offers the payment-activity types. */
    @Test
    public void paymentActivitySegmentOpensItsOwnFilter() throws Exception {
        seedInvoice(mWorld.emmaId, "50.00");
        ViewInvoicesFragment view = openStudentInvoices();
        android.view.ViewGroup segments = view.getView().findViewById(R.id.segmentedInvoiceButtonGroup);
        // The first segment is the payment-activity view.
        segments.getChildAt(0).performClick();
        World.idle();
        // On that segment the right action-bar view opens a filter dialog that must contain the
        // refund option.
        Utils.relRight.performClick();
        World.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        assertTrue(World.textsIn(filter.getWindow().getDecorView()).toString(), filter.findViewById(R.id.refund_filter) != null);
    }

    // ---- helpers

    private InvoiceFragment openBilling() {
        // Signs in as admin only once per test, so later calls reopen billing in the same
        // activity.
        if (mHome == null) {
            mHome = mWorld.signInAs("admin");
        }
        // Billing is reached through Manage School's billing card each time.
        World.clickDrawer(mHome, "Manage School");
        Fragment manage = top();
        manage.getView().findViewById(R.id.card_billing).performClick();
        World.idle();
        return top();
    }

    private CreateInvoiceFragment openCreate(int card) {
        // Opens billing, then the given card, returning the create screen it shows.
        InvoiceFragment billing = openBilling();
        billing.getView().findViewById(card).performClick();
        World.idle();
        return top();
    }

    private ViewInvoicesFragment openStudentInvoices() {
        InvoiceFragment billing = openBilling();
        billing.getView().findViewById(R.id.card_view_invoice).performClick();
        World.idle();
        Fragment students = top();
        RecyclerView rv = students.getView().findViewById(R.id.rv_category_list);
        // -1 marks no matching row; a later match replaces an earlier one.
        int emma = -1;
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            if (World.textsIn(World.holder(rv, i)).contains("Emma Stone")) {
                emma = i;
            }
        }
        assertTrue("Emma not listed", emma >= 0);
        // Tapping the child's row opens that child's invoice list.
        World.click(rv, emma);
        return top();
    }

    /**
     * The three dates are typed straight into the fields in the screen's display format, bypassing
     * the date pickers.
     */
    private static void fillDates(CreateInvoiceFragment create) {
        ((EditText) create.getView().findViewById(R.id.edt_dueDate)).setText("Jan 15, 2031");
        ((EditText) create.getView().findViewById(R.id.from_date)).setText("Jan 01, 2031");
        ((EditText) create.getView().findViewById(R.id.to_date)).setText("Jan 31, 2031");
    }

    private void addItem(CreateInvoiceFragment create, int feeType, String amount) {
        // Opens the add-item screen from the create screen and fills and saves it.
        create.getView().findViewById(R.id.add_item_layout).performClick();
        World.idle();
        fillItem(top(), feeType, amount);
    }

    private void fillItem(AddInvoiceItemFragment item, int feeType, String amount) {
        // The fee type is picked by grid position before the amount is typed.
        pickGrid(item, R.id.fee_type, feeType);
        ((EditText) item.getView().findViewById(R.id.edt_amount)).setText(amount);
        item.getView().findViewById(R.id.save_item).performClick();
        World.idle();
    }

    private static void pickGrid(Fragment f, int id, int position) {
        AdapterView<?> grid = f.getView().findViewById(id);
        // performItemClick is given a freshly built view, and the position doubles as the item id.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
        World.idle();
    }

    /** Taps the row, then the option of the invoice's bottom sheet. */
    private static void sheetAction(RecyclerView rv, int option) {
        // Always opens the options of the first row, then taps the given option in the latest
        // dialog, the bottom sheet.
        clickIn(rv, 0, R.id.view_options);
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(option).performClick();
        World.idle();
    }

    /** Opens the invoice filter from the action bar and picks a status. */
    private static void filterInvoices(int option) {
        // Utils.relRight opens the status filter on the invoice list; the option is tapped in the
        // latest dialog.
        Utils.relRight.performClick();
        World.idle();
        ShadowDialog.getLatestDialog().findViewById(option).performClick();
        World.idle();
    }

    @SuppressWarnings("unchecked")
    private <T> T top() {
        // Pending transactions are run and work is idled so the fragment now in frag_container is
        // returned; the unchecked cast fails only where the result is used as the wrong type.
        mHome.getSupportFragmentManager().executePendingTransactions();
        World.idle();
        return (T) mHome.getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    private static void clickIn(RecyclerView rv, int position, int id) {
        // Idling first lets the list bind its rows before the holder view is looked up.
        World.idle();
        World.holder(rv, position).findViewById(id).performClick();
        World.idle();
    }

    private static boolean outbox(String endpoint) {
        // True when any request recorded by RestServer went to the given endpoint.
        for (Map<String, Object> m : RestServer.outbox()) {
            if (endpoint.equals(m.get("endpoint"))) {
                return true;
            }
        }
        return false;
    }

    /** An invoice sent through the REST stand-in's submit_create_invoice, as CreateInvoiceFragment sends it. */
    private String seedInvoice(String studentId, String amount) throws Exception {
        // Posts one pending Tuition Fee invoice for the child through submit_create_invoice.
        World.post("submit_create_invoice", "daycare_code=" + mWorld.daycareCode + "&selected_student[]=" + studentId
                + "&amount[]=" + amount + "&item_type[]=Tuition+Fee&notes[]=&service_from_date=01/01/2031"
                + "&service_to_date=01/31/2031&due_date=01/15/2031");
        List<Map<String, Object>> all = World.where("invoice", "student_id", studentId);
        // The last of the child's invoices returned by World.where is taken as the one just
        // posted, and its invoice_id is returned.
        return (String) all.get(all.size() - 1).get("invoice_id");
    }
}
