/*
 * Shows an About screen with three cards, for terms and conditions, privacy and app version, whose
 * taps ask the host activity to open an information screen for the chosen option. The host must
 * implement OnFragmentInteraction; this is checked in onAttach and the reference is released in
 * onDetach. The card views are bound in the view callbacks and unbound in onDestroyView. The
 * action bar is set up each time the view is created, and its left button depends on the back
 * stack depth.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;

public class AboutFragment extends Fragment {
    public static final String TAG = AboutFragment.class.getSimpleName();
    private OnFragmentInteraction mOnFragmentInteraction;

    @BindView(R.id.cv_terms_conditions)
    CardView mCvTermsConditions;
    @BindView(R.id.cv_privacy)
    CardView mCvPrivacy;
    @BindView(R.id.cv_app_version)
    CardView mCvAppVersion;
    Unbinder unbinder;


    /**
     * With more than one back stack entry, the left button shows a back arrow that pops this
     * screen; with one or none, it shows the menu toggle that opens the home drawer. For example,
     * when the screen is reached from another screen with two entries, the back arrow is shown.
     * Both branches disable the right button.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), getString(R.string.title_about), 0,
                        "", R.drawable.back,
                        "", 0);

                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), getString(R.string.title_about), 0,
                        "", R.drawable.toggle,
                        "", 0);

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
     * Factory that attaches the given arguments before the fragment is added.
     */
    public static AboutFragment newInstance(Bundle args) {
        AboutFragment fragment = new AboutFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The option index travels under the key "bundle_key_about_option" and is handed to the host
     * together with the InformationFragment tag.
     */
    private void openInformationScreen(int index) {
        Bundle bundle = new Bundle();
        bundle.putInt("bundle_key_about_option", index);

        mOnFragmentInteraction.onFragment(bundle, InformationFragment.TAG);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing fast here means a host without the callback crashes on attach rather than later,
        // on a card tap.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound card fields so they do not keep views that have been destroyed.
        unbinder.unbind();
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Dropped so the detached fragment no longer refers to the host.
        mOnFragmentInteraction = null;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        initActionBar();
        // Each card passes its own Constants option to openInformationScreen.
        mCvTermsConditions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInformationScreen(Constants.OPTION_TERMS_CONDITIONS);
            }
        });

        mCvPrivacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInformationScreen(Constants.OPTION_PRIVACY);
            }
        });

        mCvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openInformationScreen(Constants.OPTION_APP_VERSION);
            }
        });
    }
}
