/*
 * Shows User rows as a selectable list, each with a capitalized name, a profile picture and a
 * check mark when selected. Names are used as stored, with no decryption step. A selected row
 * moves the item style from the outer layout to an inner container. The caller owns the list and
 * the selection flags, redraws through the adapter's notify calls, and receives taps through the
 * registered listener with the User and its position.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class SelectedTeachersListingForAddAnouncementAdapter extends RecyclerView.Adapter<SelectedTeachersListingForAddAnouncementAdapter.MyViewHolder> {

    /**
     * Rows shown, in order. Its size is the row count, and clicks look up the tapped User here.
     */
    private ArrayList<User> mStudentList;
    ArrayList<User> studentsListBundle;
    private Context mContext;
    private final AesCbc mAesCbc;
    private OnItemClickListener<User> mOnItemClickListener;

    public SelectedTeachersListingForAddAnouncementAdapter(Context context, ArrayList<User> studentList, ArrayList<User> studentsListBundle) {

        mStudentList = studentList;
        mContext = context;
        mAesCbc = new AesCbc();
        this.studentsListBundle = studentsListBundle;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the count follows the caller's changes once the
        // adapter is notified.
        return mStudentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // Hands binding to the holder, which sets every view state for this User.
        myViewHolder.onBindViewHolder(mStudentList.get(i));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflated with the parent for layout params but not attached, because RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.selected_teacher_for_add_anouncement_item_view, viewGroup, false);
        return new MyViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<User> onItemClickListener) {

        // Optional. While no listener is set, row taps do nothing.
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private RelativeLayout main_lay;
        /**
         * Inner container. Its background carries the item style only while the user is selected.
         */
        private LinearLayout llL1;
        private ImageView imgChild, imgCheck;
        private final ImageLoader mImageLoader;

        private MyViewHolder(View itemView) {

            super(itemView);

            txtStudentName = itemView.findViewById(R.id.txt_student_name);
            main_lay = itemView.findViewById(R.id.ll_main_lay);
            llL1 = itemView.findViewById(R.id.ll_l1);
            imgChild = itemView.findViewById(R.id.img_child);
            imgCheck = itemView.findViewById(R.id.img_check);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            // Registering on the whole row makes a tap anywhere on it reach onClick.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(User user) {
            // First and last names are read as plain text, unlike the student adapters, which
            // decrypt them first.
            String firstName = user.getFirstName();
            String lastName = user.getLastName();
            if (txtStudentName != null)
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName)));

            String profileURL = user.getProfileUrl();

            // A null or empty URL shows the placeholder, which also clears a picture left from a
            // recycled row.
            if (profileURL != null && !profileURL.isEmpty())
                mImageLoader.displayImage(user.getProfileUrl(), imgChild);
            else
                imgChild.setImageResource(R.drawable.no_image);

            // When selected, the item style sits on the inner container, the outer layout takes
            // the default background color, and the check mark shows.
            if (user.isSelected()) {

                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);
                if (txtStudentName != null)
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                imgCheck.setVisibility(View.VISIBLE);
            } else {
                // Both branches set black text, so a recycled row never carries another color
                // over.
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));

                // Resource id 0 clears the inner background, and the item style returns to the
                // outer layout.
                llL1.setBackgroundResource(0);
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

            // The position as currently drawn is used both to fetch the User and as the reported
            // index.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }
    }

}
