package app.shared.core.ui.components.emoji;

public class StickerPopupWindow {
}
