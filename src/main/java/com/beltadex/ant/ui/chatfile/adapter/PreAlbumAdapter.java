/*
 * Serves full-screen preview pages for a list of media records, one MediaView per record, where
 * pager position equals list index. Pages made by instantiateItem are tagged with their record and
 * kept in pages until destroyItem releases them, so pageAt can find the live page for an index by
 * comparing records by reference. setActive registers the adapter on the event bus, and a stop
 * event then pauses the page at videoPosition; pauseItem pauses any index the same way.
 */
package com.beltadex.ant.ui.chatfile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.beltadex.ant.components.MediaView;
import com.beltadex.ant.database.MediaDatabase;
import com.beltadex.ant.events.PreviewVideoControlEvent;
import com.beltadex.ant.recipients.Recipient;
import com.beltadex.ant.util.event.EventBusUtils;
import com.bumptech.glide.RequestManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import app.ant.core.ui.chat.adapter.AttachAdapter;
import app.ant.core.ui.chat.model.AttachRecord;

/**
 * The full-screen preview's pages: a chat's pictures and videos in the order the album query
 * gave them (pager item = list index).
 */
public class PreAlbumAdapter extends AttachAdapter {

    private final Context context;
    /**
     * Only pages currently attached to the pager; pageAt scans it, so an index whose page was
     * destroyed yields null.
     */
    private final List<MediaView> pages = new ArrayList<>();
    private List<MediaDatabase.MediaRecord> mediaRecords;
    /**
     * Mirrors the event-bus registration, so register and unregister each run only on a real
     * change.
     */
    private boolean active;
    /**
     * -1 means no video page is set, and stop events are then ignored.
     */
    private int videoPosition = -1;

    public PreAlbumAdapter(Context context, RequestManager glideRequests, Window window,
                           List<MediaDatabase.MediaRecord> mediaRecords, int autoPosition, boolean leftIsRecent) {
        this.context = context;
        this.mediaRecords = mediaRecords;
    }

    public void setMediaRecords(List<MediaDatabase.MediaRecord> mediaRecords) {
        this.mediaRecords = mediaRecords;
    }

    /** While active, the pages hear the preview's stop event (it goes to the background). */
    public void setActive(boolean active) {
        if (active && !this.active) {
            EventBusUtils.register(this);
        } else if (!active && this.active) {
            EventBusUtils.unregister(this);
        }
        this.active = active;
    }

    public int getRealPosition(int position) {
        return position;
    }

    /** The page (list index) that holds the video on screen. */
    public void setVideoPosition(int position) {
        this.videoPosition = position;
    }

    public void stopVideo(int position) {
        MediaView page = pageAt(position);
        if (page != null) page.pause();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVideoControl(PreviewVideoControlEvent event) {
        if (event.stop && videoPosition >= 0) {
            stopVideo(videoPosition);
        }
    }

    @Override
    public AttachRecord getAttachRecord(int position) {
        MediaDatabase.MediaRecord record = mediaRecords.get(getRealPosition(position));
        // A record without an address gives a null recipient to the AttachRecord.
        Recipient recipient = record.getAddress() == null ? null : Recipient.from(context, record.getAddress(), true);
        return new AttachRecord(record.getAttachment(), recipient, record.getDate(), record.isOutgoing());
    }

    @Override
    public void pauseItem(int position) {
        stopVideo(position);
    }

    @Override
    public int getCount() {
        return mediaRecords.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the page view itself as the key object, so identity is the
        // match.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        MediaDatabase.MediaRecord record = mediaRecords.get(getRealPosition(position));
        MediaView page = new MediaView(context);
        // The tag is the record object itself; pageAt matches on it by reference.
        page.setTag(record);
        page.set(record.getAttachment().getDataUri(), record.getContentType());
        container.addView(page);
        pages.add(page);
        return page;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        MediaView page = (MediaView) object;
        // Release is called before the page leaves pages and the container, so a destroyed page is
        // never paused later.
        page.release();
        pages.remove(page);
        container.removeView(page);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // after a removal the pages are made again from the new list
        return POSITION_NONE;
    }

    private MediaView pageAt(int position) {
        // Out-of-range indices give null, e.g. videoPosition 4 after the list shrank to 3 records;
        // stopVideo then does nothing.
        if (position < 0 || position >= mediaRecords.size()) return null;
        MediaDatabase.MediaRecord record = mediaRecords.get(position);
        for (MediaView page : pages) {
            // Reference comparison: after setMediaRecords supplies new record objects, old pages
            // match nothing until they are rebuilt.
            if (page.getTag() == record) return page;
        }
        return null;
    }
}
