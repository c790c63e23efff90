/*
 * Small dialog offering check-in and check-out buttons for one StuActivity. Either button opens a
 * DialogEditActivity for that same activity on top of it, and the cross closes this dialog.
 * onCreate binds the views and gives the window a transparent background so only the layout's own
 * shape shows.
 */
package com.evvotec.childjournal.controllers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DialogSelectChcekInCheckOutType extends Dialog implements
        View.OnClickListener {

    private static final String TAG = DialogSelectChcekInCheckOutType.class.getName();
    private String STUDENT_DATA = "studentData";
    public Context mContext;
    public Dialog d;
    public Button btnCheckIn,btnChekOut;
    StuActivity mStuActivity;
    UserSession mUserSession;
    ImageView imgCross;

    /**
     * Uses the default dialog theme, unlike the full-screen code dialogs; the context is kept for
     * building the edit dialog.
     */
    public DialogSelectChcekInCheckOutType(Context a, StuActivity stuActivity) {
        super(a);
        this.mContext = a;
        this.mStuActivity = stuActivity;
    }

    private boolean internetNotAvailable() {

        if (getContext() == null || ConnectivityReceiver.isConnected(getContext())) {
            return false;
        } else {
            new Alert(getContext(), getContext().getString(R.string.txt_not_work_offline_mode)).show();
            return true;
        }
    }

    /**
     * Builds and shows a new DialogEditActivity from the stored context and activity. This dialog
     * is not dismissed, so it stays open underneath and the cross is still needed to close it.
     */
    private void showUpdateMessageDialog(int code) {

        DialogEditActivity dialogEditActivity = new DialogEditActivity(mContext,mStuActivity);
        dialogEditActivity.show();

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_checkin:
                showUpdateMessageDialog(0);
                break;
            case R.id.btn_chekout:
                showUpdateMessageDialog(1);
                break;
            case R.id.img_cross:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_chein_checkout_type);
        // The transparent window background lets the layout's own background and corners show
        // instead of the default dialog frame.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnCheckIn = (Button) findViewById(R.id.btn_checkin);
        btnChekOut = (Button) findViewById(R.id.btn_chekout);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        btnCheckIn.setOnClickListener(this);
        btnChekOut.setOnClickListener(this);
        imgCross.setOnClickListener(this);

    }
}
