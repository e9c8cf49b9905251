/*
 * Plays an audio attachment through a MediaPlayer and reports start, stop and progress to an
 * AudioPlayerListener on the main thread. Every player made by create stays in a shared static
 * list. stopAll pauses all of them, after stopping the shared PlayerManager if one exists, and
 * releaseAll frees them and empties the list. A player prepares its MediaPlayer on the first play
 * and reuses it until it is released. A progress Runnable reposts itself every 100 ms while
 * playback runs and is removed whenever playback stops.
 */
package com.beltadex.ant.audio;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.mms.Attachment2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Audio playback across the app: one player per audio attachment, which reports its progress
 * while it plays.
 */
public final class AudioPlayer {

    private static final long PROGRESS_INTERVAL_MS = 100;

    /**
     * Guarded by synchronizing on the list itself; it is appended to by create and emptied only by
     * releaseAll.
     */
    private static final List<AudioPlayer> players = new ArrayList<>();

    private final Context context;
    private final Attachment2 audio;
    private final AudioPlayerListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;

    private AudioPlayer(Context context, Attachment2 audio, AudioPlayerListener listener) {
        this.context = context.getApplicationContext();
        this.audio = audio;
        this.listener = listener;
    }

    /** A player of the audio (nothing plays until play). */
    public static AudioPlayer create(Context context, Attachment2 audio, AudioPlayerListener listener) {
        AudioPlayer player = new AudioPlayer(context, audio, listener);
        synchronized (players) {
            players.add(player);
        }
        return player;
    }

    /** Stops every audio that plays now (the voice message player and these players). */
    public static void stopAll() {
        PlayerManager manager = PlayerManager.peekInstance();
        if (manager != null) manager.stop();
        for (AudioPlayer player : snapshot()) {
            player.pause();
        }
    }

    /** Stops and frees every player made by create. */
    public static void releaseAll() {
        for (AudioPlayer player : snapshot()) {
            player.release();
        }
        synchronized (players) {
            players.clear();
        }
    }

    /**
     * Copies under the lock, so pause and release run on the copy without holding the lock.
     */
    private static List<AudioPlayer> snapshot() {
        synchronized (players) {
            return new ArrayList<>(players);
        }
    }

    /** Plays from the fraction (0..1) of the audio on. */
    public void play(double fraction) throws IOException {
        if (mediaPlayer == null) {
            MediaPlayer player = new MediaPlayer();
            try {
                player.setDataSource(context, audio.getUri());
                player.setOnCompletionListener(mp -> stopped(true));
                // prepare is synchronous. On failure the half-built player is released and the
                // error rethrown, so mediaPlayer stays null and the next play tries again.
                player.prepare();
            } catch (IOException | RuntimeException e) {
                player.release();
                throw e;
            }
            mediaPlayer = player;
        }
        // For example, a fraction of 0.5 on a 40000 ms clip seeks to 20000 ms.
        mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * fraction));
        mediaPlayer.start();
        listener.onStart();
        handler.post(progress);
    }

    public void pause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            // Runs only while actually playing, so an idle player sends no onStop.
            stopped(false);
        }
    }

    private void release() {
        pause();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    private void stopped(boolean completed) {
        handler.removeCallbacks(progress);
        if (completed) {
            // On completion it reports fraction 1 at the full duration, so the listener ends at
            // the end position.
            listener.onProgress(1, mediaPlayer.getDuration());
        }
        listener.onStop();
    }

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer == null || !mediaPlayer.isPlaying()) {
                // Returning without reposting ends the update loop.
                return;
            }
            int duration = mediaPlayer.getDuration();
            int position = mediaPlayer.getCurrentPosition();
            // The duration check avoids division by zero; for example, 2500 ms of 10000 ms gives
            // 0.25.
            listener.onProgress(duration > 0 ? (double) position / duration : 0, position);
            handler.postDelayed(this, PROGRESS_INTERVAL_MS);
        }
    };

    /** Told when playback starts and stops, and of its progress (fraction 0..1, position in ms). */
    public static class AudioPlayerListener {
        public void onStart() {
        }

        public void onStop() {
        }

        public void onProgress(double progress, long millis) {
        }
    }
}
