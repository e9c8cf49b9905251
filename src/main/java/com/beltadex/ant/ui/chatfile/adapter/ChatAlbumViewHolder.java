/*
 * Shows one media grid cell: a placeholder for the media kind, then a thumbnail, a progress ring,
 * an error icon or a download button chosen by the attachment's transfer state. Each holder
 * registers on the event bus when built and handles attachment state and progress events on the
 * main thread. It matches them by attachment id against the record it was last bound to. Progress
 * is also kept in a static map keyed by attachment id, so a rebound or new holder resumes the ring
 * from the last known byte count. Event delivery stops only when unregister is called, which the
 * adapters do in releaseHolders.
 */
package com.beltadex.ant.ui.chatfile.adapter;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.beltadex.ant.R;
import com.beltadex.ant.attachments.AttachmentId;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.events.ChatAttachementStateChangedEvent;
import com.beltadex.ant.events.PartProgressEvent;
import com.beltadex.ant.ui.view.RingProgressView;
import com.beltadex.ant.util.event.EventBusUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.beltadex.ant.mms.ImageModel;
import com.beltadex.ant.mms.AvatarCacheFactory;
import app.core.lib.media.transfer.preload.MediaPreloader;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 资源VH
 */
public class ChatAlbumViewHolder extends StickyHeaderGridAdapter.ItemViewHolder {
    /**
     * Shared by all holders and never cleared here. The values are byte counts taken from progress
     * events.
     */
    public static HashMap<AttachmentId, Long> progressByAttachment = new HashMap<>();
    /**
     * Set by bind and read by both event handlers.
     */
    public MediaDatabase.MediaRecord mediaRecord;

    public ImageView thumbnailView;
    public ImageView errorIcon;
    public View videoOverlay;
    public View selectionOverlay;
    public RingProgressView progressView;
    public View downloadButton;

    public ChatAlbumViewHolder(View itemView) {
        super(itemView);
        this.progressView = itemView.findViewById(R.id.ring_progress_view);
        this.errorIcon = itemView.findViewById(R.id.error);
        this.thumbnailView = itemView.findViewById(R.id.thumbnail);
        this.videoOverlay = itemView.findViewById(R.id.video_overlay);
        this.selectionOverlay = itemView.findViewById(R.id.selection_overlay);
        this.downloadButton = itemView.findViewById(R.id.download_button);

        // Registering in the constructor means every created holder receives events until
        // unregister.
        EventBusUtils.register(this);
    }

    public void bind(MediaDatabase.MediaRecord mediaRecord, boolean selectionMode) {
        this.mediaRecord = mediaRecord;
        // Derived from the MIME prefix: video/mp4 gives true and image/jpeg gives false.
        this.mediaRecord.isVideo = this.mediaRecord.getAttachment().getContentType().startsWith("video/");

        // Cancels any pending image load so a recycled view does not receive the previous record's
        // image.
        Glide.with(itemView.getContext()).clear(thumbnailView);
        if (this.mediaRecord.isVideo) {
            thumbnailView.setImageResource(R.mipmap.ic_media_video_default);
        } else {
            thumbnailView.setImageResource(R.mipmap.ic_media_image_default);
        }

        // Shows as selected only when both the record is selected and selection mode is on.
        selectionOverlay.setSelected(mediaRecord.selected && selectionMode);
        selectionOverlay.setVisibility(selectionMode ? View.VISIBLE : View.GONE);

        if (mediaRecord.getAttachment() != null) {
            resetViews();

            // Restores the last byte count seen for this attachment, so the ring does not restart
            // at zero after recycling.
            if (progressByAttachment.containsKey(mediaRecord.getAttachment().getAttachmentId())) {
                mediaRecord.progress = progressByAttachment.get(mediaRecord.getAttachment().getAttachmentId());
            }

            showTransferState(mediaRecord);
        }
    }

    public void unregister() {
        EventBusUtils.unregister(this);
    }

    /**
     * Prefers the thumbnail URI, and an image falls back to its data URI. A video without a
     * thumbnail keeps the placeholder set in bind.
     */
    public final void loadThumbnail(MediaDatabase.MediaRecord mediaRecord) {
        Uri thumbnailUri = null;

        if (mediaRecord.getAttachment().getThumbnailUri() != null) {
            thumbnailUri = mediaRecord.getAttachment().getThumbnailUri();
        } else if (!mediaRecord.isVideo) {
            thumbnailUri = mediaRecord.getAttachment().getDataUri();
        }

        if (thumbnailUri != null) {
            AvatarCacheFactory.with(itemView.getContext())
                    .load(new ImageModel.UriImageModel(thumbnailUri))
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .X0()
                    .error(R.mipmap.ic_chat_file_default)
                    .into(thumbnailView);
        }
    }

    /**
     * Hides every state indicator and stops the ring, so showTransferState starts from a blank
     * cell.
     */
    public final void resetViews() {
        progressView.stop();
        progressView.reset();
        videoOverlay.setVisibility(View.GONE);
        progressView.setVisibility(View.GONE);

        errorIcon.setVisibility(View.GONE);
        downloadButton.setVisibility(View.GONE);
    }

    public void showTransferState(MediaDatabase.MediaRecord mediaRecord) {
        resetViews();

        switch (mediaRecord.getAttachment().getTransferState()) {
            case 1:
                // The ring's percent is bytes so far over the attachment size, so 250000 of
                // 1000000 gives 0.25.
                progressView.setPercent((float) mediaRecord.progress / mediaRecord.getAttachment().getSize());
                progressView.setVisibility(View.VISIBLE);
                progressView.start();
                break;
            // States 2 and 3 show the error icon, 4 shows the download button, and 0 shows the
            // thumbnail. Any other value leaves all indicators hidden.
            case 3:
            case 2:
                errorIcon.setVisibility(View.VISIBLE);
                break;
            case 4:
                downloadButton.setVisibility(View.VISIBLE);
                break;
            case 0:
                if (mediaRecord.isVideo) {
                    videoOverlay.setVisibility(View.VISIBLE);
                }

                loadThumbnail(mediaRecord);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAttachmentStateEvent(ChatAttachementStateChangedEvent event) {
        if (mediaRecord.getAttachment() == null) {
            return;
        }

        // The record's attachment is replaced by the event's. Then 412 redraws the state and tells
        // the preloader about a record now at state 0 with a positive timer, while 413 only
        // reloads the thumbnail.
        if (event.attachment.getAttachmentId().equals(mediaRecord.getAttachment().getAttachmentId())) {
            mediaRecord.setAttachment(event.attachment);

            switch (event.which) {
                case 412:
                    showTransferState(mediaRecord);
                    if (mediaRecord.getAttachment().getTransferState() == 0 && mediaRecord.timer > 0) {
                        MediaPreloader.onTransferDone(mediaRecord);
                    }
                    break;
                case 413:
                    loadThumbnail(mediaRecord);
                    break;
                default:
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProgress(PartProgressEvent event) {
        if (mediaRecord.getAttachment() == null) {
            return;
        }

        if (event.attachment.getAttachmentId().equals(mediaRecord.getAttachment().getAttachmentId())) {
            // Progress is scaled to at most 95 percent of the transfer, and values at 0.96 or
            // above are shown as 0.98. For example, 500 of 1000 bytes gives 0.475.
            float progress = event.progress * 0.95f / event.total;

            if (progress >= 0.96f) {
                progress = 0.98f;
            }

            progressView.setPercent(progress);
            mediaRecord.progress = event.progress;

            // Stored so that the next bind of this attachment, in any holder, resumes from here.
            progressByAttachment.put(mediaRecord.getAttachment().getAttachmentId(), event.progress);
        }
    }
}
