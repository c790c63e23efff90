/*
 * Shows a list of User rows in a RecyclerView, each with a capitalized full name, a profile image
 * and a resend-invite label for users whose status equals Constants.PENDING. The adapter inflates
 * teacher_listiing_item_view rows and hands each User to ViewHolder.onBindViewHolder for drawing.
 * Taps on the whole row or on the resend label both go to one OnItemClickListenerView, which also
 * receives the tapped view so the caller can tell the two apart. The list is stored as passed in,
 * so the caller must notify the adapter after changing it.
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
import com.evvotec.childjournal.app.utilities.Constants;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class TeachersListingMangeSchoolAdapter extends RecyclerView.Adapter<TeachersListingMangeSchoolAdapter.ViewHolder> {

    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private ArrayList<User> mStudents;
    /**
     * Stays null until setOnItemClickListener is called; until then onClick ignores taps.
     */
    private OnItemClickListenerView<User> mOnItemClickListener;
    /**
     * Filled in onCreateViewHolder and read during binding for the text color. RecyclerView always
     * creates a holder before binding it, so it is set by the time bind needs it.
     */
    private Context mContext;

    public TeachersListingMangeSchoolAdapter(ArrayList<User> students) {
        mStudents = students;
        //Initialize the Image Loader
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mStudents.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.teacher_listiing_item_view, parent, false);
        // Keeps the parent's context so onBindViewHolder can resolve color resources without the
        // constructor needing a Context.
        mContext = parent.getContext();
        return new ViewHolder(v);
    }


    public void setOnItemClickListener(OnItemClickListenerView<User> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;

        private ImageView mImageView;
        private ConstraintLayout itemRow;
        private TextView txtResendInvite;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = itemView.findViewById(R.id.txt_student_name);
            itemRow = itemView.findViewById(R.id.item_view);
            mImageView = itemView.findViewById(R.id.img);
            txtResendInvite = itemView.findViewById(R.id.txt_resend_invite);
            itemView.setOnClickListener(this);
            // The row and the label share this holder as their click handler, and onClick passes
            // the tapped view on, which is how the listener distinguishes "open user" from "resend
            // invite".
            txtResendInvite.setOnClickListener(this);

        }

        public void onBindViewHolder(User student) {
            String firstName = student.getFirstName();
            String lastName = student.getLastName();


            // capitalizeFully puts each whitespace-separated word in title case and lowercases the
            // rest, so a combined "jOHN smith" becomes "John Smith".
            firstName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName));

            txtStudentName.setText(firstName);


            String url = student.getProfileUrl();
            // A null or empty URL shows the no_image placeholder; setting it explicitly also
            // replaces any picture left from the row's previous user when the holder is recycled.
            if (url != null && !url.isEmpty()) {
                mImageLoader.displayImage(url, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_image);
            }

            // The null check comes first so a missing status hides the label instead of failing;
            // GONE also removes the label's space from the layout.
            if (student.getStatus() != null && student.getStatus().equals(Constants.PENDING)) {
                txtResendInvite.setVisibility(View.VISIBLE);
            } else {
                txtResendInvite.setVisibility(View.GONE);
            }

            // Background and text color are set on every bind so a recycled row always looks the
            // same, whatever it showed before.
            itemRow.setBackgroundResource(R.drawable.class_item_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // The User is looked up again by getLayoutPosition at tap time, so the callback
                // gets the entry currently shown at that row.
                mOnItemClickListener.OnItemClick(v, mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }


    }


}
