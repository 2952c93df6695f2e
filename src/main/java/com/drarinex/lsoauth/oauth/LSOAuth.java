/*
 * Fetches OAuth2 access tokens from one token endpoint with form POSTs and keeps the user token in
 * private SharedPreferences. Both grant methods build a parameter map and share requestToken.
 * requestToken waits on a RequestFuture for the reply and reads its access_token field. Only the
 * password grant stores the result, and getAccessToken reads it back.
 */
package com.drarinex.lsoauth.oauth;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * OAuth2 client of the token endpoint. Blocking calls: run them off the main thread.
 */
public class LSOAuth {

    private static final String PREFS_NAME = "LSOAuth";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private final String mTokenUrl;
    private final Context mContext;

    public LSOAuth(String tokenUrl, Context context) {
        mTokenUrl = tokenUrl;
        // The application context is kept, so a long-lived instance never holds on to an activity.
        mContext = context.getApplicationContext();
    }

    /** Password grant for the user; the token is saved for later calls. */
    public void retrieveAndSaveAccessToken(String username, String password, String scope)
            throws InterruptedException, ExecutionException, JSONException, NoConnectionError {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "password");
        params.put("username", username);
        params.put("password", password);
        params.put("scope", scope);
        // The token is saved only after the request and parsing succeed, so any exception leaves
        // the earlier token in place.
        saveAccessToken(requestToken(params));
    }

    /** Client grant for the given scope (such as "registration"); the token is not saved. */
    public String retrieveAccessTokenForRegistration(String scope)
            throws InterruptedException, ExecutionException, JSONException, NoConnectionError {
        Map<String, String> params = new HashMap<>();
        params.put("grant_type", "client_credentials");
        params.put("scope", scope);
        return requestToken(params);
    }

    /** The saved user token, or null when no user is logged in. */
    public String getAccessToken() {
        return getPreferences().getString(KEY_ACCESS_TOKEN, null);
    }

    /**
     * Passing null is the same as removing the key, after which getAccessToken returns null.
     */
    public void saveAccessToken(String accessToken) {
        getPreferences().edit().putString(KEY_ACCESS_TOKEN, accessToken).apply();
    }

    private SharedPreferences getPreferences() {
        return mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private String requestToken(final Map<String, String> params)
            throws InterruptedException, ExecutionException, JSONException, NoConnectionError {
        RequestFuture<String> future = RequestFuture.newFuture();
        // getParams supplies the grant fields, which StringRequest sends as a form-encoded body.
        StringRequest request = new StringRequest(Request.Method.POST, mTokenUrl, future, future) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        request.setShouldCache(false);
        // Each call uses its own queue and stops it in finally, so this blocking request never
        // goes through a shared queue.
        RequestQueue queue = Volley.newRequestQueue(mContext);
        queue.add(request);
        try {
            // future.get() waits with no timeout until Volley delivers success or error. A reply
            // without an access_token field raises JSONException.
            return new JSONObject(future.get()).getString(KEY_ACCESS_TOKEN);
        } catch (ExecutionException e) {
            // No connection is told apart, so callers can say so.
            if (e.getCause() instanceof NoConnectionError) {
                throw (NoConnectionError) e.getCause();
            }
            throw e;
        } finally {
            // Stopping the queue ends its worker threads whether the call returned or threw.
            queue.stop();
        }
    }
}
