/*
 * Keeps one shared, in-memory record of comments that were sent but not yet confirmed, keyed by
 * each comment's network key, so screens can list them next to loaded comments.
 * Comment.saveInBackground adds a comment before sending and removes it on success. A failed
 * comment stays until removeComment is called for it. The map has no lock, so every call must come
 * from one thread.
 */
package com.drarinex.community.helper;

import com.drarinex.community.model.Comment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Comments sent to the server and not yet accepted, by network key (main thread only). */
public class PendingCommentsManager {

    private static PendingCommentsManager sInstance;

    /**
     * Insertion order is kept, so matches come back oldest first. Adding an existing key again
     * replaces the entry in its original slot.
     */
    private final Map<String, Comment> mComments = new LinkedHashMap<>();

    public static synchronized PendingCommentsManager getInstance() {
        if (sInstance == null) {
            sInstance = new PendingCommentsManager();
        }
        return sInstance;
    }

    public void addComment(Comment comment) {
        mComments.put(comment.getUniqueNetworkKey(), comment);
    }

    public void removeComment(String uniqueNetworkKey) {
        mComments.remove(uniqueNetworkKey);
    }

    /**
     * Returns a new list, empty when nothing matches, so callers can change it without touching
     * the stored map.
     */
    public List<Comment> getAllPendingComments(String postId) {
        List<Comment> comments = new ArrayList<>();
        for (Comment comment : mComments.values()) {
            if (comment.getPostId().equals(postId)) {
                comments.add(comment);
            }
        }
        return comments;
    }
}
