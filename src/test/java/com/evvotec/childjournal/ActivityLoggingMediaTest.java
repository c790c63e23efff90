/*
 * Robolectric tests of the second half of daily activity logging, run as a signed-in staff member
 * whose Home activity is kept from setUp. Each test reaches its screen through toScreen: it opens
 * the activity grid, taps a tile, picks the children and submits. It then fills the screen and
 * saves, and checks the stored activity documents, the realtime database references and the sent
 * notifications. Most screen steps are static helpers imported from ActivityLoggingScreens. Dialog
 * fragments opened from a screen are found by class simple name on Home's fragment manager with
 * dialogFragment.
 */
package com.evvotec.childjournal;

import static com.evvotec.childjournal.ActivityLoggingScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.widget.AdapterView;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Daily activity logging, second half: food, pee/potty, incident, mood, custom kinds, photos, observation. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoggingMediaTest {

    /**
     * Rebuilt before every test; it supplies the seeded centre, room, children and staff ids.
     */
    private World mWorld;
    /**
     * Home after the staff sign-in; its fragment manager is searched for the dialogs.
     */
    private HomeActivity mHome;

    @Before
    public void setUp() {
        mWorld = World.create();
        // Every test here starts signed in as staff.
        mHome = signInStaff(mWorld);
    }

    /** Food from today's meal plan (room announcement): meal type, quantity, items → "Emma Stone ate Rice". */
    @Test
    public void foodFromTodaysMealPlan() {
        // Rounds the current time down to a multiple of 86,400,000 ms, the UTC midnight; for
        // example 1,000,000,000,000 becomes 999,993,600,000.
        long dayStart = System.currentTimeMillis() / 86400000L * 86400000L;
        // The announcement starts one minute after that midnight, so it counts as today's menu;
        // its comma list gives the items.
        World.put("admin_announcements", "menuToday", false, World.map("category_slug", "cat_3",
                "daycare_code", mWorld.daycareCode, "announcement", "Rice,Beans", "event_start_millis", dayStart + 60000,
                "select_rooms_id", Arrays.asList(mWorld.roomId), "title", "Menu"));
        Fragment food = toFoodScreen("Emma");
        AdapterView<?> meals = food.getView().findViewById(R.id.mealType);
        // Item position 1 of the meal type list is stored as "Lunch" below.
        meals.performItemClick(null, 1, 1);
        AdapterView<?> quantity = food.getView().findViewById(R.id.quantity);
        // Position 0 of the quantity list is stored as "Good".
        quantity.performItemClick(null, 0, 0);
        food.getView().findViewById(R.id.img_food).performClick();
        World.idle();
        DialogFragment list = dialogFragment("DialogFoodListingActvity");
        // The picked item fills the food message when the done button is tapped.
        clickRowWithText((RecyclerView) list.getView().findViewById(R.id.rv_category_list), "Rice");
        list.getView().findViewById(R.id.todays_txt_done).performClick();
        World.idle();
        assertEquals("Rice", ((EditText) food.getView().findViewById(R.id.edt_food_message)).getText().toString().trim());

        food.getView().findViewById(R.id.btn_save_food).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Food", logs.get(0).get("activityType"));
        assertEquals("Lunch", logs.get(0).get("mealType"));
        assertEquals("Good", logs.get(0).get("mealQuantity"));
        // The realtime database flags the activity under a key of child id, underscore, staff uid.
        assertEquals(true, World.rtdb("studTeachActivityRef/" + mWorld.emmaId + "_" + mWorld.staffUid + "/" + logs.get(0).get("activityId")));
        assertEquals("Emma Stone ate Rice", notifications().get(0).get("message"));
        // Saving also sets the centre's activity_flag email flag to "1".
        assertEquals("1", ((Map<?, ?>) World.doc("dayCare", mWorld.daycareId).get("email_flags")).get("activity_flag"));
    }

    /** With no shared default meals, the centre's own catalogue meal is listed for deleting and deleted. */
    @Test
    public void ownCatalogueMealDeletedWithoutSharedMeals() {
        // The meal belongs to this centre's code, so it counts as the centre's own entry.
        World.put("default_meal_list", "mealMango", false, World.map("meal_id", "mealMango", "meal_name", "Mango",
                "daycare_code", mWorld.daycareCode, "added_from", "Android"));
        Fragment food = toFoodScreen("Emma");
        DialogFragment list = openFoodCatalogue(food);
        list.getView().findViewById(R.id.img_delete).performClick();
        World.idle();
        DialogFragment delete = dialogFragment("DialogDeleteFoodListing");
        clickRowWithText((RecyclerView) delete.getView().findViewById(R.id.rv_category_list), "Mango");
        delete.getView().findViewById(R.id.btn_delete_food_item).performClick();
        World.idle();
        // Deleting the centre's own meal removes its document.
        assertTrue(World.where("default_meal_list", "meal_name", "Mango").isEmpty());
    }

    /** The food catalogue: an empty name is refused, an item is added, then deleted (own) or hidden (default). */
    @Test
    public void foodCatalogueAddAndDelete() {
        // This meal carries another daycare_code, so it is a shared default and not this centre's
        // own.
        World.put("default_meal_list", "mealApple", false, World.map("meal_id", "mealApple", "meal_name", "Apple",
                "daycare_code", "1234", "added_from", "Android"));
        Fragment food = toFoodScreen("Emma");
        DialogFragment list = openFoodCatalogue(food);
        list.getView().findViewById(R.id.img_add_food_item).performClick();
        World.idle();
        DialogFragment add = dialogFragment("DialogAddFoodItem");
        add.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
        // Submitting with no name puts an error on the name field instead of adding an item.
        assertEquals("Enter Meal Name", String.valueOf(((EditText) add.getView().findViewById(R.id.edt_meal_name)).getError()));
        ((EditText) add.getView().findViewById(R.id.edt_meal_name)).setText("Mango");
        add.getView().findViewById(R.id.btn_submit).performClick();
        World.idle();
        // Confirming the added dialog closes the flow; the new meal gets this centre's code.
        World.clickDialogButton(android.content.DialogInterface.BUTTON_POSITIVE); // "Ok"
        List<Map<String, Object>> mango = World.where("default_meal_list", "meal_name", "Mango");
        assertEquals(1, mango.size());
        assertEquals(mWorld.daycareCode, mango.get(0).get("daycare_code"));

        list.getView().findViewById(R.id.img_delete).performClick();
        World.idle();
        DialogFragment delete = dialogFragment("DialogDeleteFoodListing");
        RecyclerView rows = delete.getView().findViewById(R.id.rv_category_list);
        clickRowWithText(rows, "Mango");
        clickRowWithText(rows, "Apple");
        // Both rows are selected; the outcome differs by owner.
        delete.getView().findViewById(R.id.btn_delete_food_item).performClick();
        World.idle();
        assertTrue(World.where("default_meal_list", "meal_name", "Mango").isEmpty());
        // The shared meal's document survives, but its id goes into the centre's remove_meal list,
        // which hides it.
        assertEquals(1, World.where("default_meal_list", "meal_name", "Apple").size());
        assertEquals(Arrays.asList("mealApple"), World.doc("dayCare", mWorld.daycareId).get("remove_meal"));
    }

    /** With no shared default meals, the centre's own catalogue meal is still listed and picked. */
    @Test
    public void foodFromOwnCatalogueWithoutSharedMeals() {
        World.put("default_meal_list", "mealMango", false, World.map("meal_id", "mealMango", "meal_name", "Mango",
                "daycare_code", mWorld.daycareCode, "added_from", "Android"));
        Fragment food = toFoodScreen("Emma");
        DialogFragment list = openFoodCatalogue(food);
        // The own meal appears in the catalogue even without shared meals and can be picked.
        clickRowWithText((RecyclerView) list.getView().findViewById(R.id.rv_category_list), "Mango");
        list.getView().findViewById(R.id.txt_done).performClick();
        World.idle();
        assertEquals("Mango", ((EditText) food.getView().findViewById(R.id.edt_food_message)).getText().toString().trim());
    }

    /** Pee/potty/diaper: a missing type is refused with its alert; then "Potty" is saved for Liam. */
    @Test
    public void peePotty() {
        Fragment screen = toScreen("Pee/Potty", "Liam");
        // Saving with no type picked is refused with its alert.
        screen.getView().findViewById(R.id.btn_save_food).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please select pee, potty or diaper"));
        ((AdapterView<?>) screen.getView().findViewById(R.id.pee_potty)).performItemClick(null, 1, 1);
        screen.getView().findViewById(R.id.btn_save_food).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("PeePotty", logs.get(0).get("activityType"));
        assertEquals("Potty", logs.get(0).get("peePottyType"));
        assertEquals("Liam Park : Potty", notifications().get(0).get("message"));
    }

    /** An incident with a photo: an empty message is refused; the photo is uploaded and listed in the activity. */
    @Test
    public void incidentWithPhoto() {
        Fragment screen = toScreen("Incident", "Emma");
        // Saving with no message is refused first.
        screen.getView().findViewById(R.id.btn_save_mood).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please enter a message"));
        // Attaches a picked image through the browse control and the choose photos option.
        attachPickedImage(screen, R.id.img_browse, R.id.txt_choose_photos);
        ((EditText) screen.getView().findViewById(R.id.edt_mood_message)).setText("Bumped knee on the slide");
        screen.getView().findViewById(R.id.btn_save_mood).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Incident", logs.get(0).get("activityType"));
        assertEquals("Bumped knee on the slide", logs.get(0).get("message"));
        // The one attached photo is uploaded and listed in fileUrl.
        assertEquals(1, ((List<?>) logs.get(0).get("fileUrl")).size());
        // Incidents are flagged per child under studActivityRef, with no staff part in the key.
        assertEquals(true, World.rtdb("studActivityRef/" + mWorld.emmaId + "/" + logs.get(0).get("activityId")));
        assertEquals("Emma Stone is reported in an Incident", notifications().get(0).get("message"));
    }

    /** A mood needs a chosen mood; "Happy" is saved with its notification. */
    @Test
    public void mood() {
        Fragment screen = toScreen("Mood", "Liam");
        // A mood must be chosen before saving.
        screen.getView().findViewById(R.id.btn_save_mood).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Please select a mood"));
        ((AdapterView<?>) screen.getView().findViewById(R.id.moods)).performItemClick(null, 2, 2);
        screen.getView().findViewById(R.id.btn_save_mood).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("Mood", logs.get(0).get("activityType"));
        assertEquals("Liam Park is in Happy mood.", notifications().get(0).get("message"));
    }

    /** The time picked on the mood screen is the start time stored with the mood. */
    @Test
    public void moodKeepsThePickedTime() {
        Fragment screen = toScreen("Mood", "Liam");
        ((AdapterView<?>) screen.getView().findViewById(R.id.moods)).performItemClick(null, 2, 2);
        screen.getView().findViewById(R.id.txt_time_data).performClick();
        World.idle();
        Calendar picked = Calendar.getInstance();
        // Shifts the hour by 12 modulo 24, so the picked time differs from the current default;
        // hour 9 becomes 21, at minute 7.
        picked.set(Calendar.HOUR_OF_DAY, (picked.get(Calendar.HOUR_OF_DAY) + 12) % 24);
        picked.set(Calendar.MINUTE, 7);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(picked.get(Calendar.HOUR_OF_DAY), 7);
        World.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        screen.getView().findViewById(R.id.btn_save_mood).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        // The stored startTime starts with the picked time formatted as UTC hours and minutes.
        assertEquals(Utils.getStringCurrentUTCDate("HH:mm", picked.getTimeInMillis()),
                String.valueOf(logs.get(0).get("startTime")).substring(0, 5));
    }

    /** Medicine ("went out" screen) with its details → a Medicines activity. */
    @Test
    public void medicine() {
        Fragment screen = toScreen("Medicine", "Emma");
        ((EditText) screen.getView().findViewById(R.id.edt_message)).setText("Amoxicillin 5 ml at noon");
        // The medicine screen saves through its post button, stored as a Medicines activity.
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Medicines", logs.get(0).get("activityType"));
        assertEquals("Amoxicillin 5 ml at noon", logs.get(0).get("message"));
        assertEquals(1, notifications().size());
    }

    /** Health needs a temperature or details; then the temperature and a symptom are saved. */
    @Test
    public void healthNeedsTemperatureOrDetails() {
        Fragment screen = toScreen("Health", "Liam");
        // Posting with neither a temperature nor details is refused.
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(),
                World.lastDialogTexts().contains("Please enter temperature details to post meds"));
        ((EditText) screen.getView().findViewById(R.id.edt_temprature)).setText("38.2");
        ((android.widget.CompoundButton) screen.getView().findViewById(R.id.switch_chills)).setChecked(true);
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("Health", logs.get(0).get("activityType"));
        // The temperature is kept as the text typed, not as a number.
        assertEquals("38.2", logs.get(0).get("temperature"));
        assertEquals(true, ((Map<?, ?>) logs.get(0).get("otherSymptoms")).get("chills"));
    }

    /** Learning from today's lesson plan: the picked plan fills name and description → a Learning activity. */
    @Test
    public void learningFromTodaysLessonPlan() {
        // Today's UTC midnight again, so the lesson plan below dates from today.
        long dayStart = System.currentTimeMillis() / 86400000L * 86400000L;
        World.put("admin_announcements", "planToday", false, World.map("category_slug", "cat_1",
                "daycare_code", mWorld.daycareCode, "announcement", "Circles and squares", "title", "Shapes",
                "event_start_millis", dayStart + 60000, "select_rooms_id", Arrays.asList(mWorld.roomId)));
        Fragment screen = toScreen("Learning", "Emma");
        screen.getView().findViewById(R.id.img_lesson_planning).performClick();
        World.idle();
        DialogFragment plans = dialogFragment("DialogLessonPlanningListingActvity");
        // Picking the plan fills the message with its announcement text.
        clickRowWithText((RecyclerView) plans.getView().findViewById(R.id.rv_category_list), "Shapes");
        World.idle();
        assertEquals("Circles and squares", ((EditText) screen.getView().findViewById(R.id.edt_message)).getText().toString());
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.emmaId);
        assertEquals(1, logs.size());
        assertEquals("Learning", logs.get(0).get("activityType"));
        // The learning name is "Other-" followed by the plan's title.
        assertEquals("Other-Shapes", logs.get(0).get("learningName"));
        assertEquals("Circles and squares", notifications().get(0).get("message"));
    }

    /** Learning from a subject's lesson (the second tab of the lesson list). */
    @Test
    public void learningFromSubjectLesson() {
        World.put("subjects", "subjNature", false, World.map("subject_id", "subjNature", "subject_name", "Nature",
                "daycare_code", mWorld.daycareCode, "room_id", mWorld.roomId));
        World.put("lessons", "lessonLeaves", false, World.map("lesson_id", "lessonLeaves", "lesson_title", "Leaves",
                "lesson_desc", "Collect and sort leaves", "subject_id", "subjNature", "subject_name", "Nature",
                "daycare_code", mWorld.daycareCode, "room_id", mWorld.roomId));
        Fragment screen = toScreen("Learning", "Liam");
        screen.getView().findViewById(R.id.img_lesson_planning).performClick();
        World.idle();
        DialogFragment plans = dialogFragment("DialogLessonPlanningListingActvity");
        ((android.view.ViewGroup) plans.getView().findViewById(R.id.segmentedLessonsButtonGroup)).getChildAt(1).performClick();
        World.idle();
        clickRowWithText((RecyclerView) plans.getView().findViewById(R.id.rv_category_list), "Leaves");
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        // A subject lesson is named the same way, and its description becomes the message.
        assertEquals("Other-Leaves", logs.get(0).get("learningName"));
        assertEquals("Collect and sort leaves", logs.get(0).get("message"));
    }

    /** The lessons tab's search narrows the shown lessons to the matching titles. */
    @Test
    public void subjectLessonSearchNarrowsTheLessons() {
        World.put("subjects", "subjNature", false, World.map("subject_id", "subjNature", "subject_name", "Nature",
                "daycare_code", mWorld.daycareCode, "room_id", mWorld.roomId));
        World.put("lessons", "lessonLeaves", false, World.map("lesson_id", "lessonLeaves", "lesson_title", "Leaves",
                "subject_id", "subjNature", "daycare_code", mWorld.daycareCode, "room_id", mWorld.roomId));
        World.put("lessons", "lessonRocks", false, World.map("lesson_id", "lessonRocks", "lesson_title", "Rocks",
                "subject_id", "subjNature", "daycare_code", mWorld.daycareCode, "room_id", mWorld.roomId));
        Fragment screen = toScreen("Learning", "Liam");
        screen.getView().findViewById(R.id.img_lesson_planning).performClick();
        World.idle();
        DialogFragment plans = dialogFragment("DialogLessonPlanningListingActvity");
        ((android.view.ViewGroup) plans.getView().findViewById(R.id.segmentedLessonsButtonGroup)).getChildAt(1).performClick();
        World.idle();
        // The lower-case "rock" still matches the "Rocks" title.
        type(plans, R.id.edt_search, "rock");
        RecyclerView rv = plans.getView().findViewById(R.id.rv_category_list);
        // Laying out the list creates its rows so the shown texts can be read.
        World.layout(rv);
        List<String> shown = World.textsIn(rv);
        assertTrue(shown.toString(), shown.contains("Rocks") && !shown.contains("Leaves"));
    }

    /** Several photos in one post: none is refused; three picked photos go to Storage and into one activity per child. */
    @Test
    public void severalPhotosInOnePost() {
        // The photo tile is opened with both children picked, so one post covers two children.
        clickTile(openGrid(), "Photo");
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, "Emma");
        pickChild(pick, "Liam");
        submit(pick);
        Fragment screen = current();
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        // Posting with no photo gives "Selected file not found".
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Selected file not found"));

        // Granting these permissions lets the browse control open its chooser instead of asking
        // for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        screen.getView().findViewById(R.id.img_browse).performClick();
        World.idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_choose_photos).performClick();
        World.idle();
        // Three images are picked for the post.
        pickImages(3);
        ((EditText) screen.getView().findViewById(R.id.edt_message)).setText("Sand castles");
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        // Each child gets its own Custom activity listing all three uploaded files.
        for (String child : new String[]{mWorld.emmaId, mWorld.liamId}) {
            List<Map<String, Object>> logs = World.where("activity", "studentId", child);
            assertEquals(1, logs.size());
            assertEquals("Custom", logs.get(0).get("activityType"));
            assertEquals(3, ((List<?>) logs.get(0).get("fileUrl")).size());
        }
        // One notification per child.
        assertEquals(2, notifications().size());
    }

    /** Observation: no milestone is refused; a milestone of a domain for infants is recorded for Liam. */
    @Test
    public void developmentalObservation() {
        // A domain and milestone for the infants age group of this centre, for the child picked on
        // the screen.
        World.put("domains", "domMotor", false, World.map("domain_id", "domMotor", "domain_name", "Physical",
                "daycare_code", mWorld.daycareCode, "age_group", "infants"));
        World.put("milestones", "msRoll", false, World.map("milestone_id", "msRoll", "milestone_name", "Rolls over",
                "domain_id", "domMotor", "age_group", "infants", "daycare_code", mWorld.daycareCode));
        Fragment screen = toScreen("Observation", "Liam");
        // Posting with no milestone is refused.
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts().contains("Select Milestone"));

        screen.getView().findViewById(R.id.img_food).performClick();
        World.idle();
        DialogFragment domains = dialogFragment("DialogDomainListing");
        // Picking the milestone in the domain list and tapping done attaches it to the
        // observation.
        clickRowWithText((RecyclerView) domains.getView().findViewById(R.id.rv_category_list), "Rolls over");
        domains.getView().findViewById(R.id.btn_done).performClick();
        World.idle();
        ((EditText) screen.getView().findViewById(R.id.edt_message)).setText("Rolled both ways");
        screen.getView().findViewById(R.id.btn_post).performClick();
        World.idle();
        List<Map<String, Object>> logs = World.where("activity", "studentId", mWorld.liamId);
        assertEquals(1, logs.size());
        assertEquals("Observation", logs.get(0).get("activityType"));
        // The milestone name appears in the stored milestones value.
        assertTrue(String.valueOf(logs.get(0).get("milestones")), String.valueOf(logs.get(0).get("milestones")).contains("Rolls over"));
        assertEquals(true, World.rtdb("studActivityRef/" + mWorld.liamId + "/" + logs.get(0).get("activityId")));
        assertEquals(1, notifications().size());
    }

    // ---- helpers ----

    private Fragment toScreen(String tile, String child) {
        // Grid tile, then child picker, then submit; returns the fragment shown afterwards.
        clickTile(openGrid(), tile);
        SelectChildrenForActivityFragment pick = (SelectChildrenForActivityFragment) current();
        pickChild(pick, child);
        submit(pick);
        return current();
    }

    private Fragment toFoodScreen(String child) {
        // Food is the grid tile named "Food".
        return toScreen("Food", child);
    }

    /** Opens the food screen's meal list on its catalogue segment. */
    private DialogFragment openFoodCatalogue(Fragment food) {
        food.getView().findViewById(R.id.img_food).performClick();
        World.idle();
        DialogFragment list = dialogFragment("DialogFoodListingActvity");
        ((android.view.ViewGroup) list.getView().findViewById(R.id.segmentedFoodButtonGroup)).getChildAt(1).performClick();
        World.idle();
        return list;
    }

    private DialogFragment dialogFragment(String simpleName) {
        // Runs pending transactions so a dialog fragment shown just before is registered.
        mHome.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : mHome.getSupportFragmentManager().getFragments()) {
            // Returns the first fragment whose class simple name matches; the failure lists all
            // fragments.
            if (f.getClass().getSimpleName().equals(simpleName)) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError(simpleName + " not shown: " + mHome.getSupportFragmentManager().getFragments());
    }
}
