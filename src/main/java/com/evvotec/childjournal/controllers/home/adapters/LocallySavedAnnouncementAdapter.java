/*
 * Lists Announcement entries in a RecyclerView, each row showing the announcement's title and its
 * text. The adapter keeps the caller's list without copying it, and onCreateViewHolder records the
 * parent's Context in mContext as rows are made. Binding is delegated to the ViewHolder's own
 * onBindViewHolder. A tap anywhere on a row is reported to the optional listener, with the
 * Announcement and its layout position.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.Announcement;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class LocallySavedAnnouncementAdapter extends RecyclerView.Adapter<LocallySavedAnnouncementAdapter.ViewHolder> {
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;


    private ArrayList<Announcement> mStudents;
    private Context mContext;
    private OnItemClickListenerView<Announcement> mOnItemClickListener;

    /**
     * The image loader is taken from the application singleton, so MyApplication must exist when
     * the adapter is created.
     */
    public LocallySavedAnnouncementAdapter(ArrayList<Announcement> students) {
        mStudents = students;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }


    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The entry is read at bind time, so changes to the shared list appear once a notify call
        // redraws the rows.
        viewHolder.onBindViewHolder(mStudents.get(position));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.local_announcement_item_view, viewGroup, false);
        // mContext is filled only once a first row has been created; before that it stays null.
        mContext = viewGroup.getContext();
        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListenerView<Announcement> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTitle;
        private ConstraintLayout itemRow;
        private ImageView mImageView;
        private TextView txtDescription;

        public ViewHolder(View v) {
            super(v);
            txtTitle = (TextView) v.findViewById(R.id.txt_title);
            itemRow = (ConstraintLayout) v.findViewById(R.id.item_view);
            txtDescription = (TextView) v.findViewById(R.id.txt_description);

            // The click listener is set on the whole row view, so a tap anywhere on the row
            // counts.
            v.setOnClickListener(this);
        }

        public void onBindViewHolder(Announcement announcement) {
            txtTitle.setText(announcement.getTitle());
            txtDescription.setText(announcement.getAnnouncement());

        }

        @Override
        public void onClick(final View v) {

            // With no listener set, taps are ignored.
            if (mOnItemClickListener != null) {
                mOnItemClickListener.OnItemClick(v, mStudents.get(getLayoutPosition()), getLayoutPosition());
            }

        }
    }

}
