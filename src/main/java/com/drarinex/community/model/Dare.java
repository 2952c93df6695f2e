/*
 * Names a dare by id and loads a page of its posts from the community service.
 * fetchAllPostsInBackground builds the path from the id and the query. It replaces the stored
 * PostList only on success and always calls back with this same object.
 */
package com.drarinex.community.model;

import com.android.volley.Request;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.interfaces.OnCompleteListener;

import org.json.JSONObject;

/** A dare and one loaded page of its posts. The dare id "myposts" names the signed-in user's posts. */
public class Dare {

    private String mDareId;
    private PostList mPostList;

    public String getDareId() {
        return mDareId;
    }

    public void setDareId(String dareId) {
        mDareId = dareId;
    }

    public PostList getPostList() {
        return mPostList;
    }

    /** Loads one page of posts, newest first, into getPostList(); the listener gets this dare. */
    public void fetchAllPostsInBackground(CommunityQuery query, final OnCompleteListener<Dare> listener) {
        // For dare id 7 with default paging, the path is dares/7/posts?page=1&size=20.
        CommunityManager.getInstance().send(Request.Method.GET, "dares/" + mDareId + "/posts" + query.toQueryString(), null,
                new OnCompleteListener<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject json, Exception error) {
                        // On failure the previous page stays, so getPostList may still be null or
                        // stale when the listener gets the error.
                        if (error == null) mPostList = new PostList(json);
                        listener.onComplete(Dare.this, error);
                    }
                });
    }
}
