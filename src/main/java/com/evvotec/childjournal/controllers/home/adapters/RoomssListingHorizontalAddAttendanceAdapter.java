/*
 * Shows a list of Room objects as horizontal chips, each with a capitalised room name and a remove
 * icon, and passes taps on that icon to the listener given to setOnItemClickListener. The caller's
 * list is kept by reference, so edits the caller makes show up once it notifies the adapter.
 * Binding reads colours from the context taken in onCreateViewHolder. The announcement passed to
 * the constructor decides for every row whether the remove icon appears.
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
import com.evvotec.childjournal.model.Announcement;
import com.evvotec.childjournal.model.Room;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class RoomssListingHorizontalAddAttendanceAdapter extends
    RecyclerView.Adapter<RoomssListingHorizontalAddAttendanceAdapter.ViewHolder> {

  private ArrayList<Room> roomArrayList;
  private Context mContext;
  private final ImageLoader mImageLoader;
  private final AesCbc mAesCbc;
  /**
   * A non-null announcement hides the remove icon on every row, and null shows it.
   */
  Announcement announcement=null;
  private OnItemClickListener<Room> mOnItemClickListener;
  public RoomssListingHorizontalAddAttendanceAdapter(ArrayList<Room> mRoomssList,
      Announcement announcement) {
    // The list is stored as given and not copied, so getItemCount and click lookups follow the
    // caller's changes.
    roomArrayList = mRoomssList;
    mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
    mAesCbc = new AesCbc();
    this.announcement=announcement;
  }

  private String getFirstNameDecrypt(String toDecrypt) {
    return mAesCbc
        .decrypt(toDecrypt);
  }

  @Override public int getItemCount() {
    return roomArrayList.size();
  }

  @Override
  public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
    holder.onBindViewHolder(roomArrayList.get(position));
  }

  @NonNull @Override public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
    View view =
        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.student_listiing_horizontal_item_view, viewGroup,
            false);
    // onBindViewHolder reads its text colour from mContext, and RecyclerView always creates a
    // holder before binding it, so the field is set by the time it is read.
    mContext = viewGroup.getContext();
    return new ViewHolder(view);
  }

  public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView txtStudentName;
    private RelativeLayout itemRow;
    private ImageView imgRemove;

    public ViewHolder(View view) {
      super(view);
      txtStudentName = (TextView) view.findViewById(R.id.txt_student_name);
      itemRow = view.findViewById(R.id.item_view);
      imgRemove = view.findViewById(R.id.img_remove);
      // Only the remove icon listens for taps, so taps elsewhere on the chip reach no listener.
      imgRemove.setOnClickListener(this);
    }

    public void onBindViewHolder(Room mModel) {
      if (mModel != null) {
        // A row with a null or empty room name shows an empty name.
        if (mModel.getRoomName()!=null && !mModel.getRoomName().equals("")){
          txtStudentName.setText(Utils.upperCaseFirst(mModel.getRoomName()));
        } else {
          txtStudentName.setText("");
        }
        // The background and the white text are reapplied on every bind, so a recycled chip always
        // gets the same look.
        itemRow.setBackgroundResource(R.drawable.student_item_blue_style);
        txtStudentName.setTextColor(mContext.getResources().getColor(R.color.white));
        if (announcement==null){
          imgRemove.setVisibility(View.VISIBLE);
        }else {
          imgRemove.setVisibility(View.GONE);
        }
      }
    }


    @Override
    public void onClick(View v) {

      if (mOnItemClickListener != null) {
        // The layout position picks the Room and is also the reported index; for example, tapping
        // the third chip reports roomArrayList.get(2) with index 2.
        mOnItemClickListener.onItemClick(roomArrayList.get(getLayoutPosition()), getLayoutPosition());
      }

    }
  }

  /**
   * Holders read this field on each tap, so a listener set or replaced after binding still gets
   * taps, and setting null stops them.
   */
  public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }
}
