/*
 * Shows the billing screen inside the home activity: a text line with a coloured, tappable range
 * under a shared action bar. onAttach requires the host to implement OnFragmentInteraction.
 * onViewCreated then binds the views and locks the end drawer closed. It then picks a back or
 * drawer button by back-stack depth and styles the text. The action bar views and the drawer sit
 * in static fields of Utils and HomeActivity, so the host must have set them up before this view
 * is created.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.sessions.UserSession;

public class BillingFragment extends Fragment {
    public static final String TAG = BillingFragment.class.getSimpleName();
    /**
     * Set by ButterKnife.bind in onViewCreated and null before that, so setSpanNoRoomStudent must
     * only run after binding.
     */
    @BindView(R.id.txt_bottom)
    TextView txtBottom;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;

    private void initActionBar() {
        if (getActivity() != null) {
            // With more than one back-stack entry there is a screen to return to, so the left
            // button pops the stack; with one or none it opens the navigation drawer instead. For
            // example, a count of 2 gives the back icon and a count of 1 gives the toggle icon.
            if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.back, "", 0);
                Utils.relRight.setEnabled(false);
                Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                });
            } else {
                Utils.actionbarImplement(getActivity(), "Billing", 0, "", R.drawable.toggle, "", 0);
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
     * The bundle is stored as the fragment's arguments, so it stays available when the system
     * recreates the fragment.
     */
    public static BillingFragment newInstance(Bundle bundle) {

        BillingFragment fragment = new BillingFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Colours characters 9 up to 33 of the string resource and removes their underline; the string
     * must be at least 33 characters long or setSpan throws IndexOutOfBoundsException.
     */
    private void setSpanNoRoomStudent() {
        String value = getString(R.string.login_to_login_mychildjournal_com_to_create_amp_send_invoices);
        SpannableString boldedSpannable = new SpannableString(value);
        boldedSpannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {

            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.parseColor("#007bdf"));
            }
        }, 9, 33, 33);
        txtBottom.setText(boldedSpannable);
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan.
        txtBottom.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onAttach(@NonNull Context activity) {
        super.onAttach(activity);
        // The cast assumes the context is an Activity; any other Context throws ClassCastException
        // before the interface check below runs.
        mLoadingUtils = new LoadingUtils((Activity) activity);
        if (activity instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) activity;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_billing, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        // Keeps the end-side drawer shut while this screen is shown.
        HomeActivity.mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END);
        initActionBar();
        setSpanNoRoomStudent();
    }
}
