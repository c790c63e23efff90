/*
 * Exercises the school management screens of the home activity under Robolectric, acting as admin,
 * staff or parent through the shared World fixture. Each test opens a screen by drawer title, by
 * switchFragment or by World.open with a fragment tag. It then types into CustomInputLayout
 * fields, picks spinner entries and clicks buttons, calls World.idle, and checks the stored
 * documents, the outbox records for mails, the dialogs shown and the current fragment. The helpers
 * at the end find rows in the first visible RecyclerView by their texts, select spinner entries by
 * label, locate action-bar buttons, and inspect or dismiss the dialogs Robolectric recorded. Rule
 * tests confirm that refused input leaves the stored documents unchanged.
 */
package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import com.evvotec.childjournal.controllers.home.fragments.AddStudentsManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditStudentManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.ParentsListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.StudentsListingManageSchoolFragment;
import com.evvotec.childjournal.model.Student;
import android.app.Dialog;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.controllers.home.fragments.AddEditParentManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.AddEditTeacherManageFragment;
import com.evvotec.childjournal.controllers.home.fragments.EditRoomsFragment;
import com.evvotec.childjournal.controllers.home.fragments.RoomsListingManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.TeachersListingManageSchoolFragment;
import com.evvotec.childjournal.model.Room;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;

import java.util.ArrayList;
import static org.junit.Assert.assertNull;
import org.robolectric.shadows.ShadowDialog;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.evvotec.childjournal.controllers.CustomInputLayout;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.EditSchoolProfileFragment;
import com.evvotec.childjournal.controllers.home.fragments.GetStartedListFragment;
import com.evvotec.childjournal.controllers.home.fragments.ManageSchoolFragment;
import com.evvotec.childjournal.controllers.home.fragments.MyFamilyParentsListFragment;
import com.evvotec.childjournal.controllers.home.fragments.SchoolSettingsFragment;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Manage school, driven through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class ManageSchoolTest {

    /**
     * Rebuilt for every test by setUp, so the seeded centre, room, people and counters start out
     * the same each time.
     */
    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    /** The admin opens Manage School from the drawer and sees the counters the server computed. */
    @Test
    public void schoolCounts() {
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Manage School");
        World.idle();
        // counter_updates (sent on opening) recomputed center_counters; open again to read them
        home.switchFragment("Manage School");
        World.idle();
        Fragment f = World.current(home);
        assertTrue(f instanceof ManageSchoolFragment);
        // The expected numbers match the seed: one room, two students, one parent and two staff,
        // counting the admin, who also has a teacher document.
        assertEquals("1", World.text(f, R.id.txt_rooms));
        assertEquals("2", World.text(f, R.id.txt_students));
        assertEquals("1", World.text(f, R.id.txt_parents));
        assertEquals("2", World.text(f, R.id.txt_teachers));
    }

    /** Staff: counts built from the staff member's own rooms by chained queries. */
    @Test
    public void schoolCountsForStaff() {
        HomeActivity home = mWorld.signInAs("staff");
        home.switchFragment("Manage School");
        World.idle();
        Fragment f = World.current(home);
        // Staff do not see the room counter row; its layout is GONE rather than showing a number.
        assertEquals(View.GONE, f.getView().findViewById(R.id.ll_rooms_staff).getVisibility());
        // These are the same student, parent and staff numbers the admin gets, here reached from
        // the staff member's single room.
        assertEquals("2", World.text(f, R.id.txt_students));
        assertEquals("1", World.text(f, R.id.txt_parents));
        assertEquals("2", World.text(f, R.id.txt_teachers));
    }

    /** A staff member in two rooms gets the students and parents of both rooms counted. */
    @Test
    public void schoolCountsForStaffInTwoRooms() {
        // Adds a second room for the staff member with one extra student, whose parent is added
        // below. The counts must cover both rooms: 2+1 students give 3 and 1+1 parents give 2.
        World.put("room", "roomDaisies02", false, World.map("room_id", "roomDaisies02", "room_name", "Daisies",
                "daycare_code", mWorld.daycareCode, "teacher", World.map(mWorld.staffUid, true),
                "student", World.map("zoe01", true)));
        World.put("student", "zoe01", true, World.map("first_name", World.encrypt("Zoe"),
                "last_name", World.encrypt("Gray"), "daycare_code", mWorld.daycareCode, "student_status", "Active",
                "student_id", "zoe01", "room_number", World.map("roomDaisies02", true)));
        World.put("parents", "parentGray01", true, World.map("first_name", "Paul", "last_name", "Gray",
                "login_status", "Active", "daycare_code", mWorld.daycareCode, "status", "Active",
                "user_id", "parentGray01", "student", World.map("zoe01", true)));
        // Writes straight to Firestore before sign-in, giving the staff member both room ids so
        // the chained queries start from two rooms.
        FirebaseFirestore.getInstance().collection("teacher").document(mWorld.staffUid)
                .update("room_number", World.map(mWorld.roomId, true, "roomDaisies02", true));
        HomeActivity home = mWorld.signInAs("staff");
        home.switchFragment("Manage School");
        World.idle();
        Fragment f = World.current(home);
        assertEquals("3", World.text(f, R.id.txt_students));
        assertEquals("2", World.text(f, R.id.txt_parents));
    }

    /** The admin edits the school profile (name, contact, time zone from the REST list). */
    @Test
    public void editSchoolProfile() {
        HomeActivity home = mWorld.signInAs("admin");
        // World.open with a null bundle shows the fragment by its tag without arguments.
        Fragment f = World.open(home, null, EditSchoolProfileFragment.TAG);
        ((CustomInputLayout) f.getView().findViewById(R.id.edt_name)).setInputText("Acorn Hill");
        ((CustomInputLayout) f.getView().findViewById(R.id.edt_location)).setInputText("12 Oak Lane");
        ((CustomInputLayout) f.getView().findViewById(R.id.edt_capacity)).setInputText("40");
        // The zone list needs more than three entries. Index 3 is expected to save as
        // America/Los_Angeles with offset -08:00.
        Spinner zones = f.getView().findViewById(R.id.spinner_time_zones);
        assertTrue(zones.getAdapter().getCount() > 3);
        zones.setSelection(3);
        World.idle();
        // Supplies a picked image so the save also stores a logo; the saved daycare_pic URL must
        // contain profile_pic.
        World.pickPhoto(home, f);
        f.getView().findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        Map<String, Object> dayCare = World.doc("dayCare", mWorld.daycareId);
        assertEquals("Acorn Hill", dayCare.get("daycare_name"));
        assertEquals("12 Oak Lane", dayCare.get("daycare_location"));
        assertEquals("America/Los_Angeles", dayCare.get("timezone"));
        assertEquals("-08:00", dayCare.get("time_diff_from_UTC"));
        // dialogShown searches every dialog shown so far, so a dialog already closed still counts.
        assertTrue(dialogShown(home.getString(R.string.profile_saved)));
        String logo = (String) dayCare.get("daycare_pic");
        assertTrue(logo, logo.contains("profile_pic"));
    }

    /** The admin turns on kiosk and QR mode (the centre QR is generated) and saves the settings. */
    @Test
    public void schoolSettingsWithCentreQr() {
        HomeActivity home = mWorld.signInAs("admin");
        Fragment f = World.open(home, null, SchoolSettingsFragment.TAG);
        // Each click toggles its switch. Both are expected to end up true, while checkin_lock is
        // left untouched and stays false.
        f.getView().findViewById(R.id.switch_kiosk_pin).performClick();
        f.getView().findViewById(R.id.switch_qr_code).performClick();
        // Idles between the switches and the save so the work started by the QR switch finishes
        // first and qr_url gets written.
        World.idle();
        f.getView().findViewById(R.id.btn_update_schools_settings).performClick();
        World.idle();
        Map<String, Object> dayCare = World.doc("dayCare", mWorld.daycareId);
        assertEquals(true, dayCare.get("kiosk_mode"));
        assertEquals(true, dayCare.get("qr_mode"));
        assertEquals(false, dayCare.get("checkin_lock"));
        assertNotNull(dayCare.get("qr_url"));
    }

    /** The admin adds a room from the rooms list, renames it, then deletes it. */
    @Test
    public void addRenameDeleteRoom() {
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Manage School");
        World.idle();
        // From Manage School the rooms card opens the room list, whose right action-bar button
        // opens an empty room form.
        World.current(home).getView().findViewById(R.id.card_view_rooms).performClick();
        World.idle();
        rightButton(home).performClick();
        World.idle();
        Fragment edit = World.current(home);
        ((CustomInputLayout) edit.getView().findViewById(R.id.room_name)).setInputText("Daisies");
        ((CustomInputLayout) edit.getView().findViewById(R.id.room_ratio)).setInputText("6");
        edit.getView().findViewById(R.id.btn_save_room).performClick();
        World.idle();
        List<Map<String, Object>> rooms = World.where("room", "room_name", "Daisies");
        assertEquals(1, rooms.size());
        String roomId = (String) rooms.get(0).get("room_id");
        // The ratio is stored as the typed string "6", not as a number.
        assertEquals("6", rooms.get(0).get("room_ratio"));
        // The creating admin is linked both ways: listed in the new room's teacher map, and
        // holding the new room id in the admin's own room_number map.
        assertEquals(true, ((Map<?, ?>) rooms.get(0).get("teacher")).get(mWorld.adminUid));
        assertEquals(true, ((Map<?, ?>) World.doc("teacher", mWorld.adminUid).get("room_number")).get(roomId));

        // openRow reopens the room list by tag and clicks the row showing the new name, which
        // opens that room for editing.
        openRow(home, RoomsListingManageSchoolFragment.TAG, "Daisies");
        edit = World.current(home);
        ((CustomInputLayout) edit.getView().findViewById(R.id.room_name)).setInputText("Daisy Room");
        edit.getView().findViewById(R.id.btn_save_room).performClick();
        World.idle();
        assertEquals("Daisy Room", World.doc("room", roomId).get("room_name"));

        // On the form of an existing room the right action-bar button deletes it, once confirmed
        // with the dialog's positive button.
        openRow(home, RoomsListingManageSchoolFragment.TAG, "Daisy Room");
        rightButton(home).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(World.doc("room", roomId));
    }

    /** A room whose teacher map still lists a removed staff member is deleted all the same. */
    @Test
    public void deleteRoomListingARemovedTeacher() {
        // The room's teacher map names the admin and an id that has no teacher document, so the
        // delete must complete even though one teacher cannot be found.
        World.put("room", "roomDaisies02", false, World.map("room_id", "roomDaisies02", "room_name", "Daisies",
                "daycare_code", mWorld.daycareCode, "teacher", World.map(mWorld.adminUid, true, "teacherGone01", true)));
        // Also links the admin to the extra room, giving the delete a room_number entry to remove.
        FirebaseFirestore.getInstance().collection("teacher").document(mWorld.adminUid)
                .update("room_number", World.map(mWorld.roomId, true, "roomDaisies02", true));
        HomeActivity home = mWorld.signInAs("admin");
        openRow(home, RoomsListingManageSchoolFragment.TAG, "Daisies");
        rightButton(home).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(World.doc("room", "roomDaisies02"));
        // The deleted room's id must be gone from the admin's room_number map.
        assertNull(((Map<?, ?>) World.doc("teacher", mWorld.adminUid).get("room_number")).get("roomDaisies02"));
    }

    /** Staff beyond the free limit needs premium; an invite (one staff left) creates the user and mails; edit; resend. */
    @Test
    public void inviteEditAndResendStaff() {
        HomeActivity home = mWorld.signInAs("admin");
        Fragment list = World.open(home, null, TeachersListingManageSchoolFragment.TAG);
        // With two staff the add button shows the upgrade sheet instead of a form.
        // dismissUpgradeSheet closes it before the list is used again.
        rightButton(home).performClick();
        World.idle();
        assertTrue("upgrade sheet with two staff", World.upgradeSheetShown());
        dismissUpgradeSheet();

        // resend the invite to Sam from his row
        clickInRow(list, mWorld.staffFirst + " " + mWorld.staffLast, R.id.txt_resend_invite);
        // The resend record for staff must carry the id of the staff member whose row was clicked.
        assertEquals(mWorld.staffUid, World.lastOutbox("resendInviteToStaff").get("teacher_id"));

        // edit Sam: new first name
        openRow(home, TeachersListingManageSchoolFragment.TAG, mWorld.staffFirst + " " + mWorld.staffLast);
        Fragment edit = World.current(home);
        ((CustomInputLayout) edit.getView().findViewById(R.id.first_name)).setInputText("Samuel");
        edit.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        assertEquals("Samuel", World.doc("teacher", mWorld.staffUid).get("first_name"));

        // with Sam gone the owner is alone: a new staff member can be invited
        FirebaseFirestore.getInstance().collection("teacher").document(mWorld.staffUid).delete();
        // Reopened so the list reflects the deletion before the add button is tried again.
        World.open(home, null, TeachersListingManageSchoolFragment.TAG);
        rightButton(home).performClick();
        World.idle();
        edit = World.current(home);
        assertTrue(String.valueOf(edit), edit instanceof AddEditTeacherManageFragment);
        ((CustomInputLayout) edit.getView().findViewById(R.id.first_name)).setInputText("Tara");
        ((CustomInputLayout) edit.getView().findViewById(R.id.last_name)).setInputText("Bell");
        ((CustomInputLayout) edit.getView().findViewById(R.id.email)).setInputText("tara.bell@acorns.test");
        // The room field is tapped first, then the spinner is set through selectItem, which also
        // matches Room items by name.
        edit.getView().findViewById(R.id.txt_staff_room).performClick();
        selectItem((Spinner) edit.getView().findViewById(R.id.spinner_rooms), mWorld.roomName);
        edit.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        List<Map<String, Object>> tara = World.where("teacher", "user_email", "tara.bell@acorns.test");
        assertEquals(1, tara.size());
        // A fresh invite is stored as pending and linked to the chosen room. It also gets a Users
        // document under its user_id and a signup mail in the outbox.
        assertEquals("pending", tara.get(0).get("status"));
        assertEquals(true, ((Map<?, ?>) tara.get(0).get("room_number")).get(mWorld.roomId));
        assertNotNull(World.doc("Users", (String) tara.get(0).get("user_id")));
        assertNotNull(World.lastOutbox("staffSignupEmail"));
        // the new account is made without signing the admin out
        assertEquals(mWorld.adminUid, FirebaseAuth.getInstance().getCurrentUser().getUid());
    }

    /** The admin resends Nora's invite, invites a new parent linked to Liam, and edits Nora. */
    @Test
    public void inviteEditAndResendParent() {
        HomeActivity home = mWorld.signInAs("admin");
        Fragment list = World.open(home, null, ParentsListingManageSchoolFragment.TAG);
        // The resend link sits inside the parent's row; clickInRow clicks it by id without opening
        // the row.
        clickInRow(list, mWorld.parentFirst + " " + mWorld.parentLast, R.id.txt_resend_invite);
        assertEquals(mWorld.parentUid, World.lastOutbox("resendInviteToParent").get("parent_id"));

        rightButton(home).performClick();
        World.idle();
        Fragment add = World.current(home);
        ((CustomInputLayout) add.getView().findViewById(R.id.first_name)).setInputText("Paul");
        ((CustomInputLayout) add.getView().findViewById(R.id.last_name)).setInputText("Park");
        ((CustomInputLayout) add.getView().findViewById(R.id.email)).setInputText("paul.park@family.test");
        add.getView().findViewById(R.id.img_student).performClick();
        World.idle();
        // The child picker is a DialogFragment added with an empty tag, so it is looked up by "".
        DialogFragment pick = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
        // Clicking a row in the picker and then done links that child to the parent being added.
        row(pick, "Liam Park").performClick();
        World.idle();
        pick.getView().findViewById(R.id.txt_done).performClick();
        World.idle();
        add.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        List<Map<String, Object>> paul = World.where("parents", "user_email", "paul.park@family.test");
        assertEquals(1, paul.size());
        String paulId = (String) paul.get(0).get("user_id");
        // The link is written on both sides: the child id in the parent's student map and the
        // parent id in the student's parents map.
        assertEquals(true, ((Map<?, ?>) paul.get(0).get("student")).get(mWorld.liamId));
        assertEquals(true, ((Map<?, ?>) World.doc("student", mWorld.liamId).get("parents")).get(paulId));
        assertEquals("paul.park@family.test", World.lastOutbox("parentSignupEmail").get("user_email"));
        // Creating the parent account must leave the admin signed in.
        assertEquals(mWorld.adminUid, FirebaseAuth.getInstance().getCurrentUser().getUid());

        openRow(home, ParentsListingManageSchoolFragment.TAG, mWorld.parentFirst + " " + mWorld.parentLast);
        Fragment edit = World.current(home);
        ((CustomInputLayout) edit.getView().findViewById(R.id.first_name)).setInputText("Noreen");
        edit.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        assertEquals("Noreen", World.doc("parents", mWorld.parentUid).get("first_name"));
    }

    /** The delete button of Nora's form removes her: parent and Users record inactive, Emma no longer linked. */
    @Test
    public void deleteParentWithTheFormButton() {
        HomeActivity home = mWorld.signInAs("admin");
        openRow(home, ParentsListingManageSchoolFragment.TAG, mWorld.parentFirst + " " + mWorld.parentLast);
        World.current(home).getView().findViewById(R.id.btn_delete_teacher).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        // Both login_status fields become Inactive while the documents remain; only the student's
        // link to this parent is removed.
        assertEquals("Inactive", World.doc("parents", mWorld.parentUid).get("login_status"));
        assertEquals("Inactive", World.doc("Users", mWorld.parentUid).get("login_status"));
        assertNull(((Map<?, ?>) World.doc("student", mWorld.emmaId).get("parents")).get(mWorld.parentUid));
    }

    /** The student list shows the school's students; the search narrows it; the filter keeps one status in one room. */
    @Test
    public void studentListSearchAndFilter() {
        // Adds a Graduated student in the seeded room, giving the status filter below someone to
        // exclude.
        World.put("student", "zoe01", true, World.map("first_name", World.encrypt("Zoe"),
                "last_name", World.encrypt("Gray"), "daycare_code", mWorld.daycareCode, "student_status", "Graduated",
                "student_id", "zoe01", "room_number", World.map(mWorld.roomId, true)));
        HomeActivity home = mWorld.signInAs("admin");
        Fragment list = World.open(home, null, StudentsListingManageSchoolFragment.TAG);
        // row throws an AssertionError when the text is absent, so these calls double as
        // assertions that both names are listed.
        row(list, "Emma Stone");
        row(list, "Zoe Gray");
        ((EditText) list.getView().findViewById(R.id.edt_search_student)).setText("lia");
        World.idle();
        assertEquals(1, findRecycler(list.getView()).getAdapter().getItemCount());
        row(list, "Liam Park");

        // The student list installs its own action bar; its first right image opens the filter
        // sheet.
        home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction).performClick();
        World.idle();
        Dialog sheet = ShadowDialog.getLatestDialog();
        android.widget.GridView statuses = sheet.findViewById(R.id.status_type);
        // Grid item 0 plus the seeded room is expected to leave the two active students, so item 0
        // must drop the Graduated one.
        statuses.performItemClick(null, 0, 0);
        selectItem((Spinner) sheet.findViewById(R.id.select_room), mWorld.roomName);
        sheet.findViewById(R.id.btn_submit).performClick();
        World.idle();
        assertEquals(2, findRecycler(list.getView()).getAdapter().getItemCount());
        row(list, "Emma Stone");
        row(list, "Liam Park");
    }

    /** The admin adds a student to Sunflowers: names stored encrypted, room linked, counter updated. */
    @Test
    public void addStudent() {
        HomeActivity home = mWorld.signInAs("admin");
        World.open(home, null, StudentsListingManageSchoolFragment.TAG);
        // addButton reaches the second right image of the list's action bar, which opens the add
        // form.
        addButton(home).performClick();
        World.idle();
        Fragment add = World.current(home);
        assertTrue(String.valueOf(add), add instanceof AddStudentsManageFragment);
        ((CustomInputLayout) add.getView().findViewById(R.id.first_name)).setInputText("Mia");
        ((CustomInputLayout) add.getView().findViewById(R.id.last_name)).setInputText("Lopez");
        selectItem((Spinner) add.getView().findViewById(R.id.spinner_rooms), mWorld.roomName);
        add.getView().findViewById(R.id.btn_save_student).performClick();
        World.idle();
        // Names are stored encrypted, so the query matches on World.encrypt of the typed name.
        List<Map<String, Object>> mia = World.where("student", "first_name", World.encrypt("Mia"));
        assertEquals(1, mia.size());
        assertEquals("Active", mia.get(0).get("student_status"));
        String miaId = (String) mia.get(0).get("student_id");
        assertEquals(true, ((Map<?, ?>) mia.get(0).get("room_number")).get(mWorld.roomId));
        assertEquals(true, ((Map<?, ?>) World.doc("room", mWorld.roomId).get("student")).get(miaId));
        // The counter document is found by daycare_code. The two seeded students plus the new one
        // give 3.
        Map<?, ?> counters = (Map<?, ?>) World.where("center_counters", "daycare_code", mWorld.daycareCode).get(0).get("center_counters");
        assertEquals(3L, ((Number) counters.get("student_count")).longValue());
    }

    /** With 10 active students, adding one or re-activating one shows the upgrade sheet. */
    @Test
    public void tenActiveStudentsGateAddAndReactivate() {
        // Eight extra active students plus the two seeded ones make ten active. An Inactive
        // eleventh student is seeded for the re-activation check.
        for (int i = 0; i < 8; i++) {
            World.put("student", "extra" + i, true, World.map("first_name", World.encrypt("Kid" + i),
                    "last_name", World.encrypt("Extra"), "daycare_code", mWorld.daycareCode, "student_status", "Active",
                    "student_id", "extra" + i, "room_number", World.map(mWorld.roomId, true)));
        }
        World.put("student", "zoe01", true, World.map("first_name", World.encrypt("Zoe"),
                "last_name", World.encrypt("Gray"), "daycare_code", mWorld.daycareCode, "student_status", "Inactive",
                "student_id", "zoe01", "room_number", World.map(mWorld.roomId, true)));
        HomeActivity home = mWorld.signInAs("admin");
        World.open(home, null, StudentsListingManageSchoolFragment.TAG);
        addButton(home).performClick();
        World.idle();
        // The add is refused: the sheet shows and the list stays in front.
        assertTrue("add: upgrade sheet", World.upgradeSheetShown());
        assertTrue(World.current(home) instanceof StudentsListingManageSchoolFragment);
        dismissUpgradeSheet();

        Bundle b = new Bundle();
        // The edit form receives the student under the bundle_key_student argument, built from the
        // stored document.
        b.putSerializable("bundle_key_student", new Student(World.doc("student", "zoe01")));
        Fragment edit = World.open(home, b, EditStudentManageSchoolFragment.TAG);
        Spinner status = edit.getView().findViewById(R.id.spinner_status);
        // Merely choosing Active in the status spinner raises the sheet. The stored status stays
        // Inactive because nothing was saved.
        selectText(status, "Active");
        assertTrue("re-activate: upgrade sheet", World.upgradeSheetShown());
        assertEquals("Inactive", World.doc("student", "zoe01").get("student_status"));
    }

    /** The admin edits Liam (name, status) and then deletes him: he leaves the room. */
    @Test
    public void editAndDeleteStudent() {
        // Seeds an encrypted emergency phone to show that an update keeps, after decryption, the
        // fields the form does not change.
        FirebaseFirestore.getInstance().collection("student").document(mWorld.liamId)
                .update("emergency_phone_1", World.encrypt("5550001111"));
        HomeActivity home = mWorld.signInAs("admin");
        openRow(home, StudentsListingManageSchoolFragment.TAG, "Liam Park");
        Fragment edit = World.current(home);
        assertTrue(String.valueOf(edit), edit instanceof EditStudentManageSchoolFragment);
        ((CustomInputLayout) edit.getView().findViewById(R.id.edt_first_name)).setInputText("William");
        selectText((Spinner) edit.getView().findViewById(R.id.spinner_status), "Inactive");
        World.pickPhoto(home, edit);
        edit.getView().findViewById(R.id.btn_update).performClick();
        World.idle();
        Map<String, Object> liam = World.doc("student", mWorld.liamId);
        // first_name is encrypted in storage, so it is decrypted before the comparison.
        assertEquals("William", World.decrypt((String) liam.get("first_name")));
        assertEquals("Inactive", liam.get("student_status"));
        assertEquals("5550001111", World.decrypt((String) liam.get("emergency_phone_1")));
        // After the update, daycare_schedule holds an empty string.
        assertEquals("", liam.get("daycare_schedule"));
        assertTrue(String.valueOf(liam.get("profile_url")), String.valueOf(liam.get("profile_url")).contains("profile_pic"));

        // Reopens the form with the updated document, then deletes through the right action-bar
        // button and the positive dialog button.
        Bundle b = new Bundle();
        b.putSerializable("bundle_key_student", new Student(liam));
        World.open(home, b, EditStudentManageSchoolFragment.TAG);
        rightButton(home).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(World.doc("student", mWorld.liamId));
        // Deletion removes both the student document and the room's entry for that student.
        assertNull(((Map<?, ?>) World.doc("room", mWorld.roomId).get("student")).get(mWorld.liamId));
    }

    /** Deleting Emma, who has a parent, unlinks the parent and brings the student count down. */
    @Test
    public void deleteStudentWithParentUpdatesTheCount() {
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Manage School");
        World.idle();
        Bundle b = new Bundle();
        b.putSerializable("bundle_key_student", new Student(World.doc("student", mWorld.emmaId)));
        World.open(home, b, EditStudentManageSchoolFragment.TAG);
        rightButton(home).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(World.doc("student", mWorld.emmaId));
        // The parent's student map must lose the deleted child's id.
        assertNull(((Map<?, ?>) World.doc("parents", mWorld.parentUid).get("student")).get(mWorld.emmaId));
        Map<?, ?> counters = (Map<?, ?>) World.where("center_counters", "daycare_code", mWorld.daycareCode).get(0).get("center_counters");
        // Two seeded students minus the deleted one give a count of 1.
        assertEquals(1L, ((Number) counters.get("student_count")).longValue());
    }

    /** A student in no room (her room map is empty) is deleted through the whole chain: the count comes down. */
    @Test
    public void deleteStudentInNoRoom() {
        // An empty room_number map leaves the delete no room to unlink, yet the delete must still
        // run to the end and update the counter.
        World.put("student", "zoe01", true, World.map("first_name", World.encrypt("Zoe"),
                "last_name", World.encrypt("Gray"), "daycare_code", mWorld.daycareCode, "student_status", "Active",
                "student_id", "zoe01", "room_number", World.map()));
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Manage School");
        World.idle();
        Bundle b = new Bundle();
        b.putSerializable("bundle_key_student", new Student(World.doc("student", "zoe01")));
        World.open(home, b, EditStudentManageSchoolFragment.TAG);
        rightButton(home).performClick();
        World.idle();
        World.clickDialogButton(AlertDialog.BUTTON_POSITIVE);
        assertNull(World.doc("student", "zoe01"));
        // The success dialog shows that the delete chain reached its last step.
        assertTrue(dialogShown(home.getString(R.string.student_deleted_successfully)));
        Map<?, ?> counters = (Map<?, ?>) World.where("center_counters", "daycare_code", mWorld.daycareCode).get(0).get("center_counters");
        // The count of 2 equals the two seeded students once the added one is gone.
        assertEquals(2L, ((Number) counters.get("student_count")).longValue());
    }

    /** The Get-Started checklist: rooms open the room list, students the add screen, staff hits the premium limit. */
    @Test
    public void getStartedChecklist() {
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Get Started");
        World.idle();
        Fragment list = World.current(home);
        assertTrue(String.valueOf(list), list instanceof GetStartedListFragment);
        // The staff step meets the same two-staff limit as the staff list, so the upgrade sheet is
        // shown and then dismissed.
        list.getView().findViewById(R.id.ll_invite_your_teachers).performClick();
        World.idle();
        assertTrue("staff: upgrade sheet", World.upgradeSheetShown());
        dismissUpgradeSheet();
        list.getView().findViewById(R.id.ll_add_your_students).performClick();
        World.idle();
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof AddStudentsManageFragment);
        // Reopened because the student step replaced the checklist.
        home.switchFragment("Get Started");
        World.idle();
        World.current(home).getView().findViewById(R.id.ll_add_rooms).performClick();
        World.idle();
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof RoomsListingManageSchoolFragment);
    }

    /** Rule: with no room yet, the staff and student steps ask for a room first. */
    @Test
    public void getStartedAsksForARoomFirst() {
        // Deleting the only seeded room leaves the centre with no room.
        FirebaseFirestore.getInstance().collection("room").document(mWorld.roomId).delete();
        HomeActivity home = mWorld.signInAs("admin");
        home.switchFragment("Get Started");
        World.idle();
        World.current(home).getView().findViewById(R.id.ll_invite_your_teachers).performClick();
        World.idle();
        assertTrue(World.lastDialogTexts().toString(), World.lastDialogTexts()
                .contains(home.getString(R.string.add_a_room_to_your_center_before_you_add_teacher)));
        // The checklist stays in front: the dialog asks for a room and no staff form opens.
        assertTrue(World.current(home) instanceof GetStartedListFragment);
    }

    /** The parent invites a family member (type Parent) for Emma, sees them listed, resends the invite, edits them. */
    @Test
    public void parentInvitesFamilyMember() {
        HomeActivity home = mWorld.signInAs("parent");
        // A parent's Invite family drawer entry leads to the family list, whose right button opens
        // the invite form.
        World.clickDrawer(home, "Invite family");
        World.idle();
        assertTrue(String.valueOf(World.current(home)), World.current(home) instanceof MyFamilyParentsListFragment);
        rightButton(home).performClick();
        World.idle();
        Fragment invite = World.current(home);
        ((CustomInputLayout) invite.getView().findViewById(R.id.first_name)).setInputText("Gina");
        ((CustomInputLayout) invite.getView().findViewById(R.id.last_name)).setInputText("Stone");
        ((CustomInputLayout) invite.getView().findViewById(R.id.email)).setInputText("gina.stone@family.test");
        // The type picked here is stored as user_type parent.
        selectText((Spinner) invite.getView().findViewById(R.id.selectType), "Parent");
        invite.getView().findViewById(R.id.img_student).performClick();
        World.idle();
        DialogFragment pick = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("");
        row(pick, "Emma Stone").performClick();
        World.idle();
        pick.getView().findViewById(R.id.txt_done).performClick();
        World.idle();
        invite.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        List<Map<String, Object>> gina = World.where("parents", "user_email", "gina.stone@family.test");
        assertEquals(1, gina.size());
        // The family member is stored as a parents document, with added_by pointing at the
        // inviting parent.
        assertEquals("parent", gina.get(0).get("user_type"));
        assertEquals(mWorld.parentUid, gina.get(0).get("added_by"));
        String ginaId = (String) gina.get(0).get("user_id");
        assertEquals(true, ((Map<?, ?>) World.doc("student", mWorld.emmaId).get("parents")).get(ginaId));
        assertNotNull(World.lastOutbox("familyMemberSignupEmail"));

        World.clickDrawer(home, "Invite family");
        World.idle();
        // The list is reopened so the new member is listed. The resend link in that row writes a
        // resend record with the member's id.
        clickInRow(World.current(home), "Gina Stone", R.id.txt_resend_invite);
        assertEquals(ginaId, World.lastOutbox("resendInviteToFamilyMember").get("parent_id"));

        row(World.current(home), "Gina Stone").performClick();
        World.idle();
        Fragment edit = World.current(home);
        // The edit form restores the stored type into the spinner.
        assertEquals("Parent", ((Spinner) edit.getView().findViewById(R.id.selectType)).getSelectedItem().toString());
        ((CustomInputLayout) edit.getView().findViewById(R.id.first_name)).setInputText("Georgina");
        // A single click turns invoice access on, so Invoice_access is saved as true.
        edit.getView().findViewById(R.id.switch_invoice_access).performClick();
        edit.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        Map<String, Object> saved = World.doc("parents", ginaId);
        assertEquals("Georgina", saved.get("first_name"));
        assertEquals(true, saved.get("Invoice_access"));
        // Saving keeps the child link in the member's student map.
        assertEquals(true, ((Map<?, ?>) saved.get("student")).get(mWorld.emmaId));
    }

    /** Editing a family member who has invoice access, without touching the switch, keeps the access. */
    @Test
    public void editFamilyMemberKeepsInvoiceAccess() {
        // Seeds a family member who already holds Invoice_access true.
        World.put("parents", "familyGina01", true, World.map("first_name", "Gina", "last_name", "Stone",
                "login_status", "Active", "daycare_code", mWorld.daycareCode, "status", "Active",
                "user_email", "gina.stone@family.test", "user_id", "familyGina01", "user_type", "parent",
                "added_by", mWorld.parentUid, "Invoice_access", true, "student", World.map(mWorld.emmaId, true)));
        HomeActivity home = mWorld.signInAs("parent");
        World.clickDrawer(home, "Invite family");
        World.idle();
        row(World.current(home), "Gina Stone").performClick();
        World.idle();
        Fragment edit = World.current(home);
        ((CustomInputLayout) edit.getView().findViewById(R.id.first_name)).setInputText("Georgina");
        edit.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        Map<String, Object> saved = World.doc("parents", "familyGina01");
        assertEquals("Georgina", saved.get("first_name"));
        // Saving without touching the switch must not reset the stored access.
        assertEquals(true, saved.get("Invoice_access"));
    }

    /** Rules: an empty room name and a name already used (any case) are refused, nothing written. */
    @Test
    public void roomNameMustBeGivenAndNew() {
        HomeActivity home = mWorld.signInAs("admin");
        Fragment edit = World.open(home, null, EditRoomsFragment.TAG);
        // Saving with no name puts an error text on the room_name field instead of writing
        // anything.
        edit.getView().findViewById(R.id.btn_save_room).performClick();
        World.idle();
        assertTrue(World.textsIn(edit.getView().findViewById(R.id.room_name)).contains("Please Enter Room Name"));
        ((CustomInputLayout) edit.getView().findViewById(R.id.room_name)).setInputText("sunflowers");
        edit.getView().findViewById(R.id.btn_save_room).performClick();
        World.idle();
        assertTrue(World.textsIn(edit.getView().findViewById(R.id.room_name)).contains("Room Name Already Exists"));
        // After both refusals, only the seeded room exists for the centre.
        assertEquals(1, World.where("room", "daycare_code", mWorld.daycareCode).size());
    }

    /** Rules: a missing mandatory field, a malformed email, a parent with no child are refused. */
    @Test
    public void formsRefuseMissingOrWrongFields() {
        HomeActivity home = mWorld.signInAs("admin");
        Fragment profile = World.open(home, null, EditSchoolProfileFragment.TAG);
        ((CustomInputLayout) profile.getView().findViewById(R.id.edt_name)).setInputText("");
        profile.getView().findViewById(R.id.btn_save_profile).performClick();
        World.idle();
        assertTrue(dialogShown(home.getString(R.string.please_fill_all_the_mandatory_fields)));
        assertEquals(mWorld.daycareName, World.doc("dayCare", mWorld.daycareId).get("daycare_name"));

        Fragment staff = World.open(home, null, AddEditTeacherManageFragment.TAG);
        ((CustomInputLayout) staff.getView().findViewById(R.id.first_name)).setInputText("Tara");
        ((CustomInputLayout) staff.getView().findViewById(R.id.email)).setInputText("tara.bell@");
        staff.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        assertTrue(World.textsIn(staff.getView().findViewById(R.id.email)).contains(home.getString(R.string.enter_email)));
        assertTrue(World.where("teacher", "first_name", "Tara").isEmpty());

        Fragment parent = World.open(home, null, AddEditParentManageFragment.TAG);
        ((CustomInputLayout) parent.getView().findViewById(R.id.first_name)).setInputText("Paul");
        ((CustomInputLayout) parent.getView().findViewById(R.id.email)).setInputText("paul.park@family.test");
        // A parent needs at least one child. Saving without a pick shows Select student and writes
        // nothing.
        parent.getView().findViewById(R.id.btn_save_teacher).performClick();
        World.idle();
        assertTrue(dialogShown("Select student"));
        assertTrue(World.where("parents", "user_email", "paul.park@family.test").isEmpty());
    }

    // ---- helpers ----

    /** Opens a list screen by tag and clicks the row that shows the text. */
    private static void openRow(HomeActivity home, String tag, String rowText) {
        // Opens the list by tag each time, so the rows reflect the latest stored data.
        Fragment list = World.open(home, null, tag);
        row(list, rowText).performClick();
        World.idle();
    }

    /**
     * Clicks a child view inside the row, such as a resend link, rather than the row itself.
     */
    private static void clickInRow(Fragment list, String rowText, int id) {
        row(list, rowText).findViewById(id).performClick();
        World.idle();
    }

    /**
     * Lays out the RecyclerView so its children exist, then returns the first attached row whose
     * texts include the exact text. Only rows that are laid out are searched, and the error
     * message lists every text seen.
     */
    private static View row(Fragment list, String rowText) {
        RecyclerView rv = findRecycler(list.getView());
        World.layout(rv);
        List<String> seen = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View child = rv.getChildAt(i);
            List<String> texts = new ArrayList<>();
            World.collectTexts(child, texts);
            seen.addAll(texts);
            if (texts.contains(rowText)) {
                return child;
            }
        }
        throw new AssertionError("no row " + rowText + " in " + seen);
    }

    /**
     * Depth-first search for the first RecyclerView that is VISIBLE. A hidden one is not returned
     * but its children are still searched, and the result is null when none is found.
     */
    private static RecyclerView findRecycler(View v) {
        if (v instanceof RecyclerView && v.getVisibility() == View.VISIBLE) {
            return (RecyclerView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                RecyclerView r = findRecycler(((ViewGroup) v).getChildAt(i));
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    /**
     * Accepts an entry whose string form contains the label, or a Room whose name equals it. The
     * first match wins, so a label found in several entries selects the earliest.
     */
    private static void selectItem(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (String.valueOf(spinner.getAdapter().getItem(i)).contains(label)
                    || label.equals(nameOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                World.idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner of " + spinner.getAdapter().getCount());
    }

    /**
     * Gives the room name for Room items and null for anything else, so the equals check in
     * selectItem fails for other items.
     */
    private static String nameOf(Object item) {
        return item instanceof Room ? ((Room) item).getRoomName() : null;
    }

    /** The action bar's right button of the home screen. */
    private static View rightButton(HomeActivity home) {
        return home.findViewById(R.id.actionbar).findViewById(R.id.relRight);
    }

    /** The student list's add icon: the second right image of the bar the list installs (actionbar_announcement). */
    private static View addButton(HomeActivity home) {
        return home.findViewById(R.id.actionbar_announcement).findViewById(R.id.imRytAction2);
    }

    /**
     * Unlike selectItem, this requires the entry's string form to equal the label exactly.
     */
    private static void selectText(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (label.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
                spinner.setSelection(i);
                World.idle();
                return;
            }
        }
        throw new AssertionError("no " + label + " in spinner");
    }

    /** True when some dialog shown so far holds the text. */
    private static boolean dialogShown(String text) {
        // Searches every dialog Robolectric recorded as shown, not only the latest one.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<String> texts = new ArrayList<>();
            // A dialog without a window contributes no texts, so it never matches.
            if (d.getWindow() != null) {
                World.collectTexts(d.getWindow().getDecorView(), texts);
            }
            if (texts.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Closes every BottomSheetDialog shown so far, then idles so the dismissal is handled before
     * the next step.
     */
    private static void dismissUpgradeSheet() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof BottomSheetDialog) {
                d.dismiss();
            }
        }
        World.idle();
    }
}
