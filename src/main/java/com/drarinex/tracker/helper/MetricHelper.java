/*
 * Lazily created singleton that writes usage events and errors to android.util.Log under one tag.
 * Login and registration helpers format their messages and pass them through logEvent.
 */
package com.drarinex.tracker.helper;

import android.util.Log;

/** Usage and error metrics; events go to android.util.Log. */
public class MetricHelper {

    private static final String TAG = "MetricHelper";

    private static MetricHelper sInstance;

    public static synchronized MetricHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MetricHelper();
        }
        return sInstance;
    }

    /** Pricing experiment: logs the exposure; no experiment runs here, so the default variant (no extra info). */
    public boolean shouldShowExtraInfoInPricing() {
        // Always returns false after logging the exposure, so callers always take the default
        // pricing layout.
        android.util.Log.i(TAG, "experiment: extra info in pricing, default variant");
        return false;
    }

    public void logEvent(String event) {
        Log.i(TAG, event);
    }

    public void trackLogin(String method) {
        // For example, trackLogin("Google") logs "Login - Google".
        logEvent("Login - " + method);
    }

    public void login(boolean success) {
        logEvent("Login " + (success ? "succeeded" : "failed"));
    }

    public void trackNewRegistration(String method) {
        logEvent("Registration - " + method);
    }

    public void registration(boolean success) {
        logEvent("Registration " + (success ? "succeeded" : "failed"));
    }

    public void informAccountCreation() {
        logEvent("Account created");
    }

    /** The server refused the session (401/403). */
    public void send403() {
        // Logs only the literal "403"; no status code or request detail is recorded.
        Log.i(TAG, "403");
    }

    public void logError(String tag, String message) {
        // The caller's tag becomes a message prefix, while the log tag stays TAG.
        Log.e(TAG, tag + ": " + message);
    }

    public void logError(Throwable throwable) {
        // Logs the throwable's stack trace at error level.
        Log.e(TAG, "Error", throwable);
    }

    public void macroNutrientsChanged(String nutrient) {
        Log.i(TAG, "macro nutrient changed: " + nutrient);
    }
}
