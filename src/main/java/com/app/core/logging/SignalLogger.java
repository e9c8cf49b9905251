package com.app.core.logging;

import com.beltadex.ant.log.LogUtil;

import org.whispersystems.libsignal.logging.SignalProtocolLogger;

/**
 * Routes the libsignal protocol library's log lines into the app's log.
 */
public class SignalLogger implements SignalProtocolLogger {

    @Override
    public void log(int priority, String tag, String message) {
        if (priority >= WARN) {
            LogUtil.warn(tag, message);
        } else if (priority == INFO) {
            LogUtil.info(tag, message);
        } else {
            LogUtil.debug(tag, message);
        }
    }
}
