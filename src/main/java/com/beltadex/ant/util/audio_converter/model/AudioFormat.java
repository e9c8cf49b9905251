package com.beltadex.ant.util.audio_converter.model;

/**
 * The formats a recording can be converted to.
 */
public enum AudioFormat {
    WAV
}
