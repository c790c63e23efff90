/*
 * Shows one image from a URL in a full-screen, untitled dialog with a transparent background. The
 * image loads through the application's shared ImageLoader once onCreate runs, and the dialog
 * closes when the cross icon is tapped.
 */
package com.evvotec.childjournal.controllers.home;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class DialogSeeImage extends Dialog implements
        View.OnClickListener {
    public Activity mActivity;
    public Dialog d;
    ImageView imgVew,imgCross;
    private ImageLoader mImageLoader;
    private static final String TAG = DialogSeeImage.class.getName();

    /**
     * Read only in onCreate; a null or empty value skips loading, so the image view keeps whatever
     * the layout gives it.
     */
    private final String imgUrl;

    public DialogSeeImage(Activity activity,String imgUrl) {
        super(activity);

        this.mActivity = activity;
        this.imgUrl = imgUrl;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_cross:
                dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_see_image);

        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Stretches the window to the full screen in both directions, so the image is not confined
        // to the default dialog width.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imgCross = (ImageView) findViewById(R.id.img_cross);
        imgVew = (ImageView) findViewById(R.id.img_view);
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        if(imgUrl != null && !imgUrl.isEmpty())
            mImageLoader.displayImage(imgUrl,imgVew);

        imgCross.setOnClickListener(this);
    }
}
