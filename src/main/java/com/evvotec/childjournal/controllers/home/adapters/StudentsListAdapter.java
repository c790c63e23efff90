/*
 * Binds students to rows of student_item_view_for_teacher, each showing a capitalized full name, a
 * profile photo and an optional status mark in img_a. Both names go through mAesCbc.decrypt and
 * StringsOperations.getFirstAndLastName before they are shown, and photos load by URL through the
 * ImageLoader taken from the application object. onCreateViewHolder saves the parent Context, and
 * binding uses it for the text color. A tap anywhere on a row sends the bound Student and its
 * position to the listener set with setOnItemClickListener.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class StudentsListAdapter extends RecyclerView.Adapter<StudentsListAdapter.ViewHolder> {

    /**
     * Stored by reference; count, bind and click all read this same list.
     */
    private ArrayList<Student> mStudents;
    /**
     * Fetched from the application object once, at construction, and used only to load profile
     * photos.
     */
    private final ImageLoader mImageLoader;
    private OnItemClickListener<Student> mOnItemClickListener;
    private Context mContext;
    private final AesCbc mAesCbc;

    public StudentsListAdapter(ArrayList<Student> studentsList) {
        this.mStudents = studentsList;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }


    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        viewHolder.onBindViewHolder(mStudents.get(position));
    }


    @Override
    @NonNull
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_item_view_for_teacher, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private ConstraintLayout itemRow;
        private ImageView mImageView;
        private ImageView imgA;
        /**
         * Taken from the layout before any bind changes img_a, so a reused row that was switched
         * to the correct drawable can get its first image back.
         */
        private final Drawable imgADefault;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            itemRow = (ConstraintLayout) itemView.findViewById(R.id.item_view);
            mImageView = (ImageView) itemView.findViewById(R.id.img);
            imgA = (ImageView) itemView.findViewById(R.id.img_a);
            imgADefault = imgA.getDrawable();
            // The whole row view takes the tap, not one child view.
            itemView.setOnClickListener(this);
        }


        public void onBindViewHolder(Student student) {
            String studentFirstName = mAesCbc.decrypt(student.getFirst_name());
            String studentLastName = mAesCbc.decrypt(student.getLast_name());
            txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(studentFirstName, studentLastName)));
            String studentProfileUrl = student.getProfileUrl();

            // A null or empty URL shows no_image, which also replaces any photo left from the
            // student this reused holder last showed.
            if (studentProfileUrl != null && !studentProfileUrl.isEmpty()) {
                mImageLoader.displayImage(studentProfileUrl, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_image);
            }

            // isShowP is checked first, so a student with both flags set gets the correct
            // drawable; with neither flag, img_a is set to GONE and takes no space in the row.
            if (student.isShowP()) {
                imgA.setImageResource(R.drawable.correct);
                imgA.setVisibility(View.VISIBLE);
            } else if (student.isShowA()) {
                imgA.setImageDrawable(imgADefault);
                imgA.setVisibility(View.VISIBLE);
            } else {
                imgA.setVisibility(View.GONE);
            }
            // Set on every bind because holders move between students.
            itemRow.setBackgroundResource(R.drawable.class_item_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        @Override
        public void onClick(View v) {
            // Looks up mStudents by layout position, the same list binding reads, so the listener
            // gets the student in the tapped row; with no listener set, nothing happens.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
