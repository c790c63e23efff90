/*
 * Lets the user choose card or ACH for paying unpaid invoices, then passes the caller's bundle,
 * tagged with the chosen mode, to HomeActivity's bluePayfragmentTransaction along with the request
 * code and the invoice fragment. onClick handles every tap: the two mode buttons write "CC" or
 * "ACH" under Constants.payment_mode and start that transaction, and the cross only closes the
 * dialog. The activity passed in must be a HomeActivity, because the cast happens when a button is
 * clicked.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.UnPaidInvoicesFragment;
import com.evvotec.childjournal.model.sessions.UserSession;

public class DialogSelectBluePayPaymentType extends Dialog implements
        View.OnClickListener {
    private static final String TAG = DialogSelectBluePayPaymentType.class.getName();
    public Activity mActivity;
    public Dialog d;
    public Button btnCard, btnACH;
    EditText edtCode;
    ImageView imgCross;
    UserSession mUserSession;

    private String STUDENT_DATA = "studentData";
    private final UnPaidInvoicesFragment unPaidInvoicesFragment;
    Bundle bundle;
    private final int requestCode;

    /**
     * The bundle is kept as the same object the caller passed in and written to on click, so the
     * caller's Bundle gains the payment mode key.
     */
    public DialogSelectBluePayPaymentType(Activity activity, Bundle bundle, int requestCode, UnPaidInvoicesFragment unPaidInvoicesFragment) {
        super(activity);

        this.mActivity = activity;
        this.bundle = bundle;
        this.requestCode = requestCode;
        this.unPaidInvoicesFragment = unPaidInvoicesFragment;

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_card:
                bundle.putString(Constants.payment_mode, "CC");
                ((HomeActivity) mActivity).bluePayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
                break;
            case R.id.btn_ach:
                bundle.putString(Constants.payment_mode, "ACH");
                ((HomeActivity) mActivity).bluePayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
                break;

            // Breaks to the shared dismiss below without starting a payment.
            case R.id.img_cross:
                break;
            default:
                // Any other view id returns early, skipping dismiss, so the dialog stays open.
                return;
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_blue_pay_payment_type);

        // A transparent window background removes the default dialog frame, so only the layout's
        // content is drawn.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnCard = (Button) findViewById(R.id.btn_card);
        btnACH = (Button) findViewById(R.id.btn_ach);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        btnCard.setOnClickListener(this);
        btnACH.setOnClickListener(this);
        imgCross.setOnClickListener(this);
    }

}
