/*
 * Turns millisecond or second counts into "HH:MM:SS" or "MM:SS" strings, and turns millisecond
 * timestamps into a compact "yyyyMMddHHmmss" form. formatSeconds and formatTime both delegate to
 * formatDuration. The formatters are shared static SimpleDateFormat objects, and format locks
 * FEEDBACK_FORMAT while using it because SimpleDateFormat keeps internal state between calls.
 */
package com.ixdafen.rxdrone.util.media;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间及时间的格式化。
 */
public class TimeFormatter {
    private static final SimpleDateFormat FULL_FORMAT_DETAIL = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    private static final SimpleDateFormat FULL_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd");
    private static final SimpleDateFormat TIME_FORMAT_DETAIL = new SimpleDateFormat("HH:mm:ss");
    private static final SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm");
    private static final SimpleDateFormat TIME_FORMAT2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    private static final SimpleDateFormat FEEDBACK_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss");


    /**
     * 毫秒转换为可读的时长。
     *
     * @param duration 时长，单位是毫秒。
     * @return 可读的时长，例如02:30。
     */
    public static String formatDuration(int duration) {
        int hour = 0, minute = 0, second;
        // duration转换为总秒
        second = duration / 1000;
        // Example: 3,725,000 ms gives 3725 s, which is hour 1 with 125 s left, then minute 2 with
        // 5 s left, so the result is "01:02:05".
        if (3600 <= second) {
            hour = second / 3600;
            second = second - hour * 3600;
        }
        if (60 <= second) {
            minute = second / 60;
            second = second - minute * 60;
        }
        // Negative input leaves the hour and minute at 0 and clamps the seconds, so -5000 shows as
        // "00:00".
        if (second < 0) {
            second = 0;
        }

        StringBuilder builder = new StringBuilder();
        // The hour part is left out when it is 0, and hours of 100 or more print all their digits.
        if (hour > 0) {
            if (hour < 10) {
                builder.append("0").append(hour).append(":");
            } else {
                builder.append(hour).append(":");
            }
        }
        if (minute < 10) {
            builder.append("0").append(minute).append(":");
        } else {
            builder.append(minute).append(":");
        }

        if (second < 10) {
            builder.append("0").append(second);
        } else {
            builder.append(second);
        }
        return builder.toString();
    }

    /**
     * Whole seconds as a duration, e.g. 150 gives "02:30".
     */
    public static String formatSeconds(int seconds) {
        // The product overflows int for inputs above 2,147,483 seconds.
        return formatDuration(seconds * 1000);
    }

    /**
     * A play position in milliseconds, shown like formatDuration.
     */
    public static String formatTime(int millis) {
        return formatDuration(millis);
    }

    /**
     * A timestamp in milliseconds as "yyyyMMddHHmmss", the form file creation times are kept in.
     */
    public static String format(long millis) {
        synchronized (FEEDBACK_FORMAT) {
            return FEEDBACK_FORMAT.format(new java.util.Date(millis));
        }
    }
}
