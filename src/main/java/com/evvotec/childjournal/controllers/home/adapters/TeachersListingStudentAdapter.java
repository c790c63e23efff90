/*
 * Lists users in a RecyclerView with a capitalized full name, a circular profile image and an
 * unread-count badge. Rows are inflated from teacher_item_view with the Context given to the
 * constructor. onCreateViewHolder stores each new row in the shared view field just before
 * building the ViewHolder, and the holder constructor reads its child views from that field, so
 * these two steps must stay in this order. Row taps go to the listener from
 * setOnItemClickListener, which must be set before the first tap because onClick calls it without
 * a null check.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.MyApplication;
import com.evvotec.childjournal.app.interfaces.OnItemClickListenerView;
import com.evvotec.childjournal.model.User;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import org.apache.commons.lang3.text.WordUtils;

public class TeachersListingStudentAdapter extends RecyclerView.Adapter<TeachersListingStudentAdapter.ViewHolder> {

    private static final String TAG = TeachersListingStudentAdapter.class.getSimpleName();
    /**
     * Holds the most recently inflated row; the ViewHolder constructor looks up its children here.
     */
    View view;
    ImageLoader imageLoader;
    private Context mContext;
    private ArrayList<User> mListingModelList;
    private OnItemClickListenerView mOnItemClickListener;

    public TeachersListingStudentAdapter(Context context, ArrayList<User> listingModelArrayList) {
        mContext = context;
        mListingModelList = listingModelArrayList;
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        return mListingModelList.size();
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as a stable ID, so IDs follow positions rather than users.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position as the view type gives every position its own type, so
        // RecyclerView reuses a holder only at the position it was created for.
        return position;
    }

    /**
     * Removes the entry at stdPosition from the shared list and redraws every row. The index must
     * be in 0..size-1, or ArrayList.remove throws IndexOutOfBoundsException.
     */
    public void notifyDataRefreshedChanged(int stdPosition) {
        mListingModelList.remove(stdPosition);
        notifyDataSetChanged();
    }


    @SuppressLint({"ResourceType", "NewApi"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {

        // A null entry is skipped, so its row keeps whatever it showed when it was inflated or
        // last bound.
        if (mListingModelList.get(pos) != null) {
            User user = mListingModelList.get(pos);
            holder.txtTeacherName.setText(WordUtils.capitalizeFully(user.getFullName()));


            String url = user.getProfileUrl();

            // A null or empty URL falls back to the no_image drawable, which also clears an image
            // left from earlier binding.
            if (url != null && !url.isEmpty()) {
                imageLoader.displayImage(url, holder.img);
            } else {
                holder.img.setImageResource(R.drawable.no_image);
            }


            // An empty count hides the badge. Otherwise the count is parsed to decide the text:
            // "150" is over 99 and shows "99+", while "7" shows the original string "7".
            if (user.getReadLabelCount().equalsIgnoreCase("")) {
                holder.txtUnRead.setVisibility(View.GONE);
            } else {
                holder.txtUnRead.setVisibility(View.VISIBLE);
                int value = Integer.parseInt(user.getReadLabelCount());
                holder.txtUnRead.setText(value > 99 ? "99+" : user.getReadLabelCount());
            }
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        view = LayoutInflater.from(mContext).inflate(R.layout.teacher_item_view,
                parent, false);

        ViewHolder holder = new ViewHolder(view);

        return holder;
    }

    public void setOnItemClickListener(OnItemClickListenerView viewOnItemClickListener) {

        mOnItemClickListener = viewOnItemClickListener;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTeacherName;
        private CircleImageView img;
        private TextView txtUnRead;

        public ViewHolder(View itemView) {
            super(itemView);
            // Reads from the adapter's view field, which holds the row inflated just before this
            // constructor ran.
            txtTeacherName = view.findViewById(R.id.txt_teacher_name);
            img = view.findViewById(R.id.img);
            txtUnRead = view.findViewById(R.id.txt_unread);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View view) {

            // Looks up the tapped user by getLayoutPosition and passes the view, the user and the
            // position.
            mOnItemClickListener.OnItemClick(view, mListingModelList.get(getLayoutPosition()), getLayoutPosition());

        }

    }
}
