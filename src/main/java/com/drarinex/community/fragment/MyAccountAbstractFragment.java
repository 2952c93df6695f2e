/*
 * Base class for the account screens' paged lists: a subclass supplies the list adapter and a
 * fetchData that reads mPageNumber, while this class builds the views, wraps the adapter in an
 * endless adapter and manages the page number. Each start reloads from page 1, and each load-more
 * request moves to the next page before fetching.
 */
package com.drarinex.community.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.rockerhieu.rvadapter.endless.EndlessRecyclerViewAdapter;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public abstract class MyAccountAbstractFragment extends BaseFragment implements EndlessRecyclerViewAdapter.RequestToLoadMoreListener {
    protected TextView mEmptyView;
    protected EndlessRecyclerViewAdapter mEndlessRecyclerViewAdapter;
    protected RecyclerView mRecyclerView;
    protected CircularProgressBar mLoadingProgress;
    /**
     * Page that fetchData should load; reset to 1 on each start and advanced by
     * onLoadMoreRequested.
     */
    protected int mPageNumber = 1;
    protected ViewGroup mErrorContainer;

    public abstract RecyclerView.Adapter getAdapter();
    public abstract void fetchData();

    public MyAccountAbstractFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_account_abstract, container, false);
        mEmptyView = (TextView) view.findViewById(R.id.empty_view);
        mErrorContainer = (ViewGroup) view.findViewById(R.id.account_error_container);
        mLoadingProgress = (CircularProgressBar) view.findViewById(R.id.circular_progress_bar);
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity().getBaseContext());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setHasFixedSize(true);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // getAdapter is called here, after onCreateView, so subclasses can create their adapter
        // lazily; the loader row starts hidden and stays hidden until a subclass reports more
        // data.
        mEndlessRecyclerViewAdapter = new EndlessRecyclerViewAdapter(getActivity(), getAdapter(), this, R.layout.pagination_loader, false);
        mRecyclerView.setAdapter(mEndlessRecyclerViewAdapter);
        mEndlessRecyclerViewAdapter.onDataReady(false);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reset before fetching, so returning to the foreground reloads the first page rather than
        // the last one reached.
        mPageNumber = 1;
        fetchData();
    }

    public void refreshData() {
        // Shows the spinner and fetches the page in mPageNumber again without resetting it, so a
        // failed page 3 is requested again as page 3.
        if (mLoadingProgress != null) {
            mLoadingProgress.setVisibility(View.VISIBLE);
        }
        fetchData();
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before fetchData so the subclass sees the page to load; for example, 1
        // becomes 2 on the first request.
        mPageNumber++;
        fetchData();

    }
}
