package com.app.core.util.profile;

import android.content.Context;

import com.app.core.util.profile.callback.ProfileCallback;

import app.shared.core.util.audio.callback.AudioConvertListener;

import com.beltadex.ant.util.audio_converter.model.AudioFormat;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The voice-message audio converter, built on an FFmpeg binary (its other use in the tree converts
 * a recording to WAV: with(context).setFile(..).setFormat(WAV).setCallback(..).convert()).
 * sync() is its load step, run once at start: the converter works only when the FFmpeg binary is
 * installed in the app's files folder.
 */
public class ProfileSyncer {

    /**
     * Calls back on the calling thread: onSuccess when the binary is there and executable,
     * onFailure otherwise.
     */
    public static void sync(Context context, ProfileCallback callback) {
        File binary = new File(context.getFilesDir(), "ffmpeg");
        if (binary.isFile() && binary.canExecute()) {
            callback.onSuccess();
        } else {
            callback.onFailure(new FileNotFoundException("FFmpeg binary not installed: " + binary));
        }
    }

    private final Context context;
    private File file;
    private AudioFormat format;
    private AudioConvertListener callback;

    private ProfileSyncer(Context context) {
        this.context = context.getApplicationContext();
    }

    public static ProfileSyncer with(Context context) {
        return new ProfileSyncer(context);
    }

    public ProfileSyncer setFile(File file) {
        this.file = file;
        return this;
    }

    public ProfileSyncer setFormat(AudioFormat format) {
        this.format = format;
        return this;
    }

    public ProfileSyncer setCallback(AudioConvertListener callback) {
        this.callback = callback;
        return this;
    }

    /** Converts the whole file, off the calling thread; the callback runs on that thread. */
    public void convert() {
        convert(null, null);
    }

    /**
     * Converts the part of the file between the two times ("HH:mm:ss"; null for its start or its
     * end), off the calling thread. The result is the file beside it with the format's extension.
     */
    public void convert(String startTime, String endTime) {
        new Thread(() -> {
            try {
                File binary = new File(context.getFilesDir(), "ffmpeg");
                if (!binary.isFile() || !binary.canExecute()) {
                    throw new FileNotFoundException("FFmpeg binary not installed: " + binary);
                }
                if (file == null || !file.exists()) {
                    throw new IOException("No file to convert: " + file);
                }
                String name = file.getName();
                int dot = name.lastIndexOf('.');
                String extension = format.name().toLowerCase(Locale.US);
                File converted = new File(file.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "." + extension);
                List<String> command = new ArrayList<>();
                command.add(binary.getAbsolutePath());
                command.add("-y");
                if (startTime != null) {
                    command.add("-ss");
                    command.add(startTime);
                }
                if (endTime != null) {
                    command.add("-to");
                    command.add(endTime);
                }
                command.add("-i");
                command.add(file.getAbsolutePath());
                command.add(converted.getAbsolutePath());
                Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                try (InputStream output = process.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    while (output.read(buffer) != -1) {
                        // FFmpeg's progress output is not used; read it so the pipe never fills
                    }
                }
                if (process.waitFor() != 0 || !converted.exists()) {
                    throw new IOException("FFmpeg failed on " + file);
                }
                callback.onSuccess(converted);
            } catch (Exception e) {
                callback.onFailure(e);
            }
        }).start();
    }
}
