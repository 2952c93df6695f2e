/*
 * Shows Snackbars on a given view, or on the activity's content view for the no-internet shortcut;
 * every overload ends in Snackbar.make, which looks for a suitable parent starting from the view
 * passed in.
 */
package com.drarinex.tracker.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.drarinex.tracker.R;
import com.google.android.material.snackbar.Snackbar;

public class SnackBarUtil {

    public static void showNoInternetSnackBar(Activity activity) {
        showNoInternetSnackBar(activity.findViewById(android.R.id.content), activity);
    }

    public static void showErrorMessageSnackBar(View parent, Activity activity, String message) {
        Snackbar.make(parent, message, Snackbar.LENGTH_LONG).show();
    }

    public static void showNoInternetSnackBar(View parent, Activity activity) {
        showErrorMessageSnackBar(parent, activity, activity.getString(R.string.auth_no_internet));
    }

    public static void showErrorMessageSnackBar(Context context, View parent, String message) {
        showErrorMessageSnackBar(parent, null, message);
    }

    public static void showActionSnackBar(View parent, Activity activity, String message, String action,
                                          View.OnClickListener listener) {
        // LENGTH_INDEFINITE keeps the bar on screen until it is dismissed or its action is tapped,
        // and the tap also runs the listener.
        Snackbar.make(parent, message, Snackbar.LENGTH_INDEFINITE).setAction(action, listener).show();
    }
}
