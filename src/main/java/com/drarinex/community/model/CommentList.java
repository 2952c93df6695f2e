/*
 * Turns the comments array of one JSON reply page into Comment objects, kept in array order.
 */
package com.drarinex.community.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of comments. */
public class CommentList {

    private final List<Comment> mComments = new ArrayList<>();

    CommentList(JSONObject json) {
        JSONArray comments = json.optJSONArray("comments");
        for (int i = 0; i < comments.length(); i++) {
            // Each element becomes a Comment with no network key, so none of them count as
            // pending.
            mComments.add(new Comment(comments.optJSONObject(i)));
        }
    }

    public List<Comment> getComments() {
        return mComments;
    }
}
