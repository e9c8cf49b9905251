package com.beltadex.ant.util;

import com.beltadex.ant.ApplicationContext;

public class Constant {

    /**
     * The server's clock for a local time, using the offset stored by the last online-status
     * send (server time minus local time).
     */
    public static long getServerTime(long localTimeMillis) {
        return localTimeMillis + PreferenceUtil.getServerTimeOffset(ApplicationContext.getInstance());
    }
}
