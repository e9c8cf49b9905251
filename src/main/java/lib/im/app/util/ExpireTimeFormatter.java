/*
 * Picks the largest unit whose size the seconds reach and formats the truncated whole count
 * through plural string resources.
 */
package lib.im.app.util;

import android.content.Context;

import com.beltadex.ant.R;

/**
 * A disappearing-message timer as text, in the largest whole unit that fits: "30 seconds",
 * "5 minutes", "1 hour", "2 days", "1 week". Zero or less is "Off".
 */
public class ExpireTimeFormatter {

    /**
     * Unit sizes in seconds; each one is also the upper bound of the next smaller unit's branch.
     */
    private static final int MINUTE = 60;
    private static final int HOUR   = 60 * MINUTE;
    private static final int DAY    = 24 * HOUR;
    private static final int WEEK   = 7 * DAY;

    public static String format(Context context, int seconds) {
        if (seconds <= 0) {
            return context.getString(R.string.ExpireTimer_off);
        } else if (seconds < MINUTE) {
            return plural(context, R.plurals.ExpireTimer_seconds, seconds);
        } else if (seconds < HOUR) {
            return plural(context, R.plurals.ExpireTimer_minutes, seconds / MINUTE);
        } else if (seconds < DAY) {
            // Integer division truncates: 5400 seconds reaches HOUR but not DAY, so 5400 / 3600 =
            // 1 gives "1 hour".
            return plural(context, R.plurals.ExpireTimer_hours, seconds / HOUR);
        } else if (seconds < WEEK) {
            return plural(context, R.plurals.ExpireTimer_days, seconds / DAY);
        } else {
            return plural(context, R.plurals.ExpireTimer_weeks, seconds / WEEK);
        }
    }

    private static String plural(Context context, int id, int count) {
        // The count goes in twice, once to choose the plural form and once as the format argument.
        return context.getResources().getQuantityString(id, count, count);
    }
}
