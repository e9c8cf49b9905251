package ant.app.core.audio;

import android.media.MediaPlayer;

import java.util.HashSet;
import java.util.Set;

/** The voice messages being played; they can all be stopped at once. */
public final class VoicePlayer {

    private static final Set<MediaPlayer> PLAYING = new HashSet<>();

    private VoicePlayer() {
    }

    public static synchronized void register(MediaPlayer player) {
        PLAYING.add(player);
    }

    public static synchronized boolean isPlaying() {
        for (MediaPlayer player : PLAYING) {
            if (player.isPlaying()) return true;
        }
        return false;
    }

    public static synchronized void stopAll() {
        for (MediaPlayer player : PLAYING) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                // not started: nothing to stop
            }
            player.release();
        }
        PLAYING.clear();
    }
}
