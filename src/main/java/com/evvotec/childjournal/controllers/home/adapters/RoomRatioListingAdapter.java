/*
 * Lists rooms in a RecyclerView, each row showing the room name and two counts. The student count
 * is the size of the room's activity list and the teacher count is the size of its staff
 * attendance list. The context used for colours is captured when a holder is created, and
 * RecyclerView always creates a holder before binding it. Taps on the whole row and on the student
 * count view go to the same listener. The listener is passed the tapped view, so it can tell the
 * two apart.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.model.RoomRatio;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class RoomRatioListingAdapter extends RecyclerView.Adapter<RoomRatioListingAdapter.ViewHolder> {
    private ArrayList<RoomRatio> mStudents;
    private OnItemClickListenerView<RoomRatio> mOnItemClickListener;
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;
    /**
     * Set in onCreateViewHolder and used in binding to resolve the text colour.
     */
    private Context mContext;

    public RoomRatioListingAdapter(ArrayList<RoomRatio> students) {
        this.mStudents = students;
        this.mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        this.mAesCbc = new AesCbc();
    }

    @Override
    public int getItemCount() {
        return this.mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(this.mStudents.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.room_ratio_item_view, parent, false);
        // Storing the parent's context here ensures mContext is set before the first bind reads
        // it.
        mContext = parent.getContext();
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListenerView<RoomRatio> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private TextView txtStudentTeacherCount;
        private TextView txtTeacherCount;
        private LinearLayout itemRow;

        public ViewHolder(View itemView) {
            super(itemView);
            this.txtStudentName = itemView.findViewById(R.id.txt_student_name);
            this.itemRow = itemView.findViewById(R.id.item_view);
            this.txtStudentTeacherCount = itemView.findViewById(R.id.txt_student_teacher_count);
            this.txtTeacherCount = itemView.findViewById(R.id.txt_teacher_count);
            itemView.setOnClickListener(this);
            // The count view has its own click handler, so taps on it reach this holder with the
            // count view, not the row, as v.
            this.txtStudentTeacherCount.setOnClickListener(this);
        }

        public void onBindViewHolder(RoomRatio studentModel) {

            // A null entry is skipped, which leaves the holder showing whatever it last displayed.
            if (studentModel != null) {

                String first_name = studentModel.getRoom().getRoomName();

                // capitalizeFully lower-cases each word and then capitalizes its first letter, so
                // "TODDLER room" becomes "Toddler Room".
                this.txtStudentName.setText(WordUtils.capitalizeFully(first_name));

                int studentCount = 0;
                int teacherCount = 0;

                // A null list counts as zero, so a room with 12 activities and no attendance list
                // shows 12 and 0.
                if (studentModel.getStuActivities() != null) {
                    studentCount = studentModel.getStuActivities().size();
                }

                if (studentModel.getTeacherStaffAttendance() != null) {
                    teacherCount = studentModel.getTeacherStaffAttendance().size();
                }

                txtTeacherCount.setText(String.valueOf(teacherCount));
                txtStudentTeacherCount.setText(String.valueOf(studentCount));
                String mFormulaText = " " + String.valueOf(studentCount) + ":" + String.valueOf(teacherCount) + " ";
                // Every row gets the same unselected background and black name text, which resets
                // any styling left on a recycled holder.
                itemRow.setBackgroundResource(R.drawable.class_item_style);
                txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
            }
        }

        @Override
        public void onClick(View v) {
            if (RoomRatioListingAdapter.this.mOnItemClickListener != null) {
                // Passes the tapped view along with the room and its position, so the listener can
                // react differently to row and count taps.
                RoomRatioListingAdapter.this.mOnItemClickListener.OnItemClick(v, RoomRatioListingAdapter.this.mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }
}
