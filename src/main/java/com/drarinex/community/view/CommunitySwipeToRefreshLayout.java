/*
 * A SwipeRefreshLayout that decides whether a pull can start from an attached RecyclerView, and
 * that ignores gestures while paused.
 */
package com.drarinex.community.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * Pull to refresh over a RecyclerView that can also be paused (disabled()) while the app bar above
 * is collapsed; that pause is apart from setEnabled.
 */
public class CommunitySwipeToRefreshLayout extends SwipeRefreshLayout {

    private RecyclerView mRecyclerView;
    private boolean mPaused;

    public CommunitySwipeToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    public void enabled() {
        mPaused = false;
    }

    public void disabled() {
        mPaused = true;
    }

    @Override
    public boolean canChildScrollUp() {
        // canScrollVertically(-1) is true while the list is scrolled away from its top, and a pull
        // can start only when it is false.
        return mRecyclerView != null ? mRecyclerView.canScrollVertically(-1) : super.canChildScrollUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While paused every touch passes to the children, so no pull can start, and isEnabled and
        // the spinner stay as they were.
        return !mPaused && super.onInterceptTouchEvent(ev);
    }
}
