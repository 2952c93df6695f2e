package com.drarinex.tracker.application;

import android.app.Application;
import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.drarinex.lsstore.managers.LSStoreManager;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        LSStoreManager.getInstance().init(this);
    }

    public static Context getContext() {
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        mRequestQueue.add(request);
    }

    public static FirebaseCrashlytics getFirebaseCrashlytics() {
        return FirebaseCrashlytics.getInstance();
    }
}
