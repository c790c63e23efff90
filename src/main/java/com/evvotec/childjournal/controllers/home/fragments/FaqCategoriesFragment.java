/*
 * Shows the FAQ categories for the logged-in user's role as a list. When the view is created, it
 * reads the user type from the app session, starts an asynchronous Firestore read of one document
 * in the faq collection, and attaches an adapter over mFaqModels. When the read completes, each
 * string in that document's collection array becomes a FaqModel heading, and the adapter is
 * notified. Tapping a category passes its model to the host activity through OnFragmentInteraction
 * to open ExpandQAFragment. The host must implement that interface, and onAttach must run before
 * onViewCreated so that mLoadingUtils exists when the fetch starts.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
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
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.FaqCategoriesAdapter;
import com.evvotec.childjournal.model.FaqModel;

import java.util.ArrayList;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class FaqCategoriesFragment extends Fragment {
    /**
     * Used as the log tag for this fragment's debug output.
     */
    public static final String TAG = FaqCategoriesFragment.class.getSimpleName();
    /**
     * Created in onViewCreated because it needs the activity; the failure callback shows it when
     * Firestore denies access.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.rv_faq_categories)
    RecyclerView mRvCategories;
    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Passed to the adapter in setAdapter; getFaqCategories clears and refills this list, then
     * calls notifyDataSetChanged.
     */
    private ArrayList<FaqModel> mFaqModels = new ArrayList<>();
    private FaqCategoriesAdapter mFaqCategoriesAdapter;
    private LoadingUtils mLoadingUtils;

    public FaqCategoriesFragment() {
    }

    public static FaqCategoriesFragment newInstance(Bundle args) {
        FaqCategoriesFragment fragment = new FaqCategoriesFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq_categories, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // Assumes a logged-in session exists; the user type chooses which FAQ document is read.
        String currentUserType = MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserType();
        alertDialogPermissionDeniedFragment=new AlertDialogPermissionDeniedFragment(getActivity());
        initRvCategories(currentUserType);
        initActionBar();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast assumes the host context is an Activity. The loader is built here, before
        // onViewCreated, because getFaqCategories calls show on it right away.
        mLoadingUtils=new LoadingUtils((Activity) context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            // Fails fast when the host lacks the interface, since item clicks call
            // mOnFragmentInteraction without a null check.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the fragment does not keep the activity reachable after detaching.
        mOnFragmentInteraction = null;
    }

    /**
     * The fetch starts before the adapter is set. This works because the Firestore listeners run
     * later on the main thread, after setAdapter has returned.
     */
    private void initRvCategories(String currentUserType) {
        getFaqCategories(currentUserType);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        mRvCategories.setLayoutManager(layoutManager);
        mRvCategories.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
    }

    private void setAdapter() {
        mFaqCategoriesAdapter = new FaqCategoriesAdapter(getActivity(), mFaqModels);
        mRvCategories.setAdapter(mFaqCategoriesAdapter);
        mFaqCategoriesAdapter.setOnItemClickListener(new OnItemClickListener<FaqModel>() {
            @Override
            public void onItemClick(FaqModel faqModel, int position) {
                Bundle bundle = new Bundle();
                // The model goes in as a Serializable under this key, so the screen opened for
                // ExpandQAFragment.TAG has to read the same key.
                bundle.putSerializable("bundle_key_faq_model", faqModel);
                mOnFragmentInteraction.onFragment(bundle, ExpandQAFragment.TAG);

            }
        });
    }

    /**
     * Maps the session user type to a document name: "parent" reads faq/parents and "teacher"
     * reads faq/teacher, while "school" and any unlisted type keep currentUser at its initial
     * value.
     */
    private void getFaqCategories(final String currentUserType) {
        String currentUser = "";
        switch (currentUserType) {
            case "school":
                break;

            case "parent":
                currentUser = "parents";
                break;

            case "teacher":
                currentUser = "teacher";
                break;
        }

        String finalCurrentUser = currentUser;

        // The list is cleared before the read so a repeat call does not append duplicates. The
        // adapter is not notified until results arrive.
        mFaqModels.clear();
        // A failed task triggers both onComplete and onFailure, so hide runs twice in that case.
        mLoadingUtils.show();

        FirebaseFirestore.getInstance().collection("faq").document(finalCurrentUser)
                .get()
                .addOnCompleteListener(new OnCompleteListener<DocumentSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<DocumentSnapshot> task) {
                        mLoadingUtils.hide();
                        // An unsuccessful task does nothing here; the failure listener reports it.
                        if (task.isSuccessful()) {
                            AppLogger.Logger.debug(TAG, "getFaqCategories() - dataSnapshot: " + task.getResult().toString());
                            if (task == null) {
                                return;
                            }

                            DocumentSnapshot document = task.getResult();
                            // A missing document, or one without a collection field, returns with
                            // the list left empty and the loader already hidden.
                            if (document.getData() == null) {
                                return;
                            }
                            if (document.getData().get("collection") == null) {
                                return;
                            }

                            // The collection field must be a Firestore array of strings. For
                            // example, ["Billing", "Rooms"] yields two headings in that order.
                            for (String collection : (ArrayList<String>) document.getData().get("collection")) {
                                FaqModel faqModel = new FaqModel();
                                faqModel.setHeading(collection);
                                AppLogger.Logger.error("entry.getValue() ", "" + collection);
                                mFaqModels.add(faqModel);
                            }
                            // Redraws the list once all headings from this read have been added.
                            mFaqCategoriesAdapter.notifyDataSetChanged();
                        }
                    }
                })

                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception exception) {
                        mLoadingUtils.hide();
                        // Assumes the failure is a Firestore exception so that its status code can
                        // be inspected.
                        FirebaseFirestoreException firebaseFirestoreException=(FirebaseFirestoreException)exception;
                        // 7 is Firestore's PERMISSION_DENIED code
                        if(firebaseFirestoreException.getCode().value()==7)
                        {
                            // Permission denial gets a dedicated dialog and skips the generic
                            // alert below.
                            alertDialogPermissionDeniedFragment.showAlert();
                            return;
                        }

                        // Every other failure shows the exception message in a generic alert.
                        Utils.showAlert(getActivity(), "" + exception.getMessage());

                    }
                });
    }

    /**
     * Returns true and shows an alert only when an activity is attached and the device is offline.
     * With no activity attached, it returns false without checking connectivity.
     */
    private boolean internetNotAvailable() {
        if (getActivity() != null && !ConnectivityReceiver.isConnected(getActivity())) {
            Alert alert = new Alert(getActivity(), getString(R.string.interent_not_available));
            alert.show();
            return true;
        }
        return false;
    }

    /**
     * Chooses the left action-bar icon from the back-stack depth. With two or more entries, a back
     * arrow pops one entry; with zero or one entry, a toggle opens the drawer. Utils.relLeft and
     * relRight are static views, so the listener set here replaces whatever an earlier screen set.
     */
    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), "FAQ's", 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getActivity() is read again at click time, not captured when the listener is
                    // created.
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "FAQ's", 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Relies on the static drawer fields of HomeActivity, so the host must be that
                    // activity with its drawer already set up.
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

}
