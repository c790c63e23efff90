/*
 * Shows the saved invoice templates for the logged-in user's daycare in a list, and passes the id
 * of a tapped template to the host activity. When the view is created, it binds the empty-state
 * label, sets up the action bar and the RecyclerView with an adapter that wraps mInvoiceList, and
 * then queries Firestore. The query callbacks fill that same list and show or hide the empty-state
 * label. The host activity must implement OnFragmentInteraction; onAttach stores it in a static
 * field that item clicks use and that onDetach clears. onAttach must run before the view exists,
 * because the query uses the loading indicator that onAttach creates.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.SavedInvoiceAdapter;
import com.evvotec.childjournal.model.SavedInvoice;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;

public class SavedInvoicesFragment extends Fragment {

    public static final String TAG = SavedInvoicesFragment.class.getSimpleName();
    /**
     * This field is static, so item clicks from every instance go to the most recently attached
     * host, until that fragment detaches.
     */
    public static OnFragmentInteraction mOnFragmentInteraction;
    /**
     * This view is looked up by id in onViewCreated rather than bound, because it has no BindView
     * annotation.
     */
    RecyclerView rv_items_list;
    /**
     * Shown when the query returns no templates or fails, and hidden once at least one template
     * loads.
     */
    @BindView(R.id.txt_no_invoice)
    TextView txt_no_invoice;
    private LoadingUtils mLoadingUtils;
    private AesCbc mAesCbc;
    private UserServices userServices;
    private UserSession mUserSession;
    /**
     * The adapter holds this same list by reference, so the query fills it in place and only a
     * notify is needed to redraw; the list object is never replaced.
     */
    private ArrayList<SavedInvoice> mInvoiceList = new ArrayList<>();
    private SavedInvoiceAdapter savedInvoicesAdapter;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
 

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The context is cast to Activity, so attaching to a context that is not an Activity
        // throws ClassCastException before the interface check below.
        mLoadingUtils = new LoadingUtils((Activity) context);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        // A host without the callback interface fails here at attach time rather than at the first
        // item click.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        // Clears the shared listener only if it still points at this fragment's host, so a newer
        // instance attached to another activity keeps its own listener.
        if (mOnFragmentInteraction == getActivity()) {
            mOnFragmentInteraction = null;
        }
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater mInflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = mInflater.inflate(R.layout.fragment_saved_invoices, viewGroup, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAesCbc = new AesCbc();
        userServices = new UserServicesImpl();
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        hideKeyboard();
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        rv_items_list=view.findViewById(R.id.rv_items_list);
     
        initActionBar();

        // The adapter must exist before the query starts, because the success callback calls
        // notifyDataSetChanged on it.
        initRvInvoices();
        getInvoices();

    }

    /**
     * Clears the list, shows the loader and fetches every saved_invoice_templates document whose
     * daycare_code equals the logged user's daycare code. Each document becomes a SavedInvoice
     * that takes the currency symbol InvoiceFragment holds at that moment.
     */
    private void getInvoices() {
        mLoadingUtils.show();
        mInvoiceList.clear();
        FirebaseFirestore db =  FirebaseFirestore.getInstance();
        db.collection("saved_invoice_templates").whereEqualTo("daycare_code",mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            for (DocumentSnapshot document : task.getResult().getDocuments()) {
                                SavedInvoice invoice=new SavedInvoice(document.getData());
                                mInvoiceList.add(invoice);
                                invoice.setCurrencySymbol(InvoiceFragment.currencyString);

                            }
                            // For example, three matching documents give a size of 3, so the
                            // adapter redraws and the label hides; zero documents leave the list
                            // empty and show the label.
                            if (mInvoiceList.size()>0){
                                savedInvoicesAdapter.notifyDataSetChanged();
                                txt_no_invoice.setVisibility(View.GONE);
                            }
                            else {
                                txt_no_invoice.setVisibility(View.VISIBLE);

                            }

                        } else {
                            // A failed task reaches both this branch and the failure listener
                            // below, so both run and each one hides the loader.
                            txt_no_invoice.setVisibility(View.VISIBLE);
                            mLoadingUtils.hide();
                            // The fragment may have detached before the callback arrives, in which
                            // case getActivity returns null and no alert is shown.
                            if (getActivity() != null) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong));
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // 7 is the Firestore PERMISSION_DENIED code
                        if (((FirebaseFirestoreException)e).getCode().value()==7){
                            alertDialogPermissionDeniedFragment.showAlert();
                        }else{
                            Log.e("ERROR",e.getMessage());
                            Utils.showAlert(getActivity(),e.getMessage()+"");
                        }
                    }
                });
    }

    /**
     * Hides the soft keyboard using the focused view's window token, and falls back to a new View
     * when nothing has focus. It returns without doing anything if the input service is
     * unavailable.
     */
    private void hideKeyboard() {

        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
        if(imm == null)
            return;

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

    }

    /**
     * Chooses the title and left button from the back stack depth. With more than one entry, for
     * example a count of 2, it shows "Saved Invoices" with a back icon that pops the stack;
     * otherwise it shows "Billing" with a toggle that opens the home drawer.
     */
    private void initActionBar(){
        if (getActivity()!=null){
            int stack=getActivity().getSupportFragmentManager().getBackStackEntryCount();

                if (stack>1){
                    Utils.actionbarImplement(getActivity(), "Saved Invoices",
                            0, "", R.drawable.back, "", 0);
                   Utils.relRight.setEnabled(true);
                    Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    });
                }else{

                    Utils.actionbarImplement(getActivity(), "Billing",
                            0, "", R.drawable.toggle, "", 0);
                   Utils.relRight.setEnabled(true);
                    Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            HomeActivity.mDrawerLayout.
                                    openDrawer(HomeActivity.mDrawerListLayout);
                        }
                    });

                }

             
        }



    }

    /**
     * Uses a vertical linear layout with default item animations, then attaches the adapter.
     */
    private void initRvInvoices() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        rv_items_list.setLayoutManager(layoutManager);
        rv_items_list.setItemAnimator(new DefaultItemAnimator());

        setAdapter();

    }

    /**
     * Creates the fragment and stores the given bundle as its arguments.
     */
    public static SavedInvoicesFragment newInstance(Bundle extras) {
        SavedInvoicesFragment fragment = new SavedInvoicesFragment();
        fragment.setArguments(extras);
        return fragment;
    }
    /**
     * Wraps mInvoiceList in a SavedInvoiceAdapter. A tap puts the item's template id under the key
     * templateid and asks the host, through the static listener, to open the fragment tagged
     * CreateInvoiceFragment.TAG.
     */
    private void setAdapter() {
        savedInvoicesAdapter = new SavedInvoiceAdapter(getActivity(), mInvoiceList);
        rv_items_list.setAdapter(savedInvoicesAdapter);
        savedInvoicesAdapter.setOnItemClickListener(new OnItemClickListener<SavedInvoice>() {
            @Override
            public void onItemClick(SavedInvoice item, int position) {

                Bundle invoice_data=new Bundle();
                invoice_data.putString("templateid",item.getTemplateid());

                mOnFragmentInteraction.onFragment(invoice_data,CreateInvoiceFragment.TAG);

            }

        });
    }
}
