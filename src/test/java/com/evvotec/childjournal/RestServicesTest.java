/*
 * Calls the app's service classes directly against the local REST server and checks both the
 * answer each one hands its callback and the data left behind. Every test builds the request,
 * passes a Holder as the callback, runs World.idle(), then reads the Holder. Sent mail is checked
 * through RestServer.outbox(), and stored records through World.doc and World.where. The
 * Authorization header is built from the app's own string resource.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The REST stand-in through the app's own service classes: one test per endpoint family. */
@RunWith(RobolectricTestRunner.class)
public class RestServicesTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    // mail and push senders: the message is recorded and answered done
    @Test
    public void staffSignupMailIsRecorded() {
        Map<String, String> params = new HashMap<>();
        params.put("daycare_name", mWorld.daycareName);
        params.put("user_email", "new.staff@acorns.test");
        params.put("password", "Temp#1234");
        params.put("teacher_check_code", "6666");
        Holder answer = new Holder();
        new ManageSchoolServicesImpl().staffSignupEmail(answer, params);
        World.idle();

        // getMessage is the failure text, so a refused call shows the server's reason.
        assertTrue(answer.get().getMessage(), answer.get().isExecuted());
        // get(0) needs at least one recorded message; an empty outbox throws here instead of
        // failing an assertion.
        Map<String, Object> sent = RestServer.outbox().get(0);
        assertEquals("staffSignupEmail", sent.get("endpoint"));
        assertEquals("new.staff@acorns.test", sent.get("user_email"));
    }

    // billing: a subscription charge is declined and nothing changes
    @Test
    public void subscriptionChargeIsDeclined() {
        Map<String, String> params = new HashMap<>();
        params.put("daycare_code", mWorld.daycareCode);
        params.put("user_id", mWorld.adminUid);
        params.put("stripe_token", "tok_test");
        params.put("plan_id", "plan_small");
        params.put("chargeable_amount", "29.00");
        Holder answer = new Holder();
        new UserServicesImpl().centerSubscribeRequest(answer, authorization(), params);
        World.idle();

        // A declined charge is answered not executed, with "declined" in its message.
        assertFalse(answer.get().isExecuted());
        assertTrue(answer.get().getMessage(), answer.get().getMessage().contains("declined"));
        // The decline sends no mail and leaves the daycare record without a subscription_id.
        assertTrue(RestServer.outbox().isEmpty());
        assertFalse(World.doc("dayCare", mWorld.daycareId).containsKey("subscription_id"));
    }

    // school data: an invoice is created for a student and read back from the data the app reads
    @Test
    public void invoiceIsCreatedAndReadBack() {
        Map<String, Object> fields = new HashMap<>();
        fields.put("daycare_code", mWorld.daycareCode);
        fields.put("service_from_date", "2026-01-01");
        fields.put("service_to_date", "2026-01-31");
        fields.put("due_date", "2026-01-10");
        fields.put("total_amount", "150.00");
        fields.put("room_number", "All Rooms");
        fields.put("status", false);
        fields.put("invoice_type", "regular");
        Holder answer = new Holder();
        // The last four arguments run in parallel, one entry per line item: amounts 100.00 and
        // 50.00 add up to the 150.00 total, with types Tuition and Meals and descriptions
        // "January" and empty. The single student id should give a single invoice.
        new UserServicesImpl().invoiceSharing(answer, authorization(), fields,
                Collections.singletonList(mWorld.emmaId), Arrays.asList("100.00", "50.00"),
                Arrays.asList("Tuition", "Meals"), Arrays.asList("January", ""));
        World.idle();

        assertTrue(answer.get().getMessage(), answer.get().isExecuted());
        List<Map<String, Object>> invoices = World.where("invoice", "student_id", mWorld.emmaId);
        // Exactly one invoice is found for the student, matching the single id in the request.
        assertEquals(1, invoices.size());
        Map<String, Object> invoice = invoices.get(0);
        assertEquals(mWorld.daycareCode, invoice.get("daycare_code"));
        // The status is sent as false and read back as "Pending".
        assertEquals("Pending", invoice.get("status"));
        // total_amount goes in as the string "150.00" and comes back as a number, so it is
        // compared as a double within 0.001.
        assertEquals(150.0, ((Number) invoice.get("total_amount")).doubleValue(), 0.001);
        // The item types are stored nested under invoice_due_data.item_type, in the order they
        // were given.
        assertEquals(Arrays.asList("Tuition", "Meals"), ((Map<?, ?>) invoice.get("invoice_due_data")).get("item_type"));
    }

    // lists: the subscription plans come from the server's data file
    @Test
    public void subscriptionPlansAreListed() {
        Holder answer = new Holder();
        new ManageSchoolServicesImpl().fetchSubscriptionPlans(answer, authorization());
        World.idle();

        assertTrue(answer.get().getMessage(), answer.get().isExecuted());
        assertNotNull(answer.get().getValue());
        // The answer's value must be a list with at least one plan in it.
        assertFalse(((List<?>) answer.get().getValue()).isEmpty());
    }

    private static HashMap<String, String> authorization() {
        // A new map is built on each call, so a test that changes its header does not affect the
        // others.
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", RuntimeEnvironment.getApplication().getString(R.string.authorization));
        return header;
    }

    /** Keeps the answer the service hands its callback. */
    private static final class Holder implements ResponseCallBackHandler {
        /**
         * Only the latest answer is kept; a second callback replaces the first.
         */
        private ResponseHandler mAnswer;

        @Override
        public void returnResponse(ResponseHandler handler) {
            mAnswer = handler;
        }

        ResponseHandler get() {
            // Fails with a clear message when the service never called back, instead of a
            // NullPointerException in the test.
            assertNotNull("no answer from the service", mAnswer);
            return mAnswer;
        }
    }
}
