// Stand-in for PictureSelector 2.5's time formatting (library not served in a fitting version).
package com.luck.picture.lib.tools;

import java.util.Locale;

public final class DateUtils {
    /** A duration in milliseconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDurationTime(long durationMs) {
        long s = Math.max(0, durationMs) / 1000;
        long h = s / 3600, m = (s % 3600) / 60, sec = s % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, sec)
                : String.format(Locale.US, "%02d:%02d", m, sec);
    }

    private DateUtils() { }
}
