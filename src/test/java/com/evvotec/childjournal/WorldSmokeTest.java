package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.AnnouncementsTeacherFragment;
import com.evvotec.childjournal.controllers.home.fragments.DashBoardFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Proves the shared fixture: each role signs in through LoginActivity and reaches Home. */
@RunWith(RobolectricTestRunner.class)
public class WorldSmokeTest {

    private World mWorld;

    @Before
    public void setUp() {
        mWorld = World.create();
    }

    @Test
    public void adminSignsInToHome() {
        HomeActivity home = mWorld.signInAs("admin");
        assertFalse(home.isFinishing());
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Emma Stone"));
        assertEquals("Olivia Grant", drawerText(home, R.id.name));
        assertEquals("Owner", drawerText(home, R.id.role));
        assertEquals(1, World.where("login_history", "user_id", mWorld.adminUid).size());
    }

    @Test
    public void staffSignsInToHomeAndOpensAScreen() {
        HomeActivity home = mWorld.signInAs("staff");
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Liam Park"));
        assertEquals("Staff", drawerText(home, R.id.role));
        assertTrue(World.open(home, null, "Announcements") instanceof AnnouncementsTeacherFragment);
    }

    @Test
    public void parentSignsInToHome() {
        HomeActivity home = mWorld.signInAs("parent");
        assertFalse(home.isFinishing());
        assertEquals("Nora Stone", drawerText(home, R.id.name));
        assertTrue(home.getSupportFragmentManager().findFragmentById(R.id.frag_container) instanceof DashBoardFragment);
        assertEquals("Emma", World.decrypt((String) World.doc("student", mWorld.emmaId).get("first_name")));
    }

    private static String drawerText(HomeActivity home, int id) {
        return ((TextView) home.mDrawerList.findViewById(id)).getText().toString();
    }
}
