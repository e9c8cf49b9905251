package base.core.app.logging;

import com.beltadex.ant.log.LogUtil;

/**
 * Logs a failure that the caller recovers from (a refused request, a timeout) as a warning,
 * with its stack trace, to the app's log.
 */
public class ErrorLog {

    public static void warn(String tag, Throwable throwable) {
        LogUtil.warn(tag, throwable);
    }
}
