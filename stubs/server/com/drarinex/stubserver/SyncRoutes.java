/*
 * Stand-in routes of the tracker's diary sync, custom food and profile services. Each user's
 * diary rows are kept by section and key with the sync key that last changed them.
 */
package com.drarinex.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class SyncRoutes {

    /** Request section -> response section; rows are keyed by "guid", goals by "type". */
    private static final String[][] SECTIONS = {{"Food", "Food"}, {"Fitness", "Fitness"},
            {"Weight", "Weight"}, {"Water", "Water"}, {"Meals", "Meals"}, {"Goal", "Goals"}};

    private final StubServer mServer;
    /** The last sync key handed out. */
    private long mSyncKey;
    /** username -> "section/key" -> row (with its "_key" sync key). */
    private final Map<String, Map<String, JsonObject>> mDiaries = new HashMap<>();
    private final Map<String, Set<String>> mCustomFoods = new HashMap<>();
    private final Map<String, JsonObject> mProfiles = new HashMap<>();

    public SyncRoutes(StubServer server) {
        mServer = server;
        server.route("/service/Sync/Diary/", this::diary);
        server.route("/service/food/custom/", this::customFood);
        server.route("/service/profile/", this::profile);
    }

    public synchronized void addCustomFood(String username, String id) {
        mCustomFoods.computeIfAbsent(username, k -> new LinkedHashSet<>()).add(id);
    }

    public synchronized Set<String> customFoods(String username) {
        return new LinkedHashSet<>(mCustomFoods.getOrDefault(username, Set.of()));
    }

    /** The user's stored row of a section ("Food", "Goals", ...), or null. */
    public synchronized JsonObject row(String username, String section, String key) {
        return mDiaries.getOrDefault(username, Map.of()).get(section + "/" + key);
    }

    /** Stores the sent rows under a new sync key and answers with every row changed after "since". */
    private synchronized void diary(HttpExchange ex) throws IOException {
        StubServer.Account user = mServer.user(ex);
        if (user == null) {
            StubServer.send(ex, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        String since = StubServer.query(ex).get("since");
        long sinceKey = since == null ? 0 : Long.parseLong(since);
        JsonObject request = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
        Map<String, JsonObject> diary = mDiaries.computeIfAbsent(user.username, k -> new HashMap<>());
        long key = ++mSyncKey;
        for (String[] section : SECTIONS) {
            JsonArray rows = request.has(section[0]) ? request.getAsJsonArray(section[0]) : new JsonArray();
            for (JsonElement element : rows) {
                JsonObject row = element.getAsJsonObject().deepCopy();
                String id = row.get(section[1].equals("Goals") ? "type" : "guid").getAsString();
                row.addProperty("_key", key);
                diary.put(section[1] + "/" + id, row);
            }
        }
        JsonObject response = new JsonObject();
        response.addProperty("SyncKey", String.valueOf(key));
        for (String[] section : SECTIONS) {
            JsonArray changed = new JsonArray();
            for (Map.Entry<String, JsonObject> entry : diary.entrySet()) {
                if (entry.getKey().startsWith(section[1] + "/") && entry.getValue().get("_key").getAsLong() > sinceKey) {
                    JsonObject row = entry.getValue().deepCopy();
                    row.remove("_key");
                    changed.add(row);
                }
            }
            response.add(section[1], changed);
        }
        StubServer.send(ex, 200, response.toString());
    }

    /** GET: the user's custom food ids; POST with _method=DELETE: deletes one (404 when unknown). */
    private synchronized void customFood(HttpExchange ex) throws IOException {
        StubServer.Account user = mServer.user(ex);
        if (user == null) {
            StubServer.send(ex, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        Set<String> ids = mCustomFoods.computeIfAbsent(user.username, k -> new LinkedHashSet<>());
        if ("GET".equals(ex.getRequestMethod())) {
            JsonArray array = new JsonArray();
            ids.forEach(array::add);
            StubServer.send(ex, 200, array.toString());
            return;
        }
        Map<String, String> form = StubServer.form(StubServer.body(ex));
        if (!"DELETE".equals(form.get("_method")) || !ids.remove(form.get("item_id"))) {
            StubServer.send(ex, 404, "{\"message\":\"No such custom food\"}");
            return;
        }
        StubServer.send(ex, 200, "{}");
    }

    /** GET: the user's profile (at first just the username); POST: stores the sent one. Both answer with its calc_goal. */
    private synchronized void profile(HttpExchange ex) throws IOException {
        StubServer.Account user = mServer.user(ex);
        if (user == null) {
            StubServer.send(ex, 401, "{\"message\":\"Unauthorized\"}");
            return;
        }
        if ("POST".equals(ex.getRequestMethod())) {
            JsonObject profile = JsonParser.parseString(StubServer.body(ex)).getAsJsonObject();
            profile.addProperty("username", user.username);
            mProfiles.put(user.username, profile);
        }
        JsonObject profile = stored(user.username).deepCopy();
        // calculated goal: 30 kcal a day per kg of body weight (0 without a weight)
        double weight = profile.has("weight") ? profile.get("weight").getAsDouble() : 0;
        profile.addProperty("calc_goal", Math.round(weight * 30));
        StubServer.send(ex, 200, profile.toString());
    }

    /** Sets the user's profile picture URL (an upload of AccountRoutes). */
    public synchronized void setProfilePicture(String username, String url) {
        stored(username).addProperty("picture", url);
    }

    /** The user's stored profile; at first just the username. */
    private JsonObject stored(String username) {
        return mProfiles.computeIfAbsent(username, name -> {
            JsonObject profile = new JsonObject();
            profile.addProperty("username", name);
            return profile;
        });
    }
}
