package com.beltadex.ant.util;

import com.beltadex.ant.log.LogUtil;

/**
 * Developer notes on what a screen did (e.g. which result a login ended with), at debug level in
 * the app's log; error marks the notes that report a failure.
 */
public class DebugLog {

    public static void debug(String tag, String message) {
        LogUtil.debug(tag, message);
    }

    public static void error(String tag, String message) {
        LogUtil.error(tag, message);
    }
}
