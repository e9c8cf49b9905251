package app.shared.core.ui.conversation.controller;

import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.beltadex.ant.databinding.ConversationViewBinding;

import java.io.File;
import java.util.List;

/**
 * The voice note the composer is recording: started and stopped by the hold on the record
 * button; a finished recording goes to the listener, a dropped one is deleted.
 */
public class DraftState {

    /** What the recording tells the conversation. */
    public interface Listener {
        void onRecordFinished(Uri audioUri, Long audioFileSizeInBytes, long audioDuration, List<Integer> frequencyList);

        void onStart();

        void onHoldRecording();

        boolean canRecord();

        void onStop();
    }

    private Listener listener;
    private boolean active;
    private boolean menuShown;
    private Uri pendingAudio;

    private FragmentActivity activity;
    private com.beltadex.ant.audio.AudioRecorder recorder;
    private android.app.Dialog panel;

    public void init(FragmentActivity activity, ConversationViewBinding binding, Listener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * Starts recording a voice message when the conversation allows it; the recording panel shows
     * with Send (the recording goes to the listener) and Cancel (it is dropped).
     */
    public boolean start() {
        if (listener == null || active || !listener.canRecord()) return false;
        recorder = new com.beltadex.ant.audio.AudioRecorder(new File(activity.getCacheDir(), "voice_" + System.currentTimeMillis() + ".aac"));
        try {
            recorder.start();
        } catch (java.io.IOException | RuntimeException e) {
            recorder.stop();
            recorder.getFile().delete();
            recorder = null;
            return false;
        }
        active = true;
        listener.onStart();
        panel = new androidx.appcompat.app.AlertDialog.Builder(activity)
                .setMessage(com.beltadex.ant.R.string.voice_recording)
                .setPositiveButton(com.beltadex.ant.R.string.voice_recording_send, (dialog, which) -> send())
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> dismiss())
                .setCancelable(false)
                .show();
        return true;
    }

    /** Ends the recording and hands it over to be sent. */
    private void send() {
        File file = recorder.getFile();
        long duration = recorder.stop();
        recorder = null;
        finish(Uri.fromFile(file), file.length(), duration, new java.util.ArrayList<>());
    }

    /** Ends the recording: a kept one goes to the listener with its size, length and levels. */
    public void finish(Uri audioUri, long sizeInBytes, long duration, List<Integer> levels) {
        if (!active) return;
        active = false;
        pendingAudio = audioUri;
        if (listener != null) {
            listener.onStop();
            listener.onRecordFinished(audioUri, sizeInBytes, duration, levels);
        }
    }

    public boolean isActive() {
        return active;
    }

    /** A recording is held or a finished one was not sent yet. */
    public boolean hasUnsentContent() {
        return active || pendingAudio != null;
    }

    public void show(FragmentActivity activity, boolean animate) {
        menuShown = true;
    }

    public void dismiss() {
        menuShown = false;
        if (panel != null) {
            panel.dismiss();
            panel = null;
        }
        if (recorder != null) {
            recorder.stop();
            recorder.getFile().delete();
            recorder = null;
        }
        if (active) {
            active = false;
            if (listener != null) listener.onStop();
        }
    }

    /**
     * The recorded file was sent: it is no longer pending. The file stays, as the stored message's
     * attachment points to it (it is uploaded from it and played from it).
     */
    public void releaseAudio(FragmentActivity activity, Uri audioUri) {
        if (audioUri != null && audioUri.equals(pendingAudio)) pendingAudio = null;
    }

    public void release(FragmentActivity activity) {
        dismiss();
        listener = null;
    }
}
