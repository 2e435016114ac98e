/*
 * Detects repeated calls within a time threshold. isCalledWithin uses one timestamp shared by
 * every caller. isRepeatedCall keeps a separate timestamp for each call site, keyed by the
 * caller's file name and line number.
 */
package com.zennolio.gamesdk.utils;

import java.util.HashMap;
import java.util.Map;

public class ThrottleUtils {
    private static long lastCallTime = 0;
    private static Map<String, Long> callTimestamps = new HashMap<>();

    /**
     * Every call records its time, so with a 500 ms threshold, calls at 0, 300 and 600 ms give
     * false, true and true; the first call ever compares against 0 and gives false.
     */
    public static boolean isCalledWithin(long timeThresholdInMillis) {
        long currentTime = System.currentTimeMillis();
        boolean isCalledWithin = (currentTime - lastCallTime) < timeThresholdInMillis;
        lastCallTime = currentTime;
        return isCalledWithin;
    }

    /**
     * The caller tag comes from stack frame 1, for example "LoginView.java120". The first call
     * from a site has no entry, so the difference equals the current time and the result is false.
     * The map is cleared once it holds more than 1000 sites. The time is stored even for repeated
     * calls, so steady calls every 300 ms against a 500 ms threshold keep returning true.
     */
    public static boolean isRepeatedCall(long timeThresholdInMillis) {

        try {
            if(callTimestamps.size() > 1000){
                callTimestamps.clear();
            }
            StackTraceElement stackTraceElement = new Throwable().getStackTrace()[1];
            String callerTag = stackTraceElement.getFileName() + stackTraceElement.getLineNumber();

            Long lastCallTime = callTimestamps.get(callerTag);
            long currentTime = System.currentTimeMillis();
            callTimestamps.put(callerTag, currentTime);

            long timeDiff = (currentTime - (lastCallTime == null ? 0 : lastCallTime));
            return 0 < timeDiff && timeDiff < timeThresholdInMillis;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
