package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.os.Looper;

import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListingManageSchoolFragment;

import java.io.IOException;
import java.net.ServerSocket;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Rules of the shared classes (Utils, StringsOperations, RestParser) that the jobs rest on and no
 * job test reaches, driven through the app's own service classes where a server is involved.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedRulesTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    /** The activity day keys: today's UTC date text reads back as the start of that UTC day; bad text throws. */
    @Test
    public void utcDayKeysAndBadDateText() throws ParseException {
        String pattern = "MM/dd/yyyy HH:mm:ss";
        String key = Utils.getStringCurrentUTCDate(pattern);
        assertTrue(key, key.matches("\\d\\d/\\d\\d/\\d{4}"));
        long dayStart = Utils.convertStrDateToMillis(key, pattern);
        assertEquals(0, dayStart % (24L * 3600 * 1000));
        assertEquals(key + " 00:00:00", Utils.convertMillisToDate(dayStart, pattern));
        assertEquals(dayStart + 13L * 3600 * 1000 + 5000, Utils.convertStrDateToMillis(key + " 13:00:05", pattern));
        for (String bad : Arrays.asList("not a date", "", null)) {
            try {
                Utils.convertStrDateToMillis(bad, pattern);
                fail("no ParseException for " + bad);
            } catch (ParseException expected) {
                // the callers' catch blocks handle exactly this
            }
        }
    }

    /** The premium gates compare next-payment dates read in several forms; an impossible date is no date. */
    @Test
    public void subscriptionDatesAreReadStrictly() {
        Date today = Utils.convertStringTodate(Utils.StringgetCurrentDate());
        assertNotNull(today);
        Calendar c = Calendar.getInstance();
        c.setTime(Utils.convertStringTodate("2031/03/04"));
        assertEquals(2031, c.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(Utils.convertStringTodate("03/04/2031"), Utils.convertStringTodate("2031-03-04"));
        assertTrue(Utils.convertStringTodate("2031-03-04 10:00:00").after(today));
        assertNull(Utils.convertStringTodate("2031-02-30"));
        assertNull(Utils.convertStringTodate("soon"));
        assertNull(Utils.convertStringTodate(" "));
    }

    /** Names, comma lists and e-mail checks the forms use. */
    @Test
    public void stringRules() {
        assertEquals("Liam Park", StringsOperations.getFirstAndLastName(" Liam ", "Park"));
        assertEquals("Park", StringsOperations.getFirstAndLastName(null, "Park"));
        assertEquals("", StringsOperations.getFirstAndLastName(null, null));
        assertEquals(Arrays.asList("a", "b", "c"), StringsOperations.getCommaSeparatedStringsList("a, b,,c "));
        assertTrue(StringsOperations.getCommaSeparatedStringsList(null).isEmpty());
        assertTrue(StringsOperations.isValidEmailAddress(" nora.stone@family.test "));
        assertFalse(StringsOperations.isValidEmailAddress("nora.stone@"));
        assertFalse(StringsOperations.isValidEmailAddress(null));
    }

    /** RestParser: a refused HTTP answer carries the server's own message; an accepted one its data. */
    @Test
    public void restAnswerRefusedAndAccepted() {
        Map<String, String> body = new HashMap<>();
        body.put("daycare_code", mWorld.daycareCode);
        body.put("daycare_id", mWorld.daycareId);
        HashMap<String, String> wrongAuth = new HashMap<>();
        wrongAuth.put("Authorization", "Bearer wrong");
        Holder refused = new Holder();
        new UserServicesImpl().counterUpdates(refused, wrongAuth, body);
        World.idle();
        assertFalse(refused.get().isExecuted());
        assertEquals("Unauthorized request.", refused.get().getMessage());
        assertTrue(World.where("center_counters", "daycare_code", mWorld.daycareCode).isEmpty());

        Map<String, String> qr = new HashMap<>();
        qr.put("user_id", mWorld.adminUid);
        qr.put("daycare_code", mWorld.daycareCode);
        Holder accepted = new Holder();
        new ManageSchoolServicesImpl().generateQRCode(accepted, qr);
        World.idle();
        assertTrue(accepted.get().getMessage(), accepted.get().isExecuted());
        assertNotNull(accepted.get().getValue());
        assertNotNull(World.doc("dayCare", mWorld.daycareId).get("qr_url"));
    }

    /** RestParser: a network failure is an answer too, not executed, with a message, on the main thread. */
    @Test
    public void restNetworkFailure() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        String server = System.getProperty(RestServer.SERVER_PROPERTY);
        System.setProperty(RestServer.SERVER_PROPERTY, "http://127.0.0.1:" + closedPort);
        Holder failed = new Holder();
        try {
            Map<String, String> params = new HashMap<>();
            params.put("teacher_id", mWorld.staffUid);
            params.put("daycare_code", mWorld.daycareCode);
            new ManageSchoolServicesImpl().resendInviteToStaff(failed, params);
            World.idle();
        } finally {
            System.setProperty(RestServer.SERVER_PROPERTY, server);
        }
        assertFalse(failed.get().isExecuted());
        assertFalse(failed.get().getMessage().isEmpty());
        assertSame(Looper.getMainLooper().getThread(), failed.thread);
        assertTrue(RestServer.outbox().isEmpty());
    }

    /** A refused resend (staff member gone) is shown to the admin with the server's message. */
    @Test
    public void refusedResendIsShown() {
        HomeActivity home = mWorld.signInAs("admin");
        androidx.fragment.app.Fragment list = World.open(home, null, TeachersListingManageSchoolFragment.TAG);
        com.google.firebase.firestore.FirebaseFirestore.getInstance().collection("teacher").document(mWorld.staffUid).delete();
        android.view.View row = null;
        androidx.recyclerview.widget.RecyclerView rv = list.getView().findViewById(R.id.rv_category_list);
        World.layout(rv);
        for (int i = 0; i < rv.getChildCount(); i++) {
            android.widget.TextView name = rv.getChildAt(i).findViewById(R.id.txt_student_name);
            if (name != null && name.getText().toString().startsWith(mWorld.staffFirst)) {
                row = rv.getChildAt(i);
            }
        }
        assertNotNull(row);
        row.findViewById(R.id.txt_resend_invite).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().toString().contains("Staff member not found."));
        assertTrue(RestServer.outbox().isEmpty());
    }

    /** Keeps the answer a service hands its callback, and the thread it arrived on. */
    private static final class Holder implements ResponseCallBackHandler {
        private ResponseHandler mAnswer;
        Thread thread;

        @Override
        public void returnResponse(ResponseHandler handler) {
            mAnswer = handler;
            thread = Thread.currentThread();
        }

        ResponseHandler get() {
            assertNotNull("no answer from the service", mAnswer);
            return mAnswer;
        }
    }
}
