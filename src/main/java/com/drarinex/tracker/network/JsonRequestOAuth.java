/*
 * Extends Volley's JsonObjectRequest with a Bearer Authorization header, built from the token
 * Utils.getOAuth() holds when the headers are read. StringRequestOAuth shares authHeaders.
 */
package com.drarinex.tracker.network;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.drarinex.tracker.utils.Utils;

import org.json.JSONObject;

import java.util.Collections;
import java.util.Map;

/** A JSON request that carries the saved OAuth access token. */
public class JsonRequestOAuth extends JsonObjectRequest {

    public JsonRequestOAuth(int method, String url, JSONObject body,
                            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, body, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Replaces Volley's default headers with the single Authorization header.
        return authHeaders();
    }

    static Map<String, String> authHeaders() {
        // Read on every call, so a token saved after the request was created is still the one
        // sent.
        return Collections.singletonMap("Authorization", "Bearer " + Utils.getOAuth().getAccessToken());
    }
}
