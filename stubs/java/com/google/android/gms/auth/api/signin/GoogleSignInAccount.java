/*
 * Stand-in for Google Play services' GoogleSignInAccount.
 */
package com.google.android.gms.auth.api.signin;

/**
 * Holds only the ID token; Play services' account also carries email and name.
 */
public class GoogleSignInAccount {

    private final String mIdToken;

    public GoogleSignInAccount(String idToken) {
        mIdToken = idToken;
    }

    public String getIdToken() {
        return mIdToken;
    }
}
