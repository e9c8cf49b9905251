package com.beltadex.ant.util;

/**
 * What a message notification shows: "detailed" (sender and text), "normal" (sender only) or
 * "hidden" (neither).
 */
public class PreviewMode {

    public static final String DETAILED = "detailed";
    public static final String NORMAL   = "normal";
    public static final String HIDDEN   = "hidden";

    private final String mode;

    public PreviewMode(String mode) {
        this.mode = mode;
    }

    public boolean isDetailed() {
        return DETAILED.equals(mode);
    }

    public boolean isNormal() {
        return NORMAL.equals(mode);
    }
}
