/*
 * Collects either bank-account (ACH) or card details for paying one invoice, validates them, and
 * posts them to a payment gateway through BluePayHelper. The gateway's result is then forwarded to
 * the app backend through UserServicesImpl. The argument Bundle, read in onCreateView, and
 * paymentMode decide the layout shown and every later step; onViewCreated must then create the
 * spinner, session and service objects the payment paths need. A submitted payment waits three
 * seconds on a Handler and branches on the gateway's STATUS value, then either shows a dialog or
 * sends the result on, queuing the record in the user session while the backend call is
 * outstanding or offline. Card-reader SDK callbacks post Runnables to a shared Handler that show
 * and hide modal dialogs and update shared status fields.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import IDTech.MSR.XMLManager.StructConfigParameters;
import IDTech.MSR.uniMag.UniMagTools.uniMagSDKTools;
import IDTech.MSR.uniMag.uniMagReader;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.InternetUtils;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.bluePay.BluePayHelper;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.BluePayInvoice;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import shiva.joshi.common.receivers.ConnectivityReceiver;
import shiva.joshi.common.utilities.FileUtilities;

/**
 * Holds two groups of state: the payment-form views and fields used by submit and its helpers, and
 * card-reader state (flags, timestamps, dialogs, status text) written by the reader callbacks
 * further down.
 */
public class BluePayFragment extends Fragment {

    /**
     * ButterKnife fills these six views when onCreateView calls ButterKnife.bind, so they are null
     * before that call; the other view fields are looked up with findViewById in the same method.
     */
    @BindView(R.id.txt_service_charges)
    TextView txtServiceCharges;
    @BindView(R.id.txt_total_amount)
    TextView txtTotalAmount;
    @BindView(R.id.txt_title_2)
    TextView txtTitle2;
    @BindView(R.id.txt_fees)
    TextView txtFees;
    /**
     * Overlay made visible by hideNavButtons while a payment is being posted and hidden again by
     * showNavButtons.
     */
    @BindView(R.id.ll_donot_touch)
    LinearLayout llDonotTouch;
    /**
     * Expiry field in MM/yy form; textWatcherCVCNumber inserts the slash as the user types, and
     * getExpirttMonth and getExpirttYear split the text on that slash.
     */
    @BindView(R.id.edt_month_year)
    EditText edtMonthYear;
    public static final String TAG = BluePayFragment.class.getSimpleName();
    public static BluePayHelper bluepay;
    /**
     * SDK reader handle; it starts null, and onPause, onResume and onDestroy only touch it when it
     * is non-null.
     */
    private uniMagReader myUniMagReader = null;
    private uniMagSDKTools firmwareUpdateTool = null;
    LinearLayout llAch, llCC;
    /**
     * Set by onReceiveMsgConnected and cleared by onReceiveMsgDisconnected; doUpdateTV and
     * doUpdateToast read it when they run on the handler's thread.
     */
    private boolean isReaderConnected = false;
    private boolean isExitButtonPressed = false;
    /**
     * True while a reader command is outstanding: prepareToSendCommand and getChallenge_exTools
     * set it, and a command result, timeout, failure report, disconnect or onResume clears it.
     */
    private boolean isWaitingForCommandResult = false;
    private boolean isSaveLogOptionChecked = false;
    ViewPager mViewPager;
    /**
     * Starts at -1; it is compared with 2 when a swipe is cancelled and with 0 in showAboutInfo.
     */
    private int readerType = -1;
    /**
     * Latest auto-configuration progress value. Zero means no progress was reported since the last
     * connect, which selects the shorter message in onReceiveMsgConnected; that method resets it
     * to zero after use.
     */
    private int percent = 0;
    /**
     * Millisecond timestamps from System.currentTimeMillis used as start points for getTimeInfo
     * and getTimeInfoMs; both auto-config callbacks copy beginTime into beginTimeOfAutoConfig.
     */
    private long beginTime = 0;
    private long beginTimeOfAutoConfig = 0;
    private byte[] challengeResponse = null;
    /**
     * Message text read by several Runnables when they run, not when they are posted, so it must
     * be assigned before posting, and a later assignment changes what a pending Runnable shows.
     */
    private String popupDialogMsg = null;
    /**
     * Set by onReceiveMsgTimeout; doShowTimeoutMsg re-enables the start-swipe menu item only when
     * this is true, then clears it.
     */
    private boolean enableSwipeCard = false;
    private boolean autoconfig_running = false;
    private String strMsrData = null;
    /**
     * Copy of the last raw command response; most reader callbacks reset it to null, so it only
     * holds data from the latest command.
     */
    private byte[] msrData = null;
    private String statusText = null;
    private int challengeResult = 0;
    private MenuItem itemStartSC = null;
    private MenuItem itemSubSaveLog = null;
    private MenuItem itemSubUseAutoConfigProfile = null;
    private MenuItem itemSubSelectReader = null;
    private MenuItem itemSubLoadXML = null;
    private MenuItem itemSubStartAutoConfig = null;
    private MenuItem itemSubStopAutoConfig = null;
    private MenuItem itemDelLogs = null;
    private MenuItem itemAbout = null;
    private MenuItem itemExitApp = null;
    private SubMenu sub = null;
    private UniMagTopDialog dlgTopShow = null;
    private UniMagTopDialog dlgError = null;
    private UniMagTopDialog dlgSwipeTopShow = null;
    private UniMagTopDialogYESNO dlgYESNOTopShow = null;
    private StructConfigParameters profile = null;
    /**
     * Built with the no-argument constructor during construction, so it posts to the Looper of the
     * thread that created the fragment; Runnables posted to it run in the order they were posted.
     */
    private Handler handler = new Handler();
    private static final int START_SWIPE_CARD = 1;
    private static final int SETTINGS_ITEM = 3;
    /**
     * Request codes checked in onActivityResult to tell whether the returned path is an XML
     * configuration file, a firmware BIN file or an encrypted BIN file.
     */
    private static final int REQUEST_GET_XML_FILE = 1;
    private static final int REQUEST_GET_BIN_FILE = 2;
    private static final int REQUEST_GET_ENCRYPTED_BIN_FILE = 3;
    private static final int SUB_SAVE_LOG_ITEM = 4;
    private static final int SUB_ATTACHED_TYPE = 104;
    private static final int SUB_LOAD_BIN = 8;
    private static final int SUB_LOAD_XML = 7;
    private static final int SUB_LOAD_ENCRYPTED_BIN = 15;
    private static final int SUB_START_AUTOCONFIG = 9;
    private static final int SUB_STOP_AUTOCONFIG = 11;
    private static final int SUB_SUPPORT_STATUS = 105;
    private static final int SUB_SELECT_READER = 6;
    private static final int SUB_USE_AUTOCONFIG_PROFILE = 5;
    private static final int ABOUT_ITEM = 13;
    private static final int DELETE_LOG_ITEM = 12;
    private static final int EXIT_IDT_APP = 14;
    private Button btnSwipeCard;
    private Button btnCommand;
    /**
     * Form views found by id in onCreateView; the plain names belong to the card form and the Ach
     * names to the bank form, and amount is the card form's amount field, which validation also
     * flags.
     */
    public TextView name1Text, name2Text, cardNumberText, cvv2Text;
    public TextView name1TextAch, name2Ach, bankAccountNumberText, bankRoutingNumberText;
    public TextView amountAch;
    public TextView amount;

    /**
     * Gateway credentials from the argument Bundle; submit copies them into BluePayHelper's static
     * fields right before each post.
     */
    private String bluePaySecretKey, bluePayAccountId;

    /**
     * "ACH" in any letter case selects the bank-account path everywhere, and any other value
     * selects the card path. It must be non-null once arguments exist, since onCreateView calls
     * equalsIgnoreCase on it.
     */
    private String paymentMode = "";

    /**
     * Empty means a one-off payment, and any non-empty value makes submit add the rebill fields;
     * only whether it is empty matters here.
     */
    private String recuringInverval = "";
    private UserSession mUserSession;
    private String mDayCareCode;
    private UserServicesImpl userServices;
    private AlertDialogHandler mAlertDialogHandler;

    /**
     * Runs on the handler's thread. It enables the start-swipe item only after a timeout has set
     * enableSwipeCard, clears the flag so a repeated post does not enable it again, and shows
     * popupDialogMsg in a plain dialog.
     */
    private Runnable doShowTimeoutMsg = new Runnable() {
        @Override
        public void run() {
            if (itemStartSC != null) {
                if (enableSwipeCard == true) {
                    itemStartSC.setEnabled(true);
                }
            }
            enableSwipeCard = false;
            showDialog(popupDialogMsg);
        }
    };
    private Runnable doShowTopDlg = new Runnable() {
        @Override
        public void run() {
            showTopDialog(popupDialogMsg);
        }
    };
    private Runnable doHideTopDlg = new Runnable() {
        @Override
        public void run() {
            hideTopDialog();
        }
    };
    private Runnable doShowErrorDlg = new Runnable() {
        @Override
        public void run() {
            showErrorDialog("There was an error when swiping the card.");
        }
    };
    private Runnable doHideErrorDlg = new Runnable() {
        @Override
        public void run() {
            hideErrorDialog();
        }
    };
    private Runnable doShowSwipeTopDlg = new Runnable() {
        @Override
        public void run() {
            showSwipeTopDialog();
        }
    };
    private Runnable doShowYESNOTopDlg = new Runnable() {
        @Override
        public void run() {
            showYesNoDialog();
        }
    };
    private Runnable doHideSwipeTopDlg = new Runnable() {
        @Override
        public void run() {
            hideSwipeTopDialog();
        }
    };
    /**
     * Sets the connection label's text and colour from isReaderConnected as it stands when this
     * runs.
     */
    private Runnable doUpdateTV = new Runnable() {
        @Override
        public void run() {
            if (isReaderConnected == false) {
                connectStatusTextView.setText("DISCONNECTED");
                connectStatusTextView.setTextColor(Color.parseColor("#FFF0250A"));
            } else {
                connectStatusTextView.setText("CONNECTED");
                connectStatusTextView.setTextColor(Color.parseColor("#67ed5b"));
            }
        }
    };

    private Runnable doUpdateToast = new Runnable() {
        @Override
        public void run() {
            try {
                // getActivity returns null once the fragment is detached, and the catch absorbs
                // the resulting exception, so a late post from a reader callback does nothing.
                Context context = getActivity().getApplicationContext();
                if (isReaderConnected == true) {
                    Toast.makeText(context, "<<CONNECTED>>", Toast.LENGTH_SHORT).show();
                    if (itemStartSC != null) {
                        itemStartSC.setEnabled(true);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    private Runnable doConnectUsingProfile = new Runnable() {
        @Override
        public void run() {
            // Runs on the handler's thread, so the sleep blocks that thread for one second; it
            // connects with whatever profile the field holds when it runs, which
            // onReceiveMsgAutoConfigCompleted sets just before posting.
            if (myUniMagReader != null) {
                try {
                    // wait one second before connecting with the found profile
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                myUniMagReader.connectWithProfile(profile);
            }
        }
    };
    private String track1 = null;
    private String encTrack1 = null;
    /**
     * Hex text of the key serial number taken from a command 8 response in
     * onReceiveMsgCommandResult.
     */
    private String KSN = null;
    /**
     * Spinner created in onViewCreated; shown before each payment call and hidden by the result
     * handlers.
     */
    LoadingUtils mLoadingUtils;
    private String cardHolderFirst = null;
    private String cardHolderLast = null;
    private TextView connectStatusTextView;

    private Unbinder unbinder;

    public BluePayFragment() {
        // Required empty public constructor
    }

    /**
     * onCreateView reads bundle_blue_pay_secrettte_key, bundle_blue_pay_application_id,
     * bundle_blue_pay_recuring_interval, bundle_key_total_amount, bundle_key_fee,
     * bundle_key_amount and Constants.payment_mode; the payment paths later read
     * bundle_key_invoice_id, bundle_key_application_fee, bundle_key_unpaid_invoice_list_size,
     * bundle_key_invoice_position and bundle_key_unpaid_invoice_day_care_id.
     */
    public static BluePayFragment newInstance(Bundle bundle) {
        BluePayFragment fragment = new BluePayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Argument Bundle kept after onCreateView; submit, getAmount and the result handlers read it,
     * so it is null until that method has run.
     */
    private Bundle bundle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_blue_pay, container, false);
        // Makes the system UI visible each time the view is created, undoing any hide left behind
        // by hideNavButtons.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        // Binding must come before textWatcherCVCNumber and the argument handling below, since
        // both use the ButterKnife fields.
        unbinder = ButterKnife.bind(this, view);
        name1Text = view.findViewById(R.id.name1);
        name2Text = view.findViewById(R.id.name2);
        cardNumberText = view.findViewById(R.id.cardNumber);
        cvv2Text = view.findViewById(R.id.cvv2);

        name1TextAch = view.findViewById(R.id.name1Ach);
        name2Ach = view.findViewById(R.id.name2Ach);
        amountAch = view.findViewById(R.id.amountAch);
        bankAccountNumberText = view.findViewById(R.id.bankAccountNumber);
        bankRoutingNumberText = view.findViewById(R.id.bankRoutingNumber);
        amount = view.findViewById(R.id.amount);
        llAch = view.findViewById(R.id.llAch);
        llCC = view.findViewById(R.id.llCC);

        textWatcherCVCNumber();
        UnPaidInvoicesFragment.onActivityCheck = true;
        bundle = getArguments();
        if (bundle != null) {
            bluePaySecretKey = bundle.getString("bundle_blue_pay_secrettte_key");
            bluePayAccountId = bundle.getString("bundle_blue_pay_application_id");
            // Replaces the empty default only when the key is present, so recuringInverval stays
            // non-null for the equalsIgnoreCase call in submit.
            if (bundle.getString("bundle_blue_pay_recuring_interval") != null) {
                recuringInverval = bundle.getString("bundle_blue_pay_recuring_interval");
            }
            String fees = bundle.getString("bundle_key_total_amount");
            String serviceCharges = bundle.getString("bundle_key_fee");

            paymentMode = bundle.getString(Constants.payment_mode);

            // Shows one of the two forms and puts the total in that form's amount field; this
            // check throws if the payment mode key is absent.
            if (paymentMode.equalsIgnoreCase("ACH")) {
                llAch.setVisibility(View.VISIBLE);
                llCC.setVisibility(View.GONE);
                amountAch.setText("US$ " + fees);
                txtTitle2.setText(getString(R.string.enter_your_account_details));
            } else {
                llAch.setVisibility(View.GONE);
                llCC.setVisibility(View.VISIBLE);
                amount.setText("US$ " + fees);
                txtTitle2.setText(getString(R.string.enter_your_card_details));
            }

            // Three labels come from three keys: bundle_key_amount as the base fee, bundle_key_fee
            // as the service charge and bundle_key_total_amount as the total. For example, amount
            // 100.00, fee 3.00 and total 103.00 show US$ 100.00, US$ 3.00 and US$ 103.00. An empty
            // fee or total keeps the layout's text, and a missing one throws at equalsIgnoreCase.
            txtFees.setText("US$ " + bundle.getString("bundle_key_amount"));
            if (!serviceCharges.equalsIgnoreCase(""))
                txtServiceCharges.setText("US$ " + serviceCharges);
            if (!fees.equalsIgnoreCase(""))
                txtTotalAmount.setText("US$ " + fees);

        }

        // The root view must be focusable and focused to receive key events; the listener then
        // turns the back key into a pop of this fragment and consumes it, passing every other key
        // on.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    UnPaidInvoicesFragment.onActivityCheck = true;
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    @OnClick(2131362588)
    void onClick(View view) {
        // Needs a connection and then a passing validation; submit itself only acts when the
        // clicked view is R.id.payButton.
        if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null) {
            new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode)).show();
            return;
        }
        if (validation()) {
            submit(view);
        }
    }

    public void apiBluePay(View view) {
        // Sends the payment fields to the app backend inside a BluePayInvoice, instead of posting
        // to the gateway from the device as submit does; it returns quietly when InternetUtils
        // reports no connection.
        if (InternetUtils.internetNotAvailable(getActivity())) {
            return;
        }
        if (validation()) {
            callPayInvoiceUsingBluePayApi();
        }
    }

    private void callPayInvoiceUsingBluePayApi() {
        // Both branches set the same invoice, party and fee fields and differ only in the name
        // source, the bank or card details and the mode string ACH or CC. The expiry drops its
        // slash, so 07/26 becomes 0726. This needs mUserSession and userServices from
        // onViewCreated and bundle from onCreateView.
        BluePayInvoice invoice = new BluePayInvoice();
        if (paymentMode.equalsIgnoreCase("ACH")) {
            invoice.setAmount(bundle.getString("bundle_key_total_amount"));
            invoice.setCurrency("usd");
            invoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
            invoice.setInvoiceId(bundle.getString("bundle_key_invoice_id"));
            invoice.setParentId(mUserSession.getLoggedUserData().getUserId());
            invoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
            invoice.setApplicationFees(bundle.getString("bundle_key_application_fee"));
            invoice.setFirstName(name1TextAch.getText().toString().trim());
            invoice.setLastName(name2Ach.getText().toString().trim());
            invoice.setRoutingNumber(bankRoutingNumberText.getText().toString().trim());
            invoice.setAccountNumber(bankAccountNumberText.getText().toString().trim());
            invoice.setPaymentMthod("blue_pay");
            invoice.setPaymentMode("ACH");
        } else {
            invoice.setAmount(bundle.getString("bundle_key_total_amount"));
            invoice.setCurrency("usd");
            invoice.setDaycareId(mUserSession.getLoggedUserData().getDaycareCode());
            invoice.setInvoiceId(bundle.getString("bundle_key_invoice_id"));
            invoice.setParentId(mUserSession.getLoggedUserData().getUserId());
            invoice.setUserIdToken(mUserSession.getLoggedUserData().getUserIdToken());
            invoice.setApplicationFees(bundle.getString("bundle_key_application_fee"));
            invoice.setFirstName(name1Text.getText().toString().trim());
            invoice.setLastName(name2Text.getText().toString().trim());
            invoice.setCardNumber(cardNumberText.getText().toString().trim());
            invoice.setCardExpire(edtMonthYear.getText().toString().trim().replace("/", ""));
            invoice.setCvv2(cvv2Text.getText().toString().trim());
            invoice.setPaymentMthod("blue_pay");
            invoice.setPaymentMode("CC");
        }
        // The spinner stays up until the callback below hides it.
        mLoadingUtils.show();
        userServices.payInvoiceUsingBluePay(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                // Shows the server's message while attached and, on failure, only logs it. On
                // success, a list size above one sends the paid position back to the invoice list;
                // otherwise backClickInvoicesFragmnt pops two entries. The size value must parse
                // as an integer, or Integer.parseInt throws.
                String message = responseHandler.getMessage();
                if (getActivity() != null) {
                    mAlertDialogHandler.showAlert(message);
                }
                if (!responseHandler.isExecuted()) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                } else if (Integer.parseInt(bundle.getString("bundle_key_unpaid_invoice_list_size")) > 1) {
                    sendDataBackToUnpaidFragment("");
                } else {
                    backClickInvoicesFragmnt();
                }
            }
        }, invoice);
    }

    private void sendDataBackToUnpaidFragment(String offlineMessage) {
        // Hands the result straight to the target fragment's onActivityResult with RESULT_OK and
        // the invoice position, adds bundle_key_ofline only for a non-empty message, then pops
        // this fragment. Without a target fragment it returns at once and the fragment stays
        // shown.
        if (getTargetFragment() == null)
            return;
        Intent intent = new Intent();
        intent.putExtra("bundle_key_invoice_position", bundle.getString("bundle_key_invoice_position"));
        if (!offlineMessage.equalsIgnoreCase("")) {
            intent.putExtra("bundle_key_ofline", offlineMessage);
        }

        getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, intent);
        if (getActivity() != null) {
            getActivity().getSupportFragmentManager().popBackStack();
        }
    }

    // this will dismiss the fragment
    private void backClickInvoicesFragmnt() {
        // Pops the top two entries only when there are more than one; with one entry or none it
        // leaves the stack alone.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();

        }
    }


    /**
     * Builds the record for the backend from the invoice arguments plus the gateway result keys
     * TRANS_TYPE, TRANS_ID, STATUS, MESSAGE and AUTH_CODE; a missing key just stores null, which
     * HashMap allows.
     */
    private void callPayInvoiceApi(Map<String, String> results, String approvalMessage) {

        Map<String, String> map = new HashMap<>();
        map.put("invoice_id", bundle.getString("bundle_key_invoice_id"));
        map.put("daycare_id", bundle.getString("bundle_key_unpaid_invoice_day_care_id"));
        map.put("amount", bundle.getString("bundle_key_total_amount"));
        // payment_mode
        map.put("payment_mode", paymentMode);
        // payment_method
        map.put("payment_method", "Bluepay");
        // transaction type
        map.put("transaction_type", results.get("TRANS_TYPE"));
        // transaction id
        map.put("transaction_id", results.get("TRANS_ID"));
        // transaction status
        map.put("transaction_status", results.get("STATUS"));
        // transaction message
        map.put("transaction_message", results.get("MESSAGE"));
        // auth_code
        map.put("auth_code", results.get("AUTH_CODE"));

        // When offline, the record is queued in the session and the user sees the outcome: STATUS
        // 1 gives the fixed thanks message, and anything else gives the passed message, for
        // example the decline text.
        if (!ConnectivityReceiver.isConnected(getActivity())) {
            mLoadingUtils.hide();
            saveResultLocal(map);
            showNavButtons();
            dialogSuccessOfline("1".equals(results.get("STATUS")) ? "Thanks: Your payment is successfully processed!" : approvalMessage);
            return;
        }


        AppLogger.Logger.error("map", ">> \n" + map.toString());

        // The record is queued whether or not the call succeeds, and only a successful call
        // removes it again through clearUnCompletedInvoiceList. A failed call therefore leaves it
        // queued and shows its message through the offline-style dialog.
        userServices.payInvoiceUsingBluepay(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler responseHandler) {
                mLoadingUtils.hide();
                String message = responseHandler.getMessage();
                showNavButtons();
                saveResultLocal(map);
                if (!responseHandler.isExecuted()) {
                    dialogSuccessOfline(message);
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + message);
                } else {
                    dialogSuccess(message);
                    mUserSession.clearUnCompletedInvoiceList(map);
                }

            }
        }, map);

    }

    /**
     * Non-cancelable, so only OK closes it; OK goes back to the list when more than one invoice
     * was unpaid, and otherwise two entries back.
     */
    void dialogSuccess(String message) {
        if (getActivity() != null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Integer.parseInt(bundle.getString("bundle_key_unpaid_invoice_list_size")) > 1)
                                sendDataBackToUnpaidFragment("");
                            else
                                backClickInvoicesFragmnt();
                        }
                    })
                    .show();

        }
    }

    /**
     * Routes like dialogSuccess, but the list receives the Ofline marker through
     * sendDataBackToUnpaidFragment.
     */
    void dialogSuccessOfline(String message) {
        if (getActivity() != null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (Integer.parseInt(bundle.getString("bundle_key_unpaid_invoice_list_size")) > 1)
                                sendDataBackToUnpaidFragment("Ofline");
                            else
                                backClickInvoicesFragmnt();

                        }
                    })
                    .show();

        }
    }

    private void saveResultLocal(Map<String, String> map) {
        // Copies the stored list into a new one, appends the record and stores the result back. A
        // null stored list starts empty, and nothing checks for duplicates, so saving the same
        // record twice queues it twice.
        ArrayList<Map<String, String>> invoiceList = new ArrayList<>();
        if (mUserSession.getArrayUnCompletedInvoiceList() != null)
            invoiceList.addAll(mUserSession.getArrayUnCompletedInvoiceList());

        invoiceList.add(map);

        mUserSession.setArrayUnCompletedInvoiceList(invoiceList);
    }

    public void submit(View view) {
        // One-element arrays let the delayed Runnable below write these values, because locals
        // captured by an anonymous class must be effectively final.
        final String[] approvalMessageTemp = {null};
        final Map<String, String>[] results = new Map[]{null};
        final Map<String, String> paymentInfo = new HashMap<String, String>();
        // Only payButton is handled; any other view id does nothing.
        switch (view.getId()) {

            case R.id.payButton:
                if (paymentMode.equalsIgnoreCase("ACH")) {
                    // ACH sends the names and bank numbers; the card path sends the names, blank
                    // address fields, card number, padded month, four-digit year and CVV2.
                    paymentInfo.put("name1", name1TextAch.getText().toString().trim());
                    paymentInfo.put("name2", name2Ach.getText().toString().trim());
                    paymentInfo.put("routingNumber", bankRoutingNumberText.getText().toString().trim());
                    paymentInfo.put("bankAccountNumber", bankAccountNumberText.getText().toString().trim());
                } else {

                    paymentInfo.put("name1", getName1());
                    paymentInfo.put("name2", getName2());
                    paymentInfo.put("addr1", getAddr1());
                    paymentInfo.put("addr2", getAddr2());
                    paymentInfo.put("city", getCity());
                    paymentInfo.put("state", getState());
                    paymentInfo.put("zip", getZip());
                    paymentInfo.put("cardNumber", getCardNumber());
                    // Pads a numeric month to two digits, so 7 becomes 07; a month that is not a
                    // number throws NumberFormatException here, since validation only checks that
                    // it is non-empty.
                    paymentInfo.put("expMonth", String.format("%02d", Integer.parseInt(getExpMonth())));
                    paymentInfo.put("expYear", foramteYear(getExpYear()));
                    paymentInfo.put("cvv2", getCVV2());
                }
                paymentInfo.put("amount", getAmount());

                // A recurring interval adds rebill fields with the same amount as the first charge
                // and a blank first date, expiry and cycle count.
                if (!recuringInverval.equalsIgnoreCase("")) {
                    paymentInfo.put("doRebill", "1");
                    paymentInfo.put("reblIsCredit", "0");
                    paymentInfo.put("rebFirstDate", "");
                    paymentInfo.put("rebExpr", "");
                    paymentInfo.put("rebCycles", "");
                    paymentInfo.put("rebAmount", getAmount());
                }

                paymentInfo.put("email", mUserSession.getLoggedUserData().getUser_email());
                paymentInfo.put("invoice_id", bundle.getString("bundle_key_invoice_id"));
                // Shows the spinner and blocks navigation before the delay; every branch of the
                // Runnable either restores them itself or reaches a method that does.
                mLoadingUtils.show();
                hideNavButtons();
                // A new Handler bound to the calling thread runs the post three seconds later on
                // that same thread.
                final Handler handlerRetryAgain = new Handler();
                handlerRetryAgain.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        // The credentials are static on BluePayHelper, so they are set immediately
                        // before each doPost call.
                        BluePayHelper.accountID = bluePayAccountId;
                        BluePayHelper.secretKey = bluePaySecretKey;
                        results[0] = BluePayHelper.doPost(paymentInfo, paymentMode);

                        // A null result raises an alert only when offline, then falls through to
                        // hide the spinner and restore navigation.
                        if (results[0] == null) {
                            if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null) {
                                Alert mAlert;
                                mAlert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
                                mAlert.show();
                            }


                        } else {
                            // Both 1 (approved) and 0 (declined) go to the backend through
                            // callPayInvoiceApi, so declines are recorded too, while E and unknown
                            // values only show a dialog. The return skips the shared clean-up
                            // below, because callPayInvoiceApi and paymentGatwayDialog hide the
                            // spinner themselves.
                            if (results[0].get("STATUS") != null) {
                                String status = results[0].get("STATUS");
                                switch (status) {
                                    case "1":
                                        approvalMessageTemp[0] = "The transaction has been approved. Transaction ID:" + results[0].get("TRANS_ID");
                                        callPayInvoiceApi(results[0], approvalMessageTemp[0]);
                                        break;
                                    case "0":
                                        approvalMessageTemp[0] = "The transaction has been declined";
                                        callPayInvoiceApi(results[0], approvalMessageTemp[0]);
                                        break;
                                    case "E":
                                        approvalMessageTemp[0] = "An error occurred with the payment. Reason: " + results[0].get("MESSAGE");
                                        paymentGatwayDialog("", approvalMessageTemp[0], results[0]);
                                        showNavButtons();
                                        break;
                                    default:
                                        approvalMessageTemp[0] = "General error.";
                                        paymentGatwayDialog("", approvalMessageTemp[0], results[0]);
                                        showNavButtons();
                                        break;
                                }
                                return;
                            } else {

                                // A result without STATUS gets the same offline-only alert as a
                                // null result.
                                if (!ConnectivityReceiver.isConnected(getActivity()) && getActivity() != null) {
                                    Alert mAlert;
                                    mAlert = new Alert(getActivity(), getString(R.string.txt_not_work_offline_mode));
                                    mAlert.show();
                                }

                            }

                        }
                        // Reached only for a null result or a result without STATUS.
                        mLoadingUtils.hide();
                        showNavButtons();
                    }
                }, 3000);
                break;

        }

    }

    private void paymentGatwayDialog(final String hitapi, String message, final Map<String, String> results) {
        // Hides the spinner before showing the result. A non-empty hitapi makes OK forward the
        // result to callPayInvoiceApi; both calls in submit pass an empty one, so there OK only
        // closes the dialog.
        mLoadingUtils.hide();
        if (getActivity() != null) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle("Transaction Result")
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            if (!hitapi.equalsIgnoreCase("")) {
                                callPayInvoiceApi(results, message);
                            }
                        }
                    }).create();
            dialog.show();
        }
    }


    private void showNavButtons() {
        // Undoes hideNavButtons: shows the system bars, re-enables the shared left toolbar control
        // in Utils and removes the overlay. The two must be called in pairs, or the screen stays
        // locked.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        Utils.relLeft.setEnabled(true);
        llDonotTouch.setVisibility(View.GONE);
    }

    private void hideNavButtons() {
        // Hides the navigation bar, disables the shared left toolbar control and shows the
        // blocking overlay while a payment is in flight; it uses getActivity directly, so it must
        // run while attached.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        Utils.relLeft.setEnabled(false);
        llDonotTouch.setVisibility(View.VISIBLE);
    }

    private void textWatcherCVCNumber() {
        // Keeps the previous text between callbacks in a one-element array. It is updated only
        // when the text does not parse as MM/yy, so a complete value such as 07/26 is left
        // untouched.
        final String[] mLastInput = {""};
        edtMonthYear.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String str = s.toString();

                // Text that already parses as MM/yy needs no help, so all formatting happens in
                // the catch.
                SimpleDateFormat format = new SimpleDateFormat("MM/yy", Locale.GERMANY);
                Calendar date = Calendar.getInstance();
                try {
                    date.setTime(format.parse(str));

                } catch (ParseException e) {
                    // Two digits after text that did not end in a slash: a month up to 12 gets a
                    // slash appended and the cursor moved to the end, so typing 0 then 7 turns 07
                    // into 07/. That setText fires this listener again with 07/, which matches no
                    // branch.
                    if (s.length() == 2 && !mLastInput[0].endsWith("/")) {
                        int m = Integer.parseInt(str);
                        if (m <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());

                        }

                    } else if (s.length() == 2 && mLastInput[0].endsWith("/")) {
                        int m = Integer.parseInt(str);
                        if (m <= 12) {
                            edtMonthYear.setText(edtMonthYear.getText().toString().substring(0, 1));
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        } else {
                            edtMonthYear.setText("");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                            Utils.showAlert(getActivity(), "Enter a valid month.");
                        }

                    } else if (s.length() == 1) {
                        int m = Integer.parseInt(str);
                        if (m > 1) {
                            edtMonthYear.setText("0" + edtMonthYear.getText().toString() + "/");
                            edtMonthYear.setSelection(edtMonthYear.getText().toString().length());
                        }
                    }
                    mLastInput[0] = edtMonthYear.getText().toString();
                }
            }
        });
    }

    // Luhn checksum of the card number.
    public static boolean validateCard(String number) {
        // Walks the digits from the right and doubles every second one; (n % 10) + 1 equals n - 9
        // for doubled values from 10 to 18. For 79927398713 the digits sum to 70, so it passes. A
        // non-digit character throws NumberFormatException, and an empty string sums to 0 and
        // passes, which is why validation checks for an empty number separately.
        int sum = 0;
        boolean alternate = false;
        for (int i = number.length() - 1; i >= 0; i--) {
            int n = Integer.parseInt(number.substring(i, i + 1));
            if (alternate) {
                n *= 2;
                if (n > 9) {
                    n = (n % 10) + 1;
                }
            }
            sum += n;
            alternate = !alternate;
        }
        return (sum % 10 == 0);
    }

    private boolean validation() {
        // Stops at the first failing field, sets an error on it and returns false. The ACH path
        // checks only first name, account number and routing number; the card path checks first
        // name, card number, both expiry parts, CVV2 and amount, in that order.
        if (paymentMode.equalsIgnoreCase("ACH")) {
            if (name1TextAch.getText().toString().trim().equalsIgnoreCase("")) {
                name1TextAch.setError(getString(R.string.required_error_message));
                return false;
            } else if (bankAccountNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                bankAccountNumberText.setError(getString(R.string.required_error_message));
                return false;
            } else if (bankRoutingNumberText.getText().toString().trim().equalsIgnoreCase("")) {
                bankRoutingNumberText.setError(getString(R.string.required_error_message));
                return false;
            }
        } else {

            if (getName1().toString().equalsIgnoreCase("")) {
                name1Text.setError(getString(R.string.required_error_message));
                return false;
            }
            try {
                // The catch turns the NumberFormatException from a non-digit character into the
                // same field error.
                if (!validateCard(getCardNumber())) {
                    cardNumberText.setError("Invalid Card Number");
                    return false;
                }
            } catch (Exception e) {
                cardNumberText.setError("Invalid Card Number");
                return false;
            }
            if (getCardNumber().equalsIgnoreCase("")) {
                cardNumberText.setError("Invalid Card Number");
                return false;
            }
            // Both halves must be present, so 07/ fails because its year part is empty.
            if (getExpirttMonth().equalsIgnoreCase("") || getExpirttYear().equalsIgnoreCase("")) {
                edtMonthYear.setError(getString(R.string.required_error_message));
                return false;
            }
            try {
                // CVV2 must be three or four digits: 123 and 1234 pass, while 12 and 12a fail.
                if (!getCVV2().matches("\\d+") || getCVV2().length() < 3 || getCVV2().length() > 4) {
                    cvv2Text.setError("Invalid CVC");
                    return false;
                }
            } catch (Exception e) {
                cvv2Text.setError("Invalid CVC");
                return false;
            }
            try {
                // The amount comes from the arguments, not the form; a null value throws, and the
                // catch reports it on the amount view.
                if (getAmount().equalsIgnoreCase("")) {
                    amount.setError(getString(R.string.required_error_message));
                    return false;
                }
            } catch (Exception e) {
                amount.setError(getString(R.string.required_error_message));
                return false;
            }

        }
        return true;
    }

    String foramteYear(String year) {
        // Parses a two-digit year with the pattern yy, which places it inside the window
        // SimpleDateFormat uses (80 years before to 20 years after now), then prints it as four
        // digits. Both formats use the default locale and time zone. A year that fails to parse
        // leaves date null, and format then throws.
        SimpleDateFormat formatter1 = new SimpleDateFormat("yy");
        Date date = null;
        try {
            date = formatter1.parse(year);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        SimpleDateFormat filledOutDateFormat = new SimpleDateFormat("yyyy");
        String reformattedStr = filledOutDateFormat.format(date);
        System.out.println(reformattedStr);
        return reformattedStr;
    }


    public String getName1() {
        return name1Text.getText().toString();
    }

    public String getName2() {
        return name2Text.getText().toString();
    }

    public String getAddr1() {
        // The address parts are always empty, so the card post sends blank address, city, state
        // and zip fields.
        return "";
    }

    public String getAddr2() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getState() {
        return "";
    }

    public String getZip() {
        return "";
    }

    public String getCardNumber() {
        return cardNumberText.getText().toString();
    }

    public String getExpMonth() {
        return getExpirttMonth();
    }

    public String getExpYear() {
        return getExpirttYear();
    }

    public String getCVV2() {
        return cvv2Text.getText().toString();
    }

    public String getAmount() {
        // Returns the total from the arguments, the same value shown in the total label.
        return bundle.getString("bundle_key_total_amount");
    }

    public String getExpirttMonth() {
        // Splits the expiry at most once on the slash: 07/26 gives month 07, and 07 or 07/ gives
        // month 07 with an empty year. An empty field returns an empty string, and the println
        // lines write to standard output on each call.
        String expire;
        expire = edtMonthYear.getText().toString().trim();

        String temp[];
        if (expire != null && !expire.equalsIgnoreCase("")) {
            temp = expire.split("/", 2);
            System.out.println("month = " + temp[0]);
            System.out.println("year = " + (temp.length > 1 ? temp[1] : ""));
            return temp[0];
        } else {
            return "";
        }
    }

    public String getExpirttYear() {
        // Same split as getExpirttMonth, but returns the part after the first slash, or an empty
        // string when there is none.
        String expire;
        expire = edtMonthYear.getText().toString().trim();

        String temp[];
        if (expire != null && !expire.equalsIgnoreCase("")) {
            temp = expire.split("/", 2);
            System.out.println("month = " + temp[0]);
            System.out.println("year = " + (temp.length > 1 ? temp[1] : ""));
            return temp.length > 1 ? temp[1] : "";
        } else {
            return "";
        }
    }


    private void initActionBar() {
        // Runs from onViewCreated, after onCreateView has set paymentMode for the title. With more
        // than one back-stack entry, the left control shows a back icon that pops this fragment;
        // otherwise it shows a toggle icon that opens the HomeActivity drawer. The right control
        // is disabled in both cases.
        if (getActivity() != null) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), paymentMode.equalsIgnoreCase("ACH") ? getString(R.string.add_account_detail) : getString(R.string.add_card_detail), 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UnPaidInvoicesFragment.onActivityCheck = true;
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });


            } else {
                Utils.actionbarImplement(getActivity(), paymentMode.equalsIgnoreCase("ACH") ? getString(R.string.add_account_detail) : getString(R.string.add_card_detail), 0, "", R.drawable.toggle, "", 0);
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

    /**
     * Modal dialog that returns false for the back, home and search keys without calling the
     * Dialog handlers, so those keys get no default handling, while every other key does.
     */
    private class UniMagTopDialog extends Dialog {
        public UniMagTopDialog(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            }
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    /**
     * Uses the same key filtering as UniMagTopDialog, as a separate type for the yes/no warning
     * dialog.
     */
    private class UniMagTopDialogYESNO extends Dialog {
        public UniMagTopDialogYESNO(Context context) {
            super(context);
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyDown(keyCode, event);
            }
        }

        @Override
        public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyMultiple(keyCode, repeatCount, event);
            }
        }

        @Override
        public boolean onKeyUp(int keyCode, KeyEvent event) {
            if (KeyEvent.KEYCODE_BACK == keyCode
                    || KeyEvent.KEYCODE_HOME == keyCode
                    || KeyEvent.KEYCODE_SEARCH == keyCode) {
                return false;
            } else {
                return super.onKeyUp(keyCode, event);
            }
        }
    }

    private void getChallenge_exTools() {

        // Starts a challenge request only when the firmware tool exists and accepts it, then marks
        // a command as pending and clears the last response.
        if (firmwareUpdateTool != null) {
            if (firmwareUpdateTool.getChallenge()) {
                isWaitingForCommandResult = true;
                statusText = " To Get Challenge, waiting for response.";
                msrData = null;
            }
        }
    }


    /*
     * UniMagGetUserGrantCallBackInterface
     *
     */
    @SuppressLint("LongLogTag")
    public boolean getUserGrant(int flag, String message) {
        // Grants a request whose flag is 0, 1, 2 or 4 and refuses any other flag; the message is
        // only logged.
        Log.d("Demo Info >>>>> getUserGrant:", message);
        if ((flag == 0) || (flag == 1) || (flag == 2) || (flag == 4)) {
            return true;
        } else {
            return false;
        }
    }

    /*
     * android activity functions
     *
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        // The orientation and keyboard values are read into locals and not used further; only the
        // super call has an effect.
        int orientation = newConfig.orientation;
        int keyboardHidden = newConfig.keyboardHidden;
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public synchronized void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The chosen file path arrives in the RESULT_PATH extra. Each request returns early if the
        // file does not exist; the XML configuration must also end in .xml, while the two firmware
        // files are only checked for existence.
        if (resultCode == Activity.RESULT_OK) {
            String filePath = data.getStringExtra("RESULT_PATH");
            if (requestCode == REQUEST_GET_XML_FILE) {
                if (!isFileExist(filePath)) {
                    return;
                }
                if (!filePath.endsWith(".xml")) {
                    return;
                }
                myUniMagReader.setXMLFileNameWithPath(filePath);
                myUniMagReader.loadingConfigurationXMLFile(false);
            } else if (requestCode == REQUEST_GET_BIN_FILE) {
                if (!isFileExist(filePath)) {
                    return;
                }
                firmwareUpdateTool.setFirmwareBINFile(filePath);
            } else if (requestCode == REQUEST_GET_ENCRYPTED_BIN_FILE) {
                if (!isFileExist(filePath)) {
                    return;
                }
                firmwareUpdateTool.setFirmwareEncryptedBINFile(filePath);
            }
        }
    }

    @Override
    public void onPause() {
        // Stops any swipe in progress and dismisses the reader dialogs before the fragment pauses.
        if (null != myUniMagReader) {
            myUniMagReader.stopSwipeCard();
        }
        hideTopDialog();
        hideSwipeTopDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        // Applies the save-log option to the reader, re-enables the start-swipe item and clears
        // the pending-command flag on each resume.
        if (null != myUniMagReader) {
            if (isSaveLogOptionChecked) {
                myUniMagReader.setSaveLogEnable(true);
            } else {
                myUniMagReader.setSaveLogEnable(false);
            }
        }
        if (null != itemStartSC) {
            itemStartSC.setEnabled(true);
        }
        isWaitingForCommandResult = false;
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView, so paymentMode is already set for the action bar title; it then
        // creates the spinner, session, dialog handler and service objects that the payment paths
        // need.
        initActionBar();
        mLoadingUtils = new LoadingUtils(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = mUserSession.getLoggedUserData().getDaycareCode();

        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        userServices = new UserServicesImpl();

    }

    @Override
    public void onDestroy() {
        // Releases the reader before the fragment is destroyed; when isExitButtonPressed is set,
        // it then ends the whole process.
        if (null != myUniMagReader) {
            myUniMagReader.release();
        }
        super.onDestroy();

        if (isExitButtonPressed) {
            int pid = android.os.Process.myPid();//get pid of current application.
            android.os.Process.killProcess(pid);//kill current application.
        }
    }

    public void onReceiveMsgToConnect() {
        // Records the connect start time and replaces any reader dialog with the power-up message;
        // the posts run in order, so both hides happen before the show.
        beginTime = System.currentTimeMillis();
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        popupDialogMsg = "Powering up card reader...";
        handler.post(doShowTopDlg);
    }

    public void onReceiveMsgConnected() {
        // Picks the status text by whether auto-configuration reported progress (percent above 0)
        // and whether a profile with a model number exists. Times come from getTimeInfoMs, so a
        // connect 2.5 seconds after beginTime reads 2.500000s. It then clears the dialogs and
        // refreshes the label and toast through the handler.
        isReaderConnected = true;
        if (percent == 0) {
            if (profile != null) {
                if (profile.getModelNumber().length() > 0) {
                    statusText = "Now the UniMag Unit is connected.(" + getTimeInfoMs(beginTime) + "s, with profile " + profile.getModelNumber() + ")";
                } else {
                    statusText = "Now the UniMag Unit is connected.(" + getTimeInfoMs(beginTime) + "s)";
                }
            } else {
                statusText = "Now the UniMag Unit is connected. (" + getTimeInfoMs(beginTime) + "s)";
            }
        } else {
            if (profile != null) {
                statusText = "Now the UniMag Unit is connected.(" + getTimeInfoMs(beginTime) + "s, Profile found at " + percent + "% named " + profile.getModelNumber() + "," +
                        "auto config last " + getTimeInfoMs(beginTimeOfAutoConfig) + "s)";
            } else {
                statusText = "Now the UniMag Unit is connected. (" + getTimeInfoMs(beginTime) + "s, Profile found at " + percent + "%," +
                        "auto config last " + getTimeInfoMs(beginTimeOfAutoConfig) + "s)";
            }
            percent = 0;
        }
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        handler.post(doUpdateTV);
        handler.post(doUpdateToast);
        msrData = null;
    }

    public void onReceiveMsgDisconnected() {
        // Resets progress and the connected, waiting and auto-config flags, hides the dialogs and
        // refreshes the label; showAboutInfo then calls the reader directly, so myUniMagReader
        // must be set.
        percent = 0;
        isReaderConnected = false;
        isWaitingForCommandResult = false;
        autoconfig_running = false;
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        handler.post(doUpdateTV);
        showAboutInfo();
    }

    @SuppressLint("LongLogTag")
    public void onReceiveMsgCommandResult(int commandID, byte[] cmdReturn) {
        // A response starting with the bytes 6 and 86 gets the boot-loader status text and stops
        // here, without touching msrData.
        Log.d("Demo Info >>>>> onReceive commandID=" + commandID, ",cmdReturn=" + getHexStringFromBytes(cmdReturn));
        isWaitingForCommandResult = false;
        if ((cmdReturn.length > 1) && (6 == cmdReturn[0]) && (86 == cmdReturn[1])) {
            statusText = "Failed to send command. Attached reader is in boot loader mode. Format:<" + getHexStringFromBytes(cmdReturn) + ">";
            return;
        }
        switch (commandID) {
            // get next KSN
            case 8: {
                // For command 8, a first byte of 0 is reported as a timeout, and 6 takes the path
                // that copies the key serial number from between two leading and two trailing
                // bytes; a 14-byte response gives 10 bytes, or 20 hex characters. That path then
                // starts a swipe. After the break, the full response is copied into msrData.
                if (cmdReturn[0] == 0) {
                    statusText = "Get Next KSN timeout.";
                } else if (6 == cmdReturn[0]) {
                    byte[] ksn_ = new byte[(cmdReturn.length - 4)];
                    System.arraycopy(cmdReturn, 2, ksn_, 0, cmdReturn.length - 4);
                    statusText = getHexStringFromBytes(ksn_);
                    KSN = getHexStringFromBytes(ksn_);
                    if (!myUniMagReader.startSwipeCard()) {
                        Log.e("Error", "cannot startSwipeCard");
                    }
                } else {
                    statusText = "Get Next KSN failed.";
                }
            }
            break;
            // attached reader type
            case 17:
                // Command 17 reports the reader type in its first byte and returns early, leaving
                // msrData null.
                statusText = "Attached Reader:\n   " + getReaderName(getAttachedReaderType(cmdReturn[0]));
                msrData = null;
                return;
        }
        // Any other command, and command 8 after its case, keeps a copy of the full response in
        // msrData.
        msrData = null;
        msrData = new byte[cmdReturn.length];
        System.arraycopy(cmdReturn, 0, msrData, 0, cmdReturn.length);
    }

    /*
     * uniMagDetectionCallBackInterface
     *
     */
    public void onReceiveMsgToSwipeCard() {
        // Replaces whatever reader dialog is shown with the swipe prompt, relying on post order as
        // onReceiveMsgToConnect does.
        popupDialogMsg = "Please swipe card";
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        handler.post(doShowSwipeTopDlg);
    }

    @SuppressLint("LongLogTag")
    public void onReceiveMsgAutoConfigProgress(int progressValue) {
        // Records progress for onReceiveMsgConnected and builds a status text with getTimeInfo;
        // the auto-configuration start is taken as beginTime, so later totals measure from the
        // connect or restart time.
        Log.d("Demo Info >>>>> AutoConfigProgress", "v = " + progressValue);
        percent = progressValue;
        statusText = "Searching the configuration automatically, " + progressValue + "% finished.(" +
                getTimeInfo(beginTime) + ")";
        msrData = null;
        beginTimeOfAutoConfig = beginTime;
    }//for auto config

    @SuppressLint("LongLogTag")
    public void onReceiveMsgAutoConfigCompleted(StructConfigParameters profile) {
        // Stores the found profile in the field, which the parameter shadows, before posting
        // doConnectUsingProfile, so the Runnable reads the new profile.
        Log.d("Demo Info >>>>> AutoConfigCompleted", "A profile has been found, trying to connect...");
        autoconfig_running = false;
        beginTimeOfAutoConfig = beginTime;
        this.profile = profile;
        handler.post(doConnectUsingProfile);
    }

    public void onReceiveMsgTimeout(String errorMessage) {
        // Clears the pending command and the dialogs and sets enableSwipeCard, so a later
        // doShowTimeoutMsg re-enables the start item.
        isWaitingForCommandResult = false;
        enableSwipeCard = true;
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        statusText = errorMessage + "(" + getTimeInfo(beginTime) + ")";
        msrData = null;
    }

    public void onReceiveMsgToCalibrateReader() {
        statusText = "Reader needs to be calibrated. Please wait.";
        msrData = null;
    }

    public void onReceiveMsgProcessingCardData() {
        statusText = "Card data is being processed. Please wait.";
        msrData = null;
    }

    public void onReceiveMsgSDCardDFailed(String sdCardResult) {
        // Shows the SD-card message through doShowTimeoutMsg after hiding the reader dialogs.
        popupDialogMsg = sdCardResult;
        handler.post(doHideTopDlg);
        handler.post(doHideSwipeTopDlg);
        handler.post(doShowTimeoutMsg);
    }

    public void onReceiveMsgFailureInfo(int reasonValue, String errorMessage) {
        // Restarts auto-configuration on any failure report and resets beginTime only if the
        // restart was accepted; it calls the reader directly, so a reader must exist.
        isWaitingForCommandResult = false;

        if (myUniMagReader.startAutoConfig(false)) {
            beginTime = getCurrentTime();
        }
    }

    /*
     * basic functions
     *
     */

    public uniMagReader.ReaderType getAttachedReaderType(int readerTypeValue) {
        // Maps 1, 2 and 4 to reader types; any other value, 3 for example, gives UNKNOWN.
        switch (readerTypeValue) {
            case 1:
                return uniMagReader.ReaderType.UM_OR_PRO;
            case 2:
                return uniMagReader.ReaderType.UM_II;
            case 4:
                return uniMagReader.ReaderType.SHUTTLE;
            default:
                return uniMagReader.ReaderType.UNKNOWN;
        }
    }

    public byte[] getBytesFromHexString(String in) {
        // Needs an even length and returns null otherwise. Each pair of hex digits becomes one
        // byte, so 0aFF gives 10 and -1. A non-hex pair also yields null, and an empty string
        // gives an empty array.
        int i, l = 0;
        if (1 == (in.length() % 2)) {
            return null;
        } else {
            l = in.length() / 2;
        }
        byte[] cm = new byte[l];
        try {
            for (i = 0; i < in.length() / 2; i++) {
                cm[i] = (byte) Integer.parseInt(in.substring(i * 2, (i + 1) * 2), 16);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return cm;
    }

    private String getHexStringFromBytes(byte[] in) {
        // Masks each byte with 0xFF so a negative byte prints as two hex digits rather than a
        // sign-extended int, and pads single digits, so the bytes -1 and 10 give ff0a. An empty
        // array returns null.
        if (in.length <= 0) {
            return null;
        }
        StringBuffer s = new StringBuffer();
        String hv;
        for (int i = 0; i < in.length; i++) {
            hv = Integer.toHexString((int) in[i] & 0xFF);
            if (1 == hv.length()) {
                hv = "0" + hv;
            }
            s.append(hv);
        }
        return s.toString();
    }

    private String getReaderName(uniMagReader.ReaderType typeValue) {
        // Types without a case keep the Unknown default.
        String readerName = "Unknown";
        switch (typeValue) {
            case UNKNOWN: {
                readerName = "Unknown";
            }
            break;
            case UM: {
                readerName = "UniMag";
            }
            break;
            case UM_PRO: {
                readerName = "UniMag Pro";
            }
            break;
            case UM_II: {
                readerName = "UniMag II";
            }
            break;
            case SHUTTLE: {
                readerName = "Shuttle";
            }
            break;
            case UM_OR_PRO: {
                readerName = "UniMag or UniMag Pro";
            }
            break;
        }
        return readerName;
    }

    private long getCurrentTime() {
        return System.currentTimeMillis();
    }

    private String getTimeInfo(long begin) {
        // Elapsed milliseconds are cast to int before the division, since the cast binds first,
        // then split into hours, minutes and seconds without zero padding, so 3725000 ms gives
        // 1:2:5.
        long current = getCurrentTime() - begin;
        current = (int) current / 1000;
        long hour = current / 3600;
        long minute = (current / 60) % 60;
        long second = current % 60;
        return String.valueOf(hour) + ":" + String.valueOf(minute) + ":" + String.valueOf(second);
    }

    private String getTimeInfoMs(long begin) {
        // %03f sets a minimum width of three with the default six decimals, so 2.5 seconds formats
        // as 2.500000.
        float current = (getCurrentTime() - begin) / 1000.0f;
        return String.format("%03f", current);
    }

    private static boolean isStorageExist() {
        // External storage counts as present only when its state equals MEDIA_MOUNTED;
        // getMyStorageFilePath returns null otherwise.
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    private static String getMyStorageFilePath() {
        if (isStorageExist()) {
            return Environment.getExternalStorageDirectory().toString();
        } else {
            return null;
        }
    }

    private boolean isFileExist(String filePath) {
        // A null path counts as missing.
        if (null == filePath)
            return false;
        File currentFile = new File(filePath);
        if (!currentFile.exists()) {
            return false;
        }
        return true;
    }

    private String getXMLFileFromRaw(String filename) {
        // Copies the raw configuration resource into an app-private file named filename, deleting
        // any earlier file first, and returns the path of idt_unimagcfg_default.xml in the files
        // directory. The returned name is fixed, so it names the written file only for that
        // filename, which getConfigurationFileFromRaw passes. Any exception is printed, and null
        // is returned.
        String xmlFilePath = null;
        byte[] iniAudio;
        try {
            InputStream is = getResources().openRawResource(R.raw.idt_unimagcfg_default);
            int size = is.available();
            iniAudio = new byte[size];
            is.read(iniAudio);
            is.close();

            FileUtilities.deleteFile(filename);
            FileOutputStream out = getActivity().openFileOutput(filename, Context.MODE_PRIVATE);
            out.write(iniAudio);
            out.close();

            File fileDir = getActivity().getFilesDir();
            String dirPath = fileDir.getParent() + File.separator + fileDir.getName();
            xmlFilePath = dirPath + File.separator + "idt_unimagcfg_default.xml";
        } catch (Exception e) {
            e.printStackTrace();
        }
        return xmlFilePath;
    }

    private void updateFirmware_exTools() {

    }

    private String getConfigurationFileFromRaw() {
        return getXMLFileFromRaw("idt_unimagcfg_default.xml");
    }

    private void showAboutInfo() {
        // Each reader query's return value is discarded, as are the device and version strings;
        // the calls need myUniMagReader to be set.
        myUniMagReader.getInfoManufacture();
        myUniMagReader.getInfoModel();
        String device = Build.DEVICE;
        myUniMagReader.getSDKVersionInfo();
        myUniMagReader.getXMLVersionInfo();
        if (readerType == 0) {
        }
        String androidVersion = Build.VERSION.RELEASE;
    }

    private void showDialog(String msg) {
        // Skipped while detached; builder or show errors are printed and swallowed.
        if (null != getActivity()) {
            try {
                AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());

                dlg.setTitle("UniMag");
                dlg.setMessage(msg);
                dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dlg.create().show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showTopDialog(String msg) {
        // Dismisses the previous top dialog first, which nulls the field, so a new dialog is built
        // on each call. The text comes from popupDialogMsg, not the msg parameter, and a failure
        // while building or showing nulls the field again.
        hideTopDialog();
        if (null == dlgTopShow) {
            dlgTopShow = new UniMagTopDialog(getActivity());
        }
        try {
            dlgTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            dlgTopShow.setTitle("Initializing Device...");
            dlgTopShow.setContentView(R.layout.dlgtopview);
            TextView info = (TextView) dlgTopShow.findViewById(R.id.TView_Info);
            info.setText(popupDialogMsg);
            // Lets back pass on to the dialog's key methods, which return false for it, so it does
            // not reach Dialog's default cancel; every other key is swallowed here.
            dlgTopShow.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    } else {
                        return true; // Pretend I handled it.
                    }
                }
            });
            dlgTopShow.show();
        } catch (Exception e) {
            e.printStackTrace();
            dlgTopShow = null;
        }
    }

    private void hideTopDialog() {
        // Hides then dismisses, swallowing any error, and nulls the field so the next show builds
        // a fresh dialog.
        if (null != dlgTopShow) {
            try {
                dlgTopShow.hide();
                dlgTopShow.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dlgTopShow = null;
        }
    }

    private void showErrorDialog(String msg) {
        // Shows a fixed swipe-error text whatever msg holds; a dialog kept from an earlier call is
        // reused with its content set again.
        hideTopDialog();
        if (null == dlgError) {
            dlgError = new UniMagTopDialog(getActivity());
        }
        try {
            dlgError.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            dlgError.setTitle("ERROR");
            dlgError.setContentView(R.layout.dlgtopview);
            TextView info = (TextView) dlgError.findViewById(R.id.TView_Info);
            info.setText("There was an error when swiping the card.");
            dlgError.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    } else {
                        return true; // Pretend I handled it.
                    }
                }
            });
            dlgError.show();
        } catch (Exception e) {
            e.printStackTrace();
            dlgError = null;
        }
    }

    private void hideErrorDialog() {
        if (null != dlgError) {
            try {
                dlgError.hide();
                dlgError.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            dlgError = null;
        }
    }

    private void showSwipeTopDialog() {
        // Dismisses any earlier swipe dialog, then builds one with the prompt from popupDialogMsg
        // and a cancel button; errors are printed, and the field keeps whatever was built.
        hideSwipeTopDialog();
        try {
            if (null == dlgSwipeTopShow) {
                dlgSwipeTopShow = new UniMagTopDialog(getActivity());
            }
            dlgSwipeTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            dlgSwipeTopShow.setTitle("Swipe Card");
            dlgSwipeTopShow.setContentView(R.layout.dlgswipetopview);
            TextView info = (TextView) dlgSwipeTopShow.findViewById(R.id.TView_Info);
            Button btn = (Button) dlgSwipeTopShow.findViewById(R.id.btnCancel);
            info.setText(popupDialogMsg);
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemStartSC) {
                        itemStartSC.setEnabled(true);
                    }
                    myUniMagReader.stopSwipeCard();
                    if (readerType == 2) {
                        isWaitingForCommandResult = true;
                    }
                    if (null != dlgSwipeTopShow) {
                        statusText = "Swipe card cancelled.";
                        msrData = null;
                        dlgSwipeTopShow.dismiss();
                    }
                }
            });
            dlgSwipeTopShow.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    } else {
                        return true; // Pretend I handled it.
                    }
                }
            });
            dlgSwipeTopShow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showYesNoDialog() {
        // Hides the swipe dialog, then reuses one warning dialog across calls, since this field is
        // assigned only here and never reset; the content view and buttons are set again on each
        // call.
        hideSwipeTopDialog();
        try {
            if (null == dlgYESNOTopShow) {
                dlgYESNOTopShow = new UniMagTopDialogYESNO(getActivity());
            }
            dlgYESNOTopShow.getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);

            dlgYESNOTopShow.setTitle("Warning");
            dlgYESNOTopShow.setContentView(R.layout.dlgtopview2bnt);
            TextView info = (TextView) dlgYESNOTopShow.findViewById(R.id.TView_Info);
            info.setTextColor(0xFF0FF000);
            Button yesbtn = (Button) dlgYESNOTopShow.findViewById(R.id.btnYes);
            Button nobtn = (Button) dlgYESNOTopShow.findViewById(R.id.btnNo);
            info.setText("Upgrading the firmware might cause the device to not work properly. \nAre you sure you want to continue? ");
            yesbtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    updateFirmware_exTools();
                    dlgYESNOTopShow.dismiss();
                }
            });
            nobtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlgYESNOTopShow.dismiss();
                }
            });
            dlgYESNOTopShow.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return false;
                    } else {
                        return true; // Pretend I handled it.
                    }
                }
            });
            dlgYESNOTopShow.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void hideSwipeTopDialog() {
        // Unlike hideTopDialog, this nulls the field only when hiding and dismissing succeed.
        try {
            if (null != dlgSwipeTopShow) {
                dlgSwipeTopShow.hide();
                dlgSwipeTopShow.dismiss();
                dlgSwipeTopShow = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onReceiveMsgAutoConfigProgress(int progressValue, double dValue, String sResult) {
        //Please Ignore this callback function.
    }

    private void adjustTextView() {
    }

    public void prepareToSendCommand(int commandType) {
        // Marks a command pending, sets a status text for the command types 1, 2, 3, 4, 7, 8 and
        // 104 (other types leave it unchanged) and clears the last response. Type 8 matches the
        // key-serial-number branch in onReceiveMsgCommandResult.
        isWaitingForCommandResult = true;
        switch (commandType) {
            case 1:
                statusText = " To Turn on TDES, wait for response.";
                break;
            case 2:
                statusText = " To Turn on AES, wait for response.";
                break;
            case 3:
                statusText = " To Get Version, wait for response.";
                break;
            case 4:
                statusText = " To Get Setting, wait for response.";
                break;
            case 7:
                statusText = " To Get Serial Number, wait for response.";
                break;
            case 8:
                statusText = " To Get Next KSN, wait for response.";
                break;
            case 104:
                statusText = " To Check battery level, wait for response.";
                break;
            default:
                break;
        }
        msrData = null;
    }

}
