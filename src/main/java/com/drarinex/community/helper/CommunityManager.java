/*
 * Holds the community feature's shared context, preferences and FirebaseApp in one process-wide
 * instance, and sends every community web call. init must run before send, getContext or
 * getImageLoader, because they read the fields it sets. Callers pass send an HTTP method, a path
 * under the base URL and an optional JSON body. They get the parsed JSON or an exception back
 * through an OnCompleteListener. Requests go on the application's Volley queue with caching off
 * and carry a bearer token, read when Volley builds the headers.
 */
package com.drarinex.community.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.JsonObjectRequest;
import com.drarinex.community.interfaces.OnCompleteListener;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.utils.Utils;
import com.drarinex.utils.NoInternetConnection;
import com.google.firebase.FirebaseApp;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The community part's setup (made by MyApplication) and its calls to the community web service.
 */
public class CommunityManager {

    private static final String BASE_URL = "https://www.tracker.example/community/";

    private static CommunityManager sInstance;

    private Context mContext;
    private SharedPreferences mSharedPreferences;
    private FirebaseApp mFirebaseApp;

    /**
     * The instance is created lazily under the class lock, so concurrent first calls still share
     * one instance.
     */
    public static synchronized CommunityManager getInstance() {
        if (sInstance == null) {
            sInstance = new CommunityManager();
        }
        return sInstance;
    }

    /**
     * The fields stay null until this runs, and a second call replaces all three.
     */
    public void init(Context context, SharedPreferences sharedPreferences, FirebaseApp firebaseApp) {
        mContext = context;
        mSharedPreferences = sharedPreferences;
        mFirebaseApp = firebaseApp;
    }

    public Context getContext() {
        return mContext;
    }

    public SharedPreferences getSharedPreferences() {
        return mSharedPreferences;
    }

    public FirebaseApp getFirebaseApp() {
        return mFirebaseApp;
    }

    public boolean isGoldUser() {
        return Utils.isGoldUser();
    }

    /**
     * The context given to init must be the MyApplication instance, or this cast and the one in
     * send throw ClassCastException.
     */
    public ImageLoader getImageLoader() {
        return ((MyApplication) mContext).getImageLoader();
    }

    /**
     * Calls the community service at path with the signed-in user's token; the listener gets the
     * JSON answer, or an error (NoInternetConnection when the server can't be reached).
     */
    public void send(int method, String path, JSONObject body, final OnCompleteListener<JSONObject> listener) {
        // The path may already carry a query string such as ?page=1&size=20. It is appended to
        // BASE_URL and passed through Utils.resolveURL before use.
        JsonObjectRequest request = new JsonObjectRequest(method, Utils.resolveURL(BASE_URL + path), body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        listener.onComplete(response, null);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // NoConnectionError becomes NoInternetConnection, which presenters test for to
                // show a network error view. Any other Volley failure is wrapped in a plain
                // Exception with the original as its cause, and the result is null either way.
                listener.onComplete(null, error instanceof NoConnectionError
                        ? new NoInternetConnection(String.valueOf(error)) : new Exception(String.valueOf(error), error));
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                String token = Utils.getOAuth().getAccessToken();
                // With no saved token the header is left out, so the call goes out without
                // authorization rather than with an empty Bearer value.
                if (token != null) {
                    headers.put("Authorization", "Bearer " + token);
                }
                return headers;
            }
        };
        // With caching off, a repeated GET always reaches the server instead of being answered
        // from Volley's cache.
        request.setShouldCache(false);
        ((MyApplication) mContext).addToRequestQueue(request);
    }
}
