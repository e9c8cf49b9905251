package app.main.core.logging;

import com.beltadex.ant.log.LogUtil;

/**
 * Logs an exception that a screen caught and handled, with its stack trace, to the app's log.
 */
public class ExceptionLogger {

    public static void log(String tag, Throwable throwable) {
        LogUtil.error(tag, throwable);
    }
}
