/*
 * Plain stand-in for Firebase's app object: it only carries the application context.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private final Context mContext;

    private FirebaseApp(Context context) {
        mContext = context.getApplicationContext();
    }

    public static FirebaseApp initializeApp(Context context) {
        return new FirebaseApp(context);
    }

    public Context getApplicationContext() {
        return mContext;
    }
}
