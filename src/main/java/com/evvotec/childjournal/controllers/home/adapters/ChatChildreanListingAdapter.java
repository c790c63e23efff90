/*
 * Shows a RecyclerView list of students for chat, one row per Student in the list passed to the
 * constructor, which the adapter holds by reference. Each row's ViewHolder decrypts the stored
 * name parts and the last message through one shared AesCbc instance, formats the names, shows an
 * unread badge and loads the profile picture through the application-wide ImageLoader. Taps go to
 * the listener set by setOnItemClickListener, after which every row is rebound.
 */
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
import com.evvotec.childjournal.model.Student;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class ChatChildreanListingAdapter extends RecyclerView.Adapter<ChatChildreanListingAdapter.ViewHolder> {

    private Context mContext;
    private ArrayList<Student> mInvoiceList;
    private OnItemClickListener<Student> mOnItemClickListener;
    /**
     * One instance serves every row, and all decryption in the ViewHolders goes through
     * getFirstNameDecrypt.
     */
    private AesCbc mAesCbc;
    //image loader...
    private final ImageLoader mImageLoader;

    public ChatChildreanListingAdapter(Context context, ArrayList<Student> productsList) {
        this.mContext = context;
        this.mInvoiceList = productsList;

        mAesCbc = new AesCbc();

        //image loader...
        mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();

    }

    /**
     * Called for the first name, the last name and the last message, and returns whatever
     * AesCbc.decrypt yields for the input.
     */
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
        // Inflates with the context given to the constructor rather than the parent's, and
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.chat_children_item_view, parent, false);
        return new ViewHolder(view);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtChildName;
        private TextView txtParentName;
        private TextView txtLastMsg;
        private TextView txtTimeDate;
        private TextView txtUnRead;
        private ImageView imgChild;

        public ViewHolder(View itemView) {
            super(itemView);
            txtChildName = itemView.findViewById(R.id.txt_child_name);
            txtParentName = itemView.findViewById(R.id.txt_parent_name);
            txtLastMsg = itemView.findViewById(R.id.txt_last_msg);
            txtTimeDate = itemView.findViewById(R.id.txt_time_date);
            txtUnRead = itemView.findViewById(R.id.txt_unread);
            imgChild = itemView.findViewById(R.id.img_child);
            itemView.setOnClickListener(this);
        }

        public void onBindViewHolder(Student iinvoice, int position) {
            // Builds the full name from decrypted parts and skips empty ones so no stray space
            // appears. A first name of "" with last name X gives decrypt(X), and both set gives
            // decrypt(first) + " " + decrypt(last).
            String studentName = "";

            if (!iinvoice.getFirst_name().equalsIgnoreCase("")) {
                studentName = getFirstNameDecrypt(iinvoice.getFirst_name());
            }
            if (!iinvoice.getLast_name().equalsIgnoreCase("")) {
                if (!studentName.equalsIgnoreCase("")) {
                    studentName = studentName + " " + getFirstNameDecrypt(iinvoice.getLast_name());
                } else {
                    studentName = getFirstNameDecrypt(iinvoice.getLast_name());
                }
            }

            txtChildName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(studentName, "")));
            txtParentName.setText(WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(iinvoice.getParent_name(), "")));
            txtLastMsg.setText(getFirstNameDecrypt(iinvoice.getLastMessage()));

            // Cleared first because holders are recycled, so a row with no time does not keep the
            // previous row's text.
            txtTimeDate.setText("");
            if (iinvoice.getTimeOrDate()!=null){
                if (!iinvoice.getTimeOrDate().equals("")) {
                    txtTimeDate.setText(iinvoice.getTimeOrDate());
                }
            }

            // An empty count hides the badge. Otherwise the string must parse as an int, and
            // values above 99 show as "99+", so "150" displays "99+" while "7" displays "7".
            if (iinvoice.getReadLabelCount().equalsIgnoreCase("")) {
                txtUnRead.setVisibility(View.GONE);
            } else {
                txtUnRead.setVisibility(View.VISIBLE);
                if (Integer.parseInt(iinvoice.getReadLabelCount()) > 99) {
                    txtUnRead.setText("99+");
                } else {
                    txtUnRead.setText(iinvoice.getReadLabelCount());
                }
            }


            //image loading logic
            String profilePic = iinvoice.getProfileUrl();
            // A null or empty URL gets the no_image placeholder, which also replaces any picture
            // left over from a recycled row.
            if (profilePic!=null && !profilePic.isEmpty()) {
                mImageLoader.displayImage(profilePic, imgChild);
            } else {
                imgChild.setImageResource(R.drawable.no_image);
            }

        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // getLayoutPosition selects the item the user currently sees at the tapped row.
                mOnItemClickListener.onItemClick(mInvoiceList.get(getLayoutPosition()), getLayoutPosition());
            }

            // Runs after the listener even when none is set, and rebinds every row.
            notifyDataSetChanged();

        }
    }

    public void setOnItemClickListener(OnItemClickListener<Student> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
