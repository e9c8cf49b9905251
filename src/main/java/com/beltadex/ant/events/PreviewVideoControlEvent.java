package com.beltadex.ant.events;

/** Tells the preview's video pages to stop (stop true) when the preview goes to the background. */
public class PreviewVideoControlEvent {

    public final boolean stop;

    public PreviewVideoControlEvent(boolean stop) {
        this.stop = stop;
    }
}
