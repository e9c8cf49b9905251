package com.beltadex.ant.audio;

/**
 * Audio playback across the app.
 */
public final class AudioPlayer {

    private AudioPlayer() {
    }

    /** Stops every audio that plays now (the voice message player). */
    public static void stopAll() {
        PlayerManager manager = PlayerManager.peekInstance();
        if (manager != null) manager.stop();
    }

    public static class AudioPlayerListener {
    }
}
