/*
 * Lets a user choose between signing up as a teacher or as a parent. onCreate binds the two rows,
 * sets up the action bar, and takes the day-care name from the launching intent or, failing that,
 * from the user session. Choosing teacher records the type in the session and moves on to
 * SignUpStaffOrTeacherActivity with that name. Choosing parent only shows an alert. Back and the
 * action bar's left button both return to GetStartedActivity.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Utils;

public class SignupAsTeacherOrParentActivity extends AppCompatActivity {
    Bundle bundle;
    String teacherId;
    private String mDayCareName;

    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;

    @BindView(R.id.ll_parent)
    LinearLayout llParent;

    private void initActionBar() {
        Utils.whiteactionbarLoginImplement(this, "Select Category", 0, "", R.drawable.back, "", 0);
        Utils.relRight.setEnabled(true);
        // The left action-bar button returns to GetStartedActivity; FLAG_ACTIVITY_CLEAR_TOP
        // removes any activities above it if one is already in the task.
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SignupAsTeacherOrParentActivity.this, GetStartedActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }

    private void saveUserTypeSelected(String userType) {
        MyApplication.getMyApplicationInstance().getUserSession().setUserType(userType);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, GetStartedActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup_as_teacher_or_parent);
        ButterKnife.bind(this);
        initActionBar();

        bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("daycare_code");
            mDayCareName = bundle.getString("daycare_name");
        }
        // Falls back to the session value when the extras are absent or daycare_name is null or
        // empty.
        if (mDayCareName == null || TextUtils.isEmpty(mDayCareName)) {
            mDayCareName = MyApplication.getMyApplicationInstance().getUserSession().getDayCareName();
        }
    }

    @OnClick(R.id.ll_teacher)
    void teacher() {
        // The type is saved to the session and is also sent as the user_type extra.
        saveUserTypeSelected("teacher");
        Intent intent = new Intent(this, SignUpStaffOrTeacherActivity.class);
        intent.putExtra("user_type", "teacher");
        intent.putExtra("daycare_name", mDayCareName);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // finish() removes this screen, so Back from the sign-up form does not return to this
        // instance.
        finish();
    }

    @OnClick(R.id.ll_parent)
    void parent() {
        Utils.Alert(getString(R.string.please_reach_out_child_journal), this);
    }
}
