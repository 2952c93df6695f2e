/*
 * Stand-in for the maker's UI library (com.demandmedia.ui): loads a font from assets/fonts.
 */
package com.demandmedia.ui.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class TypefaceUtil {

    private static final Map<String, Typeface> sCache = new HashMap<>();

    public static synchronized Typeface getTypeface(String name, Context context) {
        Typeface typeface = sCache.get(name);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            sCache.put(name, typeface);
        }
        return typeface;
    }
}
