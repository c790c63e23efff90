package com.evvotec.childjournal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.evvotec.childjournal.controllers.login.activities.GetStartedActivity;
import com.evvotec.childjournal.controllers.login.activities.SplashActivity;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartAppTest {

    @Test
    public void launcherShowsGetStartedWhenNobodyIsSignedIn() {
        Activity top = StartApp.launch();
        assertEquals(GetStartedActivity.class, top.getClass());
    }

    @Test
    public void backOnTheSplashOpensNothingAfterItsDelay() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
