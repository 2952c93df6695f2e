/*
 * Computes day boundaries with Calendar in the device's default time zone.
 */
package tracker.commons;

import java.util.Calendar;

/**
 * Day boundaries in the default time zone.
 */
public class TimeHelper {

    /**
     * Midnight that starts the day of the given time.
     */
    public long getTimeMidnight(long timeInMillis) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(timeInMillis);
        // Clearing hour, minute, second and millisecond keeps the date, so 18:45 on a day maps to
        // 00:00 of that same day.
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * The end of today: the next midnight, so a whole-day window ending there covers today.
     */
    public long getTodayEnd() {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(getTimeMidnight(System.currentTimeMillis()));
        cal.add(Calendar.DAY_OF_MONTH, 1);
        return cal.getTimeInMillis();
    }
}
