/*
 * Shows the splash layout and turns on Firestore offline persistence. After three seconds it sends
 * the user to HomeActivity when the session reports a login, and to GetStartedActivity otherwise.
 * Extras on the current intent are forwarded to HomeActivity. onNewIntent replaces the stored
 * intent so the delayed check sees the latest extras, and onDestroy cancels the pending check.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

public class SplashActivity extends AppCompatActivity {
    MyApplication app;
    UserSession mUserSession;
    Handler handler;
    private Bundle mBundle = null;
    private String ghghgh = null;

    private void FunSplash() {
        app = MyApplication.getMyApplicationInstance();
        mUserSession = app.getUserSession();
        handler = new Handler();
        // The delay is 3000 ms; the Handler runs the check on the main thread it was created on.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserSession.getDayCareCode();
                    mUserSession.getUserType();
                    if (mUserSession.isLogin()) {

                        // getIntent() is read when the delay ends, not at creation, so an intent
                        // delivered through onNewIntent in the meantime is the one whose extras
                        // are passed on.
                        Bundle extras = getIntent().getExtras();
                        if (extras != null) {

                            ChangeActivityHelper.changeActivity(SplashActivity.this, HomeActivity.class, true, extras);

                        } else {
                            ChangeActivityHelper.changeActivity(SplashActivity.this, HomeActivity.class, true);
                        }

                    } else {

                        ChangeActivityHelper.changeActivity(SplashActivity.this, GetStartedActivity.class, true);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 3000);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Firestore settings must be applied before the instance is used for anything else, so
        // setup runs before any other Firestore work here.
        setup();
        FunSplash();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);

    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Removes the pending navigation so it cannot start an activity after this one is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    public void setup() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder()
                .setPersistenceEnabled(true)
                .build();
        db.setFirestoreSettings(settings);
    }
}
