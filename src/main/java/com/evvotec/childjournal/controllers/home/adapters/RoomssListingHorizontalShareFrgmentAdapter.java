/*
 * Binds Room entries into horizontal chips that show the room name with its first letter
 * upper-cased, and sends taps on each chip's remove icon to a registered listener. The Room list
 * is held by reference and read on each bind and each click. The row text colour uses a context
 * taken from the parent in onCreateViewHolder. Whether the remove icon is visible depends on the
 * announcement given at construction.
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

public class RoomssListingHorizontalShareFrgmentAdapter extends
    RecyclerView.Adapter<RoomssListingHorizontalShareFrgmentAdapter.ViewHolder> {

  private ArrayList<Room> roomArrayList;
  private Context mContext;
  private final ImageLoader mImageLoader;
  private final AesCbc mAesCbc;
  /**
   * When this is null the remove icon is visible, and when it is set the icon is gone on all rows.
   */
  Announcement announcement=null;
  private OnItemClickListener<Room> mOnItemClickListener;
  public RoomssListingHorizontalShareFrgmentAdapter(ArrayList<Room> mRoomssList,
      Announcement announcement) {
    // The list is kept by reference, so the item count and click lookups reflect later changes the
    // caller makes to it.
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
    // This context is saved for onBindViewHolder, which uses it to resolve the white text colour.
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
      // Only the remove icon is wired for clicks, and the rest of the chip ignores taps.
      imgRemove.setOnClickListener(this);
    }

    public void onBindViewHolder(Room mModel) {
      // When a null Room is bound, nothing is set, so the chip keeps whatever it showed from an
      // earlier bind.
      if (mModel != null) {
        // A null or empty name shows blank text; colours and icon state are set on every bind.
        if (mModel.getRoomName()!=null && !mModel.getRoomName().equals("")){
          txtStudentName.setText(Utils.upperCaseFirst(mModel.getRoomName()));
        } else {
          txtStudentName.setText("");
        }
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
        // getLayoutPosition both indexes roomArrayList and is passed on, so the listener receives
        // the Room and its position, such as index 0 for the first chip.
        mOnItemClickListener.onItemClick(roomArrayList.get(getLayoutPosition()), getLayoutPosition());
      }

    }
  }

  /**
   * Setting null turns off click delivery, because onClick checks the field on every tap.
   */
  public void setOnItemClickListener(OnItemClickListener<Room> onItemClickListener) {
    mOnItemClickListener = onItemClickListener;
  }
}
