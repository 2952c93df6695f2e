/*
 * Stand-in for the tracker's sign-up service and its Facebook / Google sign-in routes (auth area).
 * A social token is "facebook:" or "google:" followed by the provider account, whose email it is
 * when it holds an "@" (the sign-in stand-ins in stubs/java hand out such tokens).
 */
package com.drarinex.stubserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class AuthRoutes {

    private final StubServer mServer;

    private AuthRoutes(StubServer server) {
        mServer = server;
    }

    public static void register(StubServer server) {
        AuthRoutes routes = new AuthRoutes(server);
        server.route("/service/Registration/Register/", routes::register);
        for (String provider : new String[]{"Facebook", "Google"}) {
            server.route("/service/" + provider + "/Login/", ex -> routes.social(ex, provider, false));
            server.route("/service/" + provider + "/Register/", ex -> routes.social(ex, provider, true));
        }
    }

    /** Email sign-up; needs a client token of the token endpoint. */
    private void register(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !"".equals(mServer.tokens.get(auth.replaceFirst("^Bearer ", "")))) {
            StubServer.send(ex, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        Map<String, String> p = StubServer.form(StubServer.body(ex));
        String error = "1".equals(p.get("toc_agree")) ? taken(p.get("username"), p.get("email"))
                : "You must agree to the terms and conditions.";
        if (error == null) {
            mServer.addAccount(p.get("username"), p.get("email"), p.get("password"));
        }
        reply(ex, error, null);
    }

    private void social(HttpExchange ex, String provider, boolean register) throws IOException {
        Map<String, String> p = StubServer.form(StubServer.body(ex));
        String token = String.valueOf(p.get("access_token"));
        String prefix = provider.toLowerCase() + ":";
        // The provider account is read straight from the token's text and is never checked with
        // Facebook or Google; real access tokens from those providers are opaque strings that do
        // not spell out the account.
        String id = token.startsWith(prefix) ? token.substring(prefix.length()) : null;
        String error = null;
        String accessToken = null;
        if (id == null) {
            error = "Invalid token";
        } else if (!id.contains("@")) {
            error = "Invalid email returned from provider";
        } else if (register) {
            error = taken(p.get("username"), id);
            if (error == null) {
                StubServer.Account account = mServer.addAccount(p.get("username"), id, UUID.randomUUID().toString());
                if (provider.equals("Facebook")) {
                    account.facebookId = id;
                } else {
                    account.googleId = id;
                }
            }
        } else {
            for (StubServer.Account account : mServer.accounts.values()) {
                if (id.equals(provider.equals("Facebook") ? account.facebookId : account.googleId)) {
                    accessToken = mServer.issueToken(account.username);
                }
            }
            if (accessToken == null) {
                error = taken(null, id) != null ? taken(null, id) : "User does not exist";
            }
        }
        reply(ex, error, accessToken);
    }

    /** The refusal for a username or email already in use, or null. */
    private String taken(String username, String email) {
        if (username != null && mServer.accounts.containsKey(username)) {
            return "The username " + username + " is already taken.";
        }
        for (StubServer.Account account : mServer.accounts.values()) {
            if (email != null && email.equalsIgnoreCase(account.email)) {
                return "The email " + email + " is already taken.";
            }
        }
        return null;
    }

    private static void reply(HttpExchange ex, String error, String accessToken) throws IOException {
        Map<String, String> answer = new LinkedHashMap<>();
        answer.put("success", error == null ? "1" : "0");
        answer.put("message", error);
        answer.put("access_token", accessToken);
        StubServer.send(ex, 200, new Gson().toJson(answer));
    }
}
