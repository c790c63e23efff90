package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.evvotec.childjournal.controllers.login.activities.GetStartedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsGetStartedWhenNobodyIsSignedIn() {
        Activity top = StartApp.launch();
        assertEquals(GetStartedActivity.class, top.getClass());
    }
}
