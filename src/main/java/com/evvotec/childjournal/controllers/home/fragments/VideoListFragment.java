/*
 * Shows a list of video entries stored in Firestore, filtered by the logged-in user's role, and
 * opens the URL of a tapped entry in another app. Once the view is created, the action bar is set,
 * the RecyclerView gets a layout manager and an adapter built on mVideoArrayList, and then the
 * query runs. The query callback refills that same list and notifies the adapter, so the adapter
 * must exist before fetchVideos is called. The loader made in onAttach is hidden when the query
 * ends, and a Firestore permission error opens a dedicated dialog instead of the generic alert.
 */
package com.evvotec.childjournal.controllers.home.fragments;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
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
import butterknife.Unbinder;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.QuerySnapshot;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AppLogger;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.controllers.home.AlertDialogPermissionDeniedFragment;
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.controllers.home.adapters.VideoListAdapter;
import com.evvotec.childjournal.model.Video;
import com.evvotec.childjournal.model.sessions.UserSession;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link VideoListFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class VideoListFragment extends Fragment {
    /**
     * Used as the tag for debug log lines.
     */
    public static final String TAG = VideoListFragment.class.getSimpleName();
    /**
     * Set in onCreateView and used in onDestroyView to clear the bound views.
     */
    Unbinder unbinder;

    /**
     * Created in onViewCreated before the query starts, because the failure listener in
     * fetchVideos shows it on a permission error.
     */
    AlertDialogPermissionDeniedFragment alertDialogPermissionDeniedFragment;

    @BindView(R.id.rv_videos)
    RecyclerView mRvVideos;

    UserSession userSession;
    /**
     * Built in onAttach from the host context cast to Activity, so the fragment must be hosted by
     * an Activity.
     */
    private LoadingUtils mLoadingUtils;

    //Arraylist for data binding with recycle view
    private ArrayList<Video> mVideoArrayList = new ArrayList<>();
    /**
     * Built in setAdapter on the same list instance that fetchVideos refills.
     */
    private VideoListAdapter mVideoListAdapter;

    public VideoListFragment() {
        // Required empty public constructor
    }

    /**
     * This method fetches the videos meant for the logged user's role; admins and subadmins
     * both see the admin videos
     */
    private void fetchVideos() {
        // Returns early once detached, because the results are shown as alerts through the
        // activity.
        if (getActivity() == null) {
            return;
        }

        // The role is matched ignoring case: "SubAdmin" queries user_type "admin", while any other
        // role is passed through unchanged, case included, and must match the stored value
        // exactly.
        String userType;
        if (userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("admin") ||
                userSession.getLoggedUserData().getUserRole().equalsIgnoreCase("subadmin")
        ) {
            userType = "admin";
        } else {
            userType = userSession.getLoggedUserData().getUserRole();
        }

        // No orderBy is applied, so the list shows documents in the order Firestore returns them.
        FirebaseFirestore.getInstance().collection("videos")
                .whereEqualTo("user_type", userType)
                .get()
                .addOnCompleteListener(new OnCompleteListener<QuerySnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<QuerySnapshot> task) {
                        // On success the loader is hidden and the list rebuilt; an unsuccessful
                        // task only hides the loader here, and its alert comes from the failure
                        // listener below.
                        if (task.isSuccessful()) {
                            mLoadingUtils.hide();
                            AppLogger.Logger.debug(TAG, "fetchVideos - DataSnapshot: " + task.toString());

                            // Clearing first makes each fetch replace the list rather than append
                            // to it; each document's field map is turned into a Video.
                            mVideoArrayList.clear();
                            for (DocumentSnapshot documentSnapshot : task.getResult().getDocuments()) {
                                Video video = new Video(documentSnapshot.getData());
                                mVideoArrayList.add(video);
                            }

                            // An empty result shows an alert but still notifies the adapter, so
                            // old rows disappear.
                            if (mVideoArrayList.size() == 0) {
                                if (getActivity() != null) {
                                    Utils.showAlert(getActivity(), getActivity().getString(R.string.no_videos_found));
                                }
                            }
                            mVideoListAdapter.notifyDataSetChanged();
                        } else {
                            mLoadingUtils.hide();
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

                mLoadingUtils.hide();
                FirebaseFirestoreException firebaseFirestoreException = (FirebaseFirestoreException) e;
                // code 7 is PERMISSION_DENIED
                if (firebaseFirestoreException.getCode().value() == 7) {
                    // Returns so the generic alert below is not also shown.
                    alertDialogPermissionDeniedFragment.showAlert();
                    return;
                }
                // Any other failure shows its message; concatenating with "" turns a null message
                // into the text "null" instead of throwing.
                Utils.showAlert(getActivity(), "" + e.getMessage());
            }
        });
    }

    /**
     * function will initialize actionbar
     */
    private void initActionBar() {
        // With more than one back-stack entry the left action pops the back stack; with one or
        // none it opens HomeActivity's drawer. The right action is disabled in both cases.
        if (getActivity() == null) {
            return;
        }
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 1) {
            Utils.actionbarImplement(getActivity(), getString(R.string.video_tutorials), 0, "", R.drawable.back, "", 0);
            Utils.relRight.setEnabled(false);
            Utils.relLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getActivity() != null) {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                }
            });
        } else {
            Utils.actionbarImplement(getActivity(), getString(R.string.video_tutorials), 0, "", R.drawable.toggle, "", 0);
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
     * function will initialize the videos recycle view
     */
    private void initRvVideos() {
        // Skips setup when the view field is unset; setAdapter must run before fetchVideos,
        // because the query callback calls mVideoListAdapter.
        if (mRvVideos == null) return;
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        mRvVideos.setLayoutManager(linearLayoutManager);
        mRvVideos.setItemAnimator(new DefaultItemAnimator());
        setAdapter();
        fetchVideos();
    }

    /**
     * this method will init an object of class and will set the given bundle as
     * fragment arguments
     *
     * @param bundle fragment arguments
     * @return instance of VideoListFragment
     */
    public static VideoListFragment newInstance(Bundle bundle) {
        // Any bundle given here becomes the fragment's arguments.
        VideoListFragment fragment = new VideoListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * This method will set adapter to recycle view
     */
    private void setAdapter() {
        // The adapter gets the live list object, so the in-place changes made in fetchVideos show
        // up after notifyDataSetChanged.
        mVideoListAdapter = new VideoListAdapter(getActivity(), mVideoArrayList);
        mRvVideos.setAdapter(mVideoListAdapter);

        mVideoListAdapter.setOnItemClickListener(new OnItemClickListener<Video>() {
            @Override
            public void onItemClick(Video video, int position) {
                // Create an implicit intent, for Intenet browser
                Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(video.getVideoUrl()));
                // If no installed app handles ACTION_VIEW for the URL, startActivity throws; the
                // error is only logged, so the tap has no visible effect.
                try {
                    startActivity(intentUrl);
                } catch (ActivityNotFoundException e) {
                    AppLogger.Logger.debug(TAG, "No app can open video url: " + e.getMessage());
                }
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        ///This method will init loadingUtils for fragment
        mLoadingUtils = new LoadingUtils((Activity) context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_list, container, false);
        // Read here, before onViewCreated starts the query that needs the logged user's role.
        userSession = MyApplication.getMyApplicationInstance().getUserSession();
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the bound view references once the view hierarchy is gone.
        unbinder.unbind();
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ButterKnife.bind(this, view);

        // The action bar and list are set up only after the dialog exists, since the query started
        // by initRvVideos may need it.
        alertDialogPermissionDeniedFragment = new AlertDialogPermissionDeniedFragment(getActivity());
        initActionBar();
        initRvVideos();
    }
}
