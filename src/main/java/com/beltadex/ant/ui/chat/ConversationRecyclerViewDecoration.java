package com.beltadex.ant.ui.chat;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.beltadex.ant.ApplicationContext;
import com.beltadex.ant.R;
import com.beltadex.ant.ui.chat.data_handler.ConversationDataHandler;

import com.beltadex.ant.theme.ThemeColors;

import com.beltadex.ant.database.model.ChatItemEntry;
import com.beltadex.ant.database.model.MessageRecord;
import com.beltadex.ant.util.ActivityLifecycleHelper;
import com.beltadex.ant.util.DateFormatUtil;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.HashMap;

/**
 * Reserves space above items for date headers, a one-time "last seen earlier" marker and a
 * loading-status line. It draws them in onDrawOver(). Headers are built once, then reused from
 * headerCache and never rebuilt here.
 */
public class ConversationRecyclerViewDecoration extends RecyclerView.ItemDecoration {

    public ConversationDataHandler dataHandler;
    /**
     * Keyed by view.hashCode() * 31 + position, so a hash of 1000 at position 5 gives 31005. Key
     * -1 holds the empty-list status header. All access is synchronized on the map.
     */
    public HashMap<Integer, LinearLayout> headerCache = new HashMap<>();
    /**
     * These fields place the "last seen earlier" marker. Once headerShown is set, only the item
     * whose key equals lastHeaderKey gets it again.
     */
    public int lastHeaderPosition;
    public String lastHeaderKey;

    public boolean            headerShown;
    public long               thresholdTime;
    /**
     * Chooses between the loading and failed texts. Headers already cached keep the text they were
     * built with.
     */
    public boolean            hasPendingLoad;
    /** The conversation with address "2" (the cloud disk) and the one with address "1". */
    public boolean            isCloudDisk;
    public boolean            isSystemConversation;
    /** Set while the list scrolls or is touched; the list is redrawn when it changes. */
    public boolean            scrolling;
    /** Where the status header was last drawn, in list coordinates; null until it is drawn. */
    public RectF              statusBounds;

    public ConversationRecyclerViewDecoration(ConversationDataHandler dataHandler) {
        super();
        this.dataHandler = dataHandler;
    }

    public ConversationRecyclerViewDecoration(ConversationDataHandler dataHandler, boolean isCloudDisk, boolean isSystemConversation) {
        this(dataHandler);
        this.isCloudDisk = isCloudDisk;
        this.isSystemConversation = isSystemConversation;
    }

    /** Drops every built header, so the next layout builds them again for the current items. */
    public void clearHeaderCache() {
        synchronized (headerCache) {
            headerCache.clear();
        }
        statusBounds = null;
    }

    /** Positions have shifted: the marker keeps its key but no longer knows its position. */
    public void clearMarkerPosition() {
        lastHeaderPosition = -1;
    }

    /**
     * The last message the user had seen when the conversation opened (its id, and the record;
     * both absent when there is none): the "last seen earlier" marker goes anew to the first
     * incoming message after it, once.
     */
    public void setLastSeen(Long lastSeenMessageId, MessageRecord lastSeenRecord) {
        thresholdTime = lastSeenRecord == null ? 0L : lastSeenRecord.getTimestamp();
        lastHeaderKey = null;
        lastHeaderPosition = lastSeenRecord == null ? -1 : lastSeenRecord.position;
        headerShown = false;
    }

    /** The time the user last had the conversation open: later incoming messages are new. */
    public void setThresholdTime(Long lastSeenTime) {
        thresholdTime = lastSeenTime == null ? 0L : lastSeenTime;
    }

    public String getLastHeaderKey() {
        return lastHeaderKey;
    }

    public RectF getStatusBounds() {
        return statusBounds;
    }

    public void setScrolling(boolean scrolling, RecyclerView recyclerView) {
        if (this.scrolling != scrolling) {
            this.scrolling = scrolling;
            recyclerView.invalidate();
        }
    }

    /** Called once the list is released: forgets every header and the marker. */
    public void release() {
        clearHeaderCache();
        lastHeaderKey = null;
        lastHeaderPosition = -1;
        headerShown = false;
        thresholdTime = 0L;
    }

    public final LinearLayout createHeaderLayout(Context context) {
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        return header;
    }

    public final TextView createHeaderTextView(LinearLayout header) {
        // Inflated without attaching, so the caller decides when and in what order it is added.
        TextView textView = (TextView) LayoutInflater.from(header.getContext()).inflate(R.layout.conversation_activity_header_sub, header, false);
        textView.setTextColor(ThemeColors.getInstance().getColor(R.color.textColor_4));
        textView.setBackground(ThemeColors.getInstance().getDrawable(R.drawable.shape_date_tip_bg));
        return textView;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        Object position = view.getTag(R.id.conversation_item_position);
        if (position instanceof Integer) {
            // A position tag of -1 marks an item that never gets a header.
            if ((Integer) position == -1) {
                outRect.setEmpty();
            } else {
                int key = view.hashCode() * 31 + (Integer) position;
                synchronized (headerCache) {
                    if (headerCache.containsKey(key)) {
                        LinearLayout header = headerCache.get(key);
                        // Reuses the laid-out height of the cached header, so the offset matches
                        // what onDrawOver() draws.
                        outRect.set(0,header.getHeight(), 0, 0);
                        return;
                    }
                }

                int itemCount = recyclerView.getAdapter().getItemCount();
                boolean hasHeader = true;
                LinearLayout header = null;
                // The last adapter position gets the status line followed by its own date.
                if (((Integer) position) == itemCount - 1) {
                    header = createHeaderLayout(view.getContext());
                    TextView subTitle = createHeaderTextView(header);
                    if (TextUtils.isEmpty(PreferenceUtil.getConnectionError(recyclerView.getContext()))) {
                        subTitle.setText(hasPendingLoad ? view.getContext().getResources().getString(R.string.app_loading_contact) : view.getContext().getResources().getString(R.string.app_loading_contact_failed));
                    } else {
                        subTitle.setText(recyclerView.getContext().getResources().getString(R.string.app_bad_network));
                    }
                    header.addView(subTitle);

                    ChatItemEntry mediaData = dataHandler.getMessageByIndex((Integer) position);
                    if (mediaData != null) {
                        subTitle = createHeaderTextView(header);
                        subTitle.setText(DateFormatUtil.formatDate(view.getContext(), ActivityLifecycleHelper.getLocale(ApplicationContext.getInstance()), mediaData.getDate()));
                        header.setTag(R.id.message_time_key, subTitle.getText());
                        header.addView(subTitle);
                    }
                } else if ((Integer) position < 0) {
                    hasHeader = false;
                } else {
                    MessageRecord messageRecord = dataHandler.getMessageByIndex((int) position);
                    ChatItemEntry nextRecord = null;
                    if (((Integer) position) + 1 < recyclerView.getAdapter().getItemCount()) {
                        nextRecord = dataHandler.getMessageByIndex((int) position + 1);
                    }
                    if (messageRecord != null) {
                        boolean hasDateHeader;
                        // A date header appears only when this item and the one at position + 1
                        // fall on different calendar days, or when there is no item at position +
                        // 1.
                        if (nextRecord != null && TextUtils.equals(DateFormat.format("yyyy-MM-dd", messageRecord.getDate()), DateFormat.format("yyyy-MM-dd", nextRecord.getDate()))) {
                            hasDateHeader = false;
                        } else {
                            header = createHeaderLayout(view.getContext());
                            TextView textView = createHeaderTextView(header);
                            textView.setText(DateFormatUtil.formatDate(view.getContext(), ActivityLifecycleHelper.getLocale(ApplicationContext.getInstance()), messageRecord.getDate()));
                            header.setTag(R.id.message_time_key,textView.getText());
                            header.addView(textView);
                            hasDateHeader = true;
                        }

                        // Marks the item where messages cross the threshold time, once per key
                        if (!TextUtils.equals(dataHandler.buildKeyFor(messageRecord), lastHeaderKey) && (headerShown || messageRecord.isOutgoing() || messageRecord.getTimestamp() <= thresholdTime || nextRecord == null || nextRecord.getTimestamp() >= thresholdTime)) {
                            hasHeader = hasDateHeader;
                        } else {
                            lastHeaderKey = dataHandler.buildKeyFor(messageRecord);
                            lastHeaderPosition = (int) position;
                            headerShown = true;
                            if (header == null) {
                                header = createHeaderLayout(view.getContext());
                            }
                            TextView textView = createHeaderTextView(header);
                            textView.setText(R.string.app_last_seen_earlier);
                            header.addView(textView);
                        }
                    } else {
                        hasHeader = false;
                    }
                }

                if (hasHeader) {
                    // Measured like a MATCH_PARENT/WRAP_CONTENT child of the list. It is laid out
                    // at 0,0 because it is only drawn through a translated canvas and never
                    // attached.
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
                    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), RecyclerView.LayoutParams.MATCH_PARENT);
                    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), RecyclerView.LayoutParams.WRAP_CONTENT);
                    header.measure(childWidth, childHeight);
                    header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

                    synchronized (headerCache) {
                        headerCache.put(key, header);
                    }

                    // The top offset pushes the item down by exactly the header height.
                    outRect.set(0, header.getMeasuredHeight(), 0, 0);
                } else {
                    outRect.setEmpty();
                }
            }
        } else {
            outRect.setEmpty();
        }
    }

    @Override
    public void onDrawOver(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.State state) {
        // With no messages, only the status header is drawn, 30 px above the list's bottom edge.
        if (dataHandler.getTotalCount() == 0) {
            LinearLayout header = null;
            synchronized (headerCache) {
                if (headerCache.containsKey(-1)) {
                    header = headerCache.get(-1);
                } else {
                    header = createHeaderLayout(recyclerView.getContext());
                    TextView subTitle = createHeaderTextView(header);
                    if (TextUtils.isEmpty(PreferenceUtil.getConnectionError(recyclerView.getContext()))) {
                        subTitle.setText(hasPendingLoad ? recyclerView.getContext().getResources().getString(R.string.app_loading_contact) : recyclerView.getContext().getResources().getString(R.string.app_loading_contact_failed));
                    } else {
                        subTitle.setText(recyclerView.getContext().getResources().getString(R.string.app_bad_network));
                    }
                    header.addView(subTitle);
                    int widthSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getWidth(), View.MeasureSpec.EXACTLY);
                    int heightSpec = View.MeasureSpec.makeMeasureSpec(recyclerView.getHeight(), View.MeasureSpec.UNSPECIFIED);
                    int childWidth = ViewGroup.getChildMeasureSpec(widthSpec, recyclerView.getPaddingLeft() + recyclerView.getPaddingRight(), RecyclerView.LayoutParams.MATCH_PARENT);
                    int childHeight = ViewGroup.getChildMeasureSpec(heightSpec, recyclerView.getPaddingTop() + recyclerView.getPaddingBottom(), RecyclerView.LayoutParams.WRAP_CONTENT);
                    header.measure(childWidth, childHeight);
                    header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
                    headerCache.put(-1, header);
                }
            }
            int top = recyclerView.getHeight() - header.getMeasuredHeight() - 30;
            statusBounds = new RectF(0, top, header.getMeasuredWidth(), top + header.getMeasuredHeight());
            canvas.save();
            canvas.translate(0, top);
            header.draw(canvas);
            canvas.restore();
            return;
        }

        for (int i = 0; i < recyclerView.getChildCount(); i++) {
            View view = recyclerView.getChildAt(i);
            Object position = view.getTag(R.id.conversation_item_position);
            if (position instanceof Integer) {
                int key = view.hashCode() * 31 + (Integer) position;
                synchronized (headerCache) {
                    if (headerCache.containsKey(key)) {
                        View header = headerCache.get(key);
                        if ((Integer) position == recyclerView.getAdapter().getItemCount() - 1) {
                            float top = view.getY() - header.getMeasuredHeight();
                            statusBounds = new RectF(0, top, header.getMeasuredWidth(), top + header.getMeasuredHeight());
                        }
                        canvas.save();
                        // getY() includes translationY, so the header follows the item animations
                        // while they run.
                        canvas.translate(0, (int)(view.getY() - header.getMeasuredHeight()));
                        header.draw(canvas);
                        canvas.restore();
                    }
                }
            }
        }
    }
}
