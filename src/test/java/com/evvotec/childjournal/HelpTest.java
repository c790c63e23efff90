/*
 * Robolectric tests that drive the Help screen of HomeActivity as a signed-in user. Each test
 * seeds documents through World.put or Firestore, signs in a user type, opens Help from the
 * drawer, then clicks cards. It then asserts on the visible texts, the fragment on top, the
 * RestServer outbox or the next started activity. The openHelp and click helpers idle and flush
 * pending fragment transactions, so World.current returns the screen that the click produced.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.ExpandQAFragment;
import com.evvotec.childjournal.controllers.home.fragments.FaqCategoriesFragment;
import com.evvotec.childjournal.controllers.home.fragments.HelpFragment;
import com.evvotec.childjournal.controllers.home.fragments.InformationFragment;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.List;
import java.util.Map;

import localapi.RestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Help: FAQ by user type, terms/privacy/version pages, report an issue, tutorial videos. */
@RunWith(RobolectricTestRunner.class)
public class HelpTest {

    /**
     * Replaced before every test; tests read signInAs, staffEmail and daycareCode from it.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    // Staff see the teacher FAQ headings, then a heading's questions and answers
    @Test
    public void staffReadTheirFaq() {
        // Both user-type FAQ documents are seeded, but the staff user should see only the teacher
        // heading, so the count of 1 below shows that the parents heading "Invoices" is left out.
        World.put("faq", "teacher", false, World.map("collection", java.util.Arrays.asList("Check-in")));
        World.put("faq", "parents", false, World.map("collection", java.util.Arrays.asList("Invoices")));
        // The question is stored under faq/teacher/Check-in, the subcollection named by the
        // heading, so the questions screen reads it from there.
        FirebaseFirestore.getInstance().collection("faq").document("teacher").collection("Check-in").document("q1")
                .set(World.map("question", "How do I check a child in?", "answer", "Tap the child, then Check in."));

        HomeActivity home = openHelp(mWorld.signInAs("staff"));
        FaqCategoriesFragment faq = click(home, R.id.cv_faqs);
        RecyclerView headings = faq.getView().findViewById(R.id.rv_faq_categories);
        assertEquals(1, headings.getAdapter().getItemCount());
        assertTrue(World.texts(home).contains("Check-in"));
        // Tapping the only heading must open ExpandQAFragment, or the cast below throws.
        headings.findViewHolderForAdapterPosition(0).itemView.performClick();
        World.idle();

        ExpandQAFragment qa = (ExpandQAFragment) World.current(home);
        ExpandableListView answers = qa.getView().findViewById(R.id.elv_answers);
        // Group 0 holds the seeded question, and expanding it makes its answer visible as well.
        answers.expandGroup(0);
        World.idle();
        assertTrue(World.texts(home).toString(), World.texts(home).contains("How do I check a child in?"));
        assertTrue(World.texts(home).contains("Tap the child, then Check in."));
    }

    // Terms and privacy from `pages`, the version from the package
    @Test
    public void aboutPagesShowTermsPrivacyAndVersion() {
        World.put("pages", "terms_of_services", false, World.map("title", "Terms of Service", "content", "Be kind."));
        World.put("pages", "privacy_policy", false, World.map("title", "Privacy Policy", "content", "We keep little."));
        HomeActivity home = openHelp(mWorld.signInAs("parent"));
        // The About card leads to the screen that holds the terms, privacy and version cards;
        // later clicks look their ids up in that screen.
        click(home, R.id.cv_about);

        click(home, R.id.cv_terms_conditions);
        assertTrue(World.texts(home).containsAll(List.of("Terms of Service", "Be kind.")));
        // Popping back returns to the About screen, so the next click finds cv_privacy in the
        // current fragment's view.
        home.getSupportFragmentManager().popBackStackImmediate();
        World.idle();
        click(home, R.id.cv_privacy);
        assertTrue(World.texts(home).containsAll(List.of("Privacy Policy", "We keep little.")));
        home.getSupportFragmentManager().popBackStackImmediate();
        World.idle();
        InformationFragment version = click(home, R.id.cv_app_version);
        assertTrue(World.texts(home).contains(BuildConfig.VERSION_NAME));
        assertNotNull(version);
    }

    // Empty fields refused; the filled form reaches report_an_issue
    @Test
    public void reportAnIssue() {
        HomeActivity home = openHelp(mWorld.signInAs("staff"));
        Fragment report = click(home, R.id.cv_report_issue);
        View view = report.getView();
        // The email field is prefilled with the signed-in staff user's email.
        assertEquals(mWorld.staffEmail, ((EditText) view.findViewById(R.id.edt_email)).getText().toString());
        // The first send leaves name and message empty, so it must show the required error on name
        // and queue nothing.
        view.findViewById(R.id.btn_send).performClick();
        World.idle();
        assertEquals("This field is required", String.valueOf(((EditText) view.findViewById(R.id.edt_name)).getError()));
        assertTrue(RestServer.outbox().isEmpty());

        ((EditText) view.findViewById(R.id.edt_name)).setText("Sam Rivera");
        ((EditText) view.findViewById(R.id.edt_message)).setText("The nap timer stops at midnight.");
        view.findViewById(R.id.btn_send).performClick();
        World.idle();
        // After name and message are filled, exactly one request is queued.
        assertEquals(1, RestServer.outbox().size());
        Map<String, Object> sent = RestServer.outbox().get(0);
        assertEquals("report_an_issue", sent.get("endpoint"));
        assertTrue(sent.toString(), sent.containsValue("The nap timer stops at midnight."));
        // Besides the message, the payload carries the signed-in daycare's code.
        assertTrue(sent.toString(), sent.containsValue(mWorld.daycareCode));
        // The message field is cleared once the send succeeds.
        assertEquals("", ((EditText) view.findViewById(R.id.edt_message)).getText().toString());
    }

    // The owner's videos listed; a tap opens the link with ACTION_VIEW
    @Test
    public void tutorialVideoOpensExternally() {
        // One admin video and one teacher video, so an admin should list only the first; the count
        // of 1 checks that filter.
        World.put("videos", "v1", false, World.map("videoId", "v1", "title", "Adding a room", "user_type", "admin",
                "link", "https://videos.example/adding-a-room", "thumbnail", ""));
        World.put("videos", "v2", false, World.map("videoId", "v2", "title", "Checking in", "user_type", "teacher",
                "link", "https://videos.example/checking-in", "thumbnail", ""));
        HomeActivity home = openHelp(mWorld.signInAs("admin"));
        Fragment videos = click(home, R.id.cv_videos);
        RecyclerView list = videos.getView().findViewById(R.id.rv_videos);
        assertEquals(1, list.getAdapter().getItemCount());
        assertTrue(World.texts(home).contains("Adding a room"));
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        World.idle();
        // This is the intent that the row tap started; getNextStartedActivity would return null if
        // nothing had started.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://videos.example/adding-a-room", view.getDataString());
    }

    // ---- helpers ----

    /** Opens Help from the drawer's Help link, as the user does. */
    private static HomeActivity openHelp(HomeActivity home) {
        // The Help link is looked up on the activity, not on a fragment, since it lives in the
        // drawer.
        home.findViewById(R.id.txt_help).performClick();
        World.idle();
        // Commits the fragment swap before the instanceof check, which would otherwise still see
        // the previous screen.
        home.getSupportFragmentManager().executePendingTransactions();
        assertTrue(World.current(home) instanceof HelpFragment);
        return home;
    }

    /** Clicks a view of the current screen, idles, and returns the fragment then shown. */
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T click(HomeActivity home, int id) {
        // The id must belong to the fragment on top; an id from another screen gives null and a
        // NullPointerException.
        World.current(home).getView().findViewById(id).performClick();
        World.idle();
        home.getSupportFragmentManager().executePendingTransactions();
        // Idles again so that work posted while the new fragment starts has run before the caller
        // asserts.
        World.idle();
        // The cast is unchecked, so a wrong T fails with ClassCastException only at the caller's
        // assignment.
        return (T) World.current(home);
    }
}
