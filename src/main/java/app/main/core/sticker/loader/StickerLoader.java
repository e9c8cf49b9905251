/*
 * Declares a class with no fields or methods, so it holds no state.
 */
package app.main.core.sticker.loader;

public class StickerLoader {
}
