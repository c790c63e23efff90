/*
 * Lets the user choose card or ACH for paying unpaid invoices and opens a HomeActivity screen.
 * Card goes straight to stripPayfragmentTransaction. ACH, when online, runs a chain of
 * asynchronous calls: it reads keys/stripe_keys from Firestore, then reads the logged-in parent's
 * document, and if a customer id is stored there, checks that customer over REST. An existing
 * customer opens the bank listing; no stored id, or a customer reported as absent, opens the
 * payment screen. mLoadingUtils is shown when the parent read starts and is hidden before each
 * navigation or after a failure.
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

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.gson.Gson;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDataReceivedListener;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StripAchVerifyCustomerUtil;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.fragments.UnPaidInvoicesFragment;
import com.evvotec.childjournal.model.Exsists;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class DialogSelectStripPaymentType extends Dialog implements
        View.OnClickListener {
    private static final String TAG = DialogSelectStripPaymentType.class.getName();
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
    protected RestServices mRestServices;
    protected Gson mGson;

    /**
     * Empty until a parent document yields an id; achButtonClick compares it with "" to choose
     * between the bank listing and the payment screen.
     */
    private String stripCustomerId = "";
    private StripAchVerifyCustomerUtil mAvailableMachinesUtil;

    private LoadingUtils mLoadingUtils;
    /**
     * Passed to getParentData and then to the REST check as the API key.
     */
    private String stripSecrateKey ="YOUR_STRIPE_SECRET_KEY";

    public DialogSelectStripPaymentType(Activity activity, Bundle bundle, int requestCode, UnPaidInvoicesFragment unPaidInvoicesFragment) {
        super(activity);

        this.mActivity = activity;
        this.bundle = bundle;
        this.requestCode = requestCode;
        this.unPaidInvoicesFragment = unPaidInvoicesFragment;
        // Built here from the activity, so the loader exists before any click can start the chain.
        mLoadingUtils=new LoadingUtils(activity);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_card:
                bundle.putString(Constants.payment_mode, "CC");
                ((HomeActivity) mActivity).stripPayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
                dismiss();
                break;
            case R.id.btn_ach:
                // When offline, ACH shows an alert and starts nothing, since every later step
                // needs the network; the card path makes no such check.
                if (!ConnectivityReceiver.isConnected(mActivity) && mActivity != null) {
                    new Alert(mActivity, mActivity.getString(R.string.txt_not_work_offline_mode)).show();
                } else {
                    // The mode is written before the asynchronous chain starts, so whichever
                    // screen the chain finally opens receives a bundle that already carries it.
                    bundle.putString(Constants.payment_mode, "ACH");
                    getStripKeyFromFireStore();
                }
                break;

            case R.id.img_cross:
                dismiss();
                break;
            default:
                break;
        }
    }

    private void getStripKeyFromFireStore() {

        FirebaseFirestore.getInstance().collection("keys").document("stripe_keys").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // Only a successful read continues to getParentData; a failed read ends
                        // the chain with no loader shown and the dialog left open.
                        if (task.isSuccessful()) {
                            try {
                                AppLogger.Logger.error(TAG, task.getResult().getId());
                                task.getResult().getData();
                                getParentData(stripSecrateKey);
                            } catch (Exception e) {
                                System.out.print(e);
                            }

                        }
                    }
                });
    }

    private void getParentData(String stripSecrateKey) {
        // Returns before showing the loader when no activity is held.
        if (mActivity == null) return;
        mLoadingUtils.show();
        // The document id comes from mUserSession, which is assigned only in onCreate, so the
        // dialog must have been created before this runs.
        FirebaseFirestore.getInstance().collection("parents").document(mUserSession.getLoggedUserData().getUserId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                            User user = new User(task.getResult().getData());
                            // A stored customer id is verified before use; with none, the loader
                            // hides and the payment screen opens directly.
                            if (user.getStripeCustomerId() != null) {
                                stripCustomerId = user.getStripeCustomerId();
                                verifyUserOfStripe(stripCustomerId, stripSecrateKey);
                            } else {
                                mLoadingUtils.hide();
                                dismiss();
                                ((HomeActivity) mActivity).stripPayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
                            }

                        } else {
                            // A failed parent read only hides the loader; the dialog stays open,
                            // so ACH can be tapped again.
                            mLoadingUtils.hide();
                        }
                    }
                });

    }

    /**
     * Runs when the REST check reports the customer as absent: it removes stripe_customer_id from
     * the parent document and then opens the payment screen.
     */
    private void removerSripeCustomerIdFomeParent() {
        Map<String, Object> parent = new HashMap<>();
        parent.put("stripe_customer_id", FieldValue.delete());

        // The update is not awaited, so navigation goes ahead whether or not the delete succeeds.
        FirebaseFirestore.getInstance().collection("parents").document(mUserSession.getLoggedUserData().getUserId()).update
                ("stripe_customer_id", FieldValue.delete());

        mLoadingUtils.hide();
        dismiss();
        ((HomeActivity) mActivity).stripPayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
    }

    private void verifyUserOfStripe(String stripCustomerId, String apiKey) {

        // mRestServices and mGson are assigned in onCreate, so this needs onCreate to have run.
        mAvailableMachinesUtil = new StripAchVerifyCustomerUtil(mRestServices, mGson);
        // do network operation
        mAvailableMachinesUtil.fetchAndSaveAvailableMachineData("https://api.stripe.com/v1/customers/" + stripCustomerId, apiKey);

        mAvailableMachinesUtil.setOnDataReceivedListener(new OnDataReceivedListener<Exsists>() {

            @Override
            public void onDataReceived(Exsists data) {
                AppLogger.Logger.error("dadta>>", "" + data.toString());
                // A customer that still exists goes to the bank listing; otherwise the stored id
                // is removed and the payment screen opens.
                if (data.isExsistes()) {
                    mLoadingUtils.hide();
                    dismiss();
                    ((HomeActivity) mActivity).stripBanksListingFragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
                } else
                    removerSripeCustomerIdFomeParent();
            }

            @Override
            public void onError(String message) {
                // On error the loader hides, but the dialog stays open and no screen opens.
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, message);
            }

        });
    }

    private void achButtonClick() {
        // A customer id already loaded selects the bank listing; an empty one selects the payment
        // screen; the dialog is dismissed either way.
        if (!stripCustomerId.equalsIgnoreCase("")) {
            ((HomeActivity) mActivity).stripBanksListingFragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);
        } else
            ((HomeActivity) mActivity).stripPayfragmentTransaction(bundle, requestCode, unPaidInvoicesFragment);

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_select_strip_payment_type);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        btnCard = (Button) findViewById(R.id.btn_card);
        btnACH = (Button) findViewById(R.id.btn_ach);

        // Gson and RestServices are created here rather than in the constructor, so the REST check
        // depends on onCreate having run.
        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        mRestServices = new RestServices();
        imgCross = (ImageView) findViewById(R.id.img_cross);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        btnCard.setOnClickListener(this);
        btnACH.setOnClickListener(this);
        imgCross.setOnClickListener(this);
    }

}
