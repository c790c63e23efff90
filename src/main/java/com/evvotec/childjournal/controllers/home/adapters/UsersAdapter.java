/*
 * Shows chat users in a RecyclerView, each row with the user's capitalized full name and profile
 * picture. Rows are inflated from chat_user_item_view with the Context passed to the constructor,
 * and that same Context supplies the text color during binding. A row tap sends the User and its
 * position to an optional OnItemClickListener. The list is kept as given, so the caller must
 * notify the adapter after changing it.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;
import com.evvotec.childjournal.app.utilities.StringsOperations;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class UsersAdapter extends RecyclerView.Adapter<UsersAdapter.ViewHolder> {
    /**
     * Null until set; taps are ignored while no listener is present.
     */
    private OnItemClickListener<User> mOnItemClickListener;
    /**
     * Used both to inflate rows and to resolve colors during binding.
     */
    private Context mContext;
    private ArrayList<User> mUsers;

    public UsersAdapter(Context mContext, ArrayList<User> users) {
        this.mContext = mContext;
        this.mUsers = users;
    }

    @Override
    public int getItemCount() {
        return mUsers.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.onBindViewHolder(mUsers.get(position));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.chat_user_item_view, parent, false);
        return new ViewHolder(v);
    }

    public void setOnItemClickListener(OnItemClickListener<User> onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView txtStudentName;

        private ImageView mImageView;
        private ConstraintLayout itemRow;
        /**
         * Each holder fetches the application's ImageLoader in its constructor instead of sharing
         * an adapter field.
         */
        private ImageLoader mImageLoader;

        public ViewHolder(View itemView) {
            super(itemView);
            txtStudentName = itemView.findViewById(R.id.txt_student_name);
            itemRow = itemView.findViewById(R.id.item_view);
            mImageView = itemView.findViewById(R.id.img);
            //Initialize the Image Loader
            mImageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
            itemView.setOnClickListener(this);

        }

        public void onBindViewHolder(User user) {
            String firstName = user.getFirstName();
            String lastName = user.getLastName();


            // The combined name is title-cased word by word with the other letters lowercased, for
            // example "mARY ann" becomes "Mary Ann".
            firstName = WordUtils.capitalizeFully(StringsOperations.getFirstAndLastName(firstName, lastName));

            txtStudentName.setText(firstName);

            String url = user.getProfileUrl();

            // A null or empty URL shows the no_image placeholder, which also replaces a picture
            // left from a previous binding.
            if (url != null && !url.isEmpty()) {
                mImageLoader.displayImage(url, mImageView);
            } else {
                mImageView.setImageResource(R.drawable.no_image);
            }

            // Background and text color are reset on every bind so recycled rows look uniform.
            itemRow.setBackgroundResource(R.drawable.class_item_style);
            txtStudentName.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // The callback receives only the user and the position; getLayoutPosition selects
                // the user shown in this row at tap time.
                mOnItemClickListener.onItemClick(mUsers.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

}
