/*
 * Maps the view types used by StudentActivitiesTeacherAdapter to inflated row layouts and their
 * holders: 0 gives a date header, 1 an activity row from activity_row_teacher, and 2 a loading
 * row. Each holder looks up its child views once in its constructor and keeps them in fields, so
 * binding code can set them without searching the layout again. The activity holder also carries
 * delete and edit buttons and a progress bar.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;

public class StudentActivitiesTeacherViewHolderFactory {

    public static RecyclerView.ViewHolder create(ViewGroup parent, int viewType) {

        View v;
        switch (viewType) {
            case 1: // activity row
                // Inflating against parent with attachToRoot false gives the row the parent's
                // layout params while leaving the attaching to the RecyclerView.
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_row_teacher, parent, false);
                return new AnnouncementViewHolder(v);

            case 0: // date header row
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.announcement_date_row, parent, false);
                return new DateViewHolder(v);

            case 2: // loading row
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
                return new LoadViewHolder(v);



            default:
                return null;
        }
    }

    /**
     * Holds the views of one activity row; each field is the result of findViewById, so it is null
     * if activity_row_teacher lacks that id.
     */
    public static class AnnouncementViewHolder extends RecyclerView.ViewHolder {

        public ImageView mIvChild;
        public TextView mTvStudName;
        public TextView mTvTime;
        public TextView mTvEndTime;
        public TextView mTvMessage;
        public TextView mTvEndMessage;
        public TextView mTvStatus;
        public ImageView mImageView;
        public ConstraintLayout mImageContainer;
        public ImageView mImagePlayIcon;
        public ProgressBar progressBar;
        public TextView mTvEndMessageByUser;
        public ImageButton mBtnDelete;
        public ImageButton mBtnEdit;
        public TextView mTvQuantity;
        /**
         * A list nested inside the row; this class only finds it and sets no adapter or layout
         * manager on it.
         */
        public RecyclerView fileNamesView;

        AnnouncementViewHolder(@NonNull View itemView) {
            super(itemView);

            mIvChild = itemView.findViewById(R.id.announce_img_child);
            mTvStudName = itemView.findViewById(R.id.txt_announce_student_name);
            mTvTime     = itemView.findViewById(R.id.txt_time);
            mTvEndTime = itemView.findViewById(R.id.txt_end_time);
            mTvMessage  = itemView.findViewById(R.id.txt_message);
            mTvEndMessage = itemView.findViewById(R.id.txt_end_message);
            mTvStatus   = itemView.findViewById(R.id.txt_status);
            mImageView = itemView.findViewById(R.id.img_pic);
            mImageContainer = itemView.findViewById(R.id.img_pic_container);
            mImagePlayIcon = itemView.findViewById(R.id.img_play_icon);
            progressBar = itemView.findViewById(R.id.progress_bar);
            mTvEndMessageByUser = itemView.findViewById(R.id.txt_end_message_by_user);
            mBtnDelete = itemView.findViewById(R.id.btn_delete);
            mBtnEdit = itemView.findViewById(R.id.btn_edit);
            mTvQuantity = itemView.findViewById(R.id.txt_quantity);
            fileNamesView = itemView.findViewById(R.id.fileNamesView);
        }
    }

    /**
     * Holds the single date label of a header row.
     */
    public static class DateViewHolder extends RecyclerView.ViewHolder {

        public TextView mTvDate;

        DateViewHolder(@NonNull View itemView) {
            super(itemView);

            mTvDate = itemView.findViewById(R.id.announcement_date);

        }
    }

    /**
     * Holds the spinner shown by the loading row; its field is package-private, unlike the public
     * fields of the other holders.
     */
    public static class LoadViewHolder extends RecyclerView.ViewHolder {

        ProgressBar mProgressBar;


        LoadViewHolder(@NonNull View itemView) {
            super(itemView);

            mProgressBar = itemView.findViewById(R.id.loader);

        }
    }



}
