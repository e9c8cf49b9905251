package com.beltadex.ant.sticker.bean;

public class StickerBean {
}
