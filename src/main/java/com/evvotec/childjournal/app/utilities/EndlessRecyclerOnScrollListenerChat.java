package com.evvotec.childjournal.app.utilities;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Here loading starts false and only setLoading clears it. current_page is never incremented, so
 * every call passes 1.
 */
public abstract class EndlessRecyclerOnScrollListenerChat extends RecyclerView.OnScrollListener {
    public static final String TAG = EndlessRecyclerOnScrollListenerChat.class.getSimpleName();
    private int previousTotal = 0; // The total number of items in the dataset after the last load
    private boolean loading = false; // True if we are still waiting for the last set of data to load.
    private int visibleThreshold = 5; // The minimum amount of items to have below your current scroll position before loading more.
    private int current_page = 1;

    int firstVisibleItem, visibleItemCount, totalItemCount, lastVisibleItem;


    private LinearLayoutManager mLinearLayoutManager;

    public EndlessRecyclerOnScrollListenerChat(LinearLayoutManager linearLayoutManager) {
        this.mLinearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);


        totalItemCount = mLinearLayoutManager.getItemCount();
        mLinearLayoutManager.findFirstVisibleItemPosition();
        lastVisibleItem = mLinearLayoutManager.findLastVisibleItemPosition();

        // Example: 30 items with the last visible at 25 gives 30 <= 30, so it loads.
        if (!loading && totalItemCount
                <= (lastVisibleItem + visibleThreshold)) {

            onLoadMore(current_page);

            loading = true;
        }
    }

    public abstract void onLoadMore(int current_page);

    public void setLoading(boolean loading) {
        this.loading = loading;
    }
}
