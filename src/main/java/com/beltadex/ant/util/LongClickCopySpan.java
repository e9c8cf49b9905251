package com.beltadex.ant.util;

import android.text.style.URLSpan;
import android.view.View;

/**
 * A link in a message. A tap goes to {@link #onLinkClick(String)}; when that does not handle it,
 * the link opens as a plain URLSpan would. A long press reaches the message bubble, whose menu
 * copies the text.
 */
public class LongClickCopySpan extends URLSpan {

    public LongClickCopySpan(String url) {
        super(url);
    }

    @Override
    public void onClick(View widget) {
        if (!onLinkClick(getURL())) {
            super.onClick(widget);
        }
    }

    /** Returns true when the tap was handled. */
    public boolean onLinkClick(String url) {
        return false;
    }
}
