package com.beltadex.ant.log;

/**
 * Traces of list and data events (data set changes, refreshes, visibility changes) in the app's
 * log.
 */
public class EventLog {

    public static void log(String tag, String message) {
        LogUtil.debug(tag, message);
    }
}
