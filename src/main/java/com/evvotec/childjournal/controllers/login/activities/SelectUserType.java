/*
 * Lets the user choose teacher or parent before logging in. onCreate takes the daycare name from
 * the intent extras, falls back to the stored user session, and shows the name in a welcome line.
 * Choosing a role saves it in the session and forwards the same extras bundle, with user_type and
 * daycare_name added, to LoginActivity. Going back leads to DayCareCodeActivity.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Utils;

public class SelectUserType extends AppCompatActivity {

    /**
     * The incoming extras, reused as the extras for LoginActivity so that any keys already present
     * pass through unchanged.
     */
    Bundle bundle;

    @BindView(R.id.welcome_text)
    TextView tvWelcomeText;
    @BindView(R.id.ll_parent)
    LinearLayout llParent;
    @BindView(R.id.ll_teacher)
    LinearLayout llTeacher;

    String teacherId;

    private String mDayCareName;

    private void initActionBar() {
        Utils.actionbarLoginImplement(this, "Select Category", 0, "", R.drawable.back, "", 0);
        Utils.relRight.setEnabled(true);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeActivityHelper.changeActivity(SelectUserType.this, DayCareCodeActivity.class, Boolean.TRUE);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
        ButterKnife.bind(this);
        initActionBar();
        bundle = getIntent().getExtras();
        if (bundle != null) {
            bundle.getString("daycare_code");
            mDayCareName = bundle.getString("daycare_name");

        }
        // An absent or empty name, for example when there are no extras at all, falls back to the
        // name stored in the user session.
        if (mDayCareName == null || TextUtils.isEmpty(mDayCareName)) {
            mDayCareName = MyApplication.getMyApplicationInstance().getUserSession().getDayCareName();
        }

        // The name is substituted into the welcome_to_day_care format string.
        tvWelcomeText.setText(getString(R.string.welcome_to_day_care, mDayCareName));

    }

    /**
     * Stored in the session so the choice persists beyond the extras passed to LoginActivity.
     */
    private void saveUserTypeSelected(String userType) {
        MyApplication.getMyApplicationInstance().getUserSession().setUserType(userType);
    }

    @OnClick(R.id.ll_teacher)
    void teacher() {
        saveUserTypeSelected("teacher");
        // When the screen was opened without extras, a fresh bundle is created so the role and
        // name can still be passed on.
        if (bundle == null) {
            bundle = new Bundle();
        }
        // The same literal is saved to the session just above, so the extra and the session always
        // agree.
        bundle.putString("user_type", "teacher");
        bundle.putString("daycare_name", mDayCareName);
        ChangeActivityHelper.changeActivity(this, LoginActivity.class, true, bundle);
    }

    @OnClick(R.id.ll_parent)
    void parent() {
        saveUserTypeSelected("parent");
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("user_type", "parent");
        bundle.putString("daycare_name", mDayCareName);
        ChangeActivityHelper.changeActivity(this, LoginActivity.class, true, bundle);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ChangeActivityHelper.changeActivity(this, DayCareCodeActivity.class, Boolean.TRUE);

    }
}
