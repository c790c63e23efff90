/*
 * Shows a list of Leason entries in a RecyclerView, one row per entry, each row showing the lesson
 * title with its first letter upper-cased. The adapter keeps the caller's list without copying it,
 * so removals through notifyDataRefreshedChanged change the caller's list too. onCreateViewHolder
 * stores each inflated row in the shared view field right before building a ViewHolder, and the
 * holder's constructor looks its child views up on that field. Row taps go to the listener set
 * with setOnItemClickListener, along with the tapped Leason and its layout position.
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
import com.evvotec.childjournal.app.utilities.Utils;
import com.evvotec.childjournal.model.Leason;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class LeasonsListingSubjectAdapter extends RecyclerView.Adapter<LeasonsListingSubjectAdapter.ViewHolder> {

    private static final String TAG = "LeasonsListingSubjectAdapter";

    private Context mContext;
    private ArrayList<Leason> mListingModelList;
    private OnItemClickListenerView mOnItemClickListener;

    View view;
    ImageLoader imageLoader;


    /**
     * The list is held, not copied. The image loader comes from the application singleton, so
     * MyApplication must be initialised before this adapter is built.
     */
    public LeasonsListingSubjectAdapter(Context mContext, ArrayList<Leason> listingModelList) {
        this.mContext = mContext;
        this.mListingModelList = listingModelList;
        imageLoader = MyApplication.getMyApplicationInstance().getImageLoader();
    }

    @Override
    public int getItemCount() {
        return mListingModelList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView reuses a holder
        // only for the same position; a list of 20 rows yields up to 20 types.
        return position;
    }


    /**
     * Removes the entry at idx from the shared list and redraws every row. An idx outside
     * 0..size-1 makes ArrayList.remove throw IndexOutOfBoundsException.
     */
    public void notifyDataRefreshedChanged(int idx) {
        mListingModelList.remove(idx);
        notifyDataSetChanged();
    }

    @SuppressLint({"ResourceType", "NewApi"})
    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // A null entry leaves the row's text as it already was.
        if (mListingModelList.get(position) != null) {
            Leason mLeason = mListingModelList.get(position);
            holder.txtTeacherName.setText(Utils.upperCaseFirst(mLeason.getLessonTitle()));
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The field must be assigned before the holder is constructed, because the ViewHolder
        // constructor reads view and not its own argument.
        view = LayoutInflater.from(mContext).inflate(R.layout.leason_item_view, viewGroup, false);
        return new ViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListenerView onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private TextView txtTeacherName;
        private CircleImageView img;
        private TextView txtUnRead;

        public ViewHolder(View v) {
            super(v);
            // Views are looked up on the adapter's most recently inflated item view
            txtTeacherName = view.findViewById(R.id.txt_teacher_name);
            img = view.findViewById(R.id.img);
            txtUnRead = view.findViewById(R.id.txt_unread);
            v.setOnClickListener(this);
        }


        @Override
        public void onClick(final View v) {

            // Assumes setOnItemClickListener was called before the first tap. The item is fetched
            // by layout position at tap time, so it reflects the list as currently laid out.
            mOnItemClickListener.OnItemClick(v, mListingModelList.get(getLayoutPosition()), getLayoutPosition());
        }
    }


}
