// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.api.messages;

/**
 * A sticker or emoji a message carries (stored with the message as its JSON).
 */
public class SignalServiceEmoji {

    private final String id;
    private final String packId;
    private final String thumbnailUrl;
    private final String originUrl;
    private final String emoji;
    private final int    width;
    private final int    height;
    private final int    type;

    public SignalServiceEmoji(String id, String packId, String thumbnailUrl, String originUrl, String emoji,
                              int width, int height, int type)
    {
        this.id           = id;
        this.packId       = packId;
        this.thumbnailUrl = thumbnailUrl;
        this.originUrl    = originUrl;
        this.emoji        = emoji;
        this.width        = width;
        this.height       = height;
        this.type         = type;
    }
}
