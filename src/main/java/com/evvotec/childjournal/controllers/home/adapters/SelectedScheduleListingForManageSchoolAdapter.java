/*
 * Shows schedules as selectable rows for school management, each row's name and look taken from
 * its Schedule. Count, binding and clicks read mScheduleList by reference. A click only reports
 * the schedule and its position, so the listener must change the selection flag and notify the
 * adapter for the row to restyle. Each holder records the background llL1 was inflated with.
 * Unselected rows get that drawable back instead of having the background removed.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.evvotec.childjournal.model.Schedule;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedScheduleListingForManageSchoolAdapter extends RecyclerView.Adapter<SelectedScheduleListingForManageSchoolAdapter.MyViewHolder> {

    private final AesCbc mAesCbc;
    private ArrayList<Schedule> mScheduleList;
    private Context mContext;
    private OnItemClickListener<Schedule> mOnItemClickListener;


    public SelectedScheduleListingForManageSchoolAdapter(Context context, ArrayList<Schedule> mScheduleList) {
        this.mScheduleList = mScheduleList;
        this.mContext = context;
        mAesCbc = new AesCbc();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageLoader mImageLoader;
        private TextView txtStudentName;
        private LinearLayout llL1;
        private RelativeLayout main_lay;
        private ImageView imgChild, imgCheck;
        /**
         * One saved drawable per holder, taken from its freshly inflated layout.
         */
        private final Drawable llL1DefaultBackground;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) itemView.findViewById(R.id.ll_main_lay);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            // Read before any binding, because setBackgroundResource in the selected branch
            // replaces llL1's drawable and the original would otherwise be lost.
            llL1DefaultBackground = llL1.getBackground();
            imgChild = (ImageView) itemView.findViewById(R.id.img_child);
            imgCheck = (ImageView) itemView.findViewById(R.id.img_check);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Schedule scheduleItem) {

            String comUserList = scheduleItem.getScheduleName();

            String comUserNameFirstLast = StringsOperations.getFirstAndLastName(comUserList, "");
            if (txtStudentName != null) {
                // capitalizeFully then lowercases all but the first letter of each word, so
                // "MORNING care" shows as "Morning Care".
                txtStudentName.setText(WordUtils.capitalizeFully(comUserNameFirstLast));
            }


            if (scheduleItem.ismSelected()) {
                // A selected schedule moves the item style onto llL1, gives the outer layout the
                // plain color, sets black text and shows the tick.
                llL1.setBackgroundResource(R.drawable.class_item_style);
                main_lay.setBackgroundResource(R.color.default_background_color);

                if (txtStudentName != null) {
                    txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
                }
                imgCheck.setVisibility(View.VISIBLE);

            } else {
                // The unselected branch resets the row background, restores the inflated llL1
                // background and hides the tick. The text color is left as it was.
                main_lay.setBackgroundResource(R.drawable.class_item_style);
                // Restoring the saved drawable undoes the selected branch's change to llL1 when a
                // recycled holder binds an unselected schedule.
                llL1.setBackground(llL1DefaultBackground);
                imgCheck.setVisibility(View.GONE);

            }
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The schedule and the index both come from the same layout position in
                // mScheduleList.
                mOnItemClickListener.onItemClick(mScheduleList.get(getLayoutPosition()), getLayoutPosition());
            }

        }


    }

    @Override
    public int getItemCount() {
        return mScheduleList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBindViewHolder(mScheduleList.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, because
        // RecyclerView attaches rows itself.
        View layoutView = LayoutInflater.from(mContext).inflate(R.layout.selected_schedule_for_manage_school_item_view, parent, false);
        return new MyViewHolder(layoutView);
    }


    public void setOnItemClickListener(OnItemClickListener<Schedule> onItemClickListener) {
        // Passing null stops clicks from being reported, since onClick checks for a listener
        // first.
        mOnItemClickListener = onItemClickListener;
    }

}
