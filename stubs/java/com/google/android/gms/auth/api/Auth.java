/*
 * Stand-in for Google Play services' sign-in entry point (Auth.GOOGLE_SIGN_IN_API and
 * Auth.GoogleSignInApi). The sign-in "screen" is the activity result of the request intent: it
 * signs in the account named by the STANDIN_GOOGLE_ACCOUNT setting (default shared preference),
 * whose ID token is "google:" + account. The tracker's server decides whether it may log in.
 */
package com.google.android.gms.auth.api;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

public final class Auth {

    public static final String SETTING_ACCOUNT = "STANDIN_GOOGLE_ACCOUNT";
    public static final Api GOOGLE_SIGN_IN_API = new Api();
    public static final SignInApi GoogleSignInApi = new SignInApi();

    public static class SignInApi {

        private static final String EXTRA_ACCOUNT = "account";

        /** The signed-in account; null when signed out. */
        private GoogleSignInAccount mAccount;

        public Intent getSignInIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").putExtra(EXTRA_ACCOUNT,
                    PreferenceManager.getDefaultSharedPreferences(client.getContext())
                            .getString(SETTING_ACCOUNT, null));
        }

        public GoogleSignInResult getSignInResultFromIntent(Intent data) {
            String account = data == null ? null : data.getStringExtra(EXTRA_ACCOUNT);
            mAccount = account == null ? null : new GoogleSignInAccount("google:" + account);
            return new GoogleSignInResult(mAccount);
        }

        /**
         * Only forgets the held account and returns true, unlike Google Play services, whose
         * signOut returns a PendingResult<Status>.
         */
        public boolean signOut(GoogleApiClient client) {
            mAccount = null;
            return true;
        }
    }
}
