package com.evvotec.childjournal;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import localapi.RestServer;

/**
 * The start (README: ./start): runs the app under Robolectric as Android would. Robolectric makes the
 * Application named in the manifest (MyApplication); this starts the REST stand-in in the same process
 * (it points the server setting at itself), launches the LAUNCHER activity, lets the main looper run
 * past the splash delay, follows each activity started, and prints the activity on top with its
 * visible texts. It makes no data and skips no screen.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Run.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTestHeader());
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Runs inside Robolectric's sandbox; left out of the normal test run by its name. */
    @RunWith(RobolectricTestRunner.class)
    public static class Run {
        @Test
        public void start() {
            Activity top = launch();
            System.out.println("Server: " + System.getProperty("childjournal.server"));
            System.out.println("Activity on top: " + top.getClass().getName());
            for (String text : visibleTexts(top)) {
                System.out.println("  " + text);
            }
        }
    }

    /** Starts the app from its launcher entry, as Android would, and returns the activity then on top. */
    public static Activity launch() {
        RestServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launcher == null) {
            throw new IllegalStateException("the manifest names no LAUNCHER activity");
        }
        Activity top = startActivity(launcher);
        // the splash waits 3 s before it moves on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            top = startActivity(next);
        }
        return top;
    }

    /** Builds the activity an intent names, runs it up to resumed and visible, and idles the main looper. */
    public static Activity startActivity(Intent intent) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("no activity class " + intent.getComponent(), e);
        }
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts shown on the activity's window: each shown TextView's text (an empty field's hint). */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            if (tv.getText() != null && tv.getText().length() > 0) {
                out.add(tv.getText().toString());
            } else if (tv instanceof EditText && tv.getHint() != null && tv.getHint().length() > 0) {
                out.add("[" + tv.getHint() + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
