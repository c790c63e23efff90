/*
 * Lets staff either record a manual payment against an invoice or record a refund, and shows only
 * one of the two form sections depending on the "refund" argument. onViewCreated binds the views
 * and copies the arguments into fields. It builds two selection grids and two spinners whose
 * listeners write the chosen method into SelectedPaymentType or SelectedRefundPaymentType, then
 * wires the buttons. Save and submit check those fields and the details text before
 * markInvoicePaid or refundInvoice sends a parameter map with an authorization header through
 * UserServices. The server message appears in dialogSuccess, whose OK leaves the screen, and the
 * LoadingUtils created in onAttach is shown before each request and hidden in its callback.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.MealAdapter;
import com.evvotec.childjournal.model.MealModel;
import com.evvotec.childjournal.model.StudentCounters;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The hosting activity must implement OnFragmentInteraction, or onAttach throws. Arguments are
 * normally supplied through newInstance, and the view fields below stay null until onViewCreated
 * binds them.
 */
public class InvoicePaidMarkFragment extends Fragment {
    public static final String TAG = InvoicePaidMarkFragment.class.getName();
    @BindView(R.id.currencyTextView)
    TextView currencyTextView;
    @BindView(R.id.totalAmount)
    EditText totalAmount;
    @BindView(R.id.save_paid)
    Button save_paid;
    @BindView(R.id.cancel_paid)
    Button cancel_paid;
    @BindView(R.id.fee_type)
    GridView fee_type;
    @BindView(R.id.edt_paid_details)
    EditText edt_paid_details;
    @BindView(R.id.submit_refund)
    Button submit_refund;
    @BindView(R.id.cancel_refund)
    Button cancel_refund;
    @BindView(R.id.edt_refund_details)
    EditText edt_refund_details;
    @BindView(R.id.select_payment_type)
    Spinner select_payment_type;
    @BindView(R.id.select_refund_payment_type)
    Spinner select_refund_payment_type;
    @BindView(R.id.refund_layout)
    LinearLayout refund_layout;
    @BindView(R.id.refund_type)
    GridView refund_type;
    @BindView(R.id.refundcurrencyTextView)
    TextView refundcurrencyTextView;
    @BindView(R.id.totalRefundAmount)
    EditText totalRefundAmount;
    @BindView(R.id.refund_btns_layout)
    LinearLayout refund_btns_layout;
    @BindView(R.id.mark_paid_layout)
    LinearLayout mark_paid_layout;
    @BindView(R.id.mark_paid_btns_layout)
    LinearLayout mark_paid_btns_layout;
    double invoice_paid = 0.0;
    /**
     * Written by getStudentCounter from the student's invoice counters and then copied into
     * totalAmount, with negative values shown as zero.
     */
    double invoice_pending = 0.0;
    /**
     * Index 0 of each array is a prompt, not a real method: the adapters grey it out and report it
     * as disabled. The save and submit handlers also compare against this same prompt text.
     */
    final String[] PaymentTypes = {"Choose Payment Type", "Cash", "Check","Other"};
    final String[] RefundPaymentTypes = {"Choose Refund Method", "Cash", "Check"};
    ArrayAdapter<String> dataAdapter;
    ArrayAdapter<String> refund_dataAdapter;
    /**
     * Holds the chosen payment method, or null until something is picked. Both the fee grid and
     * the payment spinner write here, so whichever was used last decides the value sent.
     */
    String SelectedPaymentType = null;
    String SelectedRefundPaymentType = null;
    MealAdapter mealAdapter = null;
    MealAdapter refundAdapter = null;
    /**
     * Index of the last selected grid item, with -1 meaning none. Both grid listeners read and
     * update this one field.
     */
    int mealposition = -1;
    private UserSession mUserSession;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    private LoadingUtils mLoadingUtils;
    /**
     * amount comes from the "amount" argument. It is shown in the refund amount field and sent
     * unchanged as the mark-paid amount, so the user never types it.
     */
    String amount, invoice_id, currency,txn_id;
    Bundle bundle = null;
    /**
     * paymentTypeFlag keeps the raw "refund" argument text, which onViewCreated compares with
     * "true" and "false".
     */
    String paymentTypeFlag,activity_id;
    private UserServices userServices;
    String student_id;
    private OnFragmentInteraction mOnFragmentInteraction;

    public InvoicePaidMarkFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle becomes the fragment's arguments. onViewCreated reads the keys refund, amount,
     * txn_id, activity_id, invoice_id and student_id from it, and each key may be absent.
     */
    public static InvoicePaidMarkFragment newInstance(Bundle bundle) {
        InvoicePaidMarkFragment fragment = new InvoicePaidMarkFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context mContext) {
        super.onAttach(mContext);
        // The context is cast to Activity for LoadingUtils, so attaching to a non-Activity context
        // throws a ClassCastException before the interface check runs.
        mLoadingUtils = new LoadingUtils((Activity) mContext);

        if (mContext instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) mContext;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_invoice_paid_mark, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because every @BindView field used below is null until this
        // call.
        ButterKnife.bind(this,view);

        hideKeyboard();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        /**get bundle data*/
        bundle = this.getArguments();
        if (bundle != null) {
            // With no "refund" key the mark-paid section is shown. A value other than "true" or
            // "false" changes no visibility at all, so the layout's own defaults stay in effect.
            if (bundle.getString("refund") != null) {
                paymentTypeFlag = bundle.getString("refund");
                if (paymentTypeFlag.equals("false")) {
                    // mark paid
                    totalAmount.setEnabled(false);
                    mark_paid_layout.setVisibility(View.VISIBLE);
                    mark_paid_btns_layout.setVisibility(View.VISIBLE);
                    refund_layout.setVisibility(View.GONE);
                    refund_btns_layout.setVisibility(View.GONE);
                } else if (paymentTypeFlag.equals("true")) {
                    totalRefundAmount.setEnabled(false);
                    //refund
                    refund_layout.setVisibility(View.VISIBLE);
                    refund_btns_layout.setVisibility(View.VISIBLE);
                    mark_paid_layout.setVisibility(View.GONE);
                    mark_paid_btns_layout.setVisibility(View.GONE);
                }
            } else {
                mark_paid_layout.setVisibility(View.VISIBLE);
                mark_paid_btns_layout.setVisibility(View.VISIBLE);

                refund_layout.setVisibility(View.GONE);
                refund_btns_layout.setVisibility(View.GONE);
            }
            if (bundle.getString("amount") != null) {
                amount = bundle.getString("amount");
                totalRefundAmount.setText(amount);
            }

            // The currency text is read from a static field on InvoiceFragment, so it reflects
            // whatever that screen last stored.
            refundcurrencyTextView.setText(InvoiceFragment.currencyString);

            if (bundle.getString("txn_id") != null) {
                txn_id = bundle.getString("txn_id");
            }

            if (bundle.getString("activity_id") != null) {
                activity_id = bundle.getString("activity_id");
            }

            if (bundle.getString("invoice_id") != null) {
                invoice_id = bundle.getString("invoice_id");
            }

            if (bundle.getString("student_id") != null) {
                student_id = bundle.getString("student_id");
            }
        }

        userServices = new UserServicesImpl();
        // The session supplies the daycare code that both requests put in their parameters.
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        // Each option is wrapped in an unselected MealModel so the grid can mark one item as
        // chosen.
        ArrayList<String> refundTypes = new ArrayList<>();
        refundTypes.add("Cash");
        refundTypes.add("Check");
        refundTypes.add("Other");
        final ArrayList<MealModel> meal = new ArrayList<>();

        for (int i = 0; i < refundTypes.size(); i++) {
            MealModel model = new MealModel(refundTypes.get(i), false);
            meal.add(model);
        }
        mealAdapter = new MealAdapter(getActivity(), R.layout.selection_view, meal);
        fee_type.setAdapter(mealAdapter);
        fee_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Single selection. Tapping a new index selects it, clears the previously selected
                // index, records the new index and refreshes the adapter. For example, tapping 0
                // and then 2 leaves only "Check" selected with mealposition 2. Tapping the already
                // selected index does nothing, so a choice cannot be cleared.
                if (mealposition != position) {

                    MealModel model = meal.get(position);
                    model.setSelected(true);
                    meal.set(position, model);
                    SelectedPaymentType = model.getItemName();

                    if (mealposition > -1) {
                        MealModel model1 = meal.get(mealposition);
                        model1.setSelected(false);
                        meal.set(mealposition, model1);
                    }
                    mealposition = position;
                    mealAdapter.updateRecords(meal);
                }
            }
        });

        ArrayList<String> refundPaymentType = new ArrayList<>();
        refundPaymentType.add("Cash");
        refundPaymentType.add("Check");
        refundPaymentType.add("Other");
        final ArrayList<MealModel> refund = new ArrayList<>();

        for (int i = 0; i < refundPaymentType.size(); i++) {
            MealModel model = new MealModel(refundPaymentType.get(i), false);
            refund.add(model);
        }
        refundAdapter = new MealAdapter(getActivity(), R.layout.selection_view, refund);
        refund_type.setAdapter(refundAdapter);
        refund_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Same single-selection steps as the fee grid, but the name goes into
                // SelectedRefundPaymentType and refundAdapter is refreshed. The mealposition index
                // used here is the same field the fee grid updates.
                if (mealposition != position) {

                    MealModel model = refund.get(position);
                    model.setSelected(true);
                    refund.set(position, model);
                    SelectedRefundPaymentType = model.getItemName() ;

                    if (mealposition > -1) {
                        MealModel model1 = refund.get(mealposition);
                        model1.setSelected(false);
                        refund.set(mealposition, model1);
                    }
                    mealposition = position;
                    refundAdapter.updateRecords(refund);
                }
            }
        });

        dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, PaymentTypes) {

            // The prompt row at position 0 is drawn grey and disabled in the drop-down list, and
            // every other row is drawn black.
            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                if (position == 0) {
                    tv.setEnabled(false);
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return v;
            }

            // Returning false for position 0 keeps the prompt from being picked in the drop-down
            // list. It can still be the selection the spinner starts with.
            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_payment_type.setAdapter(dataAdapter);
        select_payment_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A Spinner reports its starting selection as well, so this can store the prompt
                // text. The save handler rejects that value, and a later pick overwrites any grid
                // choice.
                SelectedPaymentType = select_payment_type.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        refund_dataAdapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_spinner_dropdown_item, RefundPaymentTypes) {

            public View getDropDownView(int position, View convertView,
                                        ViewGroup parent) {
                View v = super.getDropDownView(position, convertView, parent);
                TextView tv = (TextView) v;
                if (position == 0) {
                    tv.setEnabled(false);
                    tv.setTextColor(Color.GRAY);
                } else {
                    tv.setTextColor(Color.BLACK);
                }
                return v;
            }

            public boolean isEnabled(int position) {

                if (position == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        refund_dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        select_refund_payment_type.setAdapter(refund_dataAdapter);
        select_refund_payment_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Mirrors the payment spinner: it may store the prompt text at first, and it
                // overwrites any choice made in the refund grid.
                SelectedRefundPaymentType = select_refund_payment_type.getSelectedItem().toString();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        /**
         * Initialize Action Bar
         */
        initActionBar();
        /**
         *  set click event to button
         */
        if (cancel_paid != null) {
            cancel_paid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only pops the back stack, so nothing typed here is kept.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }
        if (cancel_refund != null) {
            cancel_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        }


        if (save_paid != null) {
            save_paid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checks run in order: method first, then details. The first failure shows its
                    // error and returns, so at most one error appears per tap.
                    if (SelectedPaymentType == null || SelectedPaymentType == "Choose Payment Type") {
                        setSpinnerError(select_payment_type, "Choose payment type here");
                        return;
                    }

                    if (edt_paid_details.getText().toString().trim().isEmpty()) {
                        edt_paid_details.setError("Required Details");
                        edt_paid_details.requestFocus();
                        return;
                    }
                    // Reached only when a method is chosen and the details text is non-blank after
                    // trimming.
                    markInvoicePaid();
                }
            });
        }

        if (submit_refund != null) {
            submit_refund.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (SelectedRefundPaymentType == null || SelectedRefundPaymentType == "Choose Refund Method") {
                        setSpinnerError(select_refund_payment_type, "Choose refund method here");
                        return;
                    }

                    if (edt_refund_details.getText().toString().trim().isEmpty()) {
                        edt_refund_details.setError("Required Details");
                        edt_refund_details.requestFocus();
                        return;
                    }
                    refundInvoice();
                }
            });
        }

    }

    //<!--*****************************************REST API Call *********************************************-->
    private void markInvoicePaid() {
        // The loader stays up until the service callback hides it.
        mLoadingUtils.show();
        Map<String, String> params = new HashMap<>();
        // The amount sent is the argument value, not the text of totalAmount.
        params.put("payment_type", SelectedPaymentType);
        params.put("description", edt_paid_details.getText().toString().trim());
        params.put("student_id", student_id);
        params.put("amount", amount);
        params.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        params.put("invoice_id", invoice_id);

        Log.e("DATA", params.toString());

        HashMap<String, String> mHeadder = new HashMap<>();
        // The Authorization header value comes from a string resource and is the same for both
        // requests.
        mHeadder.put("Authorization", getString(R.string.authorization));

        AppLogger.Logger.error("map", ">> \n" + params.toString());

        // On every response the callback hides the loader and shows the server message in the
        // closing dialog, whether or not isExecuted is true. A false result is only logged in
        // addition.
        userServices.invoiceMarkPaid(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String result = response.getMessage();
                dialogSuccess(result);
                boolean flag = response.isExecuted();
                Log.e("RESPONSE", result);
                if (!flag) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + result);
                }
            }
        }, mHeadder, params);
    }


    /**
     * Unlike markInvoicePaid, this request sends a refund_method and no amount.
     */
    private void refundInvoice() {
        mLoadingUtils.show();
        Map<String, String> params = new HashMap<>();
        params.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        params.put("refund_method", SelectedRefundPaymentType);
        params.put("description", edt_refund_details.getText().toString().trim());
        params.put("student_id", student_id);
        // A refund opened from the payment list carries the payment activity id instead.
        params.put("invoice_id", invoice_id != null ? invoice_id : activity_id);

        HashMap<String, String> mHeadder = new HashMap<>();
        mHeadder.put("Authorization", getString(R.string.authorization));


        Log.e("DATA", params.toString());
        AppLogger.Logger.error("map", ">> \n" + params.toString());

        userServices.manualRefund(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler response) {
                mLoadingUtils.hide();
                String result = response.getMessage();
                dialogSuccess(result);
                boolean flag = response.isExecuted();
                Log.e("RESPONSE",result);
                if (!flag) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + result);
                }
            }

        }, mHeadder, params);
    }

    /**
     * Queries student_counters documents whose student_id matches. It reads invoice_pending from
     * each document's invoice_counters map, so with several matches the last document wins. With
     * none, invoice_pending keeps its earlier value, which starts at 0.0.
     */
    private void getStudentCounter() {
        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("student_counters")
                .whereEqualTo("student_id", student_id)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            try {
                                HashMap<String, Double> invoiceCounter = new HashMap<>();
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                    StudentCounters studentCounters = new StudentCounters(document.getData());
                                    studentCounters.getInvoice_counters();
                                    invoiceCounter = studentCounters.getInvoice_counters();

                                    if (invoiceCounter.containsKey("invoice_pending")
                                            && invoiceCounter.get("invoice_pending") != null) {
                                        // The value goes through String.valueOf and parseDouble. A
                                        // value that cannot be parsed ends up in the
                                        // NumberFormatException branch below.
                                        invoice_pending = Double.parseDouble(String.valueOf(invoiceCounter.get("invoice_pending")));
                                    } else {
                                        invoice_pending = 0.0;
                                    }
                                }
                                currencyTextView.setText(InvoiceFragment.currencyString);
                                // Negative balances are clamped for display: a pending value of
                                // -25 shows "0.0", while 40.5 shows "40.5".
                                if (invoice_pending < 0) {
                                    totalAmount.setText("0.0");
                                } else {
                                    totalAmount.setText(invoice_pending + "");
                                }

                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                                totalAmount.setText(InvoiceFragment.currencyString + " " + 0.0 + "");
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                totalAmount.setText(InvoiceFragment.currencyString + " " + 0.0 + "");
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                totalAmount.setText(InvoiceFragment.currencyString + " " + 0.0 + "");
                            }

                        } else {
                            // On an unsuccessful task an alert is shown only while the fragment
                            // still has an activity.
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The exception is cast to FirebaseFirestoreException so that its code can choose
                // between the permission-denied dialog and a general alert showing the exception
                // message.
                FirebaseFirestoreException firebaseException = (FirebaseFirestoreException) e;

                FirebaseFirestoreException.Code errorCode = firebaseException.getCode();
                // 7 = PERMISSION_DENIED
                if (errorCode.value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    /**
     * Marks the spinner's selected row with an error icon, red text and the message in place of
     * its label. If that row view is missing or is not a TextView, nothing is shown, yet the
     * caller still returns.
     */
    private void setSpinnerError(Spinner spinner, String error) {
        View selectedView = spinner.getSelectedView();
        if (selectedView != null && selectedView instanceof TextView) {
            spinner.requestFocus();
            TextView selectedTextView = (TextView) selectedView;
            selectedTextView.setError("error");
            selectedTextView.setTextColor(Color.RED); //text color in which you want your error message to be displayed
            selectedTextView.setText(error); // actual error message
        }
    }

    /**
     * The dialog cannot be cancelled, so only OK closes it, and OK also pops the back stack,
     * leaving this screen. Nothing is shown once the fragment has no activity.
     */
    void dialogSuccess(String title) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(title)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    })
                    .show();
        }
    }

    /**
     * Sets the "Billing" title and disables the right action. When more than one back stack entry
     * exists, the left icon is a back arrow that pops the stack. Otherwise it is a toggle that
     * opens the drawer through HomeActivity's static drawer fields.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "",
                        R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "",
                        R.drawable.toggle, "", 0);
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

    /**************************************** [ Hide KeyBoard ] *************************************/
    private void hideKeyboard() {
        // Uses the focused view's window token. When nothing has focus, a new View created here
        // supplies the token instead.
        View view = getActivity().getCurrentFocus();

        if (view == null)
            view = new View(getActivity());

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // If the input method service is unavailable the method returns without hiding anything.
        if (imm == null)
            return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
