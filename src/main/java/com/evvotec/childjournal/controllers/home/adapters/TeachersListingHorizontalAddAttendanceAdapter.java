/*
 * Shows students as rows, each with the student's name and a remove icon, and every row gets the
 * same blue background and white text. Only a tap on the remove icon reaches the
 * OnItemClickListener, which receives the tapped User and its position; the adapter itself removes
 * nothing from the list.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class TeachersListingHorizontalAddAttendanceAdapter extends RecyclerView.Adapter<TeachersListingHorizontalAddAttendanceAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Used directly, not copied, so changes the caller makes to it appear once this adapter is
     * notified.
     */
    private ArrayList<User> mStudents;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    private OnItemClickListener<User> mOnItemClickListener;

    public TeachersListingHorizontalAddAttendanceAdapter(ArrayList<User> students) {
        this.mStudents = students;
        MyApplication myApplication = MyApplication.getMyApplicationInstance ();
        mImageLoader = myApplication.getImageLoader ();
        mAesCbc = new AesCbc ();
    }

    @Override
    public int getItemCount() {
        return mStudents.size ();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder (mStudents.get (position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from (parent.getContext ())
                .inflate (R.layout.student_listiing_horizontal_item_view, parent, false);
        // The constructor takes no Context, so it is taken from the parent here; binding reads it
        // for the text color, and RecyclerView always creates a holder before binding one.
        mContext = parent.getContext ();
        return new ViewHolder (view);
    }

    public void setOnItemClickListener(OnItemClickListener<User> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private String getFirstNameDecrypt(String firstName) {
        return mAesCbc.decrypt (firstName);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private RelativeLayout itemRow;
        private ImageView imgRemove;


        public ViewHolder(View itemView) {
            super (itemView);

            txtStudentName = itemView.findViewById (R.id.txt_student_name);
            itemRow = itemView.findViewById (R.id.item_view);
            imgRemove = itemView.findViewById (R.id.img_remove);
            // Only the remove icon gets the click listener; taps elsewhere in the row reach no
            // listener.
            imgRemove.setOnClickListener (this);
        }

        public void onBindViewHolder(User student) {
            String firstName = student.getFirstName ();
            String lastName = student.getLastName ();
            // Each word is capitalized, so "mARY jones" becomes "Mary Jones".
            txtStudentName.setText (WordUtils.capitalizeFully (StringsOperations.getFirstAndLastName (firstName, lastName)));

            // The style is applied on every bind, so every row looks the same whichever holder is
            // reused.
            itemRow.setBackgroundResource (R.drawable.student_item_blue_style);
            txtStudentName.setTextColor (mContext.getResources ().getColor (R.color.white));

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The student is looked up by layout position, so the third row passes
                // mStudents.get(2) and 2.
                mOnItemClickListener.onItemClick (mStudents.get (getLayoutPosition ()), getLayoutPosition ());
            }
        }
    }
}
