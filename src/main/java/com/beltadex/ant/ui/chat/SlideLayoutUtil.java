package com.beltadex.ant.ui.chat;

import android.content.res.Resources;
import android.graphics.Point;

import com.beltadex.ant.mms.Slide;

import java.util.List;

/**
 * Lays out the pictures of an album message as a grid of square cells, two to a row (a single
 * picture takes a whole row).
 */
public final class SlideLayoutUtil {

    /** The size the relative sizes of a layout refer to: the largest album, in pixels. */
    public static final Point baseSize;
    /** One unit of the gap between cells, in pixels. */
    public static final float gapUnit;

    static {
        float density = Resources.getSystem().getDisplayMetrics().density;
        int size = Math.round(290 * density);
        baseSize = new Point(size, size);
        gapUnit = density / 3.5f;
    }

    private SlideLayoutUtil() {
    }

    public static SlideLayoutInfo layout(List<Slide> slides) {
        SlideLayoutInfo info = new SlideLayoutInfo();
        int count = slides.size();
        int rows = (count + 1) / 2;
        for (int i = 0; i < count; i++) {
            SlideLayoutInfo.Entry entry = new SlideLayoutInfo.Entry();
            int row = i / 2;
            boolean single = count % 2 == 1 && i == count - 1;
            entry.rowStart = i % 2 == 0;
            entry.duration = single ? 2000 : 1000;
            entry.ratio = 1f;
            entry.startIndex = i;
            entry.endIndex = i;
            if (entry.rowStart) entry.cornerFlags |= 1;
            if (single || i % 2 == 1) entry.cornerFlags |= 2;
            if (row == 0) entry.cornerFlags |= 4;
            if (row == rows - 1) entry.cornerFlags |= 8;
            info.entries.add(entry);
            info.entryMap.put(slides.get(i), entry);
        }
        return info;
    }
}
