package ant.app.core.audio.player;

import android.content.Context;

import ant.app.core.audio.VoicePlayer;

/** The audio playback of the app's screens. */
public class AudioPlayerManager {

    private static AudioPlayerManager instance;

    public static synchronized AudioPlayerManager getInstance(Context context) {
        if (instance == null) instance = new AudioPlayerManager();
        return instance;
    }

    public boolean isPlaying() {
        return VoicePlayer.isPlaying();
    }

    /** Stops and frees whatever plays. */
    public void release() {
        VoicePlayer.stopAll();
    }
}
