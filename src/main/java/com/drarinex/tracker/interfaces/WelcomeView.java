/*
 * Calls GoogleSignUpPresenter makes on the welcome screen: progress display and the Google API
 * error.
 */
package com.drarinex.tracker.interfaces;

public interface WelcomeView {
    void onGoogleSignInClicked();

    void showProgress();

    void hideProgress();

    void showGoogleApiSignInError();
}
