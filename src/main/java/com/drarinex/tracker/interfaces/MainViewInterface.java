/*
 * Declares one callback per main screen, from Gold marketing and home through settings.
 */
package com.drarinex.tracker.interfaces;

public interface MainViewInterface {
    void showGoldMarketing();
    void showHome();
    void showGoals();
    void showProgress();
    void showStore();
    void showProfile();
    void showCommunity();
    void showLibrary();
    void showSupport();
    void showSettings();
}
