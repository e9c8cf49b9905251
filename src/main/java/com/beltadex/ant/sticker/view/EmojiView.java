/*
 * Emoji picker panel with a grid of emojis and an optional delete button, both reporting to one
 * StickerSelectedListener. init inflates the layout into this frame and wires the clicks. The
 * constructors set showDeleteButton before calling init, because init reads that flag to hide the
 * button.
 */
package com.beltadex.ant.sticker.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.beltadex.ant.R;
import com.beltadex.ant.components.emoji.EmojiPages;

import ui.kit.base.res.layout.InflaterProvider;

import app.shared.core.sticker.StickerSelectedListener;
import app.module.common.sticker.adapter.EmojiAdapter;

public class EmojiView extends FrameLayout {

  /**
   * One shared key-down delete event, sent unchanged on every delete click.
   */
  public static final  KeyEvent deleteKeyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL);

  public Context context;
  public GridView gridView;
  public StickerSelectedListener selectedListener;
  public boolean showDeleteButton = true;

  public EmojiView(@NonNull Context context) {
    this(context, null, true);
  }

  public EmojiView(@NonNull Context context, boolean showDelete) {
    this(context, null, showDelete);
  }

  public EmojiView(@NonNull Context context, @Nullable AttributeSet attrs, boolean showDelete) {
    this(context, attrs, 0, showDelete);
  }

  public EmojiView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, boolean showDelete) {
    super(context, attrs, defStyleAttr);
    this.showDeleteButton = showDelete;
    init(context);
  }

  public final void init(Context context) {
    this.context = context;
    View v = InflaterProvider.of(context).getInflater().inflate(R.layout.view_emoji_more, this);
    gridView = v.findViewById(R.id.gv_emoj);
    gridView.setAdapter(new EmojiAdapter(this.context));
    gridView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    v.findViewById(R.id.delete_button).setOnClickListener(delete -> onDeleteClick(delete));
    if (!this.showDeleteButton) {
      v.findViewById(R.id.delete_button).setVisibility(GONE);
    }
  }

  private void onDeleteClick(View view) {
    if (selectedListener != null) {
      // With no listener set, delete taps are ignored.
      selectedListener.onKeyEvent(EmojiView.deleteKeyEvent);
    }
  }

  private void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    if (selectedListener != null) {
      // The grid position indexes EmojiPages.EMOJIS directly, so the adapter's items must be in
      // the same order as that array.
      selectedListener.onEmojiSelected(EmojiPages.EMOJIS[position]);
    }

  }

  public void setSelectedListener(StickerSelectedListener listener) {
    this.selectedListener = listener;
  }
}
