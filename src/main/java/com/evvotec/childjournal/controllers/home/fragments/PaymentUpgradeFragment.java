/*
 * Shows a subscription upgrade form where the user picks a yearly or monthly billing type and a
 * plan, sees the fee, discount and total, and enters card details. The card becomes a Stripe
 * token, which is sent with the chosen plan id and amount as a subscribe request. Setup runs in
 * onCreateView: it reads an optional sale from the arguments, starts the Firestore read of the
 * Stripe key, and two seconds later loads the daycare's students, which decide which plans are
 * offered. Spinner selections feed proceedWithCalculationViewVisibility, which stores planId and
 * writes the charge into mTxtAmount; validateAndSubmit and the subscribe request later read both.
 * Helpers for ACH bank-account invoice payment and for returning results to a target fragment are
 * driven by keys in the arguments bundle.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.ManageSchoolServicesImpl;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.PreferencesUtil;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.ErrorDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustom;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustomPlans;
import com.evvotec.childjournal.model.ChildJournalSale;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.UpgradePlans;
import com.evvotec.childjournal.model.rest_models.Country;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.stripe.android.Stripe;
import com.stripe.android.TokenCallback;
import com.stripe.android.model.BankAccount;
import com.stripe.android.model.Card;
import com.stripe.android.model.Token;
import com.stripe.android.view.CardInputWidget;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.apache.commons.lang3.StringUtils;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class PaymentUpgradeFragment extends Fragment {
    private static final int REQUEST_CODE = 11;
    public static final String TAG = PaymentUpgradeFragment.class.getSimpleName();
    /**
     * Both Firestore failure listeners show this when the exception code value is 7. It is created
     * in onCreateView.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    public TextView amountAch;
    public TextView bankAccountNumberText;
    public TextView bankRoutingNumberText;
    /**
     * Arguments passed to newInstance and captured in onCreateView. The ACH and result helpers
     * read invoice ids, amounts and the optional "case" key from it, so they expect it to be
     * non-null.
     */
    Bundle bundle;
    @BindView(R.id.edt_card_number)
    EditText edtCardNumber;
    @BindView(R.id.edt_cvc)
    EditText edtCvc;
    @BindView(R.id.edt_month_year)
    EditText edtMonthYear;
    LinearLayout llCC;
    private AlertDialogHandler mAlertDialogHandler;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.card_input_widget)
    CardInputWidget mCardInputWidget;
    private String mDayCareCode;
    @BindView(R.id.edt_address_one)
    EditText mEdtAddressOne;
    @BindView(R.id.edt_address_two)
    EditText mEdtAddressTwo;
    @BindView(R.id.edt_card_holder_name)
    EditText mEdtCardHolderName;
    @BindView(R.id.edt_postal_code)
    EditText mEdtPostalCode;
    @BindView(R.id.edt_state)
    EditText mEdtState;
    private ErrorDialogHandler mErrorDialogHandler;
    private Gson mGson;
    LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    private PreferencesUtil mPreferencesUtil;
    private RestServices mRestServices;
    private String mSelectedCountryCode;
    private SpinArrayAdapterCustom<Country> mSpinArrayAdapterCountry;
    @BindView(R.id.spinner_country)
    Spinner mSpinnerCountry;
    @BindView(R.id.spinner_plan_type)
    Spinner mSpinnerPlanType;
    @BindView(R.id.spinner_plans)
    Spinner mSpinnerPlans;
    @BindView(R.id.txt_amount)
    TextView mTxtAmount;
    private UserSession mUserSession;
    private ManageSchoolServicesImpl manageSchoolServices;
    public TextView name1TextAch;
    @BindView(R.id.rl_discount)
    RelativeLayout rlDiscount;
    private SpinArrayAdapterCustomPlans<UpgradePlans> spinArrayAdapterCustomPlans;
    @BindView(R.id.txt_discount)
    TextView txtDiscount;
    @BindView(R.id.txt_discount_lable)
    TextView txtDiscountLable;
    @BindView(R.id.txt_fees)
    TextView txtFees;
    @BindView(R.id.txt_montly_yeary)
    TextView txtMontlyYeary;
    @BindView(R.id.txt_service_charges)
    TextView txtServiceCharges;
    @BindView(R.id.txt_title_2)
    TextView txtTitle2;
    @BindView(R.id.txt_total_amount)
    TextView txtTotalAmount;
    @BindView(R.id.txt_yearly_save)
    TextView txtYearlySave;
    Unbinder unbinder;
    private UserServices userServices;
    /**
     * Optional sale from the "child_journal_sale" argument. When it is null, the monthly branch
     * applies no discount and the yearly branch hides the discount amount.
     */
    ChildJournalSale childJournalSale = null;
    /**
     * Backing list for the country spinner, filled by parsingAppData with a "Select" entry placed
     * first.
     */
    private ArrayList<Country> mCountries = new ArrayList<>();
    /**
     * Plans shown in the plans spinner. The adapter holds this same list, so
     * fetchSubscriptionPlans appends into it and only needs notifyDataSetChanged.
     */
    private ArrayList<UpgradePlans> upgradePlansArrayList = new ArrayList<>();
    private String paymentMode = "";
    /**
     * Publishable key read from Firestore. It stays empty until that read succeeds, and both token
     * methods refuse to run while it is empty.
     */
    private String stripKey = "";
    /**
     * Label text of the chosen billing type (the yearly or monthly string resource). The plan type
     * spinner sets it and proceedWithCalculationViewVisibility compares it case-insensitively.
     */
    private String mSelectedPlanType = null;
    /**
     * Id of the monthly or yearly plan of the selected item, set on each recalculation.
     * callCenterSubscribeRequest refuses to send while it is null.
     */
    String planId = null;
    /**
     * Students of the logged-in daycare. Its size is the lower bound a plan's student count must
     * reach for the plan to be offered.
     */
    private ArrayList<Student> studentArrayList = new ArrayList<>();


    /**
     * Pops two back-stack entries at once, but only when more than one entry exists.
     */
    private void backClickInvoicesFragmnt() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }


    /**
     * Builds the subscribe form from the session, the Stripe token, planId and the displayed
     * amount. The reply's message is passed to dialogSuccess, whose OK pops the back stack; an
     * unexecuted reply is also logged.
     */
    private void callCenterSubscribeRequest(String tokenId) {
        if (planId == null) {
            Utils.showAlert(getActivity(), "Plan id is null.");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("user_id", mUserSession.getLoggedUserData().getUserId());
        map.put("stripe_token", tokenId);
        map.put("plan_id", planId);
        // Strips the dollar sign from the label, so "$7.99" becomes "7.99". The label is written
        // with US symbols, so the decimal separator is a dot.
        map.put("chargeable_amount", mTxtAmount.getText().toString().trim().replace("$", ""));

        HashMap<String, String> header = new HashMap<>();
        // The Authorization header value comes from a string resource.
        header.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());
        userServices.centerSubscribeRequest(new ResponseCallBackHandler() {
                                                @Override
                                                public void returnResponse(ResponseHandler responseHandler) {
                                                    mLoadingUtils.hide();
                                                    String msg = responseHandler.getMessage();
                                                    dialogSuccess(msg);
                                                    if (!responseHandler.isExecuted()) {
                                                        AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + msg);
                                                    }
                                                }

                                            }
                , header, map);
    }

    /**
     * Pays invoices by ACH. The amount, invoice id map and application fee come from the
     * arguments, currency is fixed to usd, and the daycare, parent and token ids come from the
     * session.
     */
    private void callStripACHPayInvoiceApi(String token) {
        mLoadingUtils.show();
        PayInvoice payInvoice = new PayInvoice();
        payInvoice.setAmount(bundle.getString("bundle_key_total_amount"));
        payInvoice.setCurrency("usd");
        payInvoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
        payInvoice.setInvoiceId((HashMap<String, String>) bundle.getSerializable("bundle_key_invoice_id"));
        payInvoice.setParentId(mUserSession.getLoggedUserData().getUserId());
        payInvoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        payInvoice.setApplicationFees(bundle.getString("bundle_key_daycare_receive_amt"));
        // With no "case" key the token is attached. "old_used" sends the saved bank_id instead of
        // a token, "add_new" sends the case and the token, and any other value sends neither.
        if (bundle.getString("case") != null) {
            if (bundle.getString("case").equals("old_used")) {
                payInvoice.setCase(String.valueOf(bundle.getString("case")));
                payInvoice.setBankId(String.valueOf(bundle.getString("bank_id")));

            }
            if (bundle.getString("case").equals("add_new")) {
                payInvoice.setCase(String.valueOf(bundle.getString("case")));
                payInvoice.setStripeToken(token);
            }

        }
        else {
            payInvoice.setStripeToken(token);
        }
        // Loading hides once the server answers. Failure opens dialogFalier and success opens
        // dialogSuccess; both pop the back stack on OK.
        userServices.payStripACHInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String msg = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    dialogFalier(msg);
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + msg);
                } else {
                    dialogSuccess(msg);
                }
            }

        }, payInvoice);
    }

    /**
     * Logs the name of every back-stack entry, from the bottom of the stack upward.
     */
    private void checktotalstack() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();

        int backStackEntryCount = fragmentManager.getBackStackEntryCount();

        for (int i = 0; i < backStackEntryCount; i++) {
            Log.i(TAG, "Found fragment: " + fragmentManager.getBackStackEntryAt(i).getName());
        }
    }

    /**
     * Needs an attached activity and a connection. When offline it hides loading and shows the
     * offline alert without calling the server.
     */
    private void fetchSubscriptionPlans() {
        if (getActivity() == null) {
            return;
        }
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            mLoadingUtils.hide();
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", getString(R.string.authorization));
        manageSchoolServices.fetchSubscriptionPlans(new ResponseCallBackHandler() {
                                                        @Override
                                                        public void returnResponse(ResponseHandler responseHandler) {
                                                            mLoadingUtils.hide();
                                                            String msg = responseHandler.getMessage();
                                                            if (responseHandler.isExecuted()) {
                                                                mLoadingUtils.hide();
                                                                if (responseHandler.getValue() != null) {
                                                                    // The response value is treated as a list of
                                                                    // UpgradePlans.
                                                                    ArrayList<Object> planslist = (ArrayList<Object>) responseHandler.getValue();

                                                                    // When students are known, a plan is kept only if
                                                                    // its yearly metadata student count is at least the
                                                                    // number of students. For example, 12 students with
                                                                    // plans for 10, 25 and 50 keeps 25 and 50. A
                                                                    // non-numeric count makes parseInt throw.
                                                                    if (studentArrayList.size() > 0) {
                                                                    for (int i = 0; i < planslist.size(); i++) {
                                                                        UpgradePlans plans = (UpgradePlans) planslist.get(i);
                                                                        if (Integer.parseInt(plans.getYearlyPlans().getMetdaData().getStudent_count()) >= studentArrayList.size()) {
                                                                            if (Integer.parseInt(plans.getYearlyPlans().getMetdaData().getStudent_count()) >= studentArrayList.size()) {
                                                                                upgradePlansArrayList.add(plans);
                                                                            }
                                                                        }
                                                                    }


                                                                } else {
                                                                    // With no students loaded, every plan is offered
                                                                    // unfiltered.
                                                                    upgradePlansArrayList.addAll((ArrayList<UpgradePlans>) (Object)planslist);
                                                                }


                                                                    // The adapter wraps upgradePlansArrayList itself, so
                                                                    // a notify is enough to show the new entries.
                                                                    if (upgradePlansArrayList!=null && upgradePlansArrayList.size()>0)
                                                                    spinArrayAdapterCustomPlans.notifyDataSetChanged();
                                                                }
                                                            } else {
                                                                // A failed call hides loading and shows the server's
                                                                // message.
                                                                mLoadingUtils.hide();
                                                                Utils.showAlert(getActivity(), msg);
                                                            }
                                                        }

                                                    }
                , header);
    }

    /**
     * Puts a formatted amount of 250 into the amount label through the amount_value string
     * resource.
     */
    private void getAmount() {
        if (mTxtAmount != null) {
            mTxtAmount.setText(getString(R.string.amount_value, "250"));
        }
    }


    /**
     * Downloads the country list and hides loading on any answer. Only a non-null body is read and
     * parsed.
     */
    private void getDataCountryDataApi() {
        mLoadingUtils.show();
        mRestServices.getDataFromUrls("http://api.example/childjournal/dev2/countries.json", new ResponseCallBackHandler<ResponseBody>() {
            @Override
            public void returnResponse(ResponseHandler<ResponseBody> responseHandler) {
                mLoadingUtils.hide();
                ResponseBody msgs = responseHandler.getValue();
                if (msgs != null) {
                    writeResponseBodyToDisk(msgs);
                }
            }
        });
    }


    /**
     * Reads the "live" field of keys/stripe_keys into stripKey. Until this completes, stripKey is
     * empty and a submit ends in the key error alert. Any exception while reading the result is
     * printed and leaves the key unchanged.
     */
    private void getStripKeyFromFireStore() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("keys").document("stripe_keys").get().addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
            @Override
            public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                if (task.isSuccessful()) {
                    try {
                        AppLogger.Logger.error(TAG, "Stripe keys document fetched.");
                        Map<String, Object> data = task.getResult().getData();
                        stripKey = (String) data.get("live");
                    } catch (Exception e) {
                        System.out.print(e);
                    }
                }
            }

        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // Code value 7 shows the permission-denied alert; any other failure shows its own
                // message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Queries all student documents whose daycare_code matches the session. Once the query
     * completes, plans are fetched whether or not students were found. A missing logged user only
     * shows an alert, and plans are not fetched.
     */
    private void getStudentsForAdmin() {
        if (mUserSession.getLoggedUserData() == null) {
            AppLogger.Logger.error(TAG, "Logged user data is NULL.");
            Utils.showAlert(getActivity(), "Logged user data is NULL.");
        } else {
            FirebaseFirestore db = FirebaseFirestore.getInstance();
            db.collection("student").whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode()).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    // Only a successful, non-empty result replaces studentArrayList. Otherwise the
                    // list keeps what it held, which on the first load is nothing, so plans are
                    // offered unfiltered.
                    if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {

                        if (task.getResult() == null) {
                            Utils.showAlert(getActivity(), "No data found.");
                            return;
                        }
                        studentArrayList.clear();
                        mUserSession.getLoggedUserData().getStudentIdMap();
                        AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                        for (Object docsnap : task.getResult().getDocuments()) {
                            DocumentSnapshot sd = (DocumentSnapshot) docsnap;
                            // Each document's field map becomes one Student.
                            Student student = new Student(sd.getData());
                            studentArrayList.add(student);
                        }


                        fetchSubscriptionPlans();
                    } else {
                        fetchSubscriptionPlans();
                        AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), "" + e.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Tokenizes the card with the fetched key. Success passes the token id to
     * callCenterSubscribeRequest, which hides loading once the server answers. An error hides
     * loading and shows the Stripe message if the fragment is still attached.
     */
    private void getTokenFromStripe(Card card) {
        if (getActivity() == null) {
            return;
        }
        if (stripKey.equals("")) {
            Utils.showAlert(getActivity(), "Error with strip Key.");
            return;
        }
        mLoadingUtils.show();
        Stripe st = new Stripe(getActivity(), stripKey);

        st.createToken(card, new TokenCallback() {
            public void onSuccess(Token token) {
                // Send token to your server
                callCenterSubscribeRequest(token.getId());
            }

            public void onError(Exception error) {
                mLoadingUtils.hide();
                Log.e("ERROR", "" + error);
                AppLogger.Logger.error(TAG, Log.getStackTraceString(error));
                if (getActivity() != null) {
                    new Alert(getActivity(), error.getMessage()).show();
                }
            }
        });
    }

    /**
     * Builds a US individual bank account from the ACH fields, reading holder name, routing and
     * account number at call time, and tokenizes it. Success pays invoices through
     * callStripACHPayInvoiceApi. Failure shows dialogStripError, which pops the back stack on OK.
     */
    private void getTokenFromStripeAch() {
        if (getActivity() == null) {
            return;
        }
        if (stripKey.equals("")) {
            Utils.showAlert(getActivity(), "Error with strip Key.");
            return;
        }
        mLoadingUtils.show();
        Stripe st = new Stripe(getActivity(), stripKey);

        String fullname = name1TextAch.getText().toString().trim();
        String bankRoutingNumber = bankRoutingNumberText.getText().toString().trim();
        String bankAccountNumber = bankAccountNumberText.getText().toString().trim();

        BankAccount bankAccount = new BankAccount(bankAccountNumber, "US", "", bankRoutingNumber);
        bankAccount.setAccountHolderName(fullname);
        bankAccount.setAccountHolderType("individual");
        st.createBankAccountToken(bankAccount, new TokenCallback() {
            public void onSuccess(Token token) {
                AppLogger.Logger.error("token>", "" + token);
                callStripACHPayInvoiceApi(token.getId());

            }

            public void onError(Exception error) {
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, Log.getStackTraceString(error));

                dialogStripError(error.getMessage());
            }
        });
    }


    /**
     * With more than one back-stack entry, the left action bar button is a back arrow that pops
     * one entry. Otherwise it is the drawer toggle that opens the home drawer. The right button is
     * disabled in both cases.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.subscription), 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);

                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), getString(R.string.subscription), 0, "", R.drawable.toggle, "", 0);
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

    /**
     * Offers yearly first, then monthly. Each selection stores the label text and recomputes the
     * amounts. The plan type must be set before any recalculation, because
     * proceedWithCalculationViewVisibility calls equalsIgnoreCase on it directly.
     */
    private void initSpinnerPlanType() {
        if (getActivity() != null) {
            ArrayList<String> spinnerArray = new ArrayList<>();
            spinnerArray.add(getString(R.string.yearly));
            spinnerArray.add(getString(R.string.monthly));

            ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
            spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            mSpinnerPlanType.setAdapter(spinnerArrayAdapter);
            mSpinnerPlanType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String item = adapterView.getItemAtPosition(i).toString();
                    mSelectedPlanType = item;
                    proceedWithCalculationViewVisibility();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
        }
    }

    /**
     * Starts the student and plan loading first, then creates the plans adapter over
     * upgradePlansArrayList. Firestore delivers its result later on the main thread, so the
     * adapter exists by the time fetchSubscriptionPlans notifies it.
     */
    private void initSpinnerPlans() {
        getStudentsForAdmin();
        if (getActivity() == null) {
            return;
        }
        spinArrayAdapterCustomPlans = new SpinArrayAdapterCustomPlans<UpgradePlans>(getActivity(), upgradePlansArrayList, mSelectedPlanType);
        mSpinnerPlans.setAdapter(spinArrayAdapterCustomPlans);
        // Every plan change recomputes the fee, discount, total and planId.
        mSpinnerPlans.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                AppLogger.Logger.error("timeZone", ">>");
                proceedWithCalculationViewVisibility();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                AppLogger.Logger.error("onNothingSelected", ">>");


            }

        });
    }

    /**
     * Arguments are read in onCreateView, not here.
     */
    public static PaymentUpgradeFragment newInstance(Bundle bundle) {
        PaymentUpgradeFragment fragment = new PaymentUpgradeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Parses the JSON array into Country objects and appends them. A "Select" entry with code "-1"
     * is then inserted at index 0 as the first choice.
     */
    private void parsingAppData(String value) {
        ArrayList<Country> list = mGson.fromJson(value, new TypeToken<ArrayList<Country>>() {
        }.getType());
        mCountries.addAll(list);

        Country country = new Country("Select", "-1");
        mCountries.add(0, country);
        mSpinArrayAdapterCountry.notifyDataSetChanged();
        AppLogger.Logger.error(TAG, "list / " + list.size());
    }

    /**
     * Recomputes the price display for the current plan type and selected plan. Plan amounts
     * arrive as whole-cent strings and are divided by 100 for display. mTxtAmount receives the
     * final total, which is later sent as the chargeable amount. Nothing is computed while no plan
     * is selected.
     */
    private void proceedWithCalculationViewVisibility() {

        if (mSelectedPlanType.equalsIgnoreCase(getString(R.string.monthly))) {
            txtMontlyYeary.setText("Business/Monthly");
            if (mSpinnerPlans.getSelectedItem() == null) {
                return;
            }
            UpgradePlans upgradePlans = (UpgradePlans) mSpinnerPlans.getSelectedItem();
            // Example: a monthly amount of "999" gives 9.99 and a yearly amount of "9999" gives
            // 99.99.
            double month_amount = Double.parseDouble(upgradePlans.getMonthPlans().getAmount()) / 100;
            double yearly_amount = Double.parseDouble(upgradePlans.getYearlyPlans().getAmount()) / 100;
            // With that example, 9.99 × 12 − 99.99 = 19.89, shown as "Save $19.89/year". Any minus
            // sign is removed before display.
            double yearlysave = (month_amount * 12) - (yearly_amount);
            txtFees.setText("$" + String.valueOf(month_amount));
            txtTotalAmount.setText("$" + String.valueOf(month_amount));
            if (mTxtAmount != null) {
                mTxtAmount.setText("$" + String.valueOf(month_amount));
            }
            String yearlysavefinal = String.format("%.2f", yearlysave);
            txtYearlySave.setText("Save $" +  yearlysavefinal.replace("-","") + "/year Switch to yearly plan");
            txtYearlySave.setVisibility(View.VISIBLE);
            planId = upgradePlans.getMonthPlans().getId();

            rlDiscount.setVisibility(View.GONE);

            double allAmount=Double.parseDouble(upgradePlans.getMonthPlans().getAmount());
            double salePercentage = 0;

            // A missing, empty or negative monthly sale percentage counts as zero, and the
            // discount row is shown only for a positive percentage. Example: 20 percent of 999
            // cents gives 999 × 20 / 100 / 100 = 1.998 dollars.
            if (childJournalSale == null || childJournalSale.getSaleMonthlyPercentage() == null || childJournalSale.getSaleMonthlyPercentage().isEmpty()) {
                salePercentage = 0;
            } else {
                salePercentage = Double.parseDouble(childJournalSale.getSaleMonthlyPercentage());
                if (salePercentage < 0) {
                    salePercentage = 0;
                }
            }
            if (salePercentage > 0) {
                rlDiscount.setVisibility(View.VISIBLE);
            }

            // amounts are in cents, so the discount is converted to dollars as well
            salePercentage = (allAmount * salePercentage) / 100 / 100;

            // DecimalFormat "##.##" drops trailing zeros and rounds half-even. So 1.998 shows as
            // "-$2", and the total 9.99 − 1.998 = 7.992 shows as "$7.99".
            txtDiscount.setText("-$" + new DecimalFormat("##.##").format( salePercentage));
            allAmount = allAmount / 100;
            txtFees.setText("$" + new DecimalFormat("##.##").format(allAmount));
            double totalAmount = allAmount - salePercentage;
            txtTotalAmount.setText("$" + new DecimalFormat("##.##").format(totalAmount));

            if (mTxtAmount != null) {
                // Only this label uses US symbols, so the amount sent keeps a dot even when the
                // device locale uses a comma.
                mTxtAmount.setText("$" + new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalAmount));
            }

        }


        // The yearly branch hides the switch-to-yearly hint and shows the yearly price. A sale
        // changes the total only when one was passed in the arguments.
        if (mSelectedPlanType.equalsIgnoreCase(getString(R.string.yearly))) {
            txtYearlySave.setVisibility(View.GONE);

            txtMontlyYeary.setText("Business/Yearly");
            if (mSpinnerPlans.getSelectedItem() == null) {
                return;
            }
            UpgradePlans upgradePlans = (UpgradePlans) mSpinnerPlans.getSelectedItem();
            double yearly_amount = Double.parseDouble(upgradePlans.getYearlyPlans().getAmount()) / 100;

            txtFees.setText("$" + String.valueOf(yearly_amount));
            txtTotalAmount.setText("$" + String.valueOf(yearly_amount));
            if (mTxtAmount != null) {
                mTxtAmount.setText("$" + String.valueOf(yearly_amount));
            }
            planId = upgradePlans.getYearlyPlans().getId();
            // The discount label includes the sale description when there is one. The discount row
            // stays visible only for a positive yearly sale percentage, computed from cents and
            // converted to dollars as in the monthly branch.
            if (childJournalSale != null) {
                rlDiscount.setVisibility(View.VISIBLE);
                if (StringUtils.isNotBlank(childJournalSale.getSaleDesc())) {
                    txtDiscountLable.setText("Discount (" + childJournalSale.getSaleDesc() + ")");
                } else {
                    txtDiscountLable.setText("Discount ");
                }

                double allAmount=Double.parseDouble(upgradePlans.getYearlyPlans().getAmount());
                rlDiscount.setVisibility(View.GONE);
                double salePercentage = 0;
                if (childJournalSale.getSalePercentage() == null || childJournalSale.getSalePercentage().isEmpty()) {
                    salePercentage = 0;
                } else {
                    salePercentage = Double.parseDouble(childJournalSale.getSalePercentage());
                    if (salePercentage < 0) {
                        salePercentage = 0;
                    }
                }
                if (salePercentage > 0) {
                    rlDiscount.setVisibility(View.VISIBLE);
                }

                salePercentage = (allAmount * salePercentage) / 100 / 100;

                txtDiscount.setText("-$" + new DecimalFormat("##.##").format( salePercentage));
                allAmount = allAmount / 100;
                txtFees.setText("$" + new DecimalFormat("##.##").format(allAmount));
                double totalAmount = allAmount - salePercentage;
                txtTotalAmount.setText("$" + new DecimalFormat("##.##").format(totalAmount));

                if (mTxtAmount != null) {
                    mTxtAmount.setText("$" + new DecimalFormat("##.##", DecimalFormatSymbols.getInstance(Locale.US)).format(totalAmount));
                }

            } else {
                // Without a sale, only the discount amount text is hidden.
                txtDiscount.setVisibility(View.GONE);
            }


        }

        // Passes the current plan type to the plans adapter only when the adapter already holds
        // one, then redraws it.
        if (spinArrayAdapterCustomPlans != null && spinArrayAdapterCustomPlans.getmSelectedPlanType() != null) {

            spinArrayAdapterCustomPlans.setmSelectedPlanType(mSelectedPlanType);
            spinArrayAdapterCustomPlans.notifyDataSetChanged();
        }

    }


    /**
     * Returns the invoice positions and an optional offline payment mode to the target fragment as
     * RESULT_OK. Nothing happens without a target, and an empty mode is left out of the intent.
     */
    private void sendDataBackToUnpaidFragment(String paymentMode) {

        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();

        intent.putIntegerArrayListExtra("bundle_key_invoice_position", (ArrayList<Integer>) bundle.getSerializable("bundle_key_invoice_position"));
        if (!paymentMode.equalsIgnoreCase(""))
            intent.putExtra("bundle_key_ofline", paymentMode);

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        if (getActivity() != null) {
            // With a "case" argument two back-stack entries are popped, otherwise one.
            if (bundle.containsKey("case")) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * This and the two helpers after it only log their resource text under TAG; nothing is shown
     * on screen.
     */
    private void showCardCvcError() {
        String str = getString(R.string.err_card_cvc);
        AppLogger.Logger.error(TAG, str);
    }

    private void showCardDateError() {
        String str = getString(R.string.err_card_date);
        AppLogger.Logger.error(TAG, str);
    }

    private void showCardNumberError() {
        String str = getString(R.string.err_card_number);
        AppLogger.Logger.error(TAG, str);
    }

    /**
     * Formats the month/year field as the user types. Text that parses as MM/yy is left alone.
     * Otherwise a two-digit month up to 12 gets a slash appended, so "1" then "12" becomes "12/",
     * and a first digit above 1 becomes "05/" for "5". mLastInput remembers the last unparsed
     * text, so deleting the slash can be told apart from typing.
     */
    private void textWatcherCVCNumber() {
        final String[] mLastInput = {""};
        edtMonthYear.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String input = s.toString();
                SimpleDateFormat dateFormat = new SimpleDateFormat("MM/yy",
                        Locale.GERMANY);
                Calendar expiration = Calendar.getInstance();
                try {
                    expiration.setTime(dateFormat.parse(input));

                } catch (ParseException e) {
                    if (s.length() == 2 && !mLastInput[0].endsWith("/")) {
                        if (Integer.parseInt(input) <= 12) {
                            // setText re-enters onTextChanged. "12/" does not parse and matches no
                            // branch, so the nested call only records it in mLastInput.
                            edtMonthYear.setText(edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        }
                    } else if (s.length() == 2 && mLastInput[0].endsWith("/")) {
                        if (Integer.parseInt(input) <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString().substring(0, 1));
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        } else {
                            edtMonthYear.setText("");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                            Utils.showAlert(getActivity(), "Enter a valid month.");
                        }

                    } else if (s.length() == 1 && Integer.parseInt(input) > 1) {
                        edtMonthYear.setText("0" + edtMonthYear.getText().toString() + "/");
                        edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                    }
                    mLastInput[0] = edtMonthYear.getText().toString();
                }
            }
        });
    }

    /**
     * Checks holder name, card number, expiry, CVC and amount in that order. It stops at the first
     * empty one and sets an error on that field.
     */
    private void validateAndSubmit() {
        String sCardHolderName = mEdtCardHolderName.getText().toString().trim();
        if (sCardHolderName.isEmpty()) {
            mEdtCardHolderName.setError(getString(R.string.required_error_message));
            return;
        }
        String sCardNumber = edtCardNumber.getText().toString().trim();
        if (sCardNumber.isEmpty()) {
            edtCardNumber.setError(getString(R.string.required_error_message));
            return;
        }
        String sMonthYear = edtMonthYear.getText().toString().trim();
        if (sMonthYear.isEmpty()) {
            edtMonthYear.setError(getString(R.string.required_error_message));
            return;
        }
        String sCvs = edtCvc.getText().toString().trim();
        if (sCvs.isEmpty()) {
            edtCvc.setError(getString(R.string.required_error_message));
            return;
        }

        String sAmount = mTxtAmount.getText().toString().trim();
        if (sAmount.isEmpty()) {
            mTxtAmount.setError(getString(R.string.required_error_message));
            return;
        }
        // Splits "12/25" into month "12" and year "25". A missing year is rejected before parseInt
        // runs.
        String[] splitStr = sMonthYear.split("/", 2);
        // month and year must both be present
        if (splitStr.length < 2 || splitStr[1].isEmpty()) {
            edtMonthYear.setError(getString(R.string.required_error_message));
            return;
        }
        System.out.println("month = " + splitStr[0]);
        System.out.println("year = " + splitStr[1]);
        // The typed values are pushed into the card widget so it can build the Card. A null Card
        // means the widget rejected them, and the error dialog is shown.
        mCardInputWidget.setCardNumber(sCardNumber);
        mCardInputWidget.setExpiryDate(Integer.parseInt(splitStr[0]), Integer.parseInt(splitStr[1]));
        mCardInputWidget.setCvcCode(sCvs);
        Card cardToSave = mCardInputWidget.getCard();

        if (cardToSave == null) {
            mErrorDialogHandler.showError(getString(R.string.invalid_card_data));
            return;
        }
        cardToSave.setName(sCardHolderName);
        Card card = cardToSave;
        // Only a card that passes validateCard is tokenized.
        if (card.validateCard()) {
            getTokenFromStripe(card);
        }

    }

    /**
     * Reads the body line by line, rejoins the lines with newlines and hands the text to
     * parsingAppData. Returns false if reading or parsing throws, and closes the body in every
     * case.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(body.byteStream()));

            StringBuilder out = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                out.append(line);
                out.append("\n");
            }
            AppLogger.Logger.error(TAG, "line / " + out);
            parsingAppData(out.toString());
            return true;
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            body.close();
        }
    }

    /**
     * dialogFalier, dialogStripError and dialogSuccess build the same non-cancelable dialog. OK
     * dismisses it and pops one back-stack entry.
     */
    void dialogFalier(String str) {
        if (getActivity() != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.app_name)).setMessage(str).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }).show();
        }
    }

    void dialogStripError(String str) {
        if (getActivity() != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.app_name)).setMessage(str).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }).show();
        }

    }

    void dialogSuccess(String str) {
        if (getActivity() != null) {
            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.app_name)).setMessage(str).setCancelable(false).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }).show();
        }

    }


    /**
     * The host activity must implement OnFragmentInteraction; any other host fails fast with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binding happens before any view field is touched. The session must already hold logged
        // user data, since its daycare code and full name are read here.
        View view = inflater.inflate(R.layout.fragment_payment_upgrade, container, false);
        unbinder = ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        mDayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        userServices = new UserServicesImpl();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        name1TextAch = (TextView) view.findViewById(R.id.name1Ach);
        bankAccountNumberText = (TextView) view.findViewById(R.id.bankAccountNumber);
        bankRoutingNumberText = (TextView) view.findViewById(R.id.bankRoutingNumber);
        amountAch = (TextView) view.findViewById(R.id.amountAch);
        llCC = (LinearLayout) view.findViewById(R.id.llCC);
        manageSchoolServices = new ManageSchoolServicesImpl();
        mLoadingUtils = new LoadingUtils(getActivity());
        if (mEdtCardHolderName != null)
            mEdtCardHolderName.setText(Utils.upperCaseFirst(mUserSession.getLoggedUserData().getFullName()));
        // The expiry watcher is attached once per created view.
        textWatcherCVCNumber();

        // Reads the optional sale before the spinners are set up.
        bundle = getArguments();
        if (bundle != null && bundle.get("child_journal_sale") != null) {
            childJournalSale = (ChildJournalSale) bundle.getSerializable("child_journal_sale");

        }
        // Loading stays up until the plan fetch, its offline check or a Firestore failure hides
        // it.
        mLoadingUtils.show();
        initSpinnerPlanType();
        // Plan loading starts after a 2000 ms delay on the main thread. Any exception it throws is
        // printed and does not crash the app.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    initSpinnerPlans();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 2000);

        // The Stripe key is requested while the plan loading is still pending.
        getStripKeyFromFireStore();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the ButterKnife view bindings when the view is destroyed.
        unbinder.unbind();
    }

    /**
     * On Detach for fragment
     */
    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so it is not held after detach.
        mOnFragmentInteraction = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Clears the saved open-fragment tag.
        mPreferencesUtil = MyApplication.getMyApplicationInstance().getPreferencesUtil();
        mPreferencesUtil.saveOpenFragmentTag("");
        mRestServices = new RestServices();
        // mGson and mErrorDialogHandler are created here, after the view exists. Country parsing
        // and card validation rely on them.
        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        mErrorDialogHandler = new ErrorDialogHandler(getActivity().getSupportFragmentManager());
        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submitting does nothing while InternetUtils reports no connection.
                if (InternetUtils.internetNotAvailable(getActivity()))
                    return;
                validateAndSubmit();
            }
        });
        initActionBar();
    }

}
