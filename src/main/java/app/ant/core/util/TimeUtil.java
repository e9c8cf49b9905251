package app.ant.core.util;

/** The clock messages are stamped with. */
public final class TimeUtil {

    private TimeUtil() {
    }

    /** Now, in milliseconds since the epoch. */
    public static long now() {
        return System.currentTimeMillis();
    }
}
