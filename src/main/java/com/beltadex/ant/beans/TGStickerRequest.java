package com.beltadex.ant.beans;

public class TGStickerRequest {
}
