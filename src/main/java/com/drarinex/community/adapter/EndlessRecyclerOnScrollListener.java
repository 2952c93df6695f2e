/*
 * Scroll listener that triggers paging. mLoading stays true from one request until the list has
 * grown, and only then can a new page be asked for. Pages are numbered from 1, so the first
 * onLoadMore receives 2.
 */
package com.drarinex.community.adapter;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the list is scrolled down near its end after it has grown since the last call;
 * a list that did not grow (an empty page) asks no more until resetEndlessLogic.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /**
     * With 40 items, reaching last visible position 35 triggers a load, since 35 + 5 >= 40.
     */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager mLayoutManager;
    private int mPreviousTotal;
    /**
     * Starting true means no request is made until the first items have arrived and the total
     * exceeds 0.
     */
    private boolean mLoading = true;
    private int mCurrentPage = 1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager layoutManager) {
        mLayoutManager = layoutManager;
    }

    public abstract void onLoadMore(int currentPage);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy <= 0) {
            return;  // only scrolling down asks for more (not layout passes)
        }
        int total = mLayoutManager.getItemCount();
        // An empty page leaves the total unchanged, so mLoading stays true and paging stops.
        if (mLoading && total > mPreviousTotal) {
            mLoading = false;
            mPreviousTotal = total;
        }
        if (!mLoading && mLayoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= total) {
            final int page = ++mCurrentPage;
            mLoading = true;
            // Posted: the list can't change its adapter inside a scroll or layout callback.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    onLoadMore(page);
                }
            });
        }
    }

    /**
     * Call this when the list is reloaded from its first page, so the counts start again from
     * zero.
     */
    public void resetEndlessLogic() {
        mPreviousTotal = 0;
        mLoading = true;
        mCurrentPage = 1;
    }
}
