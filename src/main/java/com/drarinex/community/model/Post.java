/*
 * Models a dare's post and carries the network calls for it. A Post can be built from server JSON,
 * from an id alone, from local text or from a Parcel. The fetch methods reload the post's fields
 * or a page of its comments and always call back with the same object. saveInBackground registers
 * the post as pending, posts its text and broadcasts the outcome with the dare id as the intent
 * action. The network key links that broadcast to the pending entry before an id exists, and
 * parceling keeps every field except the loaded comments.
 */
package com.drarinex.community.model;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.helper.PendingPostManager;
import com.drarinex.community.interfaces.OnCompleteListener;

import org.json.JSONObject;

import java.util.Collections;
import java.util.UUID;

/** A post of a dare. A post without a post id is pending: made here, not yet accepted by the server. */
public class Post implements Parcelable {

    private String mPostId;
    private String mDareId;
    private String mAuthor;
    private String mText;
    private String mImageUrl;
    private int mCommentCount;
    /**
     * Random for locally created posts, and null for posts parsed from JSON or built from an id.
     */
    private String mUniqueNetworkKey;
    /**
     * This field is not written to the Parcel, so a post passed between screens arrives without
     * comments. cleanUp also clears it.
     */
    private CommentList mCommentList;

    /** A post known by id only; fetchInBackground fills it in. */
    public Post(String postId) {
        // All other fields stay null or zero until fetchInBackground succeeds.
        mPostId = postId;
    }

    /** A new post for a dare, sent by saveInBackground. */
    public Post(String dareId, String text) {
        mDareId = dareId;
        mText = text;
        mUniqueNetworkKey = UUID.randomUUID().toString();
    }

    Post(JSONObject json) {
        read(json);
    }

    /**
     * Overwrites every server field but leaves the network key and the loaded comments untouched.
     */
    private void read(JSONObject json) {
        mPostId = json.optString("id");
        mDareId = json.optString("dareId");
        mAuthor = json.optString("author");
        mText = json.optString("text");
        // isNull is checked first because optString would turn a JSON null into the text "null". A
        // null or missing URL stays null here.
        mImageUrl = json.isNull("imageUrl") ? null : json.optString("imageUrl");
        // A missing or non-numeric count reads as 0.
        mCommentCount = json.optInt("commentCount");
    }

    public String getPostId() {
        return mPostId;
    }

    public void setPostId(String postId) {
        mPostId = postId;
    }

    public String getDareID() {
        return mDareId;
    }

    public String getAuthor() {
        return mAuthor;
    }

    public String getText() {
        return mText;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public int getCommentCount() {
        return mCommentCount;
    }

    public void setCommentCount(int commentCount) {
        mCommentCount = commentCount;
    }

    public String getUniqueNetworkKey() {
        return mUniqueNetworkKey;
    }

    public CommentList getCommentList() {
        return mCommentList;
    }

    /** Reloads this post from the server; the listener gets this post. */
    public void fetchInBackground(final OnCompleteListener<Post> listener) {
        CommunityManager.getInstance().send(Request.Method.GET, "posts/" + mPostId, null, new OnCompleteListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject json, Exception error) {
                // On failure the fields keep their previous values.
                if (error == null) read(json);
                listener.onComplete(Post.this, error);
            }
        });
    }

    /** Loads one page of comments into getCommentList(); the listener gets this post. */
    public void fetchAllCommentsInBackground(CommunityQuery query, final OnCompleteListener<Post> listener) {
        // For post id abc after setPageNum(2), the path is posts/abc/comments?page=2&size=20.
        CommunityManager.getInstance().send(Request.Method.GET, "posts/" + mPostId + "/comments" + query.toQueryString(), null,
                new OnCompleteListener<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject json, Exception error) {
                        if (error == null) mCommentList = new CommentList(json);
                        listener.onComplete(Post.this, error);
                    }
                });
    }

    /**
     * Sends this post; it stays in PendingPostManager until the server accepts it. Either way the
     * local broadcast named by the dare id goes out with the network key and the post id (null on failure).
     */
    public void saveInBackground() {
        // The post is registered before the request, so screens list it as pending straight away.
        PendingPostManager.getInstance().addPost(this);
        JSONObject body = new JSONObject(Collections.singletonMap("text", mText));
        CommunityManager.getInstance().send(Request.Method.POST, "dares/" + mDareId + "/posts", body, new OnCompleteListener<JSONObject>() {
            @Override
            public void onComplete(JSONObject json, Exception error) {
                // On failure mPostId stays as it was, which is null for a new post, and receivers
                // get that as the post id extra.
                if (error == null) {
                    mPostId = json.optString("id");
                    PendingPostManager.getInstance().removePost(mUniqueNetworkKey);
                }
                // The action is the dare id itself, so only receivers registered for that dare
                // hear about this post.
                Intent intent = new Intent(mDareId);
                intent.putExtra("PARAM_EXTRA_NETWORK_ID", mUniqueNetworkKey);
                intent.putExtra("PARAM_EXTRA_POST_ID", mPostId);
                LocalBroadcastManager.getInstance(CommunityManager.getInstance().getContext()).sendBroadcast(intent);
            }
        });
    }

    /** Drops the loaded comments. */
    public void cleanUp() {
        mCommentList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the reads in createFromParcel exactly, so adding a field
        // means changing both.
        dest.writeString(mPostId);
        dest.writeString(mDareId);
        dest.writeString(mAuthor);
        dest.writeString(mText);
        dest.writeString(mImageUrl);
        dest.writeInt(mCommentCount);
        dest.writeString(mUniqueNetworkKey);
    }

    public static final Creator<Post> CREATOR = new Creator<Post>() {
        @Override
        public Post createFromParcel(Parcel in) {
            // The first string read is the post id and goes through the id constructor. The
            // remaining fields are set directly in write order.
            Post post = new Post(in.readString());
            post.mDareId = in.readString();
            post.mAuthor = in.readString();
            post.mText = in.readString();
            post.mImageUrl = in.readString();
            post.mCommentCount = in.readInt();
            post.mUniqueNetworkKey = in.readString();
            return post;
        }

        @Override
        public Post[] newArray(int size) {
            return new Post[size];
        }
    };
}
