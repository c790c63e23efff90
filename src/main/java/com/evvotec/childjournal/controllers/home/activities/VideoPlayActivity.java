/*
 * Plays one video, whose url comes from the launching intent, with ExoPlayer, and lets the user
 * download that same file. onCreate reads the url and builds the bandwidth meter and data-source
 * factory. initializePlayer later uses these to build the player, and releasePlayer tears it down;
 * which lifecycle callbacks call them depends on the Android version. The download button and the
 * action bar's right button both check connectivity first. They then go through
 * VideoPlayActivityPermissionsDispatcher, which calls download once storage permissions are
 * granted. The annotated show methods supply the rationale and denial feedback that the dispatcher
 * calls back into.
 */
package com.evvotec.childjournal.controllers.home.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.google.android.exoplayer2.util.Util;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.evvotec.childjournal.app.utilities.Utils;

import java.io.File;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

@RuntimePermissions
public class VideoPlayActivity extends Activity {
    /**
     * Kept so the anonymous listener in download can pass the activity to FileDownloader as a
     * Context.
     */
    Context context = this;
    @BindView(R.id.download_btn)
    FloatingActionButton mFab;
    private SimpleExoPlayer player;
    private boolean shouldAutoPlay;
    private DefaultTrackSelector trackSelector;
    private Timeline.Window window;
    private DataSource.Factory mediaDataSourceFactory;
    private String mUrl;
    private SimpleExoPlayerView simpleExoPlayerView;
    private ImageView ivHideControllerButton;
    private BandwidthMeter bandwidthMeter;
    private LoadingUtils mLoadingUtils;

    private void initActionBar() {
        // Sets up the shared action bar with a back icon on the left and a download icon on the
        // right; the static relLeft and relRight views are used straight after, so this call must
        // come first.
        Utils.actionbarImplement(this, "Video", 0, "", R.drawable.back, "", R.drawable.ic_download);
        Utils.relRight.setEnabled(true);

        Utils.relLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Does the same connectivity check and permission-guarded download as the floating button
        // set up in onCreate.
        Utils.relRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!ConnectivityReceiver.isConnected(VideoPlayActivity.this)) {
                    if (VideoPlayActivity.this == null) {
                        return;
                    }
                    new Alert(VideoPlayActivity.this, VideoPlayActivity.this.getString(R.string.interent_not_available)).show();
                } else {
                    VideoPlayActivityPermissionsDispatcher.downloadWithPermissionCheck(VideoPlayActivity.this, mUrl);
                }

            }
        });
    }

    /**
     * Needs bandwidthMeter, mediaDataSourceFactory, ivHideControllerButton and mUrl, all of which
     * onCreate sets, so it may only run after onCreate.
     */
    private void initializePlayer() {
        simpleExoPlayerView = findViewById(R.id.player_view);
        simpleExoPlayerView.requestFocus();
        // The adaptive selector reads the same bandwidth meter that the data source reports
        // transfers to, so track choice follows the measured download speed.
        TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(this, trackSelector);
        simpleExoPlayerView.setPlayer(player);
        // shouldAutoPlay is true on first start and afterwards keeps whatever releasePlayer saved,
        // so a paused video stays paused when the player is rebuilt.
        player.setPlayWhenReady(shouldAutoPlay);
        DefaultExtractorsFactory extractorsFactory = new DefaultExtractorsFactory();
        // The media is read from mUrl with the default extractors; the two nulls are the event
        // handler and listener.
        MediaSource videoSource = new ExtractorMediaSource(Uri.parse(mUrl), mediaDataSourceFactory, extractorsFactory, null, null);

        player.prepare(videoSource);

        ivHideControllerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                simpleExoPlayerView.hideController();
            }
        });
    }

    private void releasePlayer() {
        if (player != null) {
            // Saves play/pause state before release so the next initializePlayer can restore it;
            // the null check makes repeated calls harmless.
            shouldAutoPlay = player.getPlayWhenReady();
            player.release();
            player = null;
            // Dropping the selector with the player lets the next initializePlayer build a fresh
            // pair tied to the new instance.
            trackSelector = null;
        }
    }

    /**
     * The annotation names the permissions the dispatcher checks before calling this; callers go
     * through downloadWithPermissionCheck, not here directly.
     */
    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    protected void download(String url) {
        mLoadingUtils.show();
        // The loading indicator shown above is hidden in both outcomes before the alert appears.
        new FileDownloader("", url, context, 0, new FileDownloader.OnDoneListener() {
            @Override
            public void onFailure(final String errorMessage) {
                // The result is posted to the main thread so the loader and alert are touched only
                // from the UI thread, whatever thread the downloader calls back on.
                VideoPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingUtils.hide();
                        if (VideoPlayActivity.this == null) {
                            return;
                        }
                        new Alert(VideoPlayActivity.this, errorMessage).show();
                    }
                });

            }

            @Override
            public void onSuccess(File file) {

                VideoPlayActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingUtils.hide();
                        if (VideoPlayActivity.this == null) {
                            return;
                        }
                        new Alert(VideoPlayActivity.this, VideoPlayActivity.this.getString(R.string.file_downloaded)).show();

                    }
                });
            }
        }).execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_video_play);
        // Binding must come before anything uses mFab, since that field is filled here.
        ButterKnife.bind(this);
        initActionBar();
        mLoadingUtils = new LoadingUtils(this);

        shouldAutoPlay = true;
        bandwidthMeter = new DefaultBandwidthMeter();
        // Passing bandwidthMeter as the transfer listener lets it measure every byte this factory
        // loads.
        mediaDataSourceFactory = new DefaultDataSourceFactory(this, Util.getUserAgent(this, "mediaPlayerSample"), (TransferListener<? super DataSource>) bandwidthMeter);
        window = new Timeline.Window();
        ivHideControllerButton = findViewById(R.id.exo_controller);
        Bundle bundle = getIntent().getExtras();
        // With no extras, mUrl stays null and the download button gets no listener.
        if (bundle != null) {
            mUrl = bundle.getString("bundle_key_video_url");
            mFab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!ConnectivityReceiver.isConnected(VideoPlayActivity.this)) {
                        if (VideoPlayActivity.this == null) {
                            return;
                        }
                        new Alert(VideoPlayActivity.this, VideoPlayActivity.this.getString(R.string.interent_not_available)).show();
                    } else {
                        VideoPlayActivityPermissionsDispatcher.downloadWithPermissionCheck(VideoPlayActivity.this, mUrl);
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Up to API 23 the player lives from onResume to onPause; above that from onStart to
        // onStop. Example: on API 28 onStart builds it, onResume skips because player is set, and
        // onStop releases it.
        if (Util.SDK_INT <= 23) {
            releasePlayer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Must be forwarded or the dispatcher never learns the result and the waiting download
        // never runs.
        VideoPlayActivityPermissionsDispatcher.onRequestPermissionsResult(VideoPlayActivity.this, requestCode, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The player == null test stops a second build on newer APIs, where onStart has normally
        // already created one.
        if (Util.SDK_INT <= 23 || player == null) {
            initializePlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        if (Util.SDK_INT > 23) {
            initializePlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23) {
            releasePlayer();
        }
    }

    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showDeniedPermissions() {
        Toast.makeText(VideoPlayActivity.this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showNeverAsk() {
        Toast.makeText(VideoPlayActivity.this, R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }

    @OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showRationale(final PermissionRequest request) {
        new AlertDialog.Builder(VideoPlayActivity.this)
                .setMessage(R.string.permission_rationale)
                .setPositiveButton(R.string.button_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(R.string.button_deny, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }
}
