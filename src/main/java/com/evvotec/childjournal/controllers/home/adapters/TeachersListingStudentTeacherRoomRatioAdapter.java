/*
 * Shows User rows in a RecyclerView with a capitalized full name, a profile picture and, only for
 * users whose status equals Constants.PENDING, a resend-invite label. Rows come from
 * teacher_listiing_item_view and are filled by ViewHolder.onBindViewHolder from the shared
 * mStudents list. Taps on the row and on the resend label both reach a single
 * OnItemClickListenerView together with the tapped view, so the receiver can tell which one was
 * hit. The adapter keeps the list object it was given, so changes made to it elsewhere show only
 * after the caller notifies the adapter.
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

public class TeachersListingStudentTeacherRoomRatioAdapter extends RecyclerView.Adapter<TeachersListingStudentTeacherRoomRatioAdapter.ViewHolder> {

    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private ArrayList<User> mStudents;
    /**
     * Null until setOnItemClickListener runs; taps are dropped while it is null.
     */
    private OnItemClickListenerView<User> mOnItemClickListener;
    /**
     * Taken from the parent in onCreateViewHolder and used in bind to resolve the black text
     * color; holder creation always comes before binding.
     */
    private Context mContext;

    public TeachersListingStudentTeacherRoomRatioAdapter(ArrayList<User> students) {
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
        // Records the parent's context here because the constructor receives no Context.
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
            // Both the row and the resend label use this holder as their click handler, and the
            // tapped view is forwarded so the listener can tell a row tap from a resend tap.
            txtResendInvite.setOnClickListener(this);

        }

        public void onBindViewHolder(User student) {
            String firstName = student.getFirstName();
            String lastName = student.getLastName();


            // The combined name is put in title case word by word with the remaining letters
            // lowercased, for example "aNNA lee" becomes "Anna Lee".
            firstName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName));

            txtStudentName.setText(firstName);


            String url = student.getProfileUrl();
            // An empty or missing URL shows the no_image drawable instead, which also overwrites a
            // picture from a previous user on a recycled holder.
            if (url != null && !url.isEmpty()) {
                mImageLoader.displayImage(url, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_image);
            }

            // Checking for null before equals keeps users without a status from failing; they get
            // the label hidden with GONE, so it takes no space.
            if (student.getStatus() != null && student.getStatus().equals(Constants.PENDING)) {
                txtResendInvite.setVisibility(View.VISIBLE);
            } else {
                txtResendInvite.setVisibility(View.GONE);
            }
            // Reapplied on every bind so recycled rows never keep a different background or color
            // from earlier use.
            itemRow.setBackgroundResource(R.drawable.class_item_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));

        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // getLayoutPosition picks the user currently shown in this row at tap time.
                mOnItemClickListener.OnItemClick(v, mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }


    }


}
