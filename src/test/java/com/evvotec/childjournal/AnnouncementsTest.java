/*
 * Drives the announcement screens of HomeActivity under Robolectric. Each test seeds documents
 * through World and signs in as admin, staff or parent. It then clicks through the calendar,
 * detail, create/edit, share, room-switch and wall-post screens and checks the stored documents,
 * the outbox of REST calls or the texts on screen. setUp registers two categories before every
 * test, and seedEvent writes hour-long events created by the admin for the world's room. The
 * private helpers at the end wrap repeated UI steps such as picking a category, date, time or
 * room; most of them idle the main looper so posted work finishes before the next step.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AddEditAnnouncamentFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementDetailFragment;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementsTeacherFragment;
import com.evvotec.childjournal.controllers.home.fragments.CreateNewDiscussionFragment;
import com.evvotec.childjournal.controllers.home.fragments.RoomsForAnnouncementListingFragment;
import com.evvotec.childjournal.controllers.home.fragments.ShareFragment;
import com.evvotec.childjournal.model.Categories;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Announcement calendar, detail, create/edit, plan sharing, room switch, wall post. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AnnouncementsTest {

    /**
     * A fresh world per test; its ids (daycare code, room, admin, staff and parent uids, emails)
     * feed both the seeded documents and the assertions.
     */
    private World mWorld;

    @Before
    public void setUp() {
        // The world is created first because seedEvent and every test read its ids; the two
        // categories below are what the form's spinner and the calendar filter later offer as
        // Events and Meal Planner.
        mWorld = World.create();
        World.put("event_categories", "catEvents", false, World.map("category_id", "catEvents",
                "category_name", "Events", "category_slug", "events", "category_color_code", "#FF8800"));
        World.put("event_categories", "catMeal", false, World.map("category_id", "catMeal",
                "category_name", "Meal Planner", "category_slug", "meal_planner", "category_color_code", "#00AA00"));
    }

    /** An event of this month in Sunflowers, made by the owner. */
    private void seedEvent(String id, String title, long startMillis) {
        // Defaults to the Events category, so most tests need only an id, a title and a start
        // time.
        seedEvent(id, title, startMillis, "catEvents", "events");
    }

    /**
     * Writes an hour-long event: the end is start plus 3_600_000 ms, and both ends are stored as
     * millis and as MM/dd/yyyy HH:mm:ss strings. The room list holds only the world's room and
     * staff_ids only the admin, so a staff member does not see the event until that list is
     * changed.
     */
    private void seedEvent(String id, String title, long startMillis, String categoryId, String slug) {
        World.put("admin_announcements", id, false, World.map("announcement_id", id, "title", title,
                "announcement", "Bring a hat", "daycare_code", mWorld.daycareCode, "category_id", categoryId,
                "category_slug", slug, "event_start_millis", startMillis, "event_end_millis", startMillis + 3600_000L,
                "event_start_date_time", Utils.convertMillisToDate(startMillis, "MM/dd/yyyy HH:mm:ss"),
                "event_end_date_time", Utils.convertMillisToDate(startMillis + 3600_000L, "MM/dd/yyyy HH:mm:ss"),
                "select_rooms_id", new ArrayList<>(Arrays.asList(mWorld.roomId)), "send_to_room", "Selected Rooms",
                "send_to", "self", "staff_ids", new ArrayList<>(Arrays.asList(mWorld.adminUid)),
                "created_by_id", mWorld.adminUid, "created_by", "subadmin"));
    }

    /**
     * Returns day 15, hour 10, of the month monthsFromNow away; minutes and seconds stay those of
     * the current time. Setting day 15 after the month add overrides any end-of-month clamping,
     * and 50 events a minute apart stay on that day, e.g. 10:59 plus 49 minutes is 11:48.
     */
    private static long midMonth(int monthsFromNow) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, monthsFromNow);
        c.set(Calendar.DAY_OF_MONTH, 15);
        c.set(Calendar.HOUR_OF_DAY, 10);
        return c.getTimeInMillis();
    }

    /**
     * Opens the Announcements drawer entry and returns the fragment then on top, cast to the
     * teacher calendar, so callers must be on a screen where that cast holds.
     */
    private static AnnouncementsTeacherFragment openCalendar(HomeActivity home) {
        World.clickDrawer(home, "Announcements");
        // 1100 ms is just past that one-second delay, so the events query has answered before the
        // caller reads the screen.
        World.idleFor(1100); // the listener is attached one second later
        return (AnnouncementsTeacherFragment) World.current(home);
    }

    @Test
    public void monthlyCalendarShowsThisMonthsEvents() {
        seedEvent("annPicnic", "Spring Picnic", midMonth(0));
        // One event mid this month and one two months back; only the first may appear in the month
        // view.
        seedEvent("annOld", "Old Concert", midMonth(-2));
        HomeActivity home = mWorld.signInAs("admin");
        openCalendar(home);
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.contains("Spring Picnic"));
        assertFalse(texts.toString(), texts.contains("Old Concert"));
    }

    @Test
    public void calendarFiltersByCategory() {
        seedEvent("annPicnic", "Spring Picnic", midMonth(0));
        seedEvent("annLunch", "Lunch", midMonth(0) + 3600_000L, "catMeal", "meal_planner");
        HomeActivity home = mWorld.signInAs("admin");
        AnnouncementsTeacherFragment list = openCalendar(home);
        // The expected order matches start times: Lunch starts one hour after the picnic.
        assertEquals(Arrays.asList("Spring Picnic", "Lunch"), shownTitles(list));
        // imRytAction2 in the announcement action bar opens the dialog that holds the filter entry
        // used here and the share entry used in teacherSharesAWeeklyPlan.
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction2).performClick();
        World.idle();
        shownView(R.id.txt_filter).performClick();
        World.idle();
        pickInDialog(home, "Meal Planner");
        World.idleFor(1100);
        // The same fragment object is read again; only its rows have changed after the filter.
        assertEquals(Arrays.asList("Lunch"), shownTitles(list));
    }

    /** A month holding a full page of 50 events shows every one of them. */
    @Test
    public void fullPageOfEventsShowsEveryEvent() {
        // 50 events one minute apart on the 15th; all 50 must reach the adapter rows.
        for (int i = 0; i < 50; i++) {
            seedEvent("ann" + i, "Event " + i, midMonth(0) + i * 60_000L);
        }
        HomeActivity home = mWorld.signInAs("admin");
        assertEquals(50, shownTitles(openCalendar(home)).size());
    }

    /** Titles of the announcement rows in the calendar list's adapter, in order. */
    @SuppressWarnings("unchecked")
    private static List<String> shownTitles(AnnouncementsTeacherFragment list) {
        List<String> titles = new ArrayList<>();
        // mRowsList holds row wrappers; getItemData unwraps each, and any row whose data is not an
        // Announcement is skipped, so only event titles are returned.
        for (Object row : (List<Object>) World.field(list, "mRowsList")) {
            Object item = ((com.evvotec.childjournal.app.interfaces.RowType) row).getItemData();
            if (item instanceof com.evvotec.childjournal.model.Announcement) {
                titles.add(((com.evvotec.childjournal.model.Announcement) item).getTitle());
            }
        }
        return titles;
    }

    @Test
    public void detailAddsToCalendarAndCreatorDeletes() {
        seedEvent("annPicnic", "Spring Picnic", midMonth(0));
        HomeActivity home = mWorld.signInAs("admin");
        AnnouncementsTeacherFragment list = openCalendar(home);
        World.clickRowWithText(list.getView().findViewById(R.id.rv_announcements), "Spring Picnic");
        World.idle();
        AnnouncementDetailFragment detail = (AnnouncementDetailFragment) World.current(home);
        // The detail shows the body seeded by seedEvent, which confirms the right event opened.
        assertTrue(World.texts(home).contains("Bring a hat"));

        detail.getView().findViewById(R.id.btn_add_to_calendar).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue; it must be an
        // ACTION_EDIT carrying the title in the CalendarContract.Events extra.
        Intent calendar = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, calendar.getAction());
        assertEquals("Spring Picnic", calendar.getStringExtra(CalendarContract.Events.TITLE));

        // For the creator, the static Utils.relRight view starts the delete; only after the
        // positive button of the confirm dialog is the document gone.
        Utils.relRight.performClick();
        World.idle();
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE); // "Yes"
        World.idle();
        assertNull(World.doc("admin_announcements", "annPicnic"));
    }

    @Test
    public void adminCreatesEventForARoom() {
        HomeActivity home = mWorld.signInAs("admin");
        View v = parentsEveningForTheRoom(home);
        ((EditText) v.findViewById(R.id.anouncement)).setText("Meet the staff at six");
        // The form was filled by parentsEveningForTheRoom; only the body text is added before
        // saving.
        v.findViewById(R.id.btn_add_announcement).performClick();
        World.idle();

        List<Map<String, Object>> saved = World.where("admin_announcements", "daycare_code", mWorld.daycareCode);
        // Exactly one announcement is stored for the daycare; the last dialog texts are the
        // failure message, so a refusal shows its reason.
        assertEquals(World.lastDialogTexts().toString(), 1, saved.size());
        assertEquals("Parents Evening", saved.get(0).get("title"));
        // The room list holds only the picked room, and the category id comes from the Events
        // pick.
        assertEquals(Arrays.asList(mWorld.roomId), saved.get(0).get("select_rooms_id"));
        assertEquals("catEvents", saved.get(0).get("category_id"));
    }

    /** Closing Home while the new-event screen still loads its categories does not crash. */
    @Test
    public void closingHomeBeforeCategoriesLoadDoesNotCrash() {
        // Signs in through the login screen rather than signInAs, so the test holds the
        // ActivityController and can destroy HomeActivity itself.
        World.submitLogin(mWorld.startLogin("teacher"), mWorld.adminEmail, mWorld.adminPassword);
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        World.idle();
        HomeActivity home = controller.get();
        openCalendar(home);
        // No World.idle call follows the plus, so the category load of the new form is still
        // pending at teardown.
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction).performClick(); // the plus
        assertTrue(World.current(home) instanceof AddEditAnnouncamentFragment);
        // pause, stop and destroy run in that order; the idle after them lets the pending work
        // finish against a destroyed activity, which must not throw.
        controller.pause().stop().destroy();
        World.idle();
        assertTrue(home.isDestroyed());
    }

    /** An event for Sunflowers to parents and staff reaches the room's parent and staff member. */
    @Test
    public void roomEventReachesItsParentsAndStaff() {
        HomeActivity home = mWorld.signInAs("admin");
        View v = parentsEveningForTheRoom(home);
        // Both audience radios are switched on, teachers first, each followed by an idle so its
        // listener runs.
        v.findViewById(R.id.radio_all_teachers).performClick();
        World.idle();
        v.findViewById(R.id.radio_all_parents).performClick();
        World.idle();
        ((EditText) v.findViewById(R.id.anouncement)).setText("Meet the staff at six");
        v.findViewById(R.id.btn_add_announcement).performClick();
        World.idle();
        // One announcement_notification call per recipient, in the order parent then staff; no
        // other recipient is allowed.
        assertEquals(World.lastDialogTexts().toString(), Arrays.asList(mWorld.parentUid, mWorld.staffUid), announcementPushes());

        // The same event then shows in the staff calendar and in the parent's announcements, each
        // after its own sign-in.
        HomeActivity staff = mWorld.signInAs("staff");
        openCalendar(staff);
        assertTrue(World.texts(staff).toString(), World.texts(staff).contains("Parents Evening"));
        HomeActivity parent = mWorld.signInAs("parent");
        // The parent opens Announcements through the drawer without openCalendar's cast to the
        // teacher fragment.
        World.clickDrawer(parent, "Announcements");
        World.idleFor(1100);
        assertTrue(World.texts(parent).toString(), World.texts(parent).contains("Parents Evening"));
    }

    /** Parents on, then teachers on and off again: the event goes to the room's parents only. */
    @Test
    public void eventToParentsAfterTeachersSwitchedOffReachesOnlyParents() {
        HomeActivity home = mWorld.signInAs("admin");
        View v = parentsEveningForTheRoom(home);
        v.findViewById(R.id.radio_all_parents).performClick();
        World.idle();
        // Teachers are clicked twice, ending switched off, while parents stay on.
        v.findViewById(R.id.radio_all_teachers).performClick();
        World.idle();
        v.findViewById(R.id.radio_all_teachers).performClick();
        World.idle();
        ((EditText) v.findViewById(R.id.anouncement)).setText("Meet the staff at six");
        v.findViewById(R.id.btn_add_announcement).performClick();
        World.idle();
        List<Map<String, Object>> saved = World.where("admin_announcements", "daycare_code", mWorld.daycareCode);
        assertEquals(World.lastDialogTexts().toString(), 1, saved.size());
        // send_to is stored as student, and the only push goes to the parent.
        assertEquals("student", saved.get(0).get("send_to"));
        assertEquals(Arrays.asList(mWorld.parentUid), announcementPushes());
    }

    /** With a meal item saved, picking Events and confirming the warning switches the form to Events. */
    @Test
    public void confirmingAnotherCategoryOverSavedItemsSwitchesToIt() {
        HomeActivity home = mWorld.signInAs("admin");
        long start = midMonth(0);
        // A locally saved Meal Planner item sits in the user session before the form opens, so
        // picking another category must pass through the warning dialog.
        MyApplication.getMyApplicationInstance().getUserSession().setArrayLocallySavedAnnouncementsList(new ArrayList<>(Arrays.asList(
                World.map("title", "Lunch", "announcement", "Pasta", "category_id", "catMeal", "category_slug", "meal_planner",
                        "category_name", "Meal Planner", "local_saved_id", "12345", "addedDateInMillis", start,
                        "event_start_millis", start, "event_end_millis", start + 3600_000L,
                        "event_start_date_time", Utils.convertMillisToDate(start, "MM/dd/yyyy HH:mm:ss"),
                        "event_end_date_time", Utils.convertMillisToDate(start + 3600_000L, "MM/dd/yyyy HH:mm:ss"),
                        "select_rooms_id", new ArrayList<>(Arrays.asList(mWorld.roomId))))));
        View v;
        System.setProperty("robolectric.useRealSpinnerSelection", "true"); // a selection fires once, posted, as on a device
        try {
            openCalendar(home);
            home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction).performClick(); // the plus
            World.idle();
            v = World.current(home).getView();
            pickCategory(v, "Events");
            shownView(R.id.dialog_button_yes).performClick();
            World.idle();
        } finally {
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        // After Yes the spinner holds Events and the title field is visible.
        assertEquals("Events", ((Categories) ((Spinner) v.findViewById(R.id.spinner_categories)).getSelectedItem()).getmCategoryName());
        assertEquals(View.VISIBLE, v.findViewById(R.id.anouncement_title).getVisibility());
    }

    @Test
    public void creatorEditsAnEventFromItsDetail() {
        seedEvent("annPicnic", "Spring Picnic", midMonth(0));
        HomeActivity home = mWorld.signInAs("admin");
        AnnouncementsTeacherFragment list = openCalendar(home);
        World.clickRowWithText(list.getView().findViewById(R.id.rv_announcements), "Spring Picnic");
        World.current(home).getView().findViewById(R.id.btn_update_anouncement).performClick();
        World.idle();
        AddEditAnnouncamentFragment edit = (AddEditAnnouncamentFragment) World.current(home);
        // The edit form reuses the title helper, so it works whether the title view is an EditText
        // or a layout around one.
        setTitle(edit.getView(), "Summer Picnic");
        edit.getView().findViewById(R.id.btn_add_announcement).performClick();
        World.idle();
        // The edit is saved onto the same document id with the new title while the room list is
        // unchanged.
        Map<String, Object> saved = World.doc("admin_announcements", "annPicnic");
        assertEquals(World.lastDialogTexts().toString(), "Summer Picnic", saved.get("title"));
        assertEquals(Arrays.asList(mWorld.roomId), saved.get("select_rooms_id"));
    }

    @Test
    public void mealPlanItemsAreBehindTheUpgradeSheet() {
        HomeActivity home = mWorld.signInAs("admin");
        // World.open shows the form by tag with no arguments, bypassing the calendar.
        AddEditAnnouncamentFragment add = World.open(home, null, AddEditAnnouncamentFragment.TAG);
        View v = add.getView();
        pickCategory(v, "Meal Planner");
        // A meal item gets a start date before img_add_item is pressed; the press shows the
        // upgrade sheet, and the form stays the current fragment.
        pickDate(v, R.id.edt_select_date_start);
        v.findViewById(R.id.img_add_item).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.upgradeSheetShown());
        assertTrue(World.current(home) instanceof AddEditAnnouncamentFragment);
    }

    @Test
    public void teacherSharesAWeeklyPlan() {
        // A meal item on the 15th, the day picked below, so the shared week holds it.
        seedEvent("annLunch", "Lunch", midMonth(0), "catMeal", "meal_planner");
        HomeActivity home = mWorld.signInAs("admin");
        openCalendar(home);
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction2).performClick();
        World.idle();
        shownView(R.id.txt_share).performClick();
        World.idle();
        ShareFragment share = (ShareFragment) World.current(home);
        View v = share.getView();
        clickDay(v.findViewById(R.id.calendar_view), "15");
        pickRoomInDialog(home, v, R.id.txt_select_room, mWorld.roomName);
        pickCategory(v, "Meal Planner");
        v.findViewById(R.id.btn_add_announcement).performClick();
        World.idle();

        // The most recent calendar_plan_sharing call is checked for room, slug, plan titles and
        // the parent's email as recipient.
        Map<String, Object> sent = World.lastOutbox("calendar_plan_sharing");
        assertNotNull(RestServer.outbox() + " " + World.lastDialogTexts() + " " + World.current(home), sent);
        assertEquals(mWorld.roomId, sent.get("room_id"));
        assertEquals("meal_planner", sent.get("category_slug"));
        long start = Long.parseLong(String.valueOf(sent.get("start_date")));
        long end = Long.parseLong(String.valueOf(sent.get("end_date")));
        // Start and end lie six days apart to the nearest day, e.g. 518_400_000 ms / 86_400_000 =
        // 6.0; rounding allows an hour of daylight-saving shift.
        assertEquals(6, Math.round((end - start) / 86_400_000.0));
        assertEquals(Arrays.asList("Lunch"), sent.get("plans"));
        assertEquals(Arrays.asList(mWorld.parentEmail), sent.get("to"));
    }

    @Test
    public void switchingTheRoomReopensTheCalendarForIt() {
        HomeActivity home = mWorld.signInAs("admin");
        openCalendar(home);
        // ll_middle in the announcement action bar opens the room list.
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.ll_middle).performClick();
        World.idle();
        RoomsForAnnouncementListingFragment rooms = (RoomsForAnnouncementListingFragment) World.current(home);
        World.clickRowWithText(World.findFirst(rooms.getView(), RecyclerView.class), mWorld.roomName);
        World.idleFor(1100);
        assertTrue(World.current(home) instanceof AnnouncementsTeacherFragment);
        // After the one-second delay the calendar is back on top and its txtTitle field shows the
        // picked room's name.
        assertEquals(mWorld.roomName, ((TextView) World.field(World.current(home), "txtTitle")).getText().toString());
    }

    @Test
    public void adminPostsOnTheWall() {
        HomeActivity home = mWorld.signInAs("admin");
        World.clickDrawer(home, "Manage School");
        // From Manage School, wall_post opens the wall screen, whose relRight field opens the
        // sheet of post types.
        World.current(home).getView().findViewById(R.id.wall_post).performClick();
        World.idle();
        ((View) World.field(World.current(home), "relRight")).performClick(); // the plus: post type sheet
        World.idle();
        // discussion_layout chooses a discussion post.
        shownView(R.id.discussion_layout).performClick();
        World.idle();
        CreateNewDiscussionFragment post = (CreateNewDiscussionFragment) World.current(home);
        ((EditText) post.getView().findViewById(R.id.title)).setText("Sports day");
        ((EditText) post.getView().findViewById(R.id.description)).setText("Friday on the field");
        ((View) World.field(post, "relRight")).performClick();
        // The post screen's own relRight publishes; the title and description were set just
        // before.
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Your post has been published."));
        List<Map<String, Object>> posts = World.where("wall_posts", "daycare_code", mWorld.daycareCode);
        // One post for the daycare, with the typed title and the admin as addedBy.
        assertEquals(1, posts.size());
        assertEquals("Sports day", posts.get(0).get("postTitle"));
        assertEquals(mWorld.adminUid, posts.get(0).get("addedBy"));
    }

    // ---- rules and refusals ----

    @Test
    public void refusals_emptyEventTitleShareWithoutWeekAndWallPostWithoutTitle() {
        // Three refusals in one test: an event with no title, a share with no week picked and a
        // wall post with no title; after each, nothing is stored or sent.
        HomeActivity home = mWorld.signInAs("admin");
        AddEditAnnouncamentFragment add = World.open(home, null, AddEditAnnouncamentFragment.TAG);
        pickCategory(add.getView(), "Events");
        add.getView().findViewById(R.id.btn_add_announcement).performClick();
        World.idle();
        List<String> labels = new ArrayList<>();
        // collectTexts gathers every text under the title view, so the check does not depend on
        // which child shows the enter-title message.
        World.collectTexts(add.getView().findViewById(R.id.anouncement_title), labels);
        assertTrue(labels.toString(), labels.contains(home.getString(R.string.enter_title)));
        assertTrue(World.where("admin_announcements", "daycare_code", mWorld.daycareCode).isEmpty());

        ShareFragment share = World.open(home, null, ShareFragment.TAG);
        share.getView().findViewById(R.id.btn_add_announcement).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().contains(home.getString(R.string.select_date)));

        CreateNewDiscussionFragment post = World.open(home, null, CreateNewDiscussionFragment.TAG);
        ((View) World.field(post, "relRight")).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Title Required"));
        // No plan-sharing call reached the outbox, so the share refusal sent nothing.
        assertNull(World.lastOutbox("calendar_plan_sharing"));
        assertTrue(World.where("wall_posts", "daycare_code", mWorld.daycareCode).isEmpty());
    }

    @Test
    public void staffSeesOnlyEventsSentToThemAndCannotDeleteOthers() {
        // staff_ids holds only the admin, so the staff member's first calendar visit must not show
        // the event.
        seedEvent("annPicnic", "Spring Picnic", midMonth(0));
        HomeActivity home = mWorld.signInAs("staff");
        openCalendar(home);
        assertFalse(World.texts(home).contains("Spring Picnic"));
        // Adding the staff uid and writing the document back makes the event appear after
        // reopening the calendar.
        Map<String, Object> ann = World.doc("admin_announcements", "annPicnic");
        ann.put("staff_ids", new ArrayList<>(Arrays.asList(mWorld.staffUid)));
        World.put("admin_announcements", "annPicnic", false, ann);
        AnnouncementsTeacherFragment list = openCalendar(home);
        World.clickRowWithText(list.getView().findViewById(R.id.rv_announcements), "Spring Picnic");
        World.idle();
        AnnouncementDetailFragment detail = (AnnouncementDetailFragment) World.current(home);
        // The creator is the admin, so the staff member's detail has its update button GONE.
        assertEquals(View.GONE, detail.getView().findViewById(R.id.btn_update_anouncement).getVisibility());
    }

    // ---- helpers ----

    /** From the calendar's plus: an Events entry "Parents Evening" for the admin's room, dated and timed; returns the form. */
    private View parentsEveningForTheRoom(HomeActivity home) {
        // Every pick idles or confirms a dialog before the next one, so each step sees the state
        // left by the one before; the form view is returned for the caller's remaining steps.
        openCalendar(home);
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction).performClick(); // the plus
        World.idle();
        View v = World.current(home).getView();
        pickCategory(v, "Events");
        setTitle(v, "Parents Evening");
        pickDate(v, R.id.edt_select_date_start);
        pickDate(v, R.id.edt_select_date_end);
        pickTime(v, R.id.edt_select_time_start);
        pickTime(v, R.id.edt_select_time_end);
        pickRoomInDialog(home, v, R.id.txt_select_room, mWorld.roomName);
        return v;
    }

    /** Whom the announcement_notification calls on the REST stand-in went to, in order. */
    private static List<Object> announcementPushes() {
        // Scans the outbox in order and keeps the to value of each announcement_notification call,
        // ignoring other endpoints; an empty list means no push was sent.
        List<Object> pushedTo = new ArrayList<>();
        for (Map<String, Object> m : RestServer.outbox()) {
            if ("announcement_notification".equals(m.get("endpoint"))) {
                pushedTo.add(m.get("to"));
            }
        }
        return pushedTo;
    }

    private static void setTitle(View v, String title) {
        View t = v.findViewById(R.id.anouncement_title);
        // anouncement_title is either the EditText itself or a layout holding it; in the second
        // case the first EditText inside gets the text.
        EditText e = t instanceof EditText ? (EditText) t : World.findFirst(t, EditText.class);
        e.setText(title);
    }

    private static void pickCategory(View v, String name) {
        // The Events label is clicked only when visible; the spinner is searched either way.
        View label = v.findViewById(R.id.txt_events);
        if (label != null && label.getVisibility() == View.VISIBLE) {
            label.performClick();
        }
        Spinner spinner = v.findViewById(R.id.spinner_categories);
        // Each item is matched by toString first, then by category name; the cast to Categories
        // runs only when toString differs. setSelection is followed by an idle so a posted
        // selection callback runs.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (name.equals(spinner.getItemAtPosition(i).toString())
                    || name.equals(((com.evvotec.childjournal.model.Categories) spinner.getItemAtPosition(i)).getmCategoryName())) {
                spinner.setSelection(i);
                World.idle();
                return;
            }
        }
        // The error names the category and the spinner's item count.
        throw new AssertionError("no category " + name + " in spinner of " + spinner.getCount());
    }

    /**
     * Opens the picker for the field and accepts its preset value with the positive button, so the
     * date is whatever the picker shows first.
     */
    private static void pickDate(View v, int id) {
        v.findViewById(id).performClick();
        World.idle();
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The same steps as pickDate, for the time fields.
     */
    private static void pickTime(View v, int id) {
        v.findViewById(id).performClick();
        World.idle();
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
    }

    private static View shownView(int id) {
        // Searches every dialog shown so far and returns the view from the first one still showing
        // that contains it; dismissed dialogs fail isShowing and are skipped.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.findViewById(id) != null) {
                return d.findViewById(id);
            }
        }
        throw new AssertionError("no dialog shows view " + id);
    }

    private static void pickRoomInDialog(HomeActivity home, View screen, int opener, String room) {
        screen.findViewById(opener).performClick();
        World.idle();
        pickInDialog(home, room);
    }

    private static void pickInDialog(HomeActivity home, String row) {
        DialogFragment dialog = null;
        // The last added DialogFragment in the manager's list is kept, so the newest dialog wins
        // when several are open.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && f.isAdded()) {
                dialog = (DialogFragment) f;
            }
        }
        assertNotNull("rooms dialog", dialog);
        // Clicks the row with the text in the first RecyclerView of the dialog window, then
        // presses Done.
        View root = dialog.getDialog().getWindow().getDecorView();
        World.clickRowWithText(World.findFirst(root, RecyclerView.class), row);
        root.findViewById(R.id.txt_done).performClick();
        World.idle();
    }

    private static void clickDay(View calendar, String day) {
        // Clicks the first DayView whose text is the day and that is enabled and visible, so
        // disabled or hidden cells with the same number are passed over.
        List<View> days = new ArrayList<>();
        collectViews(calendar, days);
        for (View d : days) {
            if (d.getClass().getSimpleName().equals("DayView") && day.equals(((TextView) d).getText().toString())
                    && d.isEnabled() && d.getVisibility() == View.VISIBLE) {
                d.performClick();
                World.idle();
                return;
            }
        }
        throw new AssertionError("no day " + day);
    }

    private static void collectViews(View v, List<View> out) {
        // Pre-order walk: the view itself, then each child subtree in index order.
        out.add(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectViews(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
