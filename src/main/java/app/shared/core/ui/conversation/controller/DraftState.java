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

    public void init(FragmentActivity activity, ConversationViewBinding binding, Listener listener) {
        this.listener = listener;
    }

    /** Starts a recording when the conversation allows it. */
    public boolean start() {
        if (listener == null || active || !listener.canRecord()) return false;
        active = true;
        listener.onStart();
        return true;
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
        if (active) {
            active = false;
            if (listener != null) listener.onStop();
        }
    }

    /** The recorded file was sent or dropped: it is deleted. */
    public void releaseAudio(FragmentActivity activity, Uri audioUri) {
        if (audioUri != null && "file".equals(audioUri.getScheme()) && audioUri.getPath() != null) {
            new File(audioUri.getPath()).delete();
        }
        if (audioUri != null && audioUri.equals(pendingAudio)) pendingAudio = null;
    }

    public void release(FragmentActivity activity) {
        dismiss();
        listener = null;
    }
}
