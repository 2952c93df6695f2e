/*
 * Starts Google sign-in from the welcome screen once the GoogleApiClient is connected. Otherwise
 * it only shows the view's error.
 */
package com.drarinex.tracker.presenter;

import android.app.Activity;

import com.drarinex.tracker.helper.GoogleSignUpHelper;
import com.drarinex.tracker.interfaces.WelcomeView;
import com.google.android.gms.common.api.GoogleApiClient;

/** The Google button of the welcome screen. */
public class GoogleSignUpPresenter {

    private final WelcomeView mView;
    private final GoogleSignUpHelper mGoogleSignUpHelper;

    public GoogleSignUpPresenter(WelcomeView view, GoogleSignUpHelper googleSignUpHelper) {
        mView = view;
        mGoogleSignUpHelper = googleSignUpHelper;
    }

    public void onLoginClicked(Activity activity, GoogleApiClient googleApiClient) {
        // No progress is shown and no sign-in starts while the client is disconnected.
        if (!googleApiClient.isConnected()) {
            mView.showGoogleApiSignInError();
            return;
        }
        // Shown before sign-in starts; hideProgress is not called here.
        mView.showProgress();
        mGoogleSignUpHelper.signIn(activity, googleApiClient);
    }
}
