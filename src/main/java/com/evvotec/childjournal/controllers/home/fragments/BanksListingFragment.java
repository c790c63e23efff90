/*
 * Shows the parent's saved bank accounts and pays the selected unpaid invoices from one of them.
 * Loading runs in two steps: getBanks reads the parent's Firestore document for a Stripe customer
 * id, then fetchBanks asks Stripe for that customer's bank sources, and showBanks fills the list.
 * Tapping a row only records mSelectedBank; pay builds a PayInvoice from the arguments bundle and
 * that bank and sends it through UserServices. On success a non-cancelable dialog leads to
 * sendDataBackToUnpaidFragment, which reports the paid invoice positions to the target fragment
 * and pops this screen.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnDataReceivedListener;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerBankListing;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.StripAchUtil;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.BanksListAdapter;
import com.evvotec.childjournal.model.BankModel;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * ACH payment of the selected unpaid invoices with one of the parent's saved Stripe bank
 * accounts. "New bank" goes to the payment screen's bank form instead. The outcome goes back to
 * the unpaid invoice list (the target fragment), as the payment screen does.
 */
public class BanksListingFragment extends Fragment {

    public static final String TAG = BanksListingFragment.class.getSimpleName();
    /**
     * The same key DialogSelectStripPaymentType verifies the customer with.
     */
    private static final String STRIPE_SECRET_KEY = "YOUR_STRIPE_SECRET_KEY";

    @BindView(R.id.rv_invoices)
    RecyclerView mRvInvoices;
    @BindView(R.id.no_invoices)
    TextView mTvNoInvoices;
    @BindView(R.id.txt_new_bank)
    TextView mTvNewBank;
    @BindView(R.id.txt_fees)
    TextView txtFees;
    @BindView(R.id.txt_service_charges)
    TextView txtServiceCharges;
    @BindView(R.id.txt_total_amount)
    TextView txtTotalAmount;
    @BindView(R.id.btn_pay)
    Button mBtnPay;

    /**
     * Payment arguments read in onViewCreated, or an empty Bundle when none were set, so the
     * getters below return null or 0.0 instead of throwing.
     */
    private Bundle mBundle;
    /**
     * Request code and result target from newInstance, held in fields rather than in the
     * arguments; they are only handed on to HomeActivity when the user chooses to add a new bank.
     */
    private int mViewType;
    private UnPaidInvoicesFragment mUnPaidInvoicesFragment;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private BanksListAdapter mBanksListAdapter;
    private final ArrayList<BankModel> mBanks = new ArrayList<>();
    /**
     * Bank the user last tapped; null until a tap and reset on every reload of the list, and pay
     * refuses to run while it is null.
     */
    private BankModel mSelectedBank;

    public BanksListingFragment() {
        // Required empty public constructor
    }

    /**
     * bundle is the payment bundle UnPaidInvoicesFragment built; viewType and fragment are the
     * request code and target the result goes back to.
     */
    public static Fragment newInstance(Bundle bundle, int viewType, UnPaidInvoicesFragment fragment) {
        BanksListingFragment banksListingFragment = new BanksListingFragment();
        banksListingFragment.setArguments(bundle);
        banksListingFragment.mViewType = viewType;
        banksListingFragment.mUnPaidInvoicesFragment = fragment;
        return banksListingFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_banks_listing, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mBundle = getArguments() == null ? new Bundle() : getArguments();

        // Amounts come straight from the bundle, so they show before the bank list has loaded.
        showAmounts();

        mRvInvoices.setLayoutManager(new LinearLayoutManager(getContext()));
        mRvInvoices.setItemAnimator(new DefaultItemAnimator());
        mBanksListAdapter = new BanksListAdapter(getActivity(), mBanks);
        mRvInvoices.setAdapter(mBanksListAdapter);
        mBanksListAdapter.setOnItemClickListener(new OnItemClickListenerBankListing<BankModel>() {
            @Override
            public void onItemClick(BankModel model, int pos, View v) {
                // Only remembers the choice; nothing is paid until the pay button is pressed.
                mSelectedBank = model;
            }
        });

        mTvNewBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the payment bundle so the extra keys stay out of mBundle; mode ACH with
                // case add_new marks a request for a new bank, unlike the old_used case that pay
                // sends for a saved one.
                Bundle bundle = new Bundle(mBundle);
                bundle.putString(Constants.payment_mode, "ACH");
                bundle.putString("case", "add_new");
                ((HomeActivity) getActivity()).stripPayfragmentTransaction(bundle, mViewType, mUnPaidInvoicesFragment);
            }
        });
        mBtnPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pay();
            }
        });
        // Stays hidden until showBanks decides whether the loaded list is empty.
        mTvNoInvoices.setVisibility(View.GONE);
        getBanks();
    }

    @Override
    public void onResume() {
        super.onResume();
        initActionBar();
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        // Utils keeps the action bar's left and right containers in static fields, so each screen
        // re-wires them on resume; here the right one is disabled and the left one pops this
        // fragment.
        Utils.actionbarImplement(getActivity(), "Bank Accounts", 0, "", R.drawable.back, "", 0);
        Utils.relRight.setEnabled(false);
        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void showAmounts() {
        Currency currency = (Currency) mBundle.getSerializable("bundle_key_currency");
        // A trailing space separates symbol and number, e.g. a symbol of $ and a total of 12.5
        // display as "$ 12.50"; with no currency or symbol the numbers appear bare.
        String symbol = currency != null && currency.getCurrencySymbol() != null ? currency.getCurrencySymbol() + " " : "";
        String amount = mBundle.getString("bundle_key_amount");
        String fee = mBundle.getString("bundle_key_fee");
        // Amount and fee are shown as the strings stored in the bundle, unformatted, while the
        // total is a double formatted to two decimals, 0.00 when the key is absent.
        txtFees.setText(symbol + (amount == null ? "" : amount));
        txtServiceCharges.setText(symbol + (fee == null ? "" : fee));
        txtTotalAmount.setText(symbol + String.format("%.2f", mBundle.getDouble("bundle_key_total_amount")));
        mBtnPay.setText("Pay " + symbol + String.format("%.2f", mBundle.getDouble("bundle_key_total_amount")));
    }

    /**
     * The parent's Stripe customer id, then that customer's bank accounts.
     */
    private void getBanks() {
        // The offline check runs before the loader is shown, so going offline gives only the
        // alert.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        // The loader stays up across both the Firestore read and the Stripe request; it is hidden
        // in the early exits below and in the Stripe callbacks.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("parents").document(mUserSession.getLoggedUserData().getUserId()).get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        // A missing document or one without fields is treated like a parent with
                        // no banks: an empty list and no alert; only a failed read shows an alert.
                        if (!task.isSuccessful() || task.getResult() == null || task.getResult().getData() == null) {
                            mLoadingUtils.hide();
                            showBanks(null);
                            if (!task.isSuccessful() && getActivity() != null) {
                                new Alert(getActivity(), "Unable to load bank accounts. Please try again.").show();
                            }
                            return;
                        }
                        User user = new User(task.getResult().getData());
                        // Without a customer id there are no saved sources to ask Stripe for, so
                        // the empty list is shown directly.
                        if (user.getStripeCustomerId() == null || user.getStripeCustomerId().isEmpty()) {
                            mLoadingUtils.hide();
                            showBanks(null);
                            return;
                        }
                        fetchBanks(user.getStripeCustomerId());
                    }
                });
    }

    private void fetchBanks(String customerId) {
        StripAchUtil stripAchUtil = new StripAchUtil(new RestServices(), MyApplication.getMyApplicationInstance().getGsonBuilder());
        stripAchUtil.setOnDataReceivedListener(new OnDataReceivedListener<ArrayList<BankModel>>() {
            @Override
            public void onDataReceived(ArrayList<BankModel> banks) {
                mLoadingUtils.hide();
                showBanks(banks);
            }

            @Override
            public void onError(String message) {
                // Errors are only logged; the user sees the empty-list text rather than an alert.
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, message);
                showBanks(null);
            }
        });
        Map<String, String> query = new HashMap<>();
        // Limits the customer's sources to bank accounts, leaving out cards.
        query.put("object", "bank_account");
        stripAchUtil.fetchAndSaveAvailableMachineData("https://api.stripe.com/v1/customers/" + customerId + "/sources", query, STRIPE_SECRET_KEY);
    }

    private void showBanks(ArrayList<BankModel> banks) {
        // Skips the update when the views were never bound.
        if (mRvInvoices == null) {
            return;
        }
        mBanks.clear();
        if (banks != null) {
            mBanks.addAll(banks);
        }
        // Clearing the selection keeps a bank from an earlier list from being paid with after a
        // reload.
        mSelectedBank = null;
        mBanksListAdapter.notifyDataSetChanged();
        // The no-data text doubles as the empty-bank message.
        mTvNoInvoices.setVisibility(mBanks.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Pays with the selected saved bank through stripe_ACH_pay_invoice.
     */
    private void pay() {
        if (getActivity() == null) {
            return;
        }
        if (mSelectedBank == null) {
            Utils.showAlert(getActivity(), "Please select a bank account.");
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        PayInvoice invoice = new PayInvoice();
        // The amount sent is the bundle total as String.valueOf prints a double, e.g. 12.5 becomes
        // "12.5" and 12.0 becomes "12.0", not the two-decimal text shown; the currency is fixed to
        // usd whatever symbol was displayed.
        invoice.setAmount(String.valueOf(mBundle.getDouble("bundle_key_total_amount")));
        invoice.setCurrency("usd");
        invoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
        // The student and invoice maps are whatever HashMaps the bundle holds, cast without
        // checks; a missing key gives null.
        invoice.setStudentId((HashMap) mBundle.getSerializable("bundle_key_invoice_id_student_id"));
        invoice.setInvoiceId((HashMap) mBundle.getSerializable("bundle_key_invoice_id"));
        invoice.setParentId(mUserSession.getLoggedUserData().getUserId());
        invoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        invoice.setApplicationFees(mBundle.getString("bundle_key_application_fee"));
        // Customer and bank ids come from the chosen BankModel, which ties the charge to that
        // saved source.
        invoice.setCust_id(mSelectedBank.getCustomer());
        invoice.setCase("old_used");
        invoice.setBankId(mSelectedBank.getId());
        UserServices userServices = new UserServicesImpl();
        userServices.payStripACHInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                // A failed call shows the server message, where the "" + turns a null message into
                // the text null; success goes through dialogSuccess, so the result is sent back
                // only after the user confirms.
                if (!responseHandler.isExecuted()) {
                    new Alert(getActivity(), "" + message).show();
                } else {
                    dialogSuccess(message);
                }
            }
        }, invoice);
    }

    private void dialogSuccess(final String message) {
        if (getActivity() == null) {
            return;
        }
        // Non-cancelable, so the only way out is OK, which always triggers the hand-back.
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        sendDataBackToUnpaidFragment();
                    }
                })
                .show();
    }

    private void sendDataBackToUnpaidFragment() {
        // The target is whatever fragment was registered with setTargetFragment; the paid invoice
        // positions go back under RESULT_OK with the target request code. With no target, the
        // screen is still popped.
        if (getTargetFragment() != null) {
            Intent intent = new Intent();
            intent.putIntegerArrayListExtra("bundle_key_invoice_position", mBundle.getIntegerArrayList("bundle_key_invoice_position"));
            getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        }
        if (getActivity() != null) {
            // Popping returns to the screen below once the result has been delivered.
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }
}
