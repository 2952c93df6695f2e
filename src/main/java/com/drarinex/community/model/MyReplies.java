/*
 * Loads a page of the signed-in user's comments from the me/replies path and keeps it as a
 * CommentList. The stored list is replaced only on success. The listener always gets this object
 * together with any error.
 */
package com.drarinex.community.model;

import com.android.volley.Request;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.community.helper.CommunityQuery;
import com.drarinex.community.interfaces.OnCompleteListener;

import org.json.JSONObject;

/** One loaded page of the signed-in user's comments. */
public class MyReplies {

    private CommentList mCommentList;

    public CommentList getCommentList() {
        return mCommentList;
    }

    public void fetchInBackground(CommunityQuery query, final OnCompleteListener<MyReplies> listener) {
        CommunityManager.getInstance().send(Request.Method.GET, "me/replies" + query.toQueryString(), null,
                new OnCompleteListener<JSONObject>() {
                    @Override
                    public void onComplete(JSONObject json, Exception error) {
                        // On error the last loaded page remains, or null if no load has succeeded
                        // yet.
                        if (error == null) mCommentList = new CommentList(json);
                        listener.onComplete(MyReplies.this, error);
                    }
                });
    }
}
