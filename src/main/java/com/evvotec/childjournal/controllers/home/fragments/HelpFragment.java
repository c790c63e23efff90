/*
 * Shows a help menu of five cards and turns card taps into navigation requests sent to the hosting
 * activity. The host is captured in onAttach as an OnFragmentInteraction and released in onDetach.
 * The cards are bound to fields in onCreateView and cleared in onDestroyView through the stored
 * Unbinder. onViewCreated reads the logged-in user's type, sets up the shared action bar, and then
 * wires the cards so that a tap passes an empty Bundle and the destination fragment's TAG to the
 * host.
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
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;

/**
 * A simple {@link Fragment} subclass. Use the
 * {@link HelpFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class HelpFragment extends Fragment {


    /**
     * Simple class name. Other fragments' TAG values like this one are the destination keys passed
     * to onFragment below.
     */
    public static final String TAG = HelpFragment.class.getSimpleName();

    @BindView(R.id.cv_faqs)
    CardView mCvFaqs;
    @BindView(R.id.cv_videos)
    CardView mCvVideos;
    @BindView(R.id.cv_report_issue)
    CardView mCvReportIssue;
    @BindView(R.id.cv_refer_friend)
    CardView mCvReferFriend;
    @BindView(R.id.cv_about)
    CardView mCvAbout;

    /**
     * Holds the Unbinder returned by the bind in onCreateView. onDestroyView calls unbind on it to
     * null the card fields, so it must be set before the view is torn down.
     */
    Unbinder unbinder;

    /**
     * Non-null only between onAttach and onDetach. Every card listener calls through it.
     */
    private OnFragmentInteraction mOnFragmentInteraction;

    public HelpFragment() {
        // Required empty public constructor
    }

    /**
     * Chooses the left control from the back stack depth. With more than one entry (for example a
     * count of 2) there is an earlier screen, so the back icon pops one entry. With 0 or 1 entries
     * the toggle icon opens HomeActivity's drawer. The right control is disabled in both cases.
     */
    private void initActionBar(){

        // Returns early when not attached, because both branches need the activity and its
        // fragment manager.
        if(getActivity()==null)
            return;

        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1){
            Utils.actionbarImplement(getActivity(), getString(R.string.help_title),0 ,"",R.drawable.back,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Checked again at click time because the fragment may have been detached
                    // after the listener was set.
                    if(getActivity()!=null)
                        getActivity().getSupportFragmentManager().popBackStack();
                }
            });

        }else {
            Utils.actionbarImplement(getActivity(), getString(R.string.help_title),0 ,"",R.drawable.toggle,"",0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }


    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param bundle is set of data received by fragment.

     * @return A new instance of fragment HelpFragment.
     */
    public static HelpFragment newInstance(Bundle bundle) {
        // The arguments go through setArguments so the framework keeps them when it recreates the
        // fragment. This screen never reads them itself.
        HelpFragment fragment = new HelpFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // The host must implement OnFragmentInteraction. Any other context fails here at attach
        // time, not on the first card tap.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View view = inflater.inflate(R.layout.fragment_help, container, false);

        unbinder = ButterKnife.bind(this,view);


        return  view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound card fields once the view is gone, so they do not hold the old
        // hierarchy. A second unbind on the same Unbinder throws IllegalStateException.
        unbinder.unbind();



    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference so the detached fragment no longer keeps the activity.
        mOnFragmentInteraction = null;

    }
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // Read before wiring because the refer-a-friend card depends on it. This assumes a
        // logged-in user whose data is present in the session.
        String userType = MyApplication.getMyApplicationInstance().getUserSession().getLoggedUserData().getUserType();

        // Runs on every view creation, so the back-or-toggle choice matches the back stack at that
        // moment.
        initActionBar();

        if (mCvFaqs != null) {
            mCvFaqs.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    // The Bundle is empty: the destination gets no arguments from this screen, and
                    // the host decides what to show from the TAG alone.
                    mOnFragmentInteraction.onFragment(bundle, FaqCategoriesFragment.TAG);
                }
            });
        }

        if (mCvAbout != null) {
            mCvAbout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    mOnFragmentInteraction.onFragment(bundle, AboutFragment.TAG);
                }
            });
        }

        if (mCvReportIssue != null) {
            mCvReportIssue.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    mOnFragmentInteraction.onFragment(bundle, ReportIssueFragment.TAG);
                }
            });
        }

        if (mCvVideos != null) {
            mCvVideos.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    mOnFragmentInteraction.onFragment(bundle, VideoListFragment.TAG);
                }
            });
        }

        if (mCvReferFriend != null) {

            // The comparison is exact and case-sensitive against "teacher". A teacher's card gets
            // no click listener.
            if (userType.equals("teacher")){
                mCvReferFriend.setVisibility(View.GONE);
            }else {
                mCvReferFriend.setVisibility(View.GONE);
                mCvReferFriend.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        mOnFragmentInteraction.onFragment(bundle, ReferFragment.TAG);
                    }
                });
            }


        }
    }
}
