/*
 * Common view of a pack or a sticker: the two type constants plus the original and thumbnail path
 * keys.
 */
package com.beltadex.ant.sticker.bean;

/**
 *
 * Pack or Sticker.
 */

public interface IStickerData {

    int TYPE_NORMAL = 0; // 普通贴纸

    int TYPE_ANIM_COMPRESSED = 1; // 动态贴纸


    String getOriginalPathKey();


    int getStickerType();


    String getThumbnailPathKey();

}
