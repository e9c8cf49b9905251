package com.beltadex.ant.sticker.bean;

import java.util.List;

/**
 * Response holding one batch of official packs, plus a last flag.
 */
public class OfficialPackBean {

    private boolean        last;
    private List<PackBean> stickerPacks;

    /**
     * Returns whatever was set, which may be null.
     */
    public List<PackBean> getStickerPacks() {
        return stickerPacks;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public void setStickerPacks(List<PackBean> stickerPacks) {
        this.stickerPacks = stickerPacks;
    }
}
