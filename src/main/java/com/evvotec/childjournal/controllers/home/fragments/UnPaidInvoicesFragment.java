/*
 * Shows the logged user's pending invoices for their own students, lets the user pick several, and
 * hands the summed figures to a payment screen. On view creation it queries Firestore invoices for
 * the user's daycare code and filters them into mInvoiceList, which the RecyclerView adapter
 * reads. It then looks up the daycare's currency so each row can show its symbol. Row taps keep
 * three things in step: the selected flag on each Invoice, two maps keyed by invoice id, and a
 * list of adapter positions. The Pay button re-reads the daycare record, totals the selected
 * invoices and opens PaymentFragment with this fragment as target; an OK result from it removes
 * the paid rows and clears the selection.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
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
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.LoginDialog;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.UnPaidInvoicesAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Invoice;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Set;

import javax.annotation.Nullable;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Storage-permission methods below are wired through the PermissionsDispatcher annotations, and
 * the host activity must implement OnFragmentInteraction, which onAttach checks.
 */
@RuntimePermissions

public class UnPaidInvoicesFragment extends Fragment {
    /**
     * Request code set on PaymentFragment as its target; onActivityResult acts only on results
     * that carry it.
     */
    private static final int REQUEST_CODE = 11;
    public static final String TAG = UnPaidInvoicesFragment.class.getSimpleName();
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private LoadingUtils mLoadingUtils;
    @BindView(R.id.rv_invoices)
    RecyclerView mRvInvoices;
    /**
     * Static flag shared by every instance: set true when an OK payment result arrives and reset
     * to false in onPause.
     */
    public static boolean onActivityCheck = false;
    @BindView(R.id.txt_lable)
    TextView txtLable;
    @BindView(R.id.no_invoices)
    TextView mTvNoInvoices;
    @BindView(R.id.btn_pay)
    Button mBtnPay;
    private UnPaidInvoicesAdapter mUnPaidInvoicesAdapter;
    /**
     * Backing list for the adapter. setAdapter hands over this same instance, so the code mutates
     * it in place and then notifies the adapter instead of assigning a new list.
     */
    private ArrayList<Invoice> mInvoiceList = new ArrayList<>();
    private String mDayCareCode;
    private OnFragmentInteraction mOnFragmentInteraction;
    private String paymentType = "";
    private String bluePayAccountId = "";
    private String bluePaySecretKey = "";
    private UserSession userSession;
    /**
     * Selected invoices, keyed by invoice id, with the invoice total as a string; toggled on each
     * row tap and passed to the payment screen.
     */
    private HashMap<String, String> mSelectedUnPaidInvoicesMap = new HashMap<>();
    /**
     * Maps invoice id to student id for the same selection; it is toggled and cleared together
     * with the map above, so both hold the same keys.
     */
    private HashMap<String, String> mSelectedInvoiceStudentIdMap = new HashMap<>();
    /**
     * Adapter positions of the selected rows, used by onActivityResult to remove paid invoices; a
     * position is never added twice.
     */
    private ArrayList<Integer> postionList = new ArrayList<>();
    /**
     * Kept so that onDestroyView can remove the live daycare listener.
     */
    private ListenerRegistration mDayCareListenerRegistration;

    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    Unbinder unbinder;

    /**
     * Looks up the daycare in the Realtime Database by the session's daycare code and opens a
     * login dialog with its name, returning early with an alert when there is no network. The read
     * fires once, and the loader is hidden on both success and cancellation.
     */
    private void fetchDaycareName() {

        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        mLoadingUtils.show();

        FirebaseDatabase.getInstance().getReference("dayCare")
                .orderByChild("daycare_code")
                .equalTo(userSession.getLoggedUserData().getDaycareCode())
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(@NonNull DataSnapshot dataSnapshot) {

                        mLoadingUtils.hide();

                        AppLogger.Logger.debug(TAG, "Fire dataSnapshot:" + dataSnapshot.toString());

                        // Each non-null matching child opens its own dialog, so duplicate daycare
                        // codes give several dialogs.
                        if (dataSnapshot.exists()) {
                            for (DataSnapshot postSnapshot : dataSnapshot.getChildren()) {
                                DayCare dayCare = postSnapshot.getValue(DayCare.class);
                                if (dayCare != null) {
                                    openLoginScreen(dayCare.getName());
                                } else {
                                    Utils.showAlert(getActivity(), "Daycare instance is NULL.");
                                }
                            }
                        } else {
                            Utils.showAlert(getActivity(), "Daycare edtAnouncementTitle does not exists in database.");
                        }

                    }

                    @Override
                    public void onCancelled(@NonNull DatabaseError databaseError) {
                        mLoadingUtils.hide();
                        AppLogger.Logger.error(TAG, "fetchDaycareName, Err: " + databaseError.getDetails());

                        if (getActivity() != null) {
                            new Alert(getActivity(), databaseError.getDetails()).show();
                        }
                    }
                });
    }

    /**
     * Queries invoices for the daycare, newest date_sent first, and keeps only the ones that the
     * loop below accepts. The result arrives on the main thread after onViewCreated has finished,
     * so initRvInvoices has already installed the adapter that the callback notifies.
     */
    private void getInvoices() {
        // Cleared in place because the adapter was given this same list.
        mInvoiceList.clear();
        mLoadingUtils.show();
        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("invoice")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .orderBy("date_sent", Query.Direction.DESCENDING)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A failed task and a successful empty result both fall to the else
                        // branch. Only the empty-but-successful case shows an alert there;
                        // failures are reported by the failure listener.
                        if (task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() &&
                                task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            mLoadingUtils.hide();
                            HashMap<String, Boolean> studentsIDHashMap = userSession.getLoggedUserData().getStudentIdMap();
                            AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());
                            ArrayList<String> studentIDList = new ArrayList<>();
                            ArrayList<String> splittedStudentList = new ArrayList<>();
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Invoice invoice = new Invoice(documentSnapshot.getData());
                                // Paid invoices pass this first test but are then dropped by the
                                // Pending check inside the loop.
                                if (invoice.getStatus().equalsIgnoreCase("Pending") ||
                                        invoice.getStatus().equalsIgnoreCase("Paid")) {

                                    // Only pending invoices of the logged user's own students are listed
                                    Set<String> keys = studentsIDHashMap.keySet();
                                    // Map keys are unique, so an invoice matches at most one key
                                    // and is added at most once.
                                    for (String id : keys) {
                                        if (id.equals(invoice.getStudent_id())) {
                                            if (invoice.getStatus() != null && invoice.getStatus().equalsIgnoreCase("Pending")) {
                                                if (id.equals(invoice.getStudent_id())) {
                                                    mInvoiceList.add(invoice);
                                                }
                                            }
                                        }
                                    }


                                }
                            }
                            mUnPaidInvoicesAdapter.notifyDataSetChanged();


                            // With at least one row, the currency lookup starts so that each row
                            // can show the daycare's symbol; otherwise the label switches to the
                            // no-pending text and Pay is hidden.
                            if (mInvoiceList.size() > 0) {
                                getDayCareInfoForCurrency();
                                mTvNoInvoices.setVisibility(View.GONE);
                                txtLable.setVisibility(View.VISIBLE);
                                mBtnPay.setVisibility(View.VISIBLE);
                            } else {
                                mTvNoInvoices.setVisibility(View.VISIBLE);
                                txtLable.setVisibility(View.VISIBLE);
                                txtLable.setText(R.string.no_pending_invoices);
                                mBtnPay.setVisibility(View.GONE);
                            }

                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }

                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // The exception is cast to FirebaseFirestoreException. A code value of 7
                        // opens the permission-denied dialog, and any other failure shows its
                        // message text.
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Sets up the shared action bar held in Utils. With more than one back stack entry, the left
     * button pops back and the right one clears both selection maps before opening
     * InvoicesFragment. As the root screen, the left button opens the navigation drawer and the
     * right one opens InvoicesFragment without clearing the selection.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {

                Utils.actionbarImplement(getActivity(), "Unpaid Invoices",
                        0, "", R.drawable.back,
                        "", R.drawable.ic_invoice);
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
                        mSelectedUnPaidInvoicesMap.clear();
                        mSelectedInvoiceStudentIdMap.clear();
                        mOnFragmentInteraction.onFragment(null, InvoicesFragment.TAG);
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Unpaid Invoices",
                        0, "", R.drawable.toggle,
                        "", R.drawable.ic_invoice);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnFragmentInteraction.onFragment(null, InvoicesFragment.TAG);
                    }
                });
            }
        }
    }

    private void initRvInvoices(String loggedUserID) {
        // Reads the list size at this moment. It is normally zero, because getInvoices has only
        // just cleared the list and its query has not returned yet.
        mTvNoInvoices.setVisibility(mInvoiceList.size() == 0 ? View.VISIBLE : View.GONE);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRvInvoices.setLayoutManager(layoutManager);
        mRvInvoices.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Runs on Pay. It re-reads the daycare document by code and refuses to continue when the
     * daycare has no payment id from getDaycareStripeId; otherwise it totals the selected invoices
     * and opens the payment screen.
     */
    private void loadDayCareInfo() {

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", mDayCareCode)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {

                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(documentSnapshot.getData());
                                dayCare.getPaymentMethod();
                                dayCare.getBluePayAccountId();
                                dayCare.getBluePaySecretKey();
                                String daycareName = dayCare.getName();
                                String daycareStripeId = dayCare.getDaycareStripeId();
                                // A null or empty payment id shows a not-registered message when
                                // an activity is attached. It then returns from the whole
                                // callback, so any later daycare documents are not looked at.
                                if (daycareStripeId == null && getActivity() != null) {
                                    mAlertDialogHandlerOptional.showAlert(daycareName + " is not registered to receive online payments.");
                                    return;
                                } else if (daycareStripeId == null || daycareStripeId.equalsIgnoreCase("")) {
                                    if (getActivity() != null) {
                                        mAlertDialogHandlerOptional.showAlert(daycareName + " is not registered to receive online payments.");
                                    }
                                    return;
                                } else {
                                    double totalAmount = 0.0;
                                    double totalAMt = 0.0;
                                    double applicationFeeD = 0.0;
                                    double feeChargedByVendor = 0.0;
                                    // Sums four figures over the invoices whose selected flag is
                                    // set. Example: two selected invoices with amount strings "50"
                                    // and "25.5" give totalAmount 75.5, while the other three add
                                    // each invoice's own total, application fee and fee.
                                    // parseDouble throws NumberFormatException if an amount string
                                    // is not numeric.
                                    for (int i = 0; i < mInvoiceList.size(); i++) {
                                        Invoice invoice = mInvoiceList.get(i);
                                        if (invoice.isSelected()) {
                                            totalAmount += Double.parseDouble(invoice.getAmount());

                                            applicationFeeD += invoice.getApplicationFees();
                                            totalAMt += invoice.getTotalAmount();
                                            feeChargedByVendor += invoice.getFees();
                                        }
                                    }

                                    // A zero sum of invoice totals is treated as nothing selected,
                                    // even when the selection maps are not empty.
                                    if (totalAMt == 0) {
                                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_invoice));
                                        return;
                                    }

                                    // Argument order matters here: the summed amount strings
                                    // become finalAmount, and the summed invoice totals become
                                    // totalAmount in paymentScreen.
                                    paymentScreen(totalAmount, applicationFeeD, totalAMt, feeChargedByVendor);
                                }
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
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

    /**
     * Attaches a live listener on the daycare document and copies its payment method and two
     * account fields into this fragment each time it changes. With several matching documents, the
     * last one's values are kept, and an error event leaves the fields untouched.
     */
    private void loadDayCareInfoNew() {

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        mDayCareListenerRegistration = firebaseFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", mDayCareCode)
                .addSnapshotListener(new EventListener<QuerySnapshot>() {
                    @Override
                    public void onEvent(@Nullable QuerySnapshot value, @Nullable FirebaseFirestoreException error) {

                        // value is null when the listener reports an error
                        if (value != null && !value.isEmpty()) {
                            for (DocumentSnapshot documentSnapshot : value.getDocuments()) {
                                DayCare dayCare = new DayCare(documentSnapshot.getData());
                                paymentType = dayCare.getPaymentMethod();
                                bluePayAccountId = dayCare.getBluePayAccountId();
                                bluePaySecretKey = dayCare.getBluePaySecretKey();
                            }
                        }
                    }
                });


    }


    /**
     * The bundle becomes the fragment's arguments, which Android restores when it recreates the
     * fragment.
     */
    public static UnPaidInvoicesFragment newInstance(Bundle bundle) {
        UnPaidInvoicesFragment fragment = new UnPaidInvoicesFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void openLoginScreen(String daycareName) {
        if (getActivity() == null) {
            return;
        }
        new LoginDialog(getActivity(), daycareName).show();
    }

    /**
     * Packs the payment figures and the selection into a bundle for PaymentFragment. The amount,
     * application fee and fee go in as strings, the total as a double, and the two maps as
     * Serializable. The currency is added only once getCurrency has set it. The unpaid list size
     * is sent as a string, and the payment mode is fixed to CC.
     */
    private void paymentScreen(double finalAmount, double applicationFeeD, double totalAmount, double fees) {
        Bundle bundle = new Bundle();
        if (currency != null) {
            bundle.putSerializable("bundle_key_currency", currency);
        }
        bundle.putString("bundle_key_amount", String.valueOf(finalAmount));
        bundle.putString("bundle_key_application_fee", String.valueOf(applicationFeeD));
        bundle.putDouble("bundle_key_total_amount", totalAmount);
        bundle.putString("bundle_key_fee", String.valueOf(fees));
        bundle.putSerializable("bundle_key_invoice_id", mSelectedUnPaidInvoicesMap);
        bundle.putSerializable("bundle_key_invoice_id_student_id", mSelectedInvoiceStudentIdMap);
        bundle.putIntegerArrayList("bundle_key_invoice_position", postionList);
        bundle.putString("bundle_key_unpaid_invoice_list_size", String.valueOf(mInvoiceList.size()));
        bundle.putString(Constants.payment_mode, "CC");
        Fragment fragment = PaymentFragment.newInstance(bundle);
        // Making this fragment the target routes PaymentFragment's result to onActivityResult with
        // REQUEST_CODE.
        fragment.setTargetFragment(this, REQUEST_CODE);
        // The bundle and fragment are built before this check, but nothing is committed without an
        // activity.
        if (getActivity() == null) {
            return;
        }
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, fragment, PaymentFragment.TAG);
        // Added to the back stack so that Back returns to this list.
        fragmentTransaction.addToBackStack(PaymentFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * Creates the adapter over mInvoiceList and installs the tap handler that toggles an invoice's
     * selection.
     */
    private void setAdapter() {
        mUnPaidInvoicesAdapter = new UnPaidInvoicesAdapter(getActivity(), mInvoiceList);
        mRvInvoices.setAdapter(mUnPaidInvoicesAdapter);
        mUnPaidInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<Invoice>() {
            @Override
            public void onItemClick(Invoice object, int position) {
                // A position is recorded when its invoice is selected and removed when it is
                // deselected; the list is also cleared after a payment result.
                if (mSelectedUnPaidInvoicesMap.containsKey(object.getInvoiceId())) {
                    // Integer.valueOf makes this call remove(Object), which deletes the stored
                    // position value rather than the element at that index.
                    postionList.remove(Integer.valueOf(position));
                } else if (!postionList.contains(position)) {
                    postionList.add(position);
                }

                // Flips the flag: false to true on select and true to false on deselect. The later
                // setSelected(true) in the select branch sets the same value again.
                object.setSelected(!object.isSelected());
                // Writes the tapped object back into every list slot that has the same invoice id.
                if (mInvoiceList.contains(object)) {
                    for (int i = 0; i < mInvoiceList.size(); i++) {
                        if (mInvoiceList.get(i).getInvoiceId().equals(object.getInvoiceId())) {
                            mInvoiceList.set(i, object);
                        }
                    }
                }


                // Re-binds only the tapped row, with the invoice passed as payload.
                mUnPaidInvoicesAdapter.notifyItemChanged(position, object);
                // Worked example: the first tap on invoice A at position 2 adds 2 to postionList
                // and puts A into both maps, with its total and its student id. A second tap
                // removes 2 and both entries. Because both maps toggle on the same key, they hold
                // the same ids.
                if (mSelectedUnPaidInvoicesMap.containsKey(object.getInvoiceId())) {
                    mSelectedUnPaidInvoicesMap.remove(object.getInvoiceId());
                } else {
                    object.setSelected(true);
                    mSelectedUnPaidInvoicesMap.put(object.getInvoiceId(), String.valueOf(object.getTotalAmount()));
                }
                if (mSelectedInvoiceStudentIdMap.containsKey(object.getInvoiceId())) {
                    mSelectedInvoiceStudentIdMap.remove(object.getInvoiceId());
                } else {
                    mSelectedInvoiceStudentIdMap.put(object.getInvoiceId(), object.getStudent_id());
                }
            }
        });
    }

    /**
     * Runs only after both storage permissions are granted, reached through the
     * PermissionsDispatcher companion class. It checks the network, shows the loader, downloads
     * the file at url and opens it as a PDF.
     */
    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    protected void downloadAndShowInvoice(final String url) {

        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            new Alert(getActivity(), getString(R.string.interent_not_available)).show();
            return;
        }

        mLoadingUtils.show();
        new FileDownloader("", url, getActivity(), 2,
                new FileDownloader.OnDoneListener() {
                    @Override
                    public void onSuccess(File file) {
                        mLoadingUtils.hide();
                        Utils.showPdf(getActivity(), file);
                    }

                    @Override
                    public void onFailure(final String errorMessage) {
                        mLoadingUtils.hide();
                        if (getActivity() != null) {
                            // The failure report is posted with runOnUiThread so that the alert is
                            // shown on the main thread.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    new Alert(getActivity(), errorMessage).show();
                                }
                            });
                        }
                    }
                }).execute();
    }

    /**
     * Looks up the currency document whose currency_id matches the daycare's and stores it in
     * currency for paymentScreen. It then stamps the currency symbol onto every invoice in the
     * list before refreshing the adapter and hiding the loader.
     */
    public void getCurrency(DayCare dayCare) {
        if (dayCare == null || dayCare.getCurrencyId() == null || dayCare.getCurrencyId().equals("")) {
            AppLogger.Logger.error(TAG, "currency is NULL.");
            if (getActivity() == null) {
                return;
            }
        }

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("currency")
                .whereEqualTo("currency_id", dayCare.getCurrencyId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() &&
                                task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {

                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                currency = new Currency(documentSnapshot.getData());

                                // Rows keep their old symbol when the currency has no non-empty
                                // symbol, but the adapter is still refreshed.
                                if (currency != null && currency.getCurrencySymbol() != null &&
                                        !currency.getCurrencySymbol().equals("")) {
                                    for (int i = 0; i < mInvoiceList.size(); i++) {
                                        Invoice invoice = mInvoiceList.get(i);
                                        invoice.setCurrencySymbol(currency.getCurrencySymbol());
                                        mInvoiceList.set(i, invoice);
                                    }
                                }

                                mUnPaidInvoicesAdapter.notifyDataSetChanged();
                                mLoadingUtils.hide();
                            }
                        } else {
                            mLoadingUtils.hide();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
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

    /**
     * Stays null until getCurrency finds a match; paymentScreen leaves it out of the bundle while
     * it is null.
     */
    Currency currency = null;

    /**
     * Second step of the currency chain that getInvoices starts: fetches the daycare by the
     * session's code and passes each matching document to getCurrency. It returns at once when the
     * fragment has no activity.
     */
    public void getDayCareInfoForCurrency() {
        if (getActivity() == null) {
            return;
        }

        FirebaseFirestore firebaseFirestore = FirebaseFirestore.getInstance();
        firebaseFirestore.collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() &&
                                task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {


                            for (DocumentSnapshot snapshot : task.getResult().getDocuments()) {
                                DayCare mDayCare = new DayCare(snapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());

                                getCurrency(mDayCare);
                            }
                        } else {
                            // An empty or failed result only hides the loader, so the rows get no
                            // currency symbol.
                            mLoadingUtils.hide();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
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


    /**
     * Handles the PaymentFragment result. On RESULT_OK with data, it sets onActivityCheck and,
     * unless the extras carry bundle_key_ofline, removes the paid rows by position and clears all
     * selection state.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                bundle.getSerializable("bundle_key_invoice_position");
                if (getActivity() != null) {
                    onActivityCheck = true;
                    AppLogger.Logger.error(TAG, "iddddd" + bundle.getIntegerArrayList("bundle_key_invoice_position"));
                    if (bundle.getString("bundle_key_ofline") == null) {

                        // Drop the paid invoices from the list
                        ArrayList<Integer> postionsLi = bundle.getIntegerArrayList("bundle_key_invoice_position");
                        if (postionsLi.size() > 0) {
                            // Removing from the highest index down keeps the remaining indices
                            // valid. Example: positions [1, 3] become [3, 1], and removing 3 then
                            // 1 deletes the right rows. Ascending order would remove index 1 and
                            // then the item that used to sit at index 4.
                            Collections.sort(postionsLi, Collections.reverseOrder());
                            for (int i = 0; i < postionsLi.size(); i++) {
                                // parseInt yields a primitive int, so List.remove(int) removes by
                                // index rather than by value.
                                mInvoiceList.remove(Integer.parseInt(String.valueOf(postionsLi.get(i))));
                            }
                        }
                        postionList.clear();
                        mSelectedUnPaidInvoicesMap.clear();
                        mSelectedInvoiceStudentIdMap.clear();

                    }

                }
            }
        }
    }

    /**
     * Creates the loader over the host activity and stores the host as OnFragmentInteraction. A
     * host that does not implement that interface causes a RuntimeException at attach time.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the attaching context to be an Activity.
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    /**
     * Inflates the layout and keeps the ButterKnife unbinder so that onDestroyView can release the
     * bound views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_unpaid_invoices, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    /**
     * Releases the bound views and removes the daycare listener, so its callbacks stop writing the
     * payment fields once the view is gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
        if (mDayCareListenerRegistration != null) {
            mDayCareListenerRegistration.remove();
            mDayCareListenerRegistration = null;
        }
    }

    /**
     * Clears the static payment-result flag whenever the fragment leaves the foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        onActivityCheck = false;
    }

    /**
     * Forwards the result to the PermissionsDispatcher companion class. On a grant it calls
     * downloadAndShowInvoice; otherwise it calls the denied or never-ask handlers below.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        UnPaidInvoicesFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Order matters here. The session and daycare code are read first because getInvoices,
     * loadDayCareInfoNew and the Pay handler use them. getInvoices starts its asynchronous query
     * before initRvInvoices installs the adapter that its callback notifies.
     */
    @Override
    public void onViewCreated(@NonNull View view, @androidx.annotation.Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = userSession.getLoggedUserData().getDaycareCode();
        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        getInvoices();
        initRvInvoices(MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserId());
        initActionBar();
        loadDayCareInfoNew();
        // Pay is refused with a prompt only when both selection maps are empty; otherwise
        // loadDayCareInfo checks the daycare and totals the selection.
        if (null != mBtnPay) {
            mBtnPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mSelectedUnPaidInvoicesMap.size() <= 0 && mSelectedInvoiceStudentIdMap.size() <= 0
                            && getActivity() != null) {
                        Utils.showAlert(getActivity(), getActivity().getString(R.string.select_invoice));
                        return;
                    }
                    loadDayCareInfo();
                }
            });
        }
    }

    /**
     * Shown when the user denies the storage permissions.
     */
    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showDeniedPermissions() {
        Toast.makeText(getActivity(), R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the user has chosen not to be asked again, so no request dialog appears.
     */
    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showNeverAsk() {
        Toast.makeText(getActivity(), R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    /**
     * Explains the need for storage access before asking again. Allow continues the pending
     * request and Deny cancels it; nothing is shown when the fragment has no activity.
     */
    @OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showRationale(final PermissionRequest request) {
        if (getActivity() != null)
            new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.permission_rationale)
                    .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            request.proceed();
                        }
                    })
                    .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int button) {
                            request.cancel();
                        }
                    })
                    .show();
    }
}
