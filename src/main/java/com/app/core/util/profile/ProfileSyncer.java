package com.app.core.util.profile;

import android.content.Context;

import com.app.core.util.profile.callback.ProfileCallback;

import java.io.File;
import java.io.FileNotFoundException;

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
}
