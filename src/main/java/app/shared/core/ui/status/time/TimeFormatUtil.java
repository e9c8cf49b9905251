package app.shared.core.ui.status.time;

import java.text.DateFormat;
import java.util.Calendar;

/**
 * A moment as the clear-time label shows it, in the device's locale.
 */
public class TimeFormatUtil {

    /** The time of day alone, e.g. "3:30 PM". */
    public static String formatTime(Calendar calendar) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(calendar.getTime());
    }

    /** Date and time, e.g. "12/17/26, 3:30 PM". */
    public static String formatDateTime(Calendar calendar) {
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(calendar.getTime());
    }
}
