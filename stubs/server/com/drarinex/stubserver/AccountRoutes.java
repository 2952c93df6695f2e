/*
 * Stand-in routes of the tracker's profile picture service: a POST stores the user's image and
 * sets the profile's picture URL; a GET of /service/profile/image/USERNAME serves it.
 */
package com.drarinex.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes {

    private static final String PATH = "/service/profile/image/";

    private final StubServer mServer;
    /** username -> image bytes */
    private final Map<String, byte[]> mImages = new ConcurrentHashMap<>();

    public AccountRoutes(StubServer server) {
        mServer = server;
        server.route(PATH, this::image);
    }

    private void image(HttpExchange ex) throws IOException {
        if ("POST".equals(ex.getRequestMethod())) {
            StubServer.Account user = mServer.user(ex);
            if (user == null) {
                StubServer.send(ex, 401, "{\"message\":\"Unauthorized\"}");
                return;
            }
            mImages.put(user.username, ex.getRequestBody().readAllBytes());
            mServer.sync.setProfilePicture(user.username, "https://www.tracker.example" + PATH + user.username);
            StubServer.send(ex, 200, "{}");
            return;
        }
        byte[] image = mImages.get(ex.getRequestURI().getPath().substring(PATH.length()));
        if (image == null) {
            StubServer.send(ex, 404, "{\"message\":\"No picture\"}");
            return;
        }
        StubServer.send(ex, 200, "image/jpeg", image);
    }
}
