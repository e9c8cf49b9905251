package com.beltadex.ant.util;

public class BitmapDecodingException extends Exception {
}
