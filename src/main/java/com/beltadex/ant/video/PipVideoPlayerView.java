package com.beltadex.ant.video;

public class PipVideoPlayerView {
}
