package com.beltadex.ant.audio;

import android.media.MediaRecorder;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

/**
 * Records a voice message from the microphone into a file (AAC), and tells how long it ran.
 */
public class AudioRecorder {

    private final File file;
    private MediaRecorder recorder;
    private long startedAt;

    public AudioRecorder(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public void start() throws IOException {
        file.createNewFile();
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getPath());
        recorder.prepare();
        recorder.start();
        startedAt = SystemClock.elapsedRealtime();
    }

    /** Stops recording; returns the length in milliseconds. */
    public long stop() {
        long duration = SystemClock.elapsedRealtime() - startedAt;
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stopped before any sound was taken: the file stays as it is
            }
            recorder.release();
            recorder = null;
        }
        return duration;
    }
}
