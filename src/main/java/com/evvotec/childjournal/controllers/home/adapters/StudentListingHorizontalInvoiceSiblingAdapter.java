/*
 * Shows students in a RecyclerView as rows built from student_listiing_horizontal_item_view, each
 * with a capitalized full name in white on a blue background. The list given to the constructor is
 * read at each count, bind and click. onCreateViewHolder stores the parent's Context, and each
 * bind then uses it for the text color. Tapping the row's img_remove image, not the row itself,
 * sends the bound Student and its position to the listener set through setOnItemClickListener.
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
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class StudentListingHorizontalInvoiceSiblingAdapter extends RecyclerView.Adapter<StudentListingHorizontalInvoiceSiblingAdapter.ViewHolder> {

    /**
     * The caller's list is stored as is, not copied, so later changes to it reach getItemCount and
     * binding; RecyclerView redraws only after the adapter is notified.
     */
    private ArrayList<Student> mStudents;
    private final ImageLoader mImageLoader;
    private OnItemClickListener<Student> mOnItemClickListener;
    private Context mContext;
    private final AesCbc mAesCbc;

    public StudentListingHorizontalInvoiceSiblingAdapter(ArrayList<Student> studentsList) {
        this.mStudents = studentsList;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }


    /**
     * Used for both the first and the last name; it only passes the stored value to
     * mAesCbc.decrypt and returns the result.
     */
    private String getFirstNameDecrypt(String firstName) {
        return mAesCbc.decrypt(firstName);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.student_listiing_horizontal_item_view, parent, false);
        // Saved here because binding reads colors from it; RecyclerView creates a holder before it
        // binds one, so mContext is set by the time any bind runs.
        mContext = parent.getContext();
        return new ViewHolder(view);
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private RelativeLayout itemRow;
        private ImageView imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            itemRow = (RelativeLayout) itemView.findViewById(R.id.item_view);
            imgRemove = itemView.findViewById(R.id.img_remove);
            // Only this image gets the listener, so taps elsewhere on the row do nothing.
            imgRemove.setOnClickListener(this);
        }


        public void onBindViewHolder(Student student) {
            String studentFirstName = getFirstNameDecrypt(student.getFirst_name());
            String studentLastName = getFirstNameDecrypt(student.getLast_name());
            // capitalizeFully lowercases the joined name and then uppercases the first letter of
            // each word, so "aNNa SMITH" is shown as "Anna Smith".
            txtStudentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(studentFirstName, studentLastName)));
            // Background and text color are set again on every bind because holders are reused for
            // different students.
            itemRow.setBackgroundResource(R.drawable.student_item_blue_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        @Override
        public void onClick(View v) {
            // getLayoutPosition indexes mStudents, the same list that binding reads, so the
            // listener gets the Student shown in that row; with no listener set, the tap is
            // ignored.
            if (mOnItemClickListener != null)
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
        }
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
