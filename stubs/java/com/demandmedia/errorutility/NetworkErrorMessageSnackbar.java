/*
 * Stand-in for the maker's error utility library: a snackbar telling a network error, with a
 * RETRY action that calls the listener method of the error's kind. Also holds the error kinds.
 */
package com.demandmedia.errorutility;

import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.drarinex.utils.NoInternetConnection;
import com.google.android.material.snackbar.Snackbar;

public class NetworkErrorMessageSnackbar {

    static final String ACTION = "RETRY";
    private static final String[] MESSAGES = {"The request timed out.", "The server had a problem.",
            "Please sign in again.", "No internet connection.", "Something went wrong."};

    /** 0 timeout, 1 server, 2 auth, 3 no connection, 4 other; the error or one of its causes decides. */
    static int kind(Throwable error) {
        for (Throwable t = error; t != null; t = t.getCause()) {
            if (t instanceof TimeoutError) return 0;
            if (t instanceof AuthFailureError) return 2;
            if (t instanceof ServerError) return 1;
            if (t instanceof NoConnectionError || t instanceof NoInternetConnection) return 3;
        }
        return 4;
    }

    static String message(Throwable error) {
        return MESSAGES[kind(error)];
    }

    static View.OnClickListener action(final Throwable error, final OnNetworkErrorActionClickListener listener) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (kind(error)) {
                    case 0: listener.onRequestTimeoutActionClick(); break;
                    case 1: listener.onServerErrorActionClick(); break;
                    case 2: listener.onAuthErrorActionClick(); break;
                    default: listener.onGenericErrorActionClick();
                }
            }
        };
    }

    public static Snackbar make(Throwable error, View view, int actionColor, OnNetworkErrorActionClickListener listener) {
        return Snackbar.make(view, message(error), Snackbar.LENGTH_INDEFINITE)
                .setAction(ACTION, action(error, listener))
                .setActionTextColor(actionColor);
    }
}
