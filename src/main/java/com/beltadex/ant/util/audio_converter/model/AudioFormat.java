package com.beltadex.ant.util.audio_converter.model;

public class AudioFormat {
}
