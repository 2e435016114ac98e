/*
 * Compares two millisecond timestamps against a one-day window of 86,400,000 ms; a last value
 * later than now also counts as within.
 */
package com.zennolio.gamesdk.utils;

public class TimeUtils {

    private static final long INTERVAL = 24 * 60 * 60 * 1000L;

    // 距上次不到一天
    public static boolean isWithinInterval(long now, long last) {
        return now - last < INTERVAL;
    }
}
