/*
 * Shows the wall-post screen. Once the layout is inflated and bound, it loads the logged-in user's
 * profile picture, sets up the host activity's shared action bar and builds a bottom-sheet chooser
 * for the kind of new post. onViewCreated fixes the order: bind views, read the session, hide the
 * keyboard, set up the action bar (which wires the right button to the chooser), then create the
 * chooser in showFilter. Choosing a discussion asks the host, through OnFragmentInteraction, to
 * show the discussion-creation screen, while choosing a photo just closes the sheet. The event-bus
 * registration lasts from onCreate to onDestroy, and the view bindings last from onViewCreated to
 * onDestroyView.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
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
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnFragmentInteraction;
import com.evvotec.childjournal.app.service.UserServices;
import com.evvotec.childjournal.app.service.impl.UserServicesImpl;
import com.evvotec.childjournal.app.utilities.ActionBar;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.sessions.UserSession;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.squareup.otto.Bus;

public class ViewWallPostFragment extends Fragment
{
    public static final String TAG = ViewWallPostFragment.class.getSimpleName();
    private AesCbc mAesCbc;
    private Bus mBus;
    /**
     * Both this and mLlMiddle are looked up from the host's action bar in actionbarImplement and
     * stay null until that runs with an activity present.
     */
    private ImageView mImgInternetConnection;
    private LinearLayout mLlMiddle;
    private UserSession mUserSession;
    private ImageLoader mImageLoader;
    private OnFragmentInteraction mOnFragmentInteraction;
    private LoadingUtils mLoadingUtils;
    private UserServices userServices;
    private Unbinder mUnbinder;

    /**
     * Created in showFilter and shown by the action bar's right button. onViewCreated runs
     * showFilter before any click can arrive, so the button finds it assigned.
     */
    BottomSheetDialog dialog;

    @BindView(R.id.userImg)
    ImageView userImg;

    /**
     * This field has no binding annotation, so onViewCreated looks it up by id and the unbinder
     * never clears it.
     */
    RecyclerView rv_posts_list;

    @BindView(R.id.shareSomething)
    EditText shareSomething;

    @BindView(R.id.discuss_layout)
    LinearLayout discuss_layout;

    @BindView(R.id.newPostLayout)
    LinearLayout newPostLayout;

    @BindView(R.id.newphoto_layout)
    LinearLayout newphoto_layout;

    @BindView(R.id.txt_no_data)
    TextView txt_no_data;


    //ActionBar
    private RelativeLayout relLeft, relRight;
    private TextView txtTitle;
    private ImageView imgArrow, imgCentre;

    /**
     * Resets the host activity's shared action bar for this screen. It sets the left and right
     * labels and icons, hides the centre image and the select-all toggle, clears the arrow image
     * and gives the middle area a touch background. It stores relLeft, relRight and txtTitle in
     * fields that initActionBar and onViewCreated use afterwards. Without an activity it returns
     * early and leaves them unset.
     */
    public void actionbarImplement(String text, int leftImg, String exitText, int rightImg) {

        if (getActivity() == null) {
            return;
        }
        // The found view is cast to ActionBar, so the host layout's actionbar id must have that
        // type or a ClassCastException is thrown. The lookups below assume each id exists under
        // it.
        View view = (ActionBar) getActivity().findViewById(R.id.actionbar);
        relLeft = ((RelativeLayout) view.findViewById(R.id.relLeft));
        relRight = ((RelativeLayout) view.findViewById(R.id.relRight));
        txtTitle = ((TextView) view.findViewById(R.id.txtTitle));
        txtTitle.setClickable(false);
        txtTitle.setFocusable(false);
        TextView livetxtLeftAction = (TextView) view.findViewById(R.id.txtLeftAction);
        TextView livetxtRight = (TextView) view.findViewById(R.id.txtRytAction);
        imgCentre = (ImageView) view.findViewById(R.id.imCentreAction);
        imgCentre.setVisibility(View.GONE);
        imgArrow = (((ImageView) view.findViewById(R.id.img_arrow)));
        // Resource id 0 clears whatever arrow image an earlier screen left on the shared bar.
        imgArrow.setImageResource(0);
        imgArrow.setVisibility(View.VISIBLE);
        mLlMiddle = (LinearLayout) view.findViewById(R.id.ll_middle);
        mImgInternetConnection = (ImageView) view.findViewById(R.id.imgInternetConnection);


        // Resolving the theme attribute gives the resource id of the platform's pressed-state
        // background, so the middle area shows touch feedback once it is clickable.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        mLlMiddle.setBackgroundResource(typedValue.resourceId);
        mLlMiddle.setClickable(true);
        ImageView imLeftAction = (ImageView) view.findViewById(R.id.imLeftAction);
        ImageView imRytAction = (ImageView) view.findViewById(R.id.imRytAction);
        ToggleButton toggleBtnSelectAll = (ToggleButton) view.findViewById(R.id.toggle_btn_select_all);
        toggleBtnSelectAll.setVisibility(View.GONE);
        livetxtLeftAction.setText(text);
        livetxtRight.setText(exitText);
        imLeftAction.setImageResource(leftImg);
        imRytAction.setImageResource(rightImg);
        relLeft.setEnabled(true);
        // The right button starts disabled here, and callers such as initActionBar enable it after
        // this call.
        relRight.setEnabled(false);
    }

    public ViewWallPostFragment() {
        // Required empty public constructor
    }

    /**
     * The arguments go through setArguments so they are kept when the system recreates the
     * fragment.
     */
    public static ViewWallPostFragment newInstance(Bundle bundle) {
        ViewWallPostFragment fragment = new ViewWallPostFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The context is cast to Activity, so a non-activity context throws ClassCastException
        // before the interface check below.
        mLoadingUtils = new LoadingUtils((Activity) context);

        // The host must implement OnFragmentInteraction, because the discussion option in
        // showFilter calls it to switch screens.
        if (context instanceof OnFragmentInteraction){
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mBus = MyApplication.getBus();
        // Registering here and unregistering in onDestroy keeps the bus registration across view
        // recreation, unlike the bindings, which follow the view.
        mBus.register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_view_wall_post, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling after unbind keeps a later call from reaching the binder again, since its unbind
        // throws IllegalStateException once the bindings are cleared.
        if (mUnbinder != null) {
            mUnbinder.unbind();
            mUnbinder = null;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mBus.unregister(this);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding comes first because userImg is used a few lines below.
        mUnbinder = ButterKnife.bind(this, view);

        mAesCbc = new AesCbc();
        rv_posts_list = view.findViewById(R.id.rv_posts_list);

        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();
        hideKeyboard();

        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        // A logged-in user is assumed here: getLoggedUserData supplies the profile address that
        // the loader fetches into userImg.
        mImageLoader.displayImage(mUserSession.getLoggedUserData().getProfileUrl(), userImg);

        userServices = new UserServicesImpl();

        // initActionBar runs before showFilter. This order works because the right button reads
        // dialog only when clicked, and showFilter has assigned it by then.
        initActionBar();
        showFilter();

        // txtTitle is still null when actionbarImplement returned early without an activity.
        if (txtTitle != null) {
            txtTitle.setText("Child Journal");
        }
    }

    /**
     * Hides the soft keyboard using the focused view's window token. When nothing has focus, a
     * fresh unattached View is used instead, and its token is null.
     */
    private void hideKeyboard() {
        View view = getActivity().getCurrentFocus();
        if (view == null) {
            view = new View(getActivity());
        }
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // getSystemService can return null, and then there is no keyboard to hide.
        if (imm == null) {
            return;
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void initActionBar() {
        if (getActivity() == null) {
            return;
        }

        // More than one back-stack entry means this screen sits on top of another, so the left
        // button goes back. Otherwise it opens the drawer held in HomeActivity's static fields.
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            actionbarImplement("", R.drawable.back, "", R.drawable.ic_icons_plus_room);
            // The right button is enabled again because actionbarImplement always leaves it
            // disabled.
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().getSupportFragmentManager().popBackStack();
                }
            });
        } else {
            actionbarImplement("", R.drawable.toggle, "", R.drawable.ic_icons_plus_room);
            relRight.setEnabled(true);
            relLeft.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }

        relRight.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.show();
            }
        });
    }

    /**
     * Builds the bottom-sheet chooser for the kind of new post and stores it in dialog without
     * showing it; the action bar's right button shows it later.
     */
    @SuppressLint("ResourceType")
    public void showFilter() {

        View view = getLayoutInflater().inflate(R.layout.choose_wall_post_type, null);
        dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(view);

        ((CoordinatorLayout.LayoutParams) ((View) view.getParent()).getLayoutParams()).getBehavior();

        ((View) view.getParent()).setBackgroundColor(0);

        // design_bottom_sheet is the material library's container id for the sheet, and its
        // behavior controls the sheet's height and state.
        FrameLayout frameLayout = dialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(frameLayout);

        // A peek height equal to the full screen height, together with the expanded state, opens
        // the sheet at full size instead of partly collapsed.
        behavior.setPeekHeight(Resources.getSystem().getDisplayMetrics().heightPixels);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        LinearLayout r_discussion = view.findViewById(R.id.discussion_layout);
        LinearLayout r_photo = view.findViewById(R.id.photo_layout);

        r_discussion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes no bundle and the discussion fragment's TAG, leaving the host to pick the
                // screen, then dismisses the sheet.
                mOnFragmentInteraction.onFragment(
                        null, CreateNewDiscussionFragment.TAG
                );
                dialog.dismiss();
            }
        });

        r_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The photo option only closes the sheet.
                dialog.dismiss();
            }
        });

    }
}
