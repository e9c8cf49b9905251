/*
 * Turns a message timestamp into the short label of a chat-list row by comparing it with the
 * device's current time in the default time zone. Today gives the clock time in the user's 12- or
 * 24-hour setting, the day before gives the localized yesterday string, a recent day gives the
 * weekday, and anything older gives a localized month and day, with the year added when it differs
 * from this year.
 */
package app.main.core.util;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The time of a chat-list row: the clock time today, "Yesterday", the weekday within the last
 * week, else the date.
 */
public class DateUtils {

    public static String formatTime(Context context, Locale locale, long timestamp) {
        // A zero or negative timestamp gives an empty label.
        if (timestamp <= 0) {
            return "";
        }
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(timestamp);
        String pattern;
        if (isSameDay(now, then)) {
            pattern = DateFormat.is24HourFormat(context) ? "HH:mm" : "h:mm a";
        } else {
            Calendar yesterday = (Calendar) now.clone();
            yesterday.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(yesterday, then)) {
                return context.getString(com.beltadex.ant.R.string.date_yesterday);
            }
            Calendar weekAgo = (Calendar) now.clone();
            // This is six days back at the current clock time. For example, if now is Monday
            // 10:00, a message from the previous Tuesday at 11:00 shows its weekday, and one from
            // 09:00 that day shows its date.
            weekAgo.add(Calendar.DAY_OF_YEAR, -6);
            if (then.after(weekAgo)) {
                pattern = "EEE";
            } else if (now.get(Calendar.YEAR) == then.get(Calendar.YEAR)) {
                pattern = DateFormat.getBestDateTimePattern(locale, "MMMd");
            } else {
                pattern = DateFormat.getBestDateTimePattern(locale, "yMMMd");
            }
        }
        return new SimpleDateFormat(pattern, locale).format(then.getTime());
    }

    /**
     * Both the year and the day of the year are compared, so the same date in different years does
     * not match.
     */
    private static boolean isSameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
