package com.drarinex.tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.drarinex.tracker.application.MyApplication;

import android.widget.EditText;

import com.drarinex.lsoauth.oauth.LSOAuth;

import java.util.Calendar;
import java.util.Date;

public class Utils {

    /** Shared preference holding the base URL (such as http://127.0.0.1:8080) that replaces the service hosts. */
    public static final String PREF_SERVER_URL = "PREF_SERVER_URL";

    private static final String[] HOSTS = {"https://www.tracker.example",
            "https://www.sync-service.example", "https://www.store.example"};

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    public static String getPref(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setPref(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static boolean getPref(String key, boolean defaultValue) {
        return getPreferences().getBoolean(key, defaultValue);
    }

    public static void setPref(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static String resolveURL(String url) {
        String server = getPref(PREF_SERVER_URL, (String) null);
        if (server == null || url == null) {
            return url;
        }
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                return server + url.substring(host.length());
            }
        }
        return url;
    }

    /** The OAuth client of the tracker service (its saved token is the logged-in user's). */
    public static LSOAuth getOAuth() {
        return new LSOAuth(resolveURL("https://www.tracker.example/service/OAuth2/Token/"), MyApplication.getContext());
    }

    public static boolean isUserLoggedIn() {
        return getOAuth().getAccessToken() != null;
    }

    /** The field's number; blank text and a lone "." count as 0. */
    public static float getFloatValueFromText(EditText editText) {
        String text = editText.getText().toString().trim();
        return text.isEmpty() || text.equals(".") ? 0 : Float.parseFloat(text);
    }

    /** Page of today in the diary pager; each page before it is one day earlier. */
    public static final int DIARY_TODAY_PAGE = 5000;

    /** The start of the day shown on a diary page; no page (a negative one) means today. */
    public static Date getDateForPage(int page) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        if (page >= 0) {
            calendar.add(Calendar.DAY_OF_MONTH, page - DIARY_TODAY_PAGE);
        }
        return calendar.getTime();
    }

    /** There is no watch app in this build, so there is no watch face to refresh. */
    public static void updateWatchFace() {
    }
}
