/*
 * Creates a fixed-pattern formatter for a full date and time, using US locale digits.
 */
package com.drarinex.community.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateUtil {

    /** Date and time to the second, such as "2024-05-01 13:45:00" (in the default time zone until set). */
    public static SimpleDateFormat createFullDateFormat() {
        // Each call returns a fresh instance. SimpleDateFormat keeps mutable state, so one
        // instance shared across threads can garble its output.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
    }
}
