package com.beltadex.ant.audio;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.beltadex.ant.mms.Attachment2;
import com.beltadex.ant.ui.chat.view_controller.ConversationAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The one player for voice messages in a conversation. It plays one attachment at a time and
 * reports progress to the current listener; with auto-play on, when a voice message ends the
 * next unread one of the list plays.
 */
public class PlayerManager extends PlayerBase {

    /** Audio output modes: the loudspeaker or the earpiece. */
    public static final int OUTPUT_SPEAKER  = 0;
    public static final int OUTPUT_EARPIECE = 1;

    private static PlayerManager instance;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private PlayerItem currentItem;
    private PlayerListener listener;
    private int audioOutputMode = OUTPUT_SPEAKER;

    private boolean autoPlay;
    private final List<Attachment2> autoPlayList = new ArrayList<>();

    private final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                if (listener != null) listener.onProgress(currentItem, mediaPlayer.getCurrentPosition(), 0);
                handler.postDelayed(this, 100);
            }
        }
    };

    private PlayerManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) instance = new PlayerManager(context);
        return instance;
    }

    /** The shared player if one was made, else null. */
    static synchronized PlayerManager peekInstance() {
        return instance;
    }

    public void setAudioOutputMode(int audioOutputMode) {
        this.audioOutputMode = audioOutputMode;
    }

    public PlayerListener getListener() {
        return listener;
    }

    public void setListener(PlayerListener listener) {
        this.listener = listener;
    }

    public PlayerItem getCurrentItem() {
        return currentItem;
    }

    /**
     * After the current voice message ends, the next unread one of the list plays (the list comes
     * from the conversation, in time order).
     */
    public void setAutoPlayList(boolean autoPlay, long threadId, ConversationAdapter adapter, List<Attachment2> items) {
        this.autoPlay = autoPlay;
        autoPlayList.clear();
        if (items != null) autoPlayList.addAll(items);
    }

    /**
     * Plays the attachment after the given delay in milliseconds, stopping whatever plays now.
     */
    public void play(long delay, Attachment2 attachment, PlayerListener listener) {
        stop();
        this.listener = listener;
        currentItem = new PlayerItem(attachment);
        handler.postDelayed(() -> start(currentItem), delay);
    }

    private void start(PlayerItem item) {
        if (item != currentItem || item.getAttachment().getUri() == null) return;
        MediaPlayer player = new MediaPlayer();
        mediaPlayer = player;
        try {
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(audioOutputMode == OUTPUT_EARPIECE ? AudioAttributes.USAGE_VOICE_COMMUNICATION : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build());
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) audioManager.setSpeakerphoneOn(audioOutputMode == OUTPUT_SPEAKER);
            player.setDataSource(context, item.getAttachment().getUri());
            player.setOnPreparedListener(mp -> {
                item.setDuration(mp.getDuration());
                mp.start();
                if (listener != null) listener.onStarted(item);
                handler.post(progressUpdater);
            });
            player.setOnCompletionListener(mp -> onCompleted(item));
            player.setOnErrorListener((mp, what, extra) -> {
                stop();
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    private void onCompleted(PlayerItem item) {
        stop();
        if (!autoPlay) return;
        Attachment2 next = null;
        boolean passed = false;
        for (Attachment2 candidate : autoPlayList) {
            if (passed && candidate.isUnread()) {
                next = candidate;
                break;
            }
            if (item.matches(candidate)) passed = true;
        }
        if (next != null) play(0, next, listener);
    }

    /** Stops playback; the listener hears onStopped for the item that played. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);
        PlayerItem item = currentItem;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ignored) {
                // not started yet
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
        currentItem = null;
        if (item != null && listener != null) listener.onStopped(item);
    }

    /** Stops playback and forgets the listener and the auto-play list. */
    public void release() {
        stop();
        listener = null;
        autoPlay = false;
        autoPlayList.clear();
    }
}
