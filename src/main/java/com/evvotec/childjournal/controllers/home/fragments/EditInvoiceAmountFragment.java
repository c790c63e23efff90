/*
 * Shows a parent's children that have pending invoice amounts, lets the parent edit those amounts,
 * and passes the chosen total on to PaymentFragment. Loading is a chain of Firestore callbacks.
 * getStudents finds the daycare's students linked to the parent, and getStudentCouners reads each
 * student's pending amount into the static total. getDayCareInfoForCurrency and getCurrency then
 * load the daycare and its currency to fill in fee data and the subtotal, service fee and total
 * labels. The static totals and label views are shared across instances, so they are reset on view
 * creation, on destroy and before navigating.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.EditInvoiceStudentAdapter;
import com.evvotec.childjournal.controllers.login.activities.AlertDialogHandlerOptional;
import com.evvotec.childjournal.model.Currency;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Student;
import com.evvotec.childjournal.model.StudentCounters;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class EditInvoiceAmountFragment extends Fragment {

    public static final String TAG = EditInvoiceAmountFragment.class.getSimpleName();
    /**
     * Students shown in the list. The adapter wraps this same instance, so new rows appear only
     * after notifyDataSetChanged. A student is added once for each student_counters document
     * returned for it, and not at all when none is returned.
     */
    ArrayList<Student> mDisplayStudentsList = new ArrayList<>();
    /**
     * Maps student id to amount text. It is seeded with each pending amount as counters arrive and
     * overwritten with the row values when pay is pressed. It is then sent in the payment bundle.
     */
    HashMap<String, String> studentsAmount = new HashMap<>();
    ArrayList<Double> amountList = new ArrayList<>();
    Double enteredNumber[] = new Double[1000];
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    /**
     * Percentage and flat fee, parsed from the daycare only when it has a Stripe id. Otherwise
     * they keep 0.0 or whatever an earlier getCurrency callback set.
     */
    double stripePercentage = 0.0;
    double stripeFee = 0.0;
    /**
     * Static so code outside this fragment can update the labels. onViewCreated points them at the
     * current view and onDestroyView clears them, and getCurrency stops early once subTotal is
     * null.
     */
    public static TextView serviceFee;
    public static TextView subTotal;
    public static TextView totalAmount;
    /**
     * Null until a currency document is read. The last document read wins, and the bundle gets it
     * only when set.
     */
    Currency currency = null;
    @BindView(R.id.rv_invoice_students)
    RecyclerView rv_invoice_students;
    @BindView(R.id.btn_pay)
    Button btn_pay;
    Unbinder unbinder;
    @BindView(R.id.totalAmountLayout)
    LinearLayout totalAmountLayout;
    @BindView(R.id.serviceFeeLayout)
    LinearLayout serviceFeeLayout;
    @BindView(R.id.txt_lable)
    TextView txt_lable;
    private LoadingUtils mLoadingUtils;
    private AlertDialogHandlerOptional mAlertDialogHandlerOptional;
    private EditInvoiceStudentAdapter invoiceStudentAdapter;
    private AesCbc mAesCbc;
    private OnFragmentInteraction mOnFragmentInteraction;
    private UserSession userSession;
    private String mDayCareCode;
    /**
     * total sums the pending amounts, and later the typed amounts. total_Fee is total plus fees
     * when the parent pays them, otherwise equal to total. Being static, both outlive an instance,
     * so they are zeroed in onViewCreated, onDestroy and paymentScreen.
     */
    public static double total = 0, total_Fee = 0;

    /**
     * Queries student_counters for one student. For each returned document it records
     * invoice_pending as the student's pending amount, adds it to total and studentsAmount, and
     * appends the student to the display list. It runs once per linked student. Each callback
     * hides the loader and, when the list is not empty, starts a fresh daycare and currency load,
     * so the labels are recomputed from the running total as each student arrives.
     */
    private void getStudentCouners(Student student) {
        FirebaseFirestore.getInstance()
                .collection("student_counters")
                .whereEqualTo("student_id", student.getStudentId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // Hidden on the first callback to finish, even if other students' counters
                        // are still loading.
                        mLoadingUtils.hide();
                        if (task.isSuccessful()) {
                            try {
                                Map<String, Object> stringStringMap = new HashMap<>();
                                for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                    StudentCounters studentCounters = new StudentCounters(document.getData());
                                    studentCounters.getInvoice_counters();
                                    HashMap<String, Double> hashMap = studentCounters.getInvoice_counters();
                                    // A document without invoice_pending still adds the student,
                                    // with its pending amount left unchanged, but contributes
                                    // nothing to total.
                                    if (hashMap.containsKey("invoice_pending")) {
                                        // Going through String.valueOf and parseDouble accepts any
                                        // stored value whose text is a number, so a stored 45
                                        // becomes 45.0. Non-numeric text throws
                                        // NumberFormatException, which is caught below.
                                        student.setPendingAmount(Double.parseDouble(String.valueOf(hashMap.get("invoice_pending"))));
                                        amountList.add(student.getPendingAmount());
                                        studentsAmount.put(student.getStudentId(), String.valueOf(student.getPendingAmount()));
                                        total += student.getPendingAmount();
                                    }

                                    mDisplayStudentsList.add(student);
                                }
                                // The label wording depends on how many students have loaded so
                                // far. It can switch from the single-student text to the plural
                                // one as later callbacks arrive.
                                if (mDisplayStudentsList.size() > 0) {
                                    getDayCareInfoForCurrency();
                                    if (mDisplayStudentsList.size() == 1) {
                                        txt_lable.setText("Please edit the amount you wish to pay. Leave the amount as shown if you wish to pay the amount in full.");
                                    } else {
                                        txt_lable.setText("Please add the amount you wish to pay for each student. Leave the amount as shown if you want to pay the amount in full.");
                                    }
                                    btn_pay.setVisibility(View.VISIBLE);
                                } else {
                                    btn_pay.setVisibility(View.GONE);
                                }

                            } catch (NumberFormatException exe) {
                                // Parse, cast and null errors are only logged. Students and
                                // amounts added before the failure stay in the list and in total.
                                exe.printStackTrace();
                                Log.e("DATA", exe.getMessage());
                            } catch (ClassCastException exe) {
                                exe.printStackTrace();
                                Log.e("DATA", exe.getMessage());
                            } catch (NullPointerException exe) {
                                exe.printStackTrace();
                                Log.e("DATA", exe.getMessage());
                            }

                        } else {
                            // The fragment may already be detached when the callback arrives, and
                            // the alert needs a live activity.
                            if (getActivity() != null) {
                                new Alert(getActivity(), EditInvoiceAmountFragment.this.getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                        // Firestore status code 7 is PERMISSION_DENIED, which gets the dedicated
                        // dialog. Any other error shows its own message.
                        if (firebaseFirestoreException.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Loads every student of the logged-in user's daycare and keeps those whose parent map
     * contains the user's id. A counters query is started for each student kept. The list is
     * cleared on success so a repeated load does not show students twice.
     */
    private void getStudents() {

        FirebaseFirestore.getInstance()
                .collection("student")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mDisplayStudentsList.clear();
                            AppLogger.Logger.debug(TAG, "getRooms() - DataSnapshot: " + task.toString());
                            boolean found = false;
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                Student student = new Student(document.getData());
                                if (student.getmParentsIdMap().containsKey(userSession.getLoggedUserData().getUserId())) {
                                    found = true;
                                    getStudentCouners(student);
                                }
                            }
                            // With no linked student, no counters callback will run, so the loader
                            // shown in onViewCreated has to be hidden here.
                            if (!found) {
                                mLoadingUtils.hide();
                            }

                        } else {
                            mLoadingUtils.hide();
                            if (getActivity() != null) {
                                new Alert(getActivity(), EditInvoiceAmountFragment.this.getString(R.string.something_went_wrong)).show();
                            }
                        }
                    }
                });

    }

    /**
     * Sets up the action bar by back stack depth. More than one entry means this screen was pushed
     * over another, so the left button pops back; otherwise the left button opens the navigation
     * drawer. In both cases the right button asks the host activity to show InvoicesFragment.
     */
    private void initActionBar() {
        if (getActivity() == null) return;
        int count = getActivity().getSupportFragmentManager().getBackStackEntryCount();
        if (count > 1) {

            Utils.actionbarImplement(getActivity(), "Payments", 0, "", R.drawable.back, "", R.drawable.ic_invoice);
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
                    mOnFragmentInteraction.onFragment(null, InvoicesFragment.TAG);
                }
            });


        } else {
            Utils.actionbarImplement(getActivity(), "Confirmation", 0, "", R.drawable.toggle, "", R.drawable.ic_invoice);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
            Utils.relRight.setEnabled(true);
            Utils.relRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnFragmentInteraction.onFragment(null, InvoicesFragment.TAG);
                }
            });

        }
    }

    /**
     * Sets the list layout and adapter before any query is started, so getCurrency has an adapter
     * to notify when its reply arrives.
     */
    private void initStudensts() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_invoice_students.setLayoutManager(layoutManager);
        rv_invoice_students.setItemAnimator(new DefaultItemAnimator());
        setStudentsAdapter();
    }

    /**
     * Factory that attaches the given arguments. This fragment itself reads none of them.
     */
    public static EditInvoiceAmountFragment newInstance(Bundle b) {
        EditInvoiceAmountFragment editInvoiceAmountFragment = new EditInvoiceAmountFragment();
        editInvoiceAmountFragment.setArguments(b);
        return editInvoiceAmountFragment;
    }

    /**
     * The static totals are reset before navigating so the next instance starts from zero. Amounts
     * go across as strings, except the total, which is a double as PaymentFragment reads it, and the
     * studentsAmount map (student id to amount text) is stored under the invoice id key.
     */
    private void paymentScreen(double amount, double app_fee, double total_amount, double fee) {
        Bundle bundle = new Bundle();
        if (currency != null) {
            bundle.putSerializable("bundle_key_currency", currency);
        }
        // The amounts were already passed in as parameters, so zeroing the statics here does not
        // change what goes into the bundle.
        total = 0;
        total_Fee = 0;
        Log.e("DATA", studentsAmount.toString());
        bundle.putString("bundle_key_amount", String.valueOf(amount));
        bundle.putString("bundle_key_application_fee", String.valueOf(app_fee));
        bundle.putDouble("bundle_key_total_amount", total_amount);
        bundle.putString("bundle_key_fee", String.valueOf(fee));
        bundle.putSerializable("bundle_key_invoice_id", studentsAmount);
        bundle.putString(Constants.payment_mode, "CC");


        PaymentFragment paymentFragment = PaymentFragment.newInstance(bundle);
        // Replacing in frag_container and adding to the back stack lets back return to this
        // screen. On return, onViewCreated resets the totals and reloads everything.
        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.frag_container, paymentFragment, PaymentFragment.TAG);
        fragmentTransaction.addToBackStack(PaymentFragment.TAG);
        fragmentTransaction.commit();
    }

    /**
     * The adapter wraps the list itself. The view cache size uses the list's size at the moment of
     * the call.
     */
    private void setStudentsAdapter() {
        invoiceStudentAdapter = new EditInvoiceStudentAdapter(mDisplayStudentsList);
        rv_invoice_students.setAdapter(invoiceStudentAdapter);
        rv_invoice_students.setItemViewCacheSize(mDisplayStudentsList.size());
    }

    /**
     * Looks up the daycare's currency. When it returns, the callback fills currency and fee data
     * into each student, parses the Stripe settings, and writes the subtotal, service fee and
     * total labels. For example, total 200, percentage 2.9 and flat fee 0.30 give fees of 5.8 +
     * 0.30 = 6.10, so total_Fee is 206.10 when the parent pays fees and 200 otherwise.
     */
    public void getCurrency(DayCare dayCareAccount) {
        if (dayCareAccount == null || dayCareAccount.getCurrencyId() == null || dayCareAccount.getCurrencyId().equals("")) {
            AppLogger.Logger.error(TAG, "currency is NULL.");
            if (getActivity() == null) {
                return;
            }
        }
        FirebaseFirestore.getInstance()
                .collection("currency")
                .whereEqualTo("currency_id", dayCareAccount.getCurrencyId())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // subTotal is nulled in onDestroyView, so a reply that arrives after the
                        // view is gone only hides the loader.
                        if (subTotal == null) {
                            mLoadingUtils.hide();
                            return;
                        }
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                currency = new Currency(document.getData());
                                // Per-student currency and fee data are filled in only when the
                                // currency has a non-empty symbol.
                                if (currency != null && currency.getCurrencySymbol() != null && !currency.getCurrencySymbol().equals("")) {
                                    for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                                        Student student = mDisplayStudentsList.get(i);
                                        student.setCurrency(currency.getCurrencySymbol());
                                        student.setStripeFee(dayCareAccount.getStripe_fees());
                                        student.setStripePercentage(dayCareAccount.getStripe_percentage());
                                        student.setParent_payable(dayCareAccount.getParent_payable());
                                        mDisplayStudentsList.set(i, student);
                                    }
                                }
                                // Fees apply only to a daycare with a Stripe id. Each value is
                                // parsed only when present, so a blank percentage keeps the
                                // previous one.
                                if (dayCareAccount.getDaycareStripeId() != null && !dayCareAccount.getDaycareStripeId().isEmpty()) {
                                    if (dayCareAccount.getStripe_percentage() != null && !dayCareAccount.getStripe_percentage().isEmpty()) {
                                        stripePercentage = Double.parseDouble(dayCareAccount.getStripe_percentage());
                                    }
                                    if (dayCareAccount.getStripe_fees() != null && !dayCareAccount.getStripe_fees().isEmpty()) {
                                        stripeFee = Double.parseDouble(dayCareAccount.getStripe_fees());
                                    }
                                }
                                invoiceStudentAdapter.notifyDataSetChanged();
                                // The subtotal shows the raw double, such as 200.0, while the
                                // service fee and total are rounded to two decimals.
                                subTotal.setText(currency.getCurrencySymbol() + " " + total);
                                double pg_fee = ((total / 100) * stripePercentage);
                                double paymentFees = pg_fee + stripeFee;
                                double total_amount = total + paymentFees;
                                double application_amount = pg_fee + stripeFee;
                                // When parent_payable is "on", the fees are shown and added to
                                // total_Fee, which the pay button sends on. Otherwise the fee row
                                // is left as it is and total_Fee equals total.
                                if (dayCareAccount.getParent_payable().equalsIgnoreCase("on")) {
                                    serviceFeeLayout.setVisibility(View.VISIBLE);
                                    serviceFee.setText(String.format(currency.getCurrencySymbol() + " %.2f", application_amount));
                                    total_Fee = total + paymentFees;
                                } else {
                                    total_Fee = total;
                                }

                                totalAmount.setText(String.format(currency.getCurrencySymbol() + " %.2f", total_Fee));
                                totalAmountLayout.setVisibility(View.VISIBLE);
                                mLoadingUtils.hide();

                            }
                        } else {
                            if (dayCareAccount.getDaycareStripeId() != null && !dayCareAccount.getDaycareStripeId().isEmpty()) {
                                if (dayCareAccount.getStripe_percentage() != null && !dayCareAccount.getStripe_percentage().isEmpty()) {
                                    stripePercentage = Double.parseDouble(dayCareAccount.getStripe_percentage());
                                }
                                if (dayCareAccount.getStripe_fees() != null && !dayCareAccount.getStripe_fees().isEmpty()) {
                                    stripeFee = Double.parseDouble(dayCareAccount.getStripe_fees());
                                }
                            }
                            invoiceStudentAdapter.notifyDataSetChanged();
                            // Without a currency document the students get no currency or fee
                            // data, and the labels fall back to a "$" prefix using the same
                            // formulas as above.
                            subTotal.setText("$ " + total);
                            double pg_fee = ((total / 100) * stripePercentage);
                            double paymentFees = pg_fee + stripeFee;
                            double total_amount = total + paymentFees;
                            double application_amount = pg_fee + stripeFee;
                            if (dayCareAccount.getParent_payable().equalsIgnoreCase("on")) {
                                serviceFeeLayout.setVisibility(View.VISIBLE);
                                serviceFee.setText(String.format("$ %.2f", application_amount));
                                total_Fee = total + paymentFees;
                            } else {
                                total_Fee = total;
                            }

                            totalAmount.setText(String.format("$ %.2f", total_Fee));
                            totalAmountLayout.setVisibility(View.VISIBLE);
                            mLoadingUtils.hide();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                        if (firebaseFirestoreException.getCode().value() == 7) {
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });
    }

    /**
     * Fetches the logged-in user's daycare and hands each matching document to getCurrency. An
     * empty or failed result only hides the loader, and the method returns at once when the
     * fragment is detached.
     */
    public void getDayCareInfoForCurrency() {
        if (getActivity() == null) {
            return;
        }
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", userSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {

                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty()
                                && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                DayCare dayCareAccount = new DayCare(document.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                getCurrency(dayCareAccount);
                            }
                        } else {
                            mLoadingUtils.hide();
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
                    Utils.showAlert(getActivity(), "" + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // LoadingUtils needs an Activity, so the attaching context is cast. The interaction
        // callback is later used by the action bar's invoice button.
        mLoadingUtils = new LoadingUtils((Activity) context);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The views are bound here and bound again to the same view in onViewCreated.
        View view = inflater.inflate(R.layout.fragment_edit_invoice_amount, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Zeroes the shared totals so a later instance does not start from this one's sum.
        total = 0;
        total_Fee = 0;
    }

    @Override
    public void onDestroyView() {
        // Another instance may already have pointed the static labels at its own view. Comparing
        // against this view's subTotal clears them only while they still belong to this fragment.
        if (getView() != null && subTotal == getView().findViewById(R.id.subTotal)) {
            subTotal = null;
            serviceFee = null;
            totalAmount = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);
        // The totals are reset before any query adds to them, because the static values may still
        // hold a previous instance's sums.
        total = 0;
        total_Fee = 0;
        // The static labels point at this view so other code can update them while this instance
        // is shown.
        subTotal = view.findViewById(R.id.subTotal);
        serviceFee = view.findViewById(R.id.serviceFee);
        totalAmount = view.findViewById(R.id.totalAmount);
        // The session is stored before getStudents, whose callbacks read the logged user's id and
        // daycare code from it.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        mDayCareCode = userSession.getLoggedUserData().getDaycareCode();

        mAlertDialogHandlerOptional = new AlertDialogHandlerOptional(getActivity().getSupportFragmentManager());
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        String userId = MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserId();

        mAesCbc = new AesCbc();

        // The adapter is set before the queries start, so later callbacks have something to
        // notify.
        initStudensts();
        initActionBar();
        getStudents();
        // The loader is shown after getStudents starts because the query callbacks arrive only
        // later on the main thread, and it is they that hide it.
        mLoadingUtils.show();
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each laid-out row's EditText is read by adapter position; a row not laid out gives
                // the amount its student holds, which the row's watcher kept up to date. The text
                // replaces the pending amount stored for that student id.
                for (int i = 0; i < mDisplayStudentsList.size(); i++) {
                    RecyclerView.ViewHolder holder = rv_invoice_students.findViewHolderForAdapterPosition(i);
                    String s = holder == null ? String.valueOf(mDisplayStudentsList.get(i).getPendingAmount())
                            : ((EditText) holder.itemView.findViewById(R.id.edttxt_pending_amt)).getText().toString();
                    studentsAmount.put(mDisplayStudentsList.get(i).getStudentId(), s);

                }
                // The check and the amounts handed on come from the static totals, which the rows'
                // watcher keeps at the sum of the typed amounts. The typed values also travel
                // inside studentsAmount, as unparsed text. Application fee and fee are passed as 0,
                // and total_Fee is passed as both the amount and the total.
                if (total > 0) {
                    paymentScreen(total_Fee, 0, total_Fee, 0);
                } else {
                    // A zero total, for example when no student loaded or every amount was
                    // cleared, blocks navigation and shows an alert instead.
                    new Alert(getActivity(), "Amount should be graterthan zero").show();
                }

            }
        });
    }
}
