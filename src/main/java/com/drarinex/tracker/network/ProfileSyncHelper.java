/*
 * Keeps the local profile row in step with the server. A GET stores the server's profile. A POST
 * sends the local row and stores the reply, so server-side values replace local ones. Both block
 * on a RequestFuture, so callers must be off the main thread. Every outcome ends in an
 * "ACTION_MESSAGE" local broadcast carrying a "PARAM_MESSAGE" code.
 */
package com.drarinex.tracker.network;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONObject;

import java.util.concurrent.ExecutionException;

/** Fetches and uploads the profile row; answers with an "ACTION_MESSAGE" broadcast. Blocking. */
public class ProfileSyncHelper {

    private static final String URL = "https://www.tracker.example/service/profile/";

    public void handleActionRequestGetProfile(Context context) {
        try {
            // A GET carries no body. The parsed reply is saved before the completion broadcast.
            DatabaseManager.getInstance().addOrUpdateProfile(Profile.fromJSON(request(Request.Method.GET, null)));
            // Sent only after the row is saved, so receivers can read the new values.
            inform(context, "MESSAGE_PROFILE_SYNC_COMPLETED", null);
        } catch (ExecutionException | InterruptedException e) {
            // Failures in sending or waiting report a fetch error; nothing is saved.
            inform(context, "MESSAGE_PROFILE_FETCH_ERROR", e.getMessage());
        }
    }

    public void handleActionRequestUpdateProfile(Context context) {
        Profile profile = DatabaseManager.getInstance().getProfile();
        // Without a local row no request is made; the error goes out with the extra "No profile".
        if (profile == null) {
            inform(context, "MESSAGE_PROFILE_SYNC_ERROR", "No profile");
            return;
        }
        try {
            // the answer holds the goal that the server works out
            DatabaseManager.getInstance().addOrUpdateProfile(Profile.fromJSON(request(Request.Method.POST, profile.toJSON())));
            inform(context, "MESSAGE_PROFILE_SYNC_COMPLETED", null);
        } catch (ExecutionException | InterruptedException e) {
            inform(context, "MESSAGE_PROFILE_SYNC_ERROR", e.getMessage());
        }
    }

    /**
     * Serves both GET and POST. The reply must be a JSON object, or Volley reports a parse error
     * through the future.
     */
    private JSONObject request(int method, JSONObject body) throws ExecutionException, InterruptedException {
        RequestFuture<JSONObject> future = RequestFuture.newFuture();
        JsonRequestOAuth request = new JsonRequestOAuth(method, Utils.resolveURL(URL), body, future, future);
        // Caching is off, so a GET never returns an older profile.
        request.setShouldCache(false);
        ((MyApplication) MyApplication.getContext()).addToRequestQueue(request);
        return future.get();
    }

    private void inform(Context context, String message, String extra) {
        Intent intent = new Intent("ACTION_MESSAGE");
        intent.putExtra("PARAM_MESSAGE", message);
        // The extra is left out when null, for example when an exception has no message.
        if (extra != null) {
            intent.putExtra("PARAM_MESSAGE_EXTRA", extra);
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
