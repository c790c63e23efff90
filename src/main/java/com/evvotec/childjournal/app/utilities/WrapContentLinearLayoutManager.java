package com.evvotec.childjournal.app.utilities;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager for the live activity feeds, whose lists change while a layout is running:
 * an inconsistent layout pass is dropped instead of crashing, and the next one catches up.
 */
public class WrapContentLinearLayoutManager extends LinearLayoutManager {

    public WrapContentLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            AppLogger.Logger.error("WrapContentLinearLayoutManager", "layout skipped: " + e.getMessage());
        }
    }
}
