/*
 * Opens a MediaSession in the constructor and marks it active, so the platform delivers headset
 * media-button presses to its callback. Only the hook or play/pause key's release reaches the
 * listener. unregister() deactivates and releases the session, after which this controller cannot
 * be used again.
 */
package core.shared.app.audio;

import android.content.Context;
import android.content.Intent;
import android.media.session.MediaSession;
import android.view.KeyEvent;

/**
 * Hands the headset's play/stop button to a listener while the controller is registered (from
 * creation until unregister).
 */
public class HeadsetController {

    private final MediaSession session;

    public HeadsetController(Context context, HeadsetListener listener) {
        session = new MediaSession(context, HeadsetController.class.getSimpleName());
        session.setCallback(new MediaSession.Callback() {
            @Override
            public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                KeyEvent event = mediaButtonIntent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
                // Only ACTION_UP passes, so one press, which sends a down event and then an up
                // event, calls the listener once.
                if (event != null && event.getAction() == KeyEvent.ACTION_UP
                        && (event.getKeyCode() == KeyEvent.KEYCODE_HEADSETHOOK || event.getKeyCode() == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE)) {
                    listener.onPlayStopPressed();
                    // Returning true consumes the event; other keys return false and are left to
                    // the session's default handling.
                    return true;
                }
                return false;
            }
        });
        // Without activation the session would not receive media-button events.
        session.setActive(true);
    }

    public void unregister() {
        session.setActive(false);
        // Released after deactivation; the session cannot be reused, so a new controller is needed
        // to listen again.
        session.release();
    }

    public static class HeadsetListener {
        public void onPlayStopPressed() {
        }
    }
}
