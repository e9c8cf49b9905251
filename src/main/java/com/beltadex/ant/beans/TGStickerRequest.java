package com.beltadex.ant.beans;

import java.io.Serializable;

/**
 * A Telegram sticker pack to show, asked for from a t.me/addstickers link: the pack's short name
 * and who sent the link.
 */
public class TGStickerRequest implements Serializable {

    private final String senderId;
    private final String packName;

    public TGStickerRequest(String senderId, String packName) {
        this.senderId = senderId;
        this.packName = packName;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getPackName() {
        return packName;
    }
}
