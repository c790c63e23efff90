/*
 * Shows and saves a day care center's billing settings: its currency, whether parents pay
 * transaction fees, and automatic invoice reminders. When the view is created, the fragment reads
 * the logged-in user's day care code from the session and queries the "dayCare" collection for it.
 * It fills the switches and the online-payment text from the match, then loads the "currency"
 * collection into a spinner and preselects the stored currency. The save button checks
 * connectivity and that a currency is chosen, then writes the three settings back to the day-care
 * document. The loading indicator is shown at the start of the load and hidden by whichever
 * callback ends the chain; failures with Firestore code 7 open the permission-denied dialog.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class InvoiceSettingsFragment extends Fragment {
    public static final String TAG = InvoiceSettingsFragment.class.getSimpleName();
    static String SIGNATURE_EXSISTS = "SIGNATURE_EXSISTS";
    /**
     * Replaced by each document the day-care query returns; saving does nothing while it is still
     * null.
     */
    private DayCare dayCare = null;
    /**
     * Mirrors the document's parent_payable value as loaded; switch toggles do not change it, and
     * it is what the transaction calculator receives.
     */
    private boolean parentTranactionFee = false;
    private String daycareCode = "";
    /**
     * The host activity, used to open other screens by tag; onAttach fails if the host does not
     * implement the interface.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private String mUserId;
    private UserSession mUserSession;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.spinner_currency)
    Spinner spinner_currency;
    @BindView(R.id.btn_save_profile)
    Button btnSaveProfile;
    @BindView(R.id.ll_currency_spinner)
    LinearLayout llCurrencySpinner;
    /**
     * Built only after the currency query returns at least one currency with a symbol.
     */
    ArrayAdapter<String> dataAdapter;
    /**
     * The currency id stored on the day-care document, used to preselect the spinner row.
     */
    String currency_id;
    /**
     * The id written on save; the spinner's selection listener sets it from the chosen label.
     */
    String SelectedCurrencyID;

    @BindView(R.id.transactionFeeText)
    TextView transactionFeeText;

    @BindView(R.id.transactionFee)
    Switch transactionFee;
    @BindView(R.id.online_payments_text)
    TextView online_payments_text;
    @BindView(R.id.setUpOnlinePayments)
    TextView setUpOnlinePayments;
    @BindView(R.id.invoiceAutoReminders)
    Switch invoiceAutoReminders;
    @BindView(R.id.stripeTextView)
    TextView stripeTextView;

    private ArrayList<Currency> currencies = new ArrayList<>();
    /**
     * Spinner labels; index 0 is the "Select Currency" hint, so a currency at index i of
     * currencies sits at label index i + 1.
     */
    private ArrayList<String> currency_names = new ArrayList<>();
    /**
     * Maps a currency id to its label "Name - Symbol", for example an id mapped to "Euro - €".
     */
    private Map<String, String> currencyId_names = new HashMap<>();
    /**
     * The reverse of currencyId_names, mapping a label back to its id; if two currencies share a
     * label, the one read last wins.
     */
    private Map<String, String> currencyNames_id = new HashMap<>();
    @BindView(R.id.online_payments_layout)
    CardView online_payments_layout;

    /**
     * Creates the fragment with the given bundle as its arguments.
     */
    public static InvoiceSettingsFragment newInstance(Bundle bundle) {
        InvoiceSettingsFragment fragmentB = new InvoiceSettingsFragment();
        fragmentB.setArguments(bundle);
        return fragmentB;
    }

    private void getCurrency() {
        // A missing currency id is logged, but the method stops here only when the fragment is
        // detached; otherwise the list still loads.
        if (dayCare == null || dayCare.getCurrencyId() == null || dayCare.getCurrencyId().equals("")) {
            AppLogger.Logger.error(TAG, "currency is NULL.");
            if (getActivity() == null) return;
        }
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        db.collection("currency").get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                // Ends the loading indicator that getDayCareInfo started, whatever the query
                // result.
                mLoadingUtils.hide();
                if (getActivity() == null) return;
                // Every one of these checks must pass; an empty or failed result hides the
                // currency row instead.
                if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                    // All four collections are cleared, so a repeated load does not append
                    // duplicate entries.
                    currencies.clear();
                    currency_names.clear();
                    currencyId_names.clear();
                    currencyNames_id.clear();
                    currency_names.add("Select Currency");
                    for (final DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                        Currency currency = new Currency(documentSnapshot.getData());
                        // Currencies without a symbol are left out of the list and of both maps,
                        // so they can never be selected.
                        if (currency.getCurrencySymbol() != null && !currency.getCurrencySymbol().equals("")) {
                            currencies.add(currency);
                            currency_names.add(currency.getCurrencyName() + " - " + currency.getCurrencySymbol());
                            currencyId_names.put(currency.getCurrencyId(), currency.getCurrencyName() + " - " + currency.getCurrencySymbol());
                            currencyNames_id.put(currency.getCurrencyName() + " - " + currency.getCurrencySymbol(), currency.getCurrencyId());

                        }
                    }
                    if (currencies.size() > 0) {
                        dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item, currency_names) {

                            public View getDropDownView(int position, View convertView, ViewGroup parent) {
                                View mView = super.getDropDownView(position, convertView, parent);
                                TextView mTextView = (TextView) mView;
                                // the first entry is the "Select Currency" hint
                                if (position == 0) {
                                    mTextView.setEnabled(false);
                                    mTextView.setTextColor(Color.GRAY);
                                } else {
                                    mTextView.setTextColor(Color.BLACK);

                                }
                                return mView;
                            }

                            @Override
                            public boolean isEnabled(int position) {
                                if (position == 0) {
                                    return false;
                                } else {
                                    return true;
                                }

                            }
                        };
                        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                        spinner_currency.setAdapter(dataAdapter);
                        spinner_currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                            @Override
                            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {



                                // The label is turned back into an id; the hint label is not a key
                                // in the map, so choosing position 0 leaves SelectedCurrencyID
                                // null.
                                String currencyName = spinner_currency.getSelectedItem().toString();
                                SelectedCurrencyID = currencyNames_id.get(currencyName);

                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> parent) {
                            }
                        });

                        llCurrencySpinner.setVisibility(View.VISIBLE);
                    } else {
                        llCurrencySpinner.setVisibility(View.GONE);
                    }
                    // Preselects the stored currency. For example, if its label sits at adapter
                    // index 3, getPosition returns 3 and row 3 is selected.
                    if (currency_id != null) {
                        String currency_name = currencyId_names.get(currency_id);
                        int spinnerPos = dataAdapter.getPosition(currency_name);
                        spinner_currency.setSelection(spinnerPos);

                    }
                } else {
                    llCurrencySpinner.setVisibility(View.GONE);
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The failure is cast to FirebaseFirestoreException. Code 7 opens the
                // permission-denied dialog; any other code shows the exception message.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), ("" + e.getMessage()));
                }
            }
        });
    }

    /**
     * Looks up the day care by its code. Each matching document replaces dayCare and starts its
     * own currency load, so with several matches the last one processed sets the final state.
     */
    private void getDayCareInfo(final String daycare_code) {
        if (getActivity() == null) return;
        // Hidden later, either in getCurrency's callbacks, below when nothing matched, or when the
        // query fails.
        mLoadingUtils.show();
            FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
            firebaseFirestore.collection("dayCare").whereEqualTo("daycare_code", daycare_code).get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                @Override
                public void onComplete(@NonNull Task<QuerySnapshot> task) {
                    if (task.isSuccessful()) {
                        for (final DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                            if (documentSnapshot.getData().get("signature_enable") != null) {
                            }
                            dayCare = new DayCare(documentSnapshot.getData());
                            if (dayCare != null) {
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                // Remembered here so getCurrency can preselect this currency once
                                // the list arrives.
                                currency_id = dayCare.getCurrencyId();
                                // Only the exact values "off" and "on" change the switch and the
                                // flag; any other value leaves both as they were.
                                if (dayCare.getParent_payable().equals("off")) {
                                    transactionFee.setChecked(false);
                                    parentTranactionFee = false;
                                } else if (dayCare.getParent_payable().equals("on")) {
                                    transactionFee.setChecked(true);
                                    parentTranactionFee = true;
                                }
                                if (dayCare.getInvoice_auto_reminder()) {
                                    invoiceAutoReminders.setChecked(true);
                                } else {
                                    invoiceAutoReminders.setChecked(false);
                                }
                                // A non-empty payment account id counts as online payments being
                                // set up, so the setup link is hidden.
                                if ((dayCare.getDaycareStripeId() != null) && (dayCare.getDaycareStripeId().length() > 0)) {
                                    online_payments_text.setText("Your center is setup to receive online payments.");
                                    setUpOnlinePayments.setVisibility(View.GONE);
                                } else {
                                    online_payments_text.setText("Setup to receive online payments.");
                                    setUpOnlinePayments.setVisibility(View.VISIBLE);
                                }
                                // The currency load is chained after currency_id is known, so the
                                // preselection can find it.
                                getCurrency();
                            }
                        }
                        // With no matching document getCurrency never runs, so the loading
                        // indicator has to be hidden here.
                        if (task.getResult().getDocuments().isEmpty()) mLoadingUtils.hide();
                    } else {
                        mLoadingUtils.hide();
                        if (getActivity() != null)
                            new Alert(getActivity(), getString(R.string.something_went_wrong));
                    }
                }
            }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    mLoadingUtils.hide();
                    if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                        alertDialogPermissionDeniedFragment.showAlert();
                    } else {
                        Utils.showAlert(getActivity(), ("" + e.getMessage()));
                    }
                }
            });
    }

    @Override
    public void onAttach(Context context1) {
        super.onAttach(context1);
        // The context is cast to Activity for the loading indicator, so the fragment must be
        // attached to an activity.
        mLoadingUtils = new LoadingUtils((Activity) context1);


        // Fails right away if the host cannot handle the fragment's navigation requests.
        if (context1 instanceof OnFragmentInteraction){
            mOnFragmentInteraction = (OnFragmentInteraction) context1;}else{
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");

        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflated without attaching it to the container; views are bound in onViewCreated.
        return inflater.inflate(R.layout.fragment_invoice_settings, container, false);
    }

    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because the load callbacks and the listeners below use these
        // views.
        ButterKnife.bind(this, view);


        MyApplication mMyApplication = MyApplication.getMyApplicationInstance();
        mUserSession = mMyApplication.getUserSession();
        mUserId = mUserSession.getLoggedUserData().getUserId();
        daycareCode = mUserSession.getLoggedUserData().getDaycareCode();
        // Created before the query starts, because every failure listener in this class calls it.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        initActionBar();

        // Asynchronous; the views it fills are updated later in the query's callbacks.
        getDayCareInfo(daycareCode);
        if (setUpOnlinePayments != null) {
            setUpOnlinePayments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle mBundle = new Bundle();
                    // Asks the host to open the online-payment setup screen, passing an empty
                    // bundle.
                    mOnFragmentInteraction.onFragment(mBundle, WebViewFragment.TAG);
                }
            });

        }
        stripeTextView.setText(Html.fromHtml("Child Journal uses Stripe as our payment gateway. Click here to download the app and login with your Stripe account to view/track your payments instantly.<font color=#007bdf></font>"));
        stripeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the payment provider's dashboard app page in whatever app handles the view
                // intent.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.stripe.android.dashboard"));
                startActivity(intent);
            }
        });
        transactionFeeText.setText(Html.fromHtml("Enable this option to charge parents the transaction fees.\n<font color=#007bdf>Transaction Calculator</font>"));

        transactionFeeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle mBundle = new Bundle();
                // Sends the fee flag as loaded from the document, not the switch's current state.
                mBundle.putBoolean("parentTranactionFee", parentTranactionFee);
                mOnFragmentInteraction.onFragment(mBundle, TransactionCalculatorFragment.TAG);
            }
        });

    }

    /**
     * Runs when the save button is tapped. Connectivity is checked first, then that a real
     * currency is chosen; position 0 is the hint.
     */
    @OnClick(R.id.btn_save_profile)
    void home() {

        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }


        if (spinner_currency.getSelectedItemPosition() == 0) {
            Utils.showAlert(getActivity(), "Select currency.");
            return;
        }

        updateSchoolProfileNew();

    }

    /**
     * Success path of the save: hides the indicator and confirms, unless the fragment has been
     * detached.
     */
    private void updateAfterTeacherSuccess() {
        mLoadingUtils.hide();
        if (getActivity() == null) return;
        Utils.showAlert(getActivity(), getActivity().getString(R.string.changes_saved));
    }


    private void updateSchoolProfileNew() {
        // Returns silently until the day care has loaded, so a tap before then saves nothing.
        if (dayCare == null || dayCare.getDaycareId() == null) return;
        mLoadingUtils.show();
        String parent_payable;

        // The switch state is stored as the strings "on" and "off", the same values getDayCareInfo
        // reads back.
        if (transactionFee.isChecked()) {
            parent_payable = "on";
        } else {
            parent_payable = "off";
        }

        // All three settings go in one update of the day-care document, keyed by its id; the
        // currency is whatever the spinner listener last set.
        FirebaseFirestore.getInstance().collection("dayCare").document(dayCare.getDaycareId()).update("currency_id", SelectedCurrencyID, Constants.PAYMENT_PAYABLE, parent_payable, "invoice_auto_reminder", invoiceAutoReminders.isChecked()).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                updateAfterTeacherSuccess();
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), ("" + e.getMessage()));
                }
            }
        });
    }



    /**
     * More than one back-stack entry means this screen was pushed on top of another. In that case
     * the left button goes back and the right one is enabled; otherwise the left button opens the
     * navigation drawer and the right one is disabled.
     */
    private void initActionBar() {
        if (getActivity()==null) return;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity() ,"Billing", 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The options button only shows a short toast.
                    Toast.makeText(getActivity(), "Options", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity() ,"Billing", 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }
}
