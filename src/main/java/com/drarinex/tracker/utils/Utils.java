/*
 * Holds app-wide helpers. Preferences go through the default SharedPreferences of the application
 * context. resolveURL uses one of them to point the fixed service hosts at another server, and
 * getOAuth relies on that. Other helpers read the profile database, the store's saved product
 * list, the app's package info and the diary's page-to-date mapping, and one builds a cubic scrim
 * drawable.
 */
package com.drarinex.tracker.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.widget.EditText;

import com.drarinex.lsoauth.oauth.LSOAuth;
import com.drarinex.lsstore.catalog.LSProduct;
import com.drarinex.tracker.application.MyApplication;
import com.drarinex.tracker.database.DatabaseManager;
import com.drarinex.tracker.database.Profile;
import com.drarinex.tracker.network.ProfileImageUploadService;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.Calendar;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tracker.commons.TimeHelper;

public class Utils {

    /** Shared preference holding the base URL (such as http://127.0.0.1:8080) that replaces the service hosts. */
    public static final String PREF_SERVER_URL = "PREF_SERVER_URL";

    /**
     * Hosts that resolveURL may replace; the first one the URL starts with wins.
     */
    private static final String[] HOSTS = {"https://www.tracker.example",
            "https://www.sync-service.example", "https://www.store.example"};

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(MyApplication.getContext());
    }

    public static String getPref(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setPref(String key, String value) {
        // apply() updates the in-memory preferences at once and writes them to disk in the
        // background.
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
        // With no server saved, the URL is returned untouched, as is a null URL; a URL on another
        // host also falls through unchanged.
        if (server == null || url == null) {
            return url;
        }
        for (String host : HOSTS) {
            if (url.startsWith(host)) {
                // Only the host prefix is swapped: the path and query after it are kept and
                // appended to the saved server.
                return server + url.substring(host.length());
            }
        }
        return url;
    }

    /** Set once the user has seen the Gold marketing page. */
    public static final String PREF_SEEN_GOLD_MARKETING_PAGE = "PREF_SEEN_GOLD_MARKETING_PAGE";

    public static void setSeenGoldMarketingPage() {
        setPref(PREF_SEEN_GOLD_MARKETING_PAGE, true);
    }

    public static boolean hasProfile() {
        // Queries the database synchronously on the calling thread.
        return DatabaseManager.getInstance().getProfile() != null;
    }

    /**
     * Matches a local part of word characters, dots, plus and minus, then a domain of at least two
     * dot-separated labels; a sentence-ending period is left out because a label must follow each
     * dot.
     */
    private static final Pattern EMAIL = Pattern.compile("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");

    /** The server's refusal "The email NAME@HOST is already taken." */
    public static boolean matchesEmailAlreadyTaken(String message) {
        // The text needs both the phrase and an email; a null message gives false before getEmail
        // is reached.
        return message != null && message.contains("is already taken") && getEmail(message) != null;
    }

    /** The first email address in the text, or null. */
    public static String getEmail(String text) {
        Matcher matcher = EMAIL.matcher(text);
        return matcher.find() ? matcher.group() : null;
    }

    public static String createUserAgent() {
        // Combines the app name, the version name and the Android release; a missing version name
        // appears as the text null.
        return "CalorieTracker/" + getVersionName() + " (Android " + Build.VERSION.RELEASE + ")";
    }

    public static String getVersionName() {
        Context context = MyApplication.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** The OAuth client of the tracker service (its saved token is the logged-in user's). */
    public static LSOAuth getOAuth() {
        // Creates a new client on each call, pointed at the token endpoint after resolveURL, so a
        // saved server override also applies to login.
        return new LSOAuth(resolveURL("https://www.tracker.example/service/OAuth2/Token/"), MyApplication.getContext());
    }

    public static boolean isUserLoggedIn() {
        return getOAuth().getAccessToken() != null;
    }

    /** The field's number; blank text and a lone "." count as 0. */
    public static float getFloatValueFromText(EditText editText) {
        String text = editText.getText().toString().trim();
        // The text is trimmed first. "1." gives 1.0 and ".5" gives 0.5, while a lone "." would
        // make parseFloat throw, hence the check.
        return text.isEmpty() || text.equals(".") ? 0 : Float.parseFloat(text);
    }

    /** Page of today in the diary pager; each page before it is one day earlier. */
    public static final int DIARY_TODAY_PAGE = 5000;

    /** The start of the day shown on a diary page; no page (a negative one) means today. */
    public static Date getDateForPage(int page) {
        Calendar calendar = Calendar.getInstance();
        // Starts from today's midnight so that every page maps to the start of its day.
        calendar.setTimeInMillis(new TimeHelper().getTimeMidnight(calendar.getTimeInMillis()));
        if (page >= 0) {
            // Page 5000 adds 0 days (today), 4999 adds -1 (yesterday) and 5003 adds 3.
            calendar.add(Calendar.DAY_OF_MONTH, page - DIARY_TODAY_PAGE);
        }
        return calendar.getTime();
    }

    /** There is no watch app in this build, so there is no watch face to refresh. */
    public static void updateWatchFace() {
    }

    /** The value rounded to the given places with a BigDecimal rounding mode (70.455 half up: 70.46). */
    public static double round(double value, int places, int roundingMode) {
        // BigDecimal.valueOf uses the double's shortest decimal text, so 70.455 is rounded as
        // written rather than as its nearest binary value.
        return BigDecimal.valueOf(value).setScale(places, roundingMode).doubleValue();
    }

    /** Gold: the store's saved products (LSStoreService) hold a gold one the user has access to. */
    public static boolean isGoldUser() {
        String json = com.drarinex.lsstore.utils.Utils.getSharedPreferences(MyApplication.getContext())
                .getString("PREF_KEY_LS_PRODUCTS", null);
        if (json != null) {
            // One product that is gold and accessible is enough; no saved JSON, or an empty array,
            // means false.
            for (LSProduct product : new Gson().fromJson(json, LSProduct[].class)) {
                if (product.isGold() && product.isUserHasAccess()) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The stored profile's picture URL for that size, or null when it has none. */
    public static String getProfileUrl(int width, int height) {
        Profile profile = DatabaseManager.getInstance().getProfile();
        String url = profile == null ? null : profile.getPictureUrl();
        // The size is appended as a query string: 100 by 50 gives the URL followed by
        // ?width=100&height=50.
        return url == null ? null : url + "?width=" + width + "&height=" + height;
    }

    public static boolean isPictureUploadServiceRunning(Context context) {
        return ProfileImageUploadService.isRunning();
    }

    /** The picture being uploaded (the account screen saves its path). */
    public static String getProfileImagePath() {
        return getPref("PROFILE_PICTURE_PATH", (String) null);
    }

    /** A scrim: baseColor at the gravity's edge (TOP or BOTTOM) fading out along a cubic curve. */
    public static Drawable makeCubicGradientScrimDrawable(int baseColor, int numStops, int gravity) {
        // There are at least two stops, which keeps colors.length - 1 above zero in the opacity
        // division.
        final int[] colors = new int[Math.max(numStops, 2)];
        for (int i = 0; i < colors.length; i++) {
            // Opacity grows as (i/(n-1))^3. With three stops and alpha 255, the alphas are 0, 31
            // (255 * 0.125 truncated) and 255.
            float opacity = (float) Math.pow(i / (colors.length - 1f), 3);
            colors[i] = Color.argb((int) (Color.alpha(baseColor) * opacity), Color.red(baseColor),
                    Color.green(baseColor), Color.blue(baseColor));
        }
        // Any vertical gravity other than TOP, including CENTER, is drawn as BOTTOM.
        final boolean top = (gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP;
        PaintDrawable drawable = new PaintDrawable();
        drawable.setShape(new RectShape());
        drawable.setShaderFactory(new ShapeDrawable.ShaderFactory() {
            @Override
            public Shader resize(int width, int height) {
                // The shader is recreated on every resize so the gradient spans the current
                // height. For TOP the last, fully opaque colour sits at y = 0; for BOTTOM it sits
                // at y = height.
                return new LinearGradient(0, top ? height : 0, 0, top ? 0 : height, colors, null, Shader.TileMode.CLAMP);
            }
        });
        return drawable;
    }
}
