/*
 * Adapter for a dare's post list. Posts occupy positions 0 to size minus 1, and the optional gold
 * card, when shown, is the single row after them. Pending posts are added on top and later turned
 * into normal posts when the server accepts them. Taps go to an optional listener, which cleanUp
 * drops.
 */
package com.drarinex.community.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.model.Post;
import com.drarinex.tracker.view.GoldCardView;

import java.util.ArrayList;
import java.util.List;

/**
 * Posts of a dare, pending ones (no post id yet) marked; for a gold dare and a non-gold user the
 * last row is the gold upgrade card.
 */
public class DarePostAdapter extends RecyclerView.Adapter<RowHolder> {

    /**
     * Pending and accepted posts are told apart by a null post id. The position passed for a
     * pending post is its adapter position.
     */
    public interface OnInteractionListener {
        void onPendingPostClicked(Post post, int position);

        void onPostClicked(Post post);

        void onGoldUpgradeCardClicked();
    }

    private static final int TYPE_POST = 0;
    private static final int TYPE_GOLD = 1;

    /**
     * Fixed at construction, but the card also depends on the user's gold status, which is read
     * each time.
     */
    private final boolean mIsGoldDare;
    private final List<Post> mPosts = new ArrayList<>();
    private OnInteractionListener mListener;

    public DarePostAdapter(boolean isGoldDare) {
        mIsGoldDare = isGoldDare;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        mListener = listener;
    }

    /**
     * After this, taps on rows and the gold card are ignored.
     */
    public void cleanUp() {
        mListener = null;
    }

    /** Replaces all rows; null clears them. */
    public void setPosts(List<Post> posts) {
        mPosts.clear();
        if (posts != null) {
            mPosts.addAll(posts);
        }
        notifyDataSetChanged();
    }

    public void addNewPosts(List<Post> posts) {
        // Taken before the append. With 10 posts and 5 new ones, rows 10 to 14 are reported
        // inserted, ahead of the gold card if it is shown.
        int start = mPosts.size();
        mPosts.addAll(posts);
        notifyItemRangeInserted(start, posts.size());
    }

    /** Puts the pending posts not shown yet on top. */
    public void addPendingPosts(List<Post> posts) {
        for (Post post : posts) {
            // Duplicates are detected with Post.equals.
            if (!mPosts.contains(post)) {
                // Each post goes to index 0, so for new posts A then B the top reads B, A, then
                // the earlier rows.
                mPosts.add(0, post);
                notifyItemInserted(0);
            }
        }
    }

    /** The pending post with this network key was accepted under postId. */
    public void togglePendingPosts(String networkKey, String postId) {
        // Every post with a matching key is updated; with no match, nothing changes. A post with
        // an id binds and clicks as a normal post.
        for (int i = 0; i < mPosts.size(); i++) {
            if (networkKey.equals(mPosts.get(i).getUniqueNetworkKey())) {
                mPosts.get(i).setPostId(postId);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * position must be a post row, below mPosts.size(), not the gold card.
     */
    public void removeItem(int position) {
        mPosts.remove(position);
        notifyItemRemoved(position);
    }

    private boolean showGoldCard() {
        return mIsGoldDare && !CommunityManager.getInstance().isGoldUser();
    }

    @Override
    public int getItemCount() {
        // For 3 posts on a gold dare with a non-gold user this gives 4, and the card sits at
        // position 3.
        return mPosts.size() + (showGoldCard() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < mPosts.size() ? TYPE_POST : TYPE_GOLD;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_GOLD) {
            GoldCardView card = new GoldCardView(parent.getContext());
            // Needed because the card is created in code rather than inflated against the parent.
            card.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            card.hideNotNowButton();
            card.setLearnMoreButtonListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) mListener.onGoldUpgradeCardClicked();
                }
            });
            return new RowHolder(card);
        }
        final RowHolder holder = new RowHolder(parent, R.layout.row_post);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // getAdapterPosition can be negative while the list is changing, and the upper
                // bound keeps out a stale position beyond the posts.
                if (mListener == null || position < 0 || position >= mPosts.size()) return;
                Post post = mPosts.get(position);
                if (post.getPostId() == null) {
                    mListener.onPendingPostClicked(post, position);
                } else {
                    mListener.onPostClicked(post);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        // The gold card row has nothing to bind.
        if (position >= mPosts.size()) return;
        Post post = mPosts.get(position);
        boolean pending = post.getPostId() == null;
        // pending_info receives the count as well, and a format without a placeholder ignores it.
        holder.bind(post.getAuthor(), post.getText(), holder.itemView.getContext().getString(
                pending ? R.string.pending_info : R.string.comment_count, post.getCommentCount()));
        holder.bindImage(post.getImageUrl());
    }
}
