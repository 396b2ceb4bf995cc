/*
 * Debounces repeated actions with one static timestamp shared by every caller.
 */
package com.galsarel.util;

public class ClickThrottle {
    private static long lastCallTime = 0;

    public static boolean isRapidCall() {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastCallTime < 500) {
            return true;
        } else {
            // Only accepted calls update the timestamp, so calls at 1000, 1300 and 1600 ms return
            // false, true, false.
            lastCallTime = currentTime;
            return false;
        }
    }
}
