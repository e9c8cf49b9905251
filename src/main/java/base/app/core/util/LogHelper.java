package base.app.core.util;

import com.beltadex.ant.log.LogUtil;

/**
 * Info lines of the login screens, written to the app's log.
 */
public class LogHelper {

    public static void info(String tag, String message) {
        LogUtil.info(tag, message);
    }
}
