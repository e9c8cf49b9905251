package com.app.core.logging;

import android.content.Context;

import com.beltadex.ant.log.LogUtil;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log file. Built once by ApplicationContext.initLogging(); from then on every line
 * written through LogUtil is also appended to files/logs/app.log. When the file passes 1 MB it is
 * moved to app.log.1 (replacing the previous one) and a new file is started.
 */
public class LogInitializer {

    private static final long MAX_SIZE = 1024 * 1024;

    private final File logFile;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public LogInitializer(Context context) {
        File dir = new File(context.getFilesDir(), "logs");
        if (!dir.exists()) dir.mkdirs();
        logFile = new File(dir, "app.log");
        LogUtil.setLogFile(this);
    }

    /**
     * A write failure is dropped: logging must never break the caller.
     */
    public synchronized void write(String level, String tag, String message) {
        if (logFile.length() > MAX_SIZE) {
            File old = new File(logFile.getParentFile(), "app.log.1");
            old.delete();
            logFile.renameTo(old);
        }
        try (Writer writer = new FileWriter(logFile, true)) {
            writer.write(timeFormat.format(new Date()) + " " + level + "/" + tag + ": " + message + "\n");
        } catch (IOException ignored) {
        }
    }
}
