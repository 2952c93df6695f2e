/*
 * Starts the store and community managers at process start and keeps a static reference to itself,
 * so code without a Context, such as DatabaseManager.getInstance, can reach the app. One Volley
 * request queue, created on first use, serves both addToRequestQueue and the image loader.
 */
package com.drarinex.tracker.application;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drarinex.community.helper.CommunityManager;
import com.drarinex.lsstore.managers.LSStoreManager;
import com.drarinex.tracker.helper.CacheManager;
import com.drarinex.tracker.network.CachedImageLoader;
import com.google.firebase.FirebaseApp;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class MyApplication extends Application {

    private static MyApplication sInstance;

    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the managers start, so getContext already returns this app if they call it
        // during init.
        sInstance = this;
        LSStoreManager.getInstance().init(this);
        // FirebaseApp.initializeApp runs here, and the FirebaseApp it returns is handed to the
        // community manager.
        CommunityManager.getInstance().init(this, PreferenceManager.getDefaultSharedPreferences(this), FirebaseApp.initializeApp(this));
    }

    public static Context getContext() {
        return sInstance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        getRequestQueue().add(request);
    }

    private RequestQueue getRequestQueue() {
        // Created on first use rather than in onCreate.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(this);
        }
        return mRequestQueue;
    }

    public static FirebaseCrashlytics getFirebaseCrashlytics() {
        return FirebaseCrashlytics.getInstance();
    }

    private ImageLoader mImageLoader;

    /** The image loader of the community lists: CachedImageLoader over the in-memory CacheManager. */
    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            // Built on first use over the same request queue that addToRequestQueue uses.
            mImageLoader = new CachedImageLoader(getRequestQueue(), CacheManager.getInstance());
        }
        return mImageLoader;
    }
}
