/*
 * Shows a daycare's billing dashboard: paid and pending invoice totals plus cards and buttons that
 * open the invoice, payment and refund screens. After the views are bound, Firestore queries read
 * the daycare's counters, its rooms and its currency; their listeners update shared fields and the
 * two amount labels. The currency lookup is a chain: the daycare query hands each daycare record
 * to getCurrency, which sets the static symbol and then redraws the totals from the counter
 * fields. Every navigation goes through the host activity's OnFragmentInteraction, so the host
 * must implement it before the view is created.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QueryDocumentSnapshot;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.AdminInvoice;
import com.evvotec.childjournal.model.CentersCounters;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Room;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class InvoiceFragment extends Fragment {
    public static final String TAG = InvoiceFragment.class.getSimpleName();

    @BindView(R.id.card_create_invoice)
    CardView cardCreateInvoice;

    @BindView(R.id.card_saved_invoice)
    CardView cardSavedInvoice;

    @BindView(R.id.card_view_invoice)
    CardView cardViewInvoice;

    /**
     * Shows the paid total as the currency symbol, a space and the amount, e.g. "$ 12.50"; written
     * by the counter, invoice and currency callbacks.
     */
    @BindView(R.id.paid_amount)
    TextView paid_amount;
    @BindView(R.id.pending_amount)
    TextView pending_amount;

    @BindView(R.id.card_rec_invoice)
    CardView card_rec_invoice;

    @BindView(R.id.card_sibling)
    CardView card_sibling;

    /**
     * Opens the student list for recording an offline payment; the refund button opens the same
     * screen with a different "Type".
     */
    @BindView(R.id.markAsPaid)
    Button markAsPaid;
    @BindView(R.id.markAsRefund)
    Button markAsRefund;

    /**
     * The host activity, cast in onAttach; every card and button click sends its target fragment's
     * TAG through it.
     */
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Created in onViewCreated before any query starts, because each failure listener may call
     * showAlert on it.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Built in onAttach from the host activity, so it exists before the queries in onViewCreated
     * show or hide it.
     */
    private LoadingUtils mLoadingUtils;
    /**
     * Read in onViewCreated; each query filters on its logged-in user's daycare code, so it must
     * be set before those queries run.
     */
    private UserSession mUserSession;

    /**
     * Reads the daycare's counter documents and shows the paid and pending totals from their
     * invoice counter map. The loader hides as soon as the query completes, whatever the outcome.
     */
    private void getCenterCounter() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("center_counters")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            try {
                                HashMap<String, Double> mMap = new HashMap<>();
                                // Each document overwrites both totals, so with several matching
                                // documents the last one wins; a missing or null key resets that
                                // total to 0.0 instead of keeping an earlier value.
                                for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                    CentersCounters centersCounters = new CentersCounters(dataSnapshot.getData());
                                    HashMap<String, Double> mInvoiceMap = centersCounters.getInvoice_counters();
                                    if (mInvoiceMap.containsKey("invoice_paid") && mInvoiceMap.get("invoice_paid") != null) {
                                        // The value is parsed from its string form, so a numeric
                                        // entry of any boxed type gives a double; text that is not
                                        // a number throws and falls into the catch below.
                                        invoice_paid = Double.parseDouble(String.valueOf(mInvoiceMap.get("invoice_paid")));
                                    }else{
                                        invoice_paid=0.0;
                                    }
                                    if (mInvoiceMap.containsKey("invoice_pending") && mInvoiceMap.get("invoice_pending") != null) {
                                        invoice_pending = Double.parseDouble(String.valueOf(mInvoiceMap.get("invoice_pending")));
                                    }else{
                                        invoice_pending=0.0;
                                    }

                                }
                                // Negative totals show as zero, unformatted: -3 shows "$ 0.0"
                                // while 12.5 shows "$ 12.50" through the two-decimal format.
                                if (invoice_paid < 0) {
                                    paid_amount.setText(currencyString + " " + (0.0));
                                }else{
                                    paid_amount.setText(currencyString + " " + String.format("%.2f", invoice_paid));
                                }
                                if (invoice_pending < 0) {
                                    pending_amount.setText(currencyString + " " + (0.0));
                                }else{
                                    pending_amount.setText(currencyString + " " + String.format("%.2f", invoice_pending));
                                }
                            } catch (NumberFormatException e) {
                                paid_amount.setText(currencyString + " " + (0.0));
                                pending_amount.setText(currencyString + " " + (0.0));
                                e.printStackTrace();
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                paid_amount.setText(currencyString + " " + (0.0));
                                pending_amount.setText(currencyString + " " + (0.0));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                paid_amount.setText(currencyString + " " + (0.0));
                                pending_amount.setText(currencyString + " " + (0.0));
                            }
                        } else {
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                mLoadingUtils.hide();
                // A failure code value of 7 opens the permission-denied dialog; any other failure
                // shows the exception's message in an alert.
                if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    /**
     * Redraws both labels from the counter fields with the current symbol, using the same zero
     * clamp as getCenterCounter. getCurrency calls it once the symbol is known, so totals loaded
     * earlier switch to the right symbol.
     */
    private void showCounterTotals() {
        paid_amount.setText(currencyString + " " + (invoice_paid < 0 ? String.valueOf(0.0) : String.format("%.2f", invoice_paid)));
        pending_amount.setText(currencyString + " " + (invoice_pending < 0 ? String.valueOf(0.0) : String.format("%.2f", invoice_pending)));
    }

    /**
     * Sums invoice totals by status from all of the daycare's invoices. Status is compared
     * ignoring case, so "PAID" and "paid" both count, and invoices with any other or no status are
     * skipped.
     */
    private void getInvoices() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("invoice")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());
                            // Amounts add onto the fields without resetting them here, so the sums
                            // only start from zero after onResume sets them back. Example: Paid
                            // invoices of 40 and 60 plus one Pending of 25 show "$ 100.00" and "$
                            // 25.00".
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                AdminInvoice mInvoicesDTO = new AdminInvoice(dataSnapshot.getData());
                                if (mInvoicesDTO.getStatus() != null && mInvoicesDTO.getStatus().equalsIgnoreCase("Pending")) {
                                    PendingAmount += mInvoicesDTO.getTotalAmount();
                                }
                                if (mInvoicesDTO.getStatus() != null) {
                                    if (mInvoicesDTO.getStatus().equalsIgnoreCase("Paid")) {
                                        PaidAmount += mInvoicesDTO.getTotalAmount();
                                    }
                                }
                            }
                            paid_amount.setText(currencyString + " " + String.format("%.2f", PaidAmount));
                            pending_amount.setText(currencyString + " " + String.format("%.2f", PendingAmount));
                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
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

    /**
     * Running sums filled by getInvoices and reset to zero in onResume.
     */
    double PaidAmount = 0.0;
    double PendingAmount = 0.0;


    /**
     * Cleared at the start of every room query result and refilled from it.
     */
    List<Room> mRoomList = new ArrayList<>();

    private void getRooms() {
        FirebaseFirestore.getInstance().collection("room")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The list is emptied before the result is checked, so a failed or empty
                        // result leaves it empty.
                        mRoomList.clear();
                        if (task == null) {
                            return;
                        } else if (task.isSuccessful()) {
                            if (task.isSuccessful()) {
                                if (task.getResult() == null) {
                                    Utils.showAlert(getActivity(), "No data found");
                                    return;
                                }
                                // Only the first room document is taken
                                Iterator<QueryDocumentSnapshot> iterator = task.getResult().iterator();
                                if (iterator.hasNext()) {
                                    QueryDocumentSnapshot document = iterator.next();
                                    AppLogger.Logger.debug(TAG, document.getId() + " => " + document.getData());
                                    String mKeyId = document.getId();
                                    String roomName = document.get("room_name").toString();
                                    // The new Room is also kept in the room field, so that field
                                    // holds the room added most recently.
                                    room = new Room();
                                    room.setRoomId(mKeyId);
                                    room.setRoomName(roomName);
                                    mRoomList.add(room);
                                }
                                Collections.sort(mRoomList);
                            } else {
                                AppLogger.Logger.error("TeacherDash", "onCancelled: " + task.getException());
                                Utils.showAlert(getActivity(), "Cancelled: " + task.getException());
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
     * Sets up the shared action bar based on the back stack depth. With more than one entry the
     * left icon pops back and the enabled right icon opens invoice settings; otherwise the left
     * icon opens the home drawer and the right side is disabled.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.back, "",R.drawable.settings_24);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
                Utils.relRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnFragmentInteraction.onFragment(null, InvoiceSettingsFragment.TAG);
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "",0);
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

    public InvoiceFragment() {
        // Required empty public constructor
    }

    /**
     * Creates the fragment with the given bundle as its arguments, which can be null.
     */
    public static InvoiceFragment newInstance(Bundle bundle) {
        InvoiceFragment fragment = new InvoiceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_invoice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Views must be bound before the queries start, since their callbacks write to the amount
        // labels.
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        initActionBar();
        // Emptying the static item list and student map of the create-invoice screen makes a
        // create flow opened from here start with nothing selected.
        CreateInvoiceFragment.mItemsList.clear();
        CreateInvoiceFragment.mSelectedStudentsMap.clear();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        // The counters load before the currency lookup; the totals are redrawn once the symbol
        // arrives.
        getCenterCounter();

        // The room, daycare and currency queries start right after the counter query without
        // waiting, and their listeners may run in any order.
        getRooms();
        getDayCareInfoForCurrency();
        markAsPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnFragmentInteraction.onFragment(null,OfflinePaymentStudentsFragment.TAG);
            }
        });
        markAsRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("Type","ViewRefund");
                mOnFragmentInteraction.onFragment(bundle,OfflinePaymentStudentsFragment.TAG);
            }
        });
    }

    /**
     * Zeroes the invoice sums each time the fragment resumes, so a later getInvoices run starts
     * again from zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        PaidAmount = 0.00;
        PendingAmount = 0.00;
    }

    /**
     * Static, so the symbol from the last lookup carries over to later instances until a lookup
     * replaces it; "$" is used until then and whenever the lookup returns nothing.
     */
    public static String currencyString = "$";
    Room room;
    /**
     * Holds the last currency record parsed in getCurrency.
     */
    Currency currency = null;

    /**
     * Looks up currency documents whose currency_id matches the daycare's id. A non-empty symbol
     * replaces currencyString; an empty or failed result puts "$" back. In both cases the counter
     * totals are then redrawn.
     */
    public void getCurrency(DayCare mDayCare) {
        if (mDayCare == null || mDayCare.getCurrencyId() == null || mDayCare.getCurrencyId().equals("")) {
            AppLogger.Logger.error(TAG, "currency is NULL.");
            if (getActivity() == null)
                return;
        }
        FirebaseFirestore.getInstance().collection("currency")
                .whereEqualTo("currency_id", mDayCare.getCurrencyId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The result must be successful, non-null and hold at least one document;
                        // anything else takes the else branch and the default symbol.
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                currency = new Currency(dataSnapshot.getData());
                                // A document with a null or empty symbol keeps whatever symbol was
                                // set before, either by an earlier document or by a previous
                                // lookup.
                                if (currency != null && currency.getCurrencySymbol() != null && !currency.getCurrencySymbol().equals("")) {
                                    currencyString = currency.getCurrencySymbol();
                                }
                                mLoadingUtils.hide();
                            }
                        } else {
                            currencyString = "$";
                            mLoadingUtils.hide();
                        }
                        showCounterTotals();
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
     * Finds the logged-in user's daycare records and passes each to getCurrency, so each matching
     * record starts its own currency lookup. It returns at once when the fragment has no activity.
     */
    public void getDayCareInfoForCurrency() {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                DayCare mDayCare = new DayCare(dataSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                getCurrency(mDayCare);
                            }
                        } else {
                            // Without a daycare record no currency lookup runs; the loader is
                            // hidden and the symbol stays as it was.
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
     * Runs before onViewCreated, so the loader and host callback exist before any query or click
     * uses them. The context is cast to Activity, and a host that does not implement
     * OnFragmentInteraction makes this throw.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @OnClick(R.id.card_create_invoice)
    void onClickCreateInvoice() {
        mOnFragmentInteraction.onFragment(null, CreateInvoiceFragment.TAG);
    }

    @OnClick(R.id.card_saved_invoice)
    void onClickSavedInvoice() {
        mOnFragmentInteraction.onFragment(null, SavedInvoicesFragment.TAG);
    }

    /**
     * Opens the same student list as the payment and refund buttons, with "Type" set to
     * "ViewInvoice" to tell the three uses apart.
     */
    @OnClick(R.id.card_view_invoice)
    void onClickViewInvoice() {
        Bundle bundle = new Bundle();
        bundle.putString("Type","ViewInvoice");
        mOnFragmentInteraction.onFragment(bundle,OfflinePaymentStudentsFragment.TAG);

    }

    @OnClick(R.id.card_rec_invoice)
    void onClickRecInvoices() {
        mOnFragmentInteraction.onFragment(null, BillingFragment.TAG);

    }

    /**
     * Opens the create-invoice screen with "sibling" set to the string "true", while the plain
     * create card sends no bundle.
     */
    @OnClick(R.id.card_sibling)
    void onClickInvoiceSibing() {
        Bundle mBundle = new Bundle();
        mBundle.putString("sibling", "true");
        mOnFragmentInteraction.onFragment(mBundle, CreateInvoiceFragment.TAG);
    }

    /**
     * Totals from the counter documents; both start at 0.0, so if the currency arrives before the
     * counters the labels show zero until getCenterCounter completes.
     */
    double invoice_paid=0.0,invoice_pending=0.0;
}
