/*
 * Stand-in for Google Play services' Status: a status code (0 = success) and its message.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;

public final class Status {

    private final int mStatusCode;
    private final String mStatusMessage;

    public Status(int statusCode, String statusMessage) {
        mStatusCode = statusCode;
        mStatusMessage = statusMessage;
    }

    public boolean isSuccess() {
        return mStatusCode <= 0;
    }

    public String getStatusMessage() {
        return mStatusMessage;
    }

    /** The stand-in has no user action that could resolve a failure. */
    public PendingIntent getResolution() {
        return null;
    }
}
