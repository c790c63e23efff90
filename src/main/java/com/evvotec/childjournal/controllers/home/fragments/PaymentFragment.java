/*
 * Lets a parent pay daycare invoices from one screen, either by card or by ACH bank account
 * through the Stripe Android SDK. The caller's arguments Bundle carries the totals, fee strings,
 * currency, invoice and student id maps, the payment mode and an optional "case" value.
 * onCreateView reads that Bundle, fills the amount labels and starts the Firestore read of the
 * publishable key; onViewCreated then builds the helpers, wires the pay button and loads the saved
 * cards. A card chosen from the list, a card typed into the bottom sheet, or a bank account token
 * ends in a backend call, and the result dialogs pop the back stack. The fields bundle, stripKey,
 * arrayListCards, selectedCard and mLoadingUtils are shared by these paths, so onCreateView must
 * run before any of them.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.RestServices;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.PreferencesUtil;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.ErrorDialogHandler;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.DialogAddCardFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.PaymentCardsAdapter;
import com.evvotec.childjournal.controllers.home.adapters.SpinArrayAdapterCustom;
import com.evvotec.childjournal.model.CardsModel;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.PayInvoice;
import com.evvotec.childjournal.model.User;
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
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.annotation.Nullable;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ButterKnife binds the annotated views, while the ACH views, llAch and llCC are looked up by id
 * in onCreateView. Most methods read the session, bundle and services set up by the two view
 * callbacks, so they must not be called before the view exists.
 */
public class PaymentFragment extends Fragment {

    /**
     * Used as the log tag, including for the back-stack names printed by checktotalstack.
     */
    public static final String TAG = PaymentFragment.class.getSimpleName();
    @BindView(R.id.edt_card_holder_name)
    EditText mEdtCardHolderName;
    @BindView(R.id.edt_card_number)
    EditText edtCardNumber;
    @BindView(R.id.edt_cvc)
    EditText edtCvc;
    @BindView(R.id.edt_month_year)
    EditText edtMonthYear;
    @BindView(R.id.rv_cards)
    RecyclerView rv_cards;
    @BindView(R.id.card_input_widget)
    CardInputWidget mCardInputWidget;
    @BindView(R.id.txt_title_2)
    TextView txtTitle2;
    @BindView(R.id.edt_address_one)
    EditText mEdtAddressOne;
    @BindView(R.id.edt_address_two)
    EditText mEdtAddressTwo;
    @BindView(R.id.edt_state)
    EditText mEdtState;
    @BindView(R.id.edt_postal_code)
    EditText mEdtPostalCode;
    @BindView(R.id.spinner_country)
    Spinner mSpinnerCountry;
    @BindView(R.id.txt_amount)
    TextView mTxtAmount;
    @BindView(R.id.btn_submit)
    Button mBtnSubmit;
    @BindView(R.id.txt_fees)
    TextView txtFees;

    @BindView(R.id.txt_service_charges)
    TextView txtServiceCharges;

    @BindView(R.id.txt_total_amount)
    TextView txtTotalAmount;

    /**
     * Adapter over arrayListCards. setCardsAdapter creates it and getCardDetails refreshes it
     * after changing the list in place.
     */
    PaymentCardsAdapter paymentCardsAdapter;
    /**
     * The ACH views are found by id rather than bound. validateAndSubmit, the bottom-sheet submit
     * handler and getTokenFromStripeAch read them, and onCreateView writes the total into
     * amountAch.
     */
    public TextView amountAch;
    public TextView name1TextAch;
    public TextView bankAccountNumberText;
    public TextView bankRoutingNumberText;
    /**
     * Holds the fragment arguments, assigned in onCreateView. When the fragment was created
     * without arguments it stays null; the labels are then left unfilled and no key fetch starts.
     */
    Bundle bundle;
    LinearLayout llAch;
    LinearLayout llCC;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    Unbinder unbinder;
    LoadingUtils mLoadingUtils;
    /**
     * The add-card bottom sheet created by addCardDetailsAlert. createCard's callback dismisses
     * it, so createCard expects the sheet to have been opened first.
     */
    BottomSheetDialog dialog;
    private OnFragmentInteraction mOnFragmentInteraction;
    private AlertDialogHandler mAlertDialogHandler;
    private SpinArrayAdapterCustom<Country> mSpinArrayAdapterCountry;
    /**
     * Backing list of the country spinner adapter. parsingAppData mutates it in place so that the
     * adapter built on it sees the new rows.
     */
    private ArrayList<Country> mCountries = new ArrayList<>();
    /**
     * Set by the spinner listener. It is "-1" while the "Select" placeholder at position 0 is
     * chosen.
     */
    private String mSelectedCountryCode;
    private String mDayCareCode;
    private ErrorDialogHandler mErrorDialogHandler;
    private Gson mGson;
    private RestServices mRestServices;
    private AesCbc mAesCbc;
    private PreferencesUtil mPreferencesUtil;
    private UserSession mUserSession;
    private UserServices userServices;
    /**
     * Copied from the Bundle under Constants.payment_mode. A case-insensitive "ACH" selects the
     * bank path; any other value selects the card path.
     */
    private String paymentMode = "";
    /**
     * Empty until getStripKeyFromFireStore succeeds. Both token methods stop with an alert while
     * it is empty, so tokenizing depends on that earlier fetch having finished.
     */
    private String stripKey = "";
    /**
     * Holds the saved cards followed by one "Add New Card" entry with id "123456". The click
     * handler treats the last position as that entry.
     */
    ArrayList<CardsModel> arrayListCards =new ArrayList<>();
    private static final int REQUEST_CODE = 11;
    /**
     * Id of the card row last tapped. It stays null until a row is tapped, and the pay button
     * refuses to proceed while it is null.
     */
    private String selectedCard;

    /**
     * Pops only when more than one entry is on the stack, so the last remaining entry is never
     * popped by this method.
     */
    private void backClickInvoicesFragmnt() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Builds the card payment request from the Bundle and the session, then posts it. The one
     * token argument is sent as both stripe token and token id. The pay button passes a saved card
     * id here, and getTokenFromStripe passes a new token id.
     */
    private void callPayInvoiceApi(String token) {
        mLoadingUtils.show();
        PayInvoice invoice = new PayInvoice();
        // The total is read as a double and turned into text, for example 25.5 becomes "25.5". A
        // missing key yields the Bundle default 0.0, sent as "0.0".
        invoice.setAmount(String.valueOf(bundle.getDouble("bundle_key_total_amount")));
        invoice.setFee_amount(bundle.getString("bundle_key_amount"));
        invoice.setCurrency("usd");
        invoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
        // The caller puts these maps in as Serializable HashMaps, and they are passed on raw
        // without copying.
        invoice.setInvoiceId((HashMap) bundle.getSerializable("bundle_key_invoice_id"));
        invoice.setStudentId((HashMap) bundle.getSerializable("bundle_key_invoice_id_student_id"));
        invoice.setParentId(mUserSession.getLoggedUserData().getUserId());
        invoice.setStripeToken(token);
        invoice.setTokenId(token);
        // Uses the customer id cached in the session, which the getParent snapshot listener
        // updates.
        invoice.setCust_id(mUserSession.getCustomerStripeId());
        invoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        invoice.setApplicationFees(bundle.getString("bundle_key_application_fee"));
        Log.e("DATA", String.valueOf(invoice));
        // The loader is hidden before either branch runs. On failure an Alert shows the server
        // message and the screen stays open; on success dialogSuccess pops the back stack when OK
        // is pressed.
        userServices.payInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    Alert alert = new Alert(getActivity(), "" + message);
                    alert.show();
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                } else {
                    dialogSuccess(message);
                }
            }
        }, invoice);
    }

    // Pays invoices through Stripe ACH
    private void callStripACHPayInvoiceApi(String token) {
        // Builds the ACH request. The total is read with getString here, while the card path and
        // onCreateView read the same key with getDouble. A Bundle getter whose type does not match
        // the stored value returns its default, so whoever opens this screen for ACH has to store
        // the key in the type that this read expects.
        mLoadingUtils.show();
        PayInvoice invoice = new PayInvoice();
        invoice.setAmount(bundle.getString("bundle_key_total_amount"));
        invoice.setCurrency("usd");
        invoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
        invoice.setStudentId((HashMap) bundle.getSerializable("bundle_key_invoice_id_student_id"));
        invoice.setInvoiceId((HashMap) bundle.getSerializable("bundle_key_invoice_id"));
        invoice.setParentId(mUserSession.getLoggedUserData().getUserId());
        invoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
        // The fee comes from bundle_key_daycare_receive_amt, not from the
        // bundle_key_application_fee key that the card path uses.
        invoice.setApplicationFees(bundle.getString("bundle_key_daycare_receive_amt"));
        // The customer id comes from the logged user data rather than from the session field that
        // getParent updates.
        invoice.setCust_id(mUserSession.getLoggedUserData().getStripeCustomerId());
        // With "old_used" the saved bank id is sent and no token. With "add_new" the new token
        // fills all three token fields. Without a case key only the token fields are set and no
        // case is sent. Any other case value sends neither a case nor a token.
        if (bundle.getString("case") != null) {
            if (bundle.getString("case").equals("old_used")) {
                invoice.setCase(String.valueOf(bundle.getString("case")));
                invoice.setBankId(String.valueOf(bundle.getString("bank_id")));
            }
            if (bundle.getString("case").equals("add_new")) {
                invoice.setCase(String.valueOf(bundle.getString("case")));
                invoice.setStripeToken(token);
                invoice.setTokenid(token);
                invoice.setTokenId(token);
            }
        } else {
            invoice.setTokenid(token);
            invoice.setStripeToken(token);
            invoice.setTokenId(token);
        }
        Log.e("DATA", "ACH  "+invoice);
        // A failure goes to dialogFalier, which pops the screen on OK. This differs from the card
        // path, whose failure Alert leaves the screen open.
        userServices.payStripACHInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                if (!responseHandler.isExecuted()) {
                    dialogFalier(message);
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                } else {
                    dialogSuccess(message);
                }
            }
        }, invoice);
    }

    /**
     * Prints the name of each back-stack entry for diagnostics and changes nothing.
     */
    private void checktotalstack() {
        FragmentManager fragMan = getActivity().getSupportFragmentManager(); for (int entry = 0; entry < fragMan.getBackStackEntryCount(); entry++) { Log.i(TAG, "Found fragment: " + fragMan.getBackStackEntryAt(entry).getName()); } }

    /**
     * Joins the card fields with "~", for example "N~07~26~123", and encrypts that string with
     * AesCbc. The encrypted value is posted with the daycare code, the user id and an
     * Authorization header taken from a string resource.
     */
    private void createCard(String cardHolderName, String CardNumber, String exp_month, String expyear, String cvv) {
        mLoadingUtils.show();
        String cardInfoString = CardNumber + "~" + exp_month + "~" + expyear + "~" + cvv;
        Map<String, String> cardDetailsMap = new HashMap<>();
        cardDetailsMap.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        cardDetailsMap.put("user_id", mUserSession.getLoggedUserData().getUserId());
        cardDetailsMap.put("card_source", mAesCbc.encrypt(cardInfoString));
        cardDetailsMap.put("bank_card_update", "add_new_card");// bank_card_update key value add_new_card
        HashMap<String, String> mHeadersMap = new HashMap<>();
        mHeadersMap.put("Authorization", getString(R.string.authorization));

        // The callback does not branch on isExecuted. It dismisses the sheet and shows
        // dialogCreateCardSuccess with whatever message came back, and that dialog's OK button
        // reloads the parent data and the card list.
        userServices.createOrUpdateSourceCard(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();

                dialog.dismiss();
                dialogCreateCardSuccess(message);
                responseHandler.isExecuted();
                mLoadingUtils.hide();
            }
        }, mHeadersMap, cardDetailsMap);

    }

    /**
     * Writes the fixed value "250" through the amount_value format string. It does nothing if the
     * view is not bound.
     */
    private void getAmount() {
        if (mTxtAmount != null) {
            mTxtAmount.setText(getString(R.string.amount_value, "250"));
        }
    }

    /**
     * Downloads the country list and hands a non-null body to writeResponseBodyToDisk for parsing.
     * A null body leaves the current list unchanged, and the loader is hidden in both cases.
     */
    private void getDataCountryDataApi() {
        String url = "http://app-data.example/dev2/countries.json";
            mLoadingUtils.show();
        mRestServices.getDataFromUrls(url, new ResponseCallBackHandler<ResponseBody>() {

            @Override
            public void returnResponse(ResponseHandler<ResponseBody> responseHandler) {
                mLoadingUtils.hide();

                ResponseBody responseBody = responseHandler.getValue();
                if (responseBody != null) {
                    writeResponseBodyToDisk(responseBody);
                }
            }
        });
    }

    /**
     * Attaches a real-time listener to the current user's document in the "parents" collection.
     * Each snapshot that carries stripe_customer_id copies it into the session, which
     * callPayInvoiceApi later reads. A missing document shows an alert when the fragment is
     * attached. The loader is hidden on every event, matching the show in dialogCreateCardSuccess.
     */
    @SuppressWarnings("ConstantConditions")
    private void getParent() {
        FirebaseFirestore db = FirebaseFirestore.getInstance();
        CollectionReference usersRef = db.collection("parents");
        usersRef.document(mUserSession.getLoggedUserData().getUserId()).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot documentSnapshot, @Nullable FirebaseFirestoreException e) {
                if (documentSnapshot.exists()) {
                    Map<String, Object> userData = documentSnapshot.getData();
                    User user = new User(userData);
                    if (documentSnapshot.get("stripe_customer_id") != null) {
                        String key = (String) documentSnapshot.get("stripe_customer_id");
                        mUserSession.setCustomerStripeId(key);
                    }
                } else {
                    if (getActivity() != null) {
                        Utils.showAlert(getActivity(), "Something went wrong");
                    }

                }
                mLoadingUtils.hide();
            }
        });
    }
    /**
     * Reads the "stripe_keys" document once and stores its "live" field as stripKey.
     */
    private void getStripKeyFromFireStore() {
        FirebaseFirestore.getInstance().collection("keys").document("stripe_keys").get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        if (task.isSuccessful()) {
                            try {
                                AppLogger.Logger.error(TAG, task.getResult().getId());
                                Map<String, Object> keyMap = task.getResult().getData();
                                // If the result or its data is null, or the field is not a String,
                                // the exception is printed and stripKey keeps its empty value.
                                stripKey = (String) keyMap.get("live");
                            } catch (Exception e) {
                                System.out.print(e);
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // The cast assumes every failure is a FirebaseFirestoreException. Code value 7
                // opens the permission-denied alert, and any other code shows the exception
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
     * Stops with an alert while stripKey is empty. Otherwise it creates a Stripe client with that
     * key and asks it to tokenize the card.
     */
    @SuppressWarnings("all")
    private void getTokenFromStripe(Card card) {
        if (getActivity() == null)
            return;
        if (stripKey.equals("")) {
            Utils.showAlert(getActivity(), "Error with strip Key.");
            return;
        }
        mLoadingUtils.show();
        Stripe stripe = new Stripe(getActivity(), stripKey);
        stripe.createToken(card, new TokenCallback() {
            @Override
            public void onError(Exception e) {
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, Log.getStackTraceString(e));
                Log.e("DATA", "ERROR " + e.getMessage());
                if (getActivity() != null) {
                    Alert alert = new Alert(getActivity(), e.getMessage());
                    alert.show();
                }
            }

            @Override
            public void onSuccess(Token token) {
                // The loader stays visible here, because callPayInvoiceApi shows it again and
                // hides it only when the payment call returns.
                callPayInvoiceApi(token.getId());
            }
        });
    }

    // ACH
    @SuppressWarnings("all")
    private void getTokenFromStripeAch() {
        // Reads the three ACH fields, builds a US individual bank account and asks Stripe for a
        // bank account token. An error shows dialogStripError, whose OK pops the screen; a success
        // passes the token id to callStripACHPayInvoiceApi.
        if (getActivity() == null)
            return;
        if (stripKey.equals("")) {
            Utils.showAlert(getActivity(), "Error with strip Key.");
            return;
        }
        mLoadingUtils.show();
        Stripe stripe = new Stripe(getActivity(), stripKey);
        String name = name1TextAch.getText().toString().trim();
        String routingNumber = bankRoutingNumberText.getText().toString().trim();
        String accountNumber = bankAccountNumberText.getText().toString().trim();
        // Arguments are account number, country code "US", an empty currency string and the
        // routing number.
        BankAccount bankAccount = new BankAccount(accountNumber, "US",
                "", routingNumber);
        bankAccount.setAccountHolderName(name);
        bankAccount.setAccountHolderType("individual");
        stripe.createBankAccountToken(bankAccount, new TokenCallback() {
            @Override
            public void onError(Exception e) {
                mLoadingUtils.hide();
                AppLogger.Logger.error(TAG, Log.getStackTraceString(e));
                dialogStripError(e.getMessage());
            }

            @Override
            public void onSuccess(Token token) {
                AppLogger.Logger.error("token>", "" + token);
                callStripACHPayInvoiceApi(token.getId());
            }
        });
    }

    /**
     * With more than one back-stack entry it shows a back arrow titled "Card Details" that pops
     * this screen; otherwise it shows the drawer toggle. The left and right buttons are static
     * views in Utils, so these listeners replace whatever was set there before.
     */
    private void initActionBar() {
        if (getActivity() == null)
            return;
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), "Card Details", 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    checktotalstack();
                    if(bundle!=null){
                        if(!bundle.containsKey("case")){
                            // Sets the unpaid-invoices flag only when no "case" was passed, the
                            // same rule the hardware back key follows in onCreateView.
                            UnPaidInvoicesFragment.onActivityCheck = true;
                        }
                    }
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), getString(R.string.add_card_detail), 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);

            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The drawer and its layout are static fields of HomeActivity.
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    /**
     * The layout manager must be set before the adapter so the RecyclerView can lay out the rows
     * that getCardDetails adds later.
     */
    private void initCards() {
        LinearLayoutManager llmClassList = new LinearLayoutManager(getContext());
        rv_cards.setLayoutManager(llmClassList);
        rv_cards.setItemAnimator(new DefaultItemAnimator());
        setCardsAdapter();
    }

    /**
     * Starts the country download, then builds the spinner adapter. parsingAppData notifies
     * mSpinArrayAdapterCountry, so the adapter must exist by the time the response is parsed.
     */
    private void initCountrySpinner() {
        getDataCountryDataApi();
        if (getActivity() == null)
            return;
        mSpinArrayAdapterCountry = new SpinArrayAdapterCustom<>(getActivity(), mCountries);

        (mSpinnerCountry).setAdapter(mSpinArrayAdapterCountry);
        mSpinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                Country country = (Country) adapterView.getItemAtPosition(position);
                // Stores the chosen code, for example "-1" when the user picks the "Select" row.
                mSelectedCountryCode = country.getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Stores the Bundle as the fragment arguments, which onCreateView reads back. Callers supply
     * the total, the fee strings, the currency, the payment mode and the invoice and student maps,
     * plus "case" for the saved-bank and new-bank ACH flows.
     */
    public static PaymentFragment newInstance(Bundle arguments) {
        PaymentFragment fragment = new PaymentFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    /**
     * The "Select" placeholder with code "-1" is inserted at index 0 after the countries. Position
     * 0 therefore always selects "-1". Each call replaces the list with the full list and one placeholder.
     */
    private void parsingAppData(String response) {
        // The anonymous TypeToken subclass captures ArrayList<Country>, so Gson builds Country
        // objects rather than maps.
        Type listType = new TypeToken<ArrayList<Country>>() {
        }.getType();
        ArrayList<Country> countries = mGson.fromJson(response, listType);
        // Gson returns null for empty input, so addAll then throws. writeResponseBodyToDisk
        // catches that exception, logs it and returns false, and the list has already been cleared
        // by this point.
        mCountries.clear();
        mCountries.addAll(countries);
        Country obj = new Country("Select", "-1");
        mCountries.add(0, obj);
        mSpinArrayAdapterCountry.notifyDataSetChanged();
        AppLogger.Logger.error(TAG, "list / " + countries.size());
    }

    /**
     * Sends the invoice positions, and the offline message when it is non-empty, to the target
     * fragment by calling its onActivityResult directly. It returns early when no target fragment
     * is set.
     */
    private void sendDataBackToUnpaidFragment(String message) {
        if (getTargetFragment() == null)
            return;

        Intent intent = new Intent();
        intent.putIntegerArrayListExtra("bundle_key_invoice_position", bundle.getIntegerArrayList("bundle_key_invoice_position"));
        if (!message.equalsIgnoreCase("")) {
            intent.putExtra("bundle_key_ofline", message);

        }
        // The result is delivered before the activity check, so the target fragment receives it
        // even if the pops below are skipped.
        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        if (getActivity() == null)
            return;
        // With a "case" key one extra entry is popped, so two back-stack entries are removed
        // instead of one.
        if (bundle.containsKey("case")) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
        getActivity().getSupportFragmentManager().popBackStack();
    }

    /**
     * Binds arrayListCards to a new adapter and handles row taps. A tap marks only the matching
     * row as checked and records its id as selectedCard.
     */
    private void setCardsAdapter() {

        paymentCardsAdapter = new PaymentCardsAdapter(arrayListCards);
        rv_cards.setAdapter(paymentCardsAdapter);
        // In onViewCreated this runs before getCardDetails fills the list, so the cache size is
        // set to 0 at that point.
        rv_cards.setItemViewCacheSize(arrayListCards.size());
        paymentCardsAdapter.setOnItemClickListener(new OnItemClickListener<CardsModel>() {
            @Override
            public void onItemClick(CardsModel model, int position) {

                // Tapping the last row, which is the "Add New Card" entry, asks the host to open
                // DialogAddCardFragment. The code below still runs, so that entry also becomes the
                // checked row and selectedCard.
                if (position == arrayListCards.size()-1 ){

                    mOnFragmentInteraction.onFragment(null, DialogAddCardFragment.TAG);
                }
                    // Example: with three saved cards plus the add entry, tapping index 1 checks
                    // the tapped model at index 1 and unchecks the other three. Ids are compared
                    // ignoring case, and any slot sharing the tapped id is also replaced by the
                    // tapped model.
                    String id = arrayListCards.get(position).getId();

                for (int i = 0; i < arrayListCards.size(); i++) {

                    if (arrayListCards.get(i).getId().equalsIgnoreCase(id)) {
                        model.setChecked(true);
                        arrayListCards.set(i,model);

                    } else {
                        CardsModel cardsModel = arrayListCards.get(i);
                        cardsModel.setChecked(false);
                        arrayListCards.set(i,cardsModel);

                    }

                }
                // The adapter is refreshed after the loop so every row redraws with its new
                // checked state.
                selectedCard = arrayListCards.get(position).getId();
                paymentCardsAdapter.notifyDataSetChanged();

            }
        });


    }

    /**
     * These three helpers only log their error string resource; nothing is shown to the user.
     */
    private void showCardCvcError() {
        String message = getString(R.string.err_card_cvc);
        AppLogger.Logger.error(TAG, message);
    }

    private void showCardDateError() {
        String message = getString(R.string.err_card_date);
        AppLogger.Logger.error(TAG, message);
    }

    private void showCardNumberError() {
        String message = getString(R.string.err_card_number);
        AppLogger.Logger.error(TAG, message);
    }

    // Formats the expiry field as MM/yy while typing
    private void textWatcherCVCNumber() {
        // The one-element array lets the anonymous watcher update the previous text, which a
        // captured local variable cannot do. Text that parses as MM/yy is left as typed.
        final String[] mLastInput = {""};
        edtMonthYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String input = s.toString();
                // Every keystroke that fails to parse falls into the catch block, and the length
                // of the text picks the edit.
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar expirationCalendar = Calendar.getInstance();
                try {
                    expirationCalendar.setTime(sdf.parse(input));
                } catch (ParseException e) {
                    // Two digits typed forward, for example "12" after "1", get a slash appended
                    // to give "12/". A month above 12 is left as typed.
                    if (s.length() == 2 && !mLastInput[0].endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        }
                    } else if (s.length() == 2 && mLastInput[0].endsWith("/")) {
                        // Two digits after the last text ended with "/", meaning the slash was
                        // just deleted from "12/", cut back to the first digit "1". A month above
                        // 12 clears the field and shows an alert.
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString().substring(0, 1));
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        } else {
                            edtMonthYear.setText("");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                            Utils.showAlert(getActivity(), "Enter a valid month");
                        }


                    } else if (s.length() == 1) {
                        // A single digit above 1, for example "3", becomes "03/" because no month
                        // starts with 3 to 9. A "0" or "1" waits for the second digit.
                        int month = Integer.parseInt(input);
                        if (month > 1) {
                            edtMonthYear.setText("0" + edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());

                        }
                    }

                    // setText fires this watcher again. The nested call sees a three-character
                    // value such as "03/", matches no branch and only records that value; the
                    // outer call then records the final text.
                    mLastInput[0] = edtMonthYear.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


    }

    /**
     * The ACH path marks the first empty field, in the order name, account number, routing number,
     * and otherwise tokenizes the bank account. The card path checks name, number, expiry and CVC
     * in that order, stopping at the first empty one, then builds and tokenizes a Stripe Card.
     */
    private void validateAndSubmit() {


        // ACH
        if (paymentMode.equalsIgnoreCase("ACH")){
            if (name1TextAch.getText().toString().trim().equalsIgnoreCase("")) {
                name1TextAch.setError(getString(R.string.required_error_message));
            }else if (bankAccountNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                bankAccountNumberText.setError(getString(R.string.required_error_message));

            } else if (bankRoutingNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                bankRoutingNumberText.setError(getString(R.string.required_error_message));

            }else{
                getTokenFromStripeAch();

            }
        }
        else{
            String cardNumberText;
            String cardExpiry;
            String cardCVVNumber;
            String cardName = mEdtCardHolderName.getText().toString().trim();

            if (cardName.isEmpty()) {
                mEdtCardHolderName.setError(getString(R.string.required_error_message));
                return;
            }

            cardNumberText = edtCardNumber.getText().toString().trim();
            if (cardNumberText.isEmpty()) {
                edtCardNumber.setError(getString(R.string.required_error_message));

                return;
            }

            cardExpiry = edtMonthYear.getText().toString().trim();

            if (cardExpiry.isEmpty()) {
                edtMonthYear.setError(getString(R.string.required_error_message));
                return;
            }

            cardCVVNumber = edtCvc.getText().toString().trim();
            if (cardCVVNumber.isEmpty()) {
                edtCvc.setError(getString(R.string.required_error_message));

                return;
            }

            // A limit of 2 keeps anything after the first slash together. For example "07/26"
            // gives ["07","26"], "07/" gives ["07",""] and "07" gives ["07"].
            String[] split = cardExpiry.split("/", 2);
            // month and year must both be present
            if (split.length < 2 || split[1].isEmpty()) {
                edtMonthYear.setError(getString(R.string.required_error_message));
                return;
            }
            System.out.println("month = " + split[0]);
            System.out.println("year = " + split[1]);
            // The widget is filled from the plain fields so that getCard applies the SDK's own
            // parsing; "07" and "26" become month 7 and year 26.
            mCardInputWidget.setCardNumber(cardNumberText);
            mCardInputWidget.setExpiryDate(Integer.parseInt(split[0]), Integer.parseInt(split[1]));
            mCardInputWidget.setCvcCode(cardCVVNumber);
            Card card = mCardInputWidget.getCard();
            // getCard returns null when the widget's number, expiry or CVC are not complete and
            // valid.
            if (card == null) {
                mErrorDialogHandler.showError(getString(R.string.invalid_card_data));
                return;
            }

            card.setName(cardName);
            // A card that fails validateCard is neither tokenized nor reported to the user.
            boolean valid = card.validateCard();
            if (valid) {
                getTokenFromStripe(card);
            }
        }

    }
    /**
     * Despite its name it writes nothing to disk. It reads the body line by line into a string and
     * hands it to parsingAppData, returning true on success and false on any exception.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body) {
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(body.byteStream()));
            String line;
            StringBuilder jsonBody = new StringBuilder();
            // Lines are rejoined with "\n". That is enough for Gson, which ignores whitespace
            // between JSON tokens.
            while ((line = br.readLine()) != null) {
                jsonBody.append(line).append("\n");
            }
            AppLogger.Logger.error(TAG, "line / " + jsonBody);
            parsingAppData(jsonBody.toString());
            return true;
        } catch (Exception e) {
            AppLogger.Logger.error(TAG, e.getMessage(), e);
            return false;
        } finally {
            // The body is closed in finally, so its stream is released on both the success and the
            // error path.
            body.close();
        }
    }

    /**
     * Opens a full-height bottom sheet for entering a new card. Its local views have the same
     * names as the fields and hide them, so the watcher and the submit handler below act on the
     * sheet's views. On submit the card is posted through createCard instead of being tokenized.
     */
    public void addCardDetailsAlert( ) {
        View layout = getLayoutInflater().inflate(R.layout.add_card_layout, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(layout);

        // The layout only has a parent after setContentView has placed it in the dialog's
        // container, so this line depends on the order above.
        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) ((View) layout.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        ((View) layout.getParent()).setBackgroundColor(Color.TRANSPARENT);   // set parent view's background
        // expand the sheet to the full screen height
        BottomSheetBehavior bottomSheetBehavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));

        // A peek height equal to the display height, together with the expanded state, opens the
        // sheet at full height.
        bottomSheetBehavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        dialog.show();

        // These lookups run after dialog.show() but search the inflated layout itself, which
        // already holds the views.
        CardInputWidget mCardInputWidget = layout.findViewById(R.id.card_input_widget_new);
        EditText mEdtCardHolderName = layout.findViewById(R.id.edt_card_holder_name);
        EditText edtCardNumber = layout.findViewById(R.id.edt_card_number);
        EditText edtMonthYear = layout.findViewById(R.id.edt_month_year);
        EditText edtCvc = layout.findViewById(R.id.edt_cvc);
        ImageView imgCross = layout.findViewById(R.id.img_cross);
        Button btn_Submit = layout.findViewById(R.id.btn_submit_new);


        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });


        // Same expiry formatter as textWatcherCVCNumber, with its own previous-text holder,
        // attached to the sheet's expiry field.
        final String[] mLastInput = {""};
        edtMonthYear.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                String input = s.toString();
                SimpleDateFormat sdf = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar expirationCalendar = Calendar.getInstance();
                try {
                    expirationCalendar.setTime(sdf.parse(input));
                } catch (ParseException e) {
                    if (s.length() == 2 && !mLastInput[0].endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        }
                    } else if (s.length() == 2 && mLastInput[0].endsWith("/")) {
                        int month = Integer.parseInt(input);
                        if (month <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString().substring(0, 1));
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        } else {
                            edtMonthYear.setText("");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                            Utils.showAlert(getActivity(), "Enter a valid month");
                        }


                    } else if (s.length() == 1) {
                        int month = Integer.parseInt(input);
                        if (month > 1) {
                            edtMonthYear.setText("0" + edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());

                        }
                    }

                    mLastInput[0] = edtMonthYear.getText().toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Repeats the checks of validateAndSubmit. The ACH branch reads the fragment's ACH fields
        // rather than the sheet's and goes through getTokenFromStripeAch.
        btn_Submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String cardNumberText;
                String cardExpiry;
                String cardCVVNumber;
                // ACH
                if (paymentMode.equalsIgnoreCase("ACH")){
                    if (name1TextAch.getText().toString().trim().equalsIgnoreCase("")) {
                        name1TextAch.setError(getString(R.string.required_error_message));
                    }else if (bankAccountNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                        bankAccountNumberText.setError(getString(R.string.required_error_message));

                    } else if (bankRoutingNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                        bankRoutingNumberText.setError(getString(R.string.required_error_message));

                    }else{
                        getTokenFromStripeAch();

                    }
                }
                else{
                    String cardName = mEdtCardHolderName.getText().toString().trim();

                    if (cardName.isEmpty()) {
                        mEdtCardHolderName.setError(getString(R.string.required_error_message));
                        return;
                    }

                    cardNumberText = edtCardNumber.getText().toString().trim();
                    if (cardNumberText.isEmpty()) {
                        edtCardNumber.setError(getString(R.string.required_error_message));

                        return;
                    }

                    cardExpiry = edtMonthYear.getText().toString().trim();

                    if (cardExpiry.isEmpty()) {
                        edtMonthYear.setError(getString(R.string.required_error_message));
                        return;
                    }

                    cardCVVNumber = edtCvc.getText().toString().trim();
                    if (cardCVVNumber.isEmpty()) {
                        edtCvc.setError(getString(R.string.required_error_message));

                        return;
                    }

                    // The same split rule applies here: "07/26" passes, while "07/" and "07" put
                    // an error on the field.
                    String[] split = cardExpiry.split("/", 2);
                    // month and year must both be present
                    if (split.length < 2 || split[1].isEmpty()) {
                        edtMonthYear.setError(getString(R.string.required_error_message));
                        return;
                    }
                    System.out.println("month = " + split[0]);
                    System.out.println("year = " + split[1]);

                    // Month and year are passed as the typed strings, for example "07" and "26",
                    // and createCard joins them into the encrypted value.
                    createCard( cardName,cardNumberText,split[0],split[1],cardCVVNumber);

                }

            }
        });

    }

    /**
     * Non-cancelable message dialog. Its OK button shows the loader, re-attaches the parent
     * listener and refetches the cards, and those callbacks hide the loader.
     */
    void dialogCreateCardSuccess(String message){
        if (getActivity() == null)
            return;
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        mLoadingUtils.show();
                        getParent();
                        getCardDetails();
                    }
                })
                .show();

    }

    /**
     * Non-cancelable failure dialog for the ACH payment call; OK pops the back stack.
     */
    void dialogFalier(String message) {
        if (getActivity() == null)
            return;
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .show();

    }

    /**
     * Non-cancelable dialog for a failed bank account tokenization; OK pops the back stack.
     */
    void dialogStripError(String message) {
        if (getActivity() == null)
            return;
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .show();

    }


    /**
     * Non-cancelable success dialog for both payment paths; OK pops the back stack. As in the
     * other dialogs, the activity is checked only before showing, not when OK is pressed.
     */
    void dialogSuccess(String message) {
        if (getActivity() == null)
            return;
        new android.app.AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.app_name))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                })
                .show();

    }

    /**
     * Asks the backend for the parent's saved sources and rebuilds arrayListCards from
     * sources.data. On success or on a failed call it adds the "Add New Card" entry, refreshes the
     * adapter and hides the loader.
     */
    public void getCardDetails() {
        HashMap<String, String> mHeadersMap = new HashMap<>();
        mHeadersMap.put("Authorization", getString(R.string.authorization));
        Map<String, String> cardDetailsMap = new HashMap<>();
        cardDetailsMap.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        cardDetailsMap.put("user_id", mUserSession.getLoggedUserData().getUserId());
        userServices.fetchParentCardDetails(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                String message = responseHandler.getMessage();
                if (responseHandler.isExecuted()) {
                    JSONObject response = null;
                    try {
                        // Expects the response value's toString() to be JSON text.
                        response = new JSONObject(responseHandler.getValue().toString());
                        // The list is cleared before the keys are checked. A response without
                        // "sources" or "data" leaves it empty, skips the adapter refresh and keeps
                        // the loader visible.
                        arrayListCards.clear();
                        if (response.has("sources")) {
                            JSONObject sources = response.getJSONObject("sources");
                            if (sources.has("data")) {
                                JSONArray dataArray = sources.getJSONArray("data");
                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject dataObject = dataArray.getJSONObject(i);

                                    CardsModel cardsModel = new CardsModel();
                                    // Each getString throws JSONException when its field is
                                    // missing. The catch then leaves the cards parsed so far, with
                                    // no add entry and no adapter refresh.
                                    cardsModel.setBrand(dataObject.getString("brand"));
                                    cardsModel.setExp_month(dataObject.getString("exp_month"));
                                    cardsModel.setExp_year(dataObject.getString("exp_year"));
                                    cardsModel.setLast4(dataObject.getString("last4"));
                                    cardsModel.setId(dataObject.getString("id"));
                                    cardsModel.setCustomer(dataObject.getString("customer"));
                                    cardsModel.setFingerprint(dataObject.getString("fingerprint"));
                                    cardsModel.setCvc_check(dataObject.getString("cvc_check"));
                                    arrayListCards.add(cardsModel);
                                }
                                CardsModel addNewCard = new CardsModel();
                                addNewCard.setBrand("Add New Card");
                                addNewCard.setId("123456");
                                // contains relies on CardsModel.equals to detect an add entry that
                                // is already present.
                                if (!arrayListCards.contains(addNewCard))
                                arrayListCards.add(addNewCard);
                                Log.e("RESPONSE",arrayListCards.toString());
                                paymentCardsAdapter.notifyDataSetChanged();
                                mLoadingUtils.hide();

                            }
                        }


                    } catch (JSONException e) {
                        e.printStackTrace();
                        mLoadingUtils.hide();
                        Alert alert = new Alert(getActivity(), "" + e.getMessage());
                        alert.show();

                    }

                }

            else

            {
                // The failure branch appends the add entry to the list as it stands without
                // clearing it first.
                CardsModel addNewCard = new CardsModel();
                addNewCard.setBrand("Add New Card");
                addNewCard.setId("123456");
                arrayListCards.add(addNewCard);
                paymentCardsAdapter.notifyDataSetChanged();
                mLoadingUtils.hide();

            }
        }
        }, mHeadersMap, cardDetailsMap);

    }
    /**
     * The host activity must implement OnFragmentInteraction; otherwise attaching throws.
     * setCardsAdapter uses that interface to open the add-card dialog.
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

    /**
     * Inflates the layout, creates the services and reads the arguments. These must be in place
     * before onViewCreated wires the pay button and loads the cards.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_payment, container, false);
        // Resize mode shrinks the window above the keyboard so the lower fields stay reachable.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        unbinder = ButterKnife.bind(this, contentView);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        userServices = new UserServicesImpl();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        name1TextAch = (TextView) contentView.findViewById(R.id.name1Ach);
        bankAccountNumberText = (TextView) contentView.findViewById(R.id.bankAccountNumber);
        bankRoutingNumberText = (TextView) contentView.findViewById(R.id.bankRoutingNumber);
        this.amountAch = (TextView) contentView.findViewById(R.id.amountAch);
        llAch = (LinearLayout) contentView.findViewById(R.id.llAch);
        llCC = (LinearLayout) contentView.findViewById(R.id.llCC);
        textWatcherCVCNumber();
        bundle = getArguments();
        if (bundle != null) {
            // getDouble returns 0.0 if the total is missing, so the labels then read "0.0" or
            // "0.00".
            double totalAmount = bundle.getDouble("bundle_key_total_amount");
            String feeFees = bundle.getString("bundle_key_fee");
            Currency currency = (Currency) bundle.getSerializable("bundle_key_currency");
            if (mEdtCardHolderName != null)
                mEdtCardHolderName.setText(mUserSession.getLoggedUserData().getFullName());
            paymentMode = bundle.getString(Constants.payment_mode);
            // ACH shows the bank section and prints the raw double, for example 12.5 as "$ 12.5".
            // The card path hides only the ACH section and uses two decimals, for example "12.50".
            if (paymentMode.equalsIgnoreCase("ACH")) {
                llAch.setVisibility(View.VISIBLE);
                llCC.setVisibility(View.GONE);
                if (currency != null && currency.getCurrencySymbol() != null) {
                    amountAch.setText(currency.getCurrencySymbol() + " " + totalAmount);
                } else {
                    amountAch.setText(totalAmount+"");
                }
                txtTitle2.setText(getString(R.string.enter_your_account_details));

            } else {
                llAch.setVisibility(View.GONE);
                if (currency != null && currency.getCurrencySymbol() != null) {
                    // String.format without a Locale uses the device default, so some locales
                    // print a comma as the decimal separator, for example "12,50".
                    mTxtAmount.setText(currency.getCurrencySymbol() + " " + String.format("%.2f", totalAmount));
                    mBtnSubmit.setText("Pay " + currency.getCurrencySymbol() + " " + String.format("%.2f", totalAmount));
                } else {
                    mTxtAmount.setText(String.format("%.2f", totalAmount));
                    // Without a currency symbol the amount label shows only the number, while the
                    // button text still uses "$".
                    mBtnSubmit.setText("Pay $ " + String.format("%.2f", totalAmount));

                }

                txtTitle2.setText(getString(R.string.enter_your_card_details));
            }

            // The fee label shows bundle_key_amount with the currency symbol when one is present.
            if (currency != null && currency.getCurrencySymbol() != null) {

                txtFees.setText(currency.getCurrencySymbol() + " " + bundle.getString("bundle_key_amount"));

            } else {
                txtFees.setText(bundle.getString("bundle_key_amount"));

            }
            // The service-charge label is filled only when bundle_key_fee is non-empty; otherwise
            // it keeps its layout text.
            if (!feeFees.equalsIgnoreCase("")) {
                if (currency != null && currency.getCurrencySymbol() != null) {
                    txtServiceCharges.setText(currency.getCurrencySymbol() + " " + feeFees);
                } else {
                    txtServiceCharges.setText(feeFees);
                }

            }

            // The total label uses the same two-decimal format as the card amount.
            if (currency != null && currency.getCurrencySymbol() != null) {

                txtTotalAmount.setText(currency.getCurrencySymbol() + " " + String.format("%.2f", totalAmount));
            } else {
                txtTotalAmount.setText(String.format("%.2f", totalAmount));
            }
            // The key fetch starts only when arguments exist, so without them both token methods
            // stop at the empty-key check.
            getStripKeyFromFireStore();
        }

        // The root view must be focusable and focused to receive key events, including the back
        // key handled below.
        contentView.setFocusableInTouchMode(true);
        contentView.requestFocus();
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Back handling matches the action-bar arrow: the flag is set when there is no
                    // "case", then the screen is popped and the event consumed.
                    if(bundle!=null){
                        if(!bundle.containsKey("case")){
                            UnPaidInvoicesFragment.onActivityCheck = true;
                        }
                    }
                    checktotalstack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        return contentView;
    }

    /**
     * Releases the ButterKnife bindings made in onCreateView.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /**
     * Drops the host reference taken in onAttach.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        mOnFragmentInteraction = null;
    }

    /**
     * Creates the loader, the encryptor, the REST client and Gson, then loads the data. initCards
     * must run before getCardDetails because its callback notifies paymentCardsAdapter.
     * initCountrySpinner must run after mRestServices and mGson exist.
     */
    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mPreferencesUtil = MyApplication.getMyApplicationInstance().getPreferencesUtil();
        // Clears the stored open-fragment tag for this screen.
        mPreferencesUtil.saveOpenFragmentTag("");
        mAesCbc = new AesCbc();
        mRestServices = new RestServices();
        mGson = MyApplication.getMyApplicationInstance().getGsonBuilder();
        mLoadingUtils = new LoadingUtils(getActivity());
        mErrorDialogHandler = new ErrorDialogHandler(getActivity().getSupportFragmentManager());
        // This loader is hidden later by one of the fetch callbacks started below.
        mLoadingUtils.show();

        mBtnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns without any payment when InternetUtils reports no connection.
                if (InternetUtils.internetNotAvailable(getActivity())) {
                    return;
                }
                if (selectedCard == null){
                    Alert alert = new Alert(getActivity(), "Select Card");
                    alert.show();

                }
                else{
                    // Sends the selected saved card's id as the token argument, which
                    // callPayInvoiceApi puts in both token fields.
                    callPayInvoiceApi(selectedCard);
                }
            }
        });
        initCards();
        initActionBar();
        initCountrySpinner();
        getCardDetails();
    }


}
