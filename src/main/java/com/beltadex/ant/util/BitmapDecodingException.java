package com.beltadex.ant.util;

/** An image could not be read or decoded into a bitmap. */
public class BitmapDecodingException extends Exception {

    public BitmapDecodingException(String message) {
        super(message);
    }

    public BitmapDecodingException(Throwable cause) {
        super(cause);
    }
}
