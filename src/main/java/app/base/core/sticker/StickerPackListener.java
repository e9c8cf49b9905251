package app.base.core.sticker;

/**
 * Told when the sticker panel shows another page (the default page, the collection or a pack).
 */
public interface StickerPackListener {

    void onPackSelected(int index);
}
