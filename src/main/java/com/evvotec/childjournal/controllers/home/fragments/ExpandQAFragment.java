/*
 * Shows the questions and answers for one FAQ heading in an expandable list. The FaqModel arrives
 * in the arguments; onViewCreated binds the views, sets the action bar title from the heading and
 * starts a Firestore read of faq/{teacher or parents}/{heading}. On success each returned document
 * becomes a QuestionAnswer, the list is stored on the model and handed to ExpandQAListAdapter. A
 * loading indicator created in onAttach is shown while the read runs. A permission-denied failure
 * shows a dedicated dialog, and any other failure shows the error message.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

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
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ExpandQAListAdapter;
import com.evvotec.childjournal.model.FaqModel;
import com.evvotec.childjournal.model.QuestionAnswer;

import java.util.ArrayList;
import java.util.List;

import shiva.joshi.common.receivers.ConnectivityReceiver;

public class ExpandQAFragment extends Fragment {
    public final static String TAG = ExpandQAFragment.class.getSimpleName();

    @BindView(R.id.elv_answers)
    ExpandableListView mElvAnswers;
    /**
     * Created in onAttach, so it exists before onViewCreated starts the Firestore read that shows
     * and hides it.
     */
    private LoadingUtils mLoadingUtils;

    /**
     * Read from the arguments; its question list is replaced when the Firestore read succeeds.
     */
    FaqModel faqModel;
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast requires the host context to be an Activity, otherwise attaching throws
        // ClassCastException.
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    public ExpandQAFragment() {
        // Required empty public constructor
    }

    /**
     * static instance constructor for providing regs bundle data.
     */
    public static ExpandQAFragment newInstance(Bundle bundle) {
        ExpandQAFragment expandQAFragment = new ExpandQAFragment();
        expandQAFragment.setArguments(bundle);
        return expandQAFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_expand_qa, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);

        // A new permission-denied dialog helper is made each time the view is created, tied to the
        // current activity.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        Bundle bundle = getArguments();
        String title = "";
        if (bundle != null) {
            // This key must match the one the caller used when building the bundle for
            // newInstance.
            faqModel = (FaqModel) bundle.getSerializable("bundle_key_faq_model");
            if (faqModel != null) {
                // When there is no model, title stays empty and initActionBar falls back to the
                // "FAQ's" label.
                title = faqModel.getHeading();
                initListView(faqModel);
            }
        }

        // Runs even without a model, so the action bar is always set up while the fragment has an
        // activity.
        initActionBar(Utils.upperCaseFirst(title));
    }

    /**
     * The left icon depends on back-stack depth: with more than one entry it shows back and pops
     * the stack; otherwise it shows the drawer toggle and opens the navigation drawer.
     */
    private void initActionBar(String name) {

        if (getActivity() != null) {

            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                if (name.equalsIgnoreCase(""))
                    name = "FAQ's";
                Utils.actionbarImplement(getActivity(), name, 0, "", R.drawable.back, "", 0);
                // The right action bar control is disabled on this screen in both branches.
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The activity is checked again at click time because the fragment may
                        // have been detached since the listener was set.
                        if (getActivity() != null)
                            getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                if (name.equalsIgnoreCase(""))
                    name = "FAQ's";
                Utils.actionbarImplement(getActivity(), name, 0, "", R.drawable.toggle, "", 0);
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

    /**
     * The argument is the same object as the faqModel field set just before the call; the read
     * uses the field's heading.
     */
    private void initListView(FaqModel faqModel) {
        getFaqCategoriesData(MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserType());
    }

    private void getFaqCategoriesData(final String userType) {

        // Maps the user type to the document name: "teacher" stays "teacher", "parent" becomes
        // "parents"; any other type leaves the path unchanged.
        String mDocPath = "";
        if (userType.equals("teacher"))
            mDocPath = "teacher";
        else if (userType.equals("parent"))
            mDocPath = "parents";
        // Shown before the asynchronous read; the completion listener and the failure listener
        // both hide it.
        mLoadingUtils.show();
        FirebaseFirestore db = FirebaseFirestore.getInstance();

        // For example, a parent viewing heading "Billing" reads collection faq/parents/Billing.
        db.collection("faq")
                .document(mDocPath).collection(faqModel.getHeading())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {

                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // The completion listener runs on failure too; it then only hides the
                        // loader, and the failure listener shows the error.
                        if (task.isSuccessful()) {
                            QuerySnapshot documentSnapshots = task.getResult();
                            List<DocumentSnapshot> list = documentSnapshots.getDocuments();
                            ArrayList<QuestionAnswer> qaList = new ArrayList<>();
                            for (DocumentSnapshot snapshot : list) {
                                // Null snapshots are skipped, so the list holds one entry per
                                // non-null document.
                                if (snapshot != null) {
                                    QuestionAnswer faqCategoryModel = new QuestionAnswer(snapshot.getData());
                                    qaList.add(faqCategoryModel);
                                }
                            }
                            // Replaces any earlier question list on the model, then the adapter is
                            // built from that stored list.
                            faqModel.setQuestionAnswers(qaList);
                            ExpandQAListAdapter listAdapter = new ExpandQAListAdapter(getActivity(), faqModel.getQuestionAnswers());
                            mElvAnswers.setAdapter(listAdapter);
                        }
                        // Runs for both outcomes, so the loader is hidden even when the read
                        // fails.
                        mLoadingUtils.hide();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        // 7 is the Firestore PERMISSION_DENIED code
                        if (((FirebaseFirestoreException) e).getCode().value() == 7) {
                            // Permission-denied errors get the dedicated dialog instead of the raw
                            // exception message.
                            alertDialogPermissionDeniedFragment.showAlert();
                        } else {
                            // The empty-string prefix turns a null message into the text "null"
                            // rather than passing null.
                            Utils.showAlert(getActivity(), "" + e.getMessage());
                        }
                    }
                });

    }

    /**
     * Returns true and shows an alert only when the fragment has an activity and there is no
     * connection; with no activity it returns false without checking.
     */
    private boolean internetNotAvailable(){
        if(getActivity() != null) {
            if (!ConnectivityReceiver.isConnected(getActivity())) {
                new Alert(getActivity(), getString(R.string.interent_not_available)).show();
                return true;
            } else {
                return false;
            }
        }
        return false;
    }
}
