// Stand-in for the messaging server's client library (signal-service-java), which can't be had here.
package org.whispersystems.signalservice.internal.push;

import java.io.Serializable;
import java.util.Objects;

/**
 * A user's custom status: an emoji or a sticker with a text. The two "first change" flags are the
 * client's own (whether the change was shown / sent yet) and don't count in equals.
 */
public class CustomStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private String  name;
    private String  emoji;
    private long    stickerId;
    private int     stickerType;
    private long    stickerPackId;
    private String  stickerOriginKey;
    private String  stickerThumbnailKey;
    private boolean firstStatusChange;
    private boolean firstStatusSendChange;

    /** The status text. */
    public String getName() {
        return name;
    }

    public String getEmoji() {
        return emoji;
    }

    public long getStickerId() {
        return stickerId;
    }

    public int getStickerType() {
        return stickerType;
    }

    public long getStickerPackId() {
        return stickerPackId;
    }

    /** The sticker image's key; empty when the status shows an emoji. */
    public String getStickerOriginKey() {
        return stickerOriginKey;
    }

    public String getStickerThumbnailKey() {
        return stickerThumbnailKey;
    }

    public boolean isFirstStatusChange() {
        return firstStatusChange;
    }

    public void setFirstStatusChange(boolean firstStatusChange) {
        this.firstStatusChange = firstStatusChange;
    }

    public boolean isFirstStatusSendChange() {
        return firstStatusSendChange;
    }

    public void setFirstStatusSendChange(boolean firstStatusSendChange) {
        this.firstStatusSendChange = firstStatusSendChange;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CustomStatus)) return false;
        CustomStatus other = (CustomStatus) o;
        return stickerId == other.stickerId && stickerType == other.stickerType && stickerPackId == other.stickerPackId
               && Objects.equals(name, other.name) && Objects.equals(emoji, other.emoji)
               && Objects.equals(stickerOriginKey, other.stickerOriginKey)
               && Objects.equals(stickerThumbnailKey, other.stickerThumbnailKey);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, emoji, stickerId, stickerType, stickerPackId, stickerOriginKey, stickerThumbnailKey);
    }

    // ---- A quick (shortcut) status the user saved: its id on the server and when it clears

    private int  shortcutStatusId;
    /** Seconds after which the status clears; -1 never, -2 at a time the user picked. */
    private long clearTime;

    public CustomStatus() {
    }

    public CustomStatus(String emoji, String name, long clearTime) {
        this.emoji     = emoji;
        this.name      = name;
        this.clearTime = clearTime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public void setStickerId(long stickerId) {
        this.stickerId = stickerId;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public void setStickerPackId(long stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public void setStickerOriginKey(String stickerOriginKey) {
        this.stickerOriginKey = stickerOriginKey;
    }

    public void setStickerThumbnailKey(String stickerThumbnailKey) {
        this.stickerThumbnailKey = stickerThumbnailKey;
    }

    public int getShortcutStatusId() {
        return shortcutStatusId;
    }

    public void setShortcutStatusId(int shortcutStatusId) {
        this.shortcutStatusId = shortcutStatusId;
    }

    public long getClearTime() {
        return clearTime;
    }

    public void setClearTime(long clearTime) {
        this.clearTime = clearTime;
    }
}
