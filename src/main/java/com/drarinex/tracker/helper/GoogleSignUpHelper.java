/*
 * Lazily created singleton that launches the Google sign-in screen for a result.
 */
package com.drarinex.tracker.helper;

import android.app.Activity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;

/** Starts the Google sign-in; its result comes back to the activity's onActivityResult. */
public class GoogleSignUpHelper {

    /**
     * The activity's onActivityResult must compare requestCode with this value to recognize the
     * sign-in result.
     */
    public static final int RC_SIGN_IN = 9001;

    private static GoogleSignUpHelper sInstance;

    public static synchronized GoogleSignUpHelper getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleSignUpHelper();
        }
        return sInstance;
    }

    public void signIn(Activity activity, GoogleApiClient googleApiClient) {
        // Uses the given client's sign-in intent, so the client must be built with the Google
        // sign-in API.
        activity.startActivityForResult(Auth.GoogleSignInApi.getSignInIntent(googleApiClient), RC_SIGN_IN);
    }
}
