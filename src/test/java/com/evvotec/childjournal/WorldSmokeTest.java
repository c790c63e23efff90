package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.evvotec.childjournal.controllers.home.activities.HomeActivity;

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
        assertEquals("Olivia Grant", ((TextView) home.mDrawerList.findViewById(R.id.name)).getText().toString());
        assertEquals("Owner", ((TextView) home.mDrawerList.findViewById(R.id.role)).getText().toString());
        assertEquals(1, World.where("login_history", "user_id", mWorld.adminUid).size());
    }

    @Test
    public void parentSignsInToHome() {
        HomeActivity home = mWorld.signInAs("parent");
        assertFalse(home.isFinishing());
        System.out.println("PARENT? " + World.texts(home));
        assertEquals("Nora Stone", ((TextView) home.mDrawerList.findViewById(R.id.name)).getText().toString());
        assertEquals("Emma", World.decrypt((String) World.doc("student", mWorld.emmaId).get("first_name")));
    }

    @Test
    public void staffSignsInToHomeWithTheRoom() {
        HomeActivity home = mWorld.signInAs("staff");
        assertTrue(World.texts(home).toString(), World.texts(home).contains("Liam Park"));
        assertEquals("Staff", ((TextView) home.mDrawerList.findViewById(R.id.role)).getText().toString());
        Object f = World.open(home, null, "Announcements");
        System.out.println("OPENED " + f);
    }
}
