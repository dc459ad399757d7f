/*
 * Formats a millisecond duration as a clock string and byte counts as short sizes with a unit.
 * Each method is static and shares no state; the two size methods use the same 1024-based
 * thresholds and differ only in their unit suffixes.
 */
package com.dalvolor.utils;

public class StringUtils {
    /**
     * 秒、分钟、小时
     */
    public static String generateTime(long timeMs) {
        // Integer division drops leftover milliseconds, so 3725999 ms becomes 3725 s and formats
        // as "01:02:05".
        int totalSeconds = (int) (timeMs / 1000);
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        // Below one hour the hours field is left out, so 125000 ms gives "02:05".
        return hours > 0 ? String.format("%02d:%02d:%02d", hours, minutes, seconds) : String.format("%02d:%02d",
                minutes, seconds);
    }

    public static String convertFileSize(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            return String.format("%.1f GB/s", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            // Values above 100 drop the decimal to keep the text short, while 1.5 MB still shows
            // as "1.5 M/s".
            return String.format(f > 100 ? "%.0f M/s" : "%.1f M/s", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f K/s" : "%.1f K/s", f);
        } else
            return String.format("%d B/s", size);
    }


    /**
     * Same thresholds and rounding as convertFileSize, but the units have no "/s" suffix, as in
     * "1.5 M".
     */
    public static String convertFileSize__(long size) {
        long kb = 1024;
        long mb = kb * 1024;
        long gb = mb * 1024;

        if (size >= gb) {
            return String.format("%.1f GB", (float) size / gb);
        } else if (size >= mb) {
            float f = (float) size / mb;
            return String.format(f > 100 ? "%.0f M" : "%.1f M", f);
        } else if (size >= kb) {
            float f = (float) size / kb;
            return String.format(f > 100 ? "%.0f K" : "%.1f K", f);
        } else
            return String.format("%d B", size);
    }
}
