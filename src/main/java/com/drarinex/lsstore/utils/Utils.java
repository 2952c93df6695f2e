/*
 * Wraps the store's private preferences and keeps the receipts not yet sent as one JSON array
 * under a single key, read back into an ordered set.
 */
package com.drarinex.lsstore.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.drarinex.lsstore.model.Receipt;
import com.google.gson.Gson;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/** Store helpers: server URLs, the store prefs and the receipts still to be sent. */
public class Utils {

    private static final String PREFS_NAME = "LSStore";
    private static final String PREF_KEY_PENDING_RECEIPTS = "PREF_KEY_PENDING_RECEIPTS";

    /** Same server setting as the tracker's. */
    public static String resolveURL(String url) {
        return com.drarinex.tracker.utils.Utils.resolveURL(url);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static LinkedHashSet<Receipt> getPendingReceiptsFromPref(Context context) {
        LinkedHashSet<Receipt> receipts = new LinkedHashSet<>();
        // When nothing is saved, the method returns an empty set, not null.
        String json = getSharedPreferences(context).getString(PREF_KEY_PENDING_RECEIPTS, null);
        if (json != null) {
            // Loading into a LinkedHashSet keeps the saved order and drops duplicate receipts,
            // judged by Receipt's equals.
            receipts.addAll(Arrays.asList(new Gson().fromJson(json, Receipt[].class)));
        }
        return receipts;
    }

    public static void saveReceiptsIntoPref(Set<Receipt> receipts, Context context) {
        // Replaces the whole saved list; apply updates memory at once and writes the file in the
        // background.
        getSharedPreferences(context).edit().putString(PREF_KEY_PENDING_RECEIPTS, new Gson().toJson(receipts)).apply();
    }
}
