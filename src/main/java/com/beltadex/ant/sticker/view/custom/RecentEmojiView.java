/*
 * Shows recently used emojis and stickers, read from preferences, in a grid inside an inflated
 * layout, with an optional delete button. init builds everything once, from the constructor: the
 * stored list is reversed, handed to the grid adapter, and that same reversed list is indexed by
 * grid position when an item is tapped. Taps and delete presses go to the StickerSelectedListener
 * set through setSelectedListener; until one is set, both are ignored.
 */
package com.beltadex.ant.sticker.view.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.sticker.bean.StickerBean;

import ui.kit.base.res.layout.InflaterProvider;

import app.shared.core.sticker.StickerSelectedListener;
import client.messaging.core.sticker.adapter.StickerGridAdapter;
import com.beltadex.ant.util.PreferenceUtil;

import java.util.Collections;
import java.util.List;

import org.whispersystems.signalservice.internal.push.CustomStatus;

/**
 * 表情面板，支持表情点击和删除按钮
 */
public class RecentEmojiView extends FrameLayout {
    public Context context;
    public GridView emojiGrid;

    /**
     * One shared key-down DEL event, sent on every delete press, so the listener receives it in
     * the same form as a backspace key press.
     */
    public static final KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);
    public StickerSelectedListener listener;
    public boolean showDeleteButton = false;

    public RecentEmojiView(@NonNull Context context, boolean showDeleteButton) {
        this(context, null, showDeleteButton);
    }

    public RecentEmojiView(@NonNull Context context, @Nullable AttributeSet attrs, boolean showDeleteButton) {
        this(context, attrs, 0, showDeleteButton);
    }

    /**
     * showDeleteButton is assigned after the superclass constructor and before init, because init
     * reads it to decide whether to hide the delete view.
     */
    public RecentEmojiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean showDeleteButton) {
        super(context, attrs, defStyleAttr);
        this.showDeleteButton = showDeleteButton;
        init(context);
    }

    /**
     * The context-only constructor shows the delete button.
     */
    public RecentEmojiView(@NonNull Context context) {
        this(context, null, true);
    }

    public final void init(Context context) {
        this.context = context;
        View view = InflaterProvider.from(context).getInflater().inflate(R.layout.view_recent_emoji, this);
        emojiGrid = (GridView) view.findViewById(R.id.emojiGrid);
        List<CustomStatus> recentList = PreferenceUtil.getRecentEmojis(context);
        // Only a non-null list is reversed, in place; a null list reaches the adapter unchanged.
        if (recentList != null) {
            Collections.reverse(recentList);
        }
        emojiGrid.setAdapter(new StickerGridAdapter(this.context, recentList));
        emojiGrid.setOnItemClickListener((parent, view1, position, id) -> onEmojiClick(recentList, parent, view1, position, id));
        // The delete click handler is attached even when the button is hidden just below.
        view.findViewById(R.id.ivDelete).setOnClickListener(this::onDeleteClick);
        if (!showDeleteButton) {
            view.findViewById(R.id.ivDelete).setVisibility(GONE);
        }
    }

    public void setSelectedListener(StickerSelectedListener listener) {
        this.listener = listener;
    }

    private void onDeleteClick(View origin) {
        if (listener != null) {
            listener.onKeyEvent(deleteKeyEvent);
        }
    }

    /**
     * An item with a non-empty sticker origin key is sent as a StickerBean copied from its sticker
     * fields; any other item is sent as its emoji string.
     */
    private void onEmojiClick(List<CustomStatus> emojiList, AdapterView<?> parent, View origin, int position,  long id) {
        CustomStatus item = emojiList.get(position);
        if (listener != null) {
            if (!TextUtils.isEmpty(item.getStickerOriginKey())) {
                StickerBean bean = new StickerBean();
                bean.setEmoji(item.getEmoji());
                bean.setOriginKey(item.getStickerOriginKey());
                bean.setStickerPackId(item.getStickerPackId());
                bean.setThumbnailKey(item.getStickerThumbnailKey());
                bean.setId(item.getStickerId());
                bean.setType(item.getStickerType());
                listener.onStickerSelected(bean);
            } else {
                listener.onEmojiSelected(item.getEmoji());
            }
        }
    }
}
