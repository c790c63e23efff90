/*
 * Lists rooms as selectable rows for an announcement form and styles each row by its room's
 * selection flag. Count, binding and clicks all read mStudentList by reference. The adapter never
 * changes a selection flag itself. A click only reports the room and its position, so the listener
 * must update the flag and notify the adapter before the row's look changes. Binding casts the
 * stored activity to HomeActivity to ask whether all rooms are selected, so the adapter must be
 * built with a HomeActivity or the first bind throws ClassCastException.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.app.Activity;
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
import com.evvotec.childjournal.controllers.home.activities.HomeActivity;
import com.evvotec.childjournal.model.Room;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedRoomsListingForAddAnouncementAdapter extends RecyclerView.Adapter<SelectedRoomsListingForAddAnouncementAdapter.MyViewHolder> {

    private final AesCbc mAesCbc;
    private ArrayList<Room> mStudentList;
    /**
     * Kept as an Activity rather than a Context because binding casts it to HomeActivity. It also
     * supplies resources and the inflater.
     */
    private Activity mActivit;
    private OnItemClickListener<Room> mOnItemClickListener;
    ArrayList<Room> studentsListBundle;

    /**
     * Both lists are kept by reference, so edits the caller makes later show here after it
     * notifies the adapter.
     */
    public SelectedRoomsListingForAddAnouncementAdapter(Activity context, ArrayList<Room> Students, ArrayList<Room> studentsListBundle) {
        this.mStudentList = Students;
        this.mActivit = context;
        mAesCbc = new AesCbc();
        this.studentsListBundle = studentsListBundle;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageLoader mImageLoader;
        private TextView txtStudentName;
        private LinearLayout llL1;
        private RelativeLayout main_lay;
        private ImageView imgCheck;

        private MyViewHolder(View itemView) {
            super(itemView);

            txtStudentName = (TextView) itemView.findViewById(R.id.txt_student_name);
            main_lay = (RelativeLayout) itemView.findViewById(R.id.ll_main_lay);
            llL1 = (LinearLayout) itemView.findViewById(R.id.ll_l1);
            imgCheck = (ImageView) itemView.findViewById(R.id.img_check);

            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

            itemView.setOnClickListener(this);
        }

        /**
         * Every branch below sets the text color, both backgrounds and the tick visibility. A
         * recycled holder therefore never keeps the look of the room it showed before.
         */
        public void onBindViewHolder(Room roomItem) {

            String roomName = roomItem.getRoomName();

            if (txtStudentName != null) {
                // For example, a room named "TODDLER room" shows as "Toddler Room".
                txtStudentName.setText(WordUtils.capitalizeFully(roomName));
            }

            // While all rooms are selected, the row at position 0 and the other rows are each
            // styled by their own selection flag.
            if (((HomeActivity) mActivit).isAllRoomSelected()) {

                // During binding, getAdapterPosition gives the index being bound, so position 0 is
                // the first room in mStudentList.
                if (getAdapterPosition() == 0) {

                    if (roomItem.isSelected()) {
                        // A selected room moves the item style onto llL1, gives the outer layout
                        // the plain color and shows the tick.
                        llL1.setBackgroundResource(R.drawable.class_item_style);
                        main_lay.setBackgroundResource(R.color.default_background_color);

                        if (txtStudentName != null) {
                            txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        }
                        imgCheck.setVisibility(View.VISIBLE);

                    } else {

                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        main_lay.setBackgroundResource(R.drawable.class_item_style);
                        // Resource id 0 clears llL1's background, leaving the item style only on
                        // the outer layout.
                        llL1.setBackgroundResource(0);
                        imgCheck.setVisibility(View.GONE);

                    }

                } else {

                    // other rows follow their own selection flag
                    if (roomItem.isSelected()) {
                        llL1.setBackgroundResource(R.drawable.class_item_style);
                        main_lay.setBackgroundResource(R.color.default_background_color);

                        if (txtStudentName != null) {
                            txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        }
                        imgCheck.setVisibility(View.VISIBLE);

                    } else {

                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                        main_lay.setBackgroundResource(R.drawable.class_item_style);
                        llL1.setBackgroundResource(0);
                        imgCheck.setVisibility(View.GONE);

                    }
                }

            } else {

                // When not all rooms are selected, every row is styled from its own flag alone.
                if (roomItem.isSelected()) {
                    llL1.setBackgroundResource(R.drawable.class_item_style);
                    main_lay.setBackgroundResource(R.color.default_background_color);

                    if (txtStudentName != null) {
                        txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                    }
                    imgCheck.setVisibility(View.VISIBLE);

                } else {

                    txtStudentName.setTextColor(mActivit.getResources().getColor(R.color.black));
                    main_lay.setBackgroundResource(R.drawable.class_item_style);
                    llL1.setBackgroundResource(0);
                    imgCheck.setVisibility(View.GONE);

                }

            }
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                // The room and the index both come from the same layout position in mStudentList.
                // The listener can therefore update that room and notify that one position.
                mOnItemClickListener.onItemClick(mStudentList.get(getLayoutPosition()), getLayoutPosition());
            }

        }


    }

    @Override
    public int getItemCount() {
        return mStudentList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        holder.onBindViewHolder(mStudentList.get(position));
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The announcement detail room adapter uses this same row layout.
        View layoutView = LayoutInflater.from(mActivit).inflate(R.layout.selected_room_for_add_anouncement_item_view, parent, false);
        return new SelectedRoomsListingForAddAnouncementAdapter.MyViewHolder(layoutView);
    }

    public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
        // Passing null stops clicks from being reported, since onClick checks for a listener
        // first.
        mOnItemClickListener = onItemClickListener;
    }


}
