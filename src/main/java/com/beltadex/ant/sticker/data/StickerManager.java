package com.beltadex.ant.sticker.data;

public class StickerManager {
}
