/*
 * Lists the user's replies 20 at a time, using the account list base for its views and page
 * numbers. The result callback is created in onStart before super.onStart, because the base
 * onStart calls fetchData at once and fetchData passes that callback to the request; onStop clears
 * it. Each result replaces the list for page 1 or appends to it for later pages, and keeps the
 * loader row on while pages still return comments.
 */
package com.drarinex.community.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.demandmedia.errorutility.NetworkErrorMessageInline;
import com.demandmedia.errorutility.OnNetworkErrorActionClickListener;
import com.drarinex.community.R;
import com.drarinex.community.adapter.MyRepliesAdapter;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.CommentList;
import com.drarinex.community.model.MyReplies;

import java.util.List;

public class MyRepliesFragment extends MyAccountAbstractFragment implements OnNetworkErrorActionClickListener {


	private MyRepliesAdapter mAdapter;
	private OnCompleteListener<MyReplies> mMyRepliesOnCompleteListener;

	@Override
	public void onStart() {
		mMyRepliesOnCompleteListener = new OnCompleteListener<MyReplies>() {
			@Override
			public void onComplete(MyReplies myReplies, Exception e) {
				if (!isAdded()) return;
				mLoadingProgress.setVisibility(View.GONE);
				if (e == null) {
					CommentList commentList = myReplies.getCommentList();
					List<Comment> comments = commentList.getComments();
					// The empty text appears only when the first page is empty; an empty later
					// page just ends paging.
					if (comments.isEmpty() && mPageNumber == 1) {
						mEmptyView.setVisibility(View.VISIBLE);
						mEmptyView.setText(getString(R.string.empty_replies));
					} else {
						mEmptyView.setVisibility(View.GONE);
					}

					// Example: after two load-more requests mPageNumber is 3, so the comments are
					// appended; page 1 replaces the whole comment list.
					if (mPageNumber > 1) {
						mAdapter.addNewReplies(comments);
					} else {
						mAdapter.setData(commentList);
					}

					if (mEndlessRecyclerViewAdapter != null) {
						// A non-empty page keeps the loader row, which requests the next page
						// through onLoadMoreRequested; the first empty page stops it.
						if (comments.isEmpty()) {
							// stop ListAdapter to load more items
							mEndlessRecyclerViewAdapter.onDataReady(false);
						} else {
							// Tell ListAdapter that we have loaded next page
							mEndlessRecyclerViewAdapter.onDataReady(true);
						}
					}
				} else {
					// The retry buttons call refreshData, which requests the same mPageNumber
					// again.
					NetworkErrorMessageInline.make(e, mErrorContainer, true,
							getResources().getColor(R.color.sputnik),
							getResources().getColor(R.color.theme_default_primary), MyRepliesFragment.this).show();
				}
			}
		};
		super.onStart();
	}

	@Override
	public void onStop() {
		mMyRepliesOnCompleteListener = null;
		super.onStop();
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		if (mAdapter == null) {
			mAdapter = new MyRepliesAdapter();
		}
		return mAdapter;
	}

	@Override
	public void fetchData() {
		// A new MyReplies is created for each request; the listener passed is the one onStart last
		// set, or null after onStop.
		MyReplies myReplies = new MyReplies();
		CommunityQuery query = new CommunityQuery();
		query.setNoOfItems(20);
		query.setPageNum(mPageNumber);
		myReplies.fetchInBackground(query, mMyRepliesOnCompleteListener);
	}

	@Override
	public void onRequestTimeoutActionClick() {
		refreshData();
	}

	@Override
	public void onServerErrorActionClick() {
		refreshData();
	}

	@Override
	public void onAuthErrorActionClick() {

	}

	@Override
	public void onGenericErrorActionClick() {
		refreshData();

	}
}
