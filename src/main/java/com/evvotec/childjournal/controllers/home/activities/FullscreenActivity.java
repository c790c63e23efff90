/*
 * Shows a swipeable full-screen gallery of the image urls passed in the intent and lets the user
 * save the image on screen. onCreate copies the url list once, builds a ViewPager adapter that
 * creates one ImageView per page and loads it through the shared ImageLoader, and wires the
 * download button. A tap checks the connection, then goes through the PermissionsDispatcher
 * helper, which calls download once both storage permissions are held and otherwise routes to the
 * rationale, denied or never-ask handler. onRequestPermissionsResult must pass the system's answer
 * on to that helper for this chain to finish.
 */
package com.evvotec.childjournal.controllers.home.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.utilities.Alert;
import com.evvotec.childjournal.app.utilities.FileDownloader;
import com.evvotec.childjournal.app.utilities.LoadingUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.OnShowRationale;
import permissions.dispatcher.PermissionRequest;
import permissions.dispatcher.RuntimePermissions;

import shiva.joshi.common.receivers.ConnectivityReceiver;

/**
 * Full-screen image viewer: pages through the image urls of the intent extra
 * "bundle_key_img_url" (a string list) and downloads the one on screen, gated by storage
 * permissions.
 */
@RuntimePermissions
public class FullscreenActivity extends Activity {

    /**
     * Bound by ButterKnife.bind in onCreate and null before that call, so any use of mFab must
     * come after it.
     */
    @BindView(R.id.download_btn)
    FloatingActionButton mFab;

    private ViewPager mViewPager;
    /**
     * Filled once in onCreate before the adapter is set. The adapter reads this list directly, so
     * changing its size later would need notifyDataSetChanged on the pager adapter.
     */
    private final ArrayList<String> mUrls = new ArrayList<>();
    private LoadingUtils mLoadingUtils;
    private ImageLoader mImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen);
        ButterKnife.bind(this);
        mLoadingUtils = new LoadingUtils(this);
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

        Bundle bundle = getIntent().getExtras();
        // The extra may be missing. The list then stays empty, the pager shows no pages and the
        // download button is hidden below.
        if (bundle != null && bundle.getStringArrayList("bundle_key_img_url") != null) {
            mUrls.addAll(bundle.getStringArrayList("bundle_key_img_url"));
        }

        mViewPager = findViewById(R.id.view_pager);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mUrls.size();
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // check is enough.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullscreenActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // ViewPager only asks for positions below getCount(), so position is a valid index
                // into mUrls.
                mImageLoader.displayImage(mUrls.get(position), imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });

        mFab.setVisibility(mUrls.isEmpty() ? View.GONE : View.VISIBLE);
        mFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mUrls.isEmpty()) {
                    return;
                }
                // Downloads need a connection; offline, an alert replaces the permission request.
                if (!ConnectivityReceiver.isConnected(FullscreenActivity.this)) {
                    new Alert(FullscreenActivity.this, getString(R.string.interent_not_available)).show();
                    return;
                }
                // The page on screen picks the url. With three urls and the middle one showing,
                // getCurrentItem() is 1 and mUrls.get(1) is downloaded. The dispatcher runs
                // download at once if both permissions are held, or after the user grants them.
                FullscreenActivityPermissionsDispatcher.downloadWithPermissionCheck(FullscreenActivity.this, mUrls.get(mViewPager.getCurrentItem()));
            }
        });
    }

    /**
     * Call this only through the dispatcher, which checks both storage permissions first.
     */
    @NeedsPermission({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void download(String url) {
        // Shown here and hidden in whichever FileDownloader callback arrives.
        mLoadingUtils.show();
        new FileDownloader("", url, this, 1, new FileDownloader.OnDoneListener() {
            @Override
            public void onSuccess(File file) {
                // Each callback switches to the UI thread before it hides the loader and shows the
                // Alert, whatever thread FileDownloader reports from.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingUtils.hide();
                        new Alert(FullscreenActivity.this, getString(R.string.file_downloaded)).show();
                    }
                });
            }

            @Override
            public void onFailure(final String errorMessage) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mLoadingUtils.hide();
                        new Alert(FullscreenActivity.this, errorMessage).show();
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this call the dispatcher never gets the user's answer. Then neither download nor
        // the denied or never-ask handler would run after the system dialog.
        FullscreenActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @OnShowRationale({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showRationale(final PermissionRequest request) {
        // Allow calls proceed(), which goes on to the system permission request. Deny calls
        // cancel(), which stops this request.
        new AlertDialog.Builder(this)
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

    @OnPermissionDenied({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showDeniedPermissions() {
        Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show();
    }

    @OnNeverAskAgain({"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"})
    void showNeverAsk() {
        // After "never ask again" the system shows no prompt, so later taps end here with only
        // this toast.
        Toast.makeText(this, R.string.permission_never_ask, Toast.LENGTH_SHORT).show();
    }
}
