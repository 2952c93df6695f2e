/*
 * Extends Volley's StringRequest with the same Bearer header as JsonRequestOAuth, for plain-text
 * or raw-body requests.
 */
package com.drarinex.tracker.network;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/** A text request that carries the saved OAuth access token. */
public class StringRequestOAuth extends StringRequest {

    public StringRequestOAuth(int method, String url, Response.Listener<String> listener,
                              Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        // Uses JsonRequestOAuth's header builder, so both request types send the same token.
        return JsonRequestOAuth.authHeaders();
    }
}
