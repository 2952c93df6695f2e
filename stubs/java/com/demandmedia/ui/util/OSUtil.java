/*
 * Stand-in for the maker's UI library (com.demandmedia.ui): display unit conversion.
 */
package com.demandmedia.ui.util;

import android.content.Context;

public class OSUtil {

    public static int convertDpToPixelInt(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
