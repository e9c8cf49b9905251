package com.beltadex.ant.mms;

import android.view.View;

/** Hears a tap on a slide of a message. */
public interface SlideClickListener {
    void onClick(View view, Slide slide);
}
