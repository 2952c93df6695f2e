/*
 * Logs the user out across the app: it clears the OAuth token, the user's local data and the
 * stored store products, resets the onboarding prefs, and signs out of Facebook. Google sign-out
 * goes through an Observable that logout subscribes to at the end.
 */
package com.drarinex.tracker.helper;

import android.content.Context;

import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.utils.Utils;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.concurrent.Callable;

import io.reactivex.Observable;

/** Ends the session: the saved OAuth token, the user's local data and store products, and the Facebook and Google sign-ins. */
public class LogoutHelper {

    /**
     * Nothing runs until subscription; fromCallable then executes call on the subscribing thread.
     */
    public Observable<Boolean> getGoogleSignOutObservable(final Context context) {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                GoogleApiClient client = new GoogleApiClient.Builder(context)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .build();
                return Auth.GoogleSignInApi.signOut(client);
            }
        });
    }

    public void logout(Context context) {
        // The token is cleared before the data so requests made afterwards carry no credentials.
        Utils.getOAuth().saveAccessToken(null);
        DatabaseManager.getInstance().clearUserData();
        // Uses the store library's own preferences, separate from this app's Utils prefs.
        com.drarinex.lsstore.utils.Utils.getSharedPreferences(context).edit().remove("PREF_KEY_LS_PRODUCTS").apply();
        // the next login goes through the profile screen, which fetches that user's profile
        Utils.setPref("DID_SHOW_PROFILE_FIRST_TIME", false);
        Utils.setPref("DID_SHOW_COMPLETE_GOAL_SELECTION", false);
        LoginManager.getInstance().logOut();
        // subscribe with no scheduler runs the Google sign-out on the caller's thread, and its
        // result is ignored.
        getGoogleSignOutObservable(context).subscribe();
    }
}
