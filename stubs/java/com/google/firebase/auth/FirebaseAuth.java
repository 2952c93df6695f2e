/*
 * Plain stand-in for Firebase Authentication, sign-in part only: a user is signed in when the app
 * holds a saved user token (LSOAuth); the server stand-in knows whose token it is.
 */
package com.google.firebase.auth;

import com.drarinex.lsoauth.oauth.LSOAuth;
import com.google.firebase.FirebaseApp;

public class FirebaseAuth {

    private final FirebaseApp mApp;

    private FirebaseAuth(FirebaseApp app) {
        mApp = app;
    }

    public static FirebaseAuth getInstance(FirebaseApp app) {
        // Returns a new object each call; Firebase keeps one per app.
        return new FirebaseAuth(app);
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        String token = new LSOAuth("https://www.tracker.example/service/OAuth2/Token/", mApp.getApplicationContext()).getAccessToken();
        return token == null ? null : new FirebaseUser();
    }
}
