package com.beltadex.ant.util;

import com.beltadex.ant.log.LogUtil;

/**
 * Traces of message actions (long clicks, deletes) in the app's log.
 */
public class Logger {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void info(String tag, String message) {
        LogUtil.info(tag, message);
    }

    public static void warn(String tag, Throwable throwable) {
        LogUtil.warn(tag, throwable);
    }
}
