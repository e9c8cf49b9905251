package com.beltadex.ant.ui.chat;

import com.beltadex.ant.mms.Slide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * How the pictures of an album message are arranged: one entry per slide, in slide order, and the
 * same entries by slide.
 */
public class SlideLayoutInfo {

    public final List<Entry> entries = new ArrayList<>();
    public final Map<Slide, Entry> entryMap = new HashMap<>();

    /**
     * The place of one slide. Sizes are relative: duration is the width in thousandths of the
     * base size, ratio the height over the thumbnail size; a stacked column gives the ratio of
     * each slide in it instead (ratios, for slides startIndex to endIndex).
     */
    public static class Entry {
        /** Bits: 1 left edge, 2 right edge, 4 top edge, 8 bottom edge of the album. */
        public int cornerFlags;
        public boolean rowStart;
        public int duration;
        public float ratio;
        public float[] ratios;
        public int startIndex;
        public int endIndex;
    }
}
