/*
 * Turns a millisecond position into a zero-padded clock string.
 */
package app.util;

import java.util.Locale;

/**
 * Formats a play position: "mm:ss", or "HH:mm:ss" from one hour on.
 */
public class TimeFormatter {

    public static String format(int ms) {
        // Negative input counts as zero and leftover milliseconds are dropped; 3723000 ms gives
        // 3723 s, 1 hour, so "01:02:03".
        int seconds = Math.max(ms, 0) / 1000;
        int hours = seconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%02d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
