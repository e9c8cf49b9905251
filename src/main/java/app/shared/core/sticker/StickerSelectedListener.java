package app.shared.core.sticker;

import android.view.KeyEvent;

import com.beltadex.ant.sticker.bean.StickerBean;

/**
 * What the emoji and sticker panels report to the editor they serve.
 */
public interface StickerSelectedListener {

    void onStickerSelected(StickerBean sticker);

    void onEmojiSelected(String emoji);

    /** A key pressed on the panel (the panel's delete key sends KEYCODE_DEL). */
    void onKeyEvent(KeyEvent keyEvent);

    /** The panel's back button; nothing to do by default. */
    default void onStickerBack() {
    }

    /** A long press shows the sticker large; nothing to do by default. */
    default void onStickerPreview(StickerBean sticker) {
    }

    /** A long press on a sticker; nothing to do by default. */
    default void onStickerLongPress(StickerBean sticker) {
    }

    /** The panel closed; nothing to do by default. */
    default void onDismiss() {
    }
}
