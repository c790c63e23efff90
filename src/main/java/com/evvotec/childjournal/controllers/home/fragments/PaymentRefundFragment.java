/*
 * Lists a student's paid invoices from Firestore, split by payment method, and starts a refund for
 * one of them. onViewCreated binds views, reads student_id from the arguments, sets up the action
 * bar and list, and loads the method chosen by segmentPositions. The segmented buttons then reload
 * the list for the other method. Tapping a cash/check row hands a bundle to the host activity,
 * while an online row asks for confirmation and sends the refund through UserServices, whose reply
 * appears in a dialog. A generation counter lets only the newest query fill the list shared with
 * the adapter.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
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

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.PaymentActivityAdapter;
import com.evvotec.childjournal.model.PaymentActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PaymentRefundFragment extends Fragment {

    public static final String TAG = PaymentRefundFragment.class.getSimpleName();
    Bundle bundle;

    /**
     * Found with findViewById in onViewCreated rather than by the binder, and it must be set
     * before initRvInvoicesNew uses it.
     */
    RecyclerView rv_items_list;
    @BindView(R.id.txt_no_invoice)
    TextView txt_no_invoice;
    @BindView(R.id.cancelRefund)
    Button cancelRefund;
    @BindView(R.id.txt_no_data)
    TextView txt_no_data;
    /**
     * Built in onAttach from the host activity. getInvoicesNew and refundOnlinePayment show it
     * before their requests, and their callbacks hide it.
     */
    @NonNull
    private LoadingUtils mLoadingUtils;

    /**
     * Host activity, cast in onAttach. Cash/check row taps use it to open the refund-marking
     * screen.
     */
    @NonNull
    private OnFragmentInteraction mOnFragmentInteraction;
    private PaymentActivityAdapter paymentActivityAdapter;

    private Bus mBus;

    private UserServices userServices;
    private UserSession mUserSession;
    /**
     * Student whose payments are listed. It stays null when the arguments lack the key.
     */
    private String student_id;
    /**
     * Backing list shared with paymentActivityAdapter. getInvoicesNew clears and refills this same
     * instance in place, so replacing it would disconnect the adapter.
     */
    private ArrayList<PaymentActivity> mInvoiceListNew = new ArrayList<>();
    SegmentedButtonGroup segmentedInvoiceButtonGroup;
    /**
     * Selected method: 0 for Cash/Check, 1 for Online. It lives on the fragment rather than the
     * view, so when the view is rebuilt onViewCreated reloads the method last chosen.
     */
    int segmentPositions = 0;
    /**
     * Incremented by each getInvoicesNew call so only the latest reply is used. Example: the
     * cash/check query takes generation 1, and tapping Online before it returns starts generation
     * 2. The cash/check reply then sees 1 != 2 and is dropped.
     */
    private int mQueryGeneration = 0;

    /**
     * The bundle is expected to carry student_id, which onViewCreated reads.
     */
    public static PaymentRefundFragment newInstance(Bundle data) {
        PaymentRefundFragment fragment = new PaymentRefundFragment();
        fragment.setArguments(data);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_make_offline_payment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must precede any use of txt_no_data, txt_no_invoice or cancelRefund below, since those
        // fields are only filled here.
        ButterKnife.bind(this, view);
        userServices = new UserServicesImpl();
        rv_items_list = view.findViewById(R.id.rv_items_list);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        bundle = getArguments();
        if (bundle != null && bundle.getString("student_id") != null) {
            student_id = bundle.getString("student_id");
        }

        segmentedInvoiceButtonGroup = view.findViewById(R.id.segmentedInvoiceButtonGroup);
        initActionBar();
        // Creates the adapter before getInvoicesNew, which calls notifyDataSetChanged on it right
        // away.
        initRvInvoicesNew();
        String type = "";
        if (segmentPositions == 0) {
            txt_no_data.setText("Refund Method");
            type = "Cash/Check";
        } else {
            txt_no_data.setText("Refund Method (Only payments made online can be refunded online)");
            type = "Online";
        }
        getInvoicesNew(type);

        // Indexes 0 and 1 update the label, remember the choice and reload the list. Any other
        // index does nothing.
        segmentedInvoiceButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {
            @Override
            public void onClickedButton(int i) {

                if (i == 0) {
                    txt_no_data.setText("Refund Method");
                    segmentPositions = 0;
                    getInvoicesNew("Cash/Check");
                }
                if (i == 1) {
                    txt_no_data.setText("Refund Method (Only payments made online can be refunded online)");
                    segmentPositions = 1;
                    getInvoicesNew("Online");
                }
            }
        });
        cancelRefund.setOnClickListener(v -> {
            getActivity().getSupportFragmentManager().popBackStack();
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast requires the context to be an Activity and throws ClassCastException otherwise.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Fails at attach time when the host cannot take the fragment requests that row taps
            // send.
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        // Registered for the fragment's whole life, matched by unregister in onDestroy.
        mBus.register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back stack entry the left action-bar button goes back. Otherwise
            // it opens the home drawer.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Refund", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Refund", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
        }
    }

    private void initRvInvoicesNew() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        rv_items_list.setLayoutManager(linearLayoutManager);
        rv_items_list.setItemAnimator(new DefaultItemAnimator());
        setAdapterNew();
    }

    private void getInvoicesNew(String type) {
        mLoadingUtils.show();
        // Captured by the callback and compared with the field when the reply arrives.
        final int generation = ++mQueryGeneration;

        // Empties the list and redraws before the query, so rows from the previously shown method
        // are not visible while loading.
        mInvoiceListNew.clear();
        paymentActivityAdapter.notifyDataSetChanged();
        // Matches only documents for this student, with the chosen method and the payment type
        // Invoice Paid, so both tabs show paid invoices only.
        FirebaseFirestore.getInstance().collection(Constants.FB_PAYMENT_ACTIVITY).whereEqualTo("studentid", student_id).whereEqualTo("payment_method", type).whereEqualTo("payment_type", "Invoice Paid").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // A newer query has started, so this reply leaves the list and the loading
                // indicator to that query.
                if (generation != mQueryGeneration) return;
                if (task.isSuccessful()) {

                    mLoadingUtils.hide();
                    AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());

                    // Each document becomes a PaymentActivity, with its currency taken from
                    // InvoiceFragment's static currencyString.
                    for (DocumentSnapshot dsp : task.getResult().getDocuments()) {
                        PaymentActivity act = new PaymentActivity(dsp.getData());
                        act.setCurrency(InvoiceFragment.currencyString);
                        mInvoiceListNew.add(act);
                    }

                    // An empty result shows the no-records text instead of refreshing the list.
                    if (mInvoiceListNew.size() > 0) {
                        paymentActivityAdapter.notifyDataSetChanged();
                        txt_no_invoice.setVisibility(View.GONE);
                    } else {
                        txt_no_invoice.setVisibility(View.VISIBLE);
                        if (!type.equals("All")) {
                            txt_no_invoice.setText("No records found");
                        }
                    }

                } else {
                    txt_no_invoice.setVisibility(View.VISIBLE);
                    mLoadingUtils.hide();
                    if (getActivity() != null) new Alert(getActivity(), getString(R.string.something_went_wrong));

                }
            }
        }).addOnFailureListener(new OnFailureListener() {

            @Override
            public void onFailure(@NonNull Exception e) {
                // Called when the query fails, besides the complete listener, and shows the
                // exception message.
                mLoadingUtils.hide();
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * Posts the daycare code from the logged-in session, along with the transaction, activity and
     * student ids, to the online refund endpoint. The authorization string resource is sent as a
     * header.
     */
    private void refundOnlinePayment(String txn_id, String activity_id, String student_id) {
        mLoadingUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("txn_id", txn_id);
        map.put("activity_id", activity_id);
        map.put("student_id", student_id);
        HashMap<String, String> mapVal = new HashMap<>();
        mapVal.put("Authorization", getString(R.string.authorization));

        Log.e("DATA", map.toString());
        AppLogger.Logger.error("map", ">> " + "\n" + map.toString());
        userServices.onlineRefund(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String msg = responseHandler.getMessage();

                // The server message is shown whether or not the refund succeeded. isExecuted only
                // decides whether an error is logged.
                dialogSuccess(msg);

                boolean isSuccess = responseHandler.isExecuted();
                Log.e("RESPONSE", msg);
                if (!isSuccess) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + msg);
                }
            }
        }, mapVal, map);
    }

    /**
     * Wraps the shared mInvoiceListNew and routes row taps to refund handling.
     */
    private void setAdapterNew() {
        paymentActivityAdapter = new PaymentActivityAdapter(getActivity(), mInvoiceListNew);
        rv_items_list.setAdapter(paymentActivityAdapter);
        paymentActivityAdapter.setOnItemClickListener(new OnItemClickListener<PaymentActivity>() {
            @Override
            public void onItemClick(PaymentActivity object, int i) {
                // Only Invoice Paid rows react. A null payment method shows an alert instead.
                if (object.getPayment_type().equals("Invoice Paid")) {

                    if (object.getPayment_method() != null) {
                        // Cash/check refunds open InvoicePaidMarkFragment through the host, with
                        // the amount as a string and refund set to the string "true".
                        if (object.getPayment_method().equals("Cash/Check")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("activity_id", object.getActivity_id());
                            bundle.putString("student_id", object.getStudentid());
                            bundle.putString("amount", String.valueOf(object.getInvoice_amount()));
                            bundle.putString("refund", "true");
                            mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage("Are you sure want to refund amount?")
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int arg1) {
                                            dialog.dismiss();
                                            // The transaction id is the id entry of the row's
                                            // stripe response map. String.valueOf turns a missing
                                            // id into the text "null".
                                            refundOnlinePayment(String.valueOf(object.getStripe_response().get("id")), String.valueOf(object.getActivity_id()), object.getStudentid());
                                        }
                                    })
                                    .setNegativeButton(R.string.no, null)
                                    .show();

                        }
                    } else {
                        new Alert(getActivity(), "Payment Method Not Found").show();
                    }
                }
            }
        });
    }

    /**
     * Shows msg in a dialog with a single OK button, or nothing if the fragment is no longer
     * attached.
     */
    void dialogSuccess(String msg) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int arg1) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }
}
