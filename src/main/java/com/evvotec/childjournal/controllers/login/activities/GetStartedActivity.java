/*
 * Shows the landing screen with a tagline and two choices. Sign in opens LoginActivity and get
 * started opens SignupAsTeacherOrParentActivity; each choice finishes this activity, so back does
 * not return to it.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.childjournal.R;

public class GetStartedActivity extends AppCompatActivity{

    @BindView(R.id.txt_signin)
    TextView txt_signin;
    @BindView(R.id.text_text)
    TextView text_text;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_started);
        ButterKnife.bind(this);

        // FLAG_LAYOUT_NO_LIMITS lets the window extend under system decorations such as the status
        // bar; the flag is set only on KitKat and later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        // The embedded newlines break the tagline onto three lines.
        text_text.setText("All-in-one software \nfor daycare & pre-school \nmanagement");
    }

    @OnClick(R.id.txt_signin)
    void showAlert() {
        Intent goCompanyActivity = new Intent(this, LoginActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing LoginActivity in the task, finishing anything
        // above it, instead of stacking another copy.
        goCompanyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goCompanyActivity);
        finish();
    }

    @OnClick(R.id.txt_getStarted)
    void getStarted() {
        Intent goCompanyActivity = new Intent(this, SignupAsTeacherOrParentActivity.class);
        goCompanyActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goCompanyActivity);
        finish();
    }
}
