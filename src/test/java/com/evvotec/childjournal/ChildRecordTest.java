/*
 * Exercises a child's record under Robolectric from the parent and teacher sides: the activity
 * feed with live updates, media, filter, edit, delete and paging, then the profile, health and
 * teacher screens and PDF report export. Entries are built as StuActivity objects by activity()
 * and written straight to the Firestore activity collection. Each test signs in through World and
 * opens a screen by tapping or by World.open with arguments from openTeacherFeed or emmaArgs. It
 * then checks Firestore or Realtime Database values, decrypting fields stored encrypted, or
 * started intents, dialog texts or queued downloads. findRowView and clickDialogButton are
 * package-private statics.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.ViewGroup;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.fragments.ChildHealthFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentProfileFragment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;
import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.FullscreenActivityNew;
import com.evvotec.childjournal.controllers.home.activities.VideoPlayActivity;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentActivitiesTeacherFragment;
import com.evvotec.childjournal.model.activities.Share;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Child record: the feed (parent and teacher), profile, health, teachers, report export. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class ChildRecordTest {

    /**
     * A fresh world per test; its ids for the child, room, staff member and daycare feed the
     * seeded entries and assertions.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    /** The parent opens Emma from the dashboard; shared entries show, newest live, filter, photo opens. */
    @Test
    public void parentFeedLiveFilteredAndMediaOpened() {
        long now = System.currentTimeMillis();
        // Three entries aged one hour, 50 minutes and about 33 minutes; act2 is not shared with
        // parents, and act3 carries one photo URL.
        seedActivity("act1", "Food", "Ate all her apples", now - 3600_000L, true, null);
        seedActivity("act2", "Notes", "Private staff note", now - 3000_000L, false, null);
        seedActivity("act3", "Custom", "Painting time", now - 2000_000L, true, "https://img.test/p.jpg");
        HomeActivity home = mWorld.signInAs("parent");

        RecyclerView kids = home.findViewById(R.id.rv_category_list);
        // The dashboard's first child card opens the feed; findViewHolderForAdapterPosition(0)
        // returns a holder only when the list is already laid out.
        kids.findViewHolderForAdapterPosition(0).itemView.performClick();
        World.idle();
        Fragment feed = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        assertTrue(String.valueOf(feed), feed instanceof StudentActivitiesFragment);
        List<String> texts = World.texts(home);
        // The Food message is looked up in the joined text, while the other two must each equal
        // one whole text.
        assertTrue(texts.toString(), texts.toString().contains("Ate all her apples"));
        assertTrue(texts.toString(), texts.contains("Painting time"));
        assertFalse(texts.toString(), texts.contains("Private staff note"));

        // live: an entry a teacher adds now appears without reopening
        seedActivity("act4", "Notes", "Just woke up", System.currentTimeMillis(), true, null);
        // The entry is written after the feed opened; an idle is enough for it to show.
        World.idle();
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Just woke up"));

        // media: the photo opens full screen
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);
        // Clicking the photo starts FullscreenActivityNew on the application context, with the
        // single URL in a list extra.
        View photo = findRowView(rv, "Painting time", R.id.img_pic);
        photo.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FullscreenActivityNew.class.getName(), started.getComponent().getClassName());
        assertEquals(Arrays.asList("https://img.test/p.jpg"), started.getStringArrayListExtra("bundle_key_img_url"));

        // media: a video opens the player
        StuActivity video = activity("act5", "Custom", "Dance class", now - 2500_000L, true, "https://img.test/v.mp4");
        // activity() set fileType 1 and the mp4 URL; fileType 0 plus a thumbnail turns the entry
        // into a video.
        video.setFileType(0);
        video.setThumbnailUrl("https://img.test/v.jpg");
        FirebaseFirestore.getInstance().collection("activity").document("act5").set(video);
        // act5 was written after the feed opened; the filter round trip with nothing chosen runs
        // before its row is looked up.
        feed.getView().findViewById(R.id.activity_filter).performClick();
        World.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick(); // no choice: All
        World.idle();
        findRowView(rv, "Dance class", R.id.img_pic).performClick();
        started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("https://img.test/v.mp4", started.getStringExtra("bundle_key_video_url"));
        // The player is built from the started intent to check that it starts with that extra.
        Robolectric.buildActivity(VideoPlayActivity.class, started).setup();
        World.idle();

        // live: an entry the teacher deletes leaves the feed (activity_deleted, as the teacher's feed writes it)
        FirebaseFirestore.getInstance().collection("activity").document("act4").delete();
        // Deletion is mirrored as the teacher's feed does it: removed from activity and copied to
        // activity_deleted, after which the row must leave the parent's feed.
        FirebaseFirestore.getInstance().collection("activity_deleted").document("act4")
                .set(activity("act4", "Notes", "Just woke up", now, true, null));
        World.idle();
        assertFalse(World.texts(home).toString(), World.texts(home).contains("Just woke up"));

        // filter: Food only
        feed.getView().findViewById(R.id.activity_filter).performClick();
        // A second filter pass picks one type only.
        World.idle();
        Dialog filter = ShadowDialog.getLatestDialog();
        ListView options = filter.findViewById(R.id.rv_category_list);
        // Item position 3 is clicked with a null view and id 0.
        options.performItemClick(null, 3, 0); // "Food"
        filter.findViewById(R.id.txt_done).performClick();
        World.idle();
        texts = World.texts(home);
        assertTrue(texts.toString(), texts.toString().contains("Ate all her apples"));
        // Only the Food entry remains; the Custom painting entry is filtered out.
        assertFalse(texts.toString(), texts.contains("Painting time"));
    }

    /** The teacher edits an entry's message and deletes an entry from the child's feed. */
    @Test
    public void teacherEditsAndDeletesAnEntry() {
        long now = System.currentTimeMillis();
        seedActivity("act1", "Notes", "Slept well", now - 3600_000L, true, null);
        seedActivity("act2", "Notes", "Wrong child", now - 1800_000L, true, null);
        HomeActivity home = mWorld.signInAs("staff");
        // The teacher feed is opened by tag with the child's id, name and room, not through the
        // dashboard.
        StudentActivitiesTeacherFragment feed = openTeacherFeed(home);
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);

        findRowView(rv, "Slept well", R.id.btn_edit).performClick();
        World.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_msg)).setText("Slept well after lunch");
        // The edit dialog's submit writes the new message to act1, and the row text updates.
        edit.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertEquals("Slept well after lunch", World.doc("activity", "act1").get("message"));
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Slept well after lunch"));

        findRowView(rv, "Wrong child", R.id.btn_delete).performClick();
        World.idle();
        // button1 is the positive button; the helper falls back to a view with the text Yes if
        // that id is missing or hidden.
        clickDialogButton(android.R.id.button1, "Yes");
        World.idle();
        // Delete removes act2 from activity and writes it to activity_deleted.
        assertNull(World.doc("activity", "act2"));
        assertNotNull(World.doc("activity_deleted", "act2"));
        assertFalse(World.texts(home).toString(), World.texts(home).contains("Wrong child"));
    }

    /** Health and medicine entries: a health entry without symptoms lists, and 40.5 reads as Celsius, in both feeds. */
    @Test
    public void healthWithoutSymptomsAndAHighCelsiusReadingShowInBothFeeds() {
        long now = System.currentTimeMillis();
        StuActivity health = activity("act1", "Health", "Feverish", now - 3600_000L, true, null);
        // Both entries read 40.5; the health entry has no symptoms set.
        health.setTemperature("40.5");
        FirebaseFirestore.getInstance().collection("activity").document("act1").set(health);
        StuActivity medicine = activity("act2", "Medicines", "Gave syrup", now - 1800_000L, true, null);
        medicine.setTemperature("40.5");
        FirebaseFirestore.getInstance().collection("activity").document("act2").set(medicine);

        HomeActivity home = mWorld.signInAs("parent");
        World.click((RecyclerView) home.findViewById(R.id.rv_category_list), 0); // Emma's feed
        RecyclerView rv = World.current(home).getView().findViewById(R.id.rv_activities);
        // A health row adds a second line that starts with the child's name and has an empty
        // symptom list; a medicine row shows only the temperature line, with °C.
        assertEquals("Emma Temperature: 40.5°C \nEmma has ", text(findRowView(rv, "Feverish", 0), R.id.txt_status));
        assertEquals("Emma Temperature: 40.5°C", text(findRowView(rv, "Gave syrup", 0), R.id.txt_status));

        HomeActivity staff = mWorld.signInAs("staff");
        rv = openTeacherFeed(staff).getView().findViewById(R.id.rv_activities);
        // The teacher feed must render the health row the same way.
        assertEquals("Emma Temperature: 40.5°C \nEmma has ", text(findRowView(rv, "Feverish", 0), R.id.txt_status));
    }

    /** The parent edits the profile (stored encrypted) with a new photo; the teacher edits notes only. */
    @Test
    public void parentEditsProfileWithPhotoTeacherEditsNotes() throws Exception {
        HomeActivity home = mWorld.signInAs("parent");
        Fragment profile = World.open(home, emmaArgs(), StudentProfileFragment.TAG);
        View v = profile.getView();
        assertEquals("Emma", text(v, R.id.edt_first_name));
        // The first name is typed in lower case; the save stores it capitalised, e.g. emma rose
        // becomes Emma Rose.
        setText(v, R.id.edt_first_name, "emma rose");
        setText(v, R.id.edt_birthday, "March 05, 2022");
        setText(v, R.id.edt_address, "12 Oak Lane");
        setText(v, R.id.edt_pickup_name, "Grandma Jo");
        setText(v, R.id.edt_pickup_code, "7788");
        setText(v, R.id.edt_allergies, "Peanuts");
        setText(v, R.id.edt_medications, "None");
        setText(v, R.id.edt_doctor_name, "Dr. Hale");
        setText(v, R.id.edt_doctor_phone, "5550100900");
        setText(v, R.id.edt_notes, "Loves painting");

        // photo: permissions granted, the gallery item picked, an image handed back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.CAMERA");
        // Permissions are granted before the image tap so it reaches the picker list; item 1 is
        // chosen there.
        v.findViewById(R.id.lay_edit_image).performClick();
        World.idle();
        pickFromLatestList(home, 1);
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "emma.jpg");
        // A 4-byte file in the cache dir is handed back as the picked image, answering the next
        // request for a result with RESULT_OK and the file URI.
        Files.write(image.toPath(), new byte[]{1, 2, 3, 4});
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        World.idle();

        v.findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        Map<String, Object> emma = World.doc("student", mWorld.emmaId);
        // Each field decrypts to what was typed, while the raw allergies value differs from the
        // plain text.
        assertEquals("Emma Rose", World.decrypt((String) emma.get("first_name")));
        assertEquals("March 05, 2022", World.decrypt((String) emma.get("birthday")));
        assertEquals("Grandma Jo", World.decrypt((String) emma.get("pickup_person_name")));
        assertEquals("Peanuts", World.decrypt((String) emma.get("alergies")));
        assertFalse("stored encrypted", "Peanuts".equals(emma.get("alergies")));
        // profile_url starting with http shows the photo was uploaded and its URL stored.
        assertTrue(String.valueOf(emma.get("profile_url")), String.valueOf(emma.get("profile_url")).startsWith("http"));

        HomeActivity staff = mWorld.signInAs("staff");
        Fragment teacherView = World.open(staff, emmaArgs(), StudentProfileFragment.TAG);
        View t = teacherView.getView();
        // For the teacher, identity and health fields are disabled; only student_notes changes,
        // and the first name the parent saved is kept.
        assertFalse(t.findViewById(R.id.edt_first_name).isEnabled());
        assertFalse(t.findViewById(R.id.edt_allergies).isEnabled());
        setText(t, R.id.edt_notes, "Naps best after lunch");
        t.findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        emma = World.doc("student", mWorld.emmaId);
        assertEquals("Naps best after lunch", World.decrypt((String) emma.get("student_notes")));
        assertEquals("Emma Rose", World.decrypt((String) emma.get("first_name")));
    }

    /** The profile lists Emma's room once, though the Firestore and the Realtime Database student both answer. */
    @Test
    public void profileListsEachRoomOnce() {
        HomeActivity home = mWorld.signInAs("parent");
        Fragment profile = World.open(home, emmaArgs(), StudentProfileFragment.TAG);
        World.idle();
        // The room names text must equal one room's name exactly, so a second copy of the room
        // fails the check.
        assertEquals(mWorld.roomName, text(profile.getView(), R.id.txt_room_names));
    }

    /** Health and immunisation in the Realtime Database: the parent saves all, the teacher notes only. */
    @Test
    public void healthViewAndEdit() {
        HomeActivity home = mWorld.signInAs("parent");
        World.click((RecyclerView) home.findViewById(R.id.rv_category_list), 0); // Emma's feed
        // From the feed, the action bar's relRight opens the profile, and ll_immunization there
        // opens the health screen.
        home.findViewById(R.id.actionbar).findViewById(R.id.relRight).performClick(); // PROFILE
        World.idle();
        World.current(home).getView().findViewById(R.id.ll_immunization).performClick();
        World.idle();
        Fragment health = World.current(home);
        assertTrue(String.valueOf(health), health instanceof ChildHealthFragment);
        View v = health.getView();
        setText(v, R.id.edt_allergies, "Peanuts");
        setText(v, R.id.edt_medications, "Inhaler");
        setText(v, R.id.edt_vaccine_type, "MMR");
        setText(v, R.id.edt_doctor_name, "Dr. Hale");
        setText(v, R.id.edt_doctor_phone, "5550100900");
        setText(v, R.id.edt_notes, "Check inhaler daily");
        v.findViewById(R.id.btn_add_dose_date).performClick();
        World.idle();
        // btn_add_dose_date adds a row to ll_dose_date; the first child of its first row is the
        // date field.
        ViewGroup doses = v.findViewById(R.id.ll_dose_date);
        ((EditText) ((ViewGroup) doses.getChildAt(0)).getChildAt(0)).setText("01/10/2024");
        v.findViewById(R.id.btn_save_health).performClick();
        World.idle();
        // Health values land in the Realtime Database under student/<child id>/, each stored
        // encrypted.
        assertEquals("MMR", World.decrypt((String) World.rtdb("student/" + mWorld.emmaId + "/vaccine_type")));
        assertEquals("01/10/2024", World.decrypt((String) World.rtdb("student/" + mWorld.emmaId + "/dose_date")));

        HomeActivity staff = mWorld.signInAs("staff");
        View t = ((Fragment) World.open(staff, mWorld.emmaId, ChildHealthFragment.TAG)).getView();
        assertEquals("Peanuts", text(t, R.id.edt_allergies));
        // The teacher sees the parent's allergies but cannot edit them; only student_notes is
        // saved.
        assertFalse(t.findViewById(R.id.edt_allergies).isEnabled());
        setText(t, R.id.edt_notes, "Inhaler in the blue bag");
        t.findViewById(R.id.btn_save_health).performClick();
        World.idle();
        assertEquals("Inhaler in the blue bag", World.decrypt((String) World.rtdb("student/" + mWorld.emmaId + "/student_notes")));
    }

    /** The parent sees the child's teachers (RTDB teacher by room) and opens a read-only teacher profile. */
    @Test
    public void childsTeachersAndATeachersProfile() {
        HomeActivity home = mWorld.signInAs("parent");
        World.click((RecyclerView) home.findViewById(R.id.rv_category_list), 0); // Emma's feed
        // ll_teacher_info lists the room's teachers; both fixture teachers must appear.
        home.findViewById(R.id.ll_teacher_info).performClick();
        World.idle();
        Fragment list = World.current(home);
        List<String> texts = World.texts(home);
        assertTrue(texts.toString(), texts.toString().contains("Sam Rivera"));
        assertTrue(texts.toString(), texts.toString().contains("Olivia Grant"));
        RecyclerView rv = list.getView().findViewById(R.id.rv_users);
        findRowView(rv, "Sam Rivera", 0).performClick();
        World.idle();
        Fragment profile = home.getSupportFragmentManager().findFragmentById(R.id.frag_container);
        // Opening a teacher shows EditProfileFragment with that teacher's email and the save
        // button GONE.
        assertTrue(String.valueOf(profile), profile instanceof EditProfileFragment);
        assertTrue(World.texts(home).toString(), World.texts(home).toString().contains(mWorld.staffEmail));
        assertEquals(View.GONE, profile.getView().findViewById(R.id.btn_save_profile).getVisibility());
    }

    /** Export the day's Food report: generate_pdf on the REST stand-in, then the PDF download is enqueued. */
    @Test
    public void exportReportAndDownload() {
        seedActivity("act1", "Food", "Pasta", System.currentTimeMillis() - 60_000L, true, null);
        HomeActivity home = mWorld.signInAs("parent");
        Fragment export = World.open(home, mWorld.emmaId, "Export record");
        View v = export.getView();
        // Without a from date the Food button only shows the select-date message.
        v.findViewById(R.id.btn_food).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please select Date."));

        ShadowDownloadManager sdm = todaysReport(home, v, R.id.btn_food);
        String url = shadowOf(sdm.getRequest(0)).getUri().toString();
        // The download URL names report_ with the child id and _Food_, and ends in .pdf.
        assertTrue(url, url.contains("report_" + mWorld.emmaId) && url.contains("_Food_") && url.endsWith(".pdf"));
    }

    /** The Health button asks for the Health report (and Mood for Mood). */
    @Test
    public void healthButtonExportsTheHealthReport() {
        seedActivity("act1", "Health", "Fever", System.currentTimeMillis() - 60_000L, true, null);
        HomeActivity home = mWorld.signInAs("parent");
        View v = ((Fragment) World.open(home, mWorld.emmaId, "Export record")).getView();
        ShadowDownloadManager sdm = todaysReport(home, v, R.id.btn_health);
        // The Health button's request carries _Health_ in its URL.
        assertTrue(shadowOf(sdm.getRequest(0)).getUri().toString().contains("_Health_"));
    }

    /** Emma is in two rooms; the report is for the room picked in the spinner, not the first one. */
    @Test
    public void exportReportForThePickedRoom() {
        // A second room whose student map marks the same child true, so the export spinner offers
        // two rooms.
        World.put("room", "roomTulips02", false, World.map("room_id", "roomTulips02", "room_name", "Tulips",
                "daycare_code", mWorld.daycareCode, "student", World.map(mWorld.emmaId, true)));
        StuActivity a = activity("act1", "Food", "Pasta", System.currentTimeMillis() - 60_000L, true, null);
        // The only entry is moved to the second room, so a report is found only for that room.
        a.setRoomId("roomTulips02");
        FirebaseFirestore.getInstance().collection("activity").document("act1").set(a);
        HomeActivity home = mWorld.signInAs("parent");
        View v = ((Fragment) World.open(home, mWorld.emmaId, "Export record")).getView();
        android.widget.Spinner rooms = v.findViewById(R.id.spinner_rooms);
        assertEquals(2, rooms.getCount());
        // The second room's position in the spinner is not fixed, so whichever index shows Tulips
        // is selected.
        rooms.setSelection(rooms.getItemAtPosition(0).toString().equals("Tulips") ? 0 : 1);
        World.idle();
        // todaysReport asserts one queued download; a day without entries is refused, as
        // healthNeedsAllFieldsAndAnEmptyReportIsRefused shows.
        todaysReport(home, v, R.id.btn_food);
    }

    /** When the download is done, the report opened is the file the download saved. */
    @Test
    public void exportedReportOpensTheSavedFile() {
        seedActivity("act1", "Food", "Pasta", System.currentTimeMillis() - 60_000L, true, null);
        HomeActivity home = mWorld.signInAs("parent");
        Fragment export = World.open(home, mWorld.emmaId, "Export record");
        ShadowDownloadManager sdm = todaysReport(home, export.getView(), R.id.btn_food);
        DownloadManager.Request request = sdm.getRequest(0);
        // The first request is marked successful and completion is broadcast for download id 0.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        World.idle();
        // The app starts a chooser wrapping a view intent; its path must be /downloads/ plus the
        // last segment of the request's destination.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no PDF viewer started; dialog " + World.lastDialogTexts(), chooser);
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("/downloads/" + shadowOf(request).getDestination().getLastPathSegment(), view.getData().getPath());
    }

    /** Paging: 55 shared entries come 50 at a time; scrolling to the end adds the rest and keeps the first page. */
    @Test
    public void feedPagesFiftyAtATimeAndKeepsEarlierPages() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 55; i++) {
            // 55 shared entries one second apart.
            seedActivity("p" + i, "Notes", "Entry " + i, now - 3600_000L + i * 1000L, true, null);
        }
        HomeActivity home = mWorld.signInAs("parent");
        RecyclerView kids = home.findViewById(R.id.rv_category_list);
        kids.findViewHolderForAdapterPosition(0).itemView.performClick();
        World.idle();
        RecyclerView rv = home.findViewById(R.id.rv_activities);
        // One extra row plus the first 50 entries gives 51; scrolling to the last position loads
        // the other 5, giving 1 + 55 = 56.
        assertEquals(1 + 50, rv.getAdapter().getItemCount());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        World.idle();
        assertEquals(1 + 55, rv.getAdapter().getItemCount());
    }

    /** Paging, teacher's feed: scrolling to the end adds the last 5 of 55 entries and keeps the first page. */
    @Test
    public void teacherFeedPagesFiftyAtATimeAndKeepsEarlierPages() {
        long now = System.currentTimeMillis();
        for (int i = 0; i < 55; i++) {
            seedActivity("p" + i, "Notes", "Entry " + i, now - 3600_000L + i * 1000L, true, null);
        }
        HomeActivity home = mWorld.signInAs("staff");
        StudentActivitiesTeacherFragment feed = openTeacherFeed(home);
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);
        // The teacher feed pages the same way: 51 rows at first, 56 after the scroll.
        assertEquals(1 + 50, rv.getAdapter().getItemCount());
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        World.idle();
        assertEquals(1 + 55, rv.getAdapter().getItemCount());
    }

    /** Rules: an empty edit is refused; offline, delete is refused; a profile without a first name is refused. */
    @Test
    public void emptyEditOfflineDeleteAndEmptyFirstNameAreRefused() {
        seedActivity("act1", "Notes", "Slept well", System.currentTimeMillis() - 3600_000L, true, null);
        HomeActivity home = mWorld.signInAs("staff");
        StudentActivitiesTeacherFragment feed = openTeacherFeed(home);
        RecyclerView rv = feed.getView().findViewById(R.id.rv_activities);
        findRowView(rv, "Slept well", R.id.btn_edit).performClick();
        World.idle();
        Dialog edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.edt_msg)).setText("   ");
        edit.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertEquals("Enter Message", String.valueOf(((EditText) edit.findViewById(R.id.edt_msg)).getError()));
        assertEquals("Slept well", World.doc("activity", "act1").get("message"));
        // The edit dialog is dismissed before the next step.
        edit.dismiss();

        ConnectivityManager cm = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is saved and then cleared to go offline; it is restored after
        // the refusal so the parent steps run online.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        findRowView(rv, "Slept well", R.id.btn_delete).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("This does not work in offline mode"));
        // Offline, delete shows the offline message and act1 stays.
        assertNotNull(World.doc("activity", "act1"));
        shadowOf(cm).setActiveNetworkInfo(online);

        HomeActivity parent = mWorld.signInAs("parent");
        View v = ((Fragment) World.open(parent, emmaArgs(), StudentProfileFragment.TAG)).getView();
        // An empty first name is refused and the stored name still decrypts to the old value.
        setText(v, R.id.edt_first_name, "");
        v.findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("First name cannot be empty"));
        assertEquals("Emma", World.decrypt((String) World.doc("student", mWorld.emmaId).get("first_name")));
    }

    /** Rules: health needs every field (nothing written); a report for a day without entries is refused by the server. */
    @Test
    public void healthNeedsAllFieldsAndAnEmptyReportIsRefused() {
        HomeActivity home = mWorld.signInAs("parent");
        View v = ((Fragment) World.open(home, mWorld.emmaId, ChildHealthFragment.TAG)).getView();
        // A blank allergies field gets an error, and medications is not written either, so nothing
        // is saved while a field is missing.
        setText(v, R.id.edt_allergies, "");
        setText(v, R.id.edt_medications, "Inhaler");
        v.findViewById(R.id.btn_save_health).performClick();
        World.idle();
        assertNotNull(((EditText) v.findViewById(R.id.edt_allergies)).getError());
        assertNull(World.rtdb("student/" + mWorld.emmaId + "/medications"));

        View e = ((Fragment) World.open(home, mWorld.emmaId, "Export record")).getView();
        // The from date is today; the Nap button then gets the no-activities message and no
        // download is queued.
        e.findViewById(R.id.edt_from).performClick();
        World.idle();
        setText(e, R.id.edt_from, Utils.convertMillisToLocalDate(System.currentTimeMillis()));
        e.findViewById(R.id.btn_nap).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().toString().contains("No Nap activities found"));
        assertEquals(0, shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    // ---- helpers ----

    /** On the export screen v: today as the from date, storage granted, then the report button; one download is queued. */
    private static ShadowDownloadManager todaysReport(HomeActivity home, View v, int button) {
        // The from field is clicked, then its text is set directly to today's local date.
        v.findViewById(R.id.edt_from).performClick();
        World.idle();
        setText(v, R.id.edt_from, Utils.convertMillisToLocalDate(System.currentTimeMillis()));
        // Storage permissions are granted before the report button is pressed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        v.findViewById(button).performClick();
        // idleUntilDownloadQueued waits for the report call to finish; exactly one request must be
        // queued, and the dialog texts are the failure message.
        World.idleUntilDownloadQueued();
        ShadowDownloadManager sdm = shadowOf((DownloadManager) home.getSystemService(Context.DOWNLOAD_SERVICE));
        assertEquals(World.lastDialogTexts().toString(), 1, sdm.getRequestCount());
        return sdm;
    }

    private StudentActivitiesTeacherFragment openTeacherFeed(HomeActivity home) {
        // Teacher feed arguments: the child's id and name and the room id.
        Bundle b = new Bundle();
        b.putString("bundle_key_student_id", mWorld.emmaId);
        b.putString("bundle_key_student_name", "Emma");
        b.putString("bundle_key_room_id", mWorld.roomId);
        return World.open(home, b, StudentActivitiesTeacherFragment.TAG);
    }

    private Bundle emmaArgs() {
        // The same child and room ids without a name, for the profile screen.
        Bundle b = new Bundle();
        b.putString("bundle_key_student_id", mWorld.emmaId);
        b.putString("bundle_key_room_id", mWorld.roomId);
        return b;
    }

    private static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }

    private static void setText(View root, int id, String text) {
        ((android.widget.TextView) root.findViewById(id)).setText(text);
    }

    /** Picks item index in the latest AlertDialog list (the picker stand-in's item list). */
    private static void pickFromLatestList(Activity activity, int index) {
        android.app.AlertDialog platform = null;
        Dialog d = ShadowDialog.getLatestDialog();
        // android.R.id.list is tried first, then the appcompat AlertDialog's list view.
        ListView list = d.findViewById(android.R.id.list) != null ? d.findViewById(android.R.id.list) : null;
        if (list == null && d instanceof androidx.appcompat.app.AlertDialog) {
            list = ((androidx.appcompat.app.AlertDialog) d).getListView();
        }
        assertNotNull("no list in " + World.lastDialogTexts(), list);
        // Position and id both take index, and the row view is the list child at that index.
        list.performItemClick(list.getChildAt(index), index, index);
        World.idle();
    }

    /** An activity as SelectChildrenForActivityFragment.makeActivityModel builds it, set the way the app sets it. */
    private void seedActivity(String id, String type, String message, long added, boolean withParents, String photo) {
        // Written through the Firestore SDK under the entry's own id, so a later set with the same
        // id overwrites it.
        FirebaseFirestore.getInstance().collection("activity").document(id)
                .set(activity(id, type, message, added, withParents, photo));
    }

    private StuActivity activity(String id, String type, String message, long added, boolean withParents, String photo) {
        // The time is formatted in UTC as MM/dd/yyyy HH:mm:ss and split on the space. The first
        // part gives dateAdded, the second gives startTime, and whereFilter is the room id, type
        // and date part joined by underscores, e.g. <room>_Food_ followed by the MM/dd/yyyy part.
        String date = com.evvotec.childjournal.app.utilities.Utils.getStringCurrentUTCDate("MM/dd/yyyy HH:mm:ss", added);
        Share share = new Share();
        // Staff and admin always share; parents share only when withParents is true, which keeps
        // act2 off the parent feed.
        share.setWithParents(withParents);
        share.setWithStaffAdmin(true);
        StuActivity a = new StuActivity();
        a.setActivityId(id);
        a.setActivityType(type);
        a.setDayCareCode(mWorld.daycareCode);
        a.setDateAdded(date.split(" ")[0]);
        a.setAddedDateInMillis(added);
        a.setMessage(message);
        a.setStartTime(date.split(" ")[1]);
        a.setShare(share);
        a.setRoomId(mWorld.roomId);
        a.setTeacherId(mWorld.staffUid);
        a.setStudentId(mWorld.emmaId);
        a.setWhereFilter(mWorld.roomId + "_" + type + "_" + date.split(" ")[0]);
        // A photo sets fileType 1 and a one-item URL list; without one fileUrl is null.
        if (photo != null) {
            a.setFileType(1);
            a.setFileUrl(new ArrayList<>(Arrays.asList(photo)));
        } else {
            a.setFileUrl(null);
        }
        return a;
    }

    /** The view with viewId inside the row of rv that shows text. */
    static View findRowView(RecyclerView rv, String text, int viewId) {
        // Only attached child rows are searched, that is rows laid out on screen. A row matches
        // when its joined texts contain the text as a substring; viewId 0 returns the row itself.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            World.collectTexts(row, texts);
            if (texts.toString().contains(text)) {
                View v = viewId == 0 ? row : row.findViewById(viewId);
                assertNotNull("no view " + viewId + " in row " + texts, v);
                return v;
            }
        }
        // On no match the error lists every text in the list.
        List<String> all = new ArrayList<>();
        World.collectTexts(rv, all);
        throw new AssertionError("no row shows " + text + " in " + all);
    }

    static void clickDialogButton(int fallbackId, String text) {
        // The latest dialog's view with fallbackId is used if shown; otherwise the first view in
        // its window whose text matches is clicked, and none found fails the test.
        Dialog d = ShadowDialog.getLatestDialog();
        View b = d.findViewById(fallbackId);
        if (b == null || !b.isShown()) {
            List<View> found = new ArrayList<>();
            d.getWindow().getDecorView().findViewsWithText((ArrayList<View>) (List) found, text, View.FIND_VIEWS_WITH_TEXT);
            assertFalse("no button " + text + " in " + World.lastDialogTexts(), found.isEmpty());
            b = found.get(0);
        }
        b.performClick();
    }
}
