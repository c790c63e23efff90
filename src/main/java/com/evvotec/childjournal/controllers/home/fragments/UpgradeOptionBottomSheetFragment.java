/*
 * Shows the upgrade offer and, in onViewCreated, settles which sale to advertise: either the one
 * in the arguments or one read from the active sales in Firestore. showSaleBadge then reveals the
 * sale badge image only when that sale has one. The cross pops this screen off the back stack.
 * Submit checks owner access, pops this screen and asks the host for PaymentUpgradeFragment,
 * passing the sale when one is known.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.model.ChildJournalSale;
import com.evvotec.childjournal.model.User;
import com.evvotec.childjournal.model.sessions.UserSession;

/**
 * The upgrade offer as a screen of its own (HomeActivity's UpgradeOptionBottomSheetFragment tag
 * switches it into the container): the same upgrade_option_fragment layout as HomeActivity's sheet.
 * The cross goes back; submit opens the premium payment for the owner only, with the active sale
 * when there is one.
 */
public class UpgradeOptionBottomSheetFragment extends Fragment {

    public static final String TAG = UpgradeOptionBottomSheetFragment.class.getSimpleName();

    private OnFragmentInteraction mOnFragmentInteraction;
    /**
     * Null until the arguments or the Firestore read supply a sale; submit reads it, so a tap
     * before the read completes goes on with no sale.
     */
    private ChildJournalSale mChildJournalSale;
    /**
     * Kept as a field because showSaleBadge may run from the Firestore callback after
     * onViewCreated has returned.
     */
    private ImageView mImgOff;

    public UpgradeOptionBottomSheetFragment() {
        // Required empty public constructor
    }

    /**
     * The bundle may carry a "child_journal_sale"; otherwise the active sale is read.
     */
    public static UpgradeOptionBottomSheetFragment newInstance(Bundle bundle) {
        UpgradeOptionBottomSheetFragment fragment = new UpgradeOptionBottomSheetFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.upgrade_option_fragment, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ImageView imgCross = view.findViewById(R.id.img_cross);
        mImgOff = view.findViewById(R.id.img_off);
        Button btnSubmit = view.findViewById(R.id.btn_submit);
        // Hidden until showSaleBadge decides there is a badge to show.
        mImgOff.setVisibility(View.GONE);

        Bundle bundle = getArguments();
        // A sale in the arguments skips the Firestore read entirely.
        if (bundle != null && bundle.getSerializable("child_journal_sale") != null) {
            mChildJournalSale = (ChildJournalSale) bundle.getSerializable("child_journal_sale");
            showSaleBadge();
        } else {
            getChildJournalSale();
        }

        imgCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Only the owner may subscribe; everyone else gets the owner-only alert.
     */
    private void submit() {
        if (getActivity() == null) {
            return;
        }
        UserSession userSession = MyApplication.getMyApplicationInstance().getUserSession();
        User user = userSession == null ? null : userSession.getLoggedUserData();
        // Access must equal the yes string resource, ignoring case; a missing session, user or
        // flag gets the same owner-only alert.
        if (user == null || user.getAdminOwnerAccess() == null || !user.getAdminOwnerAccess().equalsIgnoreCase(getString(R.string.yes))) {
            new Alert(getActivity(), getString(R.string.only_the_user_with_owner_access_can_subscribe_to_the_premium_plan)).show();
            return;
        }
        getActivity().getSupportFragmentManager().popBackStack();
        // The sale is passed on only when known; otherwise the payment screen gets no bundle.
        if (mChildJournalSale != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("child_journal_sale", mChildJournalSale);
            mOnFragmentInteraction.onFragment(bundle, PaymentUpgradeFragment.TAG);
        } else {
            mOnFragmentInteraction.onFragment(null, PaymentUpgradeFragment.TAG);
        }
    }

    /**
     * With several active sales the last one wins, as in HomeActivity.getChildJournalSale.
     */
    private void getChildJournalSale() {
        // Reads the sales whose status field equals "active". On failure nothing happens and the
        // badge stays hidden; with no match the field stays null.
        FirebaseFirestore.getInstance().collection("childjournal_sale").whereEqualTo(Constants.STATUS, "active").get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (!task.isSuccessful() || task.getResult() == null) {
                            return;
                        }
                        for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                            mChildJournalSale = new ChildJournalSale(dataSnapshot.getData());
                        }
                        // Called even when no document matched, so the badge is set hidden
                        // explicitly.
                        showSaleBadge();
                    }
                });
    }

    private void showSaleBadge() {
        // The callback may arrive after the view or activity is gone, so it returns instead of
        // touching views.
        if (mImgOff == null || getActivity() == null) {
            return;
        }
        // A sale with a null or empty badge image keeps the badge hidden; otherwise the app's
        // image loader fills the view from the sale's image address.
        if (mChildJournalSale != null && mChildJournalSale.getSaleBadgeImage() != null && !mChildJournalSale.getSaleBadgeImage().isEmpty()) {
            mImgOff.setVisibility(View.VISIBLE);
            MyApplication.getMyApplicationInstance().getImageLoader().displayImage(mChildJournalSale.getSaleBadgeImage(), mImgOff);
        } else {
            mImgOff.setVisibility(View.GONE);
        }
    }
}
