package com.beltadex.ant.sticker.bean;

import io.realm.RealmObject;

/**
 * One sticker of a pack, as the sticker server describes it and the local store keeps it: its id,
 * the pack it belongs to, the emoji it stands for and the keys of its image and thumbnail.
 */
public class StickerBean extends RealmObject implements IStickerData {

    private long   id;
    private long   stickerPackId;
    private String emoji;
    private String originKey;
    private String thumbnailKey;
    private int    type;
    private int    width;
    private int    height;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getStickerPackId() {
        return stickerPackId;
    }

    public void setStickerPackId(long stickerPackId) {
        this.stickerPackId = stickerPackId;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmoji(String emoji) {
        this.emoji = emoji;
    }

    public String getOriginKey() {
        return originKey;
    }

    public void setOriginKey(String originKey) {
        this.originKey = originKey;
    }

    public String getThumbnailKey() {
        return thumbnailKey;
    }

    public void setThumbnailKey(String thumbnailKey) {
        this.thumbnailKey = thumbnailKey;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    @Override
    public String getOriginalPathKey() {
        return originKey;
    }

    @Override
    public int getStickerType() {
        return type;
    }

    @Override
    public String getThumbnailPathKey() {
        return thumbnailKey;
    }
}
