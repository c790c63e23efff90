/*
 * Shows a list of Courses items as rows, each displaying the item's meal name, capitalized word by
 * word, in white text on a blue background. RecyclerView creates holders through
 * onCreateViewHolder, which also keeps the parent's context for the colour lookup done during
 * binding. Each row is then bound from the list given to the constructor. Clicks come only from a
 * row's remove icon and are passed, with the item and its position, to the listener set through
 * setOnItemClickListener, if one is set.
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
import com.evvotec.childjournal.model.Courses;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class CoursesListingHorizontalAdapter extends RecyclerView.Adapter<CoursesListingHorizontalAdapter.ViewHolder> {

    /**
     * The caller's list is kept by reference, so the row count follows it; changes made there must
     * be announced with the adapter's notify methods.
     */
    private ArrayList<Courses> mStudents;
    private final ImageLoader mImageLoader;
    private OnItemClickListener<Courses> mOnItemClickListener;
    private final AesCbc mAesCbc;
    /**
     * Set in onCreateViewHolder and read during binding, which works because RecyclerView creates
     * a holder before it binds one.
     */
    private Context mContext;


    public CoursesListingHorizontalAdapter(ArrayList<Courses> students) {
        this.mStudents = students;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();

    }

    private String getFirstNameDecrypt(String decrypt) {
        return this.mAesCbc.decrypt(decrypt);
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
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_listiing_horizontal_item_view, parent, false);
        mContext = parent.getContext();
        return new ViewHolder(view);
    }


    public void setOnItemClickListener(OnItemClickListener<Courses> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;
        private RelativeLayout itemRow;
        private ImageView imgRemove;

        public ViewHolder(View itemView) {
            super(itemView);

            txtStudentName = itemView.findViewById(R.id.txt_student_name);
            itemRow = itemView.findViewById(R.id.item_view);
            imgRemove = itemView.findViewById(R.id.img_remove);
            // Only the remove icon gets this holder as its click listener; this adapter sets no
            // listener on the rest of the row.
            imgRemove.setOnClickListener(this);
        }

        public void onBindViewHolder(Courses student) {
            // WordUtils.capitalizeFully lower-cases each word and then raises its first letter, so
            // "GREEN salad" is shown as "Green Salad".
            txtStudentName.setText(WordUtils.capitalizeFully(student.getMealName()));
            itemRow.setBackgroundResource(R.drawable.student_item_blue_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        @Override
        public void onClick(View view) {
            // The listener is read at click time, so one set after the rows were bound still
            // receives clicks; with none set, the tap is ignored.
            if (mOnItemClickListener != null) {
                // getLayoutPosition gives the row's current laid-out position, which indexes the
                // same list the rows were bound from.
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }
}
