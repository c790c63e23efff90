/*
 * Shows dashboard entries in a RecyclerView, each as a title taken from the entry's name and a
 * subtitle taken from its count. The holder looks up both text views once, and each bind fills
 * them from the entry at that position.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.model.DashBoardModel;

import java.util.ArrayList;

public class ProfileGridAdapter extends RecyclerView.Adapter<ProfileGridAdapter.MyViewHolder> {
    private Context mContext;
    private ArrayList<DashBoardModel> mdashBordModelArrayList;
    private ImageView mNoDataFound;

    public class MyViewHolder extends RecyclerView.ViewHolder {
        private TextView title;
        private TextView subtitle;

        private MyViewHolder(View itemView) {
            super(itemView);
            this.title = (TextView) itemView.findViewById(R.id.txt_title);
            this.subtitle = (TextView) itemView.findViewById(R.id.txt_sub_title);
        }
    }

    /**
     * This constructor leaves the list unset, and getItemCount reads the list, so only the
     * two-argument constructor gives a working adapter.
     */
    public ProfileGridAdapter() {
    }

    public ProfileGridAdapter(Context context, ArrayList<DashBoardModel> dashBordModelArrayList) {
        this.mContext = context;
        this.mdashBordModelArrayList = dashBordModelArrayList;
    }

    @Override
    public int getItemCount() {
        return this.mdashBordModelArrayList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Any exception thrown while setting the two texts is caught and ignored, so a failing
        // entry leaves whatever text the recycled holder last showed.
        try {
            holder.title.setText(this.mdashBordModelArrayList.get(position).getName());
            holder.subtitle.setText(this.mdashBordModelArrayList.get(position).getCount());
        } catch (Exception e) {
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new MyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_item_view, parent, false));
    }
}
