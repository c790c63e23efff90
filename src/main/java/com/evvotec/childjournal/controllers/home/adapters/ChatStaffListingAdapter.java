package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.AesCbc;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

/**
 * Staff version of the chat contact list. It reuses the children row layout and hides the parent
 * name line.
 */
public class ChatStaffListingAdapter extends RecyclerView.Adapter<ChatStaffListingAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<User> mInvoiceList;
    private OnItemClickListener<User> mOnItemClickListener;
    private AesCbc mAesCbc;
    //image loader...
    private final ImageLoader mImageLoader;

    public ChatStaffListingAdapter(Context context, ArrayList<User> productsList) {
        this.mContext = context;
        this.mInvoiceList = productsList;

        // Only the last message goes through AesCbc here; staff names are shown as stored.
        mAesCbc = new AesCbc();

        //image loader...
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

    }

    private String getFirstNameDecrypt(String name) {
        String decryptedString = mAesCbc.decrypt(name);
        return decryptedString;
    }

    @Override
    public int getItemCount() {
        return mInvoiceList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mInvoiceList.get(position), position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_children_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStaffName;
        private TextView txtParentName;
        private TextView txtLastMsg;
        private TextView txtTimeDate;
        private TextView txtUnRead;
        private ImageView imgChild;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStaffName = itemView.findViewById(R.id.txt_child_name);
            txtParentName = itemView.findViewById(R.id.txt_parent_name);
            // Hidden once when the holder is created. This adapter never shows it again, so
            // recycled rows keep it hidden.
            txtParentName.setVisibility(View.GONE);
            txtLastMsg = itemView.findViewById(R.id.txt_last_msg);
            txtTimeDate = itemView.findViewById(R.id.txt_time_date);
            txtUnRead = itemView.findViewById(R.id.txt_unread);
            imgChild = itemView.findViewById(R.id.img_child);
            itemView.setOnClickListener(this);
        }

        /**
         * getFirstName, getLastName and getReadChatLabelCount must be non-null.
         */
        public void onBindViewHolder(User iinvoice, int position) {
            String staffName = "";

            // Joins the non-empty parts with one space. "a" and "b" give "a b", and an empty first
            // name gives just "b".
            if (!iinvoice.getFirstName().equalsIgnoreCase("")) {
                staffName = iinvoice.getFirstName();
            }
            if (!iinvoice.getLastName().equalsIgnoreCase("")) {
                if (!staffName.equalsIgnoreCase("")) {
                    staffName = staffName + " " + iinvoice.getLastName();
                } else {
                   staffName = iinvoice.getLastName();
                }
            }

            txtStaffName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(staffName, "")));
            txtLastMsg.setText(getFirstNameDecrypt(iinvoice.getLastMessage()));

            txtTimeDate.setText("");
            if (iinvoice.getTimeOrDate()!=null){
                if (!iinvoice.getTimeOrDate().equals("")) {
                    txtTimeDate.setText(iinvoice.getTimeOrDate());
                }
            }

            // An empty count hides the badge. Otherwise it must parse as an int, and anything
            // above 99 shows "99+".
            if (iinvoice.getReadChatLabelCount().equalsIgnoreCase("")) {
                txtUnRead.setVisibility(View.GONE);
            } else {
                txtUnRead.setVisibility(View.VISIBLE);
                if (Integer.parseInt(iinvoice.getReadChatLabelCount()) > 99) {
                    txtUnRead.setText("99+");
                } else {
                    txtUnRead.setText(iinvoice.getReadChatLabelCount());
                }
            }


            //image loading logic
            String profilePic = iinvoice.getProfileUrl();
            // Null or empty URL falls back to the placeholder so a recycled row drops the old
            // picture.
            if (profilePic!=null && !profilePic.isEmpty()) {
                mImageLoader.displayImage(profilePic, imgChild);
            } else {
                imgChild.setImageResource(R.drawable.no_image);
            }

        }

        /**
         * Reports the user at the drawn position, then rebinds every row.
         */
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }

            notifyDataSetChanged();

        }
    }

    public void setOnItemClickListener(OnItemClickListener<User> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
