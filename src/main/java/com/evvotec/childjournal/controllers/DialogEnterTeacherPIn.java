/*
 * Full-screen dialog that asks the logged-in teacher for a 4-digit PIN and compares it with the
 * teacher_check_code in that teacher's Firestore document, using the result to enter or leave
 * kiosk mode. onCreate binds the views and session. onClick checks for an empty field and calls
 * verifyParentCode, which checks only the length and calls getTeacherData. That method fetches the
 * document and, on a match, routes HomeActivity to the kiosk fragments based on the session flags
 * and then flips those flags. The same flags decide what the cross and back icons do.
 */
package com.evvotec.childjournal.controllers;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.KioskModeFragment;
import com.evvotec.childjournal.controllers.home.fragments.KioskSelectChildrenForActivityFragment;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DialogEnterTeacherPIn extends Dialog implements
        View.OnClickListener {

    private static final String TAG = DialogEnterTeacherPIn.class.getName();
    private String STUDENT_DATA = "studentData";
    public Activity mActivity;
    public Dialog d;
    public Button btnSubmit;
    EditText edtCode;
    UserSession mUserSession;
    ImageView imgCross, imgBack;

    /**
     * The activity must be a HomeActivity for the fragment switches; d points at this dialog.
     */
    public DialogEnterTeacherPIn(Activity a) {
        super(a, R.style.full_screen_dialog);
        this.mActivity = a;
        this.d = this;
    }

    /**
     * Loads the teacher document keyed by the given id; the typed PIN is read again from edtCode
     * inside the callback rather than passed in.
     */
    private void getTeacherData(String teacherID) {

        if (getContext() == null) return;

        FirebaseFirestore.getInstance()
                .collection("teacher")
                .document(teacherID)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {

                        // Checked again because the callback runs after the fetch and the alerts
                        // below need a context.
                        if (getContext() == null) return;

                        if (task == null) return;

                        if (task.isSuccessful()) {
                            DocumentSnapshot documentSnapshot = task.getResult();
                            // A missing document produces no message at all; only a failed task
                            // shows the generic error.
                            if (documentSnapshot.exists()) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + documentSnapshot.getId());

                                User user = new User(documentSnapshot.getData());

                                // The match ignores case and surrounding spaces, and an empty or
                                // absent stored code never matches, so a teacher without a code
                                // cannot pass.
                                if (user.getTeacherCheckCode() != null && !user.getTeacherCheckCode().equalsIgnoreCase("") && edtCode.getText().toString().trim().equalsIgnoreCase(user.getTeacherCheckCode())) {

                                        // When teacher pin check is on, the dialog closes and,
                                        // unless home kiosk is set, opens
                                        // KioskSelectChildrenForActivityFragment for an "All
                                        // Rooms" entry with id "0". When it is off,
                                        // KioskModeFragment opens.
                                        if (mUserSession.isTeacherPinCheck()) {

                                            dismiss();

                                            if (!mUserSession.isHomeKioskCheck()) {

                                                Room selectedRoom = new Room();
                                                selectedRoom.setRoomId("0");
                                                selectedRoom.setRoomName("All Rooms");

                                                if (mActivity != null)
                                                    ((HomeActivity) mActivity).onFragment(selectedRoom,KioskSelectChildrenForActivityFragment.TAG);

                                            }
                                        } else {
                                            dismiss();
                                            if (mActivity != null)
                                                ((HomeActivity) mActivity).onFragment(null, KioskModeFragment.TAG);

                                        }

                                        // All three flags are flipped after the routing above has
                                        // read their old values. For example teacher pin true,
                                        // kiosk true, home kiosk false becomes false, false, true
                                        // after one correct PIN.
                                        mUserSession.setTeacherPinCheck(!mUserSession.isTeacherPinCheck());
                                        mUserSession.setKioskModeCheck(!mUserSession.isKioskModeCheck());
                                        mUserSession.setHomeKioskCheck(!mUserSession.isHomeKioskCheck());
                                } else {
                                    Utils.showAlert(mActivity, mActivity.getString(R.string.pin_not_found));
                                }
                            }
                        } else {
                            if ( getContext() != null)
                                new Alert(getContext(), getContext().getString(R.string.something_went_wrong)).show();
                        }
                    }
                });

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
     * Exactly 4 characters after trimming are needed: "1234" fetches the teacher, while "123" or
     * "12345" shows the wrong-pin alert. The stored code is compared later in getTeacherData.
     */
    private void verifyParentCode(final EditText editText) {

        if (editText.getText().toString().trim().length() == 4) {
            getTeacherData(mUserSession.getLoggedUserData().getUserId());

        } else {

            editText.setError("Wrong  pin");
            Utils.showAlert(mActivity,"Wrong  pin");
            return;
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_submit:
                if (StringsOperations.getTextFromEditText(edtCode).isEmpty()) {
                    edtCode.setError("Enter Pin");
                    Utils.showAlert(mActivity,"Enter Pin");
                    break;
                } else {
                    verifyParentCode(edtCode);
                }
                break;
            case R.id.img_cross:
                // In kiosk mode with teacher pin check on, the cross first opens KioskModeFragment
                // and then closes; otherwise it just closes.
                if (!mUserSession.isKioskModeCheck()) {
                    dismiss();
                }
                else {
                    if (mUserSession.isTeacherPinCheck()) {
                        ((HomeActivity) mActivity).onFragment(null, KioskModeFragment.TAG);
                    }
                    dismiss();
                }
                break;
            case R.id.img_back:
                // While teacher pin check is on, the back icon refuses to close and asks for the
                // PIN, so leaving that state takes a correct submit.
                if (mUserSession.isTeacherPinCheck()) {
                    Utils.showAlert(mActivity,mActivity.getString(R.string.enter_pin_and_click_submit_to_exit_kiosk_mode));
                    break;
                }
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
        setContentView(R.layout.dialog_enter_teacher_pin);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // The back key and outside taps cannot dismiss, so they cannot get around the back-icon
        // rule above.
        setCancelable(false);
        btnSubmit = (Button) findViewById(R.id.btn_submit);
        edtCode = (EditText) findViewById(R.id.edt_code);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        imgBack = (ImageView) findViewById(R.id.img_back);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        btnSubmit.setOnClickListener(this);
        imgCross.setOnClickListener(this);
        imgBack.setOnClickListener(this);

    }
}
