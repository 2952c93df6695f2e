/*
 * Shows a Snackbar with one action button, anchored to the given view.
 */
package com.drarinex.community.util;

import android.view.View;

import com.google.android.material.snackbar.Snackbar;

public class SnackbarUtil {

    /** duration is a Snackbar length (0 = LENGTH_LONG). */
    public static void showAppSnackbar(String message, String action, int duration, View view, View.OnClickListener listener) {
        // The view must sit in a hierarchy that has a suitable parent, or Snackbar.make throws.
        Snackbar.make(view, message, duration).setAction(action, listener).show();
    }
}
