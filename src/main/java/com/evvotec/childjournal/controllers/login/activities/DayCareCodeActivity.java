/*
 * Lets the user enter a day care code and moves on to SelectUserType with that code. submitCode
 * rejects an empty field; otherwise it stores the trimmed code in the shared UserSession with an
 * empty name and passes code and empty name onward. dayCareCodeDataBaseHit checks the code against
 * the "dayCare" node instead and passes the matching day care's name. setDaycareCodeInSession
 * reads the code from the field itself, so the field must still hold the code when it is called.
 */
package com.evvotec.childjournal.controllers.login.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.ChangeActivityHelper;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.sessions.UserSession;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DayCareCodeActivity extends AppCompatActivity {

    private FirebaseDatabase mFirebaseInstance;
    private DatabaseReference mFirebaseDatabaseDayCare;
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.edt_day_care_code)
    EditText edtDayCareCode;
    @BindView(R.id.btn_submit)
    Button btnSubmit;
    @BindView(R.id.need_code)
    TextView mNeedCode;

    /**
     * Click handler for submit; it does no network check and sends the user on as soon as the
     * field is non-empty.
     */
    @OnClick(R.id.btn_submit)
    void submitCode() {
        // (A) : Check Data Validation...
        if (StringsOperations.getTextFromEditText(edtDayCareCode).isEmpty()) {
            edtDayCareCode.setError("Please enter Day Care Code");
            Utils.showAlert(this,"Please enter Day Care Code");

        } else {
            // The session gets the code with an empty name, matching the empty "daycare_name"
            // passed in the bundle.
            setDaycareCodeInSession("");
            Bundle bundle = new Bundle();
            bundle.putString("daycare_code", edtDayCareCode.getText().toString().trim());
            bundle.putString("daycare_name","");
            ChangeActivityHelper.changeActivity(DayCareCodeActivity.this, SelectUserType.class, true,bundle);
        }
    }

    /**
     * Reads the whole "dayCare" node once and scans its children for a daycare_code equal to the
     * trimmed input. Without connectivity it shows an alert and makes no read.
     */
    private void dayCareCodeDataBaseHit() {
        if (!ConnectivityReceiver.isConnected(this)) {
            //  (1.1.1) : Show No Internet Alert...
            new Alert(this, getString(R.string.interent_not_available)).show();
            //  (1.1.2) : Break The Flow...
            return;
        }
        mLoadingUtils.show();
        ValueEventListener valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                mLoadingUtils.hide();
                // The first matching child wins: its name is stored in the session and passed on,
                // and the return keeps the not-found alert from showing. For example, children
                // with codes "A1" and "B2" and the input " B2 " match the second child after
                // trimming.
                for (DataSnapshot dst : dataSnapshot.getChildren()) {
                    if (dst.child("daycare_code").getValue().equals(edtDayCareCode.getText().toString().trim())) {
                        Log.e("exsists" + dst.child("daycare_code").getValue(), ">>>>>>");
                        String daycareName = String.valueOf(dst.child("daycare_name").getValue());
                        setDaycareCodeInSession(daycareName);
                        Bundle bundle = new Bundle();
                        bundle.putString("daycare_code", edtDayCareCode.getText().toString().trim());
                        bundle.putString("daycare_name", daycareName);
                        ChangeActivityHelper.changeActivity(DayCareCodeActivity.this, SelectUserType.class, true,bundle);
                        return;
                    }
                }
                // Reached only when no child matched, including when the node has no children.
                Utils.showAlert(DayCareCodeActivity.this,getString(R.string.no_code_found));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Loading is hidden before the error is logged and shown, so the screen is usable
                // again.
                mLoadingUtils.hide();
                AppLogger.Logger.error("DayCareCodeActivity", error.getDetails());
                Utils.showAlert(DayCareCodeActivity.this,getString(R.string.something_went_wrong));
            }
        };
        mFirebaseDatabaseDayCare.addListenerForSingleValueEvent(valueEventListener);

    }

    /**
     * Writes the code from the edit text and the given name into the application-wide session that
     * later screens read.
     */
    private void setDaycareCodeInSession(String daycareName) {
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        userSession.setDayCareCode(edtDayCareCode.getText().toString().trim());
        userSession.setDayCareName(daycareName);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_day_care_code);
        ButterKnife.bind(this);

        mFirebaseInstance = FirebaseDatabase.getInstance();
        // All day care entries live under this one node, which is why the lookup scans its
        // children.
        mFirebaseDatabaseDayCare = mFirebaseInstance.getReference("dayCare");

        mLoadingUtils = new LoadingUtils(this);
        mNeedCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Explains how to obtain a code; this handler shows only an alert and does not
                // navigate.
                if (DayCareCodeActivity.this != null) {
                    new Alert(DayCareCodeActivity.this, getString(R.string.contact_daycare)).show();
                }
            }
        });
    }
}
