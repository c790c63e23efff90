/*
 * Shows the rooms of an announcement as read-only rows that hold only each room's capitalized
 * name. Count and binding read mStudentList by reference, so the caller must notify the adapter
 * after changing that list. Rows use the same layout as the add-announcement room adapter. Binding
 * here touches only the name, so the tick and backgrounds stay as the layout inflates them.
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
import com.evvotec.childjournal.model.Room;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class SelectedRoomsListingForAnouncementDetailAdapter extends RecyclerView.Adapter<SelectedRoomsListingForAnouncementDetailAdapter.MyViewHolder> {

    private final AesCbc mAesCbc;
    private ArrayList<Room> mStudentList;
    private Activity mActivit;
    private OnItemClickListener<Room> mOnItemClickListener;

    /**
     * Unlike the add-announcement room adapter, this one takes no second list. The activity is
     * used only to inflate rows.
     */
    public SelectedRoomsListingForAnouncementDetailAdapter(Activity context, ArrayList<Room> Students) {
        this.mStudentList = Students;
        this.mActivit = context;
        mAesCbc = new AesCbc();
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
         * Binding sets nothing but the text, so a recycled holder has no earlier styling to reset.
         * A name such as "BABY room" shows as "Baby Room".
         */
        public void onBindViewHolder(Room roomItem) {

            String roomName = roomItem.getRoomName();

            // The null check lets a row bind on a layout without that text view; such a row shows
            // no name.
            if (txtStudentName != null) {
                txtStudentName.setText(WordUtils.capitalizeFully(roomName));
            }

        }

        @Override
        public void onClick(View view) {
            // clicks are not forwarded in the detail view
            OnItemClickListener<Room> listener = mOnItemClickListener;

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
        View layoutView = LayoutInflater.from(mActivit).inflate(R.layout.selected_room_for_add_anouncement_item_view, parent, false);
        return new SelectedRoomsListingForAnouncementDetailAdapter.MyViewHolder(layoutView);
    }

    /**
     * The listener is stored for the holder to read on each click.
     */
    public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }


}
