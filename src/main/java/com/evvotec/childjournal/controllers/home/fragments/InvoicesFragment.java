/*
 * Lists the logged-in user's invoices for their daycare, opens an invoice PDF on tap, and starts
 * payment of pending invoices. onAttach prepares the loader and the host callback, and
 * onCreateView binds the views. onViewCreated then reads the session, builds the dialogs, starts
 * the Firestore invoice query and sets up the action bar and pay button. One query result fills
 * two lists: the rows shown on screen and the pending invoices. The pay button uses the pending
 * list: it checks the daycare's Stripe id with a second query, then passes the list to the host to
 * open UnPaidInvoicesFragment. Invoice taps pass through the permissions dispatcher before the
 * download.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.LoginDialog;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.InvoicesAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Invoice;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

@RuntimePermissions
public class InvoicesFragment extends Fragment {

    public static final String TAG = InvoicesFragment.class.getSimpleName();
    /**
     * Built in onViewCreated; both Firestore failure listeners show it when the error code value
     * is 7.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * When true, every invoice of the user's children is listed; when false, only those with
     * status "Pending". The flag is read only while getInvoices processes results, so set it
     * before the view is created.
     */
    boolean paidInvoiceCheck = true;
    private InvoicesAdapter mInvoicesAdapter;
    private LoadingUtils mLoadingUtils;
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserSession mUserSession;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    /**
     * Rows shown by the adapter; cleared and refilled in place by getInvoices, never replaced.
     */
    private ArrayList<Invoice> mInvoiceList = new ArrayList<>();
    /**
     * Invoices with status "Pending" (any case), collected whatever paidInvoiceCheck says; the pay
     * button and the unpaid-invoices screen use it.
     */
    private ArrayList<Invoice> mInvoiceStatusList = new ArrayList<Invoice>();
    @BindView(R.id.rv_invoices)
    RecyclerView mRvInvoices;
    @BindView(R.id.btn_pay)
    Button mBtnPay;
    @BindView(R.id.no_invoices)
    TextView mTvNoInvoices;
    Unbinder unbinder;
    /**
     * Cached in onViewCreated for loadDayCareInfo; getInvoices reads the code from the session
     * again each time.
     */
    private String mDayCareCode;

    /**
     * Elapsed-realtime time of the last accepted pay tap; 0 lets the first tap through.
     */
    private long mLastClickTime = 0;

    public boolean isPaidInvoiceCheck() {
        return paidInvoiceCheck;
    }

    public void setPaidInvoiceCheck(boolean paidInvoiceCheck) {
        this.paidInvoiceCheck = paidInvoiceCheck;
    }

    /**
     * Picks the left action-bar icon from the back stack depth. Example: with two entries, this
     * fragment sits above another one, so it shows a back arrow that pops; with one or none, it
     * shows the drawer toggle.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Payment & Invoices", 0, "", R.drawable.back, "", 0);
                // Utils.relLeft is shared and static, so each call replaces the listener set by
                // whichever screen configured the action bar last.
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Payment & Invoices", 0, "", R.drawable.toggle, "", 0);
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
     * getInvoices only starts the query; its completion listener later fills mInvoiceList and
     * notifies the adapter that setAdapter creates below. currentUserId is not read here.
     */
    private void initRvInvoices(String currentUserId) {
        getInvoices();

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRvInvoices.setLayoutManager(layoutManager);
        mRvInvoices.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }


    private void setAdapter() {
        // The adapter is built over mInvoiceList, which getInvoices fills in place, so the later
        // notifyDataSetChanged brings the rows onto the screen.
        mInvoicesAdapter = new InvoicesAdapter(getActivity(), mInvoiceList);
        mRvInvoices.setAdapter(mInvoicesAdapter);

        mInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<Invoice>() {
            @Override
            public void onItemClick(Invoice invoice, int position) {
                // Goes through the generated dispatcher rather than calling downloadAndShowInvoice
                // directly, so storage permissions are requested first when needed.
                InvoicesFragmentPermissionsDispatcher.downloadAndShowInvoiceWithPermissionCheck(InvoicesFragment.this, invoice.getFileUrl());
            }
        });
    }

    /**
     * It will fetch all invoices of current user.
     */
    private void getInvoices() {

        // Both lists are emptied before the query so a reload does not duplicate entries;
        // mLoadingUtils must already exist, which onAttach ensures.
        mInvoiceList.clear();
        mInvoiceStatusList.clear();
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("invoice")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .orderBy("date_sent", Query.Direction.DESCENDING)
                .get().addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
            @Override
            public void onComplete(@NonNull Task<QuerySnapshot> task) {
                if (task.isSuccessful()) {
                    mLoadingUtils.hide();
                    // Only invoices whose student_id is a key of this map are kept; invoices for
                    // other students of the daycare are dropped.
                    HashMap<String, Boolean> childUserIds = mUserSession.getLoggedUserData().getStudentIdMap();

                    AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());

                    ArrayList<Map<String, Object>> invoiceDataList = new ArrayList<>();
                    ArrayList<Invoice> invoiceDataStatusList = new ArrayList<>();
                    // Documents arrive newest first by date_sent, and that order carries into both
                    // lists.
                    for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {

                        Map<String, Object> invoice = documentSnapshot.getData();
                        Invoice invoice1 = new Invoice(invoice);

                        // Map keys are unique, so at most one key matches an invoice and it is
                        // added at most once to each list. Example: with keys {s1, s2} and an
                        // invoice for s2 with status "PENDING", the invoice goes into both lists;
                        // with status "Paid" it goes into mInvoiceList only, and only if
                        // paidInvoiceCheck is true.
                        for (String key : childUserIds.keySet()) {

                            if (key.equals(invoice1.getStudent_id())) {

                                if (isPaidInvoiceCheck()) {
                                    mInvoiceList.add(invoice1);
                                } else {
                                    // Writing the literal first makes a null status compare as
                                    // false instead of throwing.
                                    if ("Pending".equalsIgnoreCase(invoice1.getStatus()) && key.equals(invoice1.getStudent_id()))
                                        mInvoiceList.add(invoice1);
                                }
                            }

                            // The null check guards the equalsIgnoreCase call on a status that may
                            // be missing.
                            if (invoice1.getStatus() != null) {
                                if (invoice1.getStatus().equalsIgnoreCase("Pending") && key.equals(invoice1.getStudent_id()))

                                    mInvoiceStatusList.add(invoice1);
                            }
                        }
                    }

                    mInvoicesAdapter.notifyDataSetChanged();

                    // The view may already be unbound when the query returns, because
                    // onDestroyView nulls bound fields; hence the null check before toggling the
                    // empty-state text.
                    if (mTvNoInvoices != null)
                        mTvNoInvoices.setVisibility(mInvoiceList.size() == 0 ? View.VISIBLE : View.GONE);
                } else {
                    mLoadingUtils.hide();
                    // A failed task with an exception is reported by the failure listener below.
                    if (getActivity() != null && task.getException() == null)
                        new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                }
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // Both failure listeners map error code value 7 to the permission-denied dialog;
                // any other error shows its message, with + "" turning a null message into text.
                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                if (firebaseFirestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    /**
     * Runs only once both storage permissions are granted, through the dispatcher's generated
     * WithPermissionCheck call.
     */
    @NeedsPermission({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    protected void downloadAndShowInvoice(final String invoiceUrl) {
        // When the fragment is detached the connectivity check is skipped and the download still
        // starts.
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        new FileDownloader("", invoiceUrl, getActivity(), 2, new FileDownloader.OnDoneListener() {
            @Override
            public void onSuccess(File file) {
                mLoadingUtils.hide();
                Utils.showPdf(getActivity(), file);
            }

            @Override
            public void onFailure(final String errorMessage) {
                mLoadingUtils.hide();
                if (getActivity() != null) {
                    // The failure alert is posted to the UI thread, and getActivity() is checked
                    // again inside because the fragment may detach before the runnable runs.
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() != null)
                                new Alert(getActivity(), errorMessage).show();
                        }
                    });
                }
            }
        }).execute();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // mUserSession and mDayCareCode must be set before initRvInvoices, because getInvoices
        // reads the session as soon as it starts.
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = mUserSession.getLoggedUserData().getDaycareCode();
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        initRvInvoices(mUserSession.getLoggedUserData().getUserId());

        initActionBar();

        if (mBtnPay != null) {
            mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ignore repeated taps within one second.
                    if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                        return;
                    }
                    mLastClickTime = SystemClock.elapsedRealtime();

                    AppLogger.Logger.debug(TAG, "invoice_list " + mInvoiceList.toString());
                    if (mInvoiceStatusList != null) {

                        // Payment can start only when the last load found at least one pending
                        // invoice; otherwise the user is told nothing is outstanding.
                        if (mInvoiceStatusList.size() > 0) {
                            loadDayCareInfo();
                        } else {
                            if (getActivity() != null)
                                mAlertDialogHandlerOptional.showAlert(getActivity().getString(R.string.no_outstanding_amount));
                        }
                    }
                }
            });
        }

    }

    /**
     * Looks up the daycare by the cached code and allows payment only if it has a non-empty Stripe
     * id. Each matching document that passes the check sends the pending list to the host, which
     * opens UnPaidInvoicesFragment.
     */
    private void loadDayCareInfo() {
        FirebaseFirestore.getInstance()
                .collection("dayCare")
                .whereEqualTo("daycare_code", mDayCareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                DayCare daycare = new DayCare(documentSnapshot.getData());


                                String paymentMethod = daycare.getPaymentMethod();
                                String bluePayAccountId = daycare.getBluePayAccountId();
                                String bluePaySecretKey = daycare.getBluePaySecretKey();
                                String daycareName = daycare.getName();
                                String stripDaycareId = daycare.getDaycareStripeId();
                                // A null and an empty Stripe id get the same message. Returning
                                // also ends the loop, so later matching documents are not checked.
                                if (stripDaycareId == null) {
                                    if (getActivity() != null)
                                        mAlertDialogHandlerOptional.showAlert(daycareName + " is not registered for payments.");
                                    return;
                                }
                                if (stripDaycareId.equalsIgnoreCase("")) {
                                    if (getActivity() != null)
                                        mAlertDialogHandlerOptional.showAlert(daycareName + " is not registered for payments.");
                                    return;
                                }
                                Bundle bundle = new Bundle();
                                // The pending list goes as a Serializable under
                                // "bundle_invoice_data_pending"; openUnapidInvoiceFragment uses
                                // the same key.
                                bundle.putSerializable("bundle_invoice_data_pending", mInvoiceStatusList);
                                mOnFragmentInteraction.onFragment(bundle, UnPaidInvoicesFragment.TAG);

                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                if (firebaseFirestoreException.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Created here rather than in onViewCreated because onAttach runs first, so the loader
        // exists before getInvoices shows it.
        mLoadingUtils = new LoadingUtils((Activity) context);
        // The host activity must implement OnFragmentInteraction; otherwise attaching fails fast,
        // because payment navigation depends on it.
        if (context instanceof OnFragmentInteraction)
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        else
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_invoices, container, false);
        // The Unbinder is kept so onDestroyView can release the bound views.
        unbinder = ButterKnife.bind(this, view);
        return view;


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound view fields; callbacks that arrive later must check for null, as
        // getInvoices does with mTvNoInvoices.
        unbinder.unbind();
    }

    /**
     * Below methods are to handle permissions.dispatcher
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result lets the dispatcher resume the pending download, or route to the
        // denied or never-ask handler.
        InvoicesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showRationale(final PermissionRequest request) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // proceed() asks the system for the permissions again; cancel() ends
                            // the request as denied.
                            request.proceed();
                        }
                    })
                    .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            request.cancel();
                        }
                    })
                    .show();
        }
    }

    @OnPermissionDenied({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showDeniedPermissions() {
        // Called when the user refuses the permission request; the invoice is not downloaded.
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void showNeverAsk() {
        // Called when the system will no longer show the request; the toast is the only feedback.
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }


    /**
     * Opens the unpaid-invoices screen with the current pending list directly, with no Stripe
     * check.
     */
    private void openUnapidInvoiceFragment() {
        Bundle bundle = new Bundle();
        bundle.putSerializable("bundle_invoice_data_pending", mInvoiceStatusList);
        mOnFragmentInteraction.onFragment(bundle, UnPaidInvoicesFragment.TAG);
    }


    /**
     * Looks up the daycare in the Realtime Database by the session's daycare code, then opens the
     * login dialog titled with its name. Each matching child opens its own dialog.
     */
    private void fetchDaycareName() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }
        mLoadingUtils.show();
        // Fetch the daycare name to show in the login dialog.
        FirebaseDatabase.getInstance().getReference("dayCare")
                .orderByChild("daycare_code")
                .equalTo(mUserSession.getLoggedUserData().getDaycareCode())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                        mLoadingUtils.hide();
                        AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + dataSnapshot.toString());
                        // No matching record shows an alert; a child that cannot be read as
                        // DayCare shows a separate alert.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                                DayCare dayCare = snapshot.getValue(DayCare.class);
                                if (dayCare != null) {

                                    String daycareName = dayCare.getName();
                                    openLoginScreen(daycareName); // Display dialog to login with daycare name.

                                } else {
                                    Utils.showAlert(getActivity(), "Daycare instance is NULL.");
                                }
                            }
                        } else {
                            // Daycare doesn't exist in the database.
                            Utils.showAlert(getActivity(), "Daycare edtAnouncementTitle does not exists in database.");
                        }
                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        // The loader is hidden on cancellation too, so it never stays on screen
                        // after a failed lookup.
                        mLoadingUtils.hide();
                        AppLogger.Logger.error(TAG, "fetchDaycareName, Err: " + databaseError.getDetails());
                        if (getActivity() != null)
                            new Alert(getActivity(), databaseError.getDetails()).show();
                    }
                });

    }

    private void openLoginScreen(String daycareName) {
        // Returns without showing anything when the fragment is detached, because the dialog needs
        // an activity.
        if (getActivity() == null)
            return;
        LoginDialog loginDialog = new LoginDialog(getActivity(), daycareName);
        loginDialog.show();
    }

}
