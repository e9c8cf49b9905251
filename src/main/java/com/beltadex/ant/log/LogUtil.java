package com.beltadex.ant.log;

import android.util.Log;

import com.app.core.logging.LogInitializer;

/**
 * The app's log: each line goes to Logcat and, once ApplicationContext has built its
 * LogInitializer, to the app's log file as well.
 */
public class LogUtil {

    private static volatile LogInitializer logFile;

    public static void setLogFile(LogInitializer initializer) {
        logFile = initializer;
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
        writeToFile("D", tag, message);
    }

    public static void info(String tag, String message) {
        Log.i(tag, message);
        writeToFile("I", tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
        writeToFile("W", tag, message);
    }

    public static void warn(String tag, Throwable throwable) {
        Log.w(tag, throwable);
        writeToFile("W", tag, Log.getStackTraceString(throwable));
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
        writeToFile("E", tag, message);
    }

    public static void error(String tag, Throwable throwable) {
        Log.e(tag, throwable.toString(), throwable);
        writeToFile("E", tag, Log.getStackTraceString(throwable));
    }

    /** Fine-grained traces (e.g. each page a list loads), at verbose level. */
    public static void trace(String tag, String message) {
        Log.v(tag, message);
        writeToFile("V", tag, message);
    }

    private static void writeToFile(String level, String tag, String message) {
        LogInitializer file = logFile;
        if (file != null) {
            file.write(level, tag, message);
        }
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
        writeToFile("E", tag, message + "\n" + Log.getStackTraceString(throwable));
    }

    public static void warn(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
        writeToFile("W", tag, message + "\n" + Log.getStackTraceString(throwable));
    }
}
