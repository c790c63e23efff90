/*
 * Shows Student rows with decrypted names, profile pictures and a check mark for selected
 * students. A second list passed in decides which unselected students appear greyed out. An
 * unselected student gets space-gray text when it is absent from that second list and its parents
 * id map already holds two or more entries; every other unselected student gets black text. Both
 * lists belong to the caller and are read on each bind. Taps go to the registered listener with
 * the Student and its row position.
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

public class SelectedStudentListingForManageSchoolAdapter extends RecyclerView.Adapter<SelectedStudentListingForManageSchoolAdapter.MyViewHolder> {

    /**
     * Rows shown, in order. Its size is the row count, and clicks look up the tapped Student here.
     */
    private ArrayList<Student> mStudentList;
    /**
     * Checked with contains, so a match depends on Student's equals. Only the unselected branch of
     * binding consults it.
     */
    ArrayList<Student> studentsListBundle;
    private Context mContext;
    private final AesCbc mAesCbc;
    private OnItemClickListener<Student> mOnItemClickListener;

    public SelectedStudentListingForManageSchoolAdapter(Context context, ArrayList<Student> studentList, ArrayList<Student> studentsListBundle) {

        mStudentList = studentList;
        mContext = context;
        // One decryptor shared by every holder of this adapter through the outer-instance
        // reference.
        mAesCbc = new AesCbc();
        this.studentsListBundle = studentsListBundle;
    }

    @Override
    public int getItemCount() {
        // Reads the shared list on each call. Changes made by the caller appear after the adapter
        // is notified.
        return mStudentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder myViewHolder, int i) {

        // Hands binding to the holder, which sets the name, picture, colors and check mark for
        // this Student.
        myViewHolder.onBindViewHolder(mStudentList.get(i));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Uses the same row layout as the invite-parent list, inflated with the parent for layout
        // params but not attached.
        View v = LayoutInflater.from(mContext)
                .inflate(R.layout.selected_students_for_manage_school_item_view, viewGroup, false);
        return new MyViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {

        // Optional. With no listener set, taps are ignored.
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

            // A tap anywhere on the row reaches this holder's onClick.
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Student student) {

            // Names are stored encrypted. Both parts are decrypted on each bind before they are
            // combined and capitalized.
            String firstName = SelectedStudentListingForManageSchoolAdapter.this.mAesCbc.decrypt(student.getFirst_name());
            String lastName = SelectedStudentListingForManageSchoolAdapter.this.mAesCbc.decrypt(student.getLast_name());
            if (txtStudentName != null)
                txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName)));

            String profileURL = student.getProfileUrl();

            // A null or empty URL shows the placeholder, replacing any picture left from a
            // recycled row.
            if (profileURL != null && !profileURL.isEmpty())
                mImageLoader.displayImage(student.getProfileUrl(), imgChild);
            else
                imgChild.setImageResource(R.drawable.no_image);

            // In the else branch, a student missing from the bundle with 2 parent ids turns space
            // gray, one with 1 parent id stays black, and one found in the bundle stays black
            // whatever its count.
            if (student.isSelected()) {

                // When selected, the item style moves to the inner container and the outer layout
                // takes the plain default color.
                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);
                if (txtStudentName != null)
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                imgCheck.setVisibility(View.VISIBLE);
            } else {
                // Grey out students not in the bundle that already have two or more parents
                if (txtStudentName != null && !studentsListBundle.contains(student) && student.getmParentsIdMap().size() >= 2)
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.space_gray));
                else
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));

                // The item style returns to the outer layout. Resource id 0 clears the inner
                // container's background.
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                llL1.setBackgroundResource(0);
                imgCheck.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View v) {

            // Uses the position as currently drawn both to fetch the Student and as the reported
            // index.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
        }
    }

}
