/*
 * Turns failures into user-facing text. getMessage unwraps an ExecutionException and maps a
 * missing connection to a fixed string. Otherwise it tries the server's response body through
 * getVolleyResponseMessage, then the exception's own message, and falls back to a generic error
 * string.
 */
package com.drarinex.tracker.utils;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.drarinex.tracker.R;
import com.drarinex.tracker.application.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutionException;

public class ErrorMessageUtil {

    /** The "message" (or OAuth "error_description") of a Volley error's response body, or null. */
    public static String getVolleyResponseMessage(Throwable error) {
        if (!(error instanceof VolleyError) || ((VolleyError) error).networkResponse == null
                || ((VolleyError) error).networkResponse.data == null) {
            return null;
        }
        // The body is decoded as UTF-8. A JSON object with neither key gives null, while a body
        // that is not a JSON object is returned as text unless it is empty.
        String body = new String(((VolleyError) error).networkResponse.data, StandardCharsets.UTF_8);
        try {
            JSONObject json = new JSONObject(body);
            return json.has("message") ? json.getString("message") : json.optString("error_description", null);
        } catch (JSONException e) {
            return TextUtils.isEmpty(body) ? null : body;
        }
    }

    /** A message for the user: no connection, the server's message, or the exception's own. */
    public static String getMessage(Throwable e, Context context) {
        // Only one level is unwrapped; for example, an ExecutionException wrapping a
        // NoConnectionError still gives the no-internet text.
        Throwable cause = e instanceof ExecutionException && e.getCause() != null ? e.getCause() : e;
        if (cause instanceof NoConnectionError) {
            return context.getString(R.string.auth_no_internet);
        }
        String message = getVolleyResponseMessage(cause);
        if (message == null) {
            message = cause.getMessage();
        }
        return TextUtils.isEmpty(message) ? context.getString(R.string.generic_error) : message;
    }

    public static String resolveMessage(String message) {
        return TextUtils.isEmpty(message) ? MyApplication.getContext().getString(R.string.generic_error) : message;
    }
}
