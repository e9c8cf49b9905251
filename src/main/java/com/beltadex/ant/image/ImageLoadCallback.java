package com.beltadex.ant.image;

public class ImageLoadCallback {
}
