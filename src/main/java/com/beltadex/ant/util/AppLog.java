package com.beltadex.ant.util;

import android.util.Log;

import com.beltadex.ant.log.LogUtil;

/**
 * The app's log for screens and adapters: each level goes to {@link LogUtil} (Logcat and the log
 * file).
 */
public class AppLog {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }

    public static void warn(String tag, String message, Exception exception) {
        LogUtil.warn(tag, message + "\n" + Log.getStackTraceString(exception));
    }

    /** An exception that was caught and handled, with its stack trace, at warning level. */
    public static void logException(String tag, Exception exception) {
        LogUtil.warn(tag, exception);
    }

    /** An exception that ended an operation, with its stack trace, at error level. */
    public static void printException(String tag, Exception exception) {
        LogUtil.error(tag, exception);
    }
}
