/*
 * Shows MileStones as rows in a RecyclerView using the horizontal student-listing row layout. Each
 * row shows the milestone name with its first letter upper-cased, in white text on a blue
 * background. The caller's list is kept without copying, and onCreateViewHolder stores the
 * parent's Context in mContext, which binding later uses to read the white color. Only the row's
 * remove image reacts to taps, and it hands the milestone and its layout position to the listener
 * set with setOnItemClickListener.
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
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.MileStones;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MiestoneListingHorizontalAdapter extends RecyclerView.Adapter<MiestoneListingHorizontalAdapter.ViewHolder> {
    private final ImageLoader mImageLoader;
    private final AesCbc mAesCbc;


    private ArrayList<MileStones> mStudents;
    private Context mContext;
    private OnItemClickListener<MileStones> mOnItemClickListener;

    /**
     * The image loader comes from the application singleton, and each adapter makes its own AesCbc
     * instance.
     */
    public MiestoneListingHorizontalAdapter(ArrayList<MileStones> students) {
        this.mStudents = students;
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
        mAesCbc = new AesCbc();
    }

    private String getFirstNameDecrypt(String encryptStr) {
        return mAesCbc.decrypt(encryptStr);
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder viewHolder, final int position) {
        // The entry is read from the shared list at bind time, so list changes appear after a
        // notify call.
        viewHolder.onBindViewHolder(mStudents.get(position));

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(
                R.layout.student_listiing_horizontal_item_view, viewGroup, false);
        // Setting mContext here matters, because onBindViewHolder reads a color through it, and
        // RecyclerView creates a holder before binding it.
        mContext = viewGroup.getContext();
        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<MileStones> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtStudentName;
        private RelativeLayout itemRow;
        private ImageView imgRemove;

        public ViewHolder(View v) {
            super(v);
            txtStudentName = (TextView) v.findViewById(R.id.txt_student_name);
            itemRow = (RelativeLayout) v.findViewById(R.id.item_view);
            imgRemove = (ImageView) v.findViewById(R.id.img_remove);

            // The listener sits on imgRemove only, so taps elsewhere on the row do nothing.
            imgRemove.setOnClickListener(this);
        }

        public void onBindViewHolder(MileStones studentData) {
            txtStudentName.setText(Utils.upperCaseFirst(studentData.getMilestoneName()));
            // Every row gets the same blue style and white text, with no per-item selection state.
            itemRow.setBackgroundResource(R.drawable.student_item_blue_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
        }

        @Override
        public void onClick(final View v) {

            if (mOnItemClickListener != null) {
                // With no listener set, taps on the remove image are ignored. The item is read by
                // layout position at tap time.
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
            }

        }
    }

}
