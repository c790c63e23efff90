/*
 * Displays a list of strings as one text row each, and forwards taps on a row's text to an
 * optional listener with the tapped string and its position. The list is held by reference, so the
 * caller must notify the adapter after changing it.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.R;
import com.evvotec.childjournal.app.interfaces.OnItemClickListener;

import java.util.ArrayList;

public class HorizontalFilesListAdapter extends RecyclerView.Adapter<HorizontalFilesListAdapter.ViewHolder> {

    private ArrayList<String> mStudents;
    private Context mContext;
    private OnItemClickListener<String> mOnItemClickListener;

    public HorizontalFilesListAdapter(ArrayList<String> mStudents) {
        this.mStudents = mStudents;
    }

    @Override
    public int getItemCount() {
        return mStudents.size();
    }

    @Override
    public void onBindViewHolder(@NonNull HorizontalFilesListAdapter.ViewHolder holder, int position) {
        holder.onBindViewHolder(mStudents.get(position));
    }

    @Override
    @NonNull
    public HorizontalFilesListAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.files_row, parent, false);

        mContext = parent.getContext();

        return new HorizontalFilesListAdapter.ViewHolder(itemView);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView fileName;

        public ViewHolder(final View itemView) {
            super(itemView);

            fileName = (TextView) itemView.findViewById(R.id.fileName);

            // Only the text view listens for clicks, so a tap elsewhere in the row does not reach
            // the listener.
            fileName.setOnClickListener(this);
        }


        public void onBindViewHolder(String student) {

            // The text is set on every bind, so a recycled row always shows its current string.
            fileName.setText(student);
        }

        @Override
        public void onClick(View v) {

            if (mOnItemClickListener != null) {
                // The string is read from the list at the layout position at tap time, and that
                // same position is passed as the second argument.
                mOnItemClickListener.onItemClick(mStudents.get(getLayoutPosition()), getLayoutPosition());
            }
        }
    }

    /**
     * Passing null stops tap forwarding, since onClick checks for null before calling.
     */
    public void setOnItemClickListener(OnItemClickListener<String> mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
