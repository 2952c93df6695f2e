/*
 * Community routes of the server stand-in (base /community/): dares' posts, a post, its comments,
 * new posts and comments, the user's replies, posts ("dares/myposts/posts") and activity, and the
 * images given with posts. State is in memory; lists are paged by the query's page and size.
 */
package com.drarinex.stubserver;

import static com.drarinex.stubserver.StubServer.send;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class CommunityRoutes {

    public static class Post {
        public final String id, dareId, author, text;
        /** The image's PNG bytes, or null. */
        public final byte[] image;

        Post(String id, String dareId, String author, String text, byte[] image) {
            this.id = id;
            this.dareId = dareId;
            this.author = author;
            this.text = text;
            this.image = image;
        }
    }

    public static class Comment {
        public final String id, postId, author, text;

        Comment(String id, String postId, String author, String text) {
            this.id = id;
            this.postId = postId;
            this.author = author;
            this.text = text;
        }
    }

    /** Newest first. */
    public final List<Post> posts = new CopyOnWriteArrayList<>();
    /** Oldest first. */
    public final List<Comment> comments = new CopyOnWriteArrayList<>();
    /** While set, every community request answers 500. */
    public volatile boolean failing;

    private final StubServer mServer;
    /** Ids stay unique across servers in one JVM, so the app's pending items of an earlier run never match. */
    private static final AtomicInteger sIds = new AtomicInteger();
    private final Gson mGson = new Gson();

    public CommunityRoutes(StubServer server) {
        mServer = server;
        server.route("/community/", this::handle);
    }

    public Post addPost(String dareId, String author, String text, byte[] image) {
        Post post = new Post("p" + sIds.incrementAndGet(), dareId, author, text, image);
        posts.add(0, post);
        return post;
    }

    public Comment addComment(String postId, String author, String text) {
        Comment comment = new Comment("c" + sIds.incrementAndGet(), postId, author, text);
        comments.add(comment);
        return comment;
    }

    private void handle(HttpExchange ex) throws IOException {
        if (failing) {
            send(ex, 500, "{\"message\":\"server error\"}");
            return;
        }
        String[] p = ex.getRequestURI().getPath().substring("/community/".length()).split("/");
        Map<String, String> q = StubServer.query(ex);
        boolean create = "POST".equals(ex.getRequestMethod());
        StubServer.Account user = mServer.user(ex);
        String username = user == null ? null : user.username;
        if (p[0].equals("images")) {
            Post post = find(p[1].replace(".png", ""));
            if (post != null && post.image != null) {
                send(ex, 200, "image/png", post.image);
            } else {
                send(ex, 404, "{\"message\":\"no image\"}");
            }
        } else if ((create || p[1].equals("myposts") || p[0].equals("me")) && user == null) {
            send(ex, 401, "{\"message\":\"sign in\"}");
        } else if (p[0].equals("dares") && p.length == 3) {
            if (create) {
                send(ex, 200, mGson.toJson(json(addPost(p[1], username, text(ex), null))));
                return;
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (Post post : posts) {
                if (p[1].equals("myposts") ? post.author.equals(username) : post.dareId.equals(p[1])) list.add(json(post));
            }
            send(ex, 200, mGson.toJson(Collections.singletonMap("posts", page(list, q))));
        } else if (p[0].equals("posts") && find(p[1]) != null) {
            if (p.length == 2) {
                send(ex, 200, mGson.toJson(json(find(p[1]))));
            } else if (create) {
                send(ex, 200, mGson.toJson(json(addComment(p[1], username, text(ex)))));
            } else {
                send(ex, 200, mGson.toJson(Collections.singletonMap("comments", page(comments(p[1], null), q))));
            }
        } else if (p[0].equals("me") && p[1].equals("replies")) {
            send(ex, 200, mGson.toJson(Collections.singletonMap("comments", page(comments(null, username), q))));
        } else if (p[0].equals("me") && p[1].equals("activity")) {
            // others' comments on the user's posts, newest first
            List<Map<String, Object>> list = new ArrayList<>();
            for (Comment comment : comments) {
                Post post = find(comment.postId);
                if (post.author.equals(username) && !comment.author.equals(username)) {
                    Map<String, Object> map = new LinkedHashMap<>();
                    map.put("actor", comment.author);
                    map.put("message", "commented on \"" + post.text + "\": " + comment.text);
                    list.add(0, map);
                }
            }
            send(ex, 200, mGson.toJson(Collections.singletonMap("activities", list)));
        } else {
            send(ex, 404, "{\"message\":\"not found\"}");
        }
    }

    private Post find(String id) {
        for (Post post : posts) {
            if (post.id.equals(id)) return post;
        }
        return null;
    }

    /** Comments of a post or by an author (null matches any). */
    private List<Map<String, Object>> comments(String postId, String author) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Comment c : comments) {
            if ((postId == null || c.postId.equals(postId)) && (author == null || c.author.equals(author))) {
                list.add(json(c));
            }
        }
        return list;
    }

    private Map<String, Object> json(Post post) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", post.id);
        map.put("dareId", post.dareId);
        map.put("author", post.author);
        map.put("text", post.text);
        // The host is under the reserved .example domain, which never resolves on the public
        // internet; this stub itself serves the image under /community/images/ID.png, and handle
        // strips ".png" from that name to find the post again.
        map.put("imageUrl", post.image != null ? "https://www.tracker.example/community/images/" + post.id + ".png" : null);
        map.put("commentCount", comments(post.id, null).size());
        return map;
    }

    private static Map<String, Object> json(Comment comment) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("id", comment.id);
        map.put("postId", comment.postId);
        map.put("author", comment.author);
        map.put("text", comment.text);
        return map;
    }

    private static String text(HttpExchange ex) throws IOException {
        return JsonParser.parseString(StubServer.body(ex)).getAsJsonObject().get("text").getAsString();
    }

    private static <T> List<T> page(List<T> all, Map<String, String> q) {
        int size = Integer.parseInt(q.getOrDefault("size", "20"));
        int from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
        return all.subList(Math.min(from, all.size()), Math.min(from + size, all.size()));
    }
}
