package com.beltadex.ant.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Dates and durations as the conversation shows them.
 */
public class DateFormatUtil {

    /**
     * The time left before an attachment expires, in its largest whole unit: "2d", "5h", "30m"
     * (at least "1m").
     */
    public static String formatRemainingTime(Context context, long millis) {
        long days = TimeUnit.MILLISECONDS.toDays(millis);
        if (days > 0) {
            return days + "d";
        }
        long hours = TimeUnit.MILLISECONDS.toHours(millis);
        if (hours > 0) {
            return hours + "h";
        }
        return Math.max(1, TimeUnit.MILLISECONDS.toMinutes(millis)) + "m";
    }

    /** Whether both times fall on the same day of the device's calendar. */
    public static boolean isSameDay(long first, long second) {
        Calendar a = Calendar.getInstance();
        a.setTimeInMillis(first);
        Calendar b = Calendar.getInstance();
        b.setTimeInMillis(second);
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }

    /** The date of a day header in a conversation: weekday and date, with the year when not this year. */
    public static String formatDate(Context context, Locale locale, long timestamp) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        boolean thisYear = then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        String pattern = DateFormat.getBestDateTimePattern(locale, thisYear ? "MMMdEEE" : "yMMMdEEE");
        return new SimpleDateFormat(pattern, locale).format(then.getTime());
    }

    /** Date and time (e.g. a mute's end) in the locale's own order. */
    public static SimpleDateFormat getDateFormat(Context context, Locale locale) {
        Locale shown = locale != null ? locale : Locale.getDefault();
        return new SimpleDateFormat(DateFormat.getBestDateTimePattern(shown, "yyyyMMddHHmm"), shown);
    }
}
