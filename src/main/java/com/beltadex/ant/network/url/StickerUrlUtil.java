package com.beltadex.ant.network.url;

public class StickerUrlUtil {
}
