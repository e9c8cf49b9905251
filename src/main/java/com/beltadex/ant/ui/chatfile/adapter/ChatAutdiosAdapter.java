/*
 * Lists a thread's audio attachments from a cursor, one ChatFileViewHolder per row, with sticky
 * month headers supplied through StickyHeaderDecoration. Header ids are month keys computed from
 * each row's date, and a header's count comes from scanning neighbouring rows that share its key.
 * Three shared click listeners find their holder from the R.id.document tag set on each bind, then
 * play, select, pause or start a download according to the transfer state. Records in states 1, 2
 * or 3 are cached by adapter position and given to the audio preloader. swapCursor drops that
 * cache and restarts the media preloader, while clear stops both preloaders and releases every
 * holder.
 */
package com.beltadex.ant.ui.chatfile.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.R;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.database.CursorRecyclerViewAdapter;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.events.ClearEvent;
import com.beltadex.ant.jobs.AttachmentDownloadJob;
import com.beltadex.ant.jobs.MmsDownloadJob;
import com.beltadex.ant.ui.chatfile.BaseMediaFragment;
import com.beltadex.ant.ui.chatfile.PreviewAudioActivity;
import com.beltadex.ant.util.StickyHeaderDecoration;
import com.beltadex.ant.util.event.EventBusUtils;

import ui.kit.base.res.layout.InflaterProvider;

import app.core.lib.storage.AttachmentManager;
import com.beltadex.ant.database.DatabaseFactory;
import app.core.lib.media.transfer.preload.AudioPreloader;
import app.core.lib.media.transfer.preload.MediaPreloader;
import com.beltadex.ant.util.DateFormatUtil;
import app.ant.core.util.RandomStringUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 音频处理类
 */
public class ChatAutdiosAdapter extends CursorRecyclerViewAdapter<ChatFileViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter<ChatAutdiosAdapter.ChatAudioHeaderViewHolder> {

    /**
     * Reused by getHeaderId and computeSectionSizes. Each call sets its time before reading the
     * year and month.
     */
    public Calendar calendar;
    public Context context;
    public Locale locale;
    public List<MediaDatabase.MediaRecord> selectedRecords;
    public AttachmentManager attachmentManager;
    public InflaterProvider inflaterProvider;
    public Set<ChatFileViewHolder> boundHolders = new HashSet<>();
    /**
     * Records keyed by adapter position, filled only on the first bind of a row in state 1, 2 or
     * 3. Later binds and header lookups reuse that object instead of reading the cursor, and
     * swapCursor empties the map.
     */
    public Map<Integer, MediaDatabase.MediaRecord> cachedRecords = new HashMap<>();
    public BaseMediaFragment.MediaStateListener countListener;
    public MediaPreloader mediaPreloader;
    public AudioPreloader audioPreloader;

    /**
     * Row count of each month group, in cursor order. Header binds count their own group's rows.
     */
    public LinkedList<Integer> sectionSizes;

    public boolean selectionMode;

    /**
     * Both preloaders start here, and clear stops both.
     */
    public ChatAutdiosAdapter(Context context, Cursor cursor, Locale locale, BaseMediaFragment.MediaStateListener countListener) {
        super(context, cursor);
        this.context = context;
        this.calendar = Calendar.getInstance();
        this.locale = locale;

        this.countListener = countListener;
        this.selectedRecords = new ArrayList<>();
        this.inflaterProvider = InflaterProvider.from(context);
        this.attachmentManager = DatabaseFactory.getAttachmentManager(context);
        this.mediaPreloader = new MediaPreloader();
        this.mediaPreloader.start();

        this.audioPreloader = new AudioPreloader(context);
        this.audioPreloader.start();
    }

    /**
     * Created once and shared by every holder. Each listener reads its holder from the clicked
     * view's R.id.document tag.
     */
    public View.OnClickListener onItemClickListener = (view) -> handleItemClick(view);
    public View.OnClickListener onPauseClickListener = (view) -> handlePauseClick(view);
    public View.OnClickListener onDownloadClickListener = (view) -> handleDownloadClick(view);

    /**
     * In selection mode every tap toggles. Otherwise state 0 opens the audio preview, 2 or 3
     * starts a download and 1 pauses, while other states or a null attachment do nothing.
     */
    private void handleItemClick(View view) {
        // The instanceof test also rejects views whose tag is not yet set, since a null tag fails
        // it.
        if (view.getTag(R.id.document) instanceof ChatFileViewHolder) {
            ChatFileViewHolder holder = (ChatFileViewHolder) view.getTag(R.id.document);

            if (selectionMode) {
                toggleSelection(holder.mediaRecord, holder);
            } else if (holder.mediaRecord.getAttachment() != null) {
                switch (holder.mediaRecord.getAttachment().getTransferState()) {
                    case 0:
                        PreviewAudioActivity.launch(context, holder.mediaRecord);
                        break;
                    case 3:
                    case 2:
                        startDownload(holder);
                        break;
                    case 1:
                        pauseDownload(holder);
                        break;
                }
            }
        }
    }

    private void handlePauseClick(View view) {
        if (view.getTag(R.id.document) instanceof ChatFileViewHolder) {
            pauseDownload((ChatFileViewHolder) view.getTag(R.id.document));
        }
    }

    private void handleDownloadClick(View view) {
        if (view.getTag(R.id.document) instanceof ChatFileViewHolder) {
            startDownload((ChatFileViewHolder) view.getTag(R.id.document));
        }
    }

    /**
     * Flips the flag, keeps selectedRecords in step, updates the status icon and reports the new
     * size. remove relies on MediaRecord equality.
     */
    public final void toggleSelection(MediaDatabase.MediaRecord record, ChatFileViewHolder holder) {
        record.selected = !record.selected;

        if (record.selected) {
            selectedRecords.add(record);
        } else {
            selectedRecords.remove(record);
        }

        holder.binding.statusIcon.setSelected(record.selected);

        if (countListener != null) {
            countListener.onPositionChanged(selectedRecords.size());
        }
    }

    public final void releaseHolders() {
        for (ChatFileViewHolder holder : boundHolders) {
            holder.unregister();

            holder.mediaRecord = null;
        }

        boundHolders.clear();
    }

    /**
     * Stops both preloaders before dropping the selection and releasing holders. Nothing here
     * restarts them.
     */
    public void clear() {
        mediaPreloader.stop();
        audioPreloader.stop();

        selectedRecords.clear();

        releaseHolders();
    }

    @Override
    public ChatFileViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        ChatFileViewHolder holder = new ChatFileViewHolder(DataBindingUtil.inflate(inflaterProvider.getInflater(), R.layout.chat_file_list_item, parent, false));
        // Every created holder is tracked so releaseHolders can unregister it from the event bus.
        boundHolders.add(holder);

        holder.binding.getRoot().setOnClickListener(onItemClickListener);
        holder.binding.fileIcon.setOnClickListener(onPauseClickListener);
        holder.binding.actionIcon.setOnClickListener(onDownloadClickListener);

        return holder;
    }

    @Override
    public ChatAudioHeaderViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return new ChatAudioHeaderViewHolder(inflaterProvider.getInflater().inflate(R.layout.chat_file_date_item, parent, false));
    }

    @Override
    public void onBindHeaderViewHolder(ChatAudioHeaderViewHolder headerHolder, int position) {
        // The title is the formatted date of the row at this position, which is the header's
        // representative row.
        Cursor cursor = getCursorAtPosition(position);

        final MediaDatabase.MediaRecord record = MediaDatabase.MediaRecord.from(context, cursor);

        headerHolder.titleView.setText(DateFormatUtil.formatDate(context, locale, record.getDate()));
        // The count is the length of the run of rows around this position that share its month
        // key, so it does not depend on the order headers are bound.
        long headerId = getHeaderId(position);
        int count = 0;
        // For example, with rows 3 to 7 in one month and the header bound at 5, the first loop
        // counts 5, 4 and 3 and the second counts 6 and 7, giving 5. Each step calls getHeaderId,
        // so the cost grows with the section size.
        for (int p = position; p >= 0 && getHeaderId(p) == headerId; p--) count++;
        for (int p = position + 1; p < getItemCount() && getHeaderId(p) == headerId; p++) count++;
        headerHolder.countView.setText(String.valueOf(count) + context.getString(R.string.ChatProfile_song_count_sheets));
    }

    @Override
    public void onBindViewHolder(ChatFileViewHolder viewHolder, @NonNull Cursor cursor, int i) {
        // A cached position reuses its record object, so state held on it survives rebinding.
        boolean cached = cachedRecords.containsKey(i);

        MediaDatabase.MediaRecord mediaRecord = cached ? cachedRecords.get(i) : MediaDatabase.MediaRecord.from(context, cursor);

        // The flag is always recomputed from the list on bind, using MediaRecord equality.
        mediaRecord.selected = selectedRecords.contains(mediaRecord);

        viewHolder.bind(mediaRecord, selectionMode);

        if (mediaRecord.getAttachment() != null) {
            if (!cached) {
                // Caching and audio preloading happen only on the first bind of a position whose
                // attachment is in state 1, 2 or 3.
                if (mediaRecord.getAttachment().getTransferState() == 2
                        || mediaRecord.getAttachment().getTransferState() == 3
                        || mediaRecord.getAttachment().getTransferState() == 1) {
                    cachedRecords.put(i, mediaRecord);

                    audioPreloader.watch(mediaRecord.getAttachment());
                }
            }

            // Like the album grid, states 2 and 3 or a positive timer hand the record to the media
            // preloader on every bind.
            if (mediaRecord.getAttachment().getTransferState() == 2 || mediaRecord.getAttachment().getTransferState() == 3 || mediaRecord.timer > 0) {
                mediaPreloader.watch(mediaRecord);
            }
        } else if (mediaRecord.timer > 0) {
            mediaPreloader.watch(mediaRecord);
        }

        // The tags are set after bind so the shared listeners resolve to this holder and its
        // current record.
        viewHolder.binding.getRoot().setTag(R.id.document, viewHolder);
        viewHolder.binding.fileIcon.setTag(R.id.document, viewHolder);
        viewHolder.binding.actionIcon.setTag(R.id.document, viewHolder);
    }

    /**
     * Marks the attachment as paused for the download job and writes state 2 for that message and
     * attachment.
     */
    public final void pauseDownload(ChatFileViewHolder holder) {
        AttachmentDownloadJob.addPauseAttachment(holder.mediaRecord.getAttachment().getAttachmentId());
        attachmentManager.updateTransferState(holder.mediaRecord.getAttachment().getMmsId(), holder.mediaRecord.getAttachment().getAttachmentId(), 2);
    }

    public static class ChatAudioHeaderViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView countView;

        public ChatAudioHeaderViewHolder(View itemView) {
            super(itemView);

            titleView = (TextView) itemView.findViewById(R.id.text);
            countView = itemView.findViewById(R.id.count_text);
        }
    }

    /**
     * Walks the cursor from its current position to the end, counting consecutive rows per month
     * key. Months A, A, B give [2, 1], and a null or empty cursor gives [0]. The cursor is left
     * past its last row.
     */
    public void computeSectionSizes(Cursor cursor) {
        sectionSizes = new LinkedList<>();
        int count = 0;
        int lastWeek = 0;
        int thisWeek;

        while (cursor != null && cursor.moveToNext()) {
            final MediaDatabase.MediaRecord record = MediaDatabase.MediaRecord.from(context, cursor);

            calendar.setTime(new Date(record.getDate()));

            thisWeek = RandomStringUtil.toMonthKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

            // The key is seeded only on the cursor's first row, so the first row does not close an
            // empty group.
            if (cursor.isFirst()) {
                lastWeek = thisWeek;
            }

            if (thisWeek != lastWeek) {
                sectionSizes.add(count);
                lastWeek = thisWeek;
                count = 0;
            }

            count++;
        }

        sectionSizes.add(count);
    }

    /**
     * A record that needs an MMS download queues a job for the whole message. Otherwise state 1 is
     * written before the attachment download job is queued.
     */
    public final void startDownload(ChatFileViewHolder holder) {
        if (holder.mediaRecord.needsMmsDownload) {
            ApplicationContext.from(holder.itemView.getContext()).getJobManager().add(new MmsDownloadJob(holder.itemView.getContext(), holder.mediaRecord.getAttachment().getMmsId(), holder.mediaRecord.threadId, false));
        } else {
            DatabaseFactory.getAttachmentManager(holder.itemView.getContext()).setTransferState(holder.mediaRecord.getAttachment().getMmsId(), holder.mediaRecord.getAttachment(), 1);

            ApplicationContext.from(holder.itemView.getContext()).getJobManager().add(new AttachmentDownloadJob(holder.itemView.getContext(), holder.mediaRecord.getAttachment().getMmsId(), holder.mediaRecord.getAttachment().getAttachmentId(), true));
        }
    }

    /**
     * Returns -1 for an inactive cursor, header, footer or out-of-range position. Otherwise it
     * returns the key toMonthKey builds from the row's year and month, so rows with the same year
     * and month share an id.
     */
    @Override
    public long getHeaderId(int position) {
        if (!isActiveCursor())
            return -1;

        if (isHeaderPosition(position))
            return -1;

        if (isFooterPosition(position))
            return -1;

        if (position >= getItemCount())
            return -1;

        if (position < 0)
            return -1;

        // Uses the cached record when there is one, and otherwise builds one from the cursor row
        // on each call.
        MediaDatabase.MediaRecord record = cachedRecords.containsKey(position) ? cachedRecords.get(position) : MediaDatabase.MediaRecord.from(context, getCursorAtPosition(position));

        calendar.setTime(new Date(record.getDate()));

        int id = RandomStringUtil.toMonthKey(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH));

        return id;
    }

    /**
     * Posts a ClearEvent and drops the position cache, because positions now refer to new rows. It
     * then restarts the media preloader before handing the cursor to the base class. The audio
     * preloader keeps running.
     */
    @Override
    public void swapCursor(Cursor cursor) {
        EventBusUtils.post(new ClearEvent(7625));

        cachedRecords.clear();
        mediaPreloader.stop();
        mediaPreloader.start();

        super.swapCursor(cursor);
    }
}
