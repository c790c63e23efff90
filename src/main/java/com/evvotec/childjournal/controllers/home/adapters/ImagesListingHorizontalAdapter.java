/*
 * Lays out a horizontal strip of ImageModel items. Each item shows either an image loaded through
 * the image loader or, for one file type, its file name as text. Only the remove icon on each row
 * is clickable, and a tap hands the row's model and position to the listener, which decides what
 * happens next. The adapter only reads the list it was given and never changes it, so the caller
 * must notify it after edits.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.ImageModel;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ImagesListingHorizontalAdapter extends RecyclerView.Adapter<ImagesListingHorizontalAdapter.ViewHolder> {
    private ArrayList<ImageModel> mStudents;
    private Context mContext;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private OnItemClickListener<ImageModel> mOnItemClickListener;

    public ImagesListingHorizontalAdapter(ArrayList<ImageModel> mStudents) {
        this.mStudents = mStudents;
        // The image loader is taken from the application instance once, and every row reuses it.
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }

    private String getFirstNameDecrypt(String first_name) {
        String decryptedString = mAesCbc.decrypt(first_name);
        return decryptedString;
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ImagesListingHorizontalAdapter.ViewHolder holder, int position) {
        holder.onBindViewHolder(mStudents.get(position));
    }

    @Override
    @NonNull
    public ImagesListingHorizontalAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.image_listiing_horizontal_item_view, parent, false);

        mContext = parent.getContext();

        return new ImagesListingHorizontalAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private LinearLayout itemRow;
        private ImageView imgRemove;
        private ImageView img;
        private TextView fileName;

        public ViewHolder(final View itemView) {
            super(itemView);

            itemRow = (LinearLayout) itemView.findViewById(R.id.item_view);
            imgRemove = (ImageView) itemView.findViewById(R.id.img_remove);
            img = (ImageView) itemView.findViewById(R.id.img);
            fileName = (TextView) itemView.findViewById(R.id.fileName);

            // Only the remove icon gets the click listener, so taps on the image or the name do
            // nothing here.
            imgRemove.setOnClickListener(this);
        }

        public void onBindViewHolder(ImageModel imageModel) {

            // File type 2 shows the file name instead of an image preview
            if(imageModel.getmFileType() == 2) {
                // Both visibilities are set in each branch because a recycled row may have shown
                // the other kind of content last time.
                fileName.setVisibility(View.VISIBLE);
                img.setVisibility(View.GONE);
                // Two spaces are appended after the name to pad the text inside the row.
                fileName.setText(imageModel.getmFileName() + "  ");
            } else {

                fileName.setVisibility(View.GONE);
                img.setVisibility(View.VISIBLE);

                // The loader receives the string form of getImage(), so rows that are not shown by
                // name need a non-null image, because toString() is called on it.
                mImageLoader.displayImage(imageModel.getImage().toString(), img);
            }
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // The model is read from the list at the holder's layout position at the moment of
                // the tap.
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * A null listener turns off remove-icon forwarding, since onClick checks for null.
     */
    public void setOnItemClickListener(OnItemClickListener<ImageModel> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
