/*
 * Shows a fee calculator for an entered payment amount. When the view is created, it queries the
 * Firestore "dayCare" collection for the logged-in user's daycare code, and a matching record can
 * replace the default fee rate and flat fee. Each tap on the calculate button then splits the
 * amount into the fee, the center's share and the parent's share. The rate and flat fee are fields
 * shared by the query callback and the click handler, so a tap made before the query returns uses
 * the defaults. The switch starts from the "parentTranactionFee" argument and decides whether the
 * parent pays the fee on top or the center absorbs it.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.sessions.UserSession;

public class TransactionCalculatorFragment extends Fragment {

    public final static String TAG = TransactionCalculatorFragment.class.getSimpleName();
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private String mUserId;
    @BindView(R.id.stripeData)
    TextView stripeData;
    @BindView(R.id.btn_calculate)
    Button btn_calculate;
    @BindView(R.id.totalFee)
    TextView totalFee;
    @BindView(R.id.centerAmount)
    TextView centerAmount;
    @BindView(R.id.parentAmount)
    TextView parentAmount;
    @BindView(R.id.transactionFeeSwitch)
    Switch transactionFeeSwitch;
    @BindView(R.id.edt_amount)
    EditText edt_amount;
    /**
     * Read from the session in onViewCreated and used only as the key of the daycare query.
     */
    private String daycareCode = "";
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * stripePercentage is a percent of the amount (2.9 means 2.9%) and stripeFee is a flat amount
     * added once per transaction. These defaults stay in effect until a matching daycare record
     * supplies nonempty values.
     */
    double stripePercentage = 2.9,stripeFee = 0.30;
    /**
     * Only the initial switch state; the calculation reads the switch itself, so the user can
     * still toggle it.
     */
    private boolean parentTranactionFee =false;

    /**
     * Each document whose daycare_code equals the code may overwrite the two fee fields and the
     * label. With several matches the last one processed wins, and with none the defaults stay and
     * the label is left unchanged.
     */
    private void getDayCareInfo(String daycareCode) {
        if (getActivity() == null){
            return;
        }
        // mLoadingUtils exists from onAttach, and every outcome below hides it again.
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("dayCare").whereEqualTo("daycare_code", daycareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();

                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(document.getData());
                                try {
                                    // Overrides apply only to a daycare with a nonempty stripe id,
                                    // and each field is replaced only when its own text is
                                    // nonempty. For example, a percentage of "3.5" with empty fees
                                    // gives 3.5 and keeps 0.30.
                                    if (dayCare.getDaycareStripeId() != null && !dayCare.getDaycareStripeId().isEmpty()) {
                                        if (dayCare.getStripe_percentage() != null && !dayCare.getStripe_percentage().isEmpty()) {
                                            stripePercentage = Double.parseDouble(dayCare.getStripe_percentage());
                                        }
                                        if (dayCare.getStripe_fees() != null && !dayCare.getStripe_fees().isEmpty()) {
                                            stripeFee = Double.parseDouble(dayCare.getStripe_fees());
                                        }
                                    }
                                    stripeData.setText("Stripe Percentage : " + stripePercentage+" and Fee : "+stripeFee);
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null){
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A code value of 7 shows the dialog held in alertDialogPermissionDeniedFragment;
                // any other code shows the exception's message.
                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                if (firebaseFirestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(TransactionCalculatorFragment.this.getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * More than one back-stack entry means this screen sits above another, so the left button pops
     * back. Otherwise it is titled Billing and the left button opens the drawer. The right button
     * is disabled either way.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        int stackHeight = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (stackHeight > 1) {
            Utils.actionbarImplement(getActivity(), "Transaction Calculator", 0, "", R.drawable.back, "", 0);

            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);

            Utils.relRight.setEnabled(false);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

    }


    public TransactionCalculatorFragment() {

    }

    /**
     * The bundle may carry the boolean "parentTranactionFee"; a null bundle is allowed and leaves
     * the switch off.
     */
    public static TransactionCalculatorFragment newInstance(Bundle bundle) {
        TransactionCalculatorFragment myFragment = new TransactionCalculatorFragment();
        myFragment.setArguments(bundle);
        return myFragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement OnFragmentInteraction, otherwise attaching fails with a
        // RuntimeException.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            this.mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_transaction_calculator, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because every view field used below and in the query callback
        // is null until then.
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserId = mUserSession.getLoggedUserData().getUserId();
        daycareCode = mUserSession.getLoggedUserData().getDaycareCode();

        // Created before the query starts because the failure listener shows this dialog.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        initActionBar();

        getDayCareInfo(daycareCode);

        Bundle bundle = getArguments();
        if (bundle!= null){
            // A missing key reads as false, which leaves the switch off.
            parentTranactionFee = bundle.getBoolean("parentTranactionFee");
        }
        if (!parentTranactionFee){
            transactionFeeSwitch.setChecked(false);
        }
        else  if (parentTranactionFee){
            transactionFeeSwitch.setChecked(true);
        }

        btn_calculate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Blank input is rejected with an inline error, and nothing is recalculated.
                if (edt_amount.getText().toString().trim().isEmpty()){
                    edt_amount.setError("Required Amount");
                    edt_amount.requestFocus();
                }
                else {
                    double enterAmmount;
                    try {
                        // Non-numeric text such as "12a" sets an inline error and returns before
                        // any output changes.
                        enterAmmount = Double.parseDouble(edt_amount.getText().toString().trim());
                    } catch (NumberFormatException e) {
                        edt_amount.setError("Invalid Amount");
                        edt_amount.requestFocus();
                        return;
                    }
                    String enterAmountStr = String.valueOf(Double.parseDouble(edt_amount.getText().toString().trim()));
                    // Example with the defaults and 100 entered: 100/100*2.9 = 2.9, so fees are
                    // 2.9 + 0.30, about 3.2. Results are shown through String.valueOf without
                    // rounding.
                    double stripePercentage = enterAmmount/100*TransactionCalculatorFragment.this.stripePercentage;
                    String parentAmmount = String.valueOf(enterAmmount+stripePercentage+stripeFee);
                    String feesStr = String.valueOf(stripePercentage+stripeFee);
                    double fees = stripePercentage+stripeFee;
                    // Checked: the center receives the full amount and the parent pays amount plus
                    // fees (100 gives about 103.2). Unchecked: the parent pays the amount and the
                    // center gets it minus fees (100 gives about 96.8).
                    if (transactionFeeSwitch.isChecked()){
                        totalFee.setText(feesStr);
                        centerAmount.setText(enterAmountStr);
                        parentAmount.setText(parentAmmount);
                    }
                    else {
                        String centerAmmount = String.valueOf (enterAmmount-fees);
                        totalFee.setText(feesStr);
                        centerAmount.setText(centerAmmount);
                        parentAmount.setText(enterAmountStr);
                    }
                }
            }
        });
    }
}
