/*
 * Adapter for the user's own comments. setData fills the first page, and addNewReplies appends
 * later pages at the end.
 */
package com.drarinex.community.adapter;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.drarinex.community.R;
import com.drarinex.community.model.Comment;
import com.drarinex.community.model.CommentList;

import java.util.ArrayList;
import java.util.List;

/** The signed-in user's comments. */
public class MyRepliesAdapter extends RecyclerView.Adapter<RowHolder> {

    private final List<Comment> mReplies = new ArrayList<>();

    /**
     * Replaces all rows with the comments of the list.
     */
    public void setData(CommentList commentList) {
        mReplies.clear();
        mReplies.addAll(commentList.getComments());
        notifyDataSetChanged();
    }

    public void addNewReplies(List<Comment> comments) {
        // Taken before the append. With 20 replies and 20 new ones, rows 20 to 39 are reported
        // inserted.
        int start = mReplies.size();
        mReplies.addAll(comments);
        notifyItemRangeInserted(start, comments.size());
    }

    @Override
    public int getItemCount() {
        return mReplies.size();
    }

    @Override
    public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RowHolder(parent, R.layout.row_comment);
    }

    @Override
    public void onBindViewHolder(RowHolder holder, int position) {
        Comment comment = mReplies.get(position);
        // A null info hides the info line, so replies show only author and text.
        holder.bind(comment.getAuthor(), comment.getText(), null);
    }
}
