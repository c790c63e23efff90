/*
 * Shows Student entries as selectable rows, each with a name, a profile picture and a check mark
 * when selected. Stored first and last names are decrypted on every bind before display. The
 * caller owns the list and the selection flags; the adapter only reads them and redraws when
 * notified. When a selected row is shown, the item style moves from the outer layout to an inner
 * container. Taps go to the registered listener with the Student and its row position.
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
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedStudentListingForInviteParentAdapter extends RecyclerView.Adapter<SelectedStudentListingForInviteParentAdapter.MyViewHolder> {

    /**
     * Backing list shared with the caller. Each index maps to one row, and click lookups also read
     * it.
     */
    private ArrayList<Student> mStudentList;
    private Context mContext;
    /**
     * One decryptor for the whole adapter, reached from each holder through the outer-instance
     * reference.
     */
    private final AesCbc mAesCbc;
    private OnItemClickListener<Student> mOnItemClickListener;

    public SelectedStudentListingForInviteParentAdapter(Context context, ArrayList<Student> studentList) {

        mStudentList = studentList;
        mContext = context;
        mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call, so the row count follows the caller's list once the
        // adapter is notified.
        return mStudentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // Hands binding to the holder, which decrypts and styles the row for this Student.
        myViewHolder.onBindViewHolder(mStudentList.get(i));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflated with the parent for layout params but not attached, because RecyclerView adds
        // the view itself.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.selected_students_for_manage_school_item_view, viewGroup, false);
        return new MyViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {

        // Optional. With no listener set, row taps do nothing.
        mOnItemClickListener = onItemClickListener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private RelativeLayout main_lay;
        /**
         * Inner container. Its background carries the item style only while the student is
         * selected.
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

            // A tap anywhere on the row view reaches this holder's onClick.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Student student) {

            // Names are stored encrypted. Each bind decrypts both parts before the combined name
            // is capitalized word by word.
            String firstName = SelectedStudentListingForInviteParentAdapter.this.mAesCbc.decrypt(student.getFirst_name());
            String lastName = SelectedStudentListingForInviteParentAdapter.this.mAesCbc.decrypt(student.getLast_name());

            if (txtStudentName != null)
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName)));

            String profileURL = student.getProfileUrl();

            // A null or empty URL shows the placeholder, which also clears a picture left from a
            // recycled row.
            if (profileURL != null && !profileURL.isEmpty())
                mImageLoader.displayImage(student.getProfileUrl(), imgChild);
            else
                imgChild.setImageResource(R.drawable.no_image);

            // When selected, the item style moves to the inner container, the outer layout takes
            // the plain default background color, and the check mark shows.
            if (student.isSelected()) {

                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);
                if (txtStudentName != null)
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));

                imgCheck.setVisibility(View.VISIBLE);
            } else {

                // Resource id 0 clears the inner background, so only the outer layout shows the
                // item style and the check mark is hidden.
                llL1.setBackgroundResource(0);
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

            // The position as currently drawn is used both to fetch the Student and as the
            // reported index.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }
    }

}
