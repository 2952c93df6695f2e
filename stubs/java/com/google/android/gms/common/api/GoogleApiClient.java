/*
 * Stand-in for Google Play services' GoogleApiClient: a plain client that is connected between
 * connect() and disconnect(); an auto-managed client is connected as soon as it is built.
 */
package com.google.android.gms.common.api;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.ConnectionResult;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context mContext;
    private volatile boolean mConnected;

    private GoogleApiClient(Context context, boolean connected) {
        mContext = context;
        mConnected = connected;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Connects at once, unlike Google Play services, where connect() returns before the client is
     * connected and reports through callbacks.
     */
    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public static final class Builder {

        private final Context mContext;
        private boolean mAutoManage;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            // The activity and listener go unused here.
            mAutoManage = true;
            return this;
        }

        public Builder addApi(Api api) {
            return this;
        }

        public Builder addApi(Api api, GoogleSignInOptions options) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(mContext, mAutoManage);
        }
    }
}
