/*
 * Shows one student's billing in a single RecyclerView, which lists either the student's invoices
 * from the Firestore "invoice" collection or their payment activity entries. A two-button
 * segmented control swaps the adapter between the two. Both loaders refill a list field in place
 * and share a generation counter, so only the newest query's result is applied; each then switches
 * between the list and the empty-state views. Tapping a row opens a bottom sheet or a confirmation
 * dialog whose choices either hand a Bundle to the host through OnFragmentInteraction or call
 * UserServices for a refund, reminder or cancellation. Refund and cancel replies reload the shown
 * list and the paid and pending totals read from "student_counters".
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseCallBackHandler;
import com.evvotec.childjournal.app.rest.responsemodel.ResponseHandler;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.ActionBarAnnouncement;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.PaymentActivityAdapter;
import com.evvotec.childjournal.controllers.home.adapters.ViewInvoicesAdapter;
import com.evvotec.childjournal.model.AdminInvoice;
import com.evvotec.childjournal.model.PaymentActivity;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.StudentCounters;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Lifecycle order matters here. onAttach supplies mLoadingUtils, the user session and the host
 * callback. onViewCreated must then bind the views, read the arguments and build the first adapter
 * before any Firestore callback reaches them.
 */
public class ViewInvoicesFragment extends Fragment {

    public static OnFragmentInteraction mOnFragmentInteraction;
    public static final String TAG = ViewInvoicesFragment.class.getSimpleName();
    /**
     * Title used for the action bar when the back stack holds more than one entry. It stays
     * "Invoice" unless the arguments carry a non-null "bundle_key_student_name".
     */
    private String mStudentFirstName = "Invoice";
    private UserSession mUserSession;
    private ViewInvoicesAdapter viewInvoicesAdapter;
    private PaymentActivityAdapter paymentActivityAdapter;
    private LoadingUtils mLoadingUtils;
    RecyclerView rv_items_list;
    private String mStudentName;
    /**
     * Student id that every Firestore query and server request in this fragment filters on or
     * sends. It is read from the "bundle_key_student_id" argument in onViewCreated and stays null
     * when there are no arguments.
     */
    private String mStudentId;
    private Student mStudent = null;
    double PaidAmount = 0;
    double PendingAmount = 0;
    private ImageView mImgInternetConnection;
    private RelativeLayout relLeft, relRight;
    private TextView txtTitle;
    private LinearLayout mLlMiddle;
    private ImageView imgCentre, imgArrow, imgRight, imgRight2;

    /**
     * Backing list for the invoice view. getInvoices clears and refills this same object, and
     * setAdapter hands this object to ViewInvoicesAdapter, so the adapter is only told to redraw
     * with notifyDataSetChanged after a refill.
     */
    private ArrayList<AdminInvoice> mInvoiceList = new ArrayList<>();
    /**
     * Backing list for the payment activity view, handled the same way: getInvoicesNew refills it
     * in place and setAdapterNew gives this object to PaymentActivityAdapter.
     */
    private ArrayList<PaymentActivity> mInvoiceListNew = new ArrayList<>();
    private ArrayList<Integer> postionList = new ArrayList<Integer>();
    /**
     * Paid and pending totals last parsed by getStudentCounter. They are not reset before a query,
     * so when the query returns no documents the previous values are shown again.
     */
    double invoice_paid = 0.0;
    double invoice_pending = 0.0;
    SegmentedButtonGroup segmentedInvoiceButtonGroup;
    int segmentPositions = 0;
    /**
     * Incremented by both getInvoices and getInvoicesNew. Each query captures the value it
     * produced and ignores its completion if a later load has started, even one for the other tab.
     * For example, tapping "Paid" and then "All" quickly gives generations 1 and 2, and a late
     * reply for "Paid" is dropped.
     */
    private int mQueryGeneration = 0;

    @BindView(R.id.txt_no_invoice)
    TextView txt_no_invoice;
    @BindView(R.id.create_invoice)
    Button create_invoice;
    @BindView(R.id.view_invoice_layout)
    RelativeLayout view_invoice_layout;
    @BindView(R.id.student_paid_amount)
    TextView student_paid_amount;
    @BindView(R.id.student_pending_amount)
    TextView student_pending_amount;
    /**
     * Kept in a field, unlike the other bottom sheets, and replaced on every call to
     * showPaymentActivityFilter. The filter handlers dismiss whichever sheet this field refers to
     * at the moment they are clicked.
     */
    BottomSheetDialog paymentActivityDialog;
    private UserServices userServices;
    @BindView(R.id.markAsPaid)
    Button markAsPaid;
    @BindView(R.id.markAsRefund)
    Button markAsRefund;
    @BindView(R.id.paymentsLayout)
    LinearLayout paymentsLayout;
    private AesCbc mAesCbc;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    public ViewInvoicesFragment() {
        // Required empty public constructor
    }

    /**
     * Expected argument keys are "bundle_key_student_id", "bundle_key_student" (a Serializable
     * Student) and the optional "bundle_key_student_name". They are read in onViewCreated, not in
     * onCreate.
     */
    public static ViewInvoicesFragment newInstance(Bundle args) {
        ViewInvoicesFragment fragment = new ViewInvoicesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mLoadingUtils = new LoadingUtils((Activity) context);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // The host must implement OnFragmentInteraction, and attaching to any other context fails
        // at once. The context is also cast to Activity for LoadingUtils. The field is static, so
        // every instance uses the host attached most recently, until that fragment detaches.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        // Clears the shared static callback only when it still points at this fragment's own
        // activity. A fragment detaching from an older host therefore leaves in place a callback
        // that a newer fragment set.
        if (mOnFragmentInteraction == getActivity()) {
            mOnFragmentInteraction = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_invoices, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        PaidAmount = 0;
        PendingAmount = 0;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come first, because the listeners below and every query callback use the
        // bound buttons, text views and layouts.
        ButterKnife.bind(this, view);

        mAesCbc = new AesCbc();
        userServices = new UserServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        hideKeyboard();
        // Created before any query starts, because every Firestore failure listener in this
        // fragment may call showAlert on it.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        rv_items_list = view.findViewById(R.id.rv_items_list);
        // The arguments are read before the action bar is built and before the first query. The
        // title needs mStudentFirstName and the queries need mStudentId.
        Bundle args = getArguments();

        if (args != null) {
            mStudentId = args.getString("bundle_key_student_id");
            mStudent = (Student) args.getSerializable("bundle_key_student");

            if (args.getString("bundle_key_student_name") != null) {
                mStudentFirstName = args.getString("bundle_key_student_name");
            }
        }

        segmentedInvoiceButtonGroup = view.findViewById(R.id.segmentedInvoiceButtonGroup);
        initActionBarWithFilter();
        // initRvInvoices must run before getInvoices, because the query's completion calls
        // notifyDataSetChanged on the viewInvoicesAdapter that it creates. The first screen
        // therefore shows invoices with the invoice filter wired to the right action.
        initRvInvoices();
        getInvoices("All");
        getStudentCounter();

        if (create_invoice != null) {

            create_invoice.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes a null Bundle, so nothing about the current student is handed to
                    // CreateInvoiceFragment from this button.
                    mOnFragmentInteraction.onFragment(null, CreateInvoiceFragment.TAG);
                }
            });
        }


        // Position 0 switches to the payment activity list and position 1 to the invoice list.
        // Each switch rebuilds the action bar, installs a fresh adapter over the matching list and
        // reloads it unfiltered.
        segmentedInvoiceButtonGroup.setOnClickedButtonListener(new SegmentedButtonGroup.OnClickedButtonListener() {

            @Override
            public void onClickedButton(int position) {

                if (position == 0) {
                    initActionBarWithFilter();
                    // initActionBarWithFilter has just pointed the right action at
                    // showInvoiceFilter. This second setOnClickListener replaces that listener, so
                    // in this tab the right action opens the payment activity filter instead. The
                    // two calls must stay in this order.
                    Utils.relRight.setOnClickListener(v -> showPaymentActivityFilter());
                    segmentPositions = 0;
                    initRvInvoicesNew();
                    getInvoicesNew("All");
                }

                if (position == 1) {
                    initActionBar();
                    segmentPositions = 1;
                    // In the invoice tab initActionBar is used instead, so the right action opens
                    // InvoicePaidMarkFragment rather than a filter.
                    initRvInvoices();
                    getInvoices("All");
                }

            }
        });

        markAsPaid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("student_id", mStudentId);
                // Only the student id is sent, with no invoice id, amount or "refund" flag, unlike
                // the row actions that open the same fragment.
                mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);

            }
        });

        markAsRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("student_id", mStudentId);
                // Opens PaymentRefundFragment for the whole student, again passing only
                // "student_id".
                mOnFragmentInteraction.onFragment(bundle, PaymentRefundFragment.TAG);
            }
        });

    }

    /**
     * Resets the layout manager and animator and installs a new ViewInvoicesAdapter. It is called
     * again on every switch to the invoice tab, so each switch gets a new adapter over the same
     * mInvoiceList.
     */
    private void initRvInvoices() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        rv_items_list.setLayoutManager(layoutManager);
        rv_items_list.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    /**
     * Same steps as initRvInvoices but with a PaymentActivityAdapter over mInvoiceListNew.
     * dialogSuccess later tells the tabs apart by checking which adapter instance the RecyclerView
     * holds.
     */
    private void initRvInvoicesNew() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.getContext());
        rv_items_list.setLayoutManager(layoutManager);
        rv_items_list.setItemAnimator(new DefaultItemAnimator());
        setAdapterNew();
    }

    /**
     * With more than one back-stack entry, the bar shows the student's title, a back arrow that
     * pops the stack and a filter icon. Otherwise it shows "Billing" with a drawer toggle and no
     * right icon. In both cases the right area opens showInvoiceFilter, and nothing happens when
     * the fragment has no activity.
     */
    private void initActionBarWithFilter() {

        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), mStudentFirstName, 0, "", R.drawable.back, "", R.drawable.filter_white_1);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showInvoiceFilter();
                }
            });
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a new
     * unattached View is used so there is still a view to take a token from. The method returns
     * quietly if there is no input method service.
     */
    private void hideKeyboard() {
        // Check if no view has focus:
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        InputMethodManager inputMethodManager = (InputMethodManager) (getActivity().getSystemService(Context.INPUT_METHOD_SERVICE));
        if (inputMethodManager == null) {
            return;
        }
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Loads every invoice for mStudentId, newest first by "date_sent_millis", then keeps either
     * all of them or only those whose status equals statusFilter. Matching is case-sensitive, and
     * statusFilter must not be null. The filter runs on the device, so each filter change repeats
     * the whole query.
     */
    private void getInvoices(String statusFilter) {
        mLoadingUtils.show();
        final int generation = ++mQueryGeneration;
        // The list is cleared as soon as the load starts, but the adapter is only notified when
        // the reply arrives.
        mInvoiceList.clear();
        PendingAmount = 0;
        PaidAmount = 0;
        FirebaseFirestore.getInstance().collection("invoice").
                whereEqualTo("student_id", mStudentId).
                orderBy("date_sent_millis", Query.Direction.DESCENDING).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // A stale reply returns here before touching the list or the views; see
                        // mQueryGeneration.
                        if (generation != mQueryGeneration) return;
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> list = task.getResult().getDocuments();
                            for (DocumentSnapshot documentSnapshot : list) {
                                AdminInvoice adminInvoice = new AdminInvoice(documentSnapshot.getData());
                                // Example: with documents whose statuses are Paid, Pending and
                                // Paid, the filter "Paid" keeps two rows, "All" keeps three and
                                // "Refunded" keeps none.
                                if (statusFilter.equals("All")) {
                                    mInvoiceList.add(adminInvoice);
                                } else {
                                    if (adminInvoice.getStatus().equals(statusFilter)) {
                                        mInvoiceList.add(adminInvoice);
                                    }
                                }
                                // The currency symbol is set on every parsed invoice, including
                                // ones the filter dropped. Invoices already added get it as well,
                                // because the list holds that same object.
                                adminInvoice.setCurrencySymbol(InvoiceFragment.currencyString);
                            }
                            // A non-empty result shows the list layout and hides the empty
                            // message. An empty result shows the empty message and the create
                            // button but does not hide view_invoice_layout, so the view state from
                            // an earlier load may remain.
                            if (mInvoiceList.size() > 0) {
                                viewInvoicesAdapter.notifyDataSetChanged();
                                view_invoice_layout.setVisibility(View.VISIBLE);
                                txt_no_invoice.setVisibility(View.GONE);
                            } else {
                                viewInvoicesAdapter.notifyDataSetChanged();
                                txt_no_invoice.setVisibility(View.VISIBLE);
                                create_invoice.setVisibility(View.VISIBLE);

                                // Under "All" the empty message keeps its text, and under any
                                // other filter it becomes "No records found". The text is never
                                // set back, so after one empty filtered load it stays "No records
                                // found" for later empty "All" loads too.
                                if (!statusFilter.equals("All")) {
                                    txt_no_invoice.setText("No records found");
                                }
                            }
                        } else {
                            // An unsuccessful task shows the empty-state views and a generic
                            // error, but the list keeps whatever the clear at the start left in
                            // it.
                            txt_no_invoice.setVisibility(View.VISIBLE);
                            create_invoice.setVisibility(View.VISIBLE);
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // The failure listener has no generation check. When the error code's
                        // value is 7 it shows the permission-denied dialog, and any other failure
                        // shows the exception's message. The same handling appears in every
                        // Firestore failure listener below.
                        FirebaseFirestoreException exception = (FirebaseFirestoreException) e;
                        if (exception.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
    }

    /**
     * Loads the payment activity entries for mStudentId from the collection named by
     * Constants.FB_PAYMENT_ACTIVITY. It matches on the "studentid" field, with no ordering, and
     * applies statusFilter to each entry's payment type on the device.
     */
    private void getInvoicesNew(String statusFilter) {
        mLoadingUtils.show();
        final int generation = ++mQueryGeneration;
        mInvoiceListNew.clear();
        PendingAmount = 0;
        PaidAmount = 0;
        FirebaseFirestore.getInstance().collection(Constants.FB_PAYMENT_ACTIVITY).
                whereEqualTo("studentid", mStudentId).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (generation != mQueryGeneration) return;
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG, "getInvoices() - DataSnapshot: " + task.toString());
                            List<DocumentSnapshot> list = task.getResult().getDocuments();
                            for (DocumentSnapshot documentSnapshot : list) {
                                PaymentActivity activity = new PaymentActivity(documentSnapshot.getData());
                                activity.setCurrency(InvoiceFragment.currencyString);
                                // Entries whose payment type is "Invoice Updated" are never
                                // listed, whatever filter is passed. With "All", every other type
                                // is kept. Otherwise only entries whose type exactly equals the
                                // filter are kept, for example "Invoice Paid".
                                if (!activity.getPayment_type().equals("Invoice Updated")) {
                                    if (statusFilter.equals("All")) {
                                        mInvoiceListNew.add(activity);
                                    } else {
                                        if (activity.getPayment_type().equals(statusFilter)) {
                                            mInvoiceListNew.add(activity);
                                        }
                                    }
                                }
                            }
                            if (mInvoiceListNew.size() > 0) {
                                paymentActivityAdapter.notifyDataSetChanged();
                                view_invoice_layout.setVisibility(View.VISIBLE);
                                // Unlike the invoice loader, this also reveals paymentsLayout. The
                                // empty branch below does not hide it again.
                                paymentsLayout.setVisibility(View.VISIBLE);
                                txt_no_invoice.setVisibility(View.GONE);
                            } else {
                                paymentActivityAdapter.notifyDataSetChanged();
                                txt_no_invoice.setVisibility(View.VISIBLE);
                                create_invoice.setVisibility(View.VISIBLE);

                                if (!statusFilter.equals("All")) {
                                    txt_no_invoice.setText("No records found");
                                }
                            }
                        } else {
                            txt_no_invoice.setVisibility(View.VISIBLE);
                            create_invoice.setVisibility(View.VISIBLE);
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException exception = (FirebaseFirestoreException) e;
                        if (exception.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
    }

    /**
     * Looks up invoice documents by "invoice_id" and opens WebViewFragment with the invoice title
     * and file URL. The loading indicator is shown by the caller, and this method only hides it.
     */
    private void getInvoice(String invoiceId) {
        FirebaseFirestore.getInstance().collection("invoice").
                whereEqualTo("invoice_id", invoiceId).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            List<DocumentSnapshot> list = task.getResult().getDocuments();
                            // One navigation call is made per matching document. A single match
                            // opens one viewer, and no match only hides the loader and opens
                            // nothing.
                            for (DocumentSnapshot documentSnapshot : list) {
                                AdminInvoice adminInvoice = new AdminInvoice(documentSnapshot.getData());
                                Bundle bundle = new Bundle();
                                bundle.putString("bundle_key_student_name", adminInvoice.getTitle());
                                bundle.putString("FileUrl", adminInvoice.getFileUrl());
                                mOnFragmentInteraction.onFragment(bundle, WebViewFragment.TAG);
                            }

                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                }).
                addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException exception = (FirebaseFirestoreException) e;
                        if (exception.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), e.getMessage() + "");
                        }
                    }
                });
    }

    /**
     * Row taps in the payment activity list work as follows. "Invoice Paid" entries go straight to
     * a refund path. Every other type opens the options sheet.
     */
    private void setAdapterNew() {
        paymentActivityAdapter = new PaymentActivityAdapter(getActivity(), mInvoiceListNew);
        rv_items_list.setAdapter(paymentActivityAdapter);
        paymentActivityAdapter.setOnItemClickListener(new OnItemClickListener<PaymentActivity>() {
            @Override
            public void onItemClick(PaymentActivity item, int position) {
                if (item.getPayment_type().equals("Invoice Paid")) {
                    // For a null payment method, only an alert appears. A "Cash/Check" payment
                    // opens InvoicePaidMarkFragment with refund "true", the activity id and the
                    // amount. Any other method asks for confirmation and then refunds online.
                    if (item.getPayment_method() != null) {
                        if (item.getPayment_method().equals("Cash/Check")) {
                            Bundle bundle = new Bundle();
                            bundle.putString("activity_id", item.getActivity_id());
                            bundle.putString("student_id", item.getStudentid());
                            bundle.putString("amount", String.valueOf(item.getInvoice_amount()));
                            bundle.putString("refund", "true");
                            mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                        } else {
                            new AlertDialog.Builder(getActivity())
                                    .setTitle(getString(R.string.app_name))
                                    .setMessage("Are you sure want to refund amount?")
                                    .setCancelable(false)
                                    .setPositiveButton(R.string.yes, (dialog, which) -> {
                                        dialog.dismiss();
                                        // The Stripe response's "id" becomes the transaction id,
                                        // and the activity id is sent in the invoice_id slot.
                                        // String.valueOf turns a missing "id" into the text "null"
                                        // rather than failing.
                                        refundOnlinePayment(String.valueOf(item.getStripe_response().get("id")), String.valueOf(item.getActivity_id()), item.getStudentid());
                                    })
                                    //No Button Clicked
                                    .setNegativeButton(R.string.no, null)
                                    .show();
                        }
                    } else {
                        new Alert(getActivity(), "Payment Method Not Found").show();
                    }

                } else {
                    showOptionBottomSheetFragment(item, position);
                }
            }
        });
    }

    /**
     * Installs a new ViewInvoicesAdapter over mInvoiceList. Every row tap opens the invoice
     * options sheet with the tapped invoice and its position.
     */
    private void setAdapter() {
        viewInvoicesAdapter = new ViewInvoicesAdapter(getActivity(), mInvoiceList);
        rv_items_list.setAdapter(viewInvoicesAdapter);
        viewInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<AdminInvoice>() {
            @Override
            public void onItemClick(AdminInvoice item, int position) {
                showHomeUpgradeOptionBottomSheetFragment(item, position);
            }
        });
    }

    /**
     * Configures the activity's ActionBarAnnouncement directly and keeps several of its views in
     * fields for the caller to wire. rightActionImage goes to imgRight and riytActionImage to
     * imgRight2. The method does nothing without an activity and always leaves the left area
     * enabled and the right area disabled.
     */
    public void actionbarImplement(String strLeftTitle, int leftActionImage, String strRytTitle, int riytActionImage, int rightActionImage) {


        if (getActivity() == null) return;

        ActionBarAnnouncement mActionBar = getActivity().findViewById(R.id.actionbar_announcement);
        relLeft = mActionBar.findViewById(R.id.relLeft);
        relRight = mActionBar.findViewById(R.id.relRight);
        txtTitle = mActionBar.findViewById(R.id.txtTitle);
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView txtLeftAction = mActionBar.findViewById(R.id.txtLeftAction);
        TextView txtRytAction = mActionBar.findViewById(R.id.txtRytAction);
        imgCentre = mActionBar.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = mActionBar.findViewById(R.id.img_arrow);
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = mActionBar.findViewById(R.id.ll_middle);
        mImgInternetConnection = mActionBar.findViewById(R.id.imgInternetConnection);

        // Resolves the theme's selectableItemBackground attribute to a resource id, so the
        // clickable middle area shows the platform's touch feedback while the title itself takes
        // no clicks.
        TypedValue outValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);
        mLlMiddle.setBackgroundResource(outValue.resourceId);
        mLlMiddle.setClickable(true);

        ImageView imgLeftAction = mActionBar.findViewById(R.id.imLeftAction);
        imgRight = mActionBar.findViewById(R.id.imRytAction);
        imgRight2 = mActionBar.findViewById(R.id.imRytAction2);
        imgRight2.setVisibility(View.VISIBLE);
        ToggleButton toggleSelectAll = mActionBar.findViewById(R.id.toggle_btn_select_all);
        toggleSelectAll.setVisibility(View.GONE);

        txtLeftAction.setText(strLeftTitle);
        txtRytAction.setText(strRytTitle);
        imgLeftAction.setImageResource(leftActionImage);
        imgRight.setImageResource(rightActionImage);
        imgRight2.setImageResource(riytActionImage);

        relLeft.setEnabled(true);
        relRight.setEnabled(false);

    }

    /**
     * A two-icon variant of the action bar. imgRight opens the payment activity filter and
     * imgRight2 opens InvoicePaidMarkFragment for this student. The left area either goes back or
     * opens the drawer, depending on the back-stack depth.
     */
    private void initActionBarMultiFilter() {

        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                // With this argument order, imgRight2 gets the plus icon and imgRight gets the
                // filter icon, which matches the two click handlers wired below.
                actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room, R.drawable.filter_white_1);
                imgRight.setEnabled(true);
                imgRight2.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Going back here pops the stack and then immediately asks the host for
                        // OfflinePaymentStudentsFragment with Type "ViewInvoice". Both steps run
                        // on every back tap.
                        getActivity().getSupportFragmentManager().popBackStack();
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", "ViewInvoice");
                        mOnFragmentInteraction.onFragment(bundle, OfflinePaymentStudentsFragment.TAG);
                    }
                });
            } else {
                actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room, R.drawable.ic_icon_dotts);
                imgRight.setEnabled(true);
                imgRight2.setEnabled(true);
                relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
            imgRight2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("student_id", mStudentId);
                    mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                }
            });
            imgRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPaymentActivityFilter();
                }
            });
        }
    }

    /**
     * Same layout rules as initActionBarWithFilter, but the deeper-stack case shows a plus icon.
     * In both cases the right area opens InvoicePaidMarkFragment with only the student id instead
     * of a filter.
     */
    private void initActionBar() {

        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), mStudentFirstName, 0, "", R.drawable.back, "", R.drawable.ic_icons_plus_room);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                    }
                });
            }
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("student_id", mStudentId);
                    mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                }
            });
        }
    }

    /**
     * Options sheet for one invoice. It opens fully expanded, hides the refund row unless the
     * invoice is "Paid", and greys out the state-changing actions for finished invoices. Every
     * action closes the sheet. pos is not used.
     */
    public void showHomeUpgradeOptionBottomSheetFragment(AdminInvoice adminInvoice, int pos) {
        View view = getLayoutInflater().inflate(R.layout.view_invoice_options, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));

        // Using the full screen height as the peek height, together with the expanded state, makes
        // the sheet open at its full height instead of partly collapsed.
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();


        TextView cancel_view = view.findViewById(R.id.cancel_view);
        TextView view_stu_invoice = view.findViewById(R.id.view_stu_invoice);
        TextView edit_stu_invoice = view.findViewById(R.id.edit_stu_invoice);
        TextView send_reminder_stu_invoice = view.findViewById(R.id.send_reminder_invoice);
        TextView paid_mark_stu_invoice = view.findViewById(R.id.paid_mark_stu_invoice);
        TextView cancel_stu_invoice = view.findViewById(R.id.cancel_stu_invoice);
        View refund_stu_invoice_line_view = view.findViewById(R.id.refund_stu_invoice_line_view);
        TextView refund_stu_invoice = view.findViewById(R.id.refund_stu_invoice);
        refund_stu_invoice.setVisibility(View.GONE);
        refund_stu_invoice_line_view.setVisibility(View.GONE);


        // The refund row and its divider are hidden by default and shown only when the status is
        // exactly "Paid".
        if (adminInvoice.getStatus().equals("Paid")) {
            refund_stu_invoice.setVisibility(View.VISIBLE);
            refund_stu_invoice_line_view.setVisibility(View.VISIBLE);
        }

        // For "Canceled", "Paid" and "Refunded" invoices, Edit, Send reminder, Mark as paid and
        // Cancel are disabled and drawn in a fixed colour. View and Close stay active. Statuses
        // are compared case-sensitively.
        if (adminInvoice.getStatus().equals("Canceled") || adminInvoice.getStatus().equals("Paid") || adminInvoice.getStatus().equals("Refunded")) {
            edit_stu_invoice.setEnabled(false);
            edit_stu_invoice.setTextColor(Color.parseColor("#838383"));
            send_reminder_stu_invoice.setEnabled(false);
            send_reminder_stu_invoice.setTextColor(Color.parseColor("#838383"));
            paid_mark_stu_invoice.setEnabled(false);
            paid_mark_stu_invoice.setTextColor(Color.parseColor("#838383"));
            cancel_stu_invoice.setEnabled(false);
            cancel_stu_invoice.setTextColor(Color.parseColor("#838383"));
        }

        cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        view_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("bundle_key_student_name", adminInvoice.getTitle());
                bundle.putString("FileUrl", adminInvoice.getFileUrl());
                mOnFragmentInteraction.onFragment(bundle, WebViewFragment.TAG);
                dialog.dismiss();
            }
        });
        edit_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("invoice_id", adminInvoice.getInvoiceId());
                bundle.putString("student_id", adminInvoice.getStudent_id());
                mOnFragmentInteraction.onFragment(bundle, CreateInvoiceFragment.TAG);
                dialog.dismiss();
            }
        });
        paid_mark_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("invoice_id", adminInvoice.getInvoiceId());
                bundle.putString("student_id", adminInvoice.getStudent_id());
                // Only this path passes the invoice amount along with refund "false". The payment
                // activity sheet's mark-paid action sends no amount.
                bundle.putString("amount", adminInvoice.getAmount());
                bundle.putString("refund", "false");
                mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                dialog.dismiss();
            }
        });
        send_reminder_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send reminder
                showReminderAlert(adminInvoice.getStudent_id(), adminInvoice.getInvoiceId());
                dialog.dismiss();
            }
        });
        cancel_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCancelAlert(adminInvoice.getInvoiceId());
                dialog.dismiss();
            }
        });
        refund_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a Stripe transaction response exists, the refund goes through the server
                // after confirmation, using its "id". Otherwise InvoicePaidMarkFragment opens with
                // refund "true" for a manual refund, without an amount.
                if (adminInvoice.getmStripe_transaction_response() != null) {
                    HashMap stripe_respons = adminInvoice.getmStripe_transaction_response();
                    new AlertDialog.Builder(getActivity())
                            .setTitle(getString(R.string.app_name))
                            .setMessage("Are you sure want to refund amount?")
                            .setCancelable(false)
                            .setPositiveButton(R.string.yes, (dialog, which) -> {
                                dialog.dismiss();
                                refundOnlinePayment(String.valueOf(stripe_respons.get("id")), adminInvoice.getInvoiceId(), adminInvoice.getStudent_id());
                            })
                            //No Button Clicked
                            .setNegativeButton(R.string.no, null)
                            .show();
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putString("invoice_id", adminInvoice.getInvoiceId());
                    bundle.putString("student_id", adminInvoice.getStudent_id());
                    bundle.putString("refund", "true");
                    mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                }

                // The sheet closes right away on both paths. The confirmation dialog is a separate
                // window, so it stays up after the sheet goes.
                dialog.dismiss();
            }
        });

    }


    /**
     * Posts a refund request through UserServices with the daycare code from the logged-in
     * session, the transaction id, the invoice or activity id, and the student id. Loading is
     * shown until the callback runs.
     */
    private void refundOnlinePayment(String stripe_response_id, String invoiceId, String studentid) {
        mLoadingUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("txn_id", stripe_response_id);
        map.put("invoice_id", invoiceId);
        map.put("student_id", studentid);

        HashMap<String, String> header = new HashMap<>();
        // Every server call here sends the same Authorization header, taken from a string
        // resource.
        header.put("Authorization", getString(R.string.authorization));
        Log.e("DATA", map.toString());
        AppLogger.Logger.error("map", ">> \n" + map.toString());

        userServices.onlineRefund(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler mData) {
                mLoadingUtils.hide();

                // The server's message is shown either way. isExecuted only decides whether it is
                // also logged as an error. Pressing OK reloads the shown list with "All" and
                // reloads the counters.
                String mDecryptedResponse = mData.getMessage();
                dialogSuccess(mDecryptedResponse);
                boolean mIsResponseExecutedWithSuccess = mData.isExecuted();

                Log.e("RESPONSE", mDecryptedResponse);

                if (!mIsResponseExecutedWithSuccess) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + mDecryptedResponse);
                }
            }
        }, header, map);
    }

    /**
     * Asks the server to send a reminder for one invoice, sending only the student and invoice
     * ids, without a daycare code. The reply goes to dialogSuccess_, so OK only closes the dialog
     * and the list and totals are not reloaded.
     */
    private void sendInvoiceReminder(String studentId, String invoiceId) {
        mLoadingUtils.show();
        Map<String, String> map = new HashMap<>();
        map.put("student_id", studentId);
        map.put("invoice_id", invoiceId);

        Log.e("DATA", map.toString());

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", getString(R.string.authorization));
        AppLogger.Logger.error("map", ">> \n" + map.toString());

        userServices.sendInvoiceReminder(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler mData) {
                mLoadingUtils.hide();

                String mDecryptedResponse = mData.getMessage();
                dialogSuccess_(mDecryptedResponse);
                boolean mIsResponseExecutedWithSuccess = mData.isExecuted();

                Log.e("RESPONSE", mDecryptedResponse);

                if (!mIsResponseExecutedWithSuccess) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + mDecryptedResponse);
                }
            }
        }, header, map);
    }

    /**
     * Asks the server to cancel one invoice, identified by daycare code and invoice id. The reply
     * goes through dialogSuccess, so OK reloads the shown list and the totals, because the
     * invoice's status has changed.
     */
    public void cancelInvoice(String InvoiceId) {
        mLoadingUtils.show();

        Map<String, String> map = new HashMap<>();
        map.put("daycare_code", mUserSession.getLoggedUserData().getDaycareCode());
        map.put("invoice_id", InvoiceId);
        Log.e("DATA", map.toString());

        HashMap<String, String> header = new HashMap<>();
        header.put("Authorization", getString(R.string.authorization));

        AppLogger.Logger.error("map", ">> \n" + map.toString());

        userServices.cancelInvoice(new ResponseCallBackHandler() {
            @Override
            public void returnResponse(ResponseHandler mData) {
                mLoadingUtils.hide();

                String mDecryptedResponse = mData.getMessage();
                dialogSuccess(mDecryptedResponse);
                boolean mIsResponseExecutedWithSuccess = mData.isExecuted();

                Log.e("RESPONSE", mDecryptedResponse);

                if (!mIsResponseExecutedWithSuccess) {
                    AppLogger.Logger.error("sendActivityNotification", "callActivityNotificationApi Error: " + mDecryptedResponse);
                }
            }
        }, header, map);
    }

    /**
     * The response can arrive after the fragment has left its activity, so nothing is shown then.
     * The dialog cannot be cancelled, so OK is the only way out, and OK always reloads the shown
     * list with "All" along with the counters.
     */
    void dialogSuccess(String message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                        // The shown tab is found by checking which adapter instance the
                        // RecyclerView holds. If the payment activity adapter was never created or
                        // is not installed, the invoice list is reloaded.
                        if (paymentActivityAdapter != null && rv_items_list.getAdapter() == paymentActivityAdapter) {
                            getInvoicesNew("All");
                        } else {
                            getInvoices("All");
                        }
                        getStudentCounter();
                    })
                    .show();
        }
    }

    /**
     * Shows the server message in a dialog that cannot be cancelled, but unlike dialogSuccess its
     * OK button only dismisses. Nothing is shown once the fragment has no activity.
     */
    void dialogSuccess_(String message) {
        if (getActivity() != null) {
            new AlertDialog.Builder(getActivity())
                    .setTitle(getString(R.string.app_name))
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.ok, (dialog, which) -> {
                        dialog.dismiss();
                    })
                    .show();
        }
    }


    /**
     * Bottom sheet with five status filters for the invoice list. Each choice reloads from
     * Firestore through getInvoices with a status string that must match the stored status
     * exactly. The last row only closes the sheet.
     */
    public void showInvoiceFilter() {
        View view = getLayoutInflater().inflate(R.layout.view_invoice_filter, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));

        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();


        TextView invoice_all_filter = view.findViewById(R.id.invoice_all_filter);
        TextView invoice_paid_filter = view.findViewById(R.id.invoice_paid_filter);
        TextView invoice_pending_filter = view.findViewById(R.id.invoice_pending_filter);
        TextView invoice_canceled_filter = view.findViewById(R.id.invoice_canceled_filter);
        TextView invoice_refund_filter = view.findViewById(R.id.invoice_refund_filter);
        TextView invoice_cancel_filter = view.findViewById(R.id.invoice_cancel_filter);

        invoice_all_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoices("All");
                dialog.dismiss();
            }
        });
        invoice_paid_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoices("Paid");
                dialog.dismiss();
            }
        });
        invoice_pending_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                getInvoices("Pending");
                dialog.dismiss();
            }
        });
        invoice_canceled_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoices("Canceled");
                dialog.dismiss();
            }
        });
        invoice_refund_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refund row filters on the status text "Refunded", the same spelling that the
                // options sheet checks.
                getInvoices("Refunded");
                dialog.dismiss();
            }
        });
        invoice_cancel_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Bottom sheet of payment-type filters for the activity list. Each choice reloads through
     * getInvoicesNew with the full type text, and the last row only closes the sheet.
     */
    public void showPaymentActivityFilter() {
        View view = getLayoutInflater().inflate(R.layout.view_payment_actitvity_filter, null);
        paymentActivityDialog = new BottomSheetDialog(getActivity());
        paymentActivityDialog.setContentView(view);
        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) paymentActivityDialog.findViewById(R.id.design_bottom_sheet));

        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        paymentActivityDialog.show();


        TextView all_filter = view.findViewById(R.id.all_filter);
        TextView paid_filter = view.findViewById(R.id.paid_filter);
        TextView pending_filter = view.findViewById(R.id.pending_filter);
        TextView updated_filter = view.findViewById(R.id.updated_filter);
        TextView canceled_filter = view.findViewById(R.id.canceled_filter);
        TextView refund_filter = view.findViewById(R.id.refund_filter);
        TextView cancel_filter = view.findViewById(R.id.cancel_filter);

        all_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoicesNew("All");
                paymentActivityDialog.dismiss();
            }
        });
        paid_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoicesNew("Invoice Paid");
                paymentActivityDialog.dismiss();
            }
        });
        pending_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The "pending" row filters on payment type "Invoice Sent", not on a status named
                // pending.
                getInvoicesNew("Invoice Sent");
                paymentActivityDialog.dismiss();
            }
        });
        updated_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes "Invoice Updated", a type that getInvoicesNew drops before applying any
                // filter.
                getInvoicesNew("Invoice Updated");
                paymentActivityDialog.dismiss();
            }
        });
        canceled_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoicesNew("Invoice Canceled");
                paymentActivityDialog.dismiss();
            }
        });
        refund_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInvoicesNew("Invoice Refunded");
                paymentActivityDialog.dismiss();
            }
        });
        cancel_filter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                paymentActivityDialog.dismiss();
            }
        });
    }

    /**
     * Options sheet for a payment activity entry, built from the same layout as the invoice sheet.
     * Actions act on the entry's invoice_id and studentid. The refund row is hidden at the start
     * and nothing here shows it again. pos is not used.
     */
    public void showOptionBottomSheetFragment(PaymentActivity paymentActivity, int pos) {
        View view = getLayoutInflater().inflate(R.layout.view_invoice_options, null);
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);
        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();
        ((View) view.getParent()).setBackgroundColor(Color.TRANSPARENT);

        BottomSheetBehavior behavior = BottomSheetBehavior.from((FrameLayout) dialog.findViewById(R.id.design_bottom_sheet));

        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.show();


        TextView cancel_view = view.findViewById(R.id.cancel_view);
        TextView view_stu_invoice = view.findViewById(R.id.view_stu_invoice);
        TextView edit_stu_invoice = view.findViewById(R.id.edit_stu_invoice);
        TextView send_reminder_stu_invoice = view.findViewById(R.id.send_reminder_invoice);
        TextView paid_mark_stu_invoice = view.findViewById(R.id.paid_mark_stu_invoice);
        TextView cancel_stu_invoice = view.findViewById(R.id.cancel_stu_invoice);
        View refund_stu_invoice_line_view = view.findViewById(R.id.refund_stu_invoice_line_view);
        TextView refund_stu_invoice = view.findViewById(R.id.refund_stu_invoice);
        refund_stu_invoice.setVisibility(View.GONE);
        refund_stu_invoice_line_view.setVisibility(View.GONE);

        // Entries of type "Invoice Canceled", "Invoice Paid" or "Invoice Refunded" get the same
        // disabled, greyed actions as finished invoices.
        if (paymentActivity.getPayment_type().equals("Invoice Canceled") || paymentActivity.getPayment_type().equals("Invoice Paid") || paymentActivity.getPayment_type().equals("Invoice Refunded")) {
            edit_stu_invoice.setEnabled(false);
            edit_stu_invoice.setTextColor(Color.parseColor("#838383"));
            send_reminder_stu_invoice.setEnabled(false);
            send_reminder_stu_invoice.setTextColor(Color.parseColor("#838383"));
            paid_mark_stu_invoice.setEnabled(false);
            paid_mark_stu_invoice.setTextColor(Color.parseColor("#838383"));
            cancel_stu_invoice.setEnabled(false);
            cancel_stu_invoice.setTextColor(Color.parseColor("#838383"));
        }

        cancel_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        view_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The file URL comes from the invoice document, so the loader is shown here and
                // getInvoice fetches that document by id before opening the viewer.
                mLoadingUtils.show();
                getInvoice(paymentActivity.getInvoice_id());
                dialog.dismiss();
            }
        });
        edit_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("invoice_id", paymentActivity.getInvoice_id());
                bundle.putString("student_id", paymentActivity.getStudentid());
                mOnFragmentInteraction.onFragment(bundle, CreateInvoiceFragment.TAG);
                dialog.dismiss();
            }
        });
        paid_mark_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("invoice_id", paymentActivity.getInvoice_id());
                bundle.putString("student_id", paymentActivity.getStudentid());
                // Sends refund "false" without an amount or activity id, unlike the invoice
                // sheet's mark-paid action.
                bundle.putString("refund", "false");
                mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                dialog.dismiss();
            }
        });
        send_reminder_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //send reminder
                showReminderAlert(paymentActivity.getStudentid(), paymentActivity.getInvoice_id());
                dialog.dismiss();
            }
        });
        cancel_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showCancelAlert(paymentActivity.getInvoice_id());
                dialog.dismiss();
            }
        });
        refund_stu_invoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cash/Check entries open InvoicePaidMarkFragment for a manual refund, and other
                // methods confirm and then refund online with the Stripe response id. A null
                // method skips both, and the sheet closes in every case.
                if (paymentActivity.getPayment_method() != null) {
                    if (paymentActivity.getPayment_method().equals("Cash/Check")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("activity_id", paymentActivity.getActivity_id());
                        bundle.putString("student_id", paymentActivity.getStudentid());
                        bundle.putString("amount", String.valueOf(paymentActivity.getInvoice_amount()));
                        bundle.putString("refund", "true");
                        mOnFragmentInteraction.onFragment(bundle, InvoicePaidMarkFragment.TAG);
                    } else {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getString(R.string.app_name))
                                .setMessage("Are you sure want to refund amount?")
                                .setCancelable(false)
                                .setPositiveButton(R.string.yes, (dialog, which) -> {
                                    dialog.dismiss();
                                    refundOnlinePayment(String.valueOf(paymentActivity.getStripe_response().get("id")), String.valueOf(paymentActivity.getActivity_id()), paymentActivity.getStudentid());
                                })
                                //No Button Clicked
                                .setNegativeButton(R.string.no, null)
                                .show();
                    }
                }

                dialog.dismiss();
            }
        });

    }

    /**
     * Reads the "student_counters" documents for this student and shows the paid and pending
     * totals from each document's invoice_counters map, with the currency symbol that
     * InvoiceFragment holds. It runs on first view and after every refund or cancel reply.
     */
    private void getStudentCounter() {
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("student_counters").
                whereEqualTo("student_id", mStudentId).
                get().
                addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The loader is hidden before checking success, so every completed task
                        // clears it, whether or not it succeeded.
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            try {
                                List<DocumentSnapshot> list = task.getResult().getDocuments();
                                // Each document overwrites both totals, so with several matching
                                // documents the last one returned wins. A missing or null key
                                // gives 0.00.
                                for (DocumentSnapshot documentSnapshot : list) {
                                    StudentCounters studentCounters = new StudentCounters(documentSnapshot.getData());
                                    studentCounters.getInvoice_counters();

                                    HashMap<String, Double> invoiceCounter = studentCounters.getInvoice_counters();

                                    if (invoiceCounter.containsKey("invoice_paid") && invoiceCounter.get("invoice_paid") != null) {
                                        // The value is passed to String.valueOf as an Object and
                                        // parsed back from that text, so it reads the same
                                        // whatever numeric type the map actually holds. A
                                        // non-numeric value throws NumberFormatException, which is
                                        // caught below.
                                        invoice_paid = Double.parseDouble(String.valueOf(invoiceCounter.get("invoice_paid")));
                                    } else {
                                        invoice_paid = 0.00;
                                    }

                                    if (invoiceCounter.containsKey("invoice_pending") && invoiceCounter.get("invoice_pending") != null) {
                                        invoice_pending = Double.parseDouble(String.valueOf(invoiceCounter.get("invoice_pending")));
                                    } else {
                                        invoice_pending = 0.00;
                                    }

                                }

                                // Negative totals are shown as 0.0 with one decimal. Other values
                                // use "%.2f" in the default locale. For example, 125.5 becomes
                                // "125.50" after the symbol and a space, and -3 becomes "0.0".
                                if (invoice_paid < 0.0) {
                                    student_paid_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                                } else {
                                    student_paid_amount.setText(InvoiceFragment.currencyString + " " + String.format("%.2f", invoice_paid));
                                }

                                if (invoice_pending < 0.0) {
                                    student_pending_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                                } else {
                                    student_pending_amount.setText(InvoiceFragment.currencyString + " " + String.format("%.2f", invoice_pending));
                                }
                            } catch (NumberFormatException e) {
                                // A bad number, an unexpected type, or a null counters map (where
                                // containsKey throws) each set both totals to 0.0, with no alert.
                                e.printStackTrace();
                                student_paid_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                                student_pending_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                student_paid_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                                student_pending_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                student_paid_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
                                student_pending_amount.setText(InvoiceFragment.currencyString + " " + (0.0));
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
                FirebaseFirestoreException exception = (FirebaseFirestoreException) e;
                if (exception.getCode().value() == 7) {
                    alertDialogPermissionDeniedFragment.showAlert();
                } else {
                    Utils.showAlert(getActivity(), e.getMessage() + "");
                }
            }
        });
    }

    /**
     * Confirmation before a reminder. Only OK sends the request, and the dialog cannot be
     * dismissed by tapping outside it or pressing Back.
     */
    private void showReminderAlert(String studentId, String invoiceId) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle("Child Journal");
        alertBox.setMessage("Are you sure to Send Reminder?");
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                sendInvoiceReminder(studentId, invoiceId);
            }
        });
        alertBox.setNegativeButton("Cancel", null);
        alertBox.setCancelable(false);
        alertBox.create();
        alertBox.show();
    }

    /**
     * Confirmation before cancelling an invoice. OK calls cancelInvoice, and the "Cancel" button
     * only closes the dialog, which is not otherwise cancelable.
     */
    private void showCancelAlert(String InvoiceId) {
        AlertDialog.Builder alertBox = new AlertDialog.Builder(getActivity());
        alertBox.setTitle("Child Journal");
        alertBox.setMessage("Are you sure to Cancel?");
        alertBox.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                cancelInvoice(InvoiceId);
            }
        });
        alertBox.setNegativeButton("Cancel", null);
        alertBox.setCancelable(false);
        alertBox.create();
        alertBox.show();
    }
}
