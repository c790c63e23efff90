/*
 * Robolectric tests of the Home activity after signing in as owner admin, staff or parent: the
 * drawer menu and header, the first screen, push handling, profile editing, notification settings,
 * subscription state, sign-out and the update check. setUp builds a World before each test, and
 * World.signInAs returns a running HomeActivity for the chosen role. Tests click views, then call
 * World.idle so queued database work and fragment transactions finish before assertions read views
 * or stored documents. Push tests call FbMessagingService methods directly and read posted
 * notifications through the NotificationManager shadow. The tap helper follows a notification's
 * content intent through SplashActivity into a new HomeActivity and returns the fragment it shows.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.test.platform.app.InstrumentationRegistry;

import com.eggheadgames.siren.Siren;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.service.Firebase.FbMessagingService;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementDetailFragment;
import com.evvotec.childjournal.controllers.home.fragments.ChatFragment;
import com.evvotec.childjournal.controllers.home.fragments.DashBoardFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.PaymentUpgradeFragment;
import com.evvotec.childjournal.controllers.home.fragments.SettingsFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentListFragment;
import com.evvotec.childjournal.controllers.login.activities.LoginActivity;
import com.evvotec.childjournal.controllers.login.activities.SplashActivity;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.RemoteMessage;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Home shell, drawer, profile, settings, notifications. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellTest {

    /**
     * Fixture holding the seeded users, children and day-care ids; setUp replaces it before every
     * test, so no test sees another's writes through it.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    // ---- drawer ----

    @Test
    public void drawerIsRoleAwareWithLiveHeaderAndSubscriptionState() {
        // The owner's expected list has no Settings entry yet: it only appears once the drawer is
        // opened and the subscription check has run (see below).
        HomeActivity home = mWorld.signInAs("admin");
        // toString of the collected labels pins both the entries and their order, so any
        // reordering fails here.
        assertEquals("[Get Started, Home, Announcements, Message Parents, Staff Timecard, Manage School]", menu(home).toString());
        assertEquals("Owner", drawerText(home, R.id.role));

        // the header follows the teacher document live
        World.put("teacher", mWorld.adminUid, false, withChange(World.doc("teacher", mWorld.adminUid), "first_name", "Liv"));
        // The header only changes after the database update is delivered, so without idling the
        // old first name would still be read.
        World.idle();
        // Only first_name was rewritten, so the last name still comes from the seeded teacher
        // document.
        assertEquals("Liv Grant", drawerText(home, R.id.name));

        // opening the drawer re-runs the subscription check: trial over, no subscription
        World.openDrawer();
        // Settings appears only after the drawer-open check, in contrast with the list asserted
        // just after sign-in.
        assertTrue(menu(home).contains("Settings"));
        // upgradePremiumLayout is a static field on HomeActivity, so it is read without going
        // through the activity instance.
        assertEquals(View.VISIBLE, HomeActivity.upgradePremiumLayout.getVisibility());
        // menuRow builds a fresh row view from the adapter, so the crown badge shows the adapter's
        // current state rather than whatever row is on screen.
        assertEquals(View.VISIBLE, menuRow(home, "Staff Timecard").findViewById(R.id.image_crown).getVisibility());
    }

    @Test
    public void parentAndStaffDrawersDiffer() {
        // Staff see Settings straight away, unlike the owner, whose menu lacks it until the drawer
        // is opened.
        HomeActivity staff = mWorld.signInAs("staff");
        assertEquals("[Home, Announcements, Message Parents, Staff Timecard, Manage School, Settings]", menu(staff).toString());
        // Each menu is read right after its own sign-in, before the next role signs in within the
        // same World.
        HomeActivity parent = mWorld.signInAs("parent");
        assertEquals("[Home, Announcements, Payment & Invoices, Invite family, Settings]", menu(parent).toString());
    }

    // ---- home ----

    @Test
    public void teacherHomeListsTheFirstRoomsStudents() {
        // Staff land on the student list for the first room rather than on the parent dashboard.
        HomeActivity home = mWorld.signInAs("staff");
        assertTrue(World.current(home) instanceof StudentListFragment);
        List<String> texts = World.texts(home);
        // The joined text list goes into the failure message so a missing name shows everything
        // that was on screen.
        assertTrue(texts.toString(), texts.contains("Emma Stone") && texts.contains("Liam Park"));
        // Teachers sit in a second RecyclerView; its adapter count is checked, not its laid-out
        // rows, so two items count even if not all are drawn.
        androidx.recyclerview.widget.RecyclerView staff = World.current(home).getView().findViewById(R.id.rv_teachers_list);
        assertEquals(2, staff.getAdapter().getItemCount());
    }

    @Test
    public void parentDashboardShowsOnlyOwnChildren() {
        HomeActivity home = mWorld.signInAs("parent");
        // Parents land on the dashboard instead of the student list.
        assertTrue(World.current(home) instanceof DashBoardFragment);
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.contains("Emma Stone"));
        // The other seeded child must be absent, showing the dashboard keeps to this parent's own
        // children.
        assertFalse(texts.toString(), texts.contains("Liam Park"));
    }

    // ---- push ----

    @Test
    public void pushPostsNotificationDropsChatWhileChatOpenAndStoresNewToken() {
        // A parent session is needed so the token written at the end has a signed-in user to be
        // stored for.
        mWorld.signInAs("parent");
        // setupService creates the service through its lifecycle, so its handler methods can be
        // called directly without a real delivery.
        FbMessagingService service = Robolectric.setupService(FbMessagingService.class);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // A message with a notification part posts exactly one notification whose content text is
        // that part's body.
        service.onMessageReceived(new RemoteMessage.Builder("device").setNotification("Announcement", "Picnic Friday")
                .addData("type", "announcement").addData("announcement_id", "ann1").build());
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Picnic Friday", shadowOf(posted.get(0)).getContentText().toString());

        // with the chat screen open (reached by tapping a chat push), further chat pushes are dropped
        assertTrue(tap("message_to_parent", "teacher_id", mWorld.staffUid) instanceof ChatFragment);
        // The tap helper posted one more notification of its own, which is why the count is now
        // two.
        assertEquals(2, shadowOf(nm).getAllNotifications().size());
        // A chat push arriving while ChatFragment is on screen must leave the count at two.
        service.onMessageReceived(new RemoteMessage.Builder("device").setNotification("Sam", "Hello")
                .addData("type", "message_to_parent").build());
        assertEquals(2, shadowOf(nm).getAllNotifications().size());

        // onNewToken writes to the database asynchronously; idling lets that write land before it
        // is read back.
        service.onNewToken("token-new-1");
        World.idle();
        // The session's device token is used as the child key under notification, so the read
        // follows the same path the service writes to.
        String key = MyApplication.getMyApplicationInstance().getUserSession().getDeviceToken();
        // A one-element array lets the anonymous listener hand its value out, since captured
        // locals must be effectively final.
        final Object[] stored = new Object[1];
        FirebaseDatabase.getInstance().getReference("notification").child(key).child("device_token")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        stored[0] = snapshot.getValue();
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                    }
                });
        // The single-value listener only fires once idled; before that stored[0] is still null and
        // the assertion would fail.
        World.idle();
        assertEquals("token-new-1", stored[0]);
    }

    @Test
    public void dataOnlyPushIsNotShownAndTokenWithoutSignInIsNotStored() {
        // No sign-in here, so the session has no user to tie a token to.
        FbMessagingService service = Robolectric.setupService(FbMessagingService.class);
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        // A data-only message without a notification part must post nothing.
        service.onMessageReceived(new RemoteMessage.Builder("device").addData("type", "announcement").build());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
        service.onNewToken("token-new-2");
        World.idle();
        final boolean[] exists = new boolean[1];
        // The whole notification node is read, so a token stored under any key at all would make
        // it exist.
        FirebaseDatabase.getInstance().getReference("notification").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                exists[0] = snapshot.exists();
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Same reason as above: the listener result is only set after idling.
        World.idle();
        assertFalse(exists[0]);
    }

    // ---- notification tap ----

    @Test
    public void notificationTapRoutesThroughSplash() {
        // Each push type is followed through the full notification, splash and Home path and must
        // land on its own screen.
        mWorld.signInAs("parent");
        assertTrue(tap("announcement", "announcement_id", "ann1") instanceof AnnouncementDetailFragment);
        assertTrue(tap("activity", "student_id", mWorld.emmaId) instanceof StudentActivitiesFragment);
        assertTrue(tap("message_to_parent", "teacher_id", mWorld.staffUid) instanceof ChatFragment);
    }

    // ---- profile ----

    @Test
    public void editOwnProfileRefreshesDrawer() {
        HomeActivity home = mWorld.signInAs("parent");
        home.findViewById(R.id.tv_view_profile);
        // The profile link sits inside the drawer list's header, so it is looked up through
        // mDrawerList.
        home.mDrawerList.findViewById(R.id.tv_view_profile).performClick();
        World.idle();
        EditProfileFragment profile = (EditProfileFragment) World.current(home);
        setInput(profile, R.id.edt_first_name, "Norah");
        // World.pickPhoto hands the fragment a picked image, so saving also stores a profile_url,
        // checked below to contain profile_pic.
        World.pickPhoto(home, profile);
        profile.getView().findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        // A parent's profile is stored in the parents collection, keyed by their uid.
        Map<String, Object> parent = World.doc("parents", mWorld.parentUid);
        assertEquals("Norah", parent.get("first_name"));
        assertTrue(String.valueOf(parent.get("profile_url")), String.valueOf(parent.get("profile_url")).contains("profile_pic"));
        // The drawer header shows the new first name, showing it was refreshed after the save.
        assertEquals("Norah Stone", drawerText(home, R.id.name));
    }

    @Test
    public void emptyFirstNameRefused() {
        // Staff are used here; their profile is stored in the teacher collection, which is read
        // back at the end.
        HomeActivity home = mWorld.signInAs("staff");
        home.mDrawerList.findViewById(R.id.tv_view_profile).performClick();
        World.idle();
        EditProfileFragment profile = (EditProfileFragment) World.current(home);
        setInput(profile, R.id.edt_first_name, "");
        profile.getView().findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        // The dialog texts go into the failure message so a different validation message shows up
        // there.
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("First Name cannot be empty *"));
        // The stored first name still equals the seeded value, so the refused save wrote nothing.
        assertEquals(mWorld.staffFirst, World.doc("teacher", mWorld.staffUid).get("first_name"));
    }

    // ---- notification preferences ----

    @Test
    public void notificationPreferencesSavedPerDevice() {
        HomeActivity home = mWorld.signInAs("parent");
        SettingsFragment settings = openSettings(home);
        // Preferences are stored in a notification document keyed by this device's token, so each
        // device of one user keeps its own settings.
        String token = MyApplication.getMyApplicationInstance().getUserSession().getDeviceToken();
        Map<String, Object> doc = World.doc("notification", token);
        // The document read right after Settings opens already has activities switched on.
        assertEquals(true, doc.get("activities"));
        ((CompoundButton) settings.getView().findViewById(R.id.switch_messages)).setChecked(false);
        // Toggling a switch saves on its own; there is no save button, and idling lets the write
        // land.
        World.idle();
        doc = World.doc("notification", token);
        // Only the toggled key changes; announcements stays on and user_id ties the device
        // document to the parent.
        assertEquals(false, doc.get("messages"));
        assertEquals(true, doc.get("announcements"));
        assertEquals(mWorld.parentUid, doc.get("user_id"));
    }

    @Test
    public void teacherHasNoActivitiesSwitch() {
        HomeActivity home = mWorld.signInAs("staff");
        SettingsFragment settings = openSettings(home);
        // Staff get no activities switch; it is hidden with GONE.
        assertEquals(View.GONE, settings.getView().findViewById(R.id.switch_activities).getVisibility());
        Map<String, Object> doc = World.doc("notification", MyApplication.getMyApplicationInstance().getUserSession().getDeviceToken());
        // Boolean.TRUE.equals passes whether activities is absent or false, so either storage form
        // is accepted.
        assertFalse(Boolean.TRUE.equals(doc.get("activities")));
        // The messages preference still defaults to on for staff, and user_id names the staff uid.
        assertEquals(true, doc.get("messages"));
        assertEquals(mWorld.staffUid, doc.get("user_id"));
    }

    // ---- subscription state ----

    @Test
    public void ownerSeesTrialStateAndSubscribeNowOpensPayment() {
        // The drawer is opened first so the subscription check has run before Settings reads the
        // trial state.
        HomeActivity home = mWorld.signInAs("admin");
        World.openDrawer();
        SettingsFragment settings = openSettings(home);
        TextView subscribe = settings.getView().findViewById(R.id.txt_subscription);
        // With the trial state from the seeded data, the owner is offered Subscribe Now and a
        // trial-expiry label.
        assertEquals("Subscribe Now", subscribe.getText().toString());
        assertTrue(((TextView) settings.getView().findViewById(R.id.txt_lable)).getText().toString()
                .startsWith("Trial period expires on"));
        // Tapping the subscription text replaces Settings with the payment screen.
        subscribe.performClick();
        World.idle();
        assertTrue(World.current(home) instanceof PaymentUpgradeFragment);
    }

    // ---- sign out ----

    @Test
    public void signOutClosesHistoryBlanksTokenAndOpensLogin() {
        HomeActivity home = mWorld.signInAs("parent");
        SettingsFragment settings = openSettings(home);
        // The token is captured before signing out so the blanked device_token can be looked up
        // afterwards.
        String token = MyApplication.getMyApplicationInstance().getUserSession().getDeviceToken();
        settings.getView().findViewById(R.id.btn_log_out).performClick();
        World.idle();
        // Sign-out asks for confirmation; nothing happens until the positive button is pressed.
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // The seeded login_history entry for the parent gets a logout_time on sign-out.
        Map<String, Object> history = World.where("login_history", "user_id", mWorld.parentUid).get(0);
        assertNotNull(history.get("logout_time"));
        // Signing out leaves the notification document in place but empties its device_token.
        assertEquals("", World.doc("notification", token).get("device_token"));
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // The session is cleared as well as Login being started.
        assertFalse(MyApplication.getMyApplicationInstance().getUserSession().isLogin());
    }

    @Test
    public void signOutRefusedOffline() {
        HomeActivity home = mWorld.signInAs("parent");
        SettingsFragment settings = openSettings(home);
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the app treat itself as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        settings.getView().findViewById(R.id.btn_log_out).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains(app().getString(R.string.txt_not_work_offline_mode)));
        // Offline, the confirmed sign-out shows the offline message, starts no activity and keeps
        // the session signed in.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertTrue(MyApplication.getMyApplicationInstance().getUserSession().isLogin());
    }

    // ---- update check ----

    @Test
    public void updateCheckOnResumeFindsNoUpdate() throws Exception {
        HomeActivity home = mWorld.signInAs("staff");
        // The latest dialog before the check; if it is still the latest afterwards, no update
        // prompt was shown.
        Dialog before = ShadowDialog.getLatestDialog();
        // Siren keeps the last checked URL in a private field; clearing it by reflection lets the
        // next resume run a fresh check, and a non-null value afterwards proves it ran.
        Field url = Siren.class.getDeclaredField("lastCheckedUrl");
        url.setAccessible(true);
        url.set(Siren.getInstance(home), null);
        // Pausing then resuming drives the activity's resume path, where the update check runs.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(home);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(home);
        World.idle();
        assertNotNull(url.get(Siren.getInstance(home)));
        assertTrue(ShadowDialog.getLatestDialog() == before);
    }

    // ---- helpers ----

    /** A push of this type arrives, its notification is tapped: the splash it opens hands on to Home. */
    private Fragment tap(String type, String key, String value) {
        // A fresh service instance posts a push of the given type carrying one extra key and
        // value.
        FbMessagingService service = Robolectric.setupService(FbMessagingService.class);
        // The notification body is the type string itself, so each call's notification can be told
        // apart.
        service.onMessageReceived(new RemoteMessage.Builder("device").setNotification("Child Journal", type)
                .addData("type", type).addData(key, value).build());
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(nm).getAllNotifications();
        // The newest notification belongs to this call; its PendingIntent's saved intent must
        // target SplashActivity.
        Intent intent = shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        // Starting the splash with that intent replays what tapping the notification would start.
        Robolectric.buildActivity(SplashActivity.class, intent).setup();
        // Advances the clock by 3100 ms so the splash's delayed work runs and starts its next
        // activity.
        World.idleFor(3100);
        Intent next = null;
        Intent i;
        // Drains every started intent and keeps only the last, since the one that matters is the
        // final hand-off to Home.
        while ((i = shadowOf(app()).getNextStartedActivity()) != null) {
            next = i;
        }
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // Home must receive the push type as an extra, which decides which screen it opens.
        assertEquals(type, next.getStringExtra("type"));
        // A new HomeActivity is built from that intent, and its current fragment is returned once
        // idled.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
        World.idle();
        return World.current(home);
    }

    private SettingsFragment openSettings(HomeActivity home) {
        // Clicks the Settings drawer entry and casts the shown fragment, so a different screen
        // fails with a ClassCastException.
        World.clickDrawer(home, "Settings");
        return (SettingsFragment) World.current(home);
    }

    /**
     * Finds the adapter position whose item equals the label and builds that row with getView; an
     * AssertionError names the label when none matches.
     */
    private static View menuRow(HomeActivity home, String label) {
        ListAdapter adapter = home.mDrawerList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (label.equals(adapter.getItem(i))) {
                return adapter.getView(i, null, home.mDrawerList);
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    /**
     * Keeps only String items, so non-text adapter entries are left out of the menu lists the
     * tests compare.
     */
    static List<String> menu(HomeActivity home) {
        List<String> out = new java.util.ArrayList<>();
        ListAdapter adapter = home.mDrawerList.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof String) {
                out.add((String) item);
            }
        }
        return out;
    }

    /**
     * When the id names a container rather than a TextView, the first EditText inside it is filled
     * instead.
     */
    private static void setInput(Fragment fragment, int id, String text) {
        View view = fragment.getView().findViewById(id);
        TextView edit = view instanceof TextView ? (TextView) view : World.findFirst(view, EditText.class);
        edit.setText(text);
    }

    /**
     * Edits the given map in place and returns it, so the document from World.doc can be changed
     * and written straight back.
     */
    private static Map<String, Object> withChange(Map<String, Object> doc, String key, Object value) {
        doc.put(key, value);
        return doc;
    }

    /**
     * Reads a header text by id through the drawer list, where the header views sit.
     */
    private static String drawerText(HomeActivity home, int id) {
        return ((TextView) home.mDrawerList.findViewById(id)).getText().toString();
    }

    private static android.app.Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
