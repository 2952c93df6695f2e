/*
 * Posts form requests for one sign-in provider to the tracker's social service and reduces each
 * answer to null or a refusal message. requestLogin and requestRegistration fill the form fields
 * and call post(). post() builds the URL from the constructor's provider and the action name, then
 * blocks on a RequestFuture until the text answer arrives. Both callers read "success". Only a
 * successful login stores the returned token through Utils.getOAuth(). Every failure to reach the
 * server or parse its answer is thrown to the caller.
 */
package com.drarinex.tracker.helper;

import com.android.volley.Request;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.StringRequest;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * Shared part of FacebookHelper and GoogleAuthHelper: blocking form posts (run them off the main
 * thread) to the tracker's social sign-in service, which answers "success" "1" (with an
 * "access_token" for a login) or "0" with the refusal "message".
 */
abstract class SocialAuthHelper {

    /**
     * Joined with a comma, so the value sent is "myplate,community".
     */
    static final String SCOPE = "myplate" + "," + "community";
    static final String USER_DOES_NOT_EXIST = "User does not exist";
    static final String ALREADY_TAKEN = "is already taken";

    /**
     * Path segment between "service/" and the action, so every request of one helper goes to that
     * provider's endpoints.
     */
    private final String mProvider;

    SocialAuthHelper(String provider) {
        mProvider = provider;
    }

    /** Logs in with the provider token and saves the tracker token; returns the refusal or null. */
    String requestLogin(String token, String scope)
            throws InterruptedException, ExecutionException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("scope", scope);
        JSONObject response = post("Login", params);
        // Any value but "1" counts as a refusal. getString throws JSONException when "success" or
        // "message" is absent.
        if (!"1".equals(response.getString("success"))) {
            return response.getString("message");
        }
        // Reached only on success, so a refused login leaves the saved token unchanged.
        Utils.getOAuth().saveAccessToken(response.getString("access_token"));
        return null;
    }

    /** Creates the account of the provider token; returns the refusal or null. */
    String requestRegistration(String token, String username, boolean needNewsLetter)
            throws InterruptedException, ExecutionException, JSONException {
        Map<String, String> params = new HashMap<String, String>();
        params.put("access_token", token);
        params.put("username", username);
        params.put("newsletter", needNewsLetter ? "1" : "0");
        // Yields "CalorieTracker V" followed by the app's version name.
        params.put("source", "CalorieTracker V" + Utils.getVersionName());
        JSONObject response = post("Register", params);
        return "1".equals(response.getString("success")) ? null : response.getString("message");
    }

    private JSONObject post(String action, final Map<String, String> params)
            throws InterruptedException, ExecutionException, JSONException {
        // The future serves as both the response and error listener. get() blocks until one fires
        // and wraps a Volley error in ExecutionException.
        RequestFuture<String> future = RequestFuture.newFuture();
        StringRequest request = new StringRequest(Request.Method.POST, Utils.resolveURL(
                "https://www.tracker.example/service/" + mProvider + "/" + action + "/"), future, future) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }
        };
        // Caching is off, so every login or registration reaches the server.
        request.setShouldCache(false);
        ((MyApplication) MyApplication.getContext()).addToRequestQueue(request);
        // A reply that is not a JSON object throws JSONException here.
        return new JSONObject(future.get());
    }
}
