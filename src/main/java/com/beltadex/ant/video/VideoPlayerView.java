package com.beltadex.ant.video;

public class VideoPlayerView {
}
