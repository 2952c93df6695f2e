/*
 * Builds the Post objects for one page of a posts JSON reply, kept in array order.
 */
package com.drarinex.community.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** One page of posts. */
public class PostList {

    private final List<Post> mPosts = new ArrayList<>();

    PostList(JSONObject json) {
        JSONArray posts = json.optJSONArray("posts");
        for (int i = 0; i < posts.length(); i++) {
            // Parsed posts carry no network key, so none of them match a pending entry by key.
            mPosts.add(new Post(posts.optJSONObject(i)));
        }
    }

    public List<Post> getPosts() {
        return mPosts;
    }
}
