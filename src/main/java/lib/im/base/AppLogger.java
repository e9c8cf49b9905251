package lib.im.base;

import android.content.Context;
import android.util.Log;

import com.beltadex.ant.log.LogUtil;

/**
 * Debug log of the messaging layer (socket state, pushes), and the holder of the listener that
 * reports network/domain errors to the server (ApplicationContext sets it).
 */
public class AppLogger {

    /**
     * Told of a failed request: the request's method, the domain it went to, and the error text.
     */
    public interface ErrorReportListener {
        void onReport(String method, String domain, String errMsg);
    }

    private static volatile boolean consoleEnabled;
    private static volatile boolean fileEnabled;
    private static volatile ErrorReportListener errorReportListener;

    /**
     * Until this is called nothing is logged.
     *
     * @param consoleEnabled lines go to Logcat
     * @param fileEnabled lines go through the app's log (Logcat and the log file)
     */
    public static void init(Context context, boolean consoleEnabled, boolean fileEnabled) {
        AppLogger.consoleEnabled = consoleEnabled;
        AppLogger.fileEnabled = fileEnabled;
    }

    public static void log(String tag, String message) {
        if (fileEnabled) {
            LogUtil.debug(tag, message);
        } else if (consoleEnabled) {
            Log.d(tag, message);
        }
    }

    public static void setErrorReportListener(ErrorReportListener listener) {
        errorReportListener = listener;
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        log(tag, message);
    }

    /** A request failed: the listener (when set) reports it to the server. */
    public static void reportError(String method, String domain, String errMsg) {
        ErrorReportListener listener = errorReportListener;
        if (listener != null) {
            listener.onReport(method, domain, errMsg);
        }
    }
}
