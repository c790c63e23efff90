/*
 * Shows a list of Video items in a RecyclerView, each row built from one layout with a title and a
 * thumbnail that the shared image loader fetches asynchronously. The adapter owns the list and the
 * click listener, and each ViewHolder reads both from the enclosing adapter when it binds or when
 * its row is tapped. The listener is optional and can be set at any time after construction,
 * because clicks check it for null first.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.model.Video;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class VideoListAdapter extends RecyclerView.Adapter<VideoListAdapter.ViewHolder> {

    private Context mContext;
    /**
     * The caller's list is kept by reference, so changes made to it appear once the adapter is
     * notified.
     */
    private ArrayList<Video> mVideos;
    private ImageLoader mImageLoader;
    private OnItemClickListener<Video> mOnItemClickListener;

    public VideoListAdapter(Context mContext, ArrayList<Video> videos) {
        this.mContext = mContext;
        this.mVideos = videos;
        // The loader is taken once from the application object and reused for every row.
        this.mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

    }

    @Override
    public int getItemCount() {
        return mVideos.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mVideos.get(position));
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.rv_videos_item_view, parent, false);
        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<Video> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
    /**
     * Holds the title and thumbnail views of one row and forwards taps on the row to the adapter's
     * listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView mTxtTitle;
        ImageView mImgThumb;

        public ViewHolder(View itemView) {
            super(itemView);
            mTxtTitle = itemView.findViewById(R.id.txt_title);
            mImgThumb = itemView.findViewById(R.id.img_video_thumb);
            // The whole row is the tap target.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Video video) {

            // findViewById returns null when the layout lacks the id, so each view is checked
            // before use.
            if (mTxtTitle != null) {
                mTxtTitle.setText(video.getTitle());
            }
            if (mImgThumb != null) {
                // Clearing both drawables first stops a recycled row from showing the previous
                // video's thumbnail while the new one loads; if loading fails, the thumbnail stays
                // empty.
                mImgThumb.setBackground(null);
                mImgThumb.setImageDrawable(null);
                mImageLoader.displayImage(video.getThumbnail(),mImgThumb, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded bitmap becomes the background and the play icon is drawn over
                        // it as the image.
                        mImgThumb.setBackground(new BitmapDrawable(mContext.getResources(), loadedImage));
                        mImgThumb.setImageResource(R.drawable.ic_action_play);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

            }
        }

        @Override
        public void onClick(View v) {
            // Taps before a listener is set are ignored; the layout position gives the item shown
            // in this row right now.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mVideos.get(getLayoutPosition()), getLayoutPosition());

            }
        }
    }
}
