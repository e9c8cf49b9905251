package com.beltadex.ant.video;

import android.content.Context;
import android.content.Intent;
import android.widget.FrameLayout;

import core.mms.VideoLoadRequest;
import gallery.ui.widget.PreviewVideoView;

/**
 * The floating (picture-in-picture) video player: plays one chat video over the other screens.
 * It knows the message and attachment it plays, so it can be closed when they are deleted.
 */
public class PipVideoPlayerView extends FrameLayout {

    private final PreviewVideoView videoView;
    private Intent intent;
    private long mmsId;
    private String location;

    public PipVideoPlayerView(Context context) {
        super(context);
        videoView = new PreviewVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** The preview's intent: the video (data and type) the player was opened on. */
    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public void play(VideoLoadRequest request, boolean autoPlay) {
        videoView.loadThumbnail(request.uri);
        videoView.preparePlayer(autoPlay);
    }

    public void pause() {
        videoView.pause();
    }

    public void release() {
        videoView.release();
    }

    public void setMmsId(long mmsId) {
        this.mmsId = mmsId;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
