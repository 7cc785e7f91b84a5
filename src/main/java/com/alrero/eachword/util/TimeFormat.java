/*
 * Formats a count of seconds as a clock string.
 */
package com.alrero.eachword.util;

import java.util.Locale;

public class TimeFormat {

    // m:ss, or h:mm:ss from one hour on
    public static String formatTime(int seconds) {
        if (seconds >= 3600) {
            // For example, 3725 gives 1:02:05.
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        // For example, 125 gives 2:05. Locale.US fixes the digits used.
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }
}
