/*
 * Stand-in for the tracker, store and community web services: one small HTTP server on
 * 127.0.0.1 that keeps its state (accounts, tokens and each area's data) in memory.
 * Tests and the start program run it in-process. Each area's routes live in their own class.
 */
package com.drarinex.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class StubServer {

    /** A user account; the social ids are set when the account was made through Facebook or Google. */
    public static class Account {
        public final String username;
        public final String email;
        public final String password;
        public String facebookId;
        public String googleId;

        public Account(String username, String email, String password) {
            this.username = username;
            this.email = email;
            this.password = password;
        }
    }

    /** username -> account */
    public final Map<String, Account> accounts = new ConcurrentHashMap<>();
    /** access token -> username; client tokens map to "" */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** The community routes and their state. */
    public final CommunityRoutes community;

    private final HttpServer mServer;
    /** Store area state (products, purchases, receipts). */
    public final StoreRoutes store;

    public final SyncRoutes sync;

    /** Starts the server on the given port of 127.0.0.1; 0 takes any free port. */
    public StubServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/service/OAuth2/Token/", this::token);
        store = new StoreRoutes(this);
        AuthRoutes.register(this);
        sync = new SyncRoutes(this);
        community = new CommunityRoutes(this);
        new AccountRoutes(this);
        mServer.start();
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    /** Base URL for the app's server setting. */
    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    public Account addAccount(String username, String email, String password) {
        Account account = new Account(username, email, password);
        accounts.put(username, account);
        return account;
    }

    public String issueToken(String username) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, username);
        return token;
    }

    /** The account of the request's bearer token, or null (the caller answers 401). */
    public Account user(HttpExchange ex) {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // Only an exact "Bearer " prefix is stripped, and a header without it is looked up whole
        // as the token, while HTTP treats auth scheme names case-insensitively, so "bearer x"
        // finds no account here.
        String username = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        return username == null ? null : accounts.get(username);
    }

    public void route(String path, HttpHandler handler) {
        mServer.createContext(path, ex -> {
            try {
                handler.handle(ex);
            } catch (RuntimeException e) {
                send(ex, 500, "{\"message\":\"" + e + "\"}");
            }
        });
    }

    public static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Decodes a form body or a query string. */
    public static Map<String, String> form(String encoded) {
        Map<String, String> map = new HashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return map;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    public static Map<String, String> query(HttpExchange ex) {
        return form(ex.getRequestURI().getRawQuery());
    }

    public static void send(HttpExchange ex, int code, String text) throws IOException {
        send(ex, code, text.startsWith("{") || text.startsWith("[")
                ? "application/json; charset=utf-8" : "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** OAuth2 token endpoint: password grant for accounts, client grant for the registration scope. */
    private void token(HttpExchange ex) throws IOException {
        Map<String, String> p = form(body(ex));
        // Any client_credentials request gets a client token and no client id or secret is looked
        // at, while an OAuth2 server authenticates the client for this grant.
        if ("client_credentials".equals(p.get("grant_type"))) {
            send(ex, 200, "{\"access_token\":\"" + issueToken("") + "\",\"token_type\":\"bearer\"}");
            return;
        }
        Account account = accounts.get(String.valueOf(p.get("username")));
        if (!"password".equals(p.get("grant_type")) || account == null
                || !account.password.equals(p.get("password"))) {
            send(ex, 400, "{\"error\":\"invalid_grant\",\"error_description\":"
                    + "\"The user name or password is incorrect.\"}");
            return;
        }
        send(ex, 200, "{\"access_token\":\"" + issueToken(account.username) + "\",\"token_type\":\"bearer\"}");
    }
}
