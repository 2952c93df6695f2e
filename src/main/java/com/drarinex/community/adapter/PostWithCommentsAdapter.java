/*
 * Adapter for one post and its comments. Adapter position 0 is always the post header, and comment
 * i is at position i + 1, so every index crossing between the list and the view adds or removes
 * one. Pending comments are added first and are marked until togglePendingComment gives them an
 * id.
 */
package com.drarinex.community.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.Post;

import java.util.ArrayList;
import java.util.List;

/** The post as a header row, then its comments; pending comments (no comment id yet) come first and are marked. */
public class PostWithCommentsAdapter extends RecyclerView.Adapter<RowHolder> {

    public interface OnInteractionListener {
        void onPendingCommentClicked(Comment comment, int position);

        void onImageClicked(String imageUrl);
    }

    private static final int TYPE_POST = 0;
    private static final int TYPE_COMMENT = 1;

    /**
     * Not final, because setPost replaces it after an edit such as a new comment count.
     */
    private Post mPost;
    private final List<Comment> mComments = new ArrayList<>();
    private OnInteractionListener mListener;

    public PostWithCommentsAdapter(Post post) {
        mPost = post;
    }

    public void setOnInteractionListener(OnInteractionListener listener) {
        mListener = listener;
    }

    public void setPost(Post post) {
        mPost = post;
        // Only the header row rebinds; the comments are untouched.
        notifyItemChanged(0);
    }

    public void cleanUp() {
        mListener = null;
    }

    /** Replaces all comments; null clears them. */
    public void setComments(List<Comment> comments) {
        mComments.clear();
        if (comments != null) {
            mComments.addAll(comments);
        }
        notifyDataSetChanged();
    }

    public void addNewComments(List<Comment> comments) {
        // The header shifts the range by one. With 4 comments, adding 3 reports positions 5 to 7.
        int start = mComments.size() + 1;
        mComments.addAll(comments);
        notifyItemRangeInserted(start, comments.size());
    }

    /** Puts the pending comments not shown yet first. */
    public void addPendingComments(List<Comment> comments) {
        for (Comment comment : comments) {
            if (!mComments.contains(comment)) {
                // Each comment goes to index 0, which is adapter position 1, so for new comments A
                // then B the order below the header is B, A, then the older comments.
                mComments.add(0, comment);
                notifyItemInserted(1);
            }
        }
    }

    /** The pending comment with this network key was accepted under commentId. */
    public void togglePendingComment(String networkKey, String commentId) {
        for (int i = 0; i < mComments.size(); i++) {
            if (networkKey.equals(mComments.get(i).getUniqueNetworkKey())) {
                mComments.get(i).setCommentId(commentId);
                // Every comment with a matching key is updated and rebound without its pending
                // mark; with no match, nothing changes.
                notifyItemChanged(i + 1);
            }
        }
    }

    /** position counts the header row. */
    public void removeItem(int position) {
        // Position 1 removes comment 0; position 0 is the header and must not be passed.
        mComments.remove(position - 1);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // At least 1, because the header is shown even with no comments.
        return mComments.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_POST : TYPE_COMMENT;
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final RowHolder holder = new RowHolder(parent, viewType == TYPE_POST ? R.layout.row_post : R.layout.row_comment);
        // On the header only the image takes taps. A comment row takes taps anywhere.
        View clickable = viewType == TYPE_POST ? holder.mImage : holder.itemView;
        clickable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int position = holder.getAdapterPosition();
                // Valid positions run from 0 to mComments.size() inclusive because of the header.
                // A negative value means the row is changing.
                if (mListener == null || position < 0 || position > mComments.size()) return;
                if (position == 0) {
                    // Uses the current mPost, so the URL is the one from the latest setPost.
                    mListener.onImageClicked(mPost.getImageUrl());
                } else if (mComments.get(position - 1).getCommentId() == null) {
                    mListener.onPendingCommentClicked(mComments.get(position - 1), position);
                }
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        if (position == 0) {
            holder.bind(mPost.getAuthor(), mPost.getText(),
                    holder.itemView.getContext().getString(R.string.comment_count, mPost.getCommentCount()));
            holder.bindImage(mPost.getImageUrl());
        } else {
            Comment comment = mComments.get(position - 1);
            // A null info hides the info line on accepted comments.
            holder.bind(comment.getAuthor(), comment.getText(), comment.getCommentId() == null
                    ? holder.itemView.getContext().getString(R.string.pending_info) : null);
        }
    }
}
