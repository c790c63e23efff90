/*
 * Shows a three-column grid of activity tiles and gates the custom-activity tile behind a daycare
 * subscription or trial. onViewCreated builds the grid with the gate closed, then queries
 * Firestore for the logged-in user's daycare. Each matching daycare starts a second query on the
 * subscription collection, keyed by its alias code. That callback sets subsriptionCheck, which the
 * tile click handler reads to choose between the upgrade sheet and navigation through the host's
 * OnFragmentInteraction. It also sets the crown on the custom tile and refreshes the adapter, and
 * the loading indicator stays up across both queries until one of their callbacks hides it.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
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
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.ActivitiesGridAdapter;
import com.evvotec.childjournal.model.DashBoardModel;
import com.evvotec.childjournal.model.DayCare;
import com.evvotec.childjournal.model.Listing;
import com.evvotec.childjournal.model.Subscription;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;
import java.util.Calendar;

public class ActivitiesFragment extends Fragment {

    public static final String TAG = ActivitiesFragment.class.getSimpleName();
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;
    @BindView(R.id.img_no_data)
    ImageView imgNoData;

    /**
     * Not bound by ButterKnife; onViewCreated looks it up with findViewById before
     * initRecyclerViewGrid uses it.
     */
    RecyclerView rvCategoryList;
    ArrayList<Listing> listings = new ArrayList<>();

    ActivitiesGridAdapter activitiesGridAdapter;
    /**
     * The same instance is handed to the adapter, so the subscription callback edits its entries
     * in place and then notifies, instead of replacing the list.
     */
    private ArrayList<DashBoardModel> mActivitiesList = new ArrayList<>();
    @BindView(R.id.btn_add_activity)
    Button btnAddActivity;
    private LoadingUtils mLoadingUtils;
    private UserSession mUserSession;
    private String mRoomId;
    OnFragmentInteraction mOnFragmentInteraction;

    /**
     * Opens the gated tile at position 4 when true; it is reset to false on every onViewCreated
     * and set only by the subscription callback.
     */
    boolean subsriptionCheck = false;


    /**
     * The arguments bundle is left empty, and nothing in this class reads getArguments.
     */
    public static ActivitiesFragment newInstance() {
        Bundle args = new Bundle();
        ActivitiesFragment fragment = new ActivitiesFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Must run before btnAddActivity or imgNoData is touched, since those fields stay null
        // until binding.
        ButterKnife.bind(this, view);

        mLoadingUtils = new LoadingUtils(getActivity());
        mUserSession = MyApplication.getMyApplicationInstance().getUserSession();

        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());

        btnAddActivity.setVisibility(View.GONE);
        initActionBar();

        // Reset before the grid is built, so every DashBoardModel starts with false and a
        // recreated view does not reuse an earlier result.
        setSubsriptionCheck(false);
        rvCategoryList = view.findViewById(R.id.rv_category_list);
        initRecyclerViewGrid();

        // Runs last because its callbacks read mActivitiesList and activitiesGridAdapter, which
        // initRecyclerViewGrid has just created.
        getDayCareInfoForSubscription();
    }

    /**
     * Picks the left action-bar button from the back stack depth: more than one entry gives a back
     * arrow that pops the stack, otherwise a toggle that opens the HomeActivity drawer.
     */
    private void initActionBar() {

        if (getActivity() == null) {
            AppLogger.Logger.error(TAG, "getActivity() is NULL inside initActionBar()");
            return;
        }

        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        final int stackCount = fragmentManager.getBackStackEntryCount();
        if (stackCount > 1) {
            Utils.actionbarImplement(getActivity(), "Activities", 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), "Activities", 0, "", R.drawable.toggle, "", 0);
            Utils.relRight.setEnabled(true);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HomeActivity.mDrawerLayout.openDrawer(HomeActivity.mDrawerListLayout);
                }
            });
        }
    }

    /**
     * Builds one tile per icon from three parallel arrays read at the same index, so their order
     * must match; the tile at position 4 is the custom tile checked by the click gate.
     */
    private void initRecyclerViewGrid() {
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(), 3);
        rvCategoryList.setLayoutManager(layoutManager);
        rvCategoryList.setItemAnimator(new DefaultItemAnimator());

        ArrayList<DashBoardModel> items = new ArrayList<>();

        int imageResources[];

        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        float widthInPx = metrics.widthPixels;
        float heightInPx = metrics.heightPixels;

        // Smallest screen side in dp decides the icon set; for example, 1200x1920 px at density
        // 2.0 gives 600 dp, which is not above 600, so the regular icons are used.
        float smallestWidth = Math.min(widthInPx / metrics.density, heightInPx / metrics.density);
        if (smallestWidth > 600) {
            imageResources = new int[]{R.drawable.ic_food_large, R.drawable.ic_pee_potty_large, R.drawable.ic_child_nap_large, R.drawable.ic_camera_large, R.drawable.ic_play_large, R.drawable.ic_learning_large, R.drawable.ic_incident_large, R.drawable.ic_observation_large, R.drawable.ic_health_large, R.drawable.ic_plus_large, R.drawable.ic_notes_large, R.drawable.child_mood_large};
        } else {
            imageResources = new int[]{R.drawable.ic_food, R.drawable.ic_pee_potty, R.drawable.ic_nap, R.drawable.ic_custom, R.drawable.ic_play, R.drawable.ic_learning, R.drawable.ic_incident_80dp, R.drawable.ic_observation, R.drawable.ic_health, R.drawable.ic_went_out, R.drawable.ic_notes, R.drawable.child_mood};
        }
        String[] titles = {getString(R.string.activity_title_food), getString(R.string.activity_title_pee_potty),
                getString(R.string.activity_nap), getString(R.string.activity_title_custom_photo),
                getString(R.string.activity_title_custom), getString(R.string.activity_title_learning),
                getString(R.string.activity_title_incident), getString(R.string.activity_title_Observation),
                "Health", getString(R.string.activity_title_medicine), getString(R.string.activity_title_notes),
                getString(R.string.activity_title_mood)};
        String[] descriptions = {"Sam", "Taylor", "parent@mail.example", "+15550100001", "+15550100002",
                "+15550100003", "+15550100004", "FDF", "DDF", "health", "dfdf", "dfdf"};


        // Bounded by imageResources, so titles and descriptions must each hold at least as many
        // entries or the loop throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < imageResources.length; i++) {
            items.add(new DashBoardModel(imageResources[i], descriptions[i], titles[i], isSubsriptionCheck()));
        }

        // Clear-then-add keeps the same list object the adapter and the subscription callback
        // share.
        mActivitiesList.clear();
        mActivitiesList.addAll(items);
        activitiesGridAdapter = new ActivitiesGridAdapter(getContext(), mActivitiesList);
        rvCategoryList.setAdapter(activitiesGridAdapter);

        activitiesGridAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(Object object, int position) {
                // Position 4 holds activity_title_custom; while the gate is closed, a tap there
                // opens the upgrade sheet instead of starting an entry.
                if (position == 4 && !isSubsriptionCheck()) {
                    if (getActivity() != null) {
                        ((HomeActivity) getActivity()).showUpgradeOptionBottomSheetFragment();
                    }
                } else {
                    ((HomeActivity) getActivity()).clearStudentsIdList();
                    // Utils.getActivityType turns the tile name into the activity type, which is
                    // sent to the host with SelectStartEndFragment.TAG so the host performs the
                    // navigation.
                    mOnFragmentInteraction.onFragment(Utils.getActivityType(getActivity(), mActivitiesList.get(position).getName()), SelectStartEndFragment.TAG);
                }
            }
        });
    }

    /**
     * Finds the daycare whose daycare_code matches the logged-in user's and passes each match to
     * subscriptonHit; with several matches, each starts its own subscription query and the last
     * callback to finish decides the gate.
     */
    public void getDayCareInfoForSubscription() {
        // On success the indicator stays visible until the subscription callback hides it; the
        // empty and failure paths below hide it here.
        mLoadingUtils.show();
        FirebaseFirestore.getInstance().collection("dayCare")
                .whereEqualTo("daycare_code", mUserSession.getLoggedUserData().getDaycareCode())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {
                                DayCare dayCare = new DayCare(dataSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                // Call SUbscription Model so that we can show, hide the crown on Custom Activity
                                Calendar calendar = Calendar.getInstance();
                                subscriptonHit(dayCare);

                            }
                        } else {
                            mLoadingUtils.hide();
                            // Alerts only when the query succeeded but found no daycare; failed
                            // queries reach the failure listener instead.
                            if (getActivity() != null && task.isSuccessful()) {
                                new Alert(getActivity(), getString(R.string.something_went_wrong)).show();
                            }
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                        // A permission denial gets its own dialog; any other error is shown with
                        // its message.
                        if (firebaseFirestoreException.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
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
        // Tile clicks call mOnFragmentInteraction, so attaching to a host that does not implement
        // it fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteraction) {
            mOnFragmentInteraction = (OnFragmentInteraction) context;
        } else {
            throw new RuntimeException("unable to convert calling activity to OnFragmentInteraction");
        }
    }

    public boolean isSubsriptionCheck() {
        return subsriptionCheck;
    }

    public void setSubsriptionCheck(boolean subsriptionCheck) {
        this.subsriptionCheck = subsriptionCheck;
    }

    /**
     * Reads the subscription records stored under the daycare's alias code and from them sets both
     * the click gate and the crown on the custom tile.
     */
    public void subscriptonHit(DayCare dayCare) {
        if (dayCare == null || dayCare.getAliseOf() == null || dayCare.getAliseOf().equals("")) {
            AppLogger.Logger.error(TAG, "dayCare data is NULL.");
            if (getActivity() == null) {
                return;
            }
            Utils.showAlert(getActivity(), "Daycare data is Null.");
        }
        FirebaseFirestore.getInstance().collection("subscription")
                .whereEqualTo("daycare_code", dayCare.getAliseOf())
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        mLoadingUtils.hide();
                        // Stops if the fragment is detached, since getString and the alerts below
                        // need an attached activity.
                        if (getActivity() == null) return;
                        Calendar calendar = Calendar.getInstance();
                        // the crown follows the last subscription document checked
                        boolean showUpgradeAnyhow = true;

                        if (task != null && task.isSuccessful() && task.getResult() != null && !task.getResult().isEmpty() && task.getResult().getDocuments() != null && !task.getResult().getDocuments().isEmpty()) {
                            for (DocumentSnapshot dataSnapshot : task.getResult().getDocuments()) {

                                Subscription subscription = new Subscription(dataSnapshot.getData());
                                AppLogger.Logger.debug(TAG, "dataSnapshot: " + task.toString());
                                // Each document resets the crown flag and a non-qualifying one
                                // sets it again; for example, documents [active, expired] leave
                                // the crown shown, while [expired, active] hide it and open the
                                // gate.
                                showUpgradeAnyhow = false;
                                String currentDate = Utils.StringgetCurrentDate();
                                // Without today's date it returns before any crown is updated or
                                // the adapter notified; the indicator was already hidden above.
                                if (currentDate == null || currentDate.equals("")) {
                                    return;
                                }
                                java.util.Date date = Utils.convertStringTodate(currentDate);
                                java.util.Date dateNextPayment = Utils.convertStringTodate(subscription.getDateNextPayment());


                                // Paid access needs status exactly "active", not cancelled, and a
                                // next payment date strictly after today; a date that fails to
                                // parse fails the check.
                                if (subscription.getStatus() != null && !subscription.getStatus().equals("") &&
                                        subscription.getStatus().equals("active")
                                        && !subscription.isCancelStatus()
                                        && dateNextPayment != null
                                        && date != null
                                        && dateNextPayment.after(date)
                                ) {
                                    setSubsriptionCheck(true);

                                } else {
                                    // Otherwise the gate opens only while the daycare trial is
                                    // still running, and the crown is shown either way.
                                    if (calendar.getTimeInMillis() < dayCare.getTrialPeriodEndDateMillis()) {
                                        setSubsriptionCheck(true);
                                    } else {
                                        setSubsriptionCheck(false);
                                    }
                                    showUpgradeAnyhow = true;

                                }
                            }
                        } else {
                            mLoadingUtils.hide();
                            // With no subscription record, or a failed read, the trial end alone
                            // decides the gate and the crown is shown.
                            if (calendar.getTimeInMillis() < dayCare.getTrialPeriodEndDateMillis()) {
                                setSubsriptionCheck(true);
                            } else {
                                setSubsriptionCheck(false);
                            }
                            showUpgradeAnyhow = true;
                        }

                        // Only the tile named activity_title_custom can get the crown; every other
                        // tile is cleared, so a later result can remove it.
                        for (int i = 0; i < mActivitiesList.size(); i++) {
                            DashBoardModel dashBoardModel = mActivitiesList.get(i);
                            if (dashBoardModel.getName().equals(getString(R.string.activity_title_custom)) && showUpgradeAnyhow) {
                                dashBoardModel.setShowCrown(true);

                            } else
                                dashBoardModel.setShowCrown(false);

                            mActivitiesList.set(i, dashBoardModel);

                        }

                        // Redraws the grid so the crown change appears; the click gate reads
                        // subsriptionCheck at tap time and needs no refresh.
                        activitiesGridAdapter.notifyDataSetChanged();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        mLoadingUtils.hide();
                        if (getActivity() != null) {
                            FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                            if (firebaseFirestoreException.getCode().value() == FirebaseFirestoreException.Code.PERMISSION_DENIED.ordinal()) {
                                alertDialogPermissionDeniedFragment.showAlert();

                            } else {
                                Utils.showAlert(getActivity(), "" + e.getMessage());
                            }
                        }
                    }
                });
    }


}
