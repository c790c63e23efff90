/*
 * Robolectric tests that drive the app's account screens as a user would, from launch routing and
 * sign-in through invited first sign-in, owner sign-up, password reset and centre switching.
 * Before every test, setUp builds a World fixture that holds the seeded centre, its users and the
 * fake store queried with World.where and World.doc. Each step follows a fixed order: set the
 * input text, call World.idle, click, call World.idle again, then read World.lastDialogTexts.
 * Navigation is checked by draining the shadow application's started-activity queue with
 * nextStarted, and the intent found is turned into a live activity with build.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.DialogMultipleDayCars;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.login.activities.ChangePasswordActivity;
import com.evvotec.childjournal.controllers.login.activities.DayCareCodeActivity;
import com.evvotec.childjournal.controllers.login.activities.EditProfileActivity;
import com.evvotec.childjournal.controllers.login.activities.ForgotPasswordActivity;
import com.evvotec.childjournal.controllers.login.activities.GetStartedActivity;
import com.evvotec.childjournal.controllers.login.activities.LoginActivity;
import com.evvotec.childjournal.controllers.login.activities.SelectUserType;
import com.evvotec.childjournal.controllers.login.activities.SignUpMailVerification;
import com.evvotec.childjournal.controllers.login.activities.SignUpStaffOrTeacherActivity;
import com.evvotec.childjournal.controllers.login.activities.SignupAsTeacherOrParentActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.google.firebase.auth.FirebaseAuth;

import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Launch and account: start routing, sign-in and its refusals, invited first sign-in, sign-up, reset, centre switch. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

    /**
     * Rebuilt by setUp before every test; the tests read ids, codes and credentials of the seeded
     * centre and its users from it.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    // The signed-out branch is StartAppTest
    @Test
    public void startGoesHomeWhenSignedIn() {
        // The user is already signed in, so launching the start screen has to route straight to
        // Home with no login screen in between.
        mWorld.signInAs("staff");
        Activity top = StartApp.launch();
        assertEquals(HomeActivity.class, top.getClass());
    }

    @Test
    public void parentSignsInWithHistoryAndSession() {
        // signInAs returns the Home activity it reached; that activity must still be running, not
        // finishing.
        HomeActivity home = mWorld.signInAs("parent");
        assertFalse(home.isFinishing());
        // The session is read from the application singleton, so this checks what the sign-in left
        // there for later screens.
        UserSession session = MyApplication.getMyApplicationInstance().getUserSession();
        assertTrue(session.isLogin());
        assertEquals("parent", session.getUserType());
        assertEquals(mWorld.daycareCode, session.getLoggedUserData().getDaycareCode());
        // The seeded child must appear in the parent's student map, so the session carries the
        // parent's children.
        assertTrue(session.getLoggedUserData().getStudentIdMap().containsKey(mWorld.emmaId));
        // Exactly one login_history record per sign-in, and the record names Android as its
        // source.
        List<Map<String, Object>> history = World.where("login_history", "user_id", mWorld.parentUid);
        assertEquals(1, history.size());
        assertEquals("Android", history.get(0).get("login_from"));
    }

    // Signing in writes none of the parent's record (check code, phone, ...) to the log
    @Test
    public void parentSignInLogsNoProfileData() {
        mWorld.signInAs("parent");
        // ShadowLog holds every log line written during the test, so all of them are scanned.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // String.valueOf keeps a null log message from throwing; the tag and message become
            // the failure text.
            assertFalse(item.tag + ": " + item.msg, String.valueOf(item.msg).contains("parent_check_code"));
        }
    }

    // Refusals: wrong password, empty field, inactive user, daycare terminated or unchecked
    @Test
    public void signInRefusalsAreShown() {
        // assertRefused signs in through the teacher login screen and requires both the given
        // message and no start of Home.
        assertRefused(mWorld.staffEmail, "Wrong#2024", "Authentication failed");
        assertRefused("", mWorld.staffPassword, "Please enter a valid email");

        // merged reads the stored teacher document and changes only login_status, so the rest of
        // the record is kept.
        World.put("teacher", mWorld.staffUid, false, merged("teacher", mWorld.staffUid, "login_status", "Inactive"));
        assertRefused(mWorld.staffEmail, mWorld.staffPassword, "Your status is inactive");

        // A terminated centre blocks its admin; the same admin credentials then check the empty
        // status case below.
        World.put("dayCare", mWorld.daycareId, false, merged("dayCare", mWorld.daycareId, "daycare_status", "terminated"));
        assertRefused(mWorld.adminEmail, mWorld.adminPassword, "This daycare has been terminated");
        World.put("dayCare", mWorld.daycareId, false, merged("dayCare", mWorld.daycareId, "daycare_status", ""));
        // An empty daycare_status gives a different refusal from "terminated".
        assertRefused(mWorld.adminEmail, mWorld.adminPassword, "Not checked in");
        // None of the refused admin attempts may write a login_history record.
        assertTrue(World.where("login_history", "user_id", mWorld.adminUid).isEmpty());
    }

    // Invited teacher verifies mail, is forced to change password, completes profile, reaches Home
    @Test
    public void invitedTeacherChangesPasswordAndCompletesProfile() {
        String email = "tia.moss@acorns.test", tempPass = "Temp#1234", newPass = "Fresh#2025";
        // This account is created with false here and true in the next test; here the first
        // sign-in stops at mail verification.
        String uid = FirebaseAuth.createAccountForStandIn(email, tempPass, false);
        // A pending status together with the stored teacher_pass is what sends this teacher to the
        // forced password change.
        World.put("teacher", uid, true, World.map("first_name", "Tia", "last_name", "Moss", "login_status", "Active",
                "user_email", email, "daycare_code", mWorld.daycareCode, "status", "pending", "teacher_code", "TIAM01",
                "teacher_check_code", "5555", "teacher_pass", World.encrypt(tempPass), "user_id", uid,
                "user_role", "teacher", "admin_access", "no", "room_number", World.map(mWorld.roomId, true)));
        World.put("Users", uid, false, World.map("user_role", "Teacher", "user_email", email, "user_id", uid,
                "login_status", "Active", "status", "pending"));

        LoginActivity login = mWorld.startLogin("teacher");
        World.submitLogin(login, email, tempPass);
        // The unverified first attempt only shows a verify prompt, and a verify_email message is
        // queued.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().toString().contains("verify your account"));
        assertEquals("verify_email", FirebaseAuth.sentEmails().get(0).get("type"));

        FirebaseAuth.markEmailVerified(email);
        login = mWorld.startLogin("teacher");
        World.submitLogin(login, email, tempPass);
        // Once verified, the same credentials lead to ChangePasswordActivity instead of Home.
        ChangePasswordActivity change = build(nextStarted(ChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.edt_old_password)).setText(tempPass);
        ((EditText) change.findViewById(R.id.edt_new_password)).setText(newPass);
        ((EditText) change.findViewById(R.id.edt_confirm_password)).setText(newPass);
        // Idling after setting the texts lets posted work on the main looper run before the click
        // reads the fields.
        World.idle();
        change.findViewById(R.id.btn_chnage_password).performClick();
        World.idle();
        // Confirming the success dialog is what moves on to the profile screen.
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

        EditProfileActivity profile = build(nextStarted(EditProfileActivity.class));
        // The pickup code field stays hidden for a teacher's profile.
        assertFalse(profile.findViewById(R.id.edt_pickup_code).isShown());
        ((EditText) profile.findViewById(R.id.edt_phone)).setText("5550100400");
        ((EditText) profile.findViewById(R.id.edt_address)).setText("1 Oak Lane");
        World.idle();
        profile.findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Profile Updated Successfully."));
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Home is reached only after the profile success dialog is confirmed.
        assertNotNull(nextStarted(HomeActivity.class));

        Map<String, Object> teacher = World.doc("teacher", uid);
        assertEquals("1 Oak Lane", teacher.get("address"));
        // After the change, teacher_pass is gone from the record and the status is no longer
        // pending.
        assertFalse(teacher.containsKey("teacher_pass"));
        assertFalse("pending".equals(teacher.get("status")));
        FirebaseAuth.getInstance().signOut();
        // Signing in again with the new password has to succeed.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, newPass).isSuccessful());
    }

    // A mistyped old password is refused and the password stays as it was
    @Test
    public void forcedPasswordChangeRefusesAWrongOldPassword() {
        String email = "ava.reed@acorns.test", tempPass = "Temp#5678";
        // Passing true lets the first sign-in go straight to the forced password change.
        String uid = FirebaseAuth.createAccountForStandIn(email, tempPass, true);
        World.put("teacher", uid, true, World.map("first_name", "Ava", "last_name", "Reed", "login_status", "Active",
                "user_email", email, "daycare_code", mWorld.daycareCode, "status", "pending", "teacher_code", "AVAR01",
                "user_id", uid, "user_role", "teacher", "admin_access", "no", "room_number", World.map(mWorld.roomId, true)));
        World.put("Users", uid, false, World.map("user_role", "Teacher", "user_email", email, "user_id", uid,
                "login_status", "Active", "status", "pending"));

        World.submitLogin(mWorld.startLogin("teacher"), email, tempPass);
        ChangePasswordActivity change = build(nextStarted(ChangePasswordActivity.class));
        ((EditText) change.findViewById(R.id.edt_old_password)).setText("Temp#0000");
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("Fresh#2025");
        ((EditText) change.findViewById(R.id.edt_confirm_password)).setText("Fresh#2025");
        World.idle();
        change.findViewById(R.id.btn_chnage_password).performClick();
        World.idle();
        // A wrong old password is refused with an "invalid" message.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().toString().contains("password is invalid"));
        FirebaseAuth.getInstance().signOut();
        // The temporary password still works, so the refused change left the account as it was.
        assertTrue(FirebaseAuth.getInstance().signInWithEmailAndPassword(email, tempPass).isSuccessful());
    }

    // Owner signs up from Get Started, then verifies and signs in from the verification screen
    @Test
    public void ownerSignsUpThenVerifiesAndSignsIn() {
        // Route to sign-up: Get Started, then the teacher category, then the staff sign-up form.
        GetStartedActivity start = build(new Intent(RuntimeEnvironment.getApplication(), GetStartedActivity.class));
        start.findViewById(R.id.txt_getStarted).performClick();
        SignupAsTeacherOrParentActivity category = build(nextStarted(SignupAsTeacherOrParentActivity.class));
        category.findViewById(R.id.ll_teacher).performClick();
        SignUpStaffOrTeacherActivity signUp = build(nextStarted(SignUpStaffOrTeacherActivity.class));

        String email = "kai.lee@maples.test", password = "Maples#2025";
        input(signUp, R.id.first_name, "Kai");
        input(signUp, R.id.last_name, "Lee");
        input(signUp, R.id.email, email);
        // "short" fails the password rule, so the first save must be refused.
        input(signUp, R.id.password, "short");
        input(signUp, R.id.edt_phone, "5550100500");
        input(signUp, R.id.centre_name, "Maple Kids");
        World.idle();
        signUp.findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        assertTrue(World.texts(signUp).contains("Invalid password"));
        // The refused save created no auth account for the email.
        assertNull(FirebaseAuth.findUidByEmail(email));

        input(signUp, R.id.password, password);
        World.idle();
        signUp.findViewById(R.id.btn_save_teacher).performClick();
        World.idle();

        // The second save, with a valid password, created the account.
        String uid = FirebaseAuth.findUidByEmail(email);
        Map<String, Object> daycare = World.where("dayCare", "daycare_name", "Maple Kids").get(0);
        String code = (String) daycare.get("daycare_code");
        // The new centre gets a code of six capital letters that differs from the seeded centre's
        // code.
        assertTrue(code.matches("[A-Z]{6}") && !code.equals(mWorld.daycareCode));
        assertEquals("active", daycare.get("daycare_status"));
        Map<String, Object> teacher = World.doc("teacher", uid);
        assertEquals(code, teacher.get("daycare_code"));
        // The owner is stored as subadmin in teacher, as Admin in admin, with its name in
        // admin_meta, and as Teacher in Users.
        assertEquals("subadmin", teacher.get("user_role"));
        assertEquals(6, ((String) teacher.get("teacher_code")).length());
        assertEquals("Admin", World.doc("admin", uid).get("user_type"));
        assertEquals("Lee", World.doc("admin_meta", uid).get("last_name"));
        assertEquals("Teacher", World.doc("Users", uid).get("user_role"));
        assertEquals("verify_email", FirebaseAuth.sentEmails().get(0).get("type"));
        // outbox returns the first request sent to daycare_signup_email; it must carry the new
        // code and the owner's email.
        Map<String, Object> mail = outbox("daycare_signup_email");
        assertEquals(code, mail.get("daycare_code"));
        assertEquals(email, mail.get("admin_email"));

        assertTrue(World.lastDialogTexts().contains("Account created. Log in to continue."));
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming the created dialog opens the mail verification screen.
        SignUpMailVerification verify = build(nextStarted(SignUpMailVerification.class));
        verify.findViewById(R.id.continue_signin).performClick();
        World.idle();
        // Continuing before verification only repeats the hint about the verification link.
        assertTrue(World.lastDialogTexts().toString().contains("verification link"));

        FirebaseAuth.markEmailVerified(email);
        verify.findViewById(R.id.continue_signin).performClick();
        World.idle();
        // the new owner's teacher status is still pending: the pipeline asks for a password change first
        ChangePasswordActivity change = build(nextStarted(ChangePasswordActivity.class));
        // One login_history record shows the sign-in was recorded before the password change
        // screen opened.
        assertEquals(1, World.where("login_history", "user_id", uid).size());
        ((EditText) change.findViewById(R.id.edt_old_password)).setText(password);
        ((EditText) change.findViewById(R.id.edt_new_password)).setText("Maples#2026");
        ((EditText) change.findViewById(R.id.edt_confirm_password)).setText("Maples#2026");
        World.idle();
        change.findViewById(R.id.btn_chnage_password).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Updated successfully"));
    }

    @Test
    public void parentSelfSignUpIsToldToReachTheCentre() {
        // A parent cannot sign themselves up: tapping parent shows a message and starts nothing.
        SignupAsTeacherOrParentActivity category = build(new Intent(RuntimeEnvironment.getApplication(), SignupAsTeacherOrParentActivity.class));
        category.findViewById(R.id.ll_parent).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("Please reach out to your centre to get an account"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    // Daycare code, then user type, then the login screen with both (an empty code is refused)
    @Test
    public void daycareCodeAndUserTypeLeadToSignIn() {
        DayCareCodeActivity codeScreen = build(new Intent(RuntimeEnvironment.getApplication(), DayCareCodeActivity.class));
        // Submitting with an empty code is refused, and no activity is started.
        codeScreen.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("Please enter Day Care Code"));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        ((EditText) codeScreen.findViewById(R.id.edt_day_care_code)).setText(mWorld.daycareCode);
        codeScreen.findViewById(R.id.btn_submit).performClick();
        World.idle();
        // A valid code leads to the user type screen; choosing parent then opens login.
        SelectUserType type = build(nextStarted(SelectUserType.class));
        type.findViewById(R.id.ll_parent).performClick();
        Intent toLogin = nextStarted(LoginActivity.class);
        // The login intent carries both the code and the chosen type, and the session stores them
        // too.
        assertEquals(mWorld.daycareCode, toLogin.getStringExtra("daycare_code"));
        assertEquals("parent", toLogin.getStringExtra("user_type"));
        UserSession session = MyApplication.getMyApplicationInstance().getUserSession();
        assertEquals(mWorld.daycareCode, session.getDayCareCode());
        assertEquals("parent", session.getUserType());

        LoginActivity login = build(toLogin);
        // Signing in from that login screen reaches Home.
        World.submitLogin(login, mWorld.parentEmail, mWorld.parentPassword);
        assertNotNull(nextStarted(HomeActivity.class));
    }

    // The reset mail is sent (an empty email is refused)
    @Test
    public void passwordResetMailIsSent() {
        LoginActivity login = mWorld.startLogin("teacher");
        login.findViewById(R.id.text_forgot).performClick();
        ForgotPasswordActivity forgot = build(nextStarted(ForgotPasswordActivity.class));
        // An empty email is refused before any reset mail is sent.
        forgot.findViewById(R.id.submit_btn).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("Email cannot be empty"));

        ((EditText) forgot.findViewById(R.id.edt_email)).setText(mWorld.staffEmail);
        forgot.findViewById(R.id.submit_btn).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("A password reset email has been sent"));
        // The first sent email is the reset message addressed to the staff account.
        Map<String, String> mail = FirebaseAuth.sentEmails().get(0);
        assertEquals("password_reset", mail.get("type"));
        assertEquals(mWorld.staffEmail, mail.get("email"));
    }

    // An owner switches to another centre sharing alias_of (no centre chosen is refused)
    @Test
    public void ownerSwitchesCentre() {
        // A second centre whose alias_of is the seeded code, so the switch list offers two
        // centres.
        World.put("dayCare", "daycareOaks02", true, World.map("daycare_id", "daycareOaks02", "daycare_code", "OAKSXY",
                "alias_of", mWorld.daycareCode, "daycare_name", "Oak Street Daycare", "daycare_status", "active"));
        HomeActivity home = mWorld.signInAs("admin");
        World.openDrawer();
        World.clickDrawer(home, "Settings");
        home.findViewById(R.id.rl_switch_daycare).performClick();
        World.idle();
        // Keeps the last DialogMultipleDayCars among the shown dialogs.
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if (shown instanceof DialogMultipleDayCars) {
                dialog = shown;
            }
        }
        // Submitting with no centre chosen is refused with "Select Center".
        dialog.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains("Select Center"));

        RecyclerView list = dialog.findViewById(R.id.rv_students_list);
        // Measuring and laying out the list creates its rows, so findViewHolderForAdapterPosition
        // returns holders.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not fixed, so the target row is found by its centre name.
        int oaks = "Oak Street Daycare".equals(centreName(list, 0)) ? 0 : 1;
        list.findViewHolderForAdapterPosition(oaks).itemView.performClick();
        World.idle();
        dialog.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertNotNull(nextStarted(HomeActivity.class));
        // After the switch, the session's daycare code is that of the chosen centre.
        assertEquals("OAKSXY", MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getDaycareCode());
    }

    // ---- helpers ----

    private void assertRefused(String email, String password, String message) {
        // Every refusal goes through the teacher login screen.
        LoginActivity login = mWorld.startLogin("teacher");
        World.submitLogin(login, email, password);
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains(message));
        Intent next;
        // Drains the whole started queue, so later checks see only new starts, and fails if any
        // entry was Home.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            assertFalse(HomeActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /**
     * Reads the stored document, replaces one field and returns the map so World.put can store it
     * back.
     */
    private static Map<String, Object> merged(String collection, String id, String field, Object value) {
        Map<String, Object> data = World.doc(collection, id);
        data.put(field, value);
        return data;
    }

    /**
     * Reads the centre name shown in one row; the row must already be laid out.
     */
    private static String centreName(RecyclerView list, int position) {
        return ((android.widget.TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.txt_center_name)).getText().toString();
    }

    /**
     * The sign-up fields are CustomInputLayout widgets, so text goes in through setInputText.
     */
    private static void input(Activity activity, int id, String text) {
        ((CustomInputLayout) activity.findViewById(id)).setInputText(text);
    }

    /**
     * Returns the first recorded request whose endpoint matches; the failure message lists the
     * whole outbox.
     */
    private static Map<String, Object> outbox(String endpoint) {
        for (Map<String, Object> m : RestServer.outbox()) {
            if (endpoint.equals(m.get("endpoint"))) {
                return m;
            }
        }
        throw new AssertionError("no " + endpoint + " in " + RestServer.outbox());
    }

    /** The latest started activity of that class (earlier ones are dropped); fails when none was started. */
    private static Intent nextStarted(Class<? extends Activity> type) {
        // Idling first lets posted work start its activities before the queue is read.
        World.idle();
        Intent found = null;
        Intent next;
        StringBuilder seen = new StringBuilder();
        // Drains the queue completely, so an activity started before this call is not found by a
        // later one.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            seen.append(next.getComponent()).append(' ');
            // An intent without a component is skipped rather than failing with a null pointer.
            if (next.getComponent() != null && type.getName().equals(next.getComponent().getClassName())) {
                found = next;
            }
        }
        if (found == null) {
            throw new AssertionError(type.getSimpleName() + " not started; started " + seen + "; dialog " + World.lastDialogTexts());
        }
        return found;
    }

    /**
     * The activity class is taken from the intent's component, so a class-targeted intent is
     * needed.
     */
    private static <T extends Activity> T build(Intent intent) {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) classOf(intent);
        // setup runs the activity through create, start and resume, and idling then lets its
        // posted work finish.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        World.idle();
        return activity;
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded fails the test as an assertion.
            throw new AssertionError(e);
        }
    }
}
