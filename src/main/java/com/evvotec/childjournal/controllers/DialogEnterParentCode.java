/*
 * Full-screen dialog where someone at the daycare enters a parent or emergency pickup code. It
 * looks the code up in the Firestore "parents" collection and, on a match, hands the linked
 * student ids to the hosting HomeActivity. onCreate binds the views and reads the user session.
 * onClick checks that the field is not empty and calls verifyParentCode, which picks the query by
 * code length, tags the activity with the code type and later fills the activity's student list
 * before opening the check-in or check-out child selection. The host must be a HomeActivity,
 * because every step after the length check casts to it.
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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.SelectChildrenForActivityFragment;
import com.evvotec.childjournal.model.Parent;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DialogEnterParentCode extends Dialog implements
        View.OnClickListener {

    private static final String TAG = DialogEnterParentCode.class.getName();
    private String STUDENT_DATA = "studentData";
    public Activity mActivity;
    public Dialog d;
    public Button btnSubmit;
    EditText edtCode;
    UserSession mUserSession;
    /**
     * Dialog supplied by the caller and may be null; it is closed together with this one only
     * after a successful 4-digit parent code lookup.
     */
    public Dialog dialogAbove;
    ImageView imgCross, imgBack;

    /**
     * Uses the full_screen_dialog style; the arguments are only stored here, and views are not
     * bound until onCreate runs.
     */
    public DialogEnterParentCode(Activity a, Dialog dia) {
        super(a, R.style.full_screen_dialog);
        this.mActivity = a;
        this.dialogAbove = dia;
    }

    /**
     * Returns false when connected or when no context is available, so a missing context lets the
     * lookup go ahead; otherwise it shows the offline alert and returns true so the caller stops.
     */
    private boolean internetNotAvailable() {

        if (getContext() == null || ConnectivityReceiver.isConnected(getContext())) {
            return false;
        } else {
            new Alert(getContext(), getContext().getString(R.string.txt_not_work_offline_mode)).show();
            return true;
        }
    }

    /**
     * The code is read, trimmed, from edtCode and the editText argument only receives the error
     * mark. The query also needs the logged-in user's daycare code and an Active login status, so
     * it only matches parents in the same daycare.
     */
    private void verifyParentCode(final EditText editText) {

        if (internetNotAvailable()) {
            return;
        }

        final String code = edtCode.getText().toString().trim();
        final String daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        Query collectionReference = FirebaseFirestore.getInstance().collection("parents");
        Task<QuerySnapshot> getTask = null;
        // 4 digits: parent code, 5 digits: emergency pickup person code
        final boolean parentCode = code.length() == 4;

        // For example "1234" queries parent_check_code, "12345" queries
        // emergency_pick_person_code, and "123" or "123456" is rejected before any query runs. The
        // code type is set on the activity before the query starts, so it is recorded whether or
        // not a match is found.
        if (parentCode) {

            ((HomeActivity) mActivity).setCodeType("parent");

            getTask = collectionReference.whereEqualTo("login_status", "Active")
                    .whereEqualTo("parent_check_code", code)
                    .whereEqualTo("daycare_code", daycareCode).get();
        } else if (code.length() == 5) {

            ((HomeActivity) mActivity).setCodeType("emergency");
            getTask = collectionReference.whereEqualTo("login_status", "Active")
                    .whereEqualTo("emergency_pick_person_code", code)
                    .whereEqualTo("daycare_code", daycareCode).get();
        } else {

            editText.setError("Wrong  code");

            Utils.showAlert(mActivity,"Wrong  code");
            return;
        }

        // Runs when the Firestore query finishes; getTask is non-null here because every other
        // length returned above.
        getTask.addOnCompleteListener(
                new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(
                            @NonNull Task<QuerySnapshot> task) {

                        if (task.isSuccessful()) {
                            ArrayList<String> studentId = new ArrayList<>();
                            Parent parent = new Parent();
                            // Student ids from every matching document go into one list, while
                            // parent ends up holding only the last document's data. With no
                            // documents the default Parent is never used because the list stays
                            // empty.
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {

                                parent = new Parent(document.getData());
                                Map<String, Boolean> studentMap = parent.getStudent();

                                Set<String> objectsKeys = studentMap.keySet();
                                for (String element : objectsKeys){
                                    studentId.add(element);
                                }

                            }

                            // Both dialogs close before the result is checked, so a successful
                            // query with no students still closes them and then shows the
                            // not-found alert. The caller's dialog stays open for emergency codes.
                            if (parentCode && dialogAbove != null)
                                dialogAbove.dismiss();
                            dismiss();
                            ((HomeActivity) mActivity).clearStudentsIdList();

                            // The activity's student id list is cleared and set again so it holds
                            // only this lookup's students.
                            if (studentId.size() > 0) {

                                ((HomeActivity) mActivity).setParentOutSideSignInSignOut(parent);

                                        ((HomeActivity) mActivity).getmStudentIdsList().clear();

                                    ((HomeActivity) mActivity).setmStudentIdsList(studentId);


                                if ((HomeActivity) mActivity != null && !((HomeActivity) mActivity).equals("")) {
                                // fromButton picks the flow: "checkIn" opens the selection
                                // fragment with 0 and "checkOut" with 1; any other value opens
                                // nothing.
                                if (((HomeActivity) mActivity).fromButton.equals("checkIn")) {
                                    ((HomeActivity) mActivity).onFragment(0, SelectChildrenForActivityFragment.TAG);
                                }
                                if (((HomeActivity) mActivity).fromButton.equals("checkOut")) {
                                    ((HomeActivity) mActivity).onFragment(1, SelectChildrenForActivityFragment.TAG);
                                }
                                }
                            } else {

                                Utils.showAlert(mActivity,mActivity.getString(R.string.code_not_found));

                            }

                        } else {
                            // A failed query shows the same not-found message as an empty result.
                            Utils.showAlert(mActivity,mActivity.getString(R.string.code_not_found));
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Submit with an empty field marks the field and alerts without querying; the cross and
        // back icons both just close the dialog.
        switch (v.getId()) {
            case R.id.btn_submit:
                if (StringsOperations.getTextFromEditText(edtCode).isEmpty()) {
                    edtCode.setError("Enter Parent code");
                    Utils.showAlert(mActivity,"Enter Parent code");
                    break;
                } else {
                    verifyParentCode(edtCode);
                }
                break;
            case R.id.img_cross:
                dismiss();
                break;
            case R.id.img_back:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The title feature is requested before setContentView, as Android requires, and the
        // window is then stretched to fill the screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_enter_parent_code);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Not cancelable, so the back key and outside taps do not close it; only the icons or a
        // submit that completes its query do.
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
