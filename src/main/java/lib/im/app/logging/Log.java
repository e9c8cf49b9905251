/*
 * Sends debug, info, error and warning lines to the app's LogUtil under the caller's tag.
 */
package lib.im.app.logging;

import com.beltadex.ant.log.LogUtil;

/**
 * Debug traces of the chat list items, in the app's log.
 */
public class Log {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void info(String tag, String message) {
        LogUtil.info(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }

    public static void warn(String tag, String message, Throwable throwable) {
        // The throwable's stack trace is put into the message text, after a line break.
        LogUtil.warn(tag, message + "\n" + android.util.Log.getStackTraceString(throwable));
    }

    public static void warn(String tag, String message) {
        // Unlike the other methods, this overload writes to Android's own log, not to LogUtil.
        android.util.Log.w(tag, message);
    }
}
