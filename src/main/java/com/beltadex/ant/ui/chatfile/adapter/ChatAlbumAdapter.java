/*
 * Drives a sticky-header grid of a thread's media, taking sections and items from a
 * BucketedMediaSource and binding each item into a ChatAlbumViewHolder. A tap on a thumbnail
 * branches on the attachment's transfer state at tap time: it opens a preview, toggles selection,
 * pauses a transfer or queues a download job. Selection is kept both in each record's selected
 * flag and in the selectedRecords list, and every toggle reports the list size to the listener.
 * The preloader starts in the constructor and is stopped by clear, which also unregisters every
 * holder created so far. setBucketSource arms pendingSelectedCount so that binds after new data
 * restore selection flags from the list.
 */
package com.beltadex.ant.ui.chatfile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.codewaves.stickyheadergrid.StickyHeaderGridAdapter;
import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.database.loaders.BucketedThreadMediaLoader;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.MmsDownloadJob;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.ui.chatfile.BaseMediaFragment;
import com.beltadex.ant.ui.chatfile.PreviewAlbumActivity;

import ui.kit.base.res.layout.InflaterProvider;

import com.beltadex.ant.mms.ImageRequests;
import app.core.lib.storage.AttachmentManager;
import com.beltadex.ant.database.DatabaseFactory;
import app.core.lib.media.transfer.preload.MediaPreloader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 相册处理
 */
public class ChatAlbumAdapter extends StickyHeaderGridAdapter {
    public Context context;
    public BucketedThreadMediaLoader.BucketedMediaSource bucketSource;
    public ImageRequests mediaSource;
    public Locale locale;
    public Recipient recipient;
    public List<MediaDatabase.MediaRecord> selectedRecords;
    public BaseMediaFragment.MediaStateListener countListener;
    public InflaterProvider inflaterProvider;
    public AttachmentManager attachmentManager;
    /**
     * Number of selected records still to be matched after setBucketSource. While it is above 0,
     * each item bind resets the record's flag from selectedRecords.
     */
    public int pendingSelectedCount;
    /**
     * Read on each bind and on each tap. A change shows on screen only for views bound afterwards,
     * because nothing here rebinds existing holders.
     */
    public boolean selectionMode;
    public MediaPreloader mediaPreloader;

    /**
     * Holds every holder ever created. Holders are added at creation and never removed one by one,
     * so releaseHolders can unregister all of them from the event bus.
     */
    public Set<ChatAlbumViewHolder> boundHolders = new HashSet<>();

    /**
     * The preloader is started here at once and is only stopped in clear.
     */
    public ChatAlbumAdapter(@NonNull Context context, @NonNull ImageRequests mediaSource, BucketedThreadMediaLoader.BucketedMediaSource bucketSource, Locale locale, Recipient recipient, BaseMediaFragment.MediaStateListener countListener) {
        this.context = context;
        this.mediaSource = mediaSource;
        this.locale = locale;
        this.bucketSource = bucketSource;
        this.selectedRecords = new ArrayList();
        this.recipient = recipient;
        this.countListener = countListener;
        this.inflaterProvider = InflaterProvider.from(context);
        this.attachmentManager = DatabaseFactory.getAttachmentManager(context);
        mediaPreloader = new MediaPreloader();
        mediaPreloader.start();
    }


    @Override
    public int getSectionCount() {
        return bucketSource.getSectionCount();
    }

    @Override
    public int getSectionItemCount(int section) {
        return bucketSource.getSectionItemCount(section);
    }

    @Override
    public void onBindHeaderViewHolder(HeaderViewHolder vh, int section) {
        ChatAlbumHeaderViewHolder holder = (ChatAlbumHeaderViewHolder) vh;

        holder.titleView.setText(bucketSource.getSectionTitle(section, locale));
        // The count text is the section size followed by the localized suffix, so a section of 12
        // items shows 12 and then the suffix.
        holder.countView.setText(bucketSource.getSectionItemCount(section) + context.getString(R.string.ChatProfile_documet_count_sheets));
    }

    @Override
    public void onBindItemViewHolder(ItemViewHolder vh, int section, int position) {
        final ChatAlbumViewHolder holder = (ChatAlbumViewHolder) vh;

        MediaDatabase.MediaRecord record = bucketSource.get(section, position);

        // A record whose attachment has state 2 or 3, or that carries a positive timer, is passed
        // to watch again on every bind of its position.
        if (record.getAttachment().getTransferState() == 2 || record.getAttachment().getTransferState() == 3 || record.timer > 0) {
            mediaPreloader.watch(record);
        }

        // When the pending count is 0 the assignment never runs, because of short-circuit
        // evaluation, so the record's selected flag keeps its value. Otherwise the flag is reset
        // from selectedRecords.contains, which relies on MediaRecord equality. Only a hit on a
        // record not already flagged uses up one pending slot.
        boolean wasSelected = record.selected;
        if (pendingSelectedCount > 0 && (record.selected = selectedRecords.contains(record)) && !wasSelected) {
            pendingSelectedCount--;
        }

        holder.bind(record, selectionMode);
        // A new listener is set on each bind. It captures this record and holder and reads the
        // transfer state when tapped, so a state change after binding decides the action.
        holder.thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (record.getAttachment().getTransferState()) {
                    case 0:
                        if (selectionMode) {
                            toggleSelection(record, holder);
                        } else {
                            openAttachment(record);
                        }
                        break;
                    case 1:
                        // Marks the attachment as paused for the download job, then writes state 2
                        // to storage for that message and attachment.
                        AttachmentDownloadJob.addPauseAttachment(record.getAttachment().getAttachmentId());
                        attachmentManager.updateTransferState(record.getAttachment().getMmsId(), record.getAttachment().getAttachmentId(), 2);
                        break;
                    case 2:
                    case 3:
                        // A record that needs an MMS download queues a job for the whole message.
                        // Otherwise state 1 is written first and then the attachment download job
                        // is queued.
                        if (record.needsMmsDownload) {
                            ApplicationContext.from(holder.itemView.getContext()).getJobManager().add(new MmsDownloadJob(holder.itemView.getContext(), record.getAttachment().getMmsId(), record.threadId, false));
                        } else {
                            DatabaseFactory.getAttachmentManager(holder.itemView.getContext()).setTransferState(record.getAttachment().getMmsId(), record.getAttachment(), 1);
                            ApplicationContext.from(holder.itemView.getContext()).getJobManager().add(new AttachmentDownloadJob(holder.itemView.getContext(), record.getAttachment().getMmsId(), record.getAttachment().getAttachmentId(), true));
                        }
                        break;
                    // State 4 reacts only in selection mode. Outside it, as for any state not
                    // listed, the tap does nothing.
                    case 4:
                        if (selectionMode) {
                            toggleSelection(record, holder);
                        }
                        break;
                }
            }
        });

        // The check overlay toggles selection whatever the transfer state.
        holder.selectionOverlay.setOnClickListener(view -> onCheckClicked(record, holder, view));
    }

    @Override
    public HeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent, int headerType) {
        return new ChatAlbumHeaderViewHolder(inflaterProvider.getInflater().inflate(R.layout.chat_file_date_item, parent, false));
    }

    @Override
    public ChatAlbumViewHolder onCreateItemViewHolder(ViewGroup parent, int itemType) {
        ChatAlbumViewHolder holder = new ChatAlbumViewHolder(inflaterProvider.getInflater().inflate(R.layout.chat_file_image_item, parent, false));
        boundHolders.add(holder);

        return holder;
    }

    public class ChatAlbumHeaderViewHolder extends HeaderViewHolder {
        public View headerView;
        public TextView titleView;
        public TextView countView;

        public ChatAlbumHeaderViewHolder(View itemView) {
            super(itemView);

            this.headerView = itemView.findViewById(R.id.header_view);
            this.titleView = itemView.findViewById(R.id.text);
            this.countView = itemView.findViewById(R.id.count_text);
        }
    }

    private void onCheckClicked(MediaDatabase.MediaRecord record, ChatAlbumViewHolder holder, View view) {
        toggleSelection(record, holder);
    }

    /**
     * Flips the flag, keeps selectedRecords in step, updates the overlay and reports the new size.
     * remove relies on MediaRecord equality, so an equal record from a newer source deselects the
     * one added earlier.
     */
    public final void toggleSelection(MediaDatabase.MediaRecord record, ChatAlbumViewHolder holder) {
        record.selected = !record.selected;

        if (record.selected) {
            selectedRecords.add(record);
        } else {
            selectedRecords.remove(record);
        }

        holder.selectionOverlay.setSelected(record.selected);

        if (countListener != null) {
            countListener.onPositionChanged(selectedRecords.size());
        }
    }

    /**
     * Returns at once when there is no data URI. Otherwise it starts PreviewAlbumActivity with the
     * record's metadata as extras and its URI and content type as the intent data.
     */
    public final void openAttachment(@NonNull MediaDatabase.MediaRecord record) {
        if (record.getAttachment().getDataUri() == null) return;

        final Intent intent = new Intent(context, PreviewAlbumActivity.class);
        intent.putExtra("date", record.getDate());
        intent.putExtra("size", record.getAttachment().getSize());
        intent.putExtra("address", recipient.getAddress());
        intent.putExtra("outgoing", record.isOutgoing());
        intent.putExtra("left_is_recent", false);
        intent.putExtra("form_attach", true);
        intent.setDataAndType(record.getAttachment().getDataUri(), record.getContentType());

        context.startActivity(intent);
    }

    /**
     * After this the holders get no more state or progress events. Holders still on screen keep
     * their views, but their record reference is gone.
     */
    public final void releaseHolders() {
        for (ChatAlbumViewHolder holder : boundHolders) {
            holder.unregister();
            holder.mediaRecord = null;
        }

        boundHolders.clear();
    }

    /**
     * Clears the selection, releases the holders and stops the preloader. Nothing in this class
     * restarts the preloader afterwards.
     */
    public void clear() {
        selectedRecords.clear();

        releaseHolders();

        mediaPreloader.stop();
    }

    /**
     * Swaps the data without notifying the view, and arms pendingSelectedCount from the current
     * selection. For example, with 3 selected records the next binds restore flags until three
     * records that were not already flagged have matched.
     */
    public void setBucketSource(BucketedThreadMediaLoader.BucketedMediaSource bucketSource) {
        this.bucketSource = bucketSource;
        this.pendingSelectedCount = selectedRecords.size();
    }
}
