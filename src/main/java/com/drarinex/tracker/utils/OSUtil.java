/*
 * Small device helpers for hiding the soft keyboard and converting dp to pixels.
 */
package com.drarinex.tracker.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class OSUtil {

    public static void hideKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        // The window token comes from the focused view, so nothing happens when no view has focus.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public static float convertDpToPixel(float dp, Context context) {
        // The result is not rounded: at density 2.0, 16 dp gives 32.0 px.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
