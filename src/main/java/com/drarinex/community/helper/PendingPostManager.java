/*
 * Keeps one shared, in-memory record of posts that were sent but not yet confirmed, keyed by
 * network key, so a dare's screen can show them before the server answers. Post.saveInBackground
 * adds each post before sending and removes it on success, so failed posts remain. The calls are
 * unsynchronized and belong on one thread.
 */
package com.drarinex.community.helper;

import com.drarinex.community.model.Post;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Posts sent to the server and not yet accepted, by network key (main thread only). */
public class PendingPostManager {

    private static PendingPostManager sInstance;

    /**
     * Insertion order makes getAllPendingPosts return posts oldest first, and a repeated key
     * replaces its entry in place.
     */
    private final Map<String, Post> mPosts = new LinkedHashMap<>();

    public static synchronized PendingPostManager getInstance() {
        if (sInstance == null) {
            sInstance = new PendingPostManager();
        }
        return sInstance;
    }

    public void addPost(Post post) {
        mPosts.put(post.getUniqueNetworkKey(), post);
    }

    public void removePost(String uniqueNetworkKey) {
        mPosts.remove(uniqueNetworkKey);
    }

    /**
     * Matches on getDareID and returns a new list, which is empty when no post matches.
     */
    public List<Post> getAllPendingPosts(String dareId) {
        List<Post> posts = new ArrayList<>();
        for (Post post : mPosts.values()) {
            if (post.getDareID().equals(dareId)) {
                posts.add(post);
            }
        }
        return posts;
    }
}
