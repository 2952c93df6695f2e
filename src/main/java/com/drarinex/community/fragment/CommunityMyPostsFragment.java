/*
 * Fragment that shows the user's posts, paging through the posts of a dare whose id comes from the
 * fragment arguments. Page numbers and the loading, empty and error views come from the base
 * class. Each fetch either replaces or appends rows, then reports to the endless adapter whether
 * the page had posts. Retry actions from the inline error call refreshData.
 */
package com.drarinex.community.fragment;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.demandmedia.errorutility.NetworkErrorMessageInline;
import com.demandmedia.errorutility.OnNetworkErrorActionClickListener;
import com.drarinex.community.R;
import com.drarinex.community.activity.PostActivity;
import com.drarinex.community.adapter.DarePostAdapter;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.community.model.Dare;
import com.drarinex.community.model.Post;

import java.util.List;

/**
 * Lists the user's posts, 20 per page: the posts of the dare named by the PARAM_DARE_ID argument
 * ("myposts"). A tap opens the post.
 */
public class CommunityMyPostsFragment extends MyAccountAbstractFragment
        implements OnNetworkErrorActionClickListener, DarePostAdapter.OnInteractionListener {

    private DarePostAdapter mAdapter;

    @Override
    public RecyclerView.Adapter getAdapter() {
        // Created lazily, and as a non-gold dare, so the gold card row never appears.
        if (mAdapter == null) {
            mAdapter = new DarePostAdapter(false);
            mAdapter.setOnInteractionListener(this);
        }
        return mAdapter;
    }

    @Override
    public void fetchData() {
        // Captured at request time, so the callback treats the page it asked for even if
        // mPageNumber moves on.
        final int page = mPageNumber;
        Dare dare = new Dare();
        dare.setDareId(getArguments().getString(DareFragment.PARAM_DARE_ID));
        CommunityQuery query = new CommunityQuery();
        query.setNoOfItems(20);
        query.setPageNum(page);
        dare.fetchAllPostsInBackground(query, new OnCompleteListener<Dare>() {
            @Override
            public void onComplete(Dare dare, Exception e) {
                // The fragment may have left its activity before the request finishes. getString
                // and getResources need it, so such a result is dropped.
                if (!isAdded()) return;
                mLoadingProgress.setVisibility(View.GONE);
                if (e == null) {
                    List<Post> posts = dare.getPostList().getPosts();
                    // The empty message is for an empty first page only; an empty page stops paging.
                    mEmptyView.setVisibility(posts.isEmpty() && page == 1 ? View.VISIBLE : View.GONE);
                    mEmptyView.setText(getString(R.string.empty_posts));
                    // Page 1 replaces the rows and later pages append to them.
                    if (page > 1) {
                        mAdapter.addNewPosts(posts);
                    } else {
                        mAdapter.setPosts(posts);
                    }
                    mEndlessRecyclerViewAdapter.onDataReady(!posts.isEmpty());
                } else {
                    // On failure the rows stay as they were and the inline error's action is
                    // routed back to this fragment.
                    NetworkErrorMessageInline.make(e, mErrorContainer, true,
                            getResources().getColor(R.color.sputnik),
                            getResources().getColor(R.color.theme_default_primary), CommunityMyPostsFragment.this).show();
                }
            }
        });
    }

    @Override
    public void onPostClicked(Post post) {
        startActivity(new Intent(getActivity(), PostActivity.class).putExtra("post", post));
    }

    @Override
    public void onPendingPostClicked(Post post, int position) {
    }

    @Override
    public void onGoldUpgradeCardClicked() {
    }

    @Override
    public void onRequestTimeoutActionClick() {
        // Timeout, server and generic errors retry with refreshData, while an auth error does
        // nothing.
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
