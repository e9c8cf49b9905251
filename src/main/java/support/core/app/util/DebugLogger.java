package support.core.app.util;

import com.beltadex.ant.log.LogUtil;

/**
 * Progress notes of a flow (which step ended how), at info level in the app's log.
 */
public class DebugLogger {

    public static void info(String tag, String message) {
        LogUtil.info(tag, message);
    }
}
