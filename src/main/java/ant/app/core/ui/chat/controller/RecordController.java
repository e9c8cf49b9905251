package ant.app.core.ui.chat.controller;

public class RecordController {
    /** Set while a voice message is being recorded. */
    public boolean recording;

    public boolean isRecording() {
        return recording;
    }

    /** Ends the recording (cancel drops it). */
    public void stopRecord(androidx.fragment.app.FragmentActivity activity, boolean cancel) {
        recording = false;
    }
}
