/*
 * Holds one shared date pattern: short day name, dotted date, 12-hour time with marker, and zone.
 */
package com.drarinex.tracker.googlefitmodule.helpers;

import java.text.SimpleDateFormat;

public class DateFormatHelper {

    public static final SimpleDateFormat DATE_FORMAT =
            new SimpleDateFormat("E yyyy.MM.dd 'at' hh:mm:ss a zzz");
}
