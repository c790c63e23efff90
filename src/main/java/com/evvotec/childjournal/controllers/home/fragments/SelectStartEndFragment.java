/*
 * Shows a choice between start and stop, plus an absent option in some cases, for the activity
 * type passed in the fragment's arguments. onAttach requires the host to implement
 * OnFragmentInteraction. onCreateView inflates and binds the layout. onViewCreated reads the type,
 * sets up the action bar, adjusts the caption, labels and absent option, and attaches the click
 * handlers. Each tap does not switch screens by itself. It reports a code and
 * SelectChildrenForActivityFragment.TAG to the host, which decides what follows.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.Globals;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.AlertDialogHandler;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;

import java.util.ArrayList;

public class SelectStartEndFragment extends Fragment {
    public static final String TAG = SelectStartEndFragment.class.getSimpleName();

    Unbinder unbinder;
    @BindView(R.id.ll_start)
    LinearLayout llStart;
    @BindView(R.id.ll_stop)
    LinearLayout llStop;
    @BindView(R.id.ll_absent)
    LinearLayout llAbsent;
    @BindView(R.id.tv_start)
    TextView tvStart;
    @BindView(R.id.tv_stop)
    TextView tvStop;
    @BindView(R.id.text_view_caption)
    TextView mTextViewCaption;
    @BindView(R.id.tv_absent)
    TextView tvAbsent;
    /**
     * Set in onAttach and used by all three click handlers. Without it, those handlers would fail
     * with a NullPointerException.
     */
    OnFragmentInteraction mOnFragmentInteraction;
    Bundle bundle;
    /**
     * Stays 0 when there are no arguments. In that case neither the nap branch nor the
     * check-in/out branch in onViewCreated matches, and the layout's default texts remain.
     */
    int mActivityType;
    private AlertDialogHandler mAlertDialogHandler;

    private void SwitchToSelectChildrenForActivitiesFragment(Bundle bundlex) {
        Globals.fragment = new SelectChildrenForActivityFragment();
        bundlex.putInt("activity_type", mActivityType);
        bundlex.putString("bundle_key_room_id",
                "");
        Utils.SwitchFragements(getActivity(), Globals.fragment, bundlex);
    }

    /**
     * The left action-bar button depends on back stack depth. With more than one entry it shows a
     * back icon that pops the stack. Otherwise it shows the toggle icon, which opens
     * HomeActivity's navigation drawer through its static fields. In both cases the title comes
     * from the activity type, so mActivityType must be read before this runs.
     */
    private void initActionBar() {
        if (getActivity() != null) {
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), Utils.getActivityTitle(getActivity(), mActivityType), 0, "", R.drawable.toggle, "", 0);
                Utils.relRight.setEnabled(true);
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
     * The bundle becomes the fragment's arguments, which onViewCreated reads under the key
     * "bundle_key_activity_type".
     */
    public static SelectStartEndFragment newInstance(Bundle bundle) {
        SelectStartEndFragment fragment = new SelectStartEndFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Failing here at attach time surfaces a host that cannot receive the start/stop/absent
        // codes, instead of a later crash on the first tap.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_select_start_end, container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view fields bound in onCreateView. The view objects must not be touched
        // after this.
        unbinder.unbind();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mAlertDialogHandler = new AlertDialogHandler(getActivity().getSupportFragmentManager());
        this.bundle = getArguments();
        if (this.bundle != null) {
            // The key read here is "bundle_key_activity_type".
            this.mActivityType = getArguments().getInt("bundle_key_activity_type");
        }
        initActionBar();

        // 3: nap, 5: check in/out
        if (mActivityType == Constants.ACTIVITY_TYPE_NAP) {
            llAbsent.setVisibility(View.GONE);
            mTextViewCaption.setText(R.string.please_select_nap);
        } else if (mActivityType == Constants.ACTIVITY_TYPE_CHECK_IN_OUT) {
            // The cast assumes the host is HomeActivity and would throw ClassCastException
            // otherwise. The absent option is shown only when the student id list is null or
            // empty. When ids are present, it is hidden and the action bar is replaced with a
            // fixed "Check In/Out" title and a back button. This overrides what initActionBar set,
            // whatever the back stack depth.
            ArrayList<String> mStudentIds = ((HomeActivity) getActivity()).getmStudentIdsList();
            if (!(mStudentIds != null && ((HomeActivity) getActivity()).getmStudentIdsList().size() > 0)) {
                llAbsent.setVisibility(View.VISIBLE);
                mTextViewCaption.setText(R.string.please_select_check_in_out);
                tvStart.setText(R.string.check_in_text);
                tvStop.setText(R.string.check_out_text);
            } else {
                llAbsent.setVisibility(View.GONE);
                mTextViewCaption.setText(R.string.please_select_check_in_out);
                tvStart.setText(R.string.check_in_text);
                tvStop.setText(R.string.check_out_text);
                Utils.actionbarImplement(getActivity(), "Check In/Out", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(true);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            }

        }

        // The codes are 0 for start, 1 for stop and 10 for absent. The host interprets these
        // numbers, so changing them means changing the host's handling too.
        llStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnFragmentInteraction.onFragment(0, SelectChildrenForActivityFragment.TAG);
            }

        });

        llStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnFragmentInteraction.onFragment(1, SelectChildrenForActivityFragment.TAG);
            }

        });

        llAbsent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnFragmentInteraction.onFragment(10, SelectChildrenForActivityFragment.TAG);
            }

        });
    }
}
