package com.beltadex.ant.beans;

import com.beltadex.ant.sticker.bean.IStickerData;
import com.beltadex.ant.sticker.bean.StickerBean;

/**
 * Holds one sticker's ids, image keys, emoji, type and size. It can be built from raw values or
 * copied from a StickerBean. It implements IStickerData by returning the URL fields as path keys,
 * so getOriginalPathKey and getOriginUrl return the same value, as do getThumbnailPathKey and
 * getThumbnailUrl. getStickerType and getType also return the same value. There are no setters, so
 * fields keep their construction values.
 */
public class StickerRecord implements IStickerData {
    private long id;
    private long packId;
    private String thumbnailUrl;
    private String originUrl;
    private String emoji;
    private int type;
    private int width;
    private int height;

    /**
     * Arguments are stored as given, with no checks on the width, height or type values.
     */
    public StickerRecord(long id, long packId, String thumbnailUrl, String originUrl, String emoji, int type, int width, int height) {
        this.id = id;
        this.packId = packId;
        this.thumbnailUrl = thumbnailUrl;
        this.originUrl = originUrl;
        this.emoji = emoji;
        this.type = type;
        this.width = width;
        this.height = height;
    }

    public String getEmoji() {
        return emoji;
    }

    public int getHeight() {
        return height;
    }

    public long getId() {
        return id;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    /**
     * The interface's original-image key is the origin URL string itself.
     */
    @Override
    public String getOriginalPathKey() {
        return originUrl;
    }

    public long getPackId() {
        return packId;
    }

    @Override
    public int getStickerType() {
        return type;
    }

    /**
     * The interface's thumbnail key is the thumbnail URL string itself.
     */
    @Override
    public String getThumbnailPathKey() {
        return thumbnailUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public int getType() {
        return type;
    }

    public int getWidth() {
        return width;
    }

    @Override
    public String toString() {
        return "StickerRecord{" +
                "id=" + id +
                ", packId=" + packId +
                ", thumbnailUrl='" + thumbnailUrl + '\'' +
                ", originUrl='" + originUrl + '\'' +
                ", emoji='" + emoji + '\'' +
                ", type=" + type +
                ", width=" + width +
                ", height=" + height +
                '}';
    }

    /**
     * Copies the bean field by field. The bean's thumbnail and origin keys become thumbnailUrl and
     * originUrl, and its sticker pack id becomes packId.
     */
    public StickerRecord(StickerBean stickerBean) {
        this.id = stickerBean.getId();
        this.packId = stickerBean.getStickerPackId();
        this.thumbnailUrl = stickerBean.getThumbnailKey();
        this.originUrl = stickerBean.getOriginKey();
        this.emoji = stickerBean.getEmoji();
        this.type = stickerBean.getType();
        this.width = stickerBean.getWidth();
        this.height = stickerBean.getHeight();
    }
}
