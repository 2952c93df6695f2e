package com.drarinex.tracker.utils;

import com.android.volley.VolleyError;

import java.nio.charset.StandardCharsets;

public class ErrorMessageUtil {

    /** The body of the server's answer to a failed request, or null when there is none. */
    public static String getVolleyResponseMessage(Throwable error) {
        if (!(error instanceof VolleyError) || ((VolleyError) error).networkResponse == null) {
            return null;
        }
        return new String(((VolleyError) error).networkResponse.data, StandardCharsets.UTF_8);
    }
}
