/*
 * Represents a comment on a post, either parsed from server JSON or created locally, and sends new
 * ones. A local comment gets a random network key and no id. saveInBackground registers it as
 * pending and posts its text. On the reply it fills in id and author, unregisters the comment and
 * sends a local broadcast for screens to pick up. The network key ties that broadcast to the
 * pending entry, because the id is unknown until the server answers.
 */
package com.drarinex.community.model;

import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.PendingCommentsManager;
import com.drarinex.community.interfaces.OnCompleteListener;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

/** A comment on a post. A comment without a comment id is pending: made here, not yet accepted. */
public class Comment {

    private String mCommentId;
    private String mPostId;
    private String mAuthor;
    private String mText;
    /**
     * Random for each local comment and null for comments parsed from JSON, so only local ones can
     * be found in PendingCommentsManager.
     */
    private String mUniqueNetworkKey;

    /** A new comment on a post, sent by saveInBackground. */
    public Comment(String postId, String text) {
        mPostId = postId;
        mText = text;
        mUniqueNetworkKey = UUID.randomUUID().toString();
    }

    /**
     * optString turns missing fields into empty strings. The constructor is package-private, so
     * only model classes such as CommentList can call it.
     */
    Comment(JSONObject json) {
        mCommentId = json.optString("id");
        mPostId = json.optString("postId");
        mAuthor = json.optString("author");
        mText = json.optString("text");
    }

    public String getCommentId() {
        return mCommentId;
    }

    public void setCommentId(String commentId) {
        mCommentId = commentId;
    }

    public String getPostId() {
        return mPostId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getText() {
        return mText;
    }

    public String getUniqueNetworkKey() {
        return mUniqueNetworkKey;
    }

    /**
     * Sends this comment; it stays in PendingCommentsManager until the server accepts it. Then
     * "ACTION_COMMENT_REFRESH" goes out, or on failure "ACTION_COMMENT_CREATE" with STATUS_COMMENT_CREATE_FAILED.
     */
    public void saveInBackground() {
        // The comment is registered before sending, so it is listed as pending even if the reply
        // comes back at once.
        PendingCommentsManager.getInstance().addComment(this);
        // The body holds only the text, because the post is named in the path.
        JSONObject body = new JSONObject(Collections.singletonMap("text", mText));
        CommunityManager.getInstance().send(Request.Method.POST, "posts/" + mPostId + "/comments", body, new OnCompleteListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject json, Exception error) {
                // Success and failure use different actions, so a receiver registered for only one
                // action sees only that outcome.
                Intent intent = new Intent(error == null ? "ACTION_COMMENT_REFRESH" : "ACTION_COMMENT_CREATE");
                if (error == null) {
                    mCommentId = json.optString("id");
                    mAuthor = json.optString("author");
                    PendingCommentsManager.getInstance().removeComment(mUniqueNetworkKey);
                    intent.putExtra("PARAM_EXTRA_COMMENT_ID", mCommentId);
                } else {
                    intent.putExtra("STATUS_COMMENT_CREATE_FAILED", true);
                }
                // Both outcomes carry the network key and post id, so a receiver can find the
                // pending row to refresh or mark as failed.
                intent.putExtra("PARAM_EXTRA_NETWORK_ID", mUniqueNetworkKey);
                intent.putExtra("PARAM_EXTRA_POST_ID", mPostId);
                // The context comes from CommunityManager, so init must have run before any reply
                // arrives.
                LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).sendBroadcast(intent);
            }
        });
    }
}
