package com.beltadex.ant.audio;

/**
 * What a voice player reports while it plays an item.
 */
public abstract class PlayerBase {

    public interface PlayerListener {

        /**
         * @param progress      the position reached, in milliseconds
         * @param sentTimestamp the position playback started from, in milliseconds
         */
        void onProgress(PlayerItem playerItem, int progress, long sentTimestamp);

        void onStarted(PlayerItem playerItem);

        void onStopped(PlayerItem playerItem);
    }
}
