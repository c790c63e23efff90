/*
 * A dialog for editing the message text of one stored student activity, which writes the change to
 * the Firestore "activity" collection by document id. onCreate loads the layout, maps the
 * activity's type name to a numeric type and fills in the message. For check-in/out activities
 * that have an end time, it also shows a second field for the checkout message. Each submit button
 * checks its field, updates a single document field, and on success copies the value into the
 * StuActivity, passes it to the OnActivityEdit listener and dismisses. Use the two-argument
 * constructor, and call setActivityEditListener before any submit can succeed.
 */
package com.evvotec.childjournal.controllers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnActivityEdit;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.activities.StuActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DialogEditActivity extends Dialog implements View.OnClickListener {

    private static final String TAG = DialogEditActivity.class.getName();
    public Dialog d;
    public Button btnSubmit;
    private LinearLayout llCheckoutMsg;
    private Button btnSubmitCheckout;
    EditText edtMsg;
    private EditText edtMsgCheckout;
    ImageView imgCross;
    public Context mContext;
    UserSession mUserSession;
    StuActivity mStuActivity;
    private OnActivityEdit mOnActivityEdite;
    private int activityType;

    private String STUDENT_DATA = "studentData";

    /**
     * onCreate reads mContext and mStuActivity, and only the two-argument constructor sets them.
     */
    public DialogEditActivity(Context mContext) {
        super(mContext);
    }


    public DialogEditActivity(Context mContext, StuActivity activity) {
        super(mContext);
        this.mContext = mContext;
        this.mStuActivity = activity;

    }

    /**
     * Maps a type name to a Constants value, ignoring case. Some names come from string resources
     * and so match the current locale's text; others are fixed English literals. An unmatched name
     * returns -1, which updateViews handles like any type other than check-in/out.
     */
    private int getActivityType(Context context, String activityName) {
        if (activityName.equalsIgnoreCase(context.getString(R.string.activity_title_nap))) {
            return Constants.ACTIVITY_TYPE_NAP;
        } else if (activityName.equalsIgnoreCase(context.getString(R.string.activity_title_food))) {
            return Constants.ACTIVITY_TYPE_FOOD;
        } else if (activityName.equalsIgnoreCase("PeePotty")) {
            return Constants.ACTIVITY_TYPE_PEE_POTTY;
        } else if (activityName.equalsIgnoreCase(context.getString(R.string.activity_title_notes))) {
            return Constants.ACTIVITY_TYPE_NOTES;
        } else if (activityName.equalsIgnoreCase("CheckInOut")) {
            return Constants.ACTIVITY_TYPE_CHECK_IN_OUT;
        } else if (activityName.equalsIgnoreCase(context.getString(R.string.activity_title_incident))) {
            return Constants.ACTIVITY_TYPE_INCIDENT;
        } else if (activityName.equalsIgnoreCase("Medicines")) {
            return Constants.ACTIVITY_TYPE_MEDICINE;
        } else if (activityName.equalsIgnoreCase("Health")) {
            return Constants.ACTIVITY_TYPE_HEALTH;
        } else if (activityName.equalsIgnoreCase("Custom")) {
            return Constants.ACTIVITY_TYPE_CUSTOM;
        } else if (activityName.equalsIgnoreCase("Absent")) {
            return 10;
        } else if (activityName.equalsIgnoreCase("Learning")) {
            return Constants.ACTIVITY_TYPE_LEARNING;
        } else if (activityName.equalsIgnoreCase("Mood")) {
            return Constants.ACTIVITY_TYPE_MOOD;
        }

        return -1;

    }

    /**
     * Returns true, after showing an offline alert, only when a context exists and the
     * connectivity check reports no connection. With no context it returns false.
     */
    private boolean internetNotAvailable() {
        if (getContext() != null && !ConnectivityReceiver.isConnected(getContext())) {
            Alert mAlert = new Alert(getContext(), getContext().getString(R.string.txt_not_work_offline_mode));
            mAlert.show();
            return true;
        }
        return false;
    }

    private void updateCheckOutMessge() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Updates only the endMessage field of the document whose id is the activity's id; the
        // document's other fields stay unchanged.
        db.collection("activity").document(mStuActivity.getActivityId())
                .update("endMessage", edtMsgCheckout.getText().toString().trim())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");
                        Toast.makeText(getContext(), "Activity Updated",
                                Toast.LENGTH_LONG).show();
                        // The local copy changes only after Firestore confirms the write. It is
                        // then passed to the listener, which must already be set, and the dialog
                        // closes.
                        mStuActivity.setEndMessage(edtMsgCheckout.getText().toString().trim());
                        mOnActivityEdite.onEdit(mStuActivity);
                        dismiss();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // On failure the handler only logs: the dialog stays open with the entered
                        // text, and neither the activity object nor the listener is touched.
                        AppLogger.Logger.error(TAG, "Error updating document", e);
                    }
                });
    }

    private void updateMessge() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        // Same flow as the checkout update, but for the message field.
        db.collection("activity").document(mStuActivity.getActivityId())
                .update("message", edtMsg.getText().toString().trim())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        AppLogger.Logger.error(TAG, "DocumentSnapshot successfully updated!");
                        Toast.makeText(getContext(), "Activity Updated",
                                Toast.LENGTH_LONG).show();
                        mStuActivity.setMessage(edtMsg.getText().toString().trim());
                        mOnActivityEdite.onEdit(mStuActivity);
                        dismiss();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        AppLogger.Logger.error(TAG, "Error updating document", e);
                    }
                });
    }


    private void updateViews() {
        // Type 5 is check-in/check-out; the checkout message is shown only once an end time exists
        if (activityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
            // A check-in/out activity with no end time (null or empty) has only its check-in
            // message to edit, so the checkout row is hidden and the plain hint is used.
            if (mStuActivity.getEndTime() == null || mStuActivity.getEndTime().equalsIgnoreCase(""))
            {
                llCheckoutMsg.setVisibility(View.GONE);
                edtMsg.setHint(getContext().getString(R.string.enter_message));
            } else {
                // The checkout field is filled in only when an end message exists. The main
                // field's hint then labels it as the check-in message.
                if (mStuActivity.getEndMessage() != null)
                    edtMsgCheckout.setText(mStuActivity.getEndMessage());
                llCheckoutMsg.setVisibility(View.VISIBLE);
                edtMsg.setHint(getContext().getString(R.string.enter_chcekin_message));
            }
        } else {
            llCheckoutMsg.setVisibility(View.GONE);
            edtMsg.setHint(getContext().getString(R.string.enter_message));
        }
    }


    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.btn_submit:

                // An empty field gets an inline error and a toast, and the method returns without
                // contacting Firestore.
                if (StringsOperations.getTextFromEditText(edtMsg).isEmpty()) {
                    edtMsg.setError("Enter Message");
                    Toast.makeText(getContext(), "Enter Message",
                            Toast.LENGTH_LONG).show();
                    return;
                } else {
                    updateMessge();
                }
                break;


            case R.id.btn_submit_chcekout:

                if (StringsOperations.getTextFromEditText(edtMsgCheckout).isEmpty()) {
                    edtMsgCheckout.setError("Enter Message");
                    Toast.makeText(getContext(), "Enter Message",
                            Toast.LENGTH_LONG).show();
                    return;
                } else {

                    updateCheckOutMessge();

                }
                break;

            // The cross only dismisses the dialog: nothing is saved and the listener is not
            // called.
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

        // Android requires requestWindowFeature to run before setContentView. The transparent
        // window background replaces the default dialog background.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_edit_activity);
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        llCheckoutMsg = (LinearLayout) findViewById(R.id.ll_checkout_msg);
        btnSubmitCheckout = (Button) findViewById(R.id.btn_submit_chcekout);
        edtMsgCheckout = (EditText) findViewById(R.id.edt_msg_chcekout);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edtMsg = (EditText) findViewById(R.id.edt_msg);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // activityType must be set before updateViews, which branches on it. It uses the mContext
        // stored by the two-argument constructor.
        activityType = getActivityType(mContext, mStuActivity.getActivityType());
        // Fills the main field from the stored message when one exists.
        if (mStuActivity.getMessage() != null) {
            edtMsg.setText(mStuActivity.getMessage());
        }
        updateViews();
        // All three clickable views go through the same onClick switch.
        btnSubmit.setOnClickListener(this);
        btnSubmitCheckout.setOnClickListener(this);
        imgCross.setOnClickListener(this);

    }

    public void setActivityEditListener(OnActivityEdit onActivityEdite) {
        mOnActivityEdite = onActivityEdite;
    }

}
