/*
 * Builds each preview page in code. set clears the page and, by MIME type, adds either a
 * PreviewVideoView with the video's thumbnail or an ImageView with the decoded picture. The tap
 * handler flips the static menuVisible and posts the new value on the event bus, so all pages
 * share one state. pause and release do anything only once a video has been set on the page.
 */
package com.beltadex.ant.components;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.beltadex.ant.util.event.EventBusUtils;
import com.beltadex.ant.util.event.EventMessage;

import java.io.IOException;
import java.io.InputStream;

import gallery.ui.widget.PreviewVideoView;
import shared.app.core.media.ContentStreams;

/**
 * One page of the full-screen preview: a picture, or a video with its play button. A tap shows or
 * hides the preview's bars (event 1020 with whether they show).
 */
public class MediaView extends FrameLayout {

    /** Whether the preview's bars show; shared by every page. */
    public static boolean menuVisible = true;

    private PreviewVideoView videoView;

    public MediaView(Context context) {
        super(context);
        setOnClickListener(v -> {
            menuVisible = !menuVisible;
            EventBusUtils.post(new EventMessage<>(1020, menuVisible));
        });
    }

    public void set(Uri uri, String mimeType) {
        removeAllViews();
        // A null type, or any type that is not a video, takes the picture branch.
        if (mimeType != null && mimeType.startsWith("video/")) {
            videoView = new PreviewVideoView(getContext());
            videoView.loadThumbnail(uri);
            addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            ImageView image = new ImageView(getContext());
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            try (InputStream in = ContentStreams.openStream(getContext(), uri)) {
                image.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                // If the stream fails to open or read, the page stays blank instead of throwing.
                image.setImageDrawable(null);
            }
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void pause() {
        if (videoView != null) videoView.pause();
    }

    public void release() {
        if (videoView != null) videoView.release();
    }
}
