/*
 * Drives a RecyclerView from a list of RowType rows, where each row reports its own view type and
 * binds itself to a holder. onCreateViewHolder passes that view type to
 * StudentActivitiesViewHolderFactory, so the numbers getItemViewType returns must be ones the
 * factory handles: 0, 1 or 2.
 */
package com.evvotec.childjournal.controllers.home.adapters;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evvotec.childjournal.app.interfaces.RowType;

import java.util.List;

public class StudentActivitiesAdapter extends RecyclerView.Adapter {

    // each row binds itself and reports its own view type
    private List<RowType> mRowTypes;

    public StudentActivitiesAdapter(List<RowType> activityList) {

        mRowTypes = activityList;
    }

    @Override
    public int getItemCount() {
        return mRowTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        return mRowTypes.get(position).getItemViewType();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        mRowTypes.get(position).onBindViewHolder(holder);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return StudentActivitiesViewHolderFactory.create(parent, viewType);
    }


}
