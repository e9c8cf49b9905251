package com.beltadex.ant.video;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import core.mms.VideoLoadRequest;

/**
 * The inline video player of a video bubble: a thumbnail shown until the clip is loaded, then the
 * clip itself (Android's VideoView, muted playback is left to the platform) with its caption.
 * While the list scrolls, playback is held and resumes when scrolling stops.
 */
public class VideoPlayerView extends FrameLayout {

    public final FrameLayout playerContainer;
    public final ImageView thumbnailView;
    public final TextView caption;
    private VideoView videoView;
    private boolean scrolling;
    private boolean playWhenReady;

    public VideoPlayerView(Context context) {
        this(context, null);
    }

    public VideoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playerContainer = new FrameLayout(context);
        playerContainer.setVisibility(GONE);
        addView(playerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        thumbnailView = new ImageView(context);
        thumbnailView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(thumbnailView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        caption = new TextView(context);
        caption.setVisibility(GONE);
        addView(caption, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.START));
    }

    /**
     * Loads the clip into a fresh player; with autoplay it starts as soon as it is prepared.
     */
    public void load(VideoLoadRequest request, boolean autoplay) {
        release();
        playWhenReady = autoplay;
        videoView = new VideoView(getContext());
        videoView.setOnPreparedListener(mp -> {
            thumbnailView.setVisibility(GONE);
            if (playWhenReady && !scrolling) videoView.start();
        });
        videoView.setVideoURI(request.uri);
        playerContainer.addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        playerContainer.setVisibility(VISIBLE);
        if (TextUtils.isEmpty(request.caption)) {
            caption.setVisibility(GONE);
        } else {
            caption.setText(request.caption);
            caption.setVisibility(VISIBLE);
        }
    }

    public boolean isPlaying() {
        return videoView != null && videoView.isPlaying();
    }

    /** The playback position in milliseconds, 0 when nothing is loaded. */
    public long getContentPosition() {
        return videoView == null ? 0 : videoView.getCurrentPosition();
    }

    public void pause() {
        playWhenReady = false;
        if (videoView != null && videoView.isPlaying()) videoView.pause();
    }

    public void resume() {
        playWhenReady = true;
        if (videoView != null && !scrolling) videoView.start();
    }

    public void release() {
        if (videoView != null) {
            videoView.stopPlayback();
            playerContainer.removeView(videoView);
            videoView = null;
        }
        playerContainer.setVisibility(GONE);
        thumbnailView.setVisibility(VISIBLE);
    }

    /**
     * Holds playback while the list scrolls and picks it up again when it stops.
     */
    public void setScrollStateChanged(boolean scrolling) {
        this.scrolling = scrolling;
        if (videoView == null) return;
        if (scrolling) {
            if (videoView.isPlaying()) videoView.pause();
        } else if (playWhenReady) {
            videoView.start();
        }
    }
}
