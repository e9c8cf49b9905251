package client.messaging.core.sticker.panel.pager;

public class StickerPackAdapter {
}
