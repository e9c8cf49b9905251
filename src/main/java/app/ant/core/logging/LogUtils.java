package app.ant.core.logging;

import com.beltadex.ant.log.LogUtil;

/** The log calls of the shared modules; they write to the app's log. */
public class LogUtils {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void warn(String tag, String message) {
        LogUtil.warn(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }
}
