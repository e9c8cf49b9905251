package com.app.core.util;

import com.beltadex.ant.log.LogUtil;

/**
 * Trace lines (start-up stages, online-status sends), written to the app's log at debug level.
 */
public class TraceLog {

    public static void print(String tag, String message) {
        LogUtil.debug(tag, message);
    }
}
